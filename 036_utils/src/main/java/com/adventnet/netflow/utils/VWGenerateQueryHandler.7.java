package com.adventnet.netflow.utils;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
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

/**
 * Builds the SQL text for top-N and total queries, plus the WLC total lookups.
 */
public class VWGenerateQueryHandler
{
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    

    /**
     * One query per key of tables is appended in the map's insertion order, and the values are not
     * read. An empty map gives an empty buffer. On an exception, the stack trace is printed and
     * whatever was built so far is returned.
     */
    public StringBuffer unionTopconvWlcTenTblQuery(LinkedHashMap tables,String tempTable,String type,String index,int startRow,int endRow,long fromTime,long toTime,String tablePeriod,boolean isTShoot,ArrayList crit,int stH,int edH,int rows,String var,String timeZone,String grp,String inout,String getWhat,String entity,boolean isWlcApGrp,boolean isWlcSSIDGrp,boolean isDevice)
    {
        StringBuffer query =new StringBuffer();
        Iterator iter  = tables.keySet().iterator();
        try
        {
            while(iter.hasNext())
            {
                String tNames = (String)iter.next();
                String retQuery =generateTopConvWlcTenQuery(type,tNames,index,startRow,endRow,fromTime,toTime,tablePeriod,isTShoot,crit,stH,edH,timeZone,grp,getWhat,entity,inout,isWlcApGrp,isWlcSSIDGrp,isDevice);
                query.append(retQuery);
                
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return query;

    }

     
     /**
      * Builds one WLC select from table tNames, filtered by AP group, device or RID, the time
      * window, flow direction and an optional entity match.
      */
     public String generateTopConvWlcTenQuery(String type,String tNames,String index,int startRow,int endRow,long fromTime,long toTime,String tablePeriod,boolean isTShoot,ArrayList crit,int stH,int edH,String tZone,String grp,String entity,String getWhat,String inout,boolean isWlcApGrp,boolean isWlcSSIDGrp,boolean isDevice)
     {
        StringBuilder applntbl = new StringBuilder();
        StringBuilder query = new StringBuilder();
        tNames.toLowerCase();
        StringBuilder queryPartTwo = new StringBuilder();
        StringBuilder queryPartThree = new StringBuilder();
        StringBuilder queryPartFour = new StringBuilder();
        StringBuilder queryPartFive = new StringBuilder();
        StringBuilder queryPartSix = new StringBuilder();
        StringBuilder queryPartSeven = new StringBuilder();
        String orderListQry="";
        String applnName = "ApplicationNames.APP_ID";
        String applntbl1 = "ApplicationNames";
        
        query.append("select ");
        String col="";
        // col stays empty when getWhat or entity is null, or when getWhat matches none of these
        // values. topdscp with an inout other than "0" or "1" also adds no filter.
        if(getWhat!=null && entity !=null){
            // quotes doubled so the value stays inside its SQL string literal
            String safeEntity = entity.replace("'", "''");
            if("topapp".equalsIgnoreCase(getWhat)){
                col = " and  NBAR_APP_ID ='"+safeEntity+"' ";
            }
            else if("topiphost".equalsIgnoreCase(getWhat)){
                // The IP text is converted to its numeric form, so only the number is placed
                // between the quotes.
                long val = VWUtil.toIPAddrLongValue(entity);
                col = " and  CLIENTIP ='"+val+"' ";
            }
            else if("tophost".equalsIgnoreCase(getWhat)){
                col = " and  CLIENTMAC ='"+safeEntity+"' ";
            }
            else if("topap".equalsIgnoreCase(getWhat)){
                col = " and  APMAC ='"+safeEntity+"' ";
            }
            else if("topssid".equalsIgnoreCase(getWhat)){
                col = " and  WIRELESS_SSID ='"+safeEntity+"' ";
            }
            else if("topdscp".equalsIgnoreCase(getWhat) && "0".equalsIgnoreCase(inout)){
                col = " and  IP_DSCP ='"+safeEntity+"' ";
            }
            else if("topdscp".equalsIgnoreCase(getWhat) && "1".equalsIgnoreCase(inout)){
                col = " and  IP_DSCP_OUT ='"+safeEntity+"' ";
            }
        }

        // grp keeps one column and selects the others as null. A non-null grp outside COLA to COLE
        // appends no select list at all.
        if( grp != null)
        {
            if(grp.equalsIgnoreCase("COLA"))
                query.append("COLA,null as COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLB"))
                query.append("null as COLA,COLB,null as  COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLC"))
                query.append("null as COLA,null as COLB,COLC, null as COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLD"))
                query.append("null as COLA,null as COLB,null as  COLC, COLN, null as COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            else if(grp.equalsIgnoreCase("COLE"))
                query.append("null as COLA,null as COLB,null as  COLC, null as COLN, COLE , SUM(OCTETS) as n,null as  COLF, null as  COLG");
            
        }else
        {
            query.append("COLA,COLB,COLC,SUM(OCTETS) as n,COLN,COLE,COLF,COLG");
        }
                query.append(" from ");
                query.append("(select (CLIENTIP) as COLA, (APMAC) as COLB, CLIENTMAC as COLC,NBAR_APP_ID as COLN, WIRELESS_SSID as COLE, OCTETS, IP_DSCP_OUT as COLF, IP_DSCP as COLG from ").append(tNames);
                // An AP group takes precedence over a device, and both filter by the returned AP
                // MAC ID list. Otherwise index must parse as a long, or a NumberFormatException is
                // thrown.
                if(isWlcApGrp){
                    String apIds = AccessPointGroupConfig.getInstance().getApMacIds(index);
                    query.append(" where AP_MACID in (").append(apIds).append(")");
                }
                else if(isDevice){
                    String apIds = NetFlowDOBean.getInstance().getApIDs(Integer.valueOf(index));
                        query.append(" where AP_MACID in (").append(apIds).append(")");
                }else{
                query.append(" where RID= ").append(Long.parseLong(index.trim()));
                }
                query.append(" and COLLECTION_TIME between ");
                // Timestamp text is written in the JVM default time zone. BETWEEN includes both
                // ends.
                query.append("'").append(new Timestamp(fromTime)).append("'").append(" and ").append("'").append(new Timestamp(toTime)).append("'");
                // inout must be an integer string. FLOW_DIRECTION is compared to its parsed value.
                query.append(" and FLOW_DIRECTION = ").append(Integer.parseInt(inout.trim()));
                query.append(col);
                query.append(" ) ");
                
                query.append("AS conDetail1 ");
                // Grouping always covers all seven inner columns, whatever grp selects, so one grp
                // value can appear on several rows. Only the first endRow rows are kept (endRow 10
                // gives at most 10), and startRow is not applied here.
                query.append(" group by COLA, COLB, COLC, COLN,COLE,COLF,COLG ").append(" order by n desc fetch first ").append(endRow).append(" rows only");
                vwLogger.write(" query for topwlcconv "+query.toString());
        return query.toString();
     }

