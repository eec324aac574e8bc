/*
 * Builds SQL text for QoS flow reports and manages the views those reports read from. The
 * getTempQoS* methods map interface ids to device ids through the cached interface table. They
 * then find the per-device raw tables whose index range overlaps a time window, and either return
 * the single table or create a UNION ALL view over several, using getQoSTempCreateTableQuery;
 * dropQoSTable removes a table or view by name afterwards. The report methods take such a table
 * name and only return query strings without running them, escaping single quotes in their literal
 * arguments.
 */
package com.adventnet.netflow.avc.qosflow;

import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.medianet.MediaNetQueryGenerator;
import com.adventnet.netflow.medianet.MediaServerUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Vector;

public class QoSFlowQueryGenerator {

    /**
     * Holds the instance most recently handed out by getInstance; no method reads it.
     */
    private static QoSFlowQueryGenerator singletonInst = null;

    /**
     * Creates a new instance on every call and stores it in the static field. The methods keep no
     * per-instance state, so separate instances behave the same.
     */
    public static QoSFlowQueryGenerator getInstance() {
        singletonInst = new QoSFlowQueryGenerator();
        return singletonInst;
    }

    private static String dbType = System.getProperty("dbType");

    /**
     * Only clears the static reference; the next getInstance call sets it again.
     */
    public void reinitInstance() {
        singletonInst = null;
    }

