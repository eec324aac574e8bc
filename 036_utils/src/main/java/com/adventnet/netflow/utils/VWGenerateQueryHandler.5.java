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

    private static VWEngineLogger vwLogger    = VWEngineLogger.getInstance();

    /**
     * Turns a list of filter criteria into a SQL WHERE fragment and collects the bind values in whereCri.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp, int thresholdID, boolean fromConv,LinkedList whereCri) {
        StringBuilder query = new StringBuilder();
        tab.toLowerCase();
        String dscpQueryCriteria = "TOS/4";
        String DSCPIncrit = "IP_DSCP";
        String DSCPOutcrit = "IP_DSCP_OUT";
        try {
            if (crit == null || crit.size() == 0) {
                return "";
            }

            // The whole fragment is " ( ... ) and ", so the caller can append more conditions
            // after it. An empty or null list returns "" and leaves no dangling "and".
            query.append(" ( ");
            // Every whereCri.add call must stay in the same order as the "?" placeholders it
            // fills, because the caller binds the values by position.
            for (int j = 0; j < crit.size(); j++) {
                CustomBean cb = (CustomBean) crit.get(j);
                String sel = cb.getType();
                String val = cb.getValue1();
                String val11 = "";
                String val111 = "";
                String min = "";
                String max = "";
                boolean isInc = cb.isInclude();
                if (sel != null) {
                    if (sel.equalsIgnoreCase("SrcEntNet")|| sel.equalsIgnoreCase("DstEntNet") || "IPHostNet".equalsIgnoreCase(sel)) {
                        val = cb.getValue1();
                        val11 = cb.getValue2();
                        // For a whole network, value1 and value2 are passed to IPRange to get the
                        // lowest and highest address. These then bound a range check on the
                        // address id.
                        String[] minMax = IPRange.getMinMaxForEntireNetwork(val, val11);
                        min = minMax[0];
                        max = minMax[1];
                    } else if(sel.equalsIgnoreCase("SrcSetNodes") || sel.equalsIgnoreCase("DstSetNodes") || "IPHostNodes".equalsIgnoreCase(sel)) {
                        val = cb.getValue1();
                        val11 = cb.getValue2();
                        val111 = cb.getValue3();
                        String[] addresses = {val11,val111};
                        // checks all addresses are in same network or not
                        if (!IPRange.checkAllIPInNet(addresses,val)) {
                            String errorMsg = "IPsnotinsamenetwork"; //No I18N
                            vwLogger.write("errorMsg is "+errorMsg);
                            throw new NetFlowClientException(errorMsg);
                        }
                        String network = IPRange.getNetwork(val,val11);
                        // A null range means the three inputs could not form a valid address span.
                        String[] minMax = IPRange.getMinMaxForSetOfNodes(network,val,val11, val111);
                        if (minMax == null) {
                            String errorMsg = "Invalid inputs for range"; //No I18N
                            vwLogger.write("errorMsg is "+errorMsg);
                            throw new NetFlowClientException(errorMsg);
                        }
                        min = minMax[0];
                        max = minMax[1];
                    }else if (sel.equalsIgnoreCase("Port") || sel.equalsIgnoreCase("TCP_FLAGS") || sel.equalsIgnoreCase("TOS")) {
                        val = cb.getValue1();
                    } else if (sel != null && sel.equalsIgnoreCase("Protocol")) {
                        val = String.valueOf(ApiDBUtil.getInstance().getAllProtoID(cb.getValue1()));
                    } else if (sel.equalsIgnoreCase("PortRange")) {
                        val = cb.getValue1();
                        val11 = cb.getValue2();
                        if (cb.getValue3() != null) {
                            val111 = cb.getValue3(); // val111 will be the protocol
                        }
                    } else if ("DSCP".equalsIgnoreCase(sel) || "DSCPIn".equalsIgnoreCase(sel) || "DSCPOut".equalsIgnoreCase(sel)) {
                    		val = cb.getValue1();
                        String customcritQuery = "select CODE_POINT from DscpMap where DSCP_NAME = ? ";
                        LinkedList whereCri1 = new LinkedList();
                        whereCri1.add(val);
                        // DSCP names are turned into their code point through DscpMap, and that
                        // code point replaces val for the checks below.
                        val = DBQueryUtil.getInstance().executeQueryForSingleValue(customcritQuery, whereCri1);
                    }
                }
                if (sel != null) {
                    // The logic operator goes only between criteria, and only before one whose
                    // first value is non-empty, so the fragment never starts with AND or OR.
                    if (j > 0 && !val.equals("")) {
                        query.append(logicOp);
                    }

                    if (sel.equalsIgnoreCase("SrcAddr") && val != null && !val.equals("")) {
                        if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                            query.append(" (IPV6_SRC_ADDR ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(val);
                            // A non-zero thresholdID also matches the address in the opposite
                            // direction, so traffic either way counts.
                            if (thresholdID != 0) {
                                query.append(" OR IPV6_DST_ADDR= ?");
                                whereCri.add(val);
                            }
                            query.append(") ");
                        } else {
                            query.append(" (SRC_ADDR_ID ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            if (thresholdID != 0) {
                                query.append(" OR DST_ADDR_ID =  ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
                            query.append(") ");
                        }
                    } else if (sel.equalsIgnoreCase("SrcName") && val != null && !val.equals("")) {
                        query.append(" (SRC_NAME");
                        query.append(((isInc) ? " = " : " != "));
                        query.append("?");
                        whereCri.add(val);
                        if (thresholdID != 0) {
                            query.append(" OR DST_NAME = ");
                            query.append("?");
                            whereCri.add(val);
                        }
                        query.append(") ");
                    } else if (sel.equalsIgnoreCase("DstName") && val != null && !val.equals("")) {
                        query.append(" (DST_NAME");
                        query.append(((isInc) ? " = " : " != "));
                        query.append("?");
                        whereCri.add(val);
                        if (thresholdID != 0) {
                            query.append(" OR SRC_NAME = ");
                            query.append("?");
                            whereCri.add(val);
                        }
                        query.append(") ");
                    } //SrcEntNet,SrcSetNodes
                    else if ((sel.equalsIgnoreCase("SrcEntNet") || sel.equalsIgnoreCase("SrcSetNodes")) && min != null && max != null) {
                        // Include keeps addresses in [min, max]. Exclude keeps addresses below min
                        // or above max. The extra destination check always uses the inclusive
                        // form.
                        query.append((isInc ? " ( SRC_ADDR_ID >= " : " ( SRC_ADDR_ID < ")).append(" ? ").append((isInc ? " AND SRC_ADDR_ID <= " : " OR SRC_ADDR_ID >")).append(" ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        if (thresholdID != 0) {
                            query.append(" OR (DST_ADDR_ID >= ? AND DST_ADDR_ID <=  ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                    }
                    else if ("IPHostNet".equalsIgnoreCase(sel)||"IPHostNodes".equalsIgnoreCase(sel)){
                        if(min!=null && max!=null){
                           query.append((isInc ? " (CLIENTIP >= " : " (CLIENTIP <")).append(" ? ").append((isInc ? " AND CLIENTIP <= " : " OR CLIENTIP > ")).append(" ? ) ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                    }
                    else if (sel.equalsIgnoreCase("DstAddr") && val != null && !val.equals("")) {
                        if (NetFlowUtil.ipv6Chk && !val.contains(".")) {
                            query.append(" (IPV6_DST_ADDR ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(val);
                            if (thresholdID != 0) {
                                query.append(" OR IPV6_SRC_ADDR= ? ");
                                whereCri.add(val);
                            }
                            query.append(") ");

                        } else {
                            query.append(" (DST_ADDR_ID ").append((isInc ? " = " : " != ")).append(" ? ");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            if (thresholdID != 0) {
                                query.append(" OR SRC_ADDR_ID = ? ");
                                whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                            }
                            query.append(") ");
                        }
                        //dstentNet,DstSetNodes
                    } else if ((sel.equalsIgnoreCase("DstEntNet") || sel.equalsIgnoreCase("DstSetNodes")) && min != null && max != null) {
                        // This is the same range rule as for source networks, with source and
                        // destination swapped.
                        query.append((isInc ? " (DST_ADDR_ID >= " : " (DST_ADDR_ID < ")).append(" ? ").append((isInc ? " AND DST_ADDR_ID <= " : " OR DST_ADDR_ID > ")).append(" ? )");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        if (thresholdID != 0) {
                            query.append(" OR (SRC_ADDR_ID >= ? AND SRC_ADDR_ID <= ? )");
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(min));
                            whereCri.add(VWUtil.getInstance().toIPAddrLongValue(max));
                        }
                    }

                    else if (sel.equalsIgnoreCase("Application") && val != null && !val.equals("")) {
                        // "Any" becomes a check against the lowercased literal "any", and isInc is
                        // not used here.
                        if (val.equalsIgnoreCase("Any")) {
                            query.append(" (APP_NAME !=  ? )");
                            whereCri.add(val.toLowerCase());
                        } else if (fromConv) {
                            // whereCri is passed in so the values bound by getApplnID stay in step
                            // with the text appended here.
                            query.append(" (APP_ID in (" + ApiDBUtil.getInstance().getApplnID(val, -1,whereCri));
                            query.append("))");
                        } else {
                            query.append(" (LOWER(APP_NAME)").append(((isInc) ? "= " : "!= "));
                            query.append(" ? ) ");
                            whereCri.add(val.toLowerCase());
                        }
                    } else if (sel.equalsIgnoreCase("Protocol") && val != null && !val.equals("")) {
                        query.append(" ( ").append(tab).append(".PROT_ID ");
                        if (val.contains(",")) {
                            query.append((!isInc ? (" in ( ") : (" not in ( ")));
                        }else{
                            query.append((isInc ? (" in ( ") : (" not in ( ")));
                        }
                        // The value may be one protocol id or a comma-separated list. Each id gets
                        // its own placeholder.
                        String[] protoArr = val.split(",");
                        whereCri.add(protoArr[0]);
                        query.append(" ? ");
                        for (int p = 1; p < protoArr.length; p++) {
                            whereCri.add(Integer.parseInt(protoArr[p]));
                            query.append(" , ?  ");
                        }
                        query.append(" )) ");
                    } else if (sel.equalsIgnoreCase("Port") && val != null && !val.equals("")) {
                        // A port criterion is checked against both the PORT and the DST_PORT
                        // column of tab.
                        query.append(" (").append(tab).append((isInc ? ".PORT = " : ".PORT != ")).append(" ? ").append(" OR ").append(tab).append((isInc ? ".DST_PORT = " : ".DST_PORT != ")).append(" ? ").append(") ");
                        whereCri.add(Integer.parseInt(val));
                        whereCri.add(Integer.parseInt(val));
                    } else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("") && val111 != null && !val111.equals("")) {
                        // A protocol of "-1" adds no protocol restriction, so only the port range
                        // applies.
                        if (!val111.equals("-1")) {
                            query.append("( ").append(tab).append(".PROT_ID = ? ) and ");
                            whereCri.add(Integer.parseInt(val111));
                        }
                        query.append(" ( ").append(tab).append(".PORT between ? and ? ");
                        whereCri.add(Integer.parseInt(val));
                        whereCri.add(Integer.parseInt(val11));
                        query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ? )");
                        whereCri.add(Integer.parseInt(val));
                        whereCri.add(Integer.parseInt(val11));
                    } else if (sel.equalsIgnoreCase("PortRange") && val != null && !val.equals("") && val11 != null && !val11.equals("")) {
                        if (isInc) {
                            query.append(" ( (").append(tab).append(".PORT between ? and ? ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                            query.append(" ) OR ( ").append(tab).append(".DST_PORT between ? and ?  ) ) ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                        } else {
                            // Exclude means the port lies outside [val, val11] in both the source
                            // and the destination column.
                            query.append(" ( (").append(tab).append(".PORT <  ? OR ").append(tab).append(".PORT > ? ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                            query.append(" ) AND ( ").append(tab).append(".DST_PORT <  ? OR ").append(tab).append(".DST_PORT > ?  ) ) ");
                            whereCri.add(Integer.parseInt(val));
                            whereCri.add(Integer.parseInt(val11));
                        }
                    } else if (sel.equalsIgnoreCase("TOS") && val != null && !val.equals("")) {
                        query.append(" (TOS ").append((isInc ? "= " : "!= ")).append(" ? ) ");
                        whereCri.add(Integer.parseInt(val));
                    } else if (sel.equalsIgnoreCase("DSCP") && val != null && !val.equals("")) {
                        // TOS/4 drops the two low bits of the TOS byte and leaves the DSCP code
                        // point. For example, TOS 184 gives DSCP 46.
                        query.append(" (").append(dscpQueryCriteria).append((isInc ? " = " : " != ")).append(" ? ) ");
                        whereCri.add(Integer.parseInt(val));
                    } else if (sel.equalsIgnoreCase("TCP_FLAGS") && val != null && !val.equals("")) {
                        query.append((isInc ? " TCP_FLAGS in (" : " TCP_FLAGS not in ("));
                        // The value is a bit mask. Every 6-bit flag value that has all of its bits
                        // set is listed.
                        byte tcpval = Byte.parseByte(val);
                        boolean delimAdder = false;
                        // With tcpval 18 (binary 010010), the list holds the 16 values 18, 19, 22,
                        // 23, 26, 27, 30, 31, 50, 51, 54, 55, 58, 59, 62, 63.
                        for (byte tcpb = 0; tcpb < 64; tcpb++) {
                            if ((byte) (tcpb & tcpval) == tcpval) {
                                if (delimAdder) {
                                    query.append(",");
                                }
                                query.append(" ? ");
                                whereCri.add(tcpb);
                                delimAdder = true;
                            }
                        }
                        query.append(") ");
                    } else if (sel.equalsIgnoreCase("NextHop") && val != null && !val.equals("")) {
                        query.append((isInc ? " (NEXTHOP = " : " (NEXTHOP != ")).append(" ? ) ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                    } else if(sel != null && (sel.equalsIgnoreCase("ClientIP") || "IPHost".equalsIgnoreCase(sel)) && val != null && !val.equals("")) {
                        query.append(" (CLIENTIP ");
                        query.append(isInc ? ("= ") : "!= ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        query.append (" ? )");
                    } else if(sel != null && (sel.equalsIgnoreCase("ClientMAC") || sel.equalsIgnoreCase("Host")) && val != null && !val.equals("")) {
                        query.append(" (CLIENTMAC ");
                        query.append(isInc ? ("= ") : "!= ");
                        query.append (" ? )");
                        whereCri.add(val);
                    } else if(sel != null && (sel.equalsIgnoreCase("APMac")) && val != null && !val.equals("")) {
                        query.append(" (APMAC = ? )");
                        whereCri.add(val);
                    } else if(sel != null && (sel.equalsIgnoreCase("NBARApplication")) && val != null && !val.equals("")) {

                        // code added to check if the value is an app name or an app id
                        Long appid = null;
                        // The value may be a numeric id or an application name. Names are looked
                        // up in the NetFlowCacheMgr name-to-id map.
                        appid = StringUtils.isNumeric(val) ? Long.valueOf(val) : (Long) NetFlowCacheMgr.getSingletonInstance().getNameVsID().get(val);
                        query.append(" (NBAR_APP_ID ");
                        query.append(isInc ? (" = ") : " != ");
                        query.append(" ? ) ");
                        // An unknown name is bound as -1.
                        whereCri.add(appid == null? -1L : appid);
                    } else if(sel != null && (sel.equalsIgnoreCase("NBAR_APP")) && val != null && !val.equals("")) {
                        query.append(" (APP_NAME ");
                        query.append(isInc ? ("= ") : "!= ");
                        query.append(" ? )");
                        whereCri.add(val);
                    }
                    else if ("SSID".equalsIgnoreCase(sel)&& val != null && !val.equals("")){
                        query.append(" (LOWER(WIRELESS_SSID) ");
                        query.append(isInc ? ("= ") : "!= ");
                        query.append(" ? )");
                        whereCri.add(val.toLowerCase());
                    }
                    else if("DSCPIn".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                        // For DSCPIn and DSCPOut the code point is bound as a string. The DSCP
                        // branch parses it to an int.
                        query.append(" (").append(DSCPIncrit).append((isInc ? " = " : " != ")).append(" ? ) ");
                        whereCri.add(val);
                    }
                    else if("DSCPOut".equalsIgnoreCase(sel) && val != null && !val.equals("")) {
                        query.append(" (").append(DSCPOutcrit).append((isInc ? " = " : " != ")).append(" ? ) ");
                        whereCri.add(val);
                    }
                    else if(sel != null && (sel.equalsIgnoreCase("TranslatedSRCIP") || sel.equalsIgnoreCase("TranslatedDSTIP")) && val != null && !val.equals("")) {
                        query.append(" ( ");
                        query.append(tab);
                        // Translated source and destination addresses are compared as address ids
                        // on the tab-qualified column.
                        query.append(sel.equalsIgnoreCase("TranslatedSRCIP") ? ".XLATEDSRC_ADDR_ID" : ".XLATEDDST_ADDR_ID");
                        query.append(isInc ? (" = ") : " != ");
                        query.append (" ? ) ");
                        whereCri.add(VWUtil.getInstance().toIPAddrLongValue(val));
                        }
                    else if((sel.equalsIgnoreCase("SrcNetValue") || sel.equalsIgnoreCase("DstNetValue"))&& val !=null &&!val.equals("")){
                        query.append(" ( ");
                        query.append(sel.equalsIgnoreCase("SrcNetValue") ?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))" : "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))");
                        query.append(" = '");
                        // The value must have the form "address/mask". The address part is written
                        // into the text as its long id, and only the mask is bound.
                        query.append(VWUtil.getInstance().toIPAddrLongValue(val.substring(0, val.indexOf("/"))));
                        query.append("' and ");
                        query.append(sel.equalsIgnoreCase("SrcNetValue") ? "SRC_MASK=" : "DST_MASK=");
                        query.append(" ? ");
                        whereCri.add(val.substring(val.indexOf("/")+1,val.length()));
                        query.append(" ) ");
                    }
                    else if(sel != null&& (sel.equalsIgnoreCase("SrcAS") || sel.equalsIgnoreCase("DstAS")) ){
                        // SrcAS and DstAS do not check for an empty value, so val must be a
                        // parsable integer.
                        query.append(sel.equalsIgnoreCase("SrcAS") ? " SRC_AS" : " DST_AS");
                        query.append( isInc? " = " : " != ");
                        query.append(" ? ");
                        whereCri.add(Integer.parseInt(val));
                    }
                    // Each criterion is logged after its clause is appended, including any empty
                    // value parts.
                    vwLogger.write("sel=" + sel + " val=" + val + " val11=" + val11 + " val111=" + val111);
                }
            }
            query.append(" ) and ");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return query.toString();

    }
}
