package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.RawTableBuild;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

/** This class generates and executes dynamic sql queries
 *  for accounting and reporting based on user input.
 */
public class GenerateQuery {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static String highPriority = NetFlowUtil.highPriority;
    
    /**
     * Read once when the class loads. It must be set, since every query path calls equals on it.
     */
    private static String dbType = System.getProperty("dbType");

    /** This method gets the AS Report */
    public Vector getASReportQuery (String index, String inOut, int count, boolean isOctet, int pageCount, String groupBy) throws NetFlowClientException {
        if(VWServiceUtil.isVWDB()){
            return getASReportQueryVW(index, inOut, count, isOctet, pageCount, groupBy);
        }
        Vector resVect = new Vector();
        // One row more than the page size is fetched. Example: pageCount 3 and count 10 give
        // startRow 20 and endRow 11.
        int startRow = (pageCount-1) * count;
        int endRow = count + 1;
        int rowsReturned = startRow + endRow;
        StringBuffer frmClause = new StringBuffer();
        StringBuffer whereClause = new StringBuffer();
        StringBuffer orderByClause = new StringBuffer();
        StringBuffer cntQuery = new StringBuffer();        
        String selectSubClause = NetFlowUtil.highPriority;
        String selectListClause = " COLA,COLB,COLC,COLD,COLE,COLF,COLG,n,m ";
        String orderListClause = "";
        
        long upTime = getPatchUpTime();
        // The window is the last hour (3600000 ms). If that reaches back before the patch up time,
        // it starts 10 s after it instead.
        long startTime = System.currentTimeMillis()-3600000;
        long endTime = System.currentTimeMillis();
        if(startTime < upTime){
            startTime = upTime + 10000;
        }
        String netFlowRaw = getCurrentNetFlowRaw(index,startTime,endTime,false);
        
        if(netFlowRaw == null){
            return resVect;
        }
        //Build the query
        StringBuffer query = new StringBuffer();
        if(!RawTableBuild.getInstance().isRawTable4020Build()){
            throw new NetFlowClientException("TempNotAvail");
        }
        // Only mysql gets an explicit select keyword here; on other databases the text begins with
        // NetFlowUtil.highPriority.
        if(dbType.equals("mysql")){
        	query.append(" select ");
        }
        query.append(selectSubClause);
        cntQuery.append(selectSubClause);
        // groupBy decides which outer column is grouped on; the others become constants or MAX
        // values, so each group gives one row of the same nine columns. Only "All" and COLA to
        // COLE are handled, and any other value appends no outer select.
        if (groupBy.equalsIgnoreCase("All")) {
        	query.append(" COLA,COLB,COLC,COLD,COLE,COLF,COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLA,COLB,COLC,COLD,COLE,COLF,COLG, from ( select SRC_ADDR_ID as COLA,DST_ADDR_ID as COLB,APP_NAME as COLC,SRC_AS as COLD,DST_AS as COLE,PORT as COLE,DST_PORT as COLF ");	
        }else if (groupBy.equalsIgnoreCase("COLA")){
        	query.append(" COLA,0 as COLB,null as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLA from ( select SRC_ADDR_ID as COLA ");			   
        }else if (groupBy.equalsIgnoreCase("COLB")){
        	query.append(" 0 as COLA,COLB,null as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLB from ( select DST_ADDR_ID as COLB ");			   
        }else if (groupBy.equalsIgnoreCase("COLC")){			
        	query.append(" 0 as COLA,0 as COLB,COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLC from ( select APP_NAME as COLC ");
        }else if (groupBy.equalsIgnoreCase("COLD")){
        	query.append(" 0 as COLA,0 as COLB,null as COLC,COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLD from ( select SRC_AS as COLD ");			   
        }else if (groupBy.equalsIgnoreCase("COLE")){
        	query.append(" 0 as COLA,0 as COLB,null as COLC,MAX(COLD) as COLD,COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLE from ( select DST_AS as COLE ");			   
        }
        query.append(
                "select  "+NetFlowUtil.INET_NTOA+"(SRC_ADDR_ID) as COLA, "+NetFlowUtil.INET_NTOA+"(DST_ADDR_ID) as COLB, APP_NAME as COLC, SRC_AS as COLD, DST_AS as COLE"+
                ","+netFlowRaw+".PORT as COLF"+","+netFlowRaw+".DST_PORT as COLG"+", OCTETS, PACKETS  "); 
     
        frmClause.append(" from "+netFlowRaw);
        frmClause.append(" , ApplicationNames ");
        whereClause.append(" where ApplicationNames.APP_ID="+netFlowRaw+ ".APP_ID and ");
        if(index != null){
            whereClause.append("(");
            if(inOut.equals("IN")){
                whereClause.append(" DST_AS = '");
                // Single quotes are doubled so the AS value stays inside the string literal.
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }else if(inOut.equals("OUT")){
                whereClause.append(" SRC_AS = '");
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }
            whereClause.append(")");
        }
        query.append(frmClause.toString());
        cntQuery.append(frmClause.toString());
        
        query.append(whereClause.toString());
        cntQuery.append(whereClause.toString());
        // Closes the derived table opened by "from (" in the outer select.
        selectSubClause = " ) AS AsReportQuery  ";
        query.append(selectSubClause);
        cntQuery.append(selectSubClause);
        String groupByQuery = " group by COLA, COLB, COLC, COLD, COLE,COLF,COLG";
        // If groupBy names one of COLA to COLE, grouping is on that column alone; otherwise all
        // seven columns are grouped.
        String groupCol = groupByColumn(groupBy);
        if (groupCol != null) {
        	groupByQuery = " group by " + groupCol;
        }
        query.append(groupByQuery);
        cntQuery.append(groupByQuery);
        // isOctet true sorts by m, which is SUM(PACKETS); false sorts by n, which is SUM(OCTETS).
        if(isOctet){
        	orderListClause = " order by m desc ";
        }else{
        	orderListClause = " order by n desc ";
        }
        String returnQuery= "";
        // mysql pages with LIMIT offset, count. Other databases get the count query and the main
        // query together, and the range SQL is built from them with the nine-column select list.
        if (dbType.equals("mysql")) {
        	query.append(orderListClause);
        	query.append("  LIMIT ");
            query.append(startRow);
            query.append(" , ");
            query.append(endRow);
        	returnQuery = query.toString();
        } else {
        	String[] queries = new String[]{cntQuery.toString(),query.toString()};
        	returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, selectListClause, orderListClause, startRow, endRow);
        }
        nfLogger.finer("The query for getASReport is "+returnQuery);
        try{
            // Nine columns are read, matching selectListClause.
            DBQueryUtil.getInstance().getResult(returnQuery,9,resVect);
            // The temporary raw table is dropped only after getResult returns; an exception skips
            // the drop.
            if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                dropTempRaw(netFlowRaw);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return resVect;
    }
    
