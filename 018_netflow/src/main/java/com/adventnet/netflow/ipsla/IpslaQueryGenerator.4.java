package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Builds SQL text for IP SLA reports. Time-based queries choose their data table from the
 * requested start and end times and bucket rows by the time unit of the TimeObject.
 */
public class IpslaQueryGenerator {

    private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");
    /**
     * This is appended after every ratio inside ROUND(...). As set here it adds nothing to the
     * SQL.
     */
    private static String roundFunc = "";
    
    public String getAllHopsInPaths(String rttTable, String totalStatsTable, Long eachPathId, String minTime, String maxTime)
    {
        String criteria = "";
        // The time filter is added only when minTime is non-empty. maxTime is then used as the
        // inclusive upper bound without its own check.
        if(minTime != null && !minTime.equals(""))
        {
            criteria = " and "+ rttTable +".COLLECTIONTIME >= '"+escapeLiteral(minTime)+"' and "+rttTable +".COLLECTIONTIME <= '"+escapeLiteral(maxTime)+"' ";
        }
        // Rows are grouped per hop level of the path and ordered by LEVEL, giving one row per hop
        // in path order. Attempts and completions are summed across samples, while errors and
        // over-threshold counts take the maximum.
        String qry = "SELECT PathHop.LEVEL,MIN(HopAddress.IPADDRESS) as IPADDRESS,MAX("
                +rttTable
                +".AVERAGE) as AVERAGE, cast(SUM("
                +totalStatsTable
                +".TOTALATTEMPTS) as SIGNED) as TOTALATTEMPTS, CAST(SUM("
                +totalStatsTable
                +".TOTALCOMPLETIONS) AS SIGNED) as TOTALCOMPLETIONS, CAST(MAX("
                +totalStatsTable
                +".TOTALERRORS) AS SIGNED) as TOTALERRORS,CAST(MAX("
                +totalStatsTable
                +".TOTALOVERTHRESHOLD) AS SIGNED) as TOTALOVERTHRESHOLD FROM PathHop "
                +"INNER JOIN HopAddress ON PathHop.HOP_ID=HopAddress.HOP_ID "
                +"INNER JOIN "
                +rttTable
                +" ON PathHop.PATHECHO_ID= "
                +rttTable
                +".PROBE_ID "
                +"INNER JOIN "
                +totalStatsTable
                +" ON "
                +"("+rttTable+".PROBE_ID = "
                +totalStatsTable+".PROBE_ID) and ("+rttTable+".COLLECTIONTIME = "+ totalStatsTable+".COLLECTIONTIME)  "
                        + "WHERE (PathHop.PATH_ID = "
                +eachPathId+criteria+" )"
        + "  GROUP BY PathHop.PATH_ID,PathHop.LEVEL ORDER BY PathHop.LEVEL";
        return qry;
    }
    
    public String getLatestPathEchoOperations(String limit)
    {
        // The row cap is split into a part placed right after SELECT and a part placed at the end,
        // and both are always inserted.
        String limitPrefix = getLimitPrefix(limit);
        String limitSuffix = getLimitSuffix(limit);
        // An alert belongs to a path echo when its ENTITY is the probe id wrapped in IPSLA_ with a
        // suffix of _1, _2 or _3. Alerts with severity 5 are skipped, and the highest id comes
        // first.
        String qry="select "+limitPrefix+" SEVERITY,ENTITY,MODTIME,SOURCE,DISPLAYNAME from Alert join IpPathEcho on " +
                concat("PROBE_ID","IPSLA_","_3") +"=ENTITY or " +concat("PROBE_ID","IPSLA_","_2")+"=ENTITY or "+ concat("PROBE_ID","IPSLA_","_1")+"=ENTITY where entity like " +
                concat("PROBE_ID","IPSLA_", "_%")+"  and ALARMCODE like 'IpslaTrap_%'"
                + " and SEVERITY not like '5' order by id desc "+ limitSuffix;
        return qry;
    }
    
