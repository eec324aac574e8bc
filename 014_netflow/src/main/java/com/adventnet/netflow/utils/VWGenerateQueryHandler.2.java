package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Builds VectorWise query strings for network flow reports.
 */
public class VWGenerateQueryHandler {
    /**
     * Builds a per-minute graph query over the first table in tables, grouped by the column named
     * at appNameList index 6. The list positions are read as: 0 source, 1 destination, 2
     * application name, 5 TOS, 7 port, 8 destination port, 11 TOS mode, 12 next hop, 16/17 user
     * flags, 18/19 cloud categories. Any grouping other than COLC, COLA, COLB, COLH or None
     * returns an empty buffer.
     */
    public StringBuffer generateVWTrShootGraphQuery(LinkedHashMap tables, String tempTable,String type,String index,long sTime,long eTime,boolean isIPGroup,String ipIsSrc,String tablePeriod,boolean isBuss, Vector appNameList ,String inout,String getWhat,boolean isDevice, String srcType, String dstType) {
       StringBuffer qry=new StringBuffer();
       Iterator iter=tables.keySet().iterator();
       // Only the first key is used, and an empty map throws NoSuchElementException here.
       String tName=(String)iter.next();
       String graphOption=(String)appNameList.get(10);
       String groupBy = (String) appNameList.get(6);
       String inf = inout;
       Vector iI = new Vector();
       iI.add(index);
       String tosDSCP = " TOS ";
       // When index 11 is "false", TOS is divided by 4, so a stored 184 groups and filters as 46.
       if(((String)appNameList.get(11)).equalsIgnoreCase("false")){
    	   tosDSCP	= " TOS/4 ";
       }
       // Truncating to the minute makes each COLTIME one per-minute bucket for the sum.
       String colTime = "date_trunc('MINUTE',COLLECTION_TIME)";
       String srcISUser = (String)appNameList.get(16);
       String dstISUser = (String)appNameList.get(17);
       String srcCloudCtgy = escapeLiteral((String)appNameList.get(18));
       String dstCloudCtgy = escapeLiteral((String)appNameList.get(19));
	     if((groupBy.equalsIgnoreCase("COLC")) || (groupBy.equalsIgnoreCase("COLA")) || (groupBy.equalsIgnoreCase("COLB")) || (groupBy.equalsIgnoreCase("COLH"))){
	          qry.append("select sum(OCTETS) as n, COLTIME,");
	          qry.append(" ").append(groupBy);
	          qry.append(" from ( select");
		  if (groupBy.equalsIgnoreCase("COLC")) {
			if (tName.startsWith("TempRaw")) {
				qry.append(" APP_NAME as COLC,");
			}else if (tName.startsWith("Raw")) {
			        qry.append(" "+NetFlowTables.applnNamesTable+".APP_NAME as COLC,");
			}
		} else if (groupBy.equalsIgnoreCase("COLA")) {
			qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0),"select",getWhat)+" as COLA,");
		} else if (groupBy.equalsIgnoreCase("COLB")) {
			qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1),"select",getWhat)+" as COLB,");
		} else if (groupBy.equalsIgnoreCase("COLH")) {
			qry.append(tosDSCP + " as COLH,");
		}
	   	   if (tName.startsWith("TempRaw")) {
        	          qry.append(" OCTETS, "+colTime+" as COLTIME from "+tName);
        	   }else if (tName.startsWith("Raw")) {
	                  // The join is needed because APP_NAME for Raw tables lives in the
	                  // application names table.
	                  qry.append(" OCTETS, "+colTime+" as COLTIME from "+tName+" INNER JOIN "+NetFlowTables.applnNamesTable+" on "+tName+".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID ");
        		  qry.append(" where ");
        		  qry.append(getInfWhereCrit(iI, inf, isBuss, isDevice));
        		  qry.append(" and ");
        		  if (groupBy.equalsIgnoreCase("COLC")) {
				qry.append(" APP_NAME='" + escapeLiteral((String)appNameList.get(2)) + "'");
        		  } else if (groupBy.equalsIgnoreCase("COLA")) {
				qry.append(getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0),"condition",srcType));
        		  } else if (groupBy.equalsIgnoreCase("COLB")) {
				qry.append(getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1),"condition",dstType));
        		  } else if (groupBy.equalsIgnoreCase("COLH")) {
				qry.append(tosDSCP+ "=" + numericLiteral((String)appNameList.get(5)));
        		  }
			  // BETWEEN includes both the start and the end timestamps.
			  qry.append(" and COLLECTION_TIME between '"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and '"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"'");	 
		   }
		   // Any value other than "false" or empty adds the filter, which compares against the
		   // text 'null' rather than SQL NULL.
		   if( !"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser) )
		   {
			   qry.append(" and SRC_CATEGORY='null'");
		   }
		   if( !"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser) )
		   {
			   qry.append(" and DST_CATEGORY='null'");
		   }		   
		   if( !("Any").equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy) )
		   {
			   qry.append(" and SRC_CATEGORY='"+srcCloudCtgy+"'");
		   }		   
                   if( !("Any").equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy) )
		   {
			   qry.append(" and DST_CATEGORY='"+dstCloudCtgy+"'");
		   }
		   // The outer query groups the derived table "graph" by minute and the chosen column, so
		   // its GROUP BY must name the same alias selected above.
		   qry.append(" ) as graph group by COLTIME,"+groupBy+"  order by COLTIME");
	      return qry; 
	     } 
             if(groupBy.equalsIgnoreCase("None"))
             {
        	// COLI and COLJ are added only when asaChk is set, and the same check must guard the
        	// inner select and the GROUP BY so all three lists stay in step.
        	qry.append("select sum(OCTETS) as n, COLTIME, COLA, COLB, COLC, COLD, COLN, COLH,");
        	if(NetFlowUtil.asaChk){
				qry.append(" COLI, COLJ,");
			}
		qry.append(" COLNBR from");
        	qry.append(" ( select "+getInstance().getSrcDstStr("SRC_ADDR",(String)appNameList.get(0),"select",getWhat)+" as COLA,");
        	qry.append(getInstance().getSrcDstStr("DST_ADDR",(String)appNameList.get(1),"select",getWhat)+" as COLB,");
        	if(tName.startsWith("TempRaw")) {
        		qry.append(" APP_NAME as COLC, PROT_ID as COLD, NEXTHOP as COLN,");
				qry.append(tosDSCP+" as COLH,");
				if(NetFlowUtil.asaChk){
					qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
				}
				qry.append(" NBAR_APP_ID as COLNBR, OCTETS, "+colTime+" as COLTIME from "+tName); 
			}
			else if(tName.startsWith("Raw")) {
        		qry.append(" "+NetFlowTables.applnNamesTable+".APP_NAME as COLC, "+NetFlowTables.applnNamesTable+".PROT_ID as COLD, NEXTHOP as COLN,");
                qry.append(tosDSCP+" as COLH,");
				if(NetFlowUtil.asaChk){
					qry.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
				}
				qry.append(" NBAR_APP_ID as COLNBR, OCTETS, "+colTime+" as COLTIME from "+tName+" INNER JOIN "+NetFlowTables.applnNamesTable+" on "+tName+".APP_ID="+NetFlowTables.applnNamesTable+".APP_ID "); 
				qry.append(" where ");
    			qry.append(getInfWhereCrit(iI, inf, isBuss, isDevice));
        		qry.append(" and "+getInstance().getSrcDstStr("SRC_ADDR", (String) appNameList.get(0),"condition",srcType) +" and "+getInstance().getSrcDstStr("DST_ADDR", (String) appNameList.get(1),"condition",dstType)+" and "+" APP_NAME='"+escapeLiteral((String)appNameList.get(2))+"' and "+tosDSCP+"="+numericLiteral((String)appNameList.get(5))+" and "+tName+".PORT=" +numericLiteral((String)appNameList.get(7))+" and "+tName+".DST_PORT="+numericLiteral((String)appNameList.get(8)));
        		// The next hop text is turned into the numeric form that NEXTHOP is compared
        		// against.
        		qry.append(" and NEXTHOP="+VWUtil.getInstance().toIPAddrLongValue((String)appNameList.get(12)));
        		qry.append(" and COLLECTION_TIME between '"+ReportDetailsUtil.getInstance().getTimeStamp(sTime)+"' and '"+ReportDetailsUtil.getInstance().getTimeStamp(eTime)+"'");
			}
			if( !"false".equalsIgnoreCase(srcISUser) && !"".equalsIgnoreCase(srcISUser) )
			{
			   qry.append(" and SRC_CATEGORY='null'");
			}
			if( !"false".equalsIgnoreCase(dstISUser) && !"".equalsIgnoreCase(dstISUser) )
			{
			   qry.append(" and DST_CATEGORY='null'");
			}
		   if( !("Any").equalsIgnoreCase(srcCloudCtgy) && !"".equalsIgnoreCase(srcCloudCtgy) )
		   {
			   qry.append(" and SRC_CATEGORY='"+srcCloudCtgy+"'");
		   }		   
                   if( !("Any").equalsIgnoreCase(dstCloudCtgy) && !"".equalsIgnoreCase(dstCloudCtgy) )
		   {
			   qry.append(" and DST_CATEGORY='"+dstCloudCtgy+"'");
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
     * Doubling single quotes keeps the value inside its quoted literal; null passes through
     * unchanged.
     */
    private static String escapeLiteral(String value) {
    	return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only integer text reaches the query: " 080 " becomes "80", non-numeric text throws
     * NumberFormatException, and null throws NullPointerException.
     */
    private static String numericLiteral(String value) {
    	return Long.toString(Long.parseLong(value.trim()));
    }

    /**
     * Uses a threshold ID of 0.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp) {
    	return criteriaQuery(crit,tab,logicOp,0L);
    }

    /**
     * Passes false as the last argument.
     */
    public String criteriaQuery(ArrayList crit, String tab, String logicOp, long thresholdID) {
    	return criteriaQuery(crit,tab,logicOp,thresholdID,false);
    }
}
