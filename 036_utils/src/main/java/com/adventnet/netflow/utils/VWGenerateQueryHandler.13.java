package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class VWGenerateQueryHandler {
  private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

  /**
   * Returns a Vector whose first element is the SQL text and whose second is the number of result
   * columns.
   */
  public Vector generateWlcCustomQuery(long sTime, long eTime, int ip_dscp, String inOut,
                                       String logicOp, ArrayList crit, int startRow, int endRow,
                                       boolean isIPGroup, int tSort, String tab, int buildNo, String highPri,
                                       String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep,
                                       boolean isTroubleshoot, int thres, String sortField, String sortBy)
      throws NetFlowClientException {
    Vector returnVector = new Vector();
    StringBuilder query = new StringBuilder();
    boolean critChk = false;
    // The count is 9 because the select returns COLA to COLG plus n and m. It must follow any
    // change to the column list.
    int cnt = 9; 
    if (crit != null && crit.size() > 0) {
      critChk = true;
    }
    query.append("select ");
    query.append(" CLIENTIP as COLA, CLIENTMAC as COLB, ").append("APMAC").append(" as COLC, ");
    query.append("WIRELESS_SSID as COLD, ");
    query.append("NBAR_APP_ID as COLE, "
        + "IP_DSCP as COLF, IP_DSCP_OUT as COLG, sum(OCTETS) as n,sum(PACKETS) as m");
    query.append(" from ").append(tab);
    String res1 = criteriaQuery(crit, tab, logicOp, thres);
    // ip_dscp is compared against AP_MACID as a quoted string.
    query.append(" where (AP_MACID = '" + ip_dscp + "') and");
    // If criteriaQuery returns null, the preceding "and" joins straight onto FLOW_DIRECTION.
    if (res1 != null) {
      query.append(res1);
    }
    String dir = "0";
    // The direction is 1 only for "OUT" in any case. null or any other value gives 0.
    if ("OUT".equalsIgnoreCase(inOut)) {
      dir = "1";
    }
    query.append(" FLOW_DIRECTION=" + dir
        + " and  COLLECTION_TIME >= '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and COLLECTION_TIME < '").append(
      ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
    query.append(" group by CLIENTIP, CLIENTMAC,")
        .append("APMAC")
        .append(",WIRELESS_SSID,").append("NBAR_APP_ID").append(",").append("IP_DSCP,")
        .append("IP_DSCP_OUT");
    if (tSort == 0) {
      query.append(" order by n desc ");
    } else if (tSort == 1) {
      query.append(" order by m desc ");
    }
    // endRow is a row count, not a last index. startRow 20 with endRow 10 returns rows 21 to 30.
    if (startRow == 0) {
      query.append(" fetch first ").append(endRow).append(" rows only ");
    } else {
      query.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(
          " rows only ");
    }
    returnVector.add(query.toString());
    returnVector.add(new Integer(cnt));
    vwLogger.write("generateCustomQuery() : " + query.toString());
    return returnVector;
  }

  /**
   * Wraps a per-groupBy subquery aliased troubleshootQuery and groups the outer select on its COL
   * aliases. The second Vector element is mm.
   */
  public Vector generateWlcTSQuery(long sTime, long eTime, int ip_dscp, String inOut,
                                   String logicOp, ArrayList crit, int startRow, int endRow,
                                   int tSort, String tab, int buildNo, String highPri, String groupBy,
                                   boolean traffic, ArrayList crit1, int thres, String tosRep, String sortField,
                                   int sortBy, LinkedList whereCri)
      throws NetFlowClientException {
    StringBuilder query = new StringBuilder();
    int mm = 0;
    Vector resVect = new Vector();
    StringBuilder orderQuery = new StringBuilder();
    StringBuilder groupByQry = new StringBuilder();
    StringBuilder asQry = new StringBuilder();
    StringBuilder subQry = new StringBuilder();
    StringBuilder orderQry = new StringBuilder();
    query.append("select ");
    String res1 = null;
    StringBuilder sqlQry = new StringBuilder();
    StringBuilder critQry = null;
    if (crit != null && crit.size() > 0) {
      critQry = new StringBuilder();
      res1 = criteriaQuery(crit, tab, logicOp, thres, whereCri);
      critQry.append(res1);
    }
    // An unrecognised groupBy leaves mm at 0 and adds no subquery, select columns or group by.
    if ("Application".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select " + "NBAR_APP_ID" + " as COLD,"
          + "OCTETS,PACKETS " + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("Host".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select CLIENTMAC as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("IPHost".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select ");
      subQry.append("CLIENTIP as COLD,");
      subQry.append("OCTETS,PACKETS " + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "')"
          + " and");
      mm = 4;
    } else if ("SSID".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select WIRELESS_SSID as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("APMac".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select APMAC as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("DSCPIn".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select IP_DSCP as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("DSCPOut".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLD");
      query.append(" COLD,sum(OCTETS) as n,sum(PACKETS) as m "
          + "from ");
      subQry.append(" (select IP_DSCP_OUT as COLD,OCTETS,PACKETS "
          + " from " + tab + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      mm = 3;
    } else if ("conversation".equalsIgnoreCase(groupBy)) {
      groupByQry.append(" group by COLA, COLB, COLC, COLD,COLE,COLF,COLG");
      query.append("COLA, COLB, COLC, COLD,COLE,COLF,COLG"
          + ",sum(OCTETS) as n,sum(PACKETS) as m from ");
      subQry.append(" (select ");
      subQry.append("CLIENTIP as COLA,");

      subQry.append("  (" + "APMAC" + ") as COLB, " + "CLIENTMAC" + " as COLC,"
          + "NBAR_APP_ID" + " as COLD, " + "WIRELESS_SSID"
          + " as COLE, OCTETS,PACKETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG from " + tab
          + " WHERE (AP_MACID = '" + ip_dscp + "') and");
      // 9 is the seven columns COLA to COLG plus n and m.
      mm = 9;
    }
    String dir = "0";
    if ("OUT".equalsIgnoreCase(inOut)) {
      dir = "1";
    }
    // Timestamp.toString renders the instant in the JVM default time zone. The other methods
    // format times through ReportDetailsUtil instead.
    asQry.append(" FLOW_DIRECTION=" +dir+" and COLLECTION_TIME >= '" + new Timestamp(sTime) + "' and COLLECTION_TIME < '" + new Timestamp(eTime) + "' )AS troubleshootQuery");
    if (sortBy == 0) {
      orderQry.append(" order by n desc ");
    } else if (sortBy == 1) {
      orderQry.append(" order by m desc ");
    }
    // The order is outer select, subquery ending in "and", optional criteria, the time filter that
    // closes the subquery, then group by, order by and paging.
    sqlQry.append(query.toString()).append(subQry.toString());
    if (critQry != null) {
      sqlQry.append(critQry.toString());
    }
    sqlQry.append(asQry.toString()).append(groupByQry.toString()).append(orderQry.toString());
    if (startRow == 0) {
      sqlQry.append(" fetch first ").append(endRow).append(" rows only ");
    } else {
      sqlQry.append(" offset ").append(startRow).append(" fetch next ").append(endRow).append(
          " rows only ");
    }
    resVect.add(sqlQry.toString());
    vwLogger.write(" WLC trouble shoot query "+sqlQry.toString());
    resVect.add(Integer.valueOf(mm));
    return resVect;
  }
  
  public String getVWQueryForTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName,
                                                     String devID, String srcIP, String dstIP, int port, int dstPort, String nextHop,
                                                     int protID, int dscp_code, String appID, int tcpFlag, boolean isTos, int rows,
                                                     int startRow, long stTime, long edTime, ArrayList criteria, ArrayList criteria1,
                                                     String oper, String redirectFrom, boolean isNetwork, String inOut, LinkedList whereCri) {
    // Delegates with "ipaddress", so SRC_ADDR_ID and DST_ADDR_ID are used rather than the name
    // columns.
    return getVWQueryForTShootConvWithTimeStamp(alwaysAllConv, tableName, devID, srcIP, dstIP,
                                                port, dstPort, nextHop, protID, dscp_code, appID,
                                                tcpFlag, isTos, rows, startRow, stTime, edTime, criteria,
                                                criteria1, oper, redirectFrom, isNetwork, inOut,
                                                whereCri,"ipaddress"); 
}
  /**
   * Builds the conversation query with "?" marks and appends their values to whereCri. Values are
   * added in the same order as the marks appear: criteria first, then the conversation values,
   * then devID. Reordering either side misbinds the parameters.
   */
  public String getVWQueryForTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName,
                                                     String devID, String srcIP, String dstIP, int port, int dstPort, String nextHop,
                                                     int protID, int dscp_code, String appID, int tcpFlag, boolean isTos, int rows,
                                                     int startRow, long stTime, long edTime, ArrayList criteria, ArrayList criteria1,
                                                     String oper, String redirectFrom, boolean isNetwork, String inOut, LinkedList whereCri,
                                                     String getWhat) {
    StringBuffer str = new StringBuffer();
    str.append("SELECT FLOW_START_TIME, FLOW_END_TIME , OCTETS , PACKETS ");
    if (alwaysAllConv) {
      // IPv6 address columns are used only for tables whose name contains "Raw", when ipv6Chk is
      // set and names are not requested.
      if (tableName.indexOf("Raw") != -1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
        str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,"
            + "TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
      } else {
        str.append(" , " + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID")
            + "," + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID")
            + ",APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
      }
    }
    // fRate is bits per second, for example 1250 octets over 2 seconds gives 5000. nullif turns a
    // zero-length flow into NULL instead of a division by zero.
    str.append(",(OCTETS*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME))"
        + ",0) as fRate , SRC_AS , DST_AS");
    str.append(" from ");
    str.append(tableName);
    str.append(" where ");
    if (criteria != null && criteria.size() > 0) {
      str.append(criteriaQuery(criteria, tableName, oper, 0, true, whereCri));
    }
    if (criteria1 != null && criteria1.size() > 0) {
      str.append(criteriaQuery(criteria1, tableName, "AND", 0, true, whereCri));
    }
    if (!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
      if (tableName.indexOf("Raw") != -1 && NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
        str.append("IPV6_SRC_ADDR=? and IPV6_DST_ADDR=? and PORT=? "
            + "and DST_PORT=? and NEXTHOP=? and " + (isTos ? "TOS=" : "TOS/4=") + "? and ");
        whereCri.add(srcIP);
        whereCri.add(dstIP);
        whereCri.add(port);
        whereCri.add(dstPort);
        whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
        whereCri.add(dscp_code);
      } else {
        if (isNetwork) {
          str.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=?");
          // srcIP and dstIP must be in "addr/mask" form here. Without a "/", substring(0, -1)
          // throws StringIndexOutOfBoundsException.
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(srcIP.substring(0,
                                                                                             srcIP.indexOf("/")))));
          str.append("  and SRC_MASK=?");
          whereCri.add(Integer.parseInt(srcIP.substring(srcIP.indexOf("/") + 1, srcIP.length())));
          str.append(" and ");
          str.append(" DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=?");
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(dstIP.substring(0,
                                                                                             dstIP.indexOf("/")))));
          str.append("  and DST_MASK=?");
          whereCri.add(Integer.parseInt(dstIP.substring(dstIP.indexOf("/") + 1, dstIP.length())));
          str.append(" and PORT=? and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
          whereCri.add(port);
          whereCri.add(dstPort);
          whereCri.add(String.valueOf(VWUtil.getInstance().toIPAddrLongValue(nextHop)));
          whereCri.add(dscp_code);
        } else {
          str.append("" + getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID") + "=? and "
              + getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID") + "=? and PORT=? "
              + "and DST_PORT=? and NEXTHOP=? and TOS/4=? and  ");
          // For "dnsname" the name columns are compared, so the given text is bound as is.
          // Otherwise the address is bound as its long value in text form.
          if ("dnsname".equalsIgnoreCase(getWhat)) {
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
      }
      str.append(" TCP_FLAGS in (");
      // tcpFlag goes through its decimal text into a byte, so a value outside -128..127 throws
      // NumberFormatException here.
      byte tcpval = (Byte.parseByte(String.valueOf(tcpFlag)));
      boolean delimAdder = false;
      // every flag combination below 64 that contains all bits of tcpval
      for (byte tcpb = 0; tcpb < 64; tcpb++) {
        // A flag set matches when it holds every bit of tcpval. For tcpval 18 that gives the 16
        // values 18,19,22,23,26,27,30,31,50,51,54,55,58,59,62,63. For tcpval 0 all 64 values 0..63
        // are listed.
        if ((byte) (tcpb & tcpval) == tcpval) {
          if (delimAdder) {
            str.append(",");
          }
          str.append(tcpb);
          delimAdder = true;
        }
      }
      str.append(") and ");
      // An appID of "-1" drops the APP_ID filter. For "80, 443" the clause is APP_ID in (?,?) with
      // the trimmed values "80" and "443" bound.
      if (!"-1".equals(appID)) {
        str.append(" APP_ID in (");
        String[] appIDs = appID.split(",");
        for (int i = 0; i < appIDs.length; i++) {
          if (i > 0) {
            str.append(",");
          }
          str.append("?");
          whereCri.add(appIDs[i].trim());
        }
        str.append(")" + " and ");
      }
      // PROT_ID is written into the text only when protID is above 0.
      if (protID > 0) {
        str.append(" PROT_ID=" + protID + " and ");
      }
    }
    // devID binds to SRC_IF only when inOut is "in", ignoring case. Any other value, including
    // null, uses DST_IF.
    str.append(("in".equalsIgnoreCase(inOut) ? " SRC_IF=" : " DST_IF=") + "? and");
    whereCri.add(devID);
    str.append(" FLOW_START_TIME > '" + ReportDetailsUtil.getInstance().getTimeStamp(stTime)
        + "'"
        + " and FLOW_END_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(edTime) + "'"
            + " order by OCTETS DESC ");
    // This fetches one row more than rows asks for, so rows 10 returns up to 11 rows.
    str.append("offset " + startRow + " fetch next " + (rows + 1) + " rows only");
    vwLogger.write("Get conversation query=" + str.toString());
    return str.toString();
  }
  
  /**
   * The same kind of conversation query against wireless columns, binding values into whereCri in
   * mark order.
   */
  public String getVWQueryForWLCTShootConvWithTimeStamp(boolean alwaysAllConv, String tableName,
                                                        String devID, String clientIP, String clientMac,
                                                        String ssid, int preDSCP, int postDSCP, long appid,
                                                        int rows, int startRow, long stTime, long edTime,
                                                        ArrayList criteria, ArrayList criteria1, String oper,
                                                        String redirectFrom, LinkedList whereCri) {
    StringBuffer str = new StringBuffer();
    str.append("SELECT COLLECTION_TIME , OCTETS , PACKETS ");
    // Unlike the other conversation query, the extra columns are added only when redirectFrom is
    // also "conversation".
    if (alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
      if (tableName.indexOf("Raw") != -1 && NetFlowUtil.ipv6Chk) {
        str.append(" , IPV6_SRC_ADDR,IPV6_DST_ADDR,APP_ID,PROT_ID,PORT, DST_PORT,TOS/4,"
            + "TCP_FLAGS,NEXTHOP,NBAR_APP_ID");
      } else {
        str.append(" , CLIENTIP,CLIENTMAC,NBAR_APP_ID,WIRELESS_SSID,IP_DSCP, IP_DSCP_OUT");
      }
    }
    str.append(" from ");
    str.append(tableName);
    str.append(" where ");
    if (criteria != null && criteria.size() > 0) {
      str.append(criteriaQuery(criteria, tableName, oper, 0, true, whereCri));
    }
    if (criteria1 != null && criteria1.size() > 0) {
      str.append(criteriaQuery(criteria1, tableName, "AND", 0, true, whereCri));
    }
    if (!alwaysAllConv && "conversation".equalsIgnoreCase(redirectFrom)) {
      // clientIP, the DSCP values and appid are written into the text. Only clientMac and ssid go
      // to whereCri, ahead of devID.
      str.append("CLIENTIP='" + VWUtil.getInstance().toIPAddrLongValue(clientIP)
          + "' and CLIENTMAC=?" + " and WIRELESS_SSID=?"
              + " and IP_DSCP=" + preDSCP + " and IP_DSCP_OUT='"
              + postDSCP + "' and NBAR_APP_ID=" + appid + " and ");
      whereCri.add(clientMac);
      whereCri.add(ssid);
    }
    str.append(" AP_MACID=? and");
    whereCri.add(devID);
    str.append(" COLLECTION_TIME > '" + ReportDetailsUtil.getInstance().getTimeStamp(stTime)
        + "'"
        + " and COLLECTION_TIME<'" + ReportDetailsUtil.getInstance().getTimeStamp(edTime) + "'"
            + " ");
    str.append(" order by OCTETS DESC ");
    str.append("offset " + startRow + " fetch next " + (rows + 1) + " rows only");
    vwLogger.write("Get WLC conversation query=" + str.toString());
    return str.toString();
  }

  /**
   * Returns SRC_NAME or DST_NAME when getWhat is "dnsname", ignoring case. Otherwise it returns
   * the given column name.
   */
  private String getAddressColForSelQuery(String getWhat, boolean isDst, String columnName) {
    if ("dnsname".equalsIgnoreCase(getWhat)) {
      return isDst ? "DST_NAME" : "SRC_NAME";
    }
    return columnName;
  }
}
