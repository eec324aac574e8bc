package com.adventnet.netflow.charts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.beans.Beans;
import java.text.NumberFormat;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * This class used to draw pie chart.
 */
public class PieChart extends ChartPanelWrapper {

	/**
	 * Construct the pie chart with default values.
	 */
	public PieChart() {
		this(false);
	}

	/**
	 * Construct the pie chart as specified type.
	 * @param is3Deffect if it is true the pie chart is created as 3d else 2d
	 */
	public PieChart(boolean is3Deffect) {
		// The chart starts without a dataset. Legend and tooltips are on and URLs are off.
		super((is3Deffect) ? ChartFactory.createPie3DChart("OpManager Pie Chart", null, true, true, false)
				: ChartFactory.createPieChart("OpManager Pie Chart", null, true, true, false));

		this.is3Deffect = is3Deffect;
		setSampleData();
	}

	/**
	 * Sets the sample data for the pie chart
	 */
	public void setSampleData() {
		// Sample slices appear only inside a visual builder, so charts created at run time start
		// empty.
		if (Beans.isDesignTime()) {
			DefaultPieDataset data=new DefaultPieDataset();
			data.setValue("others",new Double(20));
			data.setValue("Linux",new Double(120));
			data.setValue("Node",new Double(420));
			data.setValue("SUN",new Double(10));
			data.setValue("Switch",new Double(7));
			data.setValue("Windows",new Double(190));
			((PiePlot)jfreeChart.getPlot()).setDataset(data);
		}
	}
	
	/**
	 * Tracks which factory built the current chart. It is changed only through the constructor and
	 * set3Deffect.
	 */
	private boolean is3Deffect = false;
	public boolean is3Deffect() {
		return is3Deffect;
	}

	/**
	 * Sets whether it is 3D or not
	 * @param is3Deffect if it is true it is 3D else 2D
	 */
	public void set3Deffect(boolean is3Deffect) {
		this.is3Deffect = is3Deffect;
		if (is3Deffect) {
			// Switching type builds a new chart that keeps only the dataset. Fonts, colours, start
			// angle, depth and tooltip generator revert to factory defaults.
			jfreeChart = ChartFactory.createPie3DChart("OpManager Pie Chart", 
									((PiePlot)jfreeChart.getPlot()).getDataset(), true, true, false);
			setChart(jfreeChart);
		}
		else {
			jfreeChart = ChartFactory.createPieChart("OpManager Pie Chart", 
									((PiePlot)jfreeChart.getPlot()).getDataset(), true, true, false);
			setChart(jfreeChart);
		}
	}

	/**
	 * Returns the default outline color for the pie plot.
	 * @return The default outline color for the pie plot.
	 */
	public Color getPlotDefaultOutlineColor() {
		// Throws ClassCastException if the outline paint was set to something other than a Color.
		return (Color)((PiePlot)jfreeChart.getPlot()).getOutlinePaint();
	}

	/**
	 * Returns the default outline stroke for the pie plot.
	 * @return The default outline stroke for the pie plot.
	 */
	public Stroke getPlotDefaultOutlineStroke() {
		return ((PiePlot)jfreeChart.getPlot()).getOutlineStroke();
	}

	/**
	 * Returns the default color for the pie plot.
	 * @return The default color for the pie plot.
	 */
	public Color getPlotDefaultColor() {
		// Reads the same outline paint as getPlotDefaultOutlineColor. setPlotDefaultColor and
		// setPlotDefaultOutlineColor therefore overwrite each other.
		return (Color)((PiePlot)jfreeChart.getPlot()).getOutlinePaint();
	}

	/**
	 * Returns a PieDataSet which reperesents a set of data suitable for plotting in a pie plot.
	 * @return A PieDataset.
	 */
	public PieDataset getPlotPieDataset() {
		return ((PiePlot)jfreeChart.getPlot()).getDataset();
	}

	/**
	 * Always returns 1.
	 * @return 1.
	 */
	public double getPlotRadius() {
		return 1;
	}

	/**
	 * Returns the font to be used for section labels.
	 * @return The font to be used for section labels.
	 */
	public Font getPlotSectionLabelFont() {
		// Section and series label fonts are one plot property, and the same holds for the label
		// colours.
		return ((PiePlot)jfreeChart.getPlot()).getLabelFont();
	}

	/**
	 * Returns the gap between the pie chart and the labels in percent (of the pie-chart radius).
	 * @return The label gap in percent.
	 */
	public double getPlotSectionLabelGap() {
		return ((PiePlot)jfreeChart.getPlot()).getLabelGap();
	}

	/**
	 * Returns the paint to be used for drawing the labels.
	 * @return The paint to be used for drawing the labels displayed for the sections of the plot
	 */
	public Color getPlotSectionLabelColor() {
		// Throws ClassCastException if the label paint is not a Color.
		return (Color)((PiePlot)jfreeChart.getPlot()).getLabelPaint();
	}

	/**
	 * Always returns 1.
	 * @return 1.
	 */
	public int getPlotSectionLabelType() {
		return 1;
	}

	/**
	 * Returns the label font.
	 * @return The label font.
	 */
	public Font getPlotSeriesLabelFont() {
		return ((PiePlot)jfreeChart.getPlot()).getLabelFont();
	}

	/**
	 * Returns the paint which is used to draw the series labels.
	 * @return The paint which is used to draw the series labels.
	 */
	public Color getPlotSeriesLabelColor() {
		return (Color)((PiePlot)jfreeChart.getPlot()).getLabelPaint();
	}

	/**
	 * Always returns false.
	 * @return false.
	 */
	public boolean getPlotShowSeriesLabels() {
		return false;
	}

