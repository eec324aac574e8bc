package com.adventnet.netflow.utils;

import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.ipgrp.IpRange;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class VWGenerateQueryHandler {
	
	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

  private void getQueryForReportFilter(String index, String tName, ArrayList crit, String timeZone, HashMap profHash) {

          String dscpQueryCriteria = "TOS/4";
          StringBuffer query = new StringBuffer();
          Vector entityVect = getHandler().getEntityListForReportProfile(Long.parseLong(index), timeZone,profHash);
          try {
              if (entityVect == null || entityVect.size() == 0) {
                  profHash.put("reportFilterQuery", "");
                  return;
              }

              query.append(" AND ( ");

              if (entityVect.size() > 1) 
                  query.append(" ( ");


              boolean orAndFlag = true;

              for (int i = 0; i < entityVect.size(); i++) {

                  Hashtable entityHash = (Hashtable)entityVect.get(i);

                  String filterType = "";
                  ArrayList protocols = null;
                  Hashtable sourceHash = null;
                  Hashtable destHash = null;
                  ArrayList applications = null;
                  Hashtable dscpNames = null;

                  String includeType = " IN ";
                  String equalType = " = ";
                  String betWeenType = " BETWEEN ";

                  filterType =(String)entityHash.get("filtertype");

                  if (filterType.equalsIgnoreCase("Exclude")) {
                      includeType = " NOT IN ";
                      equalType  = " != ";
                      betWeenType = " NOT BETWEEN ";
                  }

                  if (i > 0) {
                      if(((String)profHash.get("profileType")).equals("All"))
                          query.append(" and ("); 
                      else if (((String)profHash.get("profileType")).equals("Any"))
                          query.append(" or ("); 
                      orAndFlag = true;
                  }
                //                    Protocol is one of the entity of entityList
                if (entityHash != null && entityHash.size() > 0) {
                   if (entityHash.get("protocols") != null) {
                          protocols = (ArrayList) entityHash.get("protocols");
                          if(!orAndFlag)
                              query.append(" and ");

                          query.append( " (");
                          orAndFlag = false;
                          String protoStr = "";
                          if (crit != null && crit.size() > 0) {
                              protoStr = getHandler().getNames(protocols, "protocols", false);
                              query.append("PROTOCOLNAME");
                          }
                          else  {
                              protoStr = getHandler().getNames(protocols, "protocols", true);
                              query.append("PROT_ID");
                          }
                              
                          query.append(includeType).append(protoStr).append(" )");
                      }

                      if (entityHash.get("sourcehash") != null) {
                          sourceHash = (Hashtable)entityHash.get("sourcehash");
                          String srcType = (String)sourceHash.get("type");

                          if (srcType.equals("srcsingle")) {
                              if(!orAndFlag)
                                  query.append(" and ");
                             orAndFlag = false;

                              ArrayList values = (ArrayList)sourceHash.get("host");
                              if (values != null && values.size() > 0) {
                                  query.append("( ");
                                  for (int j = 0; j < values.size(); j++) {
                               if (j > 0) query.append(" or ");
                               String resValue = (String)values.get(j);
                                      if (NetFlowUtil.ipv6Chk && !resValue.contains(".")) {
											query.append("IPV6_SRC_ADDR").append(equalType)
													.append("'").append(resValue.replace("'", "''")).append("'");
                                      } else {
											query.append("SRC_ADDR_ID").append(
													equalType).append(
													VWUtil.getInstance().toIPAddrLongValue(resValue));
                                      }
                           }
                                  query.append(" )");
                              }
                          } else if (srcType.equals("srcrange")) {
                              String fromHost = (String)sourceHash.get("fromhost");
                              String toHost = (String)sourceHash.get("tohost");
                              if(!orAndFlag)
                                  query.append(" and ");
                              orAndFlag = false;
                      query.append("( SRC_ADDR_ID");
                      query.append(betWeenType).append(VWUtil.getInstance().toIPAddrLongValue(fromHost)).append(" and ").append
											(VWUtil.getInstance().toIPAddrLongValue(toHost)).append(" )");
                              
                          } else  if (srcType.equals("srcnetwork")) {
                      String networkIP = ((String)sourceHash.get("networkip")).toString();
                      String netMask = ((String)sourceHash.get("netmask")).toString();
                      long networkIPLong = Long.parseLong(Util.to_string(networkIP));
                      long netmaskLong = Long.parseLong(Util.to_string(netMask));
                      IpRange iprange = new IpRange(networkIPLong, netmaskLong, true);
                      long fromIP = iprange.getMin();
                      long toIP = iprange.getMax();
                              if(!orAndFlag)
                                  query.append(" and ");
                          orAndFlag = false;
                      query.append("( SRC_ADDR_ID").append(betWeenType).
                       append("'").append(Long.toString(fromIP)).append("' and '").append(Long.toString(toIP)).append("' )");
                  }
                      }

                      if (entityHash.get("desthash") != null) {
                          destHash = (Hashtable)entityHash.get("desthash");
                          String destType = (String)destHash.get("type");

                          if (destType.equals("dstsingle")) {
                          if(!orAndFlag)
                                  query.append(" and ");
                             orAndFlag = false;

                              ArrayList values = (ArrayList)destHash.get("host");
                              if (values != null && values.size() > 0) {
                                  query.append("( ");
                                  for (int j = 0; j < values.size(); j++) {
                               if (j > 0) query.append(" or ");
                               String resValue = (String)values.get(j);
                                      if (NetFlowUtil.ipv6Chk && !resValue.contains(".")) {
											query.append("IPV6_DST_ADDR").append(equalType)
													.append("'").append(resValue.replace("'", "''")).append("'");
                                      } else {
											query.append("DST_ADDR_ID").append(
													equalType).append(
													 VWUtil.getInstance().toIPAddrLongValue(resValue));
                                      }
                           }
                                  query.append(" )");
                              }
                          } else if (destType.equals("dstrange")) {
                              String fromHost = (String)destHash.get("fromhost");
                              String toHost = (String)destHash.get("tohost");
                              if(!orAndFlag)
                                  query.append(" and ");
                              orAndFlag = false;
                              query.append("( DST_ADDR_ID").append(betWeenType).append(VWUtil.getInstance().toIPAddrLongValue(fromHost)).append(" and ").
									append(VWUtil.getInstance().toIPAddrLongValue(toHost)).append(" )");
                          }
                          else  if (destType.equals("dstnetwork")) {
                      String networkIP = ((String)destHash.get("networkip")).toString();
                      String netMask = ((String)destHash.get("netmask")).toString();
                      long networkIPLong = Long.parseLong(Util.to_string(networkIP));
                      long netmaskLong = Long.parseLong(Util.to_string(netMask));
                      IpRange iprange = new IpRange(networkIPLong, netmaskLong, true);
                      long fromIP = iprange.getMin();
                      long toIP = iprange.getMax();
                              if(!orAndFlag)
                                  query.append(" and ");
                              orAndFlag = false;
                 query.append("( DST_ADDR_ID").append(betWeenType).append("'").
                 append(Long.toString(fromIP)).append("' and '").
                 append(Long.toString(toIP)).append("' )");
                  }
                      }

                      if (entityHash.get("applications") != null) {
                          applications = (ArrayList) entityHash.get("applications");
                          if(!orAndFlag)
                              query.append(" and ");
                          query.append(" (");
                          orAndFlag = false;
                          String appStr = "";
                          if (crit != null && crit.size() > 0) {
                              appStr = getHandler().getNames(applications, "applications", false);
                              query.append("APP_NAME");
                          }
                          else {
                              appStr = getHandler().getNames(applications, "applications", true);
                              query.append("APP_ID");
                          }
                              
                          query.append(includeType).append(appStr).append(" )");
                      }

                      if (entityHash.get("dscpnames") != null) {
                      dscpNames = (Hashtable) entityHash.get("dscpnames");
                          String dscpTosType = (String)dscpNames.get("type" );
                          ArrayList dscpList = (ArrayList)dscpNames.get("values");
                          String dscpStr = getHandler().getNames(dscpList);
                          if(!orAndFlag)
                              query.append(" and ");
                      orAndFlag = false;

                          if (dscpTosType.equals("dscp"))
                                  query.append("( ").append(dscpQueryCriteria);
                            else if (dscpTosType.equals("tos"))
                                      query.append("( TOS ");
                             query.append(includeType).append(dscpStr).append(" )");
                  }
              }//entity hash not null if end
              if(entityVect.size() != 1)
                  query.append(")");
              }//for end

              query.append(")");
              profHash.put("reportFilterQuery",query.toString());
          }

      catch(Exception e) {
          e.printStackTrace();
      }//catch end
  }
    
	/*
	 * limit query method for VectorWise
	 */
	public static String getVWLimitQuery(StringBuilder query,
			String orderByClause, long startIndex, long range) {

		query.insert(0, "select ");
		if (startIndex == 0) {

			query.append(" ").append(orderByClause).append(" fetch first ")
					.append(range).append(" rows only");
		} else {

			query.append(" ").append(orderByClause).append(" offset ")
					.append(startIndex).append(" fetch next ").append(range)
					.append(" rows only");
		}

		vwLogger.write("Query : "+query);

		return query.toString();
	}
	
	public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable,                                           
			String type, String inout, String index, long startRow,
			long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc,
			String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, 
			long stH, long edH, long rows, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isAlert, 
			String var, String tZone, HashMap profHash, String isNBAR){
		return this.unionTopTenTblQuery(tables, tempTable, type, inout, index, startRow, endRow, fromTime, toTime, isIPGroup,
			ipIsSrc, srcDstNode, tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice, 
			isReportFilter, isAlert, var, tZone, profHash, isNBAR,"ipaddress",null);
	}

	public StringBuffer unionTopTenTblQuery(LinkedHashMap tables, String tempTable,                                           
		String type, String inout, String index, long startRow,
		long endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc,
		String srcDstNode, String tablePeriod, boolean isTShoot, ArrayList crit, boolean isBuss, 
		boolean queryFlag, long stH, long edH, long rows, boolean isDscpApp, boolean isDevice, 
		boolean isReportFilter, boolean isAlert, String var, String tZone, HashMap profHash, 
		String isNBAR, String getWhat, String userCloudList ) {

		StringBuffer query = new StringBuffer();

		Iterator iter = tables.keySet().iterator();
		try {
			while (iter.hasNext()) {
				String tNames = (String) iter.next();

				String retQuery = generateTopTenQuery(type, tNames, inout, index,
						startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc,
						srcDstNode, tablePeriod, 4010L,
						"", isTShoot, crit, isBuss, null, queryFlag, stH, edH,
						isDscpApp, isDevice, isReportFilter, isAlert, var,
						tZone, profHash, isNBAR, getWhat, userCloudList);
				query.append(retQuery);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
	}
	
	public StringBuffer unionTopWlcTenTblQuery(LinkedHashMap tables, String tempTable,                                           
			String type, String index, long startRow,
			long endRow, long fromTime, long toTime,  
			String tablePeriod, boolean isTShoot, ArrayList crit, 
			 long stH, long edH, long rows, String var, String timeZone, String inout, boolean snapshot, 
			 String critval, String critcol, boolean queryFlag, boolean isWlcApGrp,boolean isWlcSSIDGrp,
			 boolean isDevice)
			{
		StringBuffer query = new StringBuffer();
		boolean isRaw = false;
		Iterator iter = tables.keySet().iterator();
		try {
			while (iter.hasNext()) {
				 	String tNames = (String) iter.next();
					if( (tNames.startsWith("TempRaw") || tNames.startsWith("WLCFlow")) && !snapshot )
						isRaw = true;
				 	
					String retQuery = generateTopWlcTenQuery(type, tNames,index,
						startRow, endRow, fromTime, toTime,
						tablePeriod, 4010L,
						"", isTShoot, crit,  var, stH, edH, timeZone, isRaw, 
						inout, snapshot, critval, critcol ,queryFlag,isWlcApGrp,isWlcSSIDGrp,isDevice  );
					query.append(retQuery);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return query;
		}
	
	/**
	 * Prepares the query for generating TopTen data
	 * @param type
	 * @param tNames actual table names
	 * @param index AP group id, device id or router id
	 * @param startRow
	 * @param endRow
	 * @param fromTime start time
	 * @param toTime end time
	 * @param buildNo
	 * @param highPri
	 * @param isTShoot
	 * @param crit
	 * @param logicOp
	 * @param queryFlag
	 * @param stH
	 * @param edH
	 * @param tZone
	 * @param isRaw
	 * @return the query string
	 */
	public String generateTopWlcTenQuery(String type, String tNames,String index,
			long startRow, long endRow, long fromTime, long toTime,
			String tablePeriod, long buildNo, String highPri,
			boolean isTShoot, ArrayList crit,  String logicOp,
			long stH, long edH, String tZone, boolean isRaw, String inout, boolean snapshot, 
			String critcol, String critval, boolean queryFlag,boolean isWlcApGrp,
			boolean isWlcSSIDGrp,boolean isDevice)
			{
		
		StringBuilder query = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		String groupOrder = "";

		String applnName = NetFlowTables.applnNamesTable+".APP_ID";
		String applntbl = NetFlowTables.applnNamesTable;
	
	
	if (isWlcApGrp) {
		
		String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
		whereQry.append (" where AP_MACID in (").append(apIds).append(")") ;
	}
	else if (isDevice) {
		String apIds = NetFlowDOBean.getInstance().getApIDs(Long.valueOf(index));
		whereQry.append (" where AP_MACID in (").append(apIds).append(")") ;
	}else{
		whereQry.append (" where RID= ").append(index);
	}
	

		query.append(" select ");
		if(type!= null){

	 if(type.startsWith("Application")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("NBAR_APP_ID").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
			
		}else if(type.startsWith("Host")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("CLIENTMAC").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}else if(type.startsWith("IPHost")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("CLIENTIP").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
			else if(type.startsWith("SSID")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("WIRELESS_SSID").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.startsWith("APMac")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("APMAC").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.startsWith("Mac")){
			query.append("  SUM(OCTETS) as n,COLA,COLB " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("APMAC").append(" as COLA ,").append("CLIENTMAC as COLB").append(" from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA,COLB ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.equalsIgnoreCase("DSCPIn")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("IP_DSCP").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
		else if(type.equalsIgnoreCase("DSCPOut")){
			query.append("  SUM(OCTETS) as n,COLA " );
			query.append(" from ");
			query.append("(select ");
			query.append("OCTETS,");
			query.append("IP_DSCP_OUT").append(" as COLA ").append("from ");
			query.append(tNames).append(whereQry).append(" and COLLECTION_TIME between ").append("'").append(new Timestamp(fromTime)).append("'");
			query.append(" and ").append("'").append(new Timestamp(toTime)).append("'");
			query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, NetFlowUtil.dbType));
			
			if (snapshot) {
				query.append(" and ").append(critcol).append("=").append(critval);
				
			}
			query.append(" and FLOW_DIRECTION = ").append(inout);
			query.append(" )");    
			query.append(" as topTenQuery1 ");
			query.append(" group by COLA ");
			query.append(" order by n desc " +"fetch first "+ endRow +" rows only");
		}
 
		}
		vwLogger.write(" query for topwlc "+query.toString());
		return query.toString();
	}
	
	
	}
