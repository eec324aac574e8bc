/*
 * Builds SQL query text for IP SLA monitor pages and reports. It covers echo probes (RTT,
 * availability, errors, path hops), VoIP jitter probes (MOS, jitter, one-way latency, packet loss,
 * RTT), video probes, alerts, search and threshold lookups. getInstance picks one shared generator
 * from the dbType system property and sets the static roundFunc cast that every ROUND expression
 * appends. Range methods take a TimeObject, ask DynamicTableHandler for the data table names
 * covering its start and end, and splice in those names, quoted timestamps, a bucket from
 * getGroupByExpression and a label from getDateFormat. Paging flows through getLimitPrefix,
 * getLimitSuffix and constructLimitQuery, and ids pass through the literal helpers first.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipsla.reports.IpslaReportObject;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;

/*
 * Builds the SQL query strings for IPSLA echo, VoIP and video probe monitors,
 * and holds the shared query fragments and the singleton factory.
 */
public class IpslaQueryGenerator
{
    protected String limit10Prefix = "";
    protected String limit10Suffix = "LIMIT 10";

    /**
     * Shared logger; several builders log their finished SQL at FINER, so that text appears only
     * when the com.adventnet.netflow logger is set to FINER or finer.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Holds the one generator getInstance hands out. It is filled on the first call only, so after
     * that a change to the dbType property does not swap the instance or reset roundFunc.
     */
    static IpslaQueryGenerator singletonInst = null;
    static IpslaMSSQLQueryGenerator singletonInst_mssql = null;
    private static IpslaPostgresQueryGenerator singletonInst_postgres = null;

    // Alert entity names of the echo probes
    String ipsla1 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_1");
    /**
     * Field initializers call concat during construction, so each of these holds a SQL expression
     * rather than a value: ipsla2 is " CONCAT('IPSLA_ECHO_',ProbeGroup.PROBE_ID,'_2')", which the
     * alert queries compare with Alert.ENTITY.
     */
    String ipsla2 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_2");
    String ipsla3 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_3");
    String ipsla4 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_4");
    String ipsla5 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_5");
    String ipsla6 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_6");
    String ipsla7 = concat("ProbeGroup.PROBE_ID", "IPSLA_ECHO_", "_7");

    // Alert entity names of the VoIP probes
    String voip1 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_1");
    /**
     * Built the same way as the echo names with the IPSLA_VOIP_ prefix; getInfrastructureViewData
     * and populateRecentIpslaAlarmsQry OR all seven together to match any VoIP alert entity of a
     * probe.
     */
    String voip2 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_2");
    String voip3 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_3");
    String voip4 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_4");
    String voip5 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_5");
    String voip6 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_6");
    String voip7 = concat("ProbeGroup.PROBE_ID", "IPSLA_VOIP_", "_7");

    /**
     * These use the bare IPSLA_ prefix instead of IPSLA_ECHO_. populateRecentIpslaAlarmsQry ORs
     * both sets, so an echo alert whose entity has either form joins to its probe.
     */
    String echo1 = concat("ProbeGroup.PROBE_ID", "IPSLA_", "_1");
    String echo2 = concat("ProbeGroup.PROBE_ID", "IPSLA_", "_2");
    String echo3 = concat("ProbeGroup.PROBE_ID", "IPSLA_", "_3");

    /**
     * Appended directly after the value inside the ROUND(...) calls of this class, giving
     * ROUND(x::numeric, n) on Postgres, where the two-argument ROUND takes numeric input. It stays
     * empty for every other dbType. Because it is static and set only in getInstance, the cast
     * appears in query text only once getInstance has run.
     */
    private static String roundFunc = "";

    /**
     * Pattern code for dateFormat: case 0 formats a time column as %Y-%m-%d.
     */
    public static final int DATE = 0;

    /**
     * Pattern code for dateFormat: case 1 formats a time column as the two-digit month %m;
     * getMOSData passes 1 to bucket by month.
     */
    public static final int NUMERIC_MONTH = 1;

    /**
     * Returns the IpslaQueryGenerator instance based on the database type.
     * Returns an IpslaPostgresQueryGenerator if the database is Postgresql.
     * @return IpslaQueryGenerator
     */
    public static IpslaQueryGenerator getInstance()
    {
        // Only the first call chooses the class. Later calls return the cached object without
        // reading dbType again.
        if (singletonInst == null)
        {
            // Reset before choosing, so only the Postgres branch leaves the cast set.
            roundFunc = "";
            // System.getProperty returns null when dbType is unset, and calling equalsIgnoreCase
            // on that throws NullPointerException. The property must therefore be set before the
            // first call.
            if (System.getProperty("dbType").equalsIgnoreCase("MSSQL"))
            {
                singletonInst = new IpslaMSSQLQueryGenerator();
            }
            else if (System.getProperty("dbType").equalsIgnoreCase("postgres"))
            {
                singletonInst = new IpslaPostgresQueryGenerator();
                // Postgres gets the ::numeric cast so every ROUND with a digit count built
                // afterwards resolves there.
                roundFunc = "::numeric";
            }
            else
            {
                // Any other dbType value gets this base class, whose helpers emit DATE_FORMAT
                // expressions and a trailing LIMIT clause.
                singletonInst = new IpslaQueryGenerator();
            }
        }
        return singletonInst;
    }

    /**
     * Protected, so callers outside the package and its subclasses go through getInstance while
     * the database-specific subclasses can still extend this class.
     */
    protected IpslaQueryGenerator()
    {
    }

    private static String escapeLiteral(String value)
    {
        // String.valueOf makes a null argument the four letters null, so a null id ends up as the
        // quoted text 'null' rather than causing an exception.
        String escaped = String.valueOf(value);
        String dbType = System.getProperty("dbType");
        // A missing dbType takes the default path here, whereas getInstance throws on it.
        // Backslashes are doubled only on that default path, so on MSSQL and Postgres a backslash
        // passes through unchanged.
        if (dbType == null || !(dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("postgres")))
        {
            escaped = escaped.replace("\\", "\\\\");
        }
        // Single quotes are doubled for every database. Example on the default path: O'Brien\x
        // becomes O''Brien\\x. The caller adds the surrounding quotes.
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
        // con evaluates to CONCAT('IpSla_',PROBE_ID). It is compared with
        // NetFlow_Router.ROUTER_DISPLAYNAME, so the alert and error parts count only probes that
        // have a router row under that generated name.
        String con = concat("PROBE_ID", "IpSla_");
        // Three derived tables each carry the constant CATEGORY 'IPSLAMONITOR' so they join into a
        // single row. TotalA counts alerts other than severity 5 whose entity is any of
        // voip1..voip7. TotalU counts distinct VoipJitter probes. ErrU gives the lowest STATUS and
        // the number of rows with STATUS below 5. The final WHERE TOTALM!=0 returns no row at all
        // when no probe of the type exists.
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
        // Only the exact text WAN RTT Monitor switches to the Echo variant; any other value keeps
        // the VoipJitter query built above. A null monitor throws NullPointerException here.
        if (monitor.equals("WAN RTT Monitor"))
        {
            // Same three-part shape, with COLLECTORTYPE='Echo' and alerts matched against the
            // seven echo entity names ipsla1..ipsla7.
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
        // All joins are inner, so a probe with no IpslaVOIPJitterDetails row, or whose
        // SIMULATED_VOIPCODECID has no IpslaVoipCodecConstants row, returns nothing. The probe id
        // is compared as a quoted string after escapeLiteral.
        String qry = "select ProbeGroup.PROBE_ID,ProbeGroup.PROBEGROUP_ID,SOURCE_PORT,DESTINATION_PORT,CODEC_DISPLAYTEXT,"
                + "REQUEST_SIZE,INTERPACKET_INTERVAL,OPERATION_FREQUENCY,CODEC_SPEED,CODEC_DESCRIPTION "
                + "from ProbeGroup Join IpslaVOIPJitterDetails on "
                + "IpslaVOIPJitterDetails.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID "
                + "Join IpslaVoipCodecConstants on IpslaVoipCodecConstants.CODECID = IpslaVOIPJitterDetails.SIMULATED_VOIPCODECID "
                + "WHERE ProbeGroup.PROBE_ID = '" + escapeLiteral(probeId) + "';";
        return qry;
    }

    /**
     * This method will generate the query for a monitor's details page: its collector, source,
     * target and operation, and the poll period and last poll time of its polled data.
     * @param probeId
     * @return String
     */
    public String getProbeDetails(String probeId)
    {
        // Collector, Source and NetFlow_Router are inner joins, so the probe needs a collector
        // with a source router to appear. Target, ProbeVsPollId and PolledData are left joins,
        // leaving TARGETNAME, PERIOD and LASTTIMEVALUE null when absent. A probe mapped to several
        // poll ids yields one row per poll id.
        String qry = "select ProbeGroup.PROBE_ID,ProbeGroup.PROBEGROUP_ID,ProbeGroup.OPERATION_ID,Collector.COLLECTORTYPE_ID,"
                + "Collector.COLLECTORNAME,NetFlow_Router.ROUTER_DISPLAYNAME as SOURCENAME,Target.TARGETNAME,"
                + "Collector.ECHOPAYLOAD,Collector.TIMEOUT,PolledData.PERIOD,PolledData.LASTTIMEVALUE "
                + "from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID "
                + "join Source on Source.SOURCE_ID=Collector.SOURCE_ID "
                + "join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID "
                + "left join Target on ProbeGroup.TARGET_ID=Target.TARGET_ID "
                + "left join ProbeVsPollId on ProbeGroup.PROBE_ID=ProbeVsPollId.PROBE_ID "
                + "left join PolledData on PolledData.ID=ProbeVsPollId.POLLID "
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
        // Returns every ThresholdValues column for the group; the id is compared as a quoted
        // string after escapeLiteral.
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
        // Reaches the thresholds through the probe's group. Because the join is inner, a probe
        // whose group has no ThresholdValues row yields no row rather than nulls.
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
        // DynamicTableHandler supplies the name of the total-stats table for the whole
        // start-to-end span. The same name is used in FROM and as the column prefix, so the pieces
        // stay consistent.
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        // Timestamps are spliced through Timestamp.toString (yyyy-mm-dd hh:mm:ss.fffffffff) inside
        // quotes, and both bounds are inclusive. The 1.0 factor makes the division decimal even
        // where integer division truncates: 97 completions of 100 attempts gives 97.00 after ROUND
        // to two places.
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
        // Returns every jitter row of the probe inside the range with its AVG_RTT, not only the
        // newest, so the caller picks the latest from the result. The missing space before and is
        // absorbed because the closing quote ends the literal first.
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
        // Passes a null request to the overload, so the range is whatever
        // IpslaWebClientUtil.getTimeObject produces for null.
        return getAllEchoProbeDetailsQry(null);
    }

    /**
     * This method will generate a query to fetch details of all ip sla probes.
     * @return String
     */
    public String getAllIpslaProbesQry()
    {
        // Delegates with a null type, which later means no COLLECTORTYPE filter.
        return getAllIpslaProbesQry(null);
    }

    /**
     * This method will generate a query to fetch details of all ip sla probes.
     * @param type
     * @return String
     */
    public String getAllIpslaProbesQry(String type)
    {
        // The three -1 values turn paging off: getLimitSuffix(int,int) returns an empty string
        // when page number or page length is -1, and constructLimitQuery leaves the text alone.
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
        // Computed before the query text because it is spliced at the end. Page 2 with length 25
        // gives LIMIT 25,25.
        String limitSuffix = getLimitSuffix(pageNumber,pageLength);
        String selectType = "";
        // A null or empty type lists probes of every collector type; otherwise the type is quoted
        // after escapeLiteral.
        if ((type != null) && !(type.equals("")))
            selectType = "where COLLECTORTYPE='" + escapeLiteral(type) + "'";
        // Grouping by PROBE_ID with MIN on every other column collapses rows that the joins
        // multiply into one row per probe. Collector is a left join, but the inner join on
        // Collector.SOURCE_ID that follows drops probes without a collector anyway. Target and
        // ProbeVsPollId are inner joins too, so a probe lacking either is not listed.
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
        // constructLimitQuery returns the text unchanged in this class; the paging already sits in
        // limitSuffix.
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
        // getLimitPrefix(String) is empty and getLimitSuffix(String) always writes LIMIT followed
        // by the argument, so limit must be numeric text; a null limit becomes LIMIT null.
        String limitPrefix = getLimitPrefix(limit);
        String limitSuffix = getLimitSuffix(limit);
        // The ON clause is an unparenthesised chain of ORs, linking an alert to each IpPathEcho
        // row whose PROBE_ID, wrapped as IPSLA_ECHO_<id>_1.._3 or IPSLA_<id>_1.._3, equals the
        // entity. In the LIKE patterns, _ is the single-character wildcard, so IPSLA_ and the _%
        // suffix match any character in those positions, not just underscores. Newest alerts come
        // first.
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
        // The range is whatever IPSLAUtil.getLastHour returns for the zone, so this method takes
        // no start or end from the caller.
        TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
        // The SD and DS tables are resolved for the same range so their rows can be joined on
        // probe and collection time below.
        String voipJitterTableSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String voipJitterTableDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);
        DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
        // Groups by collection time and probe, so each probe yields one row per sample in the
        // range. AVG_MOS is divided by 100: a stored 410 reads as 4.1. Availability is completions
        // over attempts rounded to one place. The WHERE tests the left-joined jitter table's time,
        // so probes without samples drop out despite the left join from ProbeGroup. Threshold
        // minima come through the group.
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
        // Same last-hour range as the VoIP variant, resolved for the video data and video SD
        // tables.
        TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime, endTime);
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
        // One row per probe and collection time. Positive jitter, negative jitter and one-way time
        // are averaged, lost packets are summed, and availability is the completion share rounded
        // to one place. Rows without a video sample in range are dropped by the WHERE on the video
        // table's time.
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
	
