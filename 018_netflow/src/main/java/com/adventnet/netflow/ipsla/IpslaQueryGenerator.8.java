package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.util.logging.Logger;

/*
 * Builds the SQL query strings for VoIP and video quality reports: packet loss, MOS scale, average QoS metrics,
 * and top call paths by jitter, positive jitter, negative jitter and IPDV jitter.
 *
 * Category and status codes used in the queries: '1' = good, '2' = fair, '3' = poor.
 */
public class IpslaQueryGenerator
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Spliced between AVG(...) and the precision argument of every ROUND in this class, so
     * whatever it holds must be valid SQL at that spot.
     */
    private static String roundFunc = "";
    
    /**
     * To get the latest Packet Loss value of a Call Path in the given time range.
     * @param timeObj
     * @param probeId
     * @return
     */
    public String getLatestPacketLossSD(TimeObject timeObj, String probeId)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        // The table is chosen from the time range, and the same range is still filtered in the
        // WHERE clause.
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String timeColumn="COLLECTIONTIME";
        String limitSuffix = this.getLimitSuffix(1);
        // Only the parsed number reaches the SQL. A null probeId throws NullPointerException and a
        // non-numeric one throws NumberFormatException before any query is built.
        long probeIdVal = Long.parseLong(probeId.trim());
        // The prefix must follow "select" and the suffix must follow ORDER BY, whichever limit
        // form the helpers return. With DESC order, the single row kept is the latest in the
        // range. Both time bounds are inclusive, and the Timestamps are quoted in their toString
        // form without zone.
        String qry = "select "+this.getLimitPrefix(1)+" PACKETLOSS_PERC as packetLoss from "+voipJitterSD+" where "+timeColumn+" >= '"+stTime+"' and "+timeColumn+" <= '"+endTime+"' and PROBE_ID="+probeIdVal+" ORDER BY "+timeColumn+" DESC "+limitSuffix+"";
        return qry; 
    }
    
    /**
     * To get the MOS scale time series points of every Call Path of the given source
     * @param sourceId
     * @param timeObj
     * @param timeZone
     * @return
     */ 
    public String getMOSScaleData(String sourceId, TimeObject timeObj,String timeZone){
    	Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		// This unit comes from the span of the range in milliseconds and only picks the display
		// format. Grouping below uses the "timeUnit" stored in timeObj instead.
		int timeUnit = getMOSTimeUnit(endTime.getTime()-stTime.getTime());
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn="COLLECTIONTIME";
		// The offset uses the timeZone argument, while grouping below uses the zone held in
		// timeObj.
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn,NetFlowUtil.dbType, timeZone);
		String groupByExpression = this.getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")"; 
		String displayDate = this.getDateFormat(voipJitterTable, timeColumn_display, timeUnit); 
		// Same parse rule as the probe id; the number is then quoted in the WHERE clause.
		long sourceIdVal = Long.parseLong(sourceId.trim());
		// Each row adds both MIN_MOS and MAX_MOS, so dividing by COUNT*2 averages them and the
		// further /100 scales the result to the 0–5 MOS range. For example, rows (380,420) and
		// (400,440) give 1640/(2*200) = 4.1, so Category '1'. The category checks run from best to
		// worst: >= 4.0 is '1', >= 3.0 is '2', >= 0 is '3', and a negative average yields null.
		String qry ="select "+displayDate+" as displayDate,MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME"+","+groupByExpression+" as time,ProbeGroup.PROBE_ID"+",COUNT(COLLECTIONTIME),(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) as mosAvg,case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 4.0 then '"+"1"+"' else case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 3.0 then '"+"2"+"' else case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 0 then '"+"3"+"' end end end as Category" +" from "+ voipJitterTable +" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where " + timeColumn +" >= '" +stTime +"' and "+timeColumn+" <= '"+ endTime +"' and Source.SOURCE_ID = '"+ sourceIdVal+"' group by ProbeGroup.PROBE_ID,"+groupByExpression+" order by "+timeColumn; 
		return qry;
	}
    
   /**
    * To get the 5 sources with the lowest average MOS
    * @param timeObj
    * @return
    */ 
  
   public String sortMOSScaleByAvg(TimeObject timeObj){
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn="COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn,NetFlowUtil.dbType, timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		
		String groupByExpression = this.getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String displayDate = this.getDateFormat(voipJitterTable, timeColumn_display, timeObj.getInt("timeUnit")); 
		String limitPrefix = this.getLimitPrefix(5);
		String limitSuffix = this.getLimitSuffix(5); 
		 
	 	// Grouped per source, not per call path. Ascending order on Avg plus a limit of 5 keeps
	 	// the five lowest. minMOS and maxMOS are per-row averages without the /100 scaling used
	 	// for Avg.
	 	String qry="select "+limitPrefix+" Source.SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+this.getDateFormat(timeColumn_display, 10)+" as time,count(DISTINCT(ProbeGroup.PROBE_ID)) as numCallPaths,SUM(MIN_MOS)/count(COLLECTIONTIME) as minMOS,SUM(MAX_MOS)/count(COLLECTIONTIME) as maxMOS,(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) as Avg,case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 4.0 then '"+"1"+"' else case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 3.0 then '"+"2"+"' else case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 0 then '"+"3"+"' end end end as Category" +" from "+ voipJitterTable +" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_ROuter on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where " + timeColumn +" >= '" +stTime +"' and "+timeColumn+" <= '"+ endTime +
				"' group by Source.source_id order by Avg "+limitSuffix+";";
		return qry;
	}
   
    /**
     * To get the average QoS metrics of every Call Path, ordered by average jitter descending.
     * @param timeObj
     * @return
     */
    public String getAvgVoipQoSMetrics(TimeObject timeObj)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        
        String qry = "select MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+
                "MIN(Target.TARGET_ID) as TARGET_ID,ROUND(AVG(AVG_JITTER)"+this.roundFunc+",0) as avgJitterVal,"+
                "ROUND(AVG(PACKETLOSS_PERC)"+this.roundFunc+",2) as packetLossPerc,ROUND(AVG(AVG_OWLATENCY)"+this.roundFunc+",0) as avgOWLatency,";
                // Poor is tested first. Above 20 is '3', below 2 is '1', and 2 through 20 is '2'.
                qry = qry + " case when  AVG(AVG_JITTER) > 20 then '"+"3"+"' else case when AVG(AVG_JITTER) < 2 then '"+"1"+"' else case when AVG(AVG_JITTER) >= 2 then '"+"2"+"' end end end as avgJitterStatus,";
                // Above 119 is '3', below 10 is '1', and 10 through 119 is '2'.
                qry = qry + " case when  AVG(AVG_OWLATENCY) > 119 then '"+"3"+"' else case when AVG(AVG_OWLATENCY) < 10 then '"+"1"+"' else case when AVG(AVG_OWLATENCY) >= 10 then '"+"2"+"' end end end as avgOWLatencyStatus,";
                // Only an exact zero loss is '1', up to 1 percent is '2', and above 1 is '3'.
                qry = qry + " case when  (AVG(PACKETLOSS_PERC)) > 1 then '"+"3"+"' else case when (AVG(PACKETLOSS_PERC)) = 0 then '"+"1"+"' else case when (AVG(PACKETLOSS_PERC)) <= 1 then '"+"2"+"' end end end as packetLossStatus from "+ voipJitterSD  +
                " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID"+
                " join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID"+ 
                " join Source on Source.SOURCE_ID = Collector.SOURCE_ID"+
                " join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID"+ 
                " join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID  "+
                " where "+voipJitterSD+".COLLECTIONTIME >= '" + stTime + "' and "+voipJitterSD+".COLLECTIONTIME <= '" + endTime + "'"+
                " group by "+voipJitterSD+".PROBE_ID ORDER BY avgJitterVal desc";
              
         return qry;
    }
    
    /**
     * To get the Call Paths which has more Avg jitter in the given Time Slot
     * @param timeObj
     * @param limit
     * @return
     */
    public String getTopCallPathsByJitter(TimeObject timeObj,int limit){
    	// A null source name is passed on to getSrcWhereClause.
    	return getTopCallPathsByJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByJitter(TimeObject timeObj,String srcName){
    	// Without a limit, the top 5 paths are returned.
    	return getTopCallPathsByJitter(timeObj,5,srcName); // top 5 by default
    }
    public String getTopCallPathsByJitter(TimeObject timeObj,int limit,String srcName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        // The clause is pasted directly before the first COLLECTIONTIME condition, so it must be
        // empty or end with a connective such as "and".
        String whereClause = getSrcWhereClause(srcName);
        // Thresholds come per probe group. Grouping by PROBE_ID gives one group per row set, so
        // MIN() only lifts the single threshold into the aggregate. The rising test runs first, so
        // if FALLING_JITTER >= RISING_JITTER, values in the overlap rate '3'.
        String qry = "select  "+this.getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+voipJitterTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(AVG_JITTER) minVal,MAX(AVG_JITTER) maxVal,ROUND(AVG(AVG_JITTER)"+this.roundFunc+",0) as avgVal," +
        		"case when  AVG(AVG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when AVG(AVG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when AVG(AVG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as Status," +
        		"case when  MAX(AVG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when MAX(AVG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when MAX(AVG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as maxValStatus" +
        		" from "+ voipJitterTable +" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+whereClause+" COLLECTIONTIME >= '" +stTime +"' and COLLECTIONTIME <= '"+ endTime +"' group by "+voipJitterTable+".PROBE_ID ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        return qry;
    }
    
    /**
     * To get the Call Paths which has more Avg positive jitter in the given Time Slot
     * @param timeObj
     * @param limit
     * @return
     */
    public String getTopCallPathsByPosJitter(TimeObject timeObj,int limit){
    	return getTopCallPathsByPosJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByPosJitter(TimeObject timeObj,String srcName){
    	return getTopCallPathsByPosJitter(timeObj,5,srcName); // top 5 by default
    }
    public String getTopCallPathsByPosJitter(TimeObject timeObj,int limit,String srcName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        // Positive and negative jitter read from the video SD table, while plain jitter reads the
        // VoIP jitter SD table.
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime); 
        String whereClause = getSrcWhereClause(srcName);
        // maxVal is taken from MAX_POS_JITTER, while maxValStatus rates MAX(AVG_POS_JITTER), the
        // highest per-row average, so the two can disagree.
        String qry = "select  "+this.getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+videoSDTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_POS_JITTER) minVal,MAX(MAX_POS_JITTER) maxVal,ROUND(AVG(AVG_POS_JITTER)"+this.roundFunc+",0) as avgVal," +
        		"case when  AVG(AVG_POS_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when AVG(AVG_POS_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when AVG(AVG_POS_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as Status," +
        		"case when  MAX(AVG_POS_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when MAX(AVG_POS_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when MAX(AVG_POS_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as maxValStatus" +
        		" from "+ videoSDTable +" join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+whereClause+" COLLECTIONTIME >= '" +stTime +"' and COLLECTIONTIME <= '"+ endTime +"' group by "+videoSDTable+".PROBE_ID ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        // The full query is logged only at FINER.
        nfLogger.finer("PosJitter Query ::"+qry);
        return qry;
    }
    
    /**
     * To get the Call Paths which has more Avg negative jitter in the given Time Slot
     * @param timeObj
     * @param limit
     * @return
     */
    public String getTopCallPathsByNegJitter(TimeObject timeObj,int limit){
    	return getTopCallPathsByNegJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByNegJitter(TimeObject timeObj,String srcName){
    	return getTopCallPathsByNegJitter(timeObj,5,srcName); // by default it always takes top 5
    }
    public String getTopCallPathsByNegJitter(TimeObject timeObj,int limit,String srcName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+this.getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+videoSDTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_NEG_JITTER) minVal,MAX(MAX_NEG_JITTER) maxVal,ROUND(AVG(AVG_NEG_JITTER)"+this.roundFunc+",0) as avgVal," +
        		"case when  AVG(AVG_NEG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when AVG(AVG_NEG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when AVG(AVG_NEG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as Status," +
        		"case when  MAX(AVG_NEG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when MAX(AVG_NEG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when MAX(AVG_NEG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as maxValStatus" +
        		" from "+ videoSDTable +" join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+whereClause+" COLLECTIONTIME >= '" +stTime +"' and COLLECTIONTIME <= '"+ endTime +"' group by "+videoSDTable+".PROBE_ID ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        return qry;
    }
    
    /**
     * To get the Call Paths which has more Avg IPDV jitter in the given Time Slot
     * @param timeObj
     * @param limit
     * @return
     */
    public String getTopCallPathsByIPDVJitter(TimeObject timeObj,int limit){
    	return getTopCallPathsByIPDVJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByIPDVJitter(TimeObject timeObj,String srcName){
    	return getTopCallPathsByIPDVJitter(timeObj,5,srcName); // by default it always takes top 5
    }
    
}
