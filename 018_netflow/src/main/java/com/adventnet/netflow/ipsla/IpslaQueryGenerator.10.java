package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.util.logging.Logger;

/**
 * Builds the SQL query strings for video, voice (MOS) and jitter/latency reports.
 */

public class IpslaQueryGenerator
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static String roundFunc = "";

    /**
     * Both sub-queries must use the same inclusive BETWEEN range, or the numerator and denominator
     * cover different samples.
     */
    public String getViolationsPercentageQry(String statsTable, String tableName, TimeObject timeObj)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        // X sums each violation column per probe from tableName, and Y counts that probe's rows in
        // statsTable over the same range. The ratio is scaled by 100. NULLIF turns a zero count
        // into NULL instead of a division error. The inner joins drop probes that have rows in
        // only one of the two tables.
        String numOfViolationsQry = "select MIN(Collector.COLLECTORNAME) as COLLECTORNAME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,X.probe as PROBE_ID,"+
                                    "(SUM(X.sumOfIAJOUT)/NULLIF(SUM(Y.sum2),0))*100 as IAJ_AVG_OUT_VIOLATION,(SUM(X.sumOfIAJ)/NULLIF(SUM(Y.sum2),0))*100 as IAJ_AVG_VIOLATION,"+
                                    "(SUM(X.sumOfJitterAVG)/NULLIF(SUM(Y.sum2),0))*100 as JITTER_AVG_VIOLATION,(SUM(X.sumOfJitterMax)/NULLIF(SUM(Y.sum2),0))*100 as JITTER_MAX_VIOLATION,"+
                                    "(SUM(X.sumOfOWTTAvg)/NULLIF(SUM(Y.sum2),0))*100 as OWTT_AVG_VIOLATION,(SUM(X.sumOfOWTTMax)/NULLIF(SUM(Y.sum2),0))*100 as OWTT_MAX_VIOLATION "+
                                    "from (select PROBE_ID as probe,SUM(IAJ_AVG_OUT_VIOLATION) as sumOfIAJOUT,SUM(IAJ_AVG_VIOLATION) as sumOfIAJ,SUM(JITTER_AVG_VIOLATION) as sumOfJitterAVG,SUM(JITTER_MAX_VIOLATION) as sumOfJitterMax,SUM(OWTT_AVG_VIOLATION) as sumOfOWTTAvg,SUM(OWTT_MAX_VIOLATION) as sumOfOWTTMax "+
                                    "from "+tableName+" where "+tableName+".COLLECTIONTIME between '"+stTime+"' and  '"+endTime+"' group by PROBE_ID) as X inner join (select PROBE_ID as probe,count(*) as sum2 from  "+
                                    statsTable+" where COLLECTIONTIME between '"+stTime+"' and  '"+endTime+"' group by PROBE_ID) as Y ON X.probe= Y.probe inner "+
                                    "join ProbeGroup on ProbeGroup.PROBE_ID = X.probe inner join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID inner join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID group by ProbeGroup.PROBEGROUP_ID,X.probe";
        nfLogger.finer("VideoViolation Query ::"+numOfViolationsQry);
        return numOfViolationsQry;
    }

    public String getVideoGraphQry(TimeObject timeObj, String tableName, String fieldName)
    {

        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        int limit = 10;

        // fieldName goes into both SUM and the where clause, so it is validated before use.
        fieldName = columnName(fieldName);
        // Only rows with a positive value count, and probes are ranked by their summed value,
        // largest first, capped at 10 rows.
        String videogrpQry = "select "+getLimitPrefix(limit)+" ProbeGroup.PROBE_ID , MIN(Collector.COLLECTORNAME) as COLLECTORNAME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,SUM("+fieldName+") as FieldValue from "+tableName+
                             " join ProbeGroup on ProbeGroup.PROBE_ID = "+tableName+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "+
                             "join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+fieldName+" > 0 and "+tableName+".COLLECTIONTIME between '"+stTime+"' and  '"+endTime+"' group by ProbeGroup.PROBE_ID order by FieldValue desc "+getLimitSuffix(limit)+" ";
        nfLogger.finer("videogrpQry Query ::"+videogrpQry);
        return videogrpQry;
    }

    public String getLatestVideoJitter(TimeObject timeObj, String probeId, String fieldName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);

        String limitSuffix = getLimitSuffix(1);
        // Descending time order with a one-row limit returns only the newest sample in the range.
        // No row comes back if the probe has none.
        String qry = "select "+getLimitPrefix(1)+" "+columnName(fieldName)+"  from "+videoSDTable+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdValue(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
        return qry;
    }

    public String getLatestVideoLatencySD(TimeObject timeObj, String probeId)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);

        String limitSuffix = getLimitSuffix(1);
        String qry = "select "+getLimitPrefix(1)+" AVG_OWTT as avgLatency  from "+videoSDTable+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdValue(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
        return qry;

    }

    public String getJitterPOSNEGSD(TimeObject timeObj, String probeId)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;



        String videoJitterSD = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);

        String timeColumn = "COLLECTIONTIME";

        String groupByExpression =  this.getGroupByExpression(videoJitterSD,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        
        // The negative-jitter average is multiplied by -1. One series per probe is averaged within
        // each time bucket from getGroupByExpression.
        String qry1 = "select MIN(ProbeGroup.PROBE_ID),MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,AVG(AVG_NEG_JITTER) * -1 as maxVal,AVG(AVG_POS_JITTER) as minVal,AVG(AVG_POS_NEG_JITTER) as avgVal from "+videoJitterSD+" join ProbeGroup on ProbeGroup.PROBE_ID = "+videoJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ProbeGroup.PROBE_ID="+probeIdValue(probeId)+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";
        nfLogger.finer("VideoGrp Query ::"+qry1);
        return qry1;
    }

    public String getAvgJitterSD(TimeObject timeObj, String probeId, String filedName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;



        String videoJitterSD = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);

        String timeColumn = "COLLECTIONTIME";

        String groupByExpression =  this.getGroupByExpression(videoJitterSD,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String qry1 = "select MIN(ProbeGroup.PROBE_ID),MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID ,AVG("+columnName(filedName)+") as avgVal from "+videoJitterSD+" join ProbeGroup on ProbeGroup.PROBE_ID = "+videoJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ProbeGroup.PROBE_ID="+probeIdValue(probeId)+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";
        nfLogger.finer("VideoGrp Query 1 ::"+qry1);
        return qry1;

    }



    public String getVideoLatencyGraph(TimeObject timeObj, String probeId)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String videoJitterSD = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);

        String timeColumn = "COLLECTIONTIME";

        String groupByExpression =  this.getGroupByExpression(videoJitterSD,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        // Within each bucket the extremes come from MAX of maxima and MIN of minima, not from
        // averages, so a single spike stays visible.
        String qry1 = "select MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,"
                +"MAX(MAX_OWTT) as maxVal,"
                +"MIN(MIN_OWTT) as minVal,"
                +"AVG(AVG_OWTT) as avgVal from "+videoJitterSD+" join ProbeGroup on ProbeGroup.PROBE_ID = "+videoJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ProbeGroup.PROBE_ID="+probeIdValue(probeId)+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";

        return qry1;
    }

    public String getVideoErrorGraph(TimeObject timeObj, String probeId)
    {

        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


        String errorsTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime, endTime);
        String totalStatsTable =  DynamicTableHandler.getInstance().getTotalStatsTable(stTime,endTime);

        String timeColumn = "COLLECTIONTIME";

        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable + "." + timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());

        String timeColumn_display = "MIN(" + addDateStr + ")";


        String groupByExpression =  this.getGroupByExpression(totalStatsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        this.getDateFormat(timeColumn_display,timeObj.getInt("timeUnit"));

        String whereClause = "";

        // A null or empty probeId leaves the probe filter off, so the figures cover every probe in
        // the range.
        if(probeId != null && (!probeId.equals("")))
        {
            whereClause = " and "+totalStatsTable+".PROBE_ID="+probeIdValue(probeId);
        }

                // The 1.0 factor forces decimal division, so 3 completions out of 4 attempts gives
                // 75.00 rather than 0. Zero attempts yields NULL through NULLIF. The join on both
                // PROBE_ID and COLLECTIONTIME counts only samples present in both tables.
                String qry1 = "select MIN("+totalStatsTable+".PROBE_ID) as PROBE_ID,MIN("+totalStatsTable+".COLLECTIONTIME) as minTime,"+
                              this.getDateFormat("MIN("+totalStatsTable+".COLLECTIONTIME)",10)+" as time,ROUND(100*(1.0*(SUM(TOTALCOMPLETIONS))/NULLIF(SUM(TOTALATTEMPTS),0))"+roundFunc+",2) as successPerc,"
                              +"ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALERRORS))/NULLIF(SUM("+totalStatsTable+".TOTALATTEMPTS),0)"+roundFunc+",2) AS failPerc, "
                              +"ROUND(100*(1.0*(SUM(ERRORS))/NULLIF(SUM(TOTALATTEMPTS),0))"+roundFunc+",2) AS internalErrors "
                              +"from "+totalStatsTable+" JOIN "+errorsTable+" on  ("+errorsTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID "
                              +"and "+errorsTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME ) "
                              +"where "+totalStatsTable+".collectiontime >= '"+stTime+"' and "+totalStatsTable+".collectiontime <= '"+endTime+"' "+whereClause+" group by "+groupByExpression+" order by minTime;";

        nfLogger.finer("VIDEO Error AVILABILITY Query ::"+qry1);
        return qry1;
    }

    public String getVideoErrorPacketGraph(TimeObject timeObj, String probeId, String timeZone)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String errorsTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime, endTime);
        String totalStatsTable =  DynamicTableHandler.getInstance().getTotalStatsTable(stTime,endTime);

        String timeColumn = "COLLECTIONTIME";

        // The display date is shifted by the timeZone argument, while buckets are grouped using
        // timeObj's time zone. Callers should pass the same zone to keep the labels aligned with
        // the buckets.
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(errorsTable + "." + timeColumn, NetFlowUtil.dbType, timeZone);

        String timeColumn_display = "MIN(" + addDateStr + ")";


        String groupByExpression =  this.getGroupByExpression(errorsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime = this.getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        this.getDateFormat(timeColumn_display,timeObj.getInt("timeUnit"));

        String limitSuffix = getLimitSuffix(-1);

        String thresholdTable = "ThresholdValues";

        // packet loss status: 1 at or below the falling threshold, 2 in between, 3 at or above the rising threshold
        String status_2    = "1";

        String status_6    = "2";

        String status_7    = "3";

        String whereClause = this.isProbeIdEquals(probeId);

        // Rows are grouped per probe and per time bucket, so each probe gets its own series.
        String qry = "select "+ dateAndTime + " as displayDate, " +
                        groupByExpression+" as time," +
                        "MIN(Source.SOURCE_ID) as SOURCE_ID," +
                        "MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME," +
                        "MIN(TARGETNAME) as TARGETNAME," +
                        "MIN(Target.TARGET_ID) as TARGET_ID," +
                        "MIN("+errorsTable+".COLLECTIONTIME) as COLLECTIONTIME," +
                        "MIN("+errorsTable+".PROBE_ID) as PROBE_ID," +
                        " sum(TOTALCOMPLETIONS)*1000 as totalPacketsSent," +
                        " sum(TOTAL_PKT_LOST) as packetlost," +
                        "sum(TOTAL_PKT_SKIPPED) as packetskipped," +
                        "sum(TOTAL_PKT_LATE) as lateArrival," +
                        "sum(TOTAL_PKT_OUTOFSEQ) as outOfSequence," +
									"case " +
									"when AVG(TOTAL_PKT_LOST) >= MIN("+thresholdTable+".RISING_PACKETLOSS) then '"+status_7+"' " +
									"else case " +
									"when AVG(TOTAL_PKT_LOST) <= MIN("+thresholdTable+".FALLING_PACKETLOSS)  then '"+status_2+"' " +
									"else case " +
									"when AVG(TOTAL_PKT_LOST) > MIN("+thresholdTable+".FALLING_PACKETLOSS) then '"+status_6+"' " +
									"end end end as status " +
									"from "+errorsTable+" INNER JOIN "+totalStatsTable+" ON ("+errorsTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID) and ("+errorsTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME) " +
									" join ProbeGroup on ProbeGroup.PROBE_ID = "+errorsTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID " +
									"join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID " +
									" join "+thresholdTable+" on "+thresholdTable+".PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "+
									"join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "
                        +errorsTable+".collectiontime >= '"+stTime+"' and "+errorsTable+".collectiontime <= '"+endTime+"' "+whereClause+" group by ProbeGroup.PROBE_ID,"+groupByExpression+" order by COLLECTIONTIME "+limitSuffix+";";


        return qry;
    }

    public String getVideoErrorStats(String probeId, TimeObject timeObj)
    {

        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime,endTime);
        // Both error and packet counters are summed over the whole range for a single probe,
        // giving one row or none.
        String qry =  "select SUM(ERRORS) as errors , SUM(TOTAL_PKT_SKIPPED) as pktskipped , SUM(TOTAL_PKT_LATE) as pktlate,SUM(TOTAL_PKT_LOST) as pktlost,SUM(TOTAL_PKT_OUTOFSEQ) as pktoutofseq from "+videoDataTable+"  where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID='"+probeIdValue(probeId)+"' group by PROBE_ID;";
        return qry;
    }

    public String getMOSData(String probeId, TimeObject timeObj)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);

        String timeColumn = "COLLECTIONTIME";

        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());

        String timeColumn_display = "MIN(" + addDateStr + ")";

        // The period label in this query comes from dateFormat on MIN(COLLECTIONTIME), and rows
        // are grouped by that label.
        getGroupByExpression(voipJitterTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        getDateFormat(voipJitterTable,timeColumn_display,timeObj.getInt("timeUnit"));

        // (MIN_MOS + MAX_MOS)/200 divides the sum of the two values by 200. For example, 410 and
        // 390 give 800/200 = 4.0, which is category '1'; 300 and 320 give 3.1, which is '2'.
        // Anything from 0 up to just below 3.0 is '3', and a negative result falls through to
        // NULL. Avg applies the same division to the bucket totals: it divides by the row count
        // times 200.
        String qry = "select MIN(COLLECTIONTIME) as COLLECTIONTIME,"+dateFormat("MIN(COLLECTIONTIME)",1)+" as time,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,SUM(MIN_MOS),SUM(MAX_MOS),count(collectiontime),(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT("+getDateFormat("MIN(COLLECTIONTIME)",10)+")*200) as Avg,"
                +"case when (MIN_MOS + MAX_MOS)/200 >= 4.0 then '1' else "
                +"case when  (MIN_MOS + MAX_MOS)/200 >= 3.0 then '2' else "
                +"case when (MIN_MOS + MAX_MOS)/200 >= 0 then '3' end end end as Category "
                +"from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' and "+voipJitterTable+".PROBE_ID = '"+probeIdValue(probeId)+"' group by time order by COLLECTIONTIME;";
        return qry;
    }

    private static String probeIdValue(String probeId)
    {
        // Long.parseLong admits only an optional sign and digits, so nothing else from probeId
        // reaches the SQL text. A null probeId fails at trim with NullPointerException; blank,
        // non-numeric or out-of-range input throws NumberFormatException. Leading zeros and spaces
        // are normalised, so " 0042 " becomes "42".
        return String.valueOf(Long.parseLong(probeId.trim()));
    }

    private static String columnName(String name)
    {
        // Column names are spliced into SQL unquoted, so only identifier characters are accepted.
        // The dot lets a qualified name like "Table.COL" through. Null, spaces, commas or
        // parentheses throw IllegalArgumentException before any query is built.
        if(name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.]*"))
        {
            throw new IllegalArgumentException("Invalid column name: " + name);
        }
        return name;
    }






}
