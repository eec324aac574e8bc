package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Vector;

public class VWGenerateQueryHandler {
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    public Vector generateCustomQuery(final long sTime, final long eTime, final Vector iI, final String inOut, final String logicOp, final ArrayList crit, final int startRow, final int endRow, final boolean isIPGroup, final int tSort, final String tab, final int buildNo, final String highPri, final String groupBy, final boolean traffic, final ArrayList crit1, final boolean isBuss, final String tosRep, final boolean isTroubleshoot, final int thres, final String sortField, final String sortBy, final String getWhat) throws NetFlowClientException {
        final Vector returnVector = new Vector();
        final StringBuilder query = new StringBuilder();
        String applnName = "ApplicationNames.";
        String colName = "ApplicationNames.APP_NAME";
        boolean critChk = false;
        int cnt = 10;
        if (crit != null && crit.size() > 0) {
            critChk = true;
        }
        query.append("select ");
        if (!critChk) {
            colName = "APP_ID";
            applnName = "";
        }
        query.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA, " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLB, ").append(colName).append(" as COLC, ");
        query.append(tab).append(".PORT as COLD, ");
        query.append(tab).append(".DST_PORT as COLDA, ").append(applnName).append("PROT_ID as COLE, TOS/4 as COLF, max(TCP_FLAGS) as COLG, sum(OCTETS) as n,sum(PACKETS) as m");
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab);
        final String res1 = this.criteriaQuery(crit, tab, logicOp, thres);
        if (critChk) {
            query.append(" , ApplicationNames ").append(" where ").append("ApplicationNames.APP_ID=").append(tab).append(".APP_ID and ");
        }
        else {
            query.append(" where ");
        }
        if (iI != null && iI.size() > 0) {
            query.append("(");
            for (int jj = 0; jj < iI.size(); ++jj) {
                if (jj != 0) {
                    query.append(" OR ");
                }
                String srcDest = "SRC_IF";
                if (inOut.equals("OUT")) {
                    srcDest = "DST_IF";
                }
                if (isBuss) {
                    query.append(srcDest).append(this.getHandler().getQueryForBussView(Integer.parseInt((String) iI.get(jj))));
                }
                else {
                    query.append(srcDest).append(" = '").append(escapeLiteral((String) iI.get(jj))).append("'");
                }
            }
            query.append(") and ");
        }
        if (res1 != null) {
            query.append(res1);
        }
        query.append(" COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
        query.append(" group by " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",").append(colName).append(",").append(tab).append(".PORT,").append(tab).append(".DST_PORT, ").append(applnName).append("PROT_ID, TOS/4 ");
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" order by n desc ");
        if (startRow == 0) {
            query.append(" fetch first ").append(endRow).append(" rows only ");
        }
        else {
            query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        returnVector.add(query.toString());
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            cnt += 2;
        }
        returnVector.add(new Integer(cnt));
        VWGenerateQueryHandler.vwLogger.write("generateCustomQuery() : " + query.toString());
        return returnVector;
    }
    
    public Vector generateNBAQuery(final long sTime, final long eTime, final String rId, final String queryUrl, final int startRow, final int endRow, final int tSort, final String tab, final String highPri, final String groupBy) throws NetFlowClientException {
        final Vector returnVector = new Vector();
        final StringBuilder query = new StringBuilder();
        int colNumber = 10;
        query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, APP_NAME as COLC,").append(tab).append(".PORT as COLD,DST_PORT as COLE,").append(tab).append(".PROT_ID as COLF, TOS as COLG, TCP_FLAGS as COLH,sum(OCTETS) as n, sum(PACKETS) as m ");
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab).append(", ApplicationNames, ProtocolMap ");
        query.append(" where ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ApplicationNames.APP_ID=");
        query.append(tab).append(".APP_ID and ").append(queryUrl);
        if (groupBy != null && (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC") || groupBy.equals("COLF") || groupBy.equals("COLG"))) {
            query.append(" group by ");
            if (groupBy.equals("COLA")) {
                query.append(" SRC_ADDR_ID ");
            }
            else if (groupBy.equals("COLB")) {
                query.append(" DST_ADDR_ID ");
            }
            else if (groupBy.equals("COLC")) {
                query.append(" APP_NAME ");
            }
            else if (groupBy.equals("COLF")) {
                query.append(tab).append(".PROT_ID ");
            }
            else if (groupBy.equals("COLG")) {
                query.append(" TOS ");
            }
        }
        else {
            query.append(" group by SRC_ADDR_ID, DST_ADDR_ID, APP_NAME, ").append(tab).append(".PORT, DST_PORT, ").append(tab).append(".PROT_ID, TOS, TCP_FLAGS");
        }
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        if (tSort == 1) {
            query.append(" order by m desc ");
        }
        else if (tSort == 0) {
            query.append(" order by n desc ");
        }
        returnVector.add(getVWLimitQuery(query, "", startRow, endRow));
        returnVector.add(new Integer(colNumber));
        VWGenerateQueryHandler.vwLogger.write("query from generateNBAQuery: " + query.toString());
        return returnVector;
    }
    
    public String getSrcDstStr(final String srcDst, final String value, final String qryPart) {
        return this.getSrcDstStr(srcDst, value, qryPart, "ipaddress");
    }
    
    public String getSrcDstStr(final String srcDst, final String value, final String qryPart, final String getWhat) {
        String qry = "";
        if (value == null) {
            return srcDst;
        }
        if (srcDst.contains("SRC_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " SRC_NAME ";
            }
            else if (value.contains(".")) {
                qry = " SRC_ADDR_ID ";
            }
            else {
                qry = " IPV6_SRC_ADDR ";
            }
        }
        if (srcDst.contains("DST_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " DST_NAME ";
            }
            else if (value.contains(".")) {
                qry = " DST_ADDR_ID ";
            }
            else {
                qry = " IPV6_DST_ADDR ";
            }
        }
        if (qryPart.equals("condition")) {
            qry += "=";
            // IPv4 addresses are stored as numeric values
            if (value.contains(".") && !getWhat.equalsIgnoreCase("dnsname")) {
                qry += VWUtil.toIPAddrLongValue(value);
            }
            else {
                qry = qry + "'" + escapeLiteral(value) + "'";
            }
        }
        return qry;
    }
    
    private static String escapeLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    // Rows whose IPv4 address is the unspecified address take the IPv6 address instead
    public void setTopTenCrunchResult(final Vector resVect, final String type) {
        try {
            if (type.equalsIgnoreCase("SourceIn") || type.equalsIgnoreCase("SourceOut") || type.equalsIgnoreCase("DestinationIn") || type.equalsIgnoreCase("DestinationOut")) {
                final int size = resVect.size();
                final String ip = InetAddress.getByName("0").getHostAddress();
                for (int i = 0; i < size; ++i) {
                    final Vector contentVect = (Vector) resVect.get(i);
                    if (contentVect.size() > 3 && !((String) contentVect.get(3)).equals("::")) {
                        if (((String) contentVect.get(1)).equals(ip)) {
                            contentVect.set(1, contentVect.get(3));
                        }
                        if (((String) contentVect.get(2)).equals(ip)) {
                            contentVect.set(2, contentVect.get(3));
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setConvCrunchResult(final Vector resVect, final String type, final boolean isNetwork, final String grpBy) {
        final int size = resVect.size();
        try {
            final String ip = InetAddress.getByName("0").getHostAddress();
            int k = 11;
            if (NetFlowUtil.asaChk) {
                k += 4;
            }
            if (!isNetwork) {
                for (int i = 0; i < size; ++i) {
                    final Vector contentVect = (Vector) resVect.get(i);
                    if (contentVect.size() > k && contentVect.get(k) != null && ((String) contentVect.get(0)).equals(ip) && !((String) contentVect.get(k)).equals("::")) {
                        contentVect.set(0, contentVect.get(k));
                    }
                    if (contentVect.size() > k + 1 && contentVect.get(k + 1) != null && ((String) contentVect.get(1)).equals(ip) && !((String) contentVect.get(k + 1)).equals("::")) {
                        contentVect.set(1, contentVect.get(k + 1));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setCustomReportResult(final Vector resVect) {
        final int size = resVect.size();
        try {
            final String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; ++i) {
                final Vector contentVect = (Vector) resVect.get(i);
                if (contentVect.size() > 10) {
                    if (((String) contentVect.get(0)).equals(ip)) {
                        contentVect.set(0, contentVect.get(10));
                    }
                    if (((String) contentVect.get(1)).equals(ip)) {
                        contentVect.set(1, contentVect.get(11));
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setMemoryTableResult(final Vector resVect, final String type, final int k) {
        if (!type.contains("Source") && !type.contains("Destination") && !type.contains("Conversation")) {
            return;
        }
        final int size = resVect.size();
        try {
            final String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; ++i) {
                final Vector contentVect = (Vector) resVect.get(i);
                if (type.contains("Source") || type.contains("Destination")) {
                    if (!((String) contentVect.get(1)).equals(ip) || contentVect.size() <= k) {
                        continue;
                    }
                    contentVect.set(1, contentVect.get(k));
                }
                else {
                    if (!type.contains("Conversation")) {
                        continue;
                    }
                    if (((String) contentVect.get(0)).equals(ip) && contentVect.size() > k) {
                        contentVect.set(0, contentVect.get(k));
                    }
                    if (!((String) contentVect.get(1)).equals(ip) || contentVect.size() <= k + 1) {
                        continue;
                    }
                    contentVect.set(1, contentVect.get(k + 1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public Vector generateNbrCustomQuery(final long sTime, final long eTime, final Vector iI, final String inOut, final String logicOp, final ArrayList crit, final int startRow, final int endRow, final boolean isIPGroup, final int tSort, final String tab, final int buildNo, final String highPri, final String groupBy, final boolean traffic, final ArrayList crit1, final boolean isBuss, final String tosRep, final boolean isTroubleshoot, final int thres, final String sortField, final String sortBy) throws NetFlowClientException {
        return this.generateNbrCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot, thres, sortField, sortBy, "ipaddress");
    }
    
    public Vector generateNbrCustomQuery(final long sTime, final long eTime, final Vector iI, final String inOut, final String logicOp, final ArrayList crit, final int startRow, final int endRow, final boolean isIPGroup, final int tSort, final String tab, final int buildNo, final String highPri, final String groupBy, final boolean traffic, final ArrayList crit1, final boolean isBuss, final String tosRep, final boolean isTroubleshoot, final int thres, final String sortField, final String sortBy, final String getWhat) throws NetFlowClientException {
        final StringBuilder qry = new StringBuilder();
        final StringBuilder grpBy = new StringBuilder();
        final String inf = inOut.equals("IN") ? "SRC_IF" : "DST_IF";
        int colNo = 3;
        qry.append("select");
        if (groupBy.equals("COLA")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "");
            colNo = 4;
        }
        else if (groupBy.equals("COLB")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append(" " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " ");
            colNo = 4;
        }
        else if (groupBy.equals("COLNBR")) {
            qry.append(" NBAR_APP_ID, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("NBAR_APP_ID");
        }
        else if (groupBy.equals("COLF")) {
            qry.append(" TOS/4, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("TOS/4");
        }
        else if (groupBy.equals("COLAB")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + "");
            colNo = 4;
        }
        else if (groupBy.equals("")) {
            qry.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", max(-100), APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, max(TCP_FLAGS), sum(OCTETS) as n, sum(PACKETS), NEXTHOP, ");
            grpBy.append(" " + this.getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + this.getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, NEXTHOP, ");
            colNo = 13;
            if (NetFlowUtil.asaChk) {
                qry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, max(XLATEDPORT), max(XLATEDDST_PORT), max(EVENT_ID), ");
                grpBy.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
                colNo += 5;
            }
            qry.append(" max(-100), NBAR_APP_ID ");
            grpBy.append(" NBAR_APP_ID ");
            colNo += 2;
        }
        qry.append(" from " + tab + " where ");
        qry.append(" COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
        qry.append(" and ").append(this.getInfWhereCrit(iI, inf, isBuss));
        qry.append(" group by ").append(grpBy);
        qry.append(" order by n desc offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        VWGenerateQueryHandler.vwLogger.write(qry.toString());
        final Vector retVect = new Vector();
        retVect.add(qry.toString());
        retVect.add(new Integer(colNo));
        return retVect;
    }

    
    public String getMulticastchartQry(final String tablename, final String stTime, final String endTime, final String graphOption, final String ifIndexStr, final boolean isShowMultiOnly, final int stH, int edH, final boolean queryFlag, final String tZone) {
        String octets = "OCTETS";
        String omulticastbytes = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            octets = "PACKETS";
            omulticastbytes = "O_PACKETS";
        }
        final StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(octets).append(") as A ,  SUM(").append(omulticastbytes).append(") as B,MAX(COLLECTION_TIME) from ");
        qry.append(tablename);
        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");
        // An end hour of 0 with a start hour set means the end of the day
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        if (isShowMultiOnly) {
            qry.append(" and IS_MULTICAST = 1 ");
        }
        qry.append(" group by DATE_FORMAT(COLLECTION_TIME,'%H%i') ");
        return qry.toString();
    }
    
    public String getMulticastindivchartQry(final String app, final String wherefield, final String wherefield1, final String wherefield2, final String wherefield3, final String grpByfield, final String tablename, final String stTime, final String endTime, final String graphOption, final String ifIndexStr, final String isIndiv) {
        String omulticastbytes = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            omulticastbytes = "O_PACKETS";
        }
        String entity = this.getIndivSelectColumn(app, grpByfield);
        if (NetFlowUtil.ipv6Chk) {
            entity = this.getIndivSelectColumnForIpv6(app, grpByfield);
        }
        StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(omulticastbytes).append(") as B,MAX(COLLECTION_TIME), ").append(entity).append(" from ");
        qry.append(tablename);
        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");
        if (isIndiv.equalsIgnoreCase("true")) {
            String getwhere = this.getWhereForIndividual(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            if (NetFlowUtil.ipv6Chk) {
                getwhere = this.getWhereForIndividualForIpv6(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            }
            qry.append(" and ").append(getwhere);
        }
        qry.append(" group by ");
        qry.append(entity + ", DATE_FORMAT(COLLECTION_TIME,'%H%i')");
        if (!isIndiv.equalsIgnoreCase("true")) {
            qry.append(" fetch first 10 rows only");
        }
        return qry.toString();
    }
}