	public String getAllEchoProbeDetailsQry(HttpServletRequest request)
	{	
		// The range comes from the request through IpslaWebClientUtil, so this overload follows
		// what the page asked for.
		TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable  = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		// One row per echo probe over the range. RTT and stats rows are inner-joined on probe and
		// collection time, so only samples present in both count. availability and
		// OVERTHRESHOLDPERC are shares of attempts rounded to one place, AVERAGE is the mean of
		// the sample averages, and MAXLATENCY and MINLATENCY are the extremes. ThresholdValues and
		// the router are left joins, so probes without them still appear.
		String qry = "select MIN(Collector.COLLECTORNAME)" +  " as COLLECTORNAME " +" , MIN("+totalStatsTable+".COLLECTIONTIME)"+" as COLLECTIONTIME,"
					
					+ "MIN(RISING_RTT) as RISING_RTT,"
					+ "MIN(FALLING_RTT) as FALLING_RTT,"
					+ "MIN(ProbeGroup.PROBEGROUP_ID) as PROBEGROUP_ID,"
					+ "ProbeGroup.PROBE_ID,"
								+ "(ROUND(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)"+roundFunc+",1)) as availability,"
					+ "ROUND((100*SUM(TOTALOVERTHRESHOLD)/SUM(TOTALATTEMPTS))"+roundFunc+",1)" + " as OVERTHRESHOLDPERC,"
					
					+ "AVG(AVERAGE) as AVERAGE,"
					+ "MAX(MAXLATENCY) as MAXLATENCY,"
					+ "MIN(MINLATENCY) as MINLATENCY"
					+
					" from ProbeGroup "+
					
					"join " + rttTable + " on " + rttTable +
					".PROBE_ID=ProbeGroup.PROBE_ID" +
					" join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID" +
					
					" join "+ totalStatsTable+" on "+totalStatsTable+
					".COLLECTIONTIME="+rttTable+".COLLECTIONTIME and "+totalStatsTable+".PROBE_ID="+
					rttTable+".PROBE_ID" +
					
					" left join ThresholdValues on ProbeGroup.PROBEGROUP_ID=ThresholdValues.PROBEGROUP_ID "+ 
					" left join NetFlow_Router on "+concat("ProbeGroup.PROBE_ID","IpSla_",null)+"=NetFlow_Router.ROUTER_DISPLAYNAME"
					+" where "+totalStatsTable+".COLLECTIONTIME>="+
					"'"+stTime+"' and "+totalStatsTable+".COLLECTIONTIME<="+"'"+endTime+"' group by ProbeGroup.PROBE_ID;"; 
		
		return qry;
	}
        /**
         * Builds one probe's RTT trend, bucketed per hour or per day depending on how long the
         * requested range is.
         */
        public String getDailyEchoProbeDetailQry(HttpServletRequest request, String probeId, String probeGrpID)
	{	
		String rttTable = "";
		String totalStatsTable = "";
                String qry = "";
                // sqlLiteral returns the id already wrapped in quotes, so it is spliced without
                // extra quotes below; a null id becomes the bare keyword null.
                String ProbeId = sqlLiteral(probeId);
                String probeGrpIdLiteral = sqlLiteral(probeGrpID);
                String hour = "";
		String day = "";
                TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
                // The zone is the userTimeZone attribute from the session; the calendars and the
                // offset below both use it.
                String timeZone =(String)request.getSession().getAttribute("userTimeZone");
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeZone(TimeZone.getTimeZone(timeZone));
                cal1.setTimeInMillis(stTime.getTime());
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeZone(TimeZone.getTimeZone(timeZone));
                cal2.setTimeInMillis(endTime.getTime());
                long s = cal1.getTimeInMillis();
                // Setting a zone on a Calendar does not move the instant, so s and e equal
                // stTime.getTime() and endTime.getTime(); only their difference is used.
                long e = cal2.getTimeInMillis();
		rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		totalStatsTable  = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		// The zone offset from TimeZoneUtil is passed into the date-part expressions so that
		// buckets follow the user's zone.
		int tzOffset = TimeZoneUtil.getTZOffset(timeZone);
                String colName = rttTable + "." + "COLLECTIONTIME";
		// hour and day hold the SQL expressions getDatePartQuery returns for the RTT table's
		// collection time. Each serves as both the selected label and the GROUP BY key, so every
		// output row is one bucket.
		hour = TimeZoneUtil.getDatePartQuery(2,colName,NetFlowUtil.dbType,tzOffset);
		day = TimeZoneUtil.getDatePartQuery(3,colName,NetFlowUtil.dbType,tzOffset);
                // ranges longer than six days are grouped per day, shorter ones per hour
                long sixDays =  6 * 24 * 3600 * 1000;
                // sixDays is 518,400,000 ms and fits in int arithmetic. A seven-day range
                // (604,800,000 ms) groups per day; a range of exactly six days still groups per
                // hour.
                if(e - s > sixDays){
                // The stats join is keyed on the probe-id literal and equal collection times.
                // ThresholdValues is left-joined on the group-id literal alone, so the RISING_RTT
                // and FALLING_RTT minima are the same in every bucket, and null when the group has
                // no thresholds. Availability per bucket is the completion share rounded to one
                // place.
                qry = "select "+ day + " as DATE "
					+
					",  MIN(RISING_RTT) as RISING_RTT, "
					+ "MIN(FALLING_RTT) as FALLING_RTT , "
					+ "AVG(AVERAGE) as AVGRTT , "
					+ "MAX(MAXLATENCY) as MAX_RTT , "
					+ "MIN(MINLATENCY) as MIN_RTT, "
					+ "(ROUND(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)"+ roundFunc +",1)) as availability  from "+
					rttTable +
					
					" join " + totalStatsTable +
					
					" on "+ totalStatsTable + ".PROBE_ID="+ProbeId+" and "+ totalStatsTable + ".COLLECTIONTIME="+ rttTable + ".COLLECTIONTIME left join ThresholdValues " +
					"on ThresholdValues.PROBEGROUP_ID=" +probeGrpIdLiteral +
					" where "+ rttTable + ".PROBE_ID ="+ProbeId+" and "+ rttTable+".COLLECTIONTIME>='"+stTime+"' and  "+
					rttTable+".COLLECTIONTIME<='"+endTime+"' " +
					"group by " + day;
                }else{
				// Same query as the per-day branch, with the hour expression as label and grouping
				// key.
				qry = "select "+ hour + " as HOUR "
					+
					",  MIN(RISING_RTT) as RISING_RTT, "
					+ "MIN(FALLING_RTT) as FALLING_RTT , "
					+ "AVG(AVERAGE) as AVGRTT , "
					+ "MAX(MAXLATENCY) as MAX_RTT , "
					+ "MIN(MINLATENCY) as MIN_RTT,"
					+ "(ROUND(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)"+ roundFunc +",1)) as availability  from "+
					rttTable +
					
					" join " + totalStatsTable +
					
					" on "+ totalStatsTable + ".PROBE_ID="+ProbeId+" and "+ totalStatsTable + ".COLLECTIONTIME="+ rttTable + ".COLLECTIONTIME left join ThresholdValues " +
					"on ThresholdValues.PROBEGROUP_ID=" +probeGrpIdLiteral +
					" where "+ rttTable + ".PROBE_ID ="+ProbeId+" and "+ rttTable+".COLLECTIONTIME>='"+stTime+"' and  "+
					rttTable+".COLLECTIONTIME<='"+endTime+"' " +
					"group by " + hour;
                }
		
		return qry;
	}

	private static String sqlLiteral(String value)
	{
		// Null yields the unquoted keyword null, so a comparison against it matches no row in SQL.
		if (value == null)
		{
			return "null";
		}
		// Backslashes and single quotes are both doubled whatever dbType is, then the result is
		// quoted: a'b\ becomes 'a''b\\'.
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	public String populateRecentIpslaAlarmsQry(String probeType,String size)
	{
		// Both limit parts come from the string overloads; size goes after LIMIT as given.
		String limitPrefix = getLimitPrefix(size);
		String limitSuffix = getLimitSuffix(size);
		
		// Alerts are left-joined through the ipsla1..3 and echo1..3 entity names of each probe of
		// the given collector type. The WHERE tests on entity, ALARMCODE and SEVERITY then drop
		// probes with no matching alert, so in effect this acts as an inner join. Newest alerts
		// come first, and LIKE 'IPSLA_%' treats _ as a wildcard.
		String qry = "select "+limitPrefix+" TARGETNAME"
					 +",SEVERITY" + ",ENTITY" +",MODTIME" + ",MMESSAGE" +",SOURCE" + ",DISPLAYNAME"+ " from ProbeGroup left join Collector" +
							" on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID" +
							" left join Alert on ("+ipsla3+"=Alert.ENTITY or  "+ipsla2+"=Alert.ENTITY or "+ipsla1+"=Alert.ENTITY or " +echo1+
							"=Alert.ENTITY or "+echo2+"=Alert.ENTITY or "+echo3+"=Alert.ENTITY ) join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID "+
							"where entity like 'IPSLA_%' and COLLECTORTYPE='"+escapeLiteral(probeType)+"' and "+
                                                        "ALARMCODE like 'IpslaTrap_%' and SEVERITY not like '5' order by id desc "+limitSuffix+";"; 
		
	   // VoipJitter swaps in the seven voip entity names. A null probeType throws
	   // NullPointerException here, after escapeLiteral has already turned it into the text null
	   // in the first query.
	   if(probeType.equals("VoipJitter"))
	   {
		        qry = "select "+limitPrefix+" TARGETNAME"
				 +",SEVERITY" + ",ENTITY" +",MODTIME" + ",MMESSAGE" +",SOURCE" + ",DISPLAYNAME"+ " from ProbeGroup left join Collector" +
				" on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID" +
				" left join Alert on ("+voip3+"=Alert.ENTITY or  "+voip2+"=Alert.ENTITY or "+voip1+"=Alert.ENTITY or " +voip4+
				"=Alert.ENTITY or "+voip5+"=Alert.ENTITY or "+voip6+"=Alert.ENTITY or "+voip7+
				"=Alert.ENTITY) join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID "+
				"where entity like 'IPSLA_%' and COLLECTORTYPE='"+escapeLiteral(probeType)+"' and "+
                                "ALARMCODE like 'IpslaTrap_%' and SEVERITY not like '5' order by id desc "+limitSuffix+";"; 
			
	   }
		
		return qry;
	}	
	public String getTableEmptyCheck(String tableName){
		// Asks for at most one row, so the caller can test for emptiness by whether any row comes
		// back. The table name goes in as given, and the LIMIT 1 is written out directly rather
		// than through getLimitSuffix.
		String query = "select * from " + tableName + " limit 1;" ;
		return query;
	}
	
	public String getTop10ThresholdViolation(TimeObject timeObj)
	{
		// Top 7 echo probes by over-threshold share, with no router filter.
		return getTopCallPathsBySLA(timeObj,7);
	}
	
	public String getTopCallPathsBySLA(TimeObject timeObj, int limit)
	{
		// Passes a null router name, which leaves the WHERE clause without a source condition.
		return getTopCallPathsBySLA(timeObj,limit,null);
	}
	
	public String getTopCallPathsBySLA(TimeObject timeObj, int limit, String srcName)
	{

		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		
		String totalStatsTable= DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String rttTable= DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		// With a router name, the clause ends in 'and ' so it can sit right before the time
		// conditions; otherwise it is empty and WHERE starts with the time test.
		String whereClause = (srcName != null)?"NetFlow_Router.ROUTER_DISPLAYNAME='" + escapeLiteral(srcName) + "' and ":"";
		
		// Per probe, AVERAGE is the summed RTT averages over the row count, and OVERTHRESHOLDPERC
		// is the share of attempts over threshold. Status is '3' when that share rounds above zero
		// and '1' when it rounds to exactly zero; anything else gives null. Example: 5 over
		// threshold of 200 attempts gives 2.5 and '3'. Rows sort by that share, highest first, and
		// getLimitSuffix(limit) caps them.
		String qry = "select "+getLimitPrefix(limit)+ " MIN(Collector.COLLECTORNAME)" +  " as COLLECTORNAME " + " , MIN(NetFlow_Router.ROUTER_DISPLAYNAME)"+ " as DISPLAYNAME," +
		"MIN(NetFlow_Router.ROUTER_DISPLAYNAME)"+ " as SOURCENAME,"+
		"MIN(COLLECTORNAME)"+ " AS COLLECTORNAME,ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1)"+ " as AVERAGE,"+
		"MIN("+ totalStatsTable+".COLLECTIONTIME)"+ " as COLLECTIONTIME,MIN("+totalStatsTable+".PROBE_ID)"+ " as PROBE_ID,"+ "MIN(Collector.COLLECTORNAME)"  +" as LINKNAME,MIN(TARGETNAME)" +" as TARGETNAME,"+
		"ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",1)"+
		" as OVERTHRESHOLDPERC,case when ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",1)>0 then '"+"3"+"' else case when ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",1)=0 then '"+"1"+"' end end as Status from Source "
		+ "JOIN "
		+ "Collector on Collector.SOURCE_ID = Source.SOURCE_ID "
		+ "JOIN "
		+ "NetFlow_Router ON NetFlow_Router.ROUTER_ID =Source.SRC_ROUTER_ID "
		+ "JOIN "
		+ "ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID "
		+ "LEFT JOIN "
		+ "Target on (ProbeGroup.TARGET_ID = Target.TARGET_ID ) JOIN "
		+ totalStatsTable
		+ " on (ProbeGroup.PROBE_ID = "+totalStatsTable+".PROBE_ID ) join "
		+ rttTable
		+ " on ("+rttTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID and "+rttTable+".COLLECTIONTIME = "+totalStatsTable+
		".COLLECTIONTIME) " +
				"JOIN CollectorType on "+
                                "CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID " +
				"WHERE "
				+ whereClause + " "
				+ totalStatsTable + ".COLLECTIONTIME >= '" +stTime+ "' AND "
				+ totalStatsTable + ".COLLECTIONTIME <= '" +endTime+ "' AND "
                                + "CollectorType.COLLECTORTYPE='Echo' "
		+ "GROUP BY ProbeGroup.PROBE_ID ORDER BY OVERTHRESHOLDPERC DESC "+getLimitSuffix(limit)+";";
		
