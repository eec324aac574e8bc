/*
 * Integer codes for schedule settings: report periods 1 to 11, week-day modes, source/destination
 * direction for IP criteria, and enable/disable states.
 */
package com.adventnet.netflow.schedule;

public class ScheduleConstants{
    public static final int PREVIOUS_DAY = 1;
    public static final int LAST_24_HOURS = 2;
    public static final int TODAY = 3;
    public static final int LAST_6_HOURS = 4;
    public static final int LAST_HOUR = 5;
    public static final int PREVIOUS_WEEK = 6;
    public static final int LAST_7_DAYS = 7;
    public static final int PREVIOUS_MONTH = 8;
    public static final int LAST_30_DAYS = 9;
    public static final int LAST_QUARTER = 10;
    public static final int CUSTOM = 11;
    /**
     * Shares the value 10 with LAST_QUARTER; ScheduleConfig compares it only against
     * REPORT_WEEK_DAY.
     */
    public static final int WEEK_DAY_ALONE = 10;
    public static final int ALL_DAYS = 20;
    public static final int IS_SOURCE = 31; 
    public static final int IS_DESTINATION = 32; 
    public static final int SCHEDULE_ENABLE = 0;
    public static final int SCHEDULE_DISABLE = 1;
}
