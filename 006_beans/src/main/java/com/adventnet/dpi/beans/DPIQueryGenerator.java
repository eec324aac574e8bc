/*
 * Builds SQL for deep-packet-inspection traffic reports and runs it through DBQueryUtil against
 * either a Cstore or a Vectorwise database. Each public report method first looks up the data
 * table for the requested time window, or for an offline pcap file, in a metatable. When several
 * tables match, it creates a temporary view over them and queries that view instead. The query
 * builders append SQL text and, in step, add bind values to a LinkedList owned by the caller, so
 * the order of appends must match the order of the ? placeholders. After the query runs,
 * dropTempDPI removes any such view in a finally block. Differences between the two databases,
 * such as time bucketing and row limits, are chosen on each call from CstoreUtil.isCstore.
 */
package com.adventnet.dpi.beans;

import com.adventnet.netflow.beans.CommonDBUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IPRange;
import com.adventnet.netflow.vectorwise.VWUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Main class to generate queries from DPI table
 */
public class DPIQueryGenerator {

    /**
     * Sole instance, created lazily by getInstance. It holds no other state, so every method works
     * only from its arguments and the database utilities.
     */
    private static DPIQueryGenerator dpiQryGen = null;

    /**
     * Query text is logged at FINER before each query runs, which makes this logger the place to
     * see the exact SQL that was built.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Metatable that maps time ranges (START_INDEX, END_INDEX) and a TYPE to lookup tables for
     * live DPI data.
     */
    private static final String METATABLE = "DPI_METATABLE";
    /**
     * Metatable that maps an offline pcap FILE_NAME and a TYPE to its lookup tables.
     */
    private static final String OFF_METATABLE = "OFFLINEPCAP_MetaTable";
    
    /**
     * Single method to generate the object of this class
     * @return object
     */
    public static DPIQueryGenerator getInstance() {
        // Creates the instance on the first call; later calls return the same object.
        if (dpiQryGen == null) {
            synchronized (DPIQueryGenerator.class) {
                dpiQryGen = new DPIQueryGenerator();
            }
        }
        return dpiQryGen;
    }

    /**
     * Private constructor
     */
    private DPIQueryGenerator () {
    }

    /**
     * Method to get the table name which falls within the start and end time
     * @param stime start time
     * @param edtime end time
     * @param isOffline true/false to denote online/offline DPI
     * @param fileName name of the pcap file
     * @return table name
     */
    public String getCurrentDPITable(long stime, long edtime, boolean isOffline, String fileName) {
        // Fixes the table type to "DPI" for the lookup.
        return getCurrentDPITable(stime,edtime,isOffline,fileName,"DPI");
    }
    /**
     * Method to get the table name which falls within the start and end time
     * @param stime start time
     * @param edtime end time
     * @param isOffline true/false to denote online/offline DPI
     * @param fileName name of the pcap file
     * @param type table type
     * @return table name
     */
    public String getCurrentDPITable(long stime, long edtime, boolean isOffline, String fileName, String type) {
        // Lookups work only on Cstore or Vectorwise. Any other database yields null, which the
        // report methods treat as no data.
        if (!CstoreUtil.isCstore() && !VWServiceUtil.isVWDB()) {
            return null;
        }
        StringBuilder lookupQry = new StringBuilder();
        lookupQry.append("SELECT LOOKUP_TABLENAME, ");
        // Bind values for the lookup query. The type is always present and must match the last
        // placeholder.
        LinkedList whereCri = new LinkedList();
        whereCri.add(type);
        if (!isOffline) {
            lookupQry.append("agent_id from ").append(METATABLE);
            // Selects every table whose range overlaps the window: it starts at or before edtime,
            // and it either ends at or after stime or has END_INDEX -1, which this query treats as
            // open-ended. For example, a table spanning 100 to 200 matches a window of 150 to 300,
            // while one ending at 120 does not. The times are written into the text; only the type
            // is bound.
            lookupQry.append(" where (START_INDEX <= "+edtime);
            lookupQry.append(") and (END_INDEX = -1 OR END_INDEX >=  "+stime);
            lookupQry.append(") and TYPE = ? order by START_INDEX, END_INDEX");
        } else {
            // Offline lookups ignore the times and match on file name and type.
            lookupQry.append(" FILE_NAME from ").append(OFF_METATABLE);
            lookupQry.append(" where FILE_NAME = ? and TYPE = ?");
            // addFirst puts the file name ahead of the type, so the values line up with FILE_NAME
            // = ? and TYPE = ? in that order.
            whereCri.addFirst(fileName);
        }
        nfLogger.log(Level.FINER, "getCurrentDPITable : {0}", lookupQry);
        // getCreateTableTemp takes the keys of the returned map as table names.
        LinkedHashMap tabls = DBQueryUtil.getInstance().executeQueryForMetaTable(lookupQry.toString(), VWServiceUtil.isVWDB(), whereCri);
        return getCreateTableTemp(tabls);
    }

