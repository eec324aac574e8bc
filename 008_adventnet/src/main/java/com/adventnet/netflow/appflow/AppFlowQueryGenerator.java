/*
 * Builds the SQL text for app-flow storage and reports, in the MySQL form used when no other
 * database is chosen. getInstance creates one shared generator on first call. It picks the VW,
 * PostgreSQL, SQL Server or this MySQL form from VWServiceUtil.isVWDB and the dbType system
 * property. The subclasses override the statements whose syntax differs.
 * reinitAppFlowInstanceForVW clears the shared instance so the next getInstance chooses again.
 * Most statements paste table names, times and filters straight into the text.
 */
package com.adventnet.netflow.appflow;

import com.adventnet.netflow.flow.collector.VWServiceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * It Generates Querys of AppFlow
 *
 */
public class AppFlowQueryGenerator {

    protected String limit10Prefix;

    protected String limit10Suffix;


    /**
     * Holds the generator chosen on the first getInstance call until reinitAppFlowInstanceForVW
     * clears it.
     */
    private static AppFlowQueryGenerator singletonInst = null;
    private static AppFlowMSSQLQueryGenerator singletonInst_mssql = null;

    public static AppFlowQueryGenerator getInstance()
    {
        if(singletonInst==null)
        {
            // The VW check comes first, so dbType is read only when it is false. In that case
            // dbType must be set, or equalsIgnoreCase on the missing property throws.
            if(VWServiceUtil.isVWDB())
            {
                singletonInst=new AppFlowVWQueryGenerator();
            }else{
                if(System.getProperty("dbType").equalsIgnoreCase("POSTGRES")){
                    singletonInst=new AppFlowPostgresQueryGenerator();
                }else if(System.getProperty("dbType").equalsIgnoreCase("MSSQL")){
                    singletonInst=new AppFlowMSSQLQueryGenerator();
                 }
            else{
                singletonInst=new AppFlowQueryGenerator(); //MYSQL
            }
            }
        }
        return singletonInst;
    }

    protected AppFlowQueryGenerator()
    {
        // MySQL puts the row limit after the query, so the prefix is empty and the suffix carries
        // LIMIT 10.
        limit10Prefix="";
        limit10Suffix="LIMIT 10";
    }

    //AppFlow CreateTable Query
    public String getAppFlowCreateTableQuery(String newTblName){
                // Declares the UID index inside the table and uses the MyISAM engine with delayed
                // key writes.
                String createTbl = " CREATE TABLE " + newTblName + " ("
                + "UID BIGINT(64) NOT NULL default '0',"
                + "HTTPREQURL VARCHAR(500) NOT NULL,"
                + "HTTPREQHOST VARCHAR(500) NOT NULL,"
                + "HTTPREQUSER VARCHAR(500) NOT NULL,"
                + "HTTPRESLEN VARCHAR(500) NOT NULL,"
                + "ROUNDTRIPTIME  BIGINT(19) NOT NULL,"
                + "TRANSID  BIGINT(19) NOT NULL,"
                + "CONID  BIGINT(19) NOT NULL,"
                + "APPNAME VARCHAR(500) NOT NULL,"
                + "INDEX(UID))" +"TYPE =MyISAM DELAY_KEY_WRITE=1";
        return createTbl;
    }

    public String getAppFlowTempCreateTableQuery(String tempTableName,LinkedHashMap tabls){
        Iterator rawtbls=tabls.keySet().iterator();
        // Builds a MERGE table with the same column layout, spanning the given raw tables.
        // INSERT_METHOD=LAST sends inserts into the last table listed. Keys A,B,C give
        // "UNION=(A,B,C)". An empty map makes the final next throw NoSuchElementException to the
        // caller.
        String TempCreateTbl = "CREATE TABLE IF NOT EXISTS "+tempTableName+" ("
                + "UID BIGINT(64) NOT NULL default '0',"
                + "HTTPREQURL VARCHAR(500) NOT NULL,"
                + "HTTPREQHOST VARCHAR(500) NOT NULL,"
                + "HTTPREQUSER VARCHAR(500) NOT NULL,"
                + "HTTPRESLEN VARCHAR(500) NOT NULL,"
                + "ROUNDTRIPTIME  BIGINT(19) NOT NULL,"
                + "TRANSID  BIGINT(19) NOT NULL,"
                + "CONID  BIGINT(19) NOT NULL,"
                + "APPNAME VARCHAR(500) NOT NULL,"
                + "INDEX(UID))"
                + "INSERT_METHOD=LAST TYPE=MERGE UNION=(";
         for(int cntr=tabls.size();rawtbls.hasNext()&&cntr>1;cntr--)
         {
        TempCreateTbl=TempCreateTbl+rawtbls.next()+",";
         }
         TempCreateTbl=TempCreateTbl+rawtbls.next()+")";
        return TempCreateTbl;
    }

