/*
 * Builds SQL text for ART (application response time) reports and finds which ART lookup tables
 * cover a time range. getTempARTMetaTable maps interfaces to device IDs through the
 * NetFlowCacheMgr interface hash, then queries artflow_metatable through MediaServerUtil. It
 * returns the one matching table, or it creates a UNION ALL view with getARTTempCreateTableQuery
 * and returns the view's name. The report methods take such a name as artTable, join it to a raw
 * flow table on UID, filter by interface and time, and return query text without running it.
 */
package com.adventnet.netflow.avc.art;

import com.adventnet.netflow.avc.qosflow.QoSFlowQueryGenerator;
import com.adventnet.netflow.avc.urlstats.UrlStatsQueryGenerator;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.medianet.MediaServerUtil;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Vector;

public class ArtQueryGenerator{

  //Instance of ArtQueryGenerator
  private static ArtQueryGenerator singletonInst=null;

  /**
  *creates and returns a new instance of ArtQueryGenerator
  **/
  public static  ArtQueryGenerator getInstance(){
  // Each call builds a fresh object and overwrites the static field, so two callers never share
  // per-instance state such as ifIndexVect.
  singletonInst = new ArtQueryGenerator();
  return singletonInst;
  }
  /**
   * Read once when the class loads; it is null if the system property is not set.
   */
  private static String dbType = System.getProperty ("dbType");

  /**
  *Reinitializes the URL stats and QoS query generators and clears the instance.
  **/
  public void reinitInstance(){
  // The URL stats and QoS generators are reset before this field is cleared, so one call resets
  // all three.
  UrlStatsQueryGenerator.getInstance().reinitInstance();
  QoSFlowQueryGenerator.getInstance().reinitInstance();
  singletonInst=null;
  }

    /**
     * Per-instance, so every object from getInstance starts with its own empty vector.
     */
    Vector ifIndexVect = new Vector();

   /**
   * Builds the query that creates a temp view
   * as the union of all the given ART tables.
     	**/
    public String getARTTempCreateTableQuery(String tempTableName,LinkedHashMap tabls)  {
    	StringBuilder createTbl = new StringBuilder();
 		// Only the keys are used as table names; the map's values are ignored here.
 		Iterator rawtbls = tabls.keySet().iterator();
 		  try{
 		  	createTbl.append(" CREATE VIEW ").append(tempTableName).append(" AS ");
 		  	// Runs size-1 times, so every table but the last gets a trailing UNION ALL. For keys
 		  	// t1, t2, t3 the result is "CREATE VIEW v AS SELECT * FROM t1 UNION ALL SELECT * FROM
 		  	// t2 UNION ALL SELECT * FROM t3". The tables need matching column lists for SELECT *
 		  	// to union.
 		  	for(int cntr=tabls.size();rawtbls.hasNext() && cntr>1;cntr--)
       	 	{
  	     	 createTbl.append(" SELECT * FROM ");
  		 	 createTbl.append(rawtbls.next());	 
             createTbl.append(" UNION ALL ");
       	 	}
  	     	// With an empty map this next() throws NoSuchElementException. The catch prints it,
  	     	// and the method returns only " CREATE VIEW name AS ".
  	     	createTbl.append(" SELECT * FROM ").append(rawtbls.next());
           } 
  	      catch(Exception e)
           {
 		   		e.printStackTrace();
           }
		return createTbl.toString();
	}

