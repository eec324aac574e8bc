package com.adventnet.netflow.flow.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Time helpers for reports shown in a user's time zone. Times are kept and stored in the time
 * zone of this machine; these methods resolve report periods in the user's zone and build the SQL
 * that shifts stored times into it. dbType codes: 0 PostgreSQL, 1 MSSQL, 2 MySQL, 3 Vectorwise.
 */
public class TimeZoneUtil
{
	private static final long MIN = 60 * 1000L;
	private static final long HOUR = 60 * MIN;
	private static final long DAY = 24 * HOUR;

	private static Set<String> timeZoneIDs = null;

	/**
	 * Reads the time zone ids this JVM knows; getTimeZone accepts only these.
	 */
	public static synchronized void loadAllTimeZoneIDs()
	{
		Set<String> ids = new HashSet<String>();
		String[] all = TimeZone.getAvailableIDs();
		for (int i = 0; i < all.length; i++)
		{
			ids.add(all[i]);
		}
		timeZoneIDs = ids;
	}

	/**
	 * The zone with this id (a known id or a custom one like "GMT+05:30"); this machine's zone for
	 * a null, empty or unknown id.
	 */
	public static TimeZone getTimeZone(String tzID)
	{
		if (tzID == null || tzID.trim().length() == 0)
		{
			return TimeZone.getDefault();
		}
		if (timeZoneIDs == null)
		{
			loadAllTimeZoneIDs();
		}
		if (timeZoneIDs.contains(tzID))
		{
			return TimeZone.getTimeZone(tzID);
		}
		// TimeZone gives plain GMT for an id it cannot read
		TimeZone tz = TimeZone.getTimeZone(tzID);
		return "GMT".equals(tz.getID()) ? TimeZone.getDefault() : tz;
	}

	/**
	 * How far the user's zone is ahead of this machine's zone now, in milliseconds.
	 */
	public static int getTZOffset(String tzID)
	{
		long now = System.currentTimeMillis();
		return getTimeZone(tzID).getOffset(now) - TimeZone.getDefault().getOffset(now);
	}

