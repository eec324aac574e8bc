/*
 * Keeps the IPSLA statistics tables in step with the calendar, with one table per month and a
 * "_Daily_" table per year for each metric family, and records every such table in SLA_MetaTable.
 * One shared instance first fills tableProps with the current names. At startup it checks each
 * lookup table's current archive against the meta table and creates any that are missing, either
 * through DataAccess templates or, for the video tables, through hand-written CREATE TABLE
 * statements. A Timer then fires at each local midnight to create the next month's or year's
 * tables and to roll the previous day's rows into the yearly tables. Callers reading a date range
 * use getTable and getTableType to pick a monthly or yearly table and an averaging level.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * Only one instance exists, obtained from getInstance. State lives in tableProps and buildNumber,
 * so setTableNames must run (through init(true)) before any name getter returns a non-null value.
 */
public class DynamicTableHandler {
    
    /**
     * Averaging levels returned by getTableType, from finest (0) to coarsest (3); notSupported (4)
     * is returned when the end year is more than two years after the start year.
     */
    public static int hourlyAverage = 0;
    public static int dailyAverage = 1;
    public static int weeklyAverage = 2;
    public static int monthlyAverage = 3;
    public static int notSupported = 4;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * Created lazily by getInstance and never reset.
     */
    private static DynamicTableHandler handle = null;
	/**
	 * Base names of the table families. A monthly table is named base_month_year and a yearly one
	 * base_Daily_year, for example "RoundTripTime_3_<year>" and "RoundTripTime_Daily_<year>".
	 * getTable, populateDailyTables and the creation methods all rebuild names with this pattern.
	 */
	public static String rttTableStr = "RoundTripTime";
	public static String totStatsTableStr = "TotalStatistics";
	public static String errTableStr = "Errors"; 
	public static final String VOIP_JITTER_TABLE_STR = "VOIPJitter"; 
	public static final String VOIP_JITTER_SD_TABLE_STR = "VOIPJitterSD"; 
	public static final String VOIP_JITTER_DS_TABLE_STR = "VOIPJitterDS"; 
	public static final String VOIP_JITTER_ERR_TABLE_STR = "VOIPJitterErrors"; 
	public static final String VIDEO_DATA_TABLE_STR = "VideoData"; 
	public static final String VIDEO_SD_TABLE_STR = "VideoSD"; 
	public static final String VIDEO_VIOLATION_TABLE_STR = "VideoViolation";
	/**
	 * Maps keys such as "RttTable" or "VOIPJitterSDDailyTable" to the current table names. The
	 * VOIP keys are the VOIP base name followed by "Table" or "DailyTable", which lets
	 * getVoipStatsTable and getVoipStatsDailyTable derive the key from the constant alone.
	 */
	private Properties tableProps = new Properties();
	
	/**
	 * Read once in initialize and stamped on every meta row written by addNewRowinMetaTable. It
	 * stays 0 until initialize runs and becomes -1 if the properties file cannot be read.
	 */
	private int buildNumber;
    
    private DynamicTableHandler() {
        
    }
    
    /**
     * With false this does nothing. With true, the names must be set before initialize, because
     * handleIPSLATables looks up current names in tableProps. Each call with true also creates
     * another Timer with its own midnight schedule.
     */
    public void init(boolean firstTime){
    	if(firstTime){
	    	setTableNames();
	    	initialize();
    	}
    }
    
    /**
     * Synchronized so that two threads calling for the first time still share a single instance.
     */
    public static synchronized DynamicTableHandler getInstance() {
        if (handle == null) {
            handle = new DynamicTableHandler();
        }
        return handle;
    }
    
    private void initialize() {
        
        /*
         * Handle IPSLA Dynamic Tables -SLA_MetaTable - Table which holds information 
         * regarding all archive tables for IPSLA - RoundTripTime table
         */
    	buildNumber = getBuildNumber();
        handleIPSLADynamicTables();
        // new Timer() runs its tasks on one background thread that is not a daemon.
        // createNewTables therefore always runs on that thread, apart from the monitor it shares
        // with createAllIPSLATables.
        Timer t = new Timer();
        scheduleTableCreation(t);
    }

    private void scheduleTableCreation(final Timer t) {
        Calendar firstTime = Calendar.getInstance();
        // The first run is the next local midnight: add a day, then zero the time fields. At 15:30
        // on day 10 the first run is 00:00 on day 11; each run then schedules the next local
        // midnight.
        firstTime.add(Calendar.DAY_OF_MONTH, 1);
        firstTime.set(Calendar.HOUR_OF_DAY, 00);
        firstTime.set(Calendar.MINUTE, 00);
        firstTime.set(Calendar.SECOND, 00);
        firstTime.set(Calendar.MILLISECOND, 00);
        // Each task is one-shot and schedules its successor only after createNewTables returns.
        // The next midnight is therefore computed afresh each time rather than taken from a fixed
        // 24-hour period, so each run stays on local midnight even when the length of a day
        // changes.
        t.schedule(
        		new TimerTask() {
        			public void run() {
        				createNewTables();
        				scheduleTableCreation(t);
        			}
        		},
        		firstTime.getTime());
    }
    