    /**
   * Finds the ART meta tables of the device owning the given interface for the time range:
   * Returns the single table name, or the name of a temp view over several tables, or null.

    **/
    public String getTempARTMetaTable(String intrfc,long stime, long etime) {
        // A null interface gives null, and no query runs.
        if(intrfc != null) {
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
	    String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from artflow_metatable where (";
            HashSet RoutID = new HashSet();
            // new Integer throws NumberFormatException, which is not caught here, if intrfc is not
            // a decimal integer.
            if(intrfc_Hash.containsKey(new Integer(intrfc))) {              
              // The hash value is later cast to Integer as a device ID, so the hash must map
              // Integer interface index to Integer device ID.
              RoutID.add(intrfc_Hash.get(new Integer(intrfc)));
            }
            if(RoutID.isEmpty()) {
              return null;
            }
            Iterator routers = RoutID.iterator();
	    
       // Joins the device terms with OR using the same size-1 loop as the view builder. Here the
       // set holds at most one device, so the loop body is skipped.
       for(int cntr=RoutID.size();routers.hasNext() && cntr>1;cntr--)
  	   {
  	     query = query + " DEVICE_ID= "+ (Integer)routers.next() +      " OR ";
  	   }
  	     // Keeps tables whose span overlaps [stime, etime]: a table starting at or before etime
  	     // that is still open (END_INDEX -1) or ends at or after stime. With stime=100 and
  	     // etime=200, a table 150..-1 matches and a table 50..90 does not.
  	     query = query + " DEVICE_ID= "+ (Integer)routers.next() + " ) and (START_INDEX <= "+etime+") and (END_INDEX = -1 OR END_INDEX >= "+stime+") order by START_INDEX, END_INDEX";
       
        // The result is keyed by LOOKUP_TABLENAME; its key order becomes the order of the view's
        // UNION ALL parts.
        LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query); 
        if(!tabls.isEmpty()) 
        {
            Iterator mediarawtbls = tabls.keySet().iterator();

        // A single table is returned as is, so no view is created.
        if(tabls.size() == 1)
        {
            return (String)mediarawtbls.next();
        }
        else
        {
        // The name is the current milliseconds followed by a random 0–9999 with no separator: 5000
        // ms and 42 give "TempART_500042". The random part lowers the chance of two calls in the
        // same millisecond creating the same view.
        String tablnm = "TempART_" + System.currentTimeMillis() + new Random().nextInt(10000);        
        String qry ="";

        qry = getARTTempCreateTableQuery(tablnm,tabls);
        // If the CREATE VIEW update reports failure, control falls through to null. On success the
        // caller receives the view name; this class never drops the view.
        boolean execute = MediaServerUtil.getInstance().executeUpdate(qry);
             if(execute)
             {
                 return tablnm;
             }

       }
           
        }
        }
	return null;
    }

