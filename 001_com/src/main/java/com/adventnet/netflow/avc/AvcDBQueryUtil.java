/*
 * Decides whether interfaces belong to AVC-capable routers, and finds the lookup tables listed in
 * a meta table for a time window. Interface ids arrive as strings and are mapped to router ids
 * through the interface hash held by NetFlowCacheMgr. Router ids are mapped to router details,
 * whose first element is the router IP checked by NetFlowUtil.isAVCRouters. Business view ids are
 * first expanded into device ids through BussDeviceMap. All database work goes through
 * MediaServerUtil, and a single instance is built in the static initializer and returned by
 * getInstance.
 */
package com.adventnet.netflow.avc;

import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.medianet.MediaNetQueryGenerator;
import com.adventnet.netflow.medianet.MediaServerUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class AvcDBQueryUtil {

    private static final Logger NF_LOGGER = Logger.getLogger("com.adventnet.netflow");
    private static AvcDBQueryUtil avcqryUtil = null;
    static {
        // The instance is created eagerly when the class loads, so getInstance never returns null.
        avcqryUtil = new AvcDBQueryUtil();
    }

    private AvcDBQueryUtil() {
    }

    public static AvcDBQueryUtil getInstance() {
        return avcqryUtil;
    }

    public Vector executeQueryForSingleColumn(final String query, final LinkedList whereCri) {
        return MediaServerUtil.getInstance().executeQueryForSingleColumn(query, whereCri);
    }

    /**
     * Returns the result of executeUpdate, or false when building or running the drop throws, so
     * the caller cannot tell a failed drop from one that returned false.
     */
    public boolean dropTable(final String tName) {
        String dropQry = "";
        dropQry = MediaNetQueryGenerator.getInstance().getMediaNetDropQuery(tName);
        try {
            return MediaServerUtil.getInstance().executeUpdate(dropQry);
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Runs one query per business view id and appends every DEVICE_ID in order, keeping duplicates
     * across ids; for example ["5","7"] runs two queries and concatenates their rows. Ids must be
     * numeric strings, because a NumberFormatException from parseInt is not caught here.
     */
    public Vector getBusinessViewListVector(final Vector bussIds) {
        final Vector retVect = new Vector();
        String intQuery = "";
        for (int i = 0; i < bussIds.size(); i++) {
            intQuery = "select DEVICE_ID from BussDeviceMap where BUSS_ID = ?";
            LinkedList whereCri = new LinkedList();
            whereCri.add(Integer.parseInt((String) bussIds.get(i)));
            final Vector infVect = this.executeQueryForSingleColumn(intQuery, whereCri);
            for (int k = 0; k < infVect.size(); k++) {
                retVect.add((String) infVect.get(k));
            }
        }
        return retVect;
    }

    /**
     * When isBus is false the id is an interface id; when true it is a business view id, which is
     * expanded to device ids and checked by the Vector overload.
     */
    public boolean isAvcRouter(final String intrfcId, final boolean isBus) {
        if (!isBus) {
            return isAvcRouter(intrfcId);
        }
        final Vector ifVect = new Vector();
        ifVect.add(intrfcId);
        return isAvcRouter(getBusinessViewListVector(ifVect));
    }

    /**
     * Interfaces missing from the interface hash are skipped, and the first interface on an AVC
     * router returns true. Any exception, such as a non-numeric id or missing router details, is
     * printed and ends the scan with false, even if a later interface would have matched.
     */
    public boolean isAvcRouter(final Vector intrfc) {
        try {
            final Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            Integer rId = null;
            final Hashtable routerDetails = NetFlowUtil.getInstance().getRouterDetails();
            Vector routerDetailVect = null;
            String routerip = "";
            for (int i = 0; i < intrfc.size(); i++) {
                if (intrfc_Hash.containsKey(Integer.valueOf((String) intrfc.get(i)))) {
                    rId = (Integer) intrfc_Hash.get(Integer.valueOf((String) intrfc.get(i)));
                    routerDetailVect = (Vector) routerDetails.get(rId);
                    routerip = (String) routerDetailVect.get(0);
                    if (NetFlowUtil.isAVCRouters(routerip)) {
                        return true;
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when the interface is not in the hash or maps to null, and when its router IP
     * is not AVC. A non-numeric id or a router without details throws inside the try, so the
     * result is false after the stack trace is printed.
     */
    public boolean isAvcRouter(final String intrfc) {
        final Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
        try {
            if (!intrfc_Hash.containsKey(new Integer(intrfc))) {
                return false;
            }
            final Integer rId = (Integer) intrfc_Hash.get(new Integer(intrfc));
            if (rId == null) {
                return false;
            }
            final Hashtable routerDetails = NetFlowUtil.getInstance().getRouterDetails();
            final Vector routerDetailVect = (Vector) routerDetails.get(rId);
            final String routerip = (String) routerDetailVect.get(0);
            if (!NetFlowUtil.isAVCRouters(routerip)) {
                return false;
            }
            return true;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * A null vector returns null, and a vector whose interfaces are all unknown returns an empty
     * map. The HashSet keeps each router id once, however many of its interfaces are passed. A
     * table matches when its index range overlaps [stime, etime]; END_INDEX -1 marks a range that
     * is still open.
     */
    public LinkedHashMap getTablesFromMetaTable(final Vector intrfc, final long stime, final long etime, final String metatbl) {
        LinkedHashMap tabls = null;
        if (intrfc != null) {
            final StringBuilder qry = new StringBuilder("SELECT LOOKUP_TABLENAME, DEVICE_ID from ");
            qry.append(metatbl).append(" where (");
            final Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            final HashSet RoutID = new HashSet();

            for (int i = 0; i < intrfc.size(); i++) {

                if (intrfc_Hash.containsKey(Integer.valueOf((String) intrfc.get(i)))) {
                    RoutID.add(intrfc_Hash.get(Integer.valueOf((String) intrfc.get(i))));
                }
            }
            if (RoutID.isEmpty()) {
                return new LinkedHashMap();
            }
            Iterator routers;
            int cntr;
            LinkedList whereCri = new LinkedList();
            // all routers but the last are joined with OR; the last one closes the group
            for (routers = RoutID.iterator(), cntr = RoutID.size(); (routers.hasNext()) && (cntr > 1); cntr--) {

                whereCri.add((Integer) routers.next());
                qry.append(" DEVICE_ID= ? OR ");
            }
            // RoutID is known to be non-empty here, so next() has a last element. With routers {3,
            // 9} the loop runs once and adds "DEVICE_ID= ? OR ", and this line closes the group as
            // "( DEVICE_ID= ? OR  DEVICE_ID= ? )". With a single router the loop does not run.
            whereCri.add((Integer) routers.next());
            qry.append(" DEVICE_ID= ? ) and (START_INDEX <=  ? ");
            qry.append(") and (END_INDEX = -1 OR END_INDEX >= ? ) order by START_INDEX, END_INDEX");
            NF_LOGGER.finer(" Table Query from  MetaTable Interface Grp:" + metatbl + " Query :" + qry.toString());
            // Parameters must follow placeholder order: etime binds START_INDEX <= ? and comes
            // before stime, which binds END_INDEX >= ?.
            whereCri.add(etime);
            whereCri.add(stime);
            tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(qry.toString(), whereCri);

        }
        return tabls;
    }
    /**
     * Single-interface form with the same time-window rule. A null interface returns null. If
     * getRouterID returns null, intValue throws, and nothing here catches it.
     */
    public LinkedHashMap getTablesFromMetaTable(final String intrfc, final long stime, final long etime,final String metatbl) {
        LinkedHashMap tabls = null;

        if (intrfc != null) {
            final StringBuilder qry = new StringBuilder("SELECT LOOKUP_TABLENAME, DEVICE_ID from ");
            qry.append(metatbl).append(" where (");
            final Integer routerID = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(intrfc));
            qry.append(" DEVICE_ID = ? )  and (START_INDEX <= ? ) and (END_INDEX = -1 OR END_INDEX >= ?");
            qry.append(") order by START_INDEX, END_INDEX");
            NF_LOGGER.finer(" Table Query from  MetaTable:" + metatbl + " Query :" + qry.toString());
            final LinkedList whereCri = new LinkedList();
            // The router id is bound as a long, whereas the Vector overload binds Integer values.
            whereCri.add((long) routerID.intValue());
            whereCri.add(etime);
            whereCri.add(stime);
            tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(qry.toString(), whereCri);
        }
        return tabls;
    }
}
