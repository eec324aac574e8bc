package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Holds no per-instance fields, so one instance can serve any number of calls; timestamps come
 * from the ReportDetailsUtil singleton, and the lookups this class runs itself go through the
 * DBQueryUtil singleton.
 */
public class GenerateQueryHandler
{
    /**
     * Each builder logs its finished query at FINER, so the SQL appears in the log only when this
     * logger is set to FINER or a finer level.
     */
    private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");
	/**
	 * Public, static and mutable, so a change affects every instance and thread. When true,
	 * generateCustomQuery leaves the TOS and TCP_FLAGS columns out of its raw-table select list,
	 * reports two fewer columns (10 instead of 12, or 8 instead of 10) and drops COLF from its
	 * default group by.
	 */
	public static boolean oldRawCheck = false;

    /**
     * Fetches the singleton on each call rather than keeping it in a field.
     */
    private ReportDetailsUtil getUtil()
    {
        return ReportDetailsUtil.getInstance();
    }

    /**
     * A collection time as a quoted SQL literal.
     */
    private String timeStamp(long ms)
    {
        // Every time bound in this class passes through here; the text between the quotes is
        // whatever ReportDetailsUtil.getTimeStamp formats for the millisecond value, and the
        // quotes turn it into a SQL string literal for the comparisons on COLLECTION_TIME.
        return "'" + getUtil().getTimeStamp(ms) + "'";
    }

