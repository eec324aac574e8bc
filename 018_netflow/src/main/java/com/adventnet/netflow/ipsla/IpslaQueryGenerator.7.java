package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.sql.Timestamp;
import java.util.logging.Logger;

/*
 * Builds SQL query strings for IPSLA/VoIP reports.
 */
public class IpslaQueryGenerator {
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	private static String roundFunc = "";

	/**
	 * Long.parseLong rejects null, empty or non-numeric ids with a NumberFormatException, so only
	 * a plain integer reaches the SQL text. For example, "0042" becomes 42.
	 */
	private static String probeIdLiteral(String probeId) {
		return String.valueOf(Long.parseLong(probeId));
	}

	public String getJitterHistorySD(TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String groupByExpression = getGroupByExpression(voipJitterSD,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		// The negative jitter average is multiplied by -1, which flips its sign before it is
		// returned as maxVal.
		String qry = "select MIN(ProbeGroup.PROBE_ID),MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,AVG(AVG_NEGATIVE_JITTER) * -1 as maxVal,AVG(AVG_POSITIVE_JITTER) as minVal,AVG(AVG_JITTER) as avgVal from "+voipJitterSD+
				" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ProbeGroup.PROBE_ID="+probeIdLiteral(probeId)+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";
		nfLogger.finer("Jitter Graph Query ::"+qry);
		return qry;

	}

	public String getJitterHistoryDS(TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);
		String timeColumn =  "COLLECTIONTIME";
		String groupByExpression = getGroupByExpression(voipJitterDS,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String qry = "select MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,AVG(AVG_NEGATIVE_JITTER) * -1 as maxVal,AVG(AVG_POSITIVE_JITTER) as minVal,AVG(AVG_JITTER) as avgVal from "+voipJitterDS+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterDS+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ProbeGroup.PROBE_ID="+probeIdLiteral(probeId)+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";
		return qry;
	}

	public String getMOSForAllSourceRouters(TimeObject timeObj, String probeId,String timeZone) {
		return this.getMOSForAllSourceRouters(timeObj, probeId, null, null, timeZone);
	}

	public String getMOSForAllSourceRouters(TimeObject timeObj, String probeId,String srcName,String timeZone) {
		return this.getMOSForAllSourceRouters(timeObj, probeId, null, srcName, timeZone);
	}

	/**
	 * The result only picks the display date format for MOS rows. Grouping still uses the
	 * request's own timeUnit. The limits are in milliseconds: 604800000 is 7 days and 86400000 is
	 * 1 day. Because both tests are strict, a span of exactly 7 days gives 7, and a 3-day span
	 * also gives 7.
	 */
	private int getMOSTimeUnit(long differ){

		if (differ > 604800000L) { // greater than a week
			return 5;
		}
		else if (differ > 86400000L) { // greater than a day
			return 7;
		}
		else {
			return 10;
		}
	}


	public String getMOSForAllSourceRouters(TimeObject timeObj, String probeId, IpslaReportObject tableInfo,String srcName,String timeZone) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		// The span is measured from the request bounds, so the date format follows the length of
		// the report window and ignores the requested bucket size.
		int timeUnit = getMOSTimeUnit(endTime.getTime() - stTime.getTime());
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);

