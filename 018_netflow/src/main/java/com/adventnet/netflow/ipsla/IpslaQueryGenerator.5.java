package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.sql.Timestamp;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Builds SQL query strings for VoIP errors, call path quality, probe availability, searches and
 * row counts.
 */
public class IpslaQueryGenerator {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static String roundFunc = "";

	
	public String getLatestRttSLAViolation(TimeObject timeObj,String probeId) 
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String limitSuffix = getLimitSuffix(1);
		String qry = "select "+getLimitPrefix(1)+" "+
				"ROUND(100*(1.0*SUM(("+totalStatsTable+".TOTALOVERTHRESHOLD)))/SUM(("+totalStatsTable+".TOTALATTEMPTS))"+roundFunc+",2)"+
				" AS overThresholdPerc,"+
				"ROUND(100*(1.0*SUM(("+totalStatsTable+".TOTALERRORS)))/SUM(("+totalStatsTable+".TOTALATTEMPTS))" +roundFunc+",2)"+
				" AS errorPerc "+
				" from "+totalStatsTable+
				" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+toProbeIdLiteral(probeId)+
				" GROUP BY COLLECTIONTIME ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
		return qry;
	}
	
	
	public String getVOIPErrorsData(String probeId, TimeObject timeObj, String timeZone) 
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String errorsTable = DynamicTableHandler.getInstance().getVoipErrorsTable(stTime, endTime);
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(errorsTable+"."+timeColumn, NetFlowUtil.dbType, timeZone);
		String timeColumn_display = "MIN(" + addDateStr + ")";
		String groupByExpression=getGroupByExpression(errorsTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String displayDate = getDateFormat(errorsTable, timeColumn_display, timeObj.getInt("timeUnit"));
        String qry = "select "+displayDate+" as displayDate,"+ groupByExpression +" as time," +
				"MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"
				+ "MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN("+errorsTable+".COLLECTIONTIME) as COLLECTIONTIME,SUM(PACKET_MIA) as MIA, SUM(PACKET_OUT_OF_SEQUENCE) as outOfSequence, SUM(PACKET_LATE_ARRIVAL) as lateArrival, SUM(INTERNAL_ERRORS) as operErrors,SUM(SYSTEM_BUSY) as operBusy,SUM(TOTALCOMPLETIONS) as totalSuccessfulOper,SUM(TOTALERRORS) as totalFailedOper "
                + "from "+errorsTable+" INNER JOIN "+totalStatsTable+" ON ("+errorsTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID) and ("+errorsTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME) join ProbeGroup on ProbeGroup.PROBE_ID = "+errorsTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID"+
                " where (( ("+errorsTable+".COLLECTIONTIME >= '"+stTime+"')  AND ("+errorsTable+".COLLECTIONTIME <= '"+endTime+"') ) AND ("+errorsTable+".PROBE_ID = "+toProbeIdLiteral(probeId)+") ) GROUP BY "+groupByExpression+" ORDER BY COLLECTIONTIME;";
		
		nfLogger.finer("VOIP Error Query ::"+qry);
		return qry;
	}
	
	public String getTop5LocationsByMOSAvg(TimeObject timeObj, String srcName) 
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
		String timeColumn_display = "MIN(" + addDateStr + ")";
		getGroupByExpression(voipJitterTable, timeColumn,  timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		getDateFormat(voipJitterTable, timeColumn_display, timeObj.getInt("timeUnit"));

		String whereClause = srcName != null ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+srcName.replace("'", "''")+"' and ":"";
		String qry = "select "+getLimitPrefix(5)+" Source.SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+ getDateFormat(timeColumn_display, 10) +" as time,count(DISTINCT(ProbeGroup.PROBE_ID)) as totalCallPaths," +
				"AVG(AVG_MOS) as Avg,MIN(AVG_MOS) as minAvg from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID "+
				"join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "+
                "join Source on Source.SOURCE_ID = Collector.SOURCE_ID "+
                "join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID " +
                "join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where " + whereClause + " COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by Source.source_id order by Avg,minAvg "+ getLimitSuffix(5) +" ;";
		
		return qry;
	}
	
	
	public String getTopLocationsByBadPath(TimeObject timeObj, String srcName) 
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String timeColumn_display = "MIN(" + voipJitterTable+"."+timeColumn + ")";
		String whereClause = srcName != null ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+srcName.replace("'", "''")+"' and ":"";
		String qry = "select Source.SOURCE_ID,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(COLLECTIONTIME) as time,COUNT(DISTINCT(ProbeGroup.PROBE_ID)) as numBadCallPaths from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID "
                + "join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID " 
                + "join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID " 
                + "where " + whereClause + " COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ( (AVG_MOS/100) < 3.0 and (AVG_MOS/100) >= 0 ) group by Source.SOURCE_ID order by numBadCallPaths,time;";
		return qry;
	}
	
	
	public String getTop5CallPaths(TimeObject timeObj, String sourceId) 
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String timeColumn_display = "MIN(" + voipJitterTable+"."+timeColumn + ")";
		String safeSourceId = sourceId == null ? null : sourceId.replace("'", "''");
		String qry = "select "+getLimitPrefix(5)+" MIN(collectiontime) as collectiontime,"+getDateFormat("MIN(COLLECTIONTIME)", 10)+" as displayDate,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"+
				"MIN(TARGETNAME) as TARGETNAME,"+ getDateFormat("MIN(COLLECTIONTIME)", 10) +
				" as time,"+"ProbeGroup.PROBE_ID,ROUND((AVG(AVG_MOS))/100" +roundFunc+",0) as mosAvg, MIN(AVG_MOS),"+
				"case when (AVG(AVG_MOS))/100 >= 4.0 then '"+"1"+"' else case when (AVG(AVG_MOS))/100 >= 3.0 then '"+"2"+"' else case when (AVG(AVG_MOS))/100 >= 0 then '"+"3"+"' end end end"+
				" as Category from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID "+
				"join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "+
				"join Source on Source.SOURCE_ID = Collector.SOURCE_ID "+
				"join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID "+
				"join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' "
				+ "and Source.SOURCE_ID = '"+safeSourceId+"' group by ProbeGroup.PROBE_ID  order by mosAvg "+getLimitSuffix(5)+" ;";
		return qry;
	}
	
	public String getVoipPacketErrors(TimeObject timeObj, String probeId) 
	{
		return getVoipPacketErrors(timeObj, probeId, null);
	}
	
	public String getVoipPacketErrors(TimeObject timeObj, String probeId, IpslaReportObject tableInfo)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String errorsTable = DynamicTableHandler.getInstance().getVoipErrorsTable(stTime, endTime);
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
		String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(voipJitterSD+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
		String timeColumn_display = "MIN(" + addDateStr + ")";
		String groupByExpression=getGroupByExpression(voipJitterSD, timeColumn,  timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String dateAndTime = getDateFormatFull(timeColumn_display, timeObj.getInt("timeUnit"));
		getDateFormat(timeColumn_display, timeObj.getInt("timeUnit"));
		String whereClause = isProbeIdEquals(probeId);
		String limitSuffix = "";
		
		 String qry = "select " + dateAndTime + " as displayDate, " + groupByExpression +" as time," +
		 "MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"
         + "MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(" + voipJitterSD + ".COLLECTIONTIME) as COLLECTIONTIME,"+
         "MIN(" + voipJitterSD + ".PROBE_ID) as PROBE_ID, sum(" + totalStatsTable + ".TOTALCOMPLETIONS)*1000 as totalPacketsSent, sum(" + voipJitterSD + ".PACKETLOSS) as packetLossSD,sum(" + voipJitterDS + ".PACKETLOSS) as packetLossDS,"+
         "ROUND(avg(" + voipJitterSD + ".PACKETLOSS_PERC)" +roundFunc+",2) as packLossPercSD," +
         "ROUND(avg(" + voipJitterDS + ".PACKETLOSS_PERC)" +roundFunc+",2) as packLossPercDS," +
         "sum(packet_out_of_sequence) as outOfSequence,sum(PACKET_MIA) as MIA,sum(packet_late_arrival) as lateArrival" +
         ","+"case when AVG(" + voipJitterSD + ".PACKETLOSS_PERC) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '" + "3"
         + "' else case when AVG(" + voipJitterSD + ".PACKETLOSS_PERC) <= MIN(ThresholdValues.FALLING_PACKETLOSS)  then '"
         + "1" + "' else case when AVG(" + voipJitterSD + ".PACKETLOSS_PERC) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '"
         + "2" + "' end end end as status" +
         ","+"case when AVG(" + voipJitterDS
         + ".PACKETLOSS_PERC) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '" + "3"
         + "' else case when AVG(" + voipJitterDS + ".PACKETLOSS_PERC) <= MIN(ThresholdValues.FALLING_PACKETLOSS)  then '"
         + "1" + "' else case when AVG(" + voipJitterDS
         + ".PACKETLOSS_PERC) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '"
         + "2" + "' end end end as packetLossDSStatus" +
         " from " + voipJitterSD + " JOIN " 
         +  errorsTable  + " on (" + errorsTable + ".PROBE_ID = " + voipJitterSD + ".PROBE_ID and " +  errorsTable    + ".COLLECTIONTIME = "   + voipJitterSD + ".COLLECTIONTIME) "                         
         + "INNER JOIN " + totalStatsTable + " ON (" + errorsTable + ".PROBE_ID = "   + totalStatsTable + ".PROBE_ID) and (" + errorsTable + ".COLLECTIONTIME = "  + totalStatsTable + ".COLLECTIONTIME) "
         + "JOIN "+ voipJitterDS + " on (" +    voipJitterDS    + ".PROBE_ID = "   + voipJitterSD + ".PROBE_ID and " +    voipJitterDS    + ".COLLECTIONTIME = "   + voipJitterSD + ".COLLECTIONTIME) " 
         + "join ProbeGroup on ProbeGroup.PROBE_ID = " + errorsTable + ".PROBE_ID "
         + "join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "
         + "join Source on Source.SOURCE_ID = Collector.SOURCE_ID "
         + "join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID "
         + " join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID"
         + " join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "
         + voipJitterSD + ".collectiontime >= '" + stTime + "' and "
         + voipJitterSD + ".collectiontime <= '" + endTime + "' "
         + whereClause + " group by ProbeGroup.PROBE_ID," + groupByExpression + " order by COLLECTIONTIME "
         + limitSuffix + ";";
		qry = constructLimitQuery(qry, tableInfo);
		return qry;
	}
	
	
	public String getVoipProbeAvailability(TimeObject timeObj,String probeId) 
	{

		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String errorsTable = DynamicTableHandler.getInstance().getVoipErrorsTable(stTime, endTime);
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
		String timeColumn_display = "MIN(" + addDateStr + ")";
		String groupByExpression=getGroupByExpression(totalStatsTable, timeColumn,  timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		getDateFormat(timeColumn_display, timeObj.getInt("timeUnit"));
		String whereClause ="";
		
		if(probeId != null && !probeId.equals("")){
    	whereClause = " and "+totalStatsTable+".PROBE_ID="+ toProbeIdLiteral(probeId);
    }
		
		String qry = "select MIN("+totalStatsTable+".PROBE_ID) as PROBE_ID,MIN("+totalStatsTable+".COLLECTIONTIME) as minTime," +
				getDateFormat(timeColumn_display, 10)+" as time,ROUND(100*(1.0*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))" +roundFunc+",2) as successPerc," +
				"ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALERRORS))/SUM("+totalStatsTable+".TOTALATTEMPTS)" +roundFunc+",2) AS failPerc, " +
				"ROUND(100*(1.0*(SUM(SYSTEM_BUSY))/SUM(TOTALATTEMPTS))" +roundFunc+",2) AS busy, " +
				"ROUND(100*(1.0*(SUM(INTERNAL_ERRORS))/SUM(TOTALATTEMPTS))" +roundFunc+",2) AS internalErrors "+
				"from "+totalStatsTable+" JOIN "+errorsTable+" on  ("+errorsTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID and "+errorsTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME ) " +
				"where "+totalStatsTable+".collectiontime >= '"+stTime+"' and "+totalStatsTable+".collectiontime <= '"+endTime+"' "+whereClause+" group by "+groupByExpression+" order by minTime;";
		
		nfLogger.finer("VOIP Error AVILABILITY Query ::"+qry);
		return qry;
	}
	
	//For Search
  public String getSearchQry(String type, String name) 
  {
  	String safeType = type == null ? null : type.replace("'", "''");
  	String safeName = name == null ? null : name.replace("'", "''");
  	String qry = "select concat(NetFlow_Router.ROUTER_DISPLAYNAME,' - ',TARGETNAME) as SearchName,TARGETNAME,PROBE_ID from Collector join Source on Source.SOURCE_ID=Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join ProbeGroup on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID join CollectorType on CollectorType.COLLECTORTYPE_ID= Collector.COLLECTORTYPE_ID where "+
  		"COLLECTORTYPE='"+safeType+"' and NetFlow_Router.ROUTER_DISPLAYNAME like '"+safeName+"%';";
  	return qry;
  }
  
  public String getTotalRowCountQry(String qry)
  {
    String regEx = "(\\s+from\\s+.*)?\\s+group by(\\s+.*)?(?:order\\s+by)";
    Pattern pattern = Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(qry);
    if(matcher.find()) {
      String fromTables = matcher.group(1);
      String groupByExpression = matcher.group(2);
      String selectTotalRows = "select COUNT(DISTINCT "+ groupByExpression +") as totalRows ";
      String qrySuffix = ";";
      StringBuffer countQry = new StringBuffer();
      countQry.append(selectTotalRows);
      countQry.append(fromTables);
      countQry.append(qrySuffix);
      countQry.toString();
      return countQry.toString();
    }
    regEx = "(\\s+from\\s+.*)?(?:order\\s+by)";
    pattern = Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
    matcher = pattern.matcher(qry);
    if(matcher.find()) {
      String fromTables = matcher.group(1);
      String selectTotalRows = "select COUNT(*) as totalRows ";
      String qrySuffix = ";";
      StringBuffer countQry = new StringBuffer();
      countQry.append(selectTotalRows);
      countQry.append(fromTables);
      countQry.append(qrySuffix);
      countQry.toString();
      return countQry.toString();
    }
    return null;
  }
  
  public String getVoipRTTHistory(TimeObject timeObj, String probeId)
  {
    return getVoipRTTHistory(timeObj, probeId, null);
  }

  private static String toProbeIdLiteral(String probeId)
  {
    if(probeId == null) {
      return "null";
    }
    String trimmed = probeId.trim();
    if(trimmed.matches("-?\\d+")) {
      return trimmed;
    }
    return "'" + probeId.replace("'", "''") + "'";
  }

}
