package com.adventnet.netflow.ipsla;

import java.sql.Timestamp;
import java.util.logging.Logger;

/*
 * Builds the SQL query strings for IPSLA echo, VoIP and video probe monitors,
 * and holds the shared query fragments and the singleton factory.
 */
public class IpslaQueryGenerator
{
    /**
     * Protected so a subclass can supply its own row-limit form; by default the limit goes after
     * the query as "LIMIT 10".
     */
    protected String limit10Prefix = "";
    protected String limit10Suffix = "LIMIT 10";

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    static IpslaQueryGenerator singletonInst = null;
    static IpslaMSSQLQueryGenerator singletonInst_mssql = null;
    private static IpslaPostgresQueryGenerator singletonInst_postgres = null;

    // Alert entity names of the echo probes
    String ipsla1 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_1");
    String ipsla2 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_2");
    String ipsla3 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_3");
    String ipsla4 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_4");
    String ipsla5 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_5");
    String ipsla6 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_6");
    String ipsla7 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_7");

    // Alert entity names of the VoIP probes
    String voip1 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_1");
    String voip2 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_2");
    String voip3 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_3");
    String voip4 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_4");
    String voip5 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_5");
    String voip6 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_6");
    String voip7 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_7");

    String echo1 = concat("ProbeGroup.PROBE_ID", "IPSLA_", "_1");
    String echo2 = concat("ProbeGroup.PROBE_ID", "IPSLA_", "_2");
    String echo3 = concat("ProbeGroup.PROBE_ID", "IPSLA_", "_3");

    private static String roundFunc = "";

    public static final int DATE = 0;

    public static final int NUMERIC_MONTH = 1;

    /**
     * Returns the IpslaQueryGenerator instance based on the database type.
     * Returns an IpslaPostgresQueryGenerator if the database is Postgresql.
     * @return IpslaQueryGenerator
     */
    public static IpslaQueryGenerator getInstance()
    {
        // Built once and cached, so dbType and roundFunc are read and set only on the first call;
        // later changes to the property have no effect.
        if (singletonInst == null)
        {
            // Reset so only the Postgres branch leaves a cast in roundFunc; every other database
            // gets an empty string.
            roundFunc = "";
            if (System.getProperty("dbType").equalsIgnoreCase("MSSQL"))
            {
                singletonInst = new IpslaMSSQLQueryGenerator();
            }
            else if (System.getProperty("dbType").equalsIgnoreCase("postgres"))
            {
                singletonInst = new IpslaPostgresQueryGenerator();
                // Postgres has round(numeric, int) but no two-argument round for double precision,
                // so this cast is placed inside ROUND(...) before the precision argument.
                roundFunc = "::numeric";
            }
            else
            {
                singletonInst = new IpslaQueryGenerator();
            }
        }
        return singletonInst;
    }

    /**
     * Protected so instances come from getInstance() or a subclass.
     */
    protected IpslaQueryGenerator()
    {
    }

