package com.adventnet.netflow.utils;

import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.ProtocolHashMap;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This Class has to supply the query for the VectrorWise Engine.<br>
 * This class is specifically written for VectorWise Query Generation as the syntax of some of the selects are made different. <br>
 */

public class VWGenerateQueryHandler {

	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

	/**
	 * Builds and runs one sum(OCTETS) query per table key and returns the combined total. Report
	 * filter mode needs the profHash keys read below.
	 */
	public float getTheTotal(LinkedHashMap totalTables,String index,String totalInOut,long fromTime,long toTime,boolean isBuss,boolean isDevice,boolean isReportFilter, long stH, long edH, boolean queryFlag, String tZone, HashMap profHash) {
		float totalOctets = 0;
		if (totalTables != null) {
			Iterator iter = totalTables.keySet().iterator();
			while (iter.hasNext()) {
				String tab = (String)iter.next();
				StringBuffer query = new StringBuffer();
				query.append("select sum(OCTETS) from ").append(tab);
				
				//For report filtering
				if (isReportFilter) {
					// These profHash values are unboxed from Boolean, so a missing key throws
					// NullPointerException once isReportFilter is true.
					if ((Boolean) profHash.get("applicationFlagForFilter")) {
						query.append(","+NetFlowTables.applnNamesTable);
					}
					if ((Boolean) profHash.get("protocolFlagForFilter")) {
						// The protocol map is reached through the application names table's
						// PROT_ID, so that table is joined whenever the protocol filter is on,
						// even with the application filter off.
						if (!((Boolean) profHash.get("applicationFlagForFilter"))) {
							query.append(","+NetFlowTables.applnNamesTable);
						}
						query.append(" ,"+NetFlowTables.protoMapTable);
					}
				}
				//End report filtering
				
				query.append(" where ");
				
				//For report filtering
				if (isReportFilter) {
					if ((Boolean) profHash.get("applicationFlagForFilter")) {
						query.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tab).append(".APP_ID and ");
					}
					if ((Boolean) profHash.get("protocolFlagForFilter")) {
						// Same rule as the FROM list: the application join is needed for the
						// protocol join even when only the protocol filter is set.
						if (!((Boolean) profHash.get("applicationFlagForFilter"))) {
							query.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tab).append(".APP_ID and ");
						}
						query.append(" "+NetFlowTables.applnNamesTable+".PROT_ID = "+NetFlowTables.protoMapTable+".PROT_ID and ");
					}
				}
				//End report filtering
				
				if(!index.equals("-1")){
					query.append(totalInOut);
					if(isBuss) {
						query.append(getHandler().getQueryForBussView(Long.parseLong(index)));
					} else if(isDevice){
						query.append(getHandler().getQueryForDeviceList(Long.parseLong(index)));
					} else if (isReportFilter){
						query.append((String) profHash.get("reportFilterInterfaceQuery"));
					} else {
						query.append(" = '").append(quoteLiteral(index)).append("' ");
					}
					// In report filter mode no joining "and" is added here; reportFilterQuery is
					// appended straight after the interface condition.
					if (!isReportFilter) {
						query.append(" and");
					}
				} else{
					query.append(totalInOut).append(getHandler().getQueryForDeviceList(-1L)).append(" and");
				}
				
				//For report filtering
				if (isReportFilter) {
					query.append((String) profHash.get("reportFilterQuery"));
					// In report filter mode the query flag and hour range come from profHash and
					// replace the caller's arguments for this and every later table.
					queryFlag = (Boolean) profHash.get("reportFilterQueryFlag");
					query.append(" and");
					stH = (Long) profHash.get("repStH");
					edH = (Long) profHash.get("repEdH");
				}
				//End report filtering
				
				query.append(" COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
				// A non-zero start hour with a zero end hour gets 2400 as its end before the hour
				// filter is built.
				if(stH != 0 && edH == 0) {
					edH = 2400;
				}
				query.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",tZone,(short) 3));
				vwLogger.write("VectrorWise : getTheTotal() : "+query.toString());
				// Each table's sum is added to one float total. An empty or null table map returns
				// 0.
				totalOctets += DBQueryUtil.getInstance().getFloat(query.toString(),true,null);
				// A tempraw view is dropped only after its total has been read, so the sum query
				// must run first.
				if(tab != null && tab.toLowerCase().startsWith("tempraw")) {
					vwDrop("view", tab);
				}
			}
		}
		return totalOctets;
	}

	/**
	 * Defaults to IP address addressing with no cloud filter.
	 */
	public StringBuffer unionConvTblQuery(LinkedHashMap tables,String tempTable,String tablePeriod,String inout,String index,String ipIsSrc,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,boolean isBuss,long rows,boolean isNetwork,boolean isDevice, long stH, long edH, boolean queryFlag,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR ){
		
		return unionConvTblQuery(tables,tempTable,tablePeriod,inout,index,ipIsSrc,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,isBuss,rows,isNetwork,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,"ipaddress",null,"ipaddress");
	}
	
	/**
	 * Appends one query per table into a single buffer, in the map's key order. whereStr is
	 * replaced for Protocol types and for IPv6 source or destination entities.
	 */
	public StringBuffer unionConvTblQuery(LinkedHashMap tables,String tempTable,String tablePeriod,String inout,String index,String ipIsSrc,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,boolean isBuss,long rows,boolean isNetwork,boolean isDevice, long stH, long edH, boolean queryFlag,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR, String getWhat, ArrayList userCloudList, String entityType){
			StringBuffer query = new StringBuffer();
			Iterator iter = tables.keySet().iterator();
			while (iter.hasNext()) {
				String tNames = (String)iter.next();
				tNames.toLowerCase();
				// Each table maps to a build number held as a numeric string. A null or
				// non-numeric value throws NumberFormatException.
				long buildNo =  Long.parseLong((String)tables.get(tNames));
				if(type.equalsIgnoreCase("ProtocolIN")||type.equalsIgnoreCase("ProtocolOUT")){
					whereStr = " PROT_ID ";
				}else if(!("dnsname".equalsIgnoreCase(entityType)) && (NetFlowUtil.ipv6Chk && entity != null && !entity.contains("."))){
					if(type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT")){
						whereStr = " IPV6_SRC_ADDR ";
					}else if(type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")){
						whereStr = " IPV6_DST_ADDR ";
					}
				}
				if(!isNetwork) {
					query.append(generateConversationQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,"",isBuss,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,getWhat,userCloudList,entityType));
				}else {
					query.append(generateConversationNetworkQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,"",isBuss,stH,edH,queryFlag,isReportFilter,tZone,profHash));
				}
			}
			vwLogger.write("unionConvTblQry : "+query.toString());
			return query;
	}

	public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,long buildNo,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss,boolean isDevice, long stH, long edH, boolean queryFlag ,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR){
		// Defaults to IP address addressing with no cloud filter.
		return generateConversationQuery(tablePeriod,tab,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,highPri,isBuss,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,"ipaddress",null,"ipaddress");
	}
	
	public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,long buildNo,String whereStr,String entity,long startRow,long endRow,long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss,boolean isDevice, long stH, long edH, boolean queryFlag ,boolean isReportFilter, String tZone, HashMap profHash, String isNBAR, String getWhat , ArrayList userCloudList, String entityType){
		String userCloudColumn = null;
		String userCloudName = null;
		String cloudCategory = null;
		// userCloudList holds the column at 0, the name at 1 and an optional category at 2. Its
		// presence forces dnsname addressing.
		if(userCloudList != null) {
			userCloudColumn = (String) userCloudList.get(0);
			userCloudName = (String) userCloudList.get(1);
			if (userCloudList.size() == 3){
				cloudCategory = (String) userCloudList.get(2);
			}
			getWhat = "dnsname";
		}
		StringBuilder query  = new StringBuilder();
		// DSCP is the upper six bits of the TOS byte, so TOS/4 gives it, e.g. TOS 184 gives 46.
		// The Tos types keep the raw TOS value.
		String dscpTos = "TOS/4";
		if(type.equalsIgnoreCase("TosIN")||type.equalsIgnoreCase("TosOUT")) {
			dscpTos = "TOS";
		}
		String tNa = tab.toLowerCase();
		if(isReportFilter) {
			// Report filter setup must run before the WHERE clause is built, which reads
			// reportFilterInterfaceQuery and reportFilterQuery from profHash.
			getQueryForReportFilter(index, tNa, null, tZone, profHash);
			profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
		}

		String applnName = NetFlowTables.applnNamesTable+".APP_NAME";
		String protN =  NetFlowTables.applnNamesTable+".PROT_ID" ;
		String generalNullList = "";
		boolean isEntityApp= false;
		// Only an Application type with a non-empty entity joins the application names table.
		// Otherwise the raw APP_ID and PROT_ID columns of the flow table are used.
		if(	(type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ApplicationOUT")) && entity != null && !entity.equals("")  ) {
			isEntityApp = true;
		}
		// NBAR takes priority over the application name column.
		if("true".equalsIgnoreCase(isNBAR)){
		
			applnName = "NBAR_APP_ID";
		}else if(!isEntityApp) {
			applnName =  "APP_ID" ;
			protN =  "PROT_ID" ;
		}
		if(NetFlowUtil.asaChk) {
			// Every grp branch must emit the same columns in the same order as the ungrouped
			// select: COLA to COLH, n, COLI to COLL when asaChk is on, fRate, COLNBR, the IPv6
			// pair when shown, then COLX and COLY. max(-100) fills the columns a branch does not
			// group by, so per-table selects line up column for column.
			generalNullList = ", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
			NetFlowUtil.asaChk = true;
		}
		generalNullList = generalNullList +  ", max(-100) as fRate, max(-100) as COLNBR ";

		StringBuilder frmQry = new StringBuilder();
		StringBuilder whereQry = new StringBuilder();
		StringBuilder grpByQry = new StringBuilder();
		if(grp != null) {
			if(grp.equalsIgnoreCase("COLA")) {
				query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, max(-100) as COLB,max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n,  max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(",IPV6_SRC_ADDR as COLIPV6SRC, max(-100) as COLIPV6DST ");
					grpByQry.append(", IPV6_SRC_ADDR");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLB")) {
				query.append(" max(-100) as COLA , "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , SUM(OCTETS) as n,max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC, IPV6_DST_ADDR as COLIPV6DST  ");
					grpByQry.append(", IPV6_DST_ADDR ");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLC")) {
				query.append(" max(-100) as COLA ,max(-100) as  COLB, ").append(applnName).append(" as COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG,  max(-100) as COLH ");
				query.append(generalNullList);
				grpByQry.append(" group by ").append(applnName).append(" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLH")) {
				query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE ,sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG, ").append(dscpTos).append(" as COLH ");
				query.append(generalNullList);
				grpByQry.append(" group by ").append(dscpTos);
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLAB")) {
				query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
					grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");
				}
				query.append(",max(-100) as COLX , max(-100) as COLY ");
			}else if(grp.equalsIgnoreCase("COLX")) {
				query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",SRC_AS as COLX , max(-100) as COLY ");
				grpByQry.append(" group by SRC_AS ");
			}else if(grp.equalsIgnoreCase("COLY")) {
				query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
				query.append(generalNullList);
				if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
					query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
				}
				query.append(",max(-100) as COLX , DST_AS as COLY ");
				grpByQry.append(" group by DST_AS ");
			}
		}else {
			// SQL needs every non-aggregated select column in the group by, so the list built
			// below must track these columns one for one.
			query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, ").append(applnName).append(" as COLC, max(-366) as COLD, ").append(protN).append(" as COLE, sum(OCTETS) as n, max(").append(tab).append(".PORT) as COLF, max(").append("DST_PORT").append(") as COLG, ");
			query.append(dscpTos);
			query.append(" as COLH");
			grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+", ").append(applnName).append(", ").append(protN).append(", ").append(dscpTos);
			grpByQry.append(", ").append(tab).append(".PORT, ").append("DST_PORT").append(" ");
			if(NetFlowUtil.asaChk) {
				query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
				grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
			}
			query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR");
			grpByQry.append(", NBAR_APP_ID");
			if(NetFlowUtil.ipv6Chk && !("dnsname".equalsIgnoreCase(getWhat))) {
				query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
				grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");
			}
			query.append(",SRC_AS as COLX , DST_AS as COLY ");
			grpByQry.append(",SRC_AS,DST_AS ");
		}

		frmQry.append(" from ").append(tab);
		whereQry.append(" where ");
		if(isEntityApp) {
			frmQry.append(" , "+NetFlowTables.applnNamesTable+" ");
			if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && ((Boolean) profHash.get("protocolFlagForFilter"))) ) {
				frmQry.append(", "+NetFlowTables.protoMapTable+" ");
			}
			whereQry.append(tab).append(".APP_ID=");
			whereQry.append(NetFlowTables.applnNamesTable+".APP_ID and ");
			if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && ((Boolean) profHash.get("protocolFlagForFilter"))) ) {
				whereQry.append(" "+NetFlowTables.applnNamesTable+".PROT_ID = "+NetFlowTables.protoMapTable+".PROT_ID and ");
			}
		}

		query.append(frmQry.toString());
		// An index of "-1" selects all devices through getQueryForDeviceList(-1L). Any other index
		// is parsed as a long for business view, device or report filter modes.
		if(!index.equals("-1")) {
			whereQry.append(inout);
			if(isBuss) {
				whereQry.append(getHandler().getQueryForBussView(Long.parseLong(index)));
			}else if(isDevice){
				whereQry.append(getHandler().getQueryForDeviceList(Long.parseLong(index)));
			}else if (isReportFilter) {
				whereQry.append((String) profHash.get("reportFilterInterfaceQuery"));
			} else {
				whereQry.append(" = '"+quoteLiteral(index)+"' ");
			}
		}else if(index.equals("-1")){
			whereQry.append(inout);
			whereQry.append(getHandler().getQueryForDeviceList(-1L));
		}
		if(userCloudColumn != null ) {
			// With no category, the category column is compared with the text 'null', not tested
			// with IS NULL.
			whereQry.append(" and "+ userCloudColumn + " = '" +quoteLiteral(userCloudName)+ "' and "+ (userCloudColumn.equals("SRC_NAME") ? "SRC_CATEGORY" : "DST_CATEGORY")+ " = '" +(cloudCategory != null ? quoteLiteral(cloudCategory) + "' " : "null'"));
		}
		if(entity != null && !entity.equals("")) {
			if(type != null && (type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("TosIN")||type.equalsIgnoreCase("TosOUT"))) {
				whereQry.append(" and ");
				whereQry.append(whereStr);
				whereQry.append(" = '");
				if(type!= null && (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))){
					// When whereStr already names the protocol name column, the entity is compared
					// as text and no ID lookup is done.
					if(whereStr.indexOf(NetFlowTables.protoMapTable+".PROTOCOLNAME") != -1){
						whereQry.append(quoteLiteral(entity));
					}else{
						long protoID = ApiDBUtil.getInstance().getProtoID(ProtocolHashMap.getProtocolMap(),entity);
						// A protocol ID of 0 is treated as no match, so the entity text is
						// compared as given.
						if(protoID == 0){
							whereQry.append(quoteLiteral(entity));
						}else{
							whereQry.append(protoID);
						}
					}
				}else{
					whereQry.append(quoteLiteral(entity));
				}
				whereQry.append("'");
			}else if(type != null && (type.equalsIgnoreCase("DscpIN")||type.equalsIgnoreCase("DscpOUT"))) {
				// The Dscp entity must be a number after trimming or parseLong throws. It is
				// appended unquoted.
				whereQry.append(" and ").append(dscpTos).append(" = ").append(Long.parseLong(entity.trim()));
			}else
			{
				// The address column counts as the destination side only when whereStr, trimmed,
				// is DST_ADDR_ID.
				whereQry.append(" and ").append(getAddressColForSelQuery(entityType,"DST_ADDR_ID".equalsIgnoreCase(whereStr.trim()),whereStr));
				if("dnsname".equalsIgnoreCase(entityType)){
					whereQry.append(" = '").append(quoteLiteral(entity)).append("'");
				}else if(NetFlowUtil.ipv6Chk && !entity.contains(".")){
					whereQry.append(" = '").append(quoteLiteral(entity)).append("'");
				}else{
					// A dotted IPv4 entity is compared as its numeric long form, unquoted, not as
					// text.
					whereQry.append("= ").append(VWUtil.getInstance().toIPAddrLongValue(entity));
				}
			}
		}

		// reportFilterQuery is appended with no "and" of its own here.
		if(isReportFilter){
			whereQry.append((String) profHash.get("reportFilterQuery"));
		}

		// BETWEEN includes both the from and to timestamps.
		whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");

		query.append(whereQry.toString());
		query.append(grpByQry.toString());
		// Rows are ordered by octet total, highest first, and cut to the startRow to endRow range.
		return getVWLimitQuery(query," order by n desc ",startRow,endRow);
	}

	/**
	 * Doubles single quotes so a value stays inside one SQL string literal, e.g. it's becomes
	 * it''s. Null stays null.
	 */
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}


}
