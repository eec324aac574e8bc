/*
 * Builds database-specific SQL text for flow reports and creates temporary tables or views that
 * merge several per-device raw tables into one source to query. Most entry points take a
 * LinkedHashMap whose keys are raw table names and whose values are device ids. They emit a MySQL
 * MERGE table, a UNION ALL view, per-direction views or an aggregated table, run the statement
 * through DBQueryUtil, and return the generated name, or null when creation fails. The SQL dialect
 * is chosen from the static dbType system property and from VWServiceUtil.isVWDB().
 * getCreateTableTempRaw also refreshes NetFlowUtil's static asa, multicast, app and IPv6 flags,
 * which the column lists built here read, so it has to run before those builders for the optional
 * columns to match the device. Other helpers build paged conversation-detail queries and a map
 * that marks result columns for NTOA conversion.
 */
package com.adventnet.netflow.beans;

import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This class contains the code which retruns the query string for
 * specific db supported
 */
public class CommonDBUtil
{
    /**
     * Lazily created shared instance returned by getInstance. The class keeps only static fields,
     * so every caller sees the same state whichever instance it holds.
     */
    private static CommonDBUtil cmDBUtil=null;
    /**
     * The logger is taken from the "com.adventnet.netflow" hierarchy, so finer-level query traces
     * here follow that logger's configured level.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    /**
     * Read once when the class loads. Many methods call dbType.equals(...) directly, so the
     * "dbType" system property must be set before this class is first used, or those calls throw
     * NullPointerException.
     */
    private static String dbType = System.getProperty("dbType");

    /**
     * Copied from NetFlowUtil when the class loads and spliced right after "select" in the mysql
     * detail query. A later reassignment of NetFlowUtil.highPriority is not seen here.
     */
    private static String highPriority = NetFlowUtil.highPriority;

    /**
     * Returns the cached instance and creates it on the first call. There is no locking, so two
     * threads arriving together may each construct one, and the later assignment wins.
     */
    public static CommonDBUtil getInstance()
    {
        if( cmDBUtil==null )
        {
            cmDBUtil = new CommonDBUtil();
        }
        return cmDBUtil;
    }

    /**
     * Resolves the single table a raw-data query should read for the tables in tabls (key: table
     * name, value: device id string). A null map returns null with no side effects. An empty map
     * clears NetFlowUtil.rawAvail and returns null. One entry returns its key unchanged. Several
     * entries create a combined MERGE table or view and return its generated name, or null if
     * creating it fails.
     */
    public String getCreateTableTempRaw(LinkedHashMap tabls)
    {
                        if (tabls != null) {
                             // rawAvail is a static flag shared through NetFlowUtil. It is set
                             // true for any non-null map and reset just below when the map is
                             // empty, so after the call it tells whether any raw table was
                             // supplied.
                             NetFlowUtil.rawAvail = true;
                           if(tabls.isEmpty()){
                             NetFlowUtil.rawAvail = false;
                             

                           }

                            String rIP="";
                            String devId="";
                            if(tabls.size() > 0){
                                // Only the first entry's device id is read. It drives both the
                                // feature checks below and the name of the combined table.
                                Iterator rawDevs=tabls.values().iterator();
                                devId=(String)rawDevs.next();
                                 String qury="Select ROUTER_IP from NetFlow_Router where ROUTER_ID=?";
                           LinkedList whereCri=new LinkedList();
                           // devId must be a decimal integer. This block sits outside the try
                           // further down, so a NumberFormatException here reaches the caller
                           // instead of being printed.
                           whereCri.add(Integer.parseInt(devId));
                            
                           // If the device id is a key of CloudFlowUtil's region-to-interface map,
                           // the AWSRegion region name is used. Otherwise the ROUTER_IP of that
                           // ROUTER_ID is fetched from NetFlow_Router. That value is what the
                           // check setters below receive.
                           rIP =  CloudFlowUtil.getInstance().getRegionVsIntfList().containsKey(Integer.parseInt(devId))?AWSRegion.getInstance().getRegionName(Integer.parseInt(devId)):DBQueryUtil.getInstance().executeQueryForSingleValue(qury,whereCri);
                            // These setters run before the column list is built, and that list
                            // reads NetFlowUtil.asaChk, multicastChk and ipv6Chk to decide which
                            // optional columns and indexes to include.
                            NetFlowUtil.getInstance().setasaChk(rIP);
                            NetFlowUtil.getInstance().setMulticastChk(rIP);
                            NetFlowUtil.getInstance().setappChk(rIP);
                          
                                 // The IPv6 check runs only on the VW database or MySQL. For any
                                 // other dbType, ipv6Chk keeps whatever value an earlier call
                                 // left.
                                 if (VWServiceUtil.isVWDB() ||
                                         dbType.equals("mysql")) {
                                     NetFlowUtil.getInstance().setIPV6Chk(rIP);
                                 }
                            
                            }



               Iterator rawtbls = tabls.keySet().iterator();
               // With exactly one raw table nothing is created; the caller queries that table
               // directly.
               if (tabls.size() == 1)
                return (String)rawtbls.next();
              if (tabls.size() > 1){
                try {
                    // The name joins the device id, the nanosecond clock and a secure random key,
                    // for example TempRaw_12_<nanos>_<key> for device 12. Overlapping requests for
                    // the same device therefore get distinct table names.
                    String tablnm="TempRaw_"+devId +"_"+System.nanoTime()+"_"+com.adventnet.me.itom.framework.ITOMSecurityUtil.getInstance().getSecureRandomKey();
                    
                    // On the VW database a UNION ALL view is created and its name returned on
                    // success. If executeRawUpdate reports false, execution falls through to the
                    // dbType branch below, which builds a second statement under the same name.
                    if(VWServiceUtil.isVWDB()){
                        boolean result = DBQueryUtil.getInstance().executeRawUpdate(createVWTempRaw(tablnm, tabls), true,null);
                         if(result){
                            return tablnm;
                        }
                        
                    }
                    String qry ="";
                    if(dbType.equals("mysql")){
                        StringBuffer qry1 = new StringBuffer();
                        
                        // The MERGE engine requires every listed table to share this exact column
                        // and index layout. That is why the optional column groups below are
                        // switched by the same flags set for this device.
                        qry1.append("CREATE TABLE IF NOT EXISTS "+tablnm+" (UID BIGINT(64) NOT NULL default '0',");
                        qry1.append("`SRC_ADDR_ID` bigint(20) NOT NULL default '0',");
                        qry1.append("`DST_ADDR_ID` bigint(20) NOT NULL default '0',");
                        qry1.append("`SRC_IF` int(11) NOT NULL default '0',");
                        qry1.append("`DST_IF` int(11) NOT NULL default '0',");
                        qry1.append("`APP_ID` int(11) NOT NULL default '0',");
                        qry1.append("`PROT_ID` int NOT NULL default '0',");
                        qry1.append("`PORT` int(11) NOT NULL default '0',");
                        qry1.append("`DST_PORT` int(11) NOT NULL default '0',");
                        qry1.append("`OCTETS` bigint(20) NOT NULL default '0',");
                        qry1.append("`FLOW_START_TIME` timestamp(14) NOT NULL,");
                        qry1.append("`FLOW_END_TIME` timestamp(14) NOT NULL,");
                        qry1.append("`COLLECTION_TIME` timestamp(14) NOT NULL, ");
                        qry1.append("`PACKETS` bigint(20) NOT NULL default '0',");
                        qry1.append("`SRC_AS` int(11) NOT NULL default '-1',");
                        qry1.append("`DST_AS` int(11) NOT NULL default '-1',");
                        qry1.append("`TOS` int(11) NOT NULL default '-1',");
                        qry1.append("`TCP_FLAGS` int(11) NOT NULL default '-1',");
                        qry1.append("`SRC_MASK` int(10) NOT NULL default '0',");
                        qry1.append("`DST_MASK` int(10) NOT NULL default '0',");
                        qry1.append("`NEXTHOP` bigint(19) NOT NULL default '0',");
                       // Translated-address and event columns are included only when the device
                       // passed the asa check.
                       if(NetFlowUtil.asaChk) {
                             qry1.append("`XLATEDSRC_ADDR_ID` bigint(20) NOT NULL default '0',");
                             qry1.append("`XLATEDDST_ADDR_ID` bigint(20) NOT NULL default '0',");
                             qry1.append("`XLATEDPORT` int(11) NOT NULL default '0',");
                             qry1.append("`XLATEDDST_PORT` int(11) NOT NULL default '0',");
                             qry1.append("`FLOW_CREATE_TIME` timestamp(14) NOT NULL,");
                             qry1.append("`EVENT_TIME` timestamp(14) NOT NULL,");
                             qry1.append("`EVENT_ID` int(11) NOT NULL default '-1', ");
                        }
                        qry1.append("`NBAR_APP_ID` int(11) NOT NULL default '0', ");
                        // IPv6 address columns are varbinary(16) and are present only when ipv6Chk
                        // is set. Their indexes are added further down under the same condition.
                        if(NetFlowUtil.ipv6Chk){
                            qry1.append("`IPV6_SRC_ADDR` varbinary(16) default '0',");
                            qry1.append("`IPV6_DST_ADDR` varbinary(16) default '0', ");
                       }
                       // Multicast replication columns are included only when multicastChk is set.
                       if (NetFlowUtil.multicastChk) {
                            qry1.append("`IS_MULTICAST` int(11) NOT NULL default '0',");
                            qry1.append("`O_PACKETS` bigint(20) NOT NULL default '0',");
                            qry1.append("`O_BYTES` bigint(20) NOT NULL default '0',");
                            qry1.append("`REPLICATION_FACTOR` bigint(20) NOT NULL default '0', ");
                        }
                        // Index entries for IPv6 come first and end with commas, because the fixed
                        // index list that follows continues the same clause.
                        if(NetFlowUtil.ipv6Chk){
                            qry1.append("INDEX(IPV6_SRC_ADDR),");
                            qry1.append("INDEX(IPV6_DST_ADDR),");
                        }
                        qry1.append("INDEX(UID),");
                        qry1.append("INDEX(SRC_ADDR_ID),");
                        qry1.append("INDEX(DST_ADDR_ID),");
                        qry1.append("INDEX(SRC_IF),");
                        qry1.append("INDEX(DST_IF),");
                        qry1.append("INDEX(APP_ID),");
                        qry1.append("INDEX(PROT_ID),");
                        qry1.append("INDEX(TOS),");
                        qry1.append("INDEX(TCP_FLAGS),");
                        qry1.append("INDEX(SRC_MASK),");
                        qry1.append("INDEX(DST_MASK),");
                        // No trailing comma here: each optional index after this line begins with
                        // its own comma, and the NBAR index closes the column list with ")".
                        qry1.append("INDEX(NEXTHOP)");
                       if(NetFlowUtil.asaChk) {
                        qry1.append(",INDEX(XLATEDSRC_ADDR_ID)");
                        qry1.append(",INDEX(XLATEDDST_ADDR_ID)");
                       }
                        qry1.append(",INDEX(NBAR_APP_ID)) ");
                        // INSERT_METHOD=LAST routes any insert into the MERGE table to the last
                        // table in the UNION list. The UNION list is filled with the raw tables in
                        // the map's insertion order.
                        qry1.append("INSERT_METHOD=LAST TYPE=MERGE UNION=(");

                        
                        qry = qry1.toString();
                        // All tables but the last get a trailing comma, and the last gets ")". For
                        // tables A, B and C, cntr goes 3→2→1 while appending "A," and "B,", then C
                        // closes the list: UNION=(A,B,C).
                        int cntr = tabls.size();
                        while (rawtbls.hasNext() && cntr > 1) {
                            qry = qry + (String)rawtbls.next() + ",";
                            cntr--;
                        }
                        qry = qry + (String)rawtbls.next() + ")";
                        nfLogger.finer("Looklup table for RAW query -" + qry);
                    }else{
                         // Any dbType other than mysql gets a UNION ALL view. That helper also
                         // drops a view of the same name before returning the text.
                         qry=createTempRawandInsertTables(tablnm, tabls) ;
                        }
                    
                    // A false result discards the generated name so the caller receives null
                    // rather than a table that was not created.
                    boolean result = DBQueryUtil.getInstance().executeRawUpdate(qry,null);
                    
                        if(!result){
                            return null;
                        }                   
                
                    return tablnm;
                } catch (Exception e) {
                    System.out.println ("The exception occoured while creating the tempraw table ");
                    e.printStackTrace();    
        }
                
            }
               
            
                    }
        return null;
        }

