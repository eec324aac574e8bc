/*
 * Builds SQL for deep-packet-inspection flow reports over raw DPI tables and runs it through
 * DBQueryUtil, choosing Cstore or VW syntax from CstoreUtil and VWServiceUtil flags. getAPPList,
 * getAPPListGraph, getTraffGraph, getConvList, getMoreReport and getTabViewCount first call
 * getCurrentDPITable. That method reads a metadata table, by agent and time span for live data or
 * by capture file name for offline data, and when several raw tables match it merges them into one
 * temporary TempDPIRaw object. The query builders then add the select list, the application-name
 * join, the time filter, criteria, grouping, ordering and limits. Each builder appends bind values
 * to the caller's whereCri list in the same order as the '?' placeholders it writes. Each of those
 * report methods passes the table name to dropTempDPI in a finally block, and dropTempDPI drops
 * only the temporary objects.
 */
package com.adventnet.dpi.beans;

import com.adventnet.netflow.beans.CommonDBUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.cstore.CstoreUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IPRange;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-request state apart from the singleton reference; every query's bind values live in
 * a whereCri list that the calling method creates.
 */
public class DPIQueryGenerator {

  /**
   * Set by getInstance on first use and then shared by every caller.
   */
  private static DPIQueryGenerator dpiQryGen = null;
  private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
  /**
   * Lookup table for live DPI data, searched by TYPE, AGENT_ID and the START_INDEX/END_INDEX span.
   */
  private static final String METATABLE = "DPI_METATABLE";
  /**
   * Lookup table for offline capture files, searched by FILE_NAME and TYPE.
   */
  private static final String OFF_METATABLE = "OFFLINEPCAP" + "_" + "MetaTable";

  private DPIQueryGenerator() {
  }

  /**
   * Creates the instance when the field is still null and returns the stored reference on later
   * calls.
   */
  public static DPIQueryGenerator getInstance() {
    if (dpiQryGen == null) {
      synchronized (DPIQueryGenerator.class) {
        dpiQryGen = new DPIQueryGenerator();
      }
    }
    return dpiQryGen;
  }

  /**
   * Same lookup as the six-argument form, with the metadata TYPE fixed to "DPI".
   */
  public String getCurrentDPITable(long stime, long edtime, boolean isOffline, String fileName, Integer agentID) {
    return getCurrentDPITable(stime, edtime, isOffline, fileName, agentID, "DPI");
  }

  /**
   * Returns the one table or temporary object that holds flows for the span, or null when neither
   * the Cstore nor the VW backend is enabled or when no table matches. For live data, a table
   * matches when its index span overlaps [stime, edtime]. For example, with stime=100 and
   * edtime=200, a row with START_INDEX 50 and END_INDEX -1 matches because -1 marks an open-ended
   * table. A row with START_INDEX 250 does not match.
   */
  public String getCurrentDPITable(long stime, long edtime, boolean isOffline, String fileName, Integer agentID, String type) {
    if (!CstoreUtil.isCstoreDPI() && !VWServiceUtil.isVWDB()) {
      return null;
    }
    StringBuilder lookupQry = new StringBuilder();
    lookupQry.append("SELECT LOOKUP_TABLENAME, ");
    // Bind values must follow the placeholder order: live queries bind TYPE and then AGENT_ID, and
    // offline queries bind FILE_NAME and then TYPE.
    LinkedList whereCri = new LinkedList();
    whereCri.add(type);
    if (!isOffline) {
      whereCri.add(agentID);
      lookupQry.append("agent_id from ").append(METATABLE);
      // The span bounds are written into the SQL as plain numbers; only TYPE and AGENT_ID are
      // bound.
      lookupQry.append(" where (START_INDEX <= " + edtime);
      lookupQry.append(") and (END_INDEX = -1 OR END_INDEX >=  " + stime);
      lookupQry.append(") and TYPE = ? and AGENT_ID = ? order by START_INDEX, END_INDEX");
    } else {
      lookupQry.append(" FILE_NAME from ").append(OFF_METATABLE);
      lookupQry.append(" where FILE_NAME = ? and TYPE = ?");
      // Put at the front because the FILE_NAME placeholder comes before TYPE in the offline where
      // clause.
      whereCri.addFirst(fileName);
    }
    nfLogger.log(Level.FINER, "getCurrentDPITable : {0}", lookupQry);
    // The keys of the returned map are the LOOKUP_TABLENAME values, which getCreateTableTemp uses
    // as table names.
    LinkedHashMap tabls = DBQueryUtil.getInstance().executeQueryForMetaTable(lookupQry.toString(), VWServiceUtil.isVWDB(), whereCri);
    // Reduces the matched tables to a single name that the report queries can select from.
    return getCreateTableTemp(tabls);
  }