		return qry;
	}

	
	public String getTop10NotReachableDevices(TimeObject timeObj)
	{
		// Delegates with no router filter; getSrcWhereClause turns null into an empty clause.
		return getTop10NotReachableDevices(timeObj,null);
	}
	
	public String getTop10NotReachableDevices(TimeObject timeObj, String srcName)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		// Empty or null means no router filter; otherwise it yields the router-name condition
		// ending in 'and '.
		String whereClause = getSrcWhereClause(srcName);
		
		String totalStatsTable =  DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		// Keeps only stats rows where attempts differ from completions, so a probe that completed
		// every attempt in the range never appears. Its Errors share is computed over those rows
		// alone.
		String timeIntervalCriteria = "WHERE " +
			whereClause +
			" ("+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"') AND ("+totalStatsTable+".COLLECTIONTIME <= '"+endTime+"')"
			+" and "+totalStatsTable+".TOTALATTEMPTS != "+totalStatsTable+".TOTALCOMPLETIONS and COLLECTORTYPE='Echo'";
			
		// Grouping by target name as well as probe id gives one row per probe-target pair.
		String groupByCond = " GROUP BY ProbeId.PROBE_ID,Target.TARGETNAME";
		// Lowest availability first, capped at ten rows by the limit helpers.
		String querySuffix = " order by Availability asc "+getLimitSuffix(10)+";";
		
		// Availability covers only the rows kept above: 80 completions of 100 attempts gives
		// 80.00. IpEcho and Target are inner joins, so only echo probes with a target are ranked.
		String query = "SELECT "+ getLimitPrefix(10) + " MIN(Target.TARGETNAME) as TARGETNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) AS DISPLAYNAME,MIN(COLLECTORNAME) as COLLECTORNAME,ProbeId.PROBE_ID as PROBE_ID,ROUND(1.0*(100*SUM("
		+totalStatsTable+".TOTALCOMPLETIONS)/SUM("+totalStatsTable+".TOTALATTEMPTS))"+roundFunc+",2) AS Availability,ROUND(1.0*(100*SUM("+totalStatsTable+
		".TOTALERRORS)) / SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS Errors FROM Source "
                     + "JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID "
                     + "JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID =Source.SRC_ROUTER_ID "
                     + "JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID "
		+ "JOIN CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
		+ "JOIN ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID "
		+ "JOIN IpEcho ON ProbeId.PROBE_ID = IpEcho.PROBE_ID JOIN Target ON IpEcho.TARGET_ID = Target.TARGET_ID "+
		"JOIN "+totalStatsTable+" ON "+totalStatsTable+".PROBE_ID = ProbeId.PROBE_ID ";
                     
		// The pieces are appended in SQL clause order: WHERE, then GROUP BY, then ORDER BY with
		// the limit.
		query += timeIntervalCriteria + groupByCond + querySuffix;
		return  query;
	 }

	public String getTop10RttDevices(TimeObject timeobject) {
		// Top 7 echo probes by average RTT, with no router filter.
		return getTopCallPathsByRTT(timeobject,7,null);
	}
	
	public String getTopCallPathsByAlert(TimeObject timeobject, int limit)
	{
		// Passes a null router name so no source condition is added.
		return getTopCallPathsByAlert(timeobject,limit,null);
	}
	
	public String getTopCallPathsByAlert(TimeObject timeobject, int limit, String srcName)
	{
		Timestamp stTime = timeobject.startTime;
		Timestamp endTime = timeobject.endTime;
		
		// The RTT table is chosen for the whole range; all samples of a probe inside it feed the
		// per-probe aggregates below.
		String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		// Only single quotes are doubled here. A null name yields an empty clause so the WHERE
		// starts with the time test.
		String whereClause = (srcName != null)?"NetFlow_Router.ROUTER_DISPLAYNAME='" + srcName.replace("'", "''") + "' and ":"";
		
		// IpEcho, Target and the RTT table are left-joined, but the WHERE on COLLECTIONTIME keeps
		// only probes with samples in range. The rounded mean RTT is graded against the group
		// thresholds: '3' at or above RISING_RTT, else '2' above FALLING_RTT, else '1' at or below
		// it. Example: mean 120 with rising 150 and falling 100 gives '2'. Rows sort by status
		// descending, so '3' comes first.
		String qry = "select "+getLimitPrefix(limit)+ " MIN(Collector.COLLECTORNAME)" +  " as COLLECTORNAME "  
		+ " , MIN(COLLECTIONTIME)" + " as COLLECTIONTIME,"+ "MIN("+rttTable+".PROBE_ID)" + " as PROBE_ID,"+ 
                "MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"+ "MIN(TARGETNAME)"+" as TARGETNAME,"+ 
		"MAX(MAXLATENCY) as MAXLATENCY,"+ "ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1)" +" as AVERAGE,"+ "MIN(MINLATENCY)" +" as MINLATENCY,"+ 
		"MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT,"+
		"case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) >= MIN(ThresholdValues.RISING_RTT) then '"+"3"+"' else case when "+
		" ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) > MIN(ThresholdValues.FALLING_RTT) then '"+"2"+"' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) <= MIN(ThresholdValues.FALLING_RTT) then '"+"1" + "' end end end as status from " +
		"Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID" +
		" JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN "+
		"ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID " +
		" LEFT JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) LEFT JOIN Target on "+
		"(IpEcho.TARGET_ID = Target.TARGET_ID ) LEFT JOIN "+ rttTable + " on (IpEcho.PROBE_ID = "+rttTable+
		".PROBE_ID ) JOIN CollectorType on " +
                "CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID " +
		"WHERE "+ whereClause + " COLLECTIONTIME >= '" +stTime+ "' AND COLLECTIONTIME <= '" +endTime+ "' AND "+
                "CollectorType.COLLECTORTYPE='Echo' " +
		"GROUP BY ProbeGroup.PROBE_ID ORDER BY status DESC " +getLimitSuffix(limit)+";";

		return qry;
	}
 

	public String getTopCallPathsByRTT(TimeObject timeobject, int limit)
	{
		// Passes a null router name, so all echo probes in range are ranked.
		return getTopCallPathsByRTT(timeobject,limit,null);
	}

	public String getTopCallPathsByRTT(TimeObject timeobject,int limit,String srcName)
	{
		Timestamp stTime=timeobject.startTime;
		Timestamp endTime=timeobject.endTime;
		String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		// single quotes are doubled so the name stays inside its SQL literal
		String whereClause = srcName!=null ? "NetFlow_Router.ROUTER_DISPLAYNAME='" + escapeLiteral(srcName) + "' and " : "" ;
		// Same per-probe RTT grading as getTopCallPathsByAlert, but sorted by AVERAGE descending.
		// The mean is SUM(AVERAGE) over the row count: samples 10, 20 and 60 give 30.0. Probes
		// with no thresholds get a null status but are still ranked.
		String qry = "select "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN("+rttTable+".PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MAX(MAXLATENCY) as MAXLATENCY,ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) as AVERAGE,MIN(MINLATENCY) as MINLATENCY,MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT," +
				"case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) >= MIN(ThresholdValues.RISING_RTT) then '3' else case when  ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) > MIN(ThresholdValues.FALLING_RTT) then '2' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) <= MIN(ThresholdValues.FALLING_RTT) then '1' end end end as status" +
				" from Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID  LEFT JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) LEFT JOIN Target on (IpEcho.TARGET_ID = Target.TARGET_ID ) LEFT JOIN "+rttTable+" on (IpEcho.PROBE_ID = "+rttTable+".PROBE_ID ) JOIN CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID WHERE "+ whereClause +" COLLECTIONTIME >= '"+stTime+"' AND COLLECTIONTIME <= '"+endTime+"' AND CollectorType.COLLECTORTYPE='Echo' GROUP BY ProbeGroup.PROBE_ID ORDER BY AVERAGE DESC "+getLimitSuffix(limit)+";";
		// Logged at FINER only.
		nfLogger.finer("Top RTT QUERY ::"+qry);
		return qry;

	}

	public String getLinkAvailPrecent(String probeId, TimeObject timeObj)
	{
		// Availability = (TotalCompletions/TotalAttempts)*100
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		// toIdLiteral parses probeId as a long, so a non-numeric id throws NumberFormatException
		// before any SQL is built. Example: 950 completions of 1000 attempts gives 95.00. With no
		// GROUP BY, the whole range collapses into one row.
		String qry = "select ROUND(100*(1.0*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as availability from "+ totalStatsTable+" where "
				+ "PROBE_ID="+toIdLiteral(probeId)+" and "+ timeColumn + ">='"+stTime+"' and "+ timeColumn
				+ "<='"+endTime+"'";
		return qry;
	}

	public String getRTTTopAvailabilityQry(TimeObject timeObj, int limit)
	{
		// Passes a null name so no router condition is added.
		return getRTTTopAvailabilityQry(timeObj,limit,null);
	}

	public String getRTTTopAvailabilityQry(TimeObject timeObj,int limit,String srcName)
	{
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;

		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		// single quotes are doubled so the name stays inside its SQL literal
		String whereClause = srcName!=null ? "Source.SOURCENAME='" + srcName.replace("'", "''") + "' and " : "" ;
		// Filters on Source.SOURCENAME rather than the router display name used elsewhere.
		// Availability is rounded to a whole percent and capped at 100. status is '3' below 100
		// and '1' at exactly 100. The start bound is exclusive (>) and the end inclusive. Rows
		// with zero attempts are removed before summing, and the inner ThresholdValues join drops
		// probes without a threshold row. Lowest availability comes first.
		String qry="select "+getLimitPrefix(limit)+" "+
		"MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME ,case when ROUND(100*(SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS))"+roundFunc+",0)>100 then 100 else ROUND(100*(SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS))"+roundFunc+",0) end  as Availability,MAX("+timeColumn+") as COLLECTIONTIME,ProbeGroup.PROBE_ID"+
		",case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",1)<100 then '3' else case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",1)=100 then '1' end end as status" +
		" from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID join Source on Source.SOURCE_ID=Collector.SOURCE_ID JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on ProbeGroup.TARGET_ID=Target.TARGET_ID JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) join "+totalStatsTable+" on "+totalStatsTable+".PROBE_ID=ProbeGroup.PROBE_ID where "+ whereClause +" COLLECTORTYPE='Echo' and "+timeColumn+">'"+stTime+"' and "+timeColumn+"<='"+endTime+"' and "+totalStatsTable+".TOTALATTEMPTS!=0 group by ProbeGroup.PROBE_ID order by Availability Asc "+getLimitSuffix(limit)+";";
		nfLogger.finer("Top RTT AVAIL QUERY ::"+qry);
		return qry;
	}

	public String getAvgAvailability(String timeZone, TimeObject timeObj)
	{
		// Delegates with no router filter; the zone used downstream comes from
		// timeObj.getTimeZone().
		return getAvgAvailability(timeObj, null);
	}

	public String getAvgAvailability(TimeObject timeObj,String srcName)
	{
		Timestamp stTime= timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String whereClause = getSrcWhereClause(srcName);
		
		// Buckets the collection time, shifted into the user's zone, by timeObj's timeUnit.
		// getGroupByExpression returns null for units it does not handle, and that null is spliced
		// into the SQL as the text null.
		String groupByExpression = getGroupByExpression(totalStatsTable, timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		// addDateStr is the zone-shifted column; wrapping it in MIN lets it sit in the aggregate
		// select list as the label source.
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		// The display label for each bucket comes from the timeUnit, for example %H for units 10
		// and 11 or %a for 7.
		String displayDate=getDateFormat(totalStatsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		// availability counts only completions that were not over threshold. Example: 100 attempts
		// with 90 completions, 10 of them over threshold, gives availability 80.00 and
		// overThreshold 10.00. Rows are ordered by each bucket's earliest time.
		String qry = "select MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(COLLECTIONTIME) as "
				+"COLLECTIONTIME,MIN(COLLECTIONTIME) as minTime,"+groupByExpression+" as time,"+displayDate+" as displayDate,ROUND(100*(1.0*(SUM("
				+"TOTALCOMPLETIONS-TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as availability,ROUND(100*(1.0*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",2) as overThreshold,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALERRORS))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS errors from Source JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID =Source.SRC_ROUTER_ID JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID JOIN ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID JOIN "+totalStatsTable+" ON "+ totalStatsTable+".PROBE_ID = ProbeId.PROBE_ID join IpEcho on IpEcho.probe_id = "+ totalStatsTable+".probe_id where "+ whereClause +" COLLECTORTYPE='Echo' and collectiontime >= '"+stTime+"' and "
				+ "collectiontime <= '"+endTime+"' group by "+groupByExpression+" order by minTime;";
		return qry;
	}

	public String getLinkPerformanceQuery(String probeId, TimeObject timeObj)
	{
		Timestamp stTime=timeObj.startTime;
		Timestamp endTime=timeObj.endTime;
		
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		// The label uses the zone-shifted collection time, matching the shift applied inside the
		// bucket expression.
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		
		String groupByExpression = getGroupByExpression(totalStatsTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String displayDate=getDateFormat(totalStatsTable, timeColumn_display, timeObj.getInt("timeUnit"));
		
		// For one probe per bucket, this returns first and last sample, poll interval, target and
		// source with the same shares as getAvgAvailability: availability excludes over-threshold
		// completions, plus error and over-threshold shares. toIdLiteral writes the id as a bare
		// number after the LIKE.
		String query = "SELECT MIN(COLLECTIONTIME) as minTime,MAX(COLLECTIONTIME) as maxTime,MIN(Collector.COLLECTORNAME) as COLLECTORNAME,MIN(Collector.POLLINTERVAL) as POLLINTERVAL,MIN(Target.TARGETNAME) as TARGETNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"+displayDate+" as displayDate,"+groupByExpression+" as time,MIN("+totalStatsTable+".COLLECTIONTIME) as COLLECTIONTIME,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALCOMPLETIONS - "+totalStatsTable+".TOTALOVERTHRESHOLD))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) as Availability,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALERRORS))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS Errors,ROUND(100*(1.0*SUM("+totalStatsTable+".TOTALOVERTHRESHOLD))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS OverThresholds FROM Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID JOIN ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID JOIN IpEcho ON ProbeId.PROBE_ID = IpEcho.PROBE_ID JOIN Target ON IpEcho.TARGET_ID = Target.TARGET_ID JOIN "+totalStatsTable+" ON "+totalStatsTable+".PROBE_ID = ProbeId.PROBE_ID WHERE  "+totalStatsTable+".PROBE_ID LIKE "+toIdLiteral(probeId)+" AND ("+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"') AND ("+totalStatsTable+".COLLECTIONTIME <= '"+endTime+"') GROUP BY "+groupByExpression+" ORDER BY minTime";

		return query;
	}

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
		
		// Sums each error counter of the probe per bucket of the errors table, ordered by the
		// bucket's earliest time. The id must parse as a long.
		String qry = "select SUM(VERIFYERRORS) as VERIFYERRORS, SUM(TOTALPACKETSLATE) as TOTALPACKETSLATE, SUM(TOTALDROPS) as TOTALDROPS, SUM(TOTALSEQERRORS) as TOTALSEQERRORS, SUM(TOTALBUSIES) as TOTALBUSIES,"+groupByExpression+" as time,"+displayDate+" as displayDate,MIN("+timeColumn+") as minTime from "+errorsTable+" where ((("+errorsTable+"."+timeColumn+" >= '"+stTime+"') AND ("+errorsTable+"."+timeColumn+" <= '"+endTime+"')) AND ("+errorsTable+".PROBE_ID = "+toIdLiteral(probeId)+")) GROUP BY "+groupByExpression+" ORDER BY minTime;";
		return qry;
	}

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
		
		// Counts the distinct echo probes that have stats rows in each bucket. The IpEcho and
		// collector-type joins keep non-echo probes out of the count.
		String qry1 = "select count(DISTINCT("+totalStatsTable+".PROBE_ID)) as count,"+groupByExpression+" as time,"+displayDate+" as displayDate from "+totalStatsTable+" join IpEcho on IpEcho.probe_id = "+totalStatsTable+".probe_id join ProbeGroup on "+totalStatsTable+".PROBE_ID=ProbeGroup.PROBE_ID join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on Collector.COLLECTORTYPE_ID=CollectorType.COLLECTORTYPE_ID where CollectorType.COLLECTORTYPE='Echo' and collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' group by "+groupByExpression+" order by time;";
		return qry1;
	}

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
		
		// Groups by bucket and probe, so each row is one probe's availability in one bucket with a
		// band label. Above 99.99 is '99.99-100', above 99 '99-99.99', above 90 '90-99', above 50
		// '50-90', above 10 '10-50', and 0 to 10 '0-10'. Every test is strict except the last, so
		// exactly 99 falls in '90-99'.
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

	public String getPathHopStartTime(String rttTable, String pathId, String currTimeStr)
	{
		// Returns up to three of the earliest distinct collection times at which any hop echo
		// probe of the path has an RTT row. The caller supplies the RTT table name, and pathId
		// must parse as a long.
		String query = "select  "+getLimitPrefix(3)+" COLLECTIONTIME from PathHop join "+rttTable+" on "+rttTable+".PROBE_ID = PathHop.PATHECHO_ID where PathHop.PATH_ID = "+toIdLiteral(pathId)+" group by collectiontime order by collectiontime ASC "+getLimitSuffix(3)+";";

		return query;
	}

	// Numeric ids are written into the query as plain numbers.
	private static String toIdLiteral(String id)
	{
		// Trims before parsing, so ' 42 ' gives 42, while '4a' throws NumberFormatException. Null
		// yields the keyword null instead of throwing.
		return id == null ? "null" : String.valueOf(Long.parseLong(id.trim()));
	}
	public static String getCollTimeforTriggerId(String probeId, long time) {
		// The window runs from 50 minutes before time to 10 minutes after. With time at 12:00 it
		// covers 11:10 inclusive to 12:10 exclusive. The first product uses a long literal;
		// 10*60*1000 is 600,000 and fits in int.
		Timestamp startTime = new Timestamp(time - 50 * 60 *1000L);
		Timestamp endTime = new Timestamp(time + 10*60*1000);
		
		// The RTT table is chosen for this window, not for any caller range.
		String rttTable = DynamicTableHandler.getInstance().getRttTable(startTime, endTime);
		// single quotes are doubled so the id stays inside its SQL literal
		String safeProbeId = probeId != null ? probeId.replace("'", "''") : null;
		
		// Returns each distinct collection time at which any hop probe on the paths belonging to
		// probeId has a sample. A null probeId stays null and is written as the quoted text
		// 'null'.
		String qry="select COLLECTIONTIME from "+rttTable+" join PathHop on "+rttTable+".PROBE_ID=PathHop.PATHECHO_ID join Path on Path.PATH_ID=PathHop.PATH_ID where Path.PROBE_ID='"+safeProbeId+"' and COLLECTIONTIME>='"+startTime+"' and COLLECTIONTIME <'"+endTime+"' group by COLLECTIONTIME;";
		return qry;
	}
	public static String getNearestCollTimeforTriggerId(String probeId, long time) {
		Timestamp startTime = new Timestamp(time - 50 * 60 *1000L);
		Timestamp endTime = new Timestamp(time + 10*60*1000);
		// The window only steers which table DynamicTableHandler returns; the query itself has no
		// time filter.
		String rttTable = DynamicTableHandler.getInstance().getRttTable(startTime, endTime);
		// single quotes are doubled so the id stays inside its SQL literal
		String safeProbeId = probeId != null ? probeId.replace("'", "''") : null;
		
		// Same joins without time bounds, so every collection time of those hop probes in the
		// chosen table comes back in ascending order.
		String qry="select COLLECTIONTIME from "+rttTable+" join PathHop on "+rttTable+".PROBE_ID=PathHop.PATHECHO_ID join Path on Path.PATH_ID=PathHop.PATH_ID where Path.PROBE_ID='"+safeProbeId+"' group by COLLECTIONTIME order by COLLECTIONTIME;";
		return qry;
	}
    
    public String getAllHopsInPaths(String rttTable, String totalStatsTable, Long eachPathId, String minTime, String maxTime)
    {
        String criteria = "";
        // The time filter is added only when minTime is non-empty, and maxTime is then used as
        // given; a null maxTime becomes the text null through escapeLiteral.
        if(minTime != null && !minTime.equals(""))
        {
            criteria = " and "+ rttTable +".COLLECTIONTIME >= '"+escapeLiteral(minTime)+"' and "+rttTable +".COLLECTIONTIME <= '"+escapeLiteral(maxTime)+"' ";
        }
        // Returns one row per hop level of the path, ordered by level, with the hop address, the
        // highest RTT average, summed attempts and completions, and the maximum errors and
        // over-threshold counts. eachPathId is spliced through Long's toString, so a null id
        // yields PATH_ID = null, which matches no row.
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
        String limitPrefix = getLimitPrefix(limit);
        String limitSuffix = getLimitSuffix(limit);
        // The ON clause links alerts named IPSLA_<id>_1.._3 to path echo probes through
        // unparenthesised ORs. The LIKE pattern uses _ as a wildcard, and the newest alerts come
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
        // The full date-and-time label for the unit; for units 10 and 11 it is day-month-year with
        // the time of day.
        String dateAndTime=getDateFormatFull("COLLECTIONTIME",timeObj.getInt("timeUnit"));
        getDateFormat("COLLECTIONTIME",10);

        // Utilization multiplies octets by 800000 and divides by DELTATIME times interface speed.
        // The 0.0001 added to IFSPEEDIN keeps the divisor above zero when the speed is zero.
        String query ="select collectiontime,"+dateAndTime+" as dateAndTime,id,ROUND(INOCTETS*800000/(DELTATIME*(IFSPEEDIN+0.0001))"+roundFunc+" ,2) " +
        		"utilization,MOID,DISPLAYNAME from IpAddress join OpManagerObject on OpManagerObject.name = IpAddress.parentnode " +
        		"join NetFlow_Router on IpAddress.name = NetFlow_Router.ROUTER_DISPLAYNAME join SnmpInterface on " +
        		"SnmpInterface.name = NetFlow_Router.ROUTER_DISPLAYNAME join $tableName on $tableName.id = NetFlow_Router.ROUTER_ID " +
        		"where $tableName.id = '"+escapeLiteral(ifId)+"' AND COLLECTIONTIME > '"+startTime+"' AND  " +
        		"COLLECTIONTIME <= '"+endTime+"' and OpManagerObject.category like 'Router'";
        List tableNamesList = new ArrayList<String>();
                
        // With no table names the method returns an empty string instead of a query.
        if(tableNamesList.isEmpty())return "";
        String unionQuery=getUnionQueryPrefix();
        String mainQuery="";
        Iterator iter=tableNamesList.iterator();
        String tableName="";
        // Each table name appends the current separator. The first pass adds the opening bracket
        // from getUnionQueryPrefix, later passes add ) UNION ALL (, and getUnionQuerySuffix closes
        // the last part before the ORDER BY.
        while(iter.hasNext())
        {
            tableName=(String)iter.next();
            mainQuery=mainQuery+unionQuery;
            unionQuery=")"+" UNION ALL "+"(";
        }
        mainQuery=mainQuery+getUnionQuerySuffix()+" order by collectiontime";
        return mainQuery;
    }
    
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
        // Same label rule as the inbound variant.
        String dateAndTime=getDateFormatFull("COLLECTIONTIME",timeObj.getInt("timeUnit"));
        getDateFormat("COLLECTIONTIME",10);

        // Same shape as the inbound query but with OUTOCTETS and IFSPEEDOUT, and the per-table
        // join goes through NetFlow_Router.moid.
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
	
    public String getIcmpEchoSLAViolation(TimeObject timeObj,String probeId)
    {
        // Passes a null tableInfo, which means no LIMIT is added.
        return getIcmpEchoSLAViolation(timeObj, probeId,null);
    }    
    public String getIcmpEchoSLAViolation(TimeObject timeObj,String probeId, IpslaReportObject tableInfo)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        String totalStatsTable=DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String timeColumn="COLLECTIONTIME";
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        // Buckets on the stats table's zone-shifted time; the same expression is the time column
        // and part of the GROUP BY.
        String groupByExpression=getGroupByExpression(totalStatsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime=getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        String displayDate=getDateFormat(totalStatsTable,timeColumn_display,timeObj.getInt("timeUnit"));
       
        // Null or empty means every probe; otherwise it adds ' and ProbeGroup.PROBE_ID=<number>'
        // after parsing the id as a long.
        String whereClause = probeIdCondition(probeId);
       
        // A null tableInfo or a PDF request gets no LIMIT; otherwise the page and length from
        // tableInfo give LIMIT offset,length.
        String limitSuffix = getLimitSuffix(tableInfo);
        // Groups by probe and bucket. successfulAttempts excludes over-threshold completions,
        // unAvailable is the error share, and overThresholds is the over-threshold share. status
        // is '3' when the over-threshold share rounds above zero and '1' at zero. Example: 100
        // attempts, 95 completions, 5 over threshold and 3 errors give 90.00, 3.00, 5.00 and '3'.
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
        
        // Returns the text unchanged in this class.
        query = constructLimitQuery(query, tableInfo);
        return query;
    
    }

	public String getIcmpEchoErrors(String probeId,TimeObject timeObj)
    {
        // Passes a null tableInfo, so the whole range is returned without LIMIT.
        return getIcmpEchoErrors(probeId, timeObj,null);
    }
    public String getIcmpEchoErrors(String probeId,TimeObject timeObj, IpslaReportObject tableInfo)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        String totalStatsTable=DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String errorsTable=DynamicTableHandler.getInstance().getErrorsTable(stTime, endTime);

        String timeColumn="COLLECTIONTIME";
        // The label is built on the stats table's time while grouping uses the errors table. The
        // join makes both times equal, so the buckets line up.
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        String groupByExpression=getGroupByExpression(errorsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime=getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        String displayDate=getDateFormat(errorsTable,timeColumn_display,timeObj.getInt("timeUnit"));
       
        String whereClause = probeIdCondition(probeId);
        String limitSuffix = getLimitSuffix(tableInfo);
        // connectionErrors is the share of attempts not covered by completions, busies, sequence
        // errors, drops, late packets or verify errors: 100 attempts with 90 completions and 4
        // drops gives 6.00. status is '3' when the completion share is below 100.00 and '1' at
        // exactly 100. Errors and stats rows join on probe and time, and COLLECTORTYPE_ID must
        // equal 1.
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
        nfLogger.finer("Top Error Query ::"+qry);
        return qry;
    }
    
    public String getRttGraphData(String probeId,TimeObject timeObj)
    {
        // Passes a null tableInfo, so no LIMIT is applied.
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
       
        String whereClause = probeIdCondition(probeId);
        String limitSuffix = getLimitSuffix(tableInfo);
        // Per probe and bucket, Avg is SUM(AVERAGE) over the row count, and Min and Max come from
        // MINLATENCY and MAXLATENCY. status follows the RTT rule: '3' at or above rising, '2'
        // above falling, '1' at or below falling. The inner ThresholdValues join leaves out probes
        // without thresholds, and COLLECTORTYPE_ID must equal 1.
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
        // Uses the range IPSLAUtil.getLastHour returns for the zone.
        TimeObject timeObj=IPSLAUtil.getLastHour(timeZone);
        return getLatestEchoRtt(timeObj,probeId);
    }
    
    public String getLatestEchoRtt(TimeObject timeObj,String probeId)
    {
    	Timestamp stTime=timeObj.startTime;
        Timestamp endTime=timeObj.endTime;
        String rttTable=DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
        // Orders newest first and keeps one row through the limit helpers. The id is trimmed and
        // parsed as long, so null throws NullPointerException and non-digits throw
        // NumberFormatException.
        String qry = "select "
                + getLimitPrefix(1)
                + " MAXLATENCY as maxRtt,AVERAGE as avgRtt,MINLATENCY as minRtt,COLLECTIONTIME from "
                +rttTable+" where ( "
              	+ rttTable + ".COLLECTIONTIME >= '" + stTime
              	+ "' and " + rttTable + ".COLLECTIONTIME <= '"
              	+ endTime + "' and PROBE_ID = "+Long.parseLong(probeId.trim())+" ) ORDER BY COLLECTIONTIME DESC "+getLimitSuffix(1) + "";
        return qry;
    }

    public String getLatestRttSLAViolation(String probeId,String timeZone)
    {
        // Same last-hour wrapper as getLatestEchoRtt.
        TimeObject timeObj=IPSLAUtil.getLastHour(timeZone);
        return getLatestRttSLAViolation(timeObj,probeId);
    }

	
	public String getLatestRttSLAViolation(TimeObject timeObj,String probeId) 
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String limitSuffix = getLimitSuffix(1);
		// Groups by collection time, orders newest first and keeps one row, so both percentages
		// describe only the latest sample in range. toProbeIdLiteral leaves digit strings bare and
		// quotes anything else.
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
		// The display label uses the timeZone argument, while the grouping below uses timeObj's
		// zone.
		String addDateStr=TimeZoneUtil.addOffsetToDateQuery(errorsTable+"."+timeColumn, NetFlowUtil.dbType, timeZone);
		String timeColumn_display = "MIN(" + addDateStr + ")";
		String groupByExpression=getGroupByExpression(errorsTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String displayDate = getDateFormat(errorsTable, timeColumn_display, timeObj.getInt("timeUnit"));
        // One row per bucket of the VoIP errors table for one probe. It sums MIA, out-of-sequence,
        // late-arrival, internal-error and busy counts, plus successful and failed operations from
        // the stats rows joined on probe and time. Ordered by each bucket's first collection time.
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

		// Only single quotes are doubled; a null name leaves the WHERE starting with the time
		// test.
		String whereClause = srcName != null ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+srcName.replace("'", "''")+"' and ":"";
		// Groups by source, counting distinct call paths and returning the average and minimum
		// AVG_MOS. Sorting by ascending average puts the five lowest-scoring sources first. The
		// time label is getDateFormat with unit 10, the hour of the earliest zone-shifted sample.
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
		// Only samples whose AVG_MOS/100 lies in [0, 3.0) count: a stored 290 counts, 300 does
		// not. Each source row gives the number of distinct call paths with at least one such
		// sample, ordered by that count ascending, with no row limit.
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
		// A null sourceId stays null and ends up as the quoted text 'null', which matches no
		// source.
		String safeSourceId = sourceId == null ? null : escapeLiteral(sourceId);
		// Category uses the mean MOS over 100: '1' at 4.0 or above, '2' at 3.0 or above, '3' from
		// 0. Example: mean 350 gives 3.5 and '2'. mosAvg is rounded to a whole number, and rows
		// sort ascending, so the five lowest paths of that source come first.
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
		// Passes a null tableInfo, which reaches only constructLimitQuery.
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
		String whereClause = probeIdCondition(probeId);
		// limitSuffix stays empty, so the text carries no LIMIT; tableInfo reaches only
		// constructLimitQuery, which returns the text unchanged here.
		String limitSuffix = "";
		
		 // totalPacketsSent is completions times 1000. status and packetLossDSStatus grade the SD
		 // and DS average loss percentage against the packet-loss thresholds: '3' at or above
		 // rising, '1' at or below falling, '2' in between. Example: rising 5, falling 1 and an
		 // average of 0.8 give '1'. SD, DS, errors and stats rows must all exist for the same
		 // probe and time.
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
		
		// Only a non-empty probeId adds a filter; toProbeIdLiteral keeps digit strings bare.
		if(probeId != null && !probeId.equals("")){
    	whereClause = " and "+totalStatsTable+".PROBE_ID="+ toProbeIdLiteral(probeId);
    }
		
		// Grouping follows timeObj's unit, while the time label is getDateFormat with unit 10, the
		// hour of the earliest shifted sample. busy and internalErrors are SYSTEM_BUSY and
		// INTERNAL_ERRORS as shares of attempts, beside the success and failure shares.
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
  	// Null arguments stay null and become the quoted text 'null'; otherwise quotes are doubled by
  	// escapeLiteral.
  	String safeType = type == null ? null : escapeLiteral(type);
  	String safeName = name == null ? null : escapeLiteral(name);
  	// A prefix search: the name gets a trailing %, so core matches display names beginning with
  	// core. A % or _ inside the name still acts as a wildcard, because escapeLiteral leaves them
  	// alone.
  	String qry = "select concat(NetFlow_Router.ROUTER_DISPLAYNAME,' - ',TARGETNAME) as SearchName,TARGETNAME,PROBE_ID from Collector join Source on Source.SOURCE_ID=Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join ProbeGroup on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID join CollectorType on CollectorType.COLLECTORTYPE_ID= Collector.COLLECTORTYPE_ID where "+
  		"COLLECTORTYPE='"+safeType+"' and NetFlow_Router.ROUTER_DISPLAYNAME like '"+safeName+"%';";
  	return qry;
  }
  
  public String getTotalRowCountQry(String qry)
  {
    // Captures from the first FROM up to the last GROUP BY, then the grouping expression up to the
    // last ORDER BY. For select a from T group by X order by Y LIMIT 0,10 it yields group 1 ' from
    // T' and group 2 ' X ', and the LIMIT is dropped. Matching is case-insensitive, and . does not
    // cross newlines.
    String regEx = "(\\s+from\\s+.*)?\\s+group by(\\s+.*)?(?:order\\s+by)";
    Pattern pattern = Pattern.compile(regEx,Pattern.CASE_INSENSITIVE);
    Matcher matcher = pattern.matcher(qry);
    if(matcher.find()) {
      String fromTables = matcher.group(1);
      String groupByExpression = matcher.group(2);
      // Counting distinct grouping values gives the number of groups the original query returns,
      // which a pager needs as its total.
      String selectTotalRows = "select COUNT(DISTINCT "+ groupByExpression +") as totalRows ";
      String qrySuffix = ";";
      StringBuffer countQry = new StringBuffer();
      countQry.append(selectTotalRows);
      countQry.append(fromTables);
      countQry.append(qrySuffix);
      countQry.toString();
      return countQry.toString();
    }
    // With no GROUP BY, every row of the FROM part up to ORDER BY is counted; the select list,
    // ordering and limit are dropped.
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
    // Returns null when the query has no ORDER BY, so callers must handle a missing count query.
    return null;
  }
  
  public String getVoipRTTHistory(TimeObject timeObj, String probeId)
  {
    return getVoipRTTHistory(timeObj, probeId, null);
  }

  private static String toProbeIdLiteral(String probeId)
  {
    // Null yields the bare keyword null.
    if(probeId == null) {
      return "null";
    }
    String trimmed = probeId.trim();
    // Digits with an optional minus go in bare after trimming: ' 42 ' gives 42. Anything else is
    // quoted with quotes doubled, using the untrimmed value: x'y gives 'x''y'.
    if(trimmed.matches("-?\\d+")) {
      return trimmed;
    }
    return "'" + probeId.replace("'", "''") + "'";
  }
 
    /**
     * Method to generate ipsla round trip time query 
     * @param timeObj
     * @param tableInfo 
     * @return String
     */
        public String getVoipRTTHistory(TimeObject timeObj, String probeId, IpslaReportObject tableInfo){
            
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            
            String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
            String timeColumn = "COLLECTIONTIME";
            String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
            String timeColumn_display = "MIN("+addDateStr+")";
            String groupByExpression = getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
            String displayDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
            String limitSuffix = getLimitSuffix(tableInfo);	
            String whereClause = probeIdCondition(probeId);
            // Groups by probe and bucket of the jitter table, rounding min, max and average RTT to
            // whole numbers. status grades the bucket average and maxRTTStatus the bucket maximum
            // on the RTT rule: '3' at or above rising, '2' above falling, '1' otherwise. The inner
            // ThresholdValues join leaves out probes without thresholds.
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
            // The bucket expression is selected as time, but the GROUP BY below uses the raw
            // collection time instead.
            String groupByExpression = getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
            String displayDate = getDateFormat(voipJitterTable,timeColumn_display,timeObj.getInt("timeUnit"));
            // Groups by probe and raw collection time, so each sample is its own row while time
            // and displayDate carry its bucket. minMOS and maxMOS average the MIN_MOS and MAX_MOS
            // columns over 100. Category uses the 4.0, 3.0 and 0 cut points, so an average of 380
            // gives 3.8 and '2'.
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
            // Passes a null tableInfo, so no LIMIT is added.
            return getCallPathLatencyHistory(timeObj, probeId, null);
        }
        
        public String getCallPathLatencyHistory(TimeObject timeObj, String probeId, IpslaReportObject tableInfo){
            
            Timestamp stTime = timeObj.startTime; 
            Timestamp endTime = timeObj.endTime;
            DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
            String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime,endTime);
            String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime,endTime);
            String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterSD+".COLLECTIONTIME", NetFlowUtil.dbType, timeObj.getTimeZone());
            String timeColumn_display = "MIN("+addDateStr+")";
            String displayDate = getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
            String limitSuffix = getLimitSuffix(tableInfo);		
            String whereClause = probeIdCondition(probeId);
            String groupByExpression = getGroupByExpression(voipJitterSD, "COLLECTIONTIME", timeObj.getInt("timeUnit"), timeObj.getTimeZone());
           
             // SD rows join DS rows of the same probe and time, so a sample counts only when both
             // directions exist. Four statuses grade the SD average, SD maximum, DS average and DS
             // maximum one-way latency against the latency thresholds: '3' at or above rising, '1'
             // at or below falling, '2' in between. Loss percentages are rounded to two places.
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
            // One probe, no thresholds, one-way latency from the SD table per bucket, with buckets
            // ordered by average latency rather than time. The id is trimmed and must parse as a
            // long.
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
            // Same as the SD variant on the DS table, but with buckets in time order.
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
            // Passes a null tableInfo, so no LIMIT is added.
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
            String whereClause = probeIdCondition(probeId);
            String timeColumn = "COLLECTIONTIME";
            String groupByExpression = getGroupByExpression(voipJitterSD, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
    
            // maxVal carries the average negative jitter and minVal the average positive jitter,
            // first for SD and then for DS. Status and avgJitterDSStatus grade the SD and DS
            // average jitter against the jitter thresholds: '3' at or above rising, '1' at or
            // below falling, '2' in between.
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
                    qry = constructLimitQuery(qry, tableInfo);
                    return qry;

    }

	private static String probeIdLiteral(String probeId) {
		// Parses without trimming, so ' 42' throws NumberFormatException, and a null id throws
		// NumberFormatException too.
		return String.valueOf(Long.parseLong(probeId));
	}

	public String getJitterHistorySD(TimeObject timeObj, String probeId) {
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String groupByExpression = getGroupByExpression(voipJitterSD,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		// maxVal is the average negative jitter times -1, which flips its sign. minVal is the
		// average positive jitter and avgVal the overall average, per bucket of the SD table, in
		// time order.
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
		// Same per-bucket jitter query on the DS table.
		String qry = "select MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,AVG(AVG_NEGATIVE_JITTER) * -1 as maxVal,AVG(AVG_POSITIVE_JITTER) as minVal,AVG(AVG_JITTER) as avgVal from "+voipJitterDS+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterDS+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ProbeGroup.PROBE_ID="+probeIdLiteral(probeId)+" group by "+groupByExpression+" ORDER BY COLLECTIONTIME";
		return qry;
	}

	public String getMOSForAllSourceRouters(TimeObject timeObj, String probeId,String timeZone) {
		// No tableInfo and no router name, so all sources are included and no LIMIT is added.
		return this.getMOSForAllSourceRouters(timeObj, probeId, null, null, timeZone);
	}

	public String getMOSForAllSourceRouters(TimeObject timeObj, String probeId,String srcName,String timeZone) {
		return this.getMOSForAllSourceRouters(timeObj, probeId, null, srcName, timeZone);
	}

	private int getMOSTimeUnit(long differ){

		// Picks a display unit from the span in ms: over 604,800,000 gives 5, over 86,400,000
		// gives 7, otherwise 10. Example: a three-day span of 259,200,000 gives 7, and exactly
		// seven days still gives 7.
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
		// This derived unit drives only the two labels. Grouping below still uses timeObj's
		// timeUnit and the timeZone argument.
		int timeUnit = getMOSTimeUnit(endTime.getTime() - stTime.getTime());
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);

		String timeColumn =  "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeZone);
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeZone);
		String displayDate = getDateFormat(voipJitterTable, timeColumn_display, timeUnit);
		String timeWithDate = getDateFormatFull(timeColumn_display,timeUnit);
		String limitSuffix = getLimitSuffix(tableInfo);
		String wherePart = probeIdCondition(probeId);
		String routerNameCond = "";
		if(srcName != null  ){
			// quotes in the router name are doubled so they stay inside the SQL literal
			routerNameCond = "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeLiteral(srcName)+"' and ";
		}
		// Groups by source and bucket. minMOS is the lowest AVG_MOS, maxMOS the average of MAX_MOS
		// and avgMOS the mean, all divided by 100. Category grades the lowest average: a
		// MIN(AVG_MOS) of 320 gives 3.2 and '2'. An optional router name and probe filter narrow
		// the rows.
		String qry = "select "+displayDate+" as displayDate,"+timeWithDate+" as timeWithDate,"+
				"MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,"
				+ "MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,"
				+ "COUNT(collectiontime)," +
				"ROUND(MIN(AVG_MOS)/100"+roundFunc+",2) as minMOS,ROUND(AVG(MAX_MOS)/100"+roundFunc+",2) as maxMOS,ROUND((AVG(AVG_MOS))/(100)"+roundFunc+",2) as avgMOS,"
				+ "case when (MIN(AVG_MOS))/(100) >= 4.0 then '"+"1"+"' else "
				+ "case when (MIN(AVG_MOS))/(100) >= 3.0 then '"+"2"+"' else "
				+ "case when (MIN(AVG_MOS))/(100) >= 0 then '"+"3"+"' end end end as Category "
				+ "from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+routerNameCond+" collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "+wherePart+" group by Source.source_id,"+groupByExpression+" order by COLLECTIONTIME "+limitSuffix+";";
		qry = constructLimitQuery(qry, tableInfo);
		return qry;
	}

	public String getMOSHistory(TimeObject timeObj, String probeId) {
		// Passes a null tableInfo, so no LIMIT is added.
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
		String wherePart = probeIdCondition(probeId);
		// MOS grading runs the other way from RTT: '1' at or above RISING_MOS, '2' above
		// FALLING_MOS, '3' at or below it. It is applied to the bucket mean as status and the
		// bucket minimum as minMOSStatus. Example: rising 4.0, falling 3.5 and a mean of 380 give
		// 3.8 and '2'.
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
		// Passes a null tableInfo, so no LIMIT is added.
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
		String wherePart = probeIdCondition(probeId);
		// Same sums as the VOIPErrorsData overload with a timeZone argument, with an optional
		// probe filter, the label from getDateFormatFull, and ordering by each bucket's first
		// time.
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
		// Counts distinct hour-of-day values that have samples, so over a range longer than a day,
		// the same hour on two days counts once.
		String monitoredHrsCount = " COUNT(DISTINCT HOUR(COLLECTIONTIME)) as  monitoredHours ";
		// Reads dbType again; an unset property throws NullPointerException here, as in
		// getInstance.
		if (System.getProperty("dbType").equalsIgnoreCase("MSSQL")) {
			monitoredHrsCount = " COUNT(DISTINCT DATEPART(hour,COLLECTIONTIME)) as  monitoredHours ";
		}
		else if (System.getProperty("dbType").equalsIgnoreCase("postgres")) {
			monitoredHrsCount = " COUNT(DISTINCT DATE_PART('hour',COLLECTIONTIME)) as  monitoredHours ";
		}
		// probeIdLiteral yields a plain number that is then wrapped in quotes; a non-numeric id
		// throws NumberFormatException.
		String qry = "select "+monitoredHrsCount+",ROUND(1.0*(100 * SUM("+totalStatsTable+".TOTALCOMPLETIONS))/SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) as completionPerc from "+totalStatsTable+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID='"+probeIdLiteral(probeId)+"' group by PROBE_ID;";
		nfLogger.finer("todays availability Query ::"+qry);
		return qry;
	}

	public String getLatestOperationStatus (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		// Returns one completion percentage per stats row in the last hour rather than an
		// aggregate, so the caller picks the row it needs.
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
		// Newest sample first, one row; probeIdLiteral throws on ids that are not plain digits.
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
		// Same latest-value pattern on the DS table.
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
		// Latest AVG_RTT from the main jitter table, one row, newest first.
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
		// Latest SD one-way latency, one row, newest first.
		String qry = "select "+getLimitPrefix(1)+" AVG_OWLATENCY as avgLatency from "+voipJitterSD+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdLiteral(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
		return qry;
	}

	public String getLatestPacketLossSD (String probeId, String timeZone) {
		TimeObject timeObj = IPSLAUtil.getLastHour(timeZone);
		return this.getLatestPacketLossSD(timeObj, probeId);
	}
    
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
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String timeColumn="COLLECTIONTIME";
        String limitSuffix = this.getLimitSuffix(1);
        // Trims before parsing, so surrounding spaces are accepted, but a null id throws
        // NullPointerException.
        long probeIdVal = Long.parseLong(probeId.trim());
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
		// The span-derived unit is used only for the label; the bucket uses timeObj's unit and
		// zone.
		int timeUnit = getMOSTimeUnit(endTime.getTime()-stTime.getTime());
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn="COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn,NetFlowUtil.dbType, timeZone);
		String groupByExpression = this.getGroupByExpression(voipJitterTable, timeColumn, timeObj.getInt("timeUnit"), timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")"; 
		String displayDate = this.getDateFormat(voipJitterTable, timeColumn_display, timeUnit); 
		long sourceIdVal = Long.parseLong(sourceId.trim());
		// mosAvg averages MIN_MOS and MAX_MOS over 100: values 400 and 420 from one sample give
		// 820/200 = 4.1 and Category '1'. Each row is one probe and bucket of the given source.
		// sourceId must parse as a long, and the number is then quoted.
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
		 
	 	// Per source, minMOS and maxMOS are column means, and Avg is the midpoint of MIN_MOS and
	 	// MAX_MOS over 100, with the same 4.0 and 3.0 categories. Ascending order puts the five
	 	// lowest sources first.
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
        
        // One row per call path over the SD table, with whole-number jitter and latency averages
        // and two-place loss.
        String qry = "select MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+
                "MIN(Target.TARGET_ID) as TARGET_ID,ROUND(AVG(AVG_JITTER)"+this.roundFunc+",0) as avgJitterVal,"+
                "ROUND(AVG(PACKETLOSS_PERC)"+this.roundFunc+",2) as packetLossPerc,ROUND(AVG(AVG_OWLATENCY)"+this.roundFunc+",0) as avgOWLatency,";
                // These fixed cut points do not read ThresholdValues: average jitter above 20
                // gives '3', below 2 gives '1', anything else '2'.
                qry = qry + " case when  AVG(AVG_JITTER) > 20 then '"+"3"+"' else case when AVG(AVG_JITTER) < 2 then '"+"1"+"' else case when AVG(AVG_JITTER) >= 2 then '"+"2"+"' end end end as avgJitterStatus,";
                // Latency above 119 gives '3', below 10 gives '1', otherwise '2'; an average of 60
                // gives '2'.
                qry = qry + " case when  AVG(AVG_OWLATENCY) > 119 then '"+"3"+"' else case when AVG(AVG_OWLATENCY) < 10 then '"+"1"+"' else case when AVG(AVG_OWLATENCY) >= 10 then '"+"2"+"' end end end as avgOWLatencyStatus,";
                // Loss above 1 gives '3', exactly 0 gives '1', anything above 0 up to 1 gives '2'.
                // Rows sort by rounded average jitter, highest first.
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
    	// Passes a null router name, so every source is ranked.
    	return getTopCallPathsByJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByJitter(TimeObject timeObj,String srcName){
    	return getTopCallPathsByJitter(timeObj,5,srcName); // top 5 by default
    }
    public String getTopCallPathsByJitter(TimeObject timeObj,int limit,String srcName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        // Holds the SD jitter table name despite the variable name.
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String whereClause = getSrcWhereClause(srcName);
        // Per probe, this returns the minimum, maximum and rounded average of AVG_JITTER. Status
        // grades the average and maxValStatus the highest sample against the jitter thresholds:
        // '3' at or above rising, '1' at or below falling, '2' in between. The highest rounded
        // average comes first.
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
    	// Passes a null router name, so every source is ranked.
    	return getTopCallPathsByPosJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByPosJitter(TimeObject timeObj,String srcName){
    	return getTopCallPathsByPosJitter(timeObj,5,srcName); // top 5 by default
    }
    public String getTopCallPathsByPosJitter(TimeObject timeObj,int limit,String srcName)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime); 
        String whereClause = getSrcWhereClause(srcName);
        // Same ranking over the video SD table using positive jitter. minVal and maxVal come from
        // MIN_POS_JITTER and MAX_POS_JITTER, while both statuses grade AVG_POS_JITTER, its mean
        // and its maximum, against the jitter thresholds.
        String qry = "select  "+this.getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+videoSDTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_POS_JITTER) minVal,MAX(MAX_POS_JITTER) maxVal,ROUND(AVG(AVG_POS_JITTER)"+this.roundFunc+",0) as avgVal," +
        		"case when  AVG(AVG_POS_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when AVG(AVG_POS_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when AVG(AVG_POS_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as Status," +
        		"case when  MAX(AVG_POS_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '"+"3"+"' else case when MAX(AVG_POS_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '"+"1"+"' else case when MAX(AVG_POS_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '"+"2"+"' end end end as maxValStatus" +
        		" from "+ videoSDTable +" join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+whereClause+" COLLECTIONTIME >= '" +stTime +"' and COLLECTIONTIME <= '"+ endTime +"' group by "+videoSDTable+".PROBE_ID ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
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
    	// Passes a null router name, so every source is ranked.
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
        // Same ranking over the video SD table using negative jitter columns, graded against the
        // same rising and falling jitter thresholds.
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
    	// Passes a null router name, so every source is ranked.
    	return getTopCallPathsByIPDVJitter(timeObj,limit,null);
    }
    public String getTopCallPathsByIPDVJitter(TimeObject timeObj,String srcName){
    	return getTopCallPathsByIPDVJitter(timeObj,5,srcName); // by default it always takes top 5
    }
  

