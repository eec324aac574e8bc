package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.FlowDumper;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;
import com.adventnet.netflow.utils.NetFlowClientException;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.netflow.utils.RawTableBuild;
import com.adventnet.netflow.utils.VWGenerateQueryHandler;
import com.adventnet.netflow.vectorwise.VWEngineLogger;
import com.adventnet.netflow.vectorwise.VWUtil;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;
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
            // No interface found in the cache leaves no device to look up.
            if (RoutID.isEmpty())
                return "";
            int cntr = RoutID.size();

            Iterator routers = RoutID.iterator();


            // Every device but the last is emitted with a trailing OR and the last closes the
            // bracket.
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
                String Outin = dataset.getSeriesName(i);
                double[] arrVal = new double[itemCount];

                for(int j=0;j<itemCount;j++)
                {
                    if(dataset.getX(i,j) == null || dataset.getY(i,j) == null)
                    {
                        continue;// only actual data is included
                    }
                    long dat = (Long)dataset.getX(i,j);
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
    
    
    /**
     * Returns a Hashtable keyed by direction prefix (TrafficIN/TrafficOUT) plus "datapoints",
     * "yaxis" and "tableDivValuepercentage". The index must be numeric, or new Integer(index)
     * throws NumberFormatException.
     */
    public Hashtable populateDatasetCReport(long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, int stH, int edH, boolean isBuss,boolean queryFlag,boolean cutOff,int granularity, String timeZone){
        
        Hashtable whole = new Hashtable();
        
        LinkedHashMap mapper = new LinkedHashMap();
        String tablePeriod = "";

        String [] inOut = {"TrafficIN","TrafficOUT"};
        String [] tName = {"SrcIf","DstIf"};
        String [] colName = {"SRC_IF","DST_IF"};
        String [] legend = {"IN","OUT"};
        
        //These variables are to get the historical data from File.     
        Hashtable memHash = null;
        
        ArrayList ifIDArr = new ArrayList();
        ifIDArr.add(index);
        
        TreeMap dInHash = null; TreeMap dOutHash = null;
        Vector datVect = new Vector();
        long [] idArr = new long[2];

        NetFlowCacheMgr.getSingletonInstance().addDeviceViewHash(index);        
        
        // Age of the start time relative to now; this picks the table. actualtimediff below is the
        // span of the requested range.
        long timediff = System.currentTimeMillis() - sTime;
        
        //Getting the actual timediff
        long actualtimediff = eTime - sTime; 
        // Default count of 10-minute rows, e.g. a 1 hour range gives 6. It is kept when
        // getTrafficTable returns no table.
        int rowCount = (int)(actualtimediff/600000L);
        
        LinkedHashMap ifStatusHash = new LinkedHashMap();
        
        long outSpeed = speed;
        //Reading the output Speed set by user ( if present)
        if(!isBuss && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index))) {
           
            outSpeed = ((Long)(NetFlowUtil.ifOutSpeedHash.get(new Integer(index)))).longValue();
            
        }
        
        // A start hour with no end hour means up to the end of the day.
        if(stH!=0 && edH==0)
            edH= 2400;

        // A business view replaces the single index with the interface ids of the group.
        if(isBuss){
            //Getting the interface ids of the business view group
            ifIDArr = getHandle().getIfGrpIds(Integer.parseInt(index));
        }
        
        ArrayList arr = getUtil().getTrafficTable(sTime,eTime,stH,edH,timediff,actualtimediff);
        if(arr.get(0) != null) {
            tablePeriod = (String)arr.get(0);
            rowCount = ((Integer)arr.get(1)).intValue();            
        }
        
        //SetGraphGranularity code
        if(granularity == 24){
            // Granularity 24 reads 1-minute data but samples it at 5 minutes. rowCount still
            // counts 1-minute rows, 60 per hour.
            tablePeriod = "1Min";
            //Change granularity to 5 minutes.
            granularity = 5;
            rowCount = getRowCount(sTime,eTime,stH,edH,60000L,60);            
        }
        else if(granularity == 25){
            tablePeriod = "1Min";
            //don't change granularity
        }
        //For 10 minute or 1 minute periods take the recent traffic data from the flow dumper.
        if(tablePeriod.equalsIgnoreCase("10Min") || tablePeriod.equalsIgnoreCase("1Min")){
            // The returned instance is discarded; getLinkTopsData is called statically.
            FlowDumper.getInstance();
            memHash = FlowDumper.getLinkTopsData(ifIDArr, graphOption);
            if(memHash != null){
                dInHash = (TreeMap)memHash.get("INDAT");
                dOutHash = (TreeMap)memHash.get("OUTDAT");
                // Slot 0 holds IN and slot 1 holds OUT, matching the index i of the direction
                // loop.
                datVect.add(0,dInHash);
                datVect.add(1,dOutHash);
            }
        }
        
        Vector seriesName = new Vector();
        seriesName.add("IN");seriesName.add("OUT");
        
        long sumOctets = 0;long peak = 0;long min = 0;        
        
        Hashtable wholeHash = new Hashtable();
        Hashtable oneMinDatHash =  null;

        Vector vector = new Vector();
        LinkedHashMap tableNames = null;
        
        //if the if is not present in the ifStatusTable then it means the if is deleted. So read the data from DB.
        if(!((NetFlowUtil.getInstance().getIfStatusHash()).containsKey((new Integer(index)))) && !isBuss && !((NFGroupManager.getSingletonInstance().grpHash).containsKey(new Integer(index)) )){                    
          
            // The interface is not in the status table and is not a group, so its data can only
            // come from the database.
            fileflag = false;
        }
        
        //This is the place where the table selection is done based on the time difference
        if(!fileflag ){
            
            // Age limits: 6 h and 26 h both use 10Min, then 8 days Hourly, 32 days 6Hour, 92 days
            // 24Hour, older Weekly.
            if (timediff <= 21600000L) {
                
                tablePeriod = "10Min";                
                //Calculating the rowCount 10 * 60 * 1000
                rowCount = getRowCount(sTime,eTime,stH,edH,600000L,6);                
                
                
            } else if (timediff <= 93600000L) {
                
                tablePeriod = "10Min";
                rowCount = getRowCount(sTime,eTime,stH,edH,600000L,6);
                
            } else if (timediff <= 691200000L) {
                
                tablePeriod = "Hourly";
                rowCount = getRowCount(sTime,eTime,stH,edH,3600000L,1);
                
            } else if (timediff <= 2764800000L) {
                
                tablePeriod = "6Hour";
                // These coarser tables ignore the hour filter when counting, e.g. a 7 day span
                // gives 28 rows.
                rowCount = (int)(actualtimediff/21600000L);
                
            } else if (timediff <= 7948800000L) {
                
                tablePeriod = "24Hour";
                rowCount = (int)(actualtimediff/86400000L);
                
                
            } else {
                
                tablePeriod = "Weekly";     
                rowCount = (int)(actualtimediff/604800000L);
                
            }            
        }
        
        //put the current datapoints as the table selected.
        whole.put("datapoints",tablePeriod);
        //Setting the oneMinDiv value based on one min or 10 min.
        setOneMinDiv(tablePeriod);
        
        // On any read error this call repeats itself with fileflag false. The repeat skips this
        // block and takes its table from the database selection above.
        if(tablePeriod.equalsIgnoreCase("1Min") && fileflag){
            try{
                oneMinDatHash = readFileData(dataset,ifIDArr,sTime,eTime,dInHash,dOutHash,cutOff,graphOption,stH,edH,granularity,queryFlag,timeZone);                                
            }catch(Exception e){
                System.out.println("Forcing to go to DB..File Not found or file corruption");  
                fileflag = false;
                return populateDatasetCReport(sTime,eTime,index,dataset,graphOption,speed,stH,edH,isBuss,queryFlag,cutOff,granularity,timeZone);
            }  
            
            if(oneMinDatHash != null && !oneMinDatHash.isEmpty()){
                
                LinkedHashMap inDataHash             = (LinkedHashMap)oneMinDatHash.get("Indata");
                LinkedHashMap outDataHash            = (LinkedHashMap)oneMinDatHash.get("Outdata");
                
                int rowC = rowCount;
                // Number of 1-minute rows per sampled point. It scales excluded rows down to the
                // sampled count rowC.
                int excDiv = 1; //Sampling division for granularity.
                
                //Granularity code starts here
                if(granularity == 5){
                    rowC = getRowCount(sTime,eTime,stH,edH,300000,12);
                    excDiv = 5;
                }
                else if(granularity == 15){
                    rowC = getRowCount(sTime,eTime,stH,edH,900000,4);
                    excDiv = 15;
                }                
                else if(granularity == 25 && (eTime - sTime) >= 16070400000L){
                    rowC = getRowCount(sTime,eTime,stH,edH,300000,12);
                    rowCount = getRowCount(sTime,eTime,stH,edH,60000,60);
                    excDiv = 5;
                }                
                else if(granularity == 24 || granularity == 25){
                    rowC = getRowCount(sTime,eTime,stH,edH,60000,60);
                    rowCount = rowC;
                }
                
                //Granularity code ends here.
                
                oneMinDatHash.put("Indata",inDataHash);
                oneMinDatHash.put("Outdata",outDataHash);

                int excRow = 0;
                // Rows outside the hour filter come off both counts, e.g. excRow 120 with excDiv 5
                // removes 120 from rowCount and 24 from rowC.
                if(queryFlag){
                    excRow = getExcRows(sTime,eTime,stH,edH,timeZone);                    
                    if(excRow != 0){
                        
                        rowCount = rowCount - excRow;
                        rowC = rowC - (excRow/excDiv);
                    }
                }
                // rowCount + 1 counts both end points; the means below use the same divisor.
                Hashtable OneminComplete = reFormatHash(oneMinDatHash,(rowCount + 1),graphOption,tablePeriod,speed,dataset,outSpeed,granularity,rowC);                
                //Calculating SD here.started here.
                int seriesCount = dataset.getSeriesCount();        
                long divpercentage = getDivideValue("percentage",tablePeriod,speed);
                
                double totalOc_In = ((Double)OneminComplete.get("TrafficINDoubleTotal")).doubleValue();
                double totalOc_Out = ((Double)OneminComplete.get("TrafficOUTDoubleTotal")).doubleValue();
                                
                double meanIn = totalOc_In/(rowCount + 1);
                double meanOut = totalOc_Out/(rowCount + 1);
                
                double standrdDeviationIn = Math.sqrt(getSD(inDataHash,meanIn)/rowC);
                double standrdDeviationOut = Math.sqrt(getSD(outDataHash,meanOut)/rowC);
                                
                OneminComplete.put("TrafficINstandrdDeviation",new Double(standrdDeviationIn));                
                OneminComplete.put("TrafficOUTstandrdDeviation",new Double(standrdDeviationOut));
                OneminComplete.put("tableDivValuepercentage",new Long(divpercentage));                                  
                return OneminComplete; 
            }
        }
        
        for( int i = 0 ; i < inOut.length; i++){
            
            sumOctets = 0;peak = 0; min = 0; wholeHash= new Hashtable(); vector = new Vector();tableNames = null;
            
            // Keeps the caller's speed so it can be restored after the OUT pass swaps in outSpeed.
            long tempSpeed = speed;
            
            if(i==1) { speed = outSpeed; }
            
            if(!tablePeriod.equalsIgnoreCase("1Min")){
                tableNames = getLookUpTable(tName[i]+tablePeriod ,sTime,eTime);                    
                Iterator anyIter = tableNames.keySet().iterator();
                
                String val = "", min_val ="", max_val = "";
                
                if (graphOption.equals("Packets")) {
                    val = "PACKETS";
                    min_val = "SUM(PACKETS)";
                    max_val = "SUM(PACKETS)";
                } else {
                    val = "OCTETS";
                    // Octet tables carry MIN_OCTETS/MAX_OCTETS only when their value in the lookup
                    // map is 5001 or more. For other tables "-1" fills the min and max columns.
                    min_val = "-1";
                    max_val = "-1";
                }
                
                while(anyIter.hasNext()){
                    String tabName = (String)anyIter.next();
                    int bldNo = Integer.parseInt((String)tableNames.get(tabName));
                    // For packet graphs, tables whose value in the lookup map is below 4020 are
                    // skipped.
                    if (graphOption.equalsIgnoreCase("Packets")&& bldNo < 4020) {
                        continue;
                    } else if (!graphOption.equalsIgnoreCase("Packets") && bldNo >= 5001) {
                        min_val = "MIN(MIN_OCTETS)";
                        max_val = "MAX(MAX_OCTETS)";
                    }

                    final StringBuffer query = new StringBuffer("select SUM("+val+"),"+" COLLECTION_TIME , "+min_val+","+max_val+" from ");
                    query.append(tabName);
                    query.append(" where ");
                    query.append(colName[i]);

                    // A business view appends the group condition from getQueryForBussView in
                    // place of "= index".
                    if(!isBuss){
                        query.append(" = ");
                        query.append(index);
                    }
                    else{
                        query.append(getHandle().getQueryForBussView(Integer.parseInt(index)));
                    }

                    query.append(" and COLLECTION_TIME between '");
                    query.append(getUtil().getTimeStamp(sTime));
                    query.append("' and '");
                    query.append(getUtil().getTimeStamp(eTime));
                    query.append("'");
                    //Based on the filter needs to be applied whether Queryflag = true;
                    if(stH!=0 && edH == 0)
                        edH= 2400;

                    query.append(TimeZoneUtil.getStEdTimeForFilter(stH,edH,queryFlag,"COLLECTION_TIME",timeZone,NetFlowUtil.dbType));

                    query.append( " group by COLLECTION_TIME ");
                    
                    // Postgres gets an explicit order by; other databases use the shared
                    // orderByParam.
                    if(dbType.equals("postgres")){
                        query.append( "order by COLLECTION_TIME " );
                    }
                    else{
                        query.append( orderByParam );
                    }

                    nfLogger.finer( "The query for getting graph is "+ query.toString());
                    
                    vector.add(query.toString());
                }
                
                // The flow dumper map for this direction, or null when none was read.
                TreeMap temp = null;
                if(!datVect.isEmpty() && datVect.get(i)!=null)
                     temp = (TreeMap)datVect.get(i);  
                
                try {
                    wholeHash = DBQueryUtil.getInstance().executeGraphQuery( legend[i], vector,dataset,tablePeriod,temp,cutOff,eTime,stH,edH);
                } catch (SQLException sql) { return whole; } catch (Exception e) { e.printStackTrace(); }           
            }       
            
            whole.put(inOut[i]+"MinBits",wholeHash.get("min"));
            whole.put(inOut[i]+"MaxBits",wholeHash.get("max"));
            whole.put(inOut[i]+"DoubleTotal",wholeHash.get("total"));            
                        
            // Default Peak/Min in kilo/mega bytes; each graph option branch below overwrites them.
            whole.put(inOut[i]+"Peak", getUtil().getKiloMegaBytes(((Double)wholeHash.get("max")).doubleValue()));
            whole.put(inOut[i]+"Min", getUtil().getKiloMegaBytes(((Double)wholeHash.get("min")).doubleValue()));            

            double totalOc = ((Double)wholeHash.get("total")).doubleValue();
            // Double division: when rowCount is 0, avg becomes Infinity or NaN rather than
            // throwing.
            double avg = totalOc/rowCount;                                   
            
            //Calculating STD here...
            LinkedHashMap dataHash = (LinkedHashMap)wholeHash.get("data");
            double standrdDeviation = Math.sqrt(getSD(dataHash,avg)/rowCount);
            whole.put(inOut[i]+"standrdDeviation",new Double(standrdDeviation));

            double tableMax = ((Double)wholeHash.get("tableMax")).doubleValue();
            double tableMin = ((Double)wholeHash.get("tableMin")).doubleValue();
            String yAxis = ((String)wholeHash.get("yaxis"));
            
            // Shared key, so the OUT pass leaves its value.
            whole.put("yaxis",yAxis);
            
            whole.put(inOut[i]+"Data",(LinkedHashMap)wholeHash.get("data"));            
            
            long divideVal = 1;
            DecimalFormat twoDigit = new DecimalFormat("0.00");
            
            if (graphOption.equalsIgnoreCase("volume")) {                
                
                whole.put(inOut[i]+"Total", getUtil().getKiloMegaBytes(totalOc));                
                whole.put(inOut[i]+"Peak", getUtil().getKiloMegaBytes(((Double)wholeHash.get("max")).doubleValue()));
                whole.put(inOut[i]+"Avg", getUtil().getKiloMegaBytes(avg));                
                whole.put(inOut[i]+"Min", getUtil().getKiloMegaBytes(((Double)wholeHash.get("min")).doubleValue()));                
                
                whole.put(inOut[i]+"TablePeak",  getUtil().getKiloMegaBytes(tableMax));
                whole.put(inOut[i]+"TableMin",  getUtil().getKiloMegaBytes(tableMin));              
                
            } else if (graphOption.equalsIgnoreCase("speed")) {
                
                divideVal = getDivideValue(graphOption,tablePeriod,speed);
                
                whole.put(inOut[i]+"Total",getUtil().getKiloMegaBytes(totalOc));
                
                long oneMinDivValue = 75;
                
                whole.put(inOut[i]+"Peak",  getUtil().getKiloMegaBytesPS((((Double)wholeHash.get("max")).doubleValue() * 10.0)/oneMinDivValue));
                whole.put(inOut[i]+"Avg",  getUtil().getKiloMegaBytesPS((avg * oneMinDiv)/divideVal));
                whole.put(inOut[i]+"Min",  getUtil().getKiloMegaBytesPS((((Double)wholeHash.get("min")).doubleValue() * 10.0)/oneMinDivValue));
                
                whole.put(inOut[i]+"TablePeak",  getUtil().getKiloMegaBytesPS((tableMax * oneMinDiv)/divideVal));
                whole.put(inOut[i]+"TableMin",  getUtil().getKiloMegaBytesPS((tableMin * oneMinDiv)/divideVal));
                
            } else if (graphOption.equalsIgnoreCase("percentage")) {
                
                double peakVal = 0.0,average = 0.0, minimum = 0.0,TablepeakVal = 0.0, Tableminimum = 0.0;
                
                divideVal = getDivideValue(graphOption,tablePeriod,speed);

                // Long arithmetic, e.g. speed 1,000,000 gives 750,000. A speed of 1 truncates to
                // 0, which makes the peak and minimum Infinity or NaN.
                long oneMinDivValue = (60 * (speed) * 10)/(800);
                
                peakVal =  (((Double)wholeHash.get("max")).doubleValue() * 10.0)/oneMinDivValue;
                average = (avg * oneMinDiv)/divideVal;
                minimum = (((Double)wholeHash.get("min")).doubleValue() * 10.0)/oneMinDivValue;
                
                TablepeakVal = (tableMax * oneMinDiv)/divideVal;
                Tableminimum = (tableMin * oneMinDiv)/divideVal;
                
                whole.put(inOut[i]+"Total",getUtil().getKiloMegaBytes(totalOc));                

                // A nonzero peak shows every figure. A zero peak with a nonzero average shows only
                // the average, and otherwise every figure is "-".
                if(peakVal != 0){                      
                    
                    whole.put(inOut[i]+"Peak", twoDigit.format(peakVal)+"%");
                    whole.put(inOut[i]+"Avg", twoDigit.format(average)+"%");
                    whole.put(inOut[i]+"Min", twoDigit.format(minimum)+"%");
                    
                    whole.put(inOut[i]+"TablePeak", twoDigit.format(TablepeakVal)+"%");
                    whole.put(inOut[i]+"TableMin", twoDigit.format(Tableminimum)+"%");
                    
                } else if(peakVal == 0 && average != 0){
                    
                    whole.put(inOut[i]+"Peak", "-");
                    whole.put(inOut[i]+"Avg", twoDigit.format(average)+"%");
                    whole.put(inOut[i]+"Min", "-");
                    
                    whole.put(inOut[i]+"TablePeak", "-");
                    whole.put(inOut[i]+"TableMin", "-");
                    
                } else {
                    
                    whole.put(inOut[i]+"Peak", "-");
                    whole.put(inOut[i]+"Avg", "-");
                    whole.put(inOut[i]+"Min", "-");
                    
                    whole.put(inOut[i]+"TablePeak", "-");
                    whole.put(inOut[i]+"TableMin", "-");                                        
                }
                
            } else if (graphOption.equalsIgnoreCase("Packets") ) {
                
             // Packet counts are shown raw, without unit scaling.
             whole.put(inOut[i]+"Total",String.valueOf(new Double(totalOc)));
             whole.put(inOut[i]+"Peak",((Double)wholeHash.get("max")).toString());
             whole.put(inOut[i]+"Avg",String.valueOf(twoDigit.format(avg)));         
             whole.put(inOut[i]+"Min",((Double)wholeHash.get("min")).toString());                
             whole.put(inOut[i]+"TablePeak",String.valueOf(twoDigit.format(tableMax)));
             whole.put(inOut[i]+"TableMin",String.valueOf(twoDigit.format(tableMin)));                
            }
            speed = tempSpeed; //resetting it to the original speed..
        }
        
        // Called with the caller's original speed; outSpeed is passed on separately.
        normalizeData(whole,dataset,graphOption,speed,tablePeriod,rowCount,outSpeed);  
        
        long divpercentage = getDivideValue("percentage",tablePeriod,speed);
        whole.put("tableDivValuepercentage",new Long(divpercentage));                            
        
        
        //Resetting the value of fileflag to true here.
        fileflag = true;
        return whole;
    }      
    
    /**
     * Delegates with false inserted before isNBAR.
     */
    public String populateApplicationDataset(String appINOUT, Vector appNameList, long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, boolean isBuss, StringBuffer sb, boolean isIPGroup, String graphSize, String isNBAR){
        return populateApplicationDataset(appINOUT,appNameList,sTime,eTime,index,dataset,graphOption,speed,isBuss,sb,isIPGroup,graphSize,false,isNBAR);
    }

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
				query.append("concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME,");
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
					query.append("concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME,");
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

   


    /**
     * Fills dataset with the graph series and returns the y-axis value from normalizeAppData, or
     * "0" when no table covers the period. The chosen table period is appended to sb.
     */
    public String populateSourceDestinationDataset(String type, Vector appNameList, long sTime, long eTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, boolean isBuss, boolean isIPGroup, StringBuffer sb, boolean isConv, String isTroubleShoot, boolean isReportFilter) {
        String tableT = "Conversation";
        String inout = "SRC_IF";
        String ipIsSrc = "0";
        String srcDstNode = "SRC_ADDR_ID";
        String tableType = "";
        Vector vector = new Vector();
        double appMax = 1;
        String yaxisValue = "";
        String tablePeriod = this.getUtil().getTimeFrame(sTime, tableT);
        boolean isVWDB = false;
        // OUT graphs filter on the egress interface. All others keep SRC_IF.
        if (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ConvNetworkOUT") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT")) {
            inout = "DST_IF";
        }
        // Only destination graphs group by destination address. Every other address graph uses the
        // source.
        if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
            srcDstNode = "DST_ADDR_ID";
        }
        if (isIPGroup) {
            if (type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("ConvNetworkOUT") || type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
                ipIsSrc = "1";
            }
        }
        String nfr = null;

        LinkedHashMap tables = new LinkedHashMap();


        long differ = System.currentTimeMillis() - sTime; //from the present to before Time difference
        long interval = eTime - sTime;
        Vector vect = new Vector();
        ArrayList arrDat = new ArrayList();
        String tName = "";
        long timtaken = System.currentTimeMillis();
        if (isTroubleShoot.equalsIgnoreCase("false")) {
            // For a comma list, only the first ID is used to choose the tables.
            if (!index.contains(",")) {
                vect.add(index);
            } else {
                String indivudualID = index.substring(0, index.indexOf(","));
                vect.addElement(indivudualID);
            }
            arrDat = this.getUtil().getConversationTables(tablePeriod, vect, sTime, eTime, differ, interval, isIPGroup, isBuss, isTroubleShoot, false, isReportFilter, "false");
        } else {
            vect.add(index);
            // Troubleshooting always starts from the 10Min period, whatever the time range.
            if (!VWServiceUtil.isVWDB()) {
                arrDat = this.getUtil().getConversationTables("10Min", vect, sTime, eTime, differ, interval, isIPGroup, isBuss, isTroubleShoot, false, isReportFilter, "false");
            } else {
				isVWDB = true;
				arrDat = this.getVWTrShootGraphTables("10Min", vect, sTime, eTime, differ, interval, isIPGroup, isBuss, isTroubleShoot, false, isReportFilter, type, appNameList);
			}
        }
        // Element 0 is the table-to-build map and element 1 the period actually chosen, which
        // replaces the one computed above.
        if (arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }

        if (tables.isEmpty()) {
            return "0";
        }
        sb.append(tablePeriod);
        String tempTable = "tempTable" + System.currentTimeMillis();
        StringBuffer query = new StringBuffer();
        if (!isConv) {
            query = this.unionSrcDstGraphQuery(tables, tempTable, type, inout, index, sTime, eTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, isBuss, appNameList);
        } else {
            if (isTroubleShoot.equalsIgnoreCase("true") && isVWDB) {
                query = VWGenerateQueryHandler.getInstance().generateVWTrShootGraphQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout);
            } else {
                query = this.unionConversationQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout);
            }
        }
        // A single table runs directly. Otherwise the union is materialised into tempTable and
        // summed by returnQuery.
        if (tables.size() == 1) {
            //create view only when more than 1 table is there in the list
            Iterator iter = tables.keySet().iterator();
            while (iter.hasNext()) {
                nfr = (String) iter.next();
            }
            // A raw table on Vectorwise makes the executors take their Vectorwise path.
            if (nfr != null && nfr.toLowerCase().indexOf("raw") != -1) {
				if (VWServiceUtil.isVWDB()) {
					isVWDB = true;
				}
			}
			try {
				vector.add(query.toString());
                if (isConv) {
                    appMax = DBQueryUtil.getInstance().executeConversationGraphQuery(vector, dataset, appNameList, isVWDB);
                } else {
                    appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataset, type, isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("populateSourceDestinationDataset", type)) : null, "false");
                }
                yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                timtaken = (System.currentTimeMillis() - timtaken);
                nfLogger.finer("TimeTaken to execute in milliseconds=" + timtaken);
                // TempRaw tables are dropped after use on both success and failure paths.
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr, isVWDB);
                }
                return yaxisValue;
            } catch (Exception sql) {
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr, isVWDB);
                }
                tableType = tableT + tablePeriod;
                tables = this.getLookUpTable(tableType, sTime, eTime);
                if (isConv) {
                    query = this.unionConversationQuery(tables, tempTable, type, index, sTime, eTime, isIPGroup, ipIsSrc, tablePeriod, isBuss, appNameList, inout);
                } else {
                    query = this.unionSrcDstGraphQuery(tables, tempTable, type, inout, index, sTime, eTime, isIPGroup, ipIsSrc, srcDstNode, tablePeriod, isBuss, appNameList);
                }
                try {
                    vector.add(query.toString());
                    if (isConv) {
                        String convGrp = (String) appNameList.get(6);
                        appMax = DBQueryUtil.getInstance().executeConversationGraphQuery(vector, dataset, appNameList);
                    } else {
                        appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataset, type, "false");
                    }
                    yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                    if (nfr != null && nfr.startsWith("TempRaw")) {
                        this.dropTempRaw(nfr, isVWDB);
                    }
                    // Only mssql and postgres drop tempTable here, and only when more than one
                    // table made it a view or temporary table.
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        dropTempTable(tempTable);
                    }
                    return yaxisValue;
                } catch (Exception e) {
                    // Second fallback: materialise the query into tempTable and aggregate from
                    // there.
                    String returnQuery = "";
                    if (isConv) {
                        returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME from " + tempTable + " group by COLTIME order by COLTIME";

                    } else {
                        if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
                            // Network graphs also group by COLB (the mask), so the same address
                            // with different masks stays separate.
                            returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA, COLB from " + tempTable + " group by COLA,COLB,COLTIME order by COLA";
                        } else {
                            returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA from " + tempTable + " group by COLA,COLTIME order by COLA";
                        }
                    }
                    nfLogger.finer("Return query for srcdst graph from catch : " + returnQuery);
                    try {
                        if (isConv) {
                            appMax = DBQueryUtil.getInstance().createTempTableAndexecuteConversationGraphQuery(query.toString(), returnQuery, dataset, appNameList);
                        } else {
                            appMax = DBQueryUtil.getInstance().createTempTableAndexecuteApplicationGraphQuery(query.toString(), returnQuery, dataset, type);
                        }
                        yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                        if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                            dropTempTable(tempTable);
                        }
                        return yaxisValue;
                    } catch (Exception excep) {
                        excep.printStackTrace();
                    }
                    // If every attempt fails, the value returned can still be empty.
                    return yaxisValue;
                }
            }

        } else {
            String returnQuery = "";
            if (isConv) {
                returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME from " + tempTable + " group by COLTIME order by COLTIME";
            } else {
				if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
					returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA, COLB from " + tempTable + " group by COLA,COLB,COLTIME order by COLA";
				} else {
					returnQuery = "select " + highPriority + " sum(n) as rowSum, COLTIME, COLA from " + tempTable + " group by COLA,COLTIME order by COLA";
				}
			}
            nfLogger.finer("Return query for srcdst graph  : " + returnQuery);
            try {
                if (isConv) {
                    appMax = DBQueryUtil.getInstance().createTempTableAndexecuteConversationGraphQuery(query.toString(), returnQuery, dataset, appNameList);
                } else {
                    appMax = DBQueryUtil.getInstance().createTempTableAndexecuteApplicationGraphQuery(query.toString(), returnQuery, dataset, type);
                }
                yaxisValue = this.normalizeAppData(dataset, graphOption, speed, tablePeriod, appMax);
                if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                    dropTempTable(tempTable);
                }
                return yaxisValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yaxisValue;
        }
    }

   /**
    * Builds one SUM(OCTETS) select per usable table, grouped by COLA (plus COLB for networks) and
    * COLTIME, joined with UNION ALL.
    */
   public StringBuffer unionSrcDstGraphQuery(LinkedHashMap tables, String tempTable, String type, String inout, String index, long sTime, long eTime, boolean isIPGroup, String ipIsSrc, String srcDstNode, String tablePeriod, boolean isBuss, Vector appNameList) {

		String srcNetwork = srcNetworkCri;
		String dstNetwork = dstNetworkCri;
		StringBuffer query = new StringBuffer();
		Iterator iter = tables.keySet().iterator();
		int counter = 0;
		String highPri = highPriority;
		int appCount = appNameList.size();
		boolean isVWDB = false;
		// With more than one table, the branches are wrapped in a MySQL temporary table or a view.
		// The priority hint moves to the outer returnQuery instead.
		if (tables.size() > 1) {
			highPri = "";
			if (dbType.equals("mysql")) {
				query.append("create temporary table " + tempTable + " as (");
			} else {
				query.append(" CREATE VIEW " + tempTable + " AS ( ");
			}
		}
		while (iter.hasNext()) {
			String tNames = (String) iter.next();
			// Each map value must be a numeric build number string, or parseInt throws
			// NumberFormatException and the whole graph fails.
			int buildNo = Integer.parseInt((String) tables.get(tNames));
			// DSCP and TOS graphs skip tables whose build number is below 6100. Network graphs
			// skip those below 7001. Build 4010 is always kept for both.
			if (!(buildNo != 4010 && buildNo < 6100 && (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")))) {
				if (!(buildNo != 4010 && buildNo < 7001 && (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")))) {
					// counter counts only the branches actually emitted, so a skipped table never
					// leaves a leading UNION ALL.
					if (counter >= 1) {
						query.append(" UNION ALL ( ");
					}
					String tNa = tNames.toLowerCase();
					// Once a raw table is seen on Vectorwise, isVWDB stays true for every later
					// table in this loop.
					if (tNa.indexOf("raw") != -1 && VWServiceUtil.isVWDB()) {
						isVWDB = true;
						query.append("select SUM(OCTETS) as n,COLTIME,COLA ");
					} else {
						query.append("select " + highPri + "  SUM(OCTETS) as n,COLTIME,COLA ");
					}
					if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
						query.append(",COLB ");
					}
					query.append(" from ( ");
					query.append(" select ");
					query.append(" OCTETS,");

					// Aggregated conversation tables already hold bucketed times. Raw tables are
					// cut to the minute in each dialect.
					if (tNa.startsWith("conv")) { //aggr conv
						query.append("COLLECTION_TIME as COLTIME,");
					}
					else {
						if (isVWDB) {
							query.append(" date_trunc('MINUTE',COLLECTION_TIME) as COLTIME, ");
						} else if (dbType.equals("postgres")) {
							query.append(" ceiling_minutes(COLLECTION_TIME,1)::timestamp as COLTIME,");
						} else if (dbType.equals("mssql")) {
							query.append("dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/1)*1,0)" + "as" + " COLTIME,");
						} else {
							// MySQL builds the time as a digit string, e.g. 10:37:45 gives
							// hour*10000+minute*100 = 103700, appended to the yyyymmdd date.
							query.append("concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME,");
						}
					}
					if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")) {
						if (isVWDB) {
							// DSCP is the upper six bits of the TOS byte, so dividing by four
							// drops the two low bits, e.g. TOS 184 gives DSCP 46.
							query.append("TOS/4");
						} else {
							query.append(dscpQueryCrit);
						}
						query.append(" AS COLA from ");
					} else if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
						query.append("TOS");
						query.append(" AS COLA from ");
					} else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
						if (isVWDB) {
							query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, SRC_MASK as COLB from ");
						} else {
							query.append(srcNetwork);
							query.append(" AS COLA, ");
							query.append("SRC_MASK as COLB from ");
						}
					} else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
						if (isVWDB) {
							query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLA, DST_MASK as COLB from ");
						} else {
							query.append(dstNetwork);
							query.append(" AS COLA, ");
							query.append("DST_MASK as COLB from ");
						}
					} else {
						if (isVWDB) {
							query.append(VWGenerateQueryHandler.getInstance().getSrcDstStr(srcDstNode, (String) appNameList.get(0), "select") + " as COLA from ");
						} else {
							query.append(NetFlowUtil.INET_NTOA + "(");
							query.append(srcDstNode);
							query.append(")");
							query.append(" AS COLA from ");
						}
					}
					query.append(tNames);
					query.append(" where ");
					if (isIPGroup) { //for ip group
						query.append(getHandle().getIPGroupQueryForSrcDst(ipIsSrc, index));
					} else if (!index.equals("-1")) {
						query.append(inout);
						if (isBuss) {
							query.append(getHandle().getQueryForBussView(Integer.parseInt(index)));
						} else {
							query.append(" = '");
							query.append(sqlLiteral(index));
							query.append("' ");
						}
						// From build 4010 on, conversation tables also hold IP group rows, which
						// this filter excludes from interface graphs.
						if (tNa.startsWith("conv") && buildNo >= 4010) {
							query.append(" and IP_GROUP_ID is null ");
						}
					}

					// An index of "-1" means no interface filter, so no joining "and" is added
					// after "where".
					if (!index.equals("-1")) {
						query.append(" and ");
					}
					if (appCount != 0) {
						query.append("(");
						for (int kk = 0; kk < appCount; kk++) {
							String appCri = (String) appNameList.get(kk);
							// "null" and "Others" entries name no real value and add no condition.
							if (appCri.equalsIgnoreCase("null") || appCri.equalsIgnoreCase("Others") || appCri.equalsIgnoreCase("Others/Others")) {
								continue;
							}
							if (kk != 0) { //to avoid add OR at first
								query.append(" OR ");
							}
							if (type.equalsIgnoreCase("DscpIN") || type.equalsIgnoreCase("DscpOUT")) {
								if (isVWDB) {
									query.append("TOS/4='");
								} else {
									query.append("" + dscpQueryCrit + " = '");
								}
								query.append(sqlLiteral((String) appNameList.get(kk)));
								query.append("'");
							} else if (type.equalsIgnoreCase("TosIN") || type.equalsIgnoreCase("TosOUT")) {
								query.append("TOS = '");
								query.append(sqlLiteral((String) appNameList.get(kk)));
								query.append("'");
							} else if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT")) {
								String netaddress = "";
								String mask = "";
								String netAddressMask = (String) appNameList.get(kk);
								// The entry is split as "address/mask", at the last slash on
								// postgres and the first elsewhere. Without a slash, both parts
								// stay empty.
								if (netAddressMask != null && netAddressMask.indexOf("/") != -1) {
									if (dbType.equals("postgres")) {
										netaddress = netAddressMask.substring(0, netAddressMask.lastIndexOf("/"));
										mask = netAddressMask.substring(netAddressMask.lastIndexOf("/") + 1, netAddressMask.length());
									} else {
										netaddress = netAddressMask.substring(0, netAddressMask.indexOf("/"));
										mask = netAddressMask.substring(netAddressMask.indexOf("/") + 1, netAddressMask.length());
									}
								}
								if (isVWDB) {
									query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=");
									VWUtil.getInstance();
									// sqlNumber leaves a digit-only mask such as "24" unquoted, so
									// the comparison stays numeric.
									query.append(VWUtil.toIPAddrLongValue(netaddress)).append(" and SRC_MASK=").append(sqlNumber(mask));
								} else {
									query.append(srcNetwork);
									query.append(" = ");
									query.append("('" + sqlLiteral(netaddress) + "')");
									query.append(" and SRC_MASK = '");
									query.append(sqlLiteral(mask));
									query.append("'");
								}
							} else if (type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
								String netaddress = "";
								String mask = "";
								String netAddressMask = (String) appNameList.get(kk);
								if (netAddressMask != null && netAddressMask.indexOf("/") != -1) {
									if (dbType.equals("postgres")) {
										netaddress = netAddressMask.substring(0, netAddressMask.lastIndexOf("/"));
										mask = netAddressMask.substring(netAddressMask.lastIndexOf("/") + 1, netAddressMask.length());
									} else {
										netaddress = netAddressMask.substring(0, netAddressMask.indexOf("/"));
										mask = netAddressMask.substring(netAddressMask.indexOf("/") + 1, netAddressMask.length());
									}
								}
								if (isVWDB) {
									query.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=").append(VWUtil.toIPAddrLongValue(netaddress)).append(" and DST_MASK=").append(sqlNumber(mask));
								} else {
									query.append(dstNetwork);
									query.append(" = ");
									query.append("('" + sqlLiteral(netaddress) + "')");
									query.append(" and DST_MASK = '");
									query.append(sqlLiteral(mask));
									query.append("'");
								}
							} else {
								if (isVWDB) {
									query.append(VWGenerateQueryHandler.getInstance().getSrcDstStr(srcDstNode, (String) appNameList.get(kk), "condition"));
								} else {
									query.append(srcDstNode);
									query.append(" = ");
									query.append(getUtil().getHexVal((String) appNameList.get(kk)));
									query.append(")");
								}
							}
						}
						query.append(")");
						query.append(" and COLLECTION_TIME between '");
					} else {
						query.append(" COLLECTION_TIME between '");
					}
					query.append(getUtil().getTimeStamp(sTime));
					query.append("' and '");
					query.append(getUtil().getTimeStamp(eTime));
					query.append("'");
					// The alias is needed because the inner select is used as a derived table.
					query.append(" ) AS srcDstGraph ");
					if (type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")) {
						query.append(" group by COLA,COLB,COLTIME ");
					} else {
						query.append(" group by COLA,COLTIME ");
					}
					// With several tables, this closes the parenthesis opened by the view or UNION
					// ALL, keeping each branch self-contained.
					if (tables.size() > 1) {
						query.append(" ) ");
					}
					counter++;
				}
			}
		}
		nfLogger.finer("srcdst graph query" + query.toString());
		return query;
	}

	/**
	 * Doubles single quotes. On MySQL it also doubles backslashes, because MySQL string literals
	 * treat backslash as an escape. A null input returns null, which concatenates as the text
	 * "null".
	 */
	private static String sqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		String escaped = value;
		if ("mysql".equals(dbType)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * Only a non-empty all-digit value is emitted bare. Anything else, including "", becomes a
	 * quoted literal.
	 */
	private static String sqlNumber(String value) {
		if (value != null && value.matches("\\d+")) {
			return value;
		}
		return "'" + sqlLiteral(value) + "'";
	}

 public StringBuffer unionConversationQuery(LinkedHashMap tablesList, String tempTableName, String graphType, String searchFrom, long startTime, long endTime, boolean isIPGroups, String ipIsSrc, String tablePeriod, boolean isBuss, java.util.Vector appNameList,java.lang.String inout)
 {
  String isTroubleShoot = (String)appNameList.get(9);
  String populateByEntity=(String)appNameList.get(6);

  String srcNetwork=srcNetworkCri;
  String dstNetwork=dstNetworkCri;

  StringBuffer   queryUnionBuff  = new StringBuffer();
  Iterator tablesItr             = tablesList.keySet().iterator();
  int counter=0;
    
   String appnID="APP_ID";
   String applnName="ApplicationNames";
   String protName="ApplicationNames.PROT_ID";

   String dscpTos=dscpQueryCrit;
   boolean isVWDB=false;
   if((graphType.equalsIgnoreCase("TosIN"))|| (graphType.equalsIgnoreCase("TosOUT"))){
	   dscpTos="TOS";
   }

   String highpri = highPriority;
   String colTime="";
   if(tablesList.size() > 1)
   {
   	highpri = "";
	if(dbType.equals("mysql"))
	{
   	  queryUnionBuff.append("create temporary table "+tempTableName+" as (");
	}
	else
	{
   	  queryUnionBuff.append(" CREATE VIEW "+tempTableName+" AS ( ");
	}
   }
  while(tablesItr.hasNext())
  {
    String tableName  = (String)tablesItr.next();
    String tName=tableName.toLowerCase();
    String buildNo = (String)tablesList.get(tableName);
    int buildInt = Integer.parseInt(buildNo);
	if((buildInt!=4010)&&(buildInt<6100))
	{
	 dscpTos="-883";
	}
	if((buildInt!=4010)&&(buildInt<7001))
	{
		if((graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT")))
		{
	            continue;
		}
	}
	if((tName.indexOf("raw")!=-1)&& VWServiceUtil.isVWDB()){
		isVWDB=true;
	}
	if(counter>=1){
		queryUnionBuff.append(" UNION ALL ( ");
	}

	
    queryUnionBuff.append(" select ");
    if(!isVWDB){
    queryUnionBuff.append(highpri);
    }
    queryUnionBuff.append(" SUM(OCTETS) as n,COLTIME");
    if(tName.startsWith("conv"))
		colTime="COLLECTION_TIME as COLTIME";
	else if(isVWDB)
		colTime=" date_trunc('MINUTE',COLLECTION_TIME) as COLTIME ";
	else if(dbType.equals("postgres"))
		colTime=" ceiling_minutes(COLLECTION_TIME,1)::timestamp as COLTIME";
	else if(dbType.equals("mssql"))
		colTime="dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/1)*1,0)as COLTIME";
	else
		colTime="concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/1 )*1*100 , '%H%i%s')) as COLTIME";
	
	 if(!(populateByEntity.equals(""))&&!(populateByEntity.equals("None")))
	 {
	  if(populateByEntity.equalsIgnoreCase("COLA"))
	  {
		   queryUnionBuff.append(",COLA");
		   if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
		   {
		   	queryUnionBuff.append(" ,COLIPV6SRC");
		   }
		   	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
			{
			queryUnionBuff.append(",COLM from ( select ");
			if(!isVWDB){
			queryUnionBuff.append(srcNetwork);
			queryUnionBuff.append(" AS COLA, SRC_MASK as COLM, ");
			}else{
			queryUnionBuff.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, SRC_MASK as COLM, ");

			}
			}else{
		  	queryUnionBuff.append(" from ( select ");
			
			 if(!isVWDB){
				queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
				queryUnionBuff.append("SRC_ADDR_ID");
				queryUnionBuff.append(") AS COLA, ");
			 }else{
				queryUnionBuff.append(" SRC_ADDR_ID as COLA, ");
			 }
			}
		if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
		{
			if(!isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_SRC_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_SRC_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6SRC,");
			}
		}
	else if(populateByEntity.equalsIgnoreCase("COLB"))
	{
	  queryUnionBuff.append(",COLB");
	  if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
	  {
	  queryUnionBuff.append(" ,COLIPV6DST");
	  }
	  if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		 queryUnionBuff.append(",COLP from ( select ");
		 if(!isVWDB){
		 queryUnionBuff.append(dstNetwork);
		 queryUnionBuff.append(" AS COLB, DST_MASK as COLP, ");
		}else{
		 queryUnionBuff.append("DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, DST_MASK as COLP, ");
		}
		}else{
		queryUnionBuff.append(" from ( select ");
		if(!isVWDB){
			queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
			queryUnionBuff.append("DST_ADDR_ID");
			queryUnionBuff.append(") AS COLB, ");
		}else{
			queryUnionBuff.append(" DST_ADDR_ID as COLB, ");
		}
		}
	  if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
	  {
			if(!isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_DST_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_DST_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6DST,");
            }
	}
	else if(populateByEntity.equalsIgnoreCase("COLC"))
	{
		queryUnionBuff.append(",COLC from ( select ");
		queryUnionBuff.append(" "+applnName+".APP_NAME as COLC, ");
	}
	else if(populateByEntity.equalsIgnoreCase("COLH"))
	{
		queryUnionBuff.append(",COLH from ( select ");
		if(isVWDB){
		queryUnionBuff.append("TOS/4");
		}else{
                queryUnionBuff.append(dscpTos);
		}
		queryUnionBuff.append(" as COLH,  ");
	}
	else if(populateByEntity.equalsIgnoreCase("COLAB"))
	{
	  queryUnionBuff.append(",COLA,COLB");
	  if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
	  {
	  queryUnionBuff.append(" ,COLIPV6SRC,COLIPV6DST");
	  }
		if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		 queryUnionBuff.append(",COLM,COLP from ( select ");
		 if(!isVWDB){
		 queryUnionBuff.append(srcNetwork+ " AS COLA, ");
		 queryUnionBuff.append(dstNetwork+ " AS COLB");
		 queryUnionBuff.append(" , SRC_MASK as COLM, DST_MASK as COLP, ");
		}else{
		 queryUnionBuff.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, SRC_MASK as COLM, DST_MASK as COLP, ");
		}
		}else{
		queryUnionBuff.append(" from ( select ");
		if(!isVWDB){
			queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
			queryUnionBuff.append("SRC_ADDR_ID");
			queryUnionBuff.append(") AS COLA, ");

			queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
			queryUnionBuff.append("DST_ADDR_ID");
			queryUnionBuff.append(") AS COLB, ");
		}else{
			queryUnionBuff.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ");
		}
		}
		if((NetFlowUtil.ipv6Chk)&&((isVWDB)||(dbType.equals("mysql"))))
		{
			if((dbType.equals("mysql")) && !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_SRC_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_SRC_ADDR");
				}
			queryUnionBuff.append(" as COLIPV6SRC,");
			if((dbType.equals("mysql"))&& !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_DST_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_DST_ADDR");
				}
			queryUnionBuff.append(" as COLIPV6DST, ");
		}
	}
	}
	else
	{
	  if(isTroubleShoot.equalsIgnoreCase("true"))
	  {
		queryUnionBuff.append(",COLA,COLB,COLC,COLD,COLN,COLH");
		if(NetFlowUtil.asaChk)
		{
		queryUnionBuff.append(",COLI,COLJ");
		}
		queryUnionBuff.append(",COLNBR ");
		if(NetFlowUtil.ipv6Chk)
		{
			queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST ");
		}
		queryUnionBuff.append("from ( select ");
	  }
	 else
	 {
	  queryUnionBuff.append(",COLA,COLB,COLC,COLD,COLH");
	  if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	  {
	  queryUnionBuff.append(",COLM,COLP");
	  }
		if(tName.indexOf("raw")!=-1)
		{
			if(NetFlowUtil.asaChk)
			{
				queryUnionBuff.append(",COLI,COLJ");
			}
			queryUnionBuff.append(",COLNBR");
			if(NetFlowUtil.ipv6Chk)
			{
				queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST");
			}
		}
	  queryUnionBuff.append(" from ( select ");
	 }
	
		if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
			if(!isVWDB){
		 queryUnionBuff.append(srcNetwork+ " AS COLA, ");
		 queryUnionBuff.append(dstNetwork+ " AS COLB,");
		}else{
		 queryUnionBuff.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA, DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB, ");
			}
		}else{
		if(!isVWDB){
		 queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(");
		 queryUnionBuff.append("SRC_ADDR_ID");
		 queryUnionBuff.append(") AS COLA, ");

		 queryUnionBuff.append(""+NetFlowUtil.INET_NTOA+"(DST_ADDR_ID");
		 queryUnionBuff.append(") AS COLB, ");
		}else{
		 queryUnionBuff.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ");
		}
		}
	  queryUnionBuff.append(applnName+".APP_NAME as COLC, ");
      	  queryUnionBuff.append(protName+" as COLD, ");
          if(isTroubleShoot.equalsIgnoreCase("true"))
          {
		 queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(NEXTHOP) as COLN, ");
          }
	if(isVWDB){
	queryUnionBuff.append("TOS/4");
	}else{
          queryUnionBuff.append(dscpTos);
	}
          queryUnionBuff.append(" as COLH, ");
		if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		queryUnionBuff.append(" SRC_MASK as COLM, DST_MASK as COLP,");
		}
		if(tName.indexOf("raw")!=-1)
		{
			if(NetFlowUtil.asaChk)
			{
				if(isVWDB)
				queryUnionBuff.append(" XLATEDSRC_ADDR_ID as COLI, XLATEDDST_ADDR_ID as COLJ,");
				else
				queryUnionBuff.append(NetFlowUtil.INET_NTOA+"(XLATEDSRC_ADDR_ID) as COLI,"+NetFlowUtil.INET_NTOA+"(XLATEDDST_ADDR_ID) as COLJ,");
			}
			queryUnionBuff.append("NBAR_APP_ID as COLNBR,");
			if(NetFlowUtil.ipv6Chk && ((isVWDB)||(dbType.equals("mysql"))))
			{
				if((dbType.equals("mysql"))&& !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_SRC_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_SRC_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6SRC,");
				if((dbType.equals("mysql")) && !isVWDB){
				queryUnionBuff.append(" INETIPV6_NTOP(IPV6_DST_ADDR)");
				}else{
				queryUnionBuff.append("IPV6_DST_ADDR");
				}
				queryUnionBuff.append(" as COLIPV6DST,");
			}
		}
		}
	 
	queryUnionBuff.append("OCTETS,");
    queryUnionBuff.append(colTime+" from ");
    queryUnionBuff.append(tableName);
    queryUnionBuff.append(" INNER JOIN  ApplicationNames ON  "+tableName+"."+appnID+"=");
    queryUnionBuff.append("ApplicationNames."+appnID+"  ");
    queryUnionBuff.append(" where ");
	if((isIPGroups)&&(graphType.equalsIgnoreCase("SourceIN")||graphType.equalsIgnoreCase("SourceOUT")||graphType.equalsIgnoreCase("DestinationIN")||graphType.equalsIgnoreCase("DestinationOUT")||((tName.startsWith("conv"))&&isIPGroups)))
	{
		queryUnionBuff.append(getHandle().getIPGroupQueryForSrcDst(ipIsSrc,searchFrom));
	}
	else
	{
		queryUnionBuff.append(inout);
		if(isBuss)
		{
			queryUnionBuff.append(getHandle().getQueryForBussView(Integer.parseInt(searchFrom)));
		}
		else
		{
			queryUnionBuff.append(" in (");
			queryUnionBuff.append(toIdList(searchFrom));
			queryUnionBuff.append(") ");
			}
			if((tName.startsWith("conv"))&&(buildInt>=4010))
			{
			queryUnionBuff.append(" and IP_GROUP_ID is null ");
			}
		}
	String srcString= (String)appNameList.get(0);
	String dstString= (String)appNameList.get(1);
	String applnString=(String)appNameList.get(2);
	String dscpString=(String)appNameList.get(5);
	String srcport=(String)appNameList.get(7);
	String dstport=(String)appNameList.get(8);
	String nexth=(String)appNameList.get(12);

	if(!srcString.equalsIgnoreCase("Any"))
	{
	if(!((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	{
	 if(!isVWDB){
		queryUnionBuff.append(" and SRC_ADDR_ID=");
		queryUnionBuff.append(getUtil().getHexVal(srcString));
		queryUnionBuff.append(")");
	}else{
		 queryUnionBuff.append(" and "+VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",srcString,"condition")+" ");
	}
	}
	else
	{
		String computedSrcAdd="";
		String computedSrcNet="";
		if((srcString!=null)&&(srcString.indexOf("/")!=-1))
		{
			if ((dbType.equals("postgres")) && !isVWDB)
			{
				computedSrcAdd=srcString;
				computedSrcNet=srcString.substring(srcString.lastIndexOf("/")+1, srcString.length());
			}
			else
			{
				computedSrcAdd=srcString.substring(0,srcString.indexOf("/"));
				computedSrcNet=srcString.substring(srcString.indexOf("/")+1, srcString.length());
			}
		}
		if(!isVWDB){
		queryUnionBuff.append(" and ");
		queryUnionBuff.append(srcNetwork);
		queryUnionBuff.append("=");
		queryUnionBuff.append("('"+computedSrcAdd.replace("'", "''")+"')");
		queryUnionBuff.append(" and SRC_MASK = '");
		queryUnionBuff.append(computedSrcNet.replace("'", "''"));
		queryUnionBuff.append("'");
		}else{
		queryUnionBuff.append(" and ").append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK))=").append(VWUtil.getInstance().toIPAddrLongValue(computedSrcAdd)).append(" and SRC_MASK=").append(Integer.parseInt(computedSrcNet.trim())+" ");			
		}
	}
	}
		

	if(!dstString.equalsIgnoreCase("Any"))
	{
	if(!((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	{	
	 if(!isVWDB){
		queryUnionBuff.append(" and DST_ADDR_ID=");
		queryUnionBuff.append(getUtil().getHexVal(dstString));
		queryUnionBuff.append(")");
		}else{
		 queryUnionBuff.append(" and "+VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",dstString,"condition")+" ");
		}
	}
	else
	{
		String computedDstAdd="";
		String computedDstNet="";
		if((dstString!=null)&&(dstString.indexOf("/")!=-1))
		{
			if ((dbType.equals("postgres")) && !isVWDB)
			{
			   computedDstAdd=dstString;
			   computedDstNet=dstString.substring(dstString.lastIndexOf("/")+1, dstString.length());
			}
			else
			{
			   computedDstAdd=dstString.substring(0,dstString.indexOf("/"));
			   computedDstNet=dstString.substring(dstString.indexOf("/")+1, dstString.length());
			}
		}
		if(!isVWDB){
		queryUnionBuff.append(" and ");
		queryUnionBuff.append(dstNetwork);
		queryUnionBuff.append("=");
		queryUnionBuff.append("('"+computedDstAdd.replace("'", "''")+"')");
		queryUnionBuff.append(" and DST_MASK = '");
		queryUnionBuff.append(computedDstNet.replace("'", "''"));
		queryUnionBuff.append("'");
		}else{
		 queryUnionBuff.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK))=").append(VWUtil.getInstance().toIPAddrLongValue(computedDstAdd)).append(" and DST_MASK=").append(Integer.parseInt(computedDstNet.trim())+" ");
		}
	}
	}

	if(!applnString.equalsIgnoreCase("Any"))
	{
	  queryUnionBuff.append(" and APP_NAME='");
	  // quotes are doubled so the value stays inside the SQL literal
	  queryUnionBuff.append(applnString.replace("'", "''"));
	  queryUnionBuff.append("' ");
	}

	if(!dscpString.equalsIgnoreCase("Any") && !dscpString.equalsIgnoreCase("-883"))
	{
	 if(!isVWDB){
          queryUnionBuff.append(" and ");
	  queryUnionBuff.append(dscpTos);
	  queryUnionBuff.append(" = '");
      queryUnionBuff.append(dscpString.replace("'", "''"));
      queryUnionBuff.append("' ");
	 }else{
	  queryUnionBuff.append(" and TOS/4=").append(Integer.parseInt(dscpString.trim())).append(" ");
	 }
	}
	if(isTroubleShoot.equalsIgnoreCase("true"))
	{
		if(!srcport.equalsIgnoreCase("Any"))
		{
          queryUnionBuff.append(" and ");
		  queryUnionBuff.append(tableName);
		  queryUnionBuff.append(".PORT='");
		  queryUnionBuff.append(srcport.replace("'", "''"));
		  queryUnionBuff.append("' ");
		}
 		if(!dstport.equalsIgnoreCase("Any"))
		{
          queryUnionBuff.append(" and ");
		  queryUnionBuff.append(tableName);
		  queryUnionBuff.append(".DST_PORT='");
		  queryUnionBuff.append(dstport.replace("'", "''"));
		  queryUnionBuff.append("' ");
		}
		if(!nexth.equalsIgnoreCase("Any"))
		{
          queryUnionBuff.append(" and ");
		  queryUnionBuff.append(tableName);
		  queryUnionBuff.append(".NEXTHOP=");
		  queryUnionBuff.append(getUtil().getHexVal(nexth));
		  queryUnionBuff.append(")");
		}
	}
	queryUnionBuff.append("and COLLECTION_TIME between '");
    queryUnionBuff.append(getUtil().getTimeStamp(startTime));
    queryUnionBuff.append("' and '");
    queryUnionBuff.append(getUtil().getTimeStamp(endTime));
    queryUnionBuff.append("'"); 
    queryUnionBuff.append(" ) AS conIndGraph ");
	if((populateByEntity!=null)&&(populateByEntity.equalsIgnoreCase("COLA")||(populateByEntity.equalsIgnoreCase("COLB"))||(populateByEntity.equalsIgnoreCase("COLC"))||(populateByEntity.equalsIgnoreCase("COLH"))))
	{
	queryUnionBuff.append(" group by COLTIME, ");
    queryUnionBuff.append(populateByEntity);
	if(NetFlowUtil.ipv6Chk && isVWDB)
        {
         if(populateByEntity.equalsIgnoreCase("COLA"))
         {
	  queryUnionBuff.append(", COLIPV6SRC");
         }
         else if(populateByEntity.equalsIgnoreCase("COLB"))
         {
	  queryUnionBuff.append(", COLIPV6DST");
         }
        }
	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		  if(populateByEntity.equalsIgnoreCase("COLA"))
		  {
			queryUnionBuff.append(",COLM");
		  }
		  if(populateByEntity.equalsIgnoreCase("COLB"))
		  {
			queryUnionBuff.append(",COLP");
		  }
		}
	}
	else if((populateByEntity!=null)&&( populateByEntity.equalsIgnoreCase("COLAB")))
	{

	queryUnionBuff.append(" group by COLTIME, COLA, COLB");
	if(NetFlowUtil.ipv6Chk && isVWDB)
        queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST");
	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
		{
		 queryUnionBuff.append(", COLM, COLP");
		}
	}
	else
	{
	queryUnionBuff.append(" group by COLTIME, COLA, COLB, COLC, COLD, COLH");
	if(((graphType.equalsIgnoreCase("ConvNetworkIN"))||(graphType.equalsIgnoreCase("ConvNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkOUT"))||(graphType.equalsIgnoreCase("DstNetworkOUT"))||(graphType.equalsIgnoreCase("SrcNetworkIN"))||(graphType.equalsIgnoreCase("DstNetworkIN"))))
	{
		queryUnionBuff.append(", COLM, COLP");
	}
	if(isTroubleShoot.equalsIgnoreCase("true"))
	{
	 queryUnionBuff.append(", COLN");
	}
	if(tName.indexOf("raw")!=-1)
	{
		if(NetFlowUtil.asaChk)
		{
		queryUnionBuff.append(",COLI,COLJ");
		}
		queryUnionBuff.append(",COLNBR");
		if(NetFlowUtil.ipv6Chk && ((isVWDB)||(dbType.equals("mysql"))))
		{
		queryUnionBuff.append(",COLIPV6SRC,COLIPV6DST");
        	}
    
	}
	}

	if(tablesList.size() > 1)
	{
		queryUnionBuff.append(" ) ");
	}else{
		queryUnionBuff.append(" order by COLTIME ");
	}
    counter++;
  }
    nfLogger.finer("Conversation graph query"+queryUnionBuff.toString());
    return queryUnionBuff;
  }

 private static String toIdList(String ids)
 {
  StringBuffer list = new StringBuffer();
  String[] parts = ids.split(",");
  for(int i = 0; i < parts.length; i++)
  {
   if(i > 0)
   {
    list.append(",");
   }
   list.append(Long.parseLong(parts[i].trim()));
  }
  return list.toString();
 }

    /*
     * Method used to normalize the values, according to the dropdown option, and sets the y-axis
     * label
     */
    public String normalizeAppData(TimeTableXYDataset dataset, String graphOption, long speed, String tablePeriod, double appMax)
    {
        double div = getDivisor(appMax);
        // Must run before the speed and percentage branches read oneMinDiv. It is static, so every
        // instance shares it.
        setOneMinDiv(tablePeriod);
        String yAxis = "";
        if (graphOption.equalsIgnoreCase("volume"))
        {
            yAxis = "in bytes";
            // Exact matches only. Any other divisor keeps the "in bytes" label.
            if (div == 1000.0)
                yAxis = "in KBytes";
            else if (div == 1000000.0) yAxis = "in MBytes";
        }
        else if (graphOption.equalsIgnoreCase("speed"))
        {
            double divValue = getDivideValue(graphOption, tablePeriod, speed) / oneMinDiv;
            long graphDiv = 1;
            yAxis = "in bps";
            // For example, appMax 5,000,000 and divValue 2 give 2,500,000, which is at least 1e6,
            // so the label is Mbps and div becomes 2,000,000.
            if (appMax / divValue >= 1000000)
            {
                yAxis = "in Mbps";
                graphDiv = 1000000;
            }
            else if (appMax / divValue >= 1000)
            {
                yAxis = "in Kbps";
                graphDiv = 1000;
            }
            div = graphDiv * divValue;
        }
        else if (graphOption.equalsIgnoreCase("percentage"))
        { // Percentage
            yAxis = "% " + bundle.getString("Utilization");
            div = getDivideValue(graphOption, tablePeriod, speed) / oneMinDiv;
        }
        else
        {
            yAxis = graphOption;
        }
        int seriesCount = dataset.getSeriesCount();
        for (int i = 0; i < seriesCount; i++)
        {
            int itemCount = dataset.getItemCount(i);
            String seriesName = dataset.getSeriesName(i);
            for (int j = 0; j < itemCount; j++)
            {
                if (dataset.getX(i, j) == null || dataset.getY(i, j) == null) continue;
                // Assumes Long X and Double Y values. Other Number types fail the cast.
                long dat = ((Long) dataset.getX(i, j)).longValue();
                double dub = ((Double) dataset.getYValue(i, j)).doubleValue() / div;
                // Millisecond construction uses JFreeChart's shared static calendar, so concurrent
                // threads could corrupt it without this lock.
                synchronized (RegularTimePeriod.WORKING_CALENDAR)
                {
                    // Re-adding at an existing period and series replaces that cell, so values are
                    // rescaled in place and the item count stays fixed. Running this twice divides
                    // twice.
                    dataset.add(new Millisecond(new Date(dat)), dub, seriesName);
                }
            }
        }

        return yAxis;
    }

   
    /*
     * Gets the top-ten records of a "type" for any table (Summary/user).
     */
    public float getTopTenCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, boolean isDscpApp, String timeZone, String isNBAR)
    {
        // Defaults isDevice, isReportFilter, isCPReport and isAlert to false.
        return getTopTenCrunch(type, fromTime, toTime, index, rows, resVect, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, queryFlag, stH, edH, isDscpApp, false, false, false, false, timeZone, isNBAR);
    }

    public float getTopTenCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss, boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter, boolean isCPReport, boolean isAlert, String timeZone, String isNBAR)
    {
        // Passes an empty string for the extra argument.
        return getTopTenCrunch(type, fromTime, toTime, index, rows, resVect, getTotal, isIPGroup, pageCount, isTShoot, crit, isBuss, queryFlag, stH, edH, isDscpApp, isDevice, isReportFilter, isCPReport, isAlert, "", timeZone, isNBAR);
    }

	/**
	 * Fills resVect with the top rows for the given type and returns the total octets the caller
	 * divides by. It returns 0 when no source tables are found for the range. Rows are paged:
	 * pageCount 2 with rows 10 starts at row 10.
	 */
	public float getTopTenCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect,
			boolean getTotal, boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit, boolean isBuss,
			boolean queryFlag, int stH, int edH, boolean isDscpApp, boolean isDevice, boolean isReportFilter,
			boolean isCPReport, boolean isAlert, String var,String timeZone, String isNBAR) {
		String queries[] = new String[3];
		String tableT = "Conversation";
		String totalTable = "SrcIf";
		String inout = "SRC_IF";
		String inoutTot = "in";
		String ipIsSrc = "0";
		String totalInOut = "SRC_IF";
		String srcDstNode = "SRC_ADDR_ID";
		String tableType = "";
		// endRow is a row count, not an end index: rows 10 gives 11, one row more than the page
		// size. A pageCount below 1 gives a negative startRow.
		int startRow = (pageCount - 1) * rows;
		int endRow = rows + 1;
		boolean getLookup = true;
		boolean fileMemTot = false;
		boolean isVWDB = false;		
		// The raw-VW flag is reset at the start of every call so a true value left by an earlier
		// call is not seen here.
		VWServiceUtil.isVWDBRaw.set(isVWDB);

		HashMap reportProfileInfo = null;

		// Profile info is only loaded for report filters; it stays null for every other caller.
		if (isReportFilter) {
			reportProfileInfo = this.getHandle().getDefaultReportProfileInfo();
		}

		// Troubleshooting and report-filter views keep the Conversation table filtered on SRC_IF.
		// Otherwise the per-interface ApplicationIn table keyed on IF_ID is used.
		if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ProtocolIN")) {
			if (isTShoot || isReportFilter) {
				inout = "SRC_IF";
			} else {
				inout = "IF_ID";
				tableT = "ApplicationIn";
			}
		}
		if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolOUT")) {
			if (isTShoot || isReportFilter) {
				inout = "DST_IF";
			} else {
				inout = "IF_ID";
				tableT = "ApplicationOut";
			}
		}

		// The period depends on tableT, so it must be computed after the Application table switch
		// above.
		String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);
		if (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT")
				|| type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")
				|| type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT")) {
			inout = "DST_IF";
		}
		if (type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
			srcDstNode = "DST_ADDR_ID";
		}
		if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("SourceOUT")
				|| type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("ProtocolOUT")
				|| type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")
				|| type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT")) {
			totalTable = "DstIf";
			totalInOut = "DST_IF";

		}
		// For IP groups the total comes from SrcIf, or from DstIf for the types listed below
		if (isIPGroup) {
			totalTable = "SrcIf";
			totalInOut = "SRC_IF";
			if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ConversationOUT")
					|| type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("SourceOUT")
					|| type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DscpOUT")
					|| type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("SrcNetworkOUT")
					|| type.equalsIgnoreCase("SrcNetworkIN")
			) {
				totalTable = "DstIf";
				totalInOut = "DST_IF";
				// ipIsSrc and inoutTot are only flipped for IP groups. Non-group OUT types get
				// inoutTot "out" later, just before the file total.
				ipIsSrc = "1";
				inoutTot = "out";
			}
		}

		String nfr = null;
		LinkedHashMap tables = new LinkedHashMap();
		long differ = System.currentTimeMillis() - fromTime;
		long interval = toTime - fromTime;
		ArrayList arrDat = getUtil().getTopTenTables(index, tableT, tablePeriod, differ, interval,	fromTime, toTime, isIPGroup, isTShoot, isBuss, isDevice, isReportFilter, isCPReport, isNBAR);

		if (arrDat != null && !arrDat.isEmpty()) {
			tables = (LinkedHashMap) arrDat.get(0);
			// The table lookup may return a different period than the one asked for. Everything
			// below uses the returned one.
			tablePeriod = (String) arrDat.get(1);
		}
		if (tables.isEmpty()) {
			return 0;
		}

		// 1Min tables are filtered on SRC_IF/DST_IF even when IF_ID was chosen above. No DB total
		// or lookup is used for them.
		if (tablePeriod.equalsIgnoreCase("1Min")) {
			if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ProtocolIN")) {
				inout = "SRC_IF";
			}
			if (type.equalsIgnoreCase("ApplicationOut") || type.equalsIgnoreCase("ProtocolOUT")) {
				inout = "DST_IF";
			}
			getTotal = false;
			getLookup = false;
		}
		// 86,500,000 ms is one day (86,400,000) plus 100 seconds. Ranges starting that recently
		// take their total from file and memory instead of the DB.
		if (differ <= 86500000) {
			getTotal = false;
			getLookup = false;
			fileMemTot = true;
		}

		if (isReportFilter) {
			totalTable = "Conversation";
		}
		// The period suffix is added after the report-filter override, so that path reads
		// Conversation<period>.
		totalTable = totalTable + tablePeriod;
		LinkedHashMap totalTables = new LinkedHashMap();
		if (getLookup || index.equals("-1")) {
			totalTables = getLookUpTable(totalTable, fromTime, toTime);
		}

		// The name carries the current time in milliseconds so each call gets its own temp table
		// name.
		String tempTable = "tempTable" + System.currentTimeMillis();
		StringBuffer query = new StringBuffer();
		float totalOctets = 0;
		if (tables != null && tables.size() != 0) {
			// Only a single raw table, with the VW database enabled, goes to the VW handler. It
			// also marks the result as VW for the reads below.
			if (tables != null && tables.size() == 1 && ((String) tables.keySet().iterator().next()).toLowerCase().indexOf("raw_") != -1 && VWServiceUtil.isVWDB()) {
				isVWDB = true;
				query = VWGenerateQueryHandler.getInstance().unionTopTenTblQuery(tables, tempTable,
					type, inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode,
					tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice,
					isReportFilter, isAlert, var,timeZone, reportProfileInfo);
			} else {
				query = this.getHandle().unionTopTenTblQuery(tables, tempTable, type,
					inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode,
					tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp, isDevice,
					isReportFilter, isAlert, var,timeZone, reportProfileInfo, isNBAR);
			}

			int rowsReturned = startRow + endRow;
			if (tables.size() == 1) {
				// With exactly one key, the loop leaves nfr holding that table name.
				Iterator iter = tables.keySet().iterator();
				while (iter.hasNext()) {
					nfr = (String) iter.next();
				}
				String tab = nfr.toLowerCase();
				try {
					nfLogger.finer("query is:" + query.toString());
					// for DSCP IF Group
					if (isDscpApp) {
						DBQueryUtil.getInstance().getResultDscpApp(query.toString(), 3,
								resVect, isVWDB);
					} else {
						// Three columns are read; raw tables with IPv6 on add a fourth column for
						// source and destination types.
						int mm = 3;
						if (tab.indexOf("raw") != -1 && NetFlowUtil.ipv6Chk && (type.equalsIgnoreCase("SourceIN")
									|| type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationIN")
									|| type.equalsIgnoreCase("DestinationOUT")) ) {
							mm++;
						}

						DBQueryUtil.getInstance().getResult(query.toString(), mm, resVect, isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getTopTenCrunch", type})) : null);

						if (isVWDB) {
							VWServiceUtil.isVWDBRaw.set(isVWDB);
							if (NetFlowUtil.ipv6Chk)
								VWGenerateQueryHandler.getInstance().setTopTenCrunchResult(resVect, type);						
						}
					}
					boolean critChk = false;
					if (crit != null && crit.size() > 0) {
						critChk = true;
					}
					// The below piece of code is for Handling the Top10 Crunch
					// case for Application entity.
					// The group by is done based on the Protocol_Id which
					// consists of Application_Name and Port.
					// This is causing a problem where the same Application
					// consumes two diff slices of the pie.
					// For eg., NetBios Name Service consumes 2 percent for
					// port:137 and 1 percent for port:139
					// So, rows of the same application are merged into one.
					rowsCnt = 0; // setting the global for pagination
					// No change in row number, if critierea is set
					if (!critChk) {
						if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOut")) {
							HashMap hm = new HashMap();
							
							rowsCnt = resVect.size();
							String entity, port;
							// Rows of the same application are merged into the row where the name
							// was first seen, and the later row is removed. hm keeps the running
							// total and that position. The position stays valid because only rows
							// after it are removed. k is stepped back so the row that slides into
							// slot k is not skipped. Example: NetBios 2.0 then NetBios 1.0 become
							// one row of 3.0, which keeps the later row's other columns.
							for (int k=0; k<resVect.size(); k++) {
								Vector contentVec = (Vector)resVect.get(k);
								entity = (String)contentVec.get(1);
								float traff = Float.parseFloat((String) contentVec.get(0));
								port = (String)contentVec.get(2);
								
								// Numeric entities are turned into application names unless NBAR
								// is "true" or the value is already a name. This has to happen
								// before the hm lookup, so that IDs for one name merge.
								if ((isNBAR == null || !isNBAR.equals("true")) && !getUtil().isName(entity))
									entity = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(entity));
								
								contentVec.remove(1);
								contentVec.add(1, entity);
								
								if (hm.containsKey(entity)) {
									Vector vect = (Vector) hm.get(entity);
									float octtraff = (Float) vect.get(0);
									traff = (octtraff + traff);
									int pos = (Integer) vect.get(1);
									resVect.remove(pos);
									contentVec.remove(0);
									contentVec.add(0, String.valueOf(traff));
									resVect.add(pos, contentVec);
									resVect.remove(k);
									
									k = (k - 1);
									vect.remove(0);
									vect.add(0, traff);
									hm.put(entity, vect);
								} else {
									Vector vect = new Vector();
									vect.add(0, traff);
									vect.add(1, k);
									hm.put(entity, vect);
									resVect.remove(k);
									resVect.add(k, contentVec);
								} 
							}
						}
					}
					// Drop the Temp Tables which are created from Raw Table
					if (nfr != null && nfr.startsWith("TempRaw")) {
						dropTempRaw(nfr, isVWDB);
					}
				} catch (SQLException sql) {
					sql.printStackTrace();

					// Drop the Temp Tables which are created from Raw Table
					if (nfr != null && nfr.startsWith("TempRaw")) {
						dropTempRaw(nfr, isVWDB);
					}
					System.out.println("Exception caught -> Analysing the Time Period-->Redirecting to Conversation Tables " + tableT);
					// On SQL failure the query is rebuilt over the lookup tables for tableT and
					// the period. Application and protocol types switch to IF_ID for those tables.
					tableType = tableT + tablePeriod;
					tables = getLookUpTable(tableType, fromTime, toTime);
					if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ApplicationOut")
							|| type.equalsIgnoreCase("ProtocolIN") || type.equalsIgnoreCase("ProtocolOUT")) {
						inout = "IF_ID";
					}
					query = this.getHandle().unionTopTenTblQuery(tables, tempTable, type,
							inout, index, startRow, endRow, fromTime, toTime, isIPGroup, ipIsSrc, srcDstNode,
							tablePeriod, isTShoot, crit, isBuss, queryFlag, stH, edH, rows, isDscpApp,	isDevice,isReportFilter, isAlert, var, timeZone, reportProfileInfo, isNBAR);

					try {
						if (isDscpApp) {
							DBQueryUtil.getInstance().getResultDscpApp(query.toString(),
									3, resVect);
						} else {
							DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect);
						}
					} catch (Exception e) {
						queries[2] = query.toString();
						String returnQuery = "";
						String cntQuery = "";
						String orderListClause = "";
						if (isDscpApp) {
							returnQuery = "select "+NetFlowUtil.highPriority+" sum(n) as rowSum, COLA, COLB from "
									+ tempTable + " group by COLA,COLB order by COLA ";
						} else {

							if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")){
								// MySQL pages with LIMIT startRow, endRow. Other databases get a
								// count query, a select and an order clause, combined by
								// getSqlQryForRange.
								if (dbType.equals("mysql")) { // No I18N
										returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from " + tempTable + " group by COLA, COLB order by rowSum desc limit " + startRow + " , "
												+ endRow;
								} else {
									returnQuery = " sum(n) as rowSum, COLA, COLB from "	+ tempTable + " group by COLA, COLB ";
									cntQuery = " COLA, COLB from "+ tempTable + " group by COLA, COLB ";
									orderListClause = " order by rowSum desc ";

									queries[0] = cntQuery;
									queries[1] = returnQuery;

									returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);									
								} 
							}else if (dbType.equals("mysql")) { // No I18N
								returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "	
								    + tempTable + " group by COLA order by rowSum desc limit " + startRow + " , " + endRow;
							} else {
								
								// Grouping is on COLA alone, so COLB needs an aggregate. Postgres
								// source and destination types repeat COLA as COLB instead.
								returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "	+ tempTable	+ " group by COLA  ";
								if (dbType.equals("postgres")
										&& (type.equalsIgnoreCase("SourceOUT")
												|| type.equalsIgnoreCase("SourceIN")
												|| type.equalsIgnoreCase("DestinationIN") 
												|| type.equalsIgnoreCase("DestinationOUT"))) {
									returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "
											+ tempTable + " group by COLA  ";
								}
								cntQuery = " COLA from " + tempTable + " group by  COLA ";
								orderListClause = " order by rowSum desc ";

								queries[0] = cntQuery;
								queries[1] = returnQuery;
								
								returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause,	startRow, endRow);
							}
						}
						nfLogger.finer("Return query for gettoptencrunch from catch : "	+ returnQuery);
						try {
							if (isDscpApp) {
								DBQueryUtil.getInstance().createTempTableAndQueryDscpApp(
										query.toString(), returnQuery, 3, resVect);
							} else {
								DBQueryUtil.getInstance().createTempTableAndQuery(
										query.toString(), returnQuery, 3, resVect);
							}
							// Only MSSQL and Postgres drop the temp table, and only when more than
							// one table was unioned. The drop runs on success and on failure.
							if ((dbType.equals("mssql") || dbType.equals("postgres"))
									&& tables.size() > 1) {
								dropTempTable(tempTable);
							}
						} catch (Exception excep) {
							if ((dbType.equals("mssql") || dbType.equals("postgres"))
									&& tables.size() > 1) {
								dropTempTable(tempTable);
							}
							excep.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				queries[2] = query.toString();

				String returnQuery = "";
				String cntQuery = "";
				String orderListClause = "";

				if (isDscpApp) {
					returnQuery = "select "+NetFlowUtil.highPriority+" sum(n) as rowSum, COLA, COLB from "+ tempTable + " group by COLA,COLB order by COLA ";

				} else {
					if(type.equalsIgnoreCase("SrcNetworkIN") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkIN") || type.equalsIgnoreCase("DstNetworkOUT")){						
						if (dbType.equals("mysql")) { // No I18N
							returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from " + tempTable + " group by COLA, COLB order by n desc limit " + startRow + " , " + endRow;
						}  else {

							returnQuery = " sum(n) as rowSum, COLA, COLB from "	+ tempTable + " group by COLA, COLB ";
							 cntQuery = " COLA, COLB from "	+ tempTable + " group by COLA, COLB ";
							 orderListClause = " order by rowSum desc ";
	
							queries[0] = cntQuery;
							queries[1] = returnQuery;
	
							returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
						} 
					} else if (dbType.equals("mysql")) { // No I18N

						returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "+ tempTable + " group by COLA order by rowSum desc limit "+ startRow + " , " + endRow;
					} else {

						returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "+ tempTable + " group by COLA  ";
						if (dbType.equals("postgres")
								&& (type.equalsIgnoreCase("SourceOUT")
										|| type.equalsIgnoreCase("SourceIN")
										|| type.equalsIgnoreCase("DestinationIN") 
										|| type.equalsIgnoreCase("DestinationOUT"))) {
							returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "
									+ tempTable + " group by COLA  ";
						}
						cntQuery = " COLA from " + tempTable + " group by  COLA ";
						orderListClause = " order by rowSum desc ";

						queries[0] = cntQuery;
						queries[1] = returnQuery;

						returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause,startRow, endRow);
					}
				}
				nfLogger.finer("Return query for gettoptencrunch  : "+ returnQuery);
				try {
					if (isDscpApp) {
						DBQueryUtil.getInstance().createTempTableAndQueryDscpApp(
								query.toString(), returnQuery, 3, resVect);
					} else {
						DBQueryUtil.getInstance().createTempTableAndQuery(
								query.toString(), returnQuery, 3, resVect);
					}
					if ((dbType.equals("mssql") || dbType.equals("postgres"))
						&& tables.size() > 1) {
						dropTempTable(tempTable);
					}
				} catch (Exception e) {
					if ((dbType.equals("mssql") || dbType.equals("postgres"))
						&& tables.size() > 1) {
						dropTempTable(tempTable);
					}
					e.printStackTrace();
				}
			}

			// When totals are off and fileMemTot is false, totalOctets stays 0 for a specific
			// index.
			if (!getTotal && !index.equals("-1")) {

				//File or further calculation needed.
				if (fileMemTot) {
					if (!isIPGroup && (type.equalsIgnoreCase("ApplicationOUT")|| type.equalsIgnoreCase("SourceOUT")
							|| type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("ProtocolOUT")
							|| type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT")
							|| type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("DstNetworkOUT"))) {
						inoutTot = "out";
					}

					ArrayList ifIDArr = new ArrayList();
					if (isBuss) {
						// The file and memory totals need interface IDs. Groups, devices and
						// report filters expand index into their interfaces; otherwise index is
						// the single interface.
						ifIDArr = getHandle().getIfGrpIds(Integer.parseInt(index));
					} else if (isDevice) {
						ifIDArr = getHandle().getDeviceIntIds(Integer.parseInt(index));
					} else if (isReportFilter) {
						ifIDArr = getHandle().getFilterInterfaces(Long.parseLong(index));
					} else {
						ifIDArr.add(index);
					}

					// aList holds the file total at 0 and an overlap time at 1. The overlap time
					// is passed on to the memory total.
					ArrayList aList = getTotalFromFile(ifIDArr, fromTime, toTime, inoutTot);
					long fileTot = ((Long) aList.get(0)).longValue();

					long overLapTime = ((Long) aList.get(1)).longValue();
					long memTot = getTotalFromMem(ifIDArr, fromTime, toTime,overLapTime, true, inoutTot);

					 long totFilMem = fileTot + memTot;
						// Using totFile+totMem instead of Over All Total
					totalOctets = totFilMem;
				}

			} else {

				totalOctets = getHandle().getTheTotal(totalTables, index, totalInOut, fromTime,	toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, timeZone, reportProfileInfo);

				// A zero DB total with rows present is retried without the lookup tables, through
				// the VW handler when the VW database is enabled.
				if(totalOctets == 0 && resVect!= null && resVect.size() > 0) {
					if(VWServiceUtil.isVWDB()) { 						
						totalOctets =VWGenerateQueryHandler.getInstance().getTheTotal(index, totalInOut, fromTime,	toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, timeZone, reportProfileInfo);
					} else {
						totalOctets = this.getHandle().getTheTotal(index, totalInOut, fromTime,	toTime, isBuss, isDevice, isReportFilter, stH, edH, queryFlag, timeZone, reportProfileInfo);
					}
				}

				// Index -1 covers all associated interfaces. Their in-memory total, with overlap
				// 0, is added on top of the DB total.
				if (index.equals("-1")) {
					Vector intfCol = ProfileQueryUtil.getInstance()
							.getAssociatedInterfaces(true);
					ArrayList ifIDArr = new ArrayList(intfCol);
					long memTot = getTotalFromMem(ifIDArr,fromTime, toTime,	0, true, inoutTot);
					totalOctets += memTot;
				}
			}
			return totalOctets;
		}
		return totalOctets;
	}
    
    public float getTopGroupCrunch(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal,boolean isIPGroup, int pageCount, boolean isBuss) {
        String queries[] = new String[3];
        String tableT = "ApplicationIn";
        String inout = "IF_ID";
        String totalTable = "SrcIf";
        String totalInOut = "SRC_IF";
        String ipIsSrc = "0";
        String srcDstNode = "AppGroupInfo.GROUP_NAME";
        String tableType = "";
        int startRow = (pageCount - 1) * rows;        
        int endRow = rows+1;
        boolean getLookup=true;
	boolean fileMemTot = false;
        boolean isVWDB = false;
        if (type.equalsIgnoreCase("ApplicationOUT")) 
        {
            tableT = "ApplicationOut";
            totalTable = "DstIf";
            totalInOut = "DST_IF";            
        } 
        else if(type.equalsIgnoreCase("DscpIN")) {
            inout = "SRC_IF";
            tableT = "Conversation";
            srcDstNode = "DscpGroupInfo.GROUP_NAME";
        }
        else if(type.equalsIgnoreCase("DscpOUT")) {
            inout = "DST_IF";
            tableT = "Conversation";
            totalTable = "DstIf";
            totalInOut = "DST_IF";            
            srcDstNode = "DscpGroupInfo.GROUP_NAME";
        }
        
        String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);
        String nfr = null;
        LinkedHashMap tables = new LinkedHashMap();
        long differ = System.currentTimeMillis() - fromTime;
        long interval = (toTime - fromTime);
        ArrayList arrDat = getUtil().getTopTenTables(index, tableT, tablePeriod, differ, interval, fromTime, toTime, isIPGroup, false, isBuss,"false");
        if(arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        if(tables.isEmpty()) { return 0; }
        if (tablePeriod.equalsIgnoreCase("1Min")) {
            if (type.equalsIgnoreCase("ApplicationIN") || type.equalsIgnoreCase("ProtocolIN")) {
                inout = "SRC_IF";
            }
            if (type.equalsIgnoreCase("ApplicationOut") || type.equalsIgnoreCase("ProtocolOUT")) {
                inout = "DST_IF";
            }
            getTotal = false;
            getLookup = false;
        }
        if(differ <= 86500000L) {
            getTotal = false;
            getLookup = false;
	    fileMemTot = true;
        }
        totalTable = totalTable + tablePeriod;
        LinkedHashMap totalTables = new LinkedHashMap();
        if(getLookup) {
            totalTables = getLookUpTable(totalTable, fromTime, toTime);
        }
        String tempTable = "tempTable" + System.currentTimeMillis();
        StringBuffer query = new StringBuffer();
        float totalOctets = 0;
        if (tables != null && tables.size() != 0) {
            if(tables.size()==1 && tables.keySet().iterator().hasNext() && ((String) tables.keySet().iterator().next()).toLowerCase().indexOf("raw")!=-1 && VWServiceUtil.isVWDB() ) {
		               isVWDB = true;
		               query = VWGenerateQueryHandler.getInstance().unionTopGroupTblQuery(tables,tempTable,type,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,isBuss,rows);
	            }
                else {
	               query = unionTopGroupTblQuery(tables,tempTable,type,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,isBuss,rows);
                }
            int rowsReturned = startRow + endRow;            
            //Catches the Exception raised when querying a single table and retries with the lookup tables of the period.
            if(tables.size()==1) {                
                Iterator iter2 = tables.keySet().iterator();
                while (iter2.hasNext()) {
                    nfr=(String)iter2.next();
                }
		         try {
		             DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect, isVWDB,null);
		             if(nfr!=null){
		                 if (nfr.startsWith("TempRaw")) {
			                   dropTempRaw(nfr,isVWDB);
		                 }
		             }
                }
                catch(SQLException sql) {
                    sql.printStackTrace();
                    if(nfr!=null){
                        if (nfr.startsWith("TempRaw")) { dropTempRaw(nfr,isVWDB); }
                    }
                    System.out.println("Exception caught"+" -> "+"Analysing the Time Period-->"+"Redirecting to Conversation Tables");
                    tableType = tableT + tablePeriod;
                    tables = getLookUpTable(tableType, fromTime, toTime);
                    inout = "IF_ID";
                    query = unionTopGroupTblQuery(tables,tempTable,type,inout,index,startRow,endRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,isBuss,rows);
                    try {
                        DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect);
                    }
                    catch(Exception excep) {
                        queries[2] = query.toString();
                        String returnQuery = "";
                        String cntQuery = "";
                        String orderListClause = "";
                        if(dbType.equals("mysql")) {
                            returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "+tempTable+" group by COLA order by rowSum desc limit "+startRow+" , "+endRow;
                        }
                        else {
                            returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "+tempTable+" group by COLA  ";
                            if(dbType.equals("postgres") && (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT"))){
                                returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "+tempTable+" group by COLA  ";
                            }
                            cntQuery = " COLA from "+tempTable+" group by  COLA ";
                            orderListClause = " order by rowSum desc ";
                            queries[0] = cntQuery;
                            queries[1] = returnQuery;
                            returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*",orderListClause, startRow, endRow);
                        }                       
                        nfLogger.finer("Return query for gettopgroupcrunch from catch : " + returnQuery);
                        try {
                            DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 3, resVect);
                            if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                                dropTempTable(tempTable);
                            }
                        }
                        catch(Exception excp) {
                            excp.printStackTrace();
                        }
                    }
                }
                catch (Exception excep){
                    excep.printStackTrace();
                }
            }
            else {
                queries[2] = query.toString();
                String returnQuery = "";
                String cntQuery = "";
                String orderListClause = "";                
                if (dbType.equals("mysql")) {
                    returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from " + tempTable + " group by COLA order by rowSum desc limit " + startRow + " , " + endRow;
                } else {
                    returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from " + tempTable + " group by COLA  ";
                    if (dbType.equals("postgres") && (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT"))) {
                        returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from " + tempTable + " group by COLA  ";
                    }
                    cntQuery = " COLA from " + tempTable + " group by  COLA ";
                    orderListClause = " order by rowSum desc ";
                    queries[0] = cntQuery;
                    queries[1] = returnQuery;
                    returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                }
                nfLogger.finer("Return query for gettopgroupcrunch  : " + returnQuery);
                try {
                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 3, resVect);
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        dropTempTable(tempTable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (getTotal) {                
                totalOctets = getHandle().getTheTotal(totalTables, index, totalInOut, fromTime, toTime, isBuss, false, false, 0, 0,false,null,null);
                if (totalOctets == 0 && (resVect != null && resVect.size() > 0)) {                    
                     if(VWServiceUtil.isVWDB())
			                    totalOctets =  VWGenerateQueryHandler.getInstance().getTheTotal(index, totalInOut, fromTime, toTime, isBuss, false, false, 0, 0,false,null,null);
                     else
			                    totalOctets = getHandle().getTheTotal(index, totalInOut, fromTime, toTime, isBuss, false, false, 0, 0,false,null,null);
                }
            }
	        else if (fileMemTot){
                String inoutTot = "in";
                if(type.equalsIgnoreCase("ApplicationOUT") ||
                   type.equalsIgnoreCase("SourceOUT") ||
                   type.equalsIgnoreCase("DestinationOUT") ||
                   type.equalsIgnoreCase("ProtocolOUT") ||
                   type.equalsIgnoreCase("DscpOUT")) {
                    inoutTot = "out";
                }
	            ArrayList ifIDArr = new ArrayList();
	            if(isBuss){
                    ifIDArr = getHandle().getIfGrpIds(Integer.parseInt(index));
	            }
	            else {
                    ifIDArr.add(index);
	            }
                ArrayList aList    =  getTotalFromFile(ifIDArr, fromTime, toTime, inoutTot);
                long fileTot        = (Long) aList.get(0);
                long overLapTime    = (Long) aList.get(1);
                long memTot        = getTotalFromMem(ifIDArr,fromTime,toTime,overLapTime,true,inoutTot);
                totalOctets = fileTot+memTot;
	        }
            return totalOctets;
        }
	    else {
	        return totalOctets;
	    }
    }

    /**
     * Runs the custom top ten query on the conversation tables for the given criteria and fills resVect with the result rows.
     * @param crit
     *        the list of criteria's added
     * @param logicOp
     *        the logical operator
     * @return
     *        the total octets when getTotal is set, otherwise 0
     */
     
    public float getCustomTopTen(String type, long fromTime, long toTime, String index, int rows, Vector resVect, boolean getTotal,boolean isIPGroup, int pageCount, boolean isTShoot, ArrayList crit,String logicOp,boolean queryFlag, int stH, int edH, String timeZone) {
                String queries[] = new String[3];
                String tableT = "Conversation";
                String totalTable = "SrcIf";
                String inout = "SRC_IF";
                 String ipIsSrc = "0";
                String totalInOut = "SRC_IF";
                String srcDstNode = "SRC_ADDR_ID";
                String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);
                int startRow = 0;
                startRow = (pageCount-1)* rows;
                int endRow = rows+1;
                int newstartRow = startRow;
                int newendRow = endRow;
                boolean isVWDB = false;
                if (type.equalsIgnoreCase("ApplicationIN")||type.equalsIgnoreCase("ProtocolIN")) {
                        inout = "SRC_IF";
                    }
                    if (type.equalsIgnoreCase("ApplicationOUT")||type.equalsIgnoreCase("ProtocolOUT")) {
                        inout = "DST_IF";
                }
                if(type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT")) {
                    inout = "DST_IF";
                }
                if(type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT")) {
                    srcDstNode = "DST_ADDR_ID";
                }
                if(type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("DestinationOUT") || type.equalsIgnoreCase("ProtocolOUT")) {
                    totalTable = "DstIf";
                    totalInOut = "DST_IF";
                }

                if(isIPGroup) {
                   totalTable = "SrcIf";
                   totalInOut = "SRC_IF";
                    if(type.equalsIgnoreCase("ApplicationOUT") ||  type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("ProtocolOUT")) {
                       totalTable = "DstIf";
                       totalInOut = "DST_IF";
                        ipIsSrc = "1";
                   }

                   
                }
                 String nfr = null;
                 LinkedHashMap tables = new LinkedHashMap();
                 LinkedHashMap totalTables = new LinkedHashMap();
                 long differ = System.currentTimeMillis() - fromTime;
                 long interval = (toTime - fromTime);
                 Vector intVect = new Vector();
                 intVect.add(index);
                 ArrayList arrDat = getUtil().getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, false, Boolean.valueOf(isTShoot).toString(), false, false,"false");
                 if(arrDat != null && !arrDat.isEmpty()) {
                    tables = (LinkedHashMap) arrDat.get(0);
                    tablePeriod = (String) arrDat.get(1);
                 }
                if(tables.isEmpty()) { return 0; }
                String tempTable = "tempTable" + System.currentTimeMillis();
                StringBuffer query = new StringBuffer();
                float totalOctets = 0;                
                totalTable = totalTable + tablePeriod;
                if (tables != null && tables.size() != 0) {
                    Iterator iter = tables.keySet().iterator();
                    int counter = 0;
                    String highPri = highPriority;
                    if(tables.size()>1) {
                    	highPri ="";
                        if(dbType.equals("mysql")) {
                            query.append("create temporary table "+tempTable+" as (");
                        }
                        else {
                            query.append(" CREATE VIEW "+tempTable+" AS ( ");
                        }
                        newstartRow = 0;
                        newendRow = rows * 20;
                    }
                    while (iter.hasNext()) {
                        String tNames = (String) iter.next();
                        if(counter>=1) {
                            query.append(" UNION ALL ( ");
                        }
                        int buildNo = Integer.parseInt((String) tables.get(tNames));
                        if(tNames.toLowerCase().indexOf("raw")!=-1  && VWServiceUtil.isVWDB() ) {
                            isVWDB = true;
                            query.append(VWGenerateQueryHandler.getInstance().generateTopTenQuery(type,tNames,inout,index,newstartRow,newendRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,buildNo,highPri,isTShoot,crit,false,logicOp,queryFlag,stH,edH,false,false,false,false,"",timeZone,null));
                        }
                        else {
                                query.append(getHandle().generateTopTenQuery(type,tNames,inout,index,newstartRow,newendRow,fromTime,toTime,isIPGroup,ipIsSrc,srcDstNode,tablePeriod,buildNo,highPri,isTShoot,crit,false,logicOp,queryFlag,stH,edH,false,false,false,false,"",timeZone,null));
                        }
                        
                        if(tables.size() > 1) {
                                query.append(" ) ");
                        }
                        counter++;
                    }
                    nfLogger.finer("inout=" + inout);
                    nfLogger.finer("query from getcustomtopten : " + query.toString());
                            if(tables.size()==1) {
                                Iterator iterr = tables.keySet().iterator();
                                while (iterr.hasNext()) {
                                    nfr=(String)iterr.next();
                                }
                                try {
                                    DBQueryUtil.getInstance().getResult(query.toString(), 3, resVect,isVWDB, isVWDB?CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getTopTenCrunch",type})):null);
                                }catch (Exception excep){
                                excep.printStackTrace();
                                 }
                                if (nfr!=null)
                                    if (nfr.startsWith("TempRaw"))
                                        dropTempRaw(nfr,isVWDB);
                            }
                            else { 
                                queries[2] = query.toString();
                                String returnQuery = "";
                                String cntQuery = "";
                                String orderListClause = "";
                                int rowsReturned = startRow + endRow;
                                if(dbType.equals("mysql")) {
                                    returnQuery = "select HIGH_PRIORITY sum(n) as rowSum, COLA, COLB from "+tempTable+" group by COLA order by rowSum desc limit "+startRow+" , "+endRow;
                                }
                                else {
                                    returnQuery = " sum(n) as rowSum, COLA, max(COLB) as COLB from "+tempTable+" group by COLA ";
                                    if(dbType.equals("postgres") && (type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("DestinationIN") || type.equalsIgnoreCase("DestinationOUT"))){
                                        returnQuery = " sum(n) as rowSum, COLA, COLA as COLB from "+tempTable+" group by COLA  ";
                                    }                                    
                                    cntQuery = " COLA from "+tempTable+" group by COLA ";
                                    orderListClause = " order by rowSum desc ";
                                    queries[0] = cntQuery;
                                    queries[1] = returnQuery;
                                    returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*",orderListClause, startRow, endRow);
                                }
                                nfLogger.finer("Return query from  getcustomtopten : " + returnQuery);
                                try {
                                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 3, resVect);
                                    if((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() >1 ) {
                                        dropTempTable(tempTable);
                                    }
                                }
                                catch (Exception excep){
                                          excep.printStackTrace();
                                }
                            }
                    if (getTotal) {
                        totalOctets = getHandle().getTheTotal(totalTables, index, totalInOut, fromTime, toTime, false, false, false, stH, edH, false, timeZone, null);
                        if (totalOctets == 0 && (resVect != null && resVect.size() != 0)) {
                            totalOctets = isVWDB ? VWGenerateQueryHandler.getInstance().getTheTotal(index, totalInOut, fromTime, toTime, false, false, false, stH, edH, false, timeZone, null)
                                    : getHandle().getTheTotal(index, totalInOut, fromTime, toTime, false, false, false, stH, edH, false, timeZone, null);
                        }
                    }
                    return totalOctets;
                }
            else {
                return totalOctets;
                }
            }

    public Vector getConversationCrunch(String type, String entity, long fromTime, long toTime, String index, int rows, String grp, Vector resVect, boolean isIPGroup, int pageCount, boolean isBuss, boolean isNetwork, boolean isDevice, int stH, int edH, boolean queryFlag, boolean isReportFilter, String timeZone, String isNBAR) {
        HashMap reportProfileInfo = null;
        if (isReportFilter) {
            reportProfileInfo = this.getHandle().getDefaultReportProfileInfo();
        }
        String srcNetwork = srcNetworkCri;
        String dstNetwork = dstNetworkCri;
        Vector vector = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = this.getUtil().getTimeFrame(fromTime, "Conversation");
        long differ = System.currentTimeMillis() - fromTime;
        long interval = toTime - fromTime;
        String tableType = "null";
        Vector intVect = new Vector();
        intVect.add(index);
        ArrayList arrDat = this.getUtil().getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, isBuss, "false", isDevice, isReportFilter, isNBAR);
        if (arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }

        Double oneTotal = new Double(0.0);
        String nfr = null;
        int startRow = (pageCount - 1) * rows;
        int endRow = rows + 1;

        StringBuffer query = new StringBuffer();
        String joinStr = "SRC_IF";
        String ipIsSrc = "0";
        String whereStr = " SRC_ADDR_ID ";
         String tempTable = "tempTable"+System.currentTimeMillis();
        Iterator iter;

        String tNa ="";
        String tNames ="";
        boolean isVWDB=false;
        VWServiceUtil.isVWDBRaw.set(isVWDB);
        iter = tables.keySet().iterator();
        if(iter.hasNext()){
            tNames = (String)iter.next();
            tNa = tNames.toLowerCase();
        }

        if (((type.equalsIgnoreCase("ApplicationIN")) || (type.equalsIgnoreCase("ApplicationOUT")))) {
            if((isNBAR!=null) && (isNBAR.equals("true")))
                whereStr = " nbar_app_id ";
            else
		whereStr = " ApplicationNames.APP_NAME ";
            if (type.equalsIgnoreCase("ApplicationOUT")) {
                joinStr = "DST_IF";
            }
        } else if (type.equalsIgnoreCase("ProtocolIN")) {
            whereStr = " ProtocolMap.PROTOCOLNAME ";
        } else if ((type.equalsIgnoreCase("SrcNetworkIN")) || (type.equalsIgnoreCase("SrcNetworkOUT"))) {
            whereStr = srcNetwork;
            if (type.equalsIgnoreCase("SrcNetworkOUT")) {
                joinStr = "DST_IF";
            }
        } else if ((type.equalsIgnoreCase("DstNetworkIN")) || (type.equalsIgnoreCase("DstNetworkOUT"))) {
            whereStr = dstNetwork;
            if (type.equalsIgnoreCase("DstNetworkOUT")) {
                joinStr = "DST_IF";
            }
        } else if (type.equalsIgnoreCase("ProtocolOUT")) {
            whereStr = " ProtocolMap.PROTOCOLNAME ";
            joinStr = "DST_IF";
        } else if ((type.equalsIgnoreCase("DestinationIN"))) {
            whereStr = " DST_ADDR_ID ";
        } else if ((type.equalsIgnoreCase("DestinationOUT"))) {
            whereStr = " DST_ADDR_ID ";
            joinStr = "DST_IF";
        } else if (type.equalsIgnoreCase("DscpIN")) {
            whereStr = dscpQueryCrit;
        } else if (type.equalsIgnoreCase("DscpOUT")) {
            whereStr = dscpQueryCrit;
            joinStr = "DST_IF";
        } else if (type.equalsIgnoreCase("TosIN")) {
            whereStr = "TOS";
        } else if (type.equalsIgnoreCase("TosOUT")) {
            whereStr = "TOS";
            joinStr = "DST_IF";
        } else if ((type.equalsIgnoreCase("SourceIN"))) {
            nfLogger.finer("Coming in source in");
        } else if ((type.equalsIgnoreCase("SourceOUT")) || (type.equalsIgnoreCase("ConversationOUT")) || (type.equalsIgnoreCase("ConvNetworkOUT"))) {
            joinStr = "DST_IF";
        }

        if (isIPGroup && (type.equalsIgnoreCase("ConversationIN"))) {
            whereStr = " DST_ADDR_ID ";
        }
        if (isIPGroup && (type.equalsIgnoreCase("ConvNetworkIN"))) {
            whereStr = " DST_MASK ";
        }
        if (isIPGroup && (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("ProtocolOUT") || type.equalsIgnoreCase("SourceIN") || type.equalsIgnoreCase("SourceOUT") || type.equalsIgnoreCase("ConversationOUT") || type.equalsIgnoreCase("DscpOUT") || type.equalsIgnoreCase("TosOUT") || type.equalsIgnoreCase("ConvNetworkOUT") || type.equalsIgnoreCase("SrcNetworkOUT") || type.equalsIgnoreCase("SrcNetworkIN"))) {
            ipIsSrc = "1";
        }
        if (tables == null || tables.size() == 0) {
            return null;
        }
        
		if((tNa.indexOf("raw")!=-1) &&(VWServiceUtil.isVWDB()))
           {
                isVWDB=true;
                  query = VWGenerateQueryHandler.getInstance().unionConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, reportProfileInfo);
           }
          else // Non VWDB
				query = this.unionConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, reportProfileInfo, isNBAR);
       if (tables.size() == 1) {
            try {
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk && !isNetwork) {
                        k += 2;
                    }
                }
                if (isNetwork) {
                    k += 2;
                }
                DBQueryUtil.getInstance().getResult(query.toString(), k, resVect,isVWDB,isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getConversationCrunch",grp,type})):null);
                if(isVWDB) {
                    VWServiceUtil.isVWDBRaw.set(isVWDB);
                    if (NetFlowUtil.ipv6Chk) {
                        VWGenerateQueryHandler.getInstance().setConvCrunchResult(resVect, type, isNetwork, grp);
                    }
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr,isVWDB);
                }
                System.out.println(
                        "Exception caught due to Incompatible Raw merging..Redirecting to Conversation tables");
                tableType = "Conversation" + tablePeriod;
                tables = this.getLookUpTable(tableType, fromTime, toTime);
                query = this.unionConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, entity, startRow, endRow, fromTime, toTime, grp, type, isIPGroup, isBuss, rows, isNetwork, isDevice, stH, edH, queryFlag, isReportFilter, timeZone, reportProfileInfo, isNBAR);
                iter = tables.keySet().iterator();
                if (iter.hasNext()) {
                    tNames = (String) iter.next();
                    tNa = tNames.toLowerCase();
                }
                try {
                    if (tables.size() == 1) {
                        int k = 9;
                        if (tNa.indexOf("raw")!=-1) {
                            if (NetFlowUtil.asaChk) {
                                k += 4;
                            }
                            k += 2;
                            if (NetFlowUtil.ipv6Chk) {
                                k += 2;
                            }
                        }
                        if (isNetwork) {
                            k += 2;
                        }
                        DBQueryUtil.getInstance().getResult(query.toString(), k, resVect);
                    } else {
                        StringBuffer dataTableQuery = new StringBuffer();
                        String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, isNetwork);
                        nfLogger.finer("query form getCrunchedTable 22 is " + returnQuery);
                        try {
                            int k = 8;
                            if (tNa.indexOf("raw")!=-1) {
                                if (NetFlowUtil.asaChk) {
                                    k += 4;
                                }
                                k += 2;
                                if (NetFlowUtil.ipv6Chk) {
                                    k += 2;
                                }
                            }
                            if (isNetwork) {
                                k += 2;
                            }
                            DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, k, resVect);
                            if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
                                this.dropTempTable(tempTable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer dataTableQuery = new StringBuffer();
            String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, isNetwork);
            nfLogger.finer("Return query form getConversationcrunch  is " + returnQuery);
            try {
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk) {
                        k += 2;
                    }
                }
                if (isNetwork) {
                    k += 2;
                }
                DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, k, resVect);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (! ((entity == null) || (entity.equals("")))) {
          if(isVWDB)
            oneTotal = VWGenerateQueryHandler.getInstance().getConversationTotal(tables, joinStr, index, ipIsSrc, whereStr, entity, fromTime, toTime, type, isIPGroup, isBuss);
          else
            oneTotal = getHandle().getConversationTotal(tables, joinStr, index, ipIsSrc, whereStr, entity, fromTime, toTime, type, isIPGroup, isBuss);
            vector.add(oneTotal);
        }
        Iterator itr = tables.keySet().iterator();
        while (itr.hasNext()) {
            nfr = (String) itr.next();
        }
        if (nfr != null && nfr.startsWith("TempRaw")) {
            this.dropTempRaw(nfr,isVWDB);
        }
        if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
            this.dropTempTable(tempTable);
        }
        //tablename is added inorder to find if the records should be populated from raw/minute/hour/day
        String tblN = "";
        if (nfr != null) {
            tblN = nfr.toLowerCase();
        }
        vector.add(tblN);
        return vector;
    }

    public Vector getGroupConversationCrunch(String type, long fromTime, long toTime, String index, int rows, String grp, Vector resVect, boolean isIPGroup, int pageCount, boolean isBuss, String agID) {
        Vector vector = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = this.getUtil().getTimeFrame(fromTime, "Conversation");
        long differ = System.currentTimeMillis() - fromTime;
        long interval = toTime - fromTime;
        String tableType = "null";

        Double oneTotal = new Double(0.0);
        String nfr = null;
        int startRow = (pageCount - 1) * rows;
        int endRow = rows + 1;

        StringBuffer query = new StringBuffer();
	String tNa = "";
	String tNames ="";
        String joinStr = "SRC_IF";
        String ipIsSrc = "0";
        String whereStr = " AppGroupMap.APP_NAME ";
        boolean isApp = true;
        boolean isVWDB = false;

        if ((type.equalsIgnoreCase("DscpIN")) || (type.equalsIgnoreCase("DscpOUT"))) {
            whereStr = "DscpGroupMap.CODE_POINTS";
            isApp = false;
        }
         String tempTable = "tempTable"+System.currentTimeMillis();
        Vector intVect = new Vector();
        intVect.add(index);
        ArrayList arrDat = this.getUtil().getConversationTables(tablePeriod, intVect, fromTime, toTime, differ, interval, isIPGroup, isBuss, "false", false, false,"false");
        if (arrDat != null && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        if (type.equalsIgnoreCase("ApplicationOUT") || type.equalsIgnoreCase("DscpOUT")) {
            joinStr = "DST_IF";
        }
        if (tables == null || tables.size() == 0) {
            return null;
        }
        
        Iterator iter = tables.keySet().iterator();
        if(iter.hasNext()){
           tNames = (String)iter.next();
          tNa = tNames.toLowerCase();
        }
       if((tNa.indexOf("raw")!=-1) && (VWServiceUtil.isVWDB())) {
                isVWDB=true;
                query = VWGenerateQueryHandler.getInstance().unionGroupConvTblQuery(tables,tempTable,tablePeriod,joinStr,index,ipIsSrc,whereStr,startRow,endRow,fromTime,toTime,grp,isApp,isIPGroup,isBuss,agID,rows,false);
            } 
           
           else
           query = this.unionGroupConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, isBuss, agID, rows,false);
      
 if (tables.size() == 1) {
            try {
                nfLogger.finer("query from getConversationgroupcrunch 00 is " + query.toString());
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk) {
                        if (!("COLC".equals(grp) || "COLH".equals(grp))) {
                        k += 2;
                    }
                }
                }
                DBQueryUtil.getInstance().getResult(query.toString(), k, resVect,isVWDB,isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getGroupConversationCrunch",grp,type})):null);
                 if(isVWDB) {
                    VWServiceUtil.isVWDBRaw.set(isVWDB);
                    if (NetFlowUtil.ipv6Chk) {
                        VWGenerateQueryHandler.getInstance().setConvCrunchResult(resVect, type, false, grp);
                    }
                }
            } catch (SQLException sql) {
                if (nfr != null && nfr.startsWith("TempRaw")) {
                    this.dropTempRaw(nfr,isVWDB);
                }
                tableType = "Conversation" + tablePeriod;
                tables = this.getLookUpTable(tableType, fromTime, toTime);
                query = this.unionGroupConvTblQuery(tables, tempTable, tablePeriod, joinStr, index, ipIsSrc, whereStr, startRow, endRow, fromTime, toTime, grp, isApp, isIPGroup, isBuss, agID, rows,false);
            iter = tables.keySet().iterator();
            if(iter.hasNext()){
               tNames = (String)iter.next();
              tNa = tNames.toLowerCase();
            }
                try {
                    if (tables.size() == 1) {
                        int k = 9;
                        if (tNa.indexOf("raw")!=-1) {
                            if (NetFlowUtil.asaChk) {
                                k += 4;
                            }
                            k += 2;
                            if (NetFlowUtil.ipv6Chk) {
                                k += 2;
                            }
                        }
                        DBQueryUtil.getInstance().getResult(query.toString(), k, resVect);
                    } else {
                        StringBuffer dataTableQuery = new StringBuffer();
                        String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, false);
                        nfLogger.finer("Return query form getConversationgroupcrunch from catch is " + returnQuery);
                        try {
                            DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, 9, resVect);
                            if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
                                this.dropTempTable(tempTable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            StringBuffer dataTableQuery = new StringBuffer();
            String returnQuery = CommonDBUtil.getConDetailQuery(query.toString(), tempTable, grp, startRow, endRow, false);
            nfLogger.finer("Return query form getConversationgroupcrunch  is " + returnQuery);
            try {
                int k = 9;
                if (tNa.indexOf("raw")!=-1) {
                    if (NetFlowUtil.asaChk) {
                        k += 4;
                    }
                    k += 2;
                    if (NetFlowUtil.ipv6Chk) {
                        k += 2;
                    }
                }
                DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, k, resVect);
                if (((dbType.equals("mssql")) || (dbType.equals("postgres"))) && (tables.size() > 1)) {
                    this.dropTempTable(tempTable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
  if(isVWDB)
            oneTotal = VWGenerateQueryHandler.getInstance().getGroupConversationTotal(tables, joinStr, index, ipIsSrc, fromTime, toTime, isApp, isIPGroup, isBuss, agID);
          else
        oneTotal = getHandle().getGroupConversationTotal(tables, joinStr, index, ipIsSrc, fromTime, toTime, isApp, isIPGroup, isBuss, agID);
        vector.add(oneTotal);
        Iterator itr = tables.keySet().iterator();
        while (itr.hasNext()) {
            nfr = (String) itr.next();
        }
        if (nfr != null && nfr.startsWith("TempRaw")) {
            this.dropTempRaw(nfr,isVWDB);
        }
        String tblN = nfr.toLowerCase();
        vector.add(tblN);
        return vector;
    }


    /**
     * Runs one page of a custom report over the conversation tables that cover sTime to eTime. It
     * returns null when no table covers the range. Otherwise it returns the row Vector, which may
     * be empty or partly filled if execution failed.
     */
    public Vector getCustomReportQuery(long sTime, long eTime, Vector interfaceIds, String inOut, String logicOp, ArrayList crit, int count, boolean isIPGroup, int tSort, int pageCount, boolean isBuss) throws NetFlowClientException {
        String[] queries = new String[3];
        Vector resVect = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = getUtil().getTimeFrame(sTime, "Conversation");
        StringBuffer query = new StringBuffer();

        // Paging example: with pageCount 3 and count 10, startRow is 20 and endRow is 11. On MySQL
        // that becomes "limit 20, 11", one row more than the page size.
        int startRow = (pageCount - 1) * count;
        int endRow = count + 1;
        int newstartRow = startRow;
        int newendRow = endRow;

        String nfr = null;
        long differ = System.currentTimeMillis() - sTime;
        long interval = eTime - sTime;
        String tableType = "null";
        boolean isVWDB = false;

        // Element 0 is a table name to build-number map and element 1 is the time frame. An empty
        // result leaves tables empty, and the method then returns null.
        ArrayList arrDat = getUtil().getConversationTables(tablePeriod, interfaceIds, sTime, eTime, differ, interval, isIPGroup, isBuss, "false");
        if ((arrDat != null) && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        String tempTable = "tempTable" + System.currentTimeMillis();
        if ((tables != null) && (tables.size() != 0)) {
            Iterator iter = tables.keySet().iterator();
            int counter = 0;
            int colNumber = 8;
            String highPri = highPriority;
            // With several tables, each per-table select is wrapped in parentheses and joined by
            // UNION ALL. The union is stored as a MySQL temporary table or, on other databases, a
            // view. dbType must be set on this path.
            if (tables.size() > 1) {
                // MySQL rejects HIGH_PRIORITY on a SELECT that is part of a UNION, so only the
                // single-table query keeps it.
                highPri = "";
                if (dbType.equals("mysql")) {
                    query.append("create temporary table " + tempTable + " as (");
                } else {
                    query.append(" CREATE VIEW " + tempTable + " AS ( ");
                }
                // Each table then contributes its first count * 20 rows (200 for count 10). Page
                // offsets apply only to the grouped union, never inside a table.
                newstartRow = 0;
                newendRow = count * 20;
            }
            while (iter.hasNext()) {
                String tNames = (String) iter.next();
                if (counter >= 1) {
                    query.append(" UNION ALL ( ");
                }
                int buildNo = Integer.parseInt((String) tables.get(tNames));
                try {
                    // isVWDB is never reset inside the loop. Once a raw table is seen on a VW
                    // database, every later table goes through the VW handler, and results are
                    // read in VW mode.
                    if (tNames.toLowerCase().contains("raw") && VWServiceUtil.isVWDB()) {
                        isVWDB = true;
                    }
                    Vector queryGen;
                    if (isVWDB) {
                        queryGen = VWGenerateQueryHandler.getInstance().generateCustomQuery(sTime, eTime, interfaceIds, inOut, logicOp, crit, newstartRow, newendRow, isIPGroup, tSort, tNames, buildNo, highPri, "None", false, null, isBuss, null, false, 0, null, null);
                    } else {
                        queryGen = getHandle().generateCustomQuery(sTime, eTime, interfaceIds, inOut, logicOp, crit, newstartRow, newendRow, isIPGroup, tSort, tNames, buildNo, highPri, "None", false, null, isBuss, null, false, 0, null, null);
                    }
                    // colNumber comes from the last table whose generator returned a [query,
                    // Integer] pair. It stays 8 if none did.
                    if ((queryGen != null) && (queryGen.size() == 2)) {
                        query.append((String) queryGen.get(0));
                        colNumber = ((Integer) queryGen.get(1)).intValue();
                    }
                } catch (NetFlowClientException nfce) {
                    throw nfce;
                }
                // This closes the parenthesis opened by the CREATE prefix or by " UNION ALL ( ".
                if (tables.size() > 1) {
                    query.append(" ) ");
                }
                counter++;
            }
            if (tables.size() == 1) {
                // With exactly one table, this leaves its name in nfr.
                Iterator itr = tables.keySet().iterator();
                while (itr.hasNext()) {
                    nfr = (String) itr.next();
                }
                try {
                    nfLogger.finer("The query for getCustomReport is " + query.toString());
                    DBQueryUtil.getInstance().getResult(query.toString(), colNumber, resVect, isVWDB, ((isVWDB == true) ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("getCustomReportQuery","FirstTwo")): null));
                    if(isVWDB && NetFlowUtil.ipv6Chk){
                    	VWGenerateQueryHandler.getInstance().setCustomReportResult(resVect);
                    }
                    // TempRaw tables are dropped whether the query succeeds or throws.
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr, isVWDB);
                    }
                } catch (Exception e) {
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr, isVWDB);
                    }
                    e.printStackTrace();
                }
            } else {
                queries[2] = query.toString();
                String returnQuery = "";
                String cntQuery = "";
                String orderListClause = "";
                int rowsReturned = startRow + endRow;
                // A 7-column result has no COLF, so the outer grouping leaves it out. Any other
                // count groups by COLF as well.
                if (colNumber == 7) {
                    // MySQL pages with "limit offset, count" directly on the grouped temp table.
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLE order by rowSum desc limit " + startRow + ", " + endRow;
                    } else {
                        // On other databases, the count query, the grouped select and the view
                        // definition are passed to getSqlQryForRange, which adds the row range and
                        // rowSum ordering.
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                } else {
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by rowSum desc limit " + startRow + ", " + endRow;
                    } else {
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                }
                nfLogger.finer("Return query from getcustomreport returnquery" + returnQuery);
                try {
                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, colNumber, resVect);
                    // Only the mssql and postgres views are dropped here, on success and on
                    // failure alike. The MySQL temporary table is not dropped in this method.
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                } catch (Exception e) {
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                    e.printStackTrace();
                }
            }
            return resVect;
        } else {
            return null;
        }
    }

    /**
     * Like getCustomReportQuery, but it covers the interfaces returned by getAssociatedInterfaces
     * instead of caller-given ones. It also honours sortField and sortBy on MySQL multi-table
     * results. It never uses the VW handler, so results are always read in non-VW mode.
     */
    public Vector getSearchReportQuery(long sTime, long eTime, String inOut, String logicOp, ArrayList crit, int count, boolean isIPGroup, int tSort, int pageCount, boolean isBuss, String sortField, String sortBy) throws NetFlowClientException {
        String[] queries = new String[3];
        Vector resVect = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        String tablePeriod = getUtil().getTimeFrame(sTime, "Conversation");
        StringBuffer query = new StringBuffer();
        int startRow = (pageCount - 1) * count;
        int endRow = count + 1;
        int newstartRow = startRow;
        int newendRow = endRow;
        String nfr = null;
        long differ = System.currentTimeMillis() - sTime;
        long interval = eTime - sTime;
        String tableType = "null";
        Vector intVect = new Vector();
        // The table lookup here gets the fixed interface list {"-1"}, not a list from the caller.
        intVect.add("-1");
        ArrayList arrDat = getUtil().getConversationTables(tablePeriod, intVect, sTime, eTime, differ, interval, isIPGroup, isBuss, "false");
        if ((arrDat != null) && !arrDat.isEmpty()) {
            tables = (LinkedHashMap) arrDat.get(0);
            tablePeriod = (String) arrDat.get(1);
        }
        String tempTable = "tempTable" + System.currentTimeMillis();
        if ((tables != null) && (tables.size() != 0)) {
            Iterator iter = tables.keySet().iterator();
            int counter = 0;
            int colNumber = 8;
            String highPri = highPriority;
            if (tables.size() > 1) {
                highPri = "";
                if (dbType.equals("mysql")) {
                    query.append("create temporary table " + tempTable + " as (");
                } else {
                    query.append(" CREATE VIEW " + tempTable + " AS ( ");
                }
                newstartRow = 0;
                newendRow = count * 20;
            }
            while (iter.hasNext()) {
                String tNames = (String) iter.next();
                if (counter >= 1) {
                    query.append(" UNION ALL ( ");
                }
                int buildNo = Integer.parseInt((String) tables.get(tNames));
                try {
                    // The interface list is fetched again for each table. When it is empty, "-1"
                    // is added so it is never empty.
                    Vector intfVect = ProfileQueryUtil.getInstance().getAssociatedInterfaces(true);
                    if (intfVect.size() == 0) {
                        intfVect.add("-1");
                    }
                    Vector queryGen = getHandle().generateCustomQuery(sTime, eTime, intfVect, inOut, logicOp, crit, newstartRow, newendRow, isIPGroup, tSort, tNames, buildNo, highPri, "None", false, null, isBuss, null, false, 0, sortField, sortBy);
                    if ((queryGen != null) && (queryGen.size() == 2)) {
                        query.append((String) queryGen.get(0));
                        colNumber = ((Integer) queryGen.get(1)).intValue();
                    }
                } catch (NetFlowClientException nfce) {
                    throw nfce;
                }
                if (tables.size() > 1) {
                    query.append(" ) ");
                }
                counter++;
            }
            if (tables.size() == 1) {
                Iterator itr = tables.keySet().iterator();
                while (itr.hasNext()) {
                    nfr = (String) itr.next();
                }
                try {
                    nfLogger.finer("The query for getCustomReport is " + query.toString());
                    DBQueryUtil.getInstance().getResult(query.toString(), colNumber, resVect);
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr);
                    }
                } catch (Exception e) {
                    if ((nfr != null) && nfr.startsWith("TempRaw")) {
                        dropTempRaw(nfr);
                    }
                    e.printStackTrace();
                }
            } else {
                queries[2] = query.toString();
                String returnQuery = "";
                String cntQuery = "";
                String orderListClause = "";
                String orderByVal = "";
                int rowsReturned = startRow + endRow;
                if (colNumber == 7) {
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLE order by ";
                        // A custom sort is applied only when both sortBy and sortField are
                        // non-empty. Otherwise the rows are ordered by total traffic, largest
                        // first.
                        if ((sortBy == null) || sortBy.equals("") || (sortField == null) || sortField.equals("")) {
                            returnQuery = returnQuery + " rowSum desc ";
                        } else {
                            if (sortField.equalsIgnoreCase("SourceIP")) {
                                orderByVal = "COLA";
                            } else if (sortField.equalsIgnoreCase("DestinationIP")) {
                                orderByVal = "COLB";
                            } else if (sortField.equalsIgnoreCase("Application")) {
                                orderByVal = "COLC";
                            } else if (sortField.equalsIgnoreCase("Port(Src/Dest)")) {
                                orderByVal = "COLD";
                            } else if (sortField.equalsIgnoreCase("Protocol")) {
                                orderByVal = "COLE";
                            } else if (sortField.equalsIgnoreCase("DSCP")) {
                                orderByVal = "COLF";
                            } else if (sortField.equalsIgnoreCase("Traffic")) {
                                orderByVal = "rowSum";
                            }
                            // only a fixed sort direction goes into the SQL
                            returnQuery += orderByVal + " " + ("asc".equalsIgnoreCase(sortBy.trim()) ? "asc" : "desc");
                        }
                        returnQuery += " limit " + startRow + ", " + endRow;
                    } else {
                        // Outside MySQL, sortField and sortBy are ignored and the order is always
                        // rowSum descending.
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                } else {
                    if (dbType.equals("mysql")) {
                        returnQuery = "select HIGH_PRIORITY COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF order by ";
                        if ((sortBy == null) || sortBy.equals("") || (sortField == null) || sortField.equals("")) {
                            returnQuery = returnQuery + " rowSum desc ";
                        } else {
                            if (sortField.equalsIgnoreCase("SourceIP")) {
                                orderByVal = "COLA";
                            } else if (sortField.equalsIgnoreCase("DestinationIP")) {
                                orderByVal = "COLB";
                            } else if (sortField.equalsIgnoreCase("Application")) {
                                orderByVal = "COLC";
                            } else if (sortField.equalsIgnoreCase("Port(Src/Dest)")) {
                                orderByVal = "COLD";
                            } else if (sortField.equalsIgnoreCase("Protocol")) {
                                orderByVal = "COLE";
                            } else if (sortField.equalsIgnoreCase("DSCP")) {
                                orderByVal = "COLF";
                            } else if (sortField.equalsIgnoreCase("Traffic")) {
                                orderByVal = "rowSum";
                            }
                            // only a fixed sort direction goes into the SQL
                            returnQuery += orderByVal + " " + ("asc".equalsIgnoreCase(sortBy.trim()) ? "asc" : "desc");
                        }
                        returnQuery += " limit " + startRow + ", " + endRow;
                    } else {
                        returnQuery = " COLA, COLB, COLC, COLD, COLDA, COLE, COLF, sum(n) as rowSum from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        cntQuery = " COLA from " + tempTable + " group by COLA, COLB, COLC, COLD, COLDA, COLE,COLF ";
                        orderListClause = " order by rowSum desc ";
                        queries[0] = cntQuery;
                        queries[1] = returnQuery;
                        returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, "*", orderListClause, startRow, endRow);
                    }
                }
                nfLogger.finer("Return query from getcustomreport returnquery" + returnQuery);
                try {
                    DBQueryUtil.getInstance().createTempTableAndQuery(query.toString(), returnQuery, colNumber, resVect);
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                } catch (Exception e) {
                    if ((dbType.equals("mssql") || dbType.equals("postgres")) && tables.size() > 1) {
                        this.dropTempTable(tempTable);
                    }
                    e.printStackTrace();
                }
            }
            return resVect;
        } else {
            return null;
        }
    }

    /** This method gets the AS Report */
    public Vector getASReportQuery (String index, String inOut, int count, boolean isOctet, int pageCount, String groupBy) throws NetFlowClientException {
        if(VWServiceUtil.isVWDB()){
            return getASReportQueryVW(index, inOut, count, isOctet, pageCount, groupBy);
        }
        Vector resVect = new Vector();
        // One row more than the page size is fetched. Example: pageCount 3 and count 10 give
        // startRow 20 and endRow 11.
        int startRow = (pageCount-1) * count;
        int endRow = count + 1;
        int rowsReturned = startRow + endRow;
        StringBuffer frmClause = new StringBuffer();
        StringBuffer whereClause = new StringBuffer();
        StringBuffer orderByClause = new StringBuffer();
        StringBuffer cntQuery = new StringBuffer();        
        String selectSubClause = NetFlowUtil.highPriority;
        String selectListClause = " COLA,COLB,COLC,COLD,COLE,COLF,COLG,n,m ";
        String orderListClause = "";
        
        long upTime = getPatchUpTime();
        // The window is the last hour (3600000 ms). If that reaches back before the patch up time,
        // it starts 10 s after it instead.
        long startTime = System.currentTimeMillis()-3600000;
        long endTime = System.currentTimeMillis();
        if(startTime < upTime){
            startTime = upTime + 10000;
        }
        String netFlowRaw = getCurrentNetFlowRaw(index,startTime,endTime,false);
        
        if(netFlowRaw == null){
            return resVect;
        }
        //Build the query
        StringBuffer query = new StringBuffer();
        if(!RawTableBuild.getInstance().isRawTable4020Build()){
            throw new NetFlowClientException("TempNotAvail");
        }
        // Only mysql gets an explicit select keyword here; on other databases the text begins with
        // NetFlowUtil.highPriority.
        if(dbType.equals("mysql")){
        	query.append(" select ");
        }
        query.append(selectSubClause);
        cntQuery.append(selectSubClause);
        // groupBy decides which outer column is grouped on; the others become constants or MAX
        // values, so each group gives one row of the same nine columns. Only "All" and COLA to
        // COLE are handled, and any other value appends no outer select.
        if (groupBy.equalsIgnoreCase("All")) {
        	query.append(" COLA,COLB,COLC,COLD,COLE,COLF,COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLA,COLB,COLC,COLD,COLE,COLF,COLG, from ( select SRC_ADDR_ID as COLA,DST_ADDR_ID as COLB,APP_NAME as COLC,SRC_AS as COLD,DST_AS as COLE,PORT as COLE,DST_PORT as COLF ");	
        }else if (groupBy.equalsIgnoreCase("COLA")){
        	query.append(" COLA,0 as COLB,null as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLA from ( select SRC_ADDR_ID as COLA ");			   
        }else if (groupBy.equalsIgnoreCase("COLB")){
        	query.append(" 0 as COLA,COLB,null as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLB from ( select DST_ADDR_ID as COLB ");			   
        }else if (groupBy.equalsIgnoreCase("COLC")){			
        	query.append(" 0 as COLA,0 as COLB,COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLC from ( select APP_NAME as COLC ");
        }else if (groupBy.equalsIgnoreCase("COLD")){
        	query.append(" 0 as COLA,0 as COLB,null as COLC,COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLD from ( select SRC_AS as COLD ");			   
        }else if (groupBy.equalsIgnoreCase("COLE")){
        	query.append(" 0 as COLA,0 as COLB,null as COLC,MAX(COLD) as COLD,COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        	cntQuery.append("  COLE from ( select DST_AS as COLE ");			   
        }
        query.append(
                "select  "+NetFlowUtil.INET_NTOA+"(SRC_ADDR_ID) as COLA, "+NetFlowUtil.INET_NTOA+"(DST_ADDR_ID) as COLB, APP_NAME as COLC, SRC_AS as COLD, DST_AS as COLE"+
                ","+netFlowRaw+".PORT as COLF"+","+netFlowRaw+".DST_PORT as COLG"+", OCTETS, PACKETS  "); 
     
        frmClause.append(" from "+netFlowRaw);
        frmClause.append(" , ApplicationNames ");
        whereClause.append(" where ApplicationNames.APP_ID="+netFlowRaw+ ".APP_ID and ");
        if(index != null){
            whereClause.append("(");
            if(inOut.equals("IN")){
                whereClause.append(" DST_AS = '");
                // Single quotes are doubled so the AS value stays inside the string literal.
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }else if(inOut.equals("OUT")){
                whereClause.append(" SRC_AS = '");
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }
            whereClause.append(")");
        }
        query.append(frmClause.toString());
        cntQuery.append(frmClause.toString());
        
        query.append(whereClause.toString());
        cntQuery.append(whereClause.toString());
        // Closes the derived table opened by "from (" in the outer select.
        selectSubClause = " ) AS AsReportQuery  ";
        query.append(selectSubClause);
        cntQuery.append(selectSubClause);
        String groupByQuery = " group by COLA, COLB, COLC, COLD, COLE,COLF,COLG";
        // If groupBy names one of COLA to COLE, grouping is on that column alone; otherwise all
        // seven columns are grouped.
        String groupCol = groupByColumn(groupBy);
        if (groupCol != null) {
        	groupByQuery = " group by " + groupCol;
        }
        query.append(groupByQuery);
        cntQuery.append(groupByQuery);
        // isOctet true sorts by m, which is SUM(PACKETS); false sorts by n, which is SUM(OCTETS).
        if(isOctet){
        	orderListClause = " order by m desc ";
        }else{
        	orderListClause = " order by n desc ";
        }
        String returnQuery= "";
        // mysql pages with LIMIT offset, count. Other databases get the count query and the main
        // query together, and the range SQL is built from them with the nine-column select list.
        if (dbType.equals("mysql")) {
        	query.append(orderListClause);
        	query.append("  LIMIT ");
            query.append(startRow);
            query.append(" , ");
            query.append(endRow);
        	returnQuery = query.toString();
        } else {
        	String[] queries = new String[]{cntQuery.toString(),query.toString()};
        	returnQuery = CommonDBUtil.getInstance().getSqlQryForRange(queries, selectListClause, orderListClause, startRow, endRow);
        }
        nfLogger.finer("The query for getASReport is "+returnQuery);
        try{
            // Nine columns are read, matching selectListClause.
            DBQueryUtil.getInstance().getResult(returnQuery,9,resVect);
            // The temporary raw table is dropped only after getResult returns; an exception skips
            // the drop.
            if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                dropTempRaw(netFlowRaw);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return resVect;
    }
    
    /** This method gets the AS Report */
    public Vector getASReportQueryVW (String index, String inOut, int count, boolean isOctet, int pageCount, String groupBy) throws NetFlowClientException {
        Vector resVect = new Vector();
        int startRow = (pageCount-1) * count;
        int endRow = count + 1;
        int rowsReturned = startRow + endRow;
        StringBuilder frmClause = new StringBuilder();
        StringBuilder whereClause = new StringBuilder();
        StringBuilder orderByClause = new StringBuilder();
        String orderListClause = "";
        
        long upTime = getPatchUpTime();
        long startTime = System.currentTimeMillis()-3600000;
        long endTime = System.currentTimeMillis();
        if(startTime < upTime){
            startTime = upTime + 10000;
        }
        String netFlowRaw = getCurrentNetFlowRaw(index,startTime,endTime,false);
        
        if(netFlowRaw == null){
            return resVect;
        }
        //Build the query
        StringBuilder query = new StringBuilder();
        query.append(" select ");
        
        if (groupBy.equalsIgnoreCase("All")) {
            query.append(" COLA,COLB,COLC,COLD,COLE,COLF,COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        }else if (groupBy.equalsIgnoreCase("COLA")){
            // Each column that is not grouped on is wrapped in an aggregate, including the
            // constants max(0) and max(-1). This keeps all nine output columns in the same order
            // for every groupBy value.
            query.append(" COLA,max(0) as COLB,max(-1) as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");		   
        }else if (groupBy.equalsIgnoreCase("COLB")){
            query.append(" max(0) as COLA,COLB,max(-1) as COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");	   
        }else if (groupBy.equalsIgnoreCase("COLC")){			
            query.append(" max(0) as COLA,max(0) as COLB,COLC,MAX(COLD) as COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");
        }else if (groupBy.equalsIgnoreCase("COLD")){
            query.append(" max(0) as COLA,max(0) as COLB,max(-1) as COLC,COLD,MAX(COLE) as COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");	  		   
        }else if (groupBy.equalsIgnoreCase("COLE")){
            query.append(" max(0) as COLA,max(0) as COLB,max(-1) as COLC,MAX(COLD) as COLD,COLE,MAX(COLF) as COLF,MAX(COLG) as COLG,SUM(OCTETS) as n,SUM(PACKETS) as m from ( ");   			   
        }
        query.append(
                "select SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, APP_NAME as COLC, SRC_AS as COLD, DST_AS as COLE"+
                ","+netFlowRaw+".PORT as COLF"+","+netFlowRaw+".DST_PORT as COLG"+", OCTETS, PACKETS  "); 
        
        frmClause.append(" from "+netFlowRaw);
        frmClause.append(" , ApplicationNames ");
        whereClause.append(" where ApplicationNames.APP_ID="+netFlowRaw+ ".APP_ID and ");
        if(index != null){
            whereClause.append("(");
            if(inOut.equals("IN")){
                whereClause.append(" DST_AS = '");
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }else if(inOut.equals("OUT")){
                whereClause.append(" SRC_AS = '");
                whereClause.append(index.replace("'", "''"));
                whereClause.append("'");
            }
            whereClause.append(")");
        }
        
        query.append(frmClause.toString());
        query.append(whereClause.toString());
        query.append( " ) AS AsReportQuery  ");
        String groupByQuery = " group by COLA, COLB, COLC, COLD, COLE,COLF,COLG";
        String groupCol = groupByColumn(groupBy);
        if (groupCol != null) {
            groupByQuery = " group by " + groupCol;
        }
        query.append(groupByQuery);
        if(isOctet){
            orderListClause = " order by m desc ";
        }else{
            orderListClause = " order by n desc ";
        }
        String returnQuery = query.append(orderListClause).append(" offset " + startRow + " fetch next " + endRow + " rows only " ).toString();;
        VWEngineLogger.getInstance().write("ASReport qry : "+returnQuery);
        try{
            // On VW the address ids are fetched raw. This map marks result columns 1 and 2 (COLA
            // and COLB) for NTOA conversion after the fetch, where the other path converts them in
            // SQL with INET_NTOA.
            DBQueryUtil.getInstance().getResult(returnQuery,9,resVect, true,new HashMap(){
                {
                    put("1", "NTOA");
                    put("2", "NTOA");
                }
            });
            if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                dropTempRaw(netFlowRaw,true);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return resVect;
    }

    /** This method generates and executes trouble shoot quries */
    public Vector getTroubleShootQuery(long sTime, long eTime, Vector intrfc, String inOut, String logicOp, 
            ArrayList crit, int count, int tSort, int pageCount, String groupBy,long time, ArrayList crit1,boolean isBuss,String tosRep,int thres) 
    throws NetFlowClientException{
        Vector resVect = new Vector();
        LinkedHashMap tables = new LinkedHashMap();
        StringBuffer query = new StringBuffer();
        int startRow = (pageCount - 1) * count;
        int endRow = count+1;        
        String netFlowRaw = null;
    	boolean isVWDB = VWServiceUtil.isVWDB();
    	
        long timtaken=System.currentTimeMillis();
        // VW uses its own raw source except for nbar reports. The end time is pushed one minute
        // (60000 ms) later, both here and in the generated query. For business views the
        // interfaces are first expanded from the view list.
        if(isVWDB && !tosRep.equals("nbar")){
            netFlowRaw = getVWTrShootCurrentRaw(intrfc,sTime,eTime + 60000,groupBy,inOut,logicOp,crit,crit1,thres,tSort,isBuss);
        }else if(isBuss){
            netFlowRaw = getCurrentNetFlowRaw(getHandle().getBusinessViewListVector(intrfc),sTime,eTime);
        }else{
            netFlowRaw = getCurrentNetFlowRaw(intrfc,sTime,eTime);
        }
        if(netFlowRaw == null){
            return resVect;
        }

        // A single raw table is queried, always with build number 4010.
        tables.put(netFlowRaw,"4010");

        if(tables == null || tables.size() == 0){
            return null;
        }

        Iterator iter = tables.keySet().iterator();
        int counter = 0;
        int colNumber = 8;
        String highPri = highPriority;
        String tNames = null;
        int buildNo = 4010;
        tNames = (String)iter.next();
        buildNo = Integer.parseInt((String)tables.get(tNames));
        try{
            // Generator choice: VW nbar, VW custom, or the generic handler, all with the same
            // arguments.
            Vector queryGen = isVWDB ? (tosRep.equals("nbar")? 
                    VWGenerateQueryHandler.getInstance().generateNbrCustomQuery(sTime,eTime + 60000,intrfc,inOut,logicOp,crit,startRow,endRow,false,tSort,tNames,buildNo,highPri,groupBy,false,crit1,isBuss,tosRep,true,thres,null,null)
            :VWGenerateQueryHandler.getInstance().generateVWCustomQuery(sTime,eTime + 60000,intrfc,inOut,logicOp,crit,startRow,endRow,false,tSort,tNames,buildNo,highPri,groupBy,false,crit1,isBuss,tosRep,true,thres,null,null))
            :getHandle().generateCustomQuery(sTime,eTime + 60000,intrfc,inOut,logicOp,crit,startRow,endRow,false,tSort,tNames,buildNo,highPri,groupBy,false,crit1,isBuss,tosRep,true,thres,null,null);

            // The generator returns the query text and its column count. With any other result the
            // query stays empty and colNumber stays 8.
            if(queryGen != null && queryGen.size() == 2){
                query.append((String)queryGen.get(0));
                colNumber = ((Integer)queryGen.get(1)).intValue();
            }
        }
        catch(NetFlowClientException nfce){
            throw nfce;
        }
        try{
            if(tables.size() == 1){
                // On VW the result columns to convert are chosen by this method name, groupBy and
                // tosRep.
                DBQueryUtil.getInstance().getResult(query.toString(),colNumber,resVect,time, isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList(new String[]{"getTroubleShootQuery",groupBy,tosRep})) : null);
                //rows of the same application are merged only when no criteria are given
                boolean critChk = false;
                // Column positions of the application name and its traffic: 0 and 1 by default, 4
                // and 10 on mysql, and back to 0 and 1 on VW whatever dbType says. Packets are
                // always read from valueCol + 1.
                int nameCol = 0;
		int valueCol = 1;
                if((crit != null && crit.size() > 0) || (crit1!=null && crit1.size()>0)){
                    critChk = true;
                }
                if(dbType.equals("mysql")){
                	nameCol = 4;
                	valueCol = 10;
                }
                if(isVWDB){
                	nameCol = 0;
                	valueCol = 1;
                }
                // Rows are merged only when grouping by COLC and no criteria are given. Each
                // application id is replaced by its cached name, and later rows with the same name
                // have their traffic and packets added into the row of the first occurrence.
                // appMap holds, per name, the running traffic, the running packets and that row's
                // position.
                if(!critChk && groupBy.equals("COLC")){
                    HashMap appMap = new HashMap();
                    for(int k=0;k<resVect.size();k++){
                        Vector contentVec = (Vector)resVect.get(k);
                        String appName = (String)contentVec.get(nameCol);
                        // Traffic and packets come back as strings. A value that does not parse
                        // ends the merge through the outer catch, and rows are returned as they
                        // stand.
                        float traff = Float.parseFloat((String)contentVec.get(valueCol));
                        int packts = Integer.parseInt((String)contentVec.get(valueCol+1));
                        appName = NetFlowCacheMgr.getSingletonInstance().getAppName(Integer.valueOf(appName));
                        contentVec.remove(nameCol);
                        contentVec.add(nameCol, appName);
                        if(appMap.containsKey(appName)){
                            Vector vect = (Vector)appMap.get(appName);
                            float octtraff = ((Float)vect.get(0)).floatValue();
                            traff = octtraff + traff;
                            int addPkts = ((Integer)vect.get(1)).intValue();
                            packts = addPkts + packts;
                            int pos = ((Integer)vect.get(2)).intValue();
                            resVect.remove(pos);
                            contentVec.remove(valueCol);
                            contentVec.add(valueCol,String.valueOf(traff));
                            contentVec.remove(valueCol + 1);
                            contentVec.add(valueCol+1,String.valueOf(packts));
                            resVect.add(pos,contentVec);
                            resVect.remove(k);
                            vect.remove(0);
                            vect.add(0,Float.valueOf(traff));
                            vect.remove(1);
                            vect.add(1,Integer.valueOf(packts));
                            appMap.put(appName,vect);

                        }else{
                            Vector vect = new Vector();
                            vect.add(Float.valueOf(traff));
                            vect.add(Integer.valueOf(packts));
                            vect.add(Integer.valueOf(k));
                            appMap.put(appName,vect);
                            resVect.remove(k);
                            resVect.add(k,contentVec);
                        }
                    }
                }
                timtaken=System.currentTimeMillis()-timtaken;
                nfLogger.finer("TimeTaken to execute in milliseconds="+timtaken);
                // On VW, a TempRawAgg name is dropped as a table and any other TempRaw name as a
                // view.
                if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                    if(isVWDB){
                        VWGenerateQueryHandler.vwDrop((netFlowRaw.startsWith("TempRawAgg")?"table":"view"), netFlowRaw);
                    } else{
                        dropTempRaw(netFlowRaw);
                    }
                }
            }
        }catch(SQLException e){
            if(netFlowRaw != null && netFlowRaw.startsWith("TempRaw")){
                if(isVWDB){
                    VWGenerateQueryHandler.vwDrop((netFlowRaw.startsWith("TempRawAgg")?"table":"view"), netFlowRaw);
                } else{
                    dropTempRaw(netFlowRaw);
                }
            }
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        return resVect;

    }

    /**
     * This method returns the highest router id, used as the no of routers
     */
    public int getRouterCount(){
        // The maximum ROUTER_ID equals the number of routers only when ids run from 1 with no
        // gaps.
        String query = "select max(NetFlow_Router.ROUTER_ID) from NetFlow_Router;";
        Vector countVector = DBQueryUtil.getInstance().executeQueryForSingleRow(query,1,false);
        return Integer.parseInt((String)countVector.get(0));
    }

    /**
     * This method returns the no of inferface in a particular router
     * @param rID Router's Id for which interface count needs to be retrived
     */
    public int getInfCount(int rID){
        // Interfaces with INTERFACE_INDEX 0 are not counted.
        String query = "select count(NetFlow_Interface.INTERFACE_ID) from NetFlow_Interface where NetFlow_Interface.INTERFACE_INDEX != 0 and NetFlow_Interface.ROUTER_ID ="+rID+";";
        Vector countVec = DBQueryUtil.getInstance().executeQueryForSingleRow(query, 1);
        return Integer.parseInt((String)countVec.get(0));
    }

    /**
     * Matches case-insensitively and returns the upper-case column name. Returns null for "All" or
     * any other value.
     */
    private static String groupByColumn(String groupBy) {
        String[] cols = {"COLA", "COLB", "COLC", "COLD", "COLE"};
        for (String col : cols) {
            if (col.equalsIgnoreCase(groupBy)) {
                return col;
            }
        }
        return null;
    }

    public int getTopCount(){
        // TOP_COUNT is read from the single row returned from NetFlow_Properties.
        String query = "select "+NetFlowUtil.sqlCache+" TOP_COUNT from NetFlow_Properties;";
        Vector countVec = DBQueryUtil.getInstance().executeQueryForSingleRow(query,1);
        return Integer.parseInt((String)countVec.get(0));
    }


	public Vector getPortList(Hashtable hash)
	{

		int rowsReturned = 1001;
		String srcNetwork = NetFlowUtil.srcNetworkCri;
		String dstNetwork = NetFlowUtil.dstNetworkCri;

		boolean isBuss = false;

		String iI = (String) hash.get("iI");
		String app = (String) hash.get("app");
		String entity = (String)hash.get("entity");
		String isBus = (String)hash.get("isBuss");
		String dstmask = (String) hash.get("dstmask");
		String srcmask = (String) hash.get("srcmask");
		String isDevice = (String)hash.get("isDevice");
		String isReportFilter = (String) hash.get("isreportfilter");
		if(isBus.equalsIgnoreCase("true"))
		{
			isBuss = true;
		}


		long stFull =  new Long((String)hash.get("stFull"));
		long edFull =  new Long((String)hash.get("edFull"));

		String ipgroup = (String)hash.get("ipgroup");
		String appNameID = " ApplicationNames.APP_NAME ";
		String ipIsSrc = "0";

		String srcadd = "";
		String dstadd = "";

		String codeP = "";

		String inOut = "SRC_IF";
		String srcDst = "SRC_ADDR_ID";
		boolean grpByDscp = false;

		boolean isVWDB = false;

		if(app != null && (app.equalsIgnoreCase("ApplicationOUT") || app.equalsIgnoreCase("SourceOUT") ||
				app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("ConversationOUT")|| app.equalsIgnoreCase("ConvNetworkOUT")) )
		{
			inOut = "DST_IF";

		}

		String nfr = getCurrentNetFlowRaw(iI, stFull, edFull, isBuss, Boolean.parseBoolean(isDevice),Boolean.parseBoolean(isReportFilter));

		if(nfr == null){
			return new Vector();
		}

		if(ipgroup != null && ipgroup.equalsIgnoreCase("true"))

		{

			appNameID = " ApplicationNames.APP_ID ";

			if(app.equalsIgnoreCase("ApplicationOUT") || app.equalsIgnoreCase("DestinationIN") || app.equalsIgnoreCase("DestinationOUT") || app.equalsIgnoreCase("ConversationOUT") || app.equalsIgnoreCase("ConvNetworkOUT"))
			{
				ipIsSrc = "1";
			}

		}
		appNameID = " ApplicationNames.APP_NAME ";

		StringBuffer query = new StringBuffer();
		if(VWServiceUtil.isVWDB())
		{
			isVWDB = true;
			VWServiceUtil.isVWDBRaw.set(isVWDB);
			query.append(" select COLA,COLB,max(COLE) as COLE,COLC,COLD,sum(OCTETS) as summ ");
			if(NetFlowUtil.ipv6Chk) query.append(", IPV6SRC, IPV6DST");
			query.append(" from ( select ");
			if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
				query.append("SRC_ADDR_ID"+"-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) as COLA"+", "+"DST_ADDR_ID"+"-mod(DST_ADDR_ID,power(2,32-DST_MASK)) as COLB"+", ");
			} else{
				query.append(" SRC_ADDR_ID as COLA, DST_ADDR_ID as COLB, ");
				if(NetFlowUtil.ipv6Chk) query.append(" IPV6_SRC_ADDR as IPV6SRC, IPV6_DST_ADDR as IPV6DST, ");
			}
		}
		else
		{
			query.append("select "+NetFlowUtil.highPriority+" ");
			if(dbType.equals("mssql"))
			{
				query.append(" TOP "+rowsReturned+" ");
			}

			query.append(" COLA,COLB,max(COLE) as COLE,COLC,COLD,sum(OCTETS) as summ from ( select ");
			if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT"))
			{
				query.append(" (");
				query.append(srcNetwork);
				query.append(") as COLA,");
			}
			else{
				query.append(NetFlowUtil.INET_NTOA + "(SRC_ADDR_ID) as COLA,");
			}

			if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT"))
			{
				query.append(" (");
				query.append(dstNetwork);
				query.append(") as COLB, ");
			}
			else{
				query.append(NetFlowUtil.INET_NTOA + "(DST_ADDR_ID) as COLB, ");
			}
		}
		query.append(nfr+".PROT_ID as COLE, ");
		query.append(nfr+".PORT as COLC, ");
		query.append(nfr+".DST_PORT as COLD, OCTETS from ");
		query.append(nfr);
		query.append(", ApplicationNames where ApplicationNames.APP_ID = "+nfr+".APP_ID and "+appNameID+" = '"+(entity == null ? null : entity.replace("'", "''"))+"' and ");
		if(isVWDB)
		{
			if(hash.containsKey("srcadd") || hash.containsKey("dstadd"))
			{
				if(hash.containsKey("srcadd"))
				{
					srcadd = (String) hash.get("srcadd");
				}
				if(hash.containsKey("dstadd"))
				{
					dstadd = (String) hash.get("dstadd");
				}
				if(!(srcadd.equals("Any") || dstadd.equals("Any")))
				{
					if(!(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")) || NetFlowUtil.ipv6Chk){
						if("mssql".equals(dbType) && NetFlowUtil.ipv6Chk){
							srcadd = srcadd.toLowerCase();
							dstadd = dstadd.toLowerCase();
						}
						query.append(VWGenerateQueryHandler.getInstance().getSrcDstStr("SRC_ADDR",srcadd,"condition"));
						query.append(" and ").append(VWGenerateQueryHandler.getInstance().getSrcDstStr("DST_ADDR",dstadd,"condition"));
					}
					else
					{
						query.append("SRC_ADDR_ID-mod(SRC_ADDR_ID,power(2,32-SRC_MASK)) = ").append(VWUtil.getInstance().toIPAddrLongValue(srcadd)).append(" and  SRC_MASK = ").append(Integer.parseInt(srcmask.trim()))
						.append(" and DST_ADDR_ID-mod(DST_ADDR_ID,power(2,32-DST_MASK)) = ").append(VWUtil.getInstance().toIPAddrLongValue(dstadd)).append(" and DST_MASK = ").append(Integer.parseInt(dstmask.trim()));
					}
					query.append(" and ");
					grpByDscp = true;
				}
			}
		}
		else
		{

			if(hash.containsKey("srcadd"))
			{
				srcadd = (String) hash.get("srcadd");
				if(!(srcadd.equals("Any") || dstadd.equals("Any"))){
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append(" ");
						query.append(srcNetwork);
						query.append("= ");
						query.append("('"+srcadd.replace("'", "''")+"')");

					}
					else{
						query.append(" SRC_ADDR_ID = ");
						query.append(getUtil().getHexVal(srcadd));
						query.append(")");
					}
					query.append(" and ");
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append("SRC_MASK = ");
						query.append(Integer.parseInt(srcmask.trim()));
						query.append(" and ");
					}
					grpByDscp = true;
				}
			}

			if(hash.containsKey("dstadd"))
			{
				dstadd = (String) hash.get("dstadd");
				if(!(dstadd.equals("Any") || srcadd.equals("Any"))){
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append(" ");
						query.append(dstNetwork);
						query.append("= ");
						query.append("('"+dstadd.replace("'", "''")+"')");

					}
					else{
						query.append(" DST_ADDR_ID = ");
						query.append(getUtil().getHexVal(dstadd));
						query.append(")");
					}
					query.append(" and ");
					if(app.equalsIgnoreCase("ConvNetworkIN") || app.equalsIgnoreCase("ConvNetworkOUT")){
						query.append("DST_MASK = ");
						query.append(Integer.parseInt(dstmask.trim()));
						query.append(" and ");
					}
					grpByDscp = true;
				}
			}

			if(hash.containsKey("codeP"))
			{
				codeP = (String) hash.get("codeP");
				if(grpByDscp && !codeP.equalsIgnoreCase("-883"))
				{
					query.append(" "+NetFlowUtil.dscpQueryCrit+" ='");
					query.append(codeP.replace("'", "''"));
					query.append("' and ");
				}

			}
		}

		if(hash.containsKey("isDevice")){
			isDevice = (String) hash.get("isDevice");
		}
		if(isDevice.equalsIgnoreCase("true"))
		{
			query.append(inOut);
			query.append(" ");
			query.append(getHandle().getQueryForDeviceList(Integer.parseInt(iI)));
		}
		else if((ipgroup != null && !ipgroup.equals("")) || isBuss)
		{
			if(isBuss)
			{
				query.append(inOut);
				query.append(" ");
				query.append(getHandle().getQueryForBussView(Integer.parseInt(iI)));
			}
			else
			{
				query.append(getHandle().getIPGroupQueryForSrcDst(ipIsSrc,iI));
			}
		}
		else
		{
			query.append(inOut);
			query.append(" = ");
			query.append(Long.parseLong(iI.trim()));
		}
		query.append(" and COLLECTION_TIME between '");
		query.append(getUtil().getTimeStamp(stFull));
		query.append("' and '");
		query.append(getUtil().getTimeStamp(edFull));
		query.append("'");
		query.append(" ) AS portQuery1 ");
		query.append(" group by ");
		query.append("COLA,COLB,COLC,COLD");
		if(NetFlowUtil.ipv6Chk && isVWDB) query.append(", IPV6SRC, IPV6DST ");
		query.append(" order by summ desc ");
		if(isVWDB)
		{
			query.append(" fetch first ").append(rowsReturned).append(" rows only ");
		}
		else if(dbType.equals("postgres"))
		{
			query.append(" limit 1001 offset 0");
		}
		else if(dbType.equals("mysql"))
		{
			query.append(" limit 0,1001 ");
		}
		nfLogger.finer("query in getPortList is " + query.toString());
		Vector resVect =  new Vector();
		long stt = System.currentTimeMillis();
		try
		{
			DBQueryUtil.getInstance().getResult(query.toString(), 6, resVect,isVWDB, isVWDB ? CommonDBUtil.getInstance().setVWConvFld(Arrays.asList("getPortList",app)) : null);
			nfLogger.finer("Time taken is " + (System.currentTimeMillis() - stt));
			if(nfr != null && nfr.startsWith("TempRaw")){
				dropTempRaw(nfr, isVWDB);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return resVect;
	}

	public Hashtable getSchedule_CustomTraffic(long fromTime, long toTime, String index, TimeTableXYDataset dataset, String graphOption, long speed, boolean isIPGroup, int pageCount, ArrayList cri, String logicOp,boolean queryFlag, int stH, int edH) throws Exception
	{
		return getSchedule_CustomTraffic(fromTime, toTime, index, dataset, graphOption, speed, isIPGroup, pageCount, cri, logicOp, queryFlag, stH, edH, null);
	}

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
		if (!isIPGroup && NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index)))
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
		 					highPri = " HIGH_PRIORITY sum(OCTETS) as n, concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) as COLTIME from ";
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
					double peakVal = ((Double)wholeHash.get("max")).doubleValue()*10/oneMinDivValue;//to get speed in all cases
					double average =(avg*oneMinDiv)/divideVal;
					double minimum =((Double)wholeHash.get("min")).doubleValue()*10/oneMinDivValue;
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
				highPri=" HIGH_PRIORITY sum(PACKETS) as n, concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) as COLTIME from ";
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

                    highPri=" HIGH_PRIORITY sum(OCTETS) as n, concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) as COLTIME from ";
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
                        highPri = " HIGH_PRIORITY sum(PACKETS) as n, concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"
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
                        highPri = " HIGH_PRIORITY sum(OCTETS) as n, concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"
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

    /* Passing the value to for calculating the 95th percentile for each interface,
     * as it is parsed once and for all the interfaces the percentile should be calculated in the same loop
     * it is passed with a parameter IN and OUT to dedicate the same method to calculate the percentile*/
    
    public void set95thPercentile(
    		double[] arrVal,
    		Hashtable whole, String inOut, long count) {
    	
    	// Sorts the caller's array in place.
    	Arrays.sort(arrVal);
    	
    	int len = (int)count;
    	// Number of top values to drop, rounded: count 100 gives 5, count 30 gives 2 because 1.5
    	// rounds up.
    	int discardValuesFor95th = Math.round(len * 5.0f / 100.0f);
    	//Navigates the sorted array from the end rather than from the start
    	double[] tempArr = new double[arrVal.length];
    	int n = 0;
    	
    	for(int j = arrVal.length - 1; j >= 0; j--)
    	{	    		
    	//This will start from the end and the loop will keep on filling 
    	//the array with values sorted in descending order
    		tempArr[n] = arrVal[j];
    		n++;
    	}
    	
    	int k = 0;
    	int i = 0;
    	double sum = 0;
    	double percentileVal = 0;
    	
    	// After dropping that many, the next value in descending order is the 95th percentile:
    	// count 100 takes tempArr[5], the sixth largest.
    	int perIndex = discardValuesFor95th;
    	
    	// When the index derived from count is beyond the array, 0 is stored.
    	if(perIndex < arrVal.length)
    		percentileVal = tempArr[perIndex];
    	
    	// Any inOut other than "IN" stores under 95thOUT.
    	if(inOut.equals("IN"))
    		whole.put("95thIN", new Double(percentileVal ));
    	else
    		whole.put("95thOUT", new Double(percentileVal ));
    }
    
    /** This is an helper method a file identifier
     * <p> The method identifies particular file for the request by time interval.
     * Also the interface id for which the request to be processed is passed.
     * @param startTimeFull the starting time in long for the request, to identify the file
     * @param endTimeFull the ending time in long for the request, to identify the file
     * @param iIndex the interface id  identify the file  
     * @return the vector contains a collection of file details for that particular interface
     */
	public Vector identifyFiles(long startTimeFull,long endTimeFull,String iIndex )
    {
    	StringBuffer qry = new StringBuffer();
        qry.append("Select START_INDEX,END_INDEX,FILENAME from FileMetaTable where ");
    	Vector fileVect = null;
        try
        {
            qry.append("INTERFACE_ID = ");
            //only a numeric interface id goes into the query
            qry.append(Long.parseLong(iIndex));

            // START_INDEX <= request end and END_INDEX >= request start
            qry.append(" and (");
            qry.append(" START_INDEX <= ");
            qry.append(endTimeFull);
            qry.append(") and (");
            // A partially filled file has the end index -1
            qry.append(" END_INDEX >= ");
            qry.append(startTimeFull);
            qry.append(" OR END_INDEX = -1");
            qry.append(")");	         
            
            nfLogger.finer("IDEntify file qry" + qry.toString());
            
            // Each row holds START_INDEX, END_INDEX and FILENAME, which the caller reads as Long,
            // Long and String.
            fileVect = DBQueryUtil.getInstance().executeQry(qry.toString());
            return fileVect;
        }
        catch (Exception exception)
        {
            // Any failure, including a non-numeric iIndex, returns null because fileVect is still
            // unset.
            exception.printStackTrace();
            return fileVect;
        }
    }
    
	
	/**this method reads the stored file data and adds to the dataset
	 * <p>the method used to open the file and read the data from file using random aaccess
	 * and add to the dataset for graph plotting.
	 * @param dataset to add the data to the datset which will be plotted
	 * @param ifIDArr contains the interface id for which the request data to be generated
	 * @param startTimeFull the starting time in long for the request, to identify the file
     * @param endTimeFull the ending time in long for the request, to identify the file
     * @param memInHash this will contain the unwritten input data which resides in memory
     * @param memOutHash this will contain the unwritten output data which resides in memory
     * @param cutOff  the flag to restrict the data to the requested time range
     * @param gOption the option deciding whether bytes or packets are read
     * @param granularity for selecting the datapoint 
     * @return hastable which contains the in data set and out data set with various parameters 
	 */
	public Hashtable readFileData(TimeTableXYDataset dataset, ArrayList ifIDArr,
                                  long startTimeFull, long endTimeFull, TreeMap memInHash,
                                  TreeMap memOutHash, boolean cutOff, String gOption, int stH, int edH, int granularity, boolean queryFlag, String timeZone) throws Exception
    {
		// stH and edH give an hour range checked by isDateAllowed; both 0 means no hour filter.
		// The result maps Indata and Outdata to time-ordered values, plus in and out totals,
		// maxima and minima under fixed keys.
		boolean hasRows = false;
		
    	TreeMap inHash = new TreeMap();
        TreeMap outHash = new TreeMap();
        
        Hashtable wholeHash = new Hashtable();
        LinkedHashMap linkInHash = new LinkedHashMap();
        LinkedHashMap linkOutHash = new LinkedHashMap();
        
        Vector fileVect = null;
               
        double totalIn = 0.0;
        double maxIn = 0.0;
        double minIn = 0.0;
        double avgIn = 0.0;
        
        double totalOut = 0.0;
        double maxOut = 0.0;
        double minOut = 0.0;
        double avgOut = 0.0;
        
        int count1 = 0;
        
        String fName = null;
        String iIndex = null;
        String dName = null;
        long cTime = System.currentTimeMillis();
        
        //Round off each to 0 second,so that only minute starting will be taken.
        startTimeFull = (startTimeFull/60000) * 60000;
        endTimeFull = (endTimeFull/60000) * 60000;
        
        long serverStTime = NetFlowUtil.getInstance().getServerStartTime();
        serverStTime = (serverStTime/60000) * 60000;
        
        /* we should round of the time to 5/15 minutes else the time will be different in files and selected time range */
    	
    	long divTime = 1;
    	// divTime is the bucket width in ms: 300000 is 5 minutes, 900000 is 15 minutes. Any other
    	// granularity keeps 1, which leaves times unchanged.
    	if( granularity == 5 )
    	{	
    		divTime = 300000;
    	}
    	else if( granularity == 15 )
    	{	
    		divTime = 900000;
    	}
     	/* ranges of 186 days or more are rounded to 5 minutes */
    	else if(granularity == 25)
    	{
    		// 186 days is 16,070,400,000 ms. At or above that span, granularity 25 also uses
    		// 5-minute buckets, and the averaging below divides by 5 under the same test.
    		if((endTimeFull-startTimeFull) >= (186L*24*60*60*1000))
    			divTime = 300000;
    	}
      	
      	//checks if the readFile is called by an cold start, start time is less than serve start time.
        if(NetFlowUtil.getInstance().isColdStart("NetFlowAnalyzer") && startTimeFull < serverStTime)
        {
        	//the whole request range is before the server start, so there is no data.
        	if(startTimeFull < serverStTime && endTimeFull < serverStTime)
        	{
        		// Empty data and zero statistics, under the same keys as the normal result.
        		wholeHash.put("Indata",linkInHash);
    			wholeHash.put("Outdata",linkOutHash);
    			wholeHash.put("Intotal",new Double(totalIn));
    			wholeHash.put("Outtotal",new Double(totalOut));
    			wholeHash.put("Inmax",new Double(maxIn));
    			wholeHash.put("Outmax",new Double(maxOut));
    			wholeHash.put("Inmin",new Double(minIn));
    			wholeHash.put("Outmin",new Double(minOut));
    			wholeHash.put("yaxis","in MB");
    			return wholeHash;
        	}
        	else//only some portion of req is within range
        	{
        		if(endTimeFull > serverStTime)
        		{
        			// Clamp the start to server start so only the part after it is read.
        			startTimeFull = serverStTime;
        		}
        	}
        }
        
        
        if(stH !=0 && edH == 0){ // if start hr has non zero value... end should be 2400 hrs.
        	edH = 2400;
        }
        
        try
    	{
	    	for(int k = 0;k < ifIDArr.size();k++) 
		    {
	    		//Read data for all the requested interface Id.
	            iIndex = (String)ifIDArr.get(k);
	            // An interface with a status entry is read only when its poll status is 0. An
	            // interface without an entry is always read.
	            if(NetFlowUtil.getInstance().getIfStatusHash().containsKey(new Integer(iIndex))){
	            	int pollStatus = NetFlowUtil.getInstance().getInterfaceState(new Integer(iIndex));
		            if(pollStatus != 0) //Based on its poll status suppress the data
		            {
		            	continue;
		            }
	            }
	                       
	            //Call identify method to identify the list of files in that particular time range.  
	            fileVect = identifyFiles(startTimeFull,endTimeFull,iIndex);
	            long differ = System.currentTimeMillis() - startTimeFull;
	            //no stored files for a request reaching back 30 days or more
	            if(fileVect.size() == 0 && differ >= 2592000000L && granularity != 24 && granularity !=25)
	            {
	            	// This is caught below, which prints it and throws a new Exception, so the
	            	// whole request fails, not only this interface.
	            	throw new Exception();
	            }
	            
	            //Traverse through all the iterated files in the vector and open file and 
	            // add the data from the files to dataset
	            for (int i = 0; i < fileVect.size(); i++)
	            {
	            	ArrayList arr = (ArrayList) fileVect.get(i);
	                long fileStartTime = ((Long) arr.get(0)).longValue();
	                long fileEndTime = ((Long) arr.get(1)).longValue();
	                fName = (String) arr.get(2);
	                nfLogger.finer("File name in vector =" + fName);
	                nfLogger.finer("File start Time =" + fileStartTime +" Time st"+new Timestamp(fileStartTime));
	    			nfLogger.finer("File end Time =" + fileEndTime + "ti stp"+new Timestamp(fileEndTime));
	
	    			//To derive the router ID of the particular interface.
	                Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(iIndex));
	                //if the router Id is null, then interface belongs to interface group
	                if (rId == null)
	                {
		               // Both branches give the same directory name.
		               if(NFGroupManager.getSingletonInstance().grpHash.containsKey(new Integer(iIndex))){
		            	   dName = "IPGRP_" + iIndex;
		               } 
		               else {
		                   dName = "IPGRP_" + iIndex;
		               }
	                }
	                else
	                {
	                    dName = "Router_" + rId.toString();
	                }
	
	                // File name formation
	                String fPath = System.getProperty("server.home") + File.separator + "data" + File.separator + dName + File.separator + fName + ".txt";
	                
	                // Records are read from server.home/data/<dName>/<fName>.txt.
	                File f = new File(fPath);
	
	    			long jump = 0;
	    			long readLength = 0;
	    			// Length rounded down to whole 40-byte records, so a trailing partial record
	    			// is never counted; 1030 bytes count as 1000.
	    			long fileLength = f.length()-(f.length()%40L); 
	    			
	    			//Calculate the no of bytes need to be read from a partial file
	    			
	    			//calculates the total length of the file to be read
	    			if(fileEndTime != -1)
	    			{
	    				// Read span in milliseconds. A closed file starts with its whole span. The
	    				// open file, with end index -1, has no recorded end, so it starts with the
	    				// request span.
	    				readLength = fileEndTime - fileStartTime;
	    			}	
	    			//case of final partially filled file, last entry
	    			else
	    			{
	    				readLength = endTimeFull - startTimeFull; 
	    			}
	    			 
	    			//find the jump the file needs to jumped for starting reading
	    			//and adjust the read length
	    			if(fileStartTime < startTimeFull)
	    			{
	    				// The request starts inside this file, so the minutes before it are
	    				// skipped. For the open file only the offset moves and the span stays the
	    				// request span.
	    				jump = startTimeFull - fileStartTime ;
	    				if(fileEndTime != -1)
	    				{
	    					readLength -= startTimeFull - fileStartTime  ;
	    				}
	    			}
	    			//find the read length so that file as readlength the difference between start and end time.
	    			if(fileEndTime > endTimeFull && fileEndTime != -1)
	    			{
	    				// Trim the tail of a closed file that runs past the requested end.
	    				readLength -= fileEndTime - endTimeFull;
	    			}
	    			
	    			
	    			// Time the first record read must carry.
	    			long expectedStTime = fileStartTime + jump;
	    			
	    			// Each record is 40 bytes and covers one minute, so milliseconds become bytes
	    			// by *40/60000. Example: a file 12:00-13:00 read for 12:10-12:30 gives
	    			// readLength 1,200,000 ms, which is 800 bytes, or 20 records.
	    			readLength = readLength*40/60000;
	    			
	    			// Here we are reading a minute more data so that incoming and outgoing will be same.
	    			int length=0;
	    			int seek = 0;
	    			//+40 for one extra input.
	    			length = (int)(readLength + 40L );
	    			
	    			// The skipped time becomes a byte offset the same way: a 600,000 ms jump is 10
	    			// minutes, so reading starts at byte 400.
	    			jump = jump*40/60000;
	    			seek = (int) jump; 
	    			//this check is case of final partially filled file, whose end time is -1.
	    			if(fileEndTime == -1)
	    			{
	    				// The offset is compared against whole records only; a start beyond them
	    				// leaves nothing to read in this file.
	    				if(jump > fileLength)
	    				{
	    					//start time is past the end of most recent file
	    					continue;
	    				}
	    				//check if read length..becomes greater than file length..adjust it to file length and seek it.
	    				if((jump + readLength) > f.length())
	    				{
	    					//since read length is more thanthe data in the file, adjust it to actual file length.
	    					long st = jump + readLength - fileLength; 
	    					// The read now ends at the last whole record, fileLength minus jump,
	    					// and length drops the extra record.
	    					readLength = readLength - st;
	    					length = (int) (readLength);
	    				}
	    			}
	    			//do not read more than the whole records in the file
	    			if(fileLength < length)
	    			{
	    				length = (int) fileLength;
	    			}
	    			
	    			//Identifies the last entries time..., which is used for checking with the obj data
	    			//so that it can identify if then file is not valid, the file will be having less or more data
	    			long expectedEdTime = expectedStTime + ((length-40)*60000L/40L);
	    			
	    			RandomAccessFile rPtr = new RandomAccessFile(f, "r");
	    			
	    			byte [] rByte = new byte[length];
	                
	    			//Seek the pointer to the particular place ie where pointer should start reading.
	    			rPtr.seek(seek);
	    			//Reads the no of bytes specified by length from the seeked pointer.
	    			rPtr.read(rByte);
	    			rPtr.close();
	                ByteBuffer buf = ByteBuffer.allocate(length);
	                // ByteBuffer.wrap uses big-endian order, so each record must hold five
	                // big-endian longs: time, in bytes, out bytes, in packets, out packets.
	                buf = ByteBuffer.wrap(rByte);
	                long time, inByte, outByte, inPkt, outPkt;
	                if( stH == 0 && edH == 0 ) {// if no start and end hour is specified. do the normal operation. (edH can not be 0 if stH != 0. See at the begining)
	                	// This loop runs only with no hour range; the loop below handles an hour
	                	// range.
	                	for (int j = 0; j < rByte.length; j += 40)
	                    {
	                        time = buf.getLong();
	                        inByte = buf.getLong();
	                        outByte = buf.getLong();
	                        inPkt = buf.getLong();
	                        outPkt = buf.getLong();
	                        // Checks the valid file and expected start time and end time
	                        if(j == 0 && expectedStTime != time)
	                        {
	                        	// The first record must carry expectedStTime. On mismatch the file
	                        	// goes to invalidFileHandler and the loop stops for this file
	                        	// before anything is summed.
	                        	System.out.println("Expected start time is not equal to the file time...Call file iterator...");
	                        	//This will get invoked when no data found in the start time of file.
	                        	 invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                        			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                        	 break;
	                        }  
	                        // The last record must carry expectedEdTime. When this check runs, the
	                        // earlier records of this buffer are already summed.
	                        if(j == rByte.length-40 && expectedEdTime != time)
	                        {
	                        	System.out.println("Expected end time is not equal to the file time...Call file iterator...");
	                        	invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                        			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                        	 break;
	                        }  
	                        
	                        if (cutOff && (time < startTimeFull || time > endTimeFull))
	                            continue;
	                        
	                        Double dbIn = null;
	                        Double dbOut = null;
	                        Timestamp dat = new Timestamp(time);
	                        double dubIn = 0.0, dubOut = 0.0;
	                        // The speed, volume, percentage and All options, in any case, use byte
	                        // counts; every other option uses packet counts.
	                        if( gOption.equalsIgnoreCase("speed") ||
	                        	gOption.equalsIgnoreCase("volume") ||
	                        	gOption.equalsIgnoreCase("percentage") ||
	                        	gOption.equalsIgnoreCase("All") )
	                        {
	                        	dubIn = (double) inByte;
	                        	dubOut = (double) outByte;
	                        }
	                        else
	                        {
	                        	dubIn = (double) inPkt;
	                        	dubOut = (double) outPkt;
	                        }
	                        dbIn = new Double(dubIn);
	                        dbOut = new Double(dubOut);
	                        
	                        // Minutes are summed under the start of their divTime bucket: with
	                        // divTime 300000, records at 12:05 through 12:09 all add into 12:05.
	                        // With divTime 1 every minute keeps its own key.
	                        long roundofTime = time/divTime * divTime;                        
	                        //roundofTime is set again to Timestamp-'dat'.Because the Timestamp 'dat' is used for Hashtable
	                        dat = new Timestamp(roundofTime);
	                        
	                        //for day level, set the date, setting time to 00:00:00
	                        if( granularity == 24)
	                        	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
	                        
	                        // The key may already hold a sum from earlier minutes in the bucket,
	                        // from another file or from another interface in ifIDArr; values add
	                        // up.
	                        if (inHash != null && inHash.get(dat) != null && dbIn != null)
	                        {
	                            dbIn = new Double(((Double) inHash.get(dat)).doubleValue() + dbIn.doubleValue());
	                        }
	                        if (outHash != null && outHash.get(dat) != null && dbOut != null)
	                        {
	                            dbOut = new Double(((Double) outHash.get(dat)).doubleValue() + dbOut.doubleValue());
	                        }
	
	                        if (dbIn != null)
	                        {
	                            inHash.put(dat, dbIn);
	                        }
	                        if (dbOut != null)
	                        {
	                            outHash.put(dat, dbOut);
	                        }
	                    }
	                    // Skip the hour-filtered loop below for this file.
	                    continue;
	                }
	                // Storing the read file data byte values from the file through ByteBuffer since one entry will have 40bytes hence the loop will run for once in 40 entries.
	                for (int j = 0; j < rByte.length; j += 40)
	                {
	                	// each getLong() advances the buffer by 8 bytes, so the fields are read one after another.
	                    time = buf.getLong();
	                    inByte = buf.getLong();
	                    outByte = buf.getLong();
	                    inPkt = buf.getLong();
	                    outPkt = buf.getLong();
	
	                    // Checks the valid file and expected start time and end time
	                    if(j == 0 && expectedStTime != time)
	                    {
	                    	System.out.println("Expected start time is not equal to the file start time...Call file iterator...");
	                    	//This will get invoked when no data found in the start time of file.
	                    	invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                    	break;
	                    }  
	                    if(j == rByte.length-40 && expectedEdTime != time)
	                    {
	                    	System.out.println("Expected end time is not equal to the file end time...Call file iterator...");
	                    	invalidFileHandler(inHash,outHash,linkInHash, linkOutHash,f,
	                			 fileStartTime,fileEndTime,startTimeFull,endTimeFull,gOption,stH,edH);
	                    	break;
	                    } 
	                    Double dbIn = null; 
	                    Double dbOut = null;
	                    
	                    Timestamp dat = new Timestamp(time);
                        double dubIn = 0.0, dubOut = 0.0;
                        if( gOption.equalsIgnoreCase("speed") ||
                        	gOption.equalsIgnoreCase("volume") ||
                        	gOption.equalsIgnoreCase("percentage") ||
                        	gOption.equalsIgnoreCase("All") )
                        {
                        	dubIn = (double) inByte;
                        	dubOut = (double) outByte;
                        }
                        else
                        {
                        	dubIn = inPkt;
                        	dubOut = outPkt;
                        }
                        dbIn = new Double(dubIn);
                        dbOut = new Double(dubOut);
                        
                        dat.setTime(time);
                        //Timestamp is set with the value of time since same timestamp dat is used in Hashtable.
	                    long roundofTime = time/divTime * divTime;
	                    dat = new Timestamp(roundofTime);
	                    
	                    // Here the range test comes after rounding, but it still compares the
	                    // unrounded record time.
	                    if (cutOff && (time < startTimeFull || time > endTimeFull))
	                        continue;
	                    
	                    
		                if(granularity == 24)
	                    	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
		                
	                    // hours outside the allowed range get zero values in the dataset.
	                    if(!isDateAllowed(dat,stH, edH)) {
	                        	synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
								  dataset.add(new Millisecond(dat), 0,"IN");
								  dataset.add(new Millisecond(dat), 0, "OUT");
	        	        		}
	                        /* No need to put value to hash */
	                        continue;
	                    }
	                    
	                    if (inHash != null && inHash.get(dat) != null && dbIn != null)
	                    {
	                        dbIn = new Double(((Double) inHash.get(dat)).doubleValue() + dbIn.doubleValue());
	                    }
	                    if (outHash != null && outHash.get(dat) != null && dbOut != null)
	                    {
	                        dbOut = new Double(((Double) outHash.get(dat)).doubleValue() + dbOut.doubleValue());
	                    }
	
	                    if (dbIn != null)
	                    {
	                        inHash.put(dat, dbIn);
	                    }
	                    if (dbOut != null)
	                    {
	                        outHash.put(dat, dbOut);
	                    }
	                }
	
	            }
		    }
	
	            if (memInHash != null && (System.currentTimeMillis() - endTimeFull <= 21 * 60 * 1000))
	            { // if the end time is within the last 21 minutes, add the input data still held in memory
	                Iterator itr = memInHash.keySet().iterator();
	                while (itr.hasNext())
	                {
	                    Long time = (Long) itr.next();
	                    if (memInHash.get(time) != null)
	                    {
		                    long t;
		                    long[] inData = (long[]) memInHash.get(time);
		                    Double db;
			                for (int i = 0; i < inData.length; i++)
	                        {
	                            db = null;
	                            double dub = (double) inData[i];
	                            // Zero values stay null and are never stored in the hash.
	                            if (dub != 0)
	                            {
	                                db = new Double(dub);
	                            }
	                            t = time.longValue();
	                           
	                            // Each key is the start of a block of per-minute values, and index
	                            // i is i minutes later: key 12:00 with i = 3 gives 12:03.
	                            t += (60 * 1000) * i;
	                            
	                            long roundofTime = t/divTime * divTime;
	                            //roundofTime is set again to Timestamp-'dat'.Because the Timestamp 'dat' is used for Hashtable
	                            Timestamp dat = new Timestamp(roundofTime);
	                            if(granularity == 24){
			                    	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
	                            }
	                            if (t < startTimeFull)
	                                continue;
	                            if (cutOff == true && t > endTimeFull)
	                                continue;
	                            // Without cutOff, minutes after this method started are left out.
	                            if (cutOff == false && t > cTime)
	                                continue;
			                    // Only with an hour range set. Zero points here go to the IN
			                    // series only; the output block adds its own.
			                    if(stH != 0 || edH != 0){
			                        if(!isDateAllowed(dat,stH,edH)) {
			                        	synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
			                        		dataset.add(new Millisecond(dat), 0,"IN");
			        	        	}
			                            /* No need to put value to hash */
			                            continue;
			                        }
		                    	}
	                        	
	                            if (inHash != null && inHash.get(dat) != null && db != null)
	                            {
		                	// For per-minute granularities a minute that already holds a nonzero
		                	// file value keeps it. For granularities 5, 15, 24 and 25 the memory
		                	// value adds to the bucket.
		                	if((((Double)inHash.get(dat)).doubleValue())!=0 && granularity != 5 && granularity != 15 && granularity != 24 && granularity != 25 ) {
		                	    continue;
			        	    }
	                                db = new Double(((Double) inHash.get(dat)).doubleValue() + db.doubleValue());
	                            }
	                            if (db != null)
	                            {
	                                inHash.put(dat, db);
	                            }
	                        }
	                    }
	                }
	            }
	
	            if (memOutHash != null && (System.currentTimeMillis() - endTimeFull <= 21 * 60 * 1000))
	            { // if the end time is within the last 21 minutes, add the output data still held in memory
	                Iterator itr = memOutHash.keySet().iterator();
	                while (itr.hasNext())
	                {
	                	Long time = (Long) itr.next();
	                	if (memOutHash.get(time) != null)
	                    {
		                    long t;
		                    long[] outData = (long[]) memOutHash.get(time);
	                        Double db;
			                for (int i = 0; i < outData.length; i++)
	                        {
	                            db = null;
	                            double dub = (double) outData[i];
	                            if (dub != 0)
	                            {
	                                db = new Double(dub);
	                            }
	                            t = time.longValue();
	                            
	                            t += (60 * 1000) * i;
	                            
	                            long roundofTime = t/divTime * divTime;
	                            //roundofTime is set again to Timestamp-'dat'.Because the Timestamp 'dat' is used for Hashtable
	                            Timestamp dat = new Timestamp(roundofTime);
	                            if(granularity == 24){
	                            	dat = new Timestamp(dat.getYear(),dat.getMonth(),dat.getDate(),0,0,0,0);    
	                            }
		 	                    if (t < startTimeFull)
	                                continue;
	                            if (cutOff == true && t > endTimeFull)
	                                continue;
	                            if (cutOff == false && t > cTime)
	                                continue;
	                            // hours outside the allowed range get zero values in the dataset.
	                            if(stH != 0 || edH != 0){
	                            	if(!isDateAllowed(dat,stH,edH)) {
	                        			synchronized(RegularTimePeriod.WORKING_CALENDAR){
	                                		dataset.add(new Millisecond(dat), 0,"OUT");
	                        				}
	                                		/* No need to put value to hash */
	                                		continue;
	                            }
	                            }
	                            
	                            if (outHash != null && outHash.get(dat) != null && db != null)
	                            {
		                	// Same rule as for the input data.
		                	if((((Double)outHash.get(dat)).doubleValue())!=0 && granularity != 5 && granularity != 15 && granularity != 24 && granularity != 25){
		                	    continue;
			                }
	                                db = new Double(((Double) outHash.get(dat)).doubleValue() + db.doubleValue());
	                            }
	                            if (db != null)
	                            {
	                                outHash.put(dat, db);
	                            }
	                        }
	                    }
	                }
	            }
	
	            //Iterates through the input hash and decides max, min and avg values for inbound also 
	            //add rest datas into dataset for plotting
	            count1 = 0;
	            
	            // inHash is a TreeMap, so times come out in ascending order, and linkInHash keeps
	            // that order.
	            Iterator itr = inHash.keySet().iterator();
	            
	            while (itr.hasNext())
	            {
	            	Date da = (Date)itr.next();
	            	if( cutOff && da.getTime() > endTimeFull)
	                    continue;
	            	
	            	// With queryFlag, days rejected by chkDay are plotted as zero and left out of
	            	// totals, min and max.
	            	if(queryFlag){
	            		boolean excWeek = chkDay(da, timeZone);     

	            		if (excWeek)
	        	        {
	            			synchronized(RegularTimePeriod.WORKING_CALENDAR){
	            				dataset.add(new Millisecond(da), 0, "IN");
	        		    	}
	                        
	                        continue;
	                    }
	            	}
	                           
	                //Reads the data from hash value and set with distinct dates.
	                double val = ((Double) inHash.get(da)).doubleValue();
	
	                double val1 = val;//for clarity.
	
	                //average per minute over the rounded interval
	                if( granularity == 5 || ( granularity == 25 && (endTimeFull-startTimeFull) >= (186L*24*60*60*1000) ) ) {
	                	// Example: a 5-minute bucket summing 1500 plots as 300 per minute. Day
	                	// buckets divide by 1440, the minutes in a day.
	                	val1 = val / 5.0;
	                }
	                else if(granularity == 15){
	                	val1 = val / 15.0;
	                }
	                else if(granularity == 24){
	                	val1 = val / 1440.0;
	                }
	                
	                linkInHash.put(da, new Double(val1));
	                synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
	                	dataset.add(new Millisecond(da), val1, "IN");
	                }
	                //compare to get max, min
	                if (count1 == 0)
	                {
	                    minIn = val1;
	                }
	                if (val1 > maxIn)
	                {
	                    maxIn = val1;
	                }
	                if (val1 < minIn)
	                {
	                    minIn = val1;
	                }
	                //Cumulative sum
	                count1++;
	                // The total adds the raw bucket sum, not the per-minute value plotted.
	                totalIn = val + totalIn;
	            }
	        nfLogger.finer("MinIN is" + minIn);
	        nfLogger.finer("MaxIN is" + maxIn);
	
	        count1 = 0;
	        itr = outHash.keySet().iterator();
	        while (itr.hasNext())
	        {
	        	Date da = (Date)itr.next();
                if( cutOff && da.getTime() > endTimeFull)
                    continue;
	            
	            if(queryFlag){
            		boolean excWeek = chkDay(da, timeZone);     
            		if (excWeek)
        	        {
		                    //No data will be in hash if day filter is specified
        	        		synchronized(RegularTimePeriod.WORKING_CALENDAR){
             	    			dataset.add(new Millisecond(da), 0, "OUT");
		                    }
                    continue;
                }
	            }
	      
	            //Reads the data from hash value and set with distinct dates.
	            double val = ((Double) outHash.get(da)).doubleValue();
	
	            double val1 = val;
	
	            //average per minute over the rounded interval
	            if( granularity == 5 || ( granularity == 25 && (endTimeFull-startTimeFull) >= (186L*24*60*60*1000) ) ) {
	            	val1 = val / 5.0;
	            }
	            else if(granularity == 15){
	            	val1 = val / 15.0;
	            }
	            else if(granularity == 24){
	            	val1 = val / 1440.0;
	            }
	            
	            linkOutHash.put(da, new Double(val1));
	            synchronized(RegularTimePeriod.WORKING_CALENDAR){//because of same calendar for generating time series objects from multiple threads.
	            	dataset.add(new Millisecond(da), val1, "OUT");
	            }
	            //compare to get max, min
	            if (count1 == 0)
	            {
	                minOut = val1;
	            }
	            if (val1 > maxOut)
	            {
	                maxOut = val1;
	            }
	            if (val1 < minOut)
	            {
	                minOut = val1;
	            }
	            //Cumulative sum
	            count1++;
	            // As for input, the total adds raw bucket sums.
	            totalOut = val + totalOut;
	        }
	        nfLogger.finer("Min is" + minOut);
	        nfLogger.finer("Max is" + maxOut);
        
	    //add the yaxis unit and in maximum , minimum and total , include out data.
	    wholeHash.put("Indata",linkInHash);
	    wholeHash.put("Outdata",linkOutHash);
	    wholeHash.put("Intotal",new Double(totalIn));
	    wholeHash.put("Outtotal",new Double(totalOut));
	    wholeHash.put("Inmax",new Double(maxIn));
	    wholeHash.put("Outmax",new Double(maxOut));
	    wholeHash.put("Inmin",new Double(minIn));
	    wholeHash.put("Outmin",new Double(minOut));
	    wholeHash.put("yaxis","in MB");
        
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Callers get a new Exception with no message or cause; the cause only reaches
            // standard error.
            throw new Exception();
        }
        
        return wholeHash;
    }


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
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns "appht" (app name to bucket Timestamp to summed octets) and "tablePeriod". With no
	 * tables, resVect is null and "appht" is empty.
	 */
	public Hashtable getAppGrowth(String type, long fromTime, long toTime, String index, Vector resVect, boolean isIPGroup, boolean queryFlag, int stH, int edH, Vector appNameList, String timeZone)
	{
		Hashtable wholeHash = new Hashtable();
		String top = "";
		String limit = "LIMIT 10";
		String bFilter = " and HOUR(COLLECTION_TIME)";
		String wkExc = " and DAYOFWEEK(COLLECTION_TIME) IN ";
		String tableT = "ApplicationIn";
		String inout = "IF_ID";

		if (type.equalsIgnoreCase("ApplicationOut"))
		{
			tableT = "ApplicationOut";
		}
		LinkedHashMap tables = new LinkedHashMap();

		long differ = System.currentTimeMillis() - fromTime;

		long interval = toTime - fromTime;

		String tablePeriod = getUtil().getTimeFrame(fromTime, tableT);

		// Element 0 is the table map and element 1 the effective period. A null or empty result
		// keeps the period from getTimeFrame.
		ArrayList arrDat = getUtil().getTopTenTables(index, tableT, tablePeriod, differ, interval, fromTime, toTime, isIPGroup, false, false, false, false, true, "false");
		if (arrDat != null && !arrDat.isEmpty())
		{
			tables = (LinkedHashMap) arrDat.get(0);
			tablePeriod = (String) arrDat.get(1);
		}

		if (tables.isEmpty())
		{
			resVect = null;
		}
		// 1Min tables key traffic by SRC_IF or DST_IF instead of IF_ID. The comparison ignores
		// case, so "ApplicationIn" matches.
		if (tablePeriod.equalsIgnoreCase("1Min"))
		{
			if (type.equalsIgnoreCase("ApplicationIN"))
			{
				inout = "SRC_IF";
			}
			else if (type.equalsIgnoreCase("ApplicationOut"))
			{
				inout = "DST_IF";
			}
		}
		if (dbType.equalsIgnoreCase("mssql"))
		{
			top = "TOP 10";
			limit = "";
			bFilter = " and DATEPART ( hour , COLLECTION_TIME )";
			wkExc = " and DATEPART ( dw , COLLECTION_TIME ) IN ";
		}
		else if (dbType.equalsIgnoreCase("postgres"))
		{
			limit = "LIMIT 10 OFFSET 0";
			bFilter = " and DATE_PART('hour',COLLECTION_TIME)";
			wkExc = " and EXTRACT(dow from COLLECTION_TIME) IN ";
		}

		// The millisecond suffix keeps names apart between calls made in different milliseconds.
		String tempTable = "tempTable" + System.currentTimeMillis();

		boolean isVWDB = false;
		if (tables.size() == 1)
		{
			// The loop leaves nfr as the only key.
			Iterator iter = tables.keySet().iterator();
			String nfr = "";
			while (iter.hasNext())
			{
				nfr = (String) iter.next();
			}

			// A raw table on VectorWise switches to its DATEPART syntax and sends the query to
			// that engine.
			if (nfr.toLowerCase().indexOf("raw") != -1 && VWServiceUtil.isVWDB())
			{
				isVWDB = true;
				bFilter = " and DATEPART('HOUR',COLLECTION_TIME) ";
				wkExc = " and DATEPART('DAYOFWEEK',COLLECTION_TIME) IN ";
			}

			String qry = getTopAppSplit(nfr, inout, index, fromTime, toTime, queryFlag, stH, edH, bFilter, wkExc, appNameList, timeZone, isVWDB);
			nfLogger.finer("getAppGrowth Query : " + qry);
			resVect = DBQueryUtil.getInstance().execQryForThreeCols(qry, isVWDB);

			// TempRaw objects are made per request, so they are dropped once the rows are read.
			if (nfr != null && nfr.startsWith("TempRaw"))
			{
				dropTempRaw(nfr, isVWDB);
			}
		}
		else if (tables.size() > 1)
		{
			StringBuffer sb = new StringBuffer();
			if (dbType.equalsIgnoreCase("mysql"))
			{
				sb.append("create temporary table " + tempTable + " as (");
			}
			else
			{
				sb.append("create VIEW " + tempTable + " as (");
			}
			Iterator iter = tables.keySet().iterator();
			int counter = 0;
			while (iter.hasNext())
			{
				String tNames = (String) iter.next();
				if (counter >= 1)
				{
					sb.append(" UNION ALL ( ");
				}
				sb.append(getTopAppSplit(tNames, inout, index, fromTime, toTime, queryFlag, stH, edH, bFilter, wkExc, appNameList, timeZone, false));

				if (tables.size() > 1)
				{
					sb.append(" ) ");
				}
				counter++;
			}

			String returnQuery = "select APP_NAME,COLLECTION_TIME,sum(COLA) from " + tempTable + " group by APP_NAME,COLLECTION_TIME";
			DBQueryUtil.getInstance().executeUpdate(sb.toString());
			resVect = DBQueryUtil.getInstance().execQryForThreeCols(returnQuery);
			// MySQL temporary tables are session scoped, so only the mssql and postgres views are
			// dropped here.
			if (dbType.equals("mssql") || dbType.equals("postgres"))
			{
				dropTempTable(tempTable);
			}
		}
		Hashtable ht = getGrowthStats(resVect, fromTime, toTime, timeZone, isVWDB);
		wholeHash.put("appht", ht);
		wholeHash.put("tablePeriod", tablePeriod);
		return wholeHash;
	}

	/**
	 * Sums OCTETS per APP_NAME and COLLECTION_TIME for one interface, joined to ApplicationNames.
	 * Quotes in index are doubled.
	 */
	public String getTopAppSplit(String tNames, String inout, String index, long fromTime, long toTime, boolean queryFlag, int stH, int edH, String bFilter, String wkExc, Vector appNameList, String timeZone, boolean isVWDB)
	{
		StringBuffer query2 = new StringBuffer();
		String appln = "APP_ID";
		tNames.toLowerCase();
		appln = "APP_NAME";
		query2.append("select " + appln + ",COLLECTION_TIME,sum(OCTETS) as COLA from ");
		query2.append(tNames);
		query2.append(",ApplicationNames where ApplicationNames.APP_ID = ");
		query2.append(tNames + ".APP_ID and ");
		query2.append(inout);
		query2.append("='");
		query2.append(String.valueOf(index).replace("'", "''"));
		query2.append("' and COLLECTION_TIME between '");
		query2.append(getUtil().getTimeStamp(fromTime));
		query2.append("' and '");
		query2.append(getUtil().getTimeStamp(toTime)).append("' ");
		if (appNameList != null && appNameList.size() > 0)
		{
			// Quotes inside application names are doubled so they stay SQL literals
			query2.append(" and " + appln + " IN (");
			query2.append("'").append(String.valueOf(appNameList.get(0)).replace("'", "''")).append("'");
			for (int mm = 1; mm < appNameList.size(); mm++)
			{
				query2.append(",'").append(String.valueOf(appNameList.get(mm)).replace("'", "''")).append("'");
			}
			query2.append(") ");
		}
		// A start hour with an end of 0 means up to the end of the day, which is 2400 in HHMM
		// form.
		if (stH != 0 && edH == 0)
			edH = 2400;
		// VectorWise raw tables pass dialect code 3 instead of NetFlowUtil.dbType.
		query2.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone, (isVWDB)?(short) 3:NetFlowUtil.dbType));
		query2.append(" group by " + appln + ",COLLECTION_TIME");

		return query2.toString();
	}

	/**
	 * Buckets each row by a size that depends on the span: up to 1 hour keeps raw timestamps, up
	 * to 12 hours buckets by hour, up to 24 hours uses two-hour buckets from the start hour, up to
	 * 15 days buckets by day, up to 31 days uses five-day buckets from the start day, and longer
	 * spans bucket by month. Octets for the same app and bucket are added together. The first row
	 * that fails to parse ends the loop, and rows already added are kept.
	 */
	public Hashtable getGrowthStats(Vector resVect, long startTime, long endTime, String timeZone, boolean isVWDB)
	{
		Hashtable appHash = new Hashtable();
		long differ = endTime - startTime;
		int vectSize = 0;

		TimeZone zone = TimeZone.getTimeZone(timeZone);
		Calendar calendar = new GregorianCalendar(zone);
		calendar.setTimeZone(zone);
		// stTs is midnight of the start day and stHr is the top of the start hour, both in the
		// given zone. They anchor the five-day and two-hour buckets.
		calendar.setTimeInMillis(startTime);
		int date1 = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.DATE, date1);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		Timestamp stTs = new Timestamp(calendar.getTimeInMillis());

		calendar.setTimeInMillis(startTime);

		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		Timestamp stHr = new Timestamp(calendar.getTimeInMillis());

		if (resVect != null && !resVect.isEmpty())
		{
			vectSize = resVect.size();
		}

		try
		{
			for (int k = 0; k < vectSize; k++)
			{
				ArrayList contentVect = (ArrayList) resVect.get(k);
				if (contentVect == null)
					continue;
				String appID = (String) contentVect.get(0);
				String strDate = (String) contentVect.get(1);
				double octets = Double.parseDouble((String) contentVect.get(2));
				// Postgres and VectorWise timestamps have no milliseconds. This format has no zone
				// set, so it parses in the JVM default zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				if (dbType.equals("postgres") || isVWDB)
				{
					sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}
				Date date = sdf.parse(strDate);
				long time = date.getTime();

				Timestamp dat = new Timestamp(time);

				if (differ <= 3600000L)
				{
					dat = new Timestamp(time);
				}
				else if (differ <= 43200000L)
				{

					calendar.setTimeInMillis(time);
					int hr = calendar.get(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR);
					calendar.set(Calendar.HOUR_OF_DAY, hr);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					dat = new Timestamp(calendar.getTimeInMillis());
				}
				else if (differ <= 86400000L)
				{
					calendar.setTimeInMillis(time);
					int hr = calendar.get(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR);
					calendar.set(Calendar.HOUR_OF_DAY, hr);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					dat = new Timestamp(calendar.getTimeInMillis());

					long diffTime = dat.getTime() - stHr.getTime();
					int diffDay = (int) diffTime / 3600000;

					// An odd hour offset rounds down to the even one. Example: with a start of
					// 09:20, a row at 12:05 gives 12:00, an offset of 3, rounded to 2, so the
					// bucket is 11:00.
					if (diffDay % 2 == 0)
					{
						calendar.setTimeInMillis(startTime);
						hr = calendar.get(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, hr + diffDay);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						dat = new Timestamp(calendar.getTimeInMillis());
					}
					else
					{
						diffDay = diffDay - 1;
						calendar.setTimeInMillis(startTime);
						hr = calendar.get(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR_OF_DAY);
						calendar.clear(Calendar.HOUR);
						calendar.set(Calendar.HOUR_OF_DAY, hr + diffDay);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						dat = new Timestamp(calendar.getTimeInMillis());
					}
				}
				else if (differ <= 1296000000L)
				{
					calendar.setTimeInMillis(time);
					int date2 = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, date2);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					dat = new Timestamp(calendar.getTimeInMillis());
				}
				else if (differ <= 2678400000L)
				{

					calendar.setTimeInMillis(time);
					int days = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, days);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					dat = new Timestamp(calendar.getTimeInMillis());

					long diffTime = dat.getTime() - stTs.getTime();
					long diffDay = diffTime / 86400000;

					// Example: with a start on day 1, a row on day 13 is 12 days out, which rounds
					// down to 10, so the bucket is midnight of day 11. Calendar carries
					// overflowing days into the next month.
					int addday = 5;
					addday = addday * ((int) diffDay / 5);

					calendar.setTimeInMillis(startTime);
					int day = calendar.get(Calendar.DATE);
					calendar.set(Calendar.DATE, day + addday);
					calendar.clear(Calendar.HOUR);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					dat = new Timestamp(calendar.getTimeInMillis());
				}
				else
				{
					calendar.setTimeInMillis(time);
					int month = calendar.get(Calendar.MONTH);
					calendar.set(Calendar.MONTH, month);
					calendar.set(Calendar.DATE, 1);
					calendar.clear(Calendar.HOUR_OF_DAY);
					calendar.clear(Calendar.HOUR);
					calendar.set(Calendar.HOUR_OF_DAY, 0);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);

					dat = new Timestamp(calendar.getTimeInMillis());
				}
				// Rows falling in the same app and bucket are added into one Double.
				if (appHash != null && appHash.get(appID) != null)
				{
					Hashtable tempHash = (Hashtable) appHash.get(appID);
					if (tempHash != null && tempHash.get(dat) != null)
					{
						octets = ((Double) tempHash.get(dat)).doubleValue() + octets;
					}
					tempHash.put(dat, new Double(octets));
					appHash.put(appID, tempHash);
				}
				else
				{
					Hashtable tempHash = new Hashtable();
					tempHash.put(dat, new Double(octets));
					appHash.put(appID, tempHash);
				}
			}
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
		return appHash;
	}

	public void dropTempRaw(String nfr)
	{
		dropTempRaw(nfr, false);
	}

	/**
	 * Postgres and VectorWise temp objects are views. mssql checks sysobjects first so that a
	 * missing view is not an error. Other databases drop a table. Failures only print to stdout.
	 */
	public void dropTempRaw(String nfr, boolean isVWDB)
	{
		try
		{
			String qry = "";
			if (dbType.equals("postgres") || isVWDB)
			{
				qry = "drop view if exists " + nfr;
			}
			else if (dbType.equals("mssql"))
			{
				qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + nfr + "' AND type = 'V') drop view " + nfr;
			}
			else
			{
				qry = "drop table if exists " + nfr;
			}
			DBQueryUtil.getInstance().executeUpdate(qry, isVWDB);
		}
		catch (Exception ee)
		{
			System.out.println("Failed to Dropped table =" + nfr);
		}
	}

	/**
	 * The default statement is the mssql form, and postgres replaces it.
	 */
	/**
	 * The raw tables of the controllers the access points report through, found as for
	 * interfaces in getCurrentNetFlowRaw; null when none of the access points is known.
	 */
	public String getCurrentWlcRaw(Vector apIDs, long stime, long etime)
	{
		Map apRouters = NetFlowCacheMgr.getSingletonInstance().getapMacRidHash();
		StringBuilder devices = new StringBuilder();
		for (int i = 0; i < apIDs.size(); i++)
		{
			Object routerID = apRouters.get(Long.valueOf((String) apIDs.get(i)));
			if (routerID != null)
			{
				devices.append(devices.length() == 0 ? "" : ",").append(Long.parseLong(routerID.toString()));
			}
		}
		if (devices.length() == 0)
		{
			return null;
		}
		String query = "SELECT LOOKUP_TABLENAME, DEVICE_ID from RawMetaTable where DEVICE_ID in (" + devices + ") and (START_INDEX <= " + etime + ") and (END_INDEX = -1 OR END_INDEX >= " + stime + ") order by START_INDEX, END_INDEX";
		return CommonDBUtil.getInstance().getCreateTableTempRaw(DBQueryUtil.getInstance().executeQueryForMetaTable(query, VWServiceUtil.isVWDB()));
	}

	public void dropTempTable(String tempTable)
	{
		try
		{
			String qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + tempTable + "' AND type = 'V') drop view " + tempTable;
			if(dbType.equals("postgres"))
			{
				qry = "drop view if exists " + tempTable;
			}
			DBQueryUtil.getInstance().executeUpdate(qry);
		}
		catch (Exception ee)
		{
			System.out.println("Failed to Dropped Temp table =" + tempTable);
		}
	}

	/**
	 * Example: ["3","7"] with "true" gives " SRC_IF in ('3','7') ". Any other isIn gives DST_IF. A
	 * null or empty vector gives "", so callers can append without checking.
	 */
	public String getIfIndexWhereClause(Vector ifVect, String isIn)
	{
		if (ifVect != null && ifVect.size() != 0)
		{
			String ifInOutString = null;
			StringBuilder ifString = new StringBuilder();
			int totalInterfaces = ifVect.size();
			for (int i = 0; i < totalInterfaces; i++)
			{
				ifString.append("'");
				String interfaceID = (String) ifVect.get(i);

				ifString.append(String.valueOf(interfaceID).replace("'", "''"));

				ifString.append("'");

				if (i != totalInterfaces - 1)
				{
					ifString.append(",");
				}
			}
			if (isIn.equalsIgnoreCase("true"))
			{
				ifInOutString = " SRC_IF in (" + ifString + ") ";
			}
			else
			{
				ifInOutString = " DST_IF in (" + ifString + ") ";
			}
			return ifInOutString;
		}
		return "";
	}

	/**
	 * Compares times as HHMM integers. When edHr < stHr the window wraps past midnight. Example:
	 * with 2200 to 0600, 23:30 passes and 12:00 does not. The Date getters use the JVM default
	 * zone.
	 */
	public boolean isDateAllowed(Date time, int stHr, int edHr)
	{
		int hrMin = (time.getHours() * 100) + time.getMinutes();

		if (edHr >= stHr)
		{
			return (hrMin >= stHr && hrMin <= edHr);
		}
		else
		{
			return (hrMin <= edHr || hrMin >= stHr);
		}
	}

	private Vector getInterfaceListVector(Vector intrf, boolean isBuss)
	{
		if (!isBuss)
		{
			return intrf;
		}
		return getHandle().getBusinessViewListVector(intrf);
	}

	/**
	 * The first value found is used as ROUTER_ID. That router's IP sets the NetFlowUtil asa, IPv6
	 * and app flags.
	 */
	private LinkedHashMap getVWRawTableNames(Vector intrfc, boolean isBuss, long stime, long etime, String vwString)
	{
		String rawTblSelQry = getCurrentNetFlowRaw(getInterfaceListVector(intrfc, isBuss), stime, etime, vwString);
		LinkedHashMap tbl = DBQueryUtil.getInstance().executeQueryForMetaTable(rawTblSelQry, true);
		if (tbl != null && tbl.size() > 0)
		{
			String rID = (String)tbl.values().iterator().next();
			String rIP = DBQueryUtil.getInstance().executeQueryForSingleValue("Select ROUTER_IP from NetFlow_Router where ROUTER_ID="+rID);
			NetFlowUtil.setasaChk(rIP);
			NetFlowUtil.setIPV6Chk(rIP);
			NetFlowUtil.setappChk(rIP);
		}
		return tbl;
	}

	/**
	 * Returns the table name when there is one table and a temp view when there are several. A
	 * null or empty lookup returns null.
	 */
	public String getVWTrShootCurrentRaw(Vector intrfc, long stime, long etime, String groupBy, String inOut, String logicOp, ArrayList crit, ArrayList crit1, int thres, int tSort, boolean isBuss)
	{
		LinkedHashMap tabls = getVWRawTableNames(intrfc, isBuss, stime, etime, "getRawMetQry");
		vwLogger.write("Lookup Tables : " + tabls);
		if (tabls != null)
		{
			if (tabls.size() == 1)
				return (String) tabls.keySet().iterator().next();
			else if (tabls.size() > 1) // Create Temp View
			return CommonDBUtil.getInstance().getVWTrShootCurrentTempView(tabls, intrfc, stime, etime, groupBy, inOut, logicOp, crit, crit1, thres, tSort, isBuss, false, 0, 0, null);
		}
		return null;
	}

	/**
	 * Same as getVWTrShootCurrentRaw, but the result is wrapped in an array.
	 */
	public String[] getVWTrShootCurrentTrafficRaw(Vector intrfc, long stime, long etime, String groupBy, String[] inOut, String logicOp, ArrayList crit, int thres, String graphOption, boolean isBuss)
	{
		LinkedHashMap tabls = getVWRawTableNames(intrfc, isBuss, stime, etime, "getRawMetQry");
		vwLogger.write("Lookup Tables : " + tabls);
		if (tabls != null)
		{
			if (tabls.size() == 1)
				return new String[] {
					(String) tabls.keySet().iterator().next()
				};
			else if (tabls.size() > 1) // Create Temp View
			return CommonDBUtil.getInstance().getVWTrShootCurrentTrafficTempView(tabls, intrfc, stime, etime, groupBy, inOut, logicOp, crit, thres, graphOption, isBuss);
		}
		return null;
	}

	public ArrayList getVWTrShootGraphTables(String tablePeriod, Vector intVect, long fromTime, long toTime, long differ, long interval, boolean isIPGroup, boolean isBuss, String isTroubleshoot, boolean isDevice, boolean isReportFilter, String type, Vector appNameList)
	{
		String nfr = null;
		LinkedHashMap tables = new LinkedHashMap();
		long timediff = toTime - fromTime;
		ArrayList arr = new ArrayList();

		// Only troubleshoot mode fills tables. Otherwise the map stays empty and the given period
		// is returned. The limits are about 6h, 12h, 26h, 52h and 8 days.
		if (isTroubleshoot.equalsIgnoreCase("true"))
		{
			if (timediff <= 21700000L)
			{
				tablePeriod = "1Min";
			}
			else if (timediff <= 43300000L)
			{
				tablePeriod = "2Min";
			}
			else if (timediff <= 93600000L)
			{
				tablePeriod = "5Min";
			}
			else if (timediff <= 187200000L)
			{
				tablePeriod = "10Min";
			}
			else if (timediff <= 691200000L)
			{
				tablePeriod = "30Min";
			}
			else
			{
				tablePeriod = "Hourly";
			}
			nfr = getVWTrShootCurrentGraphRaw(intVect, fromTime, toTime, isBuss, isDevice, isReportFilter, type, appNameList);
			tables.put(nfr, "4010");
		}
		arr.add(0, tables);
		arr.add(1, tablePeriod);
		return arr;
	}

	public String getVWTrShootCurrentGraphRaw(Vector intVect, long stime, long etime, boolean bussView, boolean isDevice, boolean isReportFilter, String type, Vector appNameList)
	{
		LinkedHashMap tabls = getVWRawTableNames(intVect, bussView, stime, etime, "getRawMetQry");
		vwLogger.write("Lookup Tables : " + tabls);
		if (tabls != null)
		{
			if (tabls.size() == 1)
				return (String) tabls.keySet().iterator().next();
			else
				// Any other size, empty included, goes through a temp view
			return CommonDBUtil.getInstance().getVWCurrentGraphTempView(intVect, tabls, stime, etime, type, appNameList, bussView);
		}
		return null;
	}
}
