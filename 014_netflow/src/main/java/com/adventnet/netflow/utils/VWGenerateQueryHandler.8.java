package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/*
 * Builds conversation, application, top-group and group-conversation SQL query
 * strings for the VectorWise NetFlow reports.
 */
public class VWGenerateQueryHandler {
    private static VWEngineLogger vwLogger = null;
    static {
        vwLogger = VWEngineLogger.getInstance();
    }

    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    
    
    public String generateConversationNetworkQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, long buildNo, String whereStr, String entity, long startRow, long endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup, String highPri, boolean isBuss, long stH, long edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash) {
        StringBuilder query = new StringBuilder();
        String srcNwk = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        String dstNwk = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        String dscpTos = "TOS/4";
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        String tNa = tab.toLowerCase();
        String generalNullList = "";
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        if ((type.equalsIgnoreCase("TosIN")) || (type.equalsIgnoreCase("TosOUT"))) {
            dscpTos = "TOS";
        }
        if(isReportFilter){
        	 this.getQueryForReportFilter(index, tNa, null, tZone, profHash);
        	 profHash.put("reportFilterInterfaceQuery",this.getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
        }
        if (NetFlowUtil.asaChk) {
            generalNullList = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
        }
        generalNullList += ", max(-100) as fRate, max(-100) as COLNBR ";
        if (entity != null && entity.indexOf("/") != -1) {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT"))) {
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
                query.append(",SRC_AS as COLX, max(-100) as COLY ");
                grpByQry.append(" group by SRC_AS ");
            } else if (grp.equalsIgnoreCase("COLY")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE, sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, max(-100) as COLH, max(-100) as COLM, max(-100) as COLP");
                query.append(generalNullList);
                query.append(",max(-100) as COLX, DST_AS as COLY ");
                grpByQry.append(" group by DST_AS ");
            }
        } else {
            query.append(" ").append(srcNwk).append(" as COLA, ").append(dstNwk).append(" as COLB, ").append("APP_ID").append(" as COLC, max(-366) as COLD, ").append("PROT_ID").append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, ");

            query.append(dscpTos);
            query.append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
            grpByQry.append(" group by ").append(srcNwk).append(", ").append(dstNwk).append(", ").append("APP_ID").append(", ").append("PROT_ID").append(", ").append(dscpTos).append(", SRC_MASK, DST_MASK");
            grpByQry.append(", ").append(tab).append(".PORT, ").append("DST_PORT ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
            }
            query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR , SRC_AS as COLX , DST_AS as COLY ");
            grpByQry.append(", NBAR_APP_ID  , SRC_AS , DST_AS");
        }
        frmQry.append(" from ").append(tab);
        whereQry.append(" where ");
        if (!index.equals("-1")) {
            whereQry.append(inout);
            if (isBuss) {
                whereQry.append(this.getHandler().getQueryForBussView(Long.parseLong(index)));
            } else if(isReportFilter){
                whereQry.append((String)profHash.get("reportFilterInterfaceQuery"));
            } else {
                whereQry.append(" = '").append(escapeLiteral(index)).append("' ");
            }
        } else {
            whereQry.append(inout).append(this.getHandler().getQueryForDeviceList(-1L));
        }
        if (entity != null && !entity.equals("")) {
            whereQry.append(" and ");
            if (!type.equalsIgnoreCase("SrcNetworkIN") && !type.equalsIgnoreCase("SrcNetworkOUT")) {
                if (!type.equalsIgnoreCase("DstNetworkIN") && !type.equalsIgnoreCase("DstNetworkOUT")) {
                    whereQry.append(whereStr);
                } else {
                    whereQry.append("(").append(dstNwk).append(")");
                }
            } else {
                whereQry.append("(").append(srcNwk).append(")");
            }
            whereQry.append(" = ").append(VWUtil.getInstance().toIPAddrLongValue(netaddress)).append(" and ");
            whereQry.append(srcDstMask).append(" = '").append(escapeLiteral(mask)).append("'");
        }
        if(isReportFilter){
        	whereQry.append((String)profHash.get("reportFilterQuery"));
        }
        whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
    }
    
    public Double getConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, String whereStr, String entity, long fromTime, long toTime, String type, boolean isIPGroup, boolean isBuss, String getWhat, ArrayList userCloudList, String entityType) {
        String userCloudColumn = null;
        String userCloudName = null;
        String cloudCategory = null;
	if(userCloudList != null){
	    userCloudColumn = (String)userCloudList.get(0);
	    userCloudName = (String)userCloudList.get(1);
	    if (userCloudList.size() == 3)
	    {
				cloudCategory = (String)userCloudList.get(2);
	    }
	    getWhat = "dnsname";
	}
        StringBuilder query = new StringBuilder();
        double total = 0.0D;
        String netaddress = "";
        String mask = "";
        String srcDstMask = "SRC_MASK";
        if (entity == null || entity.indexOf("/") == -1) {} else {
            netaddress = entity.substring(0, entity.indexOf("/"));
            mask = entity.substring(entity.indexOf("/") + 1, entity.length());
        }
        if ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT"))) {
            srcDstMask = "DST_MASK";
        }
        if ((totalTables != null) && (totalTables.size() > 0)) {
            Iterator iter = totalTables.keySet().iterator();
            while (iter.hasNext()) {
                String tab = (String) iter.next();
                // each table is summed by its own query
                query.setLength(0);
                if ((NetFlowUtil.ipv6Chk) && (!"dnsname".equalsIgnoreCase(entityType)) && ((type.equalsIgnoreCase("SourceIN")) || (type.equalsIgnoreCase("SourceOUT")))) {
                    whereStr = " IPV6_SRC_ADDR ";
                } else if ((NetFlowUtil.ipv6Chk) && (!"dnsname".equalsIgnoreCase(entityType)) && ((type.equalsIgnoreCase("DestinationIN")) || (type.equalsIgnoreCase("DestinationOUT")))) {
                    whereStr = " IPV6_DST_ADDR ";
                }
                query.append(" select sum(OCTETS) as n from ");
                query.append(tab).append(" , " + NetFlowTables.applnNamesTable + " ");
                if ((type.equalsIgnoreCase("ProtocolIN")) || (type.equalsIgnoreCase("ProtocolOUT"))) {
                    query.append(", " + NetFlowTables.protoMapTable + " ");
                }
                query.append(" where " + NetFlowTables.applnNamesTable + ".APP_ID=").append(tab).append(".APP_ID and ");
                if ((type.equalsIgnoreCase("ProtocolIN")) || (type.equalsIgnoreCase("ProtocolOUT"))) {
                    query.append(" " + NetFlowTables.applnNamesTable + ".PROT_ID = " + NetFlowTables.protoMapTable + ".PROT_ID and ");
                    entity = (!ReportDetailsUtil.getInstance().isName(entity)) && (ReportDetailsUtil.getInstance().getProtNameFromProtID(Long.parseLong(entity)) != null) ? ReportDetailsUtil.getInstance().getProtNameFromProtID(Long.parseLong(entity)) : "Unknown";
                }
                query.append(inout);
                if (isBuss) {
                    query.append(this.getHandler().getQueryForBussView(Long.parseLong(index)));
                } else {
                    query.append(" = '").append(escapeLiteral(index)).append("'");
                }
                if(userCloudColumn != null ) {
                query.append(" and " + userCloudColumn + " = '"+escapeLiteral(userCloudName)+"' and " + ((userCloudColumn.equals("SRC_NAME")) ? "SRC_CATEGORY" : "DST_CATEGORY") + " = '" + ((cloudCategory != null) ? escapeLiteral(cloudCategory) + "' ": "null'"));
                }
                if ((type != null) && ((type.equalsIgnoreCase("ApplicationIN")) || (type.equalsIgnoreCase("ApplicationOUT")) || (type.equalsIgnoreCase("ProtocolIN")) || (type.equalsIgnoreCase("ProtocolOUT")))) {
                    query.append(" and ").append(whereStr).append(" = '").append(escapeLiteral(entity)).append("'");
                } else if ((type != null) && ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT")) || (type.equalsIgnoreCase("TosIN")) || (type.equalsIgnoreCase("TosOUT")))) {
                    if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
                        query.append(" and TOS/4=").append(Long.parseLong(entity.trim()));
                    } else {
                        query.append(" and TOS=").append(Long.parseLong(entity.trim()));
                    }
                } else if ((entity != null) && (!entity.equals("")) && ((type.equalsIgnoreCase("SrcNetworkIN")) || (type.equalsIgnoreCase("SrcNetworkOUT")))) {
                    query.append(" and SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("=").append(Long.parseLong(mask.trim()));
                } else if ((entity != null) && (!entity.equals("")) && ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT")))) {
                    query.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                    query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(netaddress));
                    query.append(" and ").append(srcDstMask).append("=").append(Long.parseLong(mask.trim()));
                } else {
                    query.append(" and ").append(this.getAddressColForSelQuery(entityType, "DST_ADDR_ID".equalsIgnoreCase(whereStr.trim()),whereStr));
                    if ("dnsname".equalsIgnoreCase(entityType)) {
                        query.append(" = '").append(escapeLiteral(entity)).append("'");
                    } else if ((NetFlowUtil.ipv6Chk) && (!entity.contains("."))) {
                        query.append(" = '").append(escapeLiteral(entity)).append("'");
                    } else {
                        query.append("=").append(VWUtil.getInstance().toIPAddrLongValue(entity));
                    }
                }
                query.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
                query.append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
                vwLogger.write("getConversation Total qry : " + query.toString());
                Vector tempVect = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1L, true, null);
                if ((tempVect != null) && (tempVect.size() != 0)) {
                    if (tempVect.get(0) != null) {
                        total += new Double((String) tempVect.get(0)).doubleValue();
                    }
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
        String tNa = tNames.toLowerCase();
        query.append("select");
        String whereInterfaces = "";
        if (isBuss) {
            whereInterfaces = this.getHandler().getQueryForBussView(Long.parseLong(index));
        } else if (isDevice) {
            whereInterfaces = this.getHandler().getQueryForDeviceList(Long.parseLong(index));
        } else {
            whereInterfaces = index;
        }
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID from ");
        } else {
            query.append(" APP_ID from ");
        }
        query.append(tNames).append(" where ").append(inout);
        if ((isDevice) || (isBuss)) {
            query.append(whereInterfaces);
        } else {
            query.append(" = '").append(escapeLiteral(index)).append("' ");
        }
        query.append("and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("' group by ");
        if ("true".equals(isNBAR)) {
            query.append(" NBAR_APP_ID");
        } else {
            query.append("APP_ID");
        }
        return query.toString();
    }
    public StringBuffer unionTopGroupTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, long startRow, long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isBuss, long rows) {
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateTopGroupQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, 4010L, "", isBuss));
        }
        vwLogger.write("unionTopGroupTblQuery query :" + query.toString());
        return query;
    }
    public String generateTopGroupQuery(String type, String tNames, String inout, String index, long startRow, long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, long buildNo, String highPri, boolean isBuss) {
        StringBuilder query = new StringBuilder();
        StringBuilder frmQry = new StringBuilder();
        StringBuilder whereQry = new StringBuilder();
        StringBuilder grpByQry = new StringBuilder();
        query.append(" SUM(OCTETS) as n,").append(srcDstNode).append(" as COLA,-338 as COLB ");
        frmQry.append(" from ").append(tNames);
        if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
            frmQry.append("," + NetFlowTables.dscpGrpInfoTable + "," + NetFlowTables.dscpGrpMapTable + " ");
            whereQry.append(" where " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID=" + NetFlowTables.dscpGrpInfoTable + ".GROUP_ID and TOS/4=" + NetFlowTables.dscpGrpMapTable + ".CODE_POINTS ");
        } else {
            frmQry.append("," + NetFlowTables.appGrpInfoTable + "," + NetFlowTables.appGrpMapTable + " ").append(", " + NetFlowTables.applnNamesTable + " ");
            whereQry.append("where ").append(tNames).append(".APP_ID = " + NetFlowTables.applnNamesTable + ".APP_ID and " + NetFlowTables.appGrpMapTable + ".GROUP_ID = " + NetFlowTables.appGrpInfoTable + ".GROUP_ID and " + NetFlowTables.applnNamesTable + ".APP_NAME = " + NetFlowTables.appGrpMapTable + ".APP_NAME");
        }
        whereQry.append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(this.getHandler().getQueryForBussView(Long.parseLong(index)));
        } else {
            whereQry.append(" = '").append(escapeLiteral(index)).append("' ");
        }
        whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
        if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
            grpByQry.append(" group by " + NetFlowTables.dscpGrpMapTable + ".GROUP_ID," + NetFlowTables.dscpGrpInfoTable + ".GROUP_NAME  ");
        } else {
            grpByQry.append(" group by " + NetFlowTables.appGrpMapTable + ".GROUP_ID," + NetFlowTables.appGrpInfoTable + ".GROUP_NAME  ");
        }
        query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
        return getVWLimitQuery(query, "", startRow, endRow);
    }
    
    public StringBuffer unionGroupConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout, String index, String ipIsSrc, String whereStr, long startRow, long endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, boolean isBuss, String agID, long rows, boolean isReportFilter) {
        StringBuffer query = new StringBuffer();
        String tNames = "";
        Iterator iter = tables.keySet().iterator();
        while (iter.hasNext()) {
            tNames = (String) iter.next();
            query.append(generateGroupConversationQuery(tablePeriod, tNames, inout, index, ipIsSrc, 4010L, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, "", isBuss, agID));
        }
        return query;
    }
}