	public static SimpleDateFormat getSimpleDateFormat(String pattern, String tzID)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(getTimeZone(tzID));
		return sdf;
	}

	public static String format(Date date, String pattern, TimeZone tz)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}

	/**
	 * A date format for a time axis spanning timeDiff milliseconds: times of day up to a day,
	 * weekday and time up to a week, day and month up to two months, month and year beyond.
	 */
	public static SimpleDateFormat getAppropriateDateFormat(long timeDiff)
	{
		if (timeDiff <= DAY)
		{
			return new SimpleDateFormat("HH:mm");
		}
		if (timeDiff <= 7 * DAY)
		{
			return new SimpleDateFormat("EEE HH:mm");
		}
		if (timeDiff <= 62 * DAY)
		{
			return new SimpleDateFormat("dd MMM");
		}
		return new SimpleDateFormat("MMM yyyy");
	}

	/**
	 * Today at hr:min:sec in the user's zone.
	 */
	public static Date getTZDate(int hr, int min, int sec, String tzID)
	{
		Calendar cal = Calendar.getInstance(getTimeZone(tzID));
		cal.set(Calendar.HOUR_OF_DAY, hr);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, sec);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private static Calendar startOfToday(String tzID)
	{
		Calendar cal = Calendar.getInstance(getTimeZone(tzID));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Element 0 is the current time and element 1 the start of today in the user's zone, both as
	 * Date.
	 */
	public static Vector getToday(String tzID)
	{
		Vector v = new Vector();
		v.add(new Date());
		v.add(startOfToday(tzID).getTime());
		return v;
	}

	/**
	 * {start of the current week, now} in the user's zone; the week starts on the zone's locale's
	 * first day.
	 */
	public static long[] getThisWeek(String tzID)
	{
		Calendar cal = startOfToday(tzID);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		if (cal.getTimeInMillis() > System.currentTimeMillis())
		{
			cal.add(Calendar.WEEK_OF_YEAR, -1);
		}
		return new long[] {cal.getTimeInMillis(), System.currentTimeMillis()};
	}

	/**
	 * {start of the current month, now} in the user's zone.
	 */
	public static long[] getThisMonth(String tzID)
	{
		Calendar cal = startOfToday(tzID);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return new long[] {cal.getTimeInMillis(), System.currentTimeMillis()};
	}

	/**
	 * Start and end of a named report period in the user's zone. Names, in any case: 30Minute,
	 * Hourly/LastHour, 6Hour, Today, Daily/24Hour/Last24Hours, Yesterday, Weekly/Last7Days,
	 * ThisWeek, LastWeek, Monthly/Last30Days, ThisMonth, LastMonth, Quarterly, Yearly; anything
	 * else is the last hour.
	 */
	private static long[] getPeriod(String period, String tzID)
	{
		long now = System.currentTimeMillis();
		String p = (period == null) ? "" : period.trim().toLowerCase();
		Calendar cal;
		switch (p)
		{
			case "30minute":
				return new long[] {now - 30 * MIN, now};
			case "6hour":
				return new long[] {now - 6 * HOUR, now};
			case "today":
				return new long[] {startOfToday(tzID).getTimeInMillis(), now};
			case "daily":
			case "24hour":
			case "last24hours":
				return new long[] {now - DAY, now};
			case "yesterday":
				cal = startOfToday(tzID);
				long todayStart = cal.getTimeInMillis();
				cal.add(Calendar.DAY_OF_MONTH, -1);
				return new long[] {cal.getTimeInMillis(), todayStart - 1};
			case "weekly":
			case "last7days":
				return new long[] {now - 7 * DAY, now};
			case "thisweek":
				return getThisWeek(tzID);
			case "lastweek":
				long weekStart = getThisWeek(tzID)[0];
				cal = Calendar.getInstance(getTimeZone(tzID));
				cal.setTimeInMillis(weekStart);
				cal.add(Calendar.WEEK_OF_YEAR, -1);
				return new long[] {cal.getTimeInMillis(), weekStart - 1};
			case "monthly":
			case "last30days":
				return new long[] {now - 30 * DAY, now};
			case "thismonth":
				return getThisMonth(tzID);
			case "lastmonth":
				long monthStart = getThisMonth(tzID)[0];
				cal = Calendar.getInstance(getTimeZone(tzID));
				cal.setTimeInMillis(monthStart);
				cal.add(Calendar.MONTH, -1);
				return new long[] {cal.getTimeInMillis(), monthStart - 1};
			case "quarterly":
				return new long[] {now - 90 * DAY, now};
			case "yearly":
				return new long[] {now - 365 * DAY, now};
			default:
				return new long[] {now - HOUR, now};
		}
	}

	/**
	 * Start and end of a report period as millisecond strings, at 0 and 1.
	 */
	public static Vector getStartEndTime(String period, String tzID)
	{
		long[] t = getPeriod(period, tzID);
		Vector v = new Vector();
		v.add(String.valueOf(t[0]));
		v.add(String.valueOf(t[1]));
		return v;
	}

	/**
	 * Start and end (Long, at 0 and 1) of a dashboard period and, at 2, the range as text in the
	 * user's zone.
	 */
	public static ArrayList getStEdTimeForDashboard(String period, String tzID)
	{
		long[] t = getPeriod(period, tzID);
		SimpleDateFormat sdf = getSimpleDateFormat("MMM dd, yyyy HH:mm", tzID);
		ArrayList list = new ArrayList();
		list.add(Long.valueOf(t[0]));
		list.add(Long.valueOf(t[1]));
		list.add(sdf.format(new Date(t[0])) + " - " + sdf.format(new Date(t[1])));
		return list;
	}

	private static long parseUserTime(String time, String tzID)
	{
		if (time == null)
		{
			return System.currentTimeMillis();
		}
		time = time.trim();
		if (time.matches("\\d{10,}"))
		{
			return Long.parseLong(time);
		}
		String[] patterns = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
		for (int i = 0; i < patterns.length; i++)
		{
			try
			{
				SimpleDateFormat sdf = getSimpleDateFormat(patterns[i], tzID);
				sdf.setLenient(false);
				return sdf.parse(time).getTime();
			}
			catch (Exception e)
			{
				// try the next form
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * A custom period given as "yyyy-MM-dd HH:mm[:ss]" text in the user's zone (or as
	 * milliseconds), returned as millisecond strings at 0 and 1. Text that cannot be read is taken
	 * as now.
	 */
	public static Vector getCustomStartEndTime(String startTime, String endTime, String tzID)
	{
		Vector v = new Vector();
		v.add(String.valueOf(parseUserTime(startTime, tzID)));
		v.add(String.valueOf(parseUserTime(endTime, tzID)));
		return v;
	}

	/**
	 * The same two times, given in the user's zone, as "yyyy-MM-dd HH:mm:ss" text in this
	 * machine's zone for comparing with stored times.
	 */
	public static String[] getMachineTimeStr(String fromTime, String toTime, String tzID)
	{
		SimpleDateFormat machine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return new String[] {machine.format(new Date(parseUserTime(fromTime, tzID))), machine.format(new Date(parseUserTime(toTime, tzID)))};
	}

	/**
	 * An HHMM hour filter given in the user's zone, as HHMM in this machine's zone. 2400 (end of
	 * day) stays 2400 when it maps to midnight.
	 */
	public static int convertFilterToSysZone(int hhmm, String tzID)
	{
		int offMin = getTZOffset(tzID) / 60000;
		int minutes = (hhmm / 100) * 60 + (hhmm % 100) - offMin;
		minutes = ((minutes % 1440) + 1440) % 1440;
		if (hhmm == 2400 && minutes == 0)
		{
			return 2400;
		}
		return (minutes / 60) * 100 + minutes % 60;
	}

	/**
	 * SQL for the stored time column moved by offset milliseconds.
	 */
	private static String shift(String column, short dbType, long offsetMs)
	{
		long sec = offsetMs / 1000;
		if (sec == 0)
		{
			return column;
		}
		switch (dbType)
		{
			case NetFlowUtil.DBTYPE_MSSQL:
				return "DATEADD(second," + sec + "," + column + ")";
			case NetFlowUtil.DBTYPE_MYSQL:
				return "DATE_ADD(" + column + ",INTERVAL " + sec + " SECOND)";
			case NetFlowUtil.DBTYPE_VECTOR:
				return "(" + column + " + INTERVAL '" + sec + "' SECOND)";
			default:
				return "(" + column + " + INTERVAL '" + sec + " seconds')";
		}
	}

	/**
	 * SQL for the time column as seen in the user's zone.
	 */
	public static String addOffsetToDateQuery(String column, short dbType, String tzID)
	{
		return shift(column, dbType, getTZOffset(tzID));
	}

	/**
	 * SQL for a part of the time column moved by tzOffset milliseconds: 1 minute, 2 hour of day,
	 * 3 day of month, 4 month, 5 year, 6 day of week (1 Sunday .. 7 Saturday).
	 */
	public static String getDatePartQuery(int part, String column, short dbType, int tzOffset)
	{
		String col = shift(column, dbType, tzOffset);
		String[] mssql = {"minute", "hour", "day", "month", "year", "weekday"};
		String[] mysql = {"MINUTE", "HOUR", "DAYOFMONTH", "MONTH", "YEAR", "DAYOFWEEK"};
		String[] psql = {"MINUTE", "HOUR", "DAY", "MONTH", "YEAR", "DOW"};
		int i = (part < 1 || part > 6) ? 1 : part - 1;
		switch (dbType)
		{
			case NetFlowUtil.DBTYPE_MSSQL:
				return "DATEPART(" + mssql[i] + "," + col + ")";
			case NetFlowUtil.DBTYPE_MYSQL:
			case NetFlowUtil.DBTYPE_VECTOR:
				return mysql[i] + "(" + col + ")";
			default:
				return "(CAST(EXTRACT(" + psql[i] + " FROM " + col + ") AS INTEGER)" + (i == 5 ? "+1)" : ")");
		}
	}

	/**
	 * The "and ..." conditions that keep only rows whose time column, in the user's zone, lies in
	 * the HHMM hours stHour..edHour (wrapping past midnight when stHour is later) and, with
	 * excludeDays, not on the days in NetFlowUtil.execWeekDays. Empty when neither applies.
	 */
	public static String getStEdTimeForFilter(int stHour, int edHour, boolean excludeDays, String column, String tzID, short dbType)
	{
		StringBuilder sb = new StringBuilder();
		int offset = getTZOffset(tzID);
		if (stHour != 0 || edHour != 0)
		{
			String hhmm = "(" + getDatePartQuery(2, column, dbType, offset) + "*100+" + getDatePartQuery(1, column, dbType, offset) + ")";
			if (stHour <= edHour)
			{
				sb.append(" and (").append(hhmm).append(" >= ").append(stHour).append(" and ").append(hhmm).append(" < ").append(edHour).append(")");
			}
			else
			{
				sb.append(" and (").append(hhmm).append(" >= ").append(stHour).append(" or ").append(hhmm).append(" < ").append(edHour).append(")");
			}
		}
		int[] days = NetFlowUtil.execWeekDays;
		if (excludeDays && days != null && days.length > 0)
		{
			sb.append(" and ").append(getDatePartQuery(6, column, dbType, offset)).append(" not in (");
			for (int i = 0; i < days.length; i++)
			{
				sb.append(i == 0 ? "" : ",").append(days[i]);
			}
			sb.append(")");
		}
		return sb.toString();
	}
}
