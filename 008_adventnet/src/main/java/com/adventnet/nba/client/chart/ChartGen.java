package com.adventnet.nba.client.chart;

import java.awt.Color;
import java.util.Date;
import java.util.TimeZone;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

/**
 * Draws the charts of the analysis views as PNG files in the temp directory (sent by
 * NbaDisplayChart) and gives the colours it drew each section, bar or series in, so that the page
 * can show the legend with its links. The charts carry no labels or legend of their own: the
 * dataset keys are the links.
 */
public class ChartGen {

	private static final int[][] COLOURS = {{0,0,255},{255,0,0},{0,255,0},{255,255,0},{255,0,204},{0,51,51},{102,0,102},{0,102,255},{102,51,0},{255,153,0},{255,153,135}};

	private int[][] linecols = COLOURS;
	private String[] piecolours = null, barcolours = null, linecolours = null;

	/**
	 * Colours of the line chart series, as {red, green, blue}.
	 */
	public void setLineColours(int[][] linecols) {
		this.linecols = linecols;
	}

	public String[] getPieColours() {
		return piecolours;
	}

	public String[] getBarColours() {
		return barcolours;
	}

	public String[] getLineColours() {
		return linecolours;
	}

	/**
	 * The file name of the pie chart, or null when it could not be drawn.
	 */
	public String getPieChart(PieDataset ds) {
		JFreeChart chart = ChartFactory.createPieChart(null, ds, false, false, false);
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setLabelGenerator(null);
		piecolours = new String[ds.getItemCount()];
		for (int i = 0; i < piecolours.length; i++) {
			plot.setSectionPaint(i, colour(COLOURS, i));
			piecolours[i] = hex(COLOURS, i);
		}
		return save(chart, 200, 200);
	}

	/**
	 * The file name of the bar chart (one bar per row of the dataset), or null.
	 */
	public String getBarChart(CategoryDataset ds) {
		JFreeChart chart = ChartFactory.createBarChart(null, null, null, ds, PlotOrientation.VERTICAL, false, false, false);
		barcolours = paint((AbstractRenderer) chart.getCategoryPlot().getRenderer(), ds.getRowCount(), COLOURS);
		return save(chart, 300, 200);
	}

	/**
	 * The file name of the time line chart over from..to (milliseconds) in the user's time zone
	 * (the server's when null), or null.
	 */
	public String getLineChart(XYDataset ds, long from, long to, String timeZone) {
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, null, null, ds, false, false, false);
		XYPlot plot = chart.getXYPlot();
		DateAxis axis = (DateAxis) plot.getDomainAxis();
		// The tick units carry the time zone the times are labelled in.
		axis.setStandardTickUnits(DateAxis.createStandardDateTickUnits((timeZone == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone)));
		axis.setRange(new Date(from), new Date(to));
		linecolours = paint((AbstractRenderer) plot.getRenderer(), ds.getSeriesCount(), linecols);
		return save(chart, 600, 200);
	}

	private static String[] paint(AbstractRenderer r, int count, int[][] cols) {
		String[] hexes = new String[count];
		for (int i = 0; i < count; i++) {
			r.setSeriesPaint(i, colour(cols, i));
			hexes[i] = hex(cols, i);
		}
		return hexes;
	}

	private static Color colour(int[][] cols, int i) {
		int[] c = cols[i % cols.length];
		return new Color(c[0], c[1], c[2]);
	}

	private static String hex(int[][] cols, int i) {
		return String.format("#%06x", colour(cols, i).getRGB() & 0xFFFFFF);
	}

	private static String save(JFreeChart chart, int width, int height) {
		chart.setBackgroundPaint(Color.white);
		try {
			return ServletUtilities.saveChartAsPNG(chart, width, height, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