    /**
     * Each lookup name is both the LOOKUPTABLENAME key in SLA_MetaTable and the template passed to
     * DataAccess.createTableInstance. Its "_Daily" form is the lookup for the yearly table, and
     * each call is independent of the others.
     */
    private void handleIPSLADynamicTables() {
        handleIPSLATables("RoundTripTime");
        handleIPSLATables("TotalStatistics");
        handleIPSLATables("Errors");
        
        handleIPSLATables("RoundTripTime_Daily");
        handleIPSLATables("TotalStatistics_Daily");
        handleIPSLATables("Errors_Daily");
        
        handleIPSLATables(VOIP_JITTER_TABLE_STR);
        handleIPSLATables(VOIP_JITTER_TABLE_STR+"_Daily");
        handleIPSLATables(VOIP_JITTER_SD_TABLE_STR);
        handleIPSLATables(VOIP_JITTER_SD_TABLE_STR+"_Daily");
        
        handleIPSLATables(VOIP_JITTER_DS_TABLE_STR);
        handleIPSLATables(VOIP_JITTER_DS_TABLE_STR+"_Daily");
        
        handleIPSLATables(VOIP_JITTER_ERR_TABLE_STR);
        handleIPSLATables(VOIP_JITTER_ERR_TABLE_STR+"_Daily");
        
        handleIPSLATables(VIDEO_DATA_TABLE_STR);
        handleIPSLATables(VIDEO_DATA_TABLE_STR+"_Daily");
        handleIPSLATables(VIDEO_SD_TABLE_STR);
        handleIPSLATables(VIDEO_SD_TABLE_STR+"_Daily");
        handleIPSLATables(VIDEO_VIOLATION_TABLE_STR);
        handleIPSLATables(VIDEO_VIOLATION_TABLE_STR+"_Daily");
        
    }
    
    
    /**
     * Reconciles one lookup with the meta table. It reads every meta row for the lookup and
     * ignores those whose archive name differs (compared without case) from the current name. A
     * matching row with ENDTIME -1 counts as present. A matching closed row is deleted and
     * replaced by a fresh active row. Only when no row matches is the table created, and creation
     * also writes the meta row.
     */
    private void handleIPSLATables(String lookUpTable) {
    		String newTableName = "";
        try {
            newTableName = getNewTableName(lookUpTable);
            DataObject ipslaDO = null;
            boolean isPresent = false;
            
            ipslaDO = DataAccess.get("SLA_MetaTable", new Criteria(new Column("SLA_MetaTable", "LOOKUPTABLENAME"), lookUpTable, 0));
            if (!ipslaDO.isEmpty()){
            	Iterator iter = ipslaDO.getRows("SLA_MetaTable");
            	while(iter.hasNext()){
                    Row ipslaROW = (Row) iter.next();
                    String tableName=(String)ipslaROW.getOriginalValue("ARCHIVETABLENAME");
                    // Rows with a null archive name are skipped, so they never count as the
                    // current table.
                    if(tableName==null || !(tableName.equalsIgnoreCase(newTableName)))
                    	continue;
                    // The unboxing cast assumes ENDTIME is stored as a Long. The value -1 marks
                    // the active archive, as written by addNewRowinMetaTable.
                    long endTime=(Long)ipslaROW.getOriginalValue("ENDTIME");
                    
                    if (endTime ==  -1) {
                        // The archive table is present and active also. So do nothing.
                        isPresent = true;
                    }
                    else {
                    	DataAccess.delete(ipslaROW);
                    	addNewRowinMetaTable(newTableName,lookUpTable);
                        isPresent = true;
                    }
            	}
            }

            if (! isPresent) {
            	// The test is case-sensitive on "Video", so the three video lookups and their
            	// "_Daily" forms get raw SQL creation and every other lookup goes through the
            	// DataAccess templates.
            	if(lookUpTable.indexOf("Video")!=-1)
            		createDynamicTableForVideo(newTableName, lookUpTable);
            	else
            		createDynamicTable(newTableName, lookUpTable);
            }

        } catch (Exception ex) {
            // A message containing "already defined" is also logged at finer level, but the stack
            // trace is printed in every case.
            if(ex.getMessage().toLowerCase().indexOf("already defined")!=-1){
            	nfLogger.finer("Warning::"+newTableName+" - already defined table.");
            }
            ex.printStackTrace();
        }
    }
    
    
    /** 
     * To get the current archive table name for the given lookup table.
     * 
     * @return the archive table name, or an empty string for an unknown lookup table
     */
    private String getNewTableName(String lookUpTableName) {
        String newTable ="";
        if (lookUpTableName.toLowerCase().indexOf("roundtriptime") != -1) {  
            newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
                            getRttDailyTable() : getRttTable();
        }
        else if (lookUpTableName.toLowerCase().startsWith("errors")) {
             newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
                            getErrorsDailyTable() : getErrorsTable();
        }
        else if (lookUpTableName.toLowerCase().indexOf("totalstatistics") != -1) {
            newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
                            getTotalStatsDailyTable() : getTotalStatsTable();
        }
        else if (lookUpTableName.toLowerCase().indexOf("voipjittersd") != -1) {
            newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
                            getVoipStatsDailyTable(VOIP_JITTER_SD_TABLE_STR) : getVoipStatsTable(VOIP_JITTER_SD_TABLE_STR);
        }
        else if (lookUpTableName.toLowerCase().indexOf("voipjitterds") != -1) {
        	newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
        					getVoipStatsDailyTable(VOIP_JITTER_DS_TABLE_STR) : getVoipStatsTable(VOIP_JITTER_DS_TABLE_STR);
        }
        else if (lookUpTableName.toLowerCase().indexOf("voipjittererrors") != -1) {
        	newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
        					getVoipStatsDailyTable(VOIP_JITTER_ERR_TABLE_STR) : getVoipStatsTable(VOIP_JITTER_ERR_TABLE_STR);
        }
        else if (lookUpTableName.toLowerCase().indexOf("voipjitter") != -1) {
            newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
                            getVoipStatsDailyTable(VOIP_JITTER_TABLE_STR) : getVoipStatsTable(VOIP_JITTER_TABLE_STR);
        }
        
        else if (lookUpTableName.toLowerCase().indexOf("videodata") != -1) {
        	newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
        					getVideoDataDailyTable() : getVideoDataTable();
        }
        else if (lookUpTableName.toLowerCase().indexOf("videosd") != -1) {
        	newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
        					getVideoSDDailyTable() : getVideoSDTable();
        }
        else if (lookUpTableName.toLowerCase().indexOf("videosd") != -1) {
        	newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
        					getVideoSDDailyTable() : getVideoSDTable();
        }
        else if (lookUpTableName.toLowerCase().indexOf("videoviolation") != -1) {
        	newTable = lookUpTableName.toLowerCase().indexOf("daily")!= -1 ?
        					getVideoViolationDailyTable() : getVideoViolationTable();
        }
        // The result is null for a known lookup whose property has not been set yet.
        return newTable;
    }
    
    /**
     * Names use the local time zone and a 1-based month with no zero padding. In March the monthly
     * RTT name is "RoundTripTime_3_<year>". Each call overwrites every key, so the getters switch
     * to the new month at once; it runs at init and on the first of each month.
     */
    private void setTableNames(){
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        
        /**
         * Set table name for RTT
         */
        String rttTableName = rttTableStr +"_"+ month +"_"+ year;
        String rttDailyTable = rttTableStr +"_Daily_" + year;
        tableProps.setProperty("RttTable", rttTableName);
        tableProps.setProperty("RttDailyTable", rttDailyTable);
        
        
        /**
         * Set table name for TotalStatistics
         */
        String totStatsTableName = totStatsTableStr + "_"+month+"_"+year;
        String totStatsDailyTable = totStatsTableStr +"_Daily_" + year;
        tableProps.setProperty("TotalStatsTable", totStatsTableName);
        tableProps.setProperty("TotalStatsDailyTable", totStatsDailyTable);
       
        /**
         * Set table name for Errors
         */
        String errTableName = errTableStr+"_"+ month+"_"+ year;
        String errDailyTable = errTableStr +"_Daily_" + year;
        tableProps.setProperty("ErrorsTable", errTableName);
        tableProps.setProperty("ErrorsDailyTable", errDailyTable);
        
        /**
         * Set table name for voip jitter
         */
        String voipJitterTableName = VOIP_JITTER_TABLE_STR+"_"+month+"_"+year;
        String voipJitterDailyTableName = VOIP_JITTER_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("VOIPJitterTable", voipJitterTableName);
        tableProps.setProperty("VOIPJitterDailyTable", voipJitterDailyTableName);
        
        /**
         * Set table name for voip jitter sd table
         */
        String voipJitterSDTableName = VOIP_JITTER_SD_TABLE_STR+"_"+month+"_"+year;
        String voipJitterSDDailyTableName = VOIP_JITTER_SD_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("VOIPJitterSDTable", voipJitterSDTableName);
        tableProps.setProperty("VOIPJitterSDDailyTable", voipJitterSDDailyTableName);
        
        /**
         * Set table name for voip jitter ds table
         */
        String voipJitterDSTableName = VOIP_JITTER_DS_TABLE_STR+"_"+month+"_"+year;
        String voipJitterDSDailyTableName = VOIP_JITTER_DS_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("VOIPJitterDSTable", voipJitterDSTableName);
        tableProps.setProperty("VOIPJitterDSDailyTable", voipJitterDSDailyTableName);
        
        /**
         * Set table name for voip jitter error table
         */
        String voipJitterErrTableName = VOIP_JITTER_ERR_TABLE_STR+"_"+month+"_"+year;
        String voipJitterErrDailyTableName = VOIP_JITTER_ERR_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("VOIPJitterErrorsTable", voipJitterErrTableName);
        tableProps.setProperty("VOIPJitterErrorsDailyTable", voipJitterErrDailyTableName);
        
        /**
         * Set table name for videoData Table
         */
        String videoDataTableName = VIDEO_DATA_TABLE_STR+"_"+month+"_"+year;
        String videoDataDailyTableName = VIDEO_DATA_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("videoDataTableName", videoDataTableName);
        tableProps.setProperty("videoDataDailyTableName", videoDataDailyTableName);
        
        /**
         * Set table name for videoSD Table
         */
        String videoSDTableName = VIDEO_SD_TABLE_STR+"_"+month+"_"+year;
        String videoSDDailyTableName = VIDEO_SD_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("videoSDTableName", videoSDTableName);
        tableProps.setProperty("videoSDDailyTableName", videoSDDailyTableName);
        
        /**
         * Set table name for videoViolation Table
         */
        String videoViolationTableName = VIDEO_VIOLATION_TABLE_STR+"_"+month+"_"+year;
        String videoViolationDailyTableName = VIDEO_VIOLATION_TABLE_STR+"_Daily_"+year;
        tableProps.setProperty("videoViolationTableName", videoViolationTableName);
        tableProps.setProperty("videoViolationDailyTableName", videoViolationDailyTableName);
        
    }
    
