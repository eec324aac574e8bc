/*
 * Keeps the storage tables for six metric families (InitiatorMetrics, SystemINTFMetrics,
 * SystemCPUMetrics, SystemMEMORYMetrics, PerfMonTCPMetrics, PerfMonRTPMetrics) on MySQL, SQL
 * Server or PostgreSQL. Raw rows go in one table per month, named Base_M_Y, and per-day rollups go
 * in one table per year, named Base_Daily_Y. After init(true) fills the name cache and reads the
 * build number, the shared instance creates or registers the twelve current tables. It then arms a
 * Timer that fires at each local midnight, rolls the previous day up into the daily tables and, on
 * the first of a month or year, creates the next tables first. Each created table is recorded in
 * MediaTrace_MetaTable, where ENDTIME -1 marks the row in current use. Readers map a time range to
 * a table through getTable, which can build a merged two-year table or view.
 */
package com.adventnet.netflow.medianet.mediatrace;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.ipsla.DynamicTableHandlerExtn;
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
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton: the private constructor and getInstance give one shared instance, whose tableProps
 * and buildNumber are read by every table-creation and meta-row path below.
 */
public class TraceTableHandler
{
    /**
     * Result codes of getTableType, from the narrowest range (hourly) up to notSupported; they are
     * public and not final, so callers compare against whatever these fields hold at the time.
     */
    public static int hourlyAverage = 0;
    public static int dailyAverage = 1;
    public static int weeklyAverage = 2;
    public static int monthlyAverage = 3;
    public static int notSupported = 4;
    /**
     * Resource bundle for the locale in NetFlowUtil.Localevalue, loaded once in the static block;
     * it stays null if that load throws.
     */
    private static ResourceBundle bundle = null;
    /**
     * Database type read once from the dbType system property; updateDailyTables and
     * getExistsQuery test this cached copy, while getTable, createDynamicTable and
     * populateDailyTables read the property again on every call.
     */
    private static String dbType = null;
    /**
     * SQL type for COLLECTIONTIME in the ForMssql CREATE TABLE texts: ' datetime ' when dbType is
     * mssql, otherwise ' timestamp '; the surrounding spaces let it sit directly between a column
     * name and NOT NULL.
     */
    public static String timeType=" timestamp ";
    private static Logger nfLogger = null;
    /**
     * Base names of the six families; each is the prefix of its monthly table (Base_M_Y), its
     * daily table (Base_Daily_Y) and its merged table (Base<year>_yearly).
     */
    private final String  initiatorTableStr = "InitiatorMetrics";
    private final String  systemINTFTableStr = "SystemINTFMetrics";
    private final String  systemCPUTableStr = "SystemCPUMetrics";
    private final String  systemMEMORYTableStr = "SystemMEMORYMetrics";
    private final String  perfmonTCPTableStr = "PerfMonTCPMetrics";
    private final String  perfmonRTPTableStr = "PerfMonRTPMetrics";
    /**
     * The shared instance, created lazily by getInstance.
     */
    private static TraceTableHandler handle=null;
    /**
     * Cache of the current table names under keys such as initiatorTable and initiatorDailyTable;
     * setTableNames fills and overwrites it, so the plain getters return null until it has run.
     */
    private Properties tableProps=new Properties();
    /**
     * Written to the BUILDNUMBER column of each meta row; 0 until initialize runs, -1 if
     * About.properties could not be read.
     */
    private int buildNumber;
    /**
     * Pattern selectors for the dateFormat helpers: DATE gives a per-day expression, NUMERIC_MONTH
     * a month expression; the helpers switch on the literals 0 and 1, which equal these values.
     */
    public static final int DATE = 0;
    public static final int NUMERIC_MONTH = 1;