	/**
	 * Returns the starting angle for the pie series.
	 * @return The starting angle.
	 */
	public double getPlotStartAngle() {
		return ((PiePlot)jfreeChart.getPlot()).getStartAngle();
	}

	/**
	 * Returns a flag that controls whether the plot is drawn as a circle and whether the label linking lines are straight or curved.
	 * @return The chart as a circle
	 */
	public boolean isCircular() {
		return ((PiePlot)jfreeChart.getPlot()).isCircular();
	}

	/**
	 * Returns the depth factor for the 3D effect.
	 * @return The depth factor.
	 */
	public double get3DPlotDepthFactor() {
		PiePlot piePlot = (PiePlot)jfreeChart.getPlot();
		if(piePlot instanceof PiePlot3D){
			return ((PiePlot3D)piePlot).getDepthFactor();
		}
		// A 2D pie has no depth, so this reports 0.
		return 0;
	}

	/**
	 * Sets the depth factor for the 3D effect and sends a PlotChangeEvent to all registered listeners.
	 * @param newDepthFactor newDepthFactor
	 */
	public void set3DPlotDepthFactor(double newDepthFactor) {
		// A 2D pie ignores the new depth factor, yet the panel is still repainted.
		PiePlot piePlot = (PiePlot)jfreeChart.getPlot();
		if(piePlot instanceof PiePlot3D){
			((PiePlot3D)piePlot).setDepthFactor(newDepthFactor);
		}
		this.repaint();
	}

	/**
	 * Sets a flag that controls whether the plot is drawn as a circle and whether the label linking lines are straight or curved.
	 * @param flag  A flag
	 */
	public void setPlotCircular(boolean flag) {
		((PiePlot)jfreeChart.getPlot()).setCircular(flag);
	}

	/**
	 * Sets the default color for the pie plot.
	 * @param color A color.
	 */
	public void setPlotDefaultOutlineColor(Color color) {
		((PiePlot)jfreeChart.getPlot()).setOutlinePaint(color);
	}

	/**
	 * Sets the default outline stroke for the pie plot.
	 * @param stroke A stroke.
	 */
	public void setPlotDefaultOutlineStroke(Stroke stroke) {
		((PiePlot)jfreeChart.getPlot()).setOutlineStroke(stroke);
 	}

	/**
	 * Sets the default color for the pie plot.
	 * @param color A color.
	 */
	public void setPlotDefaultColor(Color color) {
		((PiePlot)jfreeChart.getPlot()).setOutlinePaint(color);
	}

	/**
	 * Sets the interior gap, which is expressed as a percentage of the radius.
	 * @param percent The interior gap (as a percentage).
	 */
	public void setPlotInteriorGap(double percent) {
		((PiePlot)jfreeChart.getPlot()).setInteriorGap(percent);
	}

	/**
	 * Has no effect.
	 * @param format  A NumberFormat.
	 */
	public void setPlotPercentFormat(java.text.NumberFormat format) {
	}

	/**
	 * Has no effect.
	 * @param format  A format string.
	 */
	public void setPlotPercentFormatString(java.lang.String format) {
	}

	/**
	 * Has no effect.
	 * @param percent  The radius (as a percentage).
	 */
	public void setPlotRadius(double percent) {
	}

	/**
	 * Sets the font to be used for the labels displayed for the categories of the plot.
	 * @param font A font.
	 */
	public void setPlotSectionLabelFont(Font font) {
		((PiePlot)jfreeChart.getPlot()).setLabelFont(font);
	}

	/**
	 * Sets the gap between the pie chart and the category labels in percent (of the pie-chart radius).
	 * @param percent  The label gap  (in percent).
	 */
	public void setPlotSectionLabelGap(double percent) {
		((PiePlot)jfreeChart.getPlot()).setLabelGap(percent);
	}

	/**
	 * Sets the paint to be used for drawing the labels.
	 * @param color  The paint to be used for drawing the labels displayed for the sections of the plot
	 */
	public void setPlotSectionLabelColor(Color color) {
		((PiePlot)jfreeChart.getPlot()).setLabelPaint(color);
	}

	/**
	 * Has no effect.
	 * @param type The type of label.
	 */
	public void setPlotSectionLabelType(int type) {
	}

	/**
	 * Sets the font to be used for the labels displayed on the plot.
	 * @param font A font.
	 */
	public void setPlotSeriesLabelFont(Font font) {
		((PiePlot)jfreeChart.getPlot()).setLabelFont(font);
	}

	/**
	 * Sets the paint which is used to draw the series labels.
	 * @param color  The paint.
	 */
	public void setPlotSeriesLabelColor(Color color) {
		((PiePlot)jfreeChart.getPlot()).setLabelPaint(color);
	}

	/**
	 * Has no effect.
	 * @param flag  The flag.
	 */
	public void setPlotShowSeriesLabels(boolean flag) {
	}

	/**
	 * Sets the starting angle for the pie series.
	 * @param angle  The starting angle (measured in degrees).
	 */
	public void setPlotStartAngle(double angle) {
		((PiePlot)jfreeChart.getPlot()).setStartAngle(angle);
	}

	/**
	 * Has no effect.
	 * @param format  The format.
	 */
	public void setPlotValueFormat(NumberFormat format) {
	}

	/**
	 * Has no effect.
	 * @param format  The format string.
	 */
	public void setPlotValueFormatString(String format) {
	}

	/**
	 * Both arguments are ignored; slice colours are not changed here.
	 */
	public void setPaint(int series, Paint paint){
	}
	
	/**
	 * set3Deffect replaces the chart and drops this generator, so set it after choosing the pie
	 * type.
	 */
	public void setToolTipGenerator(PieToolTipGenerator ptgnr){
		((PiePlot)jfreeChart.getPlot()).setToolTipGenerator(ptgnr);
	}

}
