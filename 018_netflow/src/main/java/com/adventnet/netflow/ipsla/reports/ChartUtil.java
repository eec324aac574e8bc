package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.charts.OpManagerServletUtilities;
import com.adventnet.netflow.ipsla.IPSLADBUtil;

import java.awt.Color;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds the IPSLA report charts from an IpslaReportChartObject: each row of its data is a Map,
 * xAxisKey names the time column and yAxisKeys the value columns, shown under yAxisDispNames in
 * yAxisSeriesColors. The legend is drawn by the page from the chart attributes, so the images
 * carry none.
 */
public class ChartUtil {

	private static final Logger LOGGER = Logger.getLogger(ChartUtil.class.getName());

	/**
	 * Set by the pages that show IPSLA charts inside the traffic report. Their time window is the
	 * traffic page's own, so the time labels follow the length of the window instead of the
	 * report period's time format.
	 */
	public static boolean isFromTrafficPage = false;

	private static final long HOUR = 60L * 60 * 1000;
	private static final long DAY = 24 * HOUR;

	/**
	 * How a custom window is broken down: 0 by minute (up to an hour), 2 by hour (up to a day),
	 * 3 by day (up to 31 days), 4 for longer windows, which the reports do not cover.
	 */
	public static int getTimeDistributionType(Timestamp startTime, Timestamp endTime) {
		long diff = endTime.getTime() - startTime.getTime();
		if (diff <= HOUR) {
			return 0;
		} else if (diff <= DAY) {
			return 2;
		} else if (diff <= 31 * DAY) {
			return 3;
		}
		return 4;
	}

