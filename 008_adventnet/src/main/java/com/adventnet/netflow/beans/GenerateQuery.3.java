package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

public class GenerateQuery
{
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	public static String dscpQueryCrit = NetFlowUtil.dscpQueryCrit;
	private static String dbType = System.getProperty("dbType");

	private static String quoteValue(Object value, boolean isVWDB)
	{
		String text = String.valueOf(value);
		if(!isVWDB && !"postgres".equals(dbType) && !"mssql".equals(dbType))
		{
			text = text.replace("\\", "\\\\");
		}
		return text.replace("'", "''");
	}

	public String populateApplicationDataset(String appINOUT, Vector appNameList, long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, boolean isBuss, StringBuffer sb, boolean isIPGroup, String graphSize, boolean isDevice, String isNBAR)
	{

		if(appNameList==null) return "";

		boolean isApp = true;
		String tName = "ApplicationIn";
		String cName = " ApplicationNames.APP_NAME ";
		String inout = "IF_ID";
		long differ = System.currentTimeMillis()-sTime;
		long interval = eTime-sTime;
		boolean isVWDB = false;
		if(appINOUT.equalsIgnoreCase("ApplicationOUT") || appINOUT.equalsIgnoreCase("ProtocolOUT")  )
		{
			tName = "ApplicationOut";
		}
		if(appINOUT.equalsIgnoreCase("ProtocolIN") || appINOUT.equalsIgnoreCase("ProtocolOUT")  )
		{
			cName = " ProtocolMap.PROTOCOLNAME ";
			isApp = false;
		}
		
		String tablePeriod = getUtil().getTimeFrame(sTime,tName);
		String yaxisValue = "";
		Vector vector = new Vector();
		String nfr = null;
		LinkedHashMap tableNames = new LinkedHashMap();
		int appCount = appNameList.size();
		ArrayList arrDat= getUtil().getAppTable(differ,interval,sTime,eTime,tName,tablePeriod, index, isIPGroup, isBuss, isNBAR);
		tableNames =(LinkedHashMap) arrDat.get(0);
		if(tableNames==null || tableNames.isEmpty())return "0";
		tablePeriod = (String)arrDat.get(1);
		if(tablePeriod.equalsIgnoreCase("1Min"))
		{
			if(appINOUT.equalsIgnoreCase("ApplicationIN") || appINOUT.equalsIgnoreCase("ProtocolIN"))
			{
				inout="SRC_IF";
			}
			if(appINOUT.equalsIgnoreCase("ApplicationOUT") || appINOUT.equalsIgnoreCase("ProtocolOUT"))
			{
				inout="DST_IF";
			}
		} 
		
		sb.append(tablePeriod);
		Iterator iter = tableNames.keySet().iterator();
		while(iter.hasNext())
		{	
			String tNam=(String)iter.next();
			StringBuffer query = new StringBuffer();
			String tNa = tNam.toLowerCase();
			query.append("select SUM(OCTETS) as n, COLTIME,COLA from ( ");
			query.append("select OCTETS,");
			if(tNa.startsWith("app"))
			{
				query.append("COLLECTION_TIME as COLTIME,");
			}
			else if(tNa.indexOf("raw") != -1 && VWServiceUtil.isVWDB() ) 
			{
				isVWDB = true;
				query.append(" date_trunc('MINUTE',COLLECTION_TIME) as COLTIME, ");
			}
			else if(dbType.equals("postgres"))
			{
				query.append(" ceiling_minutes(COLLECTION_TIME,1)::timestamp as COLTIME,");
			}                         
			else if(dbType.equals("mssql"))
			{
				query.append("dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/1)*1,0)as COLTIME,");

			} 
			else
			{
				query.append("concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME,");
			}
			if(tNa.indexOf("raw") != -1)
                        {
                              if(appINOUT.equalsIgnoreCase("ApplicationOUT") || appINOUT.equalsIgnoreCase("ApplicationIN"))
                              {
                                   if("true".equals(isNBAR)){cName = tNam + ".nbar_app_id";}
                              }
                              else
                              {
                                   cName = tNam+".PROT_ID";
                              }
                        }
			query.append(cName);
			query.append(" as COLA from ");
			query.append(tNam);
			if(!("true".equals(isNBAR)))
			{
				query.append(" INNER JOIN  ApplicationNames ON  " + tNam + ".APP_ID=");
				query.append("ApplicationNames.APP_ID  ");
			}
			
			if(tNa.indexOf("raw") == -1)
			{
				if(!isApp)
				{
					query.append(" INNER JOIN ProtocolMap ON ApplicationNames.PROT_ID = ProtocolMap.PROT_ID ");
				}
			}
			query.append(" where ");
			if(!index.equals("-1"))
			{
				if(isBuss)
				{
					query.append(inout);
					query.append(getHandle().getQueryForBussView(Integer.parseInt(index)));
				}
				else if(isDevice)
				{
					query.append(inout);
					query.append(" ");
					query.append(getHandle().getQueryForDeviceList(Integer.parseInt(index)));
				}
				else
				{
					query.append(inout);
					query.append(" = '");
					query.append(quoteValue(index, isVWDB));
					query.append("' ");
				}
				query.append(" and ");
			}
			if(appCount>0)
			{
				query.append("( ");
				if (isVWDB) {
					query.append(cName).append(" in ( ");
					query.append(" '").append(quoteValue((String)appNameList.get(0), isVWDB)).append("'");
					for(int kk=1;kk<appCount; kk++)
					{
						query.append(",").append(" '").append(quoteValue((String)appNameList.get(kk), isVWDB)).append("'");
					}
					query.append(" ) ");
				} else {
					query.append(cName).append(" = '").append(quoteValue((String)appNameList.get(0), isVWDB)).append("'");
					for(int kk=1;kk<appCount; kk++)
					{
						query.append(" OR ").append(cName).append(" = '").append(quoteValue((String)appNameList.get(kk), isVWDB)).append("'");
					}
				}
				query.append(" ) and ");
			}
			query.append(" COLLECTION_TIME between '");
			query.append(getUtil().getTimeStamp(sTime));
			query.append("' and '");
			query.append(getUtil().getTimeStamp(eTime));
			query.append("'");
			query.append(" ) AS indAppGraph ");
			query.append(" group by COLA, COLTIME order by n desc ");
			nfLogger.finer("The query for getting Application Graph ::: "+query.toString());
			vector.add(query.toString());
		}
		double appMax = 1 ;
		try{
			Iterator iterr = tableNames.keySet().iterator();
			while(iterr.hasNext())
			{	
				nfr=(String)iterr.next();
			}
			appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector,dataset,appINOUT,isVWDB,isNBAR);
			if( nfr != null && nfr.startsWith("TempRaw")) dropTempRaw(nfr,isVWDB);
		}catch(Exception sql){
			if( nfr != null && nfr.startsWith("TempRaw")) dropTempRaw(nfr,isVWDB);
		}
		yaxisValue = normalizeAppData(dataset,graphOption, speed, tablePeriod ,appMax);
		return yaxisValue;
	}

	public String populateApplicationGroupDataset(String appINOUT, Vector appNameList, long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed,boolean isBuss, StringBuffer sb)
	{

		if(appNameList == null) return "";

		boolean isApp = true;
		String tName = "ApplicationIn";
		String cName = " AppGroupInfo.Group_NAME ";
		String inout = "IF_ID";
		long differ = System.currentTimeMillis()-sTime;
		long interval = eTime-sTime;
		boolean isVWDB = false;
		if(appINOUT.equalsIgnoreCase("ApplicationOUT"))
		{
			tName = "ApplicationOut";
		}
		else if(appINOUT.equalsIgnoreCase("DscpIN"))
                {
                        tName = "Conversation";
                        inout = "SRC_IF";
                        cName = "DscpGroupInfo.GROUP_NAME";
                        isApp = false;
                }
                else if(appINOUT.equalsIgnoreCase("DscpOUT"))
                {
                        tName = "Conversation";
                        inout = "DST_IF";
                        cName = "DscpGroupInfo.GROUP_NAME";
                        isApp = false;
                }
		String tablePeriod = getUtil().getTimeFrame(sTime,tName);
		String yaxisValue = "";
		Vector vector = new Vector();
		String nfr = null;
		LinkedHashMap tableNames = new LinkedHashMap();
		int appCount = appNameList.size();
		ArrayList arrDat= getUtil().getAppTable(differ,interval,sTime,eTime,tName,tablePeriod, index,false, isBuss,"false");
		tableNames =(LinkedHashMap) arrDat.get(0);
		if(tableNames==null || tableNames.isEmpty())return "0";
		tablePeriod = (String)arrDat.get(1);
		if(tablePeriod.equalsIgnoreCase("1Min"))
		{
			if(appINOUT.equalsIgnoreCase("ApplicationIN"))
			{
				inout="SRC_IF";
			}
			if(appINOUT.equalsIgnoreCase("ApplicationOUT"))
			{
				inout="DST_IF";
			}
		} 

		sb.append(tablePeriod);
		Iterator iter = tableNames.keySet().iterator();
		while(iter.hasNext())
		{	
			String tNam=(String)iter.next();
			int buildNo = Integer.parseInt((String)tableNames.get(tNam));
			// DSCP graphs only use tables of build 4010 or from build 6100 on
			if( buildNo == 4010 || buildNo >= 6100 || isApp ) {
				StringBuffer query = new StringBuffer();
				String tNa = tNam.toLowerCase();
				query.append("select  SUM(OCTETS) as n,COLTIME,COLA from ( ");
				query.append("select OCTETS,");
				if(tNa.startsWith("app")|| tNa.startsWith("con")) {
					query.append("COLLECTION_TIME as COLTIME,");
				}
				else if(tNa.indexOf("raw") != -1 && VWServiceUtil.isVWDB() ) 
				{
					isVWDB = true;
					query.append(" date_trunc('MINUTE',COLLECTION_TIME) as COLTIME, ");
				}
				else if(dbType.equals("postgres"))
				{
					query.append(" ceiling_minutes(COLLECTION_TIME,1)::timestamp as COLTIME,");
				}                         
				else if(dbType.equals("mssql"))
				{
					query.append("dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/1)*1,0)as COLTIME,");

				} 
				else
				{
					query.append("concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME,");
				}
				query.append(cName);
				query.append(" as COLA from ");
				query.append(tNam);
				if(isApp)
				{	
					query.append(",ApplicationNames");
					query.append(",AppGroupInfo,AppGroupMap where ");
					query.append("ApplicationNames.APP_ID = ");
					query.append(tNam);
					query.append(".APP_ID and  ApplicationNames.APP_NAME=");
					query.append("AppGroupMap.APP_NAME and AppGroupMap.GROUP_ID=AppGroupInfo.GROUP_ID");
				}
				else
				{
					if (isVWDB) {
						query.append(",DscpGroupInfo,DscpGroupMap where TOS/4=DscpGroupMap.CODE_POINTS and DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID ");
					} else {
						query.append(",DscpGroupInfo,DscpGroupMap where "+dscpQueryCrit+"=DscpGroupMap.CODE_POINTS and DscpGroupMap.GROUP_ID=DscpGroupInfo.GROUP_ID ");
					}
				}
				query.append(" and ");
				if(isBuss)
				{
					query.append(inout);
					query.append(getHandle().getQueryForBussView(Integer.parseInt(index)));
				}
				else
				{
					query.append(inout);
					query.append(" = '");
					query.append(quoteValue(index, isVWDB));
					query.append("' ");
				}
				if(appCount>0)
				{
					query.append(" and (");
					if (isVWDB) {
						query.append(cName).append(" in ( ");
						query.append("'").append(quoteValue((String)appNameList.get(0), isVWDB)).append("'");
						for(int kk=1;kk<appCount; kk++)
						{
							query.append(", '").append(quoteValue((String)appNameList.get(kk), isVWDB)).append("'");
						}
						query.append(") ");
					} else {
						query.append(cName).append(" = '").append(quoteValue((String)appNameList.get(0), isVWDB)).append("'");
						for(int kk=1;kk<appCount; kk++)
						{
							query.append(" OR ").append(cName).append(" = '").append(quoteValue((String)appNameList.get(kk), isVWDB)).append("'");
						}
					}
					query.append(") ");
				} 
				query.append(" and COLLECTION_TIME between '");
				query.append(getUtil().getTimeStamp(sTime));
				query.append("' and '");
				query.append(getUtil().getTimeStamp(eTime));
				query.append("' ");
				query.append(" ) AS appGrpIndGraph ");
				if (isVWDB) {
					query.append(" group by COLA, COLTIME ");
				} else {
					query.append(" group by COLA, COLTIME "+NetFlowUtil.orderByParam+" ");
				}
				nfLogger.finer("The query for getting Application Group Graph ::: "+query.toString());
				vector.add(query.toString());
			}
		}
		double appMax = 1 ;
		try{
			Iterator iterr = tableNames.keySet().iterator();
			while(iterr.hasNext())
			{	
				nfr=(String)iterr.next();
			}
			appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector,dataset,appINOUT,isVWDB,"false");
			if( nfr != null && nfr.startsWith("TempRaw")) dropTempRaw(nfr,isVWDB);
		}catch(Exception sql){
			if( nfr != null && nfr.startsWith("TempRaw")) dropTempRaw(nfr,isVWDB);
		}
		yaxisValue = normalizeAppData(dataset,graphOption, speed, tablePeriod ,appMax);
		return yaxisValue;
	}
}
