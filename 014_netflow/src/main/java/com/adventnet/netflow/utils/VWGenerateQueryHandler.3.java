package com.adventnet.netflow.utils;

import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

public class VWGenerateQueryHandler {

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    private static String sqlLiteral(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private static String sqlNumber(final String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }


    public String criteriaQuery(final ArrayList crit, String tab, final String logicOp, long thresholdID , final boolean fromConv ) {
        final StringBuilder query = new StringBuilder();
        tab.toLowerCase();
        String dscpQueryCriteria = "TOS/4";
        String DSCPIncrit = "IP_DSCP";
        String DSCPOutcrit = "IP_DSCP_OUT";
        try {
            if (crit != null && crit.size() != 0) {
                query.append(" ( ");
                for (int j = 0; j < crit.size(); j++) {
                    final CustomBean cb = (CustomBean) crit.get(j);
                    String sel = cb.getType();
                    String val = cb.getValue1();
                    String val11 = "";
                    String val111 = "";
                    String min = "";
                    String max = "";
                    boolean isInc = cb.isInclude();
                    if (sel != null) {
                        if (sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            final String[] minMax = IPRange.getMinMaxForEntireNetwork(val, val11);
                            min = minMax[0];
                            max = minMax[1];
                        }
                        else if (sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes") || "IPHostNodes".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            val111 = cb.getValue3();
                            final String[] ips = { val11, val111 };
                            if (!IPRange.checkAllIPInNet(ips, val)) {
                                final String errorMsg = "IPsnotinsamenetwork";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg);
                                throw new NetFlowClientException(errorMsg);
                            }
                            final String network = IPRange.getNetwork(val, val11);
                            final String[] minMax = IPRange.getMinMaxForSetOfNodes(network, val, val11, val111);
                            if (minMax == null) {
                                final String errorMsg = "Invalid inputs for range";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg);
                                throw new NetFlowClientException(errorMsg);
                            }
                            min = minMax[0];
                            max = minMax[1];
                        }
                        else if (!sel.equalsIgnoreCase("Port") && !sel.equalsIgnoreCase("TCP_FLAGS") && !sel.equalsIgnoreCase("TOS")) {
                            if (sel != null && sel.equalsIgnoreCase("Protocol")) {
                                val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
                            }
                            else if (sel.equalsIgnoreCase("PortRange")) {
                                val = cb.getValue1();
                                val11 = cb.getValue2();
                                if (cb.getValue3() != null) {
                                    val111 = cb.getValue3();
                                }
                            }
                            else if ("DSCP".equalsIgnoreCase(sel) || "DSCPIn".equalsIgnoreCase(sel) || "DSCPOut".equalsIgnoreCase(sel)) {
                                val = cb.getValue1();
                                final String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
                                final LinkedList whereCri1 = new LinkedList();
                                whereCri1.add(val);
                                val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery, whereCri1);
                            }
                        }
                        else {
                            val = cb.getValue1();
                        }
                        if (j > 0 && !val.equals("")) {
                            query.append(logicOp);
                        }
                        if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals("")) {
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_SRC_ADDR ").append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("' ");
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_DST_ADDR='").append(sqlLiteral(val)).append("'");
                                }
                                query.append(") ");
                            }
                            else {
                                (query.append(" (SRC_ADDR_ID ").append(isInc ? " = " : " != ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    (query.append(" OR DST_ADDR_ID = ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals("")) {
                            query.append(" (SRC_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("'" + sqlLiteral(val) + "'");
                            if (thresholdID != 0L) {
                                query.append(" OR DST_NAME = ");
                                query.append("'" + sqlLiteral(val) + "'");
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals("")) {
                            query.append(" (DST_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("'" + sqlLiteral(val) + "'");
                            if (thresholdID != 0L) {
                                query.append(" OR SRC_NAME = ");
                                query.append("'" + sqlLiteral(val) + "'");
                            }
                            query.append(") ");
                        }
                        else if ((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min != null && max != null) {
                            (query.append(isInc ? " ((SRC_ADDR_ID >= " : " ((SRC_ADDR_ID < ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc ? " AND SRC_ADDR_ID <= " : " OR SRC_ADDR_ID >").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            if (thresholdID != 0L) {
                                (query.append(" OR (DST_ADDR_ID >= ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(" AND DST_ADDR_ID <= ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            }
                            query.append(") ");
                        }
                        else if (("IPHostNet".equalsIgnoreCase(sel) || "IPHostNodes".equalsIgnoreCase(sel)) && min != null && max != null) {
                            (query.append(isInc ? " ((CLIENTIP >= " : " ((CLIENTIP <")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc ? " AND CLIENTIP <= " : " OR CLIENTIP > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")) ");
                        }
                        else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals("")) {
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_DST_ADDR ").append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("' ");
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_SRC_ADDR='").append(sqlLiteral(val)).append("'");
                                }
                                query.append(") ");
                            }
                            else {
                                (query.append(" (DST_ADDR_ID ").append(isInc ? " = " : " != ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    (query.append(" OR SRC_ADDR_ID = ")).append(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if ((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min != null && max != null) {
                            (query.append(isInc ? " ((DST_ADDR_ID >= " : " ((DST_ADDR_ID < ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(isInc ? " AND DST_ADDR_ID <= " : " OR DST_ADDR_ID > ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            if (thresholdID != 0L) {
                                (query.append(" OR (SRC_ADDR_ID >= ")).append(VWUtil.getInstance().toIPAddrLongValue(min)).append(" AND SRC_ADDR_ID <= ").append(VWUtil.getInstance().toIPAddrLongValue(max)).append(")");
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals("")) {
                            if (val.equalsIgnoreCase("Any")) {
                                query.append(" (APP_NAME != '");
                                query.append(val.toLowerCase()).append("') ");
                            }
                            else if (fromConv) {
                                query.append(" (APP_ID in (" + ApiDBUtil.getInstance().getApplnID(val, -1L));
                                query.append("))");
                            }
                            else {
                                query.append(" (LOWER(APP_NAME)").append(isInc ? "= '" : "!= '");
                                query.append(sqlLiteral(val.toLowerCase())).append("') ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals("")) {
                            query.append(" ( ").append(tab).append(".PROT_ID ");
                            if (val.contains(",")) {
                                query.append(!isInc ? " in ( " : " not in ( ");
                            }
                            else {
                                query.append(isInc ? " in ( " : " not in ( ");
                            }
                            query.append(val).append(")) ");
                        }
                        else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals("")) {
                            query.append(" (").append(tab).append(isInc ? ".PORT = " : ".PORT != ").append(sqlNumber(val)).append(" OR ").append(tab).append(isInc ? ".DST_PORT = " : ".DST_PORT != ").append(sqlNumber(val)).append(") ");
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("") && val111 != null && !val111.equals("")) {
                            if (!val111.equals("-1")) {
                                query.append(" ").append(tab).append(".PROT_ID =").append(sqlNumber(val111)).append(" and ");
                            }
                            query.append(" ( (").append(tab).append(".PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11));
                            query.append(" ) OR ( ").append(tab).append(".DST_PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11)).append(" ) ) ");
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("")) {
                            if (isInc) {
                                query.append(" ( (").append(tab).append(".PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11));
                                query.append(" ) OR ( ").append(tab).append(".DST_PORT between ").append(sqlNumber(val)).append(" and ").append(sqlNumber(val11)).append(" ) ) ");
                            }
                            else {
                                query.append(" ( (").append(tab).append(".PORT < ").append(sqlNumber(val)).append(" OR ").append(tab).append(".PORT >").append(sqlNumber(val11));
                                query.append(" ) AND ( ").append(tab).append(".DST_PORT < ").append(sqlNumber(val)).append(" OR ").append(tab).append(".DST_PORT >").append(sqlNumber(val11)).append(" ) ) ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals("")) {
                            query.append(" (TOS ").append(isInc ? "= " : "!= ").append(sqlNumber(val)).append(") ");
                        }
                        else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals("")) {
                            query.append(" (").append(dscpQueryCriteria).append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("') ");
                        }
                        else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals("")) {
                            query.append(isInc ? " TCP_FLAGS in (" : " TCP_FLAGS not in (");
                            final byte tcpval = Byte.parseByte(val);
                            boolean delimAdder = false;
                            // list every flag combination that contains all of the requested flags
                            for (byte tcpb = 0; tcpb < 64; ++tcpb) {
                                if ((byte) (tcpb & tcpval) == tcpval) {
                                    if (delimAdder) {
                                        query.append(",");
                                    }
                                    query.append(tcpb);
                                    delimAdder = true;
                                }
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals("")) {
                            (query.append(isInc ? " (NEXTHOP = " : " (NEXTHOP != ")).append(VWUtil.getInstance().toIPAddrLongValue(val)).append(") ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals("")) {
                            query.append(" (CLIENTIP ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val));
                            query.append(")");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals("")) {
                            query.append(" (CLIENTMAC ");
                            query.append(isInc ? "= '" : "!= '");
                            query.append(sqlLiteral(val));
                            query.append("')");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("APMac") && val != null && !val.equals("")) {
                            query.append(" (APMAC = '");
                            query.append(sqlLiteral(val));
                            query.append("')");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals("")) {
                            Long appid = null;
                            if (StringUtils.isNumeric(val)) {
                                appid = Long.parseLong(val);
                            }
                            else {
                                appid = (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                                if (appid == null) {
                                    appid = -1L;
                                }
                            }
                            query.append(" (NBAR_APP_ID ");
                            query.append(isInc ? " = " : " != ");
                            query.append(appid);
                            query.append(") ");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBAR_APP") && val != null && !val.equals("")) {
                            query.append(" (APP_NAME ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(val);
                            query.append(")");
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals("")) {
                            Long appid = null;
                            if (StringUtils.isNumeric(val)) {
                                appid = Long.parseLong(val);
                            }
                            else {
                                appid = (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                                if (appid == null) {
                                    appid = -1L;
                                }
                            }
                            query.append(" (NBAR_APP_ID = ");
                            query.append(appid);
                            query.append(") ");
                        }
                        else if ("SSID".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (LOWER(WIRELESS_SSID) ");
                            query.append(isInc ? "= '" : "!= '");
                            query.append(sqlLiteral(val.toLowerCase()));
                            query.append("')");
                        }
                        else if ("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPIncrit).append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("') ");
                        }
                        else if ("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPOutcrit).append(isInc ? " = '" : " != '").append(sqlLiteral(val)).append("') ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals("")) {
                            query.append(" ( ");
                            query.append(tab);
                            query.append(sel.equalsIgnoreCase("TranslatedSRCIP") ? ".XLATEDSRC_ADDR_ID" : ".XLATEDDST_ADDR_ID");
                            query.append(isInc ? " = " : " != ");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val));
                            query.append(") ");
                        }
                        else if ((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue")) && val != null && !val.equals("")) {
                            // val is given as "address/mask"
                            query.append(" ( ");
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))" : "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                            query.append(" = '");
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
                            query.append("' and ");
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_MASK=" : "DST_MASK=");
                            query.append(sqlNumber(val.substring(val.indexOf("/") + 1, val.length())));
                            query.append(" ) ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS"))) {
                            query.append(sel.equalsIgnoreCase("SrcAS") ? " SRC_AS" : " DST_AS");
                            query.append(isInc ? " = " : " != ");
                            query.append(sqlNumber(val));
                        }
                        VWGenerateQueryHandler.vwLogger.write("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
                    }
                }
                query.append(" ) and ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return query.toString();
    }

    public String criteriaQuery(final ArrayList crit, String tab, final String logicOp, final LinkedList whereCri ) {
        return this.criteriaQuery(crit, tab, logicOp, 0L, whereCri);
    }

    public String criteriaQuery(final ArrayList crit, String tab, final String logicOp, long thresholdID, final LinkedList whereCri ) {
        return this.criteriaQuery(crit, tab, logicOp, thresholdID, false,whereCri);
    }

}
