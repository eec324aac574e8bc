package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.util.ArrayList;
import java.util.Vector;

public class VWGenerateQueryHandler {

private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

	// Builds the custom VectorWise select query for the given time range, grouping and sort order;
	// returns the query text followed by its column count.
	public Vector generateVWCustomQuery(long sTime, long eTime, Vector iI,
			String inOut, String logicOp, ArrayList crit, int startRow, int endRow,
			boolean isIPGroup, int tSort, String tab, int buildNo,
			String highPri, String groupBy, boolean traffic,
			ArrayList crit1, boolean isBuss, String tosRep,  boolean isTroubleshoot, int thres, String sortField, String sortBy, boolean isNetwork, String getWhat) throws NetFlowClientException {

		StringBuilder selQry=new StringBuilder();
		Vector returnVector = new Vector();

		String addCrit="";
		boolean critCheck=false;
        int colNo=0;
		String tosDSCP = " TOS ";
		if(tosRep.equalsIgnoreCase("false")) {
			tosDSCP=" TOS/4 ";
		}
		
		if(!crit.isEmpty() || !crit1.isEmpty())
			critCheck=true;
		
		

		if(tab.startsWith("TempRaw")){

			if(groupBy.equalsIgnoreCase("None")){

				if(isNetwork){
					selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
				}
				else{
					selQry.append("select "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, ");
				}
				if(!critCheck){
					selQry.append(" APP_ID as COLC,");
				}
				else{
					selQry.append(" APP_NAME as COLC,");
				}
				selQry.append(" PORT as COLD, DST_PORT as COLDA, PROT_ID as COLE,");
				selQry.append(tosDSCP+" as COLF,");
				selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");	
				if(NetFlowUtil.asaChk){
					selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
				}
				if(!tab.startsWith("TempRawAgg")){
					selQry.append( " (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate,");
				} else{
					selQry.append(" sum(fRate),");
				}
				selQry.append(" NBAR_APP_ID as COLNBR");
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");                    
				}
				
				if(isNetwork){
					selQry.append(", SRC_MASK, DST_MASK ");
				}
				selQry.append(" from "+ tab);
				groupBy="COLA, COLB,";
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					groupBy=groupBy+" IPV6_SRC_ADDR, IPV6_DST_ADDR, ";
				}
				if(!critCheck){
					groupBy=groupBy+" APP_ID,";
				}
				else{
					groupBy=groupBy+" APP_NAME,";
				}	
				groupBy=groupBy+" PORT, DST_PORT, PROT_ID,"+tosDSCP+", NEXTHOP,";
				if(NetFlowUtil.asaChk){
					groupBy=groupBy+" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,";
				}
				groupBy=groupBy+" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME";
				selQry.append(" group by "+groupBy);
                colNo = 13;
                if(NetFlowUtil.asaChk){
					colNo+=5;
				}
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					colNo+=2;
                }
                if(isNetwork){
					selQry.append(" ,SRC_MASK, DST_MASK");
                	colNo += 2;
				}
			}
			else if(groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG") || groupBy.equalsIgnoreCase("COLN")){
				selQry.append("select ");
				if(groupBy.equalsIgnoreCase("COLC")){	
					if(!critCheck){
						selQry.append(" APP_ID as COLC,");
					}else{
						selQry.append(" APP_NAME as COLC,");
					}
				}
				else if(groupBy.equalsIgnoreCase("COLA")){
					selQry.append((isNetwork?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+")) as NOOFDST,");
				}
				else if(groupBy.equalsIgnoreCase("COLB")){
					selQry.append((isNetwork?"DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+")) as NOOFSRC,");
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(tosDSCP+" as COLF,");
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" TCP_FLAGS as COLG,");
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
                    selQry.append(" NEXTHOP as COLN,");
                }
				selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					if(groupBy.equalsIgnoreCase("COLA")){
						selQry.append(", IPV6_SRC_ADDR as COLIPV6, count(distinct(IPV6_DST_ADDR)) as COLIPV6_CNT ");
					}
					else if(groupBy.equalsIgnoreCase("COLB")){
						selQry.append(", IPV6_DST_ADDR as COLIPV6, count(distinct(IPV6_SRC_ADDR)) as COLIPV6_CNT ");
					}
				}				
				selQry.append((isNetwork)?(groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : ""):"");
				selQry.append(" from "+ tab);
				if(groupBy.equalsIgnoreCase("COLC")){
					if(!critCheck){
						selQry.append(" group by APP_ID");
					}else{
						selQry.append(" group by APP_NAME");
					}
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLA")) {
					if(isNetwork){
						selQry.append(" group by SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)), SRC_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_SRC_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLB")) {
					if(isNetwork){
						selQry.append(" group by DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)), DST_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_DST_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(" group by "+tosDSCP);
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" group by TCP_FLAGS");
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
					selQry.append(" group by NEXTHOP");
                    colNo = 3;
       			} 

			}
		}
		