    public String getRouterIfInUtilization(String ifId,TimeObject timeObj)
    {
        java.sql.Timestamp startTime=timeObj.startTime;
        java.sql.Timestamp endTime=timeObj.endTime;
        String dateAndTime=getDateFormatFull("COLLECTIONTIME",timeObj.getInt("timeUnit"));
        getDateFormat("COLLECTIONTIME",10);

        // The +0.0001 keeps the divisor non-zero when the interface speed is 0. The result is
        // rounded to two decimals.
        String query ="select collectiontime,"+dateAndTime+" as dateAndTime,id,ROUND(INOCTETS*800000/(DELTATIME*(IFSPEEDIN+0.0001))"+roundFunc+" ,2) " +
        		"utilization,MOID,DISPLAYNAME from IpAddress join OpManagerObject on OpManagerObject.name = IpAddress.parentnode " +
        		"join NetFlow_Router on IpAddress.name = NetFlow_Router.ROUTER_DISPLAYNAME join SnmpInterface on " +
        		"SnmpInterface.name = NetFlow_Router.ROUTER_DISPLAYNAME join $tableName on $tableName.id = NetFlow_Router.ROUTER_ID " +
        		"where $tableName.id = '"+escapeLiteral(ifId)+"' AND COLLECTIONTIME > '"+startTime+"' AND  " +
        		"COLLECTIONTIME <= '"+endTime+"' and OpManagerObject.category like 'Router'";
        List tableNamesList = new ArrayList<String>();
                
        // An empty table list yields an empty string rather than SQL, so callers must check for ""
        // before running it.
        if(tableNamesList.isEmpty())return "";
        String unionQuery=getUnionQueryPrefix();
        String mainQuery="";
        Iterator iter=tableNamesList.iterator();
        String tableName="";
        while(iter.hasNext())
        {
            tableName=(String)iter.next();
            mainQuery=mainQuery+unionQuery;
            // After the first member, every later member is preceded by ") UNION ALL (". This way
            // the opening "(" appears once and each member stays parenthesised.
            unionQuery=")"+" UNION ALL "+"(";
        }
        mainQuery=mainQuery+getUnionQuerySuffix()+" order by collectiontime";
        return mainQuery;
    }
    
    /**
     * Together with getUnionQuerySuffix, this wraps the whole union in an outer pair of
     * parentheses.
     */
    public String getUnionQueryPrefix()
    {
        return "(";
    }
    public String getUnionQuerySuffix()
    {
        return ")" ;
    }
    
    public String getRouterIfOutUtilization(String ifId,TimeObject timeObj)
    {
        java.sql.Timestamp startTime=timeObj.startTime;
        java.sql.Timestamp endTime=timeObj.endTime;
        String dateAndTime=getDateFormatFull("COLLECTIONTIME",timeObj.getInt("timeUnit"));
        getDateFormat("COLLECTIONTIME",10);

        String query ="select collectiontime,"+dateAndTime+" as dateAndTime,id," +
        		"ROUND(OUTOCTETS*800000/(DELTATIME*(IFSPEEDOUT+0.0001))"+roundFunc+" ,2) utilization,MOID,DISPLAYNAME from IpAddress join " +
        		"OpManagerObject on OpManagerObject.name = IpAddress.parentnode join NetFlow_Router on " +
        		"IpAddress.name = NetFlow_Router.ROUTER_DISPLAYNAME join SnmpInterface on SnmpInterface.name = " +
        		"NetFlow_Router.ROUTER_DISPLAYNAME join $tableName on $tableName.id = NetFlow_Router.moid " +
        		"where $tableName.id = '"+escapeLiteral(ifId)+"' AND COLLECTIONTIME > '"+startTime+"' AND  COLLECTIONTIME <= '"+endTime+"' " +
        		"and OpManagerObject.category like 'Router' ";
        List tableNamesList = new ArrayList<String>();
                
         if(tableNamesList.isEmpty())return "";
        String unionQuery=getUnionQueryPrefix();
        String mainQuery="";
        Iterator iter=tableNamesList.iterator();
        String tableName="";
        while(iter.hasNext())
        {
            tableName=(String)iter.next();
            mainQuery=mainQuery+unionQuery;
            unionQuery=")"+" UNION ALL "+"(";
        }
        mainQuery=mainQuery+getUnionQuerySuffix()+" order by collectiontime";
        return mainQuery;
    }
	
