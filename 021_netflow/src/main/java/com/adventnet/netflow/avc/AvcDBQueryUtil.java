/*
 * Answers whether interfaces or business views belong to AVC routers and finds the lookup tables
 * covering a time range. Interface IDs are resolved to router IDs through the NetFlowCacheMgr
 * interface hash. Router IDs are resolved to an IP through NetFlowUtil router details. A business
 * view is first expanded into its device IDs with a database query. All SQL runs through
 * MediaServerUtil, and the meta-table queries choose tables whose START_INDEX/END_INDEX range
 * overlaps the requested interval.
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

    /**
     * Built eagerly in the static initializer, so getInstance needs no locking.
     */
    private static AvcDBQueryUtil avcqryUtil = null;
    static {
        avcqryUtil = new AvcDBQueryUtil();
    }

    private AvcDBQueryUtil() {
	
    }

    public static AvcDBQueryUtil getInstance() {
        return avcqryUtil;
    }

    public boolean executeUpdate(String query){
        return MediaServerUtil.getInstance().executeUpdate(query);
    }

    public Vector executeQueryForSingleColumn(String query, LinkedList whereCri) {
        return MediaServerUtil.getInstance().executeQueryForSingleColumn(query,whereCri);
    }
    /**
     * Any exception from the update is turned into false, so callers only ever see a boolean.
     */
    public boolean dropTable(String tName){
        String dropQry      = "";
        dropQry = MediaNetQueryGenerator.getInstance().getMediaNetDropQuery(tName);
        try {
            return MediaServerUtil.getInstance().executeUpdate(dropQry);
        } catch (Exception e) {
            return false;
        }
    }

    

    /**
     * Each element must be a numeric string; a non-numeric one throws NumberFormatException to the
     * caller. The one parameter list is cleared and reused for every business ID.
     */
    public Vector getBusinessViewListVector(Vector iI) {
        Vector retVect = new Vector();
        LinkedList whereCri = new LinkedList();
        for(int i=0;i<iI.size();i++) {
            String intQuery = "select DEVICE_ID from BussDeviceMap where BUSS_ID = ?";
            whereCri.clear();
            whereCri.add(Integer.parseInt((String)iI.get(i)));
            Vector infVect = this.executeQueryForSingleColumn(intQuery,whereCri);
            for(int k=0;k<infVect.size();k++) {
                retVect.add((String)infVect.get(k));
            }
        }
        return retVect;
    }
    /**
     * When isBus is true, the argument is a business view ID; it is expanded to its device IDs and
     * the result is true if any of them maps to an AVC router.
     */
    public boolean isAvcRouter(String iI,boolean isBus){
        if(!isBus) {return isAvcRouter(iI);}
        Vector ifVect = new Vector();
        ifVect.add(iI);
        return isAvcRouter(getBusinessViewListVector(ifVect));
    }

    /**
     * Returns true on the first interface whose router IP is an AVC router. Interfaces missing
     * from the interface hash are skipped. Any exception, such as a non-numeric ID or a router
     * with no details, gives false.
     */
    public boolean isAvcRouter(Vector intrfc) {
        try {
            ConcurrentHashMap intrfc_Hash   = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            Hashtable routerDetails       = com.adventnet.netflow.flow.util.NetFlowUtil.getInstance().getRouterDetails(true);
            for(int i=0;i<intrfc.size();i++) {
                if(intrfc_Hash.containsKey(Integer.valueOf((String)intrfc.get(i)))) {
                    Integer rId             = (Integer) intrfc_Hash.get(Integer.valueOf((String)intrfc.get(i)));
                    Vector routerDetailVect = (Vector) routerDetails.get(rId);
                    String routerip         = (String) routerDetailVect.get(0);
                    if(NetFlowUtil.isAVCRouters(routerip)){
                        return true;
                    }
                }
            }
	    return false;
	}catch(Exception ex){
	    ex.printStackTrace();
	}
	return false;  
    }


    public boolean isAvcRouter(String intrfc) {
        ConcurrentHashMap intrfc_Hash   = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
        try    {
            // A non-numeric ID throws NumberFormatException here; it is caught below and the
            // method returns false.
            if(!intrfc_Hash.containsKey(new Integer(intrfc))) {
                return false;
            }
            Integer rId = (Integer) intrfc_Hash.get(new Integer(intrfc));
            if (rId == null) {
                return false;
            }
            Hashtable routerDetails = NetFlowUtil.getInstance().getRouterDetails();
            Vector routerDetailVect = (Vector)routerDetails.get(rId);

	    String routerip = (String)routerDetailVect.get(0);

            if (!NetFlowUtil.isAVCRouters(routerip)) {
                return false;
            }
            return true;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns null when intrfc is null, and an empty map when none of the interfaces maps to a
     * router. The HashSet removes duplicates, so each router appears once even when several
     * interfaces share it.
     */
    public LinkedHashMap getTablesFromMetaTable(Vector intrfc,long stime,long etime,String metatbl) {
	LinkedHashMap tabls = null;
	if(intrfc!=null){
	    StringBuilder qry = new StringBuilder("SELECT LOOKUP_TABLENAME, DEVICE_ID from ");
	    qry.append(metatbl).append(" where (");
	    ConcurrentHashMap intrfc_Hash   = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
	    HashSet RoutID = new HashSet();
	    for(int i=0;i<intrfc.size();i++){
		if(intrfc_Hash.containsKey(Integer.valueOf((String)intrfc.get(i)))){
		    RoutID.add(intrfc_Hash.get(Integer.valueOf((String)intrfc.get(i))));
		}    
	    }
	    if(RoutID.isEmpty()){
		return new LinkedHashMap();
	    }
	    LinkedList whereCri = new LinkedList();	
	    Iterator routers = RoutID.iterator();
	    // one "DEVICE_ID= ? OR" per router except the last, which closes the group
	    for(int cntr = RoutID.size();routers.hasNext() && cntr>1;cntr--){		
		whereCri.add((Integer)routers.next());
		qry.append(" DEVICE_ID= ? OR ");
	    }
	    // Example: three router IDs give "( DEVICE_ID= ? OR DEVICE_ID= ? OR DEVICE_ID= ? ) and
	    // ...", with the last ID bound here.
	    whereCri.add((Integer)routers.next());
	    qry.append(" DEVICE_ID= ? ) and (START_INDEX <=  ? ");
	    qry.append(") and (END_INDEX = -1 OR END_INDEX >= ? ) order by START_INDEX, END_INDEX");
	    NF_LOGGER.finer(" Table Query from  MetaTable Interface Grp:"+metatbl+" Query :"+qry.toString());
	    // Parameters must follow the placeholder order: the router IDs, then etime for START_INDEX
	    // <= ?, then stime for END_INDEX >= ?. This selects tables whose range overlaps [stime,
	    // etime], and END_INDEX -1 counts as open-ended.
	    whereCri.add(etime);
	    whereCri.add(stime);
	    tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(qry.toString(),whereCri);
	}
	    return tabls;	
    }

    public LinkedHashMap getTablesFromMetaTable(String intrfc,long stime,long etime,String metatbl) {
    LinkedHashMap tabls = null;
    if(intrfc!=null) {
        StringBuilder qry = new StringBuilder("SELECT LOOKUP_TABLENAME, DEVICE_ID from ");
        qry.append(metatbl).append(" where (");
        // The interface must map to a router: a null router ID makes the cast to long below throw
        // NullPointerException, which is not caught here.
        Integer routerID = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(intrfc));
        qry.append(" DEVICE_ID = ? )  and (START_INDEX <= ? ) and (END_INDEX = -1 OR END_INDEX >= ?");
        qry.append(") order by START_INDEX, END_INDEX");
        NF_LOGGER.finer(" Table Query from  MetaTable:"+metatbl+" Query :"+qry.toString());
        LinkedList whereCri = new LinkedList();
        // Unlike the Vector overload, this binds the router ID as a long, followed by etime and
        // stime in the same order as the placeholders.
        whereCri.add((long)routerID);
        whereCri.add(etime);
        whereCri.add(stime);
        tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(qry.toString(),whereCri);
    }
        return tabls;
    }

}
