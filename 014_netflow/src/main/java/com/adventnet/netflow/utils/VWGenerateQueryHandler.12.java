package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Builds the Vectorwise SQL text for wireless LAN controller and troubleshooting reports. Values
 * bound to "?" placeholders are appended to the caller's whereCri list in placeholder order.
 */
public class VWGenerateQueryHandler {

    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    /** Builds the custom report query for a wireless LAN controller
     * from the given parameters.
     *
     * @param sTime Requested time stamp or Start time of the report
     * @param eTime End time of the report
     * @param ip_dscp Device ID
     * @param inOut Direction of the report
     * @param tab Table name
     * @param endRow number of rows to be displayed
     * @param startRow start position of the report
     * @param isIPGroup IP Address group
     * @return the generated query and the number of result columns.
     *
     **/
    public Vector generateWlcCustomQuery(long sTime, long eTime, long ip_dscp, String inOut, String logicOp, ArrayList crit, long startRow, long endRow, boolean isIPGroup, long tSort,String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1,boolean isBuss, String tosRep, boolean isTroubleshoot, long thres,String sortField,String sortBy) throws NetFlowClientException {
        Vector returnVector = new Vector();
        StringBuilder query = new StringBuilder();
        boolean critChk = false;
       // Number of result columns: COLA to COLG plus n and m makes 9. It is returned after the
       // query.
       long cnt=9;
        if (crit != null && crit.size() > 0) {
            critChk = true;
        }
        query.append("select ");
            query.append(" CLIENTIP as COLA, CLIENTMAC as COLB, ").append("APMAC").append(" as COLC, ");
            query.append("WIRELESS_SSID as COLD, ");
            query.append("NBAR_APP_ID as COLE, IP_DSCP as COLF, IP_DSCP_OUT as COLG, sum(OCTETS) as n,sum(PACKETS) as m");
        query.append(" from ").append(tab);
        String res1 = null;
        
        res1 = criteriaQuery(crit, tab, logicOp, thres);
       
        // This condition ends in "and", so res1 (when not null) and then the direction test follow
        // it directly.
        query.append(" where (AP_MACID = '" +ip_dscp+"') and");
        if(res1!=null){
             query.append(res1);
        }
   
        // Any inOut other than "OUT", including null, selects direction 0.
        String dir = "0";
        if ("OUT".equalsIgnoreCase(inOut)) {
            dir = "1";
        }

        query.append(" FLOW_DIRECTION=" + dir + " and " + " COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("'")
                .append(" and COLLECTION_TIME < '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
       
        query.append(" group by CLIENTIP, CLIENTMAC,APMAC,WIRELESS_SSID,").append("NBAR_APP_ID").append(",").append("IP_DSCP,").append("IP_DSCP_OUT");

        // A tSort other than 0 or 1 adds no order by, so the row window is taken from unordered
        // rows.
        if (tSort == 0) {
            query.append(" order by n desc ");
        } else if (tSort == 1) {
            query.append(" order by m desc ");
        }

        // endRow is a row count, not an end position. startRow=20 and endRow=10 gives "offset 20
        // fetch next 10 rows only".
        if (startRow == 0) {
            query.append(" fetch first ").append(endRow).append(" rows only ");
        } else {
            query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        returnVector.add(query.toString());
        returnVector.add(new Long(cnt));
        vwLogger.write("generateCustomQuery() : " + query.toString());
        return returnVector;
    }

    /**
     * Builds a grouped troubleshooting query over a subquery that renames the chosen column.
     * Returns the SQL and a column count.
     */
    public  Vector generateWlcTSQuery(long sTime, long eTime, long ip_dscp, String inOut, String logicOp, ArrayList crit, long startRow, long endRow,long tSort,String tab, long buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1,long thres, String tosRep, String sortField, long sortBy, LinkedList whereCri,boolean queryFlag,long stH,long edH,String tZone) throws NetFlowClientException {

        StringBuilder query = new StringBuilder();
               long mm = 0;
        Vector resVect = new Vector();
        StringBuilder groupByQry = new StringBuilder();//For group by column name
        StringBuilder asQry = new StringBuilder();//For filter conditions
        StringBuilder subQry = new StringBuilder();//For Sub query from where conditions
        StringBuilder orderQry = new StringBuilder();//For order by

        query.append("select ");
        String res1 = null;

        StringBuilder sqlQry = new StringBuilder();//Final Query
        StringBuilder critQry = null;
        if (crit != null && crit.size() > 0) {
            critQry = new StringBuilder();
            res1 = criteriaQuery(crit, tab, logicOp, thres, whereCri);
            critQry.append(res1);
        }
       
        // groupBy must be one of the names below. Otherwise the select list and subquery stay
        // empty.
        if ("Application".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            // Each branch aliases its source column as COLD so the outer select and group by are
            // the same text for all single-column groupings.
            subQry.append(" (select NBAR_APP_ID as COLD,OCTETS,PACKETS ").append(" from " + tab +  " WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        } else if ("Host".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select CLIENTMAC as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        } else if ("IPHost".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select ");
            subQry.append("CLIENTIP as COLD,");
            subQry.append("OCTETS,PACKETS " ).append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 4;
        }  else if ("SSID".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select WIRELESS_SSID as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        }  else if ("APMac".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select APMAC as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        } else if ("DSCPIn".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select IP_DSCP as COLD,OCTETS,PACKETS ").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        }  else if ("DSCPOut".equalsIgnoreCase(groupBy)) {
            groupByQry.append(" group by COLD");
            query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select IP_DSCP_OUT as COLD,OCTETS,PACKETS ").append(" from " + tab + " WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 3;
        }else if ("conversation".equalsIgnoreCase(groupBy)) {
            // The column letters differ from generateWlcCustomQuery: here COLB is APMAC, COLC is
            // CLIENTMAC and COLF is IP_DSCP_OUT.
            groupByQry.append(" group by COLA, COLB, COLC, COLD,COLE,COLF,COLG");
            query.append("COLA, COLB, COLC, COLD,COLE,COLF,COLG,sum(OCTETS) as n,sum(PACKETS) as m from ");
            subQry.append(" (select ");
            subQry.append("CLIENTIP as COLA,");            
            subQry.append("  ("+"APMAC) as COLB, CLIENTMAC as COLC,"+"NBAR_APP_ID as COLD, WIRELESS_SSID as COLE, OCTETS,PACKETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG").append(" from " + tab+" WHERE (AP_MACID = '" +ip_dscp+"') and");
            mm = 9;
        }
       

        String dir = "0";
        if ("OUT".equalsIgnoreCase(inOut)) {
            dir = "1";
        }
        // Timestamp.toString formats in the JVM default time zone.
        asQry.append(" FLOW_DIRECTION=" + dir + " and"+ " COLLECTION_TIME >= '" +new Timestamp(sTime) + "'")
                .append(" and COLLECTION_TIME < '" + new Timestamp(eTime) + "' ");


            // A start hour with an end of 0 is read as an end of 2400.
            if(stH!=0 && edH==0)
                edH=2400;
            asQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone,(short)3));


        // Closes the "(select" opened in subQry. The derived table needs the alias.
        asQry.append(" )AS troubleshootQuery");
        if (sortBy == 0) {
            orderQry.append(" order by n desc ");
        } else if (sortBy == 1) {
            orderQry.append(" order by m desc ");
        }
        // The parts must be joined in this order: select list, subquery head, criteria, time
        // filter with closing parenthesis, group by, order by.
        sqlQry.append(query.toString()).append(subQry.toString());
        if (critQry != null) {
            sqlQry.append(critQry.toString());
        }
        sqlQry.append(asQry.toString()).append(groupByQry.toString()).append(orderQry.toString());

        if (startRow == 0) {
            sqlQry.append(" fetch first ").append(endRow).append(" rows only ");
        } else {
            sqlQry.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(" rows only ");
        }
        resVect.add(sqlQry.toString());

        vwLogger.write(" WLC trouble shoot query " + sqlQry.toString());
        resVect.add(mm);
        return resVect;
    }

    /**
     * Returns a per-flow query for one WLC conversation. Criteria values and devID are appended to
     * whereCri in placeholder order.
     */
    public  String getVWQueryForWLCTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName, String devID,  String clientIP,String clientMac,String ssid,long preDSCP,long postDSCP,long appid, long rows, long startRow, long stTime, long edTime, ArrayList criteria,ArrayList criteria1,String oper, String redirectFrom, LinkedList whereCri,boolean queryFlag,long stH,long edH,String tZone) {
        StringBuffer str = new StringBuffer();
        str.append("SELECT COLLECTION_TIME , OCTETS , PACKETS ");
        if(alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
            // Raw tables use the IPv6 column set while ipv6Chk is on.
            if(tableName.indexOf("Raw")!=-1 && NetFlowUtil.ipv6Chk) {
                 str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
            }
            else {
                str.append(" , CLIENTIP,CLIENTMAC,NBAR_APP_ID,WIRELESS_SSID,IP_DSCP, IP_DSCP_OUT");
            }
        }
        str.append(" from ");
        str.append(tableName);
        str.append(" where ");
       if(criteria!=null && criteria.size()>0){
           str.append(criteriaQuery(criteria,tableName,oper,0,true,whereCri));
       }
       if(criteria1!=null && criteria1.size()>0){
           str.append(criteriaQuery(criteria1,tableName,"AND",0,true,whereCri));
       }

       if(!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
            // quotes in the MAC and SSID values are doubled so they stay inside the SQL literals
            str.append("CLIENTIP='"+VWUtil.getInstance().toIPAddrLongValue(clientIP)+"' and "+"CLIENTMAC='"+String.valueOf(clientMac).replace("'", "''")+"' and "+"WIRELESS_SSID='"+String.valueOf(ssid).replace("'", "''")+"' and "+"IP_DSCP="+preDSCP+" and "+"IP_DSCP_OUT='"+postDSCP+"' and "+"NBAR_APP_ID="+appid+" and ");
       }
        // devID is added after any criteria values so its position matches this placeholder.
        str.append(" AP_MACID=? and");
        whereCri.add(devID);
        str.append(" COLLECTION_TIME > '"+ReportDetailsUtil.getInstance().getTimeStamp(stTime)+"' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(edTime)+"' ");

            if(stH!=0 && edH==0)
                edH=2400;
            str.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone,(short)3));

