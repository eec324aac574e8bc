/*
 * Carries the settings of one time-based report: public fields for range, start and end, label
 * format, period, tables and grouping, preset for hourly reports, plus a string-keyed map read and
 * written through get, put and getInt.
 */
package com.adventnet.netflow.charts;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TimeObject{

	private HashMap row = new HashMap();
	
	public static final int UNKNOWN = -1;
	public static final int HOURLY_BASIS = 1;
	public static final int DAILY_BASIS = 2;
	public static final int DATE_BASIS = 3;

	public static final String HOURLY_TABLE = "ElementAvailabilityHourly";
	public static final String DAILY_TABLE = "ElementAvailabilityDaily";

	public String timeRange = null;
	public Timestamp startTime;
	public Timestamp endTime;
	public String timeFormat = "HH";
	public int reportPeriod = HOURLY_BASIS;
	public String xAxisLabel = "Time (hours)";
	public String groupSuffix = "";
	public String subTitle = "";

	public String tableName = HOURLY_TABLE;
	public List tablesList;
	public int groupID = 17;
	public String reportGroup = null;
	public String[] additionalGroups = null;
	public String userName = null;
	/**
	 * The hourly defaults ("HH", HOURLY_BASIS, the hourly table, hour-of-day steps) are
	 * independent fields, so changing reportPeriod alone leaves the others hourly.
	 */
	public int timeUnit = Calendar.HOUR_OF_DAY;
	private String tZone = null;
  
	public TimeObject(String timeZone){
		tZone = timeZone; 
	}

	public TimeObject(Timestamp stTimeArg, Timestamp endTimeArg,String tZone){
		startTime=stTimeArg;
		endTime=endTimeArg;
		this.tZone = tZone;
	}


	public Object get(String key){
		return row.get(key);
	}

	/**
	 * Returns -1 when the key is absent, maps to null or holds a non-Integer, so a stored -1
	 * cannot be told apart from a missing entry.
	 */
	public int getInt(String key){
		
		Object obj = row.get(key);
		try{
			if ( !(obj instanceof Integer) )
				return -1;
			return ((Integer)obj).intValue();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return -1;
	}

	public void put(String key,Object value){
		row.put(key, value);
	}

	public void put(String key, int value){
		try{
			row.put(key,new Integer(value));
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
