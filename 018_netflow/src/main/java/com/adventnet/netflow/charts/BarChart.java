package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Base of the category bar charts. The chart can be vertical or horizontal, flat or 3D, stacked
 * or clustered; changing any of these builds a new chart that keeps only the title, the axis
 * labels and the dataset, so other settings made before return to the factory defaults.
 */
public class BarChart extends ChartPanelWrapper {

	private boolean vertical = true;
	private boolean threeD = false;
	private boolean stacked = false;

	/**
	 * Starts as a flat vertical bar chart with an empty dataset; legend and tooltips on, URLs
	 * off.
	 */
	public BarChart() {
		this(ChartFactory.createBarChart(ChartUtilExtn.getString("OpManager Bar Chart"), "Category", "Value", new DefaultCategoryDataset(), PlotOrientation.VERTICAL, true, true, false));
	}

	/**
	 * The given chart must have a category plot; it is taken as a flat, clustered chart in its
	 * own orientation.
	 */
	public BarChart(JFreeChart chart) {
		super(chart);
		this.vertical = chart.getCategoryPlot().getOrientation() == PlotOrientation.VERTICAL;
	}

	public void setVertical(boolean vertical) {
		loadChart(vertical, threeD, stacked);
	}

	public void setStacked(boolean stacked) {
		loadChart(vertical, threeD, stacked);
	}

	public void setTitle(String title) {
		jfreeChart.setTitle(title);
	}

	/**
	 * Builds the chart for the given orientation, depth and stacking unless it already has them.
	 */
	public void loadChart(boolean vertical, boolean threeD, boolean stacked) {
		if (vertical == this.vertical && threeD == this.threeD && stacked == this.stacked) {
			return;
		}
		this.vertical = vertical;
		this.threeD = threeD;
		this.stacked = stacked;

		CategoryPlot plot = jfreeChart.getCategoryPlot();
		CategoryDataset data = (plot.getDataset() == null) ? new DefaultCategoryDataset() : plot.getDataset();
		CategoryAxis domain = plot.getDomainAxis();
		ValueAxis range = plot.getRangeAxis();
		String xLabel = (domain == null) ? null : domain.getLabel();
		String yLabel = (range == null) ? null : range.getLabel();
		TextTitle title = jfreeChart.getTitle();
		String titleText = (title == null) ? null : title.getText();
		boolean legend = jfreeChart.getLegend() != null;
		PlotOrientation orientation = vertical ? PlotOrientation.VERTICAL : PlotOrientation.HORIZONTAL;

		JFreeChart chart;
		if (stacked) {
			chart = threeD ? ChartFactory.createStackedBarChart3D(titleText, xLabel, yLabel, data, orientation, legend, true, false)
					: ChartFactory.createStackedBarChart(titleText, xLabel, yLabel, data, orientation, legend, true, false);
		} else {
			chart = threeD ? ChartFactory.createBarChart3D(titleText, xLabel, yLabel, data, orientation, legend, true, false)
					: ChartFactory.createBarChart(titleText, xLabel, yLabel, data, orientation, legend, true, false);
		}
		setChart(chart);
	}
}