    /**
     * Quotes are always doubled, e.g. O'Brien becomes O''Brien. Backslashes are doubled only when
     * dbType is null or is neither MSSQL nor postgres, e.g. a\b becomes a\\b. A null value becomes
     * the text null, because of String.valueOf.
     */
    private static String escapeLiteral(String value)
    {
        String escaped = String.valueOf(value);
        String dbType = System.getProperty("dbType");
        if (dbType == null || !(dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("postgres")))
        {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    /**
     * This method will generate a query to fetch the monitor, error and alert counts
     * for the infrastructure view.
     * @param monitor
     * @return String
     */
    public String getInfrastructureViewData(String monitor)
    {
        String con = concat("PROBE_ID", "IpSla_");
        // Each subquery tags its single row with the constant CATEGORY 'IPSLAMONITOR', and the
        // subqueries are joined on that constant. An aggregate without GROUP BY always returns one
        // row, so TotalA exists even with no alerts (ALERTS = 0). The outer WHERE TOTALM!=0
        // returns no row when no probe of that type exists.
        String qry = "select TOTALM,ERRM,ALERTS,STATUS from (select 'IPSLAMONITOR' as CATEGORY,count(al.ID) as ALERTS "
                + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                + "join NetFlow_Router on "+con+"=NetFlow_Router.ROUTER_DISPLAYNAME "
                + "LEFT JOIN Alert al ON ("+voip1+"=al.ENTITY or "+voip2+"=al.ENTITY or "+voip3+"=al.ENTITY or "
                + voip4+"=al.ENTITY or "+voip5+"=al.ENTITY or "+voip6+"=al.ENTITY or "+voip7+"=al.ENTITY) "
                + "where COLLECTORTYPE='VoipJitter' and SEVERITY!='5') as TotalA "
                + "LEFT JOIN (select 'IPSLAMONITOR' as CATEGORY,count(distinct(PROBE_ID)) as TOTALM "
                + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                + "where COLLECTORTYPE='VoipJitter') as TotalU ON TotalU.CATEGORY=TotalA.CATEGORY  "
                + "LEFT JOIN(select 'IPSLAMONITOR' as CATEGORY,min(STATUS) as STATUS,count(NAME) as ERRM "
                + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                + "join NetFlow_Router on "+con+"=NetFlow_Router.ROUTER_DISPLAYNAME "
                + "where STATUS<5 and COLLECTORTYPE='VoipJitter') as ErrU ON TotalU.CATEGORY=ErrU.CATEGORY where TOTALM!=0";
        // monitor must not be null. Any value other than this exact string gives the VoipJitter
        // counts above.
        if (monitor.equals("WAN RTT Monitor"))
        {
            qry = "select TOTALM,ERRM,ALERTS,STATUS from (select 'IPSLAMONITOR' as CATEGORY,count(al.ID) as ALERTS "
                    + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                    + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                    + "join NetFlow_Router on "+con+"=NetFlow_Router.ROUTER_DISPLAYNAME "
                    + "LEFT JOIN Alert al ON ("+ipsla1+"=al.ENTITY or "+ipsla2+"=al.ENTITY or "+ipsla3+"=al.ENTITY or "
                    + ipsla4+"=al.ENTITY or "+ipsla5+"=al.ENTITY or "+ipsla6+"=al.ENTITY or "+ipsla7+"=al.ENTITY) "
                    + "where COLLECTORTYPE='Echo' and SEVERITY!='5') as TotalA "
                    + "LEFT JOIN (select 'IPSLAMONITOR' as CATEGORY,count(distinct(PROBE_ID)) as TOTALM "
                    + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                    + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                    + "where COLLECTORTYPE='Echo') as TotalU ON TotalU.CATEGORY=TotalA.CATEGORY  "
                    + "LEFT JOIN(select 'IPSLAMONITOR' as CATEGORY,min(STATUS) as STATUS,count(NAME) as ERRM "
                    + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                    + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                    + "join NetFlow_Router on "+con+"=NetFlow_Router.ROUTER_DISPLAYNAME "
                    + "where STATUS<5 and COLLECTORTYPE='Echo') as ErrU ON TotalU.CATEGORY=ErrU.CATEGORY where TOTALM!=0";
        }
        return qry;
    }

    /**
     * This method will generate the query for Voip Jitter details page.
     * @param probeId
     * @return String
     */
    public String getVoipMonitorDetails(String probeId)
    {
        String qry = "select ProbeGroup.PROBE_ID,ProbeGroup.PROBEGROUP_ID,SOURCE_PORT,DESTINATION_PORT,CODEC_DISPLAYTEXT,"
                + "REQUEST_SIZE,INTERPACKET_INTERVAL,OPERATION_FREQUENCY,CODEC_SPEED,CODEC_DESCRIPTION "
                + "from ProbeGroup Join IpslaVOIPJitterDetails on "
                + "IpslaVOIPJitterDetails.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "
                + "Join IpslaVoipCodecConstants on IpslaVoipCodecConstants.CODECID = IpslaVOIPJitterDetails.SIMULATED_VOIPCODECID "
                + "WHERE ProbeGroup.PROBE_ID = '" + escapeLiteral(probeId) + "';";
        return qry;
    }
    /**
     * This method will generate a query to fetch threshold values.
     * @param probeGroupId
     * @return String
     */
    public String getThresholdValues(String probeGroupId)
    {
        String qry = "select * from ThresholdValues where PROBEGROUP_ID ='"+escapeLiteral(probeGroupId)+"';";
        return qry;
    }

    /**
     * This method will generate a query to fetch threshold values for probe.
     * @param probeId
     * @return String
     */
    public String getThresholdValuesForProbe(String probeId)
    {
        String qry = "select ProbeGroup.PROBE_ID as PROBE_ID,ProbeGroup.PROBEGROUP_ID as PROBEGROUP_ID,RISING_RTT,RISING_MOS,RISING_JITTER,RISING_PACKETLOSS,RISING_LATENCY,"
                + "FALLING_MOS,FALLING_JITTER,FALLING_RTT,FALLING_PACKETLOSS,FALLING_LATENCY from ThresholdValues "
                + "join ProbeGroup on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "
                + "where ProbeGroup.PROBE_ID ='"+escapeLiteral(probeId)+"';";
        return qry;
    }

    /**
     * This method will generate a query to fetch operation success percentage.
     * @param probeId
     * @param timeObj
     * @return String
     */
    public String getOprSuccessPerc(String probeId, TimeObject timeObj)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        // The stats table is picked for this time range. Both bounds are inclusive, and the
        // Timestamps are written with Timestamp.toString().
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        // Multiplying by 1.0 before dividing avoids integer division. For example, 7 completions
        // of 8 attempts gives 700 / 8 = 87.5, shown as 87.50; without the 1.0 it would be 87.
        String qry = "select count(*),ROUND((1.0*(100 * "+ totalStatsTable+".TOTALCOMPLETIONS)/("+ totalStatsTable+".TOTALATTEMPTS))"+roundFunc+",2) as completionPerc "
                + "from "+ totalStatsTable+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"'"
                + " and PROBE_ID='"+escapeLiteral(probeId)+"';";
        return qry;
    }

    /**
     * This method will generate a query to fetch latest RTT value.
     * @param probeId
     * @param timeObj
     * @return String
     */
    public String getLatestRttVal(String probeId, TimeObject timeObj)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
        String qry = "select PROBE_ID,COLLECTIONTIME,AVG_RTT from "+ voipJitterTable+" where collectiontime >= '"+stTime+"' "
                + "and collectiontime <= '"+endTime+"'and PROBE_ID = '"+escapeLiteral(probeId)+"';";
        return qry;
    }