  /**
   * With no match it returns null, and with exactly one match it returns that table's name so that
   * no temporary object is created. With two or more matches it asks CommonDBUtil for DDL that
   * combines them under a new name, runs it, and returns the new name. It returns null when the
   * update reports failure or throws. The TempDPIRaw prefix is what lets dropTempDPI tell these
   * temporary objects apart from real tables.
   */
  private String getCreateTableTemp(LinkedHashMap tabls) {
    if (tabls == null || tabls.isEmpty()) {
      nfLogger.log(Level.FINER, "DPI table list is empty");
      return null;
    } else if (tabls.size() == 1) {
      return (String) tabls.keySet().iterator().next();
    }
    String createViewQry = null;
    try {
      // nanoTime plus a random number from 0 to 9999 keeps names from clashing when several
      // reports build temporary objects at the same time.
      String tablnm = "TempDPIRaw" + "_" + System.nanoTime() + "_" + new Random().nextInt(10000);
      if (CstoreUtil.isCstoreDPI()) {
        createViewQry = CommonDBUtil.getInstance().createTempRawandInsertTables(tablnm, tabls);
      } else if (VWServiceUtil.isVWDB()) {
        createViewQry = CommonDBUtil.getInstance().createVWTempRaw(tablnm, tabls);
      }
      nfLogger.log(Level.FINER, "DPI temp table query : {0}", createViewQry);
      // A failed create returns null, which the callers treat as having no data.
      if (!DBQueryUtil.getInstance().executeRawUpdate(createViewQry, VWServiceUtil.isVWDB(), null)) {
        return null;
      }
      return tablnm;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Ranks applications, or host names when isLayer7 is true, by average NRT, average ART or total
   * octets. Each average is sum/count over the rows in the group. The application join matches
   * PROT_ID and LESS_PORT against the names table, which supplies APP_NAME. Bind values are added
   * in this order: start time, end time, proto when it is non-zero, then avg when avgFilter wraps
   * the query. For example, getWhat "TopNRT" with lmtCnt 10 gives "order by avgnrt desc,oct desc
   * limit 10" on Cstore.
   */
  private String getAppQry(String getWhat, Timestamp stTime, Timestamp edTime, String tblNam, int lmtCnt, boolean isLayer7, String avgFilter, int avg, int startRow, int lmtCnt1, int proto, LinkedList whereCri) {
    StringBuilder str = new StringBuilder();
    if (!isLayer7) {
      str.append("select APP_NAME, sum(AVG_NRT)/count(AVG_NRT) as avgnrt");
    } else {
      str.append("select HOST_NAME, sum(AVG_NRT)/count(AVG_NRT) as avgnrt");
    }
    str.append(", sum(AVG_ART) /count(AVG_ART) as avgart, sum(OCTETS) as");
    str.append(" oct from ").append(tblNam);
    if (!isLayer7) {
      str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblNam);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblNam);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
    }
    whereCri.add(stTime);
    whereCri.add(edTime);
    str.append(" where FLOW_END_TIME >= ? and FLOW_END_TIME < ?");
    if (proto != 0) {
      whereCri.add(proto);
      str.append(" and ").append(tblNam).append(".PROT_ID = ? ");
    }
    if (!isLayer7) {
      str.append(" group by APP_NAME ");
    } else {
      str.append(" group by HOST_NAME ");
    }
    // Wraps the grouped query in an outer select whose where clause comes after all inner
    // placeholders, so appending avg last keeps the bind order correct.
    str = avgFilterQry(str, avgFilter, avg, whereCri);
    String dir = lmtCnt != -1 ? " desc" : "";
    // With no top-N limit the rows sort by name first. For example, a non-layer-7 "ART" request
    // gives "order by APP_NAME,avgart,oct", and startRow/lmtCnt1 can then page it.
    if (lmtCnt != -1) {
      str.append(" order by ");
    } else if (!isLayer7) {
      str.append(" order by APP_NAME,");
    } else {
      str.append(" order by HOST_NAME,");
    }
    // A limited query sorts by the measure, largest first. Otherwise every column sorts ascending.
    if ("NRT".equalsIgnoreCase(getWhat) || "TopNRT".equalsIgnoreCase(getWhat)) {
      str.append("avgnrt" + dir + ",oct" + dir);
    } else if ("ART".equalsIgnoreCase(getWhat) || "TopART".equalsIgnoreCase(getWhat)) {
      str.append("avgart" + dir + ",oct" + dir);
    } else {
      str.append("oct" + dir);
    }
    // lmtCnt takes priority over paging; passing -1 for all three values leaves the query
    // unlimited.
    addLimitQry(str, lmtCnt, startRow, lmtCnt1);
    nfLogger.log(Level.FINER, "DPI App query : {0}", str);
    return str.toString();
  }

