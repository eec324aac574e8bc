/*
 * Turns WAASTrafficStatsBean lists, held as ArrayList values of a HashMap, into JFreeChart
 * datasets and renders the charts to PNG files. The dataset builders flatten the map with beans()
 * and sum bytes with total() and passThrough(). They add by key, so repeated keys accumulate
 * instead of overwriting. The generate methods build the chart, fit a time axis through
 * withTimeAxis where needed, and hand the chart to save().
 */
package com.adventnet.netflow.waas.util;

import com.adventnet.netflow.waas.beans.WAASTrafficStatsBean;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * The WAAS report charts. Each is saved as a PNG in the temporary directory the chart servlet
 * serves from, and its file name returned (null when it could not be drawn).
 */
public class WAASGraphGenerator
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.waas");
    private static WAASGraphGenerator instance = new WAASGraphGenerator();

    public static WAASGraphGenerator getInstance()
    {
        return instance;
    }

    /**
     * createTempFile gives each chart a unique jfreechart-*.png name. Only the bare name is
     * returned, so the reader must resolve it against the same java.io.tmpdir.
     */
    private String save(JFreeChart chart, int width, int height)
    {
        try
        {
            File file = File.createTempFile("jfreechart-", ".png", new File(System.getProperty("java.io.tmpdir")));
            ChartUtilities.saveChartAsPNG(file, chart, width, height);
            return file.getName();
        }
        catch (Exception ex)
        {
            nfLogger.log(Level.WARNING, "Unable to save the WAAS chart", ex);
            return null;
        }
    }

    /**
     * With original set this sums uncompressed in and out bytes, otherwise compressed ones; for
     * example, 100 in and 50 out gives 150.
     */
    private static long total(WAASTrafficStatsBean bean, boolean original)
    {
        return original ? bean.getUncompressedin() + bean.getUncompressedout() : bean.getCompressedin() + bean.getCompressedout();
    }

    /**
     * Sums all eight pass-through counters, in and out, for peer, intermediate, overload and
     * policy.
     */
    private static long passThrough(WAASTrafficStatsBean bean)
    {
        return bean.getPassthroughpeerin() + bean.getPassthroughpeerout() + bean.getPassthroughintermediatein() + bean.getPassthroughintermediateout()
                + bean.getPassthroughoverloadin() + bean.getPassthroughoverloadout() + bean.getPassthroughpolicyin() + bean.getPassthroughpolicyout();
    }

    /**
     * Flattens every list in the map into one. Map keys are ignored, and each value must be an
     * ArrayList or the cast fails.
     */
    private static ArrayList beans(HashMap dataMap)
    {
        ArrayList all = new ArrayList();
        for (Iterator it = dataMap.values().iterator(); it.hasNext();)
        {
            all.addAll((ArrayList) it.next());
        }
        return all;
    }

    /**
     * Draws the chart with a legend and tooltips but no URLs, at 300 by 250 pixels.
     */
    public String generatePie3D(PieDataset dataset, String title)
    {
        return save(ChartFactory.createPieChart3D(title, dataset, true, true, false), 300, 250);
    }

    /**
     * Original bytes per application ("Application") or per device (any other crit).
     */
    public PieDataset generateAppPie3DDataset(HashMap dataMap, String crit)
    {
        DefaultPieDataset dataset = new DefaultPieDataset();
        ArrayList all = beans(dataMap);
        for (int i = 0; i < all.size(); i++)
        {
            WAASTrafficStatsBean bean = (WAASTrafficStatsBean) all.get(i);
            String key = "Application".equalsIgnoreCase(crit) ? bean.getApplicationname() : bean.getDevicename();
            // setValue replaces a key's value, so the running total is read first. For example,
            // two beans of application A with 150 and 70 original bytes give a slice of 220.
            Number sofar = dataset.getKeys().contains(key) ? dataset.getValue(key) : null;
            dataset.setValue(key, (sofar == null ? 0 : sofar.doubleValue()) + total(bean, true));
        }
        return dataset;
    }

    /**
     * The monitored application's optimized traffic against all other traffic, with the
     * pass-through traffic as a slice of its own when inclPassThro is set.
     */
    public PieDataset generateTraffPie3DDataset(HashMap dataMap, String monAppName, boolean inclPassThro)
    {
        double app = 0, other = 0, pass = 0;
        ArrayList all = beans(dataMap);
        for (int i = 0; i < all.size(); i++)
        {
            WAASTrafficStatsBean bean = (WAASTrafficStatsBean) all.get(i);
            // A null application name counts as other traffic. Pass-through bytes are summed for
            // every bean, not only for the monitored application.
            if (bean.getApplicationname() != null && bean.getApplicationname().equals(monAppName))
            {
                app += total(bean, true);
            }
            else
            {
                other += total(bean, true);
            }
            pass += passThrough(bean);
        }
        DefaultPieDataset dataset = new DefaultPieDataset();
        // Without a monitored name the slice is labelled Application. A name matching no bean
        // gives a slice of 0.
        dataset.setValue(monAppName == null ? "Application" : monAppName, app);
        dataset.setValue("Other", other);
        if (inclPassThro)
        {
            dataset.setValue("Pass-Through", pass);
        }
        return dataset;
    }

    /**
     * Rows of [name, bytes]: the crit named column against bytes.
     */
    public PieDataset getConvPieDataset(ArrayList datalist, String crit)
    {
        DefaultPieDataset dataset = new DefaultPieDataset();
        for (int i = 0; i < datalist.size(); i++)
        {
            java.util.List row = (java.util.List) datalist.get(i);
            // The first cell is the label and the last cell the value, whatever lies between them.
            // A value that does not parse as a number throws NumberFormatException.
            dataset.setValue(String.valueOf(row.get(0)), Double.parseDouble(String.valueOf(row.get(row.size() - 1))));
        }
        return dataset;
    }

    private static TimeTableXYDataset series(HashMap dataMap, String monAppName, boolean passThrough)
    {
        TimeTableXYDataset dataset = new TimeTableXYDataset();
        ArrayList all = beans(dataMap);
        for (int i = 0; i < all.size(); i++)
        {
            WAASTrafficStatsBean bean = (WAASTrafficStatsBean) all.get(i);
            // Beans without a collection time are skipped. A null monAppName or All Traffic, in
            // any case, keeps every application; otherwise only exact name matches are kept.
            if (bean.getCollectiontime() == null || (monAppName != null && !"All Traffic".equalsIgnoreCase(monAppName) && !monAppName.equals(bean.getApplicationname())))
            {
                continue;
            }
            // Times are bucketed by minute, so beans of different devices or applications in the
            // same minute add into one point.
            Minute minute = new Minute(bean.getCollectiontime());
            if (passThrough)
            {
                accumulate(dataset, minute, (double) bean.getPassthroughpeerin() + bean.getPassthroughpeerout(), "Peer");
                accumulate(dataset, minute, (double) bean.getPassthroughintermediatein() + bean.getPassthroughintermediateout(), "Intermediate");
                accumulate(dataset, minute, (double) bean.getPassthroughoverloadin() + bean.getPassthroughoverloadout(), "Overload");
                accumulate(dataset, minute, (double) bean.getPassthroughpolicyin() + bean.getPassthroughpolicyout(), "Policy");
            }
            else
            {
                // Each kept bean adds to both series: Original from uncompressed bytes and
                // Optimized from compressed bytes.
                accumulate(dataset, minute, (double) total(bean, true), "Original");
                accumulate(dataset, minute, (double) total(bean, false), "Optimized");
            }
        }
        return dataset;
    }

    /**
     * add with an existing minute and series replaces the value, so the current value is looked up
     * first and the new one added to it. For example, 150 and then 70 at the same minute in
     * Original leaves 220. The true argument notifies listeners on each add.
     */
    private static void accumulate(TimeTableXYDataset dataset, Minute minute, double value, String series)
    {
        double sofar = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++)
        {
            if (!series.equals(dataset.getSeriesName(s)))
            {
                continue;
            }
            for (int item = 0; item < dataset.getItemCount(); item++)
            {
                // Item indices are shared by all series of the dataset, so the item is found by
                // its start, which for a Minute is its first millisecond.
                if (dataset.getStartX(s, item).longValue() == minute.getFirstMillisecond())
                {
                    Number y = dataset.getY(s, item);
                    // A missing y for this series at this minute counts as 0.
                    sofar = y == null ? 0 : y.doubleValue();
                }
            }
        }
        dataset.add(minute, sofar + value, series, true);
    }

    public TimeTableXYDataset getLineGraphDataset(HashMap dataMap, String monAppName)
    {
        return series(dataMap, monAppName, false);
    }

    public TimeTableXYDataset getPassThroGraphDataset(HashMap dataMap, String monAppName)
    {
        return series(dataMap, monAppName, true);
    }

    public String generateTrafLineGraph(TimeTableXYDataset dataset, boolean isStacked, String frequency, boolean peerStats, long startTime, long endTime, String timeZone)
    {
        // Stacked draws the series as areas on top of each other; otherwise each series is a
        // separate line.
        JFreeChart chart = isStacked ? ChartFactory.createStackedXYAreaChart(null, "Time", "Bytes", dataset, PlotOrientation.VERTICAL, true, true, false)
                : ChartFactory.createTimeSeriesChart(null, "Time", "Bytes", dataset, true, true, false);
        return save(withTimeAxis(chart, startTime, endTime, timeZone), 600, 250);
    }

    /**
     * Replaces the domain axis, so the chart's plot must be an XYPlot, which holds for both chart
     * kinds built in this class. The tick unit comes from WAASReportUtil by the span in
     * milliseconds.
     */
    private static JFreeChart withTimeAxis(JFreeChart chart, long startTime, long endTime, String timeZone)
    {
        // A null timeZone leaves the axis in the JVM default zone. TimeZone.getTimeZone falls back
        // to GMT for an unknown ID.
        DateAxis axis = timeZone == null ? new DateAxis("Time") : new DateAxis("Time", TimeZone.getTimeZone(timeZone));
        // The upper bound is kept at least startTime + 1 so the range stays valid; for example,
        // start equal to end gives a 1 ms range.
        axis.setRange(startTime, Math.max(endTime, startTime + 1));
        axis.setTickUnit(WAASReportUtil.getInstance().setAppropriateTickUnit(endTime - startTime));
        ((XYPlot) chart.getPlot()).setDomainAxis(axis);
        return chart;
    }

    /**
     * Per device (indWAE) or per application: original against optimized bytes.
     */
    public CategoryDataset createSavingDataset(HashMap dataMap, boolean indWAE, String appName)
    {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        ArrayList all = beans(dataMap);
        for (int i = 0; i < all.size(); i++)
        {
            WAASTrafficStatsBean bean = (WAASTrafficStatsBean) all.get(i);
            // Uses the same application filter as the line graphs, without the collection time
            // check.
            if (appName != null && !"All Traffic".equalsIgnoreCase(appName) && !appName.equals(bean.getApplicationname()))
            {
                continue;
            }
            String key = indWAE ? bean.getDevicename() : bean.getApplicationname();
            add(dataset, "Original", key, total(bean, true));
            add(dataset, "Optimized", key, total(bean, false));
        }
        return dataset;
    }

    private static void add(DefaultCategoryDataset dataset, String row, String column, double value)
    {
        // Both keys are checked before reading, so getValue is only asked about known keys. A
        // known pair that was never set reads as null and counts as 0; for example, Original/A
        // with 150 and then 70 gives 220.
        Number sofar = dataset.getRowKeys().contains(row) && dataset.getColumnKeys().contains(column) ? dataset.getValue(row, column) : null;
        dataset.setValue((sofar == null ? 0 : sofar.doubleValue()) + value, row, column);
    }

    public String generateSavingGraph(CategoryDataset dataset, String timePeriod, long startTime, long endTime, boolean indWAE, int width, int height)
    {
        // Bars are grouped by device or by application, with Original and Optimized side by side;
        // the size comes from the caller.
        return save(ChartFactory.createBarChart(null, indWAE ? "Device" : "Application", "Bytes", dataset, PlotOrientation.VERTICAL, true, true, false), width, height);
    }

    /**
     * Rows of [collection time, CPU use %].
     */
    public TimeTableXYDataset getCPUUtilGraphDataset(ArrayList dataList)
    {
        TimeTableXYDataset dataset = new TimeTableXYDataset();
        for (int i = 0; i < dataList.size(); i++)
        {
            Vector row = (Vector) dataList.get(i);
            // Each row is a Vector of two strings: a time in Timestamp.valueOf form and a
            // percentage. A second row in the same minute replaces the first, since add overwrites
            // and true only triggers notification.
            dataset.add(new Minute(Timestamp.valueOf((String) row.get(0))), Double.parseDouble((String) row.get(1)), "CPU %", true);
        }
        return dataset;
    }

    public String generateCPUUtilGraph(TimeTableXYDataset dataset, String timePeriod, long startTime, long endTime)
    {
        // With no time zone given, the axis uses the JVM default zone.
        return generateCPUUtilGraph(dataset, timePeriod, startTime, endTime, null);
    }

    public String generateCPUUtilGraph(TimeTableXYDataset dataset, String timePeriod, long startTime, long endTime, String timeZone)
    {
        return save(withTimeAxis(ChartFactory.createTimeSeriesChart(null, "Time", "CPU %", dataset, true, true, false), startTime, endTime, timeZone), 600, 250);
    }
}
