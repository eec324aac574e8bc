/*
 * Builds PostgreSQL query text for URL statistics and prepares the table those queries read.
 * getInstance picks this class or its VW subclass once. The table methods call back through
 * getInstance, so the chosen dialect's view text is used. getTempURLMetaTable maps interfaces to
 * device ids and finds the raw URL tables that overlap a time window. It returns the one matching
 * table name, or a new view that unions all of them.
 */
package com.adventnet.netflow.avc.urlstats;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.medianet.MediaServerUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Vector;

public class UrlStatsQueryGenerator {

    private static UrlStatsQueryGenerator singletonInst = null;
    private static String  dbType                   = System.getProperty("dbType");
    
    /**
     * The instance is created lazily: the VW subclass for a VW database, this class when dbType is
     * POSTGRES, and null for anything else. The choice is kept until reinitInstance clears it.
     */
    public static UrlStatsQueryGenerator getInstance()
    {
        if(singletonInst == null)
        {
            if(VWServiceUtil.isVWDB())
            {
                singletonInst = new UrlStatsVWQueryGenerator();
            }
            else if(System.getProperty("dbType").equalsIgnoreCase("POSTGRES"))
            {
                singletonInst = new UrlStatsQueryGenerator();
            }
        }
        return singletonInst;
    }
    
    protected UrlStatsQueryGenerator()
    {
        
    }
    
    public void reinitInstance()
    {
	singletonInst = null;
    }
    
    Vector ifIndexVect = new Vector();
    
    /**
     * Chains the keys in the map's iteration order, so keys T1, T2, T3 give CREATE VIEW name AS
     * SELECT * FROM T1 UNION ALL SELECT * FROM T2 UNION ALL SELECT * FROM T3. With an empty map
     * the last next() throws, the exception is printed, and the returned text ends after AS.
     */
    public  String getURLTempCreateTableQuery(String tempTableName, LinkedHashMap tabls) {
        StringBuilder createTbl = new StringBuilder();
	Iterator rawtbls = tabls.keySet().iterator();		
		
	try{
	    createTbl.append(" CREATE VIEW ").append(tempTableName).append(" AS ");
			
	    for(int cntr = tabls.size(); rawtbls.hasNext() && cntr > 1; --cntr){
		createTbl.append(" SELECT * FROM ");
		createTbl.append(rawtbls.next());
		createTbl.append(" UNION ALL ");					
	    }
	    createTbl.append(" SELECT * FROM ").append(rawtbls.next());		
	}catch(Exception e){
	    e.printStackTrace();
	}		
	return createTbl.toString();
    }
    
    /**
     * intrfc must be a decimal integer string, because it is parsed to the interface cache key
     * whose value is the owning device id.
     */
    public  String getTempURLMetaTable(String intrfc, long stime, long etime) {
	if(intrfc != null )
        {
	   Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
	   String query =  "SELECT LOOKUP_TABLENAME, DEVICE_ID from UrlFlow_MetaTable where (";

	   HashSet RoutID = new HashSet();
           
           if( intrfc_Hash.containsKey(new Integer(intrfc))){
               RoutID.add(intrfc_Hash.get(new Integer(intrfc)));
           }
                  
	    Iterator routers = RoutID.iterator();
	    for(int cntr = RoutID.size(); routers.hasNext() && cntr > 1; cntr--){
			query += " DEVICE_ID= " + (Integer) routers.next() + " OR ";
	    }
	    
	    // Keeps tables that overlap stime..etime: each must start no later than etime and be
	    // either still open (END_INDEX = -1) or end no earlier than stime. With stime 100 and
	    // etime 200, a table from 150 to -1 matches and one ending at 90 does not.
	    query +=  " DEVICE_ID= " + (Integer) routers.next() + " ) and (START_INDEX <= " + etime + ") and (END_INDEX = -1 OR END_INDEX >= " + stime+") order by START_INDEX, END_INDEX" ;

	    LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
	    
	    if(!tabls.isEmpty()){
		    
		Iterator mediarawtbls = tabls.keySet().iterator();
				
				// A single matching table is returned as it is, so no view is created for it.
				if(tabls.size() == 1){
					   return (String)mediarawtbls.next();
				}
                // The name is TempURL_ plus the current milliseconds plus a random number below
                // 10000, which makes it less likely that two calls in one millisecond pick the
                // same name.
                String tablnm = "TempURL_" + System.currentTimeMillis() + new Random().nextInt(10000);
				String qry = "";
		qry = getInstance().getURLTempCreateTableQuery(tablnm, tabls);
		
		if(MediaServerUtil.getInstance().executeUpdate(qry)){
			return tablnm;
	    }
	}
			
	}
	return null;
    }
    