    /**
     * Runs once when the class loads. If the bundle lookup throws, or dbType is unset so the
     * comparison throws, the trace is printed and timeType stays ' timestamp '.
     */
    static
    {
         try
        {
            String locale = NetFlowUtil.Localevalue;
            Locale localeObj = new Locale(locale);
            bundle = ResourceBundle.getBundle("resources/ApplicationResources",localeObj);

            dbType=System.getProperty("dbType");
            // Only an mssql dbType, in any case, switches the column type; MySQL and PostgreSQL
            // keep timestamp.
            if (dbType.equalsIgnoreCase("mssql")){
                timeType=" datetime ";
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Assigned after the try, so the logger is set even when the code above throws.
        nfLogger = Logger.getLogger("com.adventnet.netflow");

    }
	/**
	 * Private so that getInstance is the only way to obtain the handler.
	 */
	private TraceTableHandler(){}
	/**
	 * Starts the handler only when firstTime is true; a false call does nothing. setTableNames
	 * must run first because initialize derives every table name from tableProps, and each
	 * init(true) call arms one more Timer.
	 */
	public void init(boolean firstTime){
            if(firstTime){
		setTableNames();
		initialize();
            }
	}


	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
	 * The instance is not started here, so callers still need init(true) before the name getters
	 * return values.
	 */
	public static synchronized TraceTableHandler getInstance(){
		if(handle == null){
			handle = new TraceTableHandler();
		}
		return handle;
	}

	/**
	 * Reads the build number first so that the meta rows written while registering the current
	 * tables carry it, then arms the midnight Timer.
	 */
	private void initialize()
	{
		buildNumber = getBuildNumber();
		handleMediaTraceDynamicTables();
		// new Timer() starts a non-daemon background thread that runs its scheduled tasks one at a
		// time.
		Timer timer2 = new Timer();
		scheduleTableCreation(timer2);
	}

	/**
	 * Arms a one-shot task on the given Timer, and each run arms the next, so the same Timer holds
	 * one pending task at a time.
	 */
	private void scheduleTableCreation(final Timer timer){
		Calendar firstTime = Calendar.getInstance();
		// The first run is the next local midnight: add one day, then clear the time fields. At
		// 15:20 on a given day the first run is 00:00 of the following day. Each run then
		// schedules the next one for the following local midnight.
		firstTime.add(Calendar.DAY_OF_MONTH,1);
		firstTime.set(Calendar.HOUR_OF_DAY,0);
		firstTime.set(Calendar.MINUTE,0);
		firstTime.set(Calendar.SECOND,0);
		firstTime.set(Calendar.MILLISECOND,0);
		timer.schedule(new TimerTask()
		{
			// createNewTables finishes before the next run is scheduled, so the next midnight is
			// computed after that day's work; being synchronized, it cannot overlap
			// createAllIPSLATables.
			public void run(){
				createNewTables();
				nfLogger.log(Level.INFO,"Calling Table Creation On Every 24 Hrs");
				scheduleTableCreation(timer);
		}
		},firstTime.getTime());
	}

	/**
	 * Checks the twelve current tables, one monthly and one daily per family. Each name passed is
	 * the key stored in LOOKUPTABLENAME and is also what getNewTableName maps to the cached table
	 * name.
	 */
	private void handleMediaTraceDynamicTables(){
		handleMediaTraceTables(initiatorTableStr);
		handleMediaTraceTables(initiatorTableStr+"_Daily");
		handleMediaTraceTables(systemINTFTableStr);
		handleMediaTraceTables(systemINTFTableStr+"_Daily");
		handleMediaTraceTables(systemCPUTableStr);
		handleMediaTraceTables(systemCPUTableStr+"_Daily");
		handleMediaTraceTables(systemMEMORYTableStr);
		handleMediaTraceTables(systemMEMORYTableStr+"_Daily");
		handleMediaTraceTables(perfmonTCPTableStr);
		handleMediaTraceTables(perfmonTCPTableStr+"_Daily");
		handleMediaTraceTables(perfmonRTPTableStr);
		handleMediaTraceTables(perfmonRTPTableStr+"_Daily");
	}

	/**
	 * Makes sure the current table for one lookup name exists and has an open meta row. A meta row
	 * whose ARCHIVETABLENAME equals the current name is deleted and replaced by a fresh row with
	 * FROMTIME now, ENDTIME -1 and this build number. With no such row, createDynamicTable creates
	 * the table and rotates the rows. Example: in month 3 of year Y, SystemCPUMetrics resolves to
	 * SystemCPUMetrics_3_Y.
	 */
	private void handleMediaTraceTables(String lookUpTable){
		// Declared outside the try so the catch can log which table was being handled.
		String newTableName = "";
		try{
			newTableName = getNewTableName(lookUpTable);
			boolean isPresent = false;
			// Selects the meta rows recorded under this lookup name, open and closed alike.
			Criteria deviceId = new Criteria(new Column("MediaTrace_MetaTable","LOOKUPTABLENAME"),lookUpTable,0);
			DataObject ipslaDO =  DataAccess.get("MediaTrace_MetaTable",deviceId);
			// An empty result means this lookup name was never registered, so control falls
			// through to creating the table.
			if(!ipslaDO.isEmpty()){
                             Iterator iter = ipslaDO.getRows("MediaTrace_MetaTable");
                             while(iter.hasNext()){
				Row ipslaROW = (Row)iter.next();
				String tableName = (String)ipslaROW.getOriginalValue("ARCHIVETABLENAME");
				// The name test ignores case; when several rows match, each is deleted and each
				// adds a new open row.
				if((tableName!=null)&&(tableName.equalsIgnoreCase(newTableName))){
					long endTime = ((Long)ipslaROW.getOriginalValue("ENDTIME")).longValue();
					DataAccess.delete(ipslaROW);
					addNewRowinMetaTable(newTableName,lookUpTable);
                                        isPresent=true;
				}
                            }
			}
			// The table is created only when no meta row named it; createDynamicTable then closes
			// the family's open row and writes the new one.
			if(!isPresent)
			    createDynamicTable(newTableName,lookUpTable);
		}catch(Exception ex){
                    // A message containing 'already defined' is logged at FINER only; any other
                    // failure prints its trace, and the caller still goes on to the next table.
                    if((ex.getMessage().toLowerCase().indexOf("already defined"))!=-1){
                        nfLogger.log(Level.FINER,"WARNING :Already table exists :: {0}" , newTableName);
                    }
                    else{
                        ex.printStackTrace();
                    }
		}
	}

	/**
	 * Maps a lookup name to its cached table name by substring: the family whose base name it
	 * contains, and the yearly daily table if it also contains _Daily. No base name contains
	 * another, so the order of the tests does not change the result, and a name matching none
	 * yields the empty string. Example: SystemCPUMetrics_Daily gives getSystemCPUDailyTable(),
	 * such as SystemCPUMetrics_Daily_Y.
	 */
	private String getNewTableName(String lookUpTableName){
		String newTable="";
		if(lookUpTableName.indexOf(initiatorTableStr)!=-1)
		    newTable = ((lookUpTableName.indexOf("_Daily")!=-1)?getinitiatorDailyTable():getinitiatorTable());
		else if(lookUpTableName.indexOf(systemINTFTableStr)!=-1)
		    newTable = ((lookUpTableName.indexOf("_Daily")!=-1)?getSystemINTFDailyTable():getSystemINTFTable());
		else if(lookUpTableName.indexOf(systemCPUTableStr)!=-1)
		    newTable = ((lookUpTableName.indexOf("_Daily")!=-1)?getSystemCPUDailyTable():getSystemCPUTable());
		else if(lookUpTableName.indexOf(systemMEMORYTableStr)!=-1)
		    newTable = ((lookUpTableName.indexOf("_Daily")!=-1)?getSystemMEMORYDailyTable():getSystemMEMORYTable());
		else if(lookUpTableName.indexOf(perfmonTCPTableStr)!=-1)
		    newTable = ((lookUpTableName.indexOf("_Daily")!=-1)?getPerfMonTCPDailyTable():getPerfMonTCPTable());
		else if(lookUpTableName.indexOf(perfmonRTPTableStr)!=-1)
		    newTable = ((lookUpTableName.indexOf("_Daily")!=-1)?getPerfMonRTPDailyTable():getPerfMonRTPTable());
	        // Empty when lookUpTableName contains none of the six base names.
	        return newTable;
	}

	/**
	 * Rebuilds all twelve cached names from the current clock. Calendar.MONTH is 0-based, so 1 is
	 * added and months run 1 to 12 without padding: month index 2 gives names like
	 * PerfMonTCPMetrics_3_Y and PerfMonTCPMetrics_Daily_Y.
	 */
	private void setTableNames(){
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH)+1;
		int year = now.get(Calendar.YEAR);
		String initiatorTableName=initiatorTableStr+"_"+month+"_"+year;//NOI18N
		String initiatorDailyTableName=initiatorTableStr+"_Daily_"+year;//NOI18N
		tableProps.setProperty("initiatorTable",initiatorTableName);//NOI18N
		tableProps.setProperty("initiatorDailyTable",initiatorDailyTableName);//NOI18N
		String systemINTFTableName=systemINTFTableStr+"_"+month+"_"+year;//NOI18N
		String systemINTFDailyTableName=systemINTFTableStr+"_Daily_"+year;//NOI18N
		tableProps.setProperty("systemINTFTable",systemINTFTableName);//NOI18N
		tableProps.setProperty("systemINTFDailyTable",systemINTFDailyTableName);//NOI18N
		String systemCPUTableName=systemCPUTableStr+"_"+month+"_"+year;//NOI18N
		String systemCPUDailyTableName=systemCPUTableStr+"_Daily_"+year;//NOI18N
		tableProps.setProperty("systemCPUTable",systemCPUTableName);//NOI18N
		tableProps.setProperty("systemCPUDailyTable",systemCPUDailyTableName);//NOI18N
		String systemMEMORYTableName=systemMEMORYTableStr+"_"+month+"_"+year;//NOI18N
		String systemMEMORYDailyTableName=systemMEMORYTableStr+"_Daily_"+year;//NOI18N
		tableProps.setProperty("systemMEMORYTable",systemMEMORYTableName);//NOI18N
		tableProps.setProperty("systemMEMORYDailyTable",systemMEMORYDailyTableName);//NOI18N
		String perfmonTCPTableName=perfmonTCPTableStr+"_"+month+"_"+year;//NOI18N
		String perfmonTCPDailyTableName=perfmonTCPTableStr+"_Daily_"+year;//NOI18N
		tableProps.setProperty("perfmonTCPTable",perfmonTCPTableName);//NOI18N
		tableProps.setProperty("perfmonTCPDailyTable",perfmonTCPDailyTableName);//NOI18N
		String perfmonRTPTableName=perfmonRTPTableStr+"_"+month+"_"+year;//NOI18N
		String perfmonRTPDailyTableName=perfmonRTPTableStr+"_Daily_"+year;//NOI18N
		tableProps.setProperty("perfmonRTPTable",perfmonRTPTableName);//NOI18N
		tableProps.setProperty("perfmonRTPDailyTable",perfmonRTPDailyTableName);//NOI18N
	}


	/**
	 * Midnight job. endTime is today's midnight and startTime the midnight before it, so
	 * updateDailyTables rolls up exactly the previous day as the half-open window [startTime,
	 * endTime).
	 */
	private synchronized void createNewTables()
	{
                nfLogger.log(Level.INFO,"createNewTables Called");
		Calendar cal_instance = Calendar.getInstance();
		Calendar firstTime = Calendar.getInstance();
		firstTime.setTimeInMillis(firstTime.getTimeInMillis());
		firstTime.set(Calendar.HOUR_OF_DAY,0);
		firstTime.set(Calendar.MINUTE,0);
		firstTime.set(Calendar.SECOND,0);
		firstTime.set(Calendar.MILLISECOND,0);
		Timestamp endTime=new Timestamp(firstTime.getTimeInMillis());
		// Stepping back one day through DAY_OF_MONTH also crosses month and year ends; on day 1 of
		// a month startTime falls on the last day of the previous month.
		firstTime.add(Calendar.DAY_OF_MONTH,-1);
		Timestamp startTime=new Timestamp(firstTime.getTimeInMillis());
                // On the first of a month the cache is refreshed before the new monthly tables are
                // made, because createMonthlyTables reads its names from tableProps. Daily tables
                // are per year, so they are created only when the day is also the first of the
                // year.
                if(cal_instance.get(Calendar.DAY_OF_MONTH)==1)
                {
                    setTableNames();
                    createMonthlyTables();
                    if(cal_instance.get(Calendar.DAY_OF_YEAR)==1){
			    createDailyTables();
		    }
		}
                // Runs after any table creation and still targets the previous month on the first
                // of a month, because populateDailyTables recomputes yesterday's month and year
                // itself instead of using the refreshed cache.
                updateDailyTables(startTime,endTime);
	}

	/**
	 * Cached-name getters: each returns the name setTableNames stored under its key, or null
	 * before that has run.
	 */
	public String getinitiatorTable()
	{
		return tableProps.getProperty("initiatorTable");
	}
	public String getinitiatorDailyTable()
	{
		return tableProps.getProperty("initiatorDailyTable");
	}
	public String getSystemINTFTable()
	{
		return tableProps.getProperty("systemINTFTable");
	}
	public String getSystemINTFDailyTable()
	{
		return tableProps.getProperty("systemINTFDailyTable");
	}
	public String getSystemCPUTable()
	{
		return tableProps.getProperty("systemCPUTable");
	}
	public String getSystemCPUDailyTable()
	{
		return tableProps.getProperty("systemCPUDailyTable");
	}
	public String getSystemMEMORYTable()
	{
		return tableProps.getProperty("systemMEMORYTable");
	}
	public String getSystemMEMORYDailyTable()
	{
		return tableProps.getProperty("systemMEMORYDailyTable");
	}
	public String getPerfMonTCPTable()
	{
		return tableProps.getProperty("perfmonTCPTable");
	}
	public String getPerfMonTCPDailyTable()
	{
		return tableProps.getProperty("perfmonTCPDailyTable");
	}
	public String getPerfMonRTPTable()
	{
		return tableProps.getProperty("perfmonRTPTable");
	}
	public String getPerfMonRTPDailyTable()
	{
		return tableProps.getProperty("perfmonRTPDailyTable");
	}


        /**
         * Range-based getters: each passes its family's base name to getTable, which picks a
         * monthly, daily or merged table for the range.
         */
        public String getinitiatorTable(Timestamp startDate, Timestamp endDate){
            return getTable(initiatorTableStr,startDate,endDate);
        }
	public String getSystemINTFTable(Timestamp startDate, Timestamp endDate){
	    return   getTable(systemINTFTableStr,startDate,endDate);
	}
	public String getSystemCPUTable(Timestamp startDate, Timestamp endDate){
	    return  getTable(systemCPUTableStr,startDate,endDate);
	}
	public String getSystemMEMORYTable(Timestamp startDate, Timestamp endDate){
	    return getTable(systemMEMORYTableStr,startDate,endDate);
	}
	public String getPerfMonTCPTable( Timestamp startDate, Timestamp endDate){
	    return getTable(perfmonTCPTableStr,startDate,endDate);
	}
	public String getPerfMonRTPTable(Timestamp startDate, Timestamp endDate){
	    return getTable(perfmonRTPTableStr,startDate,endDate);
	}



        /**
         * Resolves which table holds data for a range by comparing the calendar month and year of
         * both ends. A null endDate or a range inside one month gives the monthly table; two
         * months of one year give that year's daily table; ends in different years lead to a
         * merged table over both years' daily tables. Example: start in month 2 and end in month 4
         * of year Y gives Base_Daily_Y. startDate must be non-null, since its time is read first.
         */
        public static String getTable(String tableName,Timestamp startDate,Timestamp endDate){
           // The property is read on every call; any value other than MYSQL, in any case, takes
           // the view branch further down.
           boolean isMySQL=System.getProperty("dbType").equalsIgnoreCase("MYSQL");
	   String tblName = null;
		Calendar cal1 = Calendar.getInstance();
		cal1.setTimeInMillis(startDate.getTime());
		int month1=cal1.get(Calendar.MONTH)+1;
		int year1=cal1.get(Calendar.YEAR);
		// Without an end date only the start's month is used, e.g. month 3 of year Y gives
		// Base_3_Y.
		if(endDate == null){
			tblName=tableName+"_"+month1+"_"+year1;
			return tblName;
		}
		Calendar cal2 = Calendar.getInstance();
		cal2.setTimeInMillis(endDate.getTime());
		int month2=cal2.get(Calendar.MONTH)+1;
		int year2=cal2.get(Calendar.YEAR);
		long s = cal1.getTimeInMillis();
		long e = cal2.getTimeInMillis();
		long timediff=e-s;
		// Month and year both have to match; the same month number in two different years falls
		// through to the year checks.
		if((month1==month2)&&(year1==year2)){
			tblName=tableName+"_"+month1+"_"+year1;
		}else if(year1==year2){
			tblName = tableName+"_Daily_"+year1;
		}else{
                        // the range spans two years: build a merged yearly table (MySQL) or view (other databases)
                        if(isMySQL){
                            // For MySQL a MERGE table Base<year1>_yearly over Base_Daily_<year1>
                            // and Base_Daily_<year2> is requested with IF NOT EXISTS, so one made
                            // earlier is reused with its original UNION list. The base name is
                            // compared ignoring case against the six known names.
                            String tempQuery="";
                            if(tableName.equalsIgnoreCase("InitiatorMetrics")){
                                tempQuery=getCreateTempinitiatorTableQuery(tableName,year1,year2);
                            }
                            else if(tableName.equalsIgnoreCase("SystemINTFMetrics")){
				tempQuery=getCreateTempsystemINTFTableQuery(tableName,year1,year2);
                            }
                            else if(tableName.equalsIgnoreCase("SystemCPUMetrics")){
				tempQuery=getCreateTempsystemCPUTableQuery(tableName,year1,year2);
                            }
                            else if(tableName.equalsIgnoreCase("SystemMEMORYMetrics")){
				tempQuery=getCreateTempsystemMEMORYTableQuery(tableName,year1,year2);
                            }
                            else if(tableName.equalsIgnoreCase("PerfMonTCPMetrics")){
				tempQuery=getCreateTempperfmonTCPTableQuery(tableName,year1,year2);
                            }
                            else if(tableName.equalsIgnoreCase("PerfMonRTPMetrics")){
				tempQuery=getCreateTempperfmonRTPTableQuery(tableName,year1,year2);
                            }
                            // On success the merged name has no separator between base and year,
                            // e.g. InitiatorMetricsY_yearly; on failure the caller gets only the
                            // later year's daily table.
                            boolean isSuccess=MediaTraceUtil.getInstance().executeUpdate(tempQuery);
                            if(isSuccess){
				tblName = tableName+year1+"_yearly";
                            }else{
				tblName=tableName+"_Daily_"+year2;
                            }
                        }else{
                            // Every non-MySQL database takes this path.
                            // getCreateTempTableQueryForMssql drops any existing view of that name
                            // before returning the CREATE VIEW text, so the view is rebuilt on
                            // each call.
                            String tempQuery = getCreateTempTableQueryForMssql(tableName,year1,year2);
                            boolean isSuccess=MediaTraceUtil.getInstance().executeUpdate(tempQuery);
                            if(isSuccess){
				tblName = tableName+year1+"_yearly";
                            }else{
				tblName=tableName+"_Daily_"+year2;
                            }

                        }

		}
		return tblName;
	}

	/**
	 * Picks an aggregation level from the length of the range in whole days; integer division
	 * truncates, so 36 hours counts as 1 day. Ends more than 2 calendar years apart give
	 * notSupported, over 365 days monthlyAverage, over 31 days weeklyAverage, over 1 day
	 * dailyAverage, otherwise hourlyAverage. Example: a 40-day range gives weeklyAverage, a 2-day
	 * range dailyAverage.
	 */
	public int getTableType(Timestamp startDate , Timestamp endDate)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startDate.getTime());
		int year1;
		int month;
		int day;
		int aMonth=31;
		int aYear=365;
		int aWeek=7;
		int aDay=1;

		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		year1 = cal.get(Calendar.YEAR);
		long date1 = cal.getTime().getTime();
		cal.setTimeInMillis(endDate.getTime());
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
		int year2 = cal.get(Calendar.YEAR);
		long date2 = cal.getTime().getTime();
		long days = 1;