    /**
     * Creates tables for every month.
     */
    private synchronized void createNewTables(){
        Calendar cal_instance = Calendar.getInstance();
        Calendar firstTime = Calendar.getInstance();
        firstTime.setTimeInMillis(firstTime.getTimeInMillis());
        firstTime.set(Calendar.HOUR_OF_DAY, 00);
        firstTime.set(Calendar.MINUTE, 00);
        firstTime.set(Calendar.SECOND, 00);
        firstTime.set(Calendar.MILLISECOND, 00);
        Timestamp endTime = new Timestamp(firstTime.getTimeInMillis());
        firstTime.add(Calendar.DATE,-1);
        Timestamp startTime = new Timestamp(firstTime.getTimeInMillis());
        // On the first of a month the names must be rebuilt before creation, or the old month's
        // tables would be created again. On the first day of a year the yearly tables are created
        // too. The day just ended is still rolled up afterwards, because populateDailyTables
        // derives its table names from yesterday rather than from tableProps.
        if(cal_instance.get(Calendar.DAY_OF_MONTH) == 1){
            setTableNames();
        	createMonthlyTables();
            if(cal_instance.get(Calendar.DAY_OF_YEAR)==1){
                createDailyTables();
            }
        }
        updateDailyTables(startTime, endTime);
    }
    
    
    
    /**
     * The getters from here to getVoipStatsDailyTable return names for the current month or year
     * from tableProps, or null before setTableNames has run.
     */
    public String getRttTable(){
    	return tableProps.getProperty("RttTable");
    }
    
    public String getRttDailyTable(){
    	return tableProps.getProperty("RttDailyTable");
    }
    
	public String getTotalStatsTable() {
		return tableProps.getProperty("TotalStatsTable");
	}

	public String getTotalStatsDailyTable() {
		return tableProps.getProperty("TotalStatsDailyTable");
	}

	public String getErrorsTable() {
		return tableProps.getProperty("ErrorsTable");
	}
	
	public String getErrorsDailyTable() {
		return tableProps.getProperty("ErrorsDailyTable");
	}	
	
	public String getVideoDataTable(){
		return tableProps.getProperty("videoDataTableName");
	}
	
	public String getVideoDataDailyTable(){
		return tableProps.getProperty("videoDataDailyTableName");
	}
	
	public String getVideoSDTable(){
		return tableProps.getProperty("videoSDTableName");
	}
	
	public String getVideoSDDailyTable(){
		return tableProps.getProperty("videoSDDailyTableName");
	}
	
	public String getVideoViolationTable(){
		return tableProps.getProperty("videoViolationTableName");
	}
	
	public String getVideoViolationDailyTable(){
		return tableProps.getProperty("videoViolationDailyTableName");
	}
	
	/**
	 * The overloads that take a range map a start and end time onto a monthly or yearly table name
	 * through getTable, independent of tableProps.
	 */
	public String getVideoDataTable(Timestamp startDate, Timestamp endDate){
		return getTable(VIDEO_DATA_TABLE_STR,startDate,endDate);
	}
	
	public String getVideoSDTable(Timestamp startDate, Timestamp endDate){
		return getTable(VIDEO_SD_TABLE_STR,startDate,endDate);
	}
	
	public String getVideoViolationTable(Timestamp startDate, Timestamp endDate){
		return getTable(VIDEO_VIOLATION_TABLE_STR,startDate,endDate);
	}
	
	public String getRttTable(Timestamp startDate, Timestamp endDate){
		return getTable(rttTableStr,startDate,endDate);
	}

	public String getTotalStatsTable(Timestamp startDate, Timestamp endDate) {
		return getTable(totStatsTableStr,startDate,endDate);
	}

	public String getErrorsTable(Timestamp startDate, Timestamp endDate) {
		return getTable(errTableStr,startDate,endDate);
	}
	public String getVoipErrorsTable(Timestamp startDate, Timestamp endDate) {
		return getTable(VOIP_JITTER_ERR_TABLE_STR,startDate,endDate);
	}
	
	public String getVoipJitterTable(Timestamp startDate, Timestamp endDate) {
		return getTable(VOIP_JITTER_TABLE_STR,startDate,endDate);
	}
	
	public String getVoipJitterSDTable(Timestamp startDate, Timestamp endDate) {
		return getTable(VOIP_JITTER_SD_TABLE_STR,startDate,endDate);
	}
	
	public String getVoipJitterDSTable(Timestamp startDate, Timestamp endDate) {
		return getTable(VOIP_JITTER_DS_TABLE_STR,startDate,endDate);
	}	

	/**
	 * The key is the argument plus "Table". It resolves only for the four VOIP base names, and any
	 * other argument returns null.
	 */
	public String getVoipStatsTable(String tableName) {
		return tableProps.getProperty(tableName+"Table");
	}

	public String getVoipStatsDailyTable(String tableName) {
		return tableProps.getProperty(tableName+"DailyTable");
	}
	
	/**
	 * startDate must not be null. A null endDate gives the start month's table. When both dates
	 * fall in the same month of the same year the result is base_month_year; otherwise it is the
	 * yearly table of the start year. Example: a start in month 3 with an end in month 4 of the
	 * same year gives base_Daily_<year>, not either monthly table.
	 */
	public static String getTable(String tableName, Timestamp startDate, Timestamp endDate){
		String tblName= null;
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(startDate.getTime());
		int month1= cal1.get(Calendar.MONTH)+ 1;
		int year1 =cal1.get(Calendar.YEAR);
		if(endDate==null){
			tblName= tableName+"_"+month1+"_"+year1;
			return tblName;
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(endDate.getTime());
		int month2= cal2.get(Calendar.MONTH)+ 1;
		int year2 =cal2.get(Calendar.YEAR);
		if(month1 == month2 && year1 == year2){
			tblName= tableName+"_"+month1+"_"+year1;
		}else{
			tblName= tableName+ "_Daily_"+year1;	
		}
		return tblName;
	}
   
   /**
    * days is the absolute gap in whole 24-hour periods, truncated. The year test runs first and
    * compares end year with start year. After that the thresholds are checked from the widest
    * down. Examples: a gap of 30 hours gives days=1, which is hourlyAverage; 10 days gives
    * dailyAverage; 40 days gives weeklyAverage; 400 days gives monthlyAverage.
    */
   public int getTableType(Timestamp startDate, Timestamp endDate)
   {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate.getTime());
		int month1 = cal.get(Calendar.MONTH);
		int day1 = cal.get(Calendar.DATE);
	  	   int year1 = cal.get(Calendar.YEAR);
	  	   long date1 = cal.getTime().getTime();
	  	   
	  	   cal.setTimeInMillis(endDate.getTime());
	  	   
	  	   int month2 = cal.get(Calendar.MONTH);
	  	   int day2 = cal.get(Calendar.DATE);
	  	   int year2 = cal.get(Calendar.YEAR);
	  	   
	  	   int aMonth = 31;//days in month
	  	   int aYear = 365;//days in year
	  	   int aWeek = 7;//days in week
	  	   int aDay = 1;//days in day
	  	   long date2 = cal.getTime().getTime();
	  	   long days = 1; 
	  	   // The difference is taken either way round so that the span's length, not its
	  	   // direction, drives the threshold checks.
	  	   if(date1 > date2)
	  	      days =(date1 - date2)/ (1000 * 60 * 60 * 24) ;
	  	   else
	  	      days =(date2 - date1)/ (1000 * 60 * 60 * 24) ;

	  	   if( (year2-year1) > 2)
	  	      return notSupported;

	  	   if( days > aYear)
	  	   {
	  	       return monthlyAverage;
	  	   }
	  	   else if( days > aMonth)
	  	   {
	  	     return weeklyAverage;
	  	   }
	  	   else if( days > aDay)
	  	   {
	  	     return dailyAverage;
	  	   }
   	  return hourlyAverage;
   }
    
