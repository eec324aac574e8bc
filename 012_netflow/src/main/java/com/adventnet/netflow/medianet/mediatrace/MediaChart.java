package com.adventnet.netflow.medianet.mediatrace;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * The bar charts of the mediatrace (voice) pages.
 */
public class MediaChart
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.medianet.mediatrace");
    private static MediaChart instance = new MediaChart();

    public static MediaChart getInstance()
    {
        return instance;
    }

    /**
     * Draws the dataset as vertical bars with the value axis named yAxisName, saves it as a PNG
     * for the session and returns the file name the chart servlet serves it by; null when the
     * chart could not be saved.
     */
    public String mediaTraceBarChart(DefaultCategoryDataset dataset, HttpSession session, int width, int height, String yAxisName)
    {
        try
        {
            JFreeChart chart = ChartFactory.createBarChart(null, null, yAxisName, dataset, PlotOrientation.VERTICAL, true, true, false);
            chart.setBackgroundPaint(Color.white);
            return ServletUtilities.saveChartAsPNG(chart, width, height, new ChartRenderingInfo(new StandardEntityCollection()), session);
        }
        catch (Exception ex)
        {
            nfLogger.log(Level.WARNING, "Unable to draw the mediatrace chart", ex);
            return null;
        }
    }
}
