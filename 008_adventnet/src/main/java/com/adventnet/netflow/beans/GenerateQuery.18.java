package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.FlowDumper;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

public class GenerateQuery
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow"); //No I18N
    private static String highPriority = NetFlowUtil.highPriority;
	private static String dbType=System.getProperty("dbType");  //No I18N
    
    //to get total In/Out from data based on startTime and curTime which is
    //present in memory
    public long getTotalFromMem(ArrayList ifIDArr,long startTimeFull, long endTimeFull, long overLapTime,boolean cutOff,String inOut)
    {
            long tot=0;
            TreeMap memInHash = null;
            TreeMap memOutHash = null;
            long cTime = System.currentTimeMillis();
            FlowDumper fdDumper = FlowDumper.getInstance();
            Hashtable memHash = fdDumper.getLinkTopsData(ifIDArr, "Volume"); //No I18N
            if(memHash != null) // No I18N
            {
                memInHash = (TreeMap)memHash.get("INDAT"); //No I18N
                memOutHash = (TreeMap)memHash.get("OUTDAT"); //No I18N
            }
            else
            {
                return tot;
            }
            if(inOut.equalsIgnoreCase("in")) //No I18N
            {
                if(memInHash == null)
                {
                    return tot;
                }

                Iterator itr = memInHash.keySet().iterator();

                Long time;
                long t;

                while(itr.hasNext())
                {
                    time = (Long) itr.next();
                    if(overLapTime > time || memInHash.get(time) ==null)
                        continue;
                    long[] inData = (long[]) memInHash.get(time);
                    for(int i=0;i<(inData.length);i++)
                    {
                        t =(long) time;
                        t+=(i*60*1000);

                        Timestamp currTime = new Timestamp(t);
                        if(cutOff!=true)
                        {
                            if(t<=cTime)
                            {
                                tot+=inData[i];
                            }
                        }
                        else if(time >= startTimeFull && time <= endTimeFull)
                        {       
                            tot+=inData[i];
                        }
                    }
                }

            }
            else
            {
                if(memOutHash == null)
                {
                    return tot;
                }

                Iterator itr = memOutHash.keySet().iterator();
                Long time;
                long t;

                while(itr.hasNext())
                {
                    time = (Long) itr.next();
                    if(overLapTime > time || memOutHash.get(time) ==null)
                        continue;

                    long[] outData = (long[]) memOutHash.get(time);
                    for(int i=0;i<(outData.length);i++)
                    {
                        t =(long) time;
                        t+=(i*60*1000);
                        Timestamp currTime = new Timestamp(t);
                        if(cutOff!=true)
                        {
                            if(t<=cTime)
                            {
                                tot+=outData[i];
                            }
                        }
                        else if(t <= endTimeFull)
                        {       
                            tot+=outData[i];
                        }
                    }
                }
            }
            
            return tot;
    }
    
    public void invalidFileHandler(TreeMap inHash, TreeMap outHash, LinkedHashMap linkInHash,LinkedHashMap linkOutHash,File f, long fileStartTime, long fileEndTime,long startTimeFull,long endTimeFull,String gOption,int stH,int edH)
    {
        try
        {
            RandomAccessFile rPtr = new RandomAccessFile(f,"r"); //No I18N
            int count=0;
            long fTime=0;
            long inByte=0;
            long outByte=0;
            long inPkt=0;
            long outPkt=0;
            
            long fileLength =  f.length()-(f.length()%40);            
            Double dbIn = null;
            Double dbOut = null;
            Timestamp dat ;
            int i;
            for(int len=0;len<fileLength;len+=40)
            {
            	fTime = rPtr.readLong();
            	if(fTime>=startTimeFull && fTime<=endTimeFull){
                    for(i=0;i<fileLength;i+=40)
                    {
                        if(count==0)
                        {
                            inByte = rPtr.readLong();
                            outByte = rPtr.readLong();
                            inPkt = rPtr.readLong();
                            outPkt = rPtr.readLong();
                            count=count+1;
                        }
                        else
                        {
                            fTime = rPtr.readLong();            
                            inByte = rPtr.readLong();
                            outByte = rPtr.readLong();
                            inPkt = rPtr.readLong();
                            outPkt = rPtr.readLong();
                        }
    
                        dat =new Timestamp(fTime);
                        double dubIn=0,dubOut=0;
                        if((!gOption.equalsIgnoreCase("speed")) && (!gOption.equalsIgnoreCase("volume")) && (!gOption.equalsIgnoreCase("percentage")) && (!(gOption.equalsIgnoreCase("All"))))
                        {
                            dubIn=inPkt;
                            dubOut=outPkt;
                        }
                        else
                        {
                            dubIn=inByte;
                            dubOut=outByte;
                        }
    
                        dbIn = new Double(dubIn);
                        dbOut = new Double(dubOut);
    
                        dat.setTime(fTime);
                        if(stH==0 && edH==0)
                        {
                            
                        }
                        else if((stH!=0 || edH!=0) && (isDateAllowed(dat,stH,edH)==false))
                        {
                            break;
                        }
                        
                        if(inHash!=null && inHash.get(dat)!=null)
                        {
                            if(dbIn!=null)
                                dbIn = new Double(((Double)inHash.get(dat)).doubleValue() + dbIn.doubleValue());
                        }
    
                        if(outHash!=null && outHash.get(dat)!=null)
                        {
                            if(dbOut!=null)
                            dbOut = new Double(((Double)outHash.get(dat)).doubleValue() + dbOut.doubleValue());
                        }
    
                        if(dbIn!=null)
                        {
                            inHash.put(dat,dbIn);
                            linkInHash.put(dat,dbIn);
                        }
    
                        if(dbOut!=null)
                        {
                            outHash.put(dat,dbOut);
                            linkOutHash.put(dat,dbOut);
                        }
    
                        if(fTime >=fileEndTime)
                        {
                           return;
                        }
                    }
                }
                else
                {
                    rPtr.skipBytes(32);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public Vector getNBATroubleShootQuery(long sTime, long eTime, String rId,String queryUrl,int count,int tSort,int pageCount,String groupBy,long tim)
        throws NetFlowClientException
    {
        Vector resVect= new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        StringBuffer query = new StringBuffer();

        int startRow=(pageCount-1)*count;
        int endRow=count+1;
        String nfr=null, app=null;
		boolean isVWDB=VWServiceUtil.isVWDB();

		nfr = getCurrentNetFlowRawTable(rId, sTime-(7*60*1000), eTime+(7*60*1000));
		if(nfr==null)
		{
			return resVect;
		}
		tables.put(nfr,"4010"); // No I18N
		
        app=highPriority;

        if(tables==null || tables.size()==0)
        {
            return null;
        }

        Iterator iter = tables.keySet().iterator();
        int counter=0;
        int colNumber=8;

        String tNames = null;
        while(iter.hasNext())
        {
            tNames = (String)iter.next();
            counter = Integer.parseInt((String)tables.get(tNames));
            queryUrl=queryUrl.replaceFirst("PORT",tNames+".PORT");
            try
            {
                Vector queryGen = null;
				if(isVWDB){
					queryGen = VWGenerateQueryHandler.getInstance().generateNBAQuery(sTime,eTime+60*1000,rId,queryUrl,startRow,endRow,tSort,tNames,app,groupBy);
				}
				else
				{
					queryGen = getHandle().generateNBAQuery(sTime,eTime+60*1000,rId,queryUrl,startRow,endRow,tSort,tNames,app,groupBy);
				}
				if(queryGen != null && queryGen.size()==2){
                    query.append((String)queryGen.get(0));
                    colNumber=((Integer)queryGen.get(1)).intValue();
				}
            }
            catch(NetFlowClientException nfce)
            {
                throw nfce;
            }
        }

        try
        {
            if(tables.size()==1)
            {
                long timtaken = System.currentTimeMillis();
				HashMap map=null;
				if(isVWDB)
				{
					map = CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("getNBATroubleShootQuery"," ")); //no I18N
				}
				DBQueryUtil.getInstance().getResult(query.toString(),colNumber,resVect, tim,isVWDB,map);

                timtaken = System.currentTimeMillis() - timtaken;
                nfLogger.finer("TimeTaken to execute in milliseconds="+timtaken);  //NO I18N

                if(nfr!=null && nfr.startsWith("TempRaw"))
                {
					dropTempRaw(nfr,isVWDB);
                }
            }
        }
        catch(SQLException e)
        {
        			if(nfr!=null && nfr.startsWith("TempRaw"))
                    {
						dropTempRaw(nfr,isVWDB);
                    }
			        e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return resVect;

	}
    
	public Vector generateApplicationQuery(String inOut,String index,long fromTime,long toTime,boolean isIPGroup,boolean isTShoot,boolean isBuss,boolean isDevice,String isNBAR)
	{
		Vector returnVector = new Vector();
		String tableT="Conversation";
            String totalTable="SrcIf";;
		String inout="SRC_IF";
            String inoutTot="in";
            String totalInOut="SRC_IF";
		boolean getLookup=true;
		boolean fileMemTot=false;
            int colNumber=1;
		StringBuffer query= new StringBuffer();
		boolean isVWDB=false;

			if(inOut.equalsIgnoreCase("IN"))
			{
                    if(isTShoot)
                    {
                        inout="SRC_IF";
                    }
                    else
                    {
                        inout="IF_ID";
                        tableT="ApplicationIn";
                    }
			}
			else if(inOut.equalsIgnoreCase("OUT"))
			{
                    if(isTShoot)
                    {
                        inout="DST_IF";
                    }
                    else
                    {
                        inout="IF_ID";
                        tableT="ApplicationOut";
                    }
			}

		String tablePeriod=getUtil().getTimeFrame(fromTime,tableT);

		if(inOut.equalsIgnoreCase("OUT"))
		{
			totalTable="DstIf";
			totalInOut="DST_IF";
		}

            if(isIPGroup)
            {
                totalTable="SrcIf";
                totalInOut="SRC_IF";
                if(inOut.equalsIgnoreCase("OUT"))
                {
                    totalTable="DstIf";
                    totalInOut="DST_IF";
                    inoutTot="out";
                }
            }
		String nfr = null;
		LinkedHashMap tables= new LinkedHashMap();

		long differ=System.currentTimeMillis()-fromTime;
		long interval=toTime-fromTime;
		String tempTable = "tempTable"+System.currentTimeMillis();
        ArrayList arrDat = getUtil().getTopTenTables(index,tableT,tablePeriod,differ,interval,fromTime,toTime,isIPGroup,isTShoot,isBuss,isDevice,false,false,isNBAR);
        if(arrDat!=null && !arrDat.isEmpty())
        {
            tables = (LinkedHashMap)arrDat.get(0);
            tablePeriod = (String)arrDat.get(1);
        }

        if(tables.isEmpty())
        {
            return null;
        }

		if(tablePeriod.equalsIgnoreCase("1Min"))  //For getting IN/Out if period is 1min
		{
			if(inOut.equalsIgnoreCase("IN"))
			{
				inout="SRC_IF";
			}
			if(inOut.equalsIgnoreCase("OUT"))
			{
				inout="DST_IF";
			}
			getLookup=false;
		}

		if(differ<=86500000) //start time lies within about a day of now
		{
			getLookup=false;
			fileMemTot = true;
		}

		totalTable=totalTable+tablePeriod;

		LinkedHashMap totalTables= new LinkedHashMap();
		if(getLookup==true || index.equals("-1"))
		{
			totalTables = getLookUpTable(totalTable,fromTime,toTime);
		}

		if(tables!=null && tables.size()!=0)
		{
			try
			{
				Vector queryGen = null;
				if(tables!=null && ((String)tables.keySet().iterator().next()).toLowerCase().indexOf("raw")!=-1 && VWServiceUtil.isVWDB())
				{
					isVWDB=true;
					queryGen = VWGenerateQueryHandler.getInstance().generateApplicationNames(tables,tempTable,inout,index,fromTime,toTime,isIPGroup,isBuss,isDevice);
				}
				else
				{
					queryGen = getHandle().generateApplicationNames(tables,tempTable,inout,index,fromTime,toTime,isIPGroup,isBuss,isDevice,isNBAR);
				}

				if(queryGen != null && queryGen.size()>0)
				{
					query.append((String)queryGen.get(0));
				}
			}
			catch(NetFlowClientException nfce)
			{
				throw nfce;
			}

			if(tables.size()==1)
			{
				Iterator iter = tables.keySet().iterator();
				while(iter.hasNext())
				{
					nfr = (String)iter.next();
				}

				try
				{
					returnVector=DBQueryUtil.getInstance().executeQueryForSingleColumn(query.toString(),isVWDB);
					String tab = nfr.toLowerCase();
					if(tab.indexOf("raw")!=-1)
					{
						HashMap hm = new HashMap();
						for (int k = 0; k < returnVector.size(); k++) { //No I18N
							String entity = (String) returnVector.get(k);

							if (isNBAR!=null && !isNBAR.equals("true")) { //No I18N
								entity = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
							}

							if (hm.containsKey(entity)) 
							{
								returnVector.remove(k);
								k--;
							} else {
								hm.put(entity, k);
								returnVector.remove(k);
								returnVector.add(k,entity);
							}
						}
					}

					if(nfr!=null && nfr.startsWith("TempRaw"))
					{
						dropTempRaw(nfr,isVWDB);
					}
				}
				catch(Exception e)
				{
					System.out.println("e is "+e);
				}
			}
			else
			{
				String Qury = "select APP_NAME from "+tempTable; //No I18N
				try
				{
					DBQueryUtil.getInstance().executeUpdate(query.toString());
					returnVector=DBQueryUtil.getInstance().executeQueryForSingleColumn(Qury);
					if(dbType.equals("mssql") || dbType.equals("postgres"))
					{
						dropTempTable(tempTable);
					}
				}
				catch(Exception e)
				{
					nfLogger.severe("e is "+e);  //NO I18N
				}
			}
			return returnVector;
		}
		return null;

	}

    public double getSD(LinkedHashMap dataHash, double avg)
    {
        double sum=0;
        double sd=0;
        double val;
        Date da;
        Iterator itr= dataHash.keySet().iterator();
        while(itr.hasNext())
        {
            da=(Date)itr.next();
            val= ((Double)dataHash.get(da)).doubleValue();
            sum+=Math.pow(val-avg,2);
        }
        return sum;
    }
    
    
    public boolean chkDay(Date dat, String timeZone)
    {
        boolean result=false;
        DateFormat f = new SimpleDateFormat("EEEE",Locale.ENGLISH); // No I18N
        f.setTimeZone(TimeZone.getTimeZone(timeZone));
        try
       {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dat.getTime());
            cal.setTimeZone(TimeZone.getTimeZone(timeZone));
            int day = cal.get(Calendar.DAY_OF_WEEK);

           for(int i=0;i<NetFlowUtil.execWeekDays.length;i++)
           {
                if(day==NetFlowUtil.execWeekDays[i])
                {
                    result=true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;

    }
    public int getExcRows(long sTime, long eTime,int stHr, int edHr, String uTZone)
    {
        Date eDate=new Date(eTime);
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone(uTZone));
        Calendar calcurr = Calendar.getInstance();
        calcurr.set(Calendar.HOUR_OF_DAY,(stHr/100));
        calcurr.set(Calendar.MINUTE,(stHr%100));
        calcurr.set(Calendar.SECOND,0);
        cal.setTimeInMillis(calcurr.getTimeInMillis());
        int stH=((cal.get(Calendar.HOUR_OF_DAY)*100)+cal.get(Calendar.MINUTE));

        calcurr.set(Calendar.HOUR_OF_DAY,(edHr/100));
        calcurr.set(Calendar.MINUTE,(edHr%100));
        calcurr.set(Calendar.SECOND,0);
        cal.setTimeInMillis(calcurr.getTimeInMillis());
        int edH=((cal.get(Calendar.HOUR_OF_DAY)*100)+cal.get(Calendar.MINUTE));

        int excRow=0;
        long tempTime=sTime;

        cal.setTimeInMillis(sTime);
        int businesshr=stH<edH ? (edH-stH)*6/10 : (2400-stH+edH)*6/10;
        while(tempTime < eTime)
        {
            Date tempDate = new Date(tempTime);
            cal.setTimeInMillis(sTime);
            boolean isWknd = chkDay(tempDate,uTZone);
            if(cal.get(Calendar.HOUR_OF_DAY)==0 && cal.get(Calendar.MINUTE)==0)
            {
                tempTime= tempTime+(24*60*60*1000);

                if(isWknd)
                {
                    if(stH==0 && edH==0)
                    {
                        excRow=excRow+1440;
                    }
                    else
                    {
                        excRow+= businesshr;
                    }
                }
            }
            else
            {
                int mins=((cal.get(Calendar.HOUR_OF_DAY)*60)+cal.get(Calendar.MINUTE));
                int remainMin=(1440-mins);
                tempTime= tempTime+(remainMin*60*1000)+(cal.get(Calendar.SECOND)*1000);
                if(isWknd)
                {
                    int tmpSH=((cal.get(Calendar.HOUR_OF_DAY)*100)+cal.get(Calendar.MINUTE));
                    if(stH==0 && edH==0)
                    {
                        excRow+=remainMin;
                    }
                    else if(stH>edH)
                    {
                        if(tmpSH<edH)
                        {
                            remainMin=((edH/100)-cal.get(Calendar.HOUR_OF_DAY))*60+(edH%100)-cal.get(Calendar.MINUTE);
                            remainMin+=((24-(stH/100))*60+stH%100-cal.get(Calendar.MINUTE));
                            excRow+=remainMin;
                        }
                        else if(tmpSH<stH)
                        {
                            remainMin=(24-(stH/100))*60-(stH%100);
                            excRow+=remainMin;
                        }
                        else
                        {
                            remainMin=(24-cal.get(Calendar.HOUR_OF_DAY))*60-cal.get(Calendar.MINUTE);
                            excRow+=remainMin;
                        }
                    }
                    else
                    {
                        if(tmpSH>stH && tmpSH<edH)
                        {
                            remainMin=((edH/100)-cal.get(Calendar.HOUR_OF_DAY))*60+(edH%100)-cal.get(Calendar.MINUTE);
                        }

                        excRow+=remainMin;
                    }
                }
            }
        }

        boolean isWknd = chkDay(eDate,uTZone);
        if(isWknd)
        {
            cal.setTimeInMillis(sTime);
            if(cal.get(Calendar.HOUR_OF_DAY)!=23 || cal.get(Calendar.MINUTE)!=59)
            {
                int mins=((cal.get(Calendar.HOUR_OF_DAY)*60)+cal.get(Calendar.MINUTE));
                int remainMin=(1440-mins);
                int tmpSH=((cal.get(Calendar.HOUR_OF_DAY)*100)+cal.get(Calendar.MINUTE));
                if(tmpSH>stH && tmpSH<edH)
                {
                    remainMin=((edH-cal.get(Calendar.HOUR_OF_DAY))*60)+(cal.get(Calendar.MINUTE));
                }
                excRow-=remainMin;
            }
        }
        return excRow;
    }

}
