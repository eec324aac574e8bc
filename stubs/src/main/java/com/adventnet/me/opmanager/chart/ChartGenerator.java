// Stand-in for the monitoring host's ChartGenerator: draws time series as a line chart PNG (handed on to
// JFreeChart) in the temp folder under the server root and answers the file name. Each series is a
// Properties with "Times" (Long[] epoch ms), "Values" (Double[]) and "seriesName"; chartProps give Width,
// Height and yaxisLabel.
package com.adventnet.me.opmanager.chart;

import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ChartGenerator {

    public static String generateMultiLineChart(String title, Vector dataVector, HttpSession session, PrintWriter out, Map chartProps) throws Exception {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        for (Object o : dataVector) {
            Properties series = (Properties) o;
            Long[] times = (Long[]) series.get("Times");
            Double[] values = (Double[]) series.get("Values");
            TimeSeries ts = new TimeSeries(String.valueOf(series.get("seriesName")), Millisecond.class);
            for (int i = 0; times != null && i < times.length; i++) {
                if (times[i] != null && values[i] != null) {
                    ts.addOrUpdate(new Millisecond(new Date(times[i])), values[i]);
                }
            }
            dataset.addSeries(ts);
        }
        String yLabel = chartProps.get("yaxisLabel") == null ? "" : chartProps.get("yaxisLabel").toString();
        JFreeChart chart = ChartFactory.createTimeSeriesChart(title, "Time", yLabel, dataset, true, false, false);
        int width = Integer.parseInt(String.valueOf(chartProps.getOrDefault("Width", "850")));
        int height = Integer.parseInt(String.valueOf(chartProps.getOrDefault("Height", "400")));
        File dir = new File(NmsUtil.AIM_ROOT, "temp");
        dir.mkdirs();
        File png = File.createTempFile("chart", ".png", dir);
        ChartUtilities.saveChartAsPNG(png, chart, width, height);
        return png.getName();
    }
}
