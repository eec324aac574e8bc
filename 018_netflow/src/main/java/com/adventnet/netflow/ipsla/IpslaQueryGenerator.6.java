package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.sql.Timestamp;

/*
 * Builds the SQL query strings for VoIP round-trip time, MOS, call path latency and jitter
 * history reports.
 */
public class IpslaQueryGenerator {

        /**
         * This is spliced in after every rounded expression and before the precision argument, so
         * whatever it holds must be valid SQL at that spot.
         */
        private static String roundFunc = "";
 
    /**
     * Method to generate ipsla round trip time query 
     * @param timeObj
     * @param tableInfo 
     * @return String
     */
        public String getVoipRTTHistory(TimeObject timeObj, String probeId, IpslaReportObject tableInfo){
            
            // Both bounds are written into the SQL as quoted Timestamp strings and compared
            // inclusively against the stored, unshifted collection time. Only the display column
            // gets the time zone offset.
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            
            // The table name is chosen from the requested time range, so the same range must be
            // used for the table lookup and the WHERE bounds.
            String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
            String timeColumn = "COLLECTIONTIME";
            String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
            String timeColumn_display = "MIN("+addDateStr+")";
            String groupByExpression = getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
            String displayDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
            String limitSuffix = getLimitSuffix(tableInfo);	
            // This text is appended straight after the time range condition, so it has to continue
            // the WHERE clause.
            String whereClause = isProbeIdEquals(probeId);
            // The status checks run in order. A value at or above RISING_RTT gets '3' even though
            // it also exceeds FALLING_RTT, and a null average or threshold falls through to a null
            // status. Non-grouped columns are wrapped in MIN because each group is a single probe.
            String qry = "select "+displayDate+" as displayDate,MIN("+timeColumn+") as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,ROUND(MIN(MIN_RTT)"+roundFunc+",0) as minVal,ROUND(MAX(MAX_RTT)"+roundFunc+",0) as maxVal,"
                    + "ROUND(AVG(AVG_RTT)"+roundFunc+",0) as avgVal,case when AVG(AVG_RTT) >= MIN(ThresholdValues.RISING_RTT) then '"+"3"+"'"
                    +" else case when  AVG(AVG_RTT) > MIN(ThresholdValues.FALLING_RTT) then '"+"2"+"'"
                    +" else case when AVG(AVG_RTT) <= MIN(ThresholdValues.FALLING_RTT) then '"+"1"+"'"
                    +" end end end as status,case when MAX(MAX_RTT) >= MIN(ThresholdValues.RISING_RTT) then '"+"3"+"'"
                    +" else case when  MAX(MAX_RTT) > MIN(ThresholdValues.FALLING_RTT) then '"+"2"+"'"
                    +" else case when MAX(MAX_RTT) <= MIN(ThresholdValues.FALLING_RTT) then '"+"1"+"'"
                    +" end end end as maxRTTStatus"
                    +" from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID"
                    + " join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime + "' "+whereClause
                    + " group by  "+voipJitterTable+".PROBE_ID,"+groupByExpression+"  order by "+timeColumn+" "+ limitSuffix+";";
            
            // The limit suffix is already in qry before this call, and the returned string
            // replaces the built one.
            qry = constructLimitQuery(qry, tableInfo);
            return qry;
        }

     /**
     * Method to generate ipsla mos query 
     * @param timeObj
     * @return String
     */
        public String getMOSHistory(TimeObject timeObj){
            
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            
            String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
            String timeColumn = "COLLECTIONTIME";
            String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
            String timeColumn_display = "MIN("+addDateStr+")";
            String qry = null;
            String groupByExpression = getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
            String displayDate = getDateFormat(voipJitterTable,timeColumn_display,timeObj.getInt("timeUnit"));
            // MOS is stored scaled by 100, so an AVG_MOS of 412 becomes 4.12. Category is ordered
            // opposite to the other status columns: '1' for 4.0 and above, '2' for 3.0 and above,
            // '3' for 0 and above, and null below 0. Rows are grouped per probe and raw collection
            // time, so timeUnit only shapes the time and display columns here.
            qry = "select "+displayDate+" as displayDate,MIN("+timeColumn+") as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,COUNT(collectiontime),ROUND(AVG(MIN_MOS)/100"+roundFunc+",2) as minMOS,ROUND(AVG(MAX_MOS)/100"+roundFunc+",2) as maxMOS,"
                    + "ROUND(("+"AVG(AVG_MOS)"+")/(100)"+roundFunc+",2) as avgMOS,"+ "case when ("+"AVG(AVG_MOS)"+")/(100) >= 4.0 then '"+"1"+"'"
                    + " else case when ("+"AVG(AVG_MOS)"+")/(100) >= 3.0 then '"+"2"+"'"
                    + " else case when ("+"AVG(AVG_MOS)"+")/(100) >= 0 then '"+"3"+"'"
                    + " end end end as Category from "+ voipJitterTable + " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime + "' group by  "+voipJitterTable+".PROBE_ID,"+voipJitterTable+".COLLECTIONTIME "+ " order by " + timeColumn +" ;";
                    return qry;
        }