    /**
     * Same as the three-argument form with no table info, so no row cap is supplied.
     */
    public String getIcmpEchoSLAViolation(TimeObject timeObj,String probeId)
    {
        return getIcmpEchoSLAViolation(timeObj, probeId,null);
    }    
    public String getIcmpEchoSLAViolation(TimeObject timeObj,String probeId, IpslaReportObject tableInfo)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        // Which table holds the totals depends on the requested start and end, so the same range
        // must be passed here and in the WHERE bounds. Both bounds are inclusive.
        String totalStatsTable=DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String timeColumn="COLLECTIONTIME";
        // The displayed time is shifted into the caller's time zone and taken as the MIN of each
        // bucket. Grouping itself uses getGroupByExpression with the same time unit and zone, so
        // display and bucket stay aligned.
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        String groupByExpression=getGroupByExpression(totalStatsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime=getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        String displayDate=getDateFormat(totalStatsTable,timeColumn_display,timeObj.getInt("timeUnit"));
       
        String whereClause = isProbeIdEquals(probeId);
       
        String limitSuffix = getLimitSuffix(tableInfo);
        String query =  "SELECT  MIN("
                + timeColumn
                + ") as minTime,MAX("
                + timeColumn
                + ") as COLLECTIONTIME,MIN(Collector.COLLECTORNAME) as COLLECTORNAME,MIN(Collector.POLLINTERVAL) as POLLINTERVAL,ProbeGroup.PROBE_ID," +
                		"MIN(Target.TARGETNAME) as TARGETNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"
                + displayDate
                + " as displayDate,"
                + dateAndTime
                + " as dateAndTime,"
                +groupByExpression+" as time,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALCOMPLETIONS - "+totalStatsTable+".TOTALOVERTHRESHOLD))/SUM("+totalStatsTable+".TOTALATTEMPTS)"
                + roundFunc
                + ",2) as successfulAttempts,ROUND(100*(1.0*SUM("
                + totalStatsTable
                + ".TOTALERRORS))/SUM("
                + totalStatsTable
                + ".TOTALATTEMPTS)"
                + roundFunc
                + ",2) AS unAvailable,ROUND(100*(1.0*SUM("
                + totalStatsTable
                + ".TOTALOVERTHRESHOLD))/SUM("
                + totalStatsTable
                + ".TOTALATTEMPTS)"
                + roundFunc
                + ",2) AS overThresholds,case when ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"
                + roundFunc
                + ",1)>0 then '"
                + "3"
                + "' else case when ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"
                + roundFunc
                + ",1)=0 then '"
                + "1"
                + "' end end as status from Source "
                + "JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID"
                + " JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID JOIN "
                + "ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID JOIN IpEcho ON ProbeId.PROBE_ID = IpEcho.PROBE_ID" 
                + " JOIN Target ON IpEcho.TARGET_ID = Target.TARGET_ID JOIN " + totalStatsTable + " ON "
                + totalStatsTable + ".PROBE_ID = ProbeId.PROBE_ID"
                + " WHERE (" + totalStatsTable + ".COLLECTIONTIME >= '" + stTime
                + "') AND (" + totalStatsTable + ".COLLECTIONTIME <= '" + endTime
                + "') "+whereClause+" group by ProbeGroup.PROBE_ID,"+groupByExpression+" order by minTime "+limitSuffix +";";
        
        query = constructLimitQuery(query, tableInfo);
        return query;
    
    }