    /**
     * This method will generate a query to fetch details of all echo monitors.
     * @return String
     */
    public String getAllEchoProbeDetailsQry()
    {
        return getAllEchoProbeDetailsQry(null);
    }

    /**
     * This method will generate a query to fetch details of all ip sla probes.
     * @return String
     */
    public String getAllIpslaProbesQry()
    {
        return getAllIpslaProbesQry(null);
    }

    /**
     * This method will generate a query to fetch details of all ip sla probes.
     * @param type
     * @return String
     */
    public String getAllIpslaProbesQry(String type)
    {
        // Passes -1 for all paging values; the limit helpers decide what -1 produces.
        return getAllIpslaProbesQry(type,-1,-1,-1);
    }

    /**
     * This method will generate a query to fetch details of all ip sla probes.
     * @param type
     * @param pageNumber
     * @param pageLength
     * @param noOfRecords
     * @return String
     */
    public String getAllIpslaProbesQry(String type,int pageNumber,int pageLength,int noOfRecords)
    {
        String limitSuffix = getLimitSuffix(pageNumber,pageLength);
        String selectType = "";
        // A null or empty type adds no WHERE clause, so probes of every collector type are listed.
        if ((type != null) && !(type.equals("")))
            selectType = "where COLLECTORTYPE='" + escapeLiteral(type) + "'";
        // Grouped by PROBE_ID with MIN() over the other columns, so a probe with several
        // collectors or polls still yields one row.
        String qry = "select  MIN(COLLECTORNAME) as COLLECTORNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TIMEVAL) "
                + "as TIMEVAL,MIN(LASTTIMEVALUE) as LASTTIMEVALUE,MIN(TARGETNAME) as TARGETNAME,ProbeGroup.PROBE_ID,MIN(ProbeGroup.PROBEGROUP_ID) "
                + "as PROBEGROUP_ID,MIN(ROUTER_DISPLAYNAME) as "
                + "DISPLAYNAME, MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as NAME,MIN(OPERATION_ID) as OPERATION_ID "
                + "from ProbeGroup left join Collector on ProbeGroup.PROBEGROUP_ID=Collector.PROBEGROUP_ID "
                + "join Source on Source.SOURCE_ID=Collector.SOURCE_ID "
                + "join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID "
                + "join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
                + "join Target on ProbeGroup.TARGET_ID=Target.TARGET_ID "
                + "join ProbeVsPollId on ProbeGroup.PROBE_ID=ProbeVsPollId.PROBE_ID "
                + "left join PolledData on PolledData.ID=ProbeVsPollId.POLLID "+selectType
                + " group by ProbeGroup.PROBE_ID order by ProbeGroup.PROBE_ID "+limitSuffix;
        // Runs after the suffix is built into qry, so paging can be applied on top of the suffix
        // form.
        qry = constructLimitQuery(qry, pageNumber, pageLength, noOfRecords);
        return qry;
    }

