package com.adventnet.netflow.utils;

import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.ProtocolHashMap;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class VWGenerateQueryHandler {

	private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();

    private static String escapeSqlLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    public float getTheTotal(LinkedHashMap totalTables, String index, String totalInOut, long fromTime, long toTime, boolean isBuss, boolean isDevice, boolean isReportFilter, int stH, int edH, boolean queryFlag, String tZone, HashMap profHash){
	    float totalOctets = 0;
	        String tab=null;
	        if (totalTables !=null){
	        Iterator iter = totalTables.keySet().iterator();   // Iterating total tables
            while (iter.hasNext()) {
	        tab = (String)iter.next();
            StringBuffer query = new StringBuffer();
            query.append("select sum(OCTETS) from ").append(tab);
            // Including filter tables.
            if(isReportFilter) {
                if((Boolean)profHash.get("applicationFlagForFilter")){
                    query.append(",ApplicationNames");
                }
                if ((Boolean)profHash.get("protocolFlagForFilter")){
                    if(!(Boolean)profHash.get("applicationFlagForFilter")){
                         query.append(",ApplicationNames");
                     }
                    query.append(" ,ProtocolMap");
                }
            }
            query.append(" where ");
            // Filter Join Condition.
            if(isReportFilter){
                if((Boolean)profHash.get("applicationFlagForFilter")){
                    query.append("ApplicationNames.APP_ID = ").append(tab).append(".APP_ID and ");
                }
                if ((Boolean)profHash.get("protocolFlagForFilter")) {
                    if(!(Boolean)profHash.get("applicationFlagForFilter")){
                        query.append("ApplicationNames.APP_ID = ").append(tab).append(".APP_ID and ");
                     }
                 query.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
                 }
            }
            if(!index.equals("-1")){
                query.append(totalInOut);
                if(isBuss){
                    query.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                }
                else if(isDevice){
                    query.append(getHandler().getQueryForDeviceList(Integer.parseInt(index)));
                }
                else if(isReportFilter){
                    query.append((String)profHash.get("reportFilterInterfaceQuery"));
                }else{
                    query.append(" = '").append(escapeSqlLiteral(index)).append("' ");
                }
                if(!isReportFilter) { query.append(" and"); }
            }else{
                query.append(totalInOut).append(getHandler().getQueryForDeviceList(-1)).append(" and");
            }
            if(isReportFilter) {
                query.append((String)profHash.get("reportFilterQuery"));
                queryFlag=((Boolean)profHash.get("reportFilterQueryFlag")).booleanValue();
                query.append(" and");
                stH = ((Integer)profHash.get("repStH")).intValue();
                edH = ((Integer)profHash.get("repEdH")).intValue();
            }
            query.append(" COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
            if(stH!=0 && edH==0){edH=2400;}
            query.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",tZone,(short)3));
            vwLogger.write("VectrorWise : getTheTotal() : "+query.toString());
            totalOctets += DBQueryUtil.getInstance().getFloat(query.toString(),true,null);
            if(tab != null && tab.toLowerCase().startsWith("tempraw")){
                    vwDrop("view",tab);
            }
            }
	        }
	    return totalOctets;
	}

    public StringBuffer unionConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout,String index,String ipIsSrc,String whereStr,String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type,boolean isIPGroup,boolean isBuss, int rows, boolean isNetwork, boolean isDevice, int stH, int edH,boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR){

        return unionConvTblQuery(tables,  tempTable,  tablePeriod,  inout,  index,  ipIsSrc,  whereStr,  entity,  startRow,  endRow,  fromTime,  toTime,  grp,  type,  isIPGroup,  isBuss,  rows,  isNetwork,  isDevice,  stH,  edH, queryFlag,  isReportFilter,  tZone,  profHash,isNBAR,"ipaddress",null,"ipaddress");
    }

  public StringBuffer unionConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout,String index,String ipIsSrc,String whereStr,String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type,boolean isIPGroup,boolean isBuss, int rows, boolean isNetwork, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR,String getWhat,ArrayList userCloudList,String entityType){
          StringBuffer query = new StringBuffer();
      Iterator iter = tables.keySet().iterator();
            while (iter.hasNext()) {
                String tNames = (String)iter.next();
                tNames.toLowerCase();
                int buildNo = Integer.parseInt((String)tables.get(tNames));

                if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")){
                    //For Protocol change Where str from Column Name to Id
                    whereStr =" PROT_ID ";
                }else if(!"dnsname".equalsIgnoreCase(entityType) && NetFlowUtil.ipv6Chk && entity != null && !entity.contains(".") && (("SourceIN".equalsIgnoreCase(type) || "SourceOUT".equalsIgnoreCase(type)) )){
                    whereStr=" IPV6_SRC_ADDR ";
                }else if(!"dnsname".equalsIgnoreCase(entityType) && NetFlowUtil.ipv6Chk && entity != null && !entity.contains(".") && (("DestinationIN".equalsIgnoreCase(type) || "DestinationOUT".equalsIgnoreCase(type)) )){
                    whereStr=" IPV6_DST_ADDR ";
                }
                if(!isNetwork){
                    query.append(generateConversationQuery(tablePeriod, tNames, inout, index, ipIsSrc, buildNo, whereStr,entity, startRow,endRow, fromTime, toTime, grp, type,isIPGroup,"", isBuss, isDevice, stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,getWhat,userCloudList,entityType));
                }else{
                    query.append(generateConversationNetworkQuery(tablePeriod, tNames, inout, index, ipIsSrc, buildNo,whereStr, entity, startRow,endRow, fromTime, toTime, grp, type,isIPGroup,"",isBuss,stH,edH,queryFlag,isReportFilter,tZone,profHash));
                }
              }
         vwLogger.write("unionConvTblQry : "+query.toString());
            return query;
    }

    public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,int buildNo,String whereStr,String entity, int startRow, int endRow, long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR){

    	return generateConversationQuery(tablePeriod,tab,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,highPri,isBuss,isDevice,stH,edH,queryFlag,isReportFilter,tZone,profHash,isNBAR,"ipaddress",null,"ipaddress");
    }
  public String generateConversationQuery(String tablePeriod,String tab,String inout,String index,String ipIsSrc,int buildNo,String whereStr,String entity, int startRow, int endRow, long fromTime,long toTime,String grp,String type,boolean isIPGroup,String highPri,boolean isBuss, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String tZone, HashMap profHash, String isNBAR,String getWhat,ArrayList userCloudList,String entityType){

    String userCloudColumn = null;
    String userCloudName = null;
    String cloudCategory = null;

    if(userCloudList != null){
        userCloudColumn = (String)userCloudList.get(0);
        userCloudName = (String)userCloudList.get(1);
        if(userCloudList.size()==3){
            cloudCategory = (String)userCloudList.get(2);
        }
        getWhat = "dnsname";
    }

           StringBuilder query = new StringBuilder();
           String dscpTos = "TOS/4";

           if(type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")){
               dscpTos = "TOS";
           }

           String lowerTab = tab.toLowerCase();

           if(isReportFilter) {
               getQueryForReportFilter(index,lowerTab,null,tZone , profHash);
               profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
           }
            String applnName="ApplicationNames.APP_NAME";
            String protN = "ApplicationNames.PROT_ID";
            String generalNullList="";
            boolean isEntityApp=false;


           if(("ApplicationIN".equalsIgnoreCase(type) || "ApplicationOUT".equalsIgnoreCase(type)) && entity !=null && !entity.equals("")){
                isEntityApp=true;
           }

           if("true".equalsIgnoreCase(isNBAR)){
               applnName="NBAR_APP_ID";
           }else if(isEntityApp==false){
                applnName="APP_ID";
                protN = "PROT_ID";
           }

           if(NetFlowUtil.asaChk){
              generalNullList=", max(-100) as COLI, max(-100) as COLJ, max(-100) as COLK, max(-100) as COLL";
              NetFlowUtil.asaChk=true;
           }
           generalNullList=generalNullList+", max(-100) as fRate, max(-100) as COLNBR ";

           StringBuilder frmQry = new StringBuilder();
           StringBuilder whereQry = new StringBuilder();
           StringBuilder grpByQry = new StringBuilder();

           if(grp!=null){
            if(grp.equalsIgnoreCase("COLA")) {
                query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, max(-100) as COLB," +
                        "max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n,  max(-100) as  COLF," +
                        " max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" ");
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                  query.append(",IPV6_SRC_ADDR as COLIPV6SRC, max(-100) as COLIPV6DST ");
                  grpByQry.append(", IPV6_SRC_ADDR");
                }
                query.append(",max(-100) as COLX , max(-100) as COLY ");
             }

            else if(grp.equalsIgnoreCase("COLB")) {
                query.append(" max(-100) as COLA , "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB," +
                        " max(-100) as  COLC, max(-100) as COLD, max(-100) as COLE , SUM(OCTETS) as n,"+
                        "max(-100) as  COLF, max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                  query.append(", max(-100) as COLIPV6SRC, IPV6_DST_ADDR as COLIPV6DST  ");
                  grpByQry.append(", IPV6_DST_ADDR ");
                }
                query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLC")) {
                query.append(" max(-100) as COLA ,max(-100) as  COLB, "+applnName+" as COLC, max(-100) " +
                        "as COLD, max(-100) as COLE , sum(OCTETS) as n, " +
                        "max("+tab+".PORT) as COLF, " +
                        "max(DST_PORT) as COLG,  max(-100) as COLH ");
                query.append(generalNullList);
                grpByQry.append(" group by "+applnName+" ");
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                  query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                }
                query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLH")) {
                  query.append(" max(-100) as COLA ,max(-100) as  COLB,max(-100) as  COLC,max(-100) as " +
                        "COLD, max(-100) as COLE ,sum(OCTETS) as n, max(-100) as  COLF, " +
                        "max(-100) as  COLG, "+dscpTos+" as COLH ");
                  query.append(generalNullList);
                  grpByQry.append(" group by "+dscpTos);
                  if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                  }
                  query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLAB")) {
                  query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, max(-100) as  COLC," +
                          "max(-100) as COLD, max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF," +
                          " max(-100) as  COLG,max(-100) as COLH");
                      query.append(generalNullList);
                  grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" ");
                  if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
                    grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");
                  }
                  query.append(",max(-100) as COLX , max(-100) as COLY ");
            }
            else if(grp.equalsIgnoreCase("COLX")) {
                query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, " +
                        "max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, " +
                        "max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                }
                query.append(",SRC_AS as COLX , max(-100) as COLY ");
                grpByQry.append(" group by SRC_AS ");
            }
            else if(grp.equalsIgnoreCase("COLY")) {
                query.append(" max(-100) as COLA, max(-100) as  COLB, max(-100) as  COLC,max(-100) as COLD, " +
                        "max(-100) as COLE , sum(OCTETS) as n, max(-100) as  COLF, " +
                        "max(-100) as  COLG,max(-100) as COLH");
                query.append(generalNullList);
                if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                    query.append(", max(-100) as COLIPV6SRC,max(-100) as COLIPV6DST ");
                }
                query.append(",max(-100) as COLX , DST_AS as COLY ");
                grpByQry.append(" group by DST_AS ");
            }
        }else{

             query.append(" "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+" as COLA, " +
                     ""+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+" as COLB, "+applnName+" as COLC, max(-366) as COLD, " +
                     ""+protN+" as COLE, " +
                     "sum(OCTETS) as n, " +
                     "max("+tab+".PORT) as COLF, " +
                     "max(DST_PORT) as COLG, "+dscpTos+" as COLH");
            grpByQry.append(" group by "+getAddressColForSelQuery(getWhat,false,"SRC_ADDR_ID")+", "+getAddressColForSelQuery(getWhat,true,"DST_ADDR_ID")+", "+applnName+", "+protN+", "+dscpTos+"");
            grpByQry.append(", "+tab+".PORT, DST_PORT ");

            if(NetFlowUtil.asaChk){
                 query.append(", XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ, max(XLATEDPORT) as COLK, max(XLATEDDST_PORT) as COLL");
                 grpByQry.append(", XLATEDSRC_ADDR_ID, XLATEDDST_ADDR_ID");
            }
            query.append(", max(-100) as fRate, NBAR_APP_ID as COLNBR");
            grpByQry.append(", NBAR_APP_ID");

            if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                query.append(",IPV6_SRC_ADDR as COLIPV6SRC,IPV6_DST_ADDR as COLIPV6DST ");
                grpByQry.append(", IPV6_SRC_ADDR, IPV6_DST_ADDR");

            }
            query.append(",SRC_AS as COLX , DST_AS as COLY ");
            grpByQry.append(",SRC_AS,DST_AS ");
        }

           frmQry.append(" from ").append(tab);
           whereQry.append(" where ");
           if(isEntityApp){
               frmQry.append(" , ApplicationNames ");
               if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && (Boolean)profHash.get("protocolFlagForFilter"))){
                   frmQry.append(", ProtocolMap ");
               }
               whereQry.append(tab).append(".APP_ID=");
               whereQry.append("ApplicationNames.APP_ID and ");
               if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || (isReportFilter && (Boolean)profHash.get("protocolFlagForFilter"))){
               whereQry.append(" ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ");
               }
           }
           query.append(frmQry.toString());

            if(!index.equals("-1")){
                whereQry.append(inout);
                if(isBuss){
                    whereQry.append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                }
                else if(isDevice){
                    whereQry.append(getHandler().getQueryForDeviceList(Integer.parseInt(index)));
                }
                else if(isReportFilter){
                    whereQry.append((String)profHash.get("reportFilterInterfaceQuery"));
                }else{
                     whereQry.append(" = '").append(escapeSqlLiteral(index)).append("' ");
                }
             }else if(index.equals("-1")){
                 whereQry.append(inout);
                 whereQry.append(getHandler().getQueryForDeviceList(-1));
             }

           if(userCloudColumn != null){
                whereQry.append(" and "+userCloudColumn+" = '"+escapeSqlLiteral(userCloudName)+"' and "+(userCloudColumn.equals("SRC_NAME")?"SRC_CATEGORY":"DST_CATEGORY")+" = '"+(cloudCategory !=null? escapeSqlLiteral(cloudCategory)+"' ":"null'"));
            }

             if(entity !=null && !entity.equals("")){
                   if(type !=null && ("ApplicationIN".equalsIgnoreCase(type) || "ApplicationOUT".equalsIgnoreCase(type) || "ProtocolIN".equalsIgnoreCase(type) ||"ProtocolOUT".equalsIgnoreCase(type) || "TosIN".equalsIgnoreCase(type) || "TosOUT".equalsIgnoreCase(type))){
                       whereQry.append(" and ");
                       whereQry.append(whereStr);
                       whereQry.append(" = '");
                       if(type !=null && ("ProtocolIN".equalsIgnoreCase(type) ||"ProtocolOUT".equalsIgnoreCase(type))){
                           if(whereStr.indexOf("ProtocolMap.PROTOCOLNAME")!=-1) {
                               whereQry.append(escapeSqlLiteral(entity));
                           } else {
                               int protoID = ApiDBUtil.getInstance().getProtoID(ProtocolHashMap.getProtocolMap(),entity);
                               if(protoID==0) {
                                whereQry.append(escapeSqlLiteral(entity));
                               } else {
                                   whereQry.append(protoID);
                               }
                           }
                       }else{
                           whereQry.append(escapeSqlLiteral(entity));
                       }
                       whereQry.append("'");
                   }else if(type !=null && ("DscpIN".equalsIgnoreCase(type) || "DscpOUT".equalsIgnoreCase(type))){
                        whereQry.append(" and ").append(dscpTos).append(" = ").append(Integer.parseInt(entity.trim()));
                   }
                   else{
                       whereQry.append(" and ").append(getAddressColForSelQuery(entityType,"DST_ADDR_ID".equalsIgnoreCase(whereStr.trim()),whereStr));
                  if("dnsname".equalsIgnoreCase(entityType)){
                        whereQry.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    }else if(NetFlowUtil.ipv6Chk && !entity.contains(".")){
                        whereQry.append(" = '").append(escapeSqlLiteral(entity)).append("'");
                    }else {
                        VWUtil.getInstance();
                        whereQry.append("= ").append(VWUtil.toIPAddrLongValue(entity));
                    }
                   }
             }
             if(isReportFilter) {
                 whereQry.append((String)profHash.get("reportFilterQuery"));
             }
             whereQry.append(" and COLLECTION_TIME between '").append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");

             query.append(whereQry.toString());
             query.append(grpByQry.toString());

         return getVWLimitQuery(query," order by n desc ",startRow, endRow);

    }
}