    /**
   * Finds the ART meta tables of the devices owning the given interfaces for the time range:
   * Returns the single table name, or the name of a temp view over several tables, or null.

    **/
    public String getTempARTMetaTable(Vector intrfc,long stime, long etime) {
        if(intrfc != null) {
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
	    String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from artflow_metatable where (";
            HashSet RoutID = new HashSet();
            // Each element is cast to String and parsed as an Integer. A non-String element throws
            // ClassCastException, and a non-numeric one throws NumberFormatException.
            for(int i=0;i<intrfc.size();i++) {

               if(intrfc_Hash.containsKey(new Integer((String)intrfc.get(i)))) {              
                 // The HashSet collapses interfaces on the same device into one DEVICE_ID term. An
                 // empty vector, or one whose interfaces are all unknown, returns null below.
                 RoutID.add(intrfc_Hash.get(new Integer((String)intrfc.get(i))));
               }
            }
            if(RoutID.isEmpty()) {
              return null;
            }
            Iterator routers = RoutID.iterator();
	    
       // For devices 7 and 9 this yields "DEVICE_ID= 7 OR DEVICE_ID= 9" once the final term below
       // is added. Set iteration order decides which device comes first.
       for(int cntr=RoutID.size();routers.hasNext() && cntr>1;cntr--)
  	   {
  	     query = query + " DEVICE_ID= "+ (Integer)routers.next() +      " OR ";
  	    }
  	     // Same overlap test as the single-interface form, across every collected device.
  	     query = query + " DEVICE_ID= "+ (Integer)routers.next() + " ) and (START_INDEX <= "+etime+") and (END_INDEX = -1 OR END_INDEX >= "+stime+") order by START_INDEX, END_INDEX";
       
        LinkedHashMap tabls = MediaServerUtil.getInstance().executeQueryForMetaTable(query); 
        if(!tabls.isEmpty()) 
        {
            Iterator mediarawtbls = tabls.keySet().iterator();

        if(tabls.size() == 1)
        {
            return (String)mediarawtbls.next();
        }
        else
        {
        // A distinct view name per call, formed as in the single-interface form.
        String tablnm = "TempART_" + System.currentTimeMillis() + new Random().nextInt(10000);        
        String qry ="";

        qry = getARTTempCreateTableQuery(tablnm,tabls);
        boolean execute = MediaServerUtil.getInstance().executeUpdate(qry);
             if(execute)
             {
                 return tablnm;
             }

       }
           
        }
        }
	return null;
    }

    


    /**
     * Top applications by summed octets, with per-application sums of packet, retransmission,
     * transaction, connection and response counters.
     */
    public String artReportQuery(String app,String rawTable,String artTable,String sTime,String eTime,String iI,boolean isBus,int startRow,int endRow,String ifGrp)
    {
    	StringBuilder artQry = new StringBuilder();
      
		artQry.append("select sum(octets) as n, nbar_app_id as cola, sum(client_pkts) as colb, sum(server_pkts) as colc, sum(retransmissions) as cold, sum(transactions) as cole, sum(new_connections) as colf, sum(responses) as colg");
        artQry.append(" from "+artTable+" as A join "+rawTable+" as B on A.UID=B.UID where ");
        // app must be AvcIN or AvcOUT for the WHERE clause to name an interface column. The two
        // checks are separate ifs, but at most one can match.
        if("AvcIN".equals(app))
        {
        	artQry.append("SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	artQry.append("DST_IF ");           
        }
        if(isBus)
        {
          // ifGrp is appended verbatim, so it must carry its own operator and values, for example
          // " in (3,4)".
          artQry.append(ifGrp);           
        }
        else
        {
          // Otherwise iI is compared as a quoted literal.
          artQry.append(" = '"+iI+"'");           
        }
        artQry.append(" and b.COLLECTION_TIME between '");
        // BETWEEN includes both ends. The time-series methods below use >= start and < end
        // instead.
        artQry.append(sTime).append("' and '").append(eTime);
        artQry.append("' group by cola ");
		artQry.append(" order by n desc limit ");
		// endRow is used as the row count: startRow=20 and endRow=10 skip 20 rows and return up to
		// 10.
		artQry.append(endRow).append(" offset ").append(startRow);
    	
    	return artQry.toString();
    }
    
    /**
     * Detail rows for one application id. Octets and server bytes are summed per distinct
     * combination of the counters and the concatenated histogram (hb1–hb7) and sum/max/min
     * strings.
     */
    public String artReportDetailQuery(String app,int app_id,String rawTable,String artTable,String sTime,String eTime,String iI,boolean isBus,int startRow,int endRow,String ifGrp)
    {
    	StringBuilder artQry = new StringBuilder();
        
        artQry.append("select sum(octets) as n, sum(server_bytes) as m, nbar_app_id as cola, client_pkts as colb, server_pkts as colc, retransmissions as cold, transactions as cole, new_connections as colf, responses as colg,");
        // concat turns each group of columns into one comma-separated string. The string is then a
        // single grouping key in the GROUP BY below.
        artQry.append(" concat(hb1,', ',hb2,', ',hb3,', ',hb4,', ',hb5,', ',hb6,', ',hb7) as colhb");
        artQry.append(",concat(rt_sum,', ',rt_max,', ',rt_min) as colrt, concat(ad_sum,', ',ad_max,', ',ad_min) as colad, ");
        artQry.append("concat(td_sum,', ',td_max,', ',td_min) as coltd, concat(nd_sum,', ',nd_max,',',nd_min) as colnd, ");
        artQry.append("concat(cnd_sum,', ',cnd_max,', ',cnd_min) as colcnd, concat(snd_sum,', ',snd_max,', ',snd_min) as colsnd ");
        artQry.append("from "+artTable+" as A join "+rawTable+" as B on A.UID=B.UID where ");
        if("AvcIN".equals(app))
        { artQry.append(" SRC_IF "); }
        if("AvcOUT".equals(app))
        { artQry.append(" DST_IF ");  }
        if(isBus)
        { artQry.append(ifGrp); }
        else
        { artQry.append(" = '"+iI+"'"); }
     	
        artQry.append(" and b.COLLECTION_TIME between '");
        // app_id is appended unquoted because it is an int.
        artQry.append(sTime).append("' and '").append(eTime).append("' and nbar_app_id=").append(app_id);
        // Every non-summed output column is grouped, so rows that differ in any counter or
        // concatenated string stay separate.
        artQry.append(" group by cola,colb,colc,cold,cole,colf,colg,colhb,colrt,colad,coltd,colnd,colcnd,colsnd order by n desc limit ");
		artQry.append(endRow).append(" offset ").append(startRow);
    	
    	return artQry.toString();
    }
    
    /**
     * The parameter order here (rawTable, artTable, app, appid, ...) differs from artReportQuery
     * (app, rawTable, artTable, ...). Callers must match each signature.
     */
    public String artADQuery(String rawTable,String artTable,String app,String appid, String iI, boolean isBus,String sTime,String eTime,String ifGrp)
    {
  	 StringBuffer adQry = new StringBuffer();
  	 
  		// NULLIF turns -1 into NULL, so SUM skips those rows; a bucket whose values are all -1
  		// sums to NULL. The constant third column tags each row with its metric.
  		adQry.append("select SUM(NULLIF(ad_sum, -1)), B.COLLECTION_TIME,'AD'  from ");
  		adQry.append(artTable);
  		adQry.append(" as A join "); 
  		adQry.append(rawTable);
  		adQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
  		adQry.append(sTime);
  		adQry.append("' and B.COLLECTION_TIME <'");
  		adQry.append(eTime);
  		// appid is inserted as a quoted string literal.
  		adQry.append("'  and NBAR_APP_ID = '");
  		adQry.append(appid);
  		adQry.append("' and  ");
        if("AvcIN".equals(app))
        {
        	adQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	adQry.append(" DST_IF ");           
        }
        if(isBus)
        {
          adQry.append(ifGrp);           
        }
        else
        {
          adQry.append(" = '"+iI+"'");           
        }
  		// Grouping on COLLECTION_TIME makes each distinct collection time its own bucket. The
  		// ceiling term is also in the key.
  		adQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
        
         return adQry.toString();
    }
    
    
    /**
     * Same shape as artADQuery, summing cnd_sum and tagging rows 'CND'.
     */
    public String artCNDQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	StringBuffer cndQry = new StringBuffer();
    	
    		cndQry.append("select SUM(NULLIF(cnd_sum, -1)), B.COLLECTION_TIME,'CND'  from ");
    		cndQry.append(artTable);
    		cndQry.append(" as A join ");
    		cndQry.append(rawTable);
    		cndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		cndQry.append(sTime);
    		cndQry.append("' and B.COLLECTION_TIME <'");
    		cndQry.append(eTime);
    		cndQry.append("'  and NBAR_APP_ID = '");
    		cndQry.append(appid);
    		cndQry.append("' and ");
        if("AvcIN".equals(app))
        {
        	cndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	cndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	cndQry.append(ifGrp);           
        }
        else
        {
        	cndQry.append(" = '"+iI+"'");           
        }
      cndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return cndQry.toString();
    }
    
    /**
     * Same shape as artADQuery, summing snd_sum and tagging rows 'SND'.
     */
    public String artSNDQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	 StringBuffer sndQry = new StringBuffer();
    		 sndQry.append("select SUM(NULLIF(snd_sum, -1)), B.COLLECTION_TIME,'SND' from ");
    		 sndQry.append(artTable);
    		 sndQry.append(" as A join ");
    		 sndQry.append(rawTable);
    		 sndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		 sndQry.append(sTime);
    		 sndQry.append("' and B.COLLECTION_TIME <'");
    		 sndQry.append(eTime);
    		 sndQry.append("'  and NBAR_APP_ID = '");
    		 sndQry.append(appid);
    		 sndQry.append("' and  ");
        if("AvcIN".equals(app))
        {
        	sndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	sndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	sndQry.append(ifGrp);           
        }
        else
        {
        	sndQry.append(" = '"+iI+"'");           
        }
     
    		 sndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return sndQry.toString();
    }