        /**
     * Method to generate ipsla latency query 
     * @param timeObj
     * @param probeId 
     * @return String
     */
        public String getCallPathLatencyHistory(TimeObject timeObj, String probeId){
            // This passes a null tableInfo, which is forwarded to getLimitSuffix and
            // constructLimitQuery.
            return getCallPathLatencyHistory(timeObj, probeId, null);
        }
        
        public String getCallPathLatencyHistory(TimeObject timeObj, String probeId, IpslaReportObject tableInfo){
            
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
            // The SD table drives the FROM clause and DS is joined to it, so a probe with only DS
            // samples in the range yields no rows.
            String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime,endTime);
            String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime,endTime);
            String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterSD+".COLLECTIONTIME", NetFlowUtil.dbType, timeObj.getTimeZone());
            String timeColumn_display = "MIN("+addDateStr+")";
            String displayDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
            String limitSuffix = getLimitSuffix(tableInfo);		
            String whereClause = isProbeIdEquals(probeId);
            String groupByExpression = getGroupByExpression(voipJitterSD, "COLLECTIONTIME", timeObj.getInt("timeUnit"), timeObj.getTimeZone());
           
             // The DS table is inner-joined on both probe and collection time, so only samples
             // recorded in both directions contribute. COLLECTIONTIME is qualified with the SD
             // table throughout because both joined tables carry that column.
             String qry = "select "+displayDate+" as displayDate,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN("+ voipJitterSD+ ".COLLECTIONTIME) as COLLECTTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,"
                    + "MAX("+voipJitterSD+".MAX_OWLATENCY) as maxVal,"+ "MIN("+voipJitterSD+".MIN_OWLATENCY) as minVal,"+ "AVG("+voipJitterSD+".AVG_OWLATENCY) as avgVal,"
                    + "AVG("+voipJitterSD+".AVG_JITTER) as avgJitterSD,"+ "AVG("+voipJitterDS+".AVG_JITTER) as avgJitterDS,"
                    + "ROUND(avg("+voipJitterSD+".PACKETLOSS_PERC)"+roundFunc+",2) as packetlossSD,"+ "ROUND(avg("+voipJitterDS+".PACKETLOSS_PERC)"+roundFunc+",2) as packetlossDS,"
                    + "MAX("+voipJitterDS+".MAX_OWLATENCY) as maxValDS,"+ "MIN("+voipJitterDS+".MIN_OWLATENCY) as minValDS,"+ "AVG("+voipJitterDS+".AVG_OWLATENCY) as avgValDS,"
                    + "case when  AVG("+voipJitterSD+".AVG_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '"+"3"+"'"
                    +" else case when AVG("+voipJitterSD+".AVG_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY)  then '"+"1"+"'"
                    +" else case when AVG("+voipJitterSD+".AVG_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '"+"2"+"'" +
                    " end end end as status," +
                    "case when  MAX("+voipJitterSD+".MAX_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '"+"3"+"'"
                    +" else case when MAX("+voipJitterSD+".MAX_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY)  then '"+"1"+"'"
                    +" else case when MAX("+voipJitterSD+".MAX_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '"+"2"+"'" +
                    " end end end as maxLatencyStatus," +
                    "case when  AVG("+voipJitterDS+".AVG_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '"+"3"+"'"
                    +" else case when AVG("+voipJitterDS+".AVG_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY)  then '"+"1"+"'"
                    +" else case when AVG("+voipJitterDS+".AVG_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '"+"2"+"'" +
                    " end end end as avgLatencyDSStatus," +
                    "case when  MAX("+voipJitterDS+".MAX_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '"+"3"+"'"
                    +" else case when MAX("+voipJitterDS+".MAX_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY)  then '"+"1"+"'"
                    +" else case when MAX("+voipJitterDS+".MAX_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '"+"2"+"'" +
                    " end end end as maxLatencyDSStatus " +
                    " from "+voipJitterSD+" join ProbeGroup on ProbeGroup.PROBE_ID = "+ voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join "+ voipJitterDS+ " on ( "+voipJitterDS+".PROBE_ID = "+voipJitterSD+".PROBE_ID and "+voipJitterDS+".COLLECTIONTIME = "+voipJitterSD+".COLLECTIONTIME) where "+ voipJitterSD+ ".COLLECTIONTIME >= '"+stTime+"' and "+voipJitterSD+".COLLECTIONTIME <= '"+endTime + "' "+whereClause+ " group by "+voipJitterSD+".PROBE_ID,"+groupByExpression+" ORDER BY COLLECTTIME " + limitSuffix+";";
                    // As in the RTT query, the limit suffix is already part of qry before it is
                    // rewritten here.
                    qry = constructLimitQuery(qry, tableInfo);
                    return qry;
        }

        /**
     * Method to generate ipsla sd queries 
     * @param timeObj
     * @param probeId 
     * @return String
     */
        public String getCallPathLatencyHistorySD(TimeObject timeObj, String probeId){
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime,endTime);
            String timeColumn = "COLLECTIONTIME";
            String groupByExpression = getGroupByExpression(voipJitterSD, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
            // Long.parseLong fails on a null, blank or non-numeric probeId, so only a plain number
            // reaches the SQL text. The query has no trailing semicolon and no limit. It is
            // ordered by the average latency rather than by time.
            String qry = "select MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN("+timeColumn+") as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MAX(MAX_OWLATENCY) as maxVal,MIN(MIN_OWLATENCY) as minVal,AVG(AVG_OWLATENCY) as avgVal from "+voipJitterSD+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+timeColumn+" >= '"+stTime+"' and "+timeColumn+" <= '"+endTime+"' and ProbeGroup.PROBE_ID="+Long.parseLong(probeId.trim())+" group by "+groupByExpression+" ORDER BY avgVal";
            return qry;
        }

        /**
     * Method to generate ipsla ds queries 
     * @param timeObj
     * @param probeId 
     * @return String
     */
        public String getCallPathLatencyHistoryDS(TimeObject timeObj, String probeId){
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime,endTime);
            String timeColumn = "COLLECTIONTIME";
            String groupByExpression = getGroupByExpression(voipJitterDS, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
            // This parses probeId exactly as the SD variant does, but orders the groups by
            // collection time instead of by average latency.
            String qry = "select MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN("+timeColumn+") as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MAX(MAX_OWLATENCY) as maxVal,MIN(MIN_OWLATENCY) as minVal,AVG(AVG_OWLATENCY) as avgVal from "+voipJitterDS+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterDS+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+timeColumn+" >= '"+stTime+"' and "+timeColumn+" <= '"+endTime+"' and ProbeGroup.PROBE_ID="+Long.parseLong(probeId.trim())+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";
            return qry;
        }

        /**
     * Method to generate ipsla jitter history query 
     * @param timeObj
     * @param probeId 
     * @return String
     */
        public String getJitterHistory(TimeObject timeObj, String probeId){
            // This passes a null tableInfo to the three-argument overload.
            return getJitterHistory(timeObj, probeId, null);
        }
        
        public String getJitterHistory(TimeObject timeObj, String probeId, IpslaReportObject tableInfo){
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime,endTime);
            String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime,endTime);
            String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterSD+".COLLECTIONTIME", NetFlowUtil.dbType, timeObj.getTimeZone());
            String timeColumn_display = "MIN("+addDateStr+")";
            String displayDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));			
            String limitSuffix = getLimitSuffix(tableInfo);	
            String whereClause = isProbeIdEquals(probeId);
            String timeColumn = "COLLECTIONTIME";
            String groupByExpression = getGroupByExpression(voipJitterSD, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
    
            // maxVal and minVal are taken from the negative and positive jitter averages. Each
            // Status is '3' at or above RISING_JITTER, '1' at or below FALLING_JITTER, and '2' in
            // between.
            String qry = "select "+displayDate+" as displayDate,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN("+ voipJitterSD+ ".COLLECTIONTIME) as COLLECTTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,"
                    + "AVG("+voipJitterSD+".AVG_NEGATIVE_JITTER) as maxVal,"
                    + "AVG("+voipJitterSD+".AVG_POSITIVE_JITTER) as minVal,"
                    + "AVG("+voipJitterSD+".AVG_JITTER) as avgVal,case when  AVG("+voipJitterSD+".AVG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"'"
                    +" else case when AVG("+voipJitterSD+".AVG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)  then '"+"1"+"'"
                    +" else case when AVG("+voipJitterSD+".AVG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"'"+
                    " end end end as Status, " +
                    "AVG("+voipJitterDS+".AVG_NEGATIVE_JITTER) as maxValDS,"
                    + "AVG("+voipJitterDS+".AVG_POSITIVE_JITTER) as minValDS,"
                    + "AVG("+voipJitterDS+".AVG_JITTER) as avgValDS," +
                    "case when AVG("+voipJitterDS+".AVG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"'"
                    +" else case when AVG("+voipJitterDS+".AVG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)  then '"+"1"+"'"
                    +" else case when AVG("+voipJitterDS+".AVG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"'"
                    +" end end end as avgJitterDSStatus from "+ voipJitterSD+ " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID "
                    +" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join "+ voipJitterDS+ " on ( "+voipJitterDS+".PROBE_ID = "+voipJitterSD+".PROBE_ID and "+voipJitterDS+".COLLECTIONTIME = "+voipJitterSD+".COLLECTIONTIME) where "+ voipJitterSD+ ".COLLECTIONTIME >= '"+stTime+"' and "+voipJitterSD+".COLLECTIONTIME <= '"+endTime + "' "+whereClause+ " group by "+voipJitterSD+".PROBE_ID,"+groupByExpression+" ORDER BY COLLECTTIME " + limitSuffix+";";
                    // The jitter query is rewritten for limits in the same way as the latency
                    // query.
                    qry = constructLimitQuery(qry, tableInfo);
                    return qry;

    }
}