    /**
     * Returns the text of a CREATE VIEW that joins every table in tabls with UNION ALL, in
     * insertion order. Before returning it also runs a DROP VIEW for newTblName, so an older view
     * of that name is gone before the caller executes the text. The caller runs the CREATE itself.
     */
    public String  createTempRawandInsertTables(String newTblName, LinkedHashMap tabls){
        StringBuffer createTbl=new StringBuffer();
        nfLogger.finer("The tables ins commonDBUtil is createTempRawandInsertTables "+tabls);
         Iterator rawtbls = tabls.keySet().iterator();
        try{
            // The default drop form checks sysobjects for a view (type 'V') of that name. mysql
            // and postgres replace it with DROP VIEW IF EXISTS.
            String dropQuery="IF  EXISTS (SELECT * FROM sysobjects WHERE name ="+" '"+newTblName.toString()+"' "+" AND type ="+" 'V') DROP VIEW "+newTblName.toString();
            if (dbType.equals("mysql")||dbType.equals("postgres")){
                dropQuery="DROP VIEW IF EXISTS "+newTblName; 
            }
            DBQueryUtil.getInstance().executeRawUpdate(dropQuery,null);
            createTbl.append(" CREATE VIEW "+newTblName+" AS ");
             int cntr = tabls.size();
                // All but the last table are followed by UNION ALL; the last is appended after the
                // loop. For A, B and C the result is "SELECT * FROM A UNION ALL SELECT * FROM B
                // UNION ALL SELECT * FROM C". With an empty map the final next() throws, the
                // exception is printed, and only " CREATE VIEW name AS " is returned.
                while (rawtbls.hasNext() && cntr > 1) {
                    createTbl.append(" SELECT * FROM ");
                    createTbl.append ((String)rawtbls.next());
                    createTbl.append(" UNION ALL ");
                    cntr--;
                }
            createTbl.append (" SELECT * FROM "+ (String)rawtbls.next() );
            
        } catch (Exception e){
            System.out.println ("The exception occoured while creating the tempraw table ");
            e.printStackTrace();
        }
        nfLogger.finer("The query to create a new raw table in mssql is "+createTbl.toString());
        return createTbl.toString();
        }

    /**
     * Chooses the paged conversation-detail query by dbType. mysql uses LIMIT directly; every
     * other value goes to the nested-TOP builder, which also covers postgres. tmpTblQry is used
     * only on that second path, where it runs before the query is returned.
     */
    public static String getConDetailQuery(String tmpTblQry,String tempTable, String grp,int startRow, int endRow,boolean isNetwork){
        String rQuery = new String();
        if(dbType.equals("mysql")){
         rQuery  = getConDetailQueryMysql(tempTable,grp,startRow,endRow,isNetwork);
        }else{
         rQuery  = getConDetailQueryMssql(tmpTblQry,tempTable,grp,startRow,endRow,isNetwork);
        }
        nfLogger.finer("The return query in the getConDetailQuery is "+rQuery);
        return rQuery;
    }

    /**
     * Builds a grouped detail query ranked by sum(n) with MySQL paging. startRow is the offset and
     * endRow the number of rows to return. For example, startRow 20 and endRow 10 give "limit 20 ,
     * 10", which is rows 21–30 of the ranking.
     */
    public static String getConDetailQueryMysql(String tempTable, String grp,int startRow, int endRow,boolean isNetwork) {
        StringBuffer rQuery = new StringBuffer();
         rQuery.append("select "+highPriority+" ");
        rQuery.append("COLA, COLB, COLC, COLD, COLE, sum(n) as rowSum, COLF, COLG, COLH");

        // COLM and COLP are only added to the select list; the group by clauses below do not
        // include them.
        if (isNetwork) {
            rQuery.append(", COLM, COLP");
        }

        rQuery.append(" from ");
        rQuery.append(tempTable);

        // Only COLA, COLB, COLC and COLH group by a single column, matched case-insensitively.
        // COLAB groups by two columns. null or any other value falls to the five-column default.
        if (grp != null && (grp.equalsIgnoreCase("COLA") || grp.equalsIgnoreCase("COLB") || grp.equalsIgnoreCase("COLC") || grp.equalsIgnoreCase("COLH"))) {
            rQuery.append(" group by ");
            rQuery.append(grp);
        } else if (grp != null && grp.equalsIgnoreCase("COLAB")) {
            rQuery.append(" group by COLA, COLB ");
        } else {
            rQuery.append(" group by COLA, COLB, COLC, COLE, COLH ");
        }

        rQuery.append(" order by rowSum desc limit ");
        rQuery.append(startRow);
        rQuery.append(" , ");
        rQuery.append(endRow);

        return rQuery.toString();
    }