    /**
     * Same shape as artADQuery, summing retransmissions and tagging rows 'retransmissions'.
     */
    public String artRETRANSQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	 StringBuffer sndQry = new StringBuffer();
    		 sndQry.append("select SUM(NULLIF(retransmissions, -1)), B.COLLECTION_TIME,'retransmissions' from ");
    		 sndQry.append(artTable);
    		 sndQry.append(" as A join ");
    		 sndQry.append(rawTable);
    		 sndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		 sndQry.append(sTime);
    		 sndQry.append("' and B.COLLECTION_TIME <'");
    		 sndQry.append(eTime);
    		 sndQry.append("'  and NBAR_APP_ID = '");
    		 sndQry.append(appid);
    		 sndQry.append("' and ");
        if("AvcIN".equals(app))
        {
        	sndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	sndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	sndQry.append(ifGrp);           
        }
        else
        {
        	sndQry.append(" = '"+iI+"'");           
        }
     
    		 sndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return sndQry.toString();
    }

    /**
     * Same shape as artADQuery, summing new_connections and tagging rows 'new connection'.
     */
    public String artNewConsQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	 StringBuffer sndQry = new StringBuffer();
    		 sndQry.append("select SUM(NULLIF(new_connections, -1)), B.COLLECTION_TIME,'new connection' from ");
    		 sndQry.append(artTable);
    		 sndQry.append(" as A join ");
    		 sndQry.append(rawTable);
    		 sndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		 sndQry.append(sTime);
    		 sndQry.append("' and B.COLLECTION_TIME <'");
    		 sndQry.append(eTime);
    		 sndQry.append("'  and NBAR_APP_ID = '");
    		 sndQry.append(appid);
    		 sndQry.append("' and ");
        if("AvcIN".equals(app))
        {
        	sndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	sndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	sndQry.append(ifGrp);           
        }
        else
        {
        	sndQry.append(" = '"+iI+"'");           
        }
     
    		 sndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return sndQry.toString();
    }

    /**
     * Same shape as artADQuery, summing transactions and tagging rows 'transactions'.
     */
    public String artTransactionQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	 StringBuffer sndQry = new StringBuffer();
    		 sndQry.append("select SUM(NULLIF(transactions, -1)), B.COLLECTION_TIME,'transactions' from ");
    		 sndQry.append(artTable);
    		 sndQry.append(" as A join ");
    		 sndQry.append(rawTable);
    		 sndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		 sndQry.append(sTime);
    		 sndQry.append("' and B.COLLECTION_TIME <'");
    		 sndQry.append(eTime);
    		 sndQry.append("'  and NBAR_APP_ID = '");
    		 sndQry.append(appid);
    		 sndQry.append("' and ");
        if("AvcIN".equals(app))
        {
        	sndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	sndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	sndQry.append(ifGrp);           
        }
        else
        {
        	sndQry.append(" = '"+iI+"'");           
        }
     
    		 sndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return sndQry.toString();
    }
    
    
    /**
     * Same shape as artADQuery, summing octets and tagging rows 'Client Traffic'.
     */
    public String artClientTrafficQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	
    	// new Integer(iI) runs before the query is built. A null or non-numeric iI throws
    	// NumberFormatException even when isBus is true and iI is not used in the SQL.
    	NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iI));
    	 StringBuffer sndQry = new StringBuffer();
    		 sndQry.append("select SUM(NULLIF(octets, -1)), B.COLLECTION_TIME,'Client Traffic' from ");
    		 sndQry.append(artTable);
    		 sndQry.append(" as A join ");
    		 sndQry.append(rawTable);
    		 sndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		 sndQry.append(sTime);
    		 sndQry.append("' and B.COLLECTION_TIME <'");
    		 sndQry.append(eTime);
    		 sndQry.append("'  and NBAR_APP_ID = '");
    		 sndQry.append(appid);
    		 sndQry.append("' and ");
        if("AvcIN".equals(app))
        {
        	sndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	sndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	sndQry.append(ifGrp);           
        }
        else
        {
        	sndQry.append(" = '"+iI+"'");           
        }
     
    		 sndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return sndQry.toString();
    }

    /**
     * Same shape as artClientTrafficQuery, summing server_bytes and tagging rows 'Server Traffic'.
     */
    public String artServerTrafficQuery(String rawTable,String artTable,String app,String appid,String iI, boolean isBus,String sTime, String eTime,String ifGrp)
    {
    	
    	// As in artClientTrafficQuery, iI must parse as an integer or this throws.
    	NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iI));
    	 StringBuffer sndQry = new StringBuffer();
    		 sndQry.append("select SUM(NULLIF(server_bytes, -1)), B.COLLECTION_TIME,'Server Traffic' from ");
    		 sndQry.append(artTable);
    		 sndQry.append(" as A join ");
    		 sndQry.append(rawTable);
    		 sndQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
    		 sndQry.append(sTime);
    		 sndQry.append("' and B.COLLECTION_TIME <'");
    		 sndQry.append(eTime);
    		 sndQry.append("'  and NBAR_APP_ID = '");
    		 sndQry.append(appid);
    		 sndQry.append("' and ");
        if("AvcIN".equals(app))
        {
        	sndQry.append(" SRC_IF "); 
        }
        if("AvcOUT".equals(app))
        {
        	sndQry.append(" DST_IF ");           
        }
        if(isBus)
        {
        	sndQry.append(ifGrp);           
        }
        else
        {
        	sndQry.append(" = '"+iI+"'");           
        }
     
    		 sndQry.append(" group by  B.COLLECTION_TIME , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp");
          return sndQry.toString();
    }


    /**
     * Up to ten (collection time, destination address) pairs, ranked by summed ad_sum. The text
     * has no application filter.
     */
    public String artServerQuery(String app,String rawTable,String artTable, String iI, boolean isBus,String sTime,String eTime,String ifGrp)
    {
     // iI must be a decimal integer here or NumberFormatException is thrown.
     NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iI));
     StringBuffer serQry = new StringBuffer();
      serQry.append("select SUM(NULLIF(ad_sum, -1)) as n, B.COLLECTION_TIME,B.dst_addr_id from ");
      serQry.append(artTable);
      serQry.append(" as A join ");
      serQry.append(rawTable);
      serQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
      serQry.append(sTime);
      serQry.append("' and B.COLLECTION_TIME <'");
      serQry.append(eTime);
      serQry.append("' and  ");
      // Unlike the report methods, this uses else-if, but the outcome is the same because the two
      // values are mutually exclusive.
      if("AvcIN".equals(app))
      {
        serQry.append(" SRC_IF ");
      }
      else if("AvcOUT".equals(app))
      {
        serQry.append(" DST_IF ");
      }
      if(isBus)
      {
        serQry.append(ifGrp);
      }
      else
      {
        serQry.append(" = '"+iI+"'");           
      }
      // The limit applies to time/address pairs, so one address can fill several of the ten rows
      // at different collection times.
      serQry.append(" group by  B.COLLECTION_TIME,dst_addr_id , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp order by n desc limit 10");
        return serQry.toString();
    }




    /**
     * Mirror of artServerQuery, grouping by source address instead of destination address.
     */
    public String artClientQuery(String app,String rawTable,String artTable, String iI, boolean isBus,String sTime,String eTime,String ifGrp)
    {
     NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iI));
     StringBuffer cliQry = new StringBuffer();
      cliQry.append("select SUM(NULLIF(ad_sum, -1)) as n, B.COLLECTION_TIME,B.src_addr_id from ");
      cliQry.append(artTable);
      cliQry.append(" as A join ");
      cliQry.append(rawTable);
      cliQry.append(" as B on A.UID=B.UID where B.COLLECTION_TIME>='");
      cliQry.append(sTime);
      cliQry.append("' and B.COLLECTION_TIME <'");
      cliQry.append(eTime);
      cliQry.append("' and  ");
      if("AvcIN".equals(app))
      {
        cliQry.append(" SRC_IF ");
      }
      else if("AvcOUT".equals(app))
      {
        cliQry.append(" DST_IF ");
      }
      if(isBus)
      {
        cliQry.append(ifGrp);
      }
      else
      {
        cliQry.append(" = '"+iI+"'");           
      }
      // The top ten are (time, source address) pairs ranked by summed ad_sum.
      cliQry.append(" group by  B.COLLECTION_TIME,src_addr_id , ceiling_minutes(B.COLLECTION_TIME,1)::timestamp order by n desc limit 10");
        return cliQry.toString();
    }
    
    /**
     * gType selects the query: "client" groups by source address with summed octets, and "server"
     * groups by destination address with summed server_bytes. Any other value returns an empty
     * string.
     */
    public String artIndivitualQuery(String app,String rawTable,String artTable, String sTime,String eTime,String iI,String gType)
    {
    String indvQry = "";
   if("client".equals(gType))
    {   
     // Here the time filter is >= start and < end, as in the time-series methods.
     indvQry = "select sum(octets) as n, src_addr_id as cola, nbar_app_id as colb, sum(ad_sum) as colc from "+artTable+" as A join "+rawTable+" as B on A.UID=B.UID ";
     indvQry = indvQry+"where B.COLLECTION_TIME>='" + sTime +"' and B.COLLECTION_TIME <'" + eTime + "' and  ";
     if("AvcIN".equals(app)){ indvQry = indvQry+"SRC_IF"; }
     else if("AvcOUT".equals(app)){ indvQry = indvQry+"DST_IF"; }
     // iI is wrapped as in ('iI'), so it is matched as one quoted value. Rows are ranked by summed
     // ad_sum (colc), not by the traffic total n.
     indvQry = indvQry + " in "+"('"+iI+"') " + " group by cola,colb order by colc desc limit 10" ;
    }
    else if("server".equals(gType))
    {
     indvQry = "select sum(server_bytes) as n, dst_addr_id as cola, nbar_app_id as colb, sum(ad_sum) as colc from "+artTable+" as A join "+rawTable+" as B on A.UID=B.UID ";
     indvQry = indvQry+"where B.COLLECTION_TIME>='" + sTime +"' and B.COLLECTION_TIME <'" + eTime + "' and  ";
     if("AvcIN".equals(app)){ indvQry = indvQry+"SRC_IF"; }
     else if("AvcOUT".equals(app)){ indvQry = indvQry+"DST_IF"; }
     // Same filter and ranking as the client branch, applied to destination address and
     // application pairs.
     indvQry = indvQry + " in "+"('"+iI+"') " + " group by cola,colb order by colc desc limit 10" ;    
    }
     return indvQry;

    }
}
