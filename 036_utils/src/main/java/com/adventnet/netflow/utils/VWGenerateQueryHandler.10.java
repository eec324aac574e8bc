package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Vector;

// Builds SQL query strings for the VectorWise engine: group conversation, schedule, memory table and custom queries.
public class VWGenerateQueryHandler {
	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

	public String generateGroupConversationQuery(String tablePeriod, String tab, String inout, String index, String ipIsSrc, int buildNo, String grpString, int startRow, int endRow, long fromTime, long toTime, String grp, boolean isApp, boolean isIPGroup, String highPri, boolean isBuss, String agID) {
		StringBuilder query = new StringBuilder();
		String dscpToS = "TOS/4";
		StringBuilder frmQry = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		StringBuilder grpByQry = new StringBuilder();
		String genList1 = " ";
	  
	    if(grp!=null){	    	
	        if(NetFlowUtil.asaChk){
	        	genList1 = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";            
	        }
	        genList1 = genList1 + ", max(-100) as fRate, max(-100) as COLNBR ";
	    	if(grp.equalsIgnoreCase("COLC")){
	    		query.append(" max(-100) as COLA ,max(-100) as  COLB,").append(" ApplicationNames").append(".APP_NAME as COLC, max(-100) as COLD, max(-100) as COLE ,");
            	query.append(" SUM(OCTETS) as n,max(-100) as  COLF, max(-100) as  COLG,max(-100) as   COLH  ").append(genList1);
	            grpByQry.append(" group by ").append("ApplicationNames").append(".APP_NAME ");
	    	}
	    	else if(grp.equalsIgnoreCase("COLH")){
	    		query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , SUM(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, ");	    	
	            query.append(dscpToS).append(" as COLH").append(genList1);
	            grpByQry.append(" group by ").append(dscpToS);
	    	}
	    }
	    else{	    	
            query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ").append("ApplicationNames").append(".APP_NAME as COLC, max(-366) as COLD, ").append("ApplicationNames").append(".PROT_ID")
            	.append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, ").append("max(DST_PORT)")
            	.append(" as COLG, ");
	    	query.append(dscpToS).append(" as COLH  ");		            
            grpByQry.append(" group by SRC_ADDR_ID, DST_ADDR_ID, ").append("ApplicationNames").append(".APP_NAME, ").append("ApplicationNames").append(".PROT_ID, ");
            grpByQry.append(dscpToS).append(", ");
            if (NetFlowUtil.asaChk) {
                query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                grpByQry.append(" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID, ");
            }
            query.append(",max(-100) as fRate, NBAR_APP_ID as COLNBR ");
            if (NetFlowUtil.ipv6Chk) {
            	query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST");
            }
            grpByQry.append(" NBAR_APP_ID ");
            if (NetFlowUtil.ipv6Chk) {
                grpByQry.append(" ,IPV6_SRC_ADDR, IPV6_DST_ADDR");
            }
	    }
	    
	    frmQry.append(" from ").append(tab).append(",").append("ApplicationNames");
	    whereQry.append(" where ").append("ApplicationNames").append(".APP_ID = ").append(tab);
        whereQry.append(".APP_ID  and ");

        if (isApp) {
            frmQry.append(",AppGroupMap,AppGroupInfo");
            whereQry.append(" ").append("ApplicationNames").append(".APP_NAME=AppGroupMap.APP_NAME and AppGroupMap.GROUP_ID=AppGroupInfo.GROUP_ID and AppGroupMap.GROUP_ID='");
        } else {
            frmQry.append(",DscpGroupMap,DscpGroupInfo");
            whereQry.append(" ").append(dscpToS).append("=DscpGroupMap.CODE_POINTS and DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID and DscpGroupMap.GROUP_ID='");
        }

        whereQry.append(escapeLiteral(agID)).append("'").append(" and ").append(inout);
        if (isBuss) {
            whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
        } else {
            whereQry.append(" = '").append(escapeLiteral(index)).append("' ");
        }
	    whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
	    query.append(frmQry.toString()).append(whereQry.toString()).append(grpByQry.toString());
	    return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Double getGroupConversationTotal(LinkedHashMap totalTables, String inout, String index, String ipIsSrc, long fromTime, long toTime, boolean isApp, boolean isIPGroup, boolean isBuss, String agID) {
		double total = 0.0;
		if (totalTables != null && totalTables.size() > 0) {
			Iterator iter = totalTables.keySet().iterator();
			while (iter.hasNext()) {
		        String tab = (String) iter.next();
		        StringBuffer query = new StringBuffer();
		        LinkedList whereCri = new LinkedList();
		        whereCri.add(Integer.parseInt(agID));
		        query.append(" select sum(OCTETS) as n from ").append(tab);
		        if (isApp) {
		        	query.append(" INNER JOIN  ").append("ApplicationNames").append(" ON  ").append(tab).append(".APP_ID=").append("ApplicationNames").append(".APP_ID");
		        	query.append(" INNER JOIN ").append("AppGroupMap").append(" ON ").append("ApplicationNames").append(".APP_NAME = ").append("AppGroupMap").append(".APP_NAME INNER JOIN ").append("AppGroupInfo").append(" ON ").append("AppGroupInfo").append(".GROUP_ID = ").append("AppGroupMap").append(".GROUP_ID where  ").append("AppGroupMap").append(".GROUP_ID= ?");
		        } else {
		            query.append(" , ").append("DscpGroupInfo").append(",").append("DscpGroupMap").append(" where ").append("DscpGroupMap").append(".GROUP_ID = ").append("DscpGroupInfo").append(".GROUP_ID and TOS/4 = ").append("DscpGroupMap").append(".CODE_POINTS and ").append("DscpGroupMap").append(".GROUP_ID = ?");
		        }
		        query.append(" and ").append(inout);
		        if (isBuss) {
		        	query.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
		        } else {
		        	whereCri.add(index);
		            query.append(" = ?");
		        }
		        whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
		        whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
		        query.append(" and COLLECTION_TIME between ? and ? ");
		        if (isApp) {
		        	query.append(" group by ").append("AppGroupMap").append(".GROUP_ID ");
		        } else {
		        	query.append(" group by ").append("DscpGroupMap").append(".GROUP_ID ");
		        }
		        vwLogger.write("getGroupConversationTotal query : "+query.toString());
		        Vector tempV = DBQueryUtil.getInstance().executeQueryForSingleRow(query.toString(), 1, true, whereCri);
		        if (tempV != null && !tempV.isEmpty() && tempV.get(0) != null) {
		        	total += (new Double((String) tempV.get(0))).doubleValue();
		        }
		        vwLogger.write(" getGroupConversationTotal Total : "+total);
			}
		}
		return new Double(total);
	}

	public Vector generateScheduleQuery(long sTime, long eTime, String type, String iID, boolean isIPGroup, String tName, String highPri, ArrayList cri, String logicOp, boolean queryFlag, int stH, int edH, String tZone, boolean isIntfGroup, LinkedList whereCri) throws Exception {
		Vector returnVector = new Vector();
		try {
			StringBuilder query = new StringBuilder();
			query.append(" select sum(OCTETS) as n, date_trunc('MINUTE',COLLECTION_TIME) as COLTIME  from ").append(tName);

			query.append(" , ").append("ApplicationNames").append(" where ").append("ApplicationNames").append(".APP_ID=").append(tName).append(".APP_ID and ");
			if (type.equalsIgnoreCase("IN")) {
				query.append(" SRC_IF ");
				if(isIntfGroup){
					query.append(getHandler().getQueryForBussView(Integer.parseInt(iID)));
				}else{
					whereCri.add(iID);
					query.append(" = ? ");
				}
			} else if (type.equalsIgnoreCase("OUT")) {
				query.append(" DST_IF ");
				if(isIntfGroup){
					query.append(getHandler().getQueryForBussView(Integer.parseInt(iID)));
				}else{
					whereCri.add(iID);
					query.append(" = ? ");
				}
			}

			String critQry = criteriaQuery(cri, tName, logicOp,whereCri);
			// the criteria is added only when something stands between its outer parentheses
			String critQrySubStr = critQry.substring(critQry.indexOf('(') + 1, critQry.lastIndexOf(')'));
			if (!critQrySubStr.trim().equals("")) {
				query.append(" and ").append(critQry);
			}
			if (critQrySubStr.trim().equals("")) {
				query.append(" and ");
			}
			whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(sTime));
          	whereCri.add(ReportDetailsUtil.getInstance().getTimeStamp(eTime));
	        query.append( " COLLECTION_TIME between ? and ? ");			  
			if (stH != 0 && edH == 0) {
				edH = 2400;
			}
	        query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));        						
	        query.append(" group by date_trunc('MINUTE',COLLECTION_TIME) ");
	        returnVector.add(query.toString());
	        vwLogger.write("VW generateScheduleQuery query : "+query.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVector;
	}

	public String addCriteriaQuery(String index, String tNames, int startRow, int endRow, long fromTime, long toTime, String tZone, HashMap profHash) {
		StringBuilder query = new StringBuilder();	
		boolean queryFlag = false;
		int stH = 0;
		int edH = 0;						
		query.append("select  * from ").append(tNames).append(" where ");		
		profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
		query.append("( SRC_IF ").append((String)profHash.get("reportFilterInterfaceQuery")).append(" or DST_IF ").append((String)profHash.get("reportFilterInterfaceQuery")).append(" )");
		getQueryForReportFilter(index, tNames.toLowerCase(), null, tZone, profHash);
		query.append((String)profHash.get("reportFilterQuery"));
		queryFlag = ((Boolean)profHash.get("reportFilterQueryFlag")).booleanValue();
		stH = ((Integer)profHash.get("repStH")).intValue();
	 	edH = ((Integer)profHash.get("repEdH")).intValue();	
		query.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
		if (stH != 0 && edH == 0) {
			edH = 2400;
		}
		query.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", tZone, (short) 3));							
		return query.toString();
	}

	public String generateMemoryTableQuery(String index, String type, String tblName, int startRow, int endRow, String tablePeriod, String memQuery, HashMap profHash) {
		return generateMemoryTableQuery(index, type, tblName, startRow, endRow, tablePeriod, memQuery, profHash, "ipaddress");
	}

	public String generateMemoryTableQuery(String index, String type, String tblName, int startRow, int endRow, String tablePeriod, String memQuery, HashMap profHash, String getWhat) {
		StringBuilder query = new StringBuilder();
		String dscpTos = "TOS/4";
		String inout = "SRC_IF"; 
		String srcDstNode = "SRC_ADDR_ID";
		StringBuilder frmQry = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		StringBuilder grpByQry = new StringBuilder();
		String convSelList = " ";
		
		if(NetFlowUtil.asaChk){
			convSelList = ",COLI,COLJ,MAX(COLK) as COLK,MAX(COLL) as COLL";
			NetFlowUtil.asaChk = true;
		}
		
	    if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
	    	convSelList = convSelList + ", IPV6SRC, IPV6DST ";
	    }
	    convSelList = convSelList + ",max(-100) as fRate" + ",COLNBR";
	    if (type.endsWith("OUT")) {
	    	inout = "DST_IF";
	    }

	    if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
	    	srcDstNode = "DST_ADDR_ID";
	    }
	    if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
	    	dscpTos = "TOS";
	    }
	    try{
		    if (type.startsWith("Conversation")) {
		    	query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH").append(convSelList).append(" from ( select ");
		    	query.append(" "+getAddressColForSelQuery(getWhat, false, "SRC_ADDR_ID")).append(" as COLA, "+ getAddressColForSelQuery(getWhat, true, "DST_ADDR_ID")).append(" as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
		    	query.append(dscpTos).append(" as COLH");
		    	grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH ");
		    	if (NetFlowUtil.asaChk) {
		    		query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
		    		grpByQry.append(", COLI, COLJ");}
		    	
		    	query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
		    	grpByQry.append(", COLNBR ");
		    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
		    		query.append(", IPV6_SRC_ADDR as IPV6SRC, IPV6_DST_ADDR as IPV6DST ");
		    		grpByQry.append(", IPV6SRC, IPV6DST ");
		    	}
		    	frmQry.append(" from ").append(tblName);
		    	profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
		    	whereQry.append(" where ").append(inout).append((String)profHash.get("reportFilterInterfaceQuery"));
		    	query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS conv ").append(grpByQry.toString());
		    }
		    else if (type.startsWith("ConvNetwork")) {
		    	query.append(" COLA,COLB,COLC,MAX(COLD) as COLD,COLE,SUM(OCTETS) as n,MAX(COLF) as COLF,MAX(COLG) as COLG,COLH,COLM,COLP").append(convSelList).append(" from ( select ");
		    	query.append(" SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, APP_ID as COLC, -366 as COLD, PROT_ID as COLE, OCTETS, PORT as COLF, DST_PORT as COLG, ");
		    	query.append(dscpTos).append(" as COLH,SRC_MASK as COLM, DST_MASK as COLP");
		    	grpByQry.append(" group by COLA, COLB, COLC, COLE, COLH,COLM,COLP ");
		    	if (NetFlowUtil.asaChk) {
		    		query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, XLATEDPORT as COLK, XLATEDDST_PORT as COLL");
		    		grpByQry.append(", COLI, COLJ");
		    	}
				query.append(", FLOW_START_TIME as fsTime, FLOW_END_TIME as feTime, NBAR_APP_ID as COLNBR ");
				grpByQry.append(", COLNBR ");
				frmQry.append(" from ").append(tblName);
			    profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
				whereQry.append(" where ").append(inout).append((String)profHash.get("reportFilterInterfaceQuery"));
			    query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS convnw ").append(grpByQry.toString());
		    }
		    else {
			    if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")) {
			    	query.append("  SUM(OCTETS) as n,COLA,max(COLB) as COLB from ( select ");
			    	query.append("  OCTETS, APP_ID as COLA, ").append("PORT as COLB ");
			    	frmQry.append(" from ").append(tblName);
			    	whereQry.append(" where ");
			    }
				else if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN")
			            || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")) {
					query.append("  SUM(OCTETS) as n,COLA ");
				    query.append("  , max(COLA) as COLB ").append(" from ( select  OCTETS, ").append(dscpTos).append(" AS COLA, ").append(dscpTos);
				}
			    else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
			    	query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
			    	query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) AS COLA, ").append("SRC_MASK").append("");
			    }
			    else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
			    	query.append("  SUM(OCTETS) as n,COLA,COLB from ( select ").append(" OCTETS, ");
			    	query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) AS COLA, ").append("DST_MASK").append("");
			    }
			    else {// Source and Destination types
			    	query.append("  SUM(OCTETS) as n,COLA")
			    		 .append(", max(").append("COLA").append(") as COLB");
			    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
			    		query.append(", IPV6 ");
					}
		    		query.append(" from ( select ");
			    	query.append(" OCTETS, ").append(getAddressColForSelQuery(getWhat, srcDstNode.equals("DST_ADDR_ID"), srcDstNode)).append(" AS COLA ");
			    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
						query.append(",").append(type.contains("Source") ? " IPV6_SRC_ADDR " : " IPV6_DST_ADDR ").append(" as IPV6 ");
			    	}
			    	query.append(",").append(getAddressColForSelQuery(getWhat, srcDstNode.equals("DST_ADDR_ID"), srcDstNode)).append(" ");
			    }
			    if (!type.equalsIgnoreCase("ApplicationIN") && !type.equalsIgnoreCase("ApplicationOUT")) {
			    	query.append(" AS COLB ");
			    	frmQry.append(" from ").append(tblName);
			    	whereQry.append(" where ");
			    }
			    profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
			    whereQry.append(inout).append((String)profHash.get("reportFilterInterfaceQuery"));

				query.append(frmQry.toString()).append(whereQry.toString()).append(" ) AS topTen ");

			    if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") ||
			    	type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
			    	grpByQry.append(" group by COLA, COLB ");
			    } else {
			    	grpByQry.append(" group by COLA  ");
			    	if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat) && (type.contains("Source") || type.contains("Destination"))) {
			    		grpByQry.append(", IPV6 ");
					}
			    }
			    query.append(grpByQry.toString());
		    }
		}catch (Exception e) {
			e.printStackTrace();
		}
		return getVWLimitQuery(query, " order by n  desc ", startRow, endRow);
	}
	
	public Vector generateCustomQuery(long sTime, long eTime, Vector iI, String inOut, String logicOp, ArrayList crit, int startRow, int endRow, boolean isIPGroup, int tSort, String tab, int buildNo, String highPri, String groupBy, boolean traffic, ArrayList crit1, boolean isBuss, String tosRep, boolean isTroubleshoot, int thres, String sortField, String sortBy) throws NetFlowClientException {
		return generateCustomQuery(sTime, eTime, iI, inOut, logicOp, crit, startRow, endRow, isIPGroup, tSort, tab, buildNo, highPri, groupBy, traffic, crit1, isBuss, tosRep, isTroubleshoot, thres, sortField, sortBy, "ipaddress");
	}
}
