package com.adventnet.netflow.beans;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Builds summary tables for traffic graphs and reports, and totals per-minute byte counts from the
 * flow data files.
 */
public class GenerateQuery
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * This is static and public, so a change made anywhere affects every average that
     * reformatHashforPDF computes.
     */
    public static double oneMinDiv = 1;


    /**
     * Maps the raw in/out keys of wholeHash (Inmin, Inmax, Intotal, Indata and the Out forms) to
     * display keys, formatted according to graphOption. wholeHash must hold Double values under
     * the min, max and total keys, or the casts and unboxing throw.
     */
    private Hashtable reFormatHash(Hashtable wholeHash,int rowCount,String graphOption,String tablePeriod,long speed,TimeTableXYDataset dataset, long outSpeed,int granularity,int rowC){
		Hashtable whole = new Hashtable();
		double tempOneminDiv = 1;
		// Averages for the 1, 2 and 5 minute tables are scaled by 10; every other period uses 1.
		if(tablePeriod.equalsIgnoreCase("1Min") || tablePeriod.equalsIgnoreCase("2Min") || tablePeriod.equalsIgnoreCase("5Min")){
			tempOneminDiv = 10;
		}

	
		whole.put("datapoints",tablePeriod);
		// A granularity of 5 or 15 overrides the datapoints label, while datapoints1 always keeps
		// tablePeriod.
		if(granularity == 5) {
			whole.put("datapoints", "5Min");
		}
		else if(granularity == 15) {
			whole.put("datapoints", "15Min");
		}

		whole.put("datapoints1",tablePeriod);

		whole.put("TrafficINMinBits",wholeHash.get("Inmin"));
		whole.put("TrafficOUTMinBits",wholeHash.get("Outmin"));
		whole.put("TrafficINMaxBits",wholeHash.get("Inmax"));
		whole.put("TrafficOUTMaxBits",wholeHash.get("Outmax"));
		whole.put("TrafficINDoubleTotal",wholeHash.get("Intotal"));
		whole.put("TrafficOUTDoubleTotal",wholeHash.get("Outtotal"));

		whole.put("TrafficINPeak",getUtil().getKiloMegaBytes((Double)wholeHash.get("Inmax")));
		whole.put("TrafficOUTPeak",getUtil().getKiloMegaBytes((Double)wholeHash.get("Outmax")));
		whole.put("TrafficINMin",getUtil().getKiloMegaBytes((Double)wholeHash.get("Inmin")));
		whole.put("TrafficOUTMin",getUtil().getKiloMegaBytes((Double)wholeHash.get("Outmin")));
		double totalOc_In = ((Double)wholeHash.get("Intotal")).doubleValue();
		double totalOc_Out = ((Double)wholeHash.get("Outtotal")).doubleValue();
		// Dividing a double by an int rowCount of 0 gives Infinity or NaN, not an exception. For
		// example, a total of 6000 over 60 rows averages 100.
		double avg_In = totalOc_In/rowCount;
		double avg_Out = totalOc_Out/rowCount;
		String yAxis = (String)wholeHash.get("yaxis");
		whole.put("yaxis",yAxis);	
        whole.put("TrafficINData",(LinkedHashMap)wholeHash.get("Indata"));
        whole.put("TrafficOUTData",(LinkedHashMap)wholeHash.get("Outdata"));
		long oneMinDivValue = 1;
		long oneMinDivValueOut = 1;
		double  peakVal_In=0.00,peakVal_Out=0.00;
		double  average_In=0.00,average_Out=0.00;
		double divideVal=1;
		double outDivideVal=divideVal;
		double  minimum_In=0.00,minimum_Out=0.00;
		java.text.DecimalFormat twoDigit=new java.text.DecimalFormat("0.00");
		// "All" fills both the *speed keys (rates) and the plain keys (percentages of link speed),
		// so the plain peak, minimum and average end up as percentages.
		if((graphOption.equalsIgnoreCase("All")))
		{
			divideVal = getDivideValue("speed",tablePeriod,speed);
			whole.put("TrafficINTotalspeed",getUtil().getKiloMegaBytes(totalOc_In));
			whole.put("TrafficOUTTotalspeed",getUtil().getKiloMegaBytes(totalOc_Out));
			oneMinDivValue = 75;
			// Peak and minimum are scaled by 10/75, so a raw 750 becomes 100 before formatting as
			// a rate.
			whole.put("TrafficINPeakspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Inmax")).doubleValue()*10/oneMinDivValue));
			whole.put("TrafficOUTPeakspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Outmax")).doubleValue()*10/oneMinDivValue));
			whole.put("TrafficINAvgspeed",getUtil().getKiloMegaBytesPS(avg_In*tempOneminDiv/divideVal));
			whole.put("TrafficOUTAvgspeed",getUtil().getKiloMegaBytesPS(avg_Out*tempOneminDiv/divideVal));
			whole.put("TrafficINMinspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Inmin")).doubleValue()*10/oneMinDivValue));
			whole.put("TrafficOUTMinspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Outmin")).doubleValue()*10/oneMinDivValue));

			divideVal = getDivideValue("percentage",tablePeriod,speed);
			outDivideVal = getDivideValue(graphOption,tablePeriod,outSpeed);
			 // This is long integer arithmetic: speed 8000 gives 60*8000*10/800 = 6000. A speed of
			 // 1 truncates to 0, and the double division below then yields Infinity or NaN rather
			 // than an exception.
			 oneMinDivValue = 60*speed*10/800;
			 oneMinDivValueOut = 60*outSpeed*10/800;
			 peakVal_In=((Double)wholeHash.get("Inmax")).doubleValue()*10/oneMinDivValue;
			 peakVal_Out=((Double)wholeHash.get("Outmax")).doubleValue()*10/oneMinDivValueOut;
			 average_In=avg_In*tempOneminDiv/divideVal;
			 average_Out=avg_Out*tempOneminDiv/outDivideVal;
			 minimum_In=((Double)wholeHash.get("Inmin")).doubleValue()*10/oneMinDivValue;
			 minimum_Out=((Double)wholeHash.get("Outmin")).doubleValue()*10/oneMinDivValueOut;
			whole.put("TrafficINTotal",getUtil().getKiloMegaBytes(totalOc_In));
			whole.put("TrafficOUTTotal",getUtil().getKiloMegaBytes(totalOc_Out));

			// A zero peak with a nonzero average shows "-" for peak and minimum. When both are
			// zero, all three show "-".
			if(peakVal_In!= 0)
			{
               whole.put("TrafficINPeak",twoDigit.format(peakVal_In)+"%");
               whole.put("TrafficINAvg",twoDigit.format(average_In)+"%");
               whole.put("TrafficINMin",twoDigit.format(minimum_In)+"%");
			}
			else if((peakVal_In==0)&&(average_In!=0))
				{
					whole.put("TrafficINPeak","-");
					whole.put("TrafficInAvg",twoDigit.format(average_In)+"%");
					whole.put("TrafficINMin","-");
				}
			else
				{
					whole.put("TrafficInPeak","-");
					whole.put("TrafficINAvg","-");
					whole.put("TrafficINMin","-");
				}
			if(peakVal_Out!= 0)
			{
				whole.put("TrafficOUTPeak",twoDigit.format(peakVal_Out)+"%");
				whole.put("TrafficOUTAvg",twoDigit.format(average_Out)+"%");
				whole.put("TrafficOUTMin",twoDigit.format(minimum_Out)+"%");
			}
			else if((peakVal_Out==0)&&(average_Out!=0))
				{
					whole.put("TrafficOUTPeak","-");
					whole.put("TrafficOUTAvg",twoDigit.format(average_Out)+"%");
					whole.put("TrafficOUTMin","-");
				}
			else
				{
					whole.put("TrafficOUTPeak","-");
					whole.put("TrafficOUTAvg","-");
					whole.put("TrafficOUTMin","-");
				}
		}
		else
			{
				// Volume keeps byte units for totals, peaks, averages and minimums, with no rate
				// scaling.
				if(graphOption.equalsIgnoreCase("volume"))
				{
					whole.put("TrafficINTotal",getUtil().getKiloMegaBytes(totalOc_In));
					whole.put("TrafficOUTTotal",getUtil().getKiloMegaBytes(totalOc_Out));
					whole.put("TrafficInPeak",getUtil().getKiloMegaBytes((Double)wholeHash.get("Inmax")));
					whole.put("TrafficOutPeak",getUtil().getKiloMegaBytes((Double)wholeHash.get("Outmax")));
					whole.put("TrafficINAvg",getUtil().getKiloMegaBytes(avg_In));
					whole.put("TrafficOUTAvg",getUtil().getKiloMegaBytes(avg_Out));
					whole.put("TrafficINMin",getUtil().getKiloMegaBytes((Double)wholeHash.get("Inmin")));
					whole.put("TrafficOUTMin",getUtil().getKiloMegaBytes((Double)wholeHash.get("Outmin")));
				}
				else if(graphOption.equalsIgnoreCase("speed"))
					{
						divideVal = getDivideValue(graphOption,tablePeriod,speed);
						whole.put("TrafficINTotal",getUtil().getKiloMegaBytes(totalOc_In));
						whole.put("TrafficOUTTotal",getUtil().getKiloMegaBytes(totalOc_Out));
						oneMinDivValue = 75;
						whole.put("TrafficINPeak",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Inmax")).doubleValue()*10/oneMinDivValue));
						whole.put("TrafficOUTPeak",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Outmax")).doubleValue()*10/oneMinDivValue));
						whole.put("TrafficINAvg",getUtil().getKiloMegaBytesPS(avg_In*tempOneminDiv/divideVal));
						whole.put("TrafficOUTAvg",getUtil().getKiloMegaBytesPS(avg_Out*tempOneminDiv/divideVal));
					
						whole.put("TrafficINMin",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Inmin")).doubleValue()*10/oneMinDivValue));
						whole.put("TrafficOUTMin",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Outmin")).doubleValue()*10/oneMinDivValue));
					}
				else if(graphOption.equalsIgnoreCase("percentage"))
					{
						divideVal = getDivideValue(graphOption,tablePeriod,speed);
					    outDivideVal = getDivideValue(graphOption,tablePeriod,outSpeed);
						oneMinDivValue = 60*speed*10/800;
						oneMinDivValueOut = 60*outSpeed*10/800;
						peakVal_In=((Double)wholeHash.get("Inmax")).doubleValue()*10/oneMinDivValue;
						peakVal_Out=((Double)wholeHash.get("Outmax")).doubleValue()*10/oneMinDivValueOut;
						average_In=avg_In*tempOneminDiv/divideVal;
						average_Out=avg_Out*tempOneminDiv/outDivideVal;
						minimum_In=((Double)wholeHash.get("Inmin")).doubleValue()*10/oneMinDivValue;
						minimum_Out=((Double)wholeHash.get("Outmin")).doubleValue()*10/oneMinDivValueOut;
						whole.put("TrafficINTotal",getUtil().getKiloMegaBytes(totalOc_In));
						whole.put("TrafficOUTTotal",getUtil().getKiloMegaBytes(totalOc_Out));
						if(peakVal_In!= 0)
						{
							whole.put("TrafficINPeak",twoDigit.format(peakVal_In)+"%");
							whole.put("TrafficINAvg",twoDigit.format(average_In)+"%");
							whole.put("TrafficINMin",twoDigit.format(minimum_In)+"%");
						}
						else if((peakVal_In==0)&&(average_In!=0))
						{
                              whole.put("TrafficINPeak","-");
                              whole.put("TrafficInAvg",twoDigit.format(average_In)+"%");
                              whole.put("TrafficINMin","-");
                      
                        }
                     else
                        {
                              whole.put("TrafficInPeak","-");
                              whole.put("TrafficINAvg","-");
                              whole.put("TrafficINMin","-");
                        }
                      if(peakVal_Out!= 0)
                      {
                           whole.put("TrafficOUTPeak",twoDigit.format(peakVal_Out)+"%");
                           whole.put("TrafficOUTAvg",twoDigit.format(average_Out)+"%");
                           whole.put("TrafficOUTMin",twoDigit.format(minimum_Out)+"%");
                      }
                      else if((peakVal_Out==0)&&(average_Out!=0))
                      {
                            whole.put("TrafficOUTPeak","-");
                            whole.put("TrafficOUTAvg",twoDigit.format(average_Out)+"%");
                            whole.put("TrafficOUTMin","-");
                      }
                      else
                      {
                            whole.put("TrafficOUTPeak","-");
                            whole.put("TrafficOUTAvg","-");
                            whole.put("TrafficOUTMin","-");
                      }
				   }
                                          
				
					else if(graphOption.equalsIgnoreCase("Packets"))
					{
                        whole.put("TrafficINTotal",new Double(totalOc_In).toString());
                        whole.put("TrafficOUTTotal",new Double(totalOc_Out).toString());
                        whole.put("TrafficINPeak",Double.toString(Math.floor(((Double)wholeHash.get("Inmax")).doubleValue())));
                        whole.put("TrafficOUTPeak",Double.toString(Math.floor(((Double)wholeHash.get("Outmax")).doubleValue())));
                        whole.put("TrafficINAvg",twoDigit.format(avg_In));
                        whole.put("TrafficOUTAvg",twoDigit.format(avg_Out));
                        whole.put("TrafficINMin",Double.toString(Math.floor(((Double)wholeHash.get("Inmin")).doubleValue())));
                        whole.put("TrafficOUTMin",Double.toString(Math.floor(((Double)wholeHash.get("Outmin")).doubleValue())));

                    }
			}
		nfLogger.finer("Whole hashtable:"+whole);
		// Runs last, so it sees every summary key set above. It receives rowC, not rowCount.
		normalizeData(whole,dataset,graphOption,speed,tablePeriod,rowC,outSpeed);
		return whole;
	}    
 
     
    /**
     * Fills both the rate keys and the percentage keys in one pass, whatever graphOption is. It
     * scales averages by the shared oneMinDiv rather than by a per-period factor.
     */
    private Hashtable reFormatHashforPDF(Hashtable wholeHash,int rowCount,String graphOption,String tablePeriod,long speed,TimeTableXYDataset dataset)
    {
        Hashtable whole = new Hashtable();
        whole.put("datapoints",tablePeriod);
        whole.put("TrafficINMinBits",wholeHash.get("Inmin"));
        whole.put("TrafficOUTMinBits",wholeHash.get("Outmin"));
        whole.put("TrafficINMaxBits",wholeHash.get("Inmax"));
        whole.put("TrafficOUTMaxBits",wholeHash.get("Outmax"));
        whole.put("TrafficINDoubleTotal",wholeHash.get("Intotal"));
        whole.put("TrafficOUTDoubleTotal",wholeHash.get("Outtotal"));


        double totalOc_In = ((Double)wholeHash.get("Intotal")).doubleValue();
        double totalOc_Out = ((Double)wholeHash.get("Outtotal")).doubleValue();
        double avg_In = totalOc_In/rowCount;
        double avg_Out = totalOc_Out/rowCount;
        String yAxis = (String)wholeHash.get("yaxis");
        whole.put("yaxis",yAxis);
        whole.put("TrafficINData",(LinkedHashMap)wholeHash.get("Indata"));
        whole.put("TrafficOUTData",(LinkedHashMap)wholeHash.get("Outdata"));
        long oneMinDivValue = 1;
        double  peakVal_In=0,peakVal_Out=0;
        double  average_In=0,average_Out=0;
        // A long here, so the divisor from getDivideValue is used as a whole number.
        long divideVal=1;
        double  minimum_In=0,minimum_Out=0;
        java.text.DecimalFormat twoDigit=new java.text.DecimalFormat("0.00");
        divideVal = getDivideValue(graphOption,tablePeriod,speed);
                whole.put("TrafficINTotalspeed",getUtil().getKiloMegaBytes(totalOc_In));
                whole.put("TrafficOUTTotalspeed",getUtil().getKiloMegaBytes(totalOc_Out));
                oneMinDivValue = 75;
                whole.put("TrafficINPeakspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Inmax")).doubleValue()*10/oneMinDivValue));
                whole.put("TrafficOUTPeakspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Outmax")).doubleValue()*10/oneMinDivValue));
                whole.put("TrafficINAvgspeed",getUtil().getKiloMegaBytesPS(avg_In*oneMinDiv/divideVal));
                whole.put("TrafficOUTAvgspeed",getUtil().getKiloMegaBytesPS(avg_Out*oneMinDiv/divideVal));

                whole.put("TrafficINMinspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Inmin")).doubleValue()*10/oneMinDivValue));
                whole.put("TrafficOUTMinspeed",getUtil().getKiloMegaBytesPS(((Double)wholeHash.get("Outmin")).doubleValue()*10/oneMinDivValue));

                divideVal = getDivideValue("percentage",tablePeriod,speed);
                oneMinDivValue = 60*speed*10/800;
                peakVal_In=((Double)wholeHash.get("Inmax")).doubleValue()*10/oneMinDivValue;
                peakVal_Out=((Double)wholeHash.get("Outmax")).doubleValue()*10/oneMinDivValue;
                average_In=avg_In*oneMinDiv/divideVal;
                average_Out=avg_Out*oneMinDiv/divideVal;
                minimum_In=((Double)wholeHash.get("Inmin")).doubleValue()*10/oneMinDivValue;
                minimum_Out=((Double)wholeHash.get("Outmin")).doubleValue()*10/oneMinDivValue;
                whole.put("TrafficINTotal",getUtil().getKiloMegaBytes(totalOc_In));
                whole.put("TrafficOUTTotal",getUtil().getKiloMegaBytes(totalOc_Out));
                if(peakVal_In!= 0)
                {
                    whole.put("TrafficINPeak",twoDigit.format(peakVal_In)+"%");
                    whole.put("TrafficINAvg",twoDigit.format(average_In)+"%");
                    whole.put("TrafficINMin",twoDigit.format(minimum_In)+"%");
                }
                else if((peakVal_In==0)&&(average_In!=0))
                {
                    whole.put("TrafficINPeak","-");
                    whole.put("TrafficInAvg",twoDigit.format(average_In)+"%");
                    whole.put("TrafficINMin","-");
                }
                else
                {
                    whole.put("TrafficInPeak","-");
                    whole.put("TrafficINAvg","-");
                    whole.put("TrafficINMin","-");
                }
                if(peakVal_Out!= 0)
                {
                    whole.put("TrafficOUTPeak",twoDigit.format(peakVal_Out)+"%");
                    whole.put("TrafficOUTAvg",twoDigit.format(average_Out)+"%");
                    whole.put("TrafficOUTMin",twoDigit.format(minimum_Out)+"%");
                }
                else if((peakVal_Out==0)&&(average_Out!=0))
                {
                    whole.put("TrafficOUTPeak","-");
                    whole.put("TrafficOUTAvg",twoDigit.format(average_Out)+"%");
                    whole.put("TrafficOUTMin","-");
                }
                else
                {
                    whole.put("TrafficOUTPeak","-");
                    whole.put("TrafficOUTAvg","-");
                    whole.put("TrafficOUTMin","-");
                }
        // Passes the single link speed as both the in and the out speed.
        normalizeData(whole,dataset,graphOption,speed,tablePeriod,rowCount,speed);
        return whole;
    } 

	/**
	 * Sums the in or out byte counts from per-minute 40-byte records for each id in ifIDArr, over
	 * the inclusive range from startTimeFull to endTimeFull.
	 */
	public java.util.ArrayList getTotalFromFile(java.util.ArrayList ifIDArr, long startTimeFull,long endTimeFull, String inOut)
	{
		java.util.ArrayList arrLst = new java.util.ArrayList(); 
		long total=0,time=0;
		 // Both bounds are truncated to whole minutes, since records carry minute timestamps; for
		 // example 125000 ms becomes 120000 ms.
		 startTimeFull = (startTimeFull/(60*1000)) * 60*1000;
		 endTimeFull = (endTimeFull/(60*1000)) * 60*1000;
		try
		{
			for(int k=0;k<ifIDArr.size();k++)	
			{
			String iIndex = (String)ifIDArr.get(k);
			java.util.Vector fileVect = identifyFiles(startTimeFull,endTimeFull,iIndex);
			String dName=null;
			for(int i=0;i<fileVect.size();i++)
			{
				java.util.ArrayList arr = (java.util.ArrayList)fileVect.get(i);
				long fileStartTime = ((Long)arr.get(0)).longValue();
				long fileEndTime=((Long)arr.get(1)).longValue();
				String fName=(String)arr.get(2);
				Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex));
				// An id with no router always resolves to the IPGRP_<id> folder, and only router
				// ids get Router_<id>.
				if(rId == null)
				{
			                if(NFGroupManager.getSingletonInstance().grpHash.containsKey(new Integer(iIndex)))
			                {
        			                 dName = "IPGRP_"+iIndex;
                			}
			                else
			                {
                 				dName = "IPGRP_"+iIndex;
			                }
		        	}
        			else
			        {
		        		dName = "Router_"+rId.toString();
			        }
				// The file is read from <server.home>/data/<dName>/<fName>.txt.
				String fPath = System.getProperty("server.home")+File.separator+"data"+File.separator+dName+File.separator+fName+".txt";
				File f = new File(fPath);

			        long jump = 0;
			        long readLength = 0;
			        // Rounds the file size down to whole 40-byte records, so 1010 bytes counts as
			        // 1000.
			        long fileLength = f.length() - f.length()%40;
        		        // A fileEndTime of -1 marks a file with no recorded end, so its span is
        		        // taken from the requested range instead.
        		        if(fileEndTime!=-1)
					readLength = fileEndTime - fileStartTime;
				else
					readLength = endTimeFull - startTimeFull;

			        if( fileStartTime < startTimeFull)
				{
					jump = startTimeFull - fileStartTime;
				
					if( fileEndTime != -1 )
						readLength -= (startTimeFull - fileStartTime);
				}
				
				if(fileEndTime > endTimeFull && fileEndTime !=-1)
					readLength -= (fileEndTime - endTimeFull);

				// one 40-byte record per minute
        			readLength= readLength * 40 / (60*1000);
			        int length = 0;
				int seek =0;
      				// The extra 40 bytes take in the record at the end minute, because both bounds
      				// are inclusive.
      				length = (int)(readLength +40);
				jump = jump*40/(60*1000);
				seek = (int) jump;
				// For an open-ended file, a start offset past the last whole record skips the
				// file, and a read running past the end is cut back to the whole records that
				// exist.
				if(fileEndTime == -1)
				{	
					if(jump > fileLength)
						continue;
					else if((jump+readLength)>f.length())
					{
		        			readLength = readLength - (jump+readLength - fileLength);
				        	length = (int)readLength;
					}

				}
				// Never asks for more bytes than the file holds.
				if(f.length()<length)
			        {
        	        	 length =(int) f.length();
				}
				RandomAccessFile rPtr = new RandomAccessFile(f,"r");
				byte[] rByte = new byte[length];
				rPtr.seek(seek);
				rPtr.read(rByte);
				rPtr.close();
				ByteBuffer buf = ByteBuffer.allocateDirect(length);
        			// The wrapped buffer is big-endian by default, so each record's longs are read
        			// in big-endian order.
        			buf = ByteBuffer.wrap(rByte);	
        			long inByte = 0,outByte=0;
			        // Each pass consumes exactly 40 bytes. If the buffer length is not a multiple
			        // of 40, the last getLong throws BufferUnderflowException, and the catch then
			        // returns 0, 0.
			        for(int j=0;j<rByte.length;j=j+40)
			        {
					// record: time, in bytes, out bytes and two further longs
					time = buf.getLong();
				        inByte =  buf.getLong();
				        outByte=buf.getLong();
				        buf.getLong();
				        buf.getLong();
					// Records outside the truncated range are still read, and time is still
					// updated for them, but they add nothing to the total.
					if((time >=startTimeFull) && (time <=endTimeFull))
					{
						// Only "in" or "out", in any case, adds to the total; any other value
						// leaves it at 0.
						if(inOut.equalsIgnoreCase("in"))
							total += inByte;
						else if(inOut.equalsIgnoreCase("out"))
							total +=outByte;
					}
				}
			}	
			}
			// Index 0 holds the summed byte count over all interfaces. Index 1 holds the timestamp
			// of the last record read, whether or not it fell in range.
			arrLst.add (0, new Long(total));
			arrLst.add (1, new Long(time));
			return arrLst;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure yields the same two-element shape with zeros, so callers can always read
			// indexes 0 and 1.
			arrLst.add (0, new Long(0));
			arrLst.add (1, new Long(0));
			return arrLst;
		}
	}
}