    /**
     * Turns the lookup result into one queryable name. No match gives null, and a single match
     * gives its key. Several matches give the name of a newly created temporary object that covers
     * all matched tables. Only names carrying the TempDPIRaw prefix given here are later removed
     * by dropTempDPI.
     */
    private String getCreateTableTemp (LinkedHashMap tabls) {
        if (tabls == null || tabls.isEmpty()) {
            nfLogger.log(Level.FINER,"DPI table list is empty");
            return null;
        } else if (tabls.size() == 1) {
            return (String) tabls.keySet().iterator().next();
        } else {
            try {
                // The name combines the nanosecond clock with a random suffix from 0 to 9999, for
                // example TempDPIRaw_123456789_42, which makes collisions between concurrent
                // requests unlikely.
                String tablnm = "TempDPIRaw_" + System.nanoTime() + "_" + new Random().nextInt(10000);
                String createViewQry = null;
                // The creation SQL differs per database; CommonDBUtil builds it from the temp name
                // and the matched tables.
                if (CstoreUtil.isCstore()) {
                    createViewQry = CommonDBUtil.getInstance().createTempRawandInsertTables(tablnm, tabls);
                } else if (VWServiceUtil.isVWDB()) {
                    createViewQry = CommonDBUtil.getInstance().createVWTempRaw(tablnm, tabls);
                }
                nfLogger.log(Level.FINER, "DPI temp table query : {0}", createViewQry);
                // A failed creation returns null, so the caller reports no data instead of
                // querying a view that does not exist. Exceptions are printed and also lead to
                // null.
                if (!DBQueryUtil.getInstance().executeRawUpdate(createViewQry, VWServiceUtil.isVWDB(), null)) {
                    return null;
                } else {
                    return tablnm;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Builds the per-application summary, or per-host when isLayer7 is set: averaged NRT and ART
     * and summed octets over [stTime, edTime), optionally for one protocol. Bind order is start
     * time, end time, protocol if non-zero, then the average threshold if avgFilter applies.
     * lmtCnt -1 means no top-N limit, and startRow with lmtCnt1 may then page the rows; otherwise
     * only the first lmtCnt rows by measure are kept. Four columns come back.
     */
    private String getAppQry(String getWhat, Timestamp stTime, Timestamp edTime, String tblNam, int lmtCnt, boolean isLayer7, String avgFilter, int avg, int startRow, int lmtCnt1, int proto, LinkedList whereCri) {
        StringBuilder str = new StringBuilder();
        if (!isLayer7) {
            // sum/count gives the mean of the non-null AVG_NRT values in each group; for example,
            // 10, 20 and 30 give 60/3 = 20.
            str.append("select APP_NAME, sum(AVG_NRT)/count(AVG_NRT) as avgnrt");
        } else {
            str.append("select HOST_NAME, sum(AVG_NRT)/count(AVG_NRT) as avgnrt");
        }
        str.append(", sum(AVG_ART) /count(AVG_ART) as avgart, sum(OCTETS) as");
        str.append(" oct from ").append(tblNam);
        if (!isLayer7) {
            // Layer 4 rows carry only APP_ID, so the names table is joined in order to group by
            // APP_NAME. Host rows need no join.
            str.append(" inner join "+NetFlowTables.applnNamesTable+" on (");
            str.append(tblNam).append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        }
        whereCri.add(stTime);
        whereCri.add(edTime);
        str.append(" where FLOW_END_TIME >= ? and FLOW_END_TIME < ?");
        // A protocol of 0 adds no filter; any other value is bound after the two times.
        if (proto != 0) {
            whereCri.add(proto);
            str.append(" and ").append(tblNam).append(".PROT_ID = ? ");
        }
        if (!isLayer7) {
            str.append(" group by APP_NAME ");
        } else {
            str.append(" group by HOST_NAME ");
        }
        // The filter wraps the grouped query as a subselect, so it must come after group by and
        // before order by. The ordering then applies to the wrapped rows through their aliases.
        str = avgFilterQry(str, avgFilter, avg,whereCri);
        // A limited query sorts by the measure, largest first. Otherwise every column sorts
        // ascending.
        String dir = lmtCnt != -1 ? " desc" : "";
        if (lmtCnt != -1) {
            str.append(" order by ");
        } else if (!isLayer7) {
            str.append(" order by APP_NAME,");
        } else {
            str.append(" order by HOST_NAME,");
        }
        // The measure decides the sort. NRT or TopNRT sorts by avgnrt then oct; ART or TopART
        // sorts by avgart then oct; anything else sorts by oct alone. For example, a limited
        // TopNRT query ends with order by avgnrt desc,oct desc.
        if ("NRT".equalsIgnoreCase(getWhat) || "TopNRT".equalsIgnoreCase(getWhat)) {
            str.append("avgnrt" + dir + ",oct" + dir);
        } else if ("ART".equalsIgnoreCase(getWhat) || "TopART".equalsIgnoreCase(getWhat)) {
            str.append("avgart" + dir + ",oct" + dir);
        } else {
            str.append("oct" + dir);
        }
        // The limit text carries literal numbers and adds no bind values.
        addLimitQry(str, lmtCnt, startRow, lmtCnt1);
        nfLogger.log(Level.FINER, "DPI App query : {0}", str);
        return str.toString();
    }

    /**
     * Builds a time series of one measure in buckets of divisor minutes over [stTime, edTime),
     * optionally narrowed to one protocol and one application or host. Bind order is start, end,
     * protocol if non-zero, then appCrit if given. Each row holds the measure and its bucket time
     * colTime, ordered by time.
     */
    private String getTraffQry(String getWhat,String tblNam, Timestamp stTime, Timestamp edTime, int divisor, String appCrit, boolean isLayer7, int proto, LinkedList whereCri) {
        // Bucket expression: Cstore uses ceiling_minutes with divisor minutes, while Vectorwise
        // floors the Unix time to a multiple of divisor*60 seconds; with divisor 5, 10:07:30 maps
        // to 10:05:00. The same text is repeated in group by so that grouping and output agree.
        String timeStr = CstoreUtil.isCstore() ? "ceiling_minutes(FLOW_END_TIME," + divisor + ")::timestamp" : ("from_unixtime(unix_timestamp(FLOW_END_TIME)-mod(unix_timestamp(FLOW_END_TIME),"+(divisor*60)+"))");
        StringBuilder str = new StringBuilder("select ");
        if ("speed".equalsIgnoreCase(getWhat)) {
            // Speed turns the octets in a bucket into bits per second. With divisor 5 and
            // 3,000,000 octets, the value is 3,000,000*8/300 = 80,000.
            str.append("sum(OCTETS)*8/").append((divisor*60)).append(" as oct ,");
        } else if ("packets".equalsIgnoreCase(getWhat)) {
            str.append("sum(PACKETS) as pkt ,");
        } else {
            str.append("sum(OCTETS) as oct ,");
        }
        str.append(timeStr).append(" as colTime from ").append(tblNam);

        // The names table is joined only when an application name will be tested. Host filters and
        // unfiltered totals use the raw table alone.
        if ((appCrit != null) && !isLayer7) {
            str.append(" inner join "+NetFlowTables.applnNamesTable+" on (");
            str.append(tblNam).append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        }
        whereCri.add(stTime);
        whereCri.add(edTime);
        str.append(" where FLOW_END_TIME >=  ? and FLOW_END_TIME < ? ");
        if (proto != 0) {
            whereCri.add(proto);
            str.append(" and ").append(tblNam).append(".PROT_ID = ? ");
        }
        if (appCrit != null) {
            whereCri.add(appCrit);
            if (isLayer7) {
                str.append(" and  HOST_NAME = ? ");
            } else {
                str.append(" and  APP_NAME = ? ");
            }
        }
        str.append(" group by ").append(timeStr).append(" order by colTime ");
        nfLogger.log(Level.FINER, "DPI Traff query : {0}", str);
        return str.toString();
    }

    /**
     * Builds per-name time series for the names in vect, bucketed like getTraffQry, and returns
     * null when there is no table. The metric columns depend on getWhat; NRTART returns both
     * averages. Bind order is start, end, protocol if non-zero, then each name of vect in order
     * through getAppInCrit. Rows sort by bucket time, then by name.
     */
    private String getAppGraphQry(String getWhat,Timestamp stTime, Timestamp edTime, String tblNam, ArrayList vect, int divisor, boolean isLayer7, int proto, LinkedList whereCri) {
        if (tblNam == null) {
            return null;
        }
        // Same bucket expression as getTraffQry, repeated in group by so the series and the
        // grouping share one bucket.
        String timeStr = CstoreUtil.isCstore() ? "ceiling_minutes(FLOW_END_TIME,"+divisor+")::timestamp" : ("from_unixtime(unix_timestamp(FLOW_END_TIME)-mod(unix_timestamp(FLOW_END_TIME),"+(divisor*60)+"))");
        StringBuilder str = new StringBuilder();
        if (!isLayer7) {
            str.append("select APP_NAME, ");
        } else {
            str.append("select HOST_NAME, ");
        }
        if ("NRT".equalsIgnoreCase(getWhat) || "TopNRT".equalsIgnoreCase(getWhat)) {
            str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt, ");
        } else if ("ART".equalsIgnoreCase(getWhat) || "TopART".equalsIgnoreCase(getWhat)) {
            str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, ");
        } else if("NRTART".equalsIgnoreCase(getWhat)){
            str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt, ");
            str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, ");
        } else {
            str.append(" sum(OCTETS) as oct, ");
        }
        str.append(timeStr).append(" as  colTime from ").append(tblNam);
        if (!isLayer7) {
            str.append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblNam);
            str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID )");
        }
        whereCri.add(stTime);
        whereCri.add(edTime);
        str.append(" where FLOW_END_TIME >= ?  and FLOW_END_TIME < ? ");
        if (proto != 0) {
            whereCri.add(proto);
            str.append(" and ").append(tblNam).append(".PROT_ID = ? ");
        }
        if (!isLayer7) {
            str.append(" and APP_NAME in ").append(getAppInCrit(vect,whereCri));
            str.append(" group by APP_NAME,").append(timeStr);
            str.append(" order by colTime,APP_NAME  ");
        } else {
            str.append(" and HOST_NAME in ").append(getAppInCrit(vect,whereCri));
            str.append(" group by HOST_NAME,").append(timeStr);
            str.append(" order by colTime,HOST_NAME  ");
        }
        nfLogger.log(Level.FINER, "DPI AppGraph query : {0}", str);
        return str.toString();
    }

    /**
     * Builds a parenthesized placeholder list with one ? per element and adds each element to
     * whereCri in the same order. For example, three names give "( ? , ? , ? )" with the three
     * names bound. A null or empty list returns null and binds nothing.
     */
    private String getAppInCrit(ArrayList vect, LinkedList whereCri) {
        if (vect == null || vect.isEmpty()) {
            return null;
        }
        int count = vect.size();
        StringBuilder str  = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                // Each element is cast to String, so the list must hold only strings or nulls.
                whereCri.add((String) vect.get(i));
                str.append(" ? ");
            } else {
                str.append(", ? ");
                whereCri.add((String) vect.get(i));
            }
        }
        str.append(")");
        return str.toString();
    }
    /**
     * Method to generate connection query based on time, limit , page count and group by
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param appCrit
     * @param lmtCnt
     * @param maxCnt
     * @param pNo
     * @param isLayer7
     * @param grpBy
     * @param whereCri
     * @return returns the query
     */
    public String getConv(String tblName, String getWhat, Timestamp stTime, Timestamp edTime, String appCrit, int lmtCnt, int maxCnt, int pNo, boolean isLayer7, String grpBy, LinkedList whereCri) {
        // The grouping key is chosen by grpBy: source, destination, both, host, application or
        // protocol. Any other value, null included, groups by the full flow tuple. The same grpBy
        // test picks both the select list and the group by clause further down, so the two chains
        // must stay aligned. Times are written into the text as quoted literals, so only appCrit
        // is bound.
        StringBuilder str = new StringBuilder();
        if ("Source".equalsIgnoreCase(grpBy)) {
            str.append("Select SRC_ADDR_ID, ");
        } else if ("Destination".equalsIgnoreCase(grpBy)) {
            str.append("Select DST_ADDR_ID, ");
        } else if ("SrcDst".equalsIgnoreCase(grpBy)) {
            str.append("Select SRC_ADDR_ID,DST_ADDR_ID, ");
        } else if ("HostName".equalsIgnoreCase(grpBy)) {
            str.append("Select HOST_NAME, ");
        } else if ("AppName".equalsIgnoreCase(grpBy)) {
            str.append("Select APP_NAME, ");
        } else if ("Protocol".equalsIgnoreCase(grpBy)) {
            str.append("select ").append(tblName).append(".PROT_ID, ");
        } else {
            str.append("Select SRC_ADDR_ID, DST_ADDR_ID");
            str.append(" ,IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_NAME,SPORT,DST_PORT,");
            str.append(tblName).append(".PROT_ID, ");
        }
        str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt,");
        str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, ");
        str.append(" sum(PACKETS) as pkt, ");
        str.append(" sum(CONNECTIONS) ");
        // Only a null or empty grpBy adds HOST_NAME to the select list, which matches the tuple
        // group by that includes it.
        if (grpBy == null || grpBy.isEmpty()) {
            str.append(" , HOST_NAME  from ");
        } else {
            str.append(" from ");
        }
        str.append(tblName).append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblName);
        str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        str.append(" where FLOW_END_TIME >= '").append(stTime);
        str.append("' and FLOW_END_TIME < '").append(edTime).append("'");

