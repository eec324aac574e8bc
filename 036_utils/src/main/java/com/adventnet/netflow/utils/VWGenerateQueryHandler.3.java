package com.adventnet.netflow.utils;

import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class VWGenerateQueryHandler
{

	// Builds the SQL text for the traffic shoot graph query, choosing the select, join and
	// where parts according to the table kind and the requested grouping.
	public StringBuffer generateVWTrShootGraphQuery(LinkedHashMap tables, String tempTable, String type, String index, long sTime, long eTime, boolean isIPGroup, String ipIsSrc,String tablePeriod, boolean isBuss, Vector appNameList, String inout, String getWhat,boolean isDevice,String srcType, String dstType)
	{
	StringBuffer qry=new StringBuffer();
	String tName=null;
	Iterator iter = tables.keySet().iterator();
	// Only the first key of tables is used and its values are ignored. An empty map makes next()
	// throw NoSuchElementException.
	tName = (String)iter.next();
	String graphOption=(String)appNameList.get(10);
	String groupBy=(String)appNameList.get(6);
	String inf=inout;
	// getInfWhereCrit takes a list, so the single index is wrapped in a one-element vector.
	Vector indexList = new Vector();
	indexList.add(index);
	String tosDSCP = " TOS ";
	// When entry 11 is "false", TOS/4 replaces TOS in both the select list and the filter, so
	// grouping and matching use the same expression.
	if(((String)appNameList.get(11)).equalsIgnoreCase("false")){
		tosDSCP = " TOS/4 ";
	}
	// Collection times are truncated to the minute, so the outer query sums OCTETS per minute per
	// group value.
	String colTime = "date_trunc('MINUTE',COLLECTION_TIME)";
	String srcISUser=(String)appNameList.get(16);
	String dstISUser=(String)appNameList.get(17);
	String srcCloudCtgy=(String)appNameList.get(18);
	String dstCloudCtgy=(String)appNameList.get(19);
	String tmp="TempRaw";
	if(groupBy.equalsIgnoreCase("COLC") || groupBy.equalsIgnoreCase("COLA") || groupBy.equalsIgnoreCase("COLB") || groupBy.equalsIgnoreCase("COLH")){
		qry.append("select sum(OCTETS) as n, COLTIME,");
		qry.append(" "+groupBy);
		qry.append(" from ( select");
		if(groupBy.equalsIgnoreCase("COLC")){
			// Tables whose names start with TempRaw are read without the ApplicationNames join and
			// without interface, address or time filters. Tables starting with Raw get both.
			if (tName.startsWith(tmp)) {
				qry.append(" APP_NAME as COLC,");
			}
			else if (tName.startsWith("Raw")) {
				qry.append(" ApplicationNames.APP_NAME as COLC,");
			}
		}
		else if(groupBy.equalsIgnoreCase("COLA")){
			qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "select", getWhat));
			qry.append(" as COLA,");
		}
		else if(groupBy.equalsIgnoreCase("COLB")){
			qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "select", getWhat));
			qry.append(" as COLB,");
		}
		else if(groupBy.equalsIgnoreCase("COLH")){
			qry.append(tosDSCP);
			qry.append(" as COLH,");
		}
		if (tName.startsWith(tmp))
		{
			qry.append(" OCTETS, " + colTime + " as COLTIME from " + tName);
		}
		else if (tName.startsWith("Raw"))
		{
			qry.append(" OCTETS, " + colTime + " as COLTIME from " + tName + " INNER JOIN ApplicationNames on " + tName + ".APP_ID=ApplicationNames.APP_ID ");
			qry.append(" where ");
			qry.append(getInfWhereCrit(indexList, inf, isBuss,isDevice));
			qry.append(" and ");
			if(groupBy.equalsIgnoreCase("COLC")){
				// Single quotes are doubled so the application name stays inside one SQL string
				// literal.
				qry.append(" APP_NAME='").append(String.valueOf((String)appNameList.get(2)).replace("'", "''")).append("'");
			}else if(groupBy.equalsIgnoreCase("COLA")){
				qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "condition", srcType));		
			}else if(groupBy.equalsIgnoreCase("COLB")){
				qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "condition", dstType));
			}
			else if(groupBy.equalsIgnoreCase("COLH")){
				qry.append(tosDSCP).append("=").append(toNumericLiteral((String)appNameList.get(5)));
			}
			// BETWEEN includes both the start and end timestamps.
			qry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
		}
		if(!"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser)){
			// This matches the text 'null', not an SQL NULL.
			qry.append(" and SRC_CATEGORY='null'");
		}
		if(!"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser)){
			qry.append(" and DST_CATEGORY='null'");
		}
		if(!"Any".equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy)){
			qry.append(" and SRC_CATEGORY='"+String.valueOf(srcCloudCtgy).replace("'", "''")+"'");
		}
		if(!"Any".equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy)){
			qry.append(" and DST_CATEGORY='"+String.valueOf(dstCloudCtgy).replace("'", "''")+"'");
		}
		// The outer group by must name the same alias that the subquery selected for groupBy.
		qry.append(" ) as graph group by COLTIME,");
		qry.append(" "+groupBy);
		qry.append("  order by COLTIME");
	}
	else if(groupBy.equalsIgnoreCase("None")){
		qry.append("select sum(OCTETS) as n, COLTIME, COLA, COLB, COLC, COLD, COLN, COLH,");
		// NetFlowUtil.asaChk is read again when building the inner select and the group by. COLI
		// and COLJ must appear in all three places or none, or the outer select names columns the
		// subquery lacks or does not group.
		if(NetFlowUtil.asaChk){
			qry.append(" COLI, COLJ,");
		}
		qry.append(" COLNBR from");
		qry.append(" ( select ");	
		qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "select", getWhat));
		qry.append(" as COLA,");
		qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "select", getWhat));
		qry.append(" as COLB,");
		if (tName.startsWith(tmp))
		{ 
			qry.append(" APP_NAME as COLC, PROT_ID as COLD, NEXTHOP as COLN,");
			qry.append(tosDSCP).append(" as COLH,");
			if(NetFlowUtil.asaChk){
				qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
			}
			qry.append(" NBAR_APP_ID as COLNBR, OCTETS, " + colTime + " as COLTIME from " + tName);
		}
		else if (tName.startsWith("Raw"))
		{
			qry.append(" ApplicationNames.APP_NAME as COLC, ApplicationNames.PROT_ID as COLD, NEXTHOP as COLN,");
			qry.append(tosDSCP).append(" as COLH,");
			if(NetFlowUtil.asaChk){
				qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
			}
			qry.append(" NBAR_APP_ID as COLNBR, OCTETS, " + colTime + " as COLTIME from " + tName + " INNER JOIN ApplicationNames on " + tName + ".APP_ID=ApplicationNames.APP_ID ");
			qry.append(" where ");
			qry.append(getInfWhereCrit(indexList, inf, isBuss,isDevice));
			qry.append(" and ").append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0), "condition", srcType));
			qry.append(" and ").append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1), "condition", dstType));
			qry.append(" and ");
			qry.append(" APP_NAME='").append(String.valueOf((String)appNameList.get(2)).replace("'", "''")).append("' and");
			qry.append(tosDSCP).append("=").append(toNumericLiteral((String)appNameList.get(5)));
			qry.append(" and ").append(tName).append(".PORT=").append(toNumericLiteral((String)appNameList.get(7)));
			qry.append(" and ").append(tName).append(".DST_PORT=").append(toNumericLiteral((String)appNameList.get(8)));
			qry.append(" and NEXTHOP=").append(VWUtil.getInstance().toIPAddrLongValue((String)appNameList.get(12)));
			qry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(sTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(eTime)).append("'");
		}
		if(!"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser)){
			qry.append(" and SRC_CATEGORY='null'");
		}
		if(!"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser)){
			qry.append(" and DST_CATEGORY='null'");
		}
		if(!"Any".equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy)){
			qry.append(" and SRC_CATEGORY='"+String.valueOf(srcCloudCtgy).replace("'", "''")+"'");
		}
		if(!"Any".equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy)){
			qry.append(" and DST_CATEGORY='"+String.valueOf(dstCloudCtgy).replace("'", "''")+"'");
		}
		qry.append(" ) as graph group by COLTIME,COLA, COLB, COLC, COLD, COLH, COLN,");
		if(NetFlowUtil.asaChk){
			qry.append(" COLI, COLJ,");
		}
		qry.append(" COLNBR order by COLTIME");
	}
	return qry;
	}
	
	/**
	 * Parsing and re-rendering lets only a signed integer reach the SQL text, e.g. " 0443 "
	 * becomes "443". Null or non-numeric input throws instead of being appended.
	 */
	private static String toNumericLiteral(String value)
	{
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	public String criteriaQuery(ArrayList crit, String tab, String logicOp)
	{
		// Delegates with thresholdID 0.
		return criteriaQuery(crit, tab, logicOp, 0);
	}
	
	public String criteriaQuery(ArrayList crit, String tab, String logicOp, int thresholdID)
	{
		// Delegates with the extra flag set to false.
		return criteriaQuery(crit, tab, logicOp, thresholdID, false);
	}

}
