/*
 * Supplies the VW database dialect of the URL statistics queries. The view text matches the
 * parent's. The report groups by http_host directly and pages with OFFSET ... FETCH NEXT instead
 * of LIMIT ... OFFSET.
 */
package com.adventnet.netflow.avc.urlstats;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class UrlStatsVWQueryGenerator extends UrlStatsQueryGenerator
{

    protected UrlStatsVWQueryGenerator()
    {
        super();
    }

    /**
     * Builds the same UNION ALL view text as the parent and only returns it; nothing is run here.
     */
    @Override
    public String getURLTempCreateTableQuery(String tempTableName, LinkedHashMap tabls)
    {
        StringBuffer createTbl = new StringBuffer();
        Iterator rawtbls = tabls.keySet().iterator();
        try
        {
            String dropQuery = "DROP VIEW IF EXISTS " + tempTableName;
            createTbl.append(" CREATE VIEW " + tempTableName + " AS ");

            for (int cntr = tabls.size(); rawtbls.hasNext() && cntr > 1; --cntr)
            {
                createTbl.append(" SELECT * FROM " );
                createTbl.append(rawtbls.next());
                createTbl.append(" UNION ALL " );
            }
            createTbl.append(" SELECT * FROM " + rawtbls.next());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return createTbl.toString();
    }
    
    /**
     * Uses the same filter as the parent; only the grouping and paging syntax differ.
     */
    @Override
    public String urlReportQuery(String app, String rawTable, String urlTable,String sTime, String eTime, String iI, boolean isBus, int startRow, int endRow,String ifGrp)
    {
	StringBuilder urlQry = new StringBuilder();
        urlQry.append("select SUM(octets) as n, SUM(packets) as p, http_host as cola, sum(new_connections) as colb");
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
        urlQry.append("' group by (http_host) ");
        urlQry.append(" order by n desc ");
        urlQry.append(getLimitSuffix(startRow, endRow));
        
        return urlQry.toString();
    }
    
    /**
     * A negative enRow means no paging, so every row is returned. Otherwise enRow is a row count:
     * stRow 20 and enRow 10 give OFFSET 20 fetch next 10 rows only, which is the 21st to 30th
     * rows.
     */
    public String getLimitSuffix(int stRow,int enRow)
    {
        if(enRow < 0)
        {
            return "";
        }
        return "OFFSET "+stRow+" fetch next "+enRow + " rows only";
    }

    /**
     * Doubles single quotes as the parent does; the parent's helper is private and cannot be used
     * here.
     */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }
    
}
