package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PostgreSQL dialect: dates are formatted with to_char instead of DATE_FORMAT, integer casts go
 * to BIGINT, and a page is "LIMIT count OFFSET start". Everything else is the base class's SQL.
 */
public class IpslaPostgresQueryGenerator extends IpslaQueryGenerator {

    protected IpslaPostgresQueryGenerator() {}

    @Override
    public String getAllHopsInPaths(String rttTable, String totalStatsTable, Long eachPathId, String minTime, String maxTime) {
        String criteria = "";
        if(minTime != null && !minTime.equals("")) {
            criteria = " and "+rttTable+".COLLECTIONTIME >= '"+escapeLiteral(minTime)+"' and "+rttTable+".COLLECTIONTIME <= '"+escapeLiteral(maxTime)+"' ";
        }
        // One row per hop level of the path, in path order, as in the base query.
        return "SELECT PathHop.LEVEL,MIN(HopAddress.IPADDRESS) as IPADDRESS,MAX("+rttTable+".AVERAGE) as AVERAGE,"
                +"CAST(SUM("+totalStatsTable+".TOTALATTEMPTS) AS BIGINT) as TOTALATTEMPTS,"
                +"CAST(SUM("+totalStatsTable+".TOTALCOMPLETIONS) AS BIGINT) as TOTALCOMPLETIONS,"
                +"CAST(MAX("+totalStatsTable+".TOTALERRORS) AS BIGINT) as TOTALERRORS,"
                +"CAST(MAX("+totalStatsTable+".TOTALOVERTHRESHOLD) AS BIGINT) as TOTALOVERTHRESHOLD FROM PathHop "
                +"INNER JOIN HopAddress ON PathHop.HOP_ID=HopAddress.HOP_ID "
                +"INNER JOIN "+rttTable+" ON PathHop.PATHECHO_ID= "+rttTable+".PROBE_ID "
                +"INNER JOIN "+totalStatsTable+" ON ("+rttTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID) and ("
                +rttTable+".COLLECTIONTIME = "+totalStatsTable+".COLLECTIONTIME) "
                +"WHERE (PathHop.PATH_ID = "+eachPathId+criteria+" ) GROUP BY PathHop.PATH_ID,PathHop.LEVEL ORDER BY PathHop.LEVEL";
    }

    private static String escapeLiteral(String value) {
        // PostgreSQL takes backslashes literally in standard strings; only quotes are doubled.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * DATE gives the day as a timestamp at midnight (it is stored in COLLECTIONTIME columns),
     * NUMERIC_MONTH the month as an integer; any other pattern an empty string.
     */
    @Override
    public String dateFormat(String timeColumn, int pattern) {
        switch (pattern) {
        case DATE:
            return "date_trunc('day',"+timeColumn+")";
        case NUMERIC_MONTH:
            return "CAST(EXTRACT(MONTH FROM "+timeColumn+") AS INTEGER)";
        default:
            return "";
        }
    }

    @Override
    public String getDateFormatFull(String timeColumn, int timeUnit) {
        String format;
        if (timeUnit == 7) {
            format = "DD Mon, YYYY  Dy";
        } else if (timeUnit == 5) {
            format = "DD-MM-YYYY";
        } else if (timeUnit == 2) {
            format = "Mon, YYYY";
        } else {
            format = "DD-MM-YYYY HH24:MI:SS";
        }
        return "to_char("+timeColumn+",'"+format+"')";
    }

    @Override
    public String getDateFormat(String table, String timeColumn, int timeUnit) {
        String format;
        if (timeUnit == 11 || timeUnit == 10) {
            format = "HH24";
        } else if (timeUnit == 7) {
            format = "Dy";
        } else if (timeUnit == 5) {
            format = "DD";
        } else if (timeUnit == 2) {
            format = "Mon";
        } else {
            return null;
        }
        return "to_char("+timeColumn+",'"+format+"')";
    }

    @Override
    public String getTZGroupByExpression(String addDateStr, int timeUnit) {
        String format;
        if (timeUnit == 11 || timeUnit == 10) {
            format = "HH24";
        } else if (timeUnit == 7 || timeUnit == 5) {
            format = "YY-MM-DD";
        } else if (timeUnit == 2) {
            format = "MM";
        } else {
            return null;
        }
        return "to_char(("+addDateStr+"),'"+format+"')";
    }

    @Override
    public String getGroupByExpression(String table, String timeColumn, int timeUnit, String timeZone) {
        String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table+"."+timeColumn, NetFlowUtil.dbType, timeZone);
        if (timeUnit == 11 || timeUnit == 10) {
            return "to_char("+offSetCol+",'HH24')";
        } else if (timeUnit == 7 || timeUnit == 5) {
            return "to_char("+offSetCol+",'YY-MM-DD')";
        } else if (timeUnit == 12) {
            return " "+offSetCol+" ";
        }
        return null;
    }

    /**
     * Pages start at 1, and -1 in either argument means no limit: page 3 with length 25 gives
     * "LIMIT 25 OFFSET 50".
     */
    @Override
    public String getLimitSuffix(int pageNumber, int pageLength) {
        if (pageNumber == -1 || pageLength == -1) {
            return "";
        }
        return "LIMIT "+pageLength+" OFFSET "+((pageNumber - 1) * pageLength);
    }

    /**
     * Counts the rows of the query without its last ORDER BY and what follows it (the row
     * limit), so grouped queries of any number of group columns are counted as one row per
     * group. Like the base class, a query without ORDER BY gives null.
     */
    @Override
    public String getTotalRowCountQry(String qry) {
        Matcher matcher = Pattern.compile("\\s+order\\s+by\\s", Pattern.CASE_INSENSITIVE).matcher(qry);
        int orderBy = -1;
        while (matcher.find()) {
            orderBy = matcher.start();
        }
        if (orderBy < 0) {
            return null;
        }
        return "select COUNT(*) as totalRows from ("+qry.substring(0, orderBy)+") as T1;";
    }
}
