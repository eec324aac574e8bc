package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Builds raw and lookup-table queries, derives dataset scaling divisors,
 * and fills chart datasets for network flow reports.
 */
public class GenerateQuery
{

    private String localeValue1 = NetFlowUtil.Localevalue;
    Locale locale = new Locale(localeValue1);
    ResourceBundle bundle =  ResourceBundle.getBundle("resources/ApplicationResources", locale);

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static VWEngineLogger vwLogger = VWEngineLogger.getInstance();
    private static String orderByParam = NetFlowUtil.orderByParam;
    private static String highPriority = NetFlowUtil.highPriority;
    public static String dscpQueryCrit = NetFlowUtil.dscpQueryCrit;

    public static String srcNetworkCri = NetFlowUtil.srcNetworkCri;
    public static String dstNetworkCri = NetFlowUtil.dstNetworkCri;

    private static String dbType = System.getProperty("dbType");
    private static GenerateQuery handle = null;
    public static double oneMinDiv = 1.0;
    private static boolean oldRaw = false;
    public Hashtable RepTime_Port = new Hashtable();
    private static Random ran = null;
    public boolean  fileflag = true;
    public static int rowsCnt = 0;

    public static GenerateQuery getInstance()
    {
        //Only single instance is maintained for GenerateQuery.
        if(handle==null)
        {
            handle = new GenerateQuery();
            ran = new Random();
        }
        return handle;
    }
    private GenerateQueryHandler getHandle()
    {
        if (dbType.endsWith("mysql"))
        {
            return new GenerateQueryHandler();
        }
        else
        {
            return new MssqlGenerateQueryHandler();
        }
    }
    private ReportDetailsUtil getUtil()
    {
        return ReportDetailsUtil.getInstance();
    }


