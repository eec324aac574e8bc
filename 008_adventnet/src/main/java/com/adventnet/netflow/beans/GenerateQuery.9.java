package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class GenerateQuery {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    public static String dscpQueryCrit = NetFlowUtil.dscpQueryCrit;
    public static String srcNetworkCri = NetFlowUtil.srcNetworkCri;
    public static String dstNetworkCri = NetFlowUtil.dstNetworkCri;
    private static String dbType = System.getProperty("dbType");

    public Vector getConversationCrunch(String type, String entity, long fromTime, long toTime, String index, int rows, String grp, Vector resVect, boolean isIPGroup, int pageCount, boolean isBuss, boolean isNetwork, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String timeZone, String isNBAR) {
        HashMap reportProfileInfo = null;
        if (isReportFilter) {
            reportProfileInfo = this.getHandle().getDefaultReportProfileInfo();
        }
        String srcNetwork = srcNetworkCri;
        String dstNetwork = dstNetworkCri;
        Vector vector = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = this.getUtil().getTimeFrame(fromTime, "Conversation");
        long differ = System.currentTimeMillis() - fromTime;
        long interval = toTime - fromTime;
        String tableType = "null";
        Vector intVect = new Vector();
        intVect.add(index);
        ArrayList arrDat = this.getUtil().getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, isBuss, "false", isDevice, isReportFilter, isNBAR);
        if (arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }

        Double oneTotal = new Double(0.0);
        String nfr = null;
        int startRow = (pageCount - 1) * rows;
        int endRow = rows + 1;

        StringBuffer query = new StringBuffer();
        String joinStr = "SRC_IF";
        String ipIsSrc = "0";
        String whereStr = " SRC_ADDR_ID ";
         String tempTable = "tempTable"+System.currentTimeMillis();
        Iterator iter;

        String tNa ="";
        String tNames ="";
        boolean isVWDB=false;
        VWServiceUtil.isVWDBRaw.set(isVWDB);
        iter = tables.keySet().iterator();
        if(iter.hasNext()){
            tNames = (String)iter.next();
            tNa = tNames.toLowerCase();
        }

        if (((type.equalsIgnoreCase("ApplicationIN")) || (type.equalsIgnoreCase("ApplicationOUT")))) {
            if((isNBAR!=null) && (isNBAR.equals("true")))
                whereStr = " nbar_app_id ";
            else
		whereStr = " ApplicationNames.APP_NAME ";
            if (type.equalsIgnoreCase("ApplicationOUT")) {
                joinStr = "DST_IF";
            }
        } else if (type.equalsIgnoreCase("ProtocolIN")) {
            whereStr = " ProtocolMap.PROTOCOLNAME ";
        } else if ((type.equalsIgnoreCase("SrcNetworkIN")) || (type.equalsIgnoreCase("SrcNetworkOUT"))) {
            whereStr = srcNetwork;
            if (type.equalsIgnoreCase("SrcNetworkOUT")) {
                joinStr = "DST_IF";
            }
        } else if ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT"))) {
            whereStr = dstNetwork;
            if (type.equalsIgnoreCase("DstNetworkOUT")) {
                joinStr = "DST_IF";
            }
        } else if (type.equalsIgnoreCase("ProtocolOUT")) {
            whereStr = " ProtocolMap.PROTOCOLNAME ";
            joinStr = "DST_IF";
        } else if ((type.equalsIgnoreCase("DestinationIN"))) {
            whereStr = " DST_ADDR_ID ";
        } else if ((type.equalsIgnoreCase("DestinationOUT"))) {
            whereStr = " DST_ADDR_ID ";
            joinStr = "DST_IF";
        } else if (type.equalsIgnoreCase("DscpIN")) {
            whereStr = dscpQueryCrit;
        } else if (type.equalsIgnoreCase("DscpOUT")) {
            whereStr = dscpQueryCrit;
            joinStr = "DST_IF";
        } else if (type.equalsIgnoreCase("TosIN")) {
            whereStr = "TOS";
        } else if (type.equalsIgnoreCase("TosOUT")) {
            whereStr = "TOS";
            joinStr = "DST_IF";
        } else if ((type.equalsIgnoreCase("SourceIN"))) {
            nfLogger.finer("Coming in source in");
        } else if ((type.equalsIgnoreCase("SourceOUT")) || (type.equalsIgnoreCase("ConversationOUT")) || (type.equalsIgnoreCase("ConvNetworkOUT"))) {
            joinStr = "DST_IF";
        }

        if (isIPGroup && (type.equalsIgnoreCase("ConversationIN"))) {
            whereStr = " DST_ADDR_ID ";
        }
        if (isIPGroup && (type.equalsIgnoreCase("ConvNetworkIN"))) {
            whereStr = " DST_MASK ";
        }
        if (isIPGroup && (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("ConvNetworkOUT") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("SrcNetworkIN"))) {
            ipIsSrc = "1";
        }
        if (tables == null || tables.size() == 0) {
            return null;
        }
        
		if((tNa.indexOf("raw")!=-1) &&(VWServiceUtil.isVWDB()))
           {
                isVWDB=true;
                  query = VWGenerateQueryHandler.getInstance().unionConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, reportProfileInfo);
           }
          else // Non VWDB
				query = this.unionConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, reportProfileInfo, isNBAR);
       if (tables.size() == 1) {
            try {
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk && !isNetwork) {
                        k += 2;
                    }
                }
                if (isNetwork) {
                    k += 2;
                }
                DBQueryUtil.getInstance().getResult(query.toString(), k, resVect,isVWDB,isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getConversationCrunch",grp,type})):null);
                if(isVWDB) {
                    VWServiceUtil.isVWDBRaw.set(isVWDB);
                    if (NetFlowUtil.ipv6Chk) {
                        VWGenerateQueryHandler.getInstance().setConvCrunchResult(resVect, type, isNetwork, grp);
                    }
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr,isVWDB);
                }
                System.out.println(
                        "Exception caught due to Incompatible Raw merging..Redirecting to Conversation tables");
                tableType = "Conversation" + tablePeriod;
                tables = this.getLookUpTable(tableType, fromTime, toTime);
                query = this.unionConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, reportProfileInfo, isNBAR);
                iter = tables.keySet().iterator();
                if (iter.hasNext()) {
                    tNames = (String) iter.next();
                    tNa = tNames.toLowerCase();
                }
                try {
                    if (tables.size() == 1) {
                        int k = 9;
                        if (tNa.indexOf("raw")!=-1) {
                            if (NetFlowUtil.asaChk) {
                                k += 4;
                            }
                            k += 2;
                            if (NetFlowUtil.ipv6Chk) {
                                k += 2;
                            }
                        }
                        if (isNetwork) {
                            k += 2;
                        }
                        DBQueryUtil.getInstance().getResult(query.toString(), k, resVect);
                    } else {
                        StringBuffer dataTableQuery = new StringBuffer();
                        String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, isNetwork);
                        nfLogger.finer("query form getCrunchedTable 22 is " + returnQuery);
                        try {
                            int k = 8;
                            if (tNa.indexOf("raw")!=-1) {
                                if (NetFlowUtil.asaChk) {
                                    k += 4;
                                }
                                k += 2;
                                if (NetFlowUtil.ipv6Chk) {
                                    k += 2;
                                }
                            }
                            if (isNetwork) {
                                k += 2;
                            }
                            DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, k, resVect);
                            if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
                                this.dropTempTable(tempTable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer dataTableQuery = new StringBuffer();
            String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, isNetwork);
            nfLogger.finer("Return query form getConversationcrunch  is " + returnQuery);
            try {
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk) {
                        k += 2;
                    }
                }
                if (isNetwork) {
                    k += 2;
                }
                DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, k, resVect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (! ((entity == null) || (entity.equals("")))) {
          if(isVWDB)
            oneTotal = VWGenerateQueryHandler.getInstance().getConversationTotal(tables, joinStr, index, ipIsSrc, whereStr, entity, fromTime, toTime, type, isIPGroup, isBuss);
          else
            oneTotal = getHandle().getConversationTotal(tables, joinStr, index, ipIsSrc, whereStr, entity, fromTime, toTime, type, isIPGroup, isBuss);
            vector.add(oneTotal);
        }
        Iterator itr = tables.keySet().iterator();
        while (itr.hasNext()) {
            nfr = (String) itr.next();
        }
        if (nfr != null && nfr.startsWith("TempRaw")) {
            this.dropTempRaw(nfr,isVWDB);
        }
        if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
            this.dropTempTable(tempTable);
        }
        //tablename is added inorder to find if the records should be populated from raw/minute/hour/day
        String tblN = "";
        if (nfr != null) {
            tblN = nfr.toLowerCase();
        }
        vector.add(tblN);
        return vector;
    }

    public Vector getGroupConversationCrunch(String type, long fromTime, long toTime, String index, int rows, String grp, Vector resVect, boolean isIPGroup, int pageCount, boolean isBuss, String agID) {
        Vector vector = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = this.getUtil().getTimeFrame(fromTime, "Conversation");
        long differ = System.currentTimeMillis() - fromTime;
        long interval = toTime - fromTime;
        String tableType = "null";

        Double oneTotal = new Double(0.0);
        String nfr = null;
        int startRow = (pageCount - 1) * rows;
        int endRow = rows + 1;

        StringBuffer query = new StringBuffer();
	String tNa = "";
	String tNames ="";
        String joinStr = "SRC_IF";
        String ipIsSrc = "0";
        String whereStr = " AppGroupMap.APP_NAME ";
        boolean isApp = true;
        boolean isVWDB = false;

        if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
            whereStr = "DscpGroupMap.CODE_POINTS";
            isApp = false;
        }
         String tempTable = "tempTable"+System.currentTimeMillis();
        Vector intVect = new Vector();
        intVect.add(index);
        ArrayList arrDat = this.getUtil().getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, isBuss, "false", false, false,"false");
        if (arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("DscpOUT")) {
            joinStr = "DST_IF";
        }
        if (tables == null || tables.size() == 0) {
            return null;
        }
        
        Iterator iter = tables.keySet().iterator();
        if(iter.hasNext()){
           tNames = (String)iter.next();
          tNa = tNames.toLowerCase();
        }
       if((tNa.indexOf("raw")!=-1) && (VWServiceUtil.isVWDB())) {
                isVWDB=true;
                query = VWGenerateQueryHandler.getInstance().unionGroupConvTblQuery(tables,tempTable,tablePeriod,joinStr,index,ipIsSrc,whereStr,startRow,endRow,fromTime,toTime,grp,isApp,isIPGroup,isBuss,agID,rows,false);
            } 
           
           else
           query = this.unionGroupConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, isBuss, agID, rows,false);
      
 if (tables.size() == 1) {
            try {
                nfLogger.finer("query from getConversationgroupcrunch 00 is " + query.toString());
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk) {
                        if (!("COLC".equals(grp) || "COLH".equals(grp))) {
                        k += 2;
                    }
                }
                }
                DBQueryUtil.getInstance().getResult(query.toString(), k, resVect,isVWDB,isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getGroupConversationCrunch",grp,type})):null);
                 if(isVWDB) {
                    VWServiceUtil.isVWDBRaw.set(isVWDB);
                    if (NetFlowUtil.ipv6Chk) {
                        VWGenerateQueryHandler.getInstance().setConvCrunchResult(resVect, type, false, grp);
                    }
                }
            } catch (SQLException sql) {
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr,isVWDB);
                }
                tableType = "Conversation" + tablePeriod;
                tables = this.getLookUpTable(tableType, fromTime, toTime);
                query = this.unionGroupConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, isBuss, agID, rows,false);
            iter = tables.keySet().iterator();
            if(iter.hasNext()){
               tNames = (String)iter.next();
              tNa = tNames.toLowerCase();
            }
                try {
                    if (tables.size() == 1) {
                        int k = 9;
                        if (tNa.indexOf("raw")!=-1) {
                            if (NetFlowUtil.asaChk) {
                                k += 4;
                            }
                            k += 2;
                            if (NetFlowUtil.ipv6Chk) {
                                k += 2;
                            }
                        }
                        DBQueryUtil.getInstance().getResult(query.toString(), k, resVect);
                    } else {
                        StringBuffer dataTableQuery = new StringBuffer();
                        String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, false);
                        nfLogger.finer("Return query form getConversationgroupcrunch from catch is " + returnQuery);
                        try {
                            DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 9, resVect);
                            if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
                                this.dropTempTable(tempTable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer dataTableQuery = new StringBuffer();
            String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, false);
            nfLogger.finer("Return query form getConversationgroupcrunch  is " + returnQuery);
            try {
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk) {
                        k += 2;
                    }
                }
                DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, k, resVect);
                if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
                    this.dropTempTable(tempTable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
  if(isVWDB)
            oneTotal = VWGenerateQueryHandler.getInstance().getGroupConversationTotal(tables, joinStr, index, ipIsSrc, fromTime, toTime, isApp, isIPGroup, isBuss, agID);
          else
        oneTotal = getHandle().getGroupConversationTotal(tables, joinStr, index, ipIsSrc, fromTime, toTime, isApp, isIPGroup, isBuss, agID);
        vector.add(oneTotal);
        Iterator itr = tables.keySet().iterator();
        while (itr.hasNext()) {
            nfr = (String) itr.next();
        }
        if (nfr != null && nfr.startsWith("TempRaw")) {
            this.dropTempRaw(nfr,isVWDB);
        }
        String tblN = nfr.toLowerCase();
        vector.add(tblN);
        return vector;
    }
}
