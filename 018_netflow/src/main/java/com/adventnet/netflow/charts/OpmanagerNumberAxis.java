package com.adventnet.netflow.charts;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.ui.RectangleEdge;

/**
 * Number axis that can draw its tick marks and labels inside the plot area instead of reserving
 * room for them outside it.
 */
public class OpmanagerNumberAxis extends NumberAxis {

	private boolean tickAndLabelSpaceWithInPlot = false;

	public OpmanagerNumberAxis() {
		super();
	}

	public void setTickAndLabelSpaceWithInPlot(boolean flag) {
		this.tickAndLabelSpaceWithInPlot = flag;
	}

	/**
	 * Inside the plot the axis takes no space of its own.
	 */
	public AxisSpace reserveSpace(Graphics2D g2, Plot plot, Rectangle2D plotArea, RectangleEdge edge, AxisSpace space) {
		if (tickAndLabelSpaceWithInPlot && isVisible()) {
			return (space == null) ? new AxisSpace() : space;
		}
		return super.reserveSpace(g2, plot, plotArea, edge, space);
	}

	/**
	 * Moves the cursor into the data area by the room the labels need, so they are drawn just
	 * inside the plot's edge.
	 */
	public AxisState draw(Graphics2D g2, double cursor, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge, PlotRenderingInfo plotState) {
		if (tickAndLabelSpaceWithInPlot && isVisible()) {
			AxisSpace need = super.reserveSpace(g2, getPlot(), plotArea, edge, new AxisSpace());
			if (edge == RectangleEdge.RIGHT) {
				cursor -= need.getRight();
			} else if (edge == RectangleEdge.LEFT) {
				cursor += need.getLeft();
			} else if (edge == RectangleEdge.TOP) {
				cursor += need.getTop();
			} else if (edge == RectangleEdge.BOTTOM) {
				cursor -= need.getBottom();
			}
		}
		return super.draw(g2, cursor, plotArea, dataArea, edge, plotState);
	}
}
