package com.adventnet.netflow.beans;
import com.adventnet.netflow.flow.util.FlowDumper;
import com.adventnet.netflow.flow.util.NFGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;
import org.jfree.data.time.TimeTableXYDataset;

/**
 * Builds the IN/OUT traffic summary for one interface or business-view group, reading recent 1Min
 * data from files and everything else from the period tables in the database.
 */
public class GenerateQuery{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    
    private static String orderByParam = NetFlowUtil.orderByParam;
    
    private static String dbType = System.getProperty("dbType");
    
    /**
     * Set from the chosen table period by setOneMinDiv; it scales the average and table peak/min
     * in the speed and percentage branches.
     */
    public static double oneMinDiv = 1.0;    
    /**
     * Cleared when the interface is gone or the file read fails, which sends the table choice down
     * the database path.
     */
    public boolean fileflag = true;    
    
    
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
        if(NetFlowUtil.ifOutSpeedHash.containsKey(new Integer(index))) {
           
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
 
}
