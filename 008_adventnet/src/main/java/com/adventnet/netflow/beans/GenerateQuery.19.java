package com.adventnet.netflow.beans;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Vector;

import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

// Daily-average and standard-deviation data-set builders for NetFlow traffic graphs.
public class GenerateQuery
{
	/**
	 * Sums IN/OUT traffic into day or month buckets, with per-bucket min/max. It then divides each
	 * bucket by the minutes it covers and formats the result as a 1-minute dataset with totals,
	 * extremes and standard deviations. The ht values are expected to be Date-keyed maps of
	 * Double.
	 */
	public Hashtable getDailyAvg(Hashtable ht,long sTime,long eTime,String stH,String edH,long speed,String index,String graphOption,String timeZone)
	{
		LinkedHashMap linkINHashAdd        =new LinkedHashMap();
		LinkedHashMap linkOUTHashAdd        =new LinkedHashMap();

		LinkedHashMap linkINHashNew        =new LinkedHashMap();
		LinkedHashMap linkOUTHashNew        =new LinkedHashMap();

		LinkedHashMap linkINHash        =(LinkedHashMap)ht.get("TrafficINData");
		LinkedHashMap linkOUTHash       =(LinkedHashMap)ht.get("TrafficOUTData");
		String datapoints=(String)ht.get("datapoints");

		HashMap minMaxHashOut = new HashMap();
		HashMap minMaxHashIn = new HashMap();

		Double dbIn=null;
		Double dbOut=null;
		double totalIn=0;
		double maxIn=0;
		double minIn=0;
		double avgIn=0;

		double totalOut=0;
		double maxOut=0;
		double minOut=0;
		double avgOut=0;
		long timeDiff=eTime-sTime;
		boolean mnthlyAvg=false;
		double multiplyVal=1;
		// ranges longer than 30 days are averaged per month
		if(timeDiff>2592000000L)
		{
			mnthlyAvg = true;
		}
		TimeZone zone = TimeZone.getTimeZone(timeZone);
		// The "datapoints" entry must be present, or this throws.
		if(datapoints.equals("5Min"))
		{
			multiplyVal=5;
		}
		Calendar calendar = new GregorianCalendar(zone);
		if(linkINHash!=null && linkINHash.size()!=0)
		{
			Iterator iterIN=linkINHash.keySet().iterator();
			int count=0;
			double dailymaxIn=0;
			double dailyminIn=0;
			Timestamp prevdat=null;
			while(iterIN.hasNext())
			{
				java.util.Date dat=(java.util.Date)iterIN.next();
				dbIn=(Double)linkINHash.get(dat);
				double oct = dbIn;
				calendar.setTimeInMillis(dat.getTime());
				int date=calendar.get(Calendar.DAY_OF_MONTH);
				if(mnthlyAvg)
				{
					// Samples are keyed to the first of their month for monthly averages, and to
					// their own day otherwise. Either way the time is then truncated to midnight
					// in the requested zone.
					calendar.set(Calendar.DAY_OF_MONTH,1);
				}
				else
				{
					calendar.set(Calendar.DAY_OF_MONTH,date);
				}
				// HOUR is cleared before HOUR_OF_DAY is set so the AM/PM hour field cannot win
				// when the calendar recomputes.
				calendar.clear(Calendar.HOUR);
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				Timestamp dat1=new Timestamp(calendar.getTimeInMillis());

				// A bucket closes only when the truncated key changes, so the input maps must
				// iterate in time order. Out-of-order samples would reopen a bucket and overwrite
				// its min/max entry.
				if(prevdat != null && prevdat.getTime() != dat1.getTime())
				{
					Vector vect = new Vector();
					vect.add(dailyminIn);
					vect.add(dailymaxIn);
					minMaxHashIn.put(prevdat,vect);
					count=0;
					dailymaxIn=0;


				}
				if(linkINHashAdd!=null && linkINHashAdd.get(dat1)!=null)
				{
					// Adds to the running total already kept for this bucket. The sample is scaled
					// by multiplyVal, which is 5 for "5Min" data.
					dbIn=new Double(((Double)linkINHashAdd.get(dat1)).doubleValue()+dbIn.doubleValue()*multiplyVal);
				}
				// The first sample of a bucket seeds the minimum. The maximum starts from 0 after
				// each reset.
				if(count==0)
				{
					dailyminIn=oct;
				}
				if(oct>dailymaxIn)
				{
					dailymaxIn=oct;
				}

				if(oct<dailyminIn)
				{
					dailyminIn=oct;
				}
				count++;
				if(dbIn!=null)
				{
					linkINHashAdd.put(dat1,dbIn);
				}
				prevdat=dat1;
			}
			// The last bucket is never closed inside the loop, so it is flushed here.
			Vector vect = new Vector();
			vect.add(dailyminIn);
			vect.add(dailymaxIn);
			minMaxHashIn.put(prevdat,vect);
		}


		if(linkOUTHash!=null && linkOUTHash.size()!=0)
		{
			Iterator iterOUT=linkOUTHash.keySet().iterator();
			double dailymaxOut=0;
			double dailyminOut=0;
			Timestamp prevdat=null;
			int count=0;
			while(iterOUT.hasNext())
			{
				java.util.Date dat=(java.util.Date)iterOUT.next();
				dbOut=(Double)linkOUTHash.get(dat);
				double oct = dbOut;
				calendar.setTimeInMillis(dat.getTime());
				int date=calendar.get(Calendar.DAY_OF_MONTH);
				if(mnthlyAvg)
				{
					calendar.set(Calendar.DAY_OF_MONTH,1);
				}
				else
				{
					calendar.set(Calendar.DAY_OF_MONTH,date);
				}

				calendar.clear(Calendar.HOUR);
				calendar.clear(Calendar.HOUR_OF_DAY);
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				Timestamp dat1=new Timestamp(calendar.getTimeInMillis());
				if(prevdat != null && prevdat.getTime() != dat1.getTime())
				{
					Vector vect = new Vector();
					vect.add(dailyminOut);
					vect.add(dailymaxOut);
					minMaxHashOut.put(prevdat,vect);
					count=0;
					dailymaxOut=0;


				}

				if(linkOUTHashAdd!=null && linkOUTHashAdd.get(dat1)!=null)
				{
					dbOut=new Double(((Double)linkOUTHashAdd.get(dat1)).doubleValue()+dbOut.doubleValue()*multiplyVal);
				}
				if(count==0)
				{
					dailyminOut=oct;
				}
				if(oct>dailymaxOut)
				{
					dailymaxOut=oct;
				}

				if(oct<dailyminOut)
				{
					dailyminOut=oct;
				}
				count++;
				if(dbOut!=null)
				{
					linkOUTHashAdd.put(dat1,dbOut);
				}
				prevdat=dat1;
			}
			Vector vect = new Vector();
			vect.add(dailyminOut);
			vect.add(dailymaxOut);
			minMaxHashOut.put(prevdat,vect);
		}

		// This is the number of minutes in a full day. It is used when both hour bounds are "0".
		double divVal=1440;
		if(!stH.equals("0") || !edH.equals("0"))
		{
			// Nonzero bounds must be numeric HHMM strings, or parseInt throws.
			int tempSth=Integer.parseInt(stH);
			int tempedh=Integer.parseInt(edH);
			if(tempSth>tempedh)
			{
				// The hours are HHMM integers. When the window wraps midnight, it is counted
				// across the day boundary: "2200" to "0600" gives (24-22+6)*60 + (0-0) = 480
				// minutes.
				divVal = (24-tempSth/100+tempedh/100)*60+(tempedh%100-tempSth%100);
			}
			else
			{
				// For a window on one day, "0900" to "1730" gives (17-9)*60 + (30-0) = 510
				// minutes.
				divVal = (tempedh/100-tempSth/100)*60+(tempedh%100-tempSth%100);
			}
		}

		if(linkINHashAdd!=null && linkINHashAdd.size()!=0)
		{
			int count=0;
			Iterator itr=linkINHashAdd.keySet().iterator();
			while(itr.hasNext())
			{

				java.util.Date da=(java.util.Date)itr.next();
				double val=((Double)linkINHashAdd.get(da)).doubleValue();
				if(mnthlyAvg)
				{
					calendar.setTimeInMillis(da.getTime());
					int mnthdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					// For monthly buckets the divisor is the month's real length in minutes, so a
					// 30-day month divides by 43200. This replaces any hour-window divisor.
					divVal = mnthdays*24*60;
				}
				double val1 = (val/divVal);
				linkINHashNew.put(da,new Double(val1));
				if(count==0)
				{
					minIn=val1;
				}
				if(val1>maxIn)
				{
					maxIn=val1;
				}

				if(val1<minIn)
				{
					minIn=val1;
				}
				count++;
				totalIn=val+totalIn;
			}

		}
		if(linkOUTHashAdd!=null && linkOUTHashAdd.size()!=0)
		{
			int count=0;
			Iterator itr=linkOUTHashAdd.keySet().iterator();
			while(itr.hasNext())
			{

				java.util.Date da=(java.util.Date)itr.next();
				double val=((Double)linkOUTHashAdd.get(da)).doubleValue();
				if(mnthlyAvg)
				{
					calendar.setTimeInMillis(da.getTime());
					int mnthdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
					divVal = mnthdays*24*60;
				}
				double val1 = (val/divVal);
				linkOUTHashNew.put(da,new Double(val1));
				if(count==0)
				{
					minOut=val1;
				}
				if(val1>maxOut)
				{
					maxOut=val1;
				}


				if(val1<minOut)
				{
					minOut=val1;
				}
				count++;
				totalOut=val+totalOut;
			}
		}

		Hashtable wholeHash=new Hashtable();
		wholeHash.put("Indata",linkINHashNew);
		wholeHash.put("Outdata",linkOUTHashNew);
		wholeHash.put("Intotal",new Double(totalIn));
		wholeHash.put("Outtotal",new Double(totalOut));
		wholeHash.put("Inmax",new Double(maxIn));
		wholeHash.put("Outmax",new Double(maxOut));
		wholeHash.put("Inmin",new Double(minIn));
		wholeHash.put("Outmin",new Double(minOut));
		wholeHash.put("yaxis","in MB");

		int rowC=getRowCount(sTime, eTime,  Integer.parseInt(stH),  Integer.parseInt(edH),60*1000l,60);
		long outSpeed=speed;
		// A per-interface outbound speed, when registered for this index, replaces speed for the
		// OUT direction. index must parse as an integer.
		if( NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index) )  )
		{
			outSpeed=((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(index) ) ).longValue();
		}
		TimeTableXYDataset dataset=new TimeTableXYDataset();
		Hashtable OneminComplete=reFormatHash(wholeHash,rowC+1,graphOption,"1Min",speed,dataset,outSpeed,24,rowC);

		long divpercentage=getDivideValue("percentage","1Min",speed);
		double totalOc_In=((Double)OneminComplete.get("TrafficINDoubleTotal")).doubleValue();
		double totalOc_Out=((Double)OneminComplete.get("TrafficOUTDoubleTotal")).doubleValue();
		// Both means divide by rowC+1, the same row count passed to reFormatHash above.
		double meanIn=(totalOc_In/(rowC+1));
		double meanOut=(totalOc_Out/(rowC+1));
		double standrdDeviationIn=Math.sqrt(getSD(linkINHashNew,meanIn)/rowC);
		double standrdDeviationOut=Math.sqrt(getSD(linkOUTHashNew,meanOut)/rowC);
		OneminComplete.put("TrafficINstandrdDeviation",new Double(standrdDeviationIn));
		OneminComplete.put("TrafficOUTstandrdDeviation",new Double(standrdDeviationOut));
		OneminComplete.put("minMaxHashOut",minMaxHashOut);
		OneminComplete.put("minMaxHashIn",minMaxHashIn);
		OneminComplete.put("totalInHash",linkINHashAdd);
		OneminComplete.put("totalOutHash",linkOUTHashAdd);
		OneminComplete.put("tableDivValuepercentage",new Long(divpercentage));
		return(OneminComplete);
	}
	/**
	 * Builds a dataset of one standard deviation per day for IN and OUT, taken over that day's raw
	 * samples. The min/max of these values are stored under the Traffic*MaxBits/MinBits keys.
	 */
	public Hashtable getSDDataSet(Hashtable ht,String stH,String edH,long speed,String index,String graphOption,long sTime,long eTime,String timeZone)
	{
		LinkedHashMap linkINHashAdd        =new LinkedHashMap();
		LinkedHashMap linkOUTHashAdd        =new LinkedHashMap();

		LinkedHashMap linkINHashNew        =new LinkedHashMap();
		LinkedHashMap linkOUTHashNew        =new LinkedHashMap();

		LinkedHashMap linkINHash        =(LinkedHashMap)ht.get("TrafficINData");
		LinkedHashMap linkOUTHash       =(LinkedHashMap)ht.get("TrafficOUTData");
		LinkedHashMap sdINHash       =new LinkedHashMap();
		LinkedHashMap sdOUTHash       =new LinkedHashMap();
		TimeTableXYDataset dataset=new TimeTableXYDataset() ;
		TimeZone zone = TimeZone.getTimeZone(timeZone);
		Calendar calendar = new GregorianCalendar(zone);
		Hashtable wholeHash=new Hashtable();
		Double dbIn=null;
		Double dbOut=null;

		double maxIn=0;
		double minIn=0;

		double maxOut=0;
		double minOut=0;
		if(linkINHash!=null && linkINHash.size()!=0)
		{
			Iterator iterIN=linkINHash.keySet().iterator();
			Timestamp prevdat=null;
			while(iterIN.hasNext())
			{
				java.util.Date dat=(java.util.Date)iterIN.next();
				dbIn=(Double)linkINHash.get(dat);
				// Raw samples of the current day are kept so the deviation can be computed when
				// the day closes.
				linkINHashNew.put(dat,dbIn);
				calendar.setTimeInMillis(dat.getTime());
				int date=calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH,date);
				calendar.clear(Calendar.HOUR);
				calendar.clear(Calendar.HOUR_OF_DAY);
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				Timestamp dat1=new Timestamp(calendar.getTimeInMillis());

				// A change of day closes the previous day. Its mean is its total over the row
				// count between the two day starts.
				if(prevdat != null && prevdat.getTime() != dat1.getTime())
				{

					int rowC=getRowCount(prevdat.getTime(), dat1.getTime(),  Integer.parseInt(stH),  Integer.parseInt(edH),60*1000l,60);
					dbIn=(Double)linkINHashAdd.get(prevdat);
					double meanIn=(dbIn/rowC);
					double standrdDeviationIn=Math.sqrt(getSD(linkINHashNew,meanIn)/rowC);
					// Building the period is done while holding the lock on JFreeChart's shared
					// working calendar, so concurrent dataset builders do not interleave on it.
					synchronized(RegularTimePeriod.WORKING_CALENDAR)
					{
						dataset.add(new org.jfree.data.time.Millisecond(prevdat),standrdDeviationIn,"IN");
					}
					sdINHash.put(prevdat,new Double(standrdDeviationIn));
					// The per-day collections start fresh after each closed day.
					linkINHashNew        =new LinkedHashMap();
					linkINHashAdd =new LinkedHashMap();
					dbIn = new Double(0);
				}


				if(linkINHashAdd!=null && linkINHashAdd.get(dat1)!=null)
				{
					dbIn=new Double(((Double)linkINHashAdd.get(dat1)).doubleValue()+dbIn.doubleValue());
				}
				if(dbIn!=null)
				{
					linkINHashAdd.put(dat1,dbIn);
				}
				prevdat=dat1;
			}
			// The last day is measured up to eTime rather than to the next day's start.
			int rowC=getRowCount(prevdat.getTime(), eTime,  Integer.parseInt(stH),  Integer.parseInt(edH),60*1000l,60);
			double meanIn=(dbIn/rowC);
			double standrdDeviationIn=Math.sqrt(getSD(linkINHashNew,meanIn)/rowC);
			// A NaN deviation for the last day is left out of the dataset. This last day is also
			// never added to sdINHash, so the min/max below cover closed days only.
			if(!new Double(standrdDeviationIn).isNaN())
			{
				synchronized(RegularTimePeriod.WORKING_CALENDAR)
				{
					dataset.add(new org.jfree.data.time.Millisecond(prevdat),standrdDeviationIn,"IN");
				}
			}
		}


		if(linkOUTHash!=null && linkOUTHash.size()!=0)
		{
			Iterator iterOUT=linkOUTHash.keySet().iterator();
			Timestamp prevdat=null;
			while(iterOUT.hasNext())
			{
				java.util.Date dat=(java.util.Date)iterOUT.next();
				dbOut=(Double)linkOUTHash.get(dat);
				linkOUTHashNew.put(dat,dbOut);
				calendar.setTimeInMillis(dat.getTime());
				int date=calendar.get(Calendar.DAY_OF_MONTH);
				calendar.set(Calendar.DAY_OF_MONTH,date);
				calendar.clear(Calendar.HOUR);
				calendar.clear(Calendar.HOUR_OF_DAY);
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				Timestamp dat1=new Timestamp(calendar.getTimeInMillis());

				if(prevdat != null && prevdat.getTime() != dat1.getTime())
				{

					int rowC=getRowCount(prevdat.getTime(), dat1.getTime(),  Integer.parseInt(stH),  Integer.parseInt(edH),60*1000l,60);
					dbOut=(Double)linkOUTHashAdd.get(prevdat);
					double meanIn=(dbOut/rowC);
					double standrdDeviationOut=Math.sqrt(getSD(linkOUTHashNew,meanIn)/rowC);
					synchronized(RegularTimePeriod.WORKING_CALENDAR)
					{
						dataset.add(new org.jfree.data.time.Millisecond(prevdat),standrdDeviationOut,"OUT");
					}
					sdOUTHash.put(prevdat,new Double(standrdDeviationOut));
					linkOUTHashNew        =new LinkedHashMap();
					linkOUTHashAdd =new LinkedHashMap();
					dbOut = new Double(0);
				}


				if(linkOUTHashAdd!=null && linkOUTHashAdd.get(dat1)!=null)
				{
					dbOut=new Double(((Double)linkOUTHashAdd.get(dat1)).doubleValue()+dbOut.doubleValue());
				}
				if(dbOut!=null)
				{
					linkOUTHashAdd.put(dat1,dbOut);
				}
				prevdat=dat1;
			}
			// The OUT side follows the same last-day rule as IN: it runs up to eTime and skips NaN
			// values.
			int rowC=getRowCount(prevdat.getTime(), eTime,  Integer.parseInt(stH),  Integer.parseInt(edH),60*1000l,60);
			double meanIn=(dbOut/rowC);
			double standrdDeviationOut=Math.sqrt(getSD(linkOUTHashNew,meanIn)/rowC);
			if(!new Double(standrdDeviationOut).isNaN())
			{
				synchronized(RegularTimePeriod.WORKING_CALENDAR)
				{
					dataset.add(new org.jfree.data.time.Millisecond(prevdat),standrdDeviationOut,"OUT");
				}
			}
		}
		if(sdINHash!=null && sdINHash.size()!=0)
		{
			int count=0;
			Iterator itr=sdINHash.keySet().iterator();
			while(itr.hasNext())
			{
				java.util.Date da=(java.util.Date)itr.next();
				double val=((Double)sdINHash.get(da)).doubleValue();
				if(count==0)
				{
					minIn=val;
				}
				if(val>maxIn)
				{
					maxIn=val;
				}

				if(val<minIn)
				{
					minIn=val;
				}
				count++;
			}
		}
		if(sdOUTHash!=null && sdOUTHash.size()!=0)
		{
			int count=0;
			Iterator itr=sdOUTHash.keySet().iterator();
			while(itr.hasNext())
			{
				java.util.Date da=(java.util.Date)itr.next();
				double val=((Double)sdOUTHash.get(da)).doubleValue();
				if(count==0)
				{
					minOut=val;
				}
				if(val>maxOut)
				{
					maxOut=val;
				}

				if(val<minOut)
				{
					minOut=val;
				}
				count++;
			}
		}
		wholeHash.put("TrafficINMaxBits",new Double(maxIn));
		wholeHash.put("TrafficOUTMaxBits",new Double(maxOut));
		wholeHash.put("TrafficINMinBits",new Double(minIn));
		wholeHash.put("TrafficOUTMinBits",new Double(minOut));
		long outSpeed=speed;
		if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index)))
		{
			outSpeed=((Long)NetFlowUtil.ifOutSpeedHash.get(new Integer(index))).longValue();
		}
		normalizeData(wholeHash,dataset,graphOption,speed,"1min",0,outSpeed);
		wholeHash.put("dataset",dataset);
		return(wholeHash);
	}

	/**
	 * month is zero-based as in Calendar, and the default time zone is used. For example, February
	 * of a leap year (month 1) gives 29.
	 */
	public int  GetDaysInMonth(int year, int month ,int date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, date);
 		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return days;
	}



}