    /**
     * Creates the yearly tables and then the monthly ones for the current names. It shares the
     * instance monitor with createNewTables, so a manual run and the midnight run never
     * interleave.
     */
    public synchronized void createAllIPSLATables() {
    	    	
    	createDailyTables();
    	createMonthlyTables();    	
	}
	
	/**
	 * Each lookup passed here is a prefix of its new name plus "_", which createDynamicTable
	 * relies on when it cuts off the suffix. The video families go through raw SQL instead.
	 */
	private void createMonthlyTables(){
    	String rttTableName = getRttTable();
        String totStatsTableName = getTotalStatsTable();
        String errTableName = getErrorsTable();
        createDynamicTable(rttTableName, "RoundTripTime");
        createDynamicTable(totStatsTableName, "TotalStatistics");
        createDynamicTable(errTableName,"Errors");
        
        String voipJitterTableName = getVoipStatsTable(VOIP_JITTER_TABLE_STR);
        String voipJitterSDTableName = getVoipStatsTable(VOIP_JITTER_SD_TABLE_STR);
        String voipJitterDSTableName = getVoipStatsTable(VOIP_JITTER_DS_TABLE_STR);
        String voipJitterErrorTableName = getVoipStatsTable(VOIP_JITTER_ERR_TABLE_STR);
        createDynamicTable(voipJitterTableName, VOIP_JITTER_TABLE_STR);
        createDynamicTable(voipJitterSDTableName, VOIP_JITTER_SD_TABLE_STR);
        createDynamicTable(voipJitterDSTableName, VOIP_JITTER_DS_TABLE_STR);
        createDynamicTable(voipJitterErrorTableName, VOIP_JITTER_ERR_TABLE_STR);
        
        String videoDataTable = getVideoDataTable();
        String videoSDTable = getVideoSDTable();
        String videoViolationTable = getVideoViolationTable();
        createDynamicTableForVideo(videoDataTable, VIDEO_DATA_TABLE_STR);
        createDynamicTableForVideo(videoSDTable, VIDEO_SD_TABLE_STR);
        createDynamicTableForVideo(videoViolationTable, VIDEO_VIOLATION_TABLE_STR);
	}
	
	/**
	 * The lookups carry the "_Daily" suffix, so the suffix cut from a name such as
	 * "Errors_Daily_<year>" is just the year.
	 */
	private void createDailyTables(){
		String rttDailyTable = getRttDailyTable();
        String totStatsDailyTable = getTotalStatsDailyTable();
        String errDailyTable = getErrorsDailyTable();
        createDynamicTable(rttDailyTable, "RoundTripTime_Daily");
        createDynamicTable(totStatsDailyTable, "TotalStatistics_Daily");
        createDynamicTable(errDailyTable,"Errors_Daily");
        
        String voipJitterDaily = getVoipStatsDailyTable(VOIP_JITTER_TABLE_STR);
        String voipJitterSDDaily = getVoipStatsDailyTable(VOIP_JITTER_SD_TABLE_STR);
        String voipJitterDSDaily = getVoipStatsDailyTable(VOIP_JITTER_DS_TABLE_STR);
        String voipJitterErrorDaily = getVoipStatsDailyTable(VOIP_JITTER_ERR_TABLE_STR);
        createDynamicTable(voipJitterDaily, VOIP_JITTER_TABLE_STR+"_Daily");
        createDynamicTable(voipJitterSDDaily, VOIP_JITTER_SD_TABLE_STR+"_Daily");
        createDynamicTable(voipJitterDSDaily, VOIP_JITTER_DS_TABLE_STR+"_Daily");
        createDynamicTable(voipJitterErrorDaily, VOIP_JITTER_ERR_TABLE_STR+"_Daily");
        
        String videoDataTable = getVideoDataDailyTable();
        String videoSDTable = getVideoSDDailyTable();
        String videoViolationTable = getVideoViolationDailyTable();
        createDynamicTableForVideo(videoDataTable, VIDEO_DATA_TABLE_STR+"_Daily");
        createDynamicTableForVideo(videoSDTable, VIDEO_SD_TABLE_STR+"_Daily");
        createDynamicTableForVideo(videoViolationTable, VIDEO_VIOLATION_TABLE_STR+"_Daily");
        
	}
    
    
    /**
     * Creates the table from the lookup template with the suffix after lookup+"_", then on MySQL
     * switches the engine. The meta table is updated after the try block, so it is written whether
     * creation succeeded, found an existing table, or failed.
     */
    private void createDynamicTable(String newTable, String lookUpTable) {
    	 try {
			// The second argument is the part after the lookup name. "RoundTripTime_3_<year>" gives
			// "3_<year>", and "Errors_Daily_<year>" (lookup "Errors_Daily") gives "<year>".
			DataAccess.createTableInstance(lookUpTable,newTable.substring(lookUpTable.length()+1, newTable.length()),null);
			// The system property dbType must be set, because its value is dereferenced here.
			boolean isMySQL = System.getProperty("dbType").equalsIgnoreCase("MYSQL");
			if (isMySQL) {
			    changeTableEngine(newTable);
			}
         }
         catch(Exception ex){
        	 // An "already exists" failure is logged quietly at finer level, and any other failure
        	 // prints its stack trace.
        	 if(ex.getMessage().toLowerCase().indexOf("already exists")!=-1){
             	nfLogger.finer("Warning::"+newTable+" - already defined table.");
             }
             else{
            	 ex.printStackTrace();
             }
         }
         updateMetaTable(newTable, lookUpTable);
    }
        
    /**
     * MySQL form, with an inline index on PROBE_ID and the MyISAM engine with delayed key writes.
     * There is no IF NOT EXISTS, so a repeat run fails with MySQL's "already exists" error, which
     * createDynamicTableForVideo logs quietly.
     */
    private String getVideoDataQry(String newTable){
 	   String qry = "";
 	   qry = " CREATE TABLE "+newTable+" ("
	      	+ "PROBE_ID BIGINT NOT NULL,"
	      	+ "COLLECTIONTIME TIMESTAMP NOT NULL,"
			+ "ERRORS BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_SKIPPED  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_LATE  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_LOST  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_OUTOFSEQ BIGINT DEFAULT NULL ,"
			+ "INDEX(PROBE_ID))"
			+ " TYPE = MyISAM DELAY_KEY_WRITE = 1;";
 	   return qry;
	}
    
    /**
     * MySQL form of the video SD table. It has the same key columns and index as the video data
     * table, with jitter and one-way transit time columns that all default to NULL.
     */
    private String getVideoSDQry(String newTable){
    	   String qry = "";
    	   qry = " CREATE TABLE "+newTable+" ("
   	      	+ "PROBE_ID BIGINT NOT NULL,"
   	      	+ "COLLECTIONTIME TIMESTAMP NOT NULL,"
   			+ "MIN_POS_JITTER BIGINT DEFAULT NULL,"
   			+ "MIN_NEG_JITTER  BIGINT DEFAULT NULL,"
   			+ "MAX_POS_JITTER  BIGINT DEFAULT NULL,"
   			+ "MAX_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_POS_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_POS_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_IA_OUT_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_IA_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_OWTT BIGINT DEFAULT NULL,"
   			+ "MIN_OWTT BIGINT DEFAULT NULL,"
   			+ "MAX_OWTT BIGINT DEFAULT NULL ,"
   			+ "INDEX(PROBE_ID))"
   			+ " TYPE = MyISAM DELAY_KEY_WRITE = 1;";
    	   return qry;
    	}
    
