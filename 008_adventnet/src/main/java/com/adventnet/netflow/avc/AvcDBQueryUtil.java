/*
 * Answers questions about flow-exporting routers for AVC and media reports. It resolves interface
 * ids to router ids through the cached interface map, and expands business-view ids to device ids
 * through BussDeviceMap. Routers are tested for AVC by looking up their IP in the router details.
 * The metadata-table queries it builds select lookup tables whose index range overlaps a start/end
 * window. Queries and updates run through MediaServerUtil, with router ids bound as parameters and
 * the times appended as literals.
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
	 * Built eagerly in the static block below, so getInstance needs no locking and never returns
	 * null.
	 */
	private static AvcDBQueryUtil avcqryUtil = null; 
    static{
        avcqryUtil = new AvcDBQueryUtil();
    }
    private AvcDBQueryUtil(){}

    public static AvcDBQueryUtil getInstance(){
        return avcqryUtil;
    }
    public Vector executeQueryForSingleColumn(String query,LinkedList whereCri) {
        return MediaServerUtil.getInstance().executeQueryForSingleColumn(query,whereCri);
    }

    /**
     * The drop statement comes from MediaNetQueryGenerator, and any exception while running it is
     * turned into false.
     */
    public boolean dropTable(String tName){
        String dropQry= "";
        dropQry = MediaNetQueryGenerator.getInstance().getMediaNetDropQuery(tName);
        
        try {
            return MediaServerUtil.getInstance().executeUpdate(dropQry);
        }
        catch (Exception e) {
            
            return false;
        }
    }

    /**
     * Each element must be a String holding an int business-view id, otherwise parseInt throws to
     * the caller. The one parameter list is cleared and refilled for every id, and the device ids
     * found are added to one flat vector in query order.
     */
    public Vector getBusinessViewListVector(Vector ifIndexes) {
       Vector retVect = new Vector();
       LinkedList whereCri = new LinkedList();
       for(int i=0;i<ifIndexes.size();i++){
          String intQuery = "select DEVICE_ID from BussDeviceMap where BUSS_ID = ?";
          whereCri.clear();
          whereCri.add(Integer.parseInt((String)ifIndexes.get(i)));
          Vector infVect = executeQueryForSingleColumn(intQuery,whereCri);
          for(int k=0; k< infVect.size();k++)
          {     
                retVect.add((String)infVect.get(k)); 
          }
      }
        return retVect;
    }
    /**
     * When isBus is true, ifIndex is read as a business-view id and expanded to its devices. The
     * answer is then true if any of those devices sits on an AVC router.
     */
    public boolean isAvcRouter(String ifIndex,boolean isBus){
        if(!isBus){
            return isAvcRouter(ifIndex);
        }
        Vector ifVect = new Vector();
        ifVect.add(ifIndex);
        return  isAvcRouter(getBusinessViewListVector(ifVect));
    }
    /**
     * Stops at the first interface whose router IP passes isAVCRouters. Interfaces missing from
     * the cache are skipped, and any exception, such as a router id with no detail entry, yields
     * false.
     */
    public boolean isAvcRouter(Vector intrfc) {
    	try{    		
	    	ConcurrentHashMap intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            Hashtable routerDetails = NetFlowUtil.getInstance().getRouterDetails(true);
	    	for(int i=0;i<intrfc.size();i++)
	    	{
	    		if (intrfc_Hash.containsKey(Integer.valueOf(((String)intrfc.get(i))))) {
	          			Integer rId  = (Integer) intrfc_Hash.get(Integer.valueOf(((String)intrfc.get(i))));
	          			Vector routerDetailVect  = (Vector) routerDetails.get(rId);
                        String routerip = (String)routerDetailVect.get(0);
                        
                        if(NetFlowUtil.isAVCRouters(routerip))
                        	return true;
	          	}  	
	    	}
	    	return false; 
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return false;
    	}
    }

    /**
     * A non-numeric interface string throws NumberFormatException inside the try, so it also ends
     * as false.
     */
    public boolean isAvcRouter(String intrfc) {
      ConcurrentHashMap intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
      try{
          if (!intrfc_Hash.containsKey(new Integer(intrfc))) {
              return false;
          }
          Integer rId  = (Integer) intrfc_Hash.get(new Integer(intrfc));
          if(rId == null){
              return false;
          }
          Hashtable routerDetails = NetFlowUtil.getInstance().getRouterDetails();
          Vector routerDetailVect  = (Vector) routerDetails.get(rId); 
          String routerip = (String)routerDetailVect.get(0);

          if(!NetFlowUtil.isAVCRouters(routerip))
        	  return false;
          return true; 
       }catch(Exception ex){
          ex.printStackTrace();
          return false;
       }
    }
    /**
     * Returns null for a null vector and an empty map when no interface maps to a router. The
     * HashSet removes duplicate router ids before the OR clauses are built.
     */
    public LinkedHashMap getTablesFromMetaTable(Vector intrfc,long stime,long etime,String metatbl){
        LinkedHashMap tabls = null;
        if(intrfc !=null){
            StringBuilder qry = new StringBuilder("SELECT LOOKUP_TABLENAME, DEVICE_ID from ");
            qry.append(metatbl).append(" where (");
            ConcurrentHashMap intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            HashSet RoutID = new HashSet();
            for(int i=0;i<intrfc.size();i++)
            {  
                if (intrfc_Hash.containsKey(Integer.valueOf(((String)intrfc.get(i))))) 
                {
                    RoutID.add(intrfc_Hash.get(Integer.valueOf(((String)intrfc.get(i)))));
                }
            }
            if(RoutID.isEmpty()){
                return new LinkedHashMap();
            }
            LinkedList whereCri = new LinkedList();
            Iterator routers = RoutID.iterator();
            // Appends one "DEVICE_ID= ? OR" for all but the last router id, then the last one
            // closes the group. For example, with three routers the group is "( DEVICE_ID= ? OR
            // DEVICE_ID= ? OR DEVICE_ID= ? )" with three bound ids.
            for(int cntr = RoutID.size() ; routers.hasNext() && cntr >1 ;cntr--)
            {
                whereCri.add((Integer)routers.next());                
                qry.append(" DEVICE_ID= ? OR ");
            }  
                whereCri.add((Integer)routers.next());  
                qry.append(" DEVICE_ID= ? ) and (START_INDEX <=  ");qry.append(etime);
            // A row matches when it starts at or before etime and either has END_INDEX -1 or ends
            // at or after stime, i.e. its range overlaps the window.
            qry.append(") and (END_INDEX = -1 OR END_INDEX >= "+stime+" ) order by START_INDEX, END_INDEX"); 
	        NF_LOGGER.finer(" Table Query from  MetaTable Interface Grp:"+metatbl+" Query :"+qry.toString());   
            tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(qry.toString(),whereCri);
        }
        return tabls;
    }

    /**
     * Single-interface form of the query above; the router id comes from getRouterID and is bound
     * as a Long.
     */
    public LinkedHashMap getTablesFromMetaTable(String intrfc,long stime,long etime,String metatbl){
        LinkedHashMap tabls = null;
        if(intrfc !=null){
            StringBuilder qry = new StringBuilder("SELECT LOOKUP_TABLENAME, DEVICE_ID from ");
            qry.append(metatbl).append(" where (");
            Integer routerID = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(intrfc));
            qry.append(" DEVICE_ID = ? )  and (START_INDEX <= "+etime+" ) and (END_INDEX = -1 OR END_INDEX >= "+stime);
            qry.append(") order by START_INDEX, END_INDEX");
            NF_LOGGER.finer(" Table Query from  MetaTable:"+metatbl+" Query :"+qry.toString());
            LinkedList whereCri = new LinkedList();
            whereCri.add(Long.valueOf(routerID.intValue()));
            tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(qry.toString(),whereCri);
        }
        return tabls;
    }
}