	/**
	 * Time series line chart, one line per y-axis key. When a session and a destination name are
	 * given, the chart is also kept in the session under that name, so the detailed view can draw
	 * it again at its own size.
	 */
	public static JFreeChart createLineChart(IpslaReportChartObject chartObj, String timeZone, String detLogChartDest, HttpSession session) {
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, chartObj.xAxisLabel, chartObj.yAxisLabel, createTimeDataset(chartObj), false, true, false);
		setXYProps(chart, chartObj, timeZone);
		if (session != null && detLogChartDest != null && !"".equals(detLogChartDest)) {
			session.setAttribute(detLogChartDest, chart);
		}
		return chart;
	}

	/**
	 * Time series area chart, one area per y-axis key.
	 */
	public static JFreeChart createAreaXYChart(IpslaReportChartObject chartObj, String timeZone) {
		JFreeChart chart = ChartFactory.createTimeSeriesChart(null, chartObj.xAxisLabel, chartObj.yAxisLabel, createTimeDataset(chartObj), false, true, false);
		XYPlot plot = chart.getXYPlot();
		XYItemRenderer line = plot.getRenderer();
		XYAreaRenderer area = new XYAreaRenderer(XYAreaRenderer.AREA);
		area.setToolTipGenerator(line.getBaseToolTipGenerator());
		plot.setRenderer(area);
		plot.setForegroundAlpha(0.65f);
		setXYProps(chart, chartObj, timeZone);
		return chart;
	}

	/**
	 * Stacked bars, one category per data row, labelled with its time.
	 */
	public static JFreeChart createBarChart(IpslaReportChartObject chartObj, String timeZone) {
		JFreeChart chart = ChartFactory.createStackedBarChart(null, chartObj.xAxisLabel, chartObj.yAxisLabel, createCategoryDataset(chartObj, timeZone), PlotOrientation.VERTICAL, false, true, false);
		setCategoryProps(chart, chartObj);
		return chart;
	}

	public static JFreeChart createBarChart3D(IpslaReportChartObject chartObj, String timeZone) {
		JFreeChart chart = ChartFactory.createStackedBarChart3D(null, chartObj.xAxisLabel, chartObj.yAxisLabel, createCategoryDataset(chartObj, timeZone), PlotOrientation.VERTICAL, false, true, false);
		setCategoryProps(chart, chartObj);
		return chart;
	}

	/**
	 * Dial showing chartObj.dialValue. With an error limit set, the dial is green up to the
	 * warning limit, yellow up to the error limit and red beyond; its scale reaches at least 100
	 * and always takes in the value and the error limit.
	 */
	public static JFreeChart createDial(IpslaReportChartObject chartObj) {
		double value = chartObj.dialValue;
		ExtendedMeterPlot plot = new ExtendedMeterPlot(new DefaultValueDataset(new Double(value)));
		double upper = Math.max(100, Math.max(value, chartObj.errorLimit * 1.25));
		upper = Math.ceil(upper / 10) * 10;
		plot.setRange(new Range(0, upper));
		if (chartObj.errorLimit > 0) {
			double warning = (chartObj.warningLimit > 0 && chartObj.warningLimit < chartObj.errorLimit) ? chartObj.warningLimit : chartObj.errorLimit;
			plot.setNormalRange(new Range(0, warning));
			plot.setWarningRange(new Range(warning, chartObj.errorLimit));
			plot.setCriticalRange(new Range(chartObj.errorLimit, upper));
		}
		plot.setUnits(chartObj.dialUnit);
		plot.setNeedlePaint(Color.black);
		plot.setValuePaint(value >= chartObj.errorLimit && chartObj.errorLimit > 0 ? Color.red : Color.black);
		JFreeChart chart = new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		chart.setBackgroundPaint(Color.white);
		return chart;
	}

	/**
	 * Pie of the first data row, which maps each slice name to its value (a number or a number's
	 * text). Values that are not numbers are left out.
	 */
	public static JFreeChart createPieChart(IpslaReportChartObject chartObj) {
		DefaultPieDataset dataset = new DefaultPieDataset();
		if (chartObj.data != null && !chartObj.data.isEmpty()) {
			Map slices = (Map) chartObj.data.get(0);
			for (Iterator it = slices.keySet().iterator(); it.hasNext();) {
				Object name = it.next();
				Double val = toDouble(slices.get(name));
				if (val != null) {
					dataset.setValue(name + "", val);
				}
			}
		}
		JFreeChart chart = ChartFactory.createPieChart(null, dataset, false, true, false);
		PiePlot plot = (PiePlot) chart.getPlot();
		// The pie is small; the page lists the slices beside it.
		plot.setLabelGenerator(null);
		plot.setBackgroundPaint(Color.white);
		plot.setOutlinePaint(Color.white);
		chart.setBackgroundPaint(Color.white);
		return chart;
	}

	/**
	 * The value of key in the first row, with two decimals, and its unit; "-" when there is no
	 * row or no number.
	 */
	public static Map getDigitalMeter(List data, String key, String unit) {
		Map meter = new HashMap();
		String value = "-";
		if (data != null && !data.isEmpty()) {
			Double val = toDouble(((Map) data.get(0)).get(key));
			if (val != null) {
				NumberFormat nf = NumberFormat.getInstance(Locale.US);
				nf.setMaximumFractionDigits(2);
				nf.setGroupingUsed(false);
				value = nf.format(val.doubleValue());
			}
		}
		meter.put("key", key);
		meter.put("value", value);
		meter.put("unit", unit);
		return meter;
	}

	/**
	 * Saves the chart as a PNG of the chart object's size and records its file name and image map
	 * on the chart object. Returns the file name, or null when there is no chart or saving fails.
	 */
	public static String saveAsImage(JFreeChart chart, IpslaReportChartObject chartObj, HttpSession session, PrintWriter out) {
		if (chart == null) {
			return null;
		}
		try {
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			String fileName = OpManagerServletUtilities.saveChartAsPNG(chart, chartObj.width, chartObj.height, info, session);
			chartObj.imagePath = fileName;
			chartObj.imageMapTag = ChartUtilities.getImageMap(fileName, info);
			return fileName;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Could not save the IPSLA chart " + chartObj.reportTag, e);
			return null;
		}
	}

	private static TimeSeriesCollection createTimeDataset(IpslaReportChartObject chartObj) {
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		if (chartObj.yAxisKeys == null) {
			return dataset;
		}
		for (int i = 0; i < chartObj.yAxisKeys.length; i++) {
			TimeSeries series = new TimeSeries(getSeriesName(chartObj, i), FixedMillisecond.class);
			if (chartObj.data != null) {
				for (Iterator it = chartObj.data.iterator(); it.hasNext();) {
					Map row = (Map) it.next();
					Date time = toDate(row.get(chartObj.xAxisKey));
					Double val = toDouble(row.get(chartObj.yAxisKeys[i]));
					if (time != null && val != null) {
						series.addOrUpdate(new FixedMillisecond(time), val.doubleValue());
					}
				}
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/**
	 * Rows keep their order; a row's category is its time in the report's time format (or the
	 * plain value of the x key when the chart has no date axis).
	 */
	private static DefaultCategoryDataset createCategoryDataset(IpslaReportChartObject chartObj, String timeZone) {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		if (chartObj.data == null || chartObj.yAxisKeys == null) {
			return dataset;
		}
		SimpleDateFormat format = new SimpleDateFormat(getTimeFormat(chartObj));
		if (timeZone != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		for (Iterator it = chartObj.data.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			Object x = row.get(chartObj.xAxisKey);
			Date time = chartObj.useDateAxis ? toDate(x) : null;
			String category = (time != null) ? format.format(time) : x + "";
			for (int i = 0; i < chartObj.yAxisKeys.length; i++) {
				Double val = toDouble(row.get(chartObj.yAxisKeys[i]));
				dataset.addValue(val, getSeriesName(chartObj, i), category);
			}
		}
		return dataset;
	}

	private static void setXYProps(JFreeChart chart, IpslaReportChartObject chartObj, String timeZone) {
		chart.setBackgroundPaint(Color.white);
		XYPlot plot = chart.getXYPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setDomainGridlinePaint(new Color(0x999999));
		plot.setRangeGridlinePaint(new Color(0x999999));
		// the labels take the time zone from the format below (the charting library's DateAxis with a
		// time zone has no timeline and cannot draw)
		DateAxis timeAxis = new DateAxis(chartObj.xAxisLabel);
		SimpleDateFormat format = new SimpleDateFormat(getTimeFormat(chartObj));
		if (timeZone != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		timeAxis.setDateFormatOverride(format);
		if (chartObj.timeObject != null && chartObj.timeObject.startTime != null && chartObj.timeObject.endTime != null) {
			timeAxis.setRange(chartObj.timeObject.startTime, chartObj.timeObject.endTime);
		}
		if (chartObj.xAxisLowerBound >= 0 && chartObj.xAxisUpperBound > chartObj.xAxisLowerBound) {
			timeAxis.setRange(chartObj.xAxisLowerBound, chartObj.xAxisUpperBound);
		}
		plot.setDomainAxis(timeAxis);
		setRangeBounds(plot.getRangeAxis(), chartObj);
		if (chartObj.yAxisSeriesColors != null) {
			for (int i = 0; i < chartObj.yAxisSeriesColors.length; i++) {
				plot.getRenderer().setSeriesPaint(i, chartObj.yAxisSeriesColors[i]);
			}
		}
	}

	private static void setCategoryProps(JFreeChart chart, IpslaReportChartObject chartObj) {
		chart.setBackgroundPaint(Color.white);
		CategoryPlot plot = chart.getCategoryPlot();
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(new Color(0x999999));
		setRangeBounds(plot.getRangeAxis(), chartObj);
		CategoryItemRenderer renderer = plot.getRenderer();
		renderer.setToolTipGenerator(new CategoryChartTooltipGenerator(chartObj));
		if (chartObj.urlGenerator != null) {
			renderer.setItemURLGenerator(chartObj.urlGenerator);
		}
		if (chartObj.yAxisSeriesColors != null) {
			for (int i = 0; i < chartObj.yAxisSeriesColors.length; i++) {
				renderer.setSeriesPaint(i, chartObj.yAxisSeriesColors[i]);
			}
		}
	}

	/**
	 * A bound below zero (the default -1) is left to the axis.
	 */
	private static void setRangeBounds(ValueAxis axis, IpslaReportChartObject chartObj) {
		if (chartObj.yAxisLowerBound >= 0) {
			axis.setLowerBound(chartObj.yAxisLowerBound);
		}
		if (chartObj.yAxisUpperBound >= 0) {
			axis.setUpperBound(chartObj.yAxisUpperBound);
		}
	}

	/**
	 * The report period's time format; on the traffic page, or without one, a format that suits
	 * the length of the window.
	 */
	private static String getTimeFormat(IpslaReportChartObject chartObj) {
		if (chartObj.timeObject == null) {
			return "HH:mm";
		}
		String format = chartObj.timeObject.timeFormat;
		if (isFromTrafficPage || format == null || "".equals(format)) {
			Timestamp start = chartObj.timeObject.startTime;
			Timestamp end = chartObj.timeObject.endTime;
			if (start != null && end != null && getTimeDistributionType(start, end) >= 3) {
				return "dd MMM HH:mm";
			}
			return "HH:mm";
		}
		return format;
	}

	private static String getSeriesName(IpslaReportChartObject chartObj, int index) {
		if (chartObj.yAxisDispNames != null && index < chartObj.yAxisDispNames.length) {
			return chartObj.yAxisDispNames[index];
		}
		return chartObj.yAxisKeys[index];
	}

	private static Date toDate(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Date) {
			return (Date) obj;
		}
		if (obj instanceof Number) {
			return new Date(((Number) obj).longValue());
		}
		try {
			return IPSLADBUtil.getTimestamp(obj);
		} catch (Exception e) {
			try {
				return new Date(Long.parseLong(obj + ""));
			} catch (NumberFormatException nfe) {
				return null;
			}
		}
	}

	private static Double toDouble(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Number) {
			return new Double(((Number) obj).doubleValue());
		}
		try {
			return Double.valueOf((obj + "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
