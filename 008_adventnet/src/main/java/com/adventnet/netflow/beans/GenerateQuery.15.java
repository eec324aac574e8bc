package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

/*
 * Class containing methods for generating queries. Depending on the type of the
 * report to be generated the corresponding method within this class will be
 * called.
 */
public class GenerateQuery {
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static String highPriority= NetFlowUtil.highPriority;
    private static String dbType = System.getProperty("dbType");
    public static double oneMinDiv = 1.0;

    public Hashtable getTrafficDataSet(long sTime, long eTime, String iI,
            TimeTableXYDataset dataset, String graphOption, long speed,
            ArrayList crit, int thresholdID, boolean isBuss)throws NetFlowClientException
    {
        Hashtable whole = new Hashtable();
        LinkedHashMap tables = new LinkedHashMap();
        String nfr = null;
        String[] inOut = {"IN", "OUT"};
        String groupBy = "";
        boolean cutOff = false;
        long outSpeed = speed;
        if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(iI)))
        {
            outSpeed = ((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(iI))).longValue();
        }
        nfr = getCurrentNetFlowRaw(iI, sTime, eTime,isBuss);
        if(nfr == null)
            return whole;
        tables.put(nfr,"4010");
        if(tables != null && tables.size() != 0)
        {
            long timediff = eTime - sTime;
            LinkedHashMap xy = new LinkedHashMap();
            long divideVal = 1;
            long divisor = 1;
            String tablePeriod = "";
            if(timediff <= 3600000 * 6 + 100000)
            {
                tablePeriod = "1Min";
                divisor = 1;
            }
            else if(timediff <= 3600000 * 12 + 100000)
            {
                tablePeriod = "2Min";
                divisor = 2;
            }
            else if(timediff <= 3600000 * 26)
            {
                tablePeriod = "5Min";
                divisor = 5;
            }
            else if(timediff <= 3600000 * 52)
            {
                tablePeriod = "10Min";
                divisor = 10;
            }
            else if(timediff <= 3600000 * 192)
            {
                tablePeriod = "30Min";
                divisor = 30;
            }
            else
            {
                tablePeriod = "Hourly";
                divisor = 60;
            }
            
            whole.put("datapoints", tablePeriod);
            long rowCount = (timediff) / (divisor * 60 * 1000);
            setOneMinDiv(tablePeriod);
            Iterator iter = tables.keySet().iterator();
            int counter = 0;
            String highPri = "";
            if(VWServiceUtil.isVWDB())
            {
                highPri="SUM(n), COLTIME from (select ";
                highPri += (graphOption.equalsIgnoreCase("Packets")?"PACKETS":"OCTETS")+" as n, ";
                highPri += (divisor == 60)?("date_trunc('hour',COLLECTION_TIME)"):("from_unixtime(unix_timestamp(COLLECTION_TIME)-mod(unix_timestamp(COLLECTION_TIME),"+ (divisor*60) +"))");
                highPri += " as COLTIME from "; 
            }
            else
            {
                if(graphOption.equalsIgnoreCase("Packets"))
                {
                    if(dbType.equals("postgres"))
                    {
                        highPri = ((divisor == 60)?"SUM(n) as n,COLTIME from (select PACKETS as n,date_trunc('hour',COLLECTION_TIME) as COLTIME from "  : "SUM(n) as n,COLTIME from (select PACKETS as n,ceiling_minutes(COLLECTION_TIME,"+divisor+")::timestamp as COLTIME from ");
                    }
                    else if(dbType.equals("mssql"))
                    {
                        highPri = " SUM(n) as n,COLTIME from (select PACKETS as n,dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) as COLTIME from ";
                    }
                    else
                    {
                        highPri = " HIGH_PRIORITY sum(PACKETS) as n, concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"
                                + divisor + " )*" + divisor + "*100 , '%H%i%s')) as COLTIME from ";
                    }
                }
                else
                {
                    if(dbType.equals("postgres"))
                    {
                        highPri = ((divisor == 60)?"SUM(n) as n,COLTIME from (select OCTETS as n,date_trunc('hour',COLLECTION_TIME) as COLTIME from "  : "SUM(n) as n,COLTIME from (select OCTETS as n,ceiling_minutes(COLLECTION_TIME,"+divisor+")::timestamp as COLTIME from ");
                    }
                    else if(dbType.equals("mssql"))
                    {
                        highPri = " SUM(n) as n,COLTIME from (select OCTETS as n,dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+ divisor +")*"+ divisor +",0) as COLTIME  from ";
                    }
                    else
                    {
                        highPri = " HIGH_PRIORITY sum(OCTETS) as n, concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"
                                + divisor + " )*" + divisor + "*100 , '%H%i%s')) as COLTIME from ";
                    }
                }
            }
            String tNames = (String) iter.next();
            int buildNo = Integer.parseInt((String)tables.get(tNames));
            for(int i = 0; i < inOut.length && inOut[i] != null; i++)
            {
                long sumOctets = 0;
                long peak = 0;
                long min = 0;
                long tempSpeed = speed;
                if(i == 1)
                    speed = outSpeed;
                Hashtable wholeHash = new Hashtable();
                Vector queryGen = new Vector();
                nfLogger.finer("The getDataSetTraffic is ");
                try
                {
                    if(VWServiceUtil.isVWDB())
                        queryGen = VWGenerateQueryHandler.getInstance().generateCRepQuery(sTime, eTime, iI, inOut[i], tNames, buildNo, highPri, groupBy, crit, isBuss, thresholdID);
                    else
                        queryGen = getHandle().generateCRepQuery(sTime, eTime, iI, inOut[i], tNames, buildNo, highPri, groupBy, crit, isBuss,thresholdID);
                    queryGen.remove(1);
                }
                catch(NetFlowClientException nfce)
                {
                    throw nfce;
                }
                nfLogger.finer("The getDataSetTraffic is " + queryGen.get(0));
                long timtaken = System.currentTimeMillis();
                try
                {
                    wholeHash =  DBQueryUtil.getInstance().executeGraphQuery(inOut[i], queryGen, dataset, "trouble", null,cutOff,eTime,VWServiceUtil.isVWDB(),0,0);                    
                }
                catch(SQLException sql)
                {
                    if(nfr!=null && nfr.startsWith("TempRaw"))
                        dropTempRaw(nfr, VWServiceUtil.isVWDB()); 
                    sql.printStackTrace();
                    return null;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                timtaken = System.currentTimeMillis() - timtaken;
                nfLogger.finer("TimeTaken to execute in milliseconds="+timtaken);
                inOut[i] = "Traffic"+inOut[i];
                whole.put(inOut[i]+"MinBits",wholeHash.get("min"));
                whole.put(inOut[i]+"MaxBits",wholeHash.get("max"));
                whole.put(inOut[i]+"DoubleTotal",wholeHash.get("total"));
                whole.put(inOut[i] + "Peak", getUtil().getKiloMegaBytes(
                        ((Double) wholeHash.get("max")).doubleValue()));
                whole.put(inOut[i] + "Min", getUtil().getKiloMegaBytes(
                        ((Double) wholeHash.get("min")).doubleValue()));
                double totalOc = ((Double)wholeHash.get("total")).doubleValue();
                double avg = totalOc / rowCount;
                String yAxis = (String)wholeHash.get("yaxis");
                whole.put("yaxis",yAxis);
                whole.put(inOut[i]+"Data",(LinkedHashMap)wholeHash.get("data"));
                
                DecimalFormat twoDigit = new DecimalFormat("0.00");
                if(graphOption.equalsIgnoreCase("volume"))
                {
                    whole.put(inOut[i] + "Total", getUtil()
                            .getKiloMegaBytes(totalOc));
                    whole.put(inOut[i] + "Peak", getUtil().getKiloMegaBytes(
                            ((Double) wholeHash.get("max")).doubleValue()));
                    whole.put(inOut[i] + "Avg", getUtil().getKiloMegaBytes(avg));
                    whole.put(inOut[i] + "Min", getUtil().getKiloMegaBytes(
                            ((Double) wholeHash.get("min")).doubleValue()));
                }
                else if(graphOption.equalsIgnoreCase("speed"))
                {                    
                    divideVal = getDivideValue(graphOption, tablePeriod, speed);
                    whole.put(inOut[i] + "Total", getUtil()
                            .getKiloMegaBytes(totalOc));
                    whole.put(inOut[i] + "Peak", getUtil()
                            .getKiloMegaBytesPS(((Double) wholeHash.get("max")).doubleValue()
                                    * oneMinDiv / divideVal ));
                    whole.put(inOut[i] + "Avg", getUtil().getKiloMegaBytesPS((
                            avg * oneMinDiv) / divideVal  ));
                    whole.put(inOut[i] + "Min", getUtil()
                            .getKiloMegaBytesPS(((Double) wholeHash.get("min")).doubleValue()
                                    * oneMinDiv / divideVal ));
                }
                else if(graphOption.equalsIgnoreCase("percentage"))
                {
                    divideVal = getDivideValue(graphOption, tablePeriod, speed);
                    double peakVal = ((((Double) wholeHash.get("max")).doubleValue() * oneMinDiv) / divideVal);
                    double average = ((avg * oneMinDiv) / divideVal);
                    double minimum = ((((Double) wholeHash.get("min")).doubleValue() * oneMinDiv) / divideVal);
                    whole.put(inOut[i] + "Total", getUtil()
                            .getKiloMegaBytes(totalOc));
                    if(peakVal != 0.0)
                    {
                        whole.put(inOut[i] + "Peak", twoDigit
                                .format(peakVal)
                                + "%");
                        whole.put(inOut[i] + "Avg", twoDigit.format(average)
                                + "%");
                        whole.put(inOut[i] + "Min", twoDigit.format(minimum)
                                + "%");
                    }
                    else
                    {
                        whole.put(inOut[i] + "Peak", "-");
                        whole.put(inOut[i] + "Avg", "-");
                        whole.put(inOut[i] + "Min", "-");
                    }
                }
                else if(graphOption.equalsIgnoreCase("Packets"))
                {
                    whole.put(inOut[i] + "Total", (new Double(totalOc))
                            .toString());
                    whole.put(inOut[i] + "Peak", ((Double) wholeHash.get("max")).toString());
                    whole.put(inOut[i] + "Avg", twoDigit.format(avg));
                    whole.put(inOut[i] + "Min", ((Double) wholeHash.get("min")).toString());
                }
                speed = tempSpeed;
            }
            if(nfr!=null && nfr.startsWith("TempRaw"))
                dropTempRaw(nfr); 
            String q ="Select VALUE from AlertThreshold where THRESHOLD_ID="+thresholdID+";";
            Float thresholdValue = new Float(DBQueryUtil.getInstance().getFloat(q));
            whole.put("T_Value", thresholdValue);
            normalizeData(whole, dataset, graphOption, speed, tablePeriod,
                    rowCount, outSpeed);
            return whole;
        }
        return null;
    }
    
    public StringBuffer unionConvTblQuery(LinkedHashMap tables, String tempTable, String tablePeriod, String inout, String index, String ipIsSrc, String whereStr, String entity, int startRow, int endRow, long fromTime, long toTime, String grp, String type, boolean isIPGroup,boolean isBuss, int rows, boolean isNetwork,boolean isDevice, int stH, int edH,boolean queryFlag,boolean isReportFilter,String timeZone,HashMap reportProfileInfo,String isNBAR)
    {
        StringBuffer query = new StringBuffer();
        Iterator iter = tables.keySet().iterator();
        int counter = 0;
        String highPri = highPriority;
        if(tables.size()>1)
        {
            highPri = "";
            if(dbType.equals("mysql"))
                query.append("create temporary table " +tempTable+" as (");
            else
                query.append(" CREATE VIEW "+tempTable+" AS ( ");
            startRow = 0;
            endRow = rows*20;
        }
        while(iter.hasNext())
        {
            String tNames = (String)iter.next();
            String tNa= tNames.toLowerCase();
            int buildNo = Integer.parseInt((String)tables.get(tNames));
            if((buildNo != 4010 && buildNo < 6100 && (entity != null && !entity.equals("")) && (whereStr.indexOf("TOS") != -1))||(buildNo != 4010 && buildNo < 7001 && (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT") || type.equalsIgnoreCase("ConvNetworkIN") || type.equalsIgnoreCase("ConvNetworkOUT"))))
            {
                continue;
            }
            if(tNa.indexOf("raw")!= -1)
            {
                if((type.equalsIgnoreCase("ProtocolIN"))||(type.equalsIgnoreCase("ProtocolOUT")))
                {
                    whereStr = " PROT_ID ";
                }
                else if(NetFlowUtil.ipv6Chk && (entity != null && !entity.contains("."))&& (type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT")) )
                {
                    whereStr = " IPV6_SRC_ADDR ";
                }
                else if(NetFlowUtil.ipv6Chk && (entity != null && !entity.contains("."))&& (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")))
                {
                    whereStr = " IPV6_DST_ADDR ";
                }
            }
            if(counter>=1)
                query.append(" UNION ALL ( ");
            if(!isNetwork)
                query.append(getHandle().generateConversationQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,highPri,isBuss,isDevice,stH,edH,queryFlag,isReportFilter,timeZone,reportProfileInfo,isNBAR));
            else
                query.append(getHandle().generateConversationNetworkQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr,entity,startRow,endRow,fromTime,toTime,grp,type,isIPGroup,highPri,isBuss,stH,edH,queryFlag,isReportFilter,timeZone,reportProfileInfo));
            if(tables.size()>1)
                query.append(" ) ");
            counter++;
        }
        nfLogger.finer("query from unionconvtbl"+query.toString());
        return query;
    }

    public StringBuffer unionGroupConvTblQuery(LinkedHashMap tables,String tempTable,String tablePeriod,String inout,String index,String ipIsSrc,String whereStr, int startRow, int endRow,long fromTime,long toTime,String grp,boolean isApp,boolean isIPGroup ,boolean isBuss,String agID,int rows,boolean isReportFilter)
    {
        StringBuffer query = new StringBuffer();
        Iterator iter = tables.keySet().iterator();
        int counter = 0;
        String highPri = highPriority;
        if(tables.size()>1)
        {
            highPri = "";
            if(dbType.equals("mysql"))
                query.append("create temporary table " +tempTable+" as (");
            else
                query.append(" CREATE VIEW "+tempTable+" AS ( ");
            startRow = 0;
            endRow = rows*20;
        }
        while(iter.hasNext())
        {
            String tNames = (String) iter.next();
            int buildNo = Integer.parseInt((String) tables.get(tNames));
            if((buildNo !=4010 && buildNo<6100 ) && !isApp)
            {
                continue;
            }
            if(counter >= 1)
                query.append(" UNION ALL ( ");
            query.append(getHandle().generateGroupConversationQuery(tablePeriod,tNames,inout,index,ipIsSrc,buildNo,whereStr, startRow, endRow, fromTime, toTime, grp,isApp,isIPGroup,highPri,isBuss,agID));
            if(tables.size()>1)
                query.append(" ) ");
            counter++;
        }
        nfLogger.finer("query from uniongroupconvtbl "+query.toString());
        return query;
    }
    
    public StringBuffer unionTopGroupTblQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, int startRow, int endRow, long fromTime, long toTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod,boolean isBuss,int rows)
    {
        StringBuffer query = new StringBuffer();
        Iterator iter = tables.keySet().iterator();
        int counter = 0;
        String highPri = NetFlowUtil.highPriority;
        if(tables.size()>1)
        {
            highPri = "";
            if(dbType.equals("mysql"))
                query.append("create temporary table " +tempTable+" as (");
            else
                query.append(" CREATE VIEW "+tempTable+" AS ( ");
            startRow = 0;
            endRow = rows*20;
        }
        while(iter.hasNext())
        {
            String tNames = (String) iter.next();
            int buildNo = Integer.parseInt((String) tables.get(tNames));
            if((buildNo !=4010 && buildNo<6100) && (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")))
            {
                continue;
            }
            if(counter>=1)
                query.append(" UNION ALL ( ");
            query.append(getHandle().generateTopGroupQuery(type,tNames,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,buildNo,highPri,isBuss));
            if(tables.size()>1)
                query.append(" ) ");
            counter++;
        }
        nfLogger.finer("quyr from uniontopgroup is"+query.toString());
        return query;
    }
    public long getPatchUpTime()
    {
        String query = "select PARAMVALUE from System_Properties where PARAMETER='7_SP1'";
        String upTime = DBQueryUtil.getInstance().executeQueryForSingleValue(query);
        long uT = 0L;
        if(upTime!=null && !upTime.equals(""))
        {
            Timestamp st = Timestamp.valueOf(upTime);
            uT = st.getTime();
        }
        return uT;
    }
    public String getCurrentOldNetFlowRaw(Vector intrfc, long stime, long etime)
    {
        Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
        String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from RawMetaTable where (";
        HashSet RoutID = new HashSet();
        for(int i = 0; i < intrfc.size(); i++)
        {
            if(intrfc_Hash.containsKey(new Integer((String)intrfc.get(i))))
            {
                RoutID.add(intrfc_Hash.get(new Integer((String)intrfc.get(i))));
            }
        }
        Iterator routers = RoutID.iterator();
        for(int cntr = RoutID.size(); routers.hasNext() && cntr > 1; cntr--)
        {
            query += " DEVICE_ID= " + ((Integer)routers.next()) + " OR ";
        }
        query += " DEVICE_ID= " + ((Integer)routers.next())
                + " ) and (START_INDEX <= " + etime
                + ") and (END_INDEX = -1 OR END_INDEX >= " + stime
                + ") order by START_INDEX, END_INDEX";
        nfLogger.finer("Lookuptable query: ret from time and to time query is "
                + query);
        LinkedHashMap tabls = DBQueryUtil.getInstance().executeQueryForMetaTable(query);
        nfLogger.finer("Lookuptables: ret from time and to time is " + tabls);
        String tablnm = null;
        if(tabls != null)
        {
            Iterator rawtbls = tabls.keySet().iterator();
            String qry = "";
            if(tabls.size()==1)
                return (String)rawtbls.next();
            else if(tabls.size()>1)
            {
                try
                {
                    tablnm = "TempRaw_"+System.currentTimeMillis();
                    qry = "CREATE TABLE IF NOT EXISTS "+tablnm+" (";
                    qry += "`UID` bigint(64) NOT NULL default '0',";
                    qry += "`SRC_ADDR_ID` bigint(20) NOT NULL default '0',";
                    qry += "`DST_ADDR_ID` bigint(20) NOT NULL default '0',";
                    qry += "`SRC_IF` int(11) NOT NULL default '0',";
                    qry += "`DST_IF` int(11) NOT NULL default '0',";
                    qry += "`APP_ID` int(11) NOT NULL default '0',";
                    qry += "`PROT_ID` int(11) NOT NULL default '0',";
                    qry += "`PORT` int(11) NOT NULL default '0',";
                    qry += "`DST_PORT` int(11) NOT NULL default '0',";
                    qry += "`OCTETS` bigint(20) NOT NULL default '0',";
                    qry += "`COLLECTION_TIME` timestamp(14) NOT NULL, ";
                    qry += "`PACKETS` bigint(20) NOT NULL default '0',";
                    qry += "`SRC_AS` int(11) NOT NULL default '-1',";
                    qry += "`DST_AS` int(11) NOT NULL default '-1',";
                    qry += "INDEX(UID),INDEX(SRC_ADDR_ID),INDEX(DST_ADDR_ID),INDEX(SRC_IF),INDEX(DST_IF),INDEX(APP_ID),INDEX(PROT_ID)) DELAY_KEY_WRITE=1 INSERT_METHOD=LAST TYPE=MERGE UNION=(";
                    for(int cntr = tabls.size(); rawtbls.hasNext() && cntr > 1; cntr--)
                    {
                        qry += rawtbls.next() + ",";
                    }
                    qry += rawtbls.next() + ")";
                    nfLogger.finer("Lookup table for RAW query -" + qry);
                    boolean suc = DBQueryUtil.getInstance().executeRawUpdate(qry);
                    if(!suc)
                        return null;
                    return tablnm;
                }
                catch(SQLException sql) { return null; }
                catch(Exception ee) { ee.printStackTrace(); return null; }
            }
            else
                return null;
        }
        else
            return null;
    }

}
