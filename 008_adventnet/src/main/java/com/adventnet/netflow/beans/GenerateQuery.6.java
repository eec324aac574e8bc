package com.adventnet.netflow.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

public class GenerateQuery
{
		
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);

    public static double oneMinDiv = 1;

    /*
     * Method used to normalize the values, according to the dropdown option, and sets the y-axis
     * label
     */
    public String normalizeAppData(TimeTableXYDataset dataset, String graphOption, long speed, String tablePeriod, double appMax)
    {
        double div = getDivisor(appMax);
        // Must run before the speed and percentage branches read oneMinDiv. It is static, so every
        // instance shares it.
        setOneMinDiv(tablePeriod);
        String yAxis = "";
        if (graphOption.equalsIgnoreCase("volume"))
        {
            yAxis = "in bytes";
            // Exact matches only. Any other divisor keeps the "in bytes" label.
            if (div == 1000.0)
                yAxis = "in KBytes";
            else if (div == 1000000.0) yAxis = "in MBytes";
        }
        else if (graphOption.equalsIgnoreCase("speed"))
        {
            double divValue = getDivideValue(graphOption, tablePeriod, speed) / oneMinDiv;
            long graphDiv = 1;
            yAxis = "in bps";
            // For example, appMax 5,000,000 and divValue 2 give 2,500,000, which is at least 1e6,
            // so the label is Mbps and div becomes 2,000,000.
            if (appMax / divValue >= 1000000)
            {
                yAxis = "in Mbps";
                graphDiv = 1000000;
            }
            else if (appMax / divValue >= 1000)
            {
                yAxis = "in Kbps";
                graphDiv = 1000;
            }
            div = graphDiv * divValue;
        }
        else if (graphOption.equalsIgnoreCase("percentage"))
        { // Percentage
            yAxis = "% " + bundle.getString("Utilization");
            div = getDivideValue(graphOption, tablePeriod, speed) / oneMinDiv;
        }
        else
        {
            yAxis = graphOption;
        }
        int seriesCount = dataset.getSeriesCount();
        for (int i = 0; i < seriesCount; i++)
        {
            int itemCount = dataset.getItemCount(i);
            String seriesName = dataset.getSeriesName(i);
            for (int j = 0; j < itemCount; j++)
            {
                if (dataset.getXValue(i, j) == null || dataset.getYValue(i, j) == null) continue;
                // Assumes Long X and Double Y values. Other Number types fail the cast.
                long dat = ((Long) dataset.getXValue(i, j)).longValue();
                double dub = ((Double) dataset.getYValue(i, j)).doubleValue() / div;
                // Millisecond construction uses JFreeChart's shared static calendar, so concurrent
                // threads could corrupt it without this lock.
                synchronized (RegularTimePeriod.WORKING_CALENDAR)
                {
                    // Re-adding at an existing period and series replaces that cell, so values are
                    // rescaled in place and the item count stays fixed. Running this twice divides
                    // twice.
                    dataset.add(new Millisecond(new Date(dat)), dub, seriesName);
                }
            }
        }

        return yAxis;
    }

   
    /*
     * Gets the top-ten records of a "type" for any table (Summary/user).
     */
    public float getTopTenCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, boolean isDscpApp, String timeZone, String isNBAR)
    {
        // Defaults isDevice, isReportFilter, isCPReport and isAlert to false.
        return getTopTenCrunch(type, fromTime, toTime, index, rows, resVect, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, queryFlag, stH, edH, isDscpApp, false, false, false, false, timeZone, isNBAR);
    }

    public float getTopTenCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isCPReport, boolean isAlert, String timeZone, String isNBAR)
    {
        // Passes an empty string for the extra argument.
        return getTopTenCrunch(type, fromTime, toTime, index, rows, resVect, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isCPReport, isAlert, "", timeZone, isNBAR);
    }
}
