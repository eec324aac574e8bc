package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Builds SQL text for flow reports and group totals. Some methods put values inline as quoted
 * literals; others use ? placeholders whose values go, in the same order, into a LinkedList of
 * bind values.
 */
public class VWGenerateQueryHandler {

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    /**
     * Method generateGroupConversationQuery.
     *
     * @param tablePeriod String
     * @param tab String
     * @param inout String
     * @param index String
     * @param ipIsSrc String
     * @param buildNo long
     * @param grpString String
     * @param startRow long
     * @param endRow long
     * @param fromTime long
     * @param toTime long
     * @param grp String
     * @param isApp boolean
     * @return String
     */
    public String generateGroupConversationQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, long buildNo, String grpString, long startRow, long endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, String highPri, boolean isBuss, String agID) {
        StringBuilder query = new StringBuilder();
        // For an integer TOS, dividing by 4 drops the two low bits. For example, ToS 184 gives 46.
        // The same expression is used in the select, group-by and join, so they all match.
        String dscpToS = "TOS/4";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        String genList1 = " ";
        // For a group row, every conversation column that is not grouped on is filled with
        // max(-100). The columns stay in the same order as the per-conversation branch: COLA–COLH,
        // then COLI–COLL when asaChk is set, then fRate and COLNBR.
        if (grp != null) {
            if (NetFlowUtil.asaChk) {
                genList1 = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
            }
            genList1 += ", max(-100) as fRate, max(-100) as COLNBR ";
            if (grp.equalsIgnoreCase("COLC")) {
                query.append(" max(-100) as COLA ," + "max(-100) as  COLB,").append(" " + NetFlowTables.applnNamesTable).append(".APP_NAME as COLC, max(-100) as COLD, ").append("max(-100) as COLE ,");
                query.append(" SUM(OCTETS) as n,max(-100) as  COLF,").append(" max(-100) as  COLG," + "max(-100) as   COLH  ").append(genList1);
                grpByQry.append(" group by " + NetFlowTables.applnNamesTable + ".APP_NAME ");
            } else if (grp.equalsIgnoreCase("COLH")) {
                query.append(" max(-100) as COLA ," + "max(-100) as  COLB,").append("max(-100) as  COLC," + "max(-100) as COLD, max(-100) as COLE , ").append("SUM(OCTETS) as n, " + "max(-100) as  COLF, max(-100) as  COLG, ").append(dscpToS).append(" as COLH").append(genList1);
                grpByQry.append(" group by ").append(dscpToS);
            }
        } else {
            query.append(" SRC_ADDR_ID as COLA, " + "DST_ADDR_ID as COLB, ").append(NetFlowTables.applnNamesTable).append(".APP_NAME as COLC, max(-366) as COLD, ").append(NetFlowTables.applnNamesTable + ".PROT_ID").append(" as COLE, ").append("sum(OCTETS) as n, " + "max(").append(tab).append(".PORT)").append(" as COLF, ").append("max(DST_PORT)").append(" as COLG, ");
            query.append(dscpToS).append(" as COLH  ");
            // This list ends with ", " on purpose. The ASA columns may follow, and NBAR_APP_ID
            // always closes the list, so these appends must stay in this order.
            grpByQry.append(" group by SRC_ADDR_ID, DST_ADDR_ID, ").append(NetFlowTables.applnNamesTable + ".APP_NAME, " + NetFlowTables.applnNamesTable + ".PROT_ID, ").append(dscpToS).append(", ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, ").append("max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
            }
            query.append(",max(-100) as fRate, NBAR_APP_ID as COLNBR ");
            if (NetFlowUtil.ipv6Chk) {
                query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST");
            }
            grpByQry.append(" NBAR_APP_ID ");
            if (NetFlowUtil.ipv6Chk) {
                grpByQry.append(" ,IPV6_SRC_ADDR, IPV6_DST_ADDR");
            }
        }
        frmQry.append(" from ").append(tab).append("," + NetFlowTables.applnNamesTable);
        whereQry.append(" where " + NetFlowTables.applnNamesTable + ".APP_ID = ").append(tab).append(".APP_ID " + " and ");
        if (isApp) {
            frmQry.append("," + NetFlowTables.appGrpMapTable + "," + NetFlowTables.appGrpInfoTable);
            // The clause ends with an open quote after GROUP_ID=. It is closed after the agID
            // value is appended below.
            whereQry.append(" ").append(NetFlowTables.applnNamesTable).append(".APP_NAME=" + NetFlowTables.appGrpMapTable + ".APP_NAME and " + NetFlowTables.appGrpMapTable + ".GROUP_ID=" + NetFlowTables.appGrpInfoTable + ".GROUP_ID and " + NetFlowTables.appGrpMapTable + ".GROUP_ID='");
        } else {
            frmQry.append("," + NetFlowTables.dscpGrpMapTable + "," + NetFlowTables.dscpGrpInfoTable);
            whereQry.append(" ").append(dscpToS).append("=" + NetFlowTables.dscpGrpMapTable + ".CODE_POINTS and " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID=" + NetFlowTables.dscpGrpInfoTable + ".GROUP_ID and " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID='");
        }
        // agID and index are parsed to long before they are placed inside the quotes, so only an
        // integer reaches the literal. Non-numeric input throws NumberFormatException. inout is
        // appended as a bare column name, followed by either a business-view fragment or "=
        // 'index'".
        whereQry.append(Long.parseLong(agID)).append("'").append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(getHandler().getQueryForBussView(Long.parseLong(index)));
        } else {
            whereQry.append(" = '").append(Long.parseLong(index)).append("' ");
        }
        // BETWEEN includes both timestamps.
        whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, " order by n " + " desc ", startRow, endRow);
    }

    /**
     * Gets the total traffic (sum of octets) of a group conversation
     * @param totalTables table names
     * @param inout Source/Destination Interface
     * @param index Agent Handle
     * @param ipIsSrc src or dest
     * @param fromTime from timne
     * @param toTime to time
     * @param isApp whether the group is an application group
     * @param isIPGroup whether the group is an ip group
     * @return total octets
     */
    public Double getGroupConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, long fromTime, long toTime, boolean isApp, boolean isIPGroup, boolean isBuss, String agID) {
        // Runs one query per key of totalTables and adds up the results; the map values are not
        // read. A null or empty map returns 0.0.
        double total = 0;
        if (totalTables != null && totalTables.size() > 0) {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext()) {
                String tab = (String) iter.next();
                StringBuffer query = new StringBuffer();
                LinkedList whereCri = new LinkedList();
                // Bind order must match the placeholders: group id, index (only when not a
                // business view), then the from and to timestamps.
                whereCri.add(Long.parseLong(agID));
                query.append(" select sum(OCTETS) as n from ").append(tab);
                if (isApp) {
                    query.append(" INNER JOIN  " + NetFlowTables.applnNamesTable + " ON  ").append(tab).append(".APP_ID=" + NetFlowTables.applnNamesTable + ".APP_ID");
                    query.append(" INNER JOIN " + NetFlowTables.appGrpMapTable + " ON ").append(NetFlowTables.applnNamesTable).append(".APP_NAME = " + NetFlowTables.appGrpMapTable + ".APP_NAME INNER JOIN " + NetFlowTables.appGrpInfoTable + " ON " + NetFlowTables.appGrpInfoTable + ".GROUP_ID = " + NetFlowTables.appGrpMapTable + ".GROUP_ID where  " + NetFlowTables.appGrpMapTable + ".GROUP_ID= ?");
                } else {
                    query.append(" , " + NetFlowTables.dscpGrpInfoTable + "," + NetFlowTables.dscpGrpMapTable + " where " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID = " + NetFlowTables.dscpGrpInfoTable + ".GROUP_ID and TOS/4 = " + NetFlowTables.dscpGrpMapTable + ".CODE_POINTS and ").append(NetFlowTables.dscpGrpMapTable + ".GROUP_ID = ?");
                }
                query.append(" and ").append(inout);
                if (isBuss) {
                    query.append(getHandler().getQueryForBussView(Long.parseLong(index)));
                } else {
                    whereCri.add(index);
                    query.append(" = ?");
                }
                whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
                whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
                query.append(" and COLLECTION_TIME between ? and ? ");
                // Each query is filtered to one GROUP_ID and grouped by it, so it yields at most
                // one row.
                if (isApp) {
                    query.append(" group by " + NetFlowTables.appGrpMapTable + ".GROUP_ID ");
                } else {
                    query.append(" group by " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID ");
                }
                vwLogger.write("getGroupConversationTotal query : " + query.toString());
                Vector tempV = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1L, true, whereCri);
                // A table with no rows, or a null sum, adds nothing. A non-numeric string throws
                // NumberFormatException out of the method.
                if (tempV != null && !tempV.isEmpty() && tempV.get(0) != null) {
                    total += new Double((String) tempV.get(0));
                }
                vwLogger.write(" getGroupConversationTotal Total : " + total);
            }
        }
        return new Double(total);
    }

    /**
     * Method generateScheduleQuery.
     *
     * @param sTime long
     * @param eTime long
     * @param type String
     * @param iID String
     * @param isIPGroup boolean
     * @param tName String
     * @return Vector
     * @throws Exception
     */
    public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, long stH, long edH, String tZone, boolean isIntfGroup, LinkedList whereCri) throws Exception {
        // whereCri belongs to the caller and is appended to here. The interface id, the values
        // added by criteriaQuery, and the two timestamps must be added in the same order as their
        // ? marks. The returned Vector holds only the query string. It is empty if anything
        // throws, because the catch swallows the exception.
        Vector returnVector = new Vector();
        try {
            StringBuilder query = new StringBuilder();
            query.append(" select sum(OCTETS) as n, date_trunc('MINUTE',COLLECTION_TIME) as COLTIME  from ").append(tName);
            query.append(" , " + NetFlowTables.applnNamesTable + " where " + NetFlowTables.applnNamesTable + ".APP_ID=").append(tName).append(".APP_ID and ");
            if (type.equalsIgnoreCase("IN")) {
                query.append(" SRC_IF ");
                if (isIntfGroup) {
                    query.append(getHandler().getQueryForBussView(Long.parseLong(iID)));
                } else {
                    whereCri.add(iID);
                    query.append(" = ? ");
                }
            } else if (type.equalsIgnoreCase("OUT")) {
                query.append(" DST_IF ");
                if (isIntfGroup) {
                    query.append(getHandler().getQueryForBussView(Long.parseLong(iID)));
                } else {
                    whereCri.add(iID);
                    query.append(" = ? ");
                }
            }
            String critQry = criteriaQuery(cri, tName, logicOp, whereCri);
            // the criteria clause is added only when its parentheses hold something
            String critQrySubStr = critQry.substring(critQry.indexOf('(') + 1, critQry.lastIndexOf(')'));
            if (!critQrySubStr.trim().equals("")) {
                query.append(" and ").append(critQry);
            }
            // Even with no criteria, the " and " is still needed so the time condition joins the
            // interface condition.
            if (critQrySubStr.trim().equals("")) {
                query.append(" and ");
            }
            whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
            whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));
            query.append(" COLLECTION_TIME between ? and ? ");
            // A nonzero start with a zero end is widened to 2400. When both are zero, they pass
            // through unchanged.
            if (stH != 0 && edH == 0) {
                edH = 2400;
            }
            query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
            query.append(" group by date_trunc('MINUTE',COLLECTION_TIME) ");
            returnVector.add(query.toString());
            vwLogger.write("VW generateScheduleQuery query : " + query.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnVector;
    }

    /**
     * profHash is both input and output. The interface filter is stored under
     * "reportFilterInterfaceQuery" before it is read back. getQueryForReportFilter must then store
     * reportFilterQuery, reportFilterQueryFlag, repStH and repEdH. A missing flag or hour makes
     * the unboxing below throw NullPointerException.
     */
    public String addCriteriaQuery(String index, String tNames, long startRow, long endRow, long fromTime, long toTime, String tZone, HashMap profHash) {
        StringBuilder query = new StringBuilder();
        boolean queryFlag = false;
        long stH = 0, edH = 0;
        query.append("select  * from ").append(tNames).append(" where ");
        profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
        query.append("( SRC_IF ").append((String) profHash.get("reportFilterInterfaceQuery")).append(" or DST_IF ").append((String) profHash.get("reportFilterInterfaceQuery")).append(" )");
        getQueryForReportFilter(index, tNames.toLowerCase(), null, tZone, profHash);
        query.append((String) profHash.get("reportFilterQuery"));
        queryFlag = (Boolean) profHash.get("reportFilterQueryFlag");
        stH = (Long) profHash.get("repStH");
        edH = (Long) profHash.get("repEdH");
        query.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        return query.toString();
    }

    /**
     * Uses "ipaddress" as getWhat.
     */
    public String generateMemoryTableQuery(String index, String type, String tblName, long startRow, long endRow, String tablePeriod, String memQuery, HashMap profHash) {
        return generateMemoryTableQuery(index, type, tblName, startRow, endRow, tablePeriod, memQuery, profHash, "ipaddress");
    }

    /**
     * Generates query for memory table
     * @param index Interface Index
     * @param type Type of report
     * @param tblName table name
     * @param startRow start row
     * @param endRow end row
     * @param tablePeriod Period of table
     * @param memQuery table count query
     * @param profHash profile filter values
     * @param getWhat get what
     * @return query
     */
    public String generateMemoryTableQuery(String index, String type, String tblName, long startRow, long endRow, String tablePeriod, String memQuery, HashMap profHash, String getWhat) {
        StringBuilder query = new StringBuilder();

        String dscpTos = "TOS/4";
        String inout = "SRC_IF";
        String srcDstNode = "SRC_ADDR_ID";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        // The outer select list repeats the inner aliases. COLI and COLJ are grouped and COLK and
        // COLL take max, so they must match the group-by below. IPv6 columns are left out whenever
        // getWhat is "dnsname", both here and in the inner select.
        String convSelList = " ";
        if (NetFlowUtil.asaChk) {
            convSelList = ",COLI,COLJ,MAX(COLK) as COLK,MAX(COLL) as COLL";
            NetFlowUtil.asaChk = true;
        }
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            convSelList += ", IPV6SRC, IPV6DST ";
        }
        convSelList += ",max(-100) as fRate,COLNBR";
        // Any type ending in "OUT" filters on DST_IF; every other type filters on SRC_IF.
        if (type.endsWith("OUT")) {
            inout = "DST_IF";
        }
        if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
            srcDstNode = "DST_ADDR_ID";
        }
        // Tos types keep the raw TOS value; the other types use TOS/4.
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
            dscpTos = "TOS";
        }
        try {
            // The inner select renames columns and the outer one aggregates them. Every outer
            // column that is not aggregated must appear in grpByQry. fsTime and feTime exist only
            // inside the subquery.
            if (type.startsWith("Conversation")) {
                query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH").append(convSelList).append(" from ( select ");
                query.append(" "+getAddressColForSelQuery(getWhat,false, "SRC_ADDR_ID") + " as COLA, "+getAddressColForSelQuery(getWhat,true, "DST_ADDR_ID") + " as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
                query.append(dscpTos).append(" as COLH");
                    grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH ");
                if (NetFlowUtil.asaChk) {
                    query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
                    grpByQry.append(", COLI, COLJ");
                }
                query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
                grpByQry.append(", COLNBR ");
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                    query.append(", IPV6_SRC_ADDR as IPV6SRC, IPV6_DST_ADDR as IPV6DST ");
                    grpByQry.append(", IPV6SRC, IPV6DST ");
                }
                frmQry.append(" from ").append(tblName);
                profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append(" where ").append(inout).append((String) profHash.get("reportFilterInterfaceQuery"));
                query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS conv ").append(grpByQry.toString());
            } else if (type.startsWith("ConvNetwork")) {
                query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH,COLM,COLP").append(convSelList).append(" from ( select ");
                query.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
                query.append(dscpTos).append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
                    // COLM and COLP are grouped along with the network addresses. This keeps the
                    // same prefix seen with different masks as separate rows.
                    grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH,COLM,COLP ");
                if (NetFlowUtil.asaChk) {
                    query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
                    grpByQry.append(", COLI, COLJ");
                }
                query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
                grpByQry.append(", COLNBR ");
                 frmQry.append(" from ").append(tblName);
                profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append(" where ").append(inout).append((String) profHash.get("reportFilterInterfaceQuery"));
                query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS convnw ").append(grpByQry.toString());
            } else {
                if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")) {
                    query.append("  SUM(OCTETS) as n,COLA,max(COLB) as COLB from ( select ");
                    query.append("  OCTETS, APP_ID as COLA, ").append("PORT" + " as COLB ");
                    frmQry.append(" from ").append(tblName);
                    whereQry.append(" where ");
                } else if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
                    query.append("  SUM(OCTETS) as n,COLA ");
                    // Since rows are grouped by COLA, max(COLA) is just COLA repeated as COLB.
                    query.append("  , max(COLA) as COLB ").append(" from ( select  OCTETS, ").append(dscpTos).append(" AS COLA, ").append(dscpTos);
                    query.append(" AS COLB ");
                    frmQry.append(" from ").append(tblName);
                    whereQry.append(" where ");
                } else {
                    if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
                        query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
                        query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) AS COLA, ").append("SRC_MASK").append("");
                    } else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                        query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
                        query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) AS COLA, ").append("DST_MASK").append("");
                    } else {
                        query.append("  SUM(OCTETS) as n,COLA, max(COLA) as COLB");
                        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                            query.append(", IPV6 ");
                        }
                        query.append(" from ( select ");
                        query.append(" OCTETS, ").append(getAddressColForSelQuery(getWhat,srcDstNode.equals("DST_ADDR_ID"), srcDstNode)).append(" AS COLA ");
                        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                            query.append(",").append(type.contains("Source") ? " IPV6_SRC_ADDR " : " IPV6_DST_ADDR ").append(" as IPV6 ");
                        }
                        query.append(",") .append(getAddressColForSelQuery(getWhat,srcDstNode.equals("DST_ADDR_ID"), srcDstNode)) .append(" ");
                    }
                    // This closes the alias of the last inner column for the network, address and
                    // fallback branches alike.
                    query.append(" AS COLB ");
                    frmQry.append(" from ").append(tblName);
                    whereQry.append(" where ");
                }
                // The profile filter fragment is appended directly after the interface column
                // name. It has to begin with its own operator.
                profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append(inout).append((String) profHash.get("reportFilterInterfaceQuery"));
                    query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS topTen ");
                // Network types group by prefix and mask. The other types group by COLA, and the
                // IPV6 column is added only for Source or Destination types.
                if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                    grpByQry.append(" group by COLA, COLB ");
                } else {
                    grpByQry.append(" group by COLA  ");
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                    if(type.contains("Source") || type.contains("Destination")){
                        grpByQry.append(", IPV6 ");
                    }
                }
                }
                query.append(grpByQry.toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rows are ordered by total octets, largest first. The startRow and endRow bounds are
        // applied to that order.
        return getVWLimitQuery(query, " order by n " + " desc ", startRow, endRow);
    }
}