    /**
     * Builds the pieces that getSqlQryForRange wraps for paging. cntQuery is the body of a count
     * subquery, rQuery is the main select body without its leading "select", and tmpTblQry is a
     * statement run first. Each grp branch fills the same select positions, so one outer column
     * list fits every case.
     */
    public static String getConDetailQueryMssql(String tmpTblQry,String tempTable, String grp,int startRow, int endRow,boolean isNetwork) {
            StringBuffer rQuery = new StringBuffer();
            int rowsReturned = startRow + endRow;
            StringBuffer frmClause = new StringBuffer();
            StringBuffer grpByClause = new StringBuffer();
            // Select list of the count subquery. It becomes the grp column, or "COLA ,COLB" for
            // COLAB, so the count matches the number of groups.
            String cntQuery = " COLA ";
            // Column list used by the outer selects that re-read the nested subqueries. COLM and
            // COLP are appended when isNetwork is set, and COLX and COLY at the call below, in the
            // same order the branches emit them.
            String selectListClause = " COLA ,COLB,COLC,COLD,COLE,rowSum,COLF,COLG,COLH ";
            String orderListClause = " order by rowSum  desc ";
            // Each branch keeps its grouped column and selects null under the other names,
            // producing COLA…COLH, optional COLM/COLP, then COLX and COLY. This keeps the column
            // order identical for the outer select list.
            if (grp != null) {
                cntQuery =" " +grp+" ";
                if (grp.equalsIgnoreCase("COLA")) {
              // Network columns are wrapped in max() because they are not in the group by, which
              // has COLA alone.
              rQuery.append(" COLA , null as COLB,null as  COLC, null as COLD, null as COLE , SUM(n) as rowSum,null as  COLF, null as  COLG,null as  COLH  ");
                    if (isNetwork) {
                        rQuery.append(" ,max(COLM) as COLM,max(COLP) as COLP ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    rQuery.append(",null as COLX , null as COLY");
                    frmClause.append(" from " +tempTable);
                    grpByClause.append(" group by ");
                    grpByClause.append(grp);

                } else if (grp.equalsIgnoreCase("COLB")) {
              rQuery.append("  null as COLA ,COLB,null as  COLC, null as COLD, null as COLE , SUM(n) as rowSum,null as  COLF, null as  COLG,null as  COLH  ");

                    if (isNetwork) {
                        rQuery.append(" ,max(COLM) as COLM,max(COLP) as COLP  ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    rQuery.append(",null as COLX , null as COLY");
                    frmClause.append(" from " +tempTable);
                    grpByClause.append(" group by ");
                    grpByClause.append(grp);

                } else if (grp.equalsIgnoreCase("COLC")) {
              // For COLC the COLF and COLG values are kept with MAX rather than nulled, and the
              // network columns are null.
              rQuery.append("  null as COLA ,null as  COLB,COLC, null as COLD, null as COLE , SUM(n) as rowSum, MAX(COLF) as COLF, MAX(COLG) as COLG,null as  COLH  ");

                    if (isNetwork) {
                        rQuery.append(" ,null as COLM,null as COLP ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    rQuery.append(",null as COLX , null as COLY");
                    frmClause.append(" from " +tempTable);
                    grpByClause.append(" group by ");
                    grpByClause.append(grp);

                } else if (grp.equalsIgnoreCase("COLH")) {
              rQuery.append("  null as COLA ,null as  COLB,null as COLC, null as COLD, null as COLE , SUM(n) as rowSum,null as  COLF, null as  COLG,COLH ");

                    if (isNetwork) {
                        rQuery.append(" ,null as COLM,null as COLP ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    rQuery.append(",null as COLX , null as COLY");
                    frmClause.append(" from " +tempTable);
                    grpByClause.append(" group by ");
                    grpByClause.append(grp);
                } else if (grp.equalsIgnoreCase("COLAB")) {
                    // Counting for COLAB runs over distinct COLA/COLB pairs.
                    cntQuery =" COLA ,COLB ";
              rQuery.append("  COLA ,COLB,null as COLC, null as COLD, null as COLE , SUM(n) as rowSum,null as  COLF, null as  COLG,null as  COLH  ");
                    // Here COLM and COLP are selected without an aggregate, so they are also added
                    // to the group by just below.
                    if (isNetwork) {
                        rQuery.append(" ,COLM ,COLP ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    rQuery.append(",null as COLX , null as COLY");
                    frmClause.append(" from " + tempTable);
                    grpByClause.append(" group by COLA, COLB ");
                    if (isNetwork) {
                        grpByClause.append(",COLM ,COLP ");
                    }
                } else if (grp.equalsIgnoreCase("COLX")) {
              rQuery.append(" null as COLA , null as COLB,null as  COLC, null as COLD, null as COLE , SUM(n) as rowSum,null as  COLF, null as  COLG,null as  COLH  ");

                    if (isNetwork) {
                        rQuery.append(" ,max(COLM) as COLM,max(COLP) as COLP ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    // COLX groups alone and COLY is null in this branch; the COLY branch mirrors
                    // it.
                    rQuery.append(",COLX ,null as COLY");
                    frmClause.append(" from " +tempTable);
                    grpByClause.append(" group by ");
                    grpByClause.append(grp);

                } else if (grp.equalsIgnoreCase("COLY")) {
              rQuery.append(" null as COLA , null as COLB,null as  COLC, null as COLD, null as COLE , SUM(n) as rowSum,null as  COLF, null as  COLG,null as  COLH  ");
                    if (isNetwork) {
                        rQuery.append(" ,max(COLM) as COLM,max(COLP) as COLP ");
                        selectListClause = selectListClause + ",COLM,COLP ";
                    }
                    rQuery.append(",null as COLX , COLY");
                    frmClause.append(" from " +tempTable);
                    grpByClause.append(" group by ");
                    grpByClause.append(grp);
                }

            } else {
              // With no grp, COLD, COLF and COLG are collapsed with MAX and every other selected
              // column is a grouping key, including COLX and COLY and, when isNetwork is set, COLM
              // and COLP.
              rQuery.append(" COLA, COLB, COLC, MAX(COLD) as COLD, COLE, sum(n) as rowSum, MAX(COLF) as COLF," + "MAX(COLG) as COLG, COLH ");

                if (isNetwork) {
                    rQuery.append(" ,COLM ,COLP ");
                    selectListClause = selectListClause + ",COLM,COLP ";
                }
                rQuery.append(",COLX,COLY ");
                frmClause.append(" from "+ tempTable);
                grpByClause.append(" group by COLA, COLB, COLC, COLE, COLH,COLX,COLY ");
                if (isNetwork) {
                    grpByClause.append(",COLM ,COLP ");
                }
            }
            // For grp "COLA" and table T the count body is " COLA  from T group by COLA".
            // getSqlQryForRange later wraps it as "select count(*) from ( select … ) AS totCnt",
            // which counts groups rather than raw rows.
            cntQuery = cntQuery + frmClause.toString() + grpByClause.toString();
            
            rQuery.append(frmClause.toString());
            rQuery.append(grpByClause.toString());
            
                    // Slot 0 holds the count body, slot 1 the main body, and slot 2 the statement
                    // that getSqlQryForRange runs before anything else.
                    String queries[] = new String[3];
                    queries[0] = cntQuery;
                    queries[1] = rQuery.toString();
                    queries[2]=tmpTblQry;
                    return getSqlQryForRange(queries, selectListClause + ",COLX,COLY ", orderListClause, startRow, endRow);

            }
     /**
      * Wraps a select body so that only `range` rows starting at startIndex come back. postgres
      * uses LIMIT/OFFSET and a first page uses TOP. Any later page first counts the groups, then
      * nests two TOP selects, the inner in the given order and the middle in the reverse order,
      * before restoring the original order outside.
      */
     public static String getSqlQryForRange(String[] queries, String selectList, String orderByClause, int startIndex, int range) {
         nfLogger.finer (" The parameters in getSqlQryForRange is " + selectList + " " + orderByClause + " " + startIndex + " " + range);
        String retQuery = "";
        String countQuery = "";
        String tempTblQry="";
        String orgQuery = queries[1];
        // Position of the last wanted row. For startIndex 20 and range 10, cursor is 29.
        int cursor = startIndex + (range - 1);
        long tot_record_cnt = 0;
        int to_index = range;
        String revOrderByClause = orderByClause;
        ArrayList rsSet = null;
        // With three or more entries, slot 2 is executed right away through executeUpdate, so
        // whatever it creates exists before the returned query is run.
        if (queries.length > 2) {
            tempTblQry = queries[2];
             DBQueryUtil.getInstance().executeUpdate(tempTblQry, null);
        }
         if (dbType.equals("postgres")) {
            // Asks for range + 1 rows from offset startIndex. For startIndex 20 and range 10 this
            // is "limit 11 offset 20".
            retQuery = " select "  + orgQuery + " " + orderByClause + " limit "  + (range + 1) + " offset " + startIndex ;
         }
        else  if (startIndex == 0) {
            // On the first page no count query is needed; TOP range in the requested order is
            // enough.
            retQuery = " select TOP " + range + " " + orgQuery + " " + orderByClause ;
        }else {
            // Runs immediately, not as part of the returned text. Its result sizes the middle TOP.
            countQuery = " select count(*) from ( select " + queries[0] + " ) AS totCnt ";
            nfLogger.finer ("The count queryt in the getSqlQryForRange is " + countQuery);
             rsSet = DBQueryUtil.getInstance().executeQueryForSingleColumn(countQuery, null);
             // The first value of the first row is parsed as a long, so the count query must
             // return at least one row whose value is a numeric string.
             tot_record_cnt = Long.parseLong((String)rsSet.get(0));
             nfLogger.finer ("The tot_record_cnt in the getSqlQryForRange is " + tot_record_cnt);
            // Sizes the middle slice from the total. With cursor 29 and range 10: a total of 100
            // gives 11, a total of 29 gives 9, and a total of 25 gives 25 − 20 = 5.
            if (cursor < tot_record_cnt) {
                to_index = range + 1;
            } else if (cursor == tot_record_cnt) {
                to_index = range - 1;
            }else {
                to_index =(int ) (tot_record_cnt - startIndex);
            }    
            
            
            // Only the first desc or asc in the clause is flipped, whatever its case. For example,
            // " order by rowSum  desc " becomes " order by rowSum  asc ", so the middle TOP reads
            // from the tail of the inner result.
            if (orderByClause.toLowerCase().indexOf("desc") != -1) {
                revOrderByClause =revOrderByClause.replaceFirst("[d|D][e|E][s|S][c|C]", "asc");
            } else {
                revOrderByClause = revOrderByClause.replaceFirst("[a|A][s|S][c|C]", "desc");
            }
             nfLogger.finer ("The revOrderByClause in the getSqlQryForRange is " + revOrderByClause);

            
            // For cursor 29 and to_index 11 in desc order: the inner select takes the top 29 rows,
            // the middle takes the 11 lowest of those, and the outer select restores desc order.
            // That yields ranks 19 to 29. Both derived tables need aliases, hence customTbl1 and
            // customTbl2.
            retQuery =" select " + selectList + "  from (" + "select TOP " 
                    + to_index + " "+ selectList + " from ( select TOP " + cursor + " " + orgQuery +  "  " + orderByClause + " ) AS customTbl1 " + revOrderByClause + " ) AS customTbl2 " + orderByClause;
            
        }
         nfLogger.finer ("The queryt in the getSqlQryForRange is " + retQuery);
        return retQuery;
    }

    /**
     * Doubles each single quote so the value can sit inside a '…' SQL literal; for example,
     * O'Brien becomes O''Brien. null passes through unchanged.
     */
    private static String escapeLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The value must be a String holding an integer, possibly padded with spaces; anything else
     * throws ClassCastException or NumberFormatException. Parsing before appending means only
     * digits and a sign reach the SQL text.
     */
    private static long toNumber(Object value){
        return Long.parseLong(((String)value).trim());
    }

    /**
     * A new handler is created on each call. dbType "MySql" in any case gives
     * GenerateQueryHandler, and every other value, including VW and postgres setups, gives
     * MssqlGenerateQueryHandler.
     */
    private GenerateQueryHandler getHandler(){
        if(dbType.equalsIgnoreCase("MySql")){
            return new GenerateQueryHandler();
        }else{
            return new MssqlGenerateQueryHandler();
        }
    }

    /**
     * To create a VectorWise Temporary Raw Table.
     *
     * @param  rawTbls
     * @param  newTblName
     * @return String
     */
    public String createVWTempRaw(String newTblName, LinkedHashMap rawTbls) {
        // Returns the CREATE VIEW text that unions rawTbls in insertion order, after running a
        // DROP VIEW IF EXISTS for the same name. The caller executes the returned text;
        // getCreateTableTempRaw does so on the VW path.
        StringBuffer createTbl = new StringBuffer();

        Iterator rawtbls = rawTbls.keySet().iterator();

        try {
            String dropQuery = "DROP VIEW IF EXISTS "+ newTblName;
            // The drop runs through the same executeRawUpdate overload with the true flag that the
            // caller later uses for the create.
            DBQueryUtil.getInstance().executeRawUpdate(dropQuery,true,null);
            createTbl.append(" CREATE VIEW ").append(newTblName).append(" AS ");

            int cntr = rawTbls.size();

            // Same counting as the other union builders: all tables but the last are followed by
            // UNION ALL, then the last table is appended on its own.
            while (rawtbls.hasNext() && cntr > 1) {
                createTbl.append(" SELECT * FROM ");
                createTbl.append((String) rawtbls.next());
                createTbl.append(" UNION ALL ");
                cntr--;
            }

            createTbl.append(" SELECT * FROM ").append((String) rawtbls.next());
        } catch (Exception e) {
            // An empty map makes the final next() throw. The stack trace is printed and the
            // partial text, ending in " AS ", is returned.
            e.printStackTrace();
        }
        
        vwLogger.write("Temp Raw Query : "
                +createTbl.toString());

        return createTbl.toString();
    }

    /**
     * To set the vector wise Conversion Field.
     *
     * @param  fieldList
     * @return HashMap
     */
    public HashMap setVWConvFld(List fieldList) {
        // Reads fieldList by position: [0] method name, [1] grp, [2] type, [3] getWhat. It returns
        // a map from string keys such as "1" or "2" to the marker "NTOA". The set of keys depends
        // on the method and group. A null or empty list, or an unmatched method, returns an empty
        // map.
        String meth = null;
                String grp = null;
                String type = null;
                // Defaults to "ipaddress", so the "dnsname" checks on getWhat only suppress
                // entries when the list supplies a fourth element equal to "dnsname".
                String getWhat="ipaddress";
        HashMap convFields = new HashMap();
        try {

            if ((fieldList != null) && !fieldList.isEmpty()) {
                Iterator iter = fieldList.iterator();

                if (iter.hasNext()) {
                    meth = (String) iter.next();
                }

                // Each later position is read only if the earlier one was present, so a
                // two-element list leaves type null and getWhat at its default.
                if ((meth != null) && iter.hasNext()) {
                    grp = (String) iter.next();

                    if (iter.hasNext()) {
                        type = (String) iter.next();

                     if(iter.hasNext()){
                                getWhat=(String)iter.next();
                            }
                   }

                // If the first element is null, this call throws NullPointerException. The catch
                // at the end logs it and the empty map is returned.
                if (meth.equalsIgnoreCase("getConversationCrunch")) {
                    // With no group: keys "1" and "2" unless getWhat is dnsname. When asaChk is
                    // set, network types or a null type add "12" and "13"; any other type adds
                    // "10" and "11".
                    if (grp == null) {

                     if(!"dnsname".equalsIgnoreCase(getWhat)){
                        convFields.put("1", "NTOA");
                        convFields.put("2", "NTOA");
                     }
                                if (NetFlowUtil.asaChk) {
                                  if(type==null || (type.equalsIgnoreCase("ConvNetworkIN")|| type.equalsIgnoreCase("ConvNetworkOUT")|| type.equalsIgnoreCase("SrcNetworkIN")|| type.equalsIgnoreCase("SrcNetworkOUT")|| type.equalsIgnoreCase("DstNetworkIN")|| type.equalsIgnoreCase("DstNetworkOUT")) ){
                                        convFields.put("12", "NTOA");
                                        convFields.put("13", "NTOA");
                                  }else{
                                    convFields.put("10", "NTOA");
                                    convFields.put("11", "NTOA");
                                  }
                                }
                    } else if (grp.equalsIgnoreCase("COLA")) {

                        if(!"dnsname".equalsIgnoreCase(getWhat)){
                            convFields.put("1", "NTOA");
                        }
                    } else if (grp.equalsIgnoreCase("COLB")) {

                        if(!"dnsname".equalsIgnoreCase(getWhat)){
                    convFields.put("2", "NTOA");
                        }
                    } else if (grp.equalsIgnoreCase("COLAB")) {
                        if(!"dnsname".equalsIgnoreCase(getWhat)){
                            convFields.put("1", "NTOA");
                    convFields.put("2", "NTOA");
                        }
                    }

                } else if (meth.equalsIgnoreCase("getWLCTopTenCrunch")) {

                     // grp must be non-null here and in the branches below that call methods on
                     // it. A null grp throws, and the catch returns the map as it stands.
                     if (grp.startsWith("Conversation")) {
                        convFields.put("1", "NTOA");
                    }
                } else if (meth.equalsIgnoreCase("getTopTenCrunch") || meth.equalsIgnoreCase("getTopTenResultFromMemoryTable")) {
                    // In this branch the dnsname test reads type, not getWhat.
                    if (grp.equalsIgnoreCase("SourceIn") || grp.equalsIgnoreCase("SourceOut") || grp.equalsIgnoreCase("DestinationIn") || grp.equalsIgnoreCase("DestinationOut") || grp.startsWith("IPHost")) {
if(!"dnsname".equalsIgnoreCase(type)){
                        convFields.put("2", "NTOA");
                        convFields.put("3", "NTOA");}
                    //Source,Desination Network
                    } else if (grp.equalsIgnoreCase("SrcNetworkIN") || grp.equalsIgnoreCase("SrcNetworkOUT") || grp.equalsIgnoreCase("DstNetworkIN") || grp.equalsIgnoreCase("DstNetworkOUT")) {
                        // Source and destination network groups mark key "2" with no dnsname
                        // check.
                        convFields.put("2", "NTOA");
                    } else if (meth.equalsIgnoreCase("getTopTenResultFromMemoryTable") && (grp.startsWith("Conversation") || grp.startsWith("ConvNetwork"))) {
                        // Network-conversation groups always get keys "1" and "2". Plain
                        // Conversation groups get them only when type is not "dnsname".
                        if (!grp.startsWith("Conversation")||!"dnsname".equalsIgnoreCase(type)) {
                              convFields.put("1", "NTOA");
                            convFields.put("2", "NTOA");
                        }
                        // When asaChk is set, Conversation groups add "10"/"11" and ConvNetwork
                        // groups add "12"/"13", the same split used for getConversationCrunch
                        // above.
                        if (NetFlowUtil.asaChk) {
                            if (grp.startsWith("Conversation")) {
                                convFields.put("10", "NTOA");
                                convFields.put("11", "NTOA");
                            } else if (grp.startsWith("ConvNetwork")) {

                                convFields.put("12", "NTOA");
                                convFields.put("13", "NTOA");
                            }
                        }

                    }
                } else if (meth.equalsIgnoreCase("getPortList")) {

                    // Port lists mark keys "1" and "2" only for the application, conversation and
                    // network-conversation directions named here.
                    if (grp.equalsIgnoreCase("ApplicationIN") || grp.equalsIgnoreCase("ApplicationOUT") || grp.equalsIgnoreCase("ConversationIN") || grp.equalsIgnoreCase("ConversationOUT") || grp.equalsIgnoreCase("ConvNetworkIN") || grp.equalsIgnoreCase("ConvNetworkOUT")) {
                    convFields.put("1", "NTOA");
                    convFields.put("2", "NTOA");
                    }
                } else if (meth.equalsIgnoreCase("getGroupConversationCrunch")) {

                    if (grp == null) {

                         // Reached only when grp is null, and type must be non-null. A list of
                         // length two reaches this with type null, which throws and is caught
                         // below.
                         if(type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ApplicationOUT") ||type.equalsIgnoreCase("DscpIN")||type.equalsIgnoreCase("DscpOUT")){

                    convFields.put("1", "NTOA");
                    convFields.put("2", "NTOA");
                    if(NetFlowUtil.asaChk){
                         convFields.put("10", "NTOA");
                         convFields.put("11", "NTOA");
                    }
                   }
                    }
                } else if (meth.equalsIgnoreCase("getMulticastGraphPageResults")) {
                    // Java precedence groups this as (grp is "none" or type is "true") and getWhat
                    // is not "dnsname".
                    if ((grp.equalsIgnoreCase("none") || type.equalsIgnoreCase("true"))&&!"dnsname".equalsIgnoreCase(getWhat)) {
                        convFields.put("1", "NTOA");
                        convFields.put("2", "NTOA");
                    } else if (grp.equalsIgnoreCase("SRC_ADDR_ID") || grp.equalsIgnoreCase("DST_ADDR_ID")) {
                      if(!"dnsname".equalsIgnoreCase(getWhat))
                         convFields.put("1", "NTOA");
                    }
                } else if (meth.equalsIgnoreCase("getMulticastIndivGraph")) {
                    // Individual multicast graphs mark keys without any dnsname check.
                    if (grp.equalsIgnoreCase("SRC_ADDR_ID") || grp.equalsIgnoreCase("DST_ADDR_ID")) {
                        convFields.put("1", "NTOA");
                    } else if (grp.equalsIgnoreCase("none")) {
                        convFields.put("1", "NTOA");
                        convFields.put("2", "NTOA");
                        }
                    } else if (meth.equalsIgnoreCase("getWLCTroubleShootQuery")) {
                       // Both troubleshoot-query methods mark fixed keys regardless of group or
                       // type.
                       convFields.put("1", "NTOA");
                   }
               else if(meth.equalsIgnoreCase("getNBATroubleShootQuery")){
                    convFields.put("1", "NTOA");
                    convFields.put("2", "NTOA");
                }
                else if (meth.equalsIgnoreCase("getTroubleShootQuery")) {
                    // The "None" group marks "11" even when dnsname suppresses "1" and "2", and
                    // adds "12"/"13" under asaChk.
                    if (grp.equalsIgnoreCase("None")){


                        if(!"dnsname".equalsIgnoreCase(getWhat)){
                        convFields.put("1", "NTOA");
                        convFields.put("2", "NTOA");
                        }
                        convFields.put("11", "NTOA");
                        if (NetFlowUtil.asaChk) {
                            convFields.put("12", "NTOA");
                            convFields.put("13", "NTOA");
                      }

                    } else if (grp.equals("") && type.equals("nbar")) {

                        // An empty group with type "nbar" uses keys shifted by one or two compared
                        // with the "None" case: "1", "3", "13" and, under asaChk, "14"/"15".
                        if(!"dnsname".equalsIgnoreCase(getWhat)){
                        convFields.put("1", "NTOA");
                        convFields.put("3", "NTOA");
                        }
                        convFields.put("13", "NTOA");
                        if (NetFlowUtil.asaChk) {
                            convFields.put("14", "NTOA");
                            convFields.put("15", "NTOA");
                        }


                    } else if ((grp.equalsIgnoreCase("COLA")||grp.equalsIgnoreCase("COLB"))&&!"dnsname".equalsIgnoreCase(getWhat)||grp.equalsIgnoreCase("COLN")) {

                            convFields.put("1", "NTOA");

                    } else if (grp.equals("COLAB")) {
                        if(!"dnsname".equalsIgnoreCase(getWhat)){
                        convFields.put("1", "NTOA");
                        convFields.put("2", "NTOA");
                        }
                    }
                } else if (meth.equalsIgnoreCase("populateSourceDestinationDataset")) {

                    // The constant-first comparison accepts a null grp, but the comparisons after
                    // it do not, so a null grp throws at the next call.
                    if ("CLIENTSERVER".equalsIgnoreCase(grp) || grp.equalsIgnoreCase("SrcNetworkIN") || grp.equalsIgnoreCase("SrcNetworkOUT") || grp.equalsIgnoreCase("DstNetworkIN") || grp.equalsIgnoreCase("DstNetworkOUT")) {

                        convFields.put("3", "NTOA");
                    }
                    else if (!"dnsname".equalsIgnoreCase(type) && (grp.equalsIgnoreCase("SourceIN") || grp.equalsIgnoreCase("SourceOUT") || grp.equalsIgnoreCase("DestinationIN") || grp.equalsIgnoreCase("DestinationOUT"))) {
                        convFields.put("3", "NTOA");
                    }

                } else if (meth.equalsIgnoreCase("getCustomReportQuery")) {
                // Custom report queries mark keys "1" and "2" unless type is "dnsname".
                if(!"dnsname".equalsIgnoreCase(type)){
                    convFields.put("1", "NTOA");
                    convFields.put("2", "NTOA");
                }
                }
                }
            }
        } catch (Exception e) {
            // Any runtime failure while reading the list is logged to the VW engine log. Entries
            // added before the failure stay in the returned map.
            vwLogger.write("Exception in Conversion List Generation ");
            e.printStackTrace();
        }
        return convFields;
    }

    /**
     * To create a VectorWise Temporary View for Current traffic and TroubleShoot.
     *
     * @param  rawTbls
     * @param  iI
     * @param  sTime
     * @param  eTime
     * @param  groupBy
     * @param  inOut
     * @param  logicOp
     * @param  crit
     * @param  thres
     * @return String[]
     */
    public String[] getVWTrShootCurrentTrafficTempView(LinkedHashMap rawTbls, Vector iI, long sTime, long eTime, String groupBy, String[] inOut, String logicOp, ArrayList crit, int thres, String graphOption,boolean isBuss) {
        // Creates one view per entry in inOut. Each view unions a traffic column and
        // COLLECTION_TIME from every raw table, filtered by interface, optional criteria and the
        // [sTime, eTime) window. All view statements are sent in one executeRawUpdate batch. The
        // returned names line up with inOut by index, or null is returned if execution fails or
        // throws.
        StringBuffer viewQry = new StringBuffer();
        String viewName = null;
        // Index ti pairs each generated statement with its view name for the same direction.
        String[] viewQryArr = new String[inOut.length];
        String[] viewNameArr = new String[inOut.length];
        String devId=null, inf=null;
        VWGenerateQueryHandler vwGQH = new VWGenerateQueryHandler();
        Iterator rawTblsName = rawTbls.keySet().iterator();
        String[] tblist = new String[rawTbls.size()];

        // Copies the table names in the map's insertion order, which fixes the order of the UNION
        // ALL blocks.
        for (int i = 0; (i < rawTbls.size()) && rawTblsName.hasNext(); i++) {
            tblist[i] = (String) rawTblsName.next();
        }

        // The first table's device id is used only to build the view name. An empty map leaves it
        // null, and the name then contains "null".
        if ((tblist.length > 0) && (tblist[0] != null)) {
            devId=(String)rawTbls.get(tblist[0]);
        }
            for (int ti = 0; ti < inOut.length; ti++) {
            viewName = "TempRaw_" + devId + "_" + System.nanoTime() + "_"
                + ITOMSecurityUtil.getInstance().getSecureRandomKey();
                // "IN" in any case filters on SRC_IF; every other direction value filters on
                // DST_IF.
                inf = (inOut[ti].equalsIgnoreCase("IN") ? "SRC_IF": "DST_IF");

                CustomBean cb = null;
            boolean isAppln = false;

            // If any criterion has type "Application", the query below joins ApplicationNames so
            // the criteria can refer to its columns.
            for (int q = 0; q < crit.size(); q++) {
                cb = ((CustomBean) crit.get(q));

                if (cb.getType().equalsIgnoreCase("Application")) {
                    isAppln = true;
                }
            }

                viewQry.append("create view ").append(viewName).append(" as ");
            for (int w = 0; w < tblist.length; w++) {
                viewQry.append(" ( select");
                // "Packets" selects PACKETS and any other option selects OCTETS. The view column
                // keeps the source column name, so callers must read whichever one was chosen.
                if(graphOption.equalsIgnoreCase("Packets")){
                        viewQry.append(" PACKETS,");
                }else {
                        viewQry.append(" OCTETS,");
                }
                viewQry.append(" COLLECTION_TIME from ").append(tblist[w]);



                // Each path ends its filter with " and " so the time bounds appended after it
                // complete the where clause.
                if (crit.isEmpty()) {
                    viewQry.append(" where ");
                    viewQry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                    viewQry.append(" and ");
                } else {
                    // The criteria text is followed directly by the COLLECTION_TIME condition with
                    // no connector added here, so it must supply its own trailing conjunction.
                    String addCrit = vwGQH.criteriaQuery(crit, tblist[w],
                            logicOp, thres);

                    if (!isAppln) {
                        viewQry.append(" where ");
                        viewQry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                        viewQry.append(" and ").append(addCrit);
                    } else {
                        // The ApplicationNames join is written as a comma join, with the APP_ID
                        // match placed first in the where clause.
                        viewQry.append(",ApplicationNames ")
                            .append("where ApplicationNames." + "APP_ID=")
                            .append(tblist[w] + ".APP_ID and ");
                        viewQry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                            viewQry.append(" and ").append(addCrit);
                    }
                }

                // The window is half-open: rows at exactly eTime are left out. Both bounds are
                // formatted by ReportDetailsUtil.getTimeStamp and quoted as literals.
                viewQry.append(" COLLECTION_TIME >= '")
                    .append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '")
                    .append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("' )");

                // UNION ALL keeps duplicate rows across tables. It goes between blocks only, so
                // nothing dangles after the last one.
                if(w < (tblist.length - 1)) {
                    viewQry.append(" UNION ALL ");
                }

            }

            viewQryArr[ti] = viewQry.toString();
                viewNameArr[ti] = viewName;

                // A fresh buffer per direction keeps each view's statement separate.
                viewQry= new StringBuffer();
        }

        for (int ti = 0; ti < viewQryArr.length; ti++) {
            vwLogger.write("View Query : "
                + viewQryArr[ti]);
        }

            try{
                // Both statement arrays are handed over at once. On a false result or an exception
                // no names are returned, so the caller cannot use a partial set.
                boolean result = DBQueryUtil.getInstance().executeRawUpdate(viewQryArr,true);
                if(!result) return null;
            }catch (Exception e){
                vwLogger.write("Create View Exception : "+e.getMessage());
                    e.printStackTrace();
                return null;
            }
        return viewNameArr;
    }

    /**
     * To create a VectorWise Temporary View for Graph.
     *
     * @param  intVect
     * @param  rawTbls
     * @param  stime
     * @param  etime
     * @param  type
     * @param  appNameList
     * @return viewName
     */
        public String getVWCurrentGraphTempView(Vector intVect,LinkedHashMap rawTbls,long stime,long etime, String type,Vector appNameList,boolean isBuss){

                // Defaults isNBAR to "false" and delegates.
                return getVWCurrentGraphTempView(intVect,rawTbls,stime,etime,type,appNameList,isBuss,"false");
        }
        public String getVWCurrentGraphTempView(Vector intVect,LinkedHashMap rawTbls,long stime,long etime, String type,Vector appNameList,boolean isBuss,String isNBAR){

                // Defaults getWhat, srcType and dstType to "ipaddress" and isDevice to false, then
                // delegates to the full builder.
                return getVWCurrentGraphTempView(intVect,rawTbls,stime,etime,type,appNameList,isBuss,isNBAR,"ipaddress",false,"ipaddress","ipaddress");
        }
        /**
         * Creates one graph view over all raw tables for a single interface and period, filtered
         * by what appNameList describes, and returns the view name or null. appNameList is read by
         * position: 0 source, 1 destination, 2 application name, 5 TOS, 6 group, 7 port, 8
         * destination port, 10 graph type, 11 TOS flag, 12 next hop.
         */
        public String getVWCurrentGraphTempView(Vector intVect,LinkedHashMap rawTbls,long stime,long etime, String type,Vector appNameList,boolean isBuss,String isNBAR,String getWhat,boolean isDevice,String srcType,String dstType){
                StringBuffer viewQry = new StringBuffer();
                String viewName=null,graphType=null,groupBy=null,devId=null;
                Iterator rawTblsName = rawTbls.keySet().iterator();
        String[] tblist = new String[rawTbls.size()];

        for (int i = 0; (i < rawTbls.size()) && rawTblsName.hasNext(); i++) {
            tblist[i] = (String) rawTblsName.next();
        }
                // rawTbls must have at least one entry; with an empty map tblist is empty, and
                // this index throws before anything is created.
                if(tblist[0] != null) {
            devId=(String)rawTbls.get(tblist[0]);
        }

                viewName = "TempRaw_"+devId+"_" + System.nanoTime() + "_"
                    + ITOMSecurityUtil.getInstance().getSecureRandomKey();
                // The list must hold at least 12 elements; the "None" group also reads index 12.
                graphType = (String)appNameList.get(10);
                groupBy = (String)appNameList.get(6);
                String inf="SRC_IF";
                // Only the first interface id is used. Parsing and reformatting turn an entry such
                // as " 7 " into "7" before it enters the SQL.
                String infId=String.valueOf(toNumber(intVect.get(0)));

             // OUT variants of these graph types filter on DST_IF; everything else uses SRC_IF.
             if(graphType.equalsIgnoreCase("ApplicationOUT")||graphType.equalsIgnoreCase("SourceOUT")||graphType.equalsIgnoreCase("DestinationOUT")||graphType.equalsIgnoreCase("DSCPOUT")||graphType.equalsIgnoreCase("TOSOUT")||graphType.equalsIgnoreCase("ConversationOUT")){
                        inf="DST_IF";
                }


                int tableCnt = tblist.length;

                viewQry.append("create view ").append(viewName).append(" as");

                // For single-column groups each block selects the grouped value plus OCTETS and
                // COLLECTION_TIME, then filters to that one value.
                if(groupBy.equalsIgnoreCase("COLC")||groupBy.equalsIgnoreCase("COLA")||groupBy.equalsIgnoreCase("COLB")||groupBy.equalsIgnoreCase("COLH")){
                        for(int w=0; w<tableCnt; w++){
                                viewQry.append(" ( select");
                                if (groupBy.equalsIgnoreCase("COLC")){
                                     viewQry.append("  APP_NAME,");
                                }else if (groupBy.equalsIgnoreCase("COLA")){
                                        // getSrcDstStr is called with "select" here and with
                                        // "condition" in the where clause, so the same helper
                                        // provides both the column expression and its filter.
                                        viewQry.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",(String)appNameList.get(0),"select",getWhat)).append(", ");
                                }else if (groupBy.equalsIgnoreCase("COLB")){
                                        viewQry.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",(String)appNameList.get(1),"select",getWhat)).append(", ");
                            }else if (groupBy.equalsIgnoreCase("COLH")){
                            viewQry.append(" TOS,");
                        }
                                viewQry.append(" OCTETS, COLLECTION_TIME from ");
                                viewQry.append(tblist[w]).append(" INNER JOIN ApplicationNames ")
                                      .append(" on ").append(tblist[w])
                                      .append(".APP_ID=ApplicationNames.APP_ID where ");
                                // Without isBuss the interface column is compared to the single
                                // id. With isBuss the handler supplies the rest of the condition
                                // after the column name: a device list when isDevice is set,
                                // otherwise a business view.
                                if(!isBuss) {
                                viewQry.append(inf).append(" = ").append(infId);
                                }else {
                                if(isDevice){
                                    viewQry.append(inf).append(getHandler().getQueryForDeviceList(Integer.parseInt(infId),null));
                                }else {
                                    viewQry.append(inf).append(getHandler().getQueryForBussView(Integer.parseInt(infId)));
                                }
                                }
                                viewQry.append(" and ");
                             if(groupBy.equalsIgnoreCase("COLC")){
                                viewQry.append(" APP_NAME='").append(escapeLiteral((String)appNameList.get(2))).append("'");
                                }else if (groupBy.equalsIgnoreCase("COLA")){
                                viewQry.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",(String)appNameList.get(0),"condition",srcType));
                            }else if (groupBy.equalsIgnoreCase("COLB")){
                                viewQry.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",(String)appNameList.get(1),"condition",dstType));
                            }else if(groupBy.equalsIgnoreCase("COLH")){
                             // When index 11 is "true" TOS is compared whole; otherwise TOS/4 is
                             // compared. For example, a value of "46" matches stored TOS 184
                             // through 187 under TOS/4, because integer division drops the
                             // remainder.
                             if(((String)appNameList.get(11)).equalsIgnoreCase("true")){
                            viewQry.append(" TOS=").append(toNumber(appNameList.get(5)));
                        }else {
                            viewQry.append(" TOS/4=").append(toNumber(appNameList.get(5)));
                        }

                        }
                          // BETWEEN includes both ends, unlike the half-open windows used by the
                          // troubleshoot views.
                          viewQry.append(" and COLLECTION_TIME between '")
                                      .append(ReportDetailsUtil.getInstance().getTimeStamp(stime)).append("' and '")
                                      .append(ReportDetailsUtil.getInstance().getTimeStamp(etime))
                                      .append("'");
                            viewQry.append(" )");

                                if(w < (tableCnt - 1)) viewQry.append(" UNION ALL ");

                        }
                }
                else if(groupBy.equalsIgnoreCase("None")){
                // The "None" group narrows to one exact flow: both addresses, application, TOS,
                // both ports and next hop must all match.
                for(int w=0; w<tableCnt; w++){
                viewQry.append("( select ");
                    viewQry.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",(String)appNameList.get(0),"select",getWhat)).append(", ");
                    viewQry.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",(String)appNameList.get(1),"select",getWhat)).append(", ");
                        viewQry.append("ApplicationNames.APP_NAME, ApplicationNames.PROT_ID, NEXTHOP, TOS,");
                // The translated-address columns are selected only when asaChk is set, so this
                // view's layout depends on the last device checked.
                if(NetFlowUtil.asaChk){
                            viewQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,");
                       }
                        viewQry.append(" NBAR_APP_ID, OCTETS, COLLECTION_TIME");
                    viewQry.append(" from ").append(tblist[w])
                           .append(" INNER JOIN ApplicationNames on ").append(tblist[w]).append(".APP_ID=ApplicationNames.APP_ID ");
                    viewQry.append(" where ");
                    if(!isBuss) {
                    viewQry.append(inf).append(" = ").append(infId);
                    }else {
                    if(isDevice){
                        viewQry.append(inf).append(getHandler().getQueryForDeviceList(Integer.parseInt(infId),null));
                    }else {
                        viewQry.append(inf).append(getHandler().getQueryForBussView(Integer.parseInt(infId)));
                    }
                    }
                    viewQry.append(" and ").append(VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",(String)appNameList.get(0),"condition",srcType));
                    viewQry.append(" and ").append(VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",(String)appNameList.get(1),"condition",dstType));
                    // The application name is quoted with escapeLiteral, so a quote in the name
                    // does not end the literal.
                    viewQry.append(" and  APP_NAME='").append(escapeLiteral((String)appNameList.get(2))).append("' and ");
                    if(((String)appNameList.get(11)).equalsIgnoreCase("true")){
                        viewQry.append("TOS=").append(toNumber(appNameList.get(5)));
                    }else {
                        viewQry.append("TOS/4=").append(toNumber(appNameList.get(5)));
                    }
                    // Both ports go through toNumber, so non-numeric list entries throw before any
                    // SQL runs.
                    viewQry.append(" and ").append(tblist[w]).append(".PORT=").append(toNumber(appNameList.get(7))).append(" and ").append(tblist[w]).append(".DST_PORT=").append(toNumber(appNameList.get(8)));
                 // The next-hop address string is converted to its numeric form with
                 // VWUtil.toIPAddrLongValue before it is compared with the NEXTHOP column.
                 viewQry.append(" and NEXTHOP=").append(VWUtil.getInstance().toIPAddrLongValue((String)appNameList.get(12)));

                    viewQry.append(" and COLLECTION_TIME between '")
                           .append(ReportDetailsUtil.getInstance().getTimeStamp(stime)).append("' and '")
                           .append(ReportDetailsUtil.getInstance().getTimeStamp(etime))
                           .append("'");
                    viewQry.append(" )");
                    if(w < (tableCnt - 1)) viewQry.append(" UNION ALL ");
                }
                }
        vwLogger.write("View Query For Graph : "
                        +viewQry.toString());
        try{
                // A false result or an exception returns null, so callers only receive the name of
                // a view whose create statement ran without error.
                boolean result = DBQueryUtil.getInstance().executeRawUpdate(viewQry.toString(),true,null);
                if(!result) return null;
        }catch (Exception e){
                vwLogger.write("Create View Exception : "+ e.getMessage());
                        e.printStackTrace();
                return null;
        }
        return viewName;
    }

    /**
     * To create a VectorWise Temporary View for TroubleShoot.
     *
     * @param  rawTbls
     * @param  iI
     * @param  sTime
     * @param  eTime
     * @param  groupBy
     * @param  inOut
     * @param  logicOp
     * @param  crit
     * @param  crit1
     * @param  thres
     * @return String
     */
    public String getVWTrShootCurrentTempView(LinkedHashMap rawTbls,Vector iI,long sTime,long eTime, String groupBy, String inOut, String logicOp,ArrayList crit,ArrayList crit1,int thres,int tSort,boolean isBuss,boolean queryFlag,int stH,int edH,String tZone){
                // Has two modes. When groupBy is "None" and the table count reaches
                // VWUtil.trShootConvTabCntForAgg, it creates a real table, TempRawAgg_…, and fills
                // it with one aggregated insert per raw table. Otherwise it creates a TempRaw_…
                // UNION ALL view. Either way the filters are interface, criteria, the [sTime,
                // eTime) window and an hour-of-day filter, and the name or null is returned.
                // viewQry is never filled; only qry and qryArr carry SQL.
                StringBuffer viewQry = new StringBuffer();
                StringBuffer qry = new StringBuffer();
                String viewName=null,rawTableFields=null,devId=null,inf=null,limitStr="";


                Iterator rawTblsName = rawTbls.keySet().iterator();
        String[] tblist = new String[rawTbls.size()];

        for (int i = 0; (i < rawTbls.size()) && rawTblsName.hasNext(); i++) {
            tblist[i] = (String) rawTblsName.next();
        }

        // As in the graph view, an empty rawTbls makes this index throw before anything is
        // created.
        if ((tblist[0] != null)) {
            devId=(String)rawTbls.get(tblist[0]);
        }
                int tableCount = tblist.length;
                int tableCountForAgg = VWUtil.trShootConvTabCntForAgg;
        // In aggregate mode, slot 0 holds the CREATE TABLE and slots 1 to tableCount hold one
        // insert per raw table.
        String[] qryArr=new String[tableCount + 1];
        int qryArrCnt=0;
        boolean isAgg = false;
        VWGenerateQueryHandler vwGQH = new VWGenerateQueryHandler();


        // Direction is matched case-sensitively. A value other than "IN" or "OUT" leaves inf null,
        // and null is what getInfWhereCrit receives.
        if(inOut.equals("IN")) {
            inf="SRC_IF";
        }else if(inOut.equals("OUT")) {
            inf="DST_IF";
        }
                        boolean critCheck=false;
                        // Either criteria list being non-empty switches the queries from raw
                        // APP_ID to ApplicationNames.APP_NAME, which requires joining that table.
                        if(!crit.isEmpty() || !crit1.isEmpty()){
                                critCheck=true;
                        }

        // For example, with a threshold of N, exactly N raw tables with no grouping take the
        // aggregate path, while N − 1 tables get a plain view.
        if(groupBy.equalsIgnoreCase("None") && tableCount >= tableCountForAgg){
            isAgg = true;
                viewName = "TempRawAgg_"+devId+"_" + System.nanoTime() + "_"
                    + ITOMSecurityUtil.getInstance().getSecureRandomKey();

            StringBuffer createTabQry=new StringBuffer();
            // The inserts below use no column list, so this column order must match the select
            // order exactly. The order is: addresses, APP_ID or APP_NAME, ports, protocol, TOS,
            // flags, octets, packets, next hop, the optional five ASA columns, the two flow times,
            // fRate, NBAR and the optional IPv6 pair.
            createTabQry.append("create table ").append(viewName)
                    .append(" (SRC_ADDR_ID INTEGER8 NOT NULL default '0', DST_ADDR_ID INTEGER8 NOT NULL default '0',");
            if(!critCheck){
                    createTabQry.append(" APP_ID INTEGER NOT NULL default '0',");
            }
            else{
                    createTabQry.append(" APP_NAME varchar(255) NOT NULL,");

            }
                        createTabQry.append(" PORT INTEGER NOT NULL default '0', DST_PORT INTEGER NOT NULL default '0', PROT_ID INTEGER NOT NULL default '0', TOS INTEGER NOT NULL default '0', TCP_FLAGS INTEGER NOT NULL default '-1', OCTETS INTEGER8 NOT NULL default '0', PACKETS INTEGER8 NOT NULL default '0', NEXTHOP INTEGER8 NOT NULL default '0',");

            if(NetFlowUtil.asaChk){

                    createTabQry.append(" XLATEDSRC_ADDR_ID INTEGER8 NOT NULL default '0', XLATEDDST_ADDR_ID INTEGER8 NOT NULL default '0', XLATEDPORT INTEGER NOT NULL default '0',  XLATEDDST_PORT INTEGER NOT NULL default '0',  EVENT_ID INTEGER NOT NULL default '-1',");
            }
            createTabQry.append(" FLOW_START_TIME TIMESTAMP(0) NOT NULL, FLOW_END_TIME TIMESTAMP(0) NOT NULL, fRate FLOAT default '0.0', NBAR_APP_ID INTEGER NOT NULL default '0'");
            if(NetFlowUtil.ipv6Chk){
                        createTabQry.append(", IPV6_SRC_ADDR varchar(39) NOT NULL default '::', IPV6_DST_ADDR varchar(39) NOT NULL default '::'");
            }
                        createTabQry.append(") with structure=vectorwise");

            qryArr[qryArrCnt++]=createTabQry.toString();
            // The ordering decides which aggregated groups each per-table insert keeps once the
            // row cap applies.
            if(tSort == 0){
                limitStr = " order by OCTETS desc";
            }
            else if(tSort == 1){
                limitStr = " order by PACKETS desc";
            }
            else if(tSort == 2 && groupBy.equalsIgnoreCase("COLB")){
                limitStr = " order by NOOFSRC desc";
            }
            else if(tSort == 3 && groupBy.equalsIgnoreCase("COLA")){
                limitStr = " order by NOOFDST desc";
            }
            else {
                limitStr = " order by OCTETS desc";
            }

            // Each raw table contributes at most 1000 aggregated rows; five tables can therefore
            // fill up to 5000 rows.
            limitStr = limitStr + " fetch first 1000 rows only";
        }
        else{
            viewName = "TempRaw_"+devId+"_" + System.nanoTime() + "_"
                    + ITOMSecurityUtil.getInstance().getSecureRandomKey();
                    qry.append("create view " + viewName + " as ");
        }

        if(groupBy.equalsIgnoreCase("None")){
            for(int w=0; w<tableCount; w++){

                        // In view mode each table's select is wrapped in parentheses so the blocks
                        // can be joined by UNION ALL. In aggregate mode each select stands alone
                        // as the body of an insert.
                        if(!isAgg){
                    qry.append( " ( ");
                    }

                qry.append("select SRC_ADDR_ID, DST_ADDR_ID,");

                        if(!critCheck){
                                qry.append(" APP_ID, PORT, DST_PORT, PROT_ID,");
                }else{
                        qry.append(" ApplicationNames.APP_NAME, ").append(tblist[w]).append(".PORT, ").append(tblist[w]).append(".DST_PORT, ApplicationNames.PROT_ID,");
                }
                    qry.append(" TOS,");
                                if(!isAgg){
                                        qry.append("TCP_FLAGS, OCTETS, PACKETS, NEXTHOP,");
                                }else{
                                    // Aggregation sums octets and packets and keeps the highest
                                    // TCP_FLAGS value per group.
                                    qry.append(" max(TCP_FLAGS) as TCP_FLAGS, sum(OCTETS) as OCTETS, sum(PACKETS) as PACKETS, NEXTHOP,");
                                }
                        if(NetFlowUtil.asaChk){
                                if(!isAgg){
                                  qry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, XLATEDPORT, XLATEDDST_PORT, EVENT_ID,");
                            }else{
                                  qry.append(" XLATEDSRC_ADDR_ID as XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID as XLATEDDST_ADDR_ID, max(XLATEDPORT) as XLATEDPORT, max(XLATEDDST_PORT) as XLATEDDST_PORT,max(EVENT_ID) as EVENT_ID,");
                            }
                        }

                        if(!isAgg){
                                    qry.append(" FLOW_START_TIME, FLOW_END_TIME, NBAR_APP_ID");
                                }else{
                                    // fRate is bits per second over the flow's duration. For
                                    // example, 1500 octets over a 10-second flow gives 1500*8/10 =
                                    // 1200. nullif turns a zero-second duration into null, so the
                                    // division yields null rather than failing.
                                    qry.append(" FLOW_START_TIME, FLOW_END_TIME, (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate, NBAR_APP_ID");
                                }
                        if(NetFlowUtil.ipv6Chk){
                                qry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
                        }

                        if(!critCheck){
                                qry.append(" from ").append(tblist[w]).append(" where ");

                                qry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                                qry.append(" and COLLECTION_TIME>='").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME<'").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
                                // A start hour with no end hour has its end set to 2400. Because
                                // the parameter itself changes, every later table in the loop sees
                                // 2400 too.
                                if(stH!=0 && edH==0) {
                                  edH =2400;
                       }
                 // TimeZoneUtil supplies an extra condition on COLLECTION_TIME for the stH–edH
                 // range, appended after the date window.
                 qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,  "COLLECTION_TIME",tZone,(short)3));
                        }else{
                                String addCrit="";
                                if(!crit.isEmpty()){
                                        // Both criteria lists are rendered against the current
                                        // table and concatenated. The result is placed directly
                                        // before the COLLECTION_TIME bound, so it has to end with
                                        // its own connector.
                                        addCrit+=vwGQH.criteriaQuery(crit,tblist[w],logicOp,thres);

                                    }
                                    if(!crit1.isEmpty()){
                                        addCrit+= vwGQH.criteriaQuery(crit1,tblist[w],logicOp,thres);
                                    }
                                qry.append(" from ").append(tblist[w]).append(", ApplicationNames where ApplicationNames.APP_ID=").append(tblist[w]).append(".APP_ID and ");
                                qry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                                qry.append(" and ").append(addCrit).append(" COLLECTION_TIME>='")
                                .append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME<'")
                                .append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
                                if(stH!=0 && edH==0) {
                                  edH =2400;
                       }
                 qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,  "COLLECTION_TIME",tZone,(short)3));
                        }


                    if(isAgg){
                            // Every selected column that is not aggregated must appear here.
                            // FLOW_START_TIME and FLOW_END_TIME are grouping keys, so flows with
                            // different times stay as separate rows.
                            qry.append(" group by SRC_ADDR_ID, DST_ADDR_ID, ");

                            if(!critCheck){
                                qry.append("APP_ID, PORT, DST_PORT, PROT_ID,");
                            }else{
                            qry.append("ApplicationNames.APP_NAME, ").append(tblist[w]).append(".PORT, ").append(tblist[w]).append(".DST_PORT, ApplicationNames.PROT_ID,");
                            }
                            qry.append(" TOS, NEXTHOP,");
                            if(NetFlowUtil.asaChk){
                                qry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,");
                            }

                            qry.append(" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME");
                            if(NetFlowUtil.ipv6Chk){
                                qry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
                        }
                            // The ordering and the 1000-row fetch follow the group by, so the cap
                            // applies to aggregated groups, not raw rows.
                            qry.append(limitStr);
                    }


                            if(!isAgg){
                            qry.append(" ) ");
                    }

                // View mode joins the table blocks with UNION ALL. Aggregate mode turns each block
                // into its own insert statement and starts a new buffer for the next table.
                if(!isAgg && w < (tableCount - 1) ){
                    qry.append(" UNION ALL ");
                }
                else if(isAgg){
                                        qryArr[qryArrCnt++] = "insert into "+ viewName +" " + qry ;
                    qry = new StringBuffer("");
                }
            }
        }
        else if(groupBy.equalsIgnoreCase("COLC") ||
                                        groupBy.equalsIgnoreCase("COLA") ||
                                        groupBy.equalsIgnoreCase("COLB") ||
                                        groupBy.equalsIgnoreCase("COLF") ||
                                        groupBy.equalsIgnoreCase("COLG")){
             // Grouped modes always build a view whose blocks select only the columns that group
             // needs, plus OCTETS and PACKETS, with the same filters as above.
             for(int w=0; w<tableCount; w++){
                 qry.append( " ( select");

                                if (groupBy.equalsIgnoreCase("COLC")){
                                                if(!critCheck){
                                                        qry.append(" APP_ID,");
                                            }else{
                                                    qry.append(" ApplicationNames.APP_NAME,");
                                            }
                                }else if (groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB")){
                        // COLA and COLB both select the address pair, plus the IPv6 pair when
                        // ipv6Chk is set.
                        qry.append(" SRC_ADDR_ID, DST_ADDR_ID,");
                                                if (NetFlowUtil.ipv6Chk) {
                            qry.append(" IPV6_SRC_ADDR, IPV6_DST_ADDR, ");
                        }
                    }else if(groupBy.equalsIgnoreCase("COLF")){
                                                qry.append(" TOS,");
                    }else if(groupBy.equalsIgnoreCase("COLG")){
                                                qry.append(" TCP_FLAGS,");
                    }

                    qry.append(" OCTETS, PACKETS");
                                if(!critCheck){
                                    qry.append(" from ").append (tblist[w]).append(" where ");
                                    qry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                                    qry.append(" and ");
                                }
                                else{
                                    String addCrit = "";
                                    if(!crit.isEmpty()){
                                        addCrit += vwGQH.criteriaQuery(crit,tblist[w],logicOp,thres);
                                    }
                                    if(!crit1.isEmpty()){
                                        addCrit += vwGQH.criteriaQuery(crit1,tblist[w],logicOp,thres);
                                    }
                                    qry.append(" from ").append(tblist[w]).append(", ApplicationNames where ApplicationNames.APP_ID=").append(tblist[w]).append(".APP_ID and ");

                                    qry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                                    // In this branch the criteria text is again followed directly
                                    // by the time condition below.
                                    qry.append(" and " + addCrit);
                                }
                           qry.append(" COLLECTION_TIME>='").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME<'").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
                            // Same end-hour default as in the ungrouped branch, and it again
                            // changes edH for the rest of the loop.
                            if(stH!=0 && edH==0) {
                              edH =2400;
                 }
                qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,  "COLLECTION_TIME",tZone,(short)3));
                qry.append(" ) ");

                                if(w < (tableCount - 1) ){
                                    qry.append(" UNION ALL ");
                        }
            }
        }
                // The view-mode log line prints viewQry, which is always empty, before the actual
                // statement in qry.
                if(!isAgg){
                        vwLogger.write("View Query : "
                                                        + viewQry.toString() + " " + qry.toString());
                }else{
                        for(int i =0; i < qryArr.length; i++){
                         vwLogger.write("Agg Query : "
                                                        + qryArr[i]);
                }
                }
                try{
                        boolean result;
                        if(!isAgg){
                                // View mode runs one CREATE VIEW statement. Aggregate mode runs
                                // the create-table statement and all inserts as one batch. A false
                                // result or an exception returns null.
                                result = DBQueryUtil.getInstance().executeRawUpdate(qry.toString(),true,null);
                }else{
                                result = DBQueryUtil.getInstance().executeRawUpdate(qryArr,true);

                }
                if(!result) return null;
        }catch (Exception e){
            e.printStackTrace();

                                return null;
        }
        return viewName;
    }

    /**
     * To Create a  TempView for TroubleShoot and Current traffic Graph.
     *
     * @param  tableNames
     * @return String
     */
    public String createTempView(LinkedHashMap tableNames){
        // Returns null for a null or empty map and the only key for a single-entry map. Otherwise
        // it creates a UNION ALL view of all tables and returns its name, or null if creation
        // fails or throws.
        if((tableNames != null) && !tableNames.isEmpty()){
            if(tableNames.size() == 1){
               return (String)tableNames.keySet().iterator().next();
            }

            // The name combines a random number from 0 to 999 and the nanosecond clock, for
            // example tempTable_417_<nanos>.
            String tempTable = "tempTable_" + new Random().nextInt(1000) + "_" + System.nanoTime();

            nfLogger.info("SrcDst "+tempTable + " of "+ tableNames);

            try{
                // createTempRawandInsertTables has already dropped any view with this name when it
                // returns the text, so only the CREATE runs here.
                if(!DBQueryUtil.getInstance().executeRawUpdate(createTempRawandInsertTables(tempTable, tableNames),null)){
                    return null;
                }
                return tempTable;
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }
                return null;
    }

    /**
     * To create a VectorWise Temporary View for Current WLC traffic and TroubleShoot.
     *
     * @param  rawTbls
     * @param  iI
     * @param  sTime
     * @param  eTime
     * @param  groupBy
     * @param  inOut
     * @param  logicOp
     * @param  crit
     * @param  thres
     * @return String[]
     */
    public String[] getWLCTrShootCurrentTrafficTempView(LinkedHashMap rawTbls, Vector iI, long sTime, long eTime, String groupBy, String[] inOut, String logicOp, ArrayList crit, int thres, String graphOption,boolean isBuss,int ap_macid,boolean queryFlag,int stH,int edH,String tZone) {
        // Builds one view per direction over all raw tables, like the traffic view above, but
        // filtered on the RID column, the given AP_MACID and a FLOW_DIRECTION value, plus an
        // hour-of-day filter. All views are created in one batch. The names are returned in inOut
        // order, or null on failure.
        StringBuffer viewQry = new StringBuffer();
        String viewName = null;
        String[] viewQryArr = new String[inOut.length];
        String[] viewNameArr = new String[inOut.length];
        String devId=null, inf=null;
        VWGenerateQueryHandler vwGQH = new VWGenerateQueryHandler();
        Iterator rawTblsName = rawTbls.keySet().iterator();
        String[] tblist = new String[rawTbls.size()];

        for (int i = 0; (i < rawTbls.size()) && rawTblsName.hasNext(); i++) {
            tblist[i] = (String) rawTblsName.next();
        }

        if ((tblist.length > 0) && (tblist[0] != null)) {
            devId=(String)rawTbls.get(tblist[0]);
        }
            for (int ti = 0; ti < inOut.length; ti++) {
            viewName = "TempRaw_" + devId + "_" + System.nanoTime() + "_"
                + ITOMSecurityUtil.getInstance().getSecureRandomKey();
                // The interface filter always uses RID; direction is expressed through
                // FLOW_DIRECTION instead of a different column.
                inf = "RID";

                CustomBean cb = null;
            boolean isAppln = false;

            for (int q = 0; q < crit.size(); q++) {
                cb = ((CustomBean) crit.get(q));

                if (cb.getType().equalsIgnoreCase("Application")) {
                    isAppln = true;
                }
            }

            // "OUT" in any case maps to "1" and anything else to "0". For inOut {"IN","OUT"} this
            // yields two views, filtered on FLOW_DIRECTION=0 and FLOW_DIRECTION=1.
            String dir = "OUT".equalsIgnoreCase(inOut[ti]) ? "1" : "0";

            viewQry.append("create view ").append(viewName).append(" as ");
            for (int w = 0; w < tblist.length; w++) {
                viewQry.append(" ( select");
                if(graphOption.equalsIgnoreCase("Packets")){
                        viewQry.append(" PACKETS,");
                }else {
                        viewQry.append(" OCTETS,");
                }
                viewQry.append(" COLLECTION_TIME from ").append(tblist[w]);



                // Every path ends with " and " or with the criteria text, so the AP_MACID
                // condition appended next completes the where clause.
                if (crit.isEmpty()) {
                    viewQry.append(" where ");
                    viewQry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                    viewQry.append(" and ");
                } else {
                    String addCrit = vwGQH.criteriaQuery(crit, tblist[w],
                            logicOp, thres);

                    viewQry.append(" where ");
                    viewQry.append(VWGenerateQueryHandler.getInstance().getInfWhereCrit(iI, inf, isBuss));
                        viewQry.append(" and ").append(addCrit);

                    }

                // ap_macid is an int, so it enters the SQL as a plain number. The date window is
                // half-open, as in the other troubleshoot views.
                viewQry.append(" AP_MACID=" + ap_macid)
                        .append(" and FLOW_DIRECTION=" + dir)
                        .append(" and COLLECTION_TIME >= '")
                        .append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '")
                        .append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("' ");

                        // A start hour with no end hour runs to 2400. The parameter changes once
                        // and stays changed for the remaining tables and directions.
                        if(stH!=0 && edH==0) {
                                edH =2400;
                        }

                // The hour filter from TimeZoneUtil is placed inside each table's parentheses, so
                // it applies to every block of the union.
                viewQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag,  "COLLECTION_TIME",tZone,(short)3));
                viewQry.append(")");

                if(w < (tblist.length - 1)) {
                    viewQry.append(" UNION ALL ");
                }

            }

            viewQryArr[ti] = viewQry.toString();
                viewNameArr[ti] = viewName;

                viewQry= new StringBuffer();
        }

        for (int ti = 0; ti < viewQryArr.length; ti++) {
            vwLogger.write("View Query : "
                + viewQryArr[ti]);
        }

            try{
                // All directions' views are created together. A false result or an exception
                // returns null instead of a partial list of names.
                boolean result = DBQueryUtil.getInstance().executeRawUpdate(viewQryArr,true);
                if(!result) return null;
            }catch (Exception e){
                vwLogger.write("Create View Exception : "+e.getMessage());
                    e.printStackTrace();
                return null;
            }
        return viewNameArr;
    }
}