	public String getIcmpEchoErrors(String probeId,TimeObject timeObj)
    {
        return getIcmpEchoErrors(probeId, timeObj,null);
    }
    public String getIcmpEchoErrors(String probeId,TimeObject timeObj, IpslaReportObject tableInfo)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        String totalStatsTable=DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String errorsTable=DynamicTableHandler.getInstance().getErrorsTable(stTime, endTime);

        String timeColumn="COLLECTIONTIME";
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        String groupByExpression=getGroupByExpression(errorsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime=getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        String displayDate=getDateFormat(errorsTable,timeColumn_display,timeObj.getInt("timeUnit"));
       
        String whereClause = isProbeIdEquals(probeId);
        String limitSuffix = getLimitSuffix(tableInfo);
        String qry = "select "
                + "MIN(Target.TARGETNAME) as TARGETNAME,ProbeGroup.PROBE_ID as PROBE_ID,MIN(" + errorsTable + "." + timeColumn + ") as minTime,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"
                + "ROUND(100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2) as noErrors,ROUND(100*(1.0*SUM(VERIFYERRORS))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2) as verifyErrors,ROUND(100*(1.0*SUM(TOTALPACKETSLATE))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2) as timeout, ROUND(100*(1.0*SUM(TOTALDROPS))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2) as totalDrops, ROUND(100*(1.0*SUM(TOTALSEQERRORS))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2) as sequenceErrors, ROUND(100*(1.0*SUM(TOTALBUSIES))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2) as systemBusy, "+
                "ROUND(100*(1.0*(SUM(TOTALATTEMPTS) - ( SUM(TOTALCOMPLETIONS) + SUM(TOTALBUSIES) + SUM(TOTALSEQERRORS) + SUM(TOTALDROPS) + SUM(TOTALPACKETSLATE) + SUM(VERIFYERRORS) )))/SUM(TOTALATTEMPTS)"
                + roundFunc
                + ",2) as connectionErrors,"
                + groupByExpression
                + " as time,"
                + displayDate
                + " as displayDate,"
                + dateAndTime
                + " as dateAndTime,MAX("
                + errorsTable + "." + timeColumn
                + ") as COLLECTIONTIME,"+
                " case when  ROUND(100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2)<100 then '"+"3"+"' else case when  ROUND(100*(1.0*SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS)"
                 + roundFunc
                 + ",2)=100 then '"+"1"+"'"
                +" end end as status from "
                + errorsTable + " INNER JOIN " + totalStatsTable
                + " ON ("+errorsTable+".PROBE_ID = "+totalStatsTable + ".PROBE_ID) and ("+errorsTable+"."+timeColumn+" = "
                + totalStatsTable+"."+timeColumn + ") join ProbeGroup on ProbeGroup.PROBE_ID = "
                + errorsTable + ".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID JOIN "
                + "NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where ( "
                + errorsTable + ".COLLECTIONTIME >= '" + stTime
                + "' and " + errorsTable + ".COLLECTIONTIME <= '"
                + endTime + "' " + whereClause + " ) and "
                + "COLLECTORTYPE_ID = "+1+" group by ProbeGroup.PROBE_ID,"+groupByExpression
                + " order by minTime "+ limitSuffix + ";";
        qry = constructLimitQuery(qry, tableInfo);
        // Logs the complete query text at FINER level.
        nfLogger.finer("Top Error Query ::"+qry);
        return qry;
    }
    
