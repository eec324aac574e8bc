package com.adventnet.netflow.ipsla;

/**
 * The time window of an IPSLA report or dashboard: the chart TimeObject's window and display
 * settings, plus the user's time zone, which the queries use to shift times before grouping.
 */
public class TimeObject extends com.adventnet.netflow.charts.TimeObject {

	private String timeZone = null;

	public TimeObject(String timeZone) {
		super(timeZone);
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}
}