        if (appCrit != null) {
            if (!isLayer7) {
                str.append(" and  APP_NAME = ? ");
            } else {
                str.append(" and  HOST_NAME = ?  ");
            }
            whereCri.add(appCrit);
        }
        if ("Source".equalsIgnoreCase(grpBy)) {
            str.append("group by SRC_ADDR_ID ");
        } else if ("Destination".equalsIgnoreCase(grpBy)) {
            str.append("group by DST_ADDR_ID ");
        } else if ("SrcDst".equalsIgnoreCase(grpBy)) {
            str.append("group by SRC_ADDR_ID,DST_ADDR_ID ");
        } else if ("HostName".equalsIgnoreCase(grpBy)) {
            str.append("group by HOST_NAME ");
        } else if ("AppName".equalsIgnoreCase(grpBy)) {
            str.append("group by APP_NAME ");
        } else if ("Protocol".equalsIgnoreCase(grpBy)) {
            str.append("group by ").append(tblName).append(".PROT_ID ");
        } else {
            str.append(" group by SRC_ADDR_ID,DST_ADDR_ID,IPV6_SRC_ADDR,IPV6_DST_ADDR,");
            str.append("APP_NAME,SPORT,DST_PORT,HOST_NAME,").append(tblName).append(".PROT_ID");
        }
        // Only NRT and ART change the sort columns. The trailing desc appended below completes
        // each list; for example, NRT yields order by avgnrt,oct desc.
        if ("NRT".equalsIgnoreCase(getWhat)) {
            str.append(" order by avgnrt,oct");
        } else if ("ART".equalsIgnoreCase(getWhat)) {
            str.append(" order by avgart,oct");
        } else {
            str.append(" order by oct desc, avgart desc,avgnrt");
        }
        // desc below applies only to the last column of the order by list; a column before it
        // sorts ascending unless it carries its own desc.
        str.append(" desc ");
        // A top-N count takes precedence over paging. For paging, page pNo of maxCnt rows starts
        // at (pNo-1)*maxCnt and reads maxCnt+1 rows; page 3 of 25 skips 50 rows and fetches 26.
        if (lmtCnt != -1) {
            addLimitQry(str, lmtCnt, -1, -1);
        } else if (maxCnt != -1 && pNo != -1) {
            int startRow = (pNo * maxCnt) - maxCnt;
            addLimitQry(str, -1, startRow, maxCnt + 1);
        }
        nfLogger.log(Level.FINER, "DPI conv query : {0}", str);
        return str.toString();
    }

    /**
     * Method to generate Application information based on bytes/connections/speed etc
     * @param time
     * @param getWhat
     * @param appCrit
     * @param tZone
     * @param isLayer7
     * @param avgFilter
     * @param avg
     * @param startRow
     * @param endRow
     * @param isOffline
     * @param fileName
     * @param proto
     * @return returns the metriccs list for every application with the above mentioned paramters
     */
    public ArrayList getAPPList(long[] time,String getWhat, String appCrit, String tZone, boolean isLayer7,String avgFilter,int avg,int startRow,int endRow, boolean isOffline, String fileName, int proto) {
        ArrayList toRet = null;
        // The lookup runs before the try, so the finally block drops any temporary view it
        // created. A null name makes dropTempDPI return at once.
        String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName);
        try {
            if (tblNam == null) {
                return null;
            }
            LinkedList whereCri  = new LinkedList();
            // There is no top-N limit (-1), so startRow and endRow become the offset and the row
            // count; for example, 20 and 10 give rows 21 to 30.
            String qry = getAppQry(getWhat,ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), tblNam, -1, isLayer7,avgFilter,avg,startRow,endRow, proto, whereCri);
            // 4 matches the four selected columns: name, avgnrt, avgart and oct.
            toRet = DBQueryUtil.getInstance().executeList(qry, 4, VWServiceUtil.isVWDB(), whereCri);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            dropTempDPI(tblNam);
        }
        return toRet;
    }
    /**
     * Method to generate graph for a application based on bytes/connections/speed etc
     * @param time
     * @param getWhat
     * @param appCrit
     * @param tZone
     * @param granu
     * @param isLayer7
     * @param isOffline
     * @param fileName
     * @return returns the stats of top application
     */
    public HashMap getAPPListGraph(long[] time, String getWhat, String appCrit, String tZone, int granu, boolean isLayer7, boolean isOffline, String fileName ){
        // Protocol 0 means no protocol filter.
        return getAPPListGraph(time, getWhat, appCrit, tZone, granu, isLayer7, isOffline, fileName, 0);
    }
    /**
     * Method to generate graph for a application based on bytes/connections/speed etc
     * @param time
     * @param getWhat
     * @param appCrit
     * @param tZone
     * @param granu
     * @param isLayer7
     * @param isOffline
     * @param fileName
     * @param proto
     * @return returns the stats of top application
     */
    public HashMap getAPPListGraph(long[] time, String getWhat, String appCrit, String tZone, int granu, boolean isLayer7, boolean isOffline, String fileName, int proto ){
        ArrayList toRet = null;
        String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName);
        try {
            if (tblNam == null) {
                return null;
            }
            ArrayList vect = new ArrayList();
            LinkedList whereCri = new LinkedList();
            // For the Top variants, the ten names with the largest measure are found first and
            // then graphed; the match ignores case. Any other getWhat graphs appCrit alone.
            if ("TopArt".equalsIgnoreCase(getWhat) || "TopNRT".equalsIgnoreCase(getWhat) || "TopAPP".equalsIgnoreCase(getWhat)) {
                String topqry = getAppQry(getWhat, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), tblNam, 10, isLayer7, null, 0,-1,-1, proto, whereCri);
                ArrayList toRetVal = DBQueryUtil.getInstance().executeList(topqry, 4, VWServiceUtil.isVWDB(), whereCri);
                if (toRetVal == null || toRetVal.isEmpty()) {
                    return null;
                }
                for (int count = 0; count < toRetVal.size(); count++) {
                    // The first column of each top row is the application or host name.
                    vect.add(((ArrayList) toRetVal.get(count)).get(0));
                }
            } else {
                vect.add(appCrit);
            }
            // The top query already filled whereCri with its own values. Clearing it lets the
            // graph query bind from its first placeholder.
            whereCri.clear();
            String qry = getAppGraphQry(getWhat,ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), tblNam, vect, granu, isLayer7, proto, whereCri);
            // NRTART rows carry two averages, so they go to a dedicated reader. Every other
            // measure goes to the generic graph reader along with getWhat.
            if ("NRTART".equalsIgnoreCase(getWhat)) {
                return DBQueryUtil.getInstance().executeNRTARTGraphList(qry, VWServiceUtil.isVWDB(),whereCri);
            } else {
                return DBQueryUtil.getInstance().executeGraphList(qry, VWServiceUtil.isVWDB(), getWhat, whereCri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            dropTempDPI(tblNam);
        }
    }

    /**
     * Method to get traffic graph for an application with bytes/connections/speed etc
     * @param time
     * @param getWhat
     * @param appCrit
     * @param tZone
     * @param granu
     * @param isLayer7
     * @param isOffline
     * @param fileName
     * @return returns the metric for the top application
     */
    public HashMap getTraffGraph(long[] time, String getWhat, String appCrit, String tZone, int granu, boolean isLayer7, boolean isOffline, String fileName) {
        // Protocol 0 means no protocol filter.
        return getTraffGraph(time, getWhat, appCrit, tZone, granu, isLayer7, isOffline, fileName, 0);
    }
    /**
     * Method to get traffic graph for an application with bytes/connections/speed etc
     * @param time
     * @param getWhat
     * @param appCrit
     * @param tZone
     * @param granu
     * @param isLayer7
     * @param isOffline
     * @param fileName
     * @param proto
     * @return returns the metric for the top application
     */
    public HashMap getTraffGraph(long[] time, String getWhat, String appCrit, String tZone, int granu, boolean isLayer7, boolean isOffline, String fileName, int proto) {
        ArrayList toRet = null;
        String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName);
        try {
            if (tblNam == null) {
                return null;
            }
            LinkedList whereCri = new LinkedList();
            // granu is the bucket width in minutes, passed through as getTraffQry's divisor.
            String qry = getTraffQry(getWhat,tblNam, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), granu, appCrit, isLayer7, proto, whereCri);
            return DBQueryUtil.getInstance().executeGraph(qry, VWServiceUtil.isVWDB(), whereCri);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            dropTempDPI(tblNam);
        }
    }
    /**
     * Method to get connection list for top pages/host/layer 4 users
     * @param time
     * @param getWhat
     * @param appCrit
     * @param tZone
     * @param granu
     * @param limitCnt
     * @param maxCnt
     * @param pageNo
     * @param isLayer7
     * @param grp
     * @param rDns
     * @param isOffline
     * @param fileName
     * @return list of conversations
     */
    public ArrayList getConvList(long[] time, String getWhat, String appCrit, String tZone, int granu, int limitCnt,int maxCnt,int pageNo, boolean isLayer7, String grp, String rDns, boolean isOffline, String fileName) {
        ArrayList toRet = null;
        String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName);
        try {
            if (tblNam == null) {
                return null;
            }
            LinkedList whereCri = new LinkedList();
            // limitCnt takes precedence over paging by maxCnt and pageNo. grp is passed both to
            // the builder and to executeConvQry, so the two see the same grouping.
            String qry = getConv(tblNam, getWhat, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), appCrit, limitCnt,maxCnt,pageNo, isLayer7, grp, whereCri);
            return DBQueryUtil.getInstance().executeConvQry(qry, VWServiceUtil.isVWDB(), grp, rDns, whereCri);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            dropTempDPI(tblNam);
        }
    }

    /**
     * Method to get the morereport data
     * @param time
     * @param tZone
     * @param crit
     * @param getWhat
     * @param oper
     * @param grpTyp
     * @param startRow
     * @param endRow
     * @param critfrm
     * @param granular
     * @param isLayer7
     * @param avgFilter
     * @param avg
     * @param grpBy
     * @param rDns
     * @param isOffline
     * @param fileName
     * @param proto
     * @return returns the data based on the paramters
     */
    public Object getMoreReport(long[] time, String tZone, String crit, String getWhat, String oper, String grpTyp, int startRow, int endRow, String critfrm, int granular, boolean isLayer7,String avgFilter,int avg,String grpBy,String rDns, boolean isOffline, String fileName, int proto) {
        // Unlike the other report methods, the null check sits outside the try, so no finally runs
        // when there is no table. The times here are formatted strings placed into the query text,
        // not bound values.
        String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName);
        if (tblNam == null) {
            return null;
        }
        String stTime = ReportDetailsUtil.getInstance().getTimeStamp(time[0]);
        String edTime = ReportDetailsUtil.getInstance().getTimeStamp(time[1]);
        try {
            LinkedList whereCri = new LinkedList();
            // getWhat selects the report: app, src, dst and conv each have their own builder and
            // reader. Any other value gives a traffic series whose measure comes from grpTyp and
            // whose bucket width comes from granular. app passes 5 because its builder adds pkt to
            // the four summary columns.
            if ("app".equalsIgnoreCase(getWhat)) {
                String qry = getAppQry(tblNam, stTime, edTime, crit, oper, startRow,endRow,critfrm, isLayer7, proto, whereCri);
                return DBQueryUtil.getInstance().executeList(qry, 5, VWServiceUtil.isVWDB(), whereCri);
            } else if ("src".equalsIgnoreCase(getWhat)) {
                String qry = getSrcDstQry(tblNam, getWhat, stTime, edTime, crit, oper,startRow,endRow,critfrm, isLayer7, avgFilter,avg, proto, whereCri);
                return DBQueryUtil.getInstance().executeSrcDstQry(qry, VWServiceUtil.isVWDB(), rDns, whereCri);
            } else if ("dst".equalsIgnoreCase(getWhat)) {
                String qry = getSrcDstQry(tblNam, getWhat, stTime, edTime, crit, oper,startRow,endRow,critfrm, isLayer7, avgFilter, avg, proto, whereCri);
                return DBQueryUtil.getInstance().executeSrcDstQry(qry, VWServiceUtil.isVWDB(), rDns, whereCri);
            } else if ("conv".equalsIgnoreCase(getWhat)) {
                String qry = getConvQry(tblNam, getWhat, stTime, edTime, crit, oper,startRow,endRow,critfrm, isLayer7, avgFilter, avg, grpBy, proto, whereCri);
                return DBQueryUtil.getInstance().executeConvQry(qry, VWServiceUtil.isVWDB(), grpBy, rDns, whereCri);
            } else {
                String qry = getTraffQry(tblNam, grpTyp, stTime, edTime, crit, oper, critfrm, granular, isLayer7, proto, whereCri);
                return DBQueryUtil.getInstance().executeGraph(qry, VWServiceUtil.isVWDB(), whereCri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            dropTempDPI(tblNam);
        }
    }
    /**
     * Builds the paged application or host summary with five columns, packets included, and always
     * joins the names table. Bind order is protocol if non-zero, then the values from crit, then
     * those from critFrm. crit parts are joined with oper, while critFrm parts always use AND.
     * Results sort by octets descending and are paged by startRow and endRow.
     */
    private String getAppQry(String tblNm, String stTime, String edTime, String crit, String opr, int startRow, int endRow,String critFrm, boolean isLayer7, int proto, LinkedList whereCri) {
        StringBuilder str = new StringBuilder();
        if (!isLayer7) {
            str.append("select APP_NAME,");
        } else {
            str.append("select HOST_NAME,");
        }
        str.append("sum(AVG_NRT)/count(AVG_NRT) as avgnrt ");
        str.append(",sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, sum(PACKETS) as pkt from ");
        str.append(tblNm);
        str.append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblNm);
        str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        str.append(" where FLOW_END_TIME >= '").append(stTime);
        str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
        if (proto != 0) {
            str.append(" and ").append(tblNm).append(".PROT_ID = ?");
            whereCri.add(proto);
        }
        if (crit != null) {
            str.append(getCriteria(crit, opr, isLayer7, whereCri));
        }
        if (critFrm != null) {
            str.append(getCriteria(critFrm, null, isLayer7, whereCri));
        }
        if (!isLayer7) {
            str.append(" group by APP_NAME order by oct desc");
        } else {
            str.append(" group by HOST_NAME order by oct desc");
        }
        addLimitQry(str, -1, startRow, endRow);
        nfLogger.log(Level.FINER, "DPI App query : {0}", str);
        return str.toString();
    }

    /**
     * Uses the same bucketing and measures as the bound-time overload, but takes string times in
     * the text and builds its filters from the crit strings.
     */
    private String getTraffQry(String tblNm, String getWhat, String stTime, String edTime, String crit, String opr,String critFrm, int divisor, boolean isLayer7, int proto, LinkedList whereCri) {
        String timeStr =  CstoreUtil.isCstore() ? "ceiling_minutes(FLOW_END_TIME," + divisor + ")::timestamp" : ("from_unixtime(unix_timestamp(FLOW_END_TIME)-mod(unix_timestamp(FLOW_END_TIME),"+(divisor*60)+"))");
        StringBuilder str = new StringBuilder("select ");
        if ("speed".equalsIgnoreCase(getWhat)) {
            str.append("sum(OCTETS)*8/").append((divisor*60)).append(" as oct ,");
        } else if ("packets".equalsIgnoreCase(getWhat)) {
            str.append("sum(PACKETS) as pkt ,");
        } else {
            str.append("sum(OCTETS) as oct ,");
        }
        str.append(timeStr).append(" as colTime from ").append(tblNm);
        // The join is added only when a criterion mentions Application, the key that tests
        // APP_NAME. contains is case-sensitive here, while getCriteria matches keys ignoring case.
        if ((crit != null && crit.contains("Application")) || (critFrm != null && critFrm.contains("Application"))) {
            str.append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblNm);
            str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        }
        str.append(" where FLOW_END_TIME >= '").append(stTime);
        str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
        if (proto != 0) {
            str.append(" and ").append(tblNm).append(".PROT_ID = ?");
            whereCri.add(proto);
        }
        if (crit != null) {
            str.append(getCriteria(crit, opr, isLayer7, whereCri));
        }
        if (critFrm != null) {
            str.append(getCriteria(critFrm, null, isLayer7,whereCri));
        }
        str.append(" group by ").append(timeStr).append(" order by colTime ");
        nfLogger.log(Level.FINER, "DPI Traff query : {0}", str);
        return str.toString();
    }

    /**
     * Method to prepare query for list of connections
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param crit
     * @param oper
     * @param startRow
     * @param endRow
     * @param critFrm
     * @param isLayer7
     * @param avgFilter
     * @param avg
     * @param grpBy
     * @param proto
     * @param whereCri
     * @return conversation query
     */
    public String getConvQry(String tblName, String getWhat, String stTime, String edTime, String crit, String oper, int startRow, int endRow, String critFrm, boolean isLayer7, String avgFilter, int avg, String grpBy, int proto, LinkedList whereCri) {

        // Builds the paged conversation list with the same grpBy choices as getConv. Protocol and
        // the average threshold are written into the text, so whereCri receives only the values
        // from crit and then critFrm. An average filter wraps the grouped query before the octet
        // sort and paging are added.
        StringBuilder str = new StringBuilder();
        if ("Source".equalsIgnoreCase(grpBy)) {
            str.append("Select SRC_ADDR_ID, ");
        } else if ("Destination".equalsIgnoreCase(grpBy)) {
            str.append("Select DST_ADDR_ID, ");
        } else if ("SrcDst".equalsIgnoreCase(grpBy)) {
            str.append("Select SRC_ADDR_ID,DST_ADDR_ID, ");
        } else if ("HostName".equalsIgnoreCase(grpBy)) {
            str.append("Select HOST_NAME, ");
        } else if ("AppName".equalsIgnoreCase(grpBy)) {
            str.append("Select APP_NAME, ");
        } else if ("Protocol".equalsIgnoreCase(grpBy)) {
            str.append("select ").append(tblName).append(".PROT_ID, ");
        } else {
            str.append("Select SRC_ADDR_ID, DST_ADDR_ID");
            str.append(" ,IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_NAME,SPORT,DST_PORT,");
            str.append(tblName).append(".PROT_ID, ");
        }
        str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt,");
        str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, ");
        str.append(" sum(PACKETS) as pkt, ");
        str.append(" sum(CONNECTIONS) ");
        if (grpBy == null || grpBy.isEmpty()) {
            str.append(" , HOST_NAME  from ");
        } else {
            str.append(" from ");
        }
        str.append(tblName).append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblName);
        str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        str.append(" where FLOW_END_TIME >= '").append(stTime);
        str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
        if (proto != 0) {
            str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);
        }
        if (crit != null) {
            str.append(getCriteria(crit, oper, isLayer7, whereCri));
        }
        if (critFrm != null) {
            str.append(getCriteria(critFrm, null, isLayer7, whereCri));
        }
        if ("Source".equalsIgnoreCase(grpBy)) {
            str.append("group by SRC_ADDR_ID ");
        } else if ("Destination".equalsIgnoreCase(grpBy)) {
            str.append("group by DST_ADDR_ID ");
        } else if ("SrcDst".equalsIgnoreCase(grpBy)) {
            str.append("group by SRC_ADDR_ID,DST_ADDR_ID ");
        } else if ("HostName".equalsIgnoreCase(grpBy)) {
            str.append("group by HOST_NAME ");
        } else if ("AppName".equalsIgnoreCase(grpBy)) {
            str.append("group by APP_NAME ");
        } else if ("Protocol".equalsIgnoreCase(grpBy)) {
            str.append("group by ").append(tblName).append(".PROT_ID ");
        } else {
            str.append(" group by SRC_ADDR_ID,DST_ADDR_ID,IPV6_SRC_ADDR,IPV6_DST_ADDR,");
            str.append("APP_NAME,SPORT,DST_PORT,HOST_NAME,").append(tblName).append(".PROT_ID");
        }
        // This overload writes avg directly into the SQL instead of binding it.
        str = avgFilterQry(str, avgFilter, avg);
        str.append("  order by oct desc ");
        addLimitQry(str, -1, startRow, endRow);
        nfLogger.log(Level.FINER, "DPI Conv query : {0}", str);
        return str.toString();
    }

    /**
     * Method to form a souce/destination query
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param crit
     * @param oper
     * @param startRow
     * @param endRow
     * @param critFrm
     * @param isLayer7
     * @param avgFilter
     * @param avg
     * @param proto
     * @param whereCri
     * @return the source/destination query
     */
    public String getSrcDstQry(String tblName, String getWhat, String stTime, String edTime, String crit, String oper, int startRow, int endRow, String critFrm, boolean isLayer7, String avgFilter, int avg, int proto, LinkedList whereCri) {
        // Builds per-source or per-destination totals: getWhat "src" picks source columns, and any
        // other value picks destination columns. Bind order is protocol if non-zero, then crit
        // values, then critFrm values. The average threshold is written inline.
        StringBuilder str = new StringBuilder("Select ");
        if ("src".equalsIgnoreCase(getWhat)) {
            str.append("SRC_ADDR_ID,IPV6_SRC_ADDR,");
        } else {
            str.append(" DST_ADDR_ID,IPV6_DST_ADDR,");
        }
        str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt,");
        str.append("sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, ");
        str.append(" sum(PACKETS) as pkt , ");
        str.append(" sum(CONNECTIONS) from ");
        str.append(tblName).append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblName);
        str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
        str.append(" where FLOW_END_TIME >= '").append(stTime);
        str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
        if (proto != 0) {
            str.append(" and ").append(tblName).append(".PROT_ID = ? ");
            whereCri.add(proto);
        }
        if (crit != null) {
            str.append(getCriteria(crit, oper, isLayer7, whereCri));
        }
        if (critFrm != null) {
            str.append(getCriteria(critFrm, null, isLayer7, whereCri));
        }
        str.append(" group by ");
        if ("src".equalsIgnoreCase(getWhat)) {
            str.append("SRC_ADDR_ID,IPV6_SRC_ADDR");
        } else {
            str.append("DST_ADDR_ID,IPV6_DST_ADDR");
        }
        str = avgFilterQry(str, avgFilter, avg);
        str.append(" order by oct desc ");
        addLimitQry(str, -1, startRow, endRow);
        nfLogger.log(Level.FINER, "DPI SrcDst query : {0}", str);
        return str.toString();
    }

    private String getCriteria(String cri, String oper, boolean isLayer7) {
        return getCriteria(cri,oper,isLayer7,null);
    }
    
    /**
     * Only "or", ignoring case and surrounding spaces, joins criteria with OR. Null or any other
     * value gives AND.
     */
    private String getCriteriaOperator(String oper) {
        if (oper != null && "or".equalsIgnoreCase(oper.trim())) {
            return " OR ";
        }
        return " AND ";
    }

    /**
     * Turns an encoded criteria string into an and ( ... ) clause and appends bind values as it
     * goes. Parts are separated by "@@". Each part loses its first and last character and is split
     * on commas, and the field count picks the kind of test. Two fields give a port, application,
     * host or address test; three give a port range or whole network; four give a set of nodes.
     * For example, a part whose inner text is sPort,80 becomes ( SPORT= ? ) with 80 bound. Keys
     * match ignoring case, and an unknown key appends no test.
     */
    private String getCriteria(String cri, String oper, boolean isLayer7, LinkedList whereCri) {
        StringBuilder str = new StringBuilder(" and ( ");
        String[] crit = cri.split("@@");
        for (int i = 0; i < crit.length; i++) {
            // The operator goes between parts and never before the first.
            if (i > 0) {
                str.append(getCriteriaOperator(oper));
            }
            String[] lcl = (crit[i].substring(1, crit[i].length() - 1)).split(",");
            switch (lcl.length) {
                case 2:
                    if ("sPort".equalsIgnoreCase(lcl[0])) {
                        str.append(" ( SPORT= ? ) ");
                        // Port values are parsed as integers, so a non-numeric value throws
                        // NumberFormatException.
                        whereCri.add(Integer.parseInt(lcl[1]));
                    } else if ("dPort".equalsIgnoreCase(lcl[0])) {
                        str.append(" ( DST_PORT= ? ) ");
                        whereCri.add(Integer.parseInt(lcl[1]));
                    } else if ("Application".equalsIgnoreCase(lcl[0])) {
                        str.append(" ( APP_NAME= ? )");
                        whereCri.add(lcl[1]);
                    } else if ("urlHost".equalsIgnoreCase(lcl[0])) {
                        str.append(" ( HOST_NAME=  ? )");
                        whereCri.add(lcl[1]);
                    } else if ("SrcAddr".equalsIgnoreCase(lcl[0])) {
                        // A value containing a dot is taken as IPv4 and compared, as its numeric
                        // value from toIPAddrLongValue, against the ID column. Anything else is
                        // compared as text against the IPv6 column.
                        if (!lcl[1].contains(".")) {
                            str.append(" (IPV6_SRC_ADDR = ? ) ");
                            whereCri.add(lcl[1]);
                        } else {
                            str.append(" (SRC_ADDR_ID =  ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(lcl[1]));                            
                        }
                    } else if ("DstAddr".equalsIgnoreCase(lcl[0])) {
                        if (!lcl[1].contains(".")) {
                            str.append(" (IPV6_DST_ADDR =  ? ) ");
                            whereCri.add(lcl[1]);
                        } else {
                            str.append(" (DST_ADDR_ID = ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(lcl[1]));
                        }
                    }
                    break;
                case 3:
                    // The range ends are bound in the given order to between, which includes both
                    // ends; 1000 and 2000 match ports 1000 through 2000.
                    if ("sPortRange".equalsIgnoreCase(lcl[0])) {
                        str.append(" ( SPORT between ? and ? )");
                        whereCri.add(Integer.parseInt(lcl[1]));
                        whereCri.add(Integer.parseInt(lcl[2]));
                    } else if ("dPortRage".equalsIgnoreCase(lcl[0])) {
                        str.append(" ( DST_PORT between ? and ? ) ");
                        whereCri.add(Integer.parseInt(lcl[1]));
                        whereCri.add(Integer.parseInt(lcl[2]));
                    } else if ("SrcEntNet".equalsIgnoreCase(lcl[0])) {
                        // IPRange gives the lowest and highest address of the network from the two
                        // fields. Both are converted to numbers so that the ID column can be
                        // tested as a closed range.
                        String[] minMax = IPRange.getMinMaxForEntireNetwork(lcl[1], lcl[2]);
                        str.append(" (SRC_ADDR_ID >= ? ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[0]));
                        str.append(" AND SRC_ADDR_ID <= ? ) ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[1]));
                    } else if ("DstEntNet".equalsIgnoreCase(lcl[0])) {
                        String[] minMax = IPRange.getMinMaxForEntireNetwork(lcl[1], lcl[2]);
                        str.append(" (DST_ADDR_ID >= ? ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[0]));
                        str.append(" AND DST_ADDR_ID <=  ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[1]));
                    }
                    break;
                case 4:
                    // The network comes from the second and third fields, and the bounds of the
                    // node set then come from that network and all three fields. The same min and
                    // max feed either the source or the destination test.
                    String[] ips = {lcl[2], lcl[3]};
                    String network = IPRange.getNetwork(lcl[1], lcl[2]);
                    String[] minMax = IPRange.getMinMaxForSetOfNodes(network, lcl[1], lcl[2], lcl[3]);
                    if ("SrcSetNodes".equalsIgnoreCase(lcl[0])) {
                        str.append(" (SRC_ADDR_ID >= ? ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[0]));
                        str.append(" AND SRC_ADDR_ID <= ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[1]));
                    } else if ("DstSetNodes".equalsIgnoreCase(lcl[0])) {
                        str.append(" (DST_ADDR_ID >=  ?  AND DST_ADDR_ID <=  ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[0]));
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(minMax[1]));
                    }
                    break;
            }
        }
        // Closes the group opened by " and ( ", so every part sits inside one parenthesized
        // condition.
        str.append(")");
        return str.toString();
    }

    /**
     * Method to drop the view
     * @param tableName
     */
    public void dropTempDPI(String tableName) {
        // Only names carrying the TempDPIRaw prefix from getCreateTableTemp are dropped. A plain
        // table name, or null, returns without touching the database. if exists keeps a repeated
        // drop from failing. Errors are printed, not thrown, so callers' finally blocks complete.
        if (tableName == null || !tableName.startsWith("TempDPIRaw")) {
            return;
        }
        try {
            String qry = "drop view if exists " + tableName;
            nfLogger.log(Level.FINER, "DPI drop view : {0}", qry);
            DBQueryUtil.getInstance().executeUpdate(qry, null, VWServiceUtil.isVWDB());
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Method to get the count of application
     * @param time
     * @param getWht
     * @param tZone
     * @param isOffline
     * @param fileName
     * @return returns the count
     */
    public ArrayList getTabViewCount(long[] time, String[] getWht, String tZone, boolean isOffline, String fileName) {
        // Defaults proto to 6.
        return getTabViewCount(time, getWht, tZone, isOffline, fileName, 6);
    }
    /**
     * Method to get the count of application
     * @param time
     * @param getWht
     * @param tZone
     * @param isOffline
     * @param fileName
     * @param proto
     * @return returns the count
     */
    public ArrayList getTabViewCount(long[] time, String[] getWht, String tZone, boolean isOffline, String fileName, int proto) {
        ArrayList list = new ArrayList();
        // When no table matches, one "0" is returned per requested item, so the result still lines
        // up with getWht.
        String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName);
        String cnt0 = "0";
        try {
            if (tblNam == null) {
                for (int i = 0; i < getWht.length; i++) {
                    list.add(cnt0);
                }
                return list;
            }
            String stTime = ReportDetailsUtil.getInstance().getTimeStamp(time[0]);
            String edTime = ReportDetailsUtil.getInstance().getTimeStamp(time[1]);
            String qry;
            for (int i = 0; i < getWht.length; i++) {
                // Only "url", in any case, counts hosts. Every other item is passed on as a layer
                // 4 request, and getTabCountQry then compares it case-sensitively against conv,
                // src and dst.
                if (!"url".equalsIgnoreCase(getWht[i])) {
                    qry = getTabCountQry(tblNam, getWht[i], stTime, edTime, false, proto);
                } else {
                    qry = getTabCountQry(tblNam, getWht[i], stTime, edTime, true, proto);
                }
                ArrayList v = DBQueryUtil.getInstance().executeQueryForSingleColumn(qry, null, VWServiceUtil.isVWDB());
                // Takes the first value of the single-column result, or "0" when there is none. An
                // exception stops the loop, so the list may then hold fewer entries than getWht.
                list.add((v != null ? v.get(0) : cnt0));
                nfLogger.finer("getDPITabCount Qry::" + qry);
                nfLogger.finer("getDPITabCount Qry Result::" + list);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dropTempDPI(tblNam);
        }
        return list;
    }

    /**
     * Method to get the count query
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param isLayer7
     * @return query string
     */
    public String getTabCountQry(String tblName, String getWhat, String stTime, String edTime, boolean isLayer7) {
        // Defaults proto to 6.
        return getTabCountQry(tblName, getWhat, stTime, edTime, isLayer7, 6);
    }
    /**
     * Method to get the count query
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param isLayer7
     * @param proto
     * @return query string
     */
    public String getTabCountQry(String tblName, String getWhat, String stTime, String edTime, boolean isLayer7, int proto) {
        // Counts distinct groups by wrapping a grouped query in select count(*). conv counts
        // distinct flow tuples, src and dst count distinct addresses, and anything else counts
        // distinct APP_ID or HOST_NAME values. Unlike the report builders, the protocol filter is
        // always added, even for 0, and all values are inline, so no bind list is needed. getWhat
        // is compared case-sensitively, so "Conv" falls into the application branch.
        StringBuilder str = new StringBuilder();
        if ("conv".equals(getWhat)) {
            str.append("Select SRC_ADDR_ID, DST_ADDR_ID");
            str.append(" ,IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_NAME,SPORT,DST_PORT, ");
            str.append(tblName).append(".PROT_ID, HOST_NAME from ");
            // Only conv joins the names table, because it groups by APP_NAME; the other branches
            // read the raw table.
            str.append(tblName).append(" inner join "+NetFlowTables.applnNamesTable+" on (").append(tblName);
            str.append(".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID)");
            str.append(" where FLOW_END_TIME >= '").append(stTime);
            str.append("' and FLOW_END_TIME < '").append(edTime).append("'");

            str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);

            str.append(" group by SRC_ADDR_ID, DST_ADDR_ID, IPV6_SRC_ADDR,IPV6_DST_ADDR,");
            str.append("APP_NAME,SPORT,DST_PORT,").append(tblName).append(".PROT_ID, HOST_NAME");
        } else if ("src".equals(getWhat) || "dst".equals(getWhat)) {
            str.append("Select ");
            if ("src".equalsIgnoreCase(getWhat)) {
                str.append("SRC_ADDR_ID,IPV6_SRC_ADDR ");
            } else {
                str.append(" DST_ADDR_ID,IPV6_DST_ADDR ");
            }
            str.append(" from ").append(tblName);
            str.append(" where FLOW_END_TIME >= '").append(stTime);
            str.append("' and FLOW_END_TIME < '").append(edTime).append("'");

            str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);

            str.append(" group by ");
            if ("src".equalsIgnoreCase(getWhat)) {
                str.append("SRC_ADDR_ID,IPV6_SRC_ADDR");
            } else {
                str.append("DST_ADDR_ID,IPV6_DST_ADDR");
            }
        } else {
            if (!isLayer7) {
                str.append("select APP_ID from ");
            } else {
                str.append("select HOST_NAME from ");
            }
            str.append(tblName);
            str.append(" where FLOW_END_TIME >= '").append(stTime);
            str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
            
            str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);
            
            if (!isLayer7) {
                str.append(" group by APP_ID");
            } else {
                str.append(" group by HOST_NAME");
            }
        }
        // The derived table needs an alias so the outer count can select from it.
        return " Select count(*) from ( " + str.toString() + " ) as totalNQuery";
    }

    /**
     * Method to get the average NRT/ART query grouped by conversation, source/destination or application/host
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param isLayer7
     * @param isNRT
     * @return query string
     */
    public String getResTypeQry(String tblName, String getWhat, String stTime, String edTime, boolean isLayer7, boolean isNRT) {
        // Builds a grouped query with one average column named avgCol, NRT when isNRT is set and
        // ART otherwise, so getAvgQry and getFilterCountQry can wrap it without knowing the
        // grouping. Grouping follows the conv, src/dst or application/host choice of
        // getTabCountQry, but uses APP_ID with no join and no protocol filter.
        StringBuilder str = new StringBuilder();
        if ("conv".equals(getWhat)) {
            str.append("Select SRC_ADDR_ID, DST_ADDR_ID");
            str.append(" ,IPV6_SRC_ADDR,IPV6_DST_ADDR,SPORT,DST_PORT, PROT_ID , APP_ID, HOST_NAME ");
            if (isNRT) {
                str.append(" ,sum(AVG_NRT)/count(AVG_NRT) as avgCol from ").append(tblName);
            } else {
                str.append(" ,sum(AVG_ART)/count(AVG_ART) as avgCol from ").append(tblName);
            }
            str.append(" where FLOW_END_TIME >= '").append(stTime);
            str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
            str.append(" group by SRC_ADDR_ID, DST_ADDR_ID, IPV6_SRC_ADDR, IPV6_DST_ADDR, APP_ID,SPORT, DST_PORT,PROT_ID, HOST_NAME");
        } else if ("src".equals(getWhat) || "dst".equals(getWhat)) {
            str.append("Select ");
            if ("src".equalsIgnoreCase(getWhat)) {
                str.append("SRC_ADDR_ID,IPV6_SRC_ADDR ");
            } else {
                str.append(" DST_ADDR_ID,IPV6_DST_ADDR ");
            }
            if (isNRT) {
                str.append(" ,sum(AVG_NRT)/count(AVG_NRT) as avgCol from ").append(tblName);
            } else {
                str.append(" ,sum(AVG_ART)/count(AVG_ART) as avgCol from ").append(tblName);
            }
            str.append(" where FLOW_END_TIME >= '").append(stTime);
            str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
            str.append(" group by ");
            if ("src".equalsIgnoreCase(getWhat)) {
                str.append("SRC_ADDR_ID,IPV6_SRC_ADDR");
            } else {
                str.append("DST_ADDR_ID,IPV6_DST_ADDR");
            }
        } else {
            if (!isLayer7) {
                str.append("select APP_ID,");
            } else {
                str.append("select HOST_NAME, ");
            }
            if (isNRT) {
                str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgCol from ");
            } else {
                str.append(" sum(AVG_ART)/count(AVG_ART) as avgCol from ");
            }
            str.append(tblName);
            str.append(" where FLOW_END_TIME >= '").append(stTime);
            str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
            if (!isLayer7) {
                str.append(" group by APP_ID");
            } else {
                str.append(" group by HOST_NAME");
            }
        }
        return str.toString();
    }

    /**
     *  Method to return the query for average filter
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param isNRT
     * @param isLayer7
     * @return formed string query
     */
    public String getAvgQry(String tblName, String getWhat, String stTime, String edTime, boolean isNRT, boolean isLayer7) {
        // The outer query averages the per-group averages and adds their minimum and maximum;
        // groups of 10, 20 and 30 yield 20, 10 and 30.
        String str = getResTypeQry(tblName, getWhat, stTime, edTime, isLayer7, isNRT);
        return "select sum(avgCol)/count(avgCol),min(avgCol),max(avgCol) from ( " + str.toString() + " ) as totalNQuery";
    }

    /**
     * Method to get the above or else AVG query
     * @param tblName
     * @param getWhat
     * @param stTime
     * @param edTime
     * @param isNRT
     * @param isGrt
     * @param avgVal
     * @param isLayer7
     * @return the count query
     */
    public String getFilterCountQry(String tblName, String getWhat, String stTime, String edTime, boolean isNRT, boolean isGrt, int avgVal, boolean isLayer7) {
        String str = getResTypeQry(tblName, getWhat, stTime, edTime, isLayer7, isNRT);
        // isGrt counts groups strictly above avgVal, and otherwise groups at or below it. Together
        // the two counts cover every group with a non-null avgCol.
        if (isGrt) {
            return " Select count(*) from ( " + str + " ) as totalNQuery where avgCol > " + avgVal;
        }        
        return " Select count(*) from ( " + str + " ) as totalNQuery where avgCol <= " + avgVal;
    }

    /**
     * Method to form the above average or below average filter string
     * @param str
     * @param avgFilter
     * @param avg
     * @return the query formed
     */
    public StringBuilder avgFilterQry(StringBuilder str, String avgFilter, int avg) {
        // Wraps the built query as select * from ( ... ) as innerTbl and filters on its averaged
        // alias, with avg written into the text. The substring tests are case-sensitive: nrt
        // filters avgnrt, art filters avgart, and Above selects > instead of <=. A value
        // containing both nrt and art is wrapped twice, with the art test outermost. The given
        // builder is changed in place and returned.
        if (avgFilter != null) {
                if (avgFilter.contains("nrt")) {
                    str.insert(0, " select * from ( ");
                    if (avgFilter.contains("Above")) {
                        str.append(" ) as innerTbl where avgnrt > ");
                    } else {
                        str.append(" ) as innerTbl where avgnrt <= ");
                    }
                    str.append(avg);
                }
                if (avgFilter.contains("art")) {
                    str.insert(0, " select * from ( ");
                    if (avgFilter.contains("Above")) {
                        str.append(" ) as innerTbl where avgart > ");
                    } else {
                        str.append(" ) as innerTbl where avgart <= ");
                    }                    
                    str.append(avg);
                }
        }
        return str;
    }
    
    /**
     * Method to form the above average or below average filter string
     * @param str
     * @param avgFilter
     * @param avg
     * @param whereCri
     * @return the query formed
     */
    public StringBuilder avgFilterQry(StringBuilder str, String avgFilter, int avg, LinkedList whereCri) {
        // Wraps the query the same way as the other overload but binds avg, once per applied test,
        // after everything already in whereCri. That order matches the placeholder that now ends
        // the text, and any limit appended later is literal, so the bind order stays aligned.
        if (avgFilter != null) {
            if (avgFilter.contains("nrt")) {
                str.insert(0, " select * from ( ");
                if (avgFilter.contains("Above")) {
                    str.append(" ) as innerTbl where avgnrt > ? ");
                } else {
                    str.append(" ) as innerTbl where avgnrt <=  ? ");
                }
                whereCri.add(avg);
            }
            if (avgFilter.contains("art")) {
                str.insert(0, " select * from ( ");
                if (avgFilter.contains("Above")) {
                    str.append(" ) as innerTbl where avgart > ? ");
                } else {
                    str.append(" ) as innerTbl where avgart <= ? ");
                }
                whereCri.add(avg);
            }
        }
        return str;
    }

    /**
     * Method to get the minimum and maximum flow start time & flow end time
     * @param fileName
     * @return query string
     */
    public String getDPIOfflineTimeQry(String fileName) {
        // Offline lookups ignore times, so 0 is passed for both. If the lookup created a temporary
        // view, the returned query names it, and this method does not drop it.
        String tblName = getCurrentDPITable(0,0,true,fileName);
        return "select min(flow_start_time),max(flow_end_time) from "+tblName;
    }

    /**
     * Method to get the dpi offline table by file name
     * @param fileName
     * @return list of lookup table names
     */
    public ArrayList getDPIOfflineTable(String fileName) {
        // Unlike getCurrentDPITable, this matches on file name only, across every type. It returns
        // the first column, the lookup table names, without creating a view.
        if (!CstoreUtil.isCstore() && !VWServiceUtil.isVWDB()) {
            return null;
        }
        StringBuilder lookupQry = new StringBuilder();
        lookupQry.append("SELECT LOOKUP_TABLENAME, ");
        lookupQry.append(" FILE_NAME from ").append(OFF_METATABLE);
        lookupQry.append(" where FILE_NAME =  ? ");
        LinkedList whereCri = new LinkedList();
        whereCri.add(fileName);
        return DBQueryUtil.getInstance().executeQueryForSingleColumn(lookupQry.toString(), whereCri, VWServiceUtil.isVWDB());
    }

    /**
     * To prepare LIMIT query for the current database
     * @param str StringBuilder to append
     * @param lmtCnt LIMIT count
     * @param startRow OFFSET
     * @param lmtCnt1 LIMIT count
     */
    public void addLimitQry(StringBuilder str, int lmtCnt, int startRow, int lmtCnt1) {
        // lmtCnt -1 turns off the top-N form. Paging then needs both startRow and lmtCnt1 to
        // differ from -1; when neither form applies, nothing is appended.
        if (CstoreUtil.isCstore()) {
            addLimitQryForCstore(str, lmtCnt, startRow, lmtCnt1);
        } else {
            addLimitQryForVW(str, lmtCnt, startRow, lmtCnt1);
        }

    }

    /**
     * Vectorwise syntax: lmtCnt 10 gives fetch first 10 rows only, and startRow 50 with lmtCnt1 26
     * gives offset 50 fetch next 26 rows only.
     */
    public void addLimitQryForVW(StringBuilder str, int lmtCnt, int startRow, int lmtCnt1) {

        if (lmtCnt != -1) {
            str.append(" fetch first ").append(lmtCnt).append(" rows only");
        } else if (startRow != -1 && lmtCnt1 != -1) {
            str.append(" offset ").append(startRow).append(" fetch next ").append(lmtCnt1).append(" rows only");
        }

    }

    /**
     * Cstore syntax: the same inputs give limit 10, or offset 50 limit 26.
     */
    public void addLimitQryForCstore(StringBuilder str, int lmtCnt, int startRow, int lmtCnt1) {

        if (lmtCnt != -1) {
            str.append(" limit ").append(lmtCnt);
        } else if (startRow != -1 && lmtCnt1 != -1) {
            str.append(" offset ").append(startRow).append(" limit ").append(lmtCnt1);
        }

    }
}
