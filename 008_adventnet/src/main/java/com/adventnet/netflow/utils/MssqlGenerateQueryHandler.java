/*
 * Each report query of the parent is built as MySQL text and rewritten before it is returned.
 * toDialect does plain substring replacements and then turns MySQL paging into OFFSET/FETCH. For
 * the top-ten and conversation queries, groupedColumns then wraps ungrouped select columns in MIN,
 * working on text that toDialect has already translated. The Vector results carry the query in
 * element 0, which is rewritten in place. addLANWANReportWhereQuery writes its LAN/WAN filter with
 * the same address fragments.
 */
package com.adventnet.netflow.utils;

import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The report queries for every database but MySQL (PostgreSQL, MSSQL): the queries of
 * GenerateQueryHandler with the MySQL-only parts put in the form of the database in use, through
 * the fragments NetFlowUtil.setDBParameters sets for it (address and network columns, DSCP, high
 * priority) and standard paging.
 */
public class MssqlGenerateQueryHandler extends GenerateQueryHandler
{
    /**
     * Read once when the class loads. Any other dbType value, including none, picks the PostgreSQL
     * forms, and a later change of the property has no effect.
     */
    private static final boolean isMssql = "mssql".equals(System.getProperty("dbType"));

    /**
     * For example "INET_NTOA(SRC_ADDR_ID) ... HOUR(COLLECTION_TIME) >= 9 ... order by n desc
     * limit 0 , 11" becomes, on PostgreSQL, "(SRC_ADDR_ID) ... EXTRACT(HOUR FROM COLLECTION_TIME)
     * >= 9 ... order by n desc offset 0 rows fetch next 11 rows only".
     */
    private String toDialect(String query)
    {
        // A null query is passed back as null.
        if (query == null)
        {
            return null;
        }
        // The order of these replacements matters. The two full network expressions must go before
        // the generic "INET_NTOA(" rule, which would otherwise rewrite their prefix so they no
        // longer match. Likewise " INET_ATON('" goes before "INET_ATON('" so that the leading
        // space is consumed too.
        query = query.replace("INET_NTOA(SRC_ADDR_ID&(0xFFFFFFFF<<(32-SRC_MASK)))", NetFlowUtil.srcNetworkCri)
                .replace("INET_NTOA(DST_ADDR_ID&(0xFFFFFFFF<<(32-DST_MASK)))", NetFlowUtil.dstNetworkCri)
                .replace("INET_NTOA(", NetFlowUtil.INET_NTOA + "(")
                .replace(" INET_ATON('", NetFlowUtil.inet_AtoN)
                .replace("INET_ATON('", NetFlowUtil.inet_AtoN)
                .replace("HIGH_PRIORITY", NetFlowUtil.highPriority)
                .replace("TOS>>2", NetFlowUtil.dscpQueryCrit)
                .replace("HOUR(COLLECTION_TIME)", isMssql ? "DATEPART(hour,COLLECTION_TIME)" : "EXTRACT(HOUR FROM COLLECTION_TIME)")
                .replace("DAYOFWEEK(COLLECTION_TIME)", isMssql ? "DATEPART(dw,COLLECTION_TIME)" : "(EXTRACT(DOW FROM COLLECTION_TIME)+1)");
        // A case-insensitive match keeps MySQL's offset-then-count order. For example "LIMIT 20 ,
        // 10" becomes "offset 20 rows fetch next 10 rows only", that is rows 21 to 30.
        return query.replaceAll("(?i)limit\\s+(\\d+)\\s*,\\s*(\\d+)", "offset $1 rows fetch next $2 rows only");
    }