    public String getRttGraphData(String probeId,TimeObject timeObj)
    {
        return getRttGraphData(probeId, timeObj,null);
    }
    public String getRttGraphData(String probeId,TimeObject timeObj,IpslaReportObject tableInfo)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        String rttTable=DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
        String timeColumn="COLLECTIONTIME";
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(rttTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        String groupByExpression=getGroupByExpression(rttTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime=getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        String displayDate=getDateFormat(rttTable,timeColumn_display,timeObj.getInt("timeUnit"));
       
        String whereClause = isProbeIdEquals(probeId);
        String limitSuffix = getLimitSuffix(tableInfo);
        // Avg divides the sum of the per-sample AVERAGE values by the number of joined rows. It is
        // therefore a plain mean of the samples and is not weighted by attempts.
        String qry = "select "
                + "MIN(Collector.COLLECTORNAME) as COLLECTORNAME,ProbeGroup.PROBE_ID as PROBE_ID,MIN(Target.TARGETNAME) as TARGETNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MAX(MAXLATENCY) as Max,"
                + "ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"
                + roundFunc
                + ",1) as Avg,"
                + "MIN(MINLATENCY) as Min,"
                + groupByExpression
                + " as time,MAX(COLLECTIONTIME) as latestCollectiontime,MIN(COLLECTIONTIME) as minTime,"+
                displayDate
                + " as displayDate,"
                + dateAndTime
                + " as dateAndTime,"+
                " case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"
					 + roundFunc
					 + ",1) >= MIN(ThresholdValues.RISING_RTT) then '"+"3"+"' else case when  ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"
					 + roundFunc
					 + ",1) > MIN(ThresholdValues.FALLING_RTT) then '"+"2"+"' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"
					 + roundFunc
					 + ",1) <= MIN(ThresholdValues.FALLING_RTT) then '"+"1"+"'"+
                " end end end as status from Source "
                + "JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID"
                + " JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup "
                + " on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Target on Target.TARGET_ID" +
                		" = ProbeGroup.TARGET_ID join "
                + rttTable + " on ProbeGroup.PROBE_ID = " + rttTable + ".PROBE_ID " 
                + " where ((("
                + rttTable + ".COLLECTIONTIME >= '" + stTime
                + "') AND (" + rttTable + ".COLLECTIONTIME <= '"
                + endTime + "')) " + whereClause + " ) AND "
                + "COLLECTORTYPE_ID = "+1+" GROUP BY ProbeGroup.PROBE_ID,"+groupByExpression
                + " ORDER BY minTime " + limitSuffix + ";";
        qry = constructLimitQuery(qry, tableInfo);
        return qry;
    }

    public String getLatestEchoRtt(String probeId,String timeZone)
    {
        // The window is the last hour in the given time zone.
        TimeObject timeObj=IPSLAUtil.getLastHour(timeZone);
        return getLatestEchoRtt(timeObj,probeId);
    }
    
    public String getLatestEchoRtt(TimeObject timeObj,String probeId)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        String rttTable=DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
        // Sorting newest first with a row cap of 1 returns only the most recent sample in the
        // window.
        String qry = "select "
                + getLimitPrefix(1)
                + " MAXLATENCY as maxRtt,AVERAGE as avgRtt,MINLATENCY as minRtt,COLLECTIONTIME from "
                +rttTable+" where ( "
              	+ rttTable + ".COLLECTIONTIME >= '" + stTime
              	+ "' and " + rttTable + ".COLLECTIONTIME <= '"
              	+ endTime + "' and PROBE_ID = "+Long.parseLong(probeId.trim())+" ) ORDER BY COLLECTIONTIME DESC "+getLimitSuffix(1) + "";
        return qry;
    }

    private static String escapeLiteral(String value)
    {
        if(value == null)
        {
            return null;
        }
        // Backslashes are doubled before quotes are doubled, so a value such as O'Neil\ becomes
        // O''Neil\\ and cannot end the quoted literal early. A null value is returned unchanged.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public String getLatestRttSLAViolation(String probeId,String timeZone)
    {
        // The window is the last hour in the given time zone.
        TimeObject timeObj=IPSLAUtil.getLastHour(timeZone);
        return getLatestRttSLAViolation(timeObj,probeId);
    }
    
}
