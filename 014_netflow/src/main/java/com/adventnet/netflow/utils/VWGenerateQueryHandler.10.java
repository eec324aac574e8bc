package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public class VWGenerateQueryHandler {

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    /*
     * params iI : interfaces to filter on (SRC_IF, or DST_IF when inOut is OUT)
     * isIPGroup : NOT USED
     * tSort : NOT USED
     * traffic : NOT USED
     * isTroubleshoot : NOT USED
     * thres : threshold id passed to the criteria query
     */
    public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort,
            String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField,
            String sortBy) throws NetFlowClientException {
        return generateCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot,
                thres, sortField, sortBy, "ipaddress");
    }

    /*
     * getWhat selects the kind of address columns used in the select and group by (e.g. ipaddress or dnsname)
     */
    public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort, String tab,
            long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField, String sortBy,
            String getWhat) throws NetFlowClientException {
        Vector returnVector = new Vector();
        StringBuilder query = new StringBuilder();
        String applnNameProt = NetFlowTables.applnNamesTable + ".";
        String applnName = NetFlowTables.applnNamesTable + ".APP_NAME";
        boolean critChk = false;
        long cnt = 10L;
        if (crit != null && crit.size() > 0) {
            critChk = true;
        }
        query.append("select ");
        if (!critChk) {
            applnName = "APP_ID";
            applnNameProt = "";
        }
        query.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + " as COLA, " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " as COLB, ")
                .append(applnName).append(" as COLC, ");
        query.append(tab).append(".PORT as COLD, ");
        query.append(tab).append(".DST_PORT as COLDA, ").append(applnNameProt).append("PROT_ID as COLE, TOS/4 as COLF, max(TCP_FLAGS) as COLG, sum(OCTETS) as n,sum(PACKETS) as m");

        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab);
        String res1 = criteriaQuery(crit, tab, logicOp, thres);
        if (critChk) {
            query.append(" , " + NetFlowTables.applnNamesTable + " ").append(" where ").append(NetFlowTables.applnNamesTable + ".APP_ID=").append(tab).append(".APP_ID and ");
        } else {
            query.append(" where ");
        }
        if (iI != null && iI.size() > 0) {
            query.append("(");
            for (int jj = 0; jj < iI.size(); jj++) {
                if (jj != 0) {
                    query.append(" OR ");
                }
                String srcDest = "SRC_IF";
                if (inOut.equals("OUT")) {
                    srcDest = "DST_IF";
                }
                if (isBuss) {
                    query.append(srcDest).append(getHandler().getQueryForBussView(Long.parseLong((String) iI.get(jj))));
                } else {
                    query.append(srcDest).append(" = '").append(escapeSqlLiteral((String) iI.get(jj))).append("'");
                }
            }
            query.append(") and ");
        }
        if (res1 != null) {
            query.append(res1);
        }
        query.append(" COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(
                ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
        query.append(" group by " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ",").append(applnName).append(",")
                .append(tab).append(".PORT,").append(tab).append(".DST_PORT, ").append(applnNameProt).append("PROT_ID, TOS/4 ");
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" order by n desc ");
        // the first page uses fetch first, later pages use offset with fetch next
        if (startRow == 0) {
            query.append(" fetch first ").append(endRow).append(" rows only ");
        } else {
            query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        returnVector.add(query.toString());
        if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
            cnt = cnt + 2;
        }
        returnVector.add(new Long(cnt));
        vwLogger.write("generateCustomQuery() : " + query.toString());
        return returnVector;
    }

    /*
     * This method generates the Query for NBA.
     */
    public Vector generateNBAQuery(long sTime, long eTime, String rId, String queryUrl, long startRow, long endRow, long tSort, String tab, String highPri, String groupBy)
            throws NetFlowClientException {

        Vector returnVector = new Vector();
        StringBuilder query = new StringBuilder();
        long colNumber = 10L;
        query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, APP_NAME as COLC,");
        query.append(tab).append(".PORT as COLD,DST_PORT as COLE,").append(tab).append(".PROT_ID as COLF, TOS as COLG, TCP_FLAGS as COLH,sum(OCTETS) as n, sum(PACKETS) as m ");
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        query.append(" from ").append(tab).append(", " + NetFlowTables.applnNamesTable + ", " + NetFlowTables.protoMapTable + " ");
        query.append(" where " + NetFlowTables.applnNamesTable + ".PROT_ID = " + NetFlowTables.protoMapTable + ".PROT_ID and " + NetFlowTables.applnNamesTable + ".APP_ID=");
        query.append(tab).append(".APP_ID and ").append(queryUrl);
        if (groupBy != null &&
        		 (groupBy.equals("COLA") || groupBy.equals("COLB") || groupBy.equals("COLC") || groupBy.equals("COLF") || groupBy.equals("COLG")))
        {

            query.append(" group by ");
            if (groupBy.equals("COLA"))
            {
                query.append(" SRC_ADDR_ID ");
            }
            else if (groupBy.equals("COLB"))
            {
                query.append(" DST_ADDR_ID ");
            }
            else if (groupBy.equals("COLC"))
            {
                query.append(" APP_NAME ");
            }
            else if (groupBy.equals("COLF"))
            {
                query.append(tab).append(".PROT_ID ");
            }
            else if (groupBy.equals("COLG"))
            {
                query.append(" TOS ");
            }
        }
		else
		{
            query.append(" group by SRC_ADDR_ID, DST_ADDR_ID, APP_NAME, ").append(tab).append(".PORT, DST_PORT, ").append(tab).append(".PROT_ID, TOS, TCP_FLAGS");
		}
        if (NetFlowUtil.ipv6Chk) {
            query.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
        }
        if (tSort == 1) {
            query.append(" order by m desc ");
        }else if (tSort == 0) {
            query.append(" order by n desc ");
        }
        returnVector.add(getVWLimitQuery(query, "", startRow, endRow));
        returnVector.add(new Long(colNumber));
        vwLogger.write("query from generateNBAQuery: " + query.toString());        
        return returnVector;
    }


    public String getSrcDstStr(String srcDst, String value, String qryPart) {
        return getSrcDstStr(srcDst, value, qryPart, "ipaddress");
    }

    public String getSrcDstStr(String srcDst, String value, String qryPart, String getWhat) {
        String qry = "";
        if (value == null) {
            return srcDst;
        }
        if (srcDst.contains("SRC_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " SRC_NAME ";
            } else if (value.contains(".")) {
                qry = " SRC_ADDR_ID ";
            } else {
                qry = " IPV6_SRC_ADDR ";
            }
        }
        if (srcDst.contains("DST_ADDR")) {
            if (getWhat.equalsIgnoreCase("dnsname")) {
                qry = " DST_NAME ";
            } else if (value.contains(".")) {
                qry = " DST_ADDR_ID ";
            } else {
                qry = " IPV6_DST_ADDR ";
            }
        }
        if (qryPart.equals("condition")) {
            qry = qry + "=";
            if (value.contains(".") && !getWhat.equalsIgnoreCase("dnsname")) {
                qry = qry + VWUtil.toIPAddrLongValue(value);
            } else {
                qry = qry + "'" + escapeSqlLiteral(value) + "'";
            }
        }
        return qry;
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public void setTopTenCrunchResult(Vector resVect, String type) {
        try {
            if (type.equalsIgnoreCase("SourceIn") || type.equalsIgnoreCase("SourceOut") || type.equalsIgnoreCase("DestinationIn")
                    || type.equalsIgnoreCase("DestinationOut")) {
                long size = resVect.size();
                String ip = InetAddress.getByName("0").getHostAddress();
                for (int i = 0; i < size; i++) {
                    Vector contentVect = (Vector) resVect.get(i);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setConvCrunchResult(Vector resVect, String type, boolean isNetwork, String grpBy) {
        long size = resVect.size();
        try {
            String ip = InetAddress.getByName("0").getHostAddress();
            int k = 11;
            if (NetFlowUtil.asaChk) {
                k = k + 4;
            }
            if (!isNetwork) {
                for (int i = 0; i < size; i++) {
                    Vector contentVect = (Vector) resVect.get(i);
                    if (contentVect.size() > k && contentVect.get(k) != null && ((String) contentVect.get(0)).equals(ip) && !((String) contentVect.get(k)).equals("::")) {
                        contentVect.set(0, contentVect.get(k));
                    }
                    if (contentVect.size() > k + 1 && contentVect.get(k + 1) != null && ((String) contentVect.get(1)).equals(ip) && !((String) contentVect.get(k + 1)).equals("::")) {
                        contentVect.set(1, contentVect.get(k + 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCustomReportResult(Vector resVect) {
        long size = resVect.size();
        try {
            String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; i++) {
                Vector contentVect = (Vector) resVect.get(i);
                if (contentVect.size() > 10) {
                    if (((String) contentVect.get(0)).equals(ip)) {
                        contentVect.set(0, contentVect.get(10));
                    }
                    if (((String) contentVect.get(1)).equals(ip)) {
                        contentVect.set(1, contentVect.get(11));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMemoryTableResult(Vector resVect, String type, long k) {
        if (!type.contains("Source") && !type.contains("Destination") && !type.contains("Conversation")) {
            return;
        }
        long size = resVect.size();
        try {
            String ip = InetAddress.getByName("0").getHostAddress();
            for (int i = 0; i < size; i++) {
                Vector contentVect = (Vector) resVect.get(i);
                if (type.contains("Source") || type.contains("Destination")) {
                    if (((String) contentVect.get(1)).equals(ip) && contentVect.size() > k) {
                        contentVect.set(1, contentVect.get((int) k));
                    }
                } else if (type.contains("Conversation")) {
                    if (((String) contentVect.get(0)).equals(ip) && contentVect.size() > k) {
                        contentVect.set(0, contentVect.get((int) k));
                    }
                    if (((String) contentVect.get(1)).equals(ip) && contentVect.size() > k + 1) {
                        contentVect.set(1, contentVect.get((int) k + 1));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Vector generateNbrCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort, String tab,
            long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, long thres, String sortField, String sortBy,
            String getWhat, boolean queryFlag, long stH, long edH, String tZone) throws NetFlowClientException {
        StringBuilder qry = new StringBuilder();
        StringBuilder grpBy = new StringBuilder();
        String inf = inOut.equals("IN") ? "SRC_IF" : "DST_IF";
        long colNo = 3;
        qry.append("select");
        if (groupBy.equals("COLA")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "");
            colNo = 4;
        } else if (groupBy.equals("COLB")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", max(-100), sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append(" " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + " ");
            colNo = 4;
        } else if (groupBy.equals("COLNBR")) {
            qry.append(" NBAR_APP_ID, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("NBAR_APP_ID");
        } else if (groupBy.equals("COLF")) {
            qry.append(" TOS/4, sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("TOS/4");
        } else if (groupBy.equals("COLAB")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", sum(OCTETS) as n, sum(PACKETS) ");
            grpBy.append("" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + "");
            colNo = 4;
        } else if (groupBy.equals("")) {
            qry.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", max(-100), " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID")
                    + ", max(-100), APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, max(TCP_FLAGS), sum(OCTETS) as n, sum(PACKETS), NEXTHOP, ");
            grpBy.append(" " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + ", " + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + ", APP_ID, PORT, DST_PORT, PROT_ID, TOS/4, NEXTHOP, ");
            colNo = 13;
            if (NetFlowUtil.asaChk)
            {
                qry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, max(XLATEDPORT), max(XLATEDDST_PORT), max(EVENT_ID), "); 
                grpBy.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
                colNo = colNo + 5;
            }
            qry.append(" max(-100), NBAR_APP_ID ");
            grpBy.append(" NBAR_APP_ID ");
            colNo= colNo+2;
        }
        qry.append(" from " + tab + " where ");
        qry.append(" COLLECTION_TIME>='" + ReportDetailsUtil.getInstance().getTimeStamp(sTime) + "' and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(eTime) + "' ");
        if (stH != 0 && edH == 0) {
            edH = 2400;
        }
        qry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));
        qry.append(" and ").append(getInfWhereCrit(iI, inf, isBuss));
        qry.append(" group by ").append(grpBy);
        qry.append(" order by n desc offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        vwLogger.write(qry.toString());
        Vector retVect = new Vector();
        retVect.add(qry.toString());
        retVect.add(new Long(colNo));
        return retVect;
    }

    public String getMulticastchartQry(String tablename, String stTime, String endTime, String graphOption, String ifIndexStr, boolean isShowMultiOnly, long stH, long edH, boolean queryFlag,
            String tZone) {
        String normalTrf = "OCTETS";
        String multicastTrf = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            normalTrf = "PACKETS";
            multicastTrf = "O_PACKETS";
        }

        StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(normalTrf).append(") as A ,  SUM(").append(multicastTrf).append(") as B,MAX(COLLECTION_TIME) from ");
        qry.append(tablename);

        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");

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

    public String getMulticastindivchartQry(String app, String wherefield, String wherefield1, String wherefield2, String wherefield3, String grpByfield, String tablename, String stTime,
            String endTime, String graphOption, String ifIndexStr, String isIndiv) {
        String multicastTrf = "O_BYTES";
        if (graphOption.equalsIgnoreCase("packets")) {
            multicastTrf = "O_PACKETS";
        }
        String entity = getIndivSelectColumn(app, grpByfield);
        if(NetFlowUtil.ipv6Chk){
        entity = getIndivSelectColumnForIpv6(app, grpByfield);
         }
        StringBuilder qry = new StringBuilder();
        qry.append("select SUM(").append(multicastTrf).append(") as B,MAX(COLLECTION_TIME), ").append(entity).append(" from ");
        qry.append(tablename);

        qry.append(" where ").append(ifIndexStr).append(" and  COLLECTION_TIME between ");
        qry.append("'").append(stTime).append("' and '").append(endTime).append("' ");
        if (isIndiv.equalsIgnoreCase("true")) {
            String getwhere = getWhereForIndividual(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            if(NetFlowUtil.ipv6Chk){
            getwhere = getWhereForIndividualForIpv6(wherefield, wherefield1, wherefield2, wherefield3, app, grpByfield);
            }
            qry.append(" and ").append(getwhere);
        }
        qry.append(" group by ");
        qry.append(entity + ", DATE_FORMAT(COLLECTION_TIME,'%H%i')");
        if (!isIndiv.equalsIgnoreCase("true")) {
            qry.append(" fetch first 10 rows only"); //NO I18N
        }

        return qry.toString();
    }

}