    /**
     * Prepares a value for placement inside a single-quoted SQL literal by doubling backslashes
     * and then single quotes, so a\'b becomes a\\''b. A null stays null, and StringBuffer.append
     * then writes the four letters null into the query.
     */
    private static String escapeSql(String value)
    {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns one top-N select whose first column n is SUM(OCTETS) and whose COLA and COLB (plus
     * COLC for some shapes) name the ranked item; type picks the shape, tNames is the one table
     * read, inout is the column matched against index, and buildNo decides which columns the table
     * can supply. Limits use MySQL LIMIT offset, count, so endRow is a row count: startRow 20 and
     * endRow 10 give rows 21 to 30.
     */
    public String generateTopTenQuery(String type,
                                      String tNames,
                                      String inout,
                                      String index,
                                      int startRow,
                                      int endRow,
                                      long fromTime,
                                      long toTime,
                                      boolean isIPGroup,
                                      String ipIsSrc,
                                      String srcDstNode,
                                      String tablePeriod,
                                      int buildNo, String highPri, boolean isTShoot, ArrayList crit, boolean isBuss, String logicOp, boolean queryFlag, int stH, int edH, boolean isDscpApp,
                                      boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash)
    {
        StringBuffer query = new StringBuffer();
        String srcNetwork = "INET_NTOA(SRC_ADDR_ID&(0xFFFFFFFF<<(32-SRC_MASK)))";
        String dstNetwork = "INET_NTOA(DST_ADDR_ID&(0xFFFFFFFF<<(32-DST_MASK)))";
        // DSCP is the top six bits of the TOS byte, hence the shift by two: TOS 184 gives 46. The
        // Tos types keep the whole byte.
        String dscpTos = "TOS>>2";
        String srcMask = "SRC_MASK";
        String dstMask = "DST_MASK";
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))
            dscpTos = "TOS";
        // Tables tagged with a build below 6100, other than 4010, get the constant -883 in place
        // of the TOS expression, so no TOS column is read from them while the aliases stay in
        // place. Example: build 6000 selects -883, while builds 4010 and 6100 select TOS>>2.
        if (buildNo < 6100 && buildNo != 4010)
        {
            dscpTos = "-883";
        }
        // Below 7001, again apart from 4010, the network address and mask expressions become
        // constants as well, so a build-6500 table still reports DSCP but not networks.
        if (buildNo < 7001 && buildNo != 4010)
        {
            srcNetwork = "'883.883.883.883'";
            dstNetwork = "'883.883.883.883'";
            srcMask = "-883";
            dstMask = "-883";
        }
        query.append(" select ");
        // highPri lands between the select keyword and the first column; the neighbouring
        // fragments bring their own spaces, so an empty string is valid, and unionTopTenTblQuery
        // passes one when it unions several tables.
        query.append(highPri);
        // Lower-cased copy used for the case-insensitive conv prefix tests further down.
        String tNa = tNames.toLowerCase();
        String res1 = "";
        // Criteria are turned into SQL only for a non-empty list, and a null logicOp becomes empty
        // so criteriaQuery can append it. Otherwise res1 keeps its empty start value;
        // criteriaQuery returns text and never null, so res1 is a string from here on.
        if (crit != null && crit.size() > 0)
        {
            if (logicOp == null)
                logicOp = "";
            res1 = criteriaQuery(crit, tNames, logicOp);
        }
        // Protocol ranking: both label columns carry the protocol name, reached from the flow's
        // APP_ID through ApplicationNames.PROT_ID, and the where clause is left open with and so
        // the interface filter can follow.
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
        {
            query.append(" SUM(OCTETS) as n, ProtocolMap.PROTOCOLNAME as COLA, ProtocolMap.PROTOCOLNAME as COLB from ProtocolMap, ApplicationNames, ");
            query.append(tNames);
            query.append(" where ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ApplicationNames.APP_ID = ");
            query.append(tNames);
            query.append(".APP_ID and ");
        }
        else if ((!isTShoot && (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT"))))
        {
            query.append(" SUM(OCTETS) as n, ApplicationNames.APP_NAME as COLA, ApplicationNames.PORT as COLB from ApplicationNames INNER JOIN ");
            query.append(tNames);
            query.append(" ON ");
            query.append(tNames);
            query.append(".APP_ID = ApplicationNames.APP_ID where ");
        }
        else if ((type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")))
        {
            query.append(" SUM(OCTETS) as n, ApplicationNames.APP_NAME as COLA, ");
            query.append("INET_NTOA(");
            query.append(srcDstNode);
            query.append(") AS COLB, INET_NTOA(");
            query.append(srcDstNode);
            query.append(") AS COLC from ");
            query.append(tNames);
            query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
            query.append(tNames);
            query.append(".APP_ID and ");
        }
        else
        {
            // DSCP and TOS ranking. COLA is the code; when isDscpApp is false the same expression
            // is written again and aliased COLB below, and when it is true COLB is the application
            // name from the isDscpApp branch, giving for example SUM(OCTETS) as n, TOS>>2 AS COLA,
            // ApplicationNames.APP_NAME as COLB.
            if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT"))
            {
                query.append(" SUM(OCTETS) as n, ");
                query.append(dscpTos);
                query.append(" AS COLA, ");
                if (!isDscpApp)
                {
                    query.append(dscpTos);
                }
            }
            else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT"))
            {
                query.append(" SUM(OCTETS) as n, ");
                query.append(srcNetwork);
                query.append(" AS COLA, (");
                query.append(srcMask);
                query.append(")");
            }
            else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))
            {
                query.append(" SUM(OCTETS) as n, ");
                query.append(dstNetwork);
                query.append(" AS COLA, (");
                query.append(dstMask);
                query.append(")");
            }
            else
            {
                // The remaining types, such as the source and destination rankings, rank
                // addresses: COLA and COLB are both the dotted form of srcDstNode.
                query.append(" SUM(OCTETS) as n, INET_NTOA(");
                query.append(srcDstNode);
                query.append(") AS COLA, INET_NTOA(");
                query.append(srcDstNode);
                query.append(")");
            }
            // Finishes the select list for these shapes. When a criterion refers to APP_NAME,
            // ApplicationNames is joined so that column resolves, and the application name comes
            // out as COLC; otherwise only tNames is read.
            if (res1 != null && res1.indexOf("APP_NAME") != -1)
            {
                query.append(" AS COLB, ApplicationNames.APP_NAME as COLC from ");
                query.append(tNames);
                query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
                query.append(tNames);
                query.append(".APP_ID and ");
            }
            else if (isDscpApp)
            {
                query.append(" ApplicationNames.APP_NAME as COLB from ");
                query.append(tNames);
                query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
                query.append(tNames);
                query.append(".APP_ID and ");
            }
            else
            {
                query.append(" AS COLB from ");
                query.append(tNames);
                query.append(" where ");
            }
        }
        // The IS_SRC and IP_GROUP_ID condition replaces the interface filter only when isIPGroup
        // is set and the type is an address, network, DSCP or TOS ranking, or the table name
        // starts with conv; application and protocol rankings on other tables still compare inout
        // with index.
        if (isIPGroup && (type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT") || (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN") || (type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT"))) || (tNa.startsWith("conv") && isIPGroup)))
        {
            query.append(getIPGroupQueryForSrcDst(ipIsSrc, index));
        }
        else
        {
            // inout must end in a column name with no operator, since the equality or in-list is
            // appended right after it. Device lists take precedence: only isBuss without isDevice
            // reads BussDeviceMap, and index -1 with neither flag lists the interfaces of every
            // device. Example: both flags false and index 12 give inout = '12'. In the list branch
            // index must parse as an int, or parseInt throws NumberFormatException.
            query.append(inout);
            if (isBuss || isDevice || index.equals("-1"))
            {
                query.append(isDevice || !isBuss ? getQueryForDeviceList(Integer.parseInt(index)) : getQueryForBussView(Integer.parseInt(index)));
            }
            else
            {
                query.append(" = '");
                query.append(escapeSql(index));
                query.append("' ");
            }
            // Tables whose names start with conv, from build 4010 on, also hold IP-group rows;
            // interface-based rankings keep only the rows whose IP_GROUP_ID is null.
            if (tNa.startsWith("conv") && buildNo >= 4010)
            {
                query.append(" and IP_GROUP_ID is null ");
            }
        }
        // Troubleshooting rebuilds the criteria joined by OR whatever logicOp was given, so a flow
        // matching any one criterion is counted; the clause ends in and, which lets the time range
        // follow.
        if (isTShoot)
        {
            res1 = criteriaQuery(crit, tNames, "OR");
            if (res1 != null)
            {
                query.append(" and ");
                query.append(res1);
                query.append(" COLLECTION_TIME between ");
                query.append(timeStamp(fromTime));
                query.append(" and ");
                query.append(timeStamp(toTime));
            }
        }
        else
        {
            // With no criteria res1 is empty and the text reads and  COLLECTION_TIME between; with
            // criteria it reads and ( ... ) and COLLECTION_TIME between. BETWEEN includes both
            // bounds.
            if (res1 != null)
            {
                query.append(" and ");
                query.append(res1);
                query.append(" COLLECTION_TIME between ");
            }
            else
            {
                query.append(" and COLLECTION_TIME between ");
            }
            query.append(timeStamp(fromTime));
            query.append(" and ");
            query.append(timeStamp(toTime));
        }
        // Hour window: a start hour with end 0 runs up to midnight, so stH 18 and edH 0 give HOUR
        // >= 18 and HOUR < 24. Both zero add no hour filter; stH 0 with edH 6 keeps hours 0 to 5.
        if ((stH != 0) && (edH == 0))
        {
            edH = 24;
        }
        if ((stH != 0) || (edH != 0))
        {
            query.append(" and HOUR(COLLECTION_TIME) >= ");
            query.append(stH);
            query.append(" and HOUR(COLLECTION_TIME) < ");
            query.append(edH);
        }
        // MySQL DAYOFWEEK counts 1 as Sunday, so 2 to 6 keeps Monday to Friday.
        if (queryFlag)
        {
            query.append(" and");
            query.append(" DAYOFWEEK(COLLECTION_TIME) IN (2,3,4,5,6)");
        }
        // DSCP-by-application rows are grouped by code and application and sorted by code, with no
        // limit, so every pair in the range comes back.
        if (isDscpApp)
        {
            query.append(" group by COLA,COLB order by COLA  ");
        }
        else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))
        {
            query.append(" group by COLA, COLB order by n desc limit  ");
            query.append(startRow);
            query.append(" , ");
            query.append(endRow);
        }
        else
        {
            // Other shapes group by COLA and keep endRow rows after skipping startRow.
            query.append(" group by COLA order by n desc limit ");
            query.append(startRow);
            query.append(" , ");
            query.append(endRow);
        }
        nfLogger.finer("TopTen query from generateTopTenQuery : " + query.toString());
        return query.toString();
    }


    /**
     * Ranks application groups, or DSCP groups for the Dscp types, by total octets in the time
     * range. COLA is srcDstNode as given, with no INET_NTOA, and COLB is the constant -338. The
     * filter takes either one escaped index or a business view.
     */
    public String generateTopGroupQuery(String type,
                                        String tNames,
                                        String inout,
                                        String index,
                                        int startRow,
                                        int endRow,
                                        long fromTime,
                                        long toTime,
                                        boolean isIPGroup,
                                        String ipIsSrc,
                                        String srcDstNode,
                                        String tablePeriod,
                                        int buildNo, String highPri, boolean isBuss)
    {
        StringBuffer query = new StringBuffer();
        query.append(" select ");
        query.append(highPri);
        String tNa = tNames.toLowerCase();
        query.append(" SUM(OCTETS) as n,");
        query.append(srcDstNode);
        query.append(" as COLA,-338 as COLB from ");
        query.append(tNames);
        if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT"))
        {
            // DSCP groups are matched by code point: TOS>>2 must equal a group's CODE_POINTS, so
            // flows whose DSCP belongs to no group drop out.
            query.append(",DscpGroupInfo,DscpGroupMap where DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID and TOS>>2=DscpGroupMap.CODE_POINTS ");
        }
        else
        {
            // Application groups are matched by name: the flow's APP_ID gives an APP_NAME, which
            // AppGroupMap links to a GROUP_ID.
            query.append(", ApplicationNames,AppGroupInfo,AppGroupMap where ");
            query.append(tNames);
            query.append(".APP_ID = ApplicationNames.APP_ID and AppGroupMap.GROUP_ID = AppGroupInfo.GROUP_ID and ApplicationNames.APP_NAME = AppGroupMap.APP_NAME");
        }
        query.append(" and ");
        query.append(inout);
        // With isBuss the index is a business view id and must parse as an int; otherwise it is
        // compared as quoted text.
        if (isBuss)
        {
            query.append(getQueryForBussView(Integer.parseInt(index)));
        }
        else
        {
            query.append(" = '");
            query.append(escapeSql(index));
            query.append("' ");
        }
        if (tNa.startsWith("conv") && buildNo >= 4010)
        {
            query.append(" and IP_GROUP_ID is null ");
        }
        query.append(" and COLLECTION_TIME between ");
        query.append(timeStamp(fromTime));
        query.append(" and ");
        query.append(timeStamp(toTime));
        // Grouping by GROUP_ID yields one row per group, with n that group's octet sum.
        if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT"))
            query.append(" group by DscpGroupMap.GROUP_ID order by n desc limit ");
        else
            query.append(" group by AppGroupMap.GROUP_ID order by n desc limit ");
        query.append(startRow);
        query.append(" , ");
        query.append(endRow);
        nfLogger.finer("Application Group Query from generateTopGroupQuery: " + query.toString());
        return query.toString();
    }

    /**
     * Turns a business view id into an in-list of its DEVICE_ID values, unquoted and in query
     * order: ids 5 and 7 give in ( 5 , 7 ). A null or empty result still yields valid SQL as in (
     * -1 ). The id is an int, so it goes into the lookup without quotes.
     */
    public String getQueryForBussView(int index)
    {
        StringBuffer sb = new StringBuffer();
        String intQuery = "select DEVICE_ID from BussDeviceMap where BUSS_ID = " + index;
        Vector infVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(intQuery);
        if (infVect == null || infVect.size() == 0)
            return " in ( -1 ) ";
        sb.append(" in ( ");
        for (int jj = 0; jj < infVect.size(); jj++)
        {
            if (jj > 0)
                sb.append(" , ");
            sb.append((String) infVect.get(jj));
        }
        sb.append(" ) ");
        return sb.toString();
    }

    /**
     * The same BussDeviceMap lookup as getQueryForBussView, returned as a list in the order the
     * query gave.
     */
    public ArrayList getIfGrpIds(int index)
    {
        String intQuery = "select DEVICE_ID from BussDeviceMap where BUSS_ID = " + index;
        Vector infVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(intQuery);
        ArrayList ifId = new ArrayList();
        for (int i = 0; i < infVect.size(); i++)
        {
            ifId.add(infVect.get(i));
        }
        return ifId;
    }

    /**
     * For each business view id in iI, queries its devices and appends them in order, so a device
     * shared by two views appears twice. Here the id is escaped and quoted as a string.
     */
    public Vector getBusinessViewListVector(Vector iI)
    {
        Vector retVect = new Vector();
        for (int i = 0; i < iI.size(); i++)
        {
            String intQuery = "select DEVICE_ID from BussDeviceMap where BUSS_ID = '" + escapeSql((String) iI.get(i)) + "'";
            Vector infVect = DBQueryUtil.getInstance().executeQueryForSingleColumn(intQuery);
            for (int k = 0; k < infVect.size(); k++)
            {
                retVect.add(((String) infVect.get(k)));
            }
        }
        return retVect;
    }


    /**
     * Yields a condition with no leading and, for example IS_SRC = '0' and IP_GROUP_ID = '12' , so
     * callers place it right after where or and. generateCustomQuery and generateScheduleQuery
     * pass 0 for IN and 1 for OUT.
     */
    public String getIPGroupQueryForSrcDst(String ipIsSrc, String index)
    {
        StringBuffer query = new StringBuffer("IS_SRC = '");
        query.append(escapeSql(ipIsSrc));
        query.append("' and IP_GROUP_ID = '");
        query.append(escapeSql(index));
        query.append("' ");
        return query.toString();
    }

    /**
     * Totals the current raw table for the interface, device or business view. When GenerateQuery
     * finds no such table the result is 0 and nothing is queried; otherwise the table name goes
     * into a one-entry map and the overload below does the sum.
     */
    public float getTheTotal(String index, String totalInOut, long fromTime, long toTime, boolean isBuss, boolean isDevice, boolean isReportFilter, int stH, int edH, boolean queryFlag, String tZone, HashMap profHash)
    {
        LinkedHashMap vec = new LinkedHashMap();
        String nfr;
        if ((nfr = GenerateQuery.getInstance().getCurrentNetFlowRaw(index, fromTime, toTime, isBuss, isDevice, isReportFilter)) == null)
            return 0;
        vec.put(nfr, "4010");
        return getTheTotal(vec, index, totalInOut, fromTime, toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, tZone, profHash);
    }

    /**
     * Sums OCTETS across the map's tables in key order, one single-value query per table, adding
     * each returned float; a null or empty map gives 0. The interface filter follows the same
     * device-over-business-view rule as generateTopTenQuery, and the time range is inclusive at
     * both ends.
     */
    public float getTheTotal(LinkedHashMap totalTables, String index, String totalInOut, long fromTime, long toTime, boolean isBuss, boolean isDevice, boolean isReportFilter, int stH, int edH, boolean queryFlag, String tZone, HashMap profHash)
    {
        float totalOctets = 0;
        if (totalTables != null)
        {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext())
            {
                String tab = (String) iter.next();
                StringBuffer query1 = new StringBuffer();
                query1.append("select " + NetFlowUtil.highPriority + " sum(OCTETS) from ");
                query1.append(tab);
                query1.append(" where ");
                query1.append(totalInOut);
                if (isBuss || isDevice || index.equals("-1"))
                {
                    query1.append(isDevice || !isBuss ? getQueryForDeviceList(Integer.parseInt(index)) : getQueryForBussView(Integer.parseInt(index)));
                }
                else
                {
                    query1.append(" = '");
                    query1.append(escapeSql(index));
                    query1.append("' ");
                }
                query1.append(" and COLLECTION_TIME between ");
                query1.append(timeStamp(fromTime));
                query1.append(" and ");
                query1.append(timeStamp(toTime));
                nfLogger.finer("getTheTotal query: " + query1.toString());
                totalOctets = totalOctets + DBQueryUtil.getInstance().getFloat(query1.toString());
                // Tables whose names start with TempRaw are dropped right after their sum is read,
                // so a map holding one can be totalled only once; a later call would query a table
                // that no longer exists.
                if (tab != null && tab.startsWith("TempRaw"))
                {
                    String qry = "drop table if exists " + tab;
                    DBQueryUtil.getInstance().executeUpdate(qry);
                }
            }
        }
        return totalOctets;
    }

    /**
     * Lists conversations: rows per source and destination address, application, protocol and DSCP
     * with summed octets, narrowed to one entity of the report above. whereStr is the column the
     * entity is compared with, grp picks the grouping, and startRow and endRow feed LIMIT offset,
     * count.
     */
    public String generateConversationQuery(String tablePeriod,
                                            String tab,
                                            String inout,
                                            String index,
                                            String ipIsSrc,
                                            int buildNo,
                                            String whereStr,
                                            String entity,
                                            int startRow,
                                            int endRow,
                                            long fromTime,
                                            long toTime,
                                            String grp, String type, boolean isIPGroup, String highPri, boolean isBuss,
                                            boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR)
    {
        StringBuffer query = new StringBuffer();
        String dscpTos = "TOS>>2";
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))
            dscpTos = "TOS";
        // Same build rule as generateTopTenQuery: builds below 6100 other than 4010 select -883 as
        // COLH.
        if (buildNo < 6100 && buildNo != 4010)
        {
            dscpTos = "-883";
        }
        // raw tables hold each flow's protocol and ports: their rows carry those as COLE, COLF and COLG
        String protPorts = tab.toLowerCase().indexOf("raw") != -1 ? tab + ".PROT_ID as COLE, sum(OCTETS) as n, " + tab + ".PORT as COLF, DST_PORT as COLG, "
                : "ApplicationNames.PROT_ID as COLE, sum(OCTETS) as n, ApplicationNames.PORT as COLF, ApplicationNames.END_PORT as COLG, ";
        query.append("select ");
        query.append(highPri);
        // For 10Min tables COLD is the flow's own PORT; for other periods COLD is the constant
        // -366, and COLE to COLG still come from protPorts.
        if ((tablePeriod != null) && (tablePeriod.equalsIgnoreCase("10Min")))
        {
            query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, ApplicationNames.APP_NAME as COLC, ");
            query.append(tab);
            query.append(".PORT as COLD, " + protPorts);
            query.append(dscpTos);
            query.append(" as COLH");
            // raw tables add their source and destination ports (read after the nine common columns)
            query.append(tab.toLowerCase().indexOf("raw") != -1 ? ", " + tab + ".PORT as COLI, DST_PORT as COLJ from " : " from ");
        }
        else
        {
            query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, ApplicationNames.APP_NAME as COLC, -366 as COLD, " + protPorts);
            query.append(dscpTos);
            query.append(" as COLH");
            query.append(tab.toLowerCase().indexOf("raw") != -1 ? ", " + tab + ".PORT as COLI, DST_PORT as COLJ from " : " from ");
        }
        query.append(tab);
        query.append(" , ApplicationNames ");
        // Protocol drill-downs add ProtocolMap to the join, so a ProtocolMap column can be named
        // in whereStr.
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
        {
            query.append(", ProtocolMap ");
        }
        query.append(" where ApplicationNames.APP_ID = ");
        query.append(tab);
        query.append(".APP_ID and ");
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
        {
            query.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
        }
        // Here an IP group replaces the interface filter for every type, unlike
        // generateTopTenQuery, where only some types do.
        if (isIPGroup)
        {
            query.append(getIPGroupQueryForSrcDst(ipIsSrc, index));
        }
        else
        {
            query.append(inout);
            // Same device, business view and -1 rule as generateTopTenQuery.
            if (isBuss || isDevice || index.equals("-1"))
            {
                query.append(isDevice || !isBuss ? getQueryForDeviceList(Integer.parseInt(index)) : getQueryForBussView(Integer.parseInt(index)));
            }
            else
            {
                query.append(" = '");
                query.append(escapeSql(index));
                query.append("' ");
            }
            String tNa = tab.toLowerCase();
            if (tNa.startsWith("conv") && buildNo >= 4010)
            {
                query.append(" and IP_GROUP_ID is null ");
            }
        }
        if ((entity != null) && (!entity.equals("")))
        {
            if ((type != null) && (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") ||
                                   type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")))
            {
                query.append(" and ");
                query.append(whereStr);
                query.append(" = '");
                query.append(escapeSql(entity));
                query.append("'");
            }
            else
            {
                query.append(" and ");
                query.append(whereStr);
                query.append(" = INET_ATON('");
                query.append(escapeSql(entity));
                query.append("')");
            }
        }
        query.append(" and COLLECTION_TIME between ");
        query.append(timeStamp(fromTime));
        query.append(" and ");
        query.append(timeStamp(toTime));
        // grp is checked against fixed names before being appended, so only COLA, COLB, COLC or
        // COLH reach the SQL as given; COLAB groups by both addresses, and null or any other value
        // falls back to address pair, application, protocol and DSCP.
        if ((grp != null) && (grp.equalsIgnoreCase("COLA") || grp.equalsIgnoreCase("COLB") || grp.equalsIgnoreCase("COLC") || grp.equalsIgnoreCase("COLH")))
        {
            query.append(" group by ");
            query.append(grp);
        }
        else if ((grp != null) && (grp.equalsIgnoreCase("COLAB")))
        {
            query.append(" group by COLA, COLB ");
        }
        else
        {
            query.append(" group by COLA, COLB, COLC, COLE, COLH ");
        }
        query.append(" order by n desc LIMIT ");
        query.append(startRow);
        query.append(" , ");
        query.append(endRow);
        nfLogger.finer("query from getConversation is " + query.toString());
        return query.toString();
    }

    public String generateConversationNetworkQuery(String tablePeriod,
                                                   String tab,
                                                   String inout,
                                                   String index,
                                                   String ipIsSrc,
                                                   int buildNo,
                                                   String whereStr,
                                                   String entity,
                                                   int startRow,
                                                   int endRow,
                                                   long fromTime,
                                                   long toTime,
                                                   String grp, String type, boolean isIPGroup, String highPri, boolean isBuss,
                                                   int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash)
    {
        StringBuffer query = new StringBuffer();
        String dscpTos = "TOS>>2";
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))
            dscpTos = "TOS";
        if (buildNo < 6100 && buildNo != 4010)
        {
            dscpTos = "-883";
        }
        if (entity != null && entity.indexOf("/") != -1)
        {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        // Destination-network types compare the mask with DST_MASK; the other types keep SRC_MASK.
        if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))
            srcDstMask = "DST_MASK";
        query.append("select ");
        query.append(highPri);
        if ((tablePeriod != null) && (tablePeriod.equalsIgnoreCase("10Min")))
        {
            query.append(" INET_NTOA(SRC_ADDR_ID&(0xFFFFFFFF<<(32-SRC_MASK))) as COLA, INET_NTOA(DST_ADDR_ID&(0xFFFFFFFF<<(32-DST_MASK))) as COLB, ApplicationNames.APP_NAME as COLC, ");
            query.append(tab);
            query.append(".PORT as COLD, ApplicationNames.PROT_ID as COLE, sum(OCTETS) as n, ApplicationNames.PORT as COLF, ApplicationNames.END_PORT as COLG, ");
            query.append(dscpTos);
            query.append(" as COLH, SRC_MASK as COLM, DST_MASK as COLP from ");
        }
        else
        {
            query.append(" INET_NTOA(SRC_ADDR_ID&(0xFFFFFFFF<<(32-SRC_MASK))) as COLA, INET_NTOA(DST_ADDR_ID&(0xFFFFFFFF<<(32-DST_MASK))) as COLB, ApplicationNames.APP_NAME as COLC, -366 as COLD, ApplicationNames.PROT_ID as COLE, sum(OCTETS) as n, ApplicationNames.PORT as COLF, ApplicationNames.END_PORT as COLG, ");
            query.append(dscpTos);
            query.append(" as COLH, SRC_MASK as COLM, DST_MASK as COLP from ");
        }
        query.append(tab);
        query.append(" , ApplicationNames ");
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
        {
            query.append(", ProtocolMap ");
        }
        query.append(" where ApplicationNames.APP_ID = ");
        query.append(tab);
        query.append(".APP_ID and ");
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
        {
            query.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
        }
        if (isIPGroup)
        {
            query.append(getIPGroupQueryForSrcDst(ipIsSrc, index));
        }
        else
        {
            query.append(inout);
            // There is no isDevice flag here: a business view reads BussDeviceMap, a non-business
            // index of -1 takes the interfaces of every device, and other indexes are compared as
            // quoted text.
            if (isBuss || index.equals("-1"))
            {
                query.append(isBuss ? getQueryForBussView(Integer.parseInt(index)) : getQueryForDeviceList(-1));
            }
            else
            {
                query.append(" = '");
                query.append(escapeSql(index));
                query.append("' ");
            }
            String tNa = tab.toLowerCase();
            if (tNa.startsWith("conv") && buildNo >= 4010)
            {
                query.append(" and IP_GROUP_ID is null ");
            }
        }
        if ((entity != null) && (!entity.equals("")))
        {
            query.append(" and ");
            query.append(whereStr);
            query.append(" = INET_ATON('");
            query.append(escapeSql(netaddress));
            query.append("')");
            query.append(" and ");
            query.append(srcDstMask);
            query.append(" = '");
            query.append(escapeSql(mask));
            query.append("'");
        }
        query.append(" and COLLECTION_TIME between ");
        query.append(timeStamp(fromTime));
        query.append(" and ");
        query.append(timeStamp(toTime));
        if ((grp != null) && (grp.equalsIgnoreCase("COLA") || grp.equalsIgnoreCase("COLB") || grp.equalsIgnoreCase("COLC") || grp.equalsIgnoreCase("COLH")))
        {
            query.append(" group by ");
            query.append(grp);
        }
        else if ((grp != null) && (grp.equalsIgnoreCase("COLAB")))
        {
            query.append(" group by COLA, COLB ");
        }
        else
        {
            query.append(" group by COLA, COLB, COLC, COLE, COLH ");
        }
        query.append(" order by n desc LIMIT ");
        query.append(startRow);
        query.append(" , ");
        query.append(endRow);
        nfLogger.finer("query from getConversation is " + query.toString());
        return query.toString();
    }


    /**
     * Conversations inside one application group (isApp) or DSCP group, with agID the group id.
     * grpString is put into the group by clause as given, so it must be valid grouping text for
     * this select.
     */
    public String generateGroupConversationQuery(String tablePeriod,
                                                 String tab,
                                                 String inout,
                                                 String index,
                                                 String ipIsSrc,
                                                 int buildNo,
                                                 String grpString,
                                                 int startRow,
                                                 int endRow,
                                                 long fromTime,
                                                 long toTime,
                                                 String grp, boolean isApp, boolean isIPGroup, String highPri, boolean isBuss, String agID)
    {
        StringBuffer query = new StringBuffer();
        String dscpToS = "TOS>>2";
        // dscpToS feeds only COLH; the DSCP group join below reads TOS>>2 whatever the build.
        if (buildNo < 6100 && buildNo != 4010)
        {
            dscpToS = "-883";
        }
        query.append("select ");
        query.append(highPri);
        if ((tablePeriod != null) && (tablePeriod.equalsIgnoreCase("10Min")))
        {
            query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, ApplicationNames.APP_NAME as COLC, ");
            query.append(tab);
            query.append(".PORT as COLD, ApplicationNames.PROT_ID as COLE, sum(OCTETS) as n, ApplicationNames.PORT as COLF, ApplicationNames.END_PORT as COLG, ");
            query.append(dscpToS);
            query.append(" as COLH from ");
        }
        else
        {
            query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, ApplicationNames.APP_NAME as COLC, -366 as COLD, ApplicationNames.PROT_ID as COLE, sum(OCTETS) as n, ApplicationNames.PORT as COLF, ApplicationNames.END_PORT as COLG, ");
            query.append(dscpToS);
            query.append(" as COLH from ");
        }
        query.append(tab);
        if (isApp)
        {
            query.append(",ApplicationNames,AppGroupMap,AppGroupInfo");
        }
        else
        {
            query.append(",ApplicationNames,DscpGroupMap,DscpGroupInfo");
        }
        query.append(" where ApplicationNames.APP_ID = ");
        query.append(tab);
        query.append(".APP_ID  and ");
        if (isApp)
        {
            // Both branches end with GROUP_ID= and an opened quote, which the escaped agID and the
            // closing quote then complete.
            query.append("ApplicationNames.APP_NAME=AppGroupMap.APP_NAME and AppGroupMap.GROUP_ID=AppGroupInfo.GROUP_ID and AppGroupMap.GROUP_ID='");
        }
        else
        {
            query.append("TOS>>2=DscpGroupMap.CODE_POINTS and DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID and DscpGroupMap.GROUP_ID='");
        }
        query.append(escapeSql(agID));
        query.append("'");
        query.append(" and ");
        query.append(inout);
        // Filters either by a business view, whose id must parse as an int, or by one quoted
        // index.
        if (isBuss)
        {
            query.append(getQueryForBussView(Integer.parseInt(index)));
        }
        else
        {
            query.append(" = '");
            query.append(escapeSql(index));
            query.append("' ");
        }
        String tNa = tab.toLowerCase();
        if (tNa.startsWith("conv") && buildNo >= 4010)
        {
            query.append(" and IP_GROUP_ID is null ");
        }
        query.append(" and COLLECTION_TIME between ");
        query.append(timeStamp(fromTime));
        query.append(" and ");
        query.append(timeStamp(toTime));
        // With grp COLH or COLC the grouping is grpString alone; otherwise the address pair,
        // protocol and DSCP follow it, keeping each conversation a separate row.
        if ((grp != null) && (grp.equalsIgnoreCase("COLH") || grp.equalsIgnoreCase("COLC")))
        {
            query.append(" group by ");
            query.append(grpString);
        }
        else
        {
            query.append(" group by ");
            query.append(grpString);
            query.append(",COLA, COLB, COLE, COLH ");
        }
        query.append(" order by n desc LIMIT ");
        query.append(startRow);
        query.append(" , ");
        query.append(endRow);
        nfLogger.finer("query from getConversation for Applicvation Group is " + query.toString());
        return query.toString();
    }

    /**
     * Sums the octets of the conversations a drill-down lists, over every table in the map. Map
     * values are build numbers as strings, parsed with Integer.parseInt.
     */
    public Double getConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, String whereStr, String entity, long fromTime, long toTime, String type, boolean isIPGroup, boolean isBuss)
    {
        double total = 0;
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        if (entity != null && entity.indexOf("/") != -1)
        {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))
            srcDstMask = "DST_MASK";
        if (totalTables != null && totalTables.size() > 0)
        {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext())
            {
                String tab = (String) iter.next();
                int buildNo = Integer.parseInt((String) totalTables.get(tab));
                // A table is skipped when its build lacks the needed column: DSCP and TOS types
                // need build 4010 or 6100 and up, network types 4010 or 7001 and up. Example: a
                // build-6500 table counts for DscpIN but is skipped for SrcNetworkIN.
                if ((buildNo == 4010 || buildNo >= 6100) || (!(type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))))
                {
                    if ((buildNo == 4010 || buildNo >= 7001) || (!(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))))
                    {
                        StringBuffer query1 = new StringBuffer();
                        query1.append(" select " + NetFlowUtil.highPriority + " sum(OCTETS) as n from ");
                        query1.append(tab);
                        query1.append(" , ApplicationNames ");
                        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
                        {
                            query1.append(", ProtocolMap ");
                        }
                        query1.append(" where ApplicationNames.APP_ID=");
                        query1.append(tab);
                        query1.append(".APP_ID and ");
                        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
                        {
                            query1.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
                        }
                        if (isIPGroup)
                        {
                            query1.append(getIPGroupQueryForSrcDst(ipIsSrc, index));
                        }
                        else
                        {
                            query1.append(inout);
                            if (isBuss)
                            {
                                query1.append(getQueryForBussView(Integer.parseInt(index)));
                            }
                            else
                            {
                                query1.append(" = '");
                                query1.append(escapeSql(index));
                                query1.append("'");
                            }
                            String tNa = tab.toLowerCase();
                            if (tNa.startsWith("conv") && buildNo >= 4010)
                            {
                                query1.append(" and IP_GROUP_ID is null ");
                            }
                        }
                        // The entity comparison follows the type: quoted text for application,
                        // protocol, DSCP and TOS; network types use the split address and mask;
                        // other types treat the entity as an address.
                        if ((type != null) && (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") ||
                                               type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")))
                        {
                            query1.append(" and ");
                            query1.append(whereStr);
                            query1.append(" = '");
                            query1.append(escapeSql(entity));
                            query1.append("'");
                        }
                        else if (entity != null && !entity.equals("") && (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")))
                        {
                            query1.append(" and ");
                            query1.append(whereStr);
                            // Only ')' follows the escaped address, so the text of
                            // NetFlowUtil.inet_AtoN has to open both the function call and the
                            // quote.
                            query1.append(" = " + NetFlowUtil.inet_AtoN);
                            query1.append(escapeSql(netaddress));
                            query1.append("')");
                            query1.append(" and ");
                            query1.append(srcDstMask);
                            query1.append(" = '");
                            query1.append(escapeSql(mask));
                            query1.append("'");
                        }
                        else if (entity != null && !entity.equals("") && (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")))
                        {
                            query1.append(" and ");
                            query1.append(whereStr);
                            query1.append(" = " + NetFlowUtil.inet_AtoN);
                            query1.append(escapeSql(netaddress));
                            query1.append("')");
                            query1.append(" and ");
                            query1.append(srcDstMask);
                            query1.append(" = '");
                            query1.append(escapeSql(mask));
                            query1.append("'");
                        }
                        else
                        {
                            query1.append(" and ");
                            query1.append(whereStr);
                            query1.append(" = " + NetFlowUtil.inet_AtoN);
                            query1.append(escapeSql(entity));
                            query1.append("')");
                        }
                        query1.append(" and COLLECTION_TIME between ");
                        query1.append(timeStamp(fromTime));
                        query1.append(" and ");
                        query1.append(timeStamp(toTime));
                        String totalQuery = query1.toString();
                        nfLogger.finer("query from getConversation Total is " + query1.toString());
                        // A null or empty result adds nothing; otherwise the first value is parsed
                        // as a double and added, so 1.5E9 and 1500000000 both work.
                        Vector tempV = DBQueryUtil.getInstance().executeQueryForSingleRow(totalQuery, 1);
                        if (tempV != null && tempV.size() != 0 && tempV.get(0) != null)
                            total = total + new Double((String) tempV.get(0)).doubleValue();
                    }
                }
            }
        }
        return new Double(total);
    }

    /**
     * Total octets for one application or DSCP group, agID, across the map's tables. DSCP groups
     * need build 4010 or 6100 and up, while application groups count on every build. Grouping by
     * the single selected GROUP_ID yields at most one row per table, whose first value is added.
     */
    public Double getGroupConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, long fromTime, long toTime, boolean isApp, boolean isIPGroup, boolean isBuss, String agID)
    {
        double total = 0;
        if (totalTables != null && totalTables.size() > 0)
        {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext())
            {
                String tab = (String) iter.next();
                int buildNo = Integer.parseInt((String) totalTables.get(tab));
                if (buildNo == 4010 || buildNo >= 6100 || isApp)
                {
                    StringBuffer query1 = new StringBuffer();
                    query1.append(" select " + NetFlowUtil.highPriority + " sum(OCTETS) as n from ");
                    query1.append(tab);
                    if (isApp)
                    {
                        query1.append(" , ApplicationNames, AppGroupInfo,AppGroupMap");
                        query1.append(" where ApplicationNames.APP_ID=");
                        query1.append(tab);
                        query1.append(".APP_ID and  AppGroupMap.GROUP_ID = AppGroupInfo.GROUP_ID and ApplicationNames.APP_NAME = AppGroupMap.APP_NAME and AppGroupMap.GROUP_ID ='");
                    }
                    else
                    {
                        query1.append(" , DscpGroupInfo,DscpGroupMap where DscpGroupMap.GROUP_ID = DscpGroupInfo.GROUP_ID and TOS>>2 = DscpGroupMap.CODE_POINTS and DscpGroupMap.GROUP_ID ='");
                    }
                    query1.append(escapeSql(agID));
                    query1.append("'");
                    query1.append(" and ");
                    query1.append(inout);
                    if (isBuss)
                    {
                        query1.append(getQueryForBussView(Integer.parseInt(index)));
                    }
                    else
                    {
                        query1.append(" = '");
                        query1.append(escapeSql(index));
                        query1.append("'");
                    }
                    String tNa = tab.toLowerCase();
                    if (tNa.startsWith("conv") && buildNo >= 4010)
                    {
                        query1.append(" and IP_GROUP_ID is null ");
                    }
                    query1.append(" and COLLECTION_TIME between ");
                    query1.append(timeStamp(fromTime));
                    query1.append(" and ");
                    query1.append(timeStamp(toTime));
                    if (isApp)
                    {
                        query1.append(" group by AppGroupMap.GROUP_ID ");
                    }
                    else
                    {
                        query1.append(" group by DscpGroupMap.GROUP_ID ");
                    }
                    String totalQuery = query1.toString();
                    nfLogger.finer("query from getConversation Total for Application Group is " + query1.toString());
                    Vector tempV = DBQueryUtil.getInstance().executeQueryForSingleRow(totalQuery, 1);
                    if (tempV != null && tempV.size() != 0 && tempV.get(0) != null)
                        total = total + new Double((String) tempV.get(0)).doubleValue();
                }
            }
        }
        return new Double(total);
    }


    /**
     * Builds the custom-report query and returns a two-element Vector: the SQL text, then an
     * Integer column count matching the select list. The count is 8 for Conv tables; raw tables
     * give 12 with crit1 and 10 without, each two lower when oldRawCheck is set.
     */
    public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, int thres, String sortField, String sortBy) throws NetFlowClientException
    {
        Vector returnVector = new Vector();
        StringBuffer query = new StringBuffer();
        int colNumber = 8;
        String dscpTos = "TOS>>2";
        query.append("select ");
        // tosRep true makes COLF the full TOS byte, but only in the raw-table branch with crit1
        // and oldRawCheck off; the other select lists write TOS>>2 directly.
        if (tosRep != null && tosRep.equalsIgnoreCase("true"))
        {
            dscpTos = "TOS";
        }
        query.append(highPri);

        // This Conv prefix test is case-sensitive. Conv tables give eight columns: the two
        // addresses, application name, its PORT and END_PORT, protocol, DSCP and octets.
        if (tab.startsWith("Conv"))
        {
            query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, ApplicationNames.APP_NAME as COLC, ApplicationNames.PORT as COLD, ApplicationNames.END_PORT as COLDA, ApplicationNames.PROT_ID as COLE, TOS>>2 as COLF, sum(OCTETS) as n from ");
        }
        else
        {
            if (traffic == false)
            {
                // With crit1 present the select also counts distinct destinations per group as
                // NOOFDST and distinct sources as NOOFSRC, which tSort 3 and 2 order by.
                if (crit1 != null)
                {
                    query.append(" INET_NTOA(SRC_ADDR_ID) as COLA,count(distinct(DST_ADDR_ID)) as NOOFDST, INET_NTOA(DST_ADDR_ID) as COLB,count(distinct(SRC_ADDR_ID)) as NOOFSRC, ApplicationNames.APP_NAME as COLC, ");
                    query.append(tab);
                    query.append(".PORT as COLD, ");
                    query.append(tab);
                    if ( ! oldRawCheck)
					{
						query.append(".DST_PORT as COLDA, ApplicationNames.PROT_ID as COLE,");
						query.append(dscpTos);
						query.append(" as COLF,TCP_FLAGS as COLG, sum(OCTETS) as n,sum(PACKETS) as m from ");
						colNumber = 12;
					}
					else
					{
						query.append(".DST_PORT as COLDA, ApplicationNames.PROT_ID as COLE,sum(OCTETS) as n,sum(PACKETS) as m from ");
						colNumber = 10;
					}
                }
                else
                {
                    query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, ApplicationNames.APP_NAME as COLC, ");
                    query.append(tab);
                    query.append(".PORT as COLD, ");
                    query.append(tab);
                    if ( ! oldRawCheck)
					{
						query.append(".DST_PORT as COLDA, ApplicationNames.PROT_ID as COLE,TOS>>2 as COLF,TCP_FLAGS as COLG, sum(OCTETS) as n,sum(PACKETS) as m from ");
						colNumber = 10;
					}
					else
					{
						query.append(".DST_PORT as COLDA, ApplicationNames.PROT_ID as COLE, sum(OCTETS) as n,sum(PACKETS) as m from ");
						colNumber = 8;
					}
                }
            }
        }
        query.append(tab);
        if (tosRep != null && !tosRep.equalsIgnoreCase("true"))
        {
        }
        String res1 = criteriaQuery(crit, tab, logicOp);
        if (traffic)
        {
            if (res1 != null && res1.indexOf("DSCP_NAME") != -1)
            {
            }
            if (res1 != null && res1.indexOf("APP_NAME") != -1)
            {
                query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
                query.append(tab);
                query.append(".APP_ID and ");
            }
            else
            {
                query.append(" where ");
            }
        }
        else
        {
            // Non-traffic queries join ApplicationNames in every case, since COLC and COLE come
            // from it; traffic queries join it only when a criterion names APP_NAME.
            query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
            query.append(tab);
            query.append(".APP_ID and ");
        }
        if (isIPGroup)
        {
            // An IP group uses only the first entry of iI, which must exist; IN gives IS_SRC '0',
            // OUT gives '1', and any other inOut adds no group condition before the and.
            String firstIf = (String) iI.get(0);
            if (inOut.equals("IN"))
            {
                query.append(getIPGroupQueryForSrcDst("0", firstIf));
            }
            else if (inOut.equals("OUT"))
            {
                query.append(getIPGroupQueryForSrcDst("1", firstIf));
            }
            query.append(" and ");
        }
        else
        {
            // Builds an OR list over the ids, on DST_IF for OUT and on SRC_IF otherwise: ids 3 and
            // 4 with OUT give (DST_IF = '3' OR DST_IF = '4') and. With isBuss each id is a
            // business view and becomes DST_IF in ( ... ). A null or empty iI adds no interface
            // condition.
            if (iI != null && iI.size() > 0)
            {
                query.append("(");
                for (int jj = 0; jj < iI.size(); jj++)
                {
                    if (jj != 0)
                    {
                        query.append(" OR ");
                    }
					String srcDest = "SRC_IF";
					if (inOut.equals("OUT"))
					{
						srcDest = "DST_IF";
					}
                    if (isBuss)
                    {
                        query.append(srcDest);
						query.append(getQueryForBussView(Integer.parseInt((String) iI.get(jj))));
                    }
                    else
                    {
                        query.append(srcDest);
						query.append(" = '");
						query.append(escapeSql((String) iI.get(jj)));
						query.append("'");
                    }
                }
                query.append(") and ");
            }
            // The IP_GROUP_ID exclusion is applied on the interface path; the IP-group branch
            // above selects rows by their group instead.
            if (tab.startsWith("Conv") && buildNo >= 4010)
            {
                query.append(" IP_GROUP_ID is null and ");
            }
        }
        // res1 is either empty or ends in and, so the crit1 clause or the time condition can
        // follow it directly.
        if (res1 != null)
        {
            query.append(res1);
        }
        String res2 = criteriaQuery(crit1, tab, logicOp);
        if (res2 != null)
        {
            // drop the "& flags" mask part of a TCP_FLAGS criterion
            int tcpIdx = res2.indexOf("TCP_FLAGS");
            if (tcpIdx != -1)
            {
                // Example: ( (TCP_FLAGS & '2' = '2') ) and becomes ( (TCP_FLAGS = '2') ) and, so
                // the flags must equal the value instead of merely containing its bits. Only the
                // first TCP_FLAGS occurrence is rewritten.
                int start = res2.indexOf("&", tcpIdx);
                int end = res2.indexOf("=", tcpIdx);
                String t1 = res2.substring(0, start);
                res2 = t1.concat(res2.substring(end, res2.length()));
            }
            query.append(res2);
        }
        // A half-open range, sTime inclusive and eTime exclusive, unlike the BETWEEN ranges
        // elsewhere in this class.
        query.append(" COLLECTION_TIME >= ");
        query.append(timeStamp(sTime));
        query.append(" and COLLECTION_TIME < ");
        query.append(timeStamp(eTime));
        nfLogger.finer("groupBy=" + groupBy);
        // Grouping and order for non-traffic queries. Conv tables accept COLA, COLB or COLC as
        // groupBy and otherwise group by the full key. On raw tables tSort 1 orders by the packet
        // sum m and tSort 0 by the octet sum n, each accepting COLA, COLB, COLC, COLF or COLG as
        // groupBy.
        if (traffic == false)
        {
            if (tab.startsWith("Conv"))
            {
                if (groupBy != null && (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC")))
                {
                    query.append(" group by " + groupBy + " order by n desc ");
                }
                else
                {
                    query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE order by n desc ");
                }
            }
            else
            {
                if (tSort == 1)
                {
                    if (groupBy != null && (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC") || groupBy.equals("COLF") || groupBy.equals("COLG")))
                    {
                        query.append(" group by " + groupBy + " order by m desc ");
                    }
                    else
					{
						if ( ! oldRawCheck)
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by m desc ");
						}
						else
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE order by m desc ");
						}
					}
                }
                else if (tSort == 0)
                {
                    if (groupBy != null && (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC") || groupBy.equals("COLF") || groupBy.equals("COLG")))
                    {
                        query.append(" group by " + groupBy + " order by n desc ");
                    }
                    else
					{
						if ( ! oldRawCheck)
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by n desc ");
						}
						else
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE order by n desc ");
						}
					}
                }
                else if (tSort == 2)
                {
                    // tSort 2: grouping by destination (COLB) orders by NOOFSRC, the distinct
                    // sources per destination; any other groupBy except None is appended as given
                    // and ordered by octets. NOOFSRC exists only in the select list built with
                    // crit1.
                    if (groupBy != null && groupBy.equals("COLB"))
                    {
                        query.append(" group by " + groupBy + " order by NOOFSRC desc ");
                    }
                    else if (groupBy != null && !groupBy.equals("None"))
                    {
                        query.append(" group by " + groupBy + " order by n desc ");
                    }
                    else
					{
						if( ! oldRawCheck)
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by n desc ");
						}
						else
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE order by n desc ");
						}
					}
                }
                else
                {
                    // Any other tSort: grouping by source (COLA) orders by NOOFDST, the distinct
                    // destinations per source; otherwise the same rules as tSort 2 apply.
                    if (groupBy != null && groupBy.equals("COLA"))
                    {
                        query.append(" group by " + groupBy + " order by NOOFDST desc ");
                    }
                    else if (groupBy != null && !groupBy.equals("None"))
                    {
                        query.append(" group by " + groupBy + " order by n desc ");
                    }
                    else
					{
						if ( ! oldRawCheck)
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by n desc ");
						}
						else
						{
							query.append(" group by COLA, COLB, COLC, COLD, COLDA, COLE order by n desc ");
						}
					}
                }
            }
        }
        else
        {
            // Traffic queries come out as a time series, grouped and sorted by COLTIME, with no
            // limit.
            query.append(" group by COLTIME order by COLTIME ");
        }
        if (traffic == false)
        {
            query.append("limit ");
            query.append(startRow);
            query.append(" , ");
            query.append(endRow);
        }
        // Element 0 holds the query and element 1 the Integer column count.
        returnVector.add(query.toString());
        returnVector.add(new Integer(colNumber));
        nfLogger.finer("query from generateCustomQuery: " + query.toString());
        return returnVector;
    }

    /**
     * Builds the criteria clause of a raw logs custom report query, ending in " and ".
     * <p/>
     * protocol, port , application are fixed names and id. if u change that change the below code.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp)
    {
        StringBuffer query = new StringBuffer();
        if (crit != null && crit.size() != 0)
        {
            query.append(" ( ");
            for (int j = 0; j < crit.size(); j++)
            {
                CustomBean cb = (CustomBean) crit.get(j);
                String sel = cb.getType();
                String val = cb.getValue1();
                String val11 = "";
                String val111 = "";
                String min = "";
                String max = "";
                if (sel != null && (sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("DstEntNet")))
                {
                    val = cb.getValue1();
                    val11 = cb.getValue2();
                    // An entire network: IPRange turns value1 and value2 into its lowest and
                    // highest address, which become an inclusive SRC_ADDR_ID or DST_ADDR_ID range
                    // below.
                    String minMax[] = IPRange.getMinMaxForEntireNetwork(val, val11);
                    min = minMax[0];
                    max = minMax[1];
                }
                else if (sel != null && (sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes")))
                {
                    val = cb.getValue1();
                    val11 = cb.getValue2();
                    val111 = cb.getValue3();
                    String[] ips = {val11, val111};
                    // A set of nodes: both end addresses must lie in the network given by value1,
                    // or NetFlowClientException IPsnotinsamenetwork is thrown; a null range from
                    // IPRange throws Invalid inputs for range. No throws clause is declared here,
                    // so the exception also reaches callers such as generateTopTenQuery.
                    if (!IPRange.checkAllIPInNet(ips, val))
                    {
                        String errorMsg = "IPsnotinsamenetwork";
                        nfLogger.severe("errorMsg is " + errorMsg);
                        throw new NetFlowClientException(errorMsg);
                    }
                    String network = IPRange.getNetwork(val, val11);
                    String minMax[] = IPRange.getMinMaxForSetOfNodes(network, val, val11, val111);
                    if (minMax == null)
                    {
                        String errorMsg = "Invalid inputs for range";
                        nfLogger.severe("errorMsg is " + errorMsg);
                        throw new NetFlowClientException(errorMsg);
                    }
                    min = minMax[0];
                    max = minMax[1];
                }
                else if (sel != null && (sel.equalsIgnoreCase("Port") || sel.equalsIgnoreCase("Protocol") || sel.equalsIgnoreCase("TCP_FLAGS") || sel.equalsIgnoreCase("TOS")))
                {
                    val = cb.getValue1();
                }
                else if (sel != null && sel.equalsIgnoreCase("PortRange"))
                {
                    val = cb.getValue1();
                    val11 = cb.getValue2();
                    if (cb.getValue3() != null)
                    {
                        val111 = cb.getValue3();
                    }
                }
                else if (sel != null && sel.equalsIgnoreCase("DSCP"))
                {
                    val = cb.getValue1();
                    String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = '" + escapeSql(val) + "'";
                    // A DSCP criterion carries a name, replaced here by its CODE_POINT from
                    // DscpMap; the condition below compares that code with TOS>>2.
                    val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery);
                }
                // The operator goes before a condition, so the first entry never gets one, and an
                // entry whose value is Any is not preceded by one either.
                if ((j > 0) && (!(val.equalsIgnoreCase("Any"))))
                {
                    query.append(logicOp);
                }
                if (sel != null && sel.equalsIgnoreCase("SrcAddr") && (val != null && !val.equals("")))
                {
                    query.append(" (SRC_ADDR_ID = INET_ATON('");
                    query.append(escapeSql(val));
                    query.append("')) ");
                }
                else if (sel != null && (sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && ((min != null) && (max != null)))
                {
                    query.append(" (SRC_ADDR_ID >= INET_ATON('");
                    query.append(escapeSql(min));
                    query.append("') AND SRC_ADDR_ID <= INET_ATON('");
                    query.append(escapeSql(max));
                    query.append("'))");
                }
                else if (sel != null && sel.equalsIgnoreCase("DstAddr") && (val != null && !val.equals("")))
                {
                    query.append(" (DST_ADDR_ID = INET_ATON('");
                    query.append(escapeSql(val));
                    query.append("')) ");
                }
                else if (sel != null && (sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && ((min != null) && (max != null)))
                {
                    query.append(" (DST_ADDR_ID >= INET_ATON('");
                    query.append(escapeSql(min));
                    query.append("') AND DST_ADDR_ID <= INET_ATON('");
                    query.append(escapeSql(max));
                    query.append("'))");
                }
                else if ((sel != null && sel.equalsIgnoreCase("Application")) && (val != null && !val.equals("")))
                {
                    // An Application value of Any becomes APP_NAME != 'Any', which matches every
                    // other application name.
                    if (val.equalsIgnoreCase("Any"))
                    {
                        query.append(" (APP_NAME != '");
                    }
                    else
                    {
                        query.append(" (APP_NAME = '");
                    }
                    query.append(escapeSql(val));
                    query.append("') ");
                }
                else if ((sel != null && sel.equalsIgnoreCase("Protocol")) && (val != null && !val.equals("")))
                {
                    query.append(" ( ");
                    query.append(tab);
                    query.append(".PROT_ID = '");
                    query.append(escapeSql(val));
                    query.append("') ");
                }
                else if ((sel != null && sel.equalsIgnoreCase("Port")) && (val != null && !val.equals("")))
                {
                    // On Conv tables a port matches when it lies within the application's PORT to
                    // END_PORT span; on other tables when it equals the flow's PORT or its
                    // DST_PORT.
                    if (tab.startsWith("Conv"))
                    {
                        query.append(" (");
                        query.append(tab);
                        query.append(".APP_ID = ApplicationNames.APP_ID and '");
                        query.append(escapeSql(val));
                        query.append("' between ApplicationNames.PORT and ApplicationNames.END_PORT ) ");
                    }
                    else
                    {
                        query.append(" ('");
                        query.append(escapeSql(val));
                        query.append("' = ");
                        query.append(tab);
                        query.append(".PORT OR '");
                        query.append(escapeSql(val));
                        query.append("' = ");
                        query.append(tab);
                        query.append(".DST_PORT)");
                    }
                }
                else if ((sel != null && sel.equalsIgnoreCase("PortRange")) && (val != null && !val.equals("")) && (val11 != null && !val11.equals("")) && val111 != null && !val111.equals(""))
                {
                    // Port range with a protocol in value3: -1 leaves the protocol open, any other
                    // value also requires that PROT_ID; the range is tested on both port columns.
                    if (!val111.equals("-1"))
                    {
                        query.append(tab);
                        query.append(".PROT_ID ='");
                        query.append(escapeSql(val111));
                        query.append("' and ");
                    }
                    query.append(" ( (");
                    query.append(tab);
                    query.append(".PORT between '");
                    query.append(escapeSql(val));
                    query.append("' and '");
                    query.append(escapeSql(val11));
                    query.append("' ) OR ( ");
                    query.append(tab);
                    query.append(".DST_PORT between '");
                    query.append(escapeSql(val));
                    query.append("' and '");
                    query.append(escapeSql(val11));
                    query.append("' ) ) ");
                }
                else if ((sel != null && sel.equalsIgnoreCase("PortRange")) && (val != null && !val.equals("")) && (val11 != null && !val11.equals("")))
                {
                    // Port range without a protocol, on Conv tables, matches applications whose
                    // port span overlaps the range: 1000 to 2000 matches an application on 1500 to
                    // 3000, since 1000 <= 3000 and 2000 >= 1500.
                    if (tab.startsWith("Conv"))
                    {
                        query.append(" (");
                        query.append(tab);
                        query.append(".APP_ID = ApplicationNames.APP_ID and '");
                        query.append(escapeSql(val));
                        query.append("' <= ApplicationNames.END_PORT and '");
                        query.append(escapeSql(val11));
                        query.append("' >= ApplicationNames.PORT)");
                    }
                    else
                    {
                        query.append(" ( (");
                        query.append(tab);
                        query.append(".PORT between '");
                        query.append(escapeSql(val));
                        query.append("' and '");
                        query.append(escapeSql(val11));
                        query.append("' ) OR ( ");
                        query.append(tab);
                        query.append(".DST_PORT between '");
                        query.append(escapeSql(val));
                        query.append("' and '");
                        query.append(escapeSql(val11));
                        query.append("' ) ) ");
                    }
                }
                else if ((sel != null && sel.equalsIgnoreCase("TOS")) && (val != null && !val.equals("")))
                {
                    query.append(" (TOS = '");
                    query.append(escapeSql(val));
                    query.append("') ");
                }
                else if ((sel != null && sel.equalsIgnoreCase("DSCP")) && (val != null && !val.equals("")))
                {
                    query.append(" (TOS>>2 = '");
                    query.append(escapeSql(val));
                    query.append("') ");
                }
                else if ((sel != null && sel.equalsIgnoreCase("TCP_FLAGS")) && (val != null && !val.equals("")))
                {
                    // MySQL applies & before =, so this keeps flows with every bit of the value
                    // set: value 18 matches TCP_FLAGS 27, since 27 & 18 is 18.
                    query.append(" (TCP_FLAGS & '");
                    query.append(escapeSql(val));
                    query.append("' = '");
                    query.append(escapeSql(val));
                    query.append("') ");
                }
                nfLogger.finer("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
            }
            // The trailing and lets callers append the next condition without an operator of their
            // own.
            query.append(" ) and ");
        }
        return query.toString();
    }

    /**
     * RawLogs Custom report query
     */
    public Vector generateCRepQuery(long sTime, long eTime, String iI, String inOut, String tab, int buildNo, String highPri, String groupBy, ArrayList crit, boolean isBuss, int thresholdID) throws NetFlowClientException
    {
        // Builds a time-series query for one interface: IN compares SRC_IF, OUT compares DST_IF,
        // and any other value accepts either. The criteria are joined with OR, and the Vector
        // returned holds the text and the column count 7.
        Vector returnVector = new Vector();
        StringBuffer query = new StringBuffer();
        int colNumber = 7;
        query.append("select ");
        query.append(highPri);

        query.append(tab);
        query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
        query.append(tab);
        query.append(".APP_ID and ");
        query.append("(");
        if (inOut.equals("IN"))
        {
            query.append(" SRC_IF = '");
            query.append(escapeSql(iI));
            query.append("'");
        }
        else if (inOut.equals("OUT"))
        {
            query.append(" DST_IF = '");
            query.append(escapeSql(iI));
            query.append("'");
        }
        else
        {
            query.append(" ( SRC_IF = '");
            query.append(escapeSql(iI));
            query.append("' OR DST_IF = '");
            query.append(escapeSql(iI));
            query.append("') ");
        }
        query.append(") and ");
        if (tab.startsWith("Conv") && buildNo >= 4010)
        {
            query.append(" IP_GROUP_ID is null and ");
        }
        String res1 = criteriaQuery(crit, tab, "OR");
        if (res1 != null)
        {
            query.append(res1);
        }
        query.append(" COLLECTION_TIME between ");
        query.append(timeStamp(sTime));
        query.append(" and ");
        query.append(timeStamp(eTime));
        nfLogger.finer("groupBy=" + groupBy);
        query.append(" group by COLTIME order by COLTIME ");
        returnVector.add(query.toString());
        returnVector.add(new Integer(colNumber));
        nfLogger.finer("query from generateCRepQuery: " + query.toString());
        return returnVector;
    }

    /**
     * Scheduled report query: criteria joined by logicOp, the time range, an optional hour window,
     * the interface or IP-group condition and the weekday filter, grouped by COLTIME. Returns a
     * one-element Vector holding the text.
     */
    public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, int stH, int edH, String tZone) throws Exception
    {
        Vector returnVector = new Vector();
        try
        {
            StringBuffer query = new StringBuffer();
            query.append(" select ");
            query.append(highPri);
            query.append(tName);
            query.append(" , ApplicationNames where ApplicationNames.APP_ID=");
            query.append(tName);
            query.append(".APP_ID and ");
            String criteria_Query = criteriaQuery(cri, tName, logicOp);
            query.append(criteria_Query);
            query.append(" COLLECTION_TIME between ");
            query.append(timeStamp(sTime));
            query.append(" and ");
            query.append(timeStamp(eTime));
            // Same hour rule as generateTopTenQuery: a start hour with end 0 runs to 24, and both
            // zero add nothing.
            if ((stH != 0) && (edH == 0))
            {
                edH = 24;
            }
            if ((stH != 0) || (edH != 0))
            {
                query.append(" and HOUR(COLLECTION_TIME) >= ");
                query.append(stH);
                query.append(" and HOUR(COLLECTION_TIME) < ");
                query.append(edH);
            }
            query.append(" and ");
            if (isIPGroup)
            {
                if (type.equals("IN"))
                {
                    query.append(getIPGroupQueryForSrcDst("0", iID));
                }
                else if (type.equals("OUT"))
                {
                    query.append(getIPGroupQueryForSrcDst("1", iID));
                }
            }
            else
            {
                // Conv tables get the IP_GROUP_ID exclusion here without the build check the other
                // builders make.
                if (tName.startsWith("Conv"))
                {
                    query.append(" IP_GROUP_ID is null and ");
                }
                if (type.equalsIgnoreCase("IN"))
                {
                    query.append(" SRC_IF = '");
                    query.append(escapeSql(iID));
                    query.append("'");
                }
                else if (type.equalsIgnoreCase("OUT"))
                {
                    query.append(" DST_IF = '");
                    query.append(escapeSql(iID));
                    query.append("'");
                }
            }
            if (queryFlag)
            {
                query.append(" and ");
                query.append(" DAYOFWEEK(COLLECTION_TIME) IN (2,3,4,5,6)");
            }
            query.append(" group by COLTIME order by COLTIME ");
            returnVector.add(query.toString());
            nfLogger.finer("query from generateScheduleQuery: " + query.toString());
            return returnVector;
        }
        catch (Throwable t)
        {
            // Any Throwable is printed; Exceptions are rethrown unchanged and any other Throwable,
            // such as an Error, is wrapped, so an OutOfMemoryError reaches the caller as an
            // Exception whose cause is that error.
            t.printStackTrace();
            if (t instanceof Exception)
                throw (Exception) t;
            throw new Exception(t);
        }
    }

    /**
     * Unions the top-ten query of each table; several tables go into the view (a temporary table
     * on MySQL) tempTable, each giving rows*20 rows for the final ranking over the view.
     */
    public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, int rows, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash, String isNBAR)
    {
        // With one table the plain top-N query comes back using the caller's startRow, endRow and
        // NetFlowUtil.highPriority. Each map value is that table's build number and must parse as
        // an int.
        StringBuffer query = new StringBuffer();
        String highPri = NetFlowUtil.highPriority;
        // With several tables the priority hint is cleared and the caller's startRow and endRow
        // are replaced, offset 0 and a count of rows*20, so rows 10 keeps 200 rows per table for
        // the final ranking.
        if (tables.size() > 1)
        {
            highPri = "";
            // A dbType system property equal to mysql picks a temporary table; any other value, or
            // none, creates a view.
            query.append("mysql".equals(System.getProperty("dbType")) ? "create temporary table " + tempTable + " as (" : " CREATE VIEW " + tempTable + " AS ( ");
            startRow = 0;
            endRow = rows * 20;
        }
        int counter = 0;
        // counter counts the parts written so far; each part after the first opens with UNION ALL
        // (, and each part is closed after it, so two tables give create temporary table T as ( q1
        // ) UNION ALL ( q2 ) .
        for (Iterator iter = tables.keySet().iterator(); iter.hasNext(); counter++)
        {
            String tNames = (String) iter.next();
            if (counter >= 1)
            {
                query.append(" UNION ALL ( ");
            }
            // logicOp goes in as null, which generateTopTenQuery turns into an empty operator.
            query.append(generateTopTenQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, Integer.parseInt((String) tables.get(tNames)), highPri, isTShoot, crit, isBuss, null, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash));
            if (tables.size() > 1)
            {
                query.append(" ) ");
            }
        }
        return query;
    }

    /**
     * One query per table listing the applications seen on the interface, device or business
     * view in the time range.
     */
    public Vector generateApplicationNames(LinkedHashMap tables, String tempTable, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice, String isNBAR) throws NetFlowClientException
    {
        // Builds, without running, one query per table in map order that lists the application ids
        // seen for the interface, device or business view in the time range; group by makes each
        // id appear once. isNBAR true selects NBAR_APP_ID, and isBuss takes precedence over
        // isDevice.
        Vector returnVector = new Vector();
        String appCol = "true".equals(isNBAR) ? "NBAR_APP_ID" : "APP_ID";
        for (Iterator iter = tables.keySet().iterator(); iter.hasNext();)
        {
            String tNames = (String) iter.next();
            StringBuffer query = new StringBuffer("select " + appCol + " from " + tNames + " where " + inout);
            if (isBuss)
            {
                query.append(getQueryForBussView(Integer.parseInt(index)));
            }
            else if (isDevice)
            {
                query.append(getQueryForDeviceList(Integer.parseInt(index)));
            }
            else
            {
                query.append(" = '").append(escapeSql(index)).append("' ");
            }
            query.append(" and COLLECTION_TIME between ").append(timeStamp(fromTime)).append(" and ").append(timeStamp(toTime));
            query.append(" group by ").append(appCol);
            returnVector.add(query.toString());
        }
        return returnVector;
    }

    /**
     * The flows of one raw table matching queryUrl (a where clause) for the behaviour-analysis
     * drill down, with the query and its column count.
     */
    public Vector generateNBAQuery(long sTime, long eTime, String rId, String queryUrl, int startRow, int endRow, int tSort, String tab, String highPri, String groupBy) throws NetFlowClientException
    {
        // queryUrl is appended as given after the joins and must be a complete condition. groupBy
        // COLA, COLB, COLC, COLF or COLG groups by that one column; any other value, null
        // included, groups by all eight, and COLF on table Raw gives group by Raw.PROT_ID. tSort 1
        // orders by packets, other values by octets; 10 counts COLA to COLH plus n and m.
        Vector returnVector = new Vector();
        StringBuffer query = new StringBuffer("select ");
        query.append(highPri);
        query.append(" INET_NTOA(SRC_ADDR_ID) as COLA, INET_NTOA(DST_ADDR_ID) as COLB, APP_NAME as COLC, ").append(tab).append(".PORT as COLD, DST_PORT as COLE, ").append(tab).append(".PROT_ID as COLF, TOS as COLG, TCP_FLAGS as COLH, sum(OCTETS) as n, sum(PACKETS) as m");
        query.append(" from ").append(tab).append(", ApplicationNames, ProtocolMap where ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ApplicationNames.APP_ID = ").append(tab).append(".APP_ID and ").append(queryUrl);
        String[][] groups = {{"COLA", " SRC_ADDR_ID "}, {"COLB", " DST_ADDR_ID "}, {"COLC", " APP_NAME "}, {"COLF", " " + tab + ".PROT_ID "}, {"COLG", " TOS "}};
        String groupCols = " SRC_ADDR_ID, DST_ADDR_ID, APP_NAME, " + tab + ".PORT, DST_PORT, " + tab + ".PROT_ID, TOS, TCP_FLAGS";
        for (String[] group : groups)
        {
            if (group[0].equals(groupBy))
            {
                groupCols = group[1];
            }
        }
        query.append(" group by ").append(groupCols);
        query.append(tSort == 1 ? " order by m desc" : " order by n desc");
        query.append(" limit ").append(startRow).append(" , ").append(endRow);
        returnVector.add(query.toString());
        returnVector.add(new Integer(10));
        nfLogger.finer("query from generateNBAQuery: " + query);
        return returnVector;
    }

    /**
     * " in ( id , ... ) " over the interfaces of a device, or of every device for -1. Given a
     * whereCri list, the ids go there and the text holds placeholders.
     */
    public String getQueryForDeviceList(int index)
    {
        return getQueryForDeviceList(index, null);
    }

    /**
     * With whereCri the ids become ? markers and are added to the list as Long values in the same
     * order for the caller to bind: ids 4 and 9 give in ( ? , ? ) and add 4 and 9. An empty id
     * list returns in ( -1 ) and leaves whereCri unchanged; a non-numeric id makes Long.valueOf
     * throw.
     */
    public String getQueryForDeviceList(int index, LinkedList whereCri)
    {
        ArrayList ids = getDeviceIntIds(index);
        if (ids.isEmpty())
        {
            return " in ( -1 ) ";
        }
        StringBuffer sb = new StringBuffer(" in ( ");
        for (int i = 0; i < ids.size(); i++)
        {
            sb.append(i > 0 ? " , " : "");
            if (whereCri != null)
            {
                sb.append("?");
                whereCri.add(Long.valueOf((String) ids.get(i)));
            }
            else
            {
                sb.append((String) ids.get(i));
            }
        }
        return sb.append(" ) ").toString();
    }

    /**
     * The interface ids of a device, or of every device for -1.
     */
    public ArrayList getDeviceIntIds(int index)
    {
        // Reads INTERFACE_ID through a bound parameter; -1 drops the ROUTER_ID condition and lists
        // every interface. A null result becomes an empty list, so callers can test isEmpty.
        LinkedList whereCri = new LinkedList();
        String query = "select INTERFACE_ID from NetFlow_Interface";
        if (index != -1)
        {
            query = query + " where ROUTER_ID = ?";
            whereCri.add(index);
        }
        ArrayList ids = DBQueryUtil.getInstance().executeQueryForSingleColumn(query, whereCri);
        return ids == null ? new ArrayList() : ids;
    }

    /**
     * Each entry of iI must parse as an int device id; the interface ids of the devices are
     * concatenated in order.
     */
    public Vector getDeviceListVector(Vector iI)
    {
        Vector retVect = new Vector();
        for (int i = 0; i < iI.size(); i++)
        {
            retVect.addAll(getDeviceIntIds(Integer.parseInt((String) iI.get(i))));
        }
        return retVect;
    }

    /*
     * Report filter profiles: the program keeps none (reportfilter.ReportProfile holds nothing),
     * so a profile covers no interfaces and no filter entities, and the default profile info
     * switches every filter off.
     */
    public ArrayList getFilterInterfaces(long profileID)
    {
        return new ArrayList();
    }

    /**
     * Each profile id must parse as a long; the interface lists of the profiles are concatenated
     * in order.
     */
    public Vector getFilterInterfaceIDs(Vector profileIDs)
    {
        Vector retVect = new Vector();
        for (int i = 0; i < profileIDs.size(); i++)
        {
            retVect.addAll(getFilterInterfaces(Long.parseLong((String) profileIDs.get(i))));
        }
        return retVect;
    }

    /**
     * Ids pass through Long.parseLong, so 007 is written as 7; ids 3 and 8 give in ( 3 , 8 ), and
     * no ids give in ( -1 ).
     */
    public String getQueryForProfileFilterDeviceList(long profileID)
    {
        ArrayList ids = getFilterInterfaces(profileID);
        StringBuffer sb = new StringBuffer(" in ( ");
        for (int i = 0; i < ids.size(); i++)
        {
            sb.append(i > 0 ? " , " : "").append(Long.parseLong((String) ids.get(i)));
        }
        return sb.append(ids.isEmpty() ? "-1" : "").append(" ) ").toString();
    }

    public Vector getEntityListForReportProfile(long profileID, String tZone, HashMap profHash)
    {
        return new Vector();
    }

    /**
     * A fresh map on each call, so callers may change it. Start and end hours of zero are the
     * values for which the builders here add no HOUR condition.
     */
    public HashMap getDefaultReportProfileInfo()
    {
        HashMap profHash = new HashMap();
        profHash.put("profileType", "All");
        profHash.put("reportFilterQuery", "");
        profHash.put("reportFilterQueryFlag", Boolean.FALSE);
        profHash.put("applicationFlagForFilter", Boolean.FALSE);
        profHash.put("protocolFlagForFilter", Boolean.FALSE);
        profHash.put("repStH", 0);
        profHash.put("repEdH", 0);
        return profHash;
    }

    /**
     * Records in profHash whether the profile filters on applications or on protocols.
     */
    public void doesAppProtExist(String index, HashMap profHash)
    {
        // index must parse as a long profile id. A flag becomes true when any entity Hashtable has
        // a non-null value under its key; both flags are written back over earlier values, and
        // with no entities both are false.
        boolean application = false, protocol = false;
        Vector entities = getEntityListForReportProfile(Long.parseLong(index), null, profHash);
        for (int i = 0; i < entities.size(); i++)
        {
            Hashtable entity = (Hashtable) entities.get(i);
            application |= entity.get("applications") != null;
            protocol |= entity.get("protocols") != null;
        }
        profHash.put("applicationFlagForFilter", application);
        profHash.put("protocolFlagForFilter", protocol);
    }

    /**
     * "( v1 , v2 )" for an IN clause.
     */
    public String getNames(ArrayList values)
    {
        // Each value is turned to text, trimmed and parsed as an int, so " 5" and 7 give ( 5 , 7 )
        // and a non-numeric value throws NumberFormatException; an empty list gives ( -1 ), which
        // keeps the IN valid.
        StringBuffer sb = new StringBuffer("( ");
        for (int i = 0; i < values.size(); i++)
        {
            sb.append(i > 0 ? " , " : "").append(Integer.parseInt(String.valueOf(values.get(i)).trim()));
        }
        return sb.append(values.isEmpty() ? "-1" : "").append(" )").toString();
    }

    /**
     * The protocol or application names for an IN clause, quoted, or as their ids (PROT_ID from
     * ProtocolMap, APP_ID from ApplicationNames) when asIds is set.
     */
    public String getNames(ArrayList names, String type, boolean asIds)
    {
        ArrayList values = new ArrayList();
        // A type of protocols looks up ProtocolMap; any other type, null included, looks up
        // ApplicationNames.
        String idQuery = "protocols".equals(type) ? "select PROT_ID from ProtocolMap where PROTOCOLNAME = ?" : "select APP_ID from ApplicationNames where APP_NAME = ?";
        for (int i = 0; i < names.size(); i++)
        {
            // Without asIds each name is escaped and quoted: http and a'b give ( 'http' , 'a''b'
            // ), and an empty list gives ( '' ).
            if (!asIds)
            {
                values.add("'" + escapeSql((String) names.get(i)) + "'");
                continue;
            }
            // With asIds each name is bound as a parameter and every id it matches is added, so
            // one name can contribute several ids or none; when nothing matches the result is ( -1
            // ).
            LinkedList whereCri = new LinkedList();
            whereCri.add((String) names.get(i));
            ArrayList ids = DBQueryUtil.getInstance().executeQueryForSingleColumn(idQuery, whereCri);
            if (ids != null)
            {
                values.addAll(ids);
            }
        }
        StringBuffer sb = new StringBuffer("( ");
        for (int i = 0; i < values.size(); i++)
        {
            sb.append(i > 0 ? " , " : "").append(values.get(i));
        }
        return sb.append(values.isEmpty() ? (asIds ? "-1" : "''") : "").append(" )").toString();
    }
}
