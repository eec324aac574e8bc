package com.adventnet.netflow.charts;

import java.text.SimpleDateFormat;

import org.jfree.chart.axis.DateAxis;

/**
 * Time axis whose tick labels show the time of day alone for a single day's graph, and the date
 * with the time for longer ranges, in the server's time zone.
 */
public class ExtendedDateAxis extends DateAxis {

	public ExtendedDateAxis(String label, boolean todaysGraph) {
		super(label);
		setDateFormatOverride(new SimpleDateFormat(todaysGraph ? "HH:mm" : "dd-MMM HH:mm"));
	}
}