    public String getAppFlowDropQuery(String tempTableName)
    {
        return "drop table if exists "+tempTableName;
    }

//    AppFlow Meta Table Delete Query
    public String getAppFlowDeleteQuery(String tempTableName)
    {
        // Removes the APPFLOW_MetaTable row that records the given lookup table name.
        return "delete from APPFLOW_MetaTable where LOOKUP_TABLENAME = '"+tempTableName+"'";
    }

    public String dateFormat(String timeColumn)
    {
        String format="";
        // DATE_FORMAT with %Y-%m-%d yields day text such as 2000-01-31.
        format="DATE_FORMAT(" + timeColumn + ",'%Y-%m-%d')";
        return format;
    }

    public String getLimitPrefix(int stRow,int enRow){
        return "";
    }

    public String getLimitSuffix(int stRow,int enRow){
        if(enRow<0){
            return "";
        }
        // MySQL's LIMIT takes offset then count. stRow 20 and enRow 10 give "LIMIT 20 , 10", which
        // skips 20 rows and returns 10. A negative enRow disables the limit.
        return "LIMIT "+stRow +" , " +enRow;
    }

    public String getWholeAppQry(String entityname,String entity,String appflowTbl,String rawTable,String stTime,String edTime,String whereClauseIfnames,String groupByField)
    {

        // Uses MySQL's own INET_NTOA function by name, where the subclasses use
        // NetFlowUtil.INET_NTOA.
        entityname = "INET_NTOA(" + entityname + ")";
        String qry = "";
        // NONE returns one row per address pair, application, protocol, URL and name. The other
        // two values collapse to URL or to application name. Each shape is ordered by summed
        // octets, largest first. Unmatched values give "".
        if(groupByField.equalsIgnoreCase("NONE")){
            qry = "select INET_NTOA(SRC_ADDR_ID) as cola,INET_NTOA(DST_ADDR_ID) as colb,APP_ID as colc,PROT_ID as cold,SUM(OCTETS) as n,HTTPREQURL as colg,SUM(PACKETS) m,APPNAME as colh, AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by cola,colb,colc,cold,colg,colh order by n desc";
        }else if(groupByField.equalsIgnoreCase("HTTPREQURL")){
            qry = "select HTTPREQURL as colg,SUM(OCTETS) as n,SUM(PACKETS) m, AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by colg order by n desc";
        }else if(groupByField.equalsIgnoreCase("APPNAME")){
            qry = "select APPNAME as colh,SUM(OCTETS) as n,SUM(PACKETS) m,AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by colh order by n desc";
        }
	return qry;
    }


    public String getIfIndexWhereClause(Vector ifVect,String isIn){
        String ifInOutString=null;
        StringBuilder ifString=new StringBuilder();
        int totalInterfaces=ifVect.size();
        // Each ID is wrapped in quotes, with a comma after all but the last. ["5"] with isIn
        // "false" gives " DST_IF in ('5') ".
        for (int i = 0; i < totalInterfaces; i++) {
            ifString.append("'");
            String interfaceID=(String)ifVect.get(i);
            ifString.append(interfaceID);
            ifString.append("'");
            if(i!=totalInterfaces-1)
            {
                ifString.append(",");
            }
        }
        if(isIn.equalsIgnoreCase("true")){
            ifInOutString= " SRC_IF in ("+ifString+") ";
        }else{
            ifInOutString= " DST_IF in ("+ifString+") ";
        }
        return ifInOutString;
    }


    public String getTotalQuery(String entityname,String entity,String rawTable,String appTable,String stTime,String edTime,String ifindexstr){
    String totalQuery = "";
    entityname ="INET_NTOA("+entityname+")";
        // Returns one row with the summed octets for the entity in the time range, which the
        // report can use as its total.
        totalQuery = "select  SUM(OCTETS) from " + appTable + " as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+ifindexstr+" and "+entityname+" = '"+entity+"';";
        return totalQuery;

    }

    public void reinitAppFlowInstanceForVW(){
        // Clearing the cached generator makes the next getInstance check isVWDB and dbType again.
        singletonInst=null;
    }


}
