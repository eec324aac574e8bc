package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import org.jfree.data.time.TimeTableXYDataset;

public class GenerateQuery
{
	private static String dbType = System.getProperty("dbType");

	public static double oneMinDiv = 1;

	/**
	 * This Method Is Used To Get The Schedule Values For Custom Traffic
	 * @param fromTime
	 * @param toTime
	 * @param index Interface Index
	 * @param dataset Time Table XY Dataset Object
	 * @param graphOption Graph Option ( which one to be shown (%, bits/sec, bytes) )
	 * @param speed Interface Speed
	 * @param isIPGroup(for IP group)
	 * @return IN and Out Hash
	 */
	public Hashtable getSchedule_CustomTraffic(long fromTime,long toTime, String index , TimeTableXYDataset dataset, String graphOption, long speed,boolean isIPGroup, int pageCount,ArrayList cri,String logicOp,boolean queryFlag, int stH , int edH, String timeZone)throws Exception{

		Hashtable whole = new Hashtable();
		LinkedHashMap tables=new LinkedHashMap();
		String ipSrc="";
		String tableName="Conversation";//CONVERSATION
		String tableToQuery=null;
		String tablePeriod="";

		long timediff=toTime-fromTime;
		ArrayList divArray=getUtil().getDivisor(timediff);

		String highPri="";
		String granularity=(String)divArray.get(0);
		long divisor=((Long)divArray.get(1)).longValue();

		String [] inOut = {"IN","OUT"};
		Vector temp=new Vector();

		long divideVal=1;
		boolean cutOff=false;
		long outSpeed=speed;
		boolean isVWDB = false;

		// The key must parse as an int. This runs before the try, so a non-numeric index throws to
		// the caller instead of returning an empty table.
		if (NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index)))
		{
				outSpeed = ((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(index))).longValue();
		}
		
		try{
				
			tablePeriod=getUtil().getTimeFrame(fromTime,tableName); 
			
			long differ=System.currentTimeMillis()-fromTime;
			long interval=toTime-fromTime;
			Vector intVect=new Vector();
			intVect.add(index);
			ArrayList arrDat = getUtil().getConversationTables(tablePeriod,intVect,fromTime,toTime,differ,interval,isIPGroup,false,"false");
			
			if (arrDat != null && !arrDat.isEmpty())
			{
				tables = (LinkedHashMap) arrDat.get(0);
				tablePeriod = (String) arrDat.get(1);	
			}
			
			if(tables==null || tables.size()==0) {
				return whole;
			}
			whole.put("datapoints",tablePeriod);

			int colNumber=8;
			highPri = NetFlowUtil.highPriority;
		
			highPri = " "+highPri+" sum(OCTETS) as n, COLLECTION_TIME as COLTIME from ";
			// Default is one row per ten minutes (one hour gives 6). The branches below replace it
			// according to how far fromTime lies in the past: one day, 8, 32 and 92 days.
			int rowCount=  (int) (timediff/600000);
			if (differ <= 86400000L )
			{
				rowCount= getRowCount(fromTime,toTime,stH,edH,60000L,60);
			}
			else if(differ <= 691200000L )
			{
				if (timediff <= 86400000L)
				{
					rowCount= getRowCount(fromTime,toTime,stH,edH,3600000L,60);
				}
				else{		
					rowCount = getRowCount(fromTime,toTime,stH,edH,3600000L,1);
				}
			}			
			else if(differ <= 2764800000L )
			{	
				if (timediff <= 86400000L)
			    {		
					rowCount = getRowCount(fromTime,toTime,stH,edH,3600000L,60);
				}
				else{
					rowCount = getRowCount(fromTime,toTime,stH,edH,3600000L,1);
				}
			}
			else if(differ <= 7948800000L )
			{	
				// One row per day. The branch below uses one row per week (604800000 ms).
				rowCount = (int) (timediff/86400000L);
			}
			else{
				if (timediff <= 86400000L)
			    {		
					rowCount = getRowCount(fromTime,toTime,stH,edH,60000L,60);
		 		}
		 		else{
		 			rowCount = (int) (timediff/604800000L);
		 		}
			}
			// Each direction is queried under its plain name, and only renamed to
			// "TrafficIN"/"TrafficOUT" after its query has run.
			for(int i=0;i < inOut.length;i++) {
		 		StringBuffer query = new StringBuffer();
		 		Hashtable wholeHash = new Hashtable();
		 		String tempTable="tempTable"+i+System.currentTimeMillis();
		 		int counter=0;
		 		Iterator iter=tables.keySet().iterator();
		 		Vector queryGen=new Vector();
		 			// This is reset for each direction. A raw-table select chosen below stays in
		 			// effect for the rest of the tables in that direction.
		 			highPri = "sum(OCTETS) as n, COLLECTION_TIME as COLTIME, min(OCTETS) as COLA, max(OCTETS) as COLB from ";		 			
		 			
		 		// OUT is scaled by outSpeed. The original speed is restored at the end of each
		 		// pass, so normalizeData gets the caller's speed.
		 		long tempSpeed = speed;
		 		if(i==1)
		 			speed = outSpeed;
		 	
		 		// Several tables are merged with UNION ALL into a MySQL temporary table or a view,
		 		// then grouped by COLTIME. A single table is queried directly.
		 		if(tables.size()>1) {
		 			if(dbType.equals("mysql"))
		 				query .append("create temporary  table "+tempTable+" as (");	
		 			else
		 				query .append(" CREATE VIEW "+tempTable+" AS ( ");
		 		}
		 
		 		String tNa="";
		 		while(iter.hasNext()){
		 			String tNames=(String)iter.next();
		 			tNa = tNames.toLowerCase();
		 			if(counter>=1){
			 			query.append(" UNION ALL ( ");
		 			}
		 			
		 			// Raw one-minute rows are bucketed into divisor-minute slots. In the MSSQL and
		 			// MySQL forms, a divisor of 5 puts 10:07 into the 10:05 slot.
		 			if(tNa.indexOf("raw")!=-1 && tablePeriod.equalsIgnoreCase("1Min")) {
		 				if ( VWServiceUtil.isVWDB() )
		 				{
		 					isVWDB = true;
		 				}
		 				setOneMinDiv(tablePeriod);
		 				if(dbType.equals("postgres")){
		 				  if(divisor==60)
		 					highPri="SUM(n) as n,COLTIME from (select OCTETS as n,date_trunc('hour',COLLECTION_TIME) as COLTIME from ";
		 				  else
		 					highPri="SUM(n) as n,COLTIME from (select OCTETS as n,ceiling_minutes(COLLECTION_TIME,"+divisor+")::timestamp as COLTIME from ";
		 				}
		 				else if(dbType.equals("mssql")) 
		 				{
		 				    highPri = " SUM(n) as n,COLTIME from (select OCTETS as n,dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) as COLTIME  from ";
		 				}
		 				else
		 				{
		 					highPri = " HIGH_PRIORITY sum(OCTETS) as n, concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) as COLTIME from ";
		 				}
		 			}
		 			Integer.parseInt((String)tables.get(tNames));	
		 			queryGen=isVWDB?VWGenerateQueryHandler.getInstance().generateScheduleQuery(fromTime,toTime,inOut[i],index,isIPGroup,tNames,highPri,cri,logicOp,queryFlag,stH,edH,timeZone):getHandle().generateScheduleQuery(fromTime,toTime,inOut[i],index,isIPGroup,tNames,highPri,cri,logicOp,queryFlag,stH,edH,timeZone);
		 			if(queryGen!=null)
		 				query.append((String)queryGen.get(0));
		 			if(tables.size()>1)
		 				query.append(" ) ");
		 			counter++;
		 		}
		 		if(tables.size()==1){
		 			query.append(" order by COLTIME ");
			 		Vector queryGen1 = new Vector();
			 		queryGen1.add(query.toString());

			 		wholeHash=DBQueryUtil.getInstance().executeGraphQuery(inOut[i],queryGen1,dataset,tablePeriod,null,cutOff,toTime,isVWDB,stH,edH);
		 		}
		 		else if(tables.size()>1){
		 			String returnQuery="";
		 			DBQueryUtil.getInstance().executeUpdate(query.toString());
		 			returnQuery = "select sum(n) as n, COLTIME, MIN(COLA) as COLA, MIN(COLB) as COLB from "+tempTable+" group by COLTIME order by COLTIME";
		 		    Vector queryGen1 = new Vector();
		 		    queryGen1.add(returnQuery);
		 			wholeHash=DBQueryUtil.getInstance().executeGraphQuery(inOut[i],queryGen1,dataset,tablePeriod,null,cutOff,toTime,stH,edH);

		 		}
		 		inOut[i] = "Traffic"+inOut[i];
		 		whole.put(inOut[i]+"MinBits",wholeHash.get("min"));
				whole.put(inOut[i]+"MaxBits",wholeHash.get("max"));
				whole.put(inOut[i]+"DoubleTotal",wholeHash.get("total"));
				whole.put(inOut[i]+"Peak",getUtil().getKiloMegaBytes(((Double)wholeHash.get("max")).doubleValue()));
				whole.put(inOut[i]+"Min",getUtil().getKiloMegaBytes(((Double)wholeHash.get("min")).doubleValue()));
				double totalOc = ((Double)wholeHash.get("total")).doubleValue();
				// This divides by the expected row count, not the rows returned, so missing
				// intervals count as zero. For example, 600 over 6 rows gives 100. A rowCount of
				// zero gives an infinite or NaN average.
				double avg=totalOc/rowCount;
				LinkedHashMap dataHash = (LinkedHashMap) wholeHash.get("data");
				double standrdDeviation = getSD(dataHash,avg);
				// Like the average, this divides by rowCount.
				standrdDeviation = Math.sqrt(standrdDeviation/rowCount);
				whole.put(inOut[i]+"standrdDeviation",new Double(standrdDeviation));
				String yAxis=(String)wholeHash.get("yaxis");
				whole.put("yaxis",yAxis);
				whole.put(inOut[i]+"Data",(LinkedHashMap)wholeHash.get("data"));
				
				if(graphOption.equalsIgnoreCase("percentage")) {
					DecimalFormat twoDigit = new DecimalFormat("0.00");
					divideVal = getDivideValue(graphOption,tablePeriod,speed);
					// This is 60 * speed / 80. Peak % = bytes per minute * 8 bits / 60 s / speed *
					// 100. With speed 100000000 the divisor is 75000000, so a 7500000-byte peak
					// shows 10.00%. Integer division makes it 0 when speed is below 80.
					long oneMinDivValue =60 * speed * 10/800;
					double peakVal = (double)((Double)wholeHash.get("max")).doubleValue()*10/oneMinDivValue;//to get speed in all cases
					double average =(double)(avg*oneMinDiv)/divideVal;
					double minimum =(double)((Double)wholeHash.get("min")).doubleValue()*10/oneMinDivValue;
                    whole.put(inOut[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					// A zero peak means there is no traffic, so dashes are shown instead of
					// percentages.
					if(peakVal != 0) {
						whole.put(inOut[i]+"Peak",twoDigit.format(peakVal)+"%");
						whole.put(inOut[i]+"Avg",twoDigit.format(average)+"%");
						whole.put(inOut[i]+"Min",twoDigit.format(minimum)+"%");
					}
					else {
						whole.put(inOut[i]+"Peak","-");
						whole.put(inOut[i]+"Avg","-");
						whole.put(inOut[i]+"Min","-");
					}
				}
				else if(graphOption.equalsIgnoreCase("speed")) {
					divideVal = getDivideValue(graphOption,tablePeriod,speed);
					whole.put(inOut[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					whole.put(inOut[i]+"Peak",getUtil().getKiloMegaBytesPS((((Double)wholeHash.get("max"))*oneMinDiv)/divideVal));
					whole.put(inOut[i]+"Avg",getUtil().getKiloMegaBytesPS((avg*oneMinDiv)/divideVal));
					whole.put(inOut[i]+"Min",getUtil().getKiloMegaBytesPS((((Double)wholeHash.get("min"))*oneMinDiv)/divideVal));
				}
				else if(graphOption.equalsIgnoreCase("volume")) {
					whole.put(inOut[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					whole.put(inOut[i]+"Peak",getUtil().getKiloMegaBytes(((Double)wholeHash.get("max")).doubleValue()));
					whole.put(inOut[i]+"Avg",getUtil().getKiloMegaBytes(avg));
					whole.put(inOut[i]+"Min",getUtil().getKiloMegaBytes(((Double)wholeHash.get("min")).doubleValue()));
				}
				speed = tempSpeed;
				if(tables.size()>1){
					dropTempRaw(tempTable);
		 		}
	 		} //End of for loop
	 		// The tables map holds at least one entry, because an empty map returned earlier. Only
	 		// the first name is checked for a TempRaw table.
	 		Iterator iter1=tables.keySet().iterator();
	 		String tNames=(String)iter1.next();
			if(tNames!=null && tNames.startsWith("TempRaw")) {
				dropTempRaw(tNames,isVWDB);
			}
			normalizeData(whole,dataset,graphOption,speed,tablePeriod,rowCount,outSpeed);
  		}
		catch(Throwable t){
			t.printStackTrace();
		}
		return whole;
	}

}