    /**
     * This method will generate a query to fetch alerts joining IPPATHECHO table.
     * @param limit
     * @return String
     */
    public String getAllIpPathEchoMonitors(String limit)
    {
        // Both a prefix and a suffix are computed so a dialect can put its row limit either after
        // SELECT or at the end; one of them may be empty.
        String limitPrefix = getLimitPrefix(limit);
        String limitSuffix = getLimitSuffix(limit);
        // The join accepts six entity forms, and the WHERE then keeps only IpslaTrap alarms that
        // are not severity 5. Newest ids come first, so the limit keeps the most recent ones.
        String qry = "select "+limitPrefix+" SEVERITY,ENTITY,MODTIME,SOURCE,DISPLAYNAME"
                +" from Alert join IpPathEcho on "
                +concat("PROBE_ID","IPSLA_ECHO_","_1")+"=Alert.ENTITY or "
                +concat("PROBE_ID","IPSLA_ECHO_","_2")+"=Alert.ENTITY or "
                 +concat("PROBE_ID","IPSLA_ECHO_","_3")+"=Alert.ENTITY or "
                +concat("PROBE_ID","IPSLA_","_1")+"=Alert.ENTITY or "
                +concat("PROBE_ID","IPSLA_","_2")+"=Alert.ENTITY or "
                 +concat("PROBE_ID","IPSLA_","_3")+"=Alert.ENTITY"
                 + " where (entity like "
                +concat("PROBE_ID","IPSLA_","_%")+" or entity like "
                +concat("PROBE_ID","IPSLA_ECHO_","_%")+")"
                 +" and ALARMCODE like 'IpslaTrap_%' and SEVERITY not like '5' order by id desc "+limitSuffix+";";
        return qry;
    }