		// The branch keeps days non-negative whichever end is earlier; 86,400,000 ms per day fits
		// in an int and is widened for the long division.
		if ( date1 > date2 )
		{
			days = ( date1 - date2 ) / (1000*60*60*24);
		}
		else
		{
			days = ( date2 - date1 ) / (1000*60*60*24);
		}

				// The test uses year2 - year1, so an end in an earlier year never triggers it, and
				// ends exactly 2 years apart still go on to the day tests.
				if ((year2-year1) > 2)
				{
						return notSupported;
				}
				else if ( days > aYear)
				{
						return monthlyAverage;
				}
				else if (days > aMonth )
				{
						return weeklyAverage;
				}
				else if (days > aDay)
				{
						return dailyAverage;
				}
				return hourlyAverage;
	}


	/**
	 * Creates this year's daily tables and this month's tables from the cached names, synchronized
	 * with the midnight job; init(true) has to have filled the cache first.
	 */
	public synchronized void createAllIPSLATables()
	{
            createDailyTables();
            createMonthlyTables();
	}

        /**
         * Creates this month's table for each family; the bare base name serves as the lookup key
         * and also selects the column layout in createDynamicTable.
         */
        private void createMonthlyTables(){
                String initiatorTableName=getinitiatorTable();
		String systemINTFTableName = getSystemINTFTable();
		String systemCPUTableName = getSystemCPUTable();
		String systemMEMORYTableName = getSystemMEMORYTable();
		String perfmonTCPTableName = getPerfMonTCPTable();
		String perfmonRTPTableName = getPerfMonRTPTable();
		createDynamicTable(initiatorTableName,"InitiatorMetrics");
		createDynamicTable(systemINTFTableName,"SystemINTFMetrics");
		createDynamicTable(systemCPUTableName,"SystemCPUMetrics");
		createDynamicTable(systemMEMORYTableName,"SystemMEMORYMetrics");
		createDynamicTable(perfmonTCPTableName,"PerfMonTCPMetrics");
		createDynamicTable(perfmonRTPTableName,"PerfMonRTPMetrics");
        }

        /**
         * Creates this year's daily table for each family. The lookup names carry _Daily so their
         * meta rows stay separate from the monthly ones, while createDynamicTable matches the base
         * name inside them and so gives a daily table the same columns as a monthly one.
         */
        private void createDailyTables()
	{
                String initiatorDailyTableName = getinitiatorDailyTable();
		String systemINTFDailyTableName = getSystemINTFDailyTable();
		String systemCPUDailyTableName = getSystemCPUDailyTable();
		String systemMEMORYDailyName = getSystemMEMORYDailyTable();
		String perfmonTCPDailyName = getPerfMonTCPDailyTable();
		String perfmonRTPDailyName = getPerfMonRTPDailyTable();
                createDynamicTable(initiatorDailyTableName,"InitiatorMetrics_Daily");
		createDynamicTable(systemINTFDailyTableName,"SystemINTFMetrics_Daily");
		createDynamicTable(systemCPUDailyTableName,"SystemCPUMetrics_Daily");
		createDynamicTable(systemMEMORYDailyName,"SystemMEMORYMetrics_Daily");
		createDynamicTable(perfmonTCPDailyName,"PerfMonTCPMetrics_Daily");
		createDynamicTable(perfmonRTPDailyName,"PerfMonRTPMetrics_Daily");
	}

	/**
	 * Creates newTable by copying the definition registered for lookUpTable into the netflow
	 * schema through the persistence API, and converts it to MyISAM on MySQL. An 'already exists'
	 * failure is logged at FINER, and the meta rows are rotated afterwards whatever the outcome.
	 */
	private void createDynamicTable1(String newTable,String lookUpTable){
		try {
			TableDefinition tabDef = DynamicTableHandlerExtn.getInstance().copyTableDefinition(lookUpTable,newTable);
			DataAccess.createTable("netflow",tabDef);
			boolean isMySQL=System.getProperty("dbType").equalsIgnoreCase("MYSQL");
			if(isMySQL)
			    changeTableEngine(newTable);
		}
		catch (Exception ex) {
                    if((ex.getMessage().toLowerCase().indexOf("already exists"))!=-1)
                            nfLogger.log(Level.FINER,"WARNING :Already table exists :: {0}" , newTable);
                    else
                            ex.printStackTrace();
		}
		updateMetaTable(newTable,lookUpTable);
	}

	/**
	 * Creates newTable with raw SQL on its own connection, then rotates the family's meta rows.
	 * The layout comes from the first base name found in lookUpTable; MySQL gets the MyISAM DDL
	 * and every other database the ForMssql DDL, which carries an IF NOT EXISTS guard only when
	 * dbType is mssql.
	 */
	private void createDynamicTable(String newTable,String lookUpTable)
	{
            Connection con = null;
               Statement stmt = null;
		try{
                    RelationalAPI rapi=RelationalAPI.getInstance();
                    con= rapi.getConnection();
                    stmt = con.createStatement();
                    boolean isMySQL=System.getProperty("dbType").equalsIgnoreCase("MYSQL");
                    String createTblQuery="";
                    if(lookUpTable.indexOf("InitiatorMetrics")!=-1){
                        if(isMySQL){
                            createTblQuery=getCreateinitiatorTableQuery(newTable);
                        }
                        else{
                            createTblQuery=getCreateinitiatorTableQueryForMssql(newTable);
                        }
                    }else if(lookUpTable.indexOf("SystemINTFMetrics")!=-1){
                        if(isMySQL){
                            createTblQuery=getCreatesystemINTFTableQuery(newTable);
                        }
                        else{
                            createTblQuery=getCreatesystemINTFTableQueryForMssql(newTable);
                        }
                    }else if(lookUpTable.indexOf("SystemCPUMetrics")!=-1){
                         if(isMySQL){
                            createTblQuery=getCreatesystemCPUTableQuery(newTable);
                        }
                        else{
                            createTblQuery=getCreatesystemCPUTableQueryForMssql(newTable);
                        }
                    }else if(lookUpTable.indexOf("SystemMEMORYMetrics")!=-1){
                         if(isMySQL){
                            createTblQuery=getCreatesystemMEMORYTableQuery(newTable);
                        }
                        else{
                            createTblQuery=getCreatesystemMEMORYTableQueryForMssql(newTable);
                        }
                    }
                    else if(lookUpTable.indexOf("PerfMonTCPMetrics")!=-1){
                         if(isMySQL){
                            createTblQuery=getCreateperfmonTCPTableQuery(newTable);
                        }
                        else{
                            createTblQuery=getCreateperfmonTCPTableQueryForMssql(newTable);
                        }
                    }
                    else if(lookUpTable.indexOf("PerfMonRTPMetrics")!=-1){
                         if(isMySQL){
                            createTblQuery=getCreateperfmonRTPTableQuery(newTable);
                        }
                        else{
                            createTblQuery=getCreateperfmonRTPTableQueryForMssql(newTable);
                        }
                    }


                    nfLogger.log(Level.INFO,"Create Table Query{0}",createTblQuery);
                    // For SQL Server the guard turns an existing table into a no-op; on MySQL and
                    // PostgreSQL an existing table raises an error that is handled below.
                    stmt.executeUpdate(createTblQuery);
		}
		catch (Exception ex) {
                    // A message containing 'already exists' means the table was made earlier and
                    // is logged at FINER only; other failures print their trace.
                    if((ex.getMessage().toLowerCase().indexOf("already exists"))!=-1)
                            nfLogger.log(Level.FINER,"WARNING :Already table exists :: {0}" , newTable);
                    else
                            ex.printStackTrace();
		}finally{
                    // Statement is closed before connection, each checked for null since either
                    // may not have been obtained before the try failed.
                    try{
                        if(stmt!=null)stmt.close();
                        if(con!=null)con.close();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
		// Runs outside the try, so the meta rows are rotated whether or not the CREATE succeeded.
		updateMetaTable(newTable,lookUpTable);
	}



	/**
	 * Rotates the meta rows for a lookup name: the open row (ENDTIME -1) is closed and a row for
	 * tableName is added, or with no open row only the new row is added. The open row is closed
	 * even when it already names tableName, so repeated calls leave one open row and a growing set
	 * of closed ones.
	 */
	private void updateMetaTable(String tableName,String lookUpTableName)
	{
		try{
			DataObject ipslaDO =  DataAccess.get("MediaTrace_MetaTable",new Criteria(new Column("MediaTrace_MetaTable","LOOKUPTABLENAME"),new String(lookUpTableName),0).and(new Criteria(new Column("MediaTrace_MetaTable","ENDTIME"),new Long(-1),0)));
			if(!ipslaDO.isEmpty())
			{
				// If several rows are open, only the first one's archive name is used.
				String oldTableName = ipslaDO.getFirstValue("MediaTrace_MetaTable","ARCHIVETABLENAME").toString();
				updateMetaTableAndAddRow(tableName,oldTableName,lookUpTableName);
			}
			else
			{
				addNewRowinMetaTable(tableName,lookUpTableName);
			}
		}
		catch (Exception ex){
                    ex.printStackTrace();
		}
	}

	/**
	 * Closes by archive name: every row whose ARCHIVETABLENAME equals oldTableName gets ENDTIME
	 * set to now, not only the open one. The new row is added only if that update does not throw.
	 */
	private void updateMetaTableAndAddRow(String newTableName,String oldTableName,String lookupTableName){
            
		try{
                    UpdateQuery ipslaUpdate = new UpdateQueryImpl("MediaTrace_MetaTable");
                    ipslaUpdate.setUpdateColumn("ENDTIME",new Long(System.currentTimeMillis()));
                    Criteria updCriteria = new Criteria(new Column("MediaTrace_MetaTable","ARCHIVETABLENAME"),oldTableName,0);
                    ipslaUpdate.setCriteria(updCriteria);
                    DataAccess.update(ipslaUpdate);
                    addNewRowinMetaTable(newTableName,lookupTableName);
		}catch(Exception ex){
                    ex.printStackTrace();
		}
	}

	/**
	 * Writes the open row for tableName: FROMTIME is now in epoch milliseconds, ENDTIME -1 is the
	 * open marker the other meta methods search for, and BUILDNUMBER is the value read at
	 * start-up. On failure the trace is printed and no row is written.
	 */
	private void addNewRowinMetaTable(String tableName,String lookupTableName){
		try{
                    DataObject toWrite = new WritableDataObject();
                    Row ipslaRow = new Row("MediaTrace_MetaTable");
                    ipslaRow.set("ARCHIVETABLENAME" , tableName);
                    ipslaRow.set("LOOKUPTABLENAME" , lookupTableName);
                    ipslaRow.set("FROMTIME" , new Long(System.currentTimeMillis()));
                    ipslaRow.set("ENDTIME" , new Long(-1));
                    ipslaRow.set("BUILDNUMBER" , buildNumber);
                    toWrite.addRow(ipslaRow);
                    DataAccess.add(toWrite);
		}catch(Exception ex){
                    ex.printStackTrace();
		}
	}




	/**
	 * Converts an existing MySQL table to the MyISAM engine on a separate pooled connection;
	 * failures are printed, and both handles are closed in finally.
	 */
	private void changeTableEngine(String tableName){
                String query = "alter table "+tableName+" engine=MyISAM;";
                Connection conn=null;
		PreparedStatement ps =null;
		try{
			conn=RelationalAPI.getInstance().getConnection();
			ps=conn.prepareStatement(query);
			ps.executeUpdate();

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
                            if(ps!=null)ps.close();
                            if(conn!=null)conn.close();
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
		}


	}
	/**
	 * Builds one INSERT ... SELECT per family that rolls the raw rows with COLLECTIONTIME in
	 * [startTime, endTime) up to one row per group per day, then hands each to populateDailyTables
	 * to substitute the $dailyTable and $metaTable placeholders. Both timestamps are embedded as
	 * quoted literals in Timestamp.toString form.
	 */
	public void updateDailyTables(Timestamp startTime,Timestamp endTime){
                String dateFormat="";
                // These comparisons are exact and case-sensitive on the cached dbType: only mysql
                // and mssql select their own day expression, and every other value gets the
                // PostgreSQL one.
                if (dbType.equals("mysql")){
                    dateFormat = mysqldateFormat("COLLECTIONTIME",DATE);
                }else if(dbType.equals("mssql")){
                    dateFormat = mssqldateFormat("COLLECTIONTIME",DATE);
                }else{
                    dateFormat = postgresdateFormat("COLLECTIONTIME",DATE);
                }
                // Initiator rows are grouped by SID, STATE and day: the hop counts keep the day's
                // maximum and the three report counters are summed.
                String initiatorQry ="insert into $dailyTable"+
			" (SID,HOPS_RESPONDED,HOPS_INPATH,STATE,COLLECTIONTIME,VALIDREPORT,ERRORREPORT,NODATA)"+
			" ( select SID,MAX(HOPS_RESPONDED),MAX(HOPS_INPATH),STATE,"+dateFormat+",SUM(VALIDREPORT),SUM(ERRORREPORT),SUM(NODATA) from $metaTable"+
			" where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $metaTable.SID,$metaTable.STATE,"+dateFormat+");";
                // NULLIF(x,-1) turns each -1 reading into NULL so SUM and AVG skip it, and a day
                // whose readings are all -1 sums to NULL, which the nullable counter columns
                // accept. The day expression appears in both the select list and GROUP BY, so each
                // group covers one day.
                String systemINTFQry ="insert into $dailyTable"+
			" (SID,HOPNUMBER,TTL,HOPNAME,COLLECTIONTIME,COLLECTIONSTATUS,INGRESS_INTF,EGRESS_INTF,OCT_IN_INGRESS,OCT_OUT_EGRESS,PKT_RCV_ERR_INGRESS,PKT_ERR_EGRESS,PKT_DIS_INGRESS,PKT_DIS_EGRESS,ERRINLIMIT,ERROUTLIMIT,DISINLIMIT,DISOUTLIMIT)"+
			" ( select SID,HOPNUMBER,TTL,HOPNAME,"+dateFormat+",SUM(COLLECTIONSTATUS),INGRESS_INTF,EGRESS_INTF,SUM(NULLIF(OCT_IN_INGRESS,-1)),SUM(NULLIF(OCT_OUT_EGRESS,-1)),SUM(NULLIF(PKT_RCV_ERR_INGRESS,-1)),SUM(NULLIF(PKT_ERR_EGRESS,-1)),SUM(NULLIF(PKT_DIS_INGRESS,-1)),SUM(NULLIF(PKT_DIS_EGRESS,-1)),SUM(ERRINLIMIT),SUM(ERROUTLIMIT),SUM(DISINLIMIT),SUM(DISOUTLIMIT) from $metaTable"+
			" where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $metaTable.SID,$metaTable.HOPNAME,$metaTable.TTL,$metaTable.HOPNUMBER,$metaTable.INGRESS_INTF,$metaTable.EGRESS_INTF,"+dateFormat+");";
                // Example of the NULLIF averaging: CPU_UTIL readings 40, -1 and 60 give AVG 50
                // rather than 33.
                String systemCPUQry ="insert into $dailyTable"+
			" (SID,HOPNUMBER,TTL,HOPNAME,COLLECTIONTIME,COLLECTIONSTATUS,INGRESS_INTF,EGRESS_INTF,CPU_UTIL,UTILLIMIT)"+
			" ( select SID,HOPNUMBER,TTL,HOPNAME,"+dateFormat+",SUM(COLLECTIONSTATUS),INGRESS_INTF,EGRESS_INTF,AVG(NULLIF(CPU_UTIL,-1)),SUM(UTILLIMIT) from $metaTable"+
			" where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $metaTable.SID,$metaTable.HOPNAME,$metaTable.TTL,$metaTable.HOPNUMBER,$metaTable.INGRESS_INTF,$metaTable.EGRESS_INTF,"+dateFormat+");";
                // Same grouping as the CPU query, with MEM_UTIL averaged the same way.
                String systemMEMORYQry ="insert into $dailyTable"+
			" (SID,HOPNUMBER,TTL,HOPNAME,COLLECTIONTIME,COLLECTIONSTATUS,INGRESS_INTF,EGRESS_INTF,MEM_UTIL,UTILLIMIT)"+
			" ( select SID,HOPNUMBER,TTL,HOPNAME,"+dateFormat+",SUM(COLLECTIONSTATUS),INGRESS_INTF,EGRESS_INTF,AVG(NULLIF(MEM_UTIL,-1)),SUM(UTILLIMIT) from $metaTable"+
			" where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $metaTable.SID,$metaTable.HOPNAME,$metaTable.TTL,$metaTable.HOPNUMBER,$metaTable.INGRESS_INTF,$metaTable.EGRESS_INTF,"+dateFormat+");";
                // MPKT_DROP_REASON is in the grouping key, so each drop reason keeps its own daily
                // row; ROUND_TRIP is averaged while the counters are summed.
                String perfmonTCPQry ="insert into $dailyTable"+
			" (SID,HOPNUMBER,TTL,HOPNAME,COLLECTIONTIME,COLLECTIONSTATUS,INGRESS_INTF,EGRESS_INTF,STOP_EVENT,MPKT_DROP_REASON,IPPKT_DROP_COUNT,IPBYTE_COUNT,IPPKT_COUNT,MBYTE_COUNT,ROUND_TRIP,TCP_LOST_EVENT,DROPLIMIT,RTTLIMIT)"+
			" ( select SID,HOPNUMBER,TTL,HOPNAME,"+dateFormat+",SUM(COLLECTIONSTATUS),INGRESS_INTF,EGRESS_INTF,SUM(NULLIF(STOP_EVENT,-1)),MPKT_DROP_REASON,SUM(NULLIF(IPPKT_DROP_COUNT,-1)),SUM(NULLIF(IPBYTE_COUNT,-1)),SUM(NULLIF(IPPKT_COUNT,-1)),SUM(NULLIF(MBYTE_COUNT,-1)),AVG(NULLIF(ROUND_TRIP,-1)),SUM(NULLIF(TCP_LOST_EVENT,-1)),SUM(DROPLIMIT),SUM(RTTLIMIT) from $metaTable"+
			" where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $metaTable.SID,$metaTable.HOPNAME,$metaTable.MPKT_DROP_REASON,$metaTable.TTL,$metaTable.HOPNUMBER,$metaTable.INGRESS_INTF,$metaTable.EGRESS_INTF,"+dateFormat+");";
                // Jitter and loss percent are averaged, packet and byte counters summed, and the
                // drop reason is part of the key as in the TCP query.
                String perfmonRTPQry ="insert into $dailyTable"+
			" (SID,HOPNUMBER,TTL,HOPNAME,COLLECTIONTIME,COLLECTIONSTATUS,INGRESS_INTF,EGRESS_INTF,MPKT_DROP_REASON,IPPKT_DROP_COUNT,IPBYTE_COUNT,IPPKT_COUNT,MBYTE_COUNT,MPKT_COUNT,RTPJITTERAVG,RTP_PKT_LOST,RTP_LOSS_PERCENT,JITTERLIMIT,RTPPKTLOSTLIMIT)"+
			" ( select SID,HOPNUMBER,TTL,HOPNAME,"+dateFormat+",SUM(COLLECTIONSTATUS),INGRESS_INTF,EGRESS_INTF,MPKT_DROP_REASON,SUM(NULLIF(IPPKT_DROP_COUNT,-1)),SUM(NULLIF(IPBYTE_COUNT,-1)),SUM(NULLIF(IPPKT_COUNT,-1)),SUM(NULLIF(MBYTE_COUNT,-1)),SUM(NULLIF(MPKT_COUNT,-1)),AVG(NULLIF(RTPJITTERAVG,-1)),SUM(NULLIF(RTP_PKT_LOST,-1)),AVG(NULLIF(RTP_LOSS_PERCENT,-1)),SUM(JITTERLIMIT),SUM(RTPPKTLOSTLIMIT) from $metaTable"+
			" where COLLECTIONTIME >= '"+startTime+"' and COLLECTIONTIME < '"+endTime+"' group by $metaTable.SID,$metaTable.HOPNAME,$metaTable.MPKT_DROP_REASON ,$metaTable.TTL,$metaTable.HOPNUMBER,$metaTable.INGRESS_INTF,$metaTable.EGRESS_INTF, "+dateFormat+");";
                // The families run one after another, and a failure in one is caught inside
                // populateDailyTables, so the rest are still rolled up.
                populateDailyTables(initiatorTableStr,initiatorQry);
		populateDailyTables(systemINTFTableStr,systemINTFQry);
		populateDailyTables(systemCPUTableStr,systemCPUQry);
		populateDailyTables(systemMEMORYTableStr,systemMEMORYQry);
		populateDailyTables(perfmonTCPTableStr,perfmonTCPQry);
		populateDailyTables(perfmonRTPTableStr,perfmonRTPQry);
                // The logged texts still hold the $dailyTable and $metaTable placeholders, since
                // substitution happens inside populateDailyTables.
                nfLogger.log(Level.INFO,"Update daily initiatorQry{0}",initiatorQry);
                nfLogger.log(Level.INFO,"Update daily systemINTFQry{0}",systemINTFQry);
                nfLogger.log(Level.INFO,"Update daily systemCPUQry{0}",systemCPUQry);
                nfLogger.log(Level.INFO,"Update daily systemMEMORYQry{0}",systemMEMORYQry);
                nfLogger.log(Level.INFO,"Update daily perfmonTCPQry{0}",perfmonTCPQry);
                nfLogger.log(Level.INFO,"Update daily perfmonRTPQry{0}",perfmonRTPQry);
	}

	/**
	 * Fills one family's daily table from yesterday's monthly table, with both names taken from
	 * the current clock minus one day rather than from the query's time window. Example: run on
	 * day 1 of month 4 of year Y, it reads Base_3_Y into Base_Daily_Y; on the first day of a year
	 * it reads month 12 into the previous year's daily table. The insert runs only if the monthly
	 * table returns a row.
	 */
	public void populateDailyTables(String tableName,String qry){
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH,(-1));
		int month = now.get(Calendar.MONTH)+1;
		int year = now.get(Calendar.YEAR);
		String dailyTable= tableName+"_Daily_"+year;
		String metaTable= tableName+"_"+month+"_"+year;
		try{
                    String selectStatsTable = "";
                    boolean isMySQL=System.getProperty("dbType").equalsIgnoreCase("MYSQL");
                    boolean isPostgres=System.getProperty("dbType").equalsIgnoreCase("POSTGRES");
                    // MySQL and PostgreSQL take the LIMIT form; every other database gets the TOP
                    // 1 form.
                    if (isMySQL || isPostgres) {
                        selectStatsTable = getMYSQLTableEmptyCheck(metaTable);
                    } else {
                        selectStatsTable = getMSSQLTableEmptyCheck(metaTable);
                    }

                    // A missing monthly table makes this query throw, so the catch below logs it
                    // and no insert is tried.
                    List tempList= MediaTraceUtil.executeQuery(selectStatsTable);

                    if((tempList!=null)&&(!tempList.isEmpty())){
                        // The $ is escaped because replaceAll reads its first argument as a
                        // regular expression, where a bare $ matches the end of input.
                        String temp = qry.replaceAll("\\$dailyTable",dailyTable);
                        temp = temp.replaceAll("\\$metaTable",metaTable);
                        // The substituted statement runs through RelationalAPI; the logged lines
                        // in updateDailyTables do not show it.
                        RelationalAPI.getInstance().execute(temp);
                        nfLogger.log(Level.FINER,"Updating Daily Table");
                    }
		}catch(Exception e){
                    nfLogger.log(Level.FINER," Error In Updating Daily Table");
                    e.printStackTrace();
		}
	}


    /**
     * Returns the MySQL expression for a time column: DATE (0) formats it as year-month-day, so
     * grouping by it merges a day's rows, and NUMERIC_MONTH (1) gives the month alone. Any other
     * pattern returns an empty string.
     */
    public String mysqldateFormat(String timeColumn, int pattern) {
        String format = "";
        switch (pattern) {
            case 0:
                format = "DATE_FORMAT(" + timeColumn + ",'%Y-%m-%d')";
                break;
            case 1:
                format = "DATE_FORMAT(" + timeColumn + ",'%m')";
                break;
        }
        return format;
    }

    /**
     * SQL Server counterpart: DATE converts the column to char(20) with style 111 and
     * NUMERIC_MONTH uses DATEPART for the month; other patterns give an empty string.
     */
    public String mssqldateFormat(String timeColumn, int pattern) {
        String format = "";
        switch (pattern) {
            case 0:
                format = "convert(char(20)," + timeColumn + ",111)";
                break;
            case 1:
                format = "DATEPART(month," + timeColumn + ")";
                break;
        }
        return format;
    }
    
     /**
      * PostgreSQL counterpart: DATE renders the column as YYYY-MM-DD with to_char and casts it
      * back to timestamp, which yields midnight of that day; other patterns give an empty string.
      */
     public String postgresdateFormat(String timeColumn, int pattern) {
        String format = "";
        switch (pattern) {
            case 0:
                format = "to_char(" + timeColumn + ",text 'YYYY-MM-DD')::timestamp";
                break;
            case 1:
                format = "to_char(" + timeColumn + ",text 'MM')::timestamp";
                break;
        }
        return format;
    }
 
    
    
    
        /**
         * Probe queries that fetch at most one row, since populateDailyTables only needs to know
         * whether the table has any.
         */
        public String getMYSQLTableEmptyCheck(String tableName){
            return "select * from "+tableName+" limit 1;";
        }
        public String getMSSQLTableEmptyCheck(String tableName){
            return "select top 1 * from "+tableName+";";
        }
        /**
         * MySQL layout of the InitiatorMetrics tables, created as MyISAM with DELAY_KEY_WRITE and
         * without IF NOT EXISTS, so an existing table makes it fail. COLLECTIONTIME sits between
         * STATE and the counters here; the rollup INSERT names its columns, so that order does not
         * affect it.
         */
        public String getCreateinitiatorTableQuery(String tableName){
            String qry="";
            qry = " CREATE TABLE "+tableName+" ("+
                                     "SID integer  NOT NULL,"+
                                     "HOPS_RESPONDED integer NOT NULL,"+
                                     "HOPS_INPATH integer NOT NULL,"+
                                    "STATE  VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONTIME TIMESTAMP NOT NULL,"+
                                    "VALIDREPORT integer NOT NULL,"+
                                     "ERRORREPORT integer NOT NULL,"+
                                    "NODATA integer NOT NULL)"+
                                 " TYPE = MyISAM DELAY_KEY_WRITE = 1;";
            return qry;
        }

    /**
     * MySQL MERGE table over the two years' daily tables. MERGE needs the underlying MyISAM tables
     * to have matching columns, so this list has to stay in step with
     * getCreateinitiatorTableQuery; INSERT_METHOD=LAST sends inserts to the year2 table.
     */
    public static String getCreateTempinitiatorTableQuery(String tableName, int year1, int year2) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + year1 + "_yearly (" +
                "SID integer  NOT NULL," +
                "HOPS_RESPONDED integer NOT NULL," +
                "HOPS_INPATH integer NOT NULL," +
                "STATE  VARCHAR(75) NOT NULL," +
                "COLLECTIONTIME TIMESTAMP NOT NULL," +
                "VALIDREPORT integer NOT NULL," +
                "ERRORREPORT integer NOT NULL," +
                "NODATA integer NOT NULL)" +
                "INSERT_METHOD=LAST TYPE=MERGE UNION=(" + "" + tableName + "_Daily_" + year1 + "," + tableName + "_Daily_" + year2 + ")";
        return qry;
    }
 /**
  * Non-MySQL layout of InitiatorMetrics: COLLECTIONTIME uses timeType, and on SQL Server
  * getExistsQuery prefixes a guard so the CREATE runs only when no such table exists.
  */
 public String getCreateinitiatorTableQueryForMssql(String tableName){
            String qry="";
            qry =getExistsQuery(tableName)+" CREATE TABLE "+tableName+" ("+
                                     "SID integer  NOT NULL,"+
                                     "HOPS_RESPONDED integer NOT NULL,"+
                                     "HOPS_INPATH integer NOT NULL,"+
                                    "STATE  VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONTIME "+timeType+" NOT NULL,"+
                                    "VALIDREPORT integer NOT NULL,"+
                                     "ERRORREPORT integer NOT NULL,"+
                                    "NODATA integer NOT NULL)" ;
            return qry;
        }

           /**
            * Has a side effect: it drops an existing view named Base<year1>_yearly at once through
            * sysobjects, then returns CREATE VIEW text that stacks both years' daily tables with
            * UNION ALL, keeping duplicate rows.
            */
           public static String getCreateTempTableQueryForMssql(String tableName, int year1, int year2) {
        StringBuilder createTbl = new StringBuilder();
        String dropQuery = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + tableName + year1 + "_yearly"+"' AND type = 'V') DROP VIEW " + tableName + year1 + "_yearly";
        MediaTraceUtil.getInstance().executeUpdate(dropQuery);
        createTbl.append(" CREATE VIEW " + tableName + year1 + "_yearly AS ");
        createTbl.append(" SELECT * FROM " + tableName + "_Daily_" + year1 + " UNION ALL SELECT * FROM " + tableName + "_Daily_" + year2 + "");
        return createTbl.toString();

    }

        /**
         * MySQL layout shared by the SystemINTFMetrics monthly and daily tables; counters are
         * nullable BIGINT and the LIMIT columns default to 0, matching what the daily rollup
         * writes.
         */
        public String getCreatesystemINTFTableQuery(String tableName){
            String qry="";
            qry = " CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "OCT_IN_INGRESS BIGINT DEFAULT NULL,"+
                                    "OCT_OUT_EGRESS BIGINT DEFAULT NULL,"+
                                    "PKT_RCV_ERR_INGRESS  BIGINT DEFAULT NULL,"+
                                    "PKT_ERR_EGRESS BIGINT DEFAULT NULL,"+
                                    "PKT_DIS_INGRESS BIGINT DEFAULT NULL,"+
                                    "PKT_DIS_EGRESS BIGINT DEFAULT NULL,"+
                                    "ERRINLIMIT INT DEFAULT 0,"+
                                    "ERROUTLIMIT INT DEFAULT 0,"+
                                    "DISINLIMIT INT DEFAULT 0,"+
                                    "DISOUTLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME TIMESTAMP NOT NULL)"+
                                    "TYPE =MyISAM DELAY_KEY_WRITE=1";
            return qry;
        }

    /**
     * MERGE counterpart of getCreatesystemINTFTableQuery; its columns have to match the two daily
     * tables it unites.
     */
    public static String getCreateTempsystemINTFTableQuery(String tableName, int year1, int year2) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + year1 + "_yearly (" +
                "SID integer NOT NULL," +
                "HOPNUMBER integer NOT NULL," +
                "TTL integer NOT NULL," +
                "HOPNAME VARCHAR(75) NOT NULL," +
                "COLLECTIONSTATUS BIGINT NOT NULL," +
                "INGRESS_INTF  VARCHAR(75) NOT NULL," +
                "EGRESS_INTF VARCHAR(75) NOT NULL," +
                "OCT_IN_INGRESS BIGINT DEFAULT NULL," +
                "OCT_OUT_EGRESS BIGINT DEFAULT NULL," +
                "PKT_RCV_ERR_INGRESS  BIGINT DEFAULT NULL," +
                "PKT_ERR_EGRESS BIGINT DEFAULT NULL," +
                "PKT_DIS_INGRESS BIGINT DEFAULT NULL," +
                "PKT_DIS_EGRESS BIGINT DEFAULT NULL," +
                "ERRINLIMIT INT DEFAULT 0," +
                "ERROUTLIMIT INT DEFAULT 0," +
                "DISINLIMIT INT DEFAULT 0," +
                "DISOUTLIMIT INT DEFAULT 0," +
                "COLLECTIONTIME TIMESTAMP NOT NULL)" +
                "INSERT_METHOD=LAST TYPE=MERGE UNION=(" + "" + tableName + "_Daily_" + year1 + "," + tableName + "_Daily_" + year2 + ")";
        return qry;
    }


 /**
  * Non-MySQL SystemINTFMetrics layout, using timeType for COLLECTIONTIME and the SQL Server guard
  * from getExistsQuery.
  */
 public  String getCreatesystemINTFTableQueryForMssql(String tableName){
            String qry="";
            qry =getExistsQuery(tableName)+" CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "OCT_IN_INGRESS BIGINT DEFAULT NULL,"+
                                    "OCT_OUT_EGRESS BIGINT DEFAULT NULL,"+
                                    "PKT_RCV_ERR_INGRESS  BIGINT DEFAULT NULL,"+
                                    "PKT_ERR_EGRESS BIGINT DEFAULT NULL,"+
                                    "PKT_DIS_INGRESS BIGINT DEFAULT NULL,"+
                                    "PKT_DIS_EGRESS BIGINT DEFAULT NULL,"+
                                    "ERRINLIMIT INT DEFAULT 0,"+
                                    "ERROUTLIMIT INT DEFAULT 0,"+
                                    "DISINLIMIT INT DEFAULT 0,"+
                                    "DISOUTLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME "+timeType+" NOT NULL)";
            return qry;
        }


  /**
   * MySQL layout for SystemCPUMetrics; CPU_UTIL is BIGINT, so the fractional part of the daily AVG
   * is not kept when it is inserted.
   */
  public       String getCreatesystemCPUTableQuery(String tableName){
            String qry="";
            qry = " CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "CPU_UTIL BIGINT DEFAULT NULL,"+
                                    "UTILLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME TIMESTAMP NOT NULL)"+
                                    "TYPE =MyISAM DELAY_KEY_WRITE=1";
            return qry;
        }

    /**
     * MERGE counterpart for SystemCPUMetrics over the daily tables of year1 and year2.
     */
    public static String getCreateTempsystemCPUTableQuery(String tableName, int year1, int year2) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + year1 + "_yearly (" +
                "SID integer NOT NULL," +
                "HOPNUMBER integer NOT NULL," +
                "TTL integer NOT NULL," +
                "HOPNAME VARCHAR(75) NOT NULL," +
                "COLLECTIONSTATUS BIGINT NOT NULL," +
                "INGRESS_INTF  VARCHAR(75) NOT NULL," +
                "EGRESS_INTF VARCHAR(75) NOT NULL," +
                "CPU_UTIL BIGINT DEFAULT NULL," +
                "UTILLIMIT INT DEFAULT 0," +
                "COLLECTIONTIME TIMESTAMP NOT NULL)" +
                "INSERT_METHOD=LAST TYPE=MERGE UNION=(" + "" + tableName + "_Daily_" + year1 + "," + tableName + "_Daily_" + year2 + ")";
        return qry;
    }
 /**
  * Non-MySQL SystemCPUMetrics layout, with timeType and the SQL Server guard.
  */
 public   String getCreatesystemCPUTableQueryForMssql(String tableName){
            String qry="";
            qry =getExistsQuery(tableName)+" CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "CPU_UTIL BIGINT DEFAULT NULL,"+
                                    "UTILLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME "+timeType+" NOT NULL)";
            return qry;
        }

        /**
         * MySQL layout for SystemMEMORYMetrics, the same shape as the CPU layout with MEM_UTIL in
         * place of CPU_UTIL.
         */
        public String getCreatesystemMEMORYTableQuery(String tableName){
            String qry="";
            qry = " CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "MEM_UTIL BIGINT DEFAULT NULL,"+
                                    "UTILLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME TIMESTAMP NOT NULL)"+
                                    "TYPE =MyISAM DELAY_KEY_WRITE=1";
            return qry;
        }

  /**
   * MERGE counterpart for SystemMEMORYMetrics over the daily tables of year1 and year2.
   */
  public static String getCreateTempsystemMEMORYTableQuery(String tableName, int year1, int year2) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + year1 + "_yearly (" +
                "SID integer NOT NULL," +
                "HOPNUMBER integer NOT NULL," +
                "TTL integer NOT NULL," +
                "HOPNAME VARCHAR(75) NOT NULL," +
                "COLLECTIONSTATUS BIGINT NOT NULL," +
                "INGRESS_INTF  VARCHAR(75) NOT NULL," +
                "EGRESS_INTF VARCHAR(75) NOT NULL," +
                "MEM_UTIL BIGINT DEFAULT NULL," +
                "UTILLIMIT INT DEFAULT 0," +
                "COLLECTIONTIME TIMESTAMP NOT NULL)" +
                "INSERT_METHOD=LAST TYPE=MERGE UNION=(" + "" + tableName + "_Daily_" + year1 + "," + tableName + "_Daily_" + year2 + ")";
        return qry;
    }

 /**
  * Non-MySQL SystemMEMORYMetrics layout, with timeType and the SQL Server guard.
  */
 public        String getCreatesystemMEMORYTableQueryForMssql(String tableName){
            String qry="";
            qry =getExistsQuery(tableName)+" CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "MEM_UTIL BIGINT DEFAULT NULL,"+
                                    "UTILLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME "+timeType+" NOT NULL)";
            return qry;
        }


 /**
  * MySQL layout for PerfMonTCPMetrics; MPKT_DROP_REASON is a nullable VARCHAR and also part of the
  * daily grouping key.
  */
 public   String getCreateperfmonTCPTableQuery(String tableName){
            String qry="";
            qry = " CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "STOP_EVENT BIGINT DEFAULT NULL,"+
                                    "MPKT_DROP_REASON VARCHAR(75) DEFAULT NULL,"+
                                    "IPPKT_DROP_COUNT  BIGINT DEFAULT NULL,"+
                                    "IPBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "IPPKT_COUNT BIGINT DEFAULT NULL,"+
                                    "MBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "ROUND_TRIP BIGINT DEFAULT NULL,"+
                                    "TCP_LOST_EVENT BIGINT DEFAULT NULL,"+
                                    "DROPLIMIT INT DEFAULT 0,"+
                                    "RTTLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME TIMESTAMP NOT NULL)"+
                                    "TYPE =MyISAM DELAY_KEY_WRITE=1";
        return qry;
        }

    /**
     * MERGE counterpart for PerfMonTCPMetrics over the daily tables of year1 and year2.
     */
    public static String getCreateTempperfmonTCPTableQuery(String tableName, int year1, int year2) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + year1 + "_yearly (" +
                "SID integer NOT NULL," +
                "HOPNUMBER integer NOT NULL," +
                "TTL integer NOT NULL," +
                "HOPNAME VARCHAR(75) NOT NULL," +
                "COLLECTIONSTATUS BIGINT NOT NULL," +
                "INGRESS_INTF  VARCHAR(75) NOT NULL," +
                "EGRESS_INTF VARCHAR(75) NOT NULL," +
                "STOP_EVENT BIGINT DEFAULT NULL," +
                "MPKT_DROP_REASON VARCHAR(75) DEFAULT NULL," +
                "IPPKT_DROP_COUNT  BIGINT DEFAULT NULL," +
                "IPBYTE_COUNT BIGINT DEFAULT NULL," +
                "IPPKT_COUNT BIGINT DEFAULT NULL," +
                "MBYTE_COUNT BIGINT DEFAULT NULL," +
                "ROUND_TRIP DOUBLE DEFAULT NULL," +
                "TCP_LOST_EVENT BIGINT DEFAULT NULL," +
                "DROPLIMIT INT DEFAULT 0," +
                "RTTLIMIT INT DEFAULT 0," +
                "COLLECTIONTIME TIMESTAMP NOT NULL)" +
                "INSERT_METHOD=LAST TYPE=MERGE UNION=(" + "" + tableName + "_Daily_" + year1 + "," + tableName + "_Daily_" + year2 + ")";
        return qry;
    }

 /**
  * Non-MySQL PerfMonTCPMetrics layout, with timeType and the SQL Server guard.
  */
 public   String getCreateperfmonTCPTableQueryForMssql(String tableName){
            String qry="";
            qry =getExistsQuery(tableName)+" CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "STOP_EVENT BIGINT DEFAULT NULL,"+
                                    "MPKT_DROP_REASON VARCHAR(75) DEFAULT NULL,"+
                                    "IPPKT_DROP_COUNT  BIGINT DEFAULT NULL,"+
                                    "IPBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "IPPKT_COUNT BIGINT DEFAULT NULL,"+
                                    "MBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "ROUND_TRIP BIGINT DEFAULT NULL,"+
                                    "TCP_LOST_EVENT BIGINT DEFAULT NULL,"+
                                    "DROPLIMIT INT DEFAULT 0,"+
                                    "RTTLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME "+timeType+"  NOT NULL)";
        return qry;
        }

  /**
   * MySQL layout for PerfMonRTPMetrics, which adds MPKT_COUNT and the RTP jitter and loss columns
   * to the TCP-style counters.
   */
  public  String getCreateperfmonRTPTableQuery(String tableName){
            String qry="";
            qry = " CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "STOP_EVENT BIGINT DEFAULT NULL,"+
                                    "MPKT_DROP_REASON VARCHAR(75) DEFAULT NULL,"+
                                    "IPPKT_DROP_COUNT  BIGINT DEFAULT NULL,"+
                                    "IPBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "IPPKT_COUNT BIGINT DEFAULT NULL,"+
                                    "MBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "MPKT_COUNT BIGINT DEFAULT NULL,"+
                                    "RTPJITTERAVG BIGINT DEFAULT NULL,"+
                                    "RTP_PKT_LOST BIGINT DEFAULT NULL,"+
                                    "RTP_LOSS_PERCENT BIGINT DEFAULT NULL,"+
                                    "JITTERLIMIT INT DEFAULT 0,"+
                                    "RTPPKTLOSTLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME TIMESTAMP NOT NULL)"+
        "TYPE =MyISAM DELAY_KEY_WRITE=1";
        return qry;
        }

    /**
     * MERGE counterpart for PerfMonRTPMetrics over the daily tables of year1 and year2.
     */
    public static String getCreateTempperfmonRTPTableQuery(String tableName, int year1, int year2) {
        String qry = "";
        qry = " CREATE TABLE IF NOT EXISTS " + tableName + year1 + "_yearly (" +
                "SID integer NOT NULL," +
                "HOPNUMBER integer NOT NULL," +
                "TTL integer NOT NULL," +
                "HOPNAME VARCHAR(75) NOT NULL," +
                "COLLECTIONSTATUS BIGINT NOT NULL," +
                "INGRESS_INTF  VARCHAR(75) NOT NULL," +
                "EGRESS_INTF VARCHAR(75) NOT NULL," +
                "STOP_EVENT BIGINT DEFAULT NULL," +
                "MPKT_DROP_REASON VARCHAR(75) DEFAULT NULL," +
                "IPPKT_DROP_COUNT  BIGINT DEFAULT NULL," +
                "IPBYTE_COUNT BIGINT DEFAULT NULL," +
                "IPPKT_COUNT BIGINT DEFAULT NULL," +
                "MBYTE_COUNT BIGINT DEFAULT NULL," +
                "MPKT_COUNT BIGINT DEFAULT NULL," +
                "RTPJITTERAVG DOUBLE DEFAULT NULL," +
                "RTP_PKT_LOST BIGINT DEFAULT NULL," +
                "RTP_LOSS_PERCENT BIGINT DEFAULT NULL," +
                "JITTERLIMIT INT DEFAULT 0," +
                "RTPPKTLOSTLIMIT INT DEFAULT 0," +
                "COLLECTIONTIME TIMESTAMP NOT NULL)" +
                "INSERT_METHOD=LAST TYPE=MERGE UNION=(" + "" + tableName + "_Daily_" + year1 + "," + tableName + "_Daily_" + year2 + ")";
        return qry;
    }
  /**
   * Non-MySQL PerfMonRTPMetrics layout, with timeType and the SQL Server guard.
   */
  public  String getCreateperfmonRTPTableQueryForMssql(String tableName){
            String qry="";
            qry =getExistsQuery(tableName)+" CREATE TABLE "+tableName+" ("+
                                    "SID integer NOT NULL,"+
                                    "HOPNUMBER integer NOT NULL,"+
                                    "TTL integer NOT NULL,"+
                                    "HOPNAME VARCHAR(75) NOT NULL,"+
                                    "COLLECTIONSTATUS BIGINT NOT NULL,"+
                                    "INGRESS_INTF  VARCHAR(75) NOT NULL,"+
                                    "EGRESS_INTF VARCHAR(75) NOT NULL,"+
                                    "STOP_EVENT BIGINT DEFAULT NULL,"+
                                    "MPKT_DROP_REASON VARCHAR(75) DEFAULT NULL,"+
                                    "IPPKT_DROP_COUNT  BIGINT DEFAULT NULL,"+
                                    "IPBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "IPPKT_COUNT BIGINT DEFAULT NULL,"+
                                    "MBYTE_COUNT BIGINT DEFAULT NULL,"+
                                    "MPKT_COUNT BIGINT DEFAULT NULL,"+
                                    "RTPJITTERAVG BIGINT DEFAULT NULL,"+
                                    "RTP_PKT_LOST BIGINT DEFAULT NULL,"+
                                    "RTP_LOSS_PERCENT BIGINT DEFAULT NULL,"+
                                    "JITTERLIMIT INT DEFAULT 0,"+
                                    "RTPPKTLOSTLIMIT INT DEFAULT 0,"+
                                    "COLLECTIONTIME "+timeType+" NOT NULL)";
        return qry;
        }


      /**
       * Reads BUILD_NUMBER from conf/netflow/About.properties under the server.home directory. A
       * missing file, a missing key or a non-numeric value prints its trace and leaves -1.
       */
      public static int getBuildNumber(){
		int buildNumber=-1;
		try{
			File f = new File(System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"About.properties");
			Properties netflowBuildProp = new Properties();
			FileInputStream in = new FileInputStream(f);
			try{
				// The stream is closed in finally, so it is released even when load throws.
				netflowBuildProp.load(in);
			}finally{
				in.close();
			}
			String bNo=(String) netflowBuildProp.get("BUILD_NUMBER");
			buildNumber=Integer.parseInt(bNo);
		}catch(Exception e){
			e.printStackTrace();
		}
		return buildNumber;
	}
           /**
            * On SQL Server returns a guard that lets the following CREATE TABLE run only when
            * sysobjects has no user table of that name; for every other dbType it returns an empty
            * string, leaving a plain CREATE TABLE.
            */
           public static String getExistsQuery(String tableName) {
        String str = "";
        if (dbType.equalsIgnoreCase("mssql")) {
            str = "IF NOT EXISTS (select * from sysobjects where name='" + tableName + "' and xtype='U')";
        }
        return str;
    }
}