    /**
     * The violation columns default to 0 rather than NULL, so rows inserted without them still add
     * up cleanly under SUM.
     */
    private String getVideoViolationQry(String newTable){
 	   String qry = "";
 	   qry = " CREATE TABLE "+newTable+" ("
	      	+ "PROBE_ID BIGINT NOT NULL,"
	      	+ "COLLECTIONTIME TIMESTAMP NOT NULL,"
			+ "IAJ_AVG_OUT_VIOLATION BIGINT DEFAULT 0,"
			+ "IAJ_MAX_OUT_VIOLATION BIGINT DEFAULT 0,"
			+ "IAJ_AVG_VIOLATION  BIGINT DEFAULT 0,"
			+ "IAJ_MAX_VIOLATION  BIGINT DEFAULT 0,"
			+ "JITTER_AVG_VIOLATION BIGINT DEFAULT 0,"
			+ "JITTER_MAX_VIOLATION BIGINT DEFAULT 0,"
			+ "OWTT_AVG_VIOLATION BIGINT DEFAULT 0,"
			+ "OWTT_MAX_VIOLATION BIGINT DEFAULT 0 ,"
			+ "INDEX(PROBE_ID))"
			+ " TYPE = MyISAM DELAY_KEY_WRITE = 1;";
 	   return qry;
	}
    
    /**
     * SQL Server form. The sysobjects lookup with xtype 'U' guards the CREATE TABLE, and a
     * nonclustered index named after the table is then created on PROBE_ID.
     */
    private String getVideoDataQryForMssql(String newTable){
 	   String qry = "";
 	   qry = "IF NOT EXISTS (select * from sysobjects where name='"+newTable+"' and xtype='U')"
 		 +" CREATE TABLE "+newTable+" ("
	      	+ "PROBE_ID BIGINT  NOT NULL,"
	      	+ "COLLECTIONTIME datetime NOT NULL,"
			+ "ERRORS BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_SKIPPED  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_LATE  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_LOST  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_OUTOFSEQ BIGINT DEFAULT NULL) "
			+" CREATE NONCLUSTERED INDEX ["+newTable+"_IDX0] ON "+newTable+" ([PROBE_ID]);";
 	   return qry;
	}
    
    /**
     * SQL Server form of the video SD table, built in the same way as the video data statement and
     * using datetime for COLLECTIONTIME.
     */
    private String getVideoSDQryForMssql(String newTable){
    	   String qry = "";
    	   qry ="IF NOT EXISTS (select * from sysobjects where name='"+newTable+"' and xtype='U')"
    	   	  + " CREATE TABLE "+newTable+" ("
   	      	+ "PROBE_ID BIGINT  NOT NULL,"
   	      	+ "COLLECTIONTIME datetime NOT NULL,"
   			+ "MIN_POS_JITTER BIGINT DEFAULT NULL,"
   			+ "MIN_NEG_JITTER  BIGINT DEFAULT NULL,"
   			+ "MAX_POS_JITTER  BIGINT DEFAULT NULL,"
   			+ "MAX_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_POS_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_POS_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_IA_OUT_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_IA_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_OWTT BIGINT DEFAULT NULL,"
   			+ "MIN_OWTT BIGINT DEFAULT NULL,"
   			+ "MAX_OWTT BIGINT DEFAULT NULL) "
   			+" CREATE NONCLUSTERED INDEX ["+newTable+"_IDX0] ON "+newTable+" ([PROBE_ID]);";
    	   return qry;
    	}
    
    /**
     * SQL Server form of the violation table, with counters that default to 0 and the same
     * PROBE_ID index naming.
     */
    private String getVideoViolationQryForMssql(String newTable){
 	   String qry = "";
 	  qry ="IF NOT EXISTS (select * from sysobjects where name='"+newTable+"' and xtype='U')"
 		   +" CREATE TABLE "+newTable+" ("
	      	+ "PROBE_ID BIGINT NOT NULL,"
	      	+ "COLLECTIONTIME datetime NOT NULL,"
			+ "IAJ_AVG_OUT_VIOLATION BIGINT DEFAULT 0,"
			+ "IAJ_MAX_OUT_VIOLATION BIGINT DEFAULT 0,"
			+ "IAJ_AVG_VIOLATION  BIGINT DEFAULT 0,"
			+ "IAJ_MAX_VIOLATION  BIGINT DEFAULT 0,"
			+ "JITTER_AVG_VIOLATION BIGINT DEFAULT 0,"
			+ "JITTER_MAX_VIOLATION BIGINT DEFAULT 0,"
			+ "OWTT_AVG_VIOLATION BIGINT DEFAULT 0,"
			+ "OWTT_MAX_VIOLATION BIGINT DEFAULT 0) "
			+" CREATE NONCLUSTERED INDEX ["+newTable+"_IDX0] ON "+newTable+" ([PROBE_ID]);"; 
 	   return qry;
	}
    
    /**
     * PostgreSQL form. Two statements are separated by a semicolon in one string, and the index is
     * named table_IDX0.
     */
    private String getVideoDataQryForPostgres(String newTable){
 	   String qry = "";
 	   qry = " CREATE TABLE IF NOT EXISTS "+newTable+" ("
	      	+ "PROBE_ID BIGINT  NOT NULL,"
	      	+ "COLLECTIONTIME timestamp NOT NULL,"
			+ "ERRORS BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_SKIPPED  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_LATE  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_LOST  BIGINT DEFAULT NULL,"
			+ "TOTAL_PKT_OUTOFSEQ BIGINT DEFAULT NULL);"
			+" CREATE INDEX "+newTable+"_IDX0 ON "+newTable+" (PROBE_ID);";
 	   return qry;
	}
    
    /**
     * PostgreSQL form of the video SD table, with the same two-statement layout and index naming.
     */
    private String getVideoSDQryForPostgres(String newTable){
    	   String qry = "";
    	   qry = " CREATE TABLE IF NOT EXISTS "+newTable+" ("
   	      	+ "PROBE_ID BIGINT  NOT NULL,"
   	      	+ "COLLECTIONTIME timestamp NOT NULL,"
   			+ "MIN_POS_JITTER BIGINT DEFAULT NULL,"
   			+ "MIN_NEG_JITTER  BIGINT DEFAULT NULL,"
   			+ "MAX_POS_JITTER  BIGINT DEFAULT NULL,"
   			+ "MAX_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_POS_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_POS_NEG_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_IA_OUT_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_IA_JITTER BIGINT DEFAULT NULL,"
   			+ "AVG_OWTT BIGINT DEFAULT NULL,"
   			+ "MIN_OWTT BIGINT DEFAULT NULL,"
   			+ "MAX_OWTT BIGINT DEFAULT NULL);"
   			+" CREATE INDEX "+newTable+"_IDX0 ON "+newTable+" (PROBE_ID);";
    	   return qry;
    	}
    
    /**
     * PostgreSQL form of the violation table. The trailing doubled semicolon is part of the string
     * sent to the driver.
     */
    private String getVideoViolationQryForPostgres(String newTable){
 	   String qry = "";
 	   qry = " CREATE TABLE IF NOT EXISTS "+newTable+" ("
	      	+ "PROBE_ID BIGINT NOT NULL,"
	      	+ "COLLECTIONTIME timestamp NOT NULL,"
			+ "IAJ_AVG_OUT_VIOLATION BIGINT DEFAULT 0,"
			+ "IAJ_MAX_OUT_VIOLATION BIGINT DEFAULT 0,"
			+ "IAJ_AVG_VIOLATION  BIGINT DEFAULT 0,"
			+ "IAJ_MAX_VIOLATION  BIGINT DEFAULT 0,"
			+ "JITTER_AVG_VIOLATION BIGINT DEFAULT 0,"
			+ "JITTER_MAX_VIOLATION BIGINT DEFAULT 0,"
			+ "OWTT_AVG_VIOLATION BIGINT DEFAULT 0,"
			+ "OWTT_MAX_VIOLATION BIGINT DEFAULT 0);"
			+" CREATE INDEX "+newTable+"_IDX0 ON "+newTable+" (PROBE_ID);";; 
 	   return qry;
	}
    
