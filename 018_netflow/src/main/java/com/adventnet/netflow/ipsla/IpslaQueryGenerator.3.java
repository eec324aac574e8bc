package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.util.logging.Logger;

// Builds SQL query strings for IPSLA probe, availability, latency and error reports.
public class IpslaQueryGenerator
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Spliced between each ratio and the precision argument of every ROUND call below, so whatever
	 * it holds must be valid SQL at that spot.
	 */
	private static String roundFunc = "";

	/**
	 * Ranks Echo probes by the mean of their stored averages over the inclusive time range. A null
	 * srcName applies no router filter.
	 */
	public String getTopCallPathsByRTT(TimeObject timeobject,int limit,String srcName)
	{
		Timestamp stTime=timeobject.startTime;
		Timestamp endTime=timeobject.endTime;
		String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		// single quotes are doubled so the name stays inside its SQL literal
		String whereClause = srcName!=null ? "NetFlow_Router.ROUTER_DISPLAYNAME='" + srcName.replace("'", "''") + "' and " : "" ;
		// 1.0* forces non-integer division. Status is '3' when the mean is at or above the rising
		// threshold, '2' above the falling one, '1' at or below it. It is null when the probe has
		// no thresholds, because of the left join.
		String qry = "select "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN("+rttTable+".PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MAX(MAXLATENCY) as MAXLATENCY,ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) as AVERAGE,MIN(MINLATENCY) as MINLATENCY,MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT," +
				"case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) >= MIN(ThresholdValues.RISING_RTT) then '3' else case when  ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) > MIN(ThresholdValues.FALLING_RTT) then '2' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) <= MIN(ThresholdValues.FALLING_RTT) then '1' end end end as status" +
				" from Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID  LEFT JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) LEFT JOIN Target on (IpEcho.TARGET_ID = Target.TARGET_ID ) LEFT JOIN "+rttTable+" on (IpEcho.PROBE_ID = "+rttTable+".PROBE_ID ) JOIN CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID WHERE "+ whereClause +" COLLECTIONTIME >= '"+stTime+"' AND COLLECTIONTIME <= '"+endTime+"' AND CollectorType.COLLECTORTYPE='Echo' GROUP BY ProbeGroup.PROBE_ID ORDER BY AVERAGE DESC "+getLimitSuffix(limit)+";";
		nfLogger.finer("Top RTT QUERY ::"+qry);
		return qry;

	}

	/**
	 * Example: 95 completions out of 100 attempts gives 95.00. Without 1.0*, integer division
	 * would make 95/100 zero.
	 */
	public String getLinkAvailPrecent(String probeId, TimeObject timeObj)
	{
		// Availability = (TotalCompletions/TotalAttempts)*100
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String qry = "select ROUND(100*(1.0*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as availability from "+ totalStatsTable+" where "
				+ "PROBE_ID="+toIdLiteral(probeId)+" and "+ timeColumn + ">='"+stTime+"' and "+ timeColumn
				+ "<='"+endTime+"'";
		return qry;
	}

	public String getRTTTopAvailabilityQry(TimeObject timeObj, int limit)
	{
		return getRTTTopAvailabilityQry(timeObj,limit,null);
	}

	/**
	 * Returns the probes with the lowest availability first, so the limit keeps the worst ones.
	 * Unlike the other queries here, the start time is exclusive.
	 */
	public String getRTTTopAvailabilityQry(TimeObject timeObj,int limit,String srcName)
	{
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;

		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		// single quotes are doubled so the name stays inside its SQL literal
		String whereClause = srcName!=null ? "Source.SOURCENAME='" + srcName.replace("'", "''") + "' and " : "" ;
		String qry="select "+getLimitPrefix(limit)+" "+
		"MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME ,case when ROUND(100*(SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS))"+roundFunc+",0)>100 then 100 else ROUND(100*(SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS))"+roundFunc+",0) end  as Availability,MAX("+timeColumn+") as COLLECTIONTIME,ProbeGroup.PROBE_ID"+
		",case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",1)<100 then '3' else case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",1)=100 then '1' end end as status" +
		" from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID join Source on Source.SOURCE_ID=Collector.SOURCE_ID JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on ProbeGroup.TARGET_ID=Target.TARGET_ID JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) join "+totalStatsTable+" on "+totalStatsTable+".PROBE_ID=ProbeGroup.PROBE_ID where "+ whereClause +" COLLECTORTYPE='Echo' and "+timeColumn+">'"+stTime+"' and "+timeColumn+"<='"+endTime+"' and "+totalStatsTable+".TOTALATTEMPTS!=0 group by ProbeGroup.PROBE_ID order by Availability Asc "+getLimitSuffix(limit)+";";
		nfLogger.finer("Top RTT AVAIL QUERY ::"+qry);
		return qry;
	}

	/**
	 * The timeZone argument is not used; the zone comes from timeObj, and no source filter is
	 * applied.
	 */
	public String getAvgAvailability(String timeZone, TimeObject timeObj)
	{
		return getAvgAvailability(timeObj, null);
	}

	/**
	 * One row per time bucket, in time order. Over-threshold completions count against
	 * availability. Example: 100 attempts, 90 completions, 5 over threshold and 3 errors give
	 * availability 85.00, overThreshold 5.00 and errors 3.00.
	 */
	public String getAvgAvailability(TimeObject timeObj,String srcName)
	{
		Timestamp stTime= timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String whereClause = getSrcWhereClause(srcName);
		
		String groupByExpression = getGroupByExpression(totalStatsTable, timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String displayDate=getDateFormat(totalStatsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		String qry = "select MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(COLLECTIONTIME) as "
				+"COLLECTIONTIME,MIN(COLLECTIONTIME) as minTime,"+groupByExpression+" as time,"+displayDate+" as displayDate,ROUND(100*(1.0*(SUM("
				+"TOTALCOMPLETIONS-TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as availability,ROUND(100*(1.0*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as overThreshold,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALERRORS))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS errors from Source JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID =Source.SRC_ROUTER_ID JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID JOIN ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID JOIN "+totalStatsTable+" ON "+ totalStatsTable+".PROBE_ID = ProbeId.PROBE_ID join IpEcho on IpEcho.probe_id = "+ totalStatsTable+".probe_id where "+ whereClause +" COLLECTORTYPE='Echo' and collectiontime >= '"+stTime+"' and "
				+ "collectiontime <= '"+endTime+"' group by "+groupByExpression+" order by minTime;";
		return qry;
	}

	/**
	 * Per-bucket availability, error and over-threshold percentages for one probe, using the same
	 * formula as getAvgAvailability.
	 */
	public String getLinkPerformanceQuery(String probeId, TimeObject timeObj)
	{
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		
		String groupByExpression = getGroupByExpression(totalStatsTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String displayDate=getDateFormat(totalStatsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		String query = "SELECT MIN(COLLECTIONTIME) as minTime,MAX(COLLECTIONTIME) as maxTime,MIN(Collector.COLLECTORNAME) as COLLECTORNAME,MIN(Collector.POLLINTERVAL) as POLLINTERVAL,MIN(Target.TARGETNAME) as TARGETNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"+displayDate+" as displayDate,"+groupByExpression+" as time,MIN("+totalStatsTable+".COLLECTIONTIME) as COLLECTIONTIME,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALCOMPLETIONS - "+totalStatsTable+".TOTALOVERTHRESHOLD))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) as Availability,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALERRORS))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS Errors,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALOVERTHRESHOLD))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS OverThresholds FROM Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID JOIN ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID JOIN IpEcho ON ProbeId.PROBE_ID = IpEcho.PROBE_ID JOIN Target ON IpEcho.TARGET_ID = Target.TARGET_ID JOIN "+totalStatsTable+" ON "+totalStatsTable+".PROBE_ID = ProbeId.PROBE_ID WHERE  "+totalStatsTable+".PROBE_ID LIKE "+toIdLiteral(probeId)+" AND ("+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"') AND ("+totalStatsTable+".COLLECTIONTIME <= '"+endTime+"') GROUP BY "+groupByExpression+" ORDER BY minTime";

		return query;
	}

	/**
	 * Per-bucket totals of each error kind for one probe, ordered by the earliest time in each
	 * bucket.
	 */
	public String getErrorsData(String probeId, TimeObject timeObj)
	{
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String errorsTable = DynamicTableHandler.getInstance().getErrorsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(errorsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		
		String groupByExpression = getGroupByExpression(errorsTable, timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate=getDateFormat(errorsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		String qry = "select SUM(VERIFYERRORS) as VERIFYERRORS, SUM(TOTALPACKETSLATE) as TOTALPACKETSLATE, SUM(TOTALDROPS) as TOTALDROPS, SUM(TOTALSEQERRORS) as TOTALSEQERRORS, SUM(TOTALBUSIES) as TOTALBUSIES,"+groupByExpression+" as time,"+displayDate+" as displayDate,MIN("+timeColumn+") as minTime from "+errorsTable+" where ((("+errorsTable+"."+timeColumn+" >= '"+stTime+"') AND ("+errorsTable+"."+timeColumn+" <= '"+endTime+"')) AND ("+errorsTable+".PROBE_ID = "+toIdLiteral(probeId)+")) GROUP BY "+groupByExpression+" ORDER BY minTime;";
		return qry;
	}

	/**
	 * Counts distinct Echo probes that reported in each time bucket.
	 */
	public String getAvailabilityDistributionCount(TimeObject timeObj)
	{
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		
		String groupByExpression = getGroupByExpression(totalStatsTable, timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate=getDateFormat(totalStatsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		String qry1 = "select count(DISTINCT("+totalStatsTable+".PROBE_ID)) as count,"+groupByExpression+" as time,"+displayDate+" as displayDate from "+totalStatsTable+" join IpEcho on IpEcho.probe_id = "+totalStatsTable+".probe_id join ProbeGroup on "+totalStatsTable+".PROBE_ID=ProbeGroup.PROBE_ID join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on Collector.COLLECTORTYPE_ID=CollectorType.COLLECTORTYPE_ID where CollectorType.COLLECTORTYPE='Echo' and collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' group by "+groupByExpression+" order by time;";
		return qry1;
	}

	/**
	 * One row per probe per time bucket, each placed in an availability band. All completions
	 * count here, including over-threshold ones. Bands need a strictly greater value, so exactly
	 * 99.99 lands in '99-99.99' and exactly 10 in '0-10'.
	 */
	public String getAvailabilityDistribution(TimeObject timeObj)
	{

		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		
		String groupByExpression = getGroupByExpression(totalStatsTable, timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate=getDateFormat(totalStatsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		String qry="select MIN(COLLECTIONTIME) as minTime,"+groupByExpression+" as time,"+displayDate+" as displayDate," +
				"ROUND(100*((1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as availability," +
				"case when ROUND((100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) > 99.99 " +
				"then '99.99-100' else case when ROUND((100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) > 99 " +
				"then '99-99.99' else case when ROUND((100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) > 90 " +
				"then '90-99' else case when ROUND((100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) > 50 " +
				"then '50-90' else case when ROUND((100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) > 10 " +
				"then '10-50' else case when ROUND((100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) >= 0 " +
				"then '0-10' end end end end end end as category from "+totalStatsTable+" join IpEcho on IpEcho.probe_id = "+totalStatsTable+".probe_id join ProbeGroup on "+totalStatsTable+".PROBE_ID=ProbeGroup.PROBE_ID join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on Collector.COLLECTORTYPE_ID=CollectorType.COLLECTORTYPE_ID where CollectorType.COLLECTORTYPE='Echo' and collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' group by "+groupByExpression+","+totalStatsTable+".probe_id order by minTime;";
		return qry;
	}

	/**
	 * Returns the three earliest distinct collection times among the hops of the given path. The
	 * caller picks the RTT table.
	 */
	public String getPathHopStartTime(String rttTable, String pathId, String currTimeStr)
	{
		String query = "select  "+getLimitPrefix(3)+" COLLECTIONTIME from PathHop join "+rttTable+" on "+rttTable+".PROBE_ID = PathHop.PATHECHO_ID where PathHop.PATH_ID = "+toIdLiteral(pathId)+" group by collectiontime order by collectiontime ASC "+getLimitSuffix(3)+";";

		return query;
	}

	// Numeric ids are written into the query as plain numbers.
	private static String toIdLiteral(String id)
	{
		// Long.parseLong throws NumberFormatException for anything non-numeric after trimming, and
		// leading zeros drop out: " 007 " becomes 7. A null id becomes SQL null, so "= null"
		// matches no row.
		return id == null ? "null" : String.valueOf(Long.parseLong(id.trim()));
	}
	/**
	 * Looks up distinct collection times from 50 minutes before to 10 minutes after the trigger
	 * time. The start is inclusive and the end exclusive, so with time T the range is
	 * [T-3000000ms, T+600000ms).
	 */
	public static String getCollTimeforTriggerId(String probeId, long time) {
		Timestamp startTime = new Timestamp(time - 50 * 60 *1000L);
		Timestamp endTime = new Timestamp(time + 10*60*1000);
		
		String rttTable = DynamicTableHandler.getInstance().getRttTable(startTime, endTime);
		// single quotes are doubled so the id stays inside its SQL literal
		String safeProbeId = probeId != null ? probeId.replace("'", "''") : null;
		
		// A null id is written as the text 'null' inside quotes, not as SQL NULL.
		String qry="select COLLECTIONTIME from "+rttTable+" join PathHop on "+rttTable+".PROBE_ID=PathHop.PATHECHO_ID join Path on Path.PATH_ID=PathHop.PATH_ID where Path.PROBE_ID='"+safeProbeId+"' and COLLECTIONTIME>='"+startTime+"' and COLLECTIONTIME <'"+endTime+"' group by COLLECTIONTIME;";
		return qry;
	}
	/**
	 * The 60-minute window only selects which RTT table to read. The query has no time condition
	 * and returns every distinct collection time for the probe's path, oldest first.
	 */
	public static String getNearestCollTimeforTriggerId(String probeId, long time) {
		Timestamp startTime = new Timestamp(time - 50 * 60 *1000L);
		Timestamp endTime = new Timestamp(time + 10*60*1000);
		String rttTable = DynamicTableHandler.getInstance().getRttTable(startTime, endTime);
		// single quotes are doubled so the id stays inside its SQL literal
		String safeProbeId = probeId != null ? probeId.replace("'", "''") : null;
		
		// A null id is written as the text 'null' inside quotes, not as SQL NULL.
		String qry="select COLLECTIONTIME from "+rttTable+" join PathHop on "+rttTable+".PROBE_ID=PathHop.PATHECHO_ID join Path on Path.PATH_ID=PathHop.PATH_ID where Path.PROBE_ID='"+safeProbeId+"' group by COLLECTIONTIME order by COLLECTIONTIME;";
		return qry;
	}
}
