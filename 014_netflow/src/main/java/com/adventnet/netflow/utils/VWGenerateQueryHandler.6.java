package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowTables;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

// Builds the SQL text for top-N and top-WLC queries and gets totals for them.
public class VWGenerateQueryHandler {
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    /* *
     * This method is for getting top conversation for TopTen,
     * one limit based query per table
     *
     * */

    public StringBuffer unionTopconvWlcTenTblQuery(LinkedHashMap tables , String tempTable, String type, String index, long startRow, long endRow, long fromTime, long toTime, final String tablePeriod, boolean isTShoot, ArrayList crit,long stH,long edH,long rows,String var, String timeZone,String grp, String inout,String getWhat, String entity, boolean isWlcApGrp,boolean isWlcSSIDGrp, boolean isDevice) {
   	 	StringBuffer query = new StringBuffer();
   	 	Iterator iter = tables.keySet().iterator();
   	 	try{
   	 		while ( iter.hasNext() ){
      	 		String tNames = (String) iter.next();
      	 		String retQuery = this.generateTopConvWlcTenQuery(type, tNames, index, startRow, endRow, fromTime, toTime, tablePeriod, isTShoot, crit, stH, edH, timeZone,grp, getWhat,entity,inout,isWlcApGrp,isWlcSSIDGrp,isDevice);
      	 		query.append(retQuery);
     		}
    	}catch(Exception e){ e.printStackTrace(); }
   	 	return query;
    }

