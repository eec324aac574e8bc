package com.adventnet.netflow.appflow;

import com.adventnet.netflow.vectorwise.VWUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Vectorwise-specific AppFlow query generator.
 */
public class AppFlowVWQueryGenerator extends AppFlowQueryGenerator {

    protected String limit10Prefix = "";
    protected String limit10Suffix = "LIMIT 10"; //No I18N

    private static AppFlowQueryGenerator singletonInst = null;

    @Override
    public String getAppFlowCreateTableQuery(String newTblName) {

        String createTbl = " CREATE TABLE " + newTblName + " (" //No I18N
                + "UID INTEGER8 NOT NULL default '0'," //No I18N
                + "HTTPREQURL VARCHAR(300) NOT NULL," //No I18N
                + "HTTPREQHOST VARCHAR(300) NOT NULL," //No I18N
                + "HTTPREQUSER VARCHAR(300) NOT NULL," //No I18N
                + "HTTPRESLEN INTEGER8 NOT NULL," //No I18N
                + "ROUNDTRIPTIME  INTEGER8 NOT NULL," //No I18N
                + "TRANSID  INTEGER8 NOT NULL," //No I18N
                + "CONID  INTEGER8 NOT NULL," //No I18N
                + "APPNAME VARCHAR(300) NOT NULL)"; //No I18N

        return createTbl;

    }

    @Override
    public String getAppFlowTempCreateTableQuery(String tempTableName, LinkedHashMap tabls) {

        StringBuffer createTbl = new StringBuffer();
        Iterator rawtbls = tabls.keySet().iterator();
        try {
            createTbl.append(" CREATE VIEW " + tempTableName + " AS ");

            for (int cntr = tabls.size(); ((rawtbls.hasNext()) && (cntr > 1)); cntr--) {
                createTbl.append(" SELECT * FROM ");
                createTbl.append(rawtbls.next());
                createTbl.append(" UNION ALL ");
            }

            //Adding the last raw table entry
            createTbl.append(" SELECT * FROM " + rawtbls.next());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return createTbl.toString();

    }

    @Override
    public String getAppFlowDropQuery(String tempTableName) {
        return "drop view if exists " + tempTableName;

    }

    //limit suffix for vectorwise
    @Override
    public String getLimitSuffix(int stRow, int enRow) {
        if (enRow < 0) {
            return ""; // returning an empty string if there is no limit check
        }
        return "OFFSET " + stRow + " fetch next " + enRow + " rows only";
    }

    //params in order : entityname(src_addr/dst_addr), ip_address, appflow table, raw table, start time, end time, ifindexes, group by column
    @Override
    public String getWholeAppQry(String entityname, String entity, String appflowTbl, String rawTable, String stTime, String edTime, String whereClauseIfnames, String groupByField) {

        entity = Long.toString(VWUtil.toIPAddrLongValue(entity)); //Converting the entity into IP Address Long value.     
        entityname = "(" + entityname + ")";   // NO  I18N 
        String qry = "";

        //Calculating the complete data
        if (groupByField.equalsIgnoreCase("NONE")) {
            qry = "select SRC_ADDR_ID as cola,DST_ADDR_ID as colb,APP_ID as colc,PROT_ID as cold,SUM(OCTETS) as n,HTTPREQURL as colg,SUM(PACKETS) as m,APPNAME as colh, AVG(ROUNDTRIPTIME) as o from "//No I18N
                    + appflowTbl + "  as A join " //No I18N
                    + rawTable + " as B on A.UID=B.UID"//No I18N
                    + " where B.COLLECTION_TIME>='" + stTime + "' and B.COLLECTION_TIME <'" + edTime + "' and " //No I18N
                    + whereClauseIfnames + " and " + entityname + " = '" + entity + "'" //No I18N
                    + " group by SRC_ADDR_ID,DST_ADDR_ID,APP_ID,PROT_ID,HTTPREQURL,APPNAME order by n desc";//No I18N
        } //Calculating for the HTTP Requested  URL column
        else if (groupByField.equalsIgnoreCase("HTTPREQURL")) {

            qry = "select HTTPREQURL as colg,SUM(OCTETS) as n,SUM(PACKETS) m, AVG(ROUNDTRIPTIME) as o from "//No I18N
                    + appflowTbl + "  as A join " //No I18N
                    + rawTable + " as B on A.UID=B.UID"//No I18N
                    + " where B.COLLECTION_TIME>='" + stTime + "' and B.COLLECTION_TIME <'" + edTime + "' and " //No I18N
                    + whereClauseIfnames + " and " + entityname + " = '" + entity + "'" //No I18N
                    + " group by HTTPREQURL order by n desc";//No I18N
        } //Calculating for the Application Name column
        else if (groupByField.equalsIgnoreCase("APPNAME")) {

            qry = "select APPNAME as colh,SUM(OCTETS) as n,SUM(PACKETS) m,AVG(ROUNDTRIPTIME) as o from "//No I18N
                    + appflowTbl + "  as A join " //No I18N 
                    + rawTable + " as B on A.UID=B.UID"//No I18N
                    + " where B.COLLECTION_TIME>='" + stTime + "' and B.COLLECTION_TIME <'" + edTime + "' and " //No I18N
                    + whereClauseIfnames + " and "//No I18N
                    + entityname + " = '" + entity + "'" //No I18N
                    + " group by APPNAME order by n desc";//No I18N
        }
        return qry;
    }

// params are in order  src_addr/dst_addr,ipaddress,Rawtable,appinfo tablename,time,ifindexes
    @Override
    public String getTotalQuery(String entityname, String entity, String rawTable, String appTable, String stTime, String edTime, String ifindexstr) {

        String totalQuery = "";
        entity = Long.toString(VWUtil.toIPAddrLongValue(entity));

        totalQuery = "select  SUM(OCTETS) from " + appTable + " as A join " + rawTable//No I18N
                + " as B on A.UID=B.UID where B.COLLECTION_TIME>='" + stTime + "' and B.COLLECTION_TIME <'" + edTime + "'"//No I18N 
                + " and " + ifindexstr + " and " + entityname + " = '" + entity + "'";//No I18N

        return totalQuery;
    }
}