        str.append(" order by OCTETS DESC ");
        // Fetches one row more than requested. For example, rows=25 gives "fetch next 26".
        str.append("offset "+startRow+" fetch next "+(rows+1)+" rows only");
        vwLogger.write("Get WLC conversation query="+str.toString());
        return str.toString();
    }
    

    /**
     * Returns a per-flow conversation query. Every "?" appended below is paired with a whereCri
     * entry added in the same order.
     */
    public  String getVWQueryForTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName, String devID,  String srcIP, String dstIP, long port, long dstPort, String nextHop, long protID, long dscp_code, String appID, long tcpFlag, boolean isTos, long rows, long startRow, long stTime, long edTime, ArrayList criteria,ArrayList criteria1,String oper, String redirectFrom, boolean isNetwork, String inOut, LinkedList whereCri,String getWhat,boolean queryFlag,long stH,long edH,String tZone) {
        StringBuffer str = new StringBuffer();
        str.append("SELECT FLOW_START_TIME, FLOW_END_TIME , OCTETS , PACKETS ");
        if(alwaysAllConv) {
            if(tableName.indexOf("Raw")!=-1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
                 str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
            }
            else {
                str.append(" , "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+","+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+",APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
            }
        }
        // fRate is bits per second. For example, 1000 octets over 4 seconds gives 2000. nullif
        // turns a zero duration into NULL instead of a division error.
        str.append(",(OCTETS*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate , SRC_AS , DST_AS"+(alwaysAllConv?",SRC_MAC_ADDR,DST_MAC_ADDR":""));
        str.append(" from ");
        str.append(tableName);
        str.append(" where ");
        if(criteria!=null && criteria.size()>0){
           str.append(criteriaQuery(criteria,tableName,oper,0,true,whereCri));
        }
       if(criteria1!=null && criteria1.size()>0){
           str.append(criteriaQuery(criteria1,tableName,"AND",0,true,whereCri));
       }

       if(!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
            if(tableName.indexOf("Raw")!=-1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat))
                {
                // isTos compares the full TOS byte. Otherwise TOS/4 compares the DSCP, the upper
                // six bits. For example, TOS 184 gives 46.
                str.append("IPV6_SRC_ADDR=? and IPV6_DST_ADDR=? and PORT=? and DST_PORT=? and NEXTHOP=? and "+(isTos?"TOS=":"TOS/4=")+"? and ");
                whereCri.add(srcIP);
                whereCri.add(dstIP);
                whereCri.add(port);
                whereCri.add(dstPort);
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
                whereCri.add(dscp_code);
            }
            else if(isNetwork){
                str.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=?");
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(srcIP.substring(0, srcIP.indexOf("/")))));
                str.append("  and SRC_MASK=?");
                whereCri.add(Long.parseLong(srcIP.substring(srcIP.indexOf("/") + 1, srcIP.length())));
                str.append(" and ");
                str.append( " DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=?");
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(dstIP.substring(0, dstIP.indexOf("/")))));
                str.append("  and DST_MASK=?");
                whereCri.add(Long.parseLong(dstIP.substring(dstIP.indexOf("/") + 1, dstIP.length())));
                str.append(" and PORT=? and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
                whereCri.add(port);
                whereCri.add(dstPort);
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
                whereCri.add(dscp_code);
            }
            else {
                str.append(""+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+"=? and "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+"=? and PORT=? and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
                // Name lookups bind the given names as they are; address lookups bind the numeric
                // form.
                if("dnsname".equalsIgnoreCase(getWhat)) {
                    whereCri.add(srcIP);
                    whereCri.add(dstIP);
                } else {
                    whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(srcIP)));
                    whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(dstIP)));
                }
                whereCri.add(port);
                whereCri.add(dstPort);
                whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
                whereCri.add(dscp_code);
            }
            // every flag combination below 64 that contains all bits of the requested flags
            str.append(" TCP_FLAGS in (");
            byte tcpb;
            // tcpFlag must fit in a byte, -128 to 127, or Byte.parseByte throws
            // NumberFormatException.
            byte tcpval = Byte.parseByte(String.valueOf(tcpFlag));
            boolean delimAdder = false;
            // Lists every value from 0 to 63 that has all bits of tcpval set. For example, 18
            // gives 18, 19, 22, 23, 26 and so on. A value of 0 lists all 64.
            for (tcpb = 0; tcpb < 64; tcpb++) {
                byte c = (byte) (tcpb & tcpval);
                if (c == tcpval) {
                    if (delimAdder) {
                        str.append(",");
                    }
                    str.append(tcpb);
                    delimAdder = true;
                }
            }
            str.append(") and ");
            // "-1" means no application filter. Otherwise each comma-separated ID is trimmed and
            // bound separately.
            if(!"-1".equals(appID)) {
                str.append(" APP_ID in (");
                String[] appIDs = appID.split(",");
                for (int i = 0; i < appIDs.length; i++) {
                    if (i > 0) {
                        str.append(",");
                    }
                    str.append("?");
                    whereCri.add(appIDs[i].trim());
                }
                str.append(") and ");
            }
            // A protID of 0 or less adds no protocol condition.
            if(protID>0) str.append(" PROT_ID="+protID+" and ");
        }
       // Only "in" (any case) filters on SRC_IF; every other inOut value filters on DST_IF.
       str.append(("in".equalsIgnoreCase(inOut)?" SRC_IF=":" DST_IF=")+"? and");
       whereCri.add(devID);
       str.append(" FLOW_START_TIME > '"+ReportDetailsUtil.getInstance().getTimeStamp(stTime)+"' and FLOW_END_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(edTime)+"'");

            if(stH!=0 && edH==0)
                edH=2400;
            str.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone,(short)3));

        str.append(" order by OCTETS DESC ");
        str.append("offset "+startRow+" fetch next "+(rows+1)+" rows only");
        vwLogger.write("Get conversation query="+str.toString());
        return str.toString();
    }

    /**
     * For "dnsname" the name column replaces the address column; otherwise columnName is returned
     * unchanged.
     */
    private String getAddressColForSelQuery(String getWhat,boolean isDst,String columnName){
        if("dnsname".equalsIgnoreCase(getWhat)){
            return isDst?"DST_NAME":"SRC_NAME";// Name column required to fetch
        }
        else {
            return columnName;
        }
    
    }

   
}