    /**
     * Picks the DDL by lookup family and database type, runs it on a connection from
     * RelationalAPI, and closes the statement and the connection in finally. Any dbType other than
     * Postgres or MySQL gets the SQL Server form. The meta row is written after the finally block,
     * whether or not the statement succeeded.
     */
    private void createDynamicTableForVideo(String newTable,String lookUpTable){
    	
    	Connection con = null;
		Statement stmt = null;

		try {
			RelationalAPI rapi = RelationalAPI.getInstance();
			con = rapi.getConnection();
			stmt = con.createStatement();
			
			// Both tests compare dbType without case. Like createDynamicTable, this requires the
			// property to be set.
			boolean isPostgres = System.getProperty("dbType").equalsIgnoreCase("Postgres");
			boolean ismysql = System.getProperty("dbType").equalsIgnoreCase("mysql");
			String createTblQuery = "";
						
			// The lookup is matched by substring, so "VideoData_Daily" still selects the VideoData
			// DDL while newTable keeps the yearly name.
			if(lookUpTable.indexOf(VIDEO_DATA_TABLE_STR)!=-1){
				if(isPostgres){
					 createTblQuery =getVideoDataQryForPostgres(newTable);
				}
				else if(ismysql){		
					 createTblQuery = getVideoDataQry(newTable);
				}
				else{
					createTblQuery = getVideoDataQryForMssql(newTable);
				}
			}
			else if(lookUpTable.indexOf(VIDEO_SD_TABLE_STR)!=-1){
				if(isPostgres){
					 createTblQuery = getVideoSDQryForPostgres(newTable);
				}
			    else if(ismysql){			
					 createTblQuery = getVideoSDQry(newTable);
				}
				else{
					 createTblQuery = getVideoSDQryForMssql(newTable);
				}
			}
			else if(lookUpTable.indexOf(VIDEO_VIOLATION_TABLE_STR)!=-1){
				if(isPostgres){
					 createTblQuery = getVideoViolationQryForPostgres(newTable);
				}
			    else if(ismysql){			
					 createTblQuery = getVideoViolationQry(newTable);
				}
				else{
					 createTblQuery = getVideoViolationQryForMssql(newTable);
				}
			}


			nfLogger.finer("createTblQuery IPSLA ::" + createTblQuery);
			stmt.executeUpdate(createTblQuery);

		} catch (Exception ex) {
			
			if(ex.getMessage().toLowerCase().indexOf("already exists")!=-1){
            	nfLogger.finer("Warning::"+newTable+" - already table exists. ");
            }
			else{
				ex.printStackTrace();
			}

		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}

    	updateMetaTable(newTable, lookUpTable);
    }    
    