		else if(tab.startsWith("Raw")){
			
			String inf=null;	
			if(inOut.equals("IN")){
				inf="SRC_IF";
			}
			else if(inOut.equals("OUT")){
				inf="DST_IF";
			}		
			
			if(groupBy.equalsIgnoreCase("None")){

			 if(isNetwork){
				selQry.append("select SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
			 }
			 else{
				selQry.append("select "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, ");
			 }
			 if(!critCheck){
				selQry.append(" APP_ID as COLC, PORT as COLD, DST_PORT as COLDA, PROT_ID as COLE,");
			 }
			 else{
				selQry.append(" ApplicationNames.APP_NAME AS COLC, "+tab+".PORT as COLD, "+tab+".DST_PORT as COLDA, ApplicationNames.PROT_ID as COLE,");
			 }
			  selQry.append(tosDSCP+" as COLF,");
			  selQry.append(" max(TCP_FLAGS) as COLG, sum(OCTETS) as n, sum(PACKETS) as m, NEXTHOP as COLN,");
			  if(NetFlowUtil.asaChk){
				selQry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL,max(EVENT_ID) as COLEVENT,");
		   	  }
			  selQry.append(" (sum(OCTETS)*8)/nullif((unix_timestamp(FLOW_END_TIME)-unix_timestamp(FLOW_START_TIME)),0) as fRate, NBAR_APP_ID as COLNBR");
		   	  if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
				selQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR ");
		   	  }
		   	  if(isNetwork){
		   		selQry.append(", SRC_MASK, DST_MASK ");
		   	  }
			  if(!critCheck){
			  	selQry.append(" from "+tab+" where ");
			  	selQry.append(getInfWhereCrit(iI, inf, isBuss));
			  	selQry.append(" and COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime));
			  	selQry.append("' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
			  }
			  else{
			  	if(!crit.isEmpty()) {
					addCrit+=criteriaQuery(crit,tab,logicOp,thres);
				}
				if(!crit1.isEmpty()) {
					addCrit+=criteriaQuery(crit1,tab,logicOp,thres);
				}
			  	selQry.append(" from "+tab+", ApplicationNames where ApplicationNames.APP_ID="+tab+".APP_ID and ");
			  	selQry.append(getInfWhereCrit(iI, inf, isBuss));
			  	selQry.append(" and "+addCrit+" COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
			  }
			  
			  groupBy = ""+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+", ";
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					groupBy=groupBy+" IPV6_SRC_ADDR, IPV6_DST_ADDR, ";
				}
				if(!critCheck){
					groupBy=groupBy+"APP_ID, PORT, DST_PORT, PROT_ID,";
				}
				else{
					groupBy=groupBy+"ApplicationNames.APP_NAME, "+tab+".PORT, "+tab+".DST_PORT, ApplicationNames.PROT_ID, ";
				}	
				groupBy=groupBy+tosDSCP+", NEXTHOP,";
				if(NetFlowUtil.asaChk){
					groupBy=groupBy+" XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID,";
				}
				groupBy=groupBy+" NBAR_APP_ID, FLOW_START_TIME, FLOW_END_TIME";
				selQry.append(" group by "+groupBy);
				
				colNo = 13;
				if(NetFlowUtil.asaChk) {
					colNo += 5;
				}
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					colNo += 2;
				}
				if(isNetwork){
					selQry.append(" ,SRC_MASK, DST_MASK");
					colNo += 2;
				}
			
			} else if(groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLF") || groupBy.equalsIgnoreCase("COLG") || groupBy.equalsIgnoreCase("COLN")){
				selQry.append("select ");

				if(groupBy.equalsIgnoreCase("COLC")){	
					if(!critCheck){
						selQry.append(" APP_ID as COLC,");
					}else{
						selQry.append(" ApplicationNames.APP_NAME as COLC,");
					}
				}
				else if(groupBy.equalsIgnoreCase("COLA")){
					selQry.append((isNetwork?"SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+")) as NOOFDST,");
				}
				else if(groupBy.equalsIgnoreCase("COLB")){
					selQry.append((isNetwork?"DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA,":" "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLA,")+"count(distinct("+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+")) as NOOFSRC,");
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(tosDSCP+" as COLF,");
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" TCP_FLAGS as COLG,");
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
                    selQry.append(" NEXTHOP as COLN,");
                }
				else if(groupBy.equalsIgnoreCase("COLAS")){
					selQry.append(("IN".equalsIgnoreCase(inOut)?"SRC_AS":"DST_AS")+" as COLAS,");
				}
				selQry.append(" sum(OCTETS) as n, sum(PACKETS) as m");
				if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
					if(groupBy.equalsIgnoreCase("COLA")){
						selQry.append(", IPV6_SRC_ADDR as COLIPV6, count(distinct(IPV6_DST_ADDR)) as COLIPV6_CNT ");
					}
					else if(groupBy.equalsIgnoreCase("COLB")){
						selQry.append(", IPV6_DST_ADDR as COLIPV6, count(distinct(IPV6_SRC_ADDR)) as COLIPV6_CNT ");
					}
				}				
				selQry.append((isNetwork)?(groupBy.equalsIgnoreCase("COLA") ? ",SRC_MASK " : groupBy.equalsIgnoreCase("COLB") ? ",DST_MASK " : ""):"");
				if(!critCheck){
					selQry.append(" from "+ tab + " where ");
					selQry.append(getInfWhereCrit(iI, inf, isBuss));
					selQry.append(" and COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime));
					selQry.append("' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
				}
				else{
					if(!crit.isEmpty()) {
						addCrit+=criteriaQuery(crit,tab,logicOp,thres);
					}
					if(!crit1.isEmpty()) {
						addCrit+=criteriaQuery(crit1,tab,logicOp,thres);
					}
					selQry.append(" from "+tab+", ApplicationNames where ApplicationNames.APP_ID="+tab+".APP_ID and ");
					selQry.append(getInfWhereCrit(iI, inf, isBuss));
					selQry.append(" and "+addCrit+" COLLECTION_TIME>='"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and COLLECTION_TIME<'"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"' ");
				}
				
				
				if(groupBy.equalsIgnoreCase("COLC")){
					if(!critCheck){
						selQry.append(" group by APP_ID");
					}else{
						selQry.append(" group by APP_NAME");
					}
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLA")) {
					if(isNetwork){
						selQry.append(" group by SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)), SRC_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_SRC_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLB")) {
					if(isNetwork){
						selQry.append(" group by DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)), DST_MASK ");
						colNo = 5 ;
					}
					else{
						selQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID"));
						colNo=4 ;
					}
					if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
						selQry.append(", IPV6_DST_ADDR");
						colNo += 2;
					}
				}
				else if(groupBy.equalsIgnoreCase("COLF")){
					selQry.append(" group by "+tosDSCP);
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLG")){
					selQry.append(" group by TCP_FLAGS");
					colNo = 3;
				}
				else if(groupBy.equalsIgnoreCase("COLN")){
	                selQry.append(" group by NEXTHOP");
	                colNo = 3;
	   			}
				else if(groupBy.equalsIgnoreCase("COLAS")){
					selQry.append(" group by "+("IN".equalsIgnoreCase(inOut)?"SRC_AS":"DST_AS"));
					colNo = 3;
				}
			}
		
		}
		
		if(tSort == 0) {
			selQry.append(" order by n ");
		} else if(tSort == 1) {
			selQry.append(" order by m ");
		} else if(tSort == 2 && (groupBy.equalsIgnoreCase("COLB"))) {
			selQry.append(" order by NOOFSRC ");
			if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
				selQry.append(", COLIPV6_CNT");
			}
		} else if(tSort == 3 && (groupBy.equalsIgnoreCase("COLA"))) {
			selQry.append(" order by NOOFDST ");
			if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
				selQry.append(", COLIPV6_CNT");
			}
		} else {
			selQry.append(" order by n ");
		}

		selQry.append(" desc ");
		selQry.append(" offset "+startRow+" fetch next "+endRow+" rows only");
		
		returnVector.add(selQry.toString());
		returnVector.add(new Integer(colNo));

		vwLogger.write("Select query : "+selQry.toString());
		
		return returnVector;
	}

}
