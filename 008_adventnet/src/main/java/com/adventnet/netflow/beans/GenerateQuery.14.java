package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

public class GenerateQuery {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private static String dbType =System.getProperty("dbType");
	public static double oneMinDiv = 1;

	/**
	 * Builds per-direction traffic statistics for the troubleshooting graph: an IN pass, then an
	 * OUT pass over the same range. It returns an empty table when no raw table can be obtained,
	 * and whatever has been gathered so far if a graph query throws SQLException.
	 */
	public Hashtable getTroubleShootTraffic( long sTime , long eTime , java.util.Vector interfaces, String logicOp , ArrayList crit,int count, int sortOrder , int pageCount,String groupBy ,long timeStamp , TimeTableXYDataset dataset , String graphOption ,long speed,int thresholdID,boolean isBuss) throws NetFlowClientException
	{
		Hashtable whole=new Hashtable();
		LinkedHashMap tables=new LinkedHashMap();
		// Paging offset, zero-based: page 3 with count 10 gives startRow 20. The count after it is
		// passed as endRow, one more than count.
		int startRow=(pageCount-1)*count;
		int endRow=count+1;
		String nfr=null;
		String nfrs[] =null;
		String nts[]=null;
		boolean isVWDB=VWServiceUtil.isVWDB();

			String tempTypes[]={"IN","OUT"};
			boolean cutOff = false;
        long outSpeed=speed;

        // a single interface may have its own outbound speed
        if(!isBuss  && interfaces.size()==1)
        {
            String index=(String)interfaces.get(0);
            if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index)))
            {
                outSpeed=((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(index)));
            }
        }

            if(isVWDB)
            {
              // The end time is pushed out by one minute (60000 ms); every generated query below
              // gets the same extension.
              nfrs = getVWTrShootCurrentTrafficRaw(interfaces,sTime,eTime+60000,groupBy,tempTypes,logicOp,crit, thresholdID,graphOption,isBuss);
              if(nfrs==null){

                     return whole;
                 }

                // The value is parsed later as the build number passed to the query generators.
                tables.put(nfrs,"4010");

                nfLogger.finer("nfrs : " + nfrs);

            }
            else{
       
            if(isBuss){
                nfr=getCurrentNetFlowRaw(getHandle().getBusinessViewListVector(interfaces),sTime,eTime);
      
            }
            else
            nfr=getCurrentNetFlowRaw(interfaces,sTime,eTime);
           if(nfr==null){

                return whole;
            }

            tables.put(nfr,"4010");
            }
            
			if(tables == null || tables.size()==0){

				return null;
			}
			 long timediff=eTime-sTime;
             LinkedHashMap timeMap=new LinkedHashMap();
             long divideVal=1;
             long divisor=1;
             String tablePeriod="";
			// Wider ranges get coarser buckets. 21700000 ms is just over 6 h, 43300000 just over
			// 12 h, 93600000 is 26 h, 187200000 is 52 h and 691200000 is 8 days; anything longer
			// is bucketed hourly.
			if(timediff <=(21700000)) {
				tablePeriod="1Min";
                divisor=1;
			}else if(timediff <=(43300000)){
				tablePeriod ="2Min";
                divisor=2;
			}else if(timediff <=(93600000)){
				tablePeriod ="5Min";
                divisor=5;
			}else if(timediff <=(187200000)){
				tablePeriod ="10Min";
                divisor=10;
			}else if(timediff <=(691200000)){
				tablePeriod ="30Min";
                divisor=30;
			}else
			{
				tablePeriod ="Hourly";
                divisor=60;
			}
            whole.put("datapoints",tablePeriod);
			// Expected bucket count, counting both ends. A 6 h range at 1Min gives 21600000/60000
			// + 1 = 361. Average and deviation divide by this, so buckets absent from the data act
			// as zeros.
			long rowCount=timediff / (divisor*60*1000);
                                    rowCount=rowCount+1;
			// oneMinDiv is static and is read by the speed and percentage math below, so it must
			// be set before the loop.
			setOneMinDiv(tablePeriod);
			Iterator tableIter = tables.keySet().iterator();
			int counter=0;
			String highPri="";

			// select clause that buckets the samples by the divisor, per database type
			if( graphOption.equalsIgnoreCase("Packets") )
            {
               // dbType comes from a system property; if it is unset, this call throws
               // NullPointerException.
               if(dbType.equals("postgres"))
               {
                   // An hourly period truncates to the hour; other periods go through
                   // ceiling_minutes with the divisor.
                   if(divisor == 60)
                    highPri ="SUM(n) as n,COLTIME from (select PACKETS as n,date_trunc('hour',COLLECTION_TIME) as COLTIME ";
                   else
                    highPri ="SUM(n) as n,COLTIME from (select PACKETS as n,ceiling_minutes(COLLECTION_TIME,"+divisor+")::timestamp as COLTIME ";
               }
			    else if(dbType.equals("mssql")){
                
                   // Floors each timestamp to a multiple of divisor minutes counted from the SQL
                   // Server zero date.
                   highPri=" SUM(n) as n,COLTIME from (select PACKETS as n,dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) as COLTIME ";
                }
			    else{

				// COLTIME is yyyyMMdd followed by HHmmss with minutes floored to the divisor. At
				// 10:37 with divisor 5, this is 100000 + floor(37/5)*5*100 = 103500.
				highPri=" HIGH_PRIORITY sum(PACKETS) as n, concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) as COLTIME from ";
            }
           }
			else {
                if(dbType.equals("postgres"))
                {
                  if(divisor == 60)
                    highPri ="SUM(n) as n,COLTIME from (select OCTETS as n,date_trunc('hour',COLLECTION_TIME) as COLTIME ";
                  else
                    highPri ="SUM(n) as n,COLTIME from (select OCTETS as n,ceiling_minutes(COLLECTION_TIME,"+divisor+")::timestamp as COLTIME ";
                }
                else if(dbType.equals("mssql")){

                   highPri=" SUM(n) as n,COLTIME from (select OCTETS as n,dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) as COLTIME  ";
               }
                else{

                    highPri=" HIGH_PRIORITY sum(OCTETS) as n, concat(date_format(COLLECTION_TIME, '%X%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) as COLTIME from ";
                }
                     }
			Hashtable wholeHash;
			String ddTable = null;
			int buildNo;
            if(!isVWDB){
                ddTable = (String)tableIter.next();
                buildNo = Integer.parseInt((String)tables.get(ddTable));
            }
            else{

                buildNo = Integer.parseInt("4010");

                // nts is indexed by direction, so a single view serves both IN and OUT.
                if(nfrs.length==1)
                {
                 
                 nts =new String[2];
                 nts[0]=nfrs[0];
                 nts[1]=nfrs[0];
                }
                else
                {
                    nts =nfrs;
                }
            }
			// Pass 0 is IN and pass 1 is OUT.
			for(int i=0;i< tempTypes.length;i++){
				if(tempTypes[i] == null)
											break;
				long sumOctets = 0;
				long peak = 0;
                long min = 0;
                // speed is swapped to outSpeed for the OUT pass and restored at the end of each
                // pass, so after the loop it holds the caller's value again.
                long tempSpeed=speed;
				long timtaken=System.currentTimeMillis();
                if(i==1)
                  speed=outSpeed;

              
				wholeHash=new Hashtable();
				Vector queryGen =new Vector();

				try{
				if(!isVWDB){
                queryGen = getHandle().generateCustomQuery( sTime,eTime+60000,interfaces,tempTypes[i] , logicOp,crit, startRow,endRow,false,sortOrder,ddTable, buildNo, highPri,groupBy,true,null, isBuss,null,false,thresholdID, null,null);
					queryGen.remove(1);
                }
				else{
					queryGen =VWGenerateQueryHandler.getInstance().generateVWCustomTrafficQuery( sTime,eTime+60000,interfaces,tempTypes[i] , logicOp,crit, startRow,endRow,false,sortOrder,nts[i], buildNo, highPri,groupBy,true,null, isBuss,null,false,thresholdID, null,null,graphOption,divisor);
				
                				}

                }
                catch(NetFlowClientException clientEx)
                {
                    throw clientEx;
                }

				nfLogger.finer("The getTroubleShootTraffic is "+queryGen.get(0));

				try{

					wholeHash = DBQueryUtil.getInstance().executeGraphQuery(tempTypes[i],queryGen,dataset,"trouble",null,cutOff,eTime,isVWDB,0,0);

				}catch(SQLException sqlEx)
				{
					// Temporary raw tables and views are dropped before the early return. The view
					// loop stops at the first name not prefixed TempRaw.
					if(!isVWDB)
					{
						if(nfr != null && nfr.startsWith("TempRaw"))
							dropTempRaw(nfr);
					}
					else
					{
						if(nts != null)
						{
							for(int tr=0;tr< nts.length;tr++)
							{
								if(nts[tr].startsWith("TempRaw"))
									VWGenerateQueryHandler.vwDrop("view",nts[tr]);
								else
									break;
							}
						}
					}
					System.out.println("Caught Exception in sqlexception --> Analyzing Time period");
					return whole;
				}catch(Exception e)
				{
					e.printStackTrace();
				}

                timtaken=System.currentTimeMillis()-timtaken;

			    nfLogger.finer("TimeTaken to execute in milliseconds="+timtaken);
				// The direction is renamed in place, so every key below reads e.g.
				// "TrafficINPeak".
				tempTypes[i]="Traffic"+tempTypes[i];
				whole.put(tempTypes[i]+"MinBits",wholeHash.get("min"));
				whole.put(tempTypes[i]+"MaxBits",wholeHash.get("max"));
				whole.put(tempTypes[i]+"DoubleTotal",wholeHash.get("total"));
				// Peak and Min are overwritten by each graphOption branch below.
				whole.put(tempTypes[i]+"Peak",getUtil().getKiloMegaBytes((Double)wholeHash.get("max")));
				whole.put(tempTypes[i]+"Min",getUtil().getKiloMegaBytes((Double)wholeHash.get("min")));

				double totalOc = ((Double)wholeHash.get("total")).doubleValue();
				double avg = totalOc/rowCount;
				LinkedHashMap dataHash = (LinkedHashMap)wholeHash.get("data");
				// Population deviation: the value from getSD is divided by rowCount, not rowCount
				// - 1.
				double standrdDeviation = Math.sqrt(getSD( dataHash, avg)/rowCount);

				whole.put(tempTypes[i] +"standrdDeviation",new Double(standrdDeviation));

				String yAxis = (String) wholeHash.get("yaxis");

				whole.put("yaxis",yAxis);
				whole.put(tempTypes[i]+"Data",((LinkedHashMap)wholeHash.get("data")));
				DecimalFormat twoDigit= new DecimalFormat("0.00");

				
                if(!graphOption.equalsIgnoreCase("All"))
                {
				if ( graphOption.equalsIgnoreCase("volume")){

					whole.put(tempTypes[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					whole.put(tempTypes[i]+"Peak",getUtil().getKiloMegaBytes((Double)wholeHash.get("max")));
					whole.put(tempTypes[i]+"Avg",getUtil().getKiloMegaBytes(avg));
					whole.put(tempTypes[i]+"Min",getUtil().getKiloMegaBytes((Double)wholeHash.get("min")));

				}
				else if(graphOption.equalsIgnoreCase("speed"))
				{
					  divideVal = getDivideValue(graphOption,tablePeriod,speed) ;

					whole.put(tempTypes[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					whole.put(tempTypes[i]+"Peak",getUtil().getKiloMegaBytesPS((Double)wholeHash.get("max") * oneMinDiv /divideVal));
					whole.put(tempTypes[i]+"Avg",getUtil().getKiloMegaBytesPS(avg * oneMinDiv /divideVal));
					whole.put(tempTypes[i]+"Min",getUtil().getKiloMegaBytesPS((Double)wholeHash.get("min") * oneMinDiv /divideVal));
				}

				else if(graphOption.equalsIgnoreCase("percentage")){
					    divideVal = getDivideValue(graphOption,tablePeriod,speed);

					double peakVal=((Double)wholeHash.get("max") * oneMinDiv /divideVal);
					double average=(avg * oneMinDiv /divideVal);
					double minimum=((Double)wholeHash.get("min") * oneMinDiv /divideVal);

					whole.put(tempTypes[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					// A zero peak means every bucket is zero, so all three values show "-" instead
					// of 0.00%.
					if(peakVal !=0 )
					{
						whole.put(tempTypes[i]+"Peak", twoDigit.format(peakVal)+"%");
						whole.put(tempTypes[i]+"Avg", twoDigit.format(average)+"%");
						whole.put(tempTypes[i]+"Min", twoDigit.format(minimum)+"%");
					}
					else{
						whole.put(tempTypes[i]+"Peak","-");
						whole.put(tempTypes[i]+"Avg","-");
						whole.put(tempTypes[i]+"Min","-");
					}
                }
                else if(graphOption.equalsIgnoreCase("Packets"))
                {
                    whole.put(tempTypes[i]+"Total",new Double(totalOc).toString());
					whole.put(tempTypes[i]+"Peak",((Double)wholeHash.get("max")).toString());
					whole.put(tempTypes[i]+"Avg",twoDigit.format(avg));
					whole.put(tempTypes[i]+"Min",((Double)wholeHash.get("min")).toString());
                }
                }
                else{
                    // "All" stores speed figures under keys suffixed "speed" and percentage
                    // figures under the plain keys.
                    divideVal = getDivideValue("speed",tablePeriod,speed) ;
                   
                    whole.put(tempTypes[i]+"Totalspeed",getUtil().getKiloMegaBytes(totalOc));
					whole.put(tempTypes[i]+"Peakspeed",getUtil().getKiloMegaBytesPS((Double)wholeHash.get("max") * oneMinDiv /divideVal));
					whole.put(tempTypes[i]+"Avgspeed",getUtil().getKiloMegaBytesPS(avg * oneMinDiv /divideVal));
					whole.put(tempTypes[i]+"Minspeed",getUtil().getKiloMegaBytesPS((Double)wholeHash.get("min") * oneMinDiv /divideVal));


                    divideVal = getDivideValue("percentage",tablePeriod,speed);



					double peakVal=((Double)wholeHash.get("max") * oneMinDiv /divideVal);
					double average=(avg * oneMinDiv /divideVal);
					double minimum=((Double)wholeHash.get("min") * oneMinDiv /divideVal);

					whole.put(tempTypes[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
					if(peakVal !=0 )
					{
						whole.put(tempTypes[i]+"Peak", twoDigit.format(peakVal)+"%");
						whole.put(tempTypes[i]+"Avg", twoDigit.format(average)+"%");
						whole.put(tempTypes[i]+"Min", twoDigit.format(minimum)+"%");
					}
					else{
						whole.put(tempTypes[i]+"Peak","-");
						whole.put(tempTypes[i]+"Avg","-");
						whole.put(tempTypes[i]+"Min","-");
					}

                }

                speed=tempSpeed;

			}
			if(!isVWDB)
			{
				if(nfr != null && nfr.startsWith("TempRaw"))
					dropTempRaw(nfr);
			}
			else
			{	
				if(nts != null)
				{
					for(int tr=0;tr< nts.length;tr++)
					{					
						if(nts[tr].startsWith("TempRaw"))
							VWGenerateQueryHandler.vwDrop("view",nts[tr]);
						else
							break;
					}
				}
			}

			if(thresholdID !=0){

				// A thresholdID of 0 means no threshold and yields a T_Value of 0.
				String query ="Select VALUE from AlertThreshold where THRESHOLD_ID="+thresholdID+";";

				Float thresholdValue=new Float(DBQueryUtil.getInstance().getFloat(query));
								
				whole.put("T_Value",thresholdValue);
			}
			else{
				whole.put("T_Value",new Float(0));
			}
			normalizeData(whole, dataset,  graphOption, speed,tablePeriod,rowCount,outSpeed);

            // This uses the inbound speed even when outSpeed differs.
            long divpercentage = getDivideValue("percentage",tablePeriod,speed);
                                        whole.put("tableDivValuepercentage",new Long(divpercentage));
			return whole;
		}


    
    /**
     * Port links are shown only when the conversation timeframe for stTime is "10Min".
     */
    public boolean showPortLink(long stTime){

        String tables=null;
		boolean portLink=false;
	      tables=getUtil().getTimeFrame(stTime,"Conversation");
		   
           if(tables != null && tables.equalsIgnoreCase("10Min"))
               portLink = true;
        return portLink;
    }

}
