package com.adventnet.netflow.ipsla;

/**
 * The report periods and hours offered on the IPSLA report forms. PERIOD_LIST holds the period
 * codes that IpslaWebClientUtil.getTimeObject reads and PERIOD_VALUES their labels, index by
 * index; from index 2 on, the codes are also ones IpslaWebClientUtil.getTimeQuery knows.
 */
public interface AvailabilityReportConstants {

	String[] PERIOD_LIST = { "32", "31", "16", "3", "6", "7", "8", "9", "10", "11" };

	String[] PERIOD_VALUES = { "Last Hour", "Last 6 Hours", "Last 12 Hours", "Last 24 Hours", "Today",
			"Yesterday", "This Week", "Last 7 Days", "This Month", "Last 30 Days" };

	String[] HOUR_LIST = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
			"14", "15", "16", "17", "18", "19", "20", "21", "22", "23" };

	String[] HOURLIST_VALUES = { "0.00 AM", "1.00 AM", "2.00 AM", "3.00 AM", "4.00 AM", "5.00 AM",
			"6.00 AM", "7.00 AM", "8.00 AM", "9.00 AM", "10.00 AM", "11.00 AM", "12.00 PM", "13.00 PM",
			"14.00 PM", "15.00 PM", "16.00 PM", "17.00 PM", "18.00 PM", "19.00 PM", "20.00 PM",
			"21.00 PM", "22.00 PM", "23.00 PM" };
}
