package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class IpslaQueryGenerator
{
	String ipsla1 = concat("ProbeGroup.PROBE_ID","IPSLA_ECHO_","_1");
	String ipsla2 = concat("ProbeGroup.PROBE_ID","IPSLA_ECHO_","_2");
	String ipsla3 = concat("ProbeGroup.PROBE_ID","IPSLA_ECHO_","_3"); 

	String voip1 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_1");
	String voip2 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_2");
	String voip3 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_3");
	String voip4 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_4");
	String voip5 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_5");
	String voip6 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_6");
	String voip7 = concat("ProbeGroup.PROBE_ID","IPSLA_VOIP_","_7");

	String echo1 = concat("ProbeGroup.PROBE_ID","IPSLA_","_1");
	String echo2 = concat("ProbeGroup.PROBE_ID","IPSLA_","_2");
	String echo3 = concat("ProbeGroup.PROBE_ID","IPSLA_","_3");

	private static String roundFunc = "";
	
	public String getAllEchoProbeDetailsQry(HttpServletRequest request)
	{	
		TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String totalStatsTable  = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		String qry = "select MIN(Collector.COLLECTORNAME)" +  " as COLLECTORNAME " +" , MIN("+totalStatsTable+".COLLECTIONTIME)"+" as COLLECTIONTIME,"
					
					+ "MIN(RISING_RTT) as RISING_RTT,"
					+ "MIN(FALLING_RTT) as FALLING_RTT,"
					+ "MIN(ProbeGroup.PROBEGROUP_ID) as PROBEGROUP_ID,"
					+ "ProbeGroup.PROBE_ID,"
								+ "(ROUND(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)"+roundFunc+",1)) as availability,"
					+ "ROUND((100*SUM(TOTALOVERTHRESHOLD)/SUM(TOTALATTEMPTS))"+roundFunc+",1)" + " as OVERTHRESHOLDPERC,"
					
					+ "AVG(AVERAGE) as AVERAGE,"
					+ "MAX(MAXLATENCY) as MAXLATENCY,"
					+ "MIN(MINLATENCY) as MINLATENCY"
					+
					" from ProbeGroup "+
					
					"join " + rttTable + " on " + rttTable +
					".PROBE_ID=ProbeGroup.PROBE_ID" +
					" join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID" +
					
					" join "+ totalStatsTable+" on "+totalStatsTable+
					".COLLECTIONTIME="+rttTable+".COLLECTIONTIME and "+totalStatsTable+".PROBE_ID="+
					rttTable+".PROBE_ID" +
					
					" left join ThresholdValues on ProbeGroup.PROBEGROUP_ID=ThresholdValues.PROBEGROUP_ID "+ 
					" left join NetFlow_Router on "+concat("ProbeGroup.PROBE_ID","IpSla_",null)+"=NetFlow_Router.ROUTER_DISPLAYNAME"
					+" where "+totalStatsTable+".COLLECTIONTIME>="+
					"'"+stTime+"' and "+totalStatsTable+".COLLECTIONTIME<="+"'"+endTime+"' group by ProbeGroup.PROBE_ID;"; 
		
		return qry;
	}
        public String getDailyEchoProbeDetailQry(HttpServletRequest request, String probeId, String probeGrpID)
	{	
		String rttTable = "";
		String totalStatsTable = "";
                String qry = "";
                String ProbeId = sqlLiteral(probeId);
                String probeGrpIdLiteral = sqlLiteral(probeGrpID);
                String hour = "";
		String day = "";
                TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
                String timeZone =(String)request.getSession().getAttribute("userTimeZone");
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeZone(TimeZone.getTimeZone(timeZone));
                cal1.setTimeInMillis(stTime.getTime());
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeZone(TimeZone.getTimeZone(timeZone));
                cal2.setTimeInMillis(endTime.getTime());
                long s = cal1.getTimeInMillis();
                long e = cal2.getTimeInMillis();
		rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		totalStatsTable  = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		int tzOffset = TimeZoneUtil.getTZOffset(timeZone);
                String colName = rttTable + "." + "COLLECTIONTIME";
		hour = TimeZoneUtil.getDatePartQuery(2,colName,NetFlowUtil.dbType,tzOffset);
		day = TimeZoneUtil.getDatePartQuery(3,colName,NetFlowUtil.dbType,tzOffset);
                // ranges longer than six days are grouped per day, shorter ones per hour
                long sixDays =  6 * 24 * 3600 * 1000;
                if(e - s > sixDays){
                qry = "select "+ day + " as DATE "
					+
					",  MIN(RISING_RTT) as RISING_RTT, "
					+ "MIN(FALLING_RTT) as FALLING_RTT , "
					+ "AVG(AVERAGE) as AVGRTT , "
					+ "MAX(MAXLATENCY) as MAX_RTT , "
					+ "MIN(MINLATENCY) as MIN_RTT, "
					+ "(ROUND(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)"+ roundFunc +",1)) as availability  from "+
					rttTable +
					
					" join " + totalStatsTable +
					
					" on "+ totalStatsTable + ".PROBE_ID="+ProbeId+" left join ThresholdValues " +
					"on ThresholdValues.PROBEGROUP_ID=" +probeGrpIdLiteral +
					" where "+ rttTable + ".PROBE_ID ="+ProbeId+" and "+ rttTable+".COLLECTIONTIME>='"+stTime+"' and  "+
					rttTable+".COLLECTIONTIME<='"+endTime+"' " +
					"group by " + day;
                }else{
				qry = "select "+ hour + " as HOUR "
					+
					",  MIN(RISING_RTT) as RISING_RTT, "
					+ "MIN(FALLING_RTT) as FALLING_RTT , "
					+ "AVG(AVERAGE) as AVGRTT , "
					+ "MAX(MAXLATENCY) as MAX_RTT , "
					+ "MIN(MINLATENCY) as MIN_RTT,"
					+ "(ROUND(100*SUM(TOTALCOMPLETIONS)/SUM(TOTALATTEMPTS)"+ roundFunc +",1)) as availability  from "+
					rttTable +
					
					" join " + totalStatsTable +
					
					" on "+ totalStatsTable + ".PROBE_ID="+ProbeId+" left join ThresholdValues " +
					"on ThresholdValues.PROBEGROUP_ID=" +probeGrpIdLiteral +
					" where "+ rttTable + ".PROBE_ID ="+ProbeId+" and "+ rttTable+".COLLECTIONTIME>='"+stTime+"' and  "+
					rttTable+".COLLECTIONTIME<='"+endTime+"' " +
					"group by " + hour;
                }
		
		return qry;
	}

	private static String sqlLiteral(String value)
	{
		if (value == null)
		{
			return "null";
		}
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}

	public String populateRecentIpslaAlarmsQry(String probeType,String size)
	{
		String limitPrefix = getLimitPrefix(size);
		String limitSuffix = getLimitSuffix(size);
		
		String qry = "select "+limitPrefix+" TARGETNAME"
					 +",SEVERITY" + ",ENTITY" +",MODTIME" + ",MMESSAGE" +",SOURCE" + ",DISPLAYNAME"+ " from ProbeGroup left join Collector" +
							" on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID" +
							" left join Alert on ("+ipsla3+"=Alert.ENTITY or  "+ipsla2+"=Alert.ENTITY or "+ipsla1+"=Alert.ENTITY or " +echo1+
							"=Alert.ENTITY or "+echo2+"=Alert.ENTITY or "+echo3+"=Alert.ENTITY ) join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID "+
							"where entity like 'IPSLA_%' and COLLECTORTYPE='"+probeType+"' and "+
                                                        "ALARMCODE like 'IpslaTrap_%' and SEVERITY not like '5' order by id desc "+limitSuffix+";"; 
		
	   if(probeType.equals("VoipJitter"))
	   {
		        qry = "select "+limitPrefix+" TARGETNAME"
				 +",SEVERITY" + ",ENTITY" +",MODTIME" + ",MMESSAGE" +",SOURCE" + ",DISPLAYNAME"+ " from ProbeGroup left join Collector" +
				" on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID" +
				" left join Alert on ("+voip3+"=Alert.ENTITY or  "+voip2+"=Alert.ENTITY or "+voip1+"=Alert.ENTITY or " +voip4+
				"=Alert.ENTITY or "+voip5+"=Alert.ENTITY or "+voip6+"=Alert.ENTITY or "+voip7+
				"=Alert.ENTITY) join Target on Target.TARGET_ID=ProbeGroup.TARGET_ID "+
				"where entity like 'IPSLA_%' and COLLECTORTYPE='"+probeType+"' and "+
                                "ALARMCODE like 'IpslaTrap_%' and SEVERITY not like '5' order by id desc "+limitSuffix+";"; 
			
	   }
		
		return qry;
	}	
	public String getTableEmptyCheck(String tableName){
		String query = "select * from " + tableName + " limit 1;" ;
		return query;
	}
	
	public String getTop10ThresholdViolation(TimeObject timeObj)
	{
		return getTopCallPathsBySLA(timeObj,7);
	}
	
	public String getTopCallPathsBySLA(TimeObject timeObj, int limit)
	{
		return getTopCallPathsBySLA(timeObj,limit,null);
	}
	
	public String getTopCallPathsBySLA(TimeObject timeObj, int limit, String srcName)
	{

		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		
		String totalStatsTable= DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String rttTable= DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		String whereClause = (srcName != null)?"NetFlow_Router.ROUTER_DISPLAYNAME='" + srcName.replace("'", "''") + "' and ":"";
		
		String qry = "select "+getLimitPrefix(limit)+ " MIN(Collector.COLLECTORNAME)" +  " as COLLECTORNAME " + " , MIN(NetFlow_Router.ROUTER_DISPLAYNAME)"+ " as DISPLAYNAME," +
		"MIN(NetFlow_Router.ROUTER_DISPLAYNAME)"+ " as SOURCENAME,"+
		"MIN(COLLECTORNAME)"+ " AS COLLECTORNAME,ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1)"+ " as AVERAGE,"+
		"MIN("+ totalStatsTable+".COLLECTIONTIME)"+ " as COLLECTIONTIME,MIN("+totalStatsTable+".PROBE_ID)"+ " as PROBE_ID,"+ "MIN(Collector.COLLECTORNAME)"  +" as LINKNAME,MIN(TARGETNAME)" +" as TARGETNAME,"+
		"ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",1)"+
		" as OVERTHRESHOLDPERC,case when ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",1)>0 then '"+"3"+"' else case when ROUND((100*(SUM(TOTALOVERTHRESHOLD))/SUM(TOTALATTEMPTS))"+roundFunc+",1)=0 then '"+"1"+"' end end as Status from Source "
		+ "JOIN "
		+ "Collector on Collector.SOURCE_ID = Source.SOURCE_ID "
		+ "JOIN "
		+ "NetFlow_Router ON NetFlow_Router.ROUTER_ID =Source.SRC_ROUTER_ID "
		+ "JOIN "
		+ "ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID "
		+ "LEFT JOIN "
		+ "Target on (ProbeGroup.TARGET_ID = Target.TARGET_ID ) JOIN "
		+ totalStatsTable
		+ " on (ProbeGroup.PROBE_ID = "+totalStatsTable+".PROBE_ID ) join "
		+ rttTable
		+ " on ("+rttTable+".PROBE_ID = "+totalStatsTable+".PROBE_ID and "+rttTable+".COLLECTIONTIME = "+totalStatsTable+
		".COLLECTIONTIME) " +
				"JOIN CollectorType on "+
                                "CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID " +
				"WHERE "
				+ whereClause + " "
				+ totalStatsTable + ".COLLECTIONTIME >= '" +stTime+ "' AND "
				+ totalStatsTable + ".COLLECTIONTIME <= '" +endTime+ "' AND "
                                + "CollectorType.COLLECTORTYPE='Echo' "
		+ "GROUP BY ProbeGroup.PROBE_ID ORDER BY OVERTHRESHOLDPERC DESC "+getLimitSuffix(limit)+";";
		
		return qry;
	}

	
	public String getTop10NotReachableDevices(TimeObject timeObj)
	{
		return getTop10NotReachableDevices(timeObj,null);
	}
	
	public String getTop10NotReachableDevices(TimeObject timeObj, String srcName)
	{
		Timestamp stTime = timeObj.startTime;
		Timestamp endTime = timeObj.endTime;
		String whereClause = getSrcWhereClause(srcName);
		
		String totalStatsTable =  DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
		String timeIntervalCriteria = "WHERE " +
			whereClause +
			" ("+totalStatsTable+".COLLECTIONTIME >= '"+stTime+"') AND ("+totalStatsTable+".COLLECTIONTIME <= '"+endTime+"')"
			+" and "+totalStatsTable+".TOTALATTEMPTS != "+totalStatsTable+".TOTALCOMPLETIONS and COLLECTORTYPE='Echo'";
			
		String groupByCond = " GROUP BY ProbeId.PROBE_ID,Target.TARGETNAME";
		String querySuffix = " order by Availability asc "+getLimitSuffix(10)+";";
		
		String query = "SELECT "+ getLimitPrefix(10) + " MIN(Target.TARGETNAME) as TARGETNAME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) AS DISPLAYNAME,MIN(COLLECTORNAME) as COLLECTORNAME,ProbeId.PROBE_ID as PROBE_ID,ROUND(1.0*(100*SUM("
		+totalStatsTable+".TOTALCOMPLETIONS)/SUM("+totalStatsTable+".TOTALATTEMPTS))"+roundFunc+",2) AS Availability,ROUND(1.0*(100*SUM("+totalStatsTable+
		".TOTALERRORS)) / SUM("+totalStatsTable+".TOTALATTEMPTS)"+roundFunc+",2) AS Errors FROM Source "
                     + "JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID "
                     + "JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID =Source.SRC_ROUTER_ID "
                     + "JOIN ProbeGroup ON ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID "
		+ "JOIN CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID "
		+ "JOIN ProbeId ON ProbeGroup.PROBE_ID = ProbeId.PROBE_ID "
		+ "JOIN IpEcho ON ProbeId.PROBE_ID = IpEcho.PROBE_ID JOIN Target ON IpEcho.TARGET_ID = Target.TARGET_ID "+
		"JOIN "+totalStatsTable+" ON "+totalStatsTable+".PROBE_ID = ProbeId.PROBE_ID ";
                     
		query += timeIntervalCriteria + groupByCond + querySuffix;
		return  query;
	 }

	public String getTop10RttDevices(TimeObject timeobject) {
		return getTopCallPathsByRTT(timeobject,7,null);
	}
	
	public String getTopCallPathsByAlert(TimeObject timeobject, int limit)
	{
		return getTopCallPathsByAlert(timeobject,limit,null);
	}
	
	public String getTopCallPathsByAlert(TimeObject timeobject, int limit, String srcName)
	{
		Timestamp stTime = timeobject.startTime;
		Timestamp endTime = timeobject.endTime;
		
		String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime, endTime);
		String whereClause = (srcName != null)?"NetFlow_Router.ROUTER_DISPLAYNAME='" + srcName.replace("'", "''") + "' and ":"";
		
		String qry = "select "+getLimitPrefix(limit)+ " MIN(Collector.COLLECTORNAME)" +  " as COLLECTORNAME "  
		+ " , MIN(COLLECTIONTIME)" + " as COLLECTIONTIME,"+ "MIN("+rttTable+".PROBE_ID)" + " as PROBE_ID,"+ 
                "MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,"+ "MIN(TARGETNAME)"+" as TARGETNAME,"+ 
		"MAX(MAXLATENCY) as MAXLATENCY,"+ "ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1)" +" as AVERAGE,"+ "MIN(MINLATENCY)" +" as MINLATENCY,"+ 
		"MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT,"+
		"case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) >= MIN(ThresholdValues.RISING_RTT) then '"+"3"+"' else case when "+
		" ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) > MIN(ThresholdValues.FALLING_RTT) then '"+"2"+"' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) <= MIN(ThresholdValues.FALLING_RTT) then '"+"1" + "' end end end as status from " +
		"Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID" +
		" JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN "+
		"ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID " +
		" LEFT JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) LEFT JOIN Target on "+
		"(IpEcho.TARGET_ID = Target.TARGET_ID ) LEFT JOIN "+ rttTable + " on (IpEcho.PROBE_ID = "+rttTable+
		".PROBE_ID ) JOIN CollectorType on " +
                "CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID " +
		"WHERE "+ whereClause + " COLLECTIONTIME >= '" +stTime+ "' AND COLLECTIONTIME <= '" +endTime+ "' AND "+
                "CollectorType.COLLECTORTYPE='Echo' " +
		"GROUP BY ProbeGroup.PROBE_ID ORDER BY status DESC " +getLimitSuffix(limit)+";";

		return qry;
	}
 

	public String getTopCallPathsByRTT(TimeObject timeobject, int limit)
	{
		return getTopCallPathsByRTT(timeobject,limit,null);
	}
	
}