    // Builds a view that unions all the given raw tables.
    public String getQoSTempCreateTableQuery(String tempTableName, LinkedHashMap tabls) {
        // The loop emits size-1 "SELECT * FROM t UNION ALL" parts and the last table is appended
        // after it, so no trailing UNION ALL is left. For the keys {a, b, c} the text is "CREATE
        // VIEW v AS SELECT * FROM a UNION ALL SELECT * FROM b UNION ALL SELECT * FROM c". Callers
        // here only pass maps with two or more entries.
        StringBuilder createTbl = new StringBuilder();
        Iterator rawtbls = tabls.keySet().iterator();
        int cntr = tabls.size();
        try {
            createTbl.append(" CREATE VIEW ").append(tempTableName).append(" AS ");
            while (rawtbls.hasNext() && cntr > 1) {
                createTbl.append(" SELECT * FROM ");
                createTbl.append(rawtbls.next());
                createTbl.append(" UNION ALL ");
                cntr--;
            }
            createTbl.append(" SELECT * FROM ").append(rawtbls.next());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTbl.toString();
    }

    /**
     * Resolves one interface id to its device and returns a table covering [stime, etime] for it.
     * The result is the table name itself if one raw table matches, or a new view name if several
     * match. It returns null when the interface is unknown, no table matches, or the view cannot
     * be created. intrfc must parse as an integer, or new Integer throws NumberFormatException.
     */
    public String getTempQoSMetaTable(String intrfc, long stime, long etime) {
        if (intrfc != null) {
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from QOSFLOW_MetaTable where (";
            HashSet RoutID = new HashSet();
            // The interface hash maps an interface id to a device id, and that device id is what
            // the meta table is filtered on.
            if (intrfc_Hash.containsKey(new Integer(intrfc))) {
                RoutID.add(intrfc_Hash.get(new Integer(intrfc)));
            }
            if (RoutID.isEmpty()) { return null; }
            Iterator routers = RoutID.iterator();
            int cntr = RoutID.size();
            // With a single interface the set holds at most one id, so this loop never runs and
            // only the final DEVICE_ID term is written.
            while (routers.hasNext() && cntr > 1) {
                query += " DEVICE_ID= " + (Integer) routers.next() + " OR ";
                cntr--;
            }
            // The time filter keeps every table whose index span overlaps the window, with
            // END_INDEX = -1 standing for a still-open table. For stime=100 and etime=200, a row
            // with START_INDEX 150 and END_INDEX -1 matches, one with 50..120 matches, and one
            // starting at 250 does not.
            query += " DEVICE_ID= " + (Integer) routers.next()
                    + " ) and (START_INDEX <= " + etime
                    + ") and (END_INDEX = -1 OR END_INDEX >= " + stime
                    + ") order by START_INDEX, END_INDEX";
            // The keys of the returned map are used as table names; its values are not read here.
            LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
            if (!tabls.isEmpty()) {
                Iterator mediarawtbls = tabls.keySet().iterator();
                if (tabls.size() == 1) {
                    return (String) mediarawtbls.next();
                } else {
                    // The name joins the current milliseconds with a random number from 0 to 9999
                    // so that concurrent calls are unlikely to clash. This view stays in the
                    // database until it is dropped, for example through dropQoSTable.
                    String tablnm = "TempQOS_" + System.currentTimeMillis() + new Random().nextInt(10000);
                    String qry = "";
                    qry = getQoSTempCreateTableQuery(tablnm, tabls);

                    if (MediaServerUtil.getInstance().executeUpdate(qry)) {
                        return tablnm;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Same as the single-interface form, but it collects the devices of several interfaces. Each
     * Vector element must be a String holding an integer id.
     */
    public String getTempQoSMetaTable(Vector intrfc, long stime, long etime) {
        if (intrfc != null) {
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from QOSFLOW_MetaTable where (";
            // The set removes duplicate device ids, so two interfaces on one router add a single
            // DEVICE_ID term. Its iteration order is not defined, which only changes the order of
            // the OR terms.
            HashSet RoutID = new HashSet();
            for (int i = 0; i < intrfc.size(); i++) {
                if (intrfc_Hash.containsKey(new Integer((String) intrfc.get(i)))) {
                    RoutID.add(intrfc_Hash.get(new Integer((String) intrfc.get(i))));
                }
            }
            if (RoutID.isEmpty()) { return null; }
            Iterator routers = RoutID.iterator();
            int cntr = RoutID.size();
            // Writes size-1 terms ending in OR, then the last one after the loop. For the ids {3,
            // 7} the result is "DEVICE_ID= 3 OR DEVICE_ID= 7".
            while (routers.hasNext() && cntr > 1) {
                query += " DEVICE_ID= " + (Integer) routers.next() + " OR ";
                cntr--;
            }
            query += " DEVICE_ID= " + (Integer) routers.next()
                    + " ) and (START_INDEX <= " + etime
                    + ") and (END_INDEX = -1 OR END_INDEX >= " + stime
                    + ") order by START_INDEX, END_INDEX";
            LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
            if (!tabls.isEmpty()) {
                Iterator mediarawtbls = tabls.keySet().iterator();
                if (tabls.size() == 1) {
                    return (String) mediarawtbls.next();
                } else {
                    String tablnm = "TempQOS_" + System.currentTimeMillis() + new Random().nextInt(10000);
                    String qry = "";
                    qry = getQoSTempCreateTableQuery(tablnm, tabls);

                    if (MediaServerUtil.getInstance().executeUpdate(qry)) {
                        return tablnm;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Works like getTempQoSMetaTable but reads qosdrop_metatable, which lists the queue-drop
     * tables, and names any view it creates with the TempQOSDROP_ prefix.
     */
    public String getTempQoSDropMetaTable(String intrfc, long stime, long etime) {
        if (intrfc != null) {
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from qosdrop_metatable where (";
            HashSet RoutID = new HashSet();
            if (intrfc_Hash.containsKey(new Integer(intrfc))) {
                RoutID.add(intrfc_Hash.get(new Integer(intrfc)));
            }
            if (RoutID.isEmpty()) { return null; }
            Iterator routers = RoutID.iterator();
            int cntr = RoutID.size();
            while (routers.hasNext() && cntr > 1) {
                query += " DEVICE_ID= " + (Integer) routers.next() + " OR ";
                cntr--;
            }
            query += " DEVICE_ID= " + (Integer) routers.next()
                    + " ) and (START_INDEX <= " + etime
                    + ") and (END_INDEX = -1 OR END_INDEX >= " + stime
                    + ") order by START_INDEX, END_INDEX";
            LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
            if (!tabls.isEmpty()) {
                Iterator mediarawtbls = tabls.keySet().iterator();
                if (tabls.size() == 1) {
                    return (String) mediarawtbls.next();
                } else {
                    String tablnm = "TempQOSDROP_" + System.currentTimeMillis() + new Random().nextInt(10000);
                    String qry = "";
                    qry = getQoSTempCreateTableQuery(tablnm, tabls);

                    if (MediaServerUtil.getInstance().executeUpdate(qry)) {
                        return tablnm;
                    }

                }
            }
        }
        return null;
    }

    /**
     * The multi-interface form of getTempQoSDropMetaTable; it collects device ids and builds the
     * OR chain in the same way as the Vector overload above.
     */
    public String getTempQoSDropMetaTable(Vector intrfc, long stime, long etime) {
        if (intrfc != null) {
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from qosdrop_metatable where (";
            HashSet RoutID = new HashSet();
            for (int i = 0; i < intrfc.size(); i++) {
                if (intrfc_Hash.containsKey(new Integer((String) intrfc.get(i)))) {
                    RoutID.add(intrfc_Hash.get(new Integer((String) intrfc.get(i))));
                }
            }
            if (RoutID.isEmpty()) { return null; }
            Iterator routers = RoutID.iterator();
            int cntr = RoutID.size();
            while (routers.hasNext() && cntr > 1) {
                query += " DEVICE_ID= " + (Integer) routers.next() + " OR ";
                cntr--;
            }
            query += " DEVICE_ID= " + (Integer) routers.next()
                    + " ) and (START_INDEX <= " + etime
                    + ") and (END_INDEX = -1 OR END_INDEX >= " + stime
                    + ") order by START_INDEX, END_INDEX";
            LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
            if (!tabls.isEmpty()) {
                Iterator mediarawtbls = tabls.keySet().iterator();
                if (tabls.size() == 1) {
                    return (String) mediarawtbls.next();
                } else {
                    String tablnm = "TempQOSDROP_" + System.currentTimeMillis() + new Random().nextInt(10000);
                    String qry = "";
                    qry = getQoSTempCreateTableQuery(tablnm, tabls);

                    if (MediaServerUtil.getInstance().executeUpdate(qry)) {
                        return tablnm;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, so O'Neil becomes
     * O''Neil. A null comes back as null, and StringBuilder.append then writes it as the text
     * null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a DROP VIEW statement; IF EXISTS makes it succeed even when the view is already gone.
     */
    public String getQoSDropQuery(String tempTableName) {
        return "DROP VIEW IF  EXISTS " + tempTableName;
    }

    /**
     * Builds the drop statement through MediaNetQueryGenerator rather than getQoSDropQuery and
     * runs it. Any exception is reported as false instead of being thrown.
     */
    public boolean dropQoSTable(String tName) {
        String dropQry = "";
        dropQry = MediaNetQueryGenerator.getInstance().getMediaNetDropQuery(tName);
        try {
            return MediaServerUtil.getInstance().executeUpdate(dropQry);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Joins the QoS table (A) to the raw flow table (B) on UID for one interface, policy and class
     * within a collection-time range. It groups the flows by source, destination, application,
     * protocol, DSCP, policy and class, and returns the top 6 groups by bytes. The app value picks
     * the interface column: QoSIN filters on SRC_IF and QoSOUT on DST_IF.
     */
    public String QosReportQuery(String app, String rawTable, String qosTable, String startTime, String endTime, String index, String policy, String classes) {
        StringBuilder qosFlowQuery1 = new StringBuilder();
        qosFlowQuery1.append("select  COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,");
        // fRate is bytes per second over the span from the latest start time to the latest end
        // time. NULLIF turns a zero span into NULL, so the division yields NULL instead of
        // failing. For 6000 octets over a 60 s span, fRate is 100.
        qosFlowQuery1.append("MAX(COLG) as COLG,COLH ,SUM(OCTETS)/NULLIF((EXTRACT(EPOCH FROM MAX(feTime)) - EXTRACT(EPOCH FROM MAX(fsTime))),0) as fRate,COLNBR, COLPL, COLCL  from ");
        // TOS>>2 drops the two low ECN bits of the TOS byte and leaves the DSCP value.
        qosFlowQuery1.append("( select (SRC_ADDR_ID) as COLA, (DST_ADDR_ID) as COLB, B.NBAR_APP_ID as COLC, -366 as COLD, PROT_ID as COLE, B.OCTETS,  PORT as COLF, DST_PORT as COLG,  TOS>>2  as COLH, FLOW_START_TIME as fsTime, ");
        qosFlowQuery1.append("FLOW_END_TIME as feTime, B.NBAR_APP_ID as COLNBR, policy_id as COLPL, class_id as COLCL   from ").append(qosTable).append(" as A join ").append(rawTable).append(" as B on A.UID = B.UID  where ");
        if (app!= null && app.equals("QoSIN")) {
            qosFlowQuery1.append("B.SRC_IF = '");
        }
        if (app!= null && app.equals("QoSOUT")) {
            qosFlowQuery1.append("B.DST_IF = '");
        }
        qosFlowQuery1.append(quoteLiteral(index)).append("' and policy_id ='"+quoteLiteral(policy)+"' and class_id = '"+ quoteLiteral(classes));
        qosFlowQuery1.append("' and B.COLLECTION_TIME between '");
        qosFlowQuery1.append(quoteLiteral(startTime)).append("' and '").append(quoteLiteral(endTime)).append("'");
        qosFlowQuery1.append(") AS conDetail1  ");
        qosFlowQuery1.append(" group by COLA, COLB, COLC, COLE, COLH , COLNBR,COLPL,COLCL   order by n desc  limit 6 offset 0");
        return qosFlowQuery1.toString();
    }

    /**
     * Sums octets per policy and class, and per application as well when isDscpApp is set, for one
     * interface or an interface group. When isBuss is true, ifGrp is appended directly after the
     * column name and must supply the comparison itself; it is not escaped. LIMIT takes endRow as
     * the row count and OFFSET takes startRow, so startRow=10 and endRow=10 return rows 11 to 20
     * in ascending byte order.
     */
    public String qosStatsQuery(String app, String qosTable, String fTime, String tTime, String index, boolean isBuss, int startRow, int endRow, boolean isDscpApp, String ifGrp) {
        StringBuilder query1 = new StringBuilder();
        query1.append("select sum(octets) as n,policy_id as COLA,class_id as COLB ");
        if (isDscpApp) {
            query1.append(", nbar_app_id as COLC ");
        }
        query1.append(" from ");
        query1.append(qosTable);
        query1.append(" where ");
        if (app!= null && app.equals("QoSIN")) {
            if (isBuss) {
                query1.append("src_if ");
                query1.append(ifGrp);
            } else {
                query1.append("src_if= '");
                query1.append(quoteLiteral(index)).append("' ");
            }
        }
        if (app!= null && app.equals("QoSOUT")) {
            if (isBuss) {
                query1.append("dst_if");
                query1.append(ifGrp);
            } else {
                query1.append("dst_if='");
                query1.append(quoteLiteral(index)).append("' ");
            }
        }
        query1.append(" and COLLECTION_TIME between '");
        query1.append(quoteLiteral(fTime)).append("' and '").append(quoteLiteral(tTime));
        query1.append("' group by cola,colb ");
        if (isDscpApp) {
            query1.append(", colc ");
        }
        query1.append("order by n limit ");
        query1.append(endRow).append(" offset ").append(startRow);
        return query1.toString();
    }

    /**
     * Sums octets per queue index, policy and class for one interface or group, in descending byte
     * order. When qosDropTable is given, it inner-joins the per-queue drop totals for the same
     * time range. The join keeps only queue indexes that appear in both tables.
     */
    public String qosDropsQuery(String app, String qosTable, String qosDropTable, String fTime, String tTime, String index, boolean isBuss, int startRow, int endRow, String ifGrp) {
        StringBuilder statsQry = new StringBuilder();
        statsQry.append(" SELECT sum(octets) as n, QUEUE_INDEX as COLQI,Policy_id as COLA,class_id as COLB FROM ");
        statsQry.append(qosTable);
        statsQry.append(" WHERE ");
        // Each interface clause ends with its own "and". When app is neither QoSIN nor QoSOUT, the
        // WHERE clause therefore holds only the time range.
        if (app!= null && app.equals("QoSIN")) {
            if (isBuss) {
                statsQry.append("src_if ");
                statsQry.append(ifGrp).append(" and");
            } else {
                statsQry.append("src_if= '");
                statsQry.append(quoteLiteral(index)).append("' and");
            }
        }
        if (app!= null && app.equals("QoSOUT")) {
            if (isBuss) {
                statsQry.append("dst_if");
                statsQry.append(ifGrp).append(" and");
            } else {
                statsQry.append("dst_if='");
                statsQry.append(quoteLiteral(index)).append("' and");
            }
        }
        statsQry.append("  COLLECTION_TIME between '");
        statsQry.append(quoteLiteral(fTime));
        statsQry.append("' and '");
        statsQry.append(quoteLiteral(tTime));
        statsQry.append("'  GROUP BY COLQI ,cola,colb order by n desc ");
        StringBuilder dropsQry = new StringBuilder();
        if (qosDropTable != null) {
            dropsQry.append("select sum(queue_drops) as COLQD, QUEUE_INDEX as COLQI from ");
            dropsQry.append(qosDropTable);
            dropsQry.append(" where ");
            dropsQry.append(" COLLECTION_TIME between '");
            dropsQry.append(quoteLiteral(fTime));
            dropsQry.append("' and '");
            dropsQry.append(quoteLiteral(tTime));
            dropsQry.append("' group by COLQI");
        }
        StringBuilder query1 = new StringBuilder();
        // Without a drop table, only the stats query is returned, and the result then has no COLQD
        // column.
        if (qosDropTable != null) {
            query1.append("SELECT * from (");
            query1.append(statsQry.toString());
            query1.append(" ) y inner join ( ");
            query1.append(dropsQry.toString());
            query1.append(" ) z on ( y.COLQI = z.COLQI)");
        } else {
            query1.append(statsQry.toString());
        }
        return query1.toString();
    }
}