    /**
     * Looks for the lookup's active row (ENDTIME -1). If one exists, that row is closed and a new
     * active row is added; otherwise the new row is simply added. Only the first active row is
     * read. The old row is closed even when it names the same table, so creating an unchanged name
     * again leaves a closed row and a new active row for that table.
     */
    private void updateMetaTable(String tableName,String lookUpTableName) {
        try {
            DataObject ipslaDO = DataAccess.get("SLA_MetaTable", new Criteria(new Column("SLA_MetaTable","LOOKUPTABLENAME"), new String(lookUpTableName), 0).and((new Criteria(new Column("SLA_MetaTable","ENDTIME"), new Long(-1),0))));
             if (!ipslaDO.isEmpty()) {
                String oldTableName = ipslaDO.getFirstValue("SLA_MetaTable","ARCHIVETABLENAME").toString();
                updateMetaTableAndAddRow(tableName, oldTableName, lookUpTableName);
            } else {
                addNewRowinMetaTable(tableName,lookUpTableName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
     
    /**
     * Closes every meta row whose archive name equals oldTableName, across all lookups, by setting
     * ENDTIME to the current epoch milliseconds. The new active row is added only if the update
     * did not throw.
     */
    private void updateMetaTableAndAddRow(String newTableName, String oldTableName,String lookupTableName) {
        try {
            UpdateQuery ipslaUpdate = new UpdateQueryImpl("SLA_MetaTable");
            ipslaUpdate.setUpdateColumn("ENDTIME", new Long(System.currentTimeMillis()));
            Criteria updCriteria = new Criteria(new Column("SLA_MetaTable", "ARCHIVETABLENAME"), oldTableName,
                                              0);
            ipslaUpdate.setCriteria(updCriteria);
            DataAccess.update(ipslaUpdate);

            addNewRowinMetaTable(newTableName,lookupTableName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
 
    /**
     * A new row is active (ENDTIME -1) from now (FROMTIME in epoch milliseconds) and carries the
     * build number read at startup. A failure is printed and not rethrown, so callers go on
     * without the row.
     */
    private void addNewRowinMetaTable(String tableName,String lookupTableName) {
        try {
            DataObject toWrite = new WritableDataObject();
            Row ipslaRow = new Row("SLA_MetaTable");
            ipslaRow.set("ARCHIVETABLENAME", tableName);
            ipslaRow.set("LOOKUPTABLENAME", lookupTableName);
            ipslaRow.set("FROMTIME", new Long(System.currentTimeMillis()));
            ipslaRow.set("ENDTIME", new Long(-1));
            ipslaRow.set("BUILDNUMBER", buildNumber);
            toWrite.addRow(ipslaRow);
            DataAccess.add(toWrite);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * MySQL only. A failure to change the engine is logged at finer level and otherwise ignored,
     * and the statement and connection are closed in finally.
     */
    private void changeTableEngine(String tableName) {
    	String query = "alter table "+tableName+" engine=MyISAM;";
    	Connection conn = null;
		PreparedStatement ps = null;
		try{
			conn = RelationalAPI.getInstance().getConnection();
			ps = conn.prepareStatement(query);	
			ps.executeUpdate();
		}
		catch(Exception e){
			nfLogger.finer("Couldn't change the database engine for table "+tableName);
		}
		finally{
			try {
				if(ps != null){
					ps.close();
				}
				if(conn != null){
					conn.close();
				}
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}
		}	
    }
    
    /**
     * Backfills the current year's TotalStatistics yearly table from each earlier month's table. A
     * month is filled only when a limited select finds no yearly row for it. In month 4 it checks
     * months 1 to 3; in January the loop does not run. Each month has its own try, so one failing
     * month does not stop the rest.
     */
    public void populateTotalStatsDailyTable() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int cur_month = now.get(Calendar.MONTH)+1;
        String totalStatsDailyTable = "TotalStatistics_Daily_" + year;
        // dateFormat mode 1 is used as the month expression in the existence check, and mode 0 is
        // the per-day grouping key used in the insert.
        String monthExpr = IpslaQueryGenerator.getInstance().dateFormat("COLLECTIONTIME",1);
        String dateFormat = IpslaQueryGenerator.getInstance().dateFormat("COLLECTIONTIME", 0);
        // A limit of 10 rows is enough here, because the query only has to show whether any row
        // exists for the month.
        String prefix = IpslaQueryGenerator.getInstance().getLimitPrefix(10);
        String suffix = IpslaQueryGenerator.getInstance().getLimitSuffix(10);
        for (int j = 1; j < cur_month; j++) {
            int month = j;
            String totalStatsTable = "TotalStatistics_" + month + "_" + year;
            
            try {
        		// An empty or null result means the month has not been rolled up yet. Any row at
        		// all skips that month, so months that were partly filled are left as they are.
        		String qry = "select "+prefix+" * from " + totalStatsDailyTable + " WHERE "+monthExpr+" = "+month+" order by COLLECTIONTIME "+suffix+";" ;
        		List list = IPSLADBUtil.executeQuery(qry);
        		if(list == null || list.isEmpty()) {
        			String totStatsQry = "insert into " + totalStatsDailyTable + " (TOTALATTEMPTS,TOTALCOMPLETIONS,TOTALERRORS,COLLECTIONTIME,TOTALOVERTHRESHOLD,PROBE_ID) (select SUM(TOTALATTEMPTS), SUM(TOTALCOMPLETIONS), SUM(TOTALERRORS), " +dateFormat+" as date,SUM(TOTALOVERTHRESHOLD),PROBE_ID from " + totalStatsTable + " group by PROBE_ID,"+dateFormat+")";
        			RelationalAPI.getInstance().execute(totStatsQry);       			
        		}
                
            } catch (Exception e) {
                nfLogger.finer("Error: while updating the ipsla daily table ");
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds one INSERT ... SELECT template per family, with $dailyTable and $statsTable
     * placeholders that populateDailyTables replaces. Every template reads the half-open window
     * [startTime, endTime) using the Timestamp string form, and groups by probe and by the mode-0
     * date expression. A one-day window therefore yields at most one row per probe per grouping
     * value.
     */
    public void updateDailyTables(Timestamp startTime,Timestamp endTime){
    	boolean isPostgres = System.getProperty("dbType").equalsIgnoreCase("Postgres");
    	String roundFunc = "";
    	// PostgreSQL's two-argument ROUND needs a numeric argument, so the RTT average is cast
    	// before rounding, and other databases get no cast.
    	if(isPostgres){
    		roundFunc = "::numeric";
    	}
    	String dateFormat =IpslaQueryGenerator.getInstance().dateFormat("COLLECTIONTIME", 0);
    	// Totals are summed only for probes whose group is joined to a collector whose type id is
    	// one of the three listed values. The left join followed by that filter keeps only probes
    	// with such a collector.
    	String totStatsQry = "insert into $dailyTable (TOTALATTEMPTS,TOTALCOMPLETIONS,TOTALERRORS,COLLECTIONTIME,TOTALOVERTHRESHOLD,PROBE_ID) (select SUM(TOTALATTEMPTS), SUM(TOTALCOMPLETIONS), SUM(TOTALERRORS)," +dateFormat+"  as date,SUM(TOTALOVERTHRESHOLD),$statsTable.PROBE_ID from ProbeGroup left join Collector " +
				"on ProbeGroup.PROBEGROUP_ID=Collector.PROBEGROUP_ID join $statsTable on $statsTable.PROBE_ID = ProbeGroup.PROBE_ID where ( Collector.COLLECTORTYPE_ID = 1 or Collector.COLLECTORTYPE_ID = 3 or Collector.COLLECTORTYPE_ID = 22 ) and COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"'" +
						" group by $statsTable.PROBE_ID,"+dateFormat+" );" ;
    	// The RTT average is the plain mean of the stored averages, SUM divided by the row count,
    	// rounded to one decimal. For example, rows averaging 10, 20 and 31 give 61/3, which is
    	// stored as 20.3. Maximum and minimum latency keep their extremes.
    	String rttStatsQry = "insert into $dailyTable (MAXLATENCY,AVERAGE,MINLATENCY, COLLECTIONTIME, PROBE_ID) (select MAX(MAXLATENCY), ROUND((SUM(AVERAGE)/count($statsTable.PROBE_ID))"+roundFunc+",1), MIN(MINLATENCY), "+dateFormat+" as date," +
    			" $statsTable.PROBE_ID from IpEcho join $statsTable ON $statsTable.PROBE_ID = IpEcho.PROBE_ID where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $statsTable.PROBE_ID,"+dateFormat+");" ;
    	// Error counters are summed per probe and day, joined to IpEcho the same way as the RTT
    	// query.
    	String errStatsQry = "insert into $dailyTable (VERIFYERRORS, COLLECTIONTIME, TOTALPACKETSLATE, TOTALDROPS, PROBE_ID, TOTALSEQERRORS, TOTALBUSIES) (select SUM(VERIFYERRORS), " +
    			""+dateFormat+" as date,"+ " SUM(TOTALPACKETSLATE), SUM(TOTALDROPS), $statsTable.PROBE_ID, SUM(TOTALSEQERRORS), SUM(TOTALBUSIES) from IpEcho join $statsTable ON" +
    			" $statsTable.PROBE_ID = IpEcho.PROBE_ID where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $statsTable.PROBE_ID,"+dateFormat+");";
    	
    	// The VOIP jitter and MOS figures are averaged, not summed, and the query reads only the
    	// stats table with no join.
    	String voipJitterQry = "insert into $dailyTable (PROBE_ID,COLLECTIONTIME,JITTER_IN,JITTER_OUT,AVG_JITTER,MIN_MOS,AVG_MOS,MAX_MOS,AVG_RTT,MIN_RTT,MAX_RTT) " +
    			"(SELECT PROBE_ID,"+dateFormat+" as date,AVG(JITTER_IN),AVG(JITTER_OUT),AVG(AVG_JITTER),AVG(MIN_MOS),AVG(AVG_MOS),AVG(MAX_MOS),AVG(AVG_RTT),AVG(MIN_RTT),AVG(MAX_RTT) from $statsTable where " +
    			"COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	String voipJitterSDQry = "insert into $dailyTable (PROBE_ID,COLLECTIONTIME,PACKETLOSS,PACKETLOSS_PERC,AVG_JITTER,AVG_POSITIVE_JITTER,MIN_POSITIVE_JITTER," +
    			"MAX_POSITIVE_JITTER,AVG_NEGATIVE_JITTER,MIN_NEGATIVE_JITTER,MAX_NEGATIVE_JITTER,MIN_OWLATENCY,MAX_OWLATENCY,AVG_OWLATENCY) " +
    			"(SELECT PROBE_ID,"+dateFormat+" as date,AVG(PACKETLOSS),AVG(PACKETLOSS_PERC),AVG(AVG_JITTER),AVG(AVG_POSITIVE_JITTER),AVG(MIN_POSITIVE_JITTER),AVG(MAX_POSITIVE_JITTER)," +
    			"AVG(AVG_NEGATIVE_JITTER),AVG(MIN_NEGATIVE_JITTER),AVG(MAX_NEGATIVE_JITTER),AVG(MIN_OWLATENCY),AVG(MAX_OWLATENCY),AVG(AVG_OWLATENCY) from $statsTable where " +
    			"COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	String voipJitterDSQry = "insert into $dailyTable (PROBE_ID,COLLECTIONTIME,PACKETLOSS,PACKETLOSS_PERC,AVG_JITTER,AVG_POSITIVE_JITTER,MIN_POSITIVE_JITTER," +
    			"MAX_POSITIVE_JITTER,AVG_NEGATIVE_JITTER,MIN_NEGATIVE_JITTER,MAX_NEGATIVE_JITTER,MIN_OWLATENCY,MAX_OWLATENCY,AVG_OWLATENCY) " +
    			"(SELECT PROBE_ID,"+dateFormat+" as date,AVG(PACKETLOSS),AVG(PACKETLOSS_PERC),AVG(AVG_JITTER),AVG(AVG_POSITIVE_JITTER),AVG(MIN_POSITIVE_JITTER),AVG(MAX_POSITIVE_JITTER)," +
    			"AVG(AVG_NEGATIVE_JITTER),AVG(MIN_NEGATIVE_JITTER),AVG(MAX_NEGATIVE_JITTER),AVG(MIN_OWLATENCY),AVG(MAX_OWLATENCY),AVG(AVG_OWLATENCY) from $statsTable where " +
    			"COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	// The VOIP error counters are summed, matching how the other error families roll up.
    	String voipJitterErrQry = "insert into $dailyTable (PROBE_ID, COLLECTIONTIME, PACKET_OUT_OF_SEQUENCE,PACKET_MIA,PACKET_LATE_ARRIVAL,INTERNAL_ERRORS,SYSTEM_BUSY) " +
    			"( select PROBE_ID,"+dateFormat+" as date,"+"SUM(PACKET_OUT_OF_SEQUENCE), SUM(PACKET_MIA), SUM(PACKET_LATE_ARRIVAL), SUM(INTERNAL_ERRORS), SUM(SYSTEM_BUSY) from $statsTable " +
    			"where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	
    	String videoData = "insert into $dailyTable (PROBE_ID,COLLECTIONTIME,ERRORS,TOTAL_PKT_SKIPPED,TOTAL_PKT_LATE,TOTAL_PKT_LOST,TOTAL_PKT_OUTOFSEQ) " +
    			"(select PROBE_ID, "+dateFormat+" as date, SUM(ERRORS),SUM(TOTAL_PKT_SKIPPED),SUM(TOTAL_PKT_LATE),SUM(TOTAL_PKT_LOST),SUM(TOTAL_PKT_OUTOFSEQ)" +
    			" from $statsTable  where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	// The video SD rollup keeps true extremes for the MIN and MAX columns and averages the
    	// rest.
    	String videoSD = "insert into $dailyTable (PROBE_ID,COLLECTIONTIME,MIN_POS_JITTER, MIN_NEG_JITTER, MAX_POS_JITTER,MAX_NEG_JITTER,AVG_POS_JITTER,AVG_NEG_JITTER,AVG_POS_NEG_JITTER,AVG_IA_OUT_JITTER,AVG_IA_JITTER,AVG_OWTT,MIN_OWTT,MAX_OWTT) " +
    			"(select PROBE_ID, "+dateFormat+" as date, MIN(MIN_POS_JITTER),MIN(MIN_NEG_JITTER),MAX(MAX_POS_JITTER),MAX(MAX_NEG_JITTER),AVG(AVG_POS_JITTER),AVG(AVG_NEG_JITTER)" +
    			",AVG(AVG_POS_NEG_JITTER),AVG(AVG_IA_OUT_JITTER),AVG(AVG_IA_JITTER),AVG(AVG_OWTT),MIN(MIN_OWTT),MAX(MAX_OWTT) "+
    			" from $statsTable  where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	String videoViolate = "insert into $dailyTable (PROBE_ID,COLLECTIONTIME,IAJ_AVG_OUT_VIOLATION, IAJ_MAX_OUT_VIOLATION,IAJ_AVG_VIOLATION,IAJ_MAX_VIOLATION," +
    			"JITTER_AVG_VIOLATION,JITTER_MAX_VIOLATION,OWTT_AVG_VIOLATION,OWTT_MAX_VIOLATION) " +
    			"(select PROBE_ID, "+dateFormat+" as date, SUM(IAJ_AVG_OUT_VIOLATION), SUM(IAJ_MAX_OUT_VIOLATION),SUM(IAJ_AVG_VIOLATION),SUM(IAJ_MAX_VIOLATION)," +
    			"SUM(JITTER_AVG_VIOLATION),SUM(JITTER_MAX_VIOLATION)," +
    			"SUM(OWTT_AVG_VIOLATION),SUM(OWTT_MAX_VIOLATION)  from $statsTable  where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by PROBE_ID,"+dateFormat+" );";
    	
    	
    	
    	// Each family is rolled up independently. A family whose monthly table is empty or fails
    	// is logged and skipped, and the next one still runs.
    	populateDailyTables(totStatsTableStr, totStatsQry);
    	populateDailyTables(rttTableStr, rttStatsQry);
    	populateDailyTables(errTableStr, errStatsQry);
    	
    	populateDailyTables(VOIP_JITTER_TABLE_STR, voipJitterQry);
    	populateDailyTables(VOIP_JITTER_SD_TABLE_STR, voipJitterSDQry);
    	populateDailyTables(VOIP_JITTER_DS_TABLE_STR, voipJitterDSQry);
    	populateDailyTables(VOIP_JITTER_ERR_TABLE_STR, voipJitterErrQry);
    	
    	populateDailyTables(VIDEO_DATA_TABLE_STR, videoData);
    	populateDailyTables(VIDEO_SD_TABLE_STR, videoSD);
    	populateDailyTables(VIDEO_VIOLATION_TABLE_STR, videoViolate);
   }
	/**
	 * The names come from yesterday, so the midnight run on the first of a month still reads the
	 * month just ended. Example: run just after midnight on the first of month 5, yesterday is in
	 * month 4, so the stats table is RoundTripTime_4_<year> and the yearly table is that year's.
	 * On the first day of a year the previous year's yearly table is used.
	 */
	public void populateDailyTables(String tableName, String qry) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE,-1);
        int month = now.get(Calendar.MONTH)+1;
        int year = now.get(Calendar.YEAR);
        String dailyTable = tableName + "_Daily_" + year;
        String statsTable = tableName + "_"+month+"_"+year;
        try{
            String selectStatsTable = IpslaQueryGenerator.getInstance().getTableEmptyCheck(statsTable);
            List tempList = IPSLADBUtil.executeQuery(selectStatsTable);
	      	// An empty result from the emptiness check means the monthly table has no rows, and
	      	// the method returns without running the insert.
	      	if( tempList== null || tempList.size()==0){
	      		return;
	      	}
            // The dollar sign is escaped because replaceAll takes a regex. The replacement names
            // come from constants and numbers, so they hold no characters that replaceAll treats
            // as special in a replacement string.
            String temp = qry.replaceAll("\\$dailyTable", dailyTable);
            temp = temp.replaceAll("\\$statsTable", statsTable);
            RelationalAPI.getInstance().execute(temp);
    	}catch (Exception e){
    		nfLogger.finer("Error: while updating the ipsla daily table "+tableName);
    		e.printStackTrace();
    	}	
	}
    
    /**
     * Writes one summary row per probe from the whole current monthly table into the current
     * yearly table, all stamped with the same current time. The three inserts share one try, so a
     * failure in an earlier one skips the later ones. Unlike the nightly rollup, the RTT average
     * here uses AVG.
     */
    public void populateIpSlaDailyTables() {
    	long currTime = System.currentTimeMillis();
    	String rttTable = getRttTable();
        String totalStatsTable = getTotalStatsTable();
        String errorsTable = getErrorsTable();
        String rttDailyTable = getRttDailyTable();
        String totalStatsDailyTable = getTotalStatsDailyTable();
        String errorsDailyTable = getErrorsDailyTable();
        
        String rttQry = "insert into " + rttDailyTable + " (MAXLATENCY,AVERAGE,MINLATENCY, COLLECTIONTIME, PROBE_ID) (select MAX(MAXLATENCY), AVG(AVERAGE), MIN(MINLATENCY), '" + new Timestamp(currTime) +"', PROBE_ID from " + rttTable + " group by PROBE_ID)";
        String totStatsQry = "insert into " +totalStatsDailyTable + " (TOTALATTEMPTS,TOTALCOMPLETIONS,TOTALERRORS,COLLECTIONTIME,TOTALOVERTHRESHOLD,PROBE_ID) (select SUM(TOTALATTEMPTS), SUM(TOTALCOMPLETIONS), SUM(TOTALERRORS), '"+new Timestamp(currTime)+"',SUM(TOTALOVERTHRESHOLD),PROBE_ID from " + totalStatsTable +" group by PROBE_ID)";
        String errQry = "insert into " + errorsDailyTable + " (VERIFYERRORS, COLLECTIONTIME, TOTALPACKETSLATE, TOTALDROPS, PROBE_ID, TOTALSEQERRORS, TOTALBUSIES) (select SUM(VERIFYERRORS), '"+ new Timestamp(currTime) + "', SUM(TOTALPACKETSLATE), SUM(TOTALDROPS), PROBE_ID, SUM(TOTALSEQERRORS), SUM(TOTALBUSIES) from "+ errorsTable +" group by PROBE_ID)";
        try {
            RelationalAPI.getInstance().execute(rttQry);
            RelationalAPI.getInstance().execute(totStatsQry);
            RelationalAPI.getInstance().execute(errQry);
        } catch (Exception ex) {
            System.out.println("Exception while inserting into IPSLA Daily Tables:" + ex);
            ex.printStackTrace();
        }
        
    }
    
	/**
	 * Reads BUILD_NUMBER from conf/netflow/About.properties under the server.home directory. A
	 * missing file, a missing key (parseInt of null throws) or a non-numeric value makes it return
	 * -1. The stream is closed in finally even when load fails.
	 */
	public static int getBuildNumber() {
		int buildNumber = -1;
		try {
			File f = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"About.properties");
			Properties netflowBuildProp = new Properties();
		    FileInputStream in = new FileInputStream(f);
		    try {
		        netflowBuildProp.load(in);
		    } finally {
		        in.close();
		    }
		    String bNo = (String)netflowBuildProp.get("BUILD_NUMBER");
		    buildNumber = Integer.parseInt(bNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buildNumber;
	}
}
