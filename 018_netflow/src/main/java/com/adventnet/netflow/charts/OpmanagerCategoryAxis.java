package com.adventnet.netflow.charts;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.text.TextBlock;
import org.jfree.ui.RectangleEdge;

/**
 * Category axis that labels only every skipLabels-th category (the first, then every n-th after
 * it), so crowded axes stay readable. A skip of 1 or less labels every category.
 */
public class OpmanagerCategoryAxis extends CategoryAxis {

	private int skipLabels = 1;

	public OpmanagerCategoryAxis(String label, int skipLabels) {
		super(label);
		this.skipLabels = skipLabels;
	}

	/**
	 * The skipped categories keep their tick, with an empty label.
	 */
	public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D plotArea, Rectangle2D dataArea, RectangleEdge edge) {
		List ticks = super.refreshTicks(g2, state, plotArea, dataArea, edge);
		if (skipLabels <= 1) {
			return ticks;
		}
		List result = new ArrayList(ticks.size());
		int index = 0;
		for (Iterator it = ticks.iterator(); it.hasNext(); index++) {
			CategoryTick tick = (CategoryTick) it.next();
			if (index % skipLabels == 0) {
				result.add(tick);
			} else {
				result.add(new CategoryTick(tick.getCategory(), new TextBlock(), tick.getLabelAnchor(), tick.getRotationAnchor(), tick.getAngle()));
			}
		}
		state.setTicks(result);
		return result;
	}
}