   /*************************************************Raw query method***********************************************/
    public String getCurrentNetFlowRaw(Vector intrfc, long stime, long etime)
    {
        return getCurrentNetFlowRaw(intrfc, stime, etime, null);
    }
    public String getCurrentNetFlowRaw(Vector intrfc, long stime, long etime, String vwString)
    {
        if (intrfc.size()>0)
        {
            String query;
            Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
            LinkedHashMap tabls = null;
            query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from RawMetaTable where (";
            HashSet RoutID = new HashSet();
            for (int i=0; i<intrfc.size(); i++)
            {
                // Ids arrive as Strings and are parsed to Integer keys; a non-numeric id throws
                // NumberFormatException.
                if(intrfc_Hash.containsKey(new Integer( (String) intrfc.get(i))))

                RoutID.add( intrfc_Hash.get(  new Integer( (String) intrfc.get(i)))     );
            }
            int cntr = RoutID.size();

            Iterator routers = RoutID.iterator();


            // Every device but the last is emitted with a trailing OR and the last closes the
            // bracket. At least one interface must be found in the cache, or the next() below
            // throws NoSuchElementException.
            while(routers.hasNext() && cntr>1)
            {
                query += " DEVICE_ID= "+((Integer)routers.next()) +" OR "  ;
                cntr--;
            }

            // A table matches when its range overlaps [stime, etime]; END_INDEX -1 marks a table
            // still open.
            query+=" DEVICE_ID= "+((Integer)routers.next() )+ " ) and (START_INDEX <= "+etime+") and (END_INDEX = -1 OR END_INDEX >= "+stime+") order by START_INDEX, END_INDEX";


            nfLogger.finer("Lookuptable query: ret from time and to time query is "+query);
            // "getRawMetQry" returns the lookup SQL without running it.
            if("getRawMetQry".equalsIgnoreCase(vwString))
            {
                return query;
            }

            tabls = DBQueryUtil.getInstance().executeQueryForMetaTable(query,VWServiceUtil.isVWDB());
            nfLogger.finer("Lookuptables: ret from time and to time is "+tabls);

            return CommonDBUtil.getInstance().getCreateTableTempRaw(tabls);
        }
        return "";
    }

    public String getCurrentNetFlowRawTable( String rId, long stime, long etime )
    {
        String query;
        LinkedHashMap tabls = null;

        long deviceId;
        try
        {
            // Parsing to long means only a number is placed into the SQL below.
            deviceId = Long.parseLong(rId.trim());
        }
        catch (NumberFormatException nfe)
        {
            nfLogger.finer("Invalid device id for raw table lookup: "+rId);
            // On an unparsable id no query runs and null tables are handed on.
            return CommonDBUtil.getInstance().getCreateTableTempRaw(tabls);
        }

        query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from RawMetaTable where ( DEVICE_ID= " + deviceId + ") and (START_INDEX <= "+etime+") and (END_INDEX = -1 OR END_INDEX >= "+stime+") order by START_INDEX, END_INDEX";
        tabls = DBQueryUtil.getInstance().executeQueryForMetaTable(query,VWServiceUtil.isVWDB());

        return CommonDBUtil.getInstance().getCreateTableTempRaw(tabls);
    }

    public String getCurrentNetFlowRaw(String index, long stime, long etime, boolean bussView)
    {
        return getCurrentNetFlowRaw(index, stime, etime, bussView, false, false);
    }

    public String getCurrentNetFlowRaw(String index, long stime, long etime, boolean bussView, boolean isDevice, boolean isReportFilter)
    {
        LinkedHashMap tabls = null;
        Hashtable intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();

        // Flags take precedence in the order bussView, isDevice, isReportFilter. An index of "-1"
        // or one not in the cache with no flag set skips the query and passes null tables on.
        if( bussView || isReportFilter || isDevice || (!index.equals("-1") && intrfc_Hash.containsKey(  new Integer( index))))
        {
            String  devStr = "" ;
            if(bussView)
            {
                Vector vec= new Vector();
                vec.add(index);
                return getCurrentNetFlowRaw(getHandle().getBusinessViewListVector(vec), stime, etime);
            }
            else if(isDevice)
            {
                Vector vect = new Vector();
                vect.add(index);
                return getCurrentNetFlowRaw(getHandle().getDeviceListVector(vect), stime, etime);
            }

            else if(isReportFilter)
            {
                Vector vect = new Vector();
                vect.add(index);
                return getCurrentNetFlowRaw(getHandle().getFilterInterfaceIDs(vect), stime, etime);
            }
            else{
                devStr = "in ("+  ( (Integer) intrfc_Hash.get(  new Integer( index))).toString()  +") ";
            }
            Integer RoutID = (Integer) intrfc_Hash.get(  new Integer( index));

            String query = "SELECT LOOKUP_TABLENAME,DEVICE_ID from RawMetaTable where DEVICE_ID "+devStr+" and (START_INDEX <= "+etime+") and  (END_INDEX = -1 OR END_INDEX >= "+stime+") order by START_INDEX, END_INDEX";
            nfLogger.finer("Lookuptable query: ret from time and to time query is "+query);
            tabls = DBQueryUtil.getInstance().executeQueryForMetaTable(query,VWServiceUtil.isVWDB());
            nfLogger.finer("Lookuptables: ret from time and to time is "+tabls);
        }

        return CommonDBUtil.getInstance().getCreateTableTempRaw(tabls);
    }


    /*********************************************************END***************************************************/





    /****************************************Lookup Tables**********************************************************************************/


    public LinkedHashMap getLookUpTable(String tableName, String period)
    {
        long timeDiff = System.currentTimeMillis();
        long sIndex = 15 * 60 * 1000;

        if(period.equalsIgnoreCase("30Minute"))
        {
            sIndex = 30 * 60 * 1000;
        }
        else if(period.equalsIgnoreCase("hourly"))
        {
            sIndex = 60 * 60 * 1000;
        }
        // This chain is not joined to the one above, but it matches none of "30Minute" or
        // "hourly", so those values survive.
        if(period.equalsIgnoreCase("daily"))
        {
            sIndex = 24 * 60 * 60 * 1000;
        }
        else if(period.equalsIgnoreCase("weekly"))
        {
            sIndex = 7 * 24 * 60 * 60 * 1000;
        }
        else if(period.equalsIgnoreCase("monthly"))
        {
            // The L suffix keeps the product in long: 30 days is 2,592,000,000 ms, above the int
            // maximum. 7 days is 604,800,000 and still fits in int.
            sIndex = 30L * 24 * 60 * 60 * 1000;
        }
        else if(period.equalsIgnoreCase("quarterly"))
        {
            sIndex = 90L * 24 * 60 * 60 * 1000;
        }


        // Selects tables overlapping the last sIndex milliseconds, END_INDEX -1 being an
        // open-ended table, ordered by build number first.
        String query = "SELECT LOOKUP_TABLENAME, BUILD_NUMBER from MetaTable where TABLE_NAME = '"+tableName+"' and START_INDEX <= "+System.currentTimeMillis()+" and (END_INDEX = -1 OR END_INDEX >= "+ (System.currentTimeMillis() - sIndex) +") order by BUILD_NUMBER, START_INDEX, END_INDEX";
        nfLogger.finer("Lookuptable query: ret from time and to time query is "+query);
        LinkedHashMap ret = DBQueryUtil.getInstance().executeQueryForMetaTable(query);
        nfLogger.finer("Lookuptables: ret from time and to time is "+ret);
        return ret;
    }

    public LinkedHashMap getLookUpTable(String tableName, long sIndex, long eIndex)
    {
        String query = "select LOOKUP_TABLENAME, BUILD_NUMBER from MetaTable where TABLE_NAME = '"+tableName+"' and START_INDEX <= "+eIndex+" and (END_INDEX = -1 OR END_INDEX >= "+sIndex+") order by BUILD_NUMBER, START_INDEX, END_INDEX";
        nfLogger.finer("Lookuptable query: ret tableperiod query is "+query);
    	LinkedHashMap ret = DBQueryUtil.getInstance().executeQueryForMetaTable(query);
        nfLogger.finer("Lookuptables: ret tableperiod is "+ret);
    	return ret;
    }

    
    /**************************************************Lookup Tables END*********************************************************/


    /***********methods used to populate the timeseries graphs****************************************/

    /**
     * Method used to populate the Graph.
     * @param timeFrame
     * @param index
     * @param dataset DataSet to be plotted on the graph
     * @param graphOption Value to be plotted in the graph.
     * @param speed
     * @return the report values computed for the resolved time range
     */
    public Hashtable populateDataset(String timeFrame, String index, TimeTableXYDataset dataset, String graphOption, long speed, int stH, int edH, boolean isBuss, String timeZone)
    {
        // Defaults to granularity 1 and queryFlag false.
        return populateDataset(timeFrame, index, dataset, graphOption, speed, stH, edH, isBuss, 1, false, timeZone);
    }

    public Hashtable populateDataset(String timeFrame, String index, TimeTableXYDataset dataset, String graphOption, long speed, int stH, int edH, boolean isBuss, int granularity, boolean queryFlag, String timeZone)
    {
        /*
         * Vector values to get the start time and end time for the selected
         * report criteria. Based on the start time and end time the selected
         * interface data are plotted in the graph.
         */
        Vector reportTime = TimeZoneUtil.getStartEndTime(timeFrame, timeZone);
        // TimeZoneUtil returns start and end as millisecond strings at positions 0 and 1.
        long sTime = Long.parseLong((String) reportTime.get(0));
        long eTime = Long.parseLong((String) reportTime.get(1));
        // cutOff is always false on this path.
        return populateDatasetCReport(sTime, eTime, index, dataset, graphOption, speed, stH, edH, isBuss, queryFlag, false, granularity, timeZone);
    }

    /**
     * Method to normalize the data
     * @param whole 
     * @param dataset Actual DataSet with the non normalized data
     * @param graphOption Value to be plotted in the graph.
     * @param speed
     * @param tablePeriod
     */
    public void normalizeData(Hashtable whole, TimeTableXYDataset dataset, String graphOption, long speed, String tablePeriod,long rowCount, long outSpeed)
    {
	double inMin = ((Double)whole.get("TrafficINMinBits")).doubleValue();
        double outMin = ((Double)whole.get("TrafficOUTMinBits")).doubleValue();
	double in95=0;
	double out95=0;
        String yAxis="";
        double inMax = ((Double)whole.get("TrafficINMaxBits")).doubleValue();
        double outMax = ((Double)whole.get("TrafficOUTMaxBits")).doubleValue() ;
        double MinofMin = inMax;
     	long graphDiv = 1;
     	long div = 1;
     	long divOut = 1;
        double lo=0;
        // lo is the larger of the IN and OUT maxima, so both series share one unit.
        lo =  MinofMin;
        if(MinofMin < outMax){
              lo = outMax;
        }
        double tempOneMinDiv = 1.0;
        if(tablePeriod.equalsIgnoreCase("1Min") || tablePeriod.equalsIgnoreCase("2Min") || tablePeriod.equalsIgnoreCase("5Min"))
        {
            tempOneMinDiv = 10.0;
        }

        // For a graphOption matching none of the branches below, this divisor stays in use and no
        // tableDivValue is stored.
        div = getDivisor(lo);
        divOut = div;
        if(graphOption.equalsIgnoreCase("volume"))
        {
            yAxis = "in bytes";
            whole.put("tableDivValue", (new Long(div)));
  	    if(div == 1000 )
	    {
		    yAxis = "in KBytes";
	    }
	    else if( div == 1000*1000)
	    {
		    yAxis = "in MBytes";
	    }
        }
	else if (graphOption.equalsIgnoreCase("speed")||graphOption.equalsIgnoreCase("All"))
        {

                graphDiv = 1;
		long divValue = getDivideValue("speed",tablePeriod,speed);
	    	whole.put("tableDivValue", (new Long(divValue)));

	    	yAxis = "in bps";

            	// The unit is chosen on the rate, not the raw value. Example: lo 150,000,000 with
            	// a 1Min divValue of 75 gives 2,000,000, so Mbps and div = 75,000,000.
            	if((lo/divValue) >= 1000*1000)
	    	{
		    yAxis = "in Mbps";
		    graphDiv = 1000*1000;
	    	}
            	else if((lo/divValue) >= 1000)
	    	{
		    yAxis = "in Kbps";
		    graphDiv = 1000;
	    	}

		div = graphDiv * divValue;
		divOut = div;

        }
        else if (graphOption.equalsIgnoreCase("percentage"))
        {
            yAxis = "% "+bundle.getString("Utilization");
	    	div = getDivideValue(graphOption,tablePeriod,speed);
	    	// Percentage is the only option with separate IN and OUT divisors, built from speed
	    	// and outSpeed.
	    	divOut = getDivideValue(graphOption,tablePeriod,outSpeed);
		whole.put("tableDivValue", (new Long(div)));
		whole.put("tableDivValueOut", (new Long(divOut)));


        }
	else if(graphOption.equalsIgnoreCase("Packets")){

	    	yAxis = bundle.getString("NoofPackets");
	    	div=1;

	    	divOut = div;
		whole.put("tableDivValue", (new Long(1)));
        }
            whole.put("yaxis", yAxis);
            for(int i=0;i<dataset.getSeriesCount();i++){
                int itemCount = dataset.getItemCount(i);
                double dub = 0;
                String Outin = (String)dataset.getSeriesName(i);
                double[] arrVal = new double[itemCount];

                for(int j=0;j<itemCount;j++)
                {
                    if(dataset.getXValue(i,j) == null || dataset.getYValue(i,j) == null)
                    {
                        continue;// only actual data is included
                    }
                    long dat = (Long)dataset.getXValue(i,j);
                	if(graphOption.equalsIgnoreCase("percentage") || graphOption.equalsIgnoreCase("speed")||graphOption.equalsIgnoreCase("All"))
                	{
                            if( Outin.equalsIgnoreCase("OUT"))
                            {
                               dub = (Double)((Double)dataset.getYValue(i,j)*tempOneMinDiv/divOut );
                            }
                            else
                                dub = (Double)((Double)dataset.getYValue(i,j)*tempOneMinDiv/div );
                		
                	}
                	else{
                            dub = (Double)((Double)dataset.getYValue(i,j)/div );
                	}
		    
		    // arrVal keeps the unscaled values for the percentile. Points skipped above stay 0 in
		    // it.
		    arrVal[j] = (Double)dataset.getYValue(i,j);

                    // Building a Millisecond uses the shared JFreeChart working calendar, which is
                    // not thread-safe, so every such construction is serialized on it.
                    synchronized( RegularTimePeriod.WORKING_CALENDAR)
                    {
                        // Adding at an existing period and series replaces that value in a
                        // TimeTableXYDataset, so each point is rescaled in place and the item
                        // count used by the loop stays the same.
                        dataset.add(new Millisecond(new Date(dat)), dub, Outin);
                    }
                }

            // The 95th percentile is computed only when there are at least 20 points or 20
            // expected rows.
            if(arrVal.length > 19 || rowCount > 19){
		    set95thPercentile(arrVal, whole, Outin, rowCount);
		    // The 95th value is scaled with the same divisor and factor as this series' points so
		    // it matches the plotted line.
		    if(!graphOption.equalsIgnoreCase("percentage") && !graphOption.equalsIgnoreCase("speed")&&!graphOption.equalsIgnoreCase("All")){
				if(Outin.equals("IN")){
					in95=((Double)whole.get("95thIN")).doubleValue();
					in95=in95/(div);
					whole.put("95thIN_GRP",new Double(in95));
				}
				else{
					out95=((Double)whole.get("95thOUT")).doubleValue();
					out95=out95/(div);
					whole.put("95thOUT_GRP",new Double(out95));
				}
			 }
			else{
				if(Outin.equals("IN")){
					in95=((Double)whole.get("95thIN")).doubleValue();
					in95=in95*tempOneMinDiv/div;
					whole.put("95thIN_GRP",new Double(in95));
				}
				else{
					out95 = ((Double)whole.get("95thOUT")).doubleValue();
					out95 = out95*tempOneMinDiv/divOut;
					whole.put("95thOUT_GRP",new Double(out95));
				}
			 }
            }
          }
    }
    /**
     * Example: lo 2,500,000 gives 1,000,000; lo 999 gives 1.
     */
    private long getDivisor(double lo){        
        long div=1;
        if (lo >= 1000*1000)
        {
            div = 1000*1000;
        }
        else if(lo >= 1000)
        {
            div = 1000;
        }
            return div;

    }
    public long getDivideValue(String graphOption, String tablePeriod, long speed){

        long divideValue = 1;

	if (graphOption.equalsIgnoreCase("speed")){

                if (tablePeriod.equalsIgnoreCase("1Min"))
                {
                    divideValue = divideValue * 60 * 10;
                }
                else if (tablePeriod.equalsIgnoreCase("2Min"))
                {
                    divideValue = divideValue * 2 * 60 * 10;
                }
		else if (tablePeriod.equalsIgnoreCase("5Min"))
                {
                    divideValue = divideValue * 5 * 60 * 10;
                }

	       	else if (tablePeriod.equalsIgnoreCase("10Min"))
                {
                    divideValue *= 600;
                }
                else if (tablePeriod.equalsIgnoreCase("30Min"))
                {
                    divideValue *= 1800;
                }
                else if (tablePeriod.equalsIgnoreCase("Hourly"))
                {
                    divideValue *= 3600;
                }
                else if (tablePeriod.equalsIgnoreCase("6Hour"))
                {
                    divideValue = divideValue * 216* 100;
                }
                else if (tablePeriod.equalsIgnoreCase("24Hour"))
                {
                    divideValue *= 86400;
                }
		else if (tablePeriod.equalsIgnoreCase("Weekly"))
                {
                    divideValue *= 604800; // seconds in a week
                }
	    divideValue /= 8;
	    } else if(graphOption.equalsIgnoreCase("percentage")){
            if (tablePeriod.equalsIgnoreCase("1Min"))
            {
                // The 1/2/5Min divisors keep the same extra factor of 10 as the speed branch.
                // Example, 1Min with speed 1,000,000: 600,000,000 / 100 / 8 = 750,000.
                divideValue = divideValue * 60 * speed * 10;
                divideValue/=100;
            }
            else if (tablePeriod.equalsIgnoreCase("2Min"))
            {
                divideValue = divideValue * 2 * 60 * speed * 10;
                divideValue/=100;
            }
		 if (tablePeriod.equalsIgnoreCase("5Min"))
            {
                divideValue = divideValue * 5 * 60 * speed * 10;
                divideValue/=100;
            }
		else if (tablePeriod.equalsIgnoreCase("10Min"))
            {
                divideValue = divideValue * 6 * speed;
            }
            else if (tablePeriod.equalsIgnoreCase("30Min"))
            {
                divideValue = divideValue * 18 * speed;
            }
            else if (tablePeriod.equalsIgnoreCase("Hourly"))
            {
                divideValue = divideValue * 36 * speed;
            }
            else if (tablePeriod.equalsIgnoreCase("6Hour"))
            {
                divideValue = divideValue * 216* speed;
            }
            else if (tablePeriod.equalsIgnoreCase("24Hour"))
            {
                divideValue = divideValue * 864 * speed;
            }
             else if (tablePeriod.equalsIgnoreCase("Weekly"))
            {
                // Percentage multipliers are the period seconds divided by 100, so the result
                // reads as a percent of speed. Example, Hourly with speed 1,000,000: 36 *
                // 1,000,000 / 8 = 4,500,000.
                divideValue = divideValue * 6048* speed;
            }
	     divideValue/=8;          
        }

	return divideValue ;

   }

    //Once set, the 1 minute table is always used.
    private static boolean goTo1Min = false;
    /**
     * @return "10Min" when the 10 minute table should be queried, otherwise "1Min".
     * The 1 min table is used if the database has only one SrcIf10Min table.
     */
    private String determineTenMinOneMinTable(long sTime, long eTime)
    {
        long timeDiff = (System.currentTimeMillis() - sTime);
        nfLogger.finer("Inside determineTenMinOneMinTable");
        nfLogger.finer("goto1Min="+goTo1Min);
        // goTo1Min is static and is never reset here, so once set every instance uses the 1 minute
        // table.
        if(!goTo1Min)
        {
            LinkedHashMap hash = getLookUpTable("SrcIf10Min", sTime, eTime);
            nfLogger.finer("hash size="+hash.size());
            nfLogger.finer("hash contains ="+hash);
            // More than one 10 minute lookup table in the range, or a single entry keyed by
            // something other than SrcIf10Min, means 10 minute data is available.
            if(hash != null && hash.size() > 1)
            {
                nfLogger.finer("the hash contains more than one SrcIf10Min so returning 10min");
                return "10Min";
            }

            else if(hash != null && hash.size() == 1 && !hash.containsKey("SrcIf10Min"))
            {
                nfLogger.finer("the hash contains table other than SrcIf10Min so returning 10min");
                return "10Min";
            }
            else
            {
                nfLogger.finer("hash contains only one SrcIf10Min so go to 1 min only now ");
                // 1000*60*60*6 is 21,600,000 ms, the last six hours. Only if that window also has
                // a single SrcIf10Min entry does the switch become permanent.
                LinkedHashMap srcdsthash = getLookUpTable("SrcIf10Min", System.currentTimeMillis()-(1000*60*60*6), System.currentTimeMillis());
                if(srcdsthash.size() == 1)
                {
                    nfLogger.finer("srcdsthash contains only one SrcIf10Min so go to 1 min now onwards");
                    goTo1Min =true;
                }
                return "1Min";
            }
        }
        else
        {
            nfLogger.finer("goto1min is true so always will go to 1 min");
        }

        return "1Min";
    }

    /**
     * Same factor of 10 for 1/2/5Min tables as tempOneMinDiv in normalizeData, but kept in a
     * static field shared by all callers.
     */
    public void setOneMinDiv(String tablePeriod)
    {
         oneMinDiv = 1.0;
        if(tablePeriod.equalsIgnoreCase("1Min") || tablePeriod.equalsIgnoreCase("2Min") || tablePeriod.equalsIgnoreCase("5Min"))
        {
            oneMinDiv = 10.0;
        }
    }
    
    public int getRowCount(long sTime, long eTime, int sh, int eh, long dval, int granularity)
    {
        // sh and eh are HHMM values, compared with hours*100+minutes. With both 0 the whole range
        // counts. Example: one day with dval 600,000 gives 144 rows.
        if(sh == 0 && eh == 0 )
        {
            return (int)((eTime-sTime)/dval);
        }
        int rowCount = 0;
        Date sd = new Date(sTime);
        Date ted = new Date(eTime);
        Date tsd = new Date(eTime);
        Date ed = new Date(eTime);
        // ted is the end date moved to the start's hour and minute in the local time zone, so days
        // counts whole days from the start.
        ted.setHours(sd.getHours());
        ted.setMinutes(sd.getMinutes());
        int days = 0;
        days =(int) ((ted.getTime()-sd.getTime())/(1000*60*60*24));
        boolean Diffval = true;
        // If the moved date is not after the end, slots between it and the end are added;
        // otherwise slots between the end and the moved date are subtracted.
        if(ted.getTime() <= ed.getTime())
        {
            Diffval = false;
            tsd = ted;
            ted = ed;
        }
        else
        {
            Diffval = true;
            tsd = ed;
        }
         int eh1 = eh/100;
         int sh1 = sh/100;
        if(eh1>sh1)
        {
            // Per-day hours are inclusive. Example: sh 900, eh 1700, granularity 6 gives 9 * 6 =
            // 54 rows per day. A window past midnight uses eh1 + 24 - sh1.
            rowCount = days*(eh1-sh1+1)*granularity ;
        }
        else
        {
            rowCount = days*(eh1+(24-sh1))*granularity;
        }
        int Count = 0;
        for( long i=tsd.getTime(); i<=ted.getTime(); i +=dval)
        {
           Date chk = new Date(i);

           int hrs = chk.getHours()*100+chk.getMinutes();
           if(eh>sh)
           {
               if(hrs>=sh && hrs<eh)
               {
                   Count++;
               }
           }
           else
           {
               // When eh <= sh the window wraps past midnight, so a slot counts at or after sh or
               // before eh.
               if(((hrs>=sh)&& hrs< 2400)|| (hrs>=0)&&hrs<eh )
               {
                    Count++;
               }
           }
        }
        if (Diffval == false)
        {
            rowCount = rowCount + Count;
        }
        else
        {
            rowCount = rowCount - Count;
        }
        return rowCount;
    }

    public Hashtable populateDatasetCReport(long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, int stH, int edH, boolean isBuss, boolean queryFlag, boolean cutOff, String timeZone)
    {
        return populateDatasetCReport(sTime, eTime, index, dataset, graphOption, speed, stH, edH, isBuss, queryFlag, cutOff, 1, timeZone);
    }
}