    /** <p> used for generateWLCConTenQuery<p><br>
     *  <p><br>
     *  <p> RID -Means WLC Device ID <br>
     *  <p> TNames -Means WLC Table Names <br>
	 * <p><br>
     * @return the query for To WLC Bandwidth conversation
     */
    public String generateTopConvWlcTenQuery(String type, String tNames, String index, long startRow, long endRow, long fromTime, long toTime, final String tablePeriod, boolean isTShoot, ArrayList crit,long stH,long edH,String tZone,String grp,String entity,String getWhat,String inout,boolean isWlcApGrp,boolean isWlcSSIDGrp,boolean isDevice){
      	StringBuilder flowType = new StringBuilder();
      	StringBuilder query = new StringBuilder();
      	String t = tNames.toLowerCase();
      	StringBuilder co = new StringBuilder();
      	StringBuilder dir  = new StringBuilder();
      	StringBuilder ac   = new StringBuilder();
      	StringBuilder as   = new StringBuilder();
      	StringBuilder wclog = new StringBuilder();
      	StringBuilder wlid = new StringBuilder();
      	String orderListQry = "";
        String applnName    = NetFlowTables.applnNamesTable +".APP_ID";
      	String applntbl     = NetFlowTables.applnNamesTable ;
      	query.append("select ");
	    String  col = "";
	    if ( getWhat != null && entity != null) {
	    	// quotes in the value are doubled so they stay inside the SQL literal
	    	if ( "topapp".equalsIgnoreCase(getWhat) ) {
	    		col = " and  NBAR_APP_ID ='"+entity.replace("'", "''")+"' " ;
	    	} else if ( "topiphost".equalsIgnoreCase(getWhat) ) {
	    		long val = VWUtil.toIPAddrLongValue(entity);
	    		col = " and  CLIENTIP ='"+val+"' ";
	    	}else if ( "tophost".equalsIgnoreCase(getWhat) ) {
	    		col = " and  CLIENTMAC ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topap".equalsIgnoreCase(getWhat) ) {
	    		col = " and  APMAC ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topssid".equalsIgnoreCase(getWhat) ) {
	    		col = " and  WIRELESS_SSID ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topdscp".equalsIgnoreCase(getWhat) && "0".equalsIgnoreCase(inout) ) {
	    		col = " and  IP_DSCP ='"+entity.replace("'", "''")+"' ";
	    	}else if ( "topdscp".equalsIgnoreCase(getWhat) && "1".equalsIgnoreCase(inout) ) {
	    		col = " and  IP_DSCP_OUT ='"+entity.replace("'", "''")+"' ";
	    	}
	    }
	    if ( grp != null ) {
	    	if ( grp.equalsIgnoreCase("COLA")) {
	    		query.append("COLA,null as COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLB")) {
	    		query.append("null as COLA,COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLC")) {
	    		query.append("null as COLA,null as COLB,COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLD")) {
	    		query.append("null as COLA,null as COLB,null as  COLC, COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}else if ( grp.equalsIgnoreCase("COLE")) {
	    		query.append("null as COLA,null as COLB,null as  COLC, null as COLN, COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
	    	}
	    } else {
      	query.append("COLA,COLB,COLC,SUM(OCTETS) as n,COLN,COLE,COLF,COLG");
	    }
      	query.append(" from ");
      	query.append("(select (CLIENTIP) as COLA, (APMAC) as COLB, CLIENTMAC as COLC,NBAR_APP_ID as COLN, WIRELESS_SSID as COLE, OCTETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG from ");
      	query.append(tNames);
      	if ( isWlcApGrp ) {
      		String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
      		query.append(" where AP_MACID in ("+apIds+")");
      	} else if(isDevice) {
    	   String apIds = NetFlowDOBean.getInstance().getApIDs(Long.valueOf(index));
    	   query.append(" where AP_MACID in ("+apIds+")");
        } else {
      		query.append(" where RID= "+Long.parseLong(index.trim()));
      	}
      	query.append(" and COLLECTION_TIME between ");
      	query.append("'").append(new java.sql.Timestamp(fromTime)).append("'").append(" and ").append("'").append(new java.sql.Timestamp(toTime)).append("'");
      	query.append(" and FLOW_DIRECTION = "+Integer.parseInt(inout.trim()));
      	query.append(col);
      	query.append(" ) ");
      	query.append("AS conDetail1 ");
      	query.append(" group by COLA, COLB, COLC, COLN,COLE,COLF,COLG ");
      	query.append(" order by n desc fetch first ").append(endRow).append(" rows only");
      	this.vwLogger.write(" query for topwlcconv "+query.toString());
		return query.toString();
	}

    /**
     * Same as the full form, with getWhat "ipaddress" and no user/cloud list.
     *
     * @param inout - Whether the type is based on source interface or destination interface
     * @param index - device ID to be matched
     * @param srcDstNode - address column to group on
     * @return the query
     */
    public String generateTopTenQuery(String type, String tNames, String inout, String index, long startRow, long endRow, long fromTime, long toTime, final boolean isIPGroup, final String ipIsSrc, final String srcDstNode, final String tablePeriod, long buildNo, final String highPri, boolean isTShoot, ArrayList crit,boolean isBuss,String logicOp,boolean queryFlag,long stH,long edH,boolean isDscpApp,boolean isDevice,boolean isReportFilter, boolean isAlert,String var ,String tZone,final HashMap profHash,final String isNBAR){
    	return generateTopTenQuery(  type,  tNames,  inout,  index,  startRow,  endRow,  fromTime,  toTime,   isIPGroup,  ipIsSrc,  srcDstNode,  tablePeriod,  buildNo,  highPri,  isTShoot,  crit, isBuss, logicOp, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var , tZone, profHash, isNBAR, "ipaddress",null );
    }


	public String generateTopTenQuery(String type, String tNames, String inout, String index, long startRow, long endRow, long fromTime, long toTime, final boolean isIPGroup, final String ipIsSrc, final String srcDstNode, final String tablePeriod, long buildNo, final String highPri, boolean isTShoot, ArrayList crit,boolean isBuss,String logicOp,boolean queryFlag,long stH,long edH,boolean isDscpApp,boolean isDevice,boolean isReportFilter, boolean isAlert,String var ,String tZone,final HashMap profHash,final String isNBAR,String getWhat,String userCloudList){
        StringBuilder query =new StringBuilder();
        String srcNetwork = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        String dstNetwork = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        String dscpTos = "TOS/4";
        String srcMask = "SRC_MASK";
        String dstMask = "DST_MASK";
        String tNa = tNames.toLowerCase();
        StringBuilder fromQry = new StringBuilder();
        final StringBuilder whereQry = new StringBuilder();
        final StringBuilder grpByQry = new StringBuilder();
        String orderListQry = "";
        boolean critChk = false;
        String applnName = NetFlowTables.applnNamesTable +".APP_NAME";
        String applnNamePort = NetFlowTables.applnNamesTable;
        String protName = NetFlowTables.protoMapTable+".PROTOCOLNAME";
        if(crit != null && crit.size()>0) {
            critChk = true;
        }
        if(isReportFilter && critChk) {
            getHandler().doesAppProtExist(index, profHash);
        }

        if ( type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
             dscpTos = "TOS";
        }
        if(!critChk){
            applnNamePort = tNames;
            applnName ="APP_ID";
            if ("true".equals(isNBAR)) {
            	applnName ="NBAR_APP_ID";
            }
            protName = "PROT_ID";
        }
        if(isDscpApp) {
            query.append(" select ");
        }
        String res1 = "";

		if(crit!=null && crit.size()>0){
		    if(logicOp == null){
			logicOp = "";
		    }
		    res1 = this.criteriaQuery(crit, tNames,logicOp);
		}

        grpByQry.append(" group by ");
        if (type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
        	query.append("  SUM(OCTETS) as n, ").append(protName).append(" as COLA,  max(").append(protName).append(") as COLB ");
        	fromQry.append(" from ").append(tNames);
            whereQry.append(" where ");
            if (critChk){
                fromQry.append("," + NetFlowTables.protoMapTable + "," + NetFlowTables.applnNamesTable + " ");
                whereQry.append(NetFlowTables.applnNamesTable+".PROT_ID = "+ NetFlowTables.protoMapTable+".PROT_ID and "+ NetFlowTables.applnNamesTable +".APP_ID = ");
                whereQry.append(tNames).append(".APP_ID and ");
            }
            grpByQry.append(protName);
        }
        else if (!(type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT") ) || isTShoot) {
          if (!(type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT"))) {
        	if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")) {
        		query.append(" sum(OCTETS) as n, ").append(dscpTos).append(" AS COLA, ");
        		grpByQry.append(dscpTos);
        		if (!isDscpApp) {
        			query.append("max(").append(dscpTos).append(") AS COLB ");
        		}
        	} else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
        		query.append(" sum(OCTETS) as n, ").append(srcNetwork).append(" AS COLA, ").append(srcMask).append("  AS COLB ");
        		grpByQry.append(srcNetwork).append(", ").append(srcMask);
        	} else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
        		query.append(" sum(OCTETS) as n, ").append(dstNetwork).append(" AS COLA, ").append(dstMask).append("  AS COLB ");
        		grpByQry.append(dstNetwork).append(", ").append(dstMask);
        	} else if ("UserOUT".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, max(SRC_NAME) AS COLB ");
        		grpByQry.append("SRC_NAME");
        	} else if ("CloudIN".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, SRC_CATEGORY AS COLB ");
        		grpByQry.append("SRC_NAME,SRC_CATEGORY");
        	} else if ("UserIN".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, DST_NAME AS COLA, max(DST_NAME) AS COLB ");
        		grpByQry.append("DST_NAME");
        	} else if ("CloudOUT".equalsIgnoreCase(userCloudList)) {
        		query.append(" sum(OCTETS) as n, DST_NAME AS COLA, DST_CATEGORY AS COLB ");
        		grpByQry.append("DST_NAME,DST_CATEGORY");
        	} else {
        		query.append(" sum(OCTETS) as n, ").append(getAddressColForSelQuery(getWhat, "DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim()), srcDstNode)).append(" AS COLA, ").append(" max(").append(getAddressColForSelQuery(getWhat, "DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim()), srcDstNode)).append(") AS COLB ");
        		grpByQry.append(getAddressColForSelQuery(getWhat, "DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim()), srcDstNode));
        		if (NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)) {
        			if (srcDstNode.equalsIgnoreCase("SRC_ADDR_ID")) {
        				query.append(",IPV6_SRC_ADDR");
        				grpByQry.append(",IPV6_SRC_ADDR");
        			} else {
        				query.append(",IPV6_DST_ADDR");
        				grpByQry.append(",IPV6_DST_ADDR");
        			}
        			query.append(" AS COLIPV6");
        		}
        	}
        	
        	if (res1!=null&& res1.indexOf("APP_NAME")!=-1) {
				query.append(" , max(").append(applnName).append(") as COLC ");
				fromQry.append(" from ").append(tNames);
				whereQry.append(" where ");
				if (critChk) {
					fromQry.append(", " + NetFlowTables.applnNamesTable + " ");
					whereQry.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tNames).append(".APP_ID and ");
				}
			}else if(isDscpApp){
			    query.append(applnName).append(" as COLB ");
			    fromQry.append("from ").append(tNames).append(" ");
			    if(critChk){
				fromQry.append("," + NetFlowTables.applnNamesTable);
				whereQry.append(" where  " + NetFlowTables.applnNamesTable +".APP_ID = ").append(tNames).append(".APP_ID and ");
			    }else{
				whereQry.append(" where ");
			  }
			  grpByQry.append(", ").append(applnName);
			}else{
			    fromQry.append(" from ").append(tNames);
			    whereQry.append(" where ");
			    if(isReportFilter && critChk){
				if((Boolean)profHash.get("applicationFlagForFilter")){
				    fromQry.append("," + NetFlowTables.applnNamesTable);
				    whereQry.append(tNames).append(".APP_ID = " + NetFlowTables.applnNamesTable +".APP_ID and ");
				}
				if((Boolean)profHash.get("protocolFlagForFilter")){
				    if(!(Boolean)profHash.get("applicationFlagForFilter")){
					fromQry.append("," + NetFlowTables.applnNamesTable);
					whereQry.append(tNames).append(".APP_ID = " + NetFlowTables.applnNamesTable +".APP_ID and ");
				    }
					fromQry.append("," + NetFlowTables.protoMapTable);
					whereQry.append(NetFlowTables.protoMapTable + ".PROT_ID="+ NetFlowTables.applnNamesTable +".PROT_ID and ");
				}
			    }

				if("UserOUT".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" SRC_CATEGORY='null' and ");
				}else if("UserIN".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" DST_CATEGORY='null' and ");
				}else if("CloudIN".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" not (SRC_CATEGORY='null') and ");
				}else if("CloudOUT".equalsIgnoreCase(userCloudList)){
				      whereQry.append(" not (DST_CATEGORY='null') and ");
				}
			}
          } else {
        	query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA,");
            query.append(" max(").append(applnNamePort).append(".PORT) as COLB ");
            fromQry.append(" from ").append(tNames);
            whereQry.append(" where ");
            if (critChk){
                fromQry.append("," + NetFlowTables.applnNamesTable+" ");
                whereQry.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tNames).append(".APP_ID and ");
            }
            grpByQry.append(applnName);
          }
        }else	{
        	query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA, ");
            query.append("max(").append(applnNamePort).append(".PORT) as COLB ");
            fromQry.append(" from ");
            whereQry.append(" where ");
            if (critChk){
                fromQry.append(" " + NetFlowTables.applnNamesTable+",");
                whereQry.append(NetFlowTables.applnNamesTable+".APP_ID = ").append(tNames).append(".APP_ID and ");
                if (isReportFilter && (Boolean)profHash.get("protocolFlagForFilter")) {
                    fromQry.append(" " + NetFlowTables.protoMapTable + ",");
                    whereQry.append(NetFlowTables.protoMapTable + ".PROT_ID=" + NetFlowTables.applnNamesTable + ".PROT_ID and ");
                }
            }
            fromQry.append(tNames);
            grpByQry.append(applnName);
        }
                /*Here index = device id  a string to account for the case where device is = -1*/

		query.append(fromQry.toString());
		if ( ! (index.equals("-1")) ) {

            if (var.equalsIgnoreCase("topEndPoints")){
                whereQry.append(" (");
            }
            if (isDevice) 
            {
            	whereQry.append(inout).append(getHandler().getQueryForDeviceList(Long.parseLong(index)));
            }
            else if(isBuss)
                whereQry.append(inout).append(getHandler().getQueryForBussView(Long.parseLong(index)));
            else if(isReportFilter) {
                whereQry.append(inout);
                profHash.put("reportFilterInterfaceQuery", getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                whereQry.append((String)profHash.get("reportFilterInterfaceQuery"));
            }
            else
                whereQry.append(inout).append(" = '").append(Long.parseLong(index.trim())).append("' ");
            if (var.equalsIgnoreCase("topEndPoints")){
                whereQry.append(" OR ");
                if (inout.equalsIgnoreCase("SRC_IF"))
                    whereQry.append(" DST_IF ");
                else
                    whereQry.append(" SRC_IF ");
                whereQry.append(" = '").append(Long.parseLong(index.trim())).append("' ) ");
            }
	    } else {
		    whereQry.append(inout).append(getHandler().getQueryForDeviceList(-1L)).append(" and ");
	    }


        if (isReportFilter) {
            getQueryForReportFilter(index,tNa,crit,tZone,profHash);
            whereQry.append(profHash.get("reportFilterQuery"));
        }


		if (res1!=null && !(index.equals("-1"))){
			whereQry.append(" and ").append(res1);
		} else if (!(index.equals("-1"))) { // for -1 the device list clause already ends with " and "
			whereQry.append(" and");
		}

		whereQry.append(" COLLECTION_TIME between '");

		whereQry.append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
		if(stH != 0 && edH == 0){
		    edH=2400;
		}
		whereQry.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",tZone,(short) 3));
	    query.append(whereQry.toString());

	    if(isDscpApp)
		orderListQry = " order by COLA ";
	    else
		orderListQry = " order by n desc ";
	    query.append(grpByQry.toString());

	    if(isDscpApp)
		return query.append(orderListQry).toString();
	    else
		return VWGenerateQueryHandler.getVWLimitQuery(query,orderListQry,startRow,endRow);
   	}

    public float getTheTotal(String index, String totalInOut, long fromTime,long toTime, final boolean isBuss, final boolean isDevice, boolean isReportFilter, long stH,long edH,boolean queryFlag, String tZone, HashMap profHash) {
        LinkedHashMap tnames = new LinkedHashMap();
        String t = GenerateQuery.getInstance().getCurrentNetFlowRaw(index,fromTime,toTime,isBuss,isDevice, isReportFilter);
        if (t == null) {
            return 0;
        }
        tnames.put(t,"4010");
        return getTheTotal(tnames,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,profHash);
    }

    public float getWlcTotal(String index, String totalInOut, long fromTime,long toTime, final boolean isBuss, final boolean isDevice, boolean isReportFilter, long stH,long edH,boolean queryFlag, String tZone) {
        LinkedHashMap tnames = new LinkedHashMap();
        Vector tblVec= new Vector();
        tblVec.add(index);
        String t = GenerateQuery.getInstance().getCurrentWlcRaw(tblVec,fromTime,toTime);
        if (t == null) {
            return 0;
        }
        tnames.put(t,"4010");
        return getTheTotal(tnames,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,null);
    }
}