    /** This method gets the AS Report */
    public Vector getASReportQueryVW (String index, String inOut, int count, boolean isOctet, int pageCount, String groupBy) throws NetFlowClientException {
        Vector resVect = new Vector();
        int startRow = (pageCount-1) * count;
        int endRow = count + 1;
        int rowsReturned = startRow + endRow;
        StringBuilder frmClause = new StringBuilder();
        StringBuilder whereClause = new StringBuilder();
        StringBuilder orderByClause = new StringBuilder();
        String orderListClause = "";
        
        long upTime = getPatchUpTime();
        long startTime = System.currentTimeMillis()-3600000;
        long endTime = System.currentTimeMillis();
        if(startTime < upTime){
            startTime = upTime + 10000;
        }
        String netFlowRaw = getCurrentNetFlowRaw(index,startTime,endTime,false);
        
        if(netFlowRaw == null){
            return resVect;
        }
        //Build the query
        StringBuilder query = new StringBuilder();
        query.append(" select ");
        
        if (groupBy.equalsIgnoreCase("All")) {
            query.append(" COLA,COLB,COLC,COLD,COLE,COLF,COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        }else if (groupBy.equalsIgnoreCase("COLA")){
            // Each column that is not grouped on is wrapped in an aggregate, including the
            // constants max(0) and max(-1). This keeps all nine output columns in the same order
            // for every groupBy value.
            query.append(" COLA,max(0) as COLB,max(-1) as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");		   
        }else if (groupBy.equalsIgnoreCase("COLB")){
            query.append(" max(0) as COLA,COLB,max(-1) as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");	   
        }else if (groupBy.equalsIgnoreCase("COLC")){			
            query.append(" max(0) as COLA,max(0) as COLB,COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        }else if (groupBy.equalsIgnoreCase("COLD")){
            query.append(" max(0) as COLA,max(0) as COLB,max(-1) as COLC,COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");	  		   
        }else if (groupBy.equalsIgnoreCase("COLE")){
            query.append(" max(0) as COLA,max(0) as COLB,max(-1) as COLC,MAX(COLD) as COLD,COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");   			   
        }
        query.append(
                "select SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, APP_NAME as COLC, SRC_AS as COLD, DST_AS as COLE"+
                ","+netFlowRaw+".PORT as COLF"+","+netFlowRaw+".DST_PORT as COLG"+", OCTETS, PACKETS  "); 
        
        frmClause.append(" from "+netFlowRaw);
        frmClause.append(" , ApplicationNames ");
        whereClause.append(" where ApplicationNames.APP_ID="+netFlowRaw+ ".APP_ID and ");
        if(index != null){
            whereClause.append("(");
            if(inOut.equals("IN")){
                whereClause.append(" DST_AS = '");
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }else if(inOut.equals("OUT")){
                whereClause.append(" SRC_AS = '");
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }
            whereClause.append(")");
        }
        
        query.append(frmClause.toString());
        query.append(whereClause.toString());
        query.append( " ) AS AsReportQuery  ");
        String groupByQuery = " group by COLA, COLB, COLC, COLD, COLE,COLF,COLG";
        String groupCol = groupByColumn(groupBy);
        if (groupCol != null) {
            groupByQuery = " group by " + groupCol;
        }
        query.append(groupByQuery);
        if(isOctet){
            orderListClause = " order by m desc ";
        }else{
            orderListClause = " order by n desc ";
        }
        String returnQuery = query.append(orderListClause).append(" offset " + startRow + " fetch next " + endRow + " rows only " ).toString();;
        VWEngineLogger.getInstance().write("ASReport qry : "+returnQuery);
        try{
            // On VW the address ids are fetched raw. This map marks result columns 1 and 2 (COLA
            // and COLB) for NTOA conversion after the fetch, where the other path converts them in
            // SQL with INET_NTOA.
            DBQueryUtil.getInstance().getResult(returnQuery,9,resVect, true,new HashMap(){
                {
                    put("1", "NTOA");
                    put("2", "NTOA");
                }
            });
            if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                dropTempRaw(netFlowRaw,true);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return resVect;
    }

    /** This method generates and executes trouble shoot quries */
    public Vector getTroubleShootQuery(long sTime, long eTime, Vector intrfc, String inOut, String logicOp, 
            ArrayList crit, int count, int tSort, int pageCount, String groupBy,long time, ArrayList crit1,boolean isBuss,String tosRep,int thres) 
    throws NetFlowClientException{
        Vector resVect = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        StringBuffer query = new StringBuffer();
        int startRow = (pageCount - 1) * count;
        int endRow = count+1;        
        String netFlowRaw = null;
    	boolean isVWDB = VWServiceUtil.isVWDB();
    	
        long timtaken=System.currentTimeMillis();
        // VW uses its own raw source except for nbar reports. The end time is pushed one minute
        // (60000 ms) later, both here and in the generated query. For business views the
        // interfaces are first expanded from the view list.
        if(isVWDB && !tosRep.equals("nbar")){
            netFlowRaw = getVWTrShootCurrentRaw(intrfc,sTime,eTime + 60000,groupBy,inOut,logicOp,crit,crit1,thres,tSort,isBuss);
        }else if(isBuss){
            netFlowRaw = getCurrentNetFlowRaw(getHandle().getBusinessViewListVector(intrfc),sTime,eTime);
        }else{
            netFlowRaw = getCurrentNetFlowRaw(intrfc,sTime,eTime);
        }
        if(netFlowRaw == null){
            return resVect;
        }

        // A single raw table is queried, always with build number 4010.
        tables.put(netFlowRaw,"4010");

        if(tables == null || tables.size() == 0){
            return null;
        }

        Iterator iter = tables.keySet().iterator();
        int counter = 0;
        int colNumber = 8;
        String highPri = highPriority;
        String tNames = null;
        int buildNo = 4010;
        tNames = (String)iter.next();
        buildNo = Integer.parseInt((String)tables.get(tNames));
        try{
            // Generator choice: VW nbar, VW custom, or the generic handler, all with the same
            // arguments.
            Vector queryGen = isVWDB ? (tosRep.equals("nbar")? 
                    VWGenerateQueryHandler.getInstance().generateNbrCustomQuery(sTime,eTime + 60000,intrfc,inOut,logicOp,crit,startRow,endRow,false,tSort,tNames,buildNo,highPri,groupBy,false,crit1,isBuss,tosRep,true,thres,null,null)
            :VWGenerateQueryHandler.getInstance().generateVWCustomQuery(sTime,eTime + 60000,intrfc,inOut,logicOp,crit,startRow,endRow,false,tSort,tNames,buildNo,highPri,groupBy,false,crit1,isBuss,tosRep,true,thres,null,null))
            :getHandle().generateCustomQuery(sTime,eTime + 60000,intrfc,inOut,logicOp,crit,startRow,endRow,false,tSort,tNames,buildNo,highPri,groupBy,false,crit1,isBuss,tosRep,true,thres,null,null);

            // The generator returns the query text and its column count. With any other result the
            // query stays empty and colNumber stays 8.
            if(queryGen != null && queryGen.size() == 2){
                query.append((String)queryGen.get(0));
                colNumber = ((Integer)queryGen.get(1)).intValue();
            }
        }
        catch(NetFlowClientException nfce){
            throw nfce;
        }
        try{
            if(tables.size() == 1){
                // On VW the result columns to convert are chosen by this method name, groupBy and
                // tosRep.
                DBQueryUtil.getInstance().getResult(query.toString(),colNumber,resVect,time, isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getTroubleShootQuery",groupBy,tosRep})) : null);
                //rows of the same application are merged only when no criteria are given
                boolean critChk = false;
                // Column positions of the application name and its traffic: 0 and 1 by default, 4
                // and 10 on mysql, and back to 0 and 1 on VW whatever dbType says. Packets are
                // always read from valueCol + 1.
                int nameCol = 0;
		int valueCol = 1;
                if((crit != null && crit.size() > 0) || (crit1!=null && crit1.size()>0)){
                    critChk = true;
                }
                if(dbType.equals("mysql")){
                	nameCol = 4;
                	valueCol = 10;
                }
                if(isVWDB){
                	nameCol = 0;
                	valueCol = 1;
                }
                // Rows are merged only when grouping by COLC and no criteria are given. Each
                // application id is replaced by its cached name, and later rows with the same name
                // have their traffic and packets added into the row of the first occurrence.
                // appMap holds, per name, the running traffic, the running packets and that row's
                // position.
                if(!critChk && groupBy.equals("COLC")){
                    HashMap appMap = new HashMap();
                    for(int k=0;k<resVect.size();k++){
                        Vector contentVec = (Vector)resVect.get(k);
                        String appName = (String)contentVec.get(nameCol);
                        // Traffic and packets come back as strings. A value that does not parse
                        // ends the merge through the outer catch, and rows are returned as they
                        // stand.
                        float traff = Float.parseFloat((String)contentVec.get(valueCol));
                        int packts = Integer.parseInt((String)contentVec.get(valueCol+1));
                        appName = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appName));
                        contentVec.remove(nameCol);
                        contentVec.add(nameCol, appName);
                        if(appMap.containsKey(appName)){
                            Vector vect = (Vector)appMap.get(appName);
                            float octtraff = ((Float)vect.get(0)).floatValue();
                            traff = octtraff + traff;
                            int addPkts = ((Integer)vect.get(1)).intValue();
                            packts = addPkts + packts;
                            int pos = ((Integer)vect.get(2)).intValue();
                            resVect.remove(pos);
                            contentVec.remove(valueCol);
                            contentVec.add(valueCol,String.valueOf(traff));
                            contentVec.remove(valueCol + 1);
                            contentVec.add(valueCol+1,String.valueOf(packts));
                            resVect.add(pos,contentVec);
                            resVect.remove(k);
                            vect.remove(0);
                            vect.add(0,Float.valueOf(traff));
                            vect.remove(1);
                            vect.add(1,Integer.valueOf(packts));
                            appMap.put(appName,vect);

                        }else{
                            Vector vect = new Vector();
                            vect.add(Float.valueOf(traff));
                            vect.add(Integer.valueOf(packts));
                            vect.add(Integer.valueOf(k));
                            appMap.put(appName,vect);
                            resVect.remove(k);
                            resVect.add(k,contentVec);
                        }
                    }
                }
                timtaken=System.currentTimeMillis()-timtaken;
                nfLogger.finer("TimeTaken to execute in milliseconds="+timtaken);
                // On VW, a TempRawAgg name is dropped as a table and any other TempRaw name as a
                // view.
                if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                    if(isVWDB){
                        VWGenerateQueryHandler.vwDrop((netFlowRaw.startsWith("TempRawAgg")?"table":"view"), netFlowRaw);
                    } else{
                        dropTempRaw(netFlowRaw);
                    }
                }
            }
        }catch(SQLException e){
            if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                if(isVWDB){
                    VWGenerateQueryHandler.vwDrop((netFlowRaw.startsWith("TempRawAgg")?"table":"view"), netFlowRaw);
                } else{
                    dropTempRaw(netFlowRaw);
                }
            }
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        return resVect;

    }

    /**
     * This method returns the highest router id, used as the no of routers
     */
    public int getRouterCount(){
        // The maximum ROUTER_ID equals the number of routers only when ids run from 1 with no
        // gaps.
        String query = "select max(NetFlow_Router.ROUTER_ID) from NetFlow_Router;";
        Vector countVector = DBQueryUtil.getInstance().executeQueryForSingleRow(query,1,false);
        int count = Integer.parseInt((String)countVector.get(0));
        return count;
    }

    /**
     * This method returns the no of inferface in a particular router
     * @param rID Router's Id for which interface count needs to be retrived
     */
    public int getInfCount(int rID){
        // Interfaces with INTERFACE_INDEX 0 are not counted.
        String query = "select count(NetFlow_Interface.INTERFACE_ID) from NetFlow_Interface where NetFlow_Interface.INTERFACE_INDEX != 0 and NetFlow_Interface.ROUTER_ID ="+rID+";";
        Vector countVec = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 1);
        int count = Integer.parseInt((String)countVec.get(0));
        return count;
    }

    /**
     * Matches case-insensitively and returns the upper-case column name. Returns null for "All" or
     * any other value.
     */
    private static String groupByColumn(String groupBy) {
        String[] cols = {"COLA", "COLB", "COLC", "COLD", "COLE"};
        for (String col : cols) {
            if (col.equalsIgnoreCase(groupBy)) {
                return col;
            }
        }
        return null;
    }

    public int getTopCount(){
        // TOP_COUNT is read from the single row returned from NetFlow_Properties.
        String query = "select "+NetFlowUtil.sqlCache+" TOP_COUNT from NetFlow_Properties;";
        Vector countVec = DBQueryUtil.getInstance().executeQueryForSingleRow(query,1);
        int count = Integer.parseInt((String)countVec.get(0));
        return count;
    }

}