    /**
     * This method will generate the query for the details of all VoIP probes over the last hour.
     * @param timeZone
     * @return String
     */
    public String getAllVoipProbeDetailsQry(String timeZone)
    {
        // Both the table choice and the WHERE bounds come from this same last-hour window, so they
        // always match.
        TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
        String voipJitterTableSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String voipJitterTableDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);
        DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
        // The WHERE tests the VoIP jitter table's COLLECTIONTIME, so probes with no sample in the
        // hour return no row despite the left joins. Rows are one per probe per collection time.
        // The thresholds are taken with MIN() because they are constant within a group.
        String qry = "select MIN(Collector.COLLECTORNAME) as COLLECTORNAME,ProbeGroup.PROBE_ID,"
                + ""+voipJitterTable+".COLLECTIONTIME,AVG(AVG_MOS)/100 as AVG_MOS,AVG("+voipJitterTableSD+".PACKETLOSS_PERC) as PACKETLOSSSD,AVG("+voipJitterTableSD+".AVG_JITTER) as JITTERSD,AVG("+voipJitterTableSD+".AVG_OWLATENCY) as LATENCYSD,AVG("+voipJitterTable+".AVG_RTT) "
                + "as AVG_RTT,AVG("+voipJitterTableDS+".PACKETLOSS_PERC) as PACKETLOSSDS,AVG("+voipJitterTableDS+".AVG_JITTER) as JITTERDS,AVG("+voipJitterTableDS+".AVG_OWLATENCY) as LATENCYDS,(ROUND((1.0*(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)))"+roundFunc+",1)) as availability,"
                + "MIN(RISING_MOS) as RISING_MOS,MIN(FALLING_MOS) as FALLING_MOS,"
                + "MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT,"
                + "MIN(RISING_JITTER) as RISING_JITTER,MIN(FALLING_JITTER) as FALLING_JITTER,"
                + "MIN(RISING_LATENCY) as RISING_LATENCY,MIN(FALLING_LATENCY) as FALLING_LATENCY, "
                + "MIN(RISING_PACKETLOSS) as RISING_PACKETLOSS,MIN(FALLING_PACKETLOSS) as FALLING_PACKETLOSS "
                + "from ProbeGroup "
                + "left join "+voipJitterTable+" on "+voipJitterTable+".PROBE_ID=ProbeGroup.PROBE_ID "
                + "left join "+totalStatsTable+" on "+totalStatsTable+".PROBE_ID="+voipJitterTable+".PROBE_ID and "
                + ""+totalStatsTable+".COLLECTIONTIME="+voipJitterTable+".COLLECTIONTIME "
                + "left join "+voipJitterTableSD+" on "+voipJitterTableSD+".COLLECTIONTIME="+voipJitterTable+".COLLECTIONTIME and "
                + ""+voipJitterTableSD+".PROBE_ID="+voipJitterTable+".PROBE_ID left join "+voipJitterTableDS+" on "+voipJitterTableDS+".COLLECTIONTIME="+voipJitterTableSD+".COLLECTIONTIME and "
                + ""+voipJitterTableDS+".PROBE_ID="+voipJitterTableSD+".PROBE_ID "
                + "left join ThresholdValues on ProbeGroup.PROBEGROUP_ID=ThresholdValues.PROBEGROUP_ID "
                + "left join NetFlow_Router on "+concat("ProbeGroup.PROBE_ID","IpSla_",null)+"=NetFlow_Router.ROUTER_DISPLAYNAME "
                + "join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID where "+voipJitterTable+".COLLECTIONTIME>='"+stTime+"' and "
                + ""+voipJitterTable+".COLLECTIONTIME<='"+endTime+"' group by "+voipJitterTable+".COLLECTIONTIME,ProbeGroup.PROBE_ID;";
        return qry;
    }

    /**
     * This method will generate the query for the details of all video probes over the last hour.
     * @param timeZone
     * @return String
     */
    public String getAllVideoProbeDetailsQry(String timeZone)
    {
        TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime, endTime);
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
        // As with the VoIP query, the WHERE on the video table's COLLECTIONTIME drops probes
        // without samples in the hour. Lost packets are summed, while the jitter and one-way times
        // are averaged per collection time.
        String qry = "select MIN(Collector.COLLECTORNAME) as COLLECTORNAME,ProbeGroup.PROBE_ID,"
                + ""+videoDataTable+".COLLECTIONTIME,AVG(AVG_POS_JITTER) as AVG_POS_JITTER,AVG(AVG_NEG_JITTER) as AVG_NEG_JITTER"
                + ",AVG(AVG_OWTT) as AVG_OWTT,SUM(TOTAL_PKT_LOST) as TOTAL_PKT_LOST,"
                + "(ROUND(1.0*(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)),1)) "
                + "as availability from ProbeGroup "
                + "left join "+videoDataTable+" on "+videoDataTable+".PROBE_ID=ProbeGroup.PROBE_ID "
                + "left join "+totalStatsTable+" on "+totalStatsTable+".PROBE_ID="+videoDataTable+".PROBE_ID and "
                + ""+totalStatsTable+".COLLECTIONTIME="+videoDataTable+".COLLECTIONTIME  "
                + "left join "+videoSDTable+" on "+videoSDTable+".COLLECTIONTIME="+videoDataTable+".COLLECTIONTIME and "
                + ""+videoSDTable+".PROBE_ID="+videoDataTable+".PROBE_ID "
                + "left join NetFlow_Router on "+concat("ProbeGroup.PROBE_ID","IpSla_",null)+"= NetFlow_Router.ROUTER_DISPLAYNAME "
                + "join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID where "+videoDataTable+".COLLECTIONTIME>='"+stTime+"' and "
                + ""+videoDataTable+".COLLECTIONTIME<='"+endTime+"' group by "+videoDataTable+".COLLECTIONTIME,ProbeGroup.PROBE_ID;";
        return qry;
    }
}