//----------------------- Topn Queries --------------------------//

    public String getTopCallPathsByIPDVJitter(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

    String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
    String whereClause = getSrcWhereClause(srcName);
    // Ranks by AVG_IA_OUT_JITTER against the RISING_IJ and FALLING_IJ thresholds with the same
    // three bands, highest rounded average first. No min or max column is selected here.
    String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append("  COLLECTORNAME").append(" , ")
            .append(videoSDTable)
            .append(".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,ROUND(AVG(AVG_IA_OUT_JITTER)").append(roundFunc).append(",0) as avgVal").append(",case when ").append(" AVG(AVG_IA_OUT_JITTER) >= MIN(ThresholdValues.RISING_IJ) then '").append("3").append("' else case when AVG(AVG_IA_OUT_JITTER) <= MIN(ThresholdValues.FALLING_IJ) ").append("  then '").append("1").append("' else case when AVG(AVG_IA_OUT_JITTER) > MIN(ThresholdValues.FALLING_IJ) then '").append("2").append("' end end end as ").append("Status").append(",case when ").append(" MAX(AVG_IA_OUT_JITTER) >= MIN(ThresholdValues.RISING_IJ) then '").append("3").append("' else case when MAX(AVG_IA_OUT_JITTER) <= MIN(ThresholdValues.FALLING_IJ) ").append("  then '").append("1").append("' else case when MAX(AVG_IA_OUT_JITTER) > MIN(ThresholdValues.FALLING_IJ) then '").append("2").append("' end end end as ").append("maxValStatus"
            ).append(" from ").append(videoSDTable).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(videoSDTable).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
            .append(" join Target on Target.TARGET_ID = ").append("ProbeGroup.TARGET_ID")
            .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID"
            ).append(" where ").append(whereClause)
            .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
            .append(" group by ").append(videoSDTable).append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
            .append(getLimitSuffix(limit)).append(" ").toString();
        nfLogger.finer("IPDVJitter Query ::" + qry);

    return qry;
  }


    public String getTopCallPathsByLatency(TimeObject timeObj,int limit){
      // Passes a null router name, so every source is ranked.
      return getTopCallPathsByLatency(timeObj, limit, null);
    }

    public String getTopCallPathsByLatency(TimeObject timeObj,String srcName){
        return getTopCallPathsByLatency(timeObj, 5, srcName);
    }

    public String getTopCallPathsByLatency(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


    String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
    String whereClause = getSrcWhereClause(srcName);
    // Ranks call paths by SD one-way latency. Status grades the average and maxValStatus the
    // maximum against the latency thresholds: '3' at or above rising, '1' at or below falling, '2'
    // in between. Highest average comes first.
    String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_OWLATENCY) as minVal,MAX(MAX_OWLATENCY) as maxVal,ROUND(AVG(AVG_OWLATENCY)").append(roundFunc).append(",0) as avgVal").append(", case when ").append(" AVG(AVG_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when AVG(AVG_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when AVG(AVG_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("Status").append(",case when ").append(" MAX(MAX_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when MAX(MAX_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when MAX(MAX_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("maxValStatus"
            ).append(" from ").append(voipJitterSD).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(voipJitterSD).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
                .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
        .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" where ").append(whereClause)
            .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
            .append(" group by ").append(voipJitterSD)
            .append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
            .append(getLimitSuffix(limit)).append(" ").toString();
        nfLogger.finer("Latency Query ::" + qry);
     return qry;
    }


    public String getTopCallPathsByVideoLatency(TimeObject timeObj,int limit){
        // Passes a null router name, so every source is ranked.
        return getTopCallPathsByVideoLatency(timeObj, limit, null);
    }

    public String getTopCallPathsByVideoLatency(TimeObject timeObj,String srcName){
        return getTopCallPathsByVideoLatency(timeObj, 5, srcName);
    }

    public String getTopCallPathsByVideoLatency(TimeObject timeObj,int limit,String srcName){
      Timestamp stTime = timeObj.startTime;
      Timestamp endTime = timeObj.endTime;


      String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime, endTime);
      String whereClause = getSrcWhereClause(srcName);
      // Same latency ranking over the video SD table using the OWTT columns, graded against the
      // same latency thresholds.
      String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
              .append(" COLLECTORNAME ").append(" , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_OWTT) as minVal,MAX(MAX_OWTT) as maxVal,ROUND(AVG(AVG_OWTT)").append(roundFunc).append(",0) as avgVal").append(", case when ").append(" AVG(AVG_OWTT) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when AVG(AVG_OWTT) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when AVG(AVG_OWTT) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("Status").append(",case when ").append(" MAX(MAX_OWTT) >= MIN(ThresholdValues.RISING_LATENCY) then '").append("3").append("' else case when MAX(MAX_OWTT) <= MIN(ThresholdValues.FALLING_LATENCY) ").append(" then '").append("1").append("' else case when MAX(MAX_OWTT) > MIN(ThresholdValues.FALLING_LATENCY) then '").append("2").append("' end end end as ").append("maxValStatus"
              ).append(" from ").append(videoSDTable).append(" join ProbeGroup")
              .append(" on ProbeGroup.PROBE_ID = ").append(videoSDTable).append(".PROBE_ID")
              .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
              .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
              .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
              .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
          .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" where ").append(whereClause)
              .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
              .append(" group by ").append(videoSDTable)
              .append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
              .append(getLimitSuffix(limit)).append(" ").toString();
      return qry;
    }

    public String getTopCallPathsByMOS(TimeObject timeObj,int limit){
      // Passes a null router name, so every source is ranked.
      return getTopCallPathsByMOS(timeObj, limit, null);
    }

    public String getTopCallPathsByMOS(TimeObject timeObj,String srcName){
        return getTopCallPathsByMOS(timeObj, 5, srcName);
    }

    public String getTopCallPathsByMOS(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


    String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
    String whereClause = getSrcWhereClause(srcName);
    // MOS values are divided by 100 and rounded to one place. Status grades the average and
    // minValStatus the minimum with the reversed MOS rule: '1' at or above rising, '2' above
    // falling, '3' otherwise. Sorting by average descending lists the best-scoring paths first.
    String qry =new StringBuilder().append("select  ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , ").append("MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,ROUND(MIN(MIN_MOS/100)")
            .append(roundFunc).append(",1) minVal,ROUND(MAX(MAX_MOS/100)").append(roundFunc).append(",1) maxVal,ROUND(AVG(AVG_MOS)/100").append(roundFunc).append(",1) as avgVal,")
            .append("case when").append(" AVG(AVG_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '").append("1").append("' else case when ")
            .append(" AVG(AVG_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '").append("2").append("' else case when AVG(AVG_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '")
            .append("3").append("' end end end as ").append("Status").append(",case when").append(" MIN(MIN_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '").append("1").append("' else case when ")
            .append(" MIN(MIN_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '").append("2").append("' else case when MIN(MIN_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '")
            .append("3").append("' end end end as ").append("minValStatus")
            .append("  from ").append(voipJitterTable).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(voipJitterTable).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
            .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
        .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" where ").append(whereClause)
            .append(" COLLECTIONTIME >= '").append(stTime).append("' and COLLECTIONTIME <= '").append(endTime).append("'")
            .append(" group by ").append(voipJitterTable)
            .append(".PROBE_ID").append(" ORDER BY avgVal desc ").append(" ")
            .append(getLimitSuffix(limit)).append(" ").toString();
     return qry;
    }

    public String getTopCallPathsByPacketLoss(TimeObject timeObj,int limit){
      // Passes a null router name, so every source is ranked.
      return getTopCallPathsByPacketLoss(timeObj, limit, null);
    }

    public String getTopCallPathsByPacketLoss(TimeObject timeObj,String srcName){
        return getTopCallPathsByPacketLoss(timeObj, 5, srcName);
    }

    public String getTopCallPathsByPacketLoss(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


     String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);
        String timeColumn = "COLLECTIONTIME";
        getGroupByExpression(voipJitterSD, timeColumn, (timeObj.getInt("timeUnit")), timeObj.getTimeZone());

    String whereClause = getSrcWhereClause(srcName);
    // totalPackets is completions times 1000. Status grades the average loss percentage and
    // maxValStatus the maximum against the packet-loss thresholds. SD and stats rows join on probe
    // and time, and the highest average loss comes first.
    String qry =new StringBuilder().append("select ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , ").append("MIN(").append(voipJitterSD)
            .append(".PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(PACKETLOSS_PERC) as minVal,MAX(PACKETLOSS_PERC) as maxVal,ROUND(AVG(PACKETLOSS_PERC)").append(roundFunc).append(",2) as avgVal,(SUM(TOTALCOMPLETIONS)*1000) as totalPackets,")
            .append(" case when ").append("").append(" (AVG(PACKETLOSS_PERC)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
            .append("(AVG(PACKETLOSS_PERC)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(AVG(PACKETLOSS_PERC)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
            .append("2").append("' end end end as ").append("Status,")
            .append(" case when ").append("").append(" (MAX(PACKETLOSS_PERC)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
            .append("(MAX(PACKETLOSS_PERC)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(MAX(PACKETLOSS_PERC)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
            .append("2").append("' end end end as ").append("maxValStatus")
            .append(" from ").append(voipJitterSD).append(" join ProbeGroup")
            .append(" on ProbeGroup.PROBE_ID = ").append(voipJitterSD).append(".PROBE_ID")
            .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
            .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
            .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
            .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
        .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" join ").append(totalStatsTable)
            .append(" on ( ").append(totalStatsTable).append(".PROBE_ID = ").append(voipJitterSD).append(".PROBE_ID").append(" and ")
            .append(totalStatsTable).append(".COLLECTIONTIME = ").append(voipJitterSD)
            .append(".COLLECTIONTIME) where ").append(whereClause).append(" ").append(voipJitterSD).append(".COLLECTIONTIME >= '")
            .append(stTime).append("' and ").append(voipJitterSD).append(".COLLECTIONTIME <= '").append(endTime)
            .append("' group by ProbeGroup.PROBE_ID order by avgVal").append(" desc ").append(getLimitSuffix(limit)).append(" ").toString();
    return qry;
    }

    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,int limit){
        // Passes a null router name, so every source is ranked.
        return getTopCallPathsByVideoPacketLoss(timeObj, limit, null);
    }

    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,String srcName){
        return getTopCallPathsByVideoPacketLoss(timeObj, 5, srcName);
    }

    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,int limit,String srcName){
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;


      String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
      String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable(stTime, endTime);
        String timeColumn = "COLLECTIONTIME";
        getGroupByExpression(videoDataTable, timeColumn, (timeObj.getInt("timeUnit")), timeObj.getTimeZone());

        String whereClause = getSrcWhereClause(srcName);
        // avgVal holds the summed lost-packet count, not a mean, and Status grades that sum while
        // maxValStatus grades the largest single count. Rows with the most lost packets come
        // first.
        String qry =new StringBuilder().append("select ").append(getLimitPrefix(limit)).append(" MIN(Collector.COLLECTORNAME) as")
            .append(" COLLECTORNAME ").append(" , ").append("MIN(").append(videoDataTable)
                .append(".PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(TOTAL_PKT_LOST) as minVal,MAX(TOTAL_PKT_LOST) as maxVal,ROUND(SUM(TOTAL_PKT_LOST)").append(roundFunc).append(",2) as avgVal,(SUM(TOTALCOMPLETIONS)*1000) as totalPackets,")
                .append(" case when ").append("").append(" (SUM(TOTAL_PKT_LOST)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
                .append("(SUM(TOTAL_PKT_LOST)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(SUM(TOTAL_PKT_LOST)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
                .append("2").append("' end end end as ").append("Status,")
                .append(" case when ").append("").append(" (MAX(TOTAL_PKT_LOST)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '").append("3").append("' else case when ")
                .append("(MAX(TOTAL_PKT_LOST)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '").append("1").append("' else case when ").append("(MAX(TOTAL_PKT_LOST)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '")
                .append("2").append("' end end end as ").append("maxValStatus")
                .append(" from ").append(videoDataTable).append(" join ProbeGroup")
                .append(" on ProbeGroup.PROBE_ID = ").append(videoDataTable).append(".PROBE_ID")
                .append(" join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID")
                .append(" join Source on Source.SOURCE_ID = Collector.SOURCE_ID")
                .append(" join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID")
                .append(" join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID")
            .append(" join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID").append(" join ").append(totalStatsTable)
                .append(" on ( ").append(totalStatsTable).append(".PROBE_ID = ").append(videoDataTable).append(".PROBE_ID").append(" and ")
                .append(totalStatsTable).append(".COLLECTIONTIME = ").append(videoDataTable)
                .append(".COLLECTIONTIME) where ").append(whereClause).append(" ").append(videoDataTable).append(".COLLECTIONTIME >= '")
                .append(stTime).append("' and ").append(videoDataTable).append(".COLLECTIONTIME <= '").append(endTime)
                .append("' group by ProbeGroup.PROBE_ID order by avgVal").append(" desc ").append(getLimitSuffix(limit)).append(" ").toString();
        nfLogger.finer("PacketLoss Query ::" + qry);

    return qry;
    }

    public String getViolationsPercentageQry(String statsTable, String tableName, TimeObject timeObj)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        // X sums each violation counter per probe over the range in tableName; Y counts the
        // probe's rows in statsTable. Each column is X's sum over Y's count times 100, and NULLIF
        // turns a zero count into null so the result is null rather than a division error.
        // Example: 3 violations over 60 stats rows give 5. BETWEEN includes both ends.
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

        // Validated before it is spliced into both the SUM and the WHERE; an invalid name throws
        // before any SQL is built.
        fieldName = columnName(fieldName);
        // Ranks the top ten probes by the summed field, counting only rows where the field is
        // above zero, largest sum first.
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
        // The column name is checked by columnName and the id parsed by probeIdValue; the newest
        // row comes first, and only one row is kept.
        String qry = "select "+getLimitPrefix(1)+" "+columnName(fieldName)+"  from "+videoSDTable+" where COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and PROBE_ID="+probeIdValue(probeId)+" ORDER BY COLLECTIONTIME DESC "+limitSuffix+"";
        return qry;
    }

    public String getLatestVideoLatencySD(TimeObject timeObj, String probeId)
    {
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;

        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);

        String limitSuffix = getLimitSuffix(1);
        // Latest video one-way time for the probe, one row.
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
        
        // maxVal is the average negative jitter times -1, minVal the average positive jitter,
        // avgVal the combined average, per bucket in time order.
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
        // Averages the named column per bucket for one probe; the name must pass columnName.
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
        // Per bucket, returns the maximum, minimum and average one-way time of one probe from the
        // video SD table.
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

        if(probeId != null && (!probeId.equals("")))
        {
            whereClause = " and "+totalStatsTable+".PROBE_ID="+probeIdValue(probeId);
        }

                // NULLIF guards every divisor, so buckets with zero attempts give null
                // percentages. internalErrors is ERRORS from the video data table over attempts,
                // and the label is the hour of the earliest raw collection time.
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

        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(errorsTable + "." + timeColumn, NetFlowUtil.dbType, timeZone);

        String timeColumn_display = "MIN(" + addDateStr + ")";


        String groupByExpression =  this.getGroupByExpression(errorsTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String dateAndTime = this.getDateFormatFull(timeColumn_display,timeObj.getInt("timeUnit"));
        this.getDateFormat(timeColumn_display,timeObj.getInt("timeUnit"));

        // A negative limit returns an empty string, so this query carries no LIMIT.
        String limitSuffix = getLimitSuffix(-1);

        String thresholdTable = "ThresholdValues";

        // packet loss status: 1 at or below the falling threshold, 2 in between, 3 at or above the rising threshold
        String statusGood    = "1";

        String statusFair    = "2";

        String statusPoor    = "3";

        String whereClause = this.probeIdCondition(probeId);

        // Groups by probe and bucket of the video data table. Packets sent is completions times
        // 1000, beside the lost, skipped, late and out-of-sequence sums. status compares the
        // average lost count to the packet-loss thresholds.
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
									"when AVG(TOTAL_PKT_LOST) >= MIN("+thresholdTable+".RISING_PACKETLOSS) then '"+statusPoor+"' " +
									"else case " +
									"when AVG(TOTAL_PKT_LOST) <= MIN("+thresholdTable+".FALLING_PACKETLOSS)  then '"+statusGood+"' " +
									"else case " +
									"when AVG(TOTAL_PKT_LOST) > MIN("+thresholdTable+".FALLING_PACKETLOSS) then '"+statusFair+"' " +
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
        // Totals for one probe over the whole range. probeIdValue's number is written inside
        // quotes.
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
        // are grouped by the same format applied to COLLECTIONTIME.
        getGroupByExpression(voipJitterTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        getDateFormat(voipJitterTable,timeColumn_display,timeObj.getInt("timeUnit"));

        // dateFormat pattern 1 formats as %m, so rows are calendar months of the raw collection
        // time, and the same month of two years shares a row. Avg is the midpoint of MIN_MOS and
        // MAX_MOS over 100: 300 and 340 over one sample give 3.2.
        String qry = "select MIN(COLLECTIONTIME) as COLLECTIONTIME,"+dateFormat("MIN(COLLECTIONTIME)",1)+" as time,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,SUM(MIN_MOS),SUM(MAX_MOS),count(collectiontime),(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(collectiontime)*200) as Avg,"
                +"case when (MIN_MOS + MAX_MOS)/200 >= 4.0 then '1' else "
                +"case when  (MIN_MOS + MAX_MOS)/200 >= 3.0 then '2' else "
                +"case when (MIN_MOS + MAX_MOS)/200 >= 0 then '3' end end end as Category "
                +"from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' and "+voipJitterTable+".PROBE_ID = '"+probeIdValue(probeId)+"' group by "+dateFormat("COLLECTIONTIME",1)+" order by COLLECTIONTIME;";
        return qry;
    }

    private static String probeIdValue(String probeId)
    {
        // Trims, then parses; a null id throws NullPointerException and non-digits throw
        // NumberFormatException.
        return String.valueOf(Long.parseLong(probeId.trim()));
    }

    private static String columnName(String name)
    {
        // Accepts only names that start with a letter or underscore and continue with letters,
        // digits, underscores or dots. AVG_POS_JITTER passes, while a b or a null throws
        // IllegalArgumentException.
        if(name == null || !name.matches("[A-Za-z_][A-Za-z0-9_.]*"))
        {
            throw new IllegalArgumentException("Invalid column name: " + name);
        }
        return name;
    }

	public String getMinMaxMOSData(String probeId, TimeObject  timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterTable,timeColumn_display, timeObj.getInt("timeUnit"));
		// GROUP BY time names the select alias that holds the bucket expression. minMOS and maxMOS
		// are column means over 100, and Avg is their midpoint: sums 640 and 700 over two samples
		// give minMOS 3.2, maxMOS 3.5 and Avg 3.35.
		String qry = "select MIN(COLLECTIONTIME) as COLLECTIONTIME,"+groupByExpression+" as time,"+displayDate+" as displayDate,"
			+"MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,SUM(MIN_MOS)/(100*count(collectiontime)) as minMOS,"
			+"SUM(MAX_MOS)/(100*count(collectiontime)) as maxMOS,"
			+"(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(collectiontime)*200) as Avg,"
			+"case when (MIN_MOS + MAX_MOS)/200 >= 4.0 then '"+"1"+"'"
			+" else case when  (MIN_MOS + MAX_MOS)/200 >= 3.0 then '"+"2"+"'"
			+" else case when (MIN_MOS + MAX_MOS)/200 >= 0 then '"+"3"+"'"
			+" end end end as Category "
			+"from "+voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = "
			+"ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = "
			+"Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where collectiontime "
			+">= '"+stTime+"' and collectiontime <= '"+endTime+"' and "+voipJitterTable+".PROBE_ID = "+toSqlNumber(probeId)+" "
			+"group by time order by COLLECTIONTIME;";
 		return qry;
	}

	public String getJitterSDData(String probeId, TimeObject timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterSD+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterSD,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterSD,timeColumn_display, timeObj.getInt("timeUnit"));

		// Mean positive and negative jitter per bucket, each as sum over row count, ordered by the
		// bucket's first time. The probe number is quoted after parsing.
		String qry = "select "+displayDate+" as displayDate,"+groupByExpression+" as time,MIN(COLLECTIONTIME) as minTime,"
                        +"MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"
			+"sum(AVG_POSITIVE_JITTER)/count(COLLECTIONTIME) as meanPositiveJitter,"
			+"sum(AVG_NEGATIVE_JITTER)/count(COLLECTIONTIME) as meanNegativeJitter "
			+"from "+voipJitterSD+"  join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on "
			+"Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join "
			+"NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = "
			+"ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "
			+"and  "+voipJitterSD+".PROBE_ID = '"+toSqlNumber(probeId)+"' group by time order by minTime;";
 		return qry;
	}

	public String getJitterDSData(String probeId, TimeObject timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterDS+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipJitterDS,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipJitterDS,timeColumn_display, timeObj.getInt("timeUnit"));
		// Same means on the DS table, grouped by bucket with no ORDER BY.
		String qry = "select "+displayDate+" as displayDate,"+groupByExpression+" as time,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"
                        +"MIN(TARGETNAME) as TARGETNAME,"
			+"sum(AVG_POSITIVE_JITTER)/count(COLLECTIONTIME) as meanPositiveJitter,"
			+"sum(AVG_NEGATIVE_JITTER)/count(COLLECTIONTIME) as meanNegativeJitter "
			+"from "+voipJitterDS+"  join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterDS+".PROBE_ID join Collector on "
			+"Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join "
			+"NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = "
			+"ProbeGroup.TARGET_ID where collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "
			+"and  "+voipJitterDS+".PROBE_ID = '"+toSqlNumber(probeId)+"' group by time;";
 		return qry;
	}

	public String getVoipRTTData(String probeId, TimeObject  timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String voipRttTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime, endTime);
		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipRttTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());
		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(voipRttTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(voipRttTable,timeColumn_display, timeObj.getInt("timeUnit"));
		// Avg is SUM(AVERAGE) over the row count per bucket, with the maximum and minimum RTT
		// beside it.
		String qry = "select MAX(MAX_RTT) as maxRTT,ROUND(((1.0*SUM(AVERAGE))/count(collectiontime))"+roundFunc+",1) as Avg,MIN(MIN_RTT) as minRtt,"+groupByExpression+" as time,MIN(COLLECTIONTIME) as minTime,"+displayDate+" as displayDate" +
			     " from "+voipRttTable+" where ((("+voipRttTable+".COLLECTIONTIME >= '"+stTime+"') AND ("+voipRttTable+".COLLECTIONTIME <= '"+endTime+"')) AND "+
			     "("+voipRttTable+".PROBE_ID = "+toSqlNumber(probeId)+")) GROUP BY "+ groupByExpression+" ORDER BY minTime";

 		return qry;
	}

	public String getVoipPacketLossDataSD(String probeId, TimeObject timeObj)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime, endTime);

		String timeColumn = "COLLECTIONTIME";
		String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());

		String timeColumn_display = "MIN("+addDateStr+")";
		String groupByExpression = getGroupByExpression(totalStatsTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
		String displayDate = getDateFormat(totalStatsTable,timeColumn_display, timeObj.getInt("timeUnit"));

		// The loss percentage is lost packets times 100 over completions times 1000: 50 lost with
		// 10 completions gives 5000/10000 = 0.5. SD and stats rows join on probe and time.
		String packetLossQry = "select MIN("+voipJitterSD+".PROBE_ID) as PROBE_ID,"+displayDate+" as displayDate,"+groupByExpression+" as time,"+
			"(SUM(PACKETLOSS)*100)/(SUM(TOTALCOMPLETIONS)*1000) as packetLossPerc,"+
			"SUM(TOTALATTEMPTS) as TOTALATTEMPTS from "+voipJitterSD+" join "+totalStatsTable+" on ( "+
			totalStatsTable+".PROBE_ID = "+voipJitterSD+".PROBE_ID and "+totalStatsTable+".COLLECTIONTIME = "+voipJitterSD+
			".COLLECTIONTIME) where "+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"' AND "+totalStatsTable
			+".COLLECTIONTIME <= '"+endTime+"' AND "+totalStatsTable+".PROBE_ID = "+toSqlNumber(probeId)+" group by PROBE_ID,time;";
		return packetLossQry;
	}

	public String getVoipPacketLossDataDS(String probeId, TimeObject timeObj)
        {
                Timestamp stTime = timeObj.startTime;
                Timestamp endTime = timeObj.endTime;
                String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
                String voipJitterDS = DynamicTableHandler.getInstance().getVoipJitterDSTable(stTime, endTime);

                String timeColumn = "COLLECTIONTIME";
                String addDateStr = TimeZoneUtil.addOffsetToDateQuery(totalStatsTable+"."+timeColumn,NetFlowUtil.dbType,timeObj.getTimeZone());

                String timeColumn_display = "MIN("+addDateStr+")";
                String groupByExpression = getGroupByExpression(totalStatsTable,timeColumn, timeObj.getInt("timeUnit"),timeObj.getTimeZone());
                String displayDate = getDateFormat(totalStatsTable,timeColumn_display, timeObj.getInt("timeUnit"));

                // Same loss percentage using the DS table's PACKETLOSS.
                String packetLossQry = "select MIN("+voipJitterDS+".PROBE_ID) as PROBE_ID,"+displayDate+" as displayDate,"+groupByExpression+" as time,"+
                        "(SUM(PACKETLOSS)*100)/(SUM(TOTALCOMPLETIONS)*1000) as packetLossPerc,"+
                        "SUM(TOTALATTEMPTS) as TOTALATTEMPTS from "+voipJitterDS+" join "+totalStatsTable+" on ( "+
                        totalStatsTable+".PROBE_ID = "+voipJitterDS+".PROBE_ID and "+totalStatsTable+".COLLECTIONTIME = "+voipJitterDS+
                        ".COLLECTIONTIME) where "+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"' AND "+totalStatsTable
                        +".COLLECTIONTIME <= '"+endTime+"' AND "+totalStatsTable+".PROBE_ID = "+toSqlNumber(probeId)+" group by PROBE_ID,time;";

		return packetLossQry;
        }

	public String getMonitorWithOperId (String operationId)
	{
		// Matches the operation id either on the probe or on a path echo tied to it through the
		// left join. escapeSqlLiteral keeps null as null, which concatenates as the text null
		// inside the quotes.
		String qry = "select ProbeGroup.PROBE_ID from ProbeGroup left join IpPathEcho on ProbeGroup.PROBE_ID=IpPathEcho.PROBE_ID "
			+"where ProbeGroup.OPERATION_ID='"+escapeSqlLiteral(operationId)+"' or IpPathEcho.OPERATION_ID='"+escapeSqlLiteral(operationId)+"';";
		return qry;
	}

	public String getVoipOWLatencySD()
	{
		String qry = "";
		return qry;
	}

	public String getVoipOWLatencyDS()
	{
		String qry = "";
		return qry;
	}

	public String dateFormat(String timeColumn, int pattern)
	{
		String format = "";

		// Pattern 0 gives %Y-%m-%d and 1 gives %m; any other value returns an empty string, which
		// leaves nothing where the call is spliced.
		switch (pattern)
		{
			case 0: // "%Y-%m-%d";
				format = "DATE_FORMAT("+timeColumn+",'%Y-%m-%d')";
				break;
			case 1: // "%m";
				format = "DATE_FORMAT("+timeColumn+",'%m')";
				break;
			default:break;
		}
		return format;
	}

	public String getDateFormatFull(String timeColumn, int timeUnit)
	{
		String format = null;
		// Units 10 and 11 give day-month-year with the time of day, 7 gives day, short month, year
		// and weekday, 5 gives day-month-year, and 2 gives month and year. Any other unit falls
		// back to the full timestamp, so this never returns null.
		if (timeUnit == 11 || timeUnit == 10)
		{
			format = "%d-%m-%Y %H:%i:%s";
		}
		else if (timeUnit == 7)
		{
			format = "%d %b, %Y  %a";
		}
		else if (timeUnit == 5)
		{
			format = "%d-%m-%Y";
		}
		else if (timeUnit == 2)
		{
			format = "%b, %Y";
		}
		else
		{
			format = "%d-%m-%Y %H:%i:%s";
		}
		String prefix = "DATE_FORMAT("+timeColumn+",";
		String suffix = "'"+format+"')";
		return prefix+suffix;
	}

	public String getDateFormat(String timeColumn, int timeUnit)
	{
		// Delegates with an empty table name.
		return getDateFormat("",timeColumn, timeUnit);
	}

	public String getDateFormat(String table, String timeColumn, int timeUnit)
	{
		String format = null;

		// Short labels: hour for 10 and 11, weekday name for 7, day of month for 5, month name for
		// 2. Other units return null, which concatenates into a query as the text null.
		if (timeUnit == 11 || timeUnit == 10)
		{
			format = "%H";
		}
		else if (timeUnit == 7)
		{
			format = "%a";
		}
		else if (timeUnit == 5)
		{
			format = "%d";
		}
		else if (timeUnit == 2)
		{
			format = "%b";
		}
		else
		{
			return null;
		}
		String prefix = "DATE_FORMAT("+timeColumn+",";
		String suffix = "'"+format+"')";
		return prefix+suffix;
	}


	public String getTZGroupByExpression(String addDateStr, int timeUnit)
	{
		String groupByExpression = null;
		// Same buckets as getGroupByExpression, but on an expression the caller has already
		// shifted. %y-%m-%d uses a two-digit year, so each calendar day gets its own bucket.
		if (timeUnit == 11 || timeUnit == 10)
		{
			groupByExpression = "%H";
		}
		else if(timeUnit == 7 || timeUnit == 5 )
		{
			groupByExpression = "%y-%m-%d";
		}
		else if (timeUnit == 2)
		{
			groupByExpression = "%m";
		}
		else
		{
			return null;
		}

		String prefix = "DATE_FORMAT(("+addDateStr+"),";
		String suffix = "'" +groupByExpression+"')";
		return prefix + suffix;
	}

	public String getGroupByExpression(String table, String timeColumn, int timeUnit,String timeZone)
	{
		// Shifting into the user's zone first makes every bucket boundary follow local time.
		String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table+"."+timeColumn,NetFlowUtil.dbType,timeZone);
		String groupByExpression = null;
		String prefix = "";
		String suffix = "";
		// Units 10 and 11 bucket by hour of day, so the same hour on different days shares one
		// bucket. Units 7 and 5 bucket by date, and 12 uses the shifted timestamp itself, giving
		// one bucket per distinct time. Any other unit returns null.
		if (timeUnit == 11 || timeUnit == 10)
		{
			groupByExpression = "%H";
			prefix = "DATE_FORMAT("+offSetCol+",";
			suffix = "'" +groupByExpression+"')";
		}
		else if(timeUnit == 7 || timeUnit == 5 )
		{
			groupByExpression = "%y-%m-%d";
			prefix = "DATE_FORMAT("+offSetCol+",";
			suffix = "'" +groupByExpression+"')";
		}
		else if (timeUnit == 12)
		{
			// group by the raw offset column
			prefix = " "+offSetCol+" ";
		}
		else
		{
			return null;
		}
		return prefix+suffix;
	}

	public String getLimitPrefix(int limit)
	{
		// Empty here; callers place it straight after SELECT and put getLimitSuffix at the end, so
		// in this class only the suffix carries the limit.
		return "";
	}

	public String getLimitSuffix(int limit)
	{
		// A negative limit means no LIMIT; zero gives LIMIT 0, which returns no rows.
		if (limit < 0)
			return "";
		return "LIMIT "+limit;
	}

	public String getLimitPrefix(String limit)
        {
                return "";
        }

	public String getLimitSuffix(String limit)
        {
                // Unlike the int version there is no negative check; the string goes after LIMIT
                // as given.
                return "LIMIT "+limit;
        }

	private String probeIdCondition(String probeId)
	{
		String result = "";
		// Null or empty means no filter; otherwise the id must parse as a long after trimming, or
		// NumberFormatException is thrown.
		if (probeId != null && !probeId.equals("")) result = " and ProbeGroup.PROBE_ID="+toSqlNumber(probeId);
		return result;
	}

	private static String toSqlNumber(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}

	private static String escapeSqlLiteral(String value)
	{
		if (value == null) return null;
		// Doubles backslashes and single quotes whatever dbType is; null is returned as null.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private String getSrcWhereClause(String srcName)
	{
		String result = "";
		// Null or empty means no router filter; otherwise the condition ends in 'and ' for direct
		// use before the time tests.
		if (srcName != null && !srcName.equals("")) result = "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeSqlLiteral(srcName)+"' and ";
		return result;
	}

	public String getLimitSuffix(IpslaReportObject tableInfo)
	{
		// PDF requests and a null tableInfo get every row; otherwise page and length come from
		// tableInfo.
		if(tableInfo != null && !tableInfo.isFromPdfRequest)
		{
			return getLimitSuffix(tableInfo.getPageNumber(),tableInfo.getPageLength());
		}
		else
		{
			return "";
		}
	}

	public String getLimitSuffix(int pageNumber, int pageLength)
	{
		// Page numbers start at 1: page 3 with length 20 gives LIMIT 40,20. A -1 in either
		// argument turns paging off.
		if(pageNumber == -1 || pageLength == -1)
		{
			return "";
		}
		int startIndex = (pageNumber - 1) * pageLength;
		int noOfRecords = pageLength;
		return "LIMIT "+startIndex+","+noOfRecords;
	}

	public String concat(String column,String prefix)
	{
		// Passes a null suffix, so only the prefix is added before the column.
		return concat(column, prefix,null);
	}

	public String concat(String column,String prefix,String suffix)
	{
		// Builds a SQL CONCAT expression, not a value: concat("PROBE_ID","IPSLA_","_2") gives "
		// CONCAT('IPSLA_',PROBE_ID,'_2')" with its leading space. The prefix and suffix are quoted
		// as given, and a null prefix or suffix is left out.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" CONCAT(");
		if(prefix != null)
		{
			buffer.append("'"+prefix+"',");
		}
		buffer.append(column);
		if(suffix != null)
		{
			buffer.append(",'"+suffix+"'");
		}
		buffer.append(")");
		return buffer.toString();
	}

	public String constructLimitQuery(String qry, IpslaReportObject tableInfo)
	{

		// Returns the query unchanged in this class; paging already comes from
		// getLimitSuffix(IpslaReportObject).
		return qry;

	}

	public String constructLimitQuery(String qry, int pageNumber, int pageLength, int limit)
	{

		// Returns the query unchanged in this class; the caller has already applied any LIMIT
		// through getLimitSuffix(int,int).
		return qry;
	}
}
