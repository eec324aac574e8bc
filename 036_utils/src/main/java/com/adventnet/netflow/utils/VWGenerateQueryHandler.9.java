package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class VWGenerateQueryHandler {

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String generateConversationNetworkQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String whereStr, String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, String highPri, boolean isBuss, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash) {
        StringBuilder query = new StringBuilder();
        // network address: host address with the host bits of the mask cleared
        final String srcNwk = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        final String dstNwk = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        String dscpTos = "TOS/4";
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        String tNa = tab.toLowerCase();
        String generalNullList = "";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
            dscpTos = "TOS";
        }
        final String interfaceWhereQy = " = '" + escapeSqlLiteral(index) + "' ";
        if (isReportFilter) {
            getQueryForReportFilter(index, tNa, null, tZone, profHash);
            profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
        }
        if (NetFlowUtil.asaChk) {
            generalNullList = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
        }
        generalNullList += ", max(-100) as fRate, max(-100) as COLNBR ";
        if (entity != null && entity.indexOf("/") != -1) {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
            srcDstMask = "DST_MASK";
        }
        if (grp != null) {
            if (grp.equalsIgnoreCase("COLA")) {
                query.append(" ").append(srcNwk).append(" as COLA, max(-100) as COLB,max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as   COLH, SRC_MASK as COLM, max(-100) as COLP  ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(srcNwk).append(", SRC_MASK ");
            } else if (grp.equalsIgnoreCase("COLB")) {
                query.append(" max(-100) as COLA , ").append(dstNwk).append(" as COLB, max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH,max(-100) as COLM, DST_MASK as COLP  ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(dstNwk).append(", DST_MASK ");
            } else if (grp.equalsIgnoreCase("COLC")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB, ").append("APP_ID").append(" as COLC, max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, max(-100) as   COLH,max(-100) as COLM,max(-100) as COLP ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append("APP_ID");
            } else if (grp.equalsIgnoreCase("COLH")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, ").append(dscpTos).append(" as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(dscpTos);
            } else if (grp.equalsIgnoreCase("COLAB")) {
                query.append(" ").append(srcNwk).append(" as COLA, ").append(dstNwk).append(" as COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as  COLH, SRC_MASK as COLM, DST_MASK as COLP  ");
                query.append(generalNullList);
                query.append(",max(-100) as COLX , max(-100) as COLY ");
                grpByQry.append(" group by ").append(srcNwk).append(", ").append(dstNwk).append(", SRC_MASK, DST_MASK ");
            } else if (grp.equalsIgnoreCase("COLX")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, max(-100) as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",SRC_AS").append(" as COLX, max(-100) as COLY ");
                grpByQry.append(" group by ").append("SRC_AS").append(" ");
            } else if (grp.equalsIgnoreCase("COLY")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, max(-100) as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",max(-100) as COLX, ").append("DST_AS").append(" as COLY ");
                grpByQry.append(" group by ").append("DST_AS").append(" ");
            }
        } else {
            query.append(" ").append(srcNwk).append(" as COLA, ").append(dstNwk).append(" as COLB, ").append("APP_ID").append(" as COLC, max(").append("-366").append(") as COLD, ").append("PROT_ID").append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, ");
            query.append(dscpTos);
            query.append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
            grpByQry.append(" group by ").append(srcNwk).append(", ").append(dstNwk).append(", ").append("APP_ID").append(", ").append("PROT_ID").append(", ").append(dscpTos).append(", SRC_MASK, DST_MASK");
            grpByQry.append(", ").append(tab).append(".PORT, ").append("DST_PORT ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
            }
            query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR , SRC_AS").append(" as COLX , DST_AS").append(" as COLY ");
            grpByQry.append(", NBAR_APP_ID ").append(" , SRC_AS").append(" , DST_AS");
        }
        frmQry.append(" from ").append(tab);
        whereQry.append(" where ");
        if (!index.equals("-1")) {
            whereQry.append(inout);
            if (isBuss) {
                whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
            } else if (isReportFilter) {
                whereQry.append((String) profHash.get("reportFilterInterfaceQuery"));
            } else {
                whereQry.append(interfaceWhereQy);
            }
        } else {
            whereQry.append(inout).append(getHandler().getQueryForDeviceList(-1));
        }
        if (entity != null && !entity.equals("")) {
            whereQry.append(" and ");
            if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
                whereQry.append("(").append(srcNwk).append(")");
            } else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                whereQry.append("(").append(dstNwk).append(")");
            } else {
                whereQry.append(whereStr);
            }
            whereQry.append(" = ").append(VWUtil.getInstance().toIPAddrLongValue(netaddress)).append(" and ");
            whereQry.append(srcDstMask).append(" = '").append(escapeSqlLiteral(mask)).append("'");
        }
        if (isReportFilter) {
            whereQry.append((String) profHash.get("reportFilterQuery"));
        }
        whereQry.append(" and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
    }

    public Double getConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, String whereStr, String entity, long fromTime, long toTime, String type, boolean isIPGroup, boolean isBuss, String getWhat, ArrayList userCloudList, String entityType) {
        String userCloudColumn = null;
        String userCloudName = null;
        String cloudCategory = null;
        if (userCloudList != null) {
            userCloudColumn = (String) userCloudList.get(0);
            userCloudName = (String) userCloudList.get(1);
            if (userCloudList.size() == 3) {
                cloudCategory = (String) userCloudList.get(2);
            }
            getWhat = "dnsname";
        }
        StringBuilder query = new StringBuilder();
        final String ipv6Qry2 = " IPV6_SRC_ADDR ";
        final String ipv6Qry3 = " IPV6_DST_ADDR ";
        double total = 0.0;
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        if (entity != null && entity.indexOf("/") != -1) {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
            srcDstMask = "DST_MASK";
        }
        if (totalTables != null && totalTables.size() > 0) {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext()) {
                String tab = (String) iter.next();
                query.setLength(0);
                if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(entityType)) {
                    if (type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT")) {
                        whereStr = ipv6Qry2;
                    } else if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
                        whereStr = ipv6Qry3;
                    }
                }
                query.append(" select sum(OCTETS) as n from ");
                query.append(tab).append(" , ").append("ApplicationNames").append(" ");
                if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
                    query.append(", ").append("ProtocolMap").append(" ");
                }
                query.append(" where ").append("ApplicationNames").append(".APP_ID=").append(tab).append(".APP_ID and ");
                if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
                    query.append(" ").append("ApplicationNames").append(".").append("PROT_ID").append(" = ProtocolMap.PROT_ID and ");
                    entity = !ReportDetailsUtil.getInstance().isName(entity) && ReportDetailsUtil.getInstance().getProtNameFromProtID(Integer.parseInt(entity)) != null ? ReportDetailsUtil.getInstance().getProtNameFromProtID(Integer.parseInt(entity)) : "Unknown";
                }
                query.append(inout);
                if (isBuss) {
                    query.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                } else {
                    query.append(" = '").append(escapeSqlLiteral(index)).append("'");
                }
                if (userCloudColumn != null) {
                    query.append(" and " + userCloudColumn + " = '" + escapeSqlLiteral(userCloudName) + "' and " + (userCloudColumn.equals("SRC_NAME") ? "SRC_CATEGORY" : "DST_CATEGORY") + " = '" + ((cloudCategory != null) ? (escapeSqlLiteral(cloudCategory) + "' ") : "null'"));
                }
                if (type != null && (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))) {
                    query.append(" and ").append(whereStr).append(" = '").append(escapeSqlLiteral(entity)).append("'");
                } else if (type != null && (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT"))) {
                    if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")) {
                        query.append(" and TOS/4='").append(escapeSqlLiteral(entity)).append("'");
                    } else {
                        query.append(" and TOS='").append(escapeSqlLiteral(entity)).append("'");
                    }
                } else if (entity != null && !entity.equals("") && (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT"))) {
                    query.append(" and SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("='").append(escapeSqlLiteral(mask)).append("'");
                } else if (entity != null && !entity.equals("") && (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))) {
                    query.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("='").append(escapeSqlLiteral(mask)).append("'");
                } else {
                    boolean destinationAddr = "DST_ADDR_ID".equalsIgnoreCase(whereStr.trim());
                    query.append(" and ").append(getAddressColForSelQuery(entityType, destinationAddr, whereStr));
                    if ("dnsname".equalsIgnoreCase(entityType)) {
                        query.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    } else if (NetFlowUtil.ipv6Chk && !entity.contains(".")) {
                        query.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    } else {
                        query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(entity));
                    }
                }
                query.append(" and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
                query.append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
                vwLogger.write("getConversation Total qry : " + query.toString());
                Vector tempVect = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1, true, null);
                if (tempVect != null && tempVect.size() != 0 && tempVect.get(0) != null) {
                    total += new Double((String) tempVect.get(0));
                }
            }
        }
        return new Double(total);
    }

    public Vector generateApplicationNames(LinkedHashMap tables, String tempTable, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice, String isNBAR) {
        String tNames = "";
        Vector returnVector = new Vector();
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            returnVector.add(generateAppQuery(tNames, "", inout, index, fromTime, toTime, isIPGroup, isBuss, isDevice, isNBAR));
        }
        return returnVector;
    }

    public String generateAppQuery(String tNames, String highPri, String inout, String index, long fromTime, long toTime, boolean isIPGroup, boolean isBuss, boolean isDevice, String isNBAR) {
        StringBuilder query = new StringBuilder();
        tNames.toLowerCase();
        query.append("select");
        final String interfaceWhereQy = " = '" + escapeSqlLiteral(index) + "' ";
        String whereInterfaces = "";
        if (isBuss) {
            whereInterfaces = getHandler().getQueryForBussView(Integer.parseInt(index));
        } else if (isDevice) {
            whereInterfaces = getHandler().getQueryForDeviceList(Integer.parseInt(index));
        } else {
            whereInterfaces = index;
        }
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID from ");
        } else {
            query.append(" " + "APP_ID" + " from ");
        }
        query.append(tNames);
        query.append(" where ").append(inout);
        if (!isDevice && !isBuss) {
            query.append(interfaceWhereQy);
        } else {
            query.append(whereInterfaces);
        }
        query.append("and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("' group by ");
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID");
        } else {
            query.append("APP_ID");
        }
        return query.toString();
    }

    public StringBuffer unionTopGroupTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isBuss, int rows) {
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateTopGroupQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, 4010, "", isBuss));
        }
        vwLogger.write("unionTopGroupTblQuery query :" + query.toString());
        return query;
    }

    public String generateTopGroupQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isBuss) {
        StringBuilder query = new StringBuilder();
        final String interfaceWhereQy = " = '" + escapeSqlLiteral(index) + "' ";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        query.append(" SUM(OCTETS) as n,").append(srcDstNode).append(" as COLA,").append("-338").append(" as COLB ");
        frmQry.append(" from ").append(tNames);
        if (!type.equalsIgnoreCase("DscpIN") && !type.equalsIgnoreCase("DscpOUT")) {
            frmQry.append(",AppGroupInfo,AppGroupMap ").append(", ").append("ApplicationNames").append(" ");
            whereQry.append("where ").append(tNames).append(".APP_ID = ApplicationNames.APP_ID and AppGroupMap.GROUP_ID = AppGroupInfo.GROUP_ID and ApplicationNames.APP_NAME = AppGroupMap.APP_NAME");
        } else {
            frmQry.append(",DscpGroupInfo,DscpGroupMap ");
            whereQry.append(" where DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID and TOS/4=DscpGroupMap.CODE_POINTS ");
        }
        whereQry.append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
        } else {
            whereQry.append(interfaceWhereQy);
        }
        whereQry.append(" and ").append("COLLECTION_TIME").append(" between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        if (!type.equalsIgnoreCase("DscpIN") && !type.equalsIgnoreCase("DscpOUT")) {
            grpByQry.append(" group by " + "AppGroupMap.GROUP_ID,AppGroupInfo.GROUP_NAME" + "  ");
        } else {
            grpByQry.append(" group by " + "DscpGroupMap.GROUP_ID,DscpGroupInfo.GROUP_NAME" + "  ");
        }
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, "", startRow, endRow);
    }

    public StringBuffer unionGroupConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout, String index, String ipIsSrc, String whereStr, int startRow, int endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, boolean isBuss, String agID, int rows, boolean isReportFilter) {
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateGroupConversationQuery(tablePeriod, tNames, inout, index, ipIsSrc, 4010, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, "", isBuss, agID));
        }
        return query;
    }
}
