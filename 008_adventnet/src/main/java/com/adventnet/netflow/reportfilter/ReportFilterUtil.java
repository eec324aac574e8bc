package com.adventnet.netflow.reportfilter;

import java.util.Vector;

import com.adventnet.netflow.flow.util.TimeZoneUtil;

/**
 * Time windows of the report profiles.
 */
public class ReportFilterUtil {

	private static ReportFilterUtil handle = null;

	/**
	 * A profile's stored time period (1-based, 11 being a custom window) and the report period
	 * it stands for: last hour, last 6 hours, today, last 24 hours, previous day, last 7 days,
	 * previous week, last 30 days, previous month, last quarter.
	 */
	private static final String[] PERIODS = {"Hourly", "6Hour", "Today", "Last24Hours", "Yesterday", "Last7Days", "LastWeek", "Last30Days", "LastMonth", "Quarterly"};

	public static synchronized ReportFilterUtil getInstance() {
		if (handle == null) {
			handle = new ReportFilterUtil();
		}
		return handle;
	}

	/**
	 * Start and end, in milliseconds, of a profile's time period in the given zone; a period out
	 * of range gives the last hour.
	 */
	public long[] getTimeMillis(int timePeriod, String timeZone) {
		String period = (timePeriod >= 1 && timePeriod <= PERIODS.length) ? PERIODS[timePeriod - 1] : PERIODS[0];
		Vector time = TimeZoneUtil.getStartEndTime(period, timeZone);
		return new long[]{Long.parseLong((String) time.get(0)), Long.parseLong((String) time.get(1))};
	}
}