    /**
     * Works like the single-interface form but takes several String indexes. The HashSet keeps
     * each device id once even when several interfaces share it.
     */
    public String getTempURLMetaTable(Vector intrfc, long stime, long etime)
    {
	if(intrfc != null )
        {
	    Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();

	    String query =  "SELECT LOOKUP_TABLENAME, DEVICE_ID from urlflow_metatable where (";

	    HashSet RoutID = new HashSet();

	    for(int i=0; i<intrfc.size(); i++)
            {
		if(intrfc_Hash.containsKey(new Integer((String)intrfc.get(i)))){
		    RoutID.add(intrfc_Hash.get(new Integer((String)intrfc.get(i))));
                }
	    }
	    if(RoutID.isEmpty())
            {
		return null;
	    }
			
	    Iterator routers = RoutID.iterator();
	    // All ids but the last are followed by OR, so ids 3 and 7 give (DEVICE_ID= 3 OR DEVICE_ID=
	    // 7 ), in HashSet order.
	    for(int cntr = RoutID.size(); routers.hasNext() && cntr > 1; cntr--)
            {
		query += " DEVICE_ID= " + (Integer) routers.next() + " OR " ;
	    }
			
	    query +=  " DEVICE_ID= " + (Integer) routers.next() + " ) and (START_INDEX <= " + etime + ") and (END_INDEX = -1 OR END_INDEX >= " + stime +") order by START_INDEX, END_INDEX";

	    LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query);
			
	    if(!tabls.isEmpty()){
		Iterator mediarawtbls = tabls.keySet().iterator();				
		if(tabls.size() == 1)
                {
		    return (String)mediarawtbls.next();
		}
		String tablnm = "TempURL_" + System.currentTimeMillis() + new Random().nextInt(10000);
		String qry = "";
		qry = getInstance().getURLTempCreateTableQuery(tablnm, tabls);
		if(MediaServerUtil.getInstance().executeUpdate(qry)){
		    return tablnm;
		}
	    }
            
	}
	return null;
    }
    
    /**
     * Sums traffic per HTTP host over urlTable joined to rawTable on UID, with the biggest octet
     * total first. app picks SRC_IF for AvcIN, DST_IF for AvcOUT, and no column for any other
     * value. A group appends ifGrp unchanged, so it must carry its own operator and values.
     */
    public String urlReportQuery(String app, String rawTable, String urlTable,String sTime, String eTime, String iI, boolean isBus, int startRow, int endRow,String ifGrp)
    {
	StringBuilder urlQry = new StringBuilder();
        urlQry.append("select sum(octets) as n, sum(packets) as p, http_host as cola, sum(new_connections) as colb");
        urlQry.append(" from " + urlTable + " as A join " + rawTable + " as B on A.UID=B.UID where ");
        if("AvcIN".equals(app))
        {
            urlQry.append("SRC_IF ");
        }
        if("AvcOUT".equals(app))
        {
            urlQry.append("DST_IF ");
        }
        
        if(isBus)
        {
            urlQry.append(ifGrp);
        }
        else
        {
            urlQry.append(" = '"+escapeLiteral(iI)+"'");
        }
        urlQry.append(" and b.COLLECTION_TIME between '");
        urlQry.append(escapeLiteral(sTime)).append("' and '").append(escapeLiteral(eTime));
        urlQry.append("' group by cola " );
        // endRow is a row count, not an end position: startRow 20 and endRow 10 return the 21st to
        // 30th hosts.
        urlQry.append(" order by n desc limit ");
        urlQry.append(endRow).append(" offset ").append(startRow);
        
        return urlQry.toString();
    }

    /**
     * Doubles each single quote so the value stays inside its SQL literal, e.g. O'Neil becomes
     * O''Neil. A null value stays null and is appended as the text null.
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
}
