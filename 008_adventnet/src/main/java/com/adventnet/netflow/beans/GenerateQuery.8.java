package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class GenerateQuery {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static String highPriority = NetFlowUtil.highPriority;
    private static String dbType = System.getProperty("dbType");
    
    public float getTopGroupCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal,boolean isIPGroup, int pageCount, boolean isBuss) {
        String queries[] = new String[3];
        String tableT = "ApplicationIn";
        String inout = "IF_ID";
        String totalTable = "SrcIf";
        String totalInOut = "SRC_IF";
        String ipIsSrc = "0";
        String srcDstNode = "AppGroupInfo.GROUP_NAME";
        String tableType = "";
        int startRow = (pageCount - 1) * rows;        
        int endRow = rows+1;
        boolean getLookup=true;
	boolean fileMemTot = false;
        boolean isVWDB = false;
        if (type.equalsIgnoreCase("ApplicationOUT")) 
        {
            tableT = "ApplicationOut";
            totalTable = "DstIf";
            totalInOut = "DST_IF";            
        } 
        else if(type.equalsIgnoreCase("DscpIN")) {
            inout = "SRC_IF";
            tableT = "Conversation";
            srcDstNode = "DscpGroupInfo.GROUP_NAME";
        }
        else if(type.equalsIgnoreCase("DscpOUT")) {
            inout = "DST_IF";
            tableT = "Conversation";
            totalTable = "DstIf";
            totalInOut = "DST_IF";            
            srcDstNode = "DscpGroupInfo.GROUP_NAME";
        }
        
        String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);
        String nfr = null;
        LinkedHashMap tables = new LinkedHashMap();
        long differ = System.currentTimeMillis() - fromTime;
        long interval = (toTime - fromTime);
        ArrayList arrDat = getUtil().getTopTenTables(index, tableT, tablePeriod, differ, interval, fromTime, toTime, isIPGroup, false, isBuss,"false");
        if(arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        if(tables.isEmpty()) { return 0; }
        if (tablePeriod.equalsIgnoreCase("1Min")) {
            if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ProtocolIN")) {
                inout = "SRC_IF";
            }
            if (type.equalsIgnoreCase("ApplicationOut") || type.equalsIgnoreCase("ProtocolOUT")) {
                inout = "DST_IF";
            }
            getTotal = false;
            getLookup = false;
        }
        if(differ <= 86500000L) {
            getTotal = false;
            getLookup = false;
	    fileMemTot = true;
        }
        totalTable = totalTable + tablePeriod;
        LinkedHashMap totalTables = new LinkedHashMap();
        if(getLookup) {
            totalTables = getLookUpTable(totalTable, fromTime, toTime);
        }
        String tempTable = "tempTable" + System.currentTimeMillis();
        StringBuffer query = new StringBuffer();
        float totalOctets = 0;
        if (tables != null && tables.size() != 0) {
            if(tables.size()==1 && tables.keySet().iterator().hasNext() && ((String) tables.keySet().iterator().next()).toLowerCase().indexOf("raw")!=-1 && VWServiceUtil.isVWDB() ) {
		               isVWDB = true;
		               query = VWGenerateQueryHandler.getInstance().unionTopGroupTblQuery(tables,tempTable,type,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,isBuss,rows);
	            }
                else {
	               query = unionTopGroupTblQuery(tables,tempTable,type,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,isBuss,rows);
                }
            int rowsReturned = startRow + endRow;            
            //Catches the Exception raised when querying a single table and retries with the lookup tables of the period.
            if(tables.size()==1) {                
                Iterator iter2 = tables.keySet().iterator();
                while (iter2.hasNext()) {
                    nfr=(String)iter2.next();
                }
		         try {
		             DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect, isVWDB,null);
		             if(nfr!=null){
		                 if (nfr.startsWith("TempRaw")) {
			                   dropTempRaw(nfr,isVWDB);
		                 }
		             }
                }
                catch(SQLException sql) {
                    sql.printStackTrace();
                    if(nfr!=null){
                        if (nfr.startsWith("TempRaw")) { dropTempRaw(nfr,isVWDB); }
                    }
                    System.out.println("Exception caught"+" -> "+"Analysing the Time Period-->"+"Redirecting to Conversation Tables");
                    tableType = tableT + tablePeriod;
                    tables = getLookUpTable(tableType, fromTime, toTime);
                    inout = "IF_ID";
                    query = unionTopGroupTblQuery(tables,tempTable,type,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,isBuss,rows);
                    try {
                        DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect);
                    }
                    catch(Exception excep) {
                        queries[2] = query.toString();
                        String returnQuery = "";
                        String cntQuery = "";
                        String orderListClause = "";
                        if(dbType.equals("mysql")) {
                            returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "+tempTable+" group by COLA order by rowSum desc limit "+startRow+" , "+endRow;
                        }
                        else {
                            returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "+tempTable+" group by COLA  ";
                            if(dbType.equals("postgres") && (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT"))){
                                returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "+tempTable+" group by COLA  ";
                            }
                            cntQuery = " COLA from "+tempTable+" group by  COLA ";
                            orderListClause = " order by rowSum desc ";
                            queries[0] = cntQuery;
                            queries[1] = returnQuery;
                            returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*",orderListClause, startRow, endRow);
                        }                       
                        nfLogger.finer("Return query for gettopgroupcrunch from catch : " + returnQuery);
                        try {
                            DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 3, resVect);
                            if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                                dropTempTable(tempTable);
                            }
                        }
                        catch(Exception excp) {
                            excp.printStackTrace();
                        }
                    }
                }
                catch (Exception excep){
                    excep.printStackTrace();
                }
            }
            else {
                queries[2] = query.toString();
                String returnQuery = "";
                String cntQuery = "";
                String orderListClause = "";                
                if (dbType.equals("mysql")) {
                    returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from " + tempTable + " group by COLA order by rowSum desc limit " + startRow + " , " + endRow;
                } else {
                    returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from " + tempTable + " group by COLA  ";
                    if (dbType.equals("postgres") && (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT"))) {
                        returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from " + tempTable + " group by COLA  ";
                    }
                    cntQuery = " COLA from " + tempTable + " group by  COLA ";
                    orderListClause = " order by rowSum desc ";
                    queries[0] = cntQuery;
                    queries[1] = returnQuery;
                    returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                }
                nfLogger.finer("Return query for gettopgroupcrunch  : " + returnQuery);
                try {
                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 3, resVect);
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        dropTempTable(tempTable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (getTotal) {                
                totalOctets = getHandle().getTheTotal(totalTables, index, totalInOut, fromTime, toTime, isBuss, false, false, 0, 0,false,null,null);
                if (totalOctets == 0 && (resVect != null && resVect.size() > 0)) {                    
                     if(VWServiceUtil.isVWDB())
			                    totalOctets =  VWGenerateQueryHandler.getInstance().getTheTotal(index, totalInOut, fromTime, toTime, isBuss, false, false, 0, 0,false,null,null);
                     else
			                    totalOctets = getHandle().getTheTotal(index, totalInOut, fromTime, toTime, isBuss, false, false, 0, 0,false,null,null);
                }
            }
	        else if (fileMemTot){
                String inoutTot = "in";
                if(type.equalsIgnoreCase("ApplicationOUT") ||
                   type.equalsIgnoreCase("SourceOUT") ||
                   type.equalsIgnoreCase("DestinationOUT") ||
                   type.equalsIgnoreCase("ProtocolOUT") ||
                   type.equalsIgnoreCase("DscpOUT")) {
                    inoutTot = "out";
                }
	            ArrayList ifIDArr = new ArrayList();
	            if(isBuss){
                    ifIDArr = getHandle().getIfGrpIds(Integer.parseInt(index));
	            }
	            else {
                    ifIDArr.add(index);
	            }
                ArrayList aList    =  getTotalFromFile(ifIDArr, fromTime, toTime, inoutTot);
                long fileTot        = (Long) aList.get(0);
                long overLapTime    = (Long) aList.get(1);
                long memTot        = getTotalFromMem(ifIDArr,fromTime,toTime,overLapTime,true,inoutTot);
                totalOctets = fileTot+memTot;
	        }
            return totalOctets;
        }
	    else {
	        return totalOctets;
	    }
    }

    /**
     * Runs the custom top ten query on the conversation tables for the given criteria and fills resVect with the result rows.
     * @param crit
     *        the list of criteria's added
     * @param logicOp
     *        the logical operator
     * @return
     *        the total octets when getTotal is set, otherwise 0
     */
     
    public float getCustomTopTen(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal,boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit,String logicOp,boolean queryFlag, int stH, int edH, String timeZone) {
                String queries[] = new String[3];
                String tableT = "Conversation";
                String totalTable = "SrcIf";
                String inout = "SRC_IF";
                 String ipIsSrc = "0";
                String totalInOut = "SRC_IF";
                String srcDstNode = "SRC_ADDR_ID";
                String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);
                int startRow = 0;
                startRow = (pageCount-1)* rows;
                int endRow = rows+1;
                int newstartRow = startRow;
                int newendRow = endRow;
                boolean isVWDB = false;
                if (type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ProtocolIN")) {
                        inout = "SRC_IF";
                    }
                    if (type.equalsIgnoreCase("ApplicationOUT")||type.equalsIgnoreCase("ProtocolOUT")) {
                        inout = "DST_IF";
                }
                if(type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT")) {
                    inout = "DST_IF";
                }
                if(type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
                    srcDstNode = "DST_ADDR_ID";
                }
                if(type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("ProtocolOUT")) {
                    totalTable = "DstIf";
                    totalInOut = "DST_IF";
                }

                if(isIPGroup) {
                   totalTable = "SrcIf";
                   totalInOut = "SRC_IF";
                    if(type.equalsIgnoreCase("ApplicationOUT") ||  type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("ProtocolOUT")) {
                       totalTable = "DstIf";
                       totalInOut = "DST_IF";
                        ipIsSrc = "1";
                   }

                   
                }
                 String nfr = null;
                 LinkedHashMap tables = new LinkedHashMap();
                 LinkedHashMap totalTables = new LinkedHashMap();
                 long differ = System.currentTimeMillis() - fromTime;
                 long interval = (toTime - fromTime);
                 Vector intVect = new Vector();
                 intVect.add(index);
                 ArrayList arrDat = getUtil().getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, false, Boolean.valueOf(isTShoot).toString(), false, false,"false");
                 if(arrDat != null && !arrDat.isEmpty()) {
                    tables = (LinkedHashMap) arrDat.get(0);
                    tablePeriod = (String) arrDat.get(1);
                 }
                if(tables.isEmpty()) { return 0; }
                String tempTable = "tempTable" + System.currentTimeMillis();
                StringBuffer query = new StringBuffer();
                float totalOctets = 0;                
                totalTable = totalTable + tablePeriod;
                if (tables != null && tables.size() != 0) {
                    Iterator iter = tables.keySet().iterator();
                    int counter = 0;
                    String highPri = highPriority;
                    if(tables.size()>1) {
                    	highPri ="";
                        if(dbType.equals("mysql")) {
                            query.append("create temporary table "+tempTable+" as (");
                        }
                        else {
                            query.append(" CREATE VIEW "+tempTable+" AS ( ");
                        }
                        newstartRow = 0;
                        newendRow = rows * 20;
                    }
                    while (iter.hasNext()) {
                        String tNames = (String) iter.next();
                        if(counter>=1) {
                            query.append(" UNION ALL ( ");
                        }
                        int buildNo = Integer.parseInt((String) tables.get(tNames));
                        if(tNames.toLowerCase().indexOf("raw")!=-1  && VWServiceUtil.isVWDB() ) {
                            isVWDB = true;
                            query.append(VWGenerateQueryHandler.getInstance().generateTopTenQuery(type,tNames,inout,index,newstartRow,newendRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,buildNo,highPri,isTShoot,crit,false,logicOp,queryFlag,stH,edH,false,false,false,false,"",timeZone,null));
                        }
                        else {
                                query.append(getHandle().generateTopTenQuery(type,tNames,inout,index,newstartRow,newendRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,buildNo,highPri,isTShoot,crit,false,logicOp,queryFlag,stH,edH,false,false,false,false,"",timeZone,null));
                        }
                        
                        if(tables.size() > 1) {
                                query.append(" ) ");
                        }
                        counter++;
                    }
                    nfLogger.finer("inout=" + inout);
                    nfLogger.finer("query from getcustomtopten : " + query.toString());
                            if(tables.size()==1) {
                                Iterator iterr = tables.keySet().iterator();
                                while (iterr.hasNext()) {
                                    nfr=(String)iterr.next();
                                }
                                try {
                                    DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect,isVWDB, isVWDB?CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getTopTenCrunch",type})):null);
                                }catch (Exception excep){
                                excep.printStackTrace();
                                 }
                                if (nfr!=null)
                                    if (nfr.startsWith("TempRaw"))
                                        dropTempRaw(nfr,isVWDB);
                            }
                            else { 
                                queries[2] = query.toString();
                                String returnQuery = "";
                                String cntQuery = "";
                                String orderListClause = "";
                                int rowsReturned = startRow + endRow;
                                if(dbType.equals("mysql")) {
                                    returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "+tempTable+" group by COLA order by rowSum desc limit "+startRow+" , "+endRow;
                                }
                                else {
                                    returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "+tempTable+" group by COLA ";
                                    if(dbType.equals("postgres") && (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT"))){
                                        returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "+tempTable+" group by COLA  ";
                                    }                                    
                                    cntQuery = " COLA from "+tempTable+" group by COLA ";
                                    orderListClause = " order by rowSum desc ";
                                    queries[0] = cntQuery;
                                    queries[1] = returnQuery;
                                    returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*",orderListClause, startRow, endRow);
                                }
                                nfLogger.finer("Return query from  getcustomtopten : " + returnQuery);
                                try {
                                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 3, resVect);
                                    if((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() >1 ) {
                                        dropTempTable(tempTable);
                                    }
                                }
                                catch (Exception excep){
                                          excep.printStackTrace();
                                }
                            }
                    if (getTotal) {
                        totalOctets = getHandle().getTheTotal(totalTables, index, totalInOut, fromTime, toTime, false, false, false, stH, edH, false, timeZone, null);
                        if (totalOctets == 0 && (resVect != null && resVect.size() != 0)) {
                            totalOctets = isVWDB ? VWGenerateQueryHandler.getInstance().getTheTotal(index, totalInOut, fromTime, toTime, false, false, false, stH, edH, false, timeZone, null)
                                    : getHandle().getTheTotal(index, totalInOut, fromTime, toTime, false, false, false, stH, edH, false, timeZone, null);
                        }
                    }
                    return totalOctets;
                }
            else {
                return totalOctets;
                }
            }

}