   /**
    * Defaults getWhat to "ipaddress" and userCloudList to null.
    */
   public String generateTopTenQuery(String type, String tNames, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, int buildNo, String highPri, boolean isTShoot, ArrayList crit, boolean isBuss, String logicOp, boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter,boolean isAlert,String var,String tZone,HashMap profHash,String isNBAR)
   {
       return generateTopTenQuery(type, tNames, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, buildNo, highPri, isTShoot, crit, isBuss, logicOp, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isAlert, var, tZone, profHash, isNBAR,"ipaddress",null);
   }
   
     /**
      * The query is assembled in a fixed order from four builders: the select list (query), the
      * from list (queryPartTwo), the where clause (queryPartThree) and the group by
      * (queryPartFive).
      */
     public String generateTopTenQuery(String type,String tNames,String inout,String index,int startRow,int endRow,long fromTime,long toTime,boolean isIPGroup,String ipIsSrc,String srcDstNode,String tablePeriod,int buildNo,String highPri,boolean isTShoot,ArrayList crit,boolean isBuss,String logicOp,boolean queryFlag,int stH,int edH,boolean isDscpApp,boolean isDevice,boolean isReportFilter, boolean isAlert,String var,String tZone,HashMap profHash,String isNBAR,String getWhat,String userCloudList)
     {
        StringBuilder query = new StringBuilder();
        // Network address of the source: the address ID minus its remainder modulo 2^(32-mask).
        // For mask 24 and ID 3232235777, power(2,8) is 256, the remainder is 1, and COLA is
        // 3232235776.
        String srcNetwork = "SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))";
        String dstNetwork = "DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))";
        // For an integer TOS, dividing by 4 drops the two low bits and leaves the DSCP value. For
        // example, TOS 184 gives 46. The Tos types override this and keep raw TOS.
        String dscpTos  = "TOS/4";  
        String srcMask  = "SRC_MASK";  
        String dstMask  = "DST_MASK";
        
        String tNa = tNames.toLowerCase();
        StringBuilder queryPartTwo = new StringBuilder();
        StringBuilder queryPartThree = new StringBuilder();
        StringBuilder queryPartFive = new StringBuilder();
        String orderListQry="";
        boolean critChk =false;
        String applnName = "ApplicationNames.APP_NAME";
        String applnNamePort = "ApplicationNames";
        String protName = "ProtocolMap.PROTOCOLNAME";

       // Only a non-null, non-empty crit list counts as having criteria.
       if( crit !=null && crit.size() >0)
            critChk =true;

        if(isReportFilter && critChk)
        {
                getHandler().doesAppProtExist(index,profHash);
        }

        if((type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")))
            dscpTos = "TOS";
        // Without criteria, ApplicationNames and ProtocolMap are never joined. The raw ID columns
        // and the flow table's own PORT column are used instead of names. Only the exact string
        // "true" in isNBAR selects NBAR_APP_ID.
        if (critChk == false)
        {
            applnNamePort = tNames;
            applnName = "APP_ID";
            if ("true".equals(isNBAR)) {
                applnName = "NBAR_APP_ID";
            }

            protName = "PROT_ID";
        }

        // Only the isDscpApp path writes the select keyword in this method. The other path passes
        // the bare select list to getVWLimitQuery.
        if(isDscpApp)
            query.append(" select ");


        String res1 ="";
    if( crit !=null && crit.size() >0)
    {
        // A null logicOp is passed to criteriaQuery as an empty string.
        if(logicOp==null)
            logicOp="";
        res1 = criteriaQuery(crit,tNames,logicOp);
    }



    queryPartFive.append(" group by ");


   if(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT"))
   {

               query.append("  SUM(OCTETS) as n, ").append(protName).append(" as COLA,  max(").append(protName).append(") as COLB ");
               queryPartTwo.append(" from ").append(tNames);
               queryPartThree.append(" where ");

               if(critChk)
               {
                   queryPartTwo.append(",ProtocolMap,ApplicationNames ");
                   queryPartThree.append("ApplicationNames.PROT_ID = ProtocolMap.PROT_ID and ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
               }
               
               queryPartFive.append(protName);

           }
           else if((type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")) && !isTShoot)
           {
               query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA, ");
               query.append("max(").append(applnNamePort).append(".PORT) as COLB ");
           queryPartTwo.append(" from ");
           queryPartThree.append(" where ");

           if(critChk){
               queryPartTwo.append(" ApplicationNames,");
               queryPartThree.append("ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
               // The profHash flags are unboxed directly. With isReportFilter and criteria,
               // profHash must hold Boolean values under these keys, or a NullPointerException or
               // ClassCastException is thrown.
               if(isReportFilter && (Boolean)profHash.get("protocolFlagForFilter"))
               {
               queryPartTwo.append(" ProtocolMap,");
               queryPartThree.append("ProtocolMap.PROT_ID=ApplicationNames.PROT_ID and ");
                   }
           }
           queryPartTwo.append(tNames);
           queryPartFive.append(applnName);
           }

           else if(type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT"))
           {
               
               query.append("  SUM(OCTETS) as n, ").append(applnName).append(" as COLA,");
               
                query.append(" max(").append(applnNamePort).append(".PORT) as COLB ");
               queryPartTwo.append(" from ").append(tNames);
               queryPartThree.append(" where ");
               if(critChk){
               queryPartTwo.append(",ApplicationNames ");
               queryPartThree.append("ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
                   }

               queryPartFive.append(applnName);

           }
           else if(type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT"))
           {
               query.append(" sum(OCTETS) as n, ").append(dscpTos).append(" AS COLA, ");
               queryPartFive.append(dscpTos);
               if(!isDscpApp)
               query.append("max(").append(dscpTos).append(") AS COLB ");
           }

           else if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT"))
           {
               query.append(" sum(OCTETS) as n, ").append(srcNetwork).append(" AS COLA, ").append(srcMask).append("  AS COLB ");
               queryPartFive.append(srcNetwork).append(", ").append(srcMask);
           }
           else if(type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT"))
           {
               query.append(" sum(OCTETS) as n, ").append(dstNetwork).append(" AS COLA, ").append(dstMask).append("  AS COLB ");
               queryPartFive.append(dstNetwork).append(", ").append(dstMask);
           }
            else if("UserOUT".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, max(SRC_NAME) AS COLB ");
                queryPartFive.append("SRC_NAME");
           }
            else if("CloudIN".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, SRC_NAME AS COLA, SRC_CATEGORY AS COLB ");
                queryPartFive.append("SRC_NAME,SRC_CATEGORY");
           }
            else if("UserIN".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, DST_NAME AS COLA, max(DST_NAME) AS COLB ");
                queryPartFive.append("DST_NAME");
           }
            else if("CloudOUT".equalsIgnoreCase(userCloudList))
           {
                query.append(" sum(OCTETS) as n, DST_NAME AS COLA, DST_CATEGORY AS COLB ");
                queryPartFive.append("DST_NAME,DST_CATEGORY");
           }
           else{
                // The same address expression must appear in the select list and in the group by.
                // srcDstNode must be non-null, and only "DST_ADDR_ID" selects the destination
                // side.
                query.append(" sum(OCTETS) as n, ").append(getAddressColForSelQuery(getWhat, ("DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim())), srcDstNode)).append(" AS COLA, ").append(" max(").append(getAddressColForSelQuery(getWhat, ("DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim())), srcDstNode)).append(") AS COLB ");
           queryPartFive.append(getAddressColForSelQuery(getWhat, ("DST_ADDR_ID".equalsIgnoreCase(srcDstNode.trim())), srcDstNode));
          // The IPv6 column is added to the select list and the group by together, so the grouping
          // stays valid. Any srcDstNode other than SRC_ADDR_ID takes the destination column.
          if(NetFlowUtil.ipv6Chk && !"dnsname".equalsIgnoreCase(getWhat)){
                if(srcDstNode.equalsIgnoreCase("SRC_ADDR_ID")){
                          query.append(",IPV6_SRC_ADDR");
                          queryPartFive.append(",IPV6_SRC_ADDR");
                }else{
                          query.append(",IPV6_DST_ADDR");
                          queryPartFive.append(",IPV6_DST_ADDR");
                }
                    query.append(" AS COLIPV6");
             }
           }

           // protocol and application types have already built their own from and where parts
           if(!(type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOUT")))
           {
                // The name column COLC is added only when the criteria text mentions APP_NAME.
                if(res1!=null && res1.indexOf("APP_NAME")!=-1)
                {
                    query.append(" , max(").append(applnName).append(") as COLC ");

                    queryPartTwo.append(" from ").append(tNames);
                    queryPartThree.append(" where ");
                    if(critChk){
                    queryPartTwo.append(", ApplicationNames ");
                    queryPartThree.append("ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");}
                    }
                else if(isDscpApp)
                {
                    // This completes the DSCP select list, which the DSCP branch leaves open with
                    // a trailing comma when isDscpApp is set.
                    query.append(applnName).append(" as COLB ");
                   
                    queryPartTwo.append("from ").append(tNames).append(" ");
                    
                        if(critChk) {
                            queryPartTwo.append(",ApplicationNames");
                            queryPartThree.append(" where  ApplicationNames.APP_ID = ").append(tNames).append(".APP_ID and ");
                        } else {
                            queryPartThree.append(" where ");
                        }
                   
                    queryPartFive.append(", ").append(applnName);
                }

                else{
                    queryPartTwo.append(" from ").append(tNames);
                    queryPartThree.append(" where ");
                     if(isReportFilter && critChk)
                     {
                     if((Boolean)profHash.get("applicationFlagForFilter"))
                     {
                     queryPartTwo.append(",ApplicationNames");
                     queryPartThree.append(tNames).append(".APP_ID = ApplicationNames.APP_ID and ");
                 }

                     if((Boolean)profHash.get("protocolFlagForFilter"))
                     {
                     if(!(Boolean)profHash.get("applicationFlagForFilter"))
                   {
                        queryPartTwo.append(",ApplicationNames");
                       queryPartThree.append(tNames).append(".APP_ID = ApplicationNames.APP_ID and ");
                  }

                     queryPartTwo.append(",ProtocolMap");
                     queryPartThree.append("ProtocolMap.PROT_ID=ApplicationNames.PROT_ID and ");
                    }
                 }
                        // User and cloud rows are split on the literal text 'null' in the category
                        // column. It is compared as a string, not tested as SQL NULL.
                        if("UserOUT".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" SRC_CATEGORY='null' and ");
                        else if("UserIN".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" DST_CATEGORY='null' and ");
                        else if("CloudIN".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" not (SRC_CATEGORY='null') and ");
                        else if("CloudOUT".equalsIgnoreCase(userCloudList))
                            queryPartThree.append(" not (DST_CATEGORY='null') and ");
                  }
           }

                query.append(queryPartTwo.toString());

                // An index of "-1" means every device. That predicate ends with its own " and ". A
                // specific index leaves the predicate open, and the " and" is added further down.
                if(!index.equals("-1")){
                    // For topEndPoints, the interface test is wrapped in parentheses and ORed with
                    // the opposite interface column. Flows on either side of the interface are
                    // then counted.
                    if(var.equalsIgnoreCase("topEndPoints"))
                    {
                    queryPartThree.append(" (");
                    }
                    if(isDevice)
                    {
                    queryPartThree.append(inout).append(getHandler().getQueryForDeviceList(Integer.parseInt(index)));
                    } else if(isBuss){ queryPartThree.append(inout).append(getHandler().getQueryForBussView(Integer.parseInt(index)));
                    }else if(isReportFilter){
                queryPartThree.append(inout);
                // The interface predicate is stored in profHash under reportFilterInterfaceQuery
                // before it is appended.
                profHash.put("reportFilterInterfaceQuery",getHandler().getQueryForProfileFilterDeviceList(Long.parseLong(index)));
                queryPartThree.append((String)profHash.get("reportFilterInterfaceQuery"));
                }else{
                    // Quotes are doubled so that index stays inside its SQL string literal.
                    queryPartThree.append(inout).append(" = '").append(index.replace("'", "''")).append("' ");
                    }
                    if(var.equalsIgnoreCase("topEndPoints"))
                    {
                    queryPartThree.append(" OR ");
                    if(inout.equalsIgnoreCase("SRC_IF"))
                        queryPartThree.append(" DST_IF ");
                    else
                         queryPartThree.append(" SRC_IF ");
                    queryPartThree.append(" = '").append(index.replace("'", "''")).append("' ) ");
                    }
                }

                else
                {
                    queryPartThree.append(inout).append(getHandler().getQueryForDeviceList(-1)).append(" and ");
                }

                if(isReportFilter)
                {
                   getQueryForReportFilter(index,tNa,crit,tZone,profHash);
                queryPartThree.append(profHash.get("reportFilterQuery"));
                  }
                  
                  // res1 starts as "" and stays so without criteria. In that case this branch
                  // still appends " and " before the time clause.
                  if( res1 != null && !index.equals("-1"))
                  queryPartThree.append(" and ").append(res1);
                  
                  else if(!index.equals("-1"))
                  queryPartThree.append(" and");
                  
                queryPartThree.append( " COLLECTION_TIME between '");
                queryPartThree.append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime)).append("' and '").append(ReportDetailsUtil.getInstance().getTimeStamp(toTime)).append("'");
                
            // A non-zero start hour with an end of 0 is read as running to 2400, the end of the
            // day.
            if(stH != 0 && edH== 0 )
            edH = 2400;
                queryPartThree.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME", tZone, (short) 3));
                
                query.append(queryPartThree.toString());
                
            if(isDscpApp)
            orderListQry =   " order by COLA ";
            else
            orderListQry =   " order by n desc ";
            

        query.append(queryPartFive.toString());

            // DSCP-by-application results are ordered by COLA and not limited. Every other type is
            // limited through getVWLimitQuery using startRow and endRow.
            if(isDscpApp)
        {
        query.append(orderListQry);
        return query.toString();
        }

            return getVWLimitQuery(query,orderListQry,startRow,endRow);
     }
    

     /**
      * If no raw table covers the span, 0 is returned and no query is built. Otherwise the total
      * is taken over that single table.
      */
     public float getTheTotal(String index,String totalInOut,long fromTime,long toTime,boolean isBuss,boolean isDevice,boolean isReportFilter,int stH,int edH,boolean queryFlag,String tZone,HashMap profHash)
     {
        LinkedHashMap vec = new LinkedHashMap();
        String nfr = GenerateQuery.getInstance().getCurrentNetFlowRaw(index,fromTime,toTime,isBuss,isDevice,isReportFilter);
        if(nfr==null)
            return 0f;
        vec.put(nfr,"4010");
        return getTheTotal(vec,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,profHash);
     }

   /**
    * The single index is wrapped in a Vector for the WLC table lookup. A null table gives 0. No
    * profHash is passed on.
    */
   public float getWlcTotal(String index,String totalInOut,long fromTime,long toTime,boolean isBuss,boolean isDevice,boolean isReportFilter,int stH,int edH,boolean queryFlag,String tZone)
     {
        LinkedHashMap vec = new LinkedHashMap();
        Vector vect = new Vector();
        vect.add(index);
        String nfr = GenerateQuery.getInstance().getCurrentWlcRaw(vect,fromTime,toTime);
        if(nfr==null)
            return 0f;
        vec.put(nfr,"4010");
        return getTheTotal(vec,index,totalInOut,fromTime,toTime,isBuss,isDevice,isReportFilter,stH,edH,queryFlag,tZone,null);
   }

}