  /**
   * Builds a time series of bit rate, packets or octets for the whole table, or for one
   * application or host given by appCrit.
   */
  private String getTraffQry(String getWhat, String tblNam, Timestamp stTime, Timestamp edTime, int divisor, String appCrit, boolean isLayer7, int proto, LinkedList whereCri) {
    // Cstore rounds each flow end time up to a boundary of divisor minutes. VW subtracts the
    // remainder modulo divisor*60 seconds, rounding down. For example, with divisor 5 on VW, a
    // flow ending at 10:07:30 has a remainder of 150 s and falls into the 10:05:00 bucket.
    String timeStr = CstoreUtil.isCstoreDPI() ? "ceiling_minutes(FLOW_END_TIME," + divisor + ")::timestamp" : "from_unixtime(unix_timestamp(FLOW_END_TIME)-mod(unix_timestamp(FLOW_END_TIME)," + divisor * 60 + "))";
    StringBuilder str = new StringBuilder("select ");
    if ("speed".equalsIgnoreCase(getWhat)) {
      // Converts octets to bits and divides by the bucket length in seconds to get a per-second
      // rate. For example, 3,000,000 octets in a 5-minute bucket gives 24,000,000 / 300 = 80,000.
      str.append("sum(OCTETS)*8/").append(divisor * 60).append(" as oct ,");
    } else if ("packets".equalsIgnoreCase(getWhat)) {
      str.append("sum(PACKETS) as pkt ,");
    } else {
      str.append("sum(OCTETS) as oct ,");
    }
    str.append(timeStr).append(" as colTime from ").append(tblNam);
    // The join is needed only to filter on APP_NAME, so it is skipped when there is no application
    // criterion and for host-name filtering.
    if (appCrit != null && !isLayer7) {
      str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblNam);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblNam);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
    }
    whereCri.add(stTime);
    whereCri.add(edTime);
    str.append(" where FLOW_END_TIME >=  ? and FLOW_END_TIME < ? ");
    if (proto != 0) {
      whereCri.add(proto);
      str.append(" and ").append(tblNam).append(".PROT_ID = ? ");
    }
    if (appCrit != null) {
      if (isLayer7) {
        whereCri.add(appCrit);
        str.append(" and  HOST_NAME = ? ");
      } else if (appCrit.equalsIgnoreCase("Unknown_App")) {
        str.append(" and  APP_NAME IS NULL ");
      } else {
        whereCri.add(appCrit);
        str.append(" and  APP_NAME = ? ");
      }
    }
    // Groups by the full bucket expression rather than the colTime alias, then sorts the buckets
    // in time order.
    str.append(" group by ").append(timeStr).append(" order by colTime ");
    nfLogger.log(Level.FINER, "DPI Traff query : {0}", str);
    return str.toString();
  }

  /**
   * Builds one time series per name in vect, using the same bucketing as getTraffQry. For "NRTART"
   * it selects both average columns. Returns null when no table was resolved.
   */
  private String getAppGraphQry(String getWhat, Timestamp stTime, Timestamp edTime, String tblNam, ArrayList vect, int divisor, boolean isLayer7, int proto, LinkedList whereCri) {
    if (tblNam == null) {
      return null;
    }
    String timeStr = CstoreUtil.isCstoreDPI() ? "ceiling_minutes(FLOW_END_TIME," + divisor + ")::timestamp" : "from_unixtime(unix_timestamp(FLOW_END_TIME)-mod(unix_timestamp(FLOW_END_TIME)," + divisor * 60 + "))";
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
    } else if ("NRTART".equalsIgnoreCase(getWhat)) {
      str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt, ");
      str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, ");
    } else {
      str.append(" sum(OCTETS) as oct, ");
    }

    str.append(timeStr).append(" as  colTime from ").append(tblNam);

    if (!isLayer7) {
      str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblNam);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblNam);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
    }
    whereCri.add(stTime);
    whereCri.add(edTime);
    str.append(" where FLOW_END_TIME >= ?  and FLOW_END_TIME < ? ");
    if (proto != 0) {
      whereCri.add(proto);
      str.append(" and ").append(tblNam).append(".PROT_ID = ? ");
    }
    if (!isLayer7) {
      // The IS NULL form is used only when Unknown_App is the only entry; if the list has other
      // names too, Unknown_App is matched literally inside the IN list.
      if (vect.size() == 1 && ((String) vect.get(0)).equalsIgnoreCase("Unknown_App")) {
        str.append(" and  APP_NAME IS NULL ");
      } else {
        str.append(" and APP_NAME in ").append(getAppInCrit(vect, whereCri));
      }
      str.append(" group by APP_NAME,").append(timeStr);
      // Sorting by bucket and then by name keeps the rows of each time slot together.
      str.append(" order by colTime,APP_NAME  ");
    } else {
      str.append(" and HOST_NAME in ").append(getAppInCrit(vect, whereCri));
      str.append(" group by HOST_NAME,").append(timeStr);
      str.append(" order by colTime,HOST_NAME  ");
    }
    nfLogger.log(Level.FINER, "DPI AppGraph query : {0}", str);
    return str.toString();
  }

  /**
   * Writes one placeholder per entry and adds the entries to whereCri in list order; for example,
   * [a, b] gives "( ? , ? )" and adds a and then b. Returns null for a null or empty list.
   */
  private String getAppInCrit(ArrayList vect, LinkedList whereCri) {
    if (vect == null || vect.isEmpty()) {
      return null;
    }
    int count = vect.size();
    StringBuilder str = new StringBuilder("(");
    for (int i = 0; i < count; i++) {
      if (i == 0) {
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
   * Lists conversations grouped by grpBy. Source, Destination, SrcDst, HostName, AppName and
   * Protocol each select and group by their key columns. Any other grpBy groups by the address
   * pair, APP_NAME, both ports, HOST_NAME and PROT_ID. The time bounds are written as quoted
   * Timestamp text, and only appCrit and proto are bound, in that order.
   */
  public String getConv(String tblName, String getWhat, Timestamp stTime, Timestamp edTime, String appCrit, int lmtCnt, int maxCnt, int pNo, boolean isLayer7, String grpBy, LinkedList whereCri, int proto) {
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
      str.append(",APP_NAME,SPORT,DST_PORT,");
      str.append(tblName).append(".PROT_ID, ");
    }
    str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt,");
    str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, ");
    str.append(" sum(PACKETS) as pkt, ");
    str.append(" sum(CONNECTIONS) ");

    // HOST_NAME is added to the select list only when grpBy is null or empty; an unrecognised
    // non-empty grpBy still groups by HOST_NAME without selecting it.
    if (grpBy != null && !grpBy.isEmpty()) {
      str.append(" from ");
    } else {
      str.append(" , HOST_NAME  from ");
    }

    str.append(tblName).append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblName);
    str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblName);
    str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
    str.append(" where FLOW_END_TIME >= '").append(stTime);
    str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
    if (appCrit != null) {
      if (!isLayer7) {
        if (appCrit.equalsIgnoreCase("Unknown_App")) {
          str.append(" and  APP_NAME IS NULL ");
        } else {
          whereCri.add(appCrit);
          str.append(" and  APP_NAME = ? ");
        }
      } else {
        str.append(" and  HOST_NAME = ?  ");
        whereCri.add(appCrit);
      }
    }
    // Unlike the other builders, this one adds the protocol filter even when proto is 0.
    str.append(" and ").append(tblName).append(".PROT_ID = ?  ");
    whereCri.add(proto);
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
      str.append(" group by SRC_ADDR_ID,DST_ADDR_ID,");
      str.append("APP_NAME,SPORT,DST_PORT,HOST_NAME,").append(tblName).append(".PROT_ID");
    }
    if ("NRT".equalsIgnoreCase(getWhat)) {
      str.append(" order by avgnrt,oct");
    } else if ("ART".equalsIgnoreCase(getWhat)) {
      str.append(" order by avgart,oct");
    } else {
      str.append(" order by oct desc, avgart desc,avgnrt");
    }
    // desc below applies only to the last column of the order by list. An earlier column sorts
    // ascending unless it carries its own desc.
    str.append(" desc ");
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
   * Runs the application or host ranking without a top-N cut and returns rows of four columns, or
   * null when no table is found or the query throws. endRow is passed as the number of rows to
   * fetch, not as an end index: startRow 20 with endRow 10 gives offset 20 and fetches 10 rows.
   * appCrit and tZone are not used.
   */
  public ArrayList getAPPList(long[] time, String getWhat, String appCrit, String tZone, boolean isLayer7, String avgFilter, int avg, int startRow, int endRow, boolean isOffline, String fileName, int proto, Integer agentID) {
    ArrayList toRet = null;
    String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName, agentID);
    try {
      if (tblNam == null) {
        return null;
      }
      LinkedList whereCri = new LinkedList();
      String qry = getAppQry(getWhat, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), tblNam, -1, isLayer7, avgFilter, avg, startRow, endRow, proto, whereCri);
      toRet = DBQueryUtil.getInstance().executeList(qry, 4, VWServiceUtil.isVWDB(), whereCri);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      // Runs even when no table was found; dropTempDPI ignores null and real table names.
      dropTempDPI(tblNam);
    }
    return toRet;
  }

  /**
   * Graphs the chosen measure over time for one name, or for the top ten names when getWhat is
   * TopArt, TopNRT or TopAPP (case-insensitive). The top-N case needs two queries on the same
   * table: a ranking query with limit 10, then the graph query restricted to those names. An empty
   * ranking returns null.
   */
  public HashMap getAPPListGraph(long[] time, String getWhat, String appCrit, String tZone, int granu, boolean isLayer7, boolean isOffline, String fileName, int proto, Integer agentID) {
    ArrayList toRet = null;
    String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName, agentID);
    try {
      if (tblNam == null) {
        return null;
      }
      ArrayList vect = new ArrayList();
      LinkedList whereCri = new LinkedList();
      if ("TopArt".equalsIgnoreCase(getWhat) || "TopNRT".equalsIgnoreCase(getWhat) || "TopAPP".equalsIgnoreCase(getWhat)) {
        String topqry = getAppQry(getWhat, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), tblNam, 10, isLayer7, null, 0, -1, -1, proto, whereCri);
        ArrayList toRetVal = DBQueryUtil.getInstance().executeList(topqry, 4, VWServiceUtil.isVWDB(), whereCri);
        if (toRetVal == null || toRetVal.isEmpty()) {
          return null;
        }
        int count = 0;
        while (true) {
          if (count >= toRetVal.size()) {
            break;
          }
          // The first column of each ranking row is APP_NAME or HOST_NAME, which becomes one value
          // in the graph query's IN list.
          vect.add((String) ((ArrayList) toRetVal.get(count)).get(0));
          count++;
        }
      } else {
        vect.add(appCrit);
      }
      // The ranking query's bind values are still in the list, and they would misalign the graph
      // query's placeholders.
      whereCri.clear();
      String qry = getAppGraphQry(getWhat, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), tblNam, vect, granu, isLayer7, proto, whereCri);
      // NRTART rows carry two averages, so they go to a separate result builder.
      if ("NRTART".equalsIgnoreCase(getWhat)) {
        return DBQueryUtil.getInstance().executeNRTARTGraphList(qry, VWServiceUtil.isVWDB(), whereCri);
      }
      return DBQueryUtil.getInstance().executeGraphList(qry, VWServiceUtil.isVWDB(), getWhat, whereCri);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      dropTempDPI(tblNam);
    }
  }

  /**
   * Fetches one time series, optionally limited to one application or host, and returns whatever
   * executeGraph builds, or null on a missing table or an error.
   */
  public HashMap getTraffGraph(long[] time, String getWhat, String appCrit, String tZone, int granu, boolean isLayer7, boolean isOffline, String fileName, int proto, Integer agentID) {
    ArrayList toRet = null;
    String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName, agentID);
    try {
      if (tblNam == null) {
        return null;
      }
      LinkedList whereCri = new LinkedList();
      String qry = getTraffQry(getWhat, tblNam, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), granu, appCrit, isLayer7, proto, whereCri);
      return DBQueryUtil.getInstance().executeGraph(qry, VWServiceUtil.isVWDB(), whereCri);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      dropTempDPI(tblNam);
    }
  }

  /**
   * Resolves the table, builds the conversation query with either a top-N limit or page-based
   * paging, and passes grp and rDns to executeConvQry for decoding rows.
   */
  public ArrayList getConvList(long[] time, String getWhat, String appCrit, String tZone, int granu, int limitCnt, int maxCnt, int pageNo, boolean isLayer7, String grp, String rDns, boolean isOffline, String fileName, int proto, Integer agentID) {
    ArrayList toRet = null;
    String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName, agentID);
    try {
      if (tblNam == null) {
        return null;
      }
      LinkedList whereCri = new LinkedList();
      String qry = getConv(tblNam, getWhat, ReportDetailsUtil.getInstance().getQryTimeStamp(time[0]), ReportDetailsUtil.getInstance().getQryTimeStamp(time[1]), appCrit, limitCnt, maxCnt, pageNo, isLayer7, grp, whereCri, proto);
      return DBQueryUtil.getInstance().executeConvQry(qry, VWServiceUtil.isVWDB(), grp, rDns, whereCri);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      dropTempDPI(tblNam);
    }
  }

  /**
   * Dispatches on getWhat: "app", "src", "dst" and "conv" each return a list from their own
   * builder. Any other value returns a time series whose measure is chosen by grpTyp. crit is
   * joined with oper and critFrm with "and" (see getCriteria). The null check comes before the
   * try, so the finally block runs only for a resolved table.
   */
  public Object getMoreReport(long[] time, String tZone, String crit, String getWhat, String oper, String grpTyp, int startRow, int endRow, String critfrm, int granular, boolean isLayer7, String avgFilter, int avg, String grpBy, String rDns, boolean isOffline, String fileName, int proto, Integer agentID) {
    String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName, agentID);
    if (tblNam == null) {
      return null;
    }
    String stTime = ReportDetailsUtil.getInstance().getTimeStamp(time[0]);
    String edTime = ReportDetailsUtil.getInstance().getTimeStamp(time[1]);
    try {
      LinkedList whereCri = new LinkedList();
      if ("app".equalsIgnoreCase(getWhat)) {
        // This ranking also sums packets, so rows have five columns instead of four.
        String qry = getAppQry(tblNam, stTime, edTime, crit, oper, startRow, endRow, critfrm, isLayer7, proto, whereCri);
        return DBQueryUtil.getInstance().executeList(qry, 5, VWServiceUtil.isVWDB(), whereCri);
      }
      if ("src".equalsIgnoreCase(getWhat)) {
        String qry = getSrcDstQry(tblNam, getWhat, stTime, edTime, crit, oper, startRow, endRow, critfrm, isLayer7, avgFilter, avg, proto, whereCri);
        return DBQueryUtil.getInstance().executeSrcDstQry(qry, VWServiceUtil.isVWDB(), rDns, whereCri);
      }
      if ("dst".equalsIgnoreCase(getWhat)) {
        String qry = getSrcDstQry(tblNam, getWhat, stTime, edTime, crit, oper, startRow, endRow, critfrm, isLayer7, avgFilter, avg, proto, whereCri);
        return DBQueryUtil.getInstance().executeSrcDstQry(qry, VWServiceUtil.isVWDB(), rDns, whereCri);
      }
      if ("conv".equalsIgnoreCase(getWhat)) {
        String qry = getConvQry(tblNam, getWhat, stTime, edTime, crit, oper, startRow, endRow, critfrm, isLayer7, avgFilter, avg, grpBy, proto, whereCri);
        return DBQueryUtil.getInstance().executeConvQry(qry, VWServiceUtil.isVWDB(), grpBy, rDns, whereCri);
      }
      // grpTyp, not getWhat, picks speed, packets or octets here.
      String qry = getTraffQry(tblNam, grpTyp, stTime, edTime, crit, oper, critfrm, granular, isLayer7, proto, whereCri);
      return DBQueryUtil.getInstance().executeGraph(qry, VWServiceUtil.isVWDB(), whereCri);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    } finally {
      dropTempDPI(tblNam);
    }
  }

  /**
   * Items within crit are joined with opr. critFrm is appended as a second, separate criteria
   * group in which items are joined with and.
   */
  private String getAppQry(String tblNm, String stTime, String edTime, String crit, String opr, int startRow, int endRow, String critFrm, boolean isLayer7, int proto, LinkedList whereCri) {
    // Bind values are added in this order: proto, the crit values, then the critFrm values,
    // matching the order of placeholders in the where clause. Results are ranked by octets and
    // paged by startRow with endRow as the row count.
    StringBuilder str = new StringBuilder();
    if (!isLayer7) {
      str.append("select APP_NAME,");
    } else {
      str.append("select HOST_NAME,");
    }
    str.append("sum(AVG_NRT)/count(AVG_NRT) as avgnrt ");
    str.append(",sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, sum(PACKETS) as pkt from ");
    str.append(tblNm);
    if (!isLayer7) {
      str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblNm);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblNm);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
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
   * Time series like the Timestamp overload, but the filters come from criteria strings and the
   * time bounds are written as quoted text.
   */
  private String getTraffQry(String tblNm, String getWhat, String stTime, String edTime, String crit, String opr, String critFrm, int divisor, boolean isLayer7, int proto, LinkedList whereCri) {
    String timeStr = CstoreUtil.isCstoreDPI() ? "ceiling_minutes(FLOW_END_TIME," + divisor + ")::timestamp" : "from_unixtime(unix_timestamp(FLOW_END_TIME)-mod(unix_timestamp(FLOW_END_TIME)," + divisor * 60 + "))";
    StringBuilder str = new StringBuilder("select ");
    if ("speed".equalsIgnoreCase(getWhat)) {
      str.append("sum(OCTETS)*8/").append(divisor * 60).append(" as oct ,");
    } else if ("packets".equalsIgnoreCase(getWhat)) {
      str.append("sum(PACKETS) as pkt ,");
    } else {
      str.append("sum(OCTETS) as oct ,");
    }
    str.append(timeStr).append(" as colTime from ").append(tblNm);
    // APP_NAME is available only through the join, so the join is added only when either criteria
    // string mentions Application.
    if ((crit != null && crit.contains("Application")) || (critFrm != null && critFrm.contains("Application"))) {
      str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblNm);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblNm);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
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
      str.append(getCriteria(critFrm, null, isLayer7, whereCri));
    }
    str.append(" group by ").append(timeStr).append(" order by colTime ");
    nfLogger.log(Level.FINER, "DPI Traff query : {0}", str);
    return str.toString();
  }

  /**
   * Paged conversation list filtered by criteria strings and an optional NRT/ART threshold. Unlike
   * getConv, the protocol and the threshold value are written into the SQL as literals rather than
   * bound, and the join names the ApplicationNames table directly.
   */
  public String getConvQry(String tblName, String getWhat, String stTime, String edTime, String crit, String oper, int startRow, int endRow, String critFrm, boolean isLayer7, String avgFilter, int avg, String grpBy, int proto, LinkedList whereCri) {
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
      str.append("Select SRC_ADDR_ID, DST_ADDR_ID,");
      str.append("APP_NAME,SPORT,DST_PORT,");
      str.append(tblName).append(".PROT_ID, ");
    }
    str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt,");
    str.append(" sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, ");
    str.append(" sum(PACKETS) as pkt, ");
    str.append(" sum(CONNECTIONS) ");
    if (grpBy != null && !grpBy.isEmpty()) {
      str.append(" from ");
    } else {
      str.append(" , HOST_NAME  from ");
    }
    str.append(tblName).append(" left join ApplicationNames on ( (").append(tblName);
    str.append(".PROT_ID=ApplicationNames.PROT_ID ) and (").append(tblName);
    str.append(".LESS_PORT=ApplicationNames.PORT ))");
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
      str.append(" group by SRC_ADDR_ID,DST_ADDR_ID,");
      str.append("APP_NAME,SPORT,DST_PORT,HOST_NAME,").append(tblName).append(".PROT_ID");
    }
    // The outer select * keeps the oct column, so the ordering and paging that follow apply to the
    // filtered rows.
    str = avgFilterQry(str, avgFilter, avg);
    str.append("  order by oct desc ");
    addLimitQry(str, -1, startRow, endRow);
    nfLogger.log(Level.FINER, "DPI Conv query : {0}", str);
    return str.toString();
  }

  /**
   * Ranks source or destination addresses by octets. There is no join, so PROT_ID needs no table
   * qualifier. Bind values are added in this order: proto, crit, critFrm, and avgFilter writes its
   * threshold as a literal.
   */
  public String getSrcDstQry(String tblName, String getWhat, String stTime, String edTime, String crit, String oper, int startRow, int endRow, String critFrm, boolean isLayer7, String avgFilter, int avg, int proto, LinkedList whereCri) {
    StringBuilder str = new StringBuilder("Select ");
    if ("src".equalsIgnoreCase(getWhat)) {
      str.append("SRC_ADDR_ID,");
    } else {
      str.append(" DST_ADDR_ID,");
    }
    str.append(" sum(AVG_NRT)/count(AVG_NRT) as avgnrt,");
    str.append("sum(AVG_ART)/count(AVG_ART) as avgart, sum(OCTETS) as oct, ");
    str.append(" sum(PACKETS) as pkt , ");
    str.append(" sum(CONNECTIONS) from ");
    str.append(tblName);
    str.append(" where FLOW_END_TIME >= '").append(stTime);
    str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
    if (proto != 0) {
      str.append(" and ").append("PROT_ID = ? ");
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
      str.append("SRC_ADDR_ID");
    } else {
      str.append("DST_ADDR_ID");
    }
    str = avgFilterQry(str, avgFilter, avg);
    str.append(" order by oct desc ");
    addLimitQry(str, -1, startRow, endRow);
    nfLogger.log(Level.FINER, "DPI SrcDst query : {0}", str);
    return str.toString();
  }

  private String getCriteria(String cri, String oper, boolean isLayer7) {
    return getCriteria(cri, oper, isLayer7, null);
  }

  /**
   * Parses items separated by "@@". The first and last characters of each item are dropped, and
   * the rest is split on commas, where the first field names the kind of filter and the rest are
   * its values. For example, "(sPort,80)@@(dPort,443)" with oper " or " gives roughly "and (
   * (SPORT= ?) or (DST_PORT= ?) )" and binds 80 and then 443. Non-numeric port values throw
   * NumberFormatException, which reaches the caller's catch block.
   */
  private String getCriteria(String cri, String oper, boolean isLayer7, LinkedList whereCri) {
    StringBuilder str = new StringBuilder(" and ( ");
    String[] crit = cri.split("@@");
    for (int i = 0; i < crit.length; i++) {
      // An item shorter than two characters makes substring throw StringIndexOutOfBoundsException.
      String[] lcl = crit[i].substring(1, crit[i].length() - 1).split(",");
      if (i > 0) {
        // The joining operator goes before every item after the first that has more than one
        // field, and it defaults to " and " when oper is null.
        if (lcl.length > 1) {
          str.append(oper != null ? oper : " and ");
        }
      }
      // The field count picks the filter family: 2 fields for a single value, 3 for a port range
      // or a whole network, 4 for a set of nodes. Any other count adds nothing.
      switch (lcl.length) {
        case 2:
          if ("sPort".equalsIgnoreCase(lcl[0])) {
            str.append(" ( SPORT= ? ) ");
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
            // The inet casts make the comparison on address values rather than on text.
            str.append(" (SRC_ADDR_ID::inet =  ? ::inet) ");
            whereCri.add(lcl[1]);
          } else if ("DstAddr".equalsIgnoreCase(lcl[0])) {
            str.append(" (DST_ADDR_ID::inet = ? ::inet )");
            whereCri.add(lcl[1]);
          }
          break;
        case 3:
          if ("sPortRange".equalsIgnoreCase(lcl[0])) {
            str.append(" ( SPORT between ? and ? )");
            whereCri.add(Integer.parseInt(lcl[1]));
            whereCri.add(Integer.parseInt(lcl[2]));
          } else if ("dPortRage".equalsIgnoreCase(lcl[0])) {
            str.append(" ( DST_PORT between ? and ? ) ");
            whereCri.add(Integer.parseInt(lcl[1]));
            whereCri.add(Integer.parseInt(lcl[2]));
          } else if ("SrcEntNet".equalsIgnoreCase(lcl[0])) {
            // IPRange turns the two fields into the lowest and highest addresses of the network,
            // and the filter then accepts addresses between them, inclusive.
            String[] minMax = IPRange.getMinMaxForEntireNetwork(lcl[1], lcl[2]);
            str.append(" (SRC_ADDR_ID::inet >= ? ::inet ");
            whereCri.add(minMax[0]);
            str.append(" AND SRC_ADDR_ID::inet <= ? ::inet ) ");
            whereCri.add(minMax[1]);
          } else if ("DstEntNet".equalsIgnoreCase(lcl[0])) {
            String[] minMax = IPRange.getMinMaxForEntireNetwork(lcl[1], lcl[2]);
            str.append(" (DST_ADDR_ID::inet >= ? ::inet ");
            whereCri.add(minMax[0]);
            str.append(" AND DST_ADDR_ID::inet <=  ? ::inet)");
            whereCri.add(minMax[1]);
          }
          break;
        case 4: {
          String[] ips = {lcl[2], lcl[3]};
          // The network is derived from the second and third fields, then narrowed to the min/max
          // bounds of the node set described by the fields.
          String network = IPRange.getNetwork(lcl[1], lcl[2]);
          String[] minMax = IPRange.getMinMaxForSetOfNodes(network, lcl[1], lcl[2], lcl[3]);
          if ("SrcSetNodes".equalsIgnoreCase(lcl[0])) {
            str.append(" (SRC_ADDR_ID::inet >= ? ::inet ");
            whereCri.add(minMax[0]);
            str.append(" AND SRC_ADDR_ID::inet <= ? ::inet)");
            whereCri.add(minMax[1]);
          } else if ("DstSetNodes".equalsIgnoreCase(lcl[0])) {
            str.append(" (DST_ADDR_ID::inet >=  ? ::inet AND DST_ADDR_ID::inet <=  ? ::inet )");
            whereCri.add(minMax[0]);
            whereCri.add(minMax[1]);
          }
          break;
        }
      }
    }
    str.append(")");
    return str.toString();
  }

  /**
   * Drops only names that start with TempDPIRaw, which only getCreateTableTemp creates. A real
   * table returned directly for a single match is therefore never touched. Failures are printed
   * rather than thrown, so a finally block that calls this does not replace the caller's result
   * with an exception.
   */
  public void dropTempDPI(String tableName) {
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
   * Same counts with proto set to 6.
   */
  public ArrayList getTabViewCount(long[] time, String[] getWht, String tZone, boolean isOffline, String fileName, Integer agentID) {
    return getTabViewCount(time, getWht, tZone, isOffline, fileName, 6, agentID);
  }

  /**
   * Returns one count per entry of getWht, in the same order; "url" counts host names and every
   * other value counts its own grouping. With no table, every entry is "0". For example,
   * {"app","url"} gives [application count, host count]. If a query throws, the list built so far
   * is returned, which may hold fewer entries than getWht.
   */
  public ArrayList getTabViewCount(long[] time, String[] getWht, String tZone, boolean isOffline, String fileName, int proto, Integer agentID) {
    ArrayList list = new ArrayList();
    String tblNam = getCurrentDPITable(time[0], time[1], isOffline, fileName, agentID);
    String cnt0 = "0";
    try {
      try {
        if (tblNam == null) {
          for (int i = 0; i < getWht.length; i++) {
            list.add(cnt0);
          }
          return list;
        }
        String stTime = ReportDetailsUtil.getInstance().getTimeStamp(time[0]);
        String edTime = ReportDetailsUtil.getInstance().getTimeStamp(time[1]);
        for (int i = 0; i < getWht.length; i++) {
          String qry;
          if (!"url".equalsIgnoreCase(getWht[i])) {
            qry = getTabCountQry(tblNam, getWht[i], stTime, edTime, false, proto);
          } else {
            qry = getTabCountQry(tblNam, getWht[i], stTime, edTime, true, proto);
          }
          ArrayList v = DBQueryUtil.getInstance().executeQueryForSingleColumn(qry, null, VWServiceUtil.isVWDB());
          // A null result becomes "0"; otherwise the first value of the single-column result is
          // used.
          list.add(v != null ? v.get(0) : cnt0);
          nfLogger.finer("getDPITabCount Qry::" + qry);
          nfLogger.finer("getDPITabCount Qry Result::" + list);
        }
        return list;
      } catch (Exception ex) {
        ex.printStackTrace();
        return list;
      }
    } finally {
      dropTempDPI(tblNam);
    }
  }

  public String getTabCountQry(String tblName, String getWhat, String stTime, String edTime, boolean isLayer7) {
    return getTabCountQry(tblName, getWhat, stTime, edTime, isLayer7, 6);
  }

  /**
   * Counts distinct groups by wrapping a grouped query in count(*): conversations by full tuple,
   * addresses for "src"/"dst", otherwise APP_ID or HOST_NAME. The getWhat checks here are
   * case-sensitive, so "Conv" falls to the application branch. proto is written as a literal.
   */
  public String getTabCountQry(String tblName, String getWhat, String stTime, String edTime, boolean isLayer7, int proto) {
    StringBuilder str = new StringBuilder();
    if ("conv".equals(getWhat)) {
      str.append("Select SRC_ADDR_ID, DST_ADDR_ID,");
      str.append("APP_NAME,SPORT,DST_PORT, ");
      str.append(tblName).append(".PROT_ID, HOST_NAME from ");
      str.append(tblName).append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblName);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblName);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
      str.append(" where FLOW_END_TIME >= '").append(stTime);
      str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
      str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);
      str.append(" group by SRC_ADDR_ID, DST_ADDR_ID,");
      str.append("APP_NAME,SPORT,DST_PORT,").append(tblName).append(".PROT_ID, HOST_NAME");
    } else if ("src".equals(getWhat) || "dst".equals(getWhat)) {
      str.append("Select ");
      if ("src".equalsIgnoreCase(getWhat)) {
        str.append("SRC_ADDR_ID ");
      } else {
        str.append(" DST_ADDR_ID ");
      }
      str.append(" from ").append(tblName);
      str.append(" where FLOW_END_TIME >= '").append(stTime);
      str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
      str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);
      str.append(" group by ");
      if ("src".equalsIgnoreCase(getWhat)) {
        str.append("SRC_ADDR_ID");
      } else {
        str.append("DST_ADDR_ID");
      }
    } else {
      if (!isLayer7) {
        str.append("select APP_ID from ");
        str.append(tblName).append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblName);
        str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblName);
        str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
      } else {
        str.append("select HOST_NAME from ");
        str.append(tblName);
      }
      str.append(" where FLOW_END_TIME >= '").append(stTime);
      str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
      str.append(" and ").append(tblName).append(".PROT_ID = ").append(proto);
      if (!isLayer7) {
        str.append(" group by APP_ID");
      } else {
        str.append(" group by HOST_NAME");
      }
    }
    return " Select count(*) from ( " + str.toString() + " ) as totalNQuery";
  }

  /**
   * Returns per-group average NRT or ART under the alias avgCol, for conversations, addresses,
   * applications or hosts. It has no protocol filter and no bind values, so the caller can wrap it
   * directly.
   */
  public String getResTypeQry(String tblName, String getWhat, String stTime, String edTime, boolean isLayer7, boolean isNRT) {
    StringBuilder str = new StringBuilder();
    if ("conv".equals(getWhat)) {
      str.append("Select SRC_ADDR_ID, DST_ADDR_ID,");
      str.append("SPORT,DST_PORT, ");
      str.append(tblName).append(".PROT_ID, APP_ID, HOST_NAME ");
      if (isNRT) {
        str.append(" ,sum(AVG_NRT)/count(AVG_NRT) as avgCol from ").append(tblName);
      } else {
        str.append(" ,sum(AVG_ART)/count(AVG_ART) as avgCol from ").append(tblName);
      }
      str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblName);
      str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblName);
      str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
      str.append(" where FLOW_END_TIME >= '").append(stTime);
      str.append("' and FLOW_END_TIME < '").append(edTime).append("'");
      str.append(" group by SRC_ADDR_ID, DST_ADDR_ID, APP_ID,SPORT, DST_PORT,");
      str.append(tblName).append(".PROT_ID, HOST_NAME");
    } else if ("src".equals(getWhat) || "dst".equals(getWhat)) {
      str.append("Select ");
      if ("src".equalsIgnoreCase(getWhat)) {
        str.append("SRC_ADDR_ID ");
      } else {
        str.append(" DST_ADDR_ID ");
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
        str.append("SRC_ADDR_ID");
      } else {
        str.append("DST_ADDR_ID");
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
      if (!isLayer7) {
        str.append(" left join " + NetFlowTables.applnNamesTable + " on ( (").append(tblName);
        str.append(".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID ) and (").append(tblName);
        str.append(".LESS_PORT=" + NetFlowTables.applnNamesTable + ".PORT ))");
      }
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
   * Gives the plain mean of the group averages, not weighted by row counts, plus their minimum and
   * maximum. For example, group averages 10, 20 and 60 give 30, 10 and 60.
   */
  public String getAvgQry(String tblName, String getWhat, String stTime, String edTime, boolean isNRT, boolean isLayer7) {
    String str = getResTypeQry(tblName, getWhat, stTime, edTime, isLayer7, isNRT);
    return "select sum(avgCol)/count(avgCol),min(avgCol),max(avgCol) from ( " + str.toString() + " ) as totalNQuery";
  }

  /**
   * Counts groups whose average is strictly above avgVal when isGrt is true, otherwise at or below
   * it, so the two forms split the groups that have a non-null average.
   */
  public String getFilterCountQry(String tblName, String getWhat, String stTime, String edTime, boolean isNRT, boolean isGrt, int avgVal, boolean isLayer7) {
    String str = getResTypeQry(tblName, getWhat, stTime, edTime, isLayer7, isNRT);
    if (isGrt) {
      return " Select count(*) from ( " + str + " ) as totalNQuery where avgCol > " + avgVal;
    } else {
      return " Select count(*) from ( " + str + " ) as totalNQuery where avgCol <= " + avgVal;
    }
  }

  /**
   * Applies the NRT and/or ART threshold as literals. The contains checks are case-sensitive:
   * "nrt", "art" and "Above" must appear as written. For example, "nrtAbove" with avg 200 gives
   * "select * from ( query ) as innerTbl where avgnrt > 200". If the filter contains both "nrt"
   * and "art", the second wrapper encloses the first.
   */
  public StringBuilder avgFilterQry(StringBuilder str, String avgFilter, int avg) {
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
   * Same wrapping as the literal overload, but the threshold is a placeholder. Its value goes to
   * the end of whereCri, because the outer where clause comes after every placeholder in the inner
   * query.
   */
  public StringBuilder avgFilterQry(StringBuilder str, String avgFilter, int avg, LinkedList whereCri) {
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
   * Gives the earliest flow start and latest flow end stored for an offline capture file. The span
   * and agent arguments are ignored on the offline lookup path. This method does not call
   * dropTempDPI.
   */
  public String getDPIOfflineTimeQry(String fileName) {
    String tblName = getCurrentDPITable(0, 0, true, fileName, -1);
    return "select min(flow_start_time),max(flow_end_time) from " + tblName;
  }

  /**
   * Lists the lookup table names recorded for a capture file, matched only on FILE_NAME with no
   * TYPE condition. Returns null when neither backend is enabled.
   */
  public ArrayList getDPIOfflineTable(String fileName) {
    if (!CstoreUtil.isCstoreDPI() && !VWServiceUtil.isVWDB()) {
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
   * lmtCnt (top N) takes precedence; otherwise paging needs both startRow and lmtCnt1 to be other
   * than -1; in all other cases nothing is appended.
   */
  public void addLimitQry(StringBuilder str, int lmtCnt, int startRow, int lmtCnt1) {
    if (CstoreUtil.isCstoreDPI()) {
      addLimitQryForCstore(str, lmtCnt, startRow, lmtCnt1);
    } else {
      addLimitQryForVW(str, lmtCnt, startRow, lmtCnt1);
    }
  }

  public void addLimitQryForVW(StringBuilder str, int lmtCnt, int startRow, int lmtCnt1) {
    if (lmtCnt != -1) {
      // For example, lmtCnt -1, startRow 50 and lmtCnt1 26 append " offset 50 fetch next 26 rows
      // only".
      str.append(" fetch first ").append(lmtCnt).append(" rows only");
    } else if (startRow != -1 && lmtCnt1 != -1) {
      str.append(" offset ").append(startRow).append(" fetch next ").append(lmtCnt1).append(" rows only");
    }
  }

  public void addLimitQryForCstore(StringBuilder str, int lmtCnt, int startRow, int lmtCnt1) {
    if (lmtCnt != -1) {
      // The same arguments append " offset 50 limit 26" on Cstore.
      str.append(" limit ").append(lmtCnt);
    } else if (startRow != -1 && lmtCnt1 != -1) {
      str.append(" offset ").append(startRow).append(" limit ").append(lmtCnt1);
    }
  }
}