		String timeColumn =  "COLLECTIONTIME";
		// Display times get the caller's time-zone offset, but the WHERE bounds compare raw
		// COLLECTIONTIME values against stTime and endTime.
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeZone);
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeZone);
		String displayDate = getDateFormat(voipJitterTable, timeColumn_display, timeUnit);
		String timeWithDate = getDateFormatFull(timeColumn_display,timeUnit);
		String limitSuffix = getLimitSuffix(tableInfo);
		String wherePart = isProbeIdEquals(probeId);
		String routerNameCond = "";
		// When srcName is null, the router filter is omitted and every source router for the probe
		// is returned.
		if(srcName != null  ){
			// quotes in the router name are doubled so they stay inside the SQL literal
			routerNameCond = "NetFlow_Router.ROUTER_DISPLAYNAME='"+srcName.replace("'", "''")+"' and ";
		}
		String qry = "select "+displayDate+" as displayDate,"+timeWithDate+" as timeWithDate,"+
				"MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,"
				+ "MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,"
				+ "COUNT(collectiontime)," +
				"ROUND(MIN(AVG_MOS)/100"+roundFunc+",2) as minMOS,ROUND(AVG(MAX_MOS)/100"+roundFunc+",2) as maxMOS,ROUND((AVG(AVG_MOS))/(100)"+roundFunc+",2) as avgMOS,"
				+ "case when (MIN(AVG_MOS))/(100) >= 4.0 then '"+"1"+"' else "
				+ "case when (MIN(AVG_MOS))/(100) >= 3.0 then '"+"2"+"' else "
				+ "case when (MIN(AVG_MOS))/(100) >= 0 then '"+"3"+"' end end end as Category "
				+ "from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+routerNameCond+" collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "+wherePart+" group by Source.source_id,"+groupByExpression+" order by COLLECTIONTIME "+limitSuffix+";";
		// The query already ends with limitSuffix and a semicolon before constructLimitQuery gets
		// it together with tableInfo.
		qry = constructLimitQuery(qry, tableInfo);
		return qry;
	}

	public String getMOSHistory(TimeObject timeObj, String probeId) {
		return this.getMOSHistory(timeObj, probeId, null);
	}

	public String getMOSHistory(TimeObject timeObj, String probeId, IpslaReportObject tableInfo) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);

		String timeColumn =  "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterTable, timeColumn_display, timeObj.getInt("timeUnit"));
		String timeWithDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
		String limitSuffix = getLimitSuffix(tableInfo);
		String wherePart = isProbeIdEquals(probeId);
		String qry = "select "+displayDate+" as displayDate,"+timeWithDate+" as timeWithDate,"+
				"MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,ROUND(MIN(MIN_MOS)/100"+roundFunc+",2) as minMOS,ROUND(MAX(MAX_MOS)/100"+roundFunc+",2) as maxMOS,ROUND((AVG(AVG_MOS))/(100)"+roundFunc+",2) as avgMOS,"
				+ "(AVG(AVG_MOS)/100) as avg,"
				+ "case when AVG(AVG_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '"+"1"+"' else "
				+ "case when  AVG(AVG_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '"+"2"+"' else "
				+ "case when AVG(AVG_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '"+"3"+"' end end end as status,"
				+ "case when MIN(MIN_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '"+"1"+"' else "
				+ "case when  MIN(MIN_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '"+"2"+"' else "
				+ "case when MIN(MIN_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '"+"3"+"' end end end as minMOSStatus "
				+ " from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID  join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "+wherePart+" group by "+voipJitterTable+".PROBE_ID,"+groupByExpression+" order by COLLECTIONTIME "+limitSuffix+";";
		qry = constructLimitQuery(qry, tableInfo);
		return qry;
	}

	public String getVOIPErrorsData(TimeObject timeObj, String probeId) {
		return this.getVOIPErrorsData(timeObj, probeId, null);
	}

	public String getVOIPErrorsData(TimeObject timeObj, String probeId, IpslaReportObject tableInfo) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String errorsTable = DynamicTableHandler.getInstance().getVoipErrorsTable(stTime, endTime);
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME" ;
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(errorsTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(errorsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
		String limitSuffix = getLimitSuffix(tableInfo);
		String wherePart = isProbeIdEquals(probeId);
		String qry = "select "+displayDate+" as displayDate,"+groupByExpression+" as time," +
				"MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN("+errorsTable+".COLLECTIONTIME) as COLLECTTIME,SUM(PACKET_MIA) as MIA, SUM(PACKET_OUT_OF_SEQUENCE) as outOfSequence, SUM(PACKET_LATE_ARRIVAL) as lateArrival," +
				" SUM(INTERNAL_ERRORS) as operErrors,SUM(SYSTEM_BUSY) as operBusy,SUM(TOTALCOMPLETIONS) as totalSuccessfulOper,SUM(TOTALERRORS) as totalFailedOper "+
				"from "+errorsTable+" INNER JOIN "+totalStatsTable+" ON ("+errorsTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID) and "+
				"("+errorsTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME) join ProbeGroup on ProbeGroup.PROBE_ID = "+errorsTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where " +
				"( (" + errorsTable+".COLLECTIONTIME >= '"+stTime+"')  AND ("+errorsTable+".COLLECTIONTIME <= '"+endTime+"') "+
				wherePart + ") GROUP BY "+
				groupByExpression+" ORDER BY COLLECTTIME "+limitSuffix+";";

		qry = constructLimitQuery(qry, tableInfo);
		return qry;
	}

	public String getTotalAvailability (String probeId, TimeObject timeObj) {

		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		// This counts distinct hour-of-day values, so the same hour on two different days is
		// counted once.
		String monitoredHrsCount = " COUNT(DISTINCT HOUR(COLLECTIONTIME)) as  monitoredHours ";
		// HOUR() is replaced with each database's own hour-extraction function, and the branch is
		// chosen from the dbType system property.
		if (System.getProperty("dbType").equalsIgnoreCase("MSSQL")) {
			monitoredHrsCount = " COUNT(DISTINCT DATEPART(hour,COLLECTIONTIME)) as  monitoredHours ";
		}
		else if (System.getProperty("dbType").equalsIgnoreCase("postgres")) {
			monitoredHrsCount = " COUNT(DISTINCT DATE_PART('hour',COLLECTIONTIME)) as  monitoredHours ";
		}
		// The 1.0 factor forces decimal division before rounding. For example, 45 completions over
		// 50 attempts gives 90.00.
		String qry = "select "+monitoredHrsCount+",ROUND(1.0*(100 * SUM("+totalStatsTable+".TOTALCOMPLETIONS))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) as completionPerc from "+totalStatsTable+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID='"+probeIdLiteral(probeId)+"' group by PROBE_ID;";
		nfLogger.finer("todays availability Query ::"+qry);
		return qry;
	}

	public String getLatestOperationStatus (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		// This query has no aggregation, so it returns one completion percentage per collection in
		// the last hour, not a single value.
		String qry =   "select ROUND(1.0*(100 * ("+totalStatsTable+".TOTALCOMPLETIONS))/("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) as completionPerc from "+totalStatsTable+
			" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID='"+probeIdLiteral(probeId)+"' ;";
		nfLogger.finer("Latest Query ::"+qry);
		return qry;
	}

	public String getLatestJitterSD (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		return this.getLatestJitterSD(timeObj, probeId);
	}

	public String getLatestJitterSD (TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
		String timeColumn =  "COLLECTIONTIME";
		String limitSuffix = getLimitSuffix(1);
		// Descending order puts the newest collection first. The one-row limit then keeps only the
		// most recent AVG_JITTER in the window.
		String qry = "select "+getLimitPrefix(1)+" AVG_JITTER as avgJitter from "+voipJitterSD+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdLiteral(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
		return qry;
	}

	public String getLatestJitterDS (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		return this.getLatestJitterDS(timeObj, probeId);
	}

	public String getLatestJitterDS (TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);
		String timeColumn =  "COLLECTIONTIME";
		String limitSuffix = getLimitSuffix(1);
		// This is the same latest-sample pattern as the SD query, read from the DS jitter table.
		String qry = "select "+getLimitPrefix(1)+" AVG_JITTER as avgJitter from "+voipJitterDS+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdLiteral(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
		return qry;
	}

	public String getLatestVoipRTT (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		return this.getLatestVoipRTT(timeObj, probeId);
	}

	public String getLatestVoipRTT (TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitter = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn =  "COLLECTIONTIME";
		String limitSuffix = getLimitSuffix(1);
		// Round-trip time is read from the combined jitter table, not from the SD or DS table.
		// Only the newest row in the window is kept.
		String qry = "select "+getLimitPrefix(1)+" AVG_RTT as avgRTT from "+voipJitter+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdLiteral(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
		return qry;
	}

	public String getLatestLatencySD (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		return this.getLatestLatencySD(timeObj, probeId);
	}
	

	public String getLatestLatencySD (TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
		String limitSuffix = getLimitSuffix(1);
		// One-way latency is taken from the SD table, newest row first, with a one-row limit.
		String qry = "select "+getLimitPrefix(1)+" AVG_OWLATENCY as avgLatency from "+voipJitterSD+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdLiteral(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
		return qry;
	}

	public String getLatestPacketLossSD (String probeId, String timeZone) {
		// The window is the last hour in the given time zone, as IPSLAUtil.getLastHour returns it.
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		return this.getLatestPacketLossSD(timeObj, probeId);
	}

	
}
