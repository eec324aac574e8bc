package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;

public class GenerateQuery
{
 private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
 private static String highPriority=NetFlowUtil.highPriority;
 public static String dscpQueryCrit=NetFlowUtil.dscpQueryCrit;
 public static String srcNetworkCri=NetFlowUtil.srcNetworkCri;
 public static String dstNetworkCri=NetFlowUtil.dstNetworkCri    ;
 private static String dbType = System.getProperty("dbType");

 public StringBuffer unionConversationQuery(LinkedHashMap tablesList, String tempTableName, String graphType, String searchFrom, long startTime, long endTime, boolean isIPGroups, String ipIsSrc, String tablePeriod, boolean isBuss, java.util.Vector appNameList,java.lang.String inout)
 {
  String isTroubleShoot = (String)appNameList.get(9);
  String populateByEntity=(String)appNameList.get(6);

  String srcNetwork=srcNetworkCri;
  String dstNetwork=dstNetworkCri;

  StringBuffer   queryUnionBuff  = new StringBuffer();
  Iterator tablesItr             = tablesList.keySet().iterator();
  int counter=0;
    
   String appnID="APP_ID";
   String applnName="ApplicationNames";
   String protName="ApplicationNames.PROT_ID";

   String dscpTos=dscpQueryCrit;
   boolean isVWDB=false;
   if((graphType.equalsIgnoreCase("TosIN"))|| (graphType.equalsIgnoreCase("TosOUT"))){
	   dscpTos="TOS";
   }

   String highpri = highPriority;
   String colTime="";
   if(tablesList.size() > 1)
   {
   	highpri = "";
	if(dbType.equals("mysql"))
	{
   	  queryUnionBuff.append("create temporary table "+tempTableName+" as (");
	}
	else
	{
   	  queryUnionBuff.append(" CREATE VIEW "+tempTableName+" AS ( ");
	}
   }
  while(tablesItr.hasNext())
  {
    String tableName  = (String)tablesItr.next();
    String tName=tableName.toLowerCase();
    String buildNo = (String)tablesList.get(tableName);
    int buildInt = Integer.parseInt(buildNo);
	if((buildInt!=4010)&&(buildInt<6100))
	{
	 dscpTos="-883";
	}
	if((buildInt!=4010)&&(buildInt<7001))
	{
		if((graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT")))
		{
	            continue;
		}
	}
	if((tName.indexOf("raw")!=-1)&& VWServiceUtil.isVWDB()){
		isVWDB=true;
	}
	if(counter>=1){
		queryUnionBuff.append(" UNION ALL ( ");
	}

	
    queryUnionBuff.append(" select ");
    if(!isVWDB){
    queryUnionBuff.append(highpri);
    }
    queryUnionBuff.append(" SUM(OCTETS) as n,COLTIME");
    if(tName.startsWith("conv"))
		colTime="COLLECTION_TIME as COLTIME";
	else if(isVWDB)
		colTime=" date_trunc('MINUTE',COLLECTION_TIME) as COLTIME ";
	else if(dbType.equals("postgres"))
		colTime=" ceiling_minutes(COLLECTION_TIME,1)::timestamp as COLTIME";
	else if(dbType.equals("mssql"))
		colTime="dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/1)*1,0)as COLTIME";
	else
		colTime="concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME";
	
	 if(!(populateByEntity.equals(""))&&!(populateByEntity.equals("None")))
	 {
	  if(populateByEntity.equalsIgnoreCase("COLA"))
	  {
		   queryUnionBuff.append(",COLA");
		   if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
		   {
		   	queryUnionBuff.append(" ,COLIPV6SRC");
		   }
		   	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
			{
			queryUnionBuff.append(",COLM from ( select ");
			if(!isVWDB){
			queryUnionBuff.append(srcNetwork);
			queryUnionBuff.append(" AS COLA, SRC_MASK as COLM, ");
			}else{
			queryUnionBuff.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, SRC_MASK as COLM, ");

			}
			}else{
		  	queryUnionBuff.append(" from ( select ");
			
			 if(!isVWDB){
				queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
				queryUnionBuff.append("SRC_ADDR_ID");
				queryUnionBuff.append(") AS COLA, ");
			 }else{
				queryUnionBuff.append(" SRC_ADDR_ID as COLA, ");
			 }
			}
		if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
		{
			if(!isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_SRC_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_SRC_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6SRC,");
			}
		}
	else if(populateByEntity.equalsIgnoreCase("COLB"))
	{
	  queryUnionBuff.append(",COLB");
	  if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
	  {
	  queryUnionBuff.append(" ,COLIPV6DST");
	  }
	  if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		 queryUnionBuff.append(",COLP from ( select ");
		 if(!isVWDB){
		 queryUnionBuff.append(dstNetwork);
		 queryUnionBuff.append(" AS COLB, DST_MASK as COLP, ");
		}else{
		 queryUnionBuff.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, DST_MASK as COLP, ");
		}
		}else{
		queryUnionBuff.append(" from ( select ");
		if(!isVWDB){
			queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
			queryUnionBuff.append("DST_ADDR_ID");
			queryUnionBuff.append(") AS COLB, ");
		}else{
			queryUnionBuff.append(" DST_ADDR_ID as COLB, ");
		}
		}
	  if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
	  {
			if(!isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_DST_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_DST_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6DST,");
            }
	}
	else if(populateByEntity.equalsIgnoreCase("COLC"))
	{
		queryUnionBuff.append(",COLC from ( select ");
		queryUnionBuff.append(" "+applnName+".APP_NAME as COLC, ");
	}
	else if(populateByEntity.equalsIgnoreCase("COLH"))
	{
		queryUnionBuff.append(",COLH from ( select ");
		if(isVWDB){
		queryUnionBuff.append("TOS/4");
		}else{
                queryUnionBuff.append(dscpTos);
		}
		queryUnionBuff.append(" as COLH,  ");
	}
	else if(populateByEntity.equalsIgnoreCase("COLAB"))
	{
	  queryUnionBuff.append(",COLA,COLB");
	  if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
	  {
	  queryUnionBuff.append(" ,COLIPV6SRC,COLIPV6DST");
	  }
		if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		 queryUnionBuff.append(",COLM,COLP from ( select ");
		 if(!isVWDB){
		 queryUnionBuff.append(srcNetwork+ " AS COLA, ");
		 queryUnionBuff.append(dstNetwork+ " AS COLB");
		 queryUnionBuff.append(" , SRC_MASK as COLM, DST_MASK as COLP, ");
		}else{
		 queryUnionBuff.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, SRC_MASK as COLM, DST_MASK as COLP, ");
		}
		}else{
		queryUnionBuff.append(" from ( select ");
		if(!isVWDB){
			queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
			queryUnionBuff.append("SRC_ADDR_ID");
			queryUnionBuff.append(") AS COLA, ");

			queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
			queryUnionBuff.append("DST_ADDR_ID");
			queryUnionBuff.append(") AS COLB, ");
		}else{
			queryUnionBuff.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ");
		}
		}
		if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
		{
			if((dbType.equals("mysql")) && !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_SRC_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_SRC_ADDR");
				}
			queryUnionBuff.append(" as COLIPV6SRC,");
			if((dbType.equals("mysql"))&& !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_DST_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_DST_ADDR");
				}
			queryUnionBuff.append(" as COLIPV6DST, ");
		}
	}
	}
	else
	{
	  if(isTroubleShoot.equalsIgnoreCase("true"))
	  {
		queryUnionBuff.append(",COLA,COLB,COLC,COLD,COLN,COLH");
		if(NetFlowUtil.asaChk)
		{
		queryUnionBuff.append(",COLI,COLJ");
		}
		queryUnionBuff.append(",COLNBR ");
		if(NetFlowUtil.ipv6Chk)
		{
			queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST ");
		}
		queryUnionBuff.append("from ( select ");
	  }
	 else
	 {
	  queryUnionBuff.append(",COLA,COLB,COLC,COLD,COLH");
	  if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	  {
	  queryUnionBuff.append(",COLM,COLP");
	  }
		if(tName.indexOf("raw")!=-1)
		{
			if(NetFlowUtil.asaChk)
			{
				queryUnionBuff.append(",COLI,COLJ");
			}
			queryUnionBuff.append(",COLNBR");
			if(NetFlowUtil.ipv6Chk)
			{
				queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST");
			}
		}
	  queryUnionBuff.append(" from ( select ");
	 }
	
		if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
			if(!isVWDB){
		 queryUnionBuff.append(srcNetwork+ " AS COLA, ");
		 queryUnionBuff.append(dstNetwork+ " AS COLB,");
		}else{
		 queryUnionBuff.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
			}
		}else{
		if(!isVWDB){
		 queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
		 queryUnionBuff.append("SRC_ADDR_ID");
		 queryUnionBuff.append(") AS COLA, ");

		 queryUnionBuff.append(""+NetFlowUtil.INET_NTOA+"(DST_ADDR_ID");
		 queryUnionBuff.append(") AS COLB, ");
		}else{
		 queryUnionBuff.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ");
		}
		}
	  queryUnionBuff.append(applnName+".APP_NAME as COLC, ");
      	  queryUnionBuff.append(protName+" as COLD, ");
          if(isTroubleShoot.equalsIgnoreCase("true"))
          {
		 queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(NEXTHOP) as COLN, ");
          }
	if(isVWDB){
	queryUnionBuff.append("TOS/4");
	}else{
          queryUnionBuff.append(dscpTos);
	}
          queryUnionBuff.append(" as COLH, ");
		if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		queryUnionBuff.append(" SRC_MASK as COLM, DST_MASK as COLP,");
		}
		if(tName.indexOf("raw")!=-1)
		{
			if(NetFlowUtil.asaChk)
			{
				if(isVWDB)
				queryUnionBuff.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
				else
				queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(XLATEDSRC_ADDR_ID) as COLI,"+NetFlowUtil.INET_NTOA+"(XLATEDDST_ADDR_ID) as COLJ,");
			}
			queryUnionBuff.append("NBAR_APP_ID as COLNBR,");
			if(NetFlowUtil.ipv6Chk && ((isVWDB)||(dbType.equals("mysql"))))
			{
				if((dbType.equals("mysql"))&& !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_SRC_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_SRC_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6SRC,");
				if((dbType.equals("mysql")) && !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_DST_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_DST_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6DST,");
			}
		}
		}
	 
	queryUnionBuff.append("OCTETS,");
    queryUnionBuff.append(colTime+" from ");
    queryUnionBuff.append(tableName);
    queryUnionBuff.append(" INNER JOIN  ApplicationNames ON  "+tableName+"."+appnID+"=");
    queryUnionBuff.append("ApplicationNames."+appnID+"  ");
    queryUnionBuff.append(" where ");
	if((isIPGroups)&&(graphType.equalsIgnoreCase("SourceIN")||graphType.equalsIgnoreCase("SourceOUT")||graphType.equalsIgnoreCase("DestinationIN")||graphType.equalsIgnoreCase("DestinationOUT")||((tName.startsWith("conv"))&&isIPGroups)))
	{
		queryUnionBuff.append(getHandle().getIPGroupQueryForSrcDst(ipIsSrc,searchFrom));
	}
	else
	{
		queryUnionBuff.append(inout);
		if(isBuss)
		{
			queryUnionBuff.append(getHandle().getQueryForBussView(Integer.parseInt(searchFrom)));
		}
		else
		{
			queryUnionBuff.append(" in (");
			queryUnionBuff.append(toIdList(searchFrom));
			queryUnionBuff.append(") ");
			}
			if((tName.startsWith("conv"))&&(buildInt>=4010))
			{
			queryUnionBuff.append(" and IP_GROUP_ID is null ");
			}
		}
	String srcString= (String)appNameList.get(0);
	String dstString= (String)appNameList.get(1);
	String applnString=(String)appNameList.get(2);
	String dscpString=(String)appNameList.get(5);
	String srcport=(String)appNameList.get(7);
	String dstport=(String)appNameList.get(8);
	String nexth=(String)appNameList.get(12);

	if(!srcString.equalsIgnoreCase("Any"))
	{
	if(!((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	{
	 if(!isVWDB){
		queryUnionBuff.append(" and SRC_ADDR_ID=");
		queryUnionBuff.append(getUtil().getHexVal(srcString));
		queryUnionBuff.append(")");
	}else{
		 queryUnionBuff.append(" and "+VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",srcString,"condition")+" ");
	}
	}
	else
	{
		String computedSrcAdd="";
		String computedSrcNet="";
		if((srcString!=null)&&(srcString.indexOf("/")!=-1))
		{
			if ((dbType.equals("postgres")) && !isVWDB)
			{
				computedSrcAdd=srcString;
				computedSrcNet=srcString.substring(srcString.lastIndexOf("/")+1, srcString.length());
			}
			else
			{
				computedSrcAdd=srcString.substring(0,srcString.indexOf("/"));
				computedSrcNet=srcString.substring(srcString.indexOf("/")+1, srcString.length());
			}
		}
		if(!isVWDB){
		queryUnionBuff.append(" and ");
		queryUnionBuff.append(srcNetwork);
		queryUnionBuff.append("=");
		queryUnionBuff.append("('"+computedSrcAdd.replace("'", "''")+"')");
		queryUnionBuff.append(" and SRC_MASK = '");
		queryUnionBuff.append(computedSrcNet.replace("'", "''"));
		queryUnionBuff.append("'");
		}else{
		queryUnionBuff.append(" and ").append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=").append(VWUtil.getInstance().toIPAddrLongValue(computedSrcAdd)).append(" and SRC_MASK=").append(Integer.parseInt(computedSrcNet.trim())+" ");			
		}
	}
	}
		

	if(!dstString.equalsIgnoreCase("Any"))
	{
	if(!((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	{	
	 if(!isVWDB){
		queryUnionBuff.append(" and DST_ADDR_ID=");
		queryUnionBuff.append(getUtil().getHexVal(dstString));
		queryUnionBuff.append(")");
		}else{
		 queryUnionBuff.append(" and "+VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",dstString,"condition")+" ");
		}
	}
	else
	{
		String computedDstAdd="";
		String computedDstNet="";
		if((dstString!=null)&&(dstString.indexOf("/")!=-1))
		{
			if ((dbType.equals("postgres")) && !isVWDB)
			{
			   computedDstAdd=dstString;
			   computedDstNet=dstString.substring(dstString.lastIndexOf("/")+1, dstString.length());
			}
			else
			{
			   computedDstAdd=dstString.substring(0,dstString.indexOf("/"));
			   computedDstNet=dstString.substring(dstString.indexOf("/")+1, dstString.length());
			}
		}
		if(!isVWDB){
		queryUnionBuff.append(" and ");
		queryUnionBuff.append(dstNetwork);
		queryUnionBuff.append("=");
		queryUnionBuff.append("('"+computedDstAdd.replace("'", "''")+"')");
		queryUnionBuff.append(" and DST_MASK = '");
		queryUnionBuff.append(computedDstNet.replace("'", "''"));
		queryUnionBuff.append("'");
		}else{
		 queryUnionBuff.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=").append(VWUtil.getInstance().toIPAddrLongValue(computedDstAdd)).append(" and DST_MASK=").append(Integer.parseInt(computedDstNet.trim())+" ");
		}
	}
	}

	if(!applnString.equalsIgnoreCase("Any"))
	{
	  queryUnionBuff.append(" and APP_NAME='");
	  // quotes are doubled so the value stays inside the SQL literal
	  queryUnionBuff.append(applnString.replace("'", "''"));
	  queryUnionBuff.append("' ");
	}

	if(!dscpString.equalsIgnoreCase("Any") && !dscpString.equalsIgnoreCase("-883"))
	{
	 if(!isVWDB){
          queryUnionBuff.append(" and ");
	  queryUnionBuff.append(dscpTos);
	  queryUnionBuff.append(" = '");
      queryUnionBuff.append(dscpString.replace("'", "''"));
      queryUnionBuff.append("' ");
	 }else{
	  queryUnionBuff.append(" and TOS/4=").append(Integer.parseInt(dscpString.trim())).append(" ");
	 }
	}
	if(isTroubleShoot.equalsIgnoreCase("true"))
	{
		if(!srcport.equalsIgnoreCase("Any"))
		{
          queryUnionBuff.append(" and ");
		  queryUnionBuff.append(tableName);
		  queryUnionBuff.append(".PORT='");
		  queryUnionBuff.append(srcport.replace("'", "''"));
		  queryUnionBuff.append("' ");
		}
 		if(!dstport.equalsIgnoreCase("Any"))
		{
          queryUnionBuff.append(" and ");
		  queryUnionBuff.append(tableName);
		  queryUnionBuff.append(".DST_PORT='");
		  queryUnionBuff.append(dstport.replace("'", "''"));
		  queryUnionBuff.append("' ");
		}
		if(!nexth.equalsIgnoreCase("Any"))
		{
          queryUnionBuff.append(" and ");
		  queryUnionBuff.append(tableName);
		  queryUnionBuff.append(".NEXTHOP=");
		  queryUnionBuff.append(getUtil().getHexVal(nexth));
		  queryUnionBuff.append(")");
		}
	}
	queryUnionBuff.append("and COLLECTION_TIME between '");
    queryUnionBuff.append(getUtil().getTimeStamp(startTime));
    queryUnionBuff.append("' and '");
    queryUnionBuff.append(getUtil().getTimeStamp(endTime));
    queryUnionBuff.append("'"); 
    queryUnionBuff.append(" ) AS conIndGraph ");
	if((populateByEntity!=null)&&(populateByEntity.equalsIgnoreCase("COLA")||(populateByEntity.equalsIgnoreCase("COLB"))||(populateByEntity.equalsIgnoreCase("COLC"))||(populateByEntity.equalsIgnoreCase("COLH"))))
	{
	queryUnionBuff.append(" group by COLTIME, ");
    queryUnionBuff.append(populateByEntity);
	if(NetFlowUtil.ipv6Chk && isVWDB)
        {
         if(populateByEntity.equalsIgnoreCase("COLA"))
         {
	  queryUnionBuff.append(", COLIPV6SRC");
         }
         else if(populateByEntity.equalsIgnoreCase("COLB"))
         {
	  queryUnionBuff.append(", COLIPV6DST");
         }
        }
	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		  if(populateByEntity.equalsIgnoreCase("COLA"))
		  {
			queryUnionBuff.append(",COLM");
		  }
		  if(populateByEntity.equalsIgnoreCase("COLB"))
		  {
			queryUnionBuff.append(",COLP");
		  }
		}
	}
	else if((populateByEntity!=null)&&( populateByEntity.equalsIgnoreCase("COLAB")))
	{

	queryUnionBuff.append(" group by COLTIME, COLA, COLB");
	if(NetFlowUtil.ipv6Chk && isVWDB)
        queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST");
	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		 queryUnionBuff.append(", COLM, COLP");
		}
	}
	else
	{
	queryUnionBuff.append(" group by COLTIME, COLA, COLB, COLC, COLD, COLH");
	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	{
		queryUnionBuff.append(", COLM, COLP");
	}
	if(isTroubleShoot.equalsIgnoreCase("true"))
	{
	 queryUnionBuff.append(", COLN");
	}
	if(tName.indexOf("raw")!=-1)
	{
		if(NetFlowUtil.asaChk)
		{
		queryUnionBuff.append(",COLI,COLJ");
		}
		queryUnionBuff.append(",COLNBR");
		if(NetFlowUtil.ipv6Chk && ((isVWDB)||(dbType.equals("mysql"))))
		{
		queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST");
        	}
    
	}
	}

	if(tablesList.size() > 1)
	{
		queryUnionBuff.append(" ) ");
	}else{
		queryUnionBuff.append(" order by COLTIME ");
	}
    counter++;
  }
    nfLogger.finer("Conversation graph query"+queryUnionBuff.toString());
    return queryUnionBuff;
  }

 private static String toIdList(String ids)
 {
  StringBuffer list = new StringBuffer();
  String[] parts = ids.split(",");
  for(int i = 0; i < parts.length; i++)
  {
   if(i > 0)
   {
    list.append(",");
   }
   list.append(Long.parseLong(parts[i].trim()));
  }
  return list.toString();
 }
}