    /**
     * MySQL lets a grouped query show columns it does not group by (the value of any row of the
     * group); the other databases take one value of the group explicitly. For example "select
     * SUM(OCTETS) as n, ApplicationNames.APP_NAME as COLA, ApplicationNames.PORT as COLB from ...
     * group by COLA" becomes "... MIN(ApplicationNames.PORT) as COLB ...".
     */
    private String groupedColumns(String query)
    {
        String lower = query.toLowerCase();
        int select = lower.indexOf("select ");
        // The last " group by " is taken, while select is the first "select ", so the outer select
        // list is the one rewritten.
        int groupBy = lower.lastIndexOf(" group by ");
        if (select < 0 || groupBy < 0)
        {
            return query;
        }
        int from = -1;
        // Paren depth skips a " from " inside a function. After toDialect, "EXTRACT(HOUR FROM
        // COLLECTION_TIME)" contains one at depth 1, and only a depth-0 match ends the select
        // list.
        for (int i = select, depth = 0; i < groupBy && from < 0; i++)
        {
            char c = lower.charAt(i);
            depth += (c == '(') ? 1 : (c == ')') ? -1 : 0;
            if (depth == 0 && lower.startsWith(" from ", i))
            {
                from = i;
            }
        }
        if (from < 0)
        {
            return query;
        }
        // The 10 skips " group by ". The list is cut at the first order by, limit, offset or ")"
        // so a grouped subquery stops at its closing paren; for "group by cola order by n" it
        // gives {"cola"}.
        String groupList = lower.substring(groupBy + 10).split(" order by | limit | offset |\\)")[0];
        java.util.Set grouped = new java.util.HashSet();
        String[] groups = groupList.split(",");
        for (int i = 0; i < groups.length; i++)
        {
            grouped.add(groups[i].trim());
        }
        StringBuilder columns = new StringBuilder();
        int start = select + 7;
        for (int i = start, depth = 0; i <= from; i++)
        {
            char c = (i < from) ? query.charAt(i) : ',';
            depth += (c == '(') ? 1 : (c == ')') ? -1 : 0;
            if (c == ',' && depth == 0)
            {
                String column = query.substring(start, i);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)^(\\s*)(.*\\S)(\\s+as\\s+)(\\w+)(\\s*)$").matcher(column);
                // A column is wrapped only when it has an "as alias" whose alias is not grouped
                // and its expression is not an aggregate, a number or a quoted literal. A column
                // without an alias is left unchanged.
                if (m.matches() && !grouped.contains(m.group(4).toLowerCase()) && !m.group(2).matches("(?is)(sum|count|max|min|avg)\\s*\\(.*|-?[0-9.]+|'[^']*'"))
                {
                    column = m.group(1) + "MIN(" + m.group(2) + ")" + m.group(3) + m.group(4) + m.group(5);
                }
                columns.append(column).append(i < from ? "," : "");
                start = i + 1;
            }
        }
        // The text before the list ("select ") and from " from " on is kept as it was, original
        // case included.
        return query.substring(0, select + 7) + columns + query.substring(from);
    }

    /**
     * Only a String in element 0 is translated; the same Vector is changed in place and returned.
     */
    private Vector toDialect(Vector queryGen)
    {
        if (queryGen != null && !queryGen.isEmpty() && queryGen.get(0) instanceof String)
        {
            queryGen.set(0, toDialect((String) queryGen.get(0)));
        }
        return queryGen;
    }

    @Override
    public String generateTopTenQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isTShoot, ArrayList crit, boolean isBuss, String logicOp, boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash)
    {
        // groupedColumns runs after toDialect, so its " from " search sees the translated
        // functions; only the top-ten and conversation queries get the MIN wrapping.
        return groupedColumns(toDialect(super.generateTopTenQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, buildNo, highPri, isTShoot, crit, isBuss, logicOp, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash)));
    }

    @Override
    public String generateTopGroupQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isBuss)
    {
        // Group queries get only the dialect rewrite, with no MIN wrapping.
        return toDialect(super.generateTopGroupQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, buildNo, highPri, isBuss));
    }

    @Override
    public String generateConversationQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String whereStr, String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, String highPri, boolean isBuss, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR)
    {
        return groupedColumns(toDialect(super.generateConversationQuery(tablePeriod, tab, inout, index, ipIsSrc, buildNo, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, highPri, isBuss, isDevice, stH, edH, queryFlag, isReportFilter, tZone, profHash, isNBAR)));
    }

    @Override
    public String generateConversationNetworkQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String whereStr, String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, String highPri, boolean isBuss, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash)
    {
        return groupedColumns(toDialect(super.generateConversationNetworkQuery(tablePeriod, tab, inout, index, ipIsSrc, buildNo, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, highPri, isBuss, stH, edH, queryFlag, isReportFilter, tZone, profHash)));
    }

    @Override
    public String generateGroupConversationQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String grpString, int startRow, int endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, String highPri, boolean isBuss, String agID)
    {
        return toDialect(super.generateGroupConversationQuery(tablePeriod, tab, inout, index, ipIsSrc, buildNo, grpString, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, highPri, isBuss, agID));
    }

    @Override
    public String criteriaQuery(ArrayList crit, String tab, String logicOp)
    {
        // Works on a bare criteria fragment as well, since every rewrite is a substring
        // replacement.
        return toDialect(super.criteriaQuery(crit, tab, logicOp));
    }

    @Override
    public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, int thres, String sortField, String sortBy) throws NetFlowClientException
    {
        return toDialect(super.generateCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot, thres, sortField, sortBy));
    }

    @Override
    public Vector generateCRepQuery(long sTime, long eTime, String iI, String inOut, String tab, int buildNo, String highPri, String groupBy, ArrayList crit, boolean isBuss, int thresholdID) throws NetFlowClientException
    {
        return toDialect(super.generateCRepQuery(sTime, eTime, iI, inOut, tab, buildNo, highPri, groupBy, crit, isBuss, thresholdID));
    }

    @Override
    public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, int stH, int edH, String tZone) throws Exception
    {
        return toDialect(super.generateScheduleQuery(sTime, eTime, type, iID, isIPGroup, tName, highPri, cri, logicOp, queryFlag, stH, edH, tZone));
    }

    @Override
    public Vector generateNBAQuery(long sTime, long eTime, String rId, String queryUrl, int startRow, int endRow, int tSort, String tab, String highPri, String groupBy) throws NetFlowClientException
    {
        return toDialect(super.generateNBAQuery(sTime, eTime, rId, queryUrl, startRow, endRow, tSort, tab, highPri, groupBy));
    }

    /**
     * Appends " and (...)" keeping the flows whose address in srcCol or (logicOp) dstCol is a LAN
     * address, or " and not (...)" for WAN when isLan is false. LAN addresses are the private
     * ranges and the LAN addresses set for the device (LANIPAddress, LANIPNetwork, LANIPRange).
     * alias prefixes the column names (for example "A.").
     */
    public void addLANWANReportWhereQuery(StringBuffer query, String srcCol, String dstCol, boolean isLan, int devID, String alias, String logicOp)
    {
        // The base pattern for the private ranges; {0} marks where MessageFormat puts the column.
        String lanPattern = NetFlowExtendedUtil.getHalfWhereQueryForLANWANReport(-1);
        // MessageFormat treats a single quote as a quote mark, so each quote is doubled here and
        // the "''" appended below also comes out as one literal quote after formatting.
        String aton = NetFlowUtil.inet_AtoN.replace("'", "''");
        // Each entry is one LAN range of the device, keyed by its first address as a Long, with
        // IPRangeMap.max as its last address.
        for (Iterator iter = DBQueryUtil.getInstance().getLanIPData(devID).entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry range = (Map.Entry) iter.next();
            lanPattern += " or {0} between " + aton + VWUtil.toIPAddr((Long) range.getKey()) + "'') and "
                    + aton + VWUtil.toIPAddr(((IPRangeMap) range.getValue()).max) + "'')";
        }
        // The whole test is negated for WAN, so a WAN report keeps flows whose addresses match no
        // LAN pattern under logicOp.
        query.append(isLan ? " and (" : " and not (");
        // The same pattern is formatted once per column. For example alias "A.", logicOp "or" and
        // isLan true give " and ((…A.src…) or (…A.dst…))".
        query.append("(").append(MessageFormat.format(lanPattern, alias + srcCol)).append(") ").append(logicOp);
        query.append(" (").append(MessageFormat.format(lanPattern, alias + dstCol)).append("))");
    }
}
