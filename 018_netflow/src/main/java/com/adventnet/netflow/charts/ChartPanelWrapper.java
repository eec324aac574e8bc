package com.adventnet.netflow.charts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;

/**
 * Base of the chart beans: a chart panel that holds its JFreeChart in jfreeChart and offers the
 * chart's title, legend, background and plot settings as bean properties. Subclasses that build a
 * new chart assign jfreeChart and call setChart.
 */
public class ChartPanelWrapper extends ChartPanel {

	protected JFreeChart jfreeChart;

	public ChartPanelWrapper(JFreeChart chart) {
		super(chart);
		this.jfreeChart = chart;
	}

	public void setChart(JFreeChart chart) {
		this.jfreeChart = chart;
		super.setChart(chart);
	}

	public Plot getPlot() {
		return jfreeChart.getPlot();
	}

	public XYPlot getXYPlot() {
		return jfreeChart.getXYPlot();
	}

	public CategoryPlot getCategoryPlot() {
		return jfreeChart.getCategoryPlot();
	}

	/**
	 * Empty text when the chart has no title.
	 */
	public String getTitleText() {
		TextTitle title = jfreeChart.getTitle();
		return (title == null) ? "" : title.getText();
	}

	public void setTitleText(String text) {
		jfreeChart.setTitle(text);
	}

	public Font getTitleFont() {
		TextTitle title = jfreeChart.getTitle();
		return (title == null) ? JFreeChart.DEFAULT_TITLE_FONT : title.getFont();
	}

	/**
	 * A chart without a title gets an empty one in this font.
	 */
	public void setTitleFont(Font font) {
		TextTitle title = jfreeChart.getTitle();
		if (title == null) {
			jfreeChart.setTitle(new TextTitle("", font));
		} else {
			title.setFont(font);
		}
	}

	/**
	 * Sets the panel's background and the chart's background paint together. The panel's own
	 * constructor sets a background before the chart is known.
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		if (jfreeChart != null) {
			jfreeChart.setBackgroundPaint(color);
		}
	}

	public Image getBackgroundImage() {
		return jfreeChart.getBackgroundImage();
	}

	public void setBackgroundImage(Image image) {
		jfreeChart.setBackgroundImage(image);
	}

	public void setBackgroundImageAlpha(float alpha) {
		jfreeChart.setBackgroundImageAlpha(alpha);
	}

	/**
	 * A null legend removes it.
	 */
	public void setLegend(Legend legend) {
		jfreeChart.setLegend(legend);
	}

	/**
	 * Only a StandardLegend has an outline; without one nothing changes.
	 */
	public void setLegendOutlineColor(Color color) {
		Legend legend = jfreeChart.getLegend();
		if (legend instanceof StandardLegend) {
			((StandardLegend) legend).setOutlinePaint(color);
		}
	}

	/**
	 * Throws ClassCastException if the plot background paint is not a Color.
	 */
	public Color getPlotBackgroundColor() {
		return (Color) getPlot().getBackgroundPaint();
	}

	public void setPlotBackgroundColor(Color color) {
		getPlot().setBackgroundPaint(color);
	}

	public void setPlotOutlineColor(Color color) {
		getPlot().setOutlinePaint(color);
	}

	public void setPlotForegroundAlpha(float alpha) {
		getPlot().setForegroundAlpha(alpha);
	}

	public void setPlotInsets(Insets insets) {
		getPlot().setInsets(insets);
	}
}
