package com.adventnet.netflow.utils;

import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns criteria beans into a parenthesised SQL condition with '?' placeholders and appends the
 * bind values to a list supplied by the caller.
 */
public class VWGenerateQueryHandler
{
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    // Builds the SQL where-clause text for a list of criteria beans and collects their bind values.
    public String criteriaQuery(final ArrayList crit, final String tab, final String logicOp, final long thresholdID, final boolean fromConv, final LinkedList whereCri) {
        // Every '?' appended below is paired with exactly one whereCri.add, in the same order.
        // Adding or moving a placeholder without its value shifts every later bind. whereCri
        // belongs to the caller and may already hold values for earlier placeholders.
        final StringBuilder query = new StringBuilder();
        tab.toLowerCase();
        final String dscpQueryCriteria = "TOS/4";
        final String DSCPIncrit = "IP_DSCP";
        final String DSCPOutcrit = "IP_DSCP_OUT";
        try {
            // A null or empty list gives an empty string. Otherwise the result is wrapped in
            // parentheses and ends with " ) and ", so the caller has to append another condition
            // after it.
            if (crit != null && crit.size() != 0) {
                query.append(" ( ");
                for (int j = 0; j < crit.size(); ++j) {
                    final CustomBean cb = (CustomBean)crit.get(j);
                    String sel = cb.getType();
                    String val = cb.getValue1();
                    String val11 = "";
                    String val111 = "";
                    String min = "";
                    String max = "";
                    final boolean isInc = cb.isInclude();
                    if (sel != null) {
                        if (sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            // Entire-network criteria turn value1 and value2 into the lowest and
                            // highest address, and these bound the range checks further down.
                            final String[] minMaxArray = IPRange.getMinMaxForEntireNetwork(val, val11);
                            min = minMaxArray[0];
                            max = minMaxArray[1];
                        }
                        else if (sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes") || "IPHostNodes".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            val111 = cb.getValue3();
                            final String[] testIPs = { val11, val111 };
                            // Both end addresses must lie in the network of value1. Otherwise
                            // building stops here with an error.
                            if (!IPRange.checkAllIPInNet(testIPs, val)) {
                                final String errorMsg2 = "IPsnotinsamenetwork";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg2);
                                throw new NetFlowClientException(errorMsg2);
                            }
                            final String network = IPRange.getNetwork(val, val11);
                            final String[] minMaxArray2 = IPRange.getMinMaxForSetOfNodes(network, val, val11, val111);
                            // A null result means no range could be computed from these inputs.
                            if (minMaxArray2 == null) {
                                final String errorMsg = "Invalid inputs for range";
                                VWGenerateQueryHandler.vwLogger.write("errorMsg is " + errorMsg);
                                throw new NetFlowClientException(errorMsg);
                            }
                            min = minMaxArray2[0];
                            max = minMaxArray2[1];
                        }
                        else if (sel.equalsIgnoreCase("Port") || sel.equalsIgnoreCase("TCP_FLAGS") || sel.equalsIgnoreCase("TOS")) {
                            val = cb.getValue1();
                        }
                        else if (sel != null && sel.equalsIgnoreCase("Protocol")) {
                            // Protocol names are resolved to their ids before the Protocol branch
                            // below splits them on commas.
                            val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
                        }
                        else if (sel.equalsIgnoreCase("PortRange")) {
                            val = cb.getValue1();
                            val11 = cb.getValue2();
                            // value3 carries the protocol for a port range. When it is null,
                            // val111 stays empty and the two-value PortRange branch is taken
                            // instead.
                            if (cb.getValue3() != null) {
                                val111 = cb.getValue3();
                            }
                        }
                        else if ("DSCP".equalsIgnoreCase(sel) || "DSCPIn".equalsIgnoreCase(sel) || "DSCPOut".equalsIgnoreCase(sel)) {
                            val = cb.getValue1();
                            // The DSCP name is replaced by its code point from DscpMap. The DSCP
                            // branches below therefore compare against the looked-up value, not
                            // the name, and the plain DSCP branch parses that value as a Long.
                            final String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
                            final LinkedList whereCri2 = new LinkedList();
                            whereCri2.add(val);
                            val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery, whereCri2);
                        }
                        // The join operator goes before every criterion except the first, and only
                        // when that criterion has a non-empty value.
                        if (j > 0 && !val.equals("")) {
                            query.append(logicOp);
                        }
                        if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals("")) {
                            // A value is treated as IPv6 and bound as text only when ipv6Chk is
                            // set and the value has no dot. Otherwise it is converted to its long
                            // form for the _ID columns.
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_SRC_ADDR ").append(isInc ? " = " : " != ");
                                query.append(" ? ");
                                whereCri.add(val);
                                // A nonzero thresholdID also matches the same address in the
                                // opposite direction. That adds a second placeholder bound to the
                                // same value, and the other address branches follow the same
                                // pattern.
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_DST_ADDR= ?");
                                    whereCri.add(val);
                                }
                                query.append(") ");
                            }
                            else {
                                query.append(" (SRC_ADDR_ID ").append(isInc ? " = " : " != ").append(" ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    query.append(" OR DST_ADDR_ID =  ? ");
                                    whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals("")) {
                            query.append(" ").append("(").append("SRC_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("?");
                            whereCri.add(val);
                            if (thresholdID != 0L) {
                                query.append(" OR ").append("DST_NAME").append(" = ");
                                query.append("?");
                                whereCri.add(val);
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals("")) {
                            query.append(" ").append("(").append("DST_NAME");
                            query.append(isInc ? " = " : " != ");
                            query.append("?");
                            whereCri.add(val);
                            if (thresholdID != 0L) {
                                query.append(" OR ").append("SRC_NAME").append(" = ");
                                query.append("?");
                                whereCri.add(val);
                            }
                            query.append(") ");
                        }
                        else if ((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min != null && max != null) {
                            // Exclusion uses the complement of the range: below min OR above max.
                            // With a range of .0 to .255, an excluded flow must fall outside both
                            // ends.
                            query.append(isInc ? " ( SRC_ADDR_ID >= " : " ( SRC_ADDR_ID < ").append(" ? ").append(isInc ? " AND SRC_ADDR_ID <= " : " OR SRC_ADDR_ID >").append(" ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            if (thresholdID != 0L) {
                                query.append(" OR (DST_ADDR_ID >= ? AND DST_ADDR_ID <=  ? ) ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            }
                        }
                        else if (("IPHostNet".equalsIgnoreCase(sel) || "IPHostNodes".equalsIgnoreCase(sel)) && min != null && max != null) {
                            // Client ranges test only the CLIENTIP column, so thresholdID adds no
                            // reverse condition here.
                            query.append(isInc ? " (CLIENTIP >= " : " (CLIENTIP <").append(" ? ").append(isInc ? " AND CLIENTIP <= " : " OR CLIENTIP > ").append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                        else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals("")) {
                            if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                                query.append(" (IPV6_DST_ADDR ").append(isInc ? " = " : " != ").append(" ? ");
                                whereCri.add(val);
                                if (thresholdID != 0L) {
                                    query.append(" OR IPV6_SRC_ADDR= ? ");
                                    whereCri.add(val);
                                }
                                query.append(") ");
                            }
                            else {
                                query.append(" (DST_ADDR_ID ").append(isInc ? " = " : " != ").append(" ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                if (thresholdID != 0L) {
                                    query.append(" OR SRC_ADDR_ID = ? ");
                                    whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                                }
                                query.append(") ");
                            }
                        }
                        else if ((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min != null && max != null) {
                            query.append(isInc ? " (DST_ADDR_ID >= " : " (DST_ADDR_ID < ").append(" ? ").append(isInc ? " AND DST_ADDR_ID <= " : " OR DST_ADDR_ID > ").append(" ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            if (thresholdID != 0L) {
                                query.append(" OR (SRC_ADDR_ID >= ? AND SRC_ADDR_ID <= ? )");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                            }
                        }
                        else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals("")) {
                            if (!val.equalsIgnoreCase("Any")) {
                                if (fromConv) {
                                    query.append(" (APP_ID in (" + ApiDBUtil.getInstance().getApplnID(val, -1L, whereCri));
                                    query.append("))");
                                }
                                else {
                                    // Application names are compared in lower case on both sides,
                                    // so the match ignores case. The SSID branch does the same.
                                    query.append(" (LOWER(APP_NAME)").append(isInc ? "= " : "!= ");
                                    query.append(" ? ) ");
                                    whereCri.add(val.toLowerCase());
                                }
                            }
                            else {
                                query.append(" (APP_NAME !=  ? )");
                                whereCri.add(val.toLowerCase());
                            }
                        }
                        else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals("")) {
                            query.append(" ( ").append(tab).append(".PROT_ID ");
                            if (val.contains(",")) {
                                query.append(isInc ? " not in ( " : " in ( ");
                            }
                            else {
                                query.append(isInc ? " in ( " : " not in ( ");
                            }
                            // One placeholder is added per comma-separated id, so "1,6,17" binds
                            // three values. The first is bound as text and the rest as Long.
                            final String[] protoArr = val.split(",");
                            whereCri.add(protoArr[0]);
                            query.append(" ? ");
                            for (int p = 1; p < protoArr.length; ++p) {
                                whereCri.add(Long.parseLong(protoArr[p]));
                                query.append(" , ?  ");
                            }
                            query.append(" )) ");
                        }
                        else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals("")) {
                            // The same port is bound twice so that either the source or the
                            // destination port column can match.
                            query.append(" (").append(tab).append(isInc ? ".PORT = " : ".PORT != ").append(" ? ").append(" OR ").append(tab).append(isInc ? ".DST_PORT = " : ".DST_PORT != ").append(" ? ").append(") ");
                            whereCri.add(Long.parseLong(val));
                            whereCri.add(Long.parseLong(val));
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("") && val111 != null && !val111.equals("")) {
                            // A protocol of "-1" means any protocol, so no PROT_ID condition is
                            // added.
                            if (!val111.equals("-1")) {
                                query.append("( ").append(tab).append(".PROT_ID = ? ) and ");
                                whereCri.add(Long.parseLong(val111));
                            }
                            query.append(" ( ").append(tab).append(".PORT between ? and ? ");
                            whereCri.add(Long.parseLong(val));
                            whereCri.add(Long.parseLong(val11));
                            query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ? )");
                            whereCri.add(Long.parseLong(val));
                            whereCri.add(Long.parseLong(val11));
                        }
                        else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("")) {
                            if (isInc) {
                                query.append(" ( (").append(tab).append(".PORT between ? and ? ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                                query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ?");
                                query.append("  ) ) ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                            }
                            else {
                                // For exclusion, both the source and the destination port must lie
                                // outside [val, val11]. With a range of 100 to 200, a flow whose
                                // PORT is 150 is rejected even if its DST_PORT is 80.
                                query.append(" ( (").append(tab).append(".PORT <  ? OR ").append(tab).append(".PORT > ? ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                                query.append(" ) AND ( ").append(tab).append(".DST_PORT <  ? OR ").append(tab).append(".DST_PORT > ?");
                                query.append("  ) ) ");
                                whereCri.add(Long.parseLong(val));
                                whereCri.add(Long.parseLong(val11));
                            }
                        }
                        else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals("")) {
                            query.append(" (TOS ").append(isInc ? "= " : "!= ").append(" ? ) ");
                            whereCri.add(Long.parseLong(val));
                        }
                        else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals("")) {
                            // Under integer division, TOS/4 drops the two low bits of the
                            // type-of-service byte, so a TOS of 184 compares as 46.
                            query.append(" (").append(dscpQueryCriteria).append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add(Long.parseLong(val));
                        }
                        else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals("")) {
                            query.append(isInc ? " TCP_FLAGS in (" : " TCP_FLAGS not in (");
                            final byte tcpval = Byte.parseByte(val);
                            boolean delimAdder = false;
                            // Lists every flag byte from 0 to 63 that has all bits of the
                            // requested value set, with one placeholder for each. For val "18" the
                            // free bits are 1, 4, 8 and 32, so 16 values (18, 19, 22, 23, 26, ...
                            // 63) are bound. A val of "0" matches all 64.
                            for (byte tcpb = 0; tcpb < 64; ++tcpb) {
                                if ((byte)(tcpb & tcpval) == tcpval) {
                                    if (delimAdder) {
                                        query.append(",");
                                    }
                                    query.append(" ? ");
                                    whereCri.add(tcpb);
                                    delimAdder = true;
                                }
                            }
                            query.append(") ");
                        }
                        else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals("")) {
                            query.append(isInc ? " (NEXTHOP = " : " (NEXTHOP != ").append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals("")) {
                            query.append(" (CLIENTIP ");
                            query.append(isInc ? "= " : "!= ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            query.append(" ? )");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals("")) {
                            query.append(" (CLIENTMAC ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(" ? )");
                            whereCri.add(val);
                        }
                        else if (sel != null && sel.equalsIgnoreCase("APMac") && val != null && !val.equals("")) {
                            query.append(" (APMAC = ? )");
                            whereCri.add(val);
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBARApplication") && val != null && !val.equals("")) {
                            Long appid = null;
                            // A numeric value is used directly as the id, while a name is looked
                            // up in the cache. An unknown name binds -1, so the placeholder still
                            // receives a value.
                            if (StringUtils.isNumeric(val)) {
                                appid = Long.parseLong(val);
                            }
                            else {
                                appid = (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                            }
                            query.append(" (NBAR_APP_ID ");
                            query.append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add((appid == null) ? -1L : appid);
                        }
                        else if (sel != null && sel.equalsIgnoreCase("NBAR_APP") && val != null && !val.equals("")) {
                            query.append(" (APP_NAME ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(" ? )");
                            whereCri.add(val);
                        }
                        else if ("SSID".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (LOWER(WIRELESS_SSID) ");
                            query.append(isInc ? "= " : "!= ");
                            query.append(" ? )");
                            whereCri.add(val.toLowerCase());
                        }
                        else if ("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPIncrit).append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add(val);
                        }
                        else if ("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                            query.append(" (").append(DSCPOutcrit).append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add(val);
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals("")) {
                            query.append(" ( ");
                            query.append(tab);
                            query.append((sel.equalsIgnoreCase("TranslatedSRCIP") ? ".XLATEDSRC_ADDR_ID" : ".XLATEDDST_ADDR_ID"));
                            query.append(isInc ? " = " : " != ");
                            query.append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        }
                        else if ((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue")) && val != null && !val.equals("")) {
                            query.append(" ( ");
                            // Subtracting mod(addr, 2^(32-mask)) clears the host bits. With mask
                            // 24 the divisor is 256, so an address ending in .77 drops to the .0
                            // network address and can be compared with the given network.
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))" : "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                            query.append(" = ");
                            query.append("'");
                            // The value must have the form "address/mask". The part before the
                            // slash is written into the text as a quoted number, and the part
                            // after it is bound to the mask placeholder below.
                            query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
                            query.append("'");
                            query.append(" and ");
                            query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_MASK=" : "DST_MASK=");
                            query.append(" ? ");
                            whereCri.add(val.substring(val.indexOf("/") + 1, val.length()));
                            query.append(" ) ");
                        }
                        else if (sel != null && (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS"))) {
                            query.append(sel.equalsIgnoreCase("SrcAS") ? " SRC_AS" : " DST_AS");
                            query.append(isInc ? " = " : " != ");
                            query.append(" ? ");
                            // The AS number is parsed as a Long. The value is not checked for
                            // emptiness first, so a blank value raises an exception that ends up
                            // in the catch below.
                            whereCri.add(Long.parseLong(val));
                        }
                        VWGenerateQueryHandler.vwLogger.write("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
                    }
                }
                query.append(" ) and ");
            }
        }
        catch (Exception e) {
            // Any exception, including the errors thrown above, is printed here. The text built so
            // far is then returned, and its bind values stay in whereCri.
            e.printStackTrace();
        }
        return query.toString();
    }

}
