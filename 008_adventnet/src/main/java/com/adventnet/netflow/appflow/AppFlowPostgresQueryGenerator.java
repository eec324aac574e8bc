/*
 * Gives the PostgreSQL forms of the app-flow statements declared in AppFlowQueryGenerator. These
 * are an unguarded create of the per-router app-flow table plus its UID index, a view that unions
 * raw tables, a DROP VIEW IF EXISTS, to_char date formatting, and LIMIT/OFFSET paging. The report
 * queries join an app-flow table to a raw flow table on UID. Table names, times and filters are
 * pasted into the SQL text as given. getLimitPrefix is inherited and returns an empty string. The
 * protected constructor is used by AppFlowQueryGenerator.getInstance when dbType is POSTGRES.
 */
package com.adventnet.netflow.appflow;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * It Generates Querys of AppFlow
 *
 */
public class AppFlowPostgresQueryGenerator extends AppFlowQueryGenerator
{

    protected String limit10Prefix=" Top 10 ";

    protected String limit10Suffix="";

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    protected AppFlowPostgresQueryGenerator()
    {
    }

    public String getAppFlowCreateTableQuery(String newTblName)
    {
      // Two statements separated by semicolons. There is no existence check, so running it on an
      // existing table fails at the CREATE TABLE.
      String createTbl = " CREATE TABLE " + newTblName + " ("
                + "UID BIGINT NOT NULL default '0',"
                + "HTTPREQURL VARCHAR(500) NOT NULL,"
                + "HTTPREQHOST VARCHAR(500) NOT NULL,"
                + "HTTPREQUSER VARCHAR(500) NOT NULL,"
                + "HTTPRESLEN VARCHAR(500) NOT NULL,"
                + "ROUNDTRIPTIME  BIGINT NOT NULL,"
                + "TRANSID  BIGINT NOT NULL,"
                + "CONID  BIGINT NOT NULL,"
                + "APPNAME VARCHAR(500) NOT NULL );"
                + " CREATE INDEX " + newTblName + "_IDX0 ON " + newTblName + " (UID);";
        return createTbl;
    }

    public String getAppFlowTempCreateTableQuery(String tempTableName,LinkedHashMap tabls)
    {
        Iterator rawtbls=tabls.keySet().iterator();
        StringBuilder createTbl = new StringBuilder();
        try {
            String dropQuery="DROP VIEW IF  EXISTS "+tempTableName;
            createTbl.append(" CREATE VIEW ").append(tempTableName)
                    .append(" AS ");
         // Stops one key short so the last table is added without a trailing UNION ALL. Keys A,B
         // give " CREATE VIEW v AS  SELECT * FROM A UNION ALL  SELECT * FROM B". An empty map
         // makes next throw, which is printed, and " CREATE VIEW v AS " is returned.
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
        return "DROP VIEW IF  EXISTS "+tempTableName;
    }

    public String getLimitSuffix(int stRow,int enRow) {
        if(enRow<0) {
            return "";
        }
        // stRow 20 and enRow 10 give "LIMIT 10 OFFSET 20", which skips 20 rows and returns the
        // next 10. A negative enRow means no limit.
        return "LIMIT "+enRow +" OFFSET " +stRow;
    }

    public String dateFormat(String timeColumn)
    {
        String format="";
        // Formats the column as YYYY-MM-DD text so day values compare and sort as strings.
        format="to_char(" + timeColumn + ",text 'YYYY-MM-DD')";
        return format;
    }

    public String getWholeAppQry(String entityname,String entity,String appflowTbl,String rawTable,String stTime,String edTime,String whereClauseIfnames,String groupByField)
    {
	String qry = "";
	entityname =NetFlowUtil.INET_NTOA+"("+entityname+")";

        // NONE keeps every address, application, protocol, URL and name column, grouping by their
        // output aliases. HTTPREQURL and APPNAME collapse to one row per URL or per name. Any
        // other value returns an empty string.
        if(groupByField.equalsIgnoreCase("NONE")){
            qry = "select " + NetFlowUtil.INET_NTOA+"(SRC_ADDR_ID) as cola,"+NetFlowUtil.INET_NTOA+"(DST_ADDR_ID) as colb,APP_ID as colc,PROT_ID as cold,SUM(OCTETS) as n,HTTPREQURL as colg,SUM(PACKETS) as m,APPNAME as colh,AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by cola,colb,colc,cold,colg,colh order by n desc ";
        }else if(groupByField.equalsIgnoreCase("HTTPREQURL")){
            qry = "select HTTPREQURL as colg,SUM(OCTETS) as n,SUM(PACKETS) m, AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by colg order by n desc";
        }else if(groupByField.equalsIgnoreCase("APPNAME")){
            qry = "select APPNAME as colh,SUM(OCTETS) as n,SUM(PACKETS) m,AVG(ROUNDTRIPTIME) as o from " + appflowTbl + "  as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+whereClauseIfnames+" and "+entityname+" = '"+entity+"' group by colh order by n desc";
        }
	return qry;
    }


    /**
     * Quotes each interface ID and joins them with commas. ["3","7"] with isIn "true" gives "
     * SRC_IF in ('3','7') ", and any other isIn uses DST_IF. An empty vector gives an empty in ()
     * list.
     */
    public String getIfIndexWhereClause(Vector ifVect,String isIn)
    {
        String ifInOutString=null;
        StringBuilder ifString=new StringBuilder();
        int totalInterfaces=ifVect.size();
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
        if(isIn.equalsIgnoreCase("true"))
        {
            ifInOutString= " SRC_IF in ("+ifString+") ";
        }else{
            ifInOutString= " DST_IF in ("+ifString+") ";
        }
        return ifInOutString;
    }

    public String getTotalQuery(String entityname,String entity,String rawTable,String appTable,String stTime,String edTime,String ifindexstr)
    {
	String totalQuery = "";
	// The entity column goes through NetFlowUtil.INET_NTOA, and ifindexstr is expected to be a
	// ready clause such as the one from getIfIndexWhereClause.
	entityname =NetFlowUtil.INET_NTOA+"("+entityname+")";
        totalQuery = "select  SUM(OCTETS) from " + appTable + " as A join " + rawTable + " as B on A.UID=B.UID where B.COLLECTION_TIME>='"+stTime+"' and B.COLLECTION_TIME <'"+edTime+"' and "+ifindexstr+" and "+entityname+" = '"+entity+"';";
        return totalQuery;
    }

}
