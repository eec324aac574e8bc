/*
 * Gives the SQL Server forms of the app-flow statements declared in AppFlowQueryGenerator. These
 * are a guarded create of a per-router app-flow table with its UID index, a view that unions raw
 * tables, a guarded drop of that view, date formatting, TOP-based row limits, and report queries
 * that join an app-flow table to a raw flow table on UID. Table names, time bounds and filter
 * fragments are pasted straight into the text, so callers pass ready-formed SQL pieces such as the
 * interface filter. The constructor is protected, and AppFlowQueryGenerator.getInstance creates
 * this class when the dbType system property is MSSQL.
 */
package com.adventnet.netflow.appflow;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Logger;

/**
 * It Generates Querys of AppFlow
 *
 *
 */
public class AppFlowMSSQLQueryGenerator extends AppFlowQueryGenerator
{

    /**
     * These fields hide the base-class fields of the same name. Code in AppFlowQueryGenerator
     * still reads its own limit10Prefix and limit10Suffix.
     */
    protected String limit10Prefix=" Top 10 ";

    protected String limit10Suffix="";

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    protected AppFlowMSSQLQueryGenerator()
    {
    }

    public String getAppFlowCreateTableQuery(String newTblName)
    {
      // The create runs only when sysobjects has no user table (xtype 'U') of that name. The index
      // is added only when sys.indexes lacks name_IDX0, so the batch can be run again on an
      // existing table.
      String createTbl = "IF NOT EXISTS (select * from sysobjects where name='"+newTblName+"' and xtype='U')" + " CREATE TABLE " + newTblName + " ("
                + "UID BIGINT NOT NULL default '0',"
                + "HTTPREQURL VARCHAR(500) NOT NULL,"
                + "HTTPREQHOST VARCHAR(500) NOT NULL,"
                + "HTTPREQUSER VARCHAR(500) NOT NULL,"
                + "HTTPRESLEN VARCHAR(500) NOT NULL,"
                + "ROUNDTRIPTIME  BIGINT NOT NULL,"
                + "TRANSID  BIGINT NOT NULL,"
                + "CONID  BIGINT NOT NULL,"
                + "APPNAME VARCHAR(500) NOT NULL )"
                + "IF NOT EXISTS (select * from sys.indexes where name='"+newTblName+"_IDX0') CREATE NONCLUSTERED INDEX ["+newTblName+"_IDX0] ON "
                + newTblName
                + " ([UID])";
        return createTbl;
    }

    public String getAppFlowTempCreateTableQuery(String tempTableName,LinkedHashMap tabls)
    {
        Iterator rawtbls=tabls.keySet().iterator();
        StringBuilder createTbl = new StringBuilder();
        try {
            String dropQuery="IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"+tempTableName+"' AND type = 'V') DROP VIEW "+tempTableName;
            createTbl.append(" CREATE VIEW ").append(tempTableName)
                    .append(" AS ");
         // The count starts at the map size and stops above 1, so n keys add n-1 "SELECT * FROM t
         // UNION ALL" pieces and the last key is appended after the loop. Keys A,B,C give " CREATE
         // VIEW v AS  SELECT * FROM A UNION ALL  SELECT * FROM B UNION ALL  SELECT * FROM C". An
         // empty map makes next throw, which is printed, and only " CREATE VIEW v AS " is
         // returned.
         for(int cntr=tabls.size();rawtbls.hasNext()&&cntr>1;cntr--)
         {
        createTbl.append(" SELECT * FROM ");
        createTbl.append(rawtbls.next());
        createTbl.append(" UNION ALL ");
         }
        createTbl.append(" SELECT * FROM ").append(rawtbls.next());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return createTbl.toString();
    }

    public String getAppFlowDropQuery(String tempTableName)
    {
        return "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"+tempTableName+"' AND type = 'V') drop view "+tempTableName;
    }

    public String dateFormat(String timeColumn)
    {
        String format="";
        // Style 111 of convert renders the date as yyyy/mm/dd.
        format = "convert(char(20)," + timeColumn + ",111)";
        return format;
    }

        public String selectDateFormat()
    {
        // Unlike dateFormat, the column is fixed to the COLLECTION_TIME of the table aliased A.
        return "convert(char(20), A.COLLECTION_TIME  ,111)";
    }

    /**
     * SQL Server limits rows with a leading TOP, so enRow is the row count and stRow is ignored. A
     * negative enRow means no limit and gives an empty string.
     */
    public String getLimitPrefix(int stRow,int enRow){
        if(enRow<0){
            return "";
        }
        return "TOP "+enRow+" ";
    }

        /**
         * Same as getLimitPrefix, but stRow becomes the TOP count.
         */
        public String getLimitPrefixStart(int stRow,int enRow){
        if(enRow<0){
            return "";
        }
        return "TOP "+stRow+" ";
    }

    /**
     * Empty because the limit for this database goes in the prefix.
     */
    public String getLimitSuffix(int stRow,int enRow){
        return "";
    }

    public String getWholeAppQry(String entityname,String entity,String appflowTbl,String rawTable,String stTime,String edTime,String whereClauseIfnames,String groupByField) {
        // MSSQL
        entityname = NetFlowUtil.INET_NTOA+ "(" + entityname + ")";
        String qry = "";

        // groupByField picks one of three query shapes by case-insensitive match. Any other value
        // returns the empty string. NONE groups by column names rather than the select aliases
        // used by the other generators.
        if(groupByField.equalsIgnoreCase("NONE")){
            qry = "select " + NetFlowUtil.INET_NTOA+"(SRC_ADDR_ID) as cola,"+NetFlowUtil.INET_NTOA+"(DST_ADDR_ID) as colb,APP_ID as colc,PROT_ID as cold,SUM(OCTETS) as n,HTTPREQURL as colg,SUM(PACKETS) as m,APPNAME as colh,AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by SRC_ADDR_ID,DST_ADDR_ID,APP_ID,PROT_ID,HTTPREQURL,APPNAME order by n desc ";
        }else if(groupByField.equalsIgnoreCase("HTTPREQURL")){
            qry = "select HTTPREQURL as colg,SUM(OCTETS) as n,SUM(PACKETS) m, AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by HTTPREQURL order by n desc";
        }else if(groupByField.equalsIgnoreCase("APPNAME")){
            qry = "select APPNAME as colh,SUM(OCTETS) as n,SUM(PACKETS) m,AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by APPNAME order by n desc";
        }

        return qry;
    }


    public String getTotalQuery(String entityname,String entity,String rawTable,String appTable,String stTime,String edTime,String ifindexstr) {
        //MSSQL
	String totalQuery = "";
	// The entity column is wrapped in the NetFlowUtil.INET_NTOA function, so entity is compared as
	// text against its converted value.
	entityname =NetFlowUtil.INET_NTOA+"("+entityname+")";
        totalQuery = "select  SUM(OCTETS) from " + appTable + " as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+ifindexstr+" and "+entityname+" = '"+entity+"';";
        return totalQuery;

    }

}
