package com.adventnet.netflow.api;

import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * Time formatting for API answers: times are shown in the zone of the request.
 */
public class APIUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final APIUtil INSTANCE = new APIUtil();

    public static APIUtil getInstance() {
        return INSTANCE;
    }

    /** The start and end of a period (ms at 0 and 1) as "yyyy-MM-dd HH:mm" text in tZone. */
    public String[] getStartEndTimeStamp(long[] time, String tZone) {
        return new String[]{getTimeInDateFormat(time[0], tZone, TIME_FORMAT), getTimeInDateFormat(time[1], tZone, TIME_FORMAT)};
    }

    /**
     * Puts "startTime" and "endTime" into map: the period formatted in tZone, or, when there is no
     * period, the values the request gave.
     */
    public void addStartEndTime(HashMap map, long[] time, String tZone, HttpServletRequest request) {
        if (time != null) {
            String[] times = getStartEndTimeStamp(time, tZone);
            map.put("startTime", times[0]);
            map.put("endTime", times[1]);
        } else {
            map.put("startTime", request.getParameter("startTime"));
            map.put("endTime", request.getParameter("endTime"));
        }
    }

    public String getTimeInDateFormat(long time, String tZone, String format) {
        return TimeZoneUtil.getSimpleDateFormat(format, tZone).format(new Date(time));
    }
}
