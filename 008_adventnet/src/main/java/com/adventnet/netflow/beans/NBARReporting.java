/*
 * Builds per-protocol NBAR traffic reports. One report is a paged list of top protocols with a
 * total for the period. The other is a stacked time-series chart saved as a PNG for the HTTP
 * session. Both paths first ask getNbarTable for the table covering the time range; when several
 * tables overlap, it creates a TempNBAR merge table on MySQL or a UNION ALL view elsewhere, and
 * the caller drops that object after its queries run. SQL is built as strings, with interface and
 * protocol literals passed through escapeLiteral. The graph option and the traffic direction
 * decide whether byte or packet columns are summed.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;

import java.awt.Color;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StackedXYAreaRenderer;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeTableXYDataset;

public class NBARReporting
{ 
   private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");
   /**
    * Read once from a system property when the class loads and shared by all instances. It must be
    * set before any report runs, because getHandle calls endsWith on it and the string comparisons
    * below branch on its exact value.
    */
   private static String dbType = System.getProperty("dbType");
   private String localeValue1 = NetFlowUtil.Localevalue;
   /**
    * The locale is fixed from NetFlowUtil.Localevalue when each instance is created; the bundle
    * loaded from it supplies the "Time" and "Traffic" axis labels for the chart.
    */
   private Locale locale = new Locale(localeValue1);
   private ResourceBundle bundle ;
   public NBARReporting() {
	   bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);
   }


   /**
    * Runs with no hour-of-day filter: stH and edH are 0, queryFlag is false and timeZone is null.
    */
   public float getAppList(String type , long fromTime, long toTime, String index,int rows,Vector resVect,boolean getTotal, int pageCount, String graphOption)
   {	   
	   return getAppList(type , fromTime, toTime,  index, rows, resVect, getTotal,  pageCount,graphOption,0, 0, false,null);	
   }
   
   /**
    * Returns the summed traffic for the whole period, while the protocol rows for the requested
    * page are appended to resVect by getTopTenCrunch.
    */
   public float getAppList(String type , long fromTime, long toTime, String index, int rows,Vector resVect,boolean getTotal, int pageCount, String graphOption,int stH , int edH ,boolean queryFlag,String timeZone)
   {
		  return getTopTenCrunch(type, fromTime,  toTime,  index, rows, resVect, getTotal, pageCount,graphOption,stH , edH ,queryFlag,timeZone);
   }

   private ReportDetailsUtil getUtil() 
   {  
	  return ReportDetailsUtil.getInstance();
   }

	/**
	 * SQL Server and PostgreSQL share MssqlGenerateQueryHandler; MySQL and any other type use the
	 * base handler. A new handler is built on each call.
	 */
	private GenerateQueryHandler getHandle()
	{
		if (dbType.endsWith("mssql")|| dbType.endsWith("postgres")) {
			return new MssqlGenerateQueryHandler();
		} else {
			return new GenerateQueryHandler();
		}
	}

   /**
    * Runs two queries against the same table: a plain sum for the period total, then a
    * per-protocol grouped and ordered query for one page. It returns 0 when no table covers the
    * range or the sum comes back null or empty.
    */
   private float getTopTenCrunch(String type , long fromTime,long toTime,String index,int rows,Vector resVect,boolean getTotal, int pageCount, String graphOption, int stH , int edH ,boolean queryFlag,String timeZone)		
   {
	  String inOut = null;
	  long differ=fromTime-toTime;
	  float totalOctets = 0;
	   // startRow is the zero-based offset and endRow asks for one row more than the page size;
	   // for example pageCount 3 and rows 10 give offset 20 and count 11.
	   int startRow=(pageCount -1)*rows;
		int endRow=rows + 1;
		int rowsReturned = startRow + endRow;
	  // "packets" selects packet counts and any other option selects bytes. Only a type containing
	  // "Out" or "OUT" switches to the outbound column, so "out" in lower case stays inbound.
	  if(graphOption.equalsIgnoreCase("packets")){

	  inOut = " IN_PKTS_COUNT ";
	  if(type.indexOf("Out")!=-1 || type.indexOf("OUT")!=-1)
	  {
		  inOut = " OUT_PKTS_COUNT ";
	  }
	  }
	  else
	  {
		  inOut = " IN_BYTES ";
		  if(type.indexOf("Out")!=-1 || type.indexOf("OUT")!=-1)
		  {
			  inOut = " OUT_BYTES ";
		  }
	  }
	 
	// May be null. The query text is still built, but it is only executed when the name is
	// non-null.
	String tName = getNbarTable(fromTime, toTime);
	StringBuffer totQry=new StringBuffer();
	
	totQry.append("select sum("+inOut+") from ");
	totQry.append(tName);
	totQry.append(" where ");
	// An index of "-1" means all interfaces; the handler then supplies the rest of the
	// INTERFACE_ID condition in place of a single equality.
	if(!index.equals("-1"))
	{
	totQry.append("INTERFACE_ID = '");
	totQry.append(escapeLiteral(index));
	totQry.append("' and ");
	}
	else
	{
		totQry.append("INTERFACE_ID ");
		totQry.append(getHandle().getQueryForDeviceList(-1));  
		totQry.append(" and ");

	}
	totQry.append("COLLECTION_TIME between '");
	totQry.append(getUtil().getTimeStamp(fromTime));
	totQry.append("' and '");
	totQry.append(getUtil().getTimeStamp(toTime));
	totQry.append("'");

	// A start hour with no end hour is given 2400 as its end before TimeZoneUtil builds the hour
	// filter. The same check at the second query finds edH already set, so both queries get the
	// same filter.
	if(stH!=0 && edH==0)
	{
		edH=2400;
	}
	
	totQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone, NetFlowUtil.dbType));
	
    if(tName != null){
   	String tot = DBQueryUtil.getInstance().executeQueryForSingleValue(totQry.toString());
   	// The total is parsed as a float, so a very large byte sum keeps only about seven significant
   	// digits.
   	if(tot != null && !tot.equals(""))
   	 totalOctets = Float.parseFloat(tot);
   	nfLogger.finer("query for NBAR Total is "+ totQry.toString());
    }
	StringBuffer query=new StringBuffer();
	StringBuffer frmClause=new StringBuffer();
	StringBuffer whereClause=new StringBuffer();
	StringBuffer grpByClause=new StringBuffer();
	StringBuffer cntQuery=new StringBuffer();
    // On MySQL "select " is prepended here. On other databases the text begins with the priority
    // prefix, and CommonDBUtil.getSqlQryForRange builds the final ranged statement from the count
    // query, selectListClause and orderListClause.
    String selectSubClause = NetFlowUtil.highPriority;
    String selectListClause = " rowsum,PROTOCOL_NAME ";
    String orderListClause = " order by rowSum  desc ";
	
	if(dbType.equals("mysql"))
		query.append("select  ");
	query.append(selectSubClause);
	cntQuery.append(selectSubClause);
	cntQuery.append(" PROTOCOL_NAME ");
    query.append(" sum("+inOut+") as rowsum");
	query.append(" ,PROTOCOL_NAME ");

 	nfLogger.finer("tName"+tName);
	frmClause.append(" from  "+tName);
	whereClause.append(" where ");
	if(!index.equals("-1"))
	{
	whereClause.append("INTERFACE_ID = '");
	whereClause.append(escapeLiteral(index));
	whereClause.append("' and ");
	}
	else
	{
		whereClause.append("INTERFACE_ID ");
		whereClause.append(getHandle().getQueryForDeviceList(-1));  
		whereClause.append(" and");

	}
	// Rows where the chosen column is zero are excluded from the page. They add nothing to the
	// total above, so the page and the total still agree. inOut starts with a space, which
	// separates it from the "and" added just before it.
	whereClause.append(inOut);
	whereClause.append("!='0'");
	whereClause.append(" and COLLECTION_TIME between '");
	whereClause.append(getUtil().getTimeStamp(fromTime));
	whereClause.append("' and '");
	whereClause.append(getUtil().getTimeStamp(toTime));
	whereClause.append("'");
	
	
	if(stH!=0 && edH==0)
	{
		edH=2400;
	}
	
	
	whereClause.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone, NetFlowUtil.dbType));
	
    query.append(frmClause.toString());
    cntQuery.append(frmClause.toString());
  	query.append(whereClause.toString());
	cntQuery.append(whereClause.toString());
	grpByClause.append(" group by PROTOCOL_NAME ");
	query.append(grpByClause.toString());
	cntQuery.append(grpByClause.toString());
	String qry = "";
	
	if(dbType.equals("mysql"))
	{
		// MySQL pages with LIMIT offset, count, so the example above yields "limit 20 , 11".
		query.append("order by rowsum desc limit "+startRow + " , " + endRow);
	    qry = query.toString();
	}
	else
	{
		String[] queries = {cntQuery.toString(),query.toString()};
		qry = CommonDBUtil.getInstance().getSqlQryForRange(queries,
				selectListClause,orderListClause, startRow, endRow);

		}
	    if(tName != null) {
	    	// Result rows are appended to the caller's resVect.
	    	DBQueryUtil.getInstance().executeNBARQuery(qry,2,resVect);
	        nfLogger.finer("query for NBAR details is "+ query.toString());
	    }

		
		// A temporary merge object must be dropped only after both queries have run. PostgreSQL
		// and SQL Server created a view, and MySQL created a MERGE table, so the drop statement
		// matches each type.
		if(tName!=null && tName.startsWith("TempNBAR"))
		{
			String drpqry="";
			if(dbType.equals("postgres"))
		      {
		    	  drpqry="drop view if exists "+tName;

		      }
		      else if(dbType.equals("mssql"))
				{
		    	  drpqry="IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"+tName+"' AND type = 'V') drop view "+tName;

				}
			else
		      {
		    	  drpqry="drop table if exists "+tName;

		      }
			    System.out.println("The query used to drop the tempraw is "+drpqry);
				DBQueryUtil.getInstance().executeUpdate(drpqry);
				nfLogger.finer("Dropped table ="+tName);
		}
		  
		  return totalOctets;
		
    }
   

    /**
     * Selects every lookup table whose index range overlaps stime to etime, where END_INDEX -1
     * counts as open-ended, ordered by START_INDEX. It returns null when no table matches or
     * creating the temporary object fails, the name itself when exactly one matches, and a new
     * TempNBAR name when several match.
     */
    public String getNbarTable(long stime, long etime)
    {
	String query="SELECT LOOKUP_TABLENAME from NBAR_MetaTable where  (START_INDEX <= "+etime+") and  (END_INDEX = -1 OR END_INDEX >= "+stime+") order by START_INDEX, END_INDEX";
	nfLogger.finer("Lookuptable query: ret from time and to time query is "+query);
	    {
		Vector tabls = DBQueryUtil.getInstance().executeQueryForSingleColumn(query);
		nfLogger.finer("Lookuptables: ret from time and to time is "+tabls);
		if(tabls != null) {
		Iterator rawtbls = tabls.iterator();
		if(tabls.size() == 1) {
			        nfLogger.finer("single table");
				return (String)rawtbls.next();
		}
		else if(tabls.size() > 1) {
			// Several lookup tables cover the range: combine them into a temporary merge table or view
			String tablnm = "TempNBAR_"+System.currentTimeMillis();
			String qry = "";
			if(dbType.equals("mysql"))
			{
				qry = "CREATE TABLE IF NOT EXISTS "+tablnm+" ("+
				"`INTERFACE_ID` int(11) NOT NULL default '0',"+
				"`PROTOCOL_NAME` varchar(50) NOT NULL default '',"+
				"`IN_PKTS_COUNT` bigint(19) NOT NULL default '0',"+
				"`OUT_PKTS_COUNT` bigint(19) NOT NULL default '0',"+
				"`IN_BYTES` bigint(19) NOT NULL default '0',"+
				"`OUT_BYTES` bigint(19) NOT NULL default '0',"+
				"`COLLECTION_INTERVAL` int(11) NOT NULL, "+
			        "`COLLECTION_TIME` timestamp(14) NOT NULL, "+
                                "INDEX(INTERFACE_ID),"+
				"INDEX(PROTOCOL_NAME),"+
				"INDEX(COLLECTION_TIME)) "+
				"INSERT_METHOD=LAST TYPE=MERGE UNION=(";
			  

				// Appends the first size-1 names, each followed by a comma, and the last name
				// closes the list; tables A, B and C give "UNION=(A,B,C)".
				for(int cntr=tabls.size();cntr>1;cntr--)
				{
					qry +=(rawtbls.next())+",";
				}
				qry +=rawtbls.next()+")";

			}
			else
			{
				qry=createTempNbarandInsertTables(tablnm ,tabls);

			}
			// The temporary name is returned only when executeUpdate reports success; otherwise
			// control falls through to return null.
			if(DBQueryUtil.getInstance().executeUpdate(qry)) {
				nfLogger.finer("Lookup table for RAW query -"+qry);
				return tablnm;
			}
		}
		}
	}
	return null;
    }
	
       /**
        * Returns CREATE VIEW text but does not run it; getNbarTable executes it. A view of the
        * same name is dropped first, using the sysobjects form by default and DROP VIEW IF EXISTS
        * on PostgreSQL. Tables A and B give " CREATE VIEW T AS  SELECT * FROM A UNION ALL  SELECT
        * * FROM B". If an exception occurs, whatever text was built so far is returned.
        */
       public String createTempNbarandInsertTables(String newTblName,Vector tabls)
       {
		  StringBuffer createTbl = new StringBuffer();
		  System.out.println("The tables ins nbarreporting  is createTempNbarandInsertTables "+tabls);
		   Iterator rawtbls = tabls.iterator();
		   try
		  {
			  String dropQuery = "";
			  dropQuery = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"+newTblName+"' AND type = 'V') DROP VIEW "+newTblName;
			  
			  if(dbType.equals("postgres"))
				{
				  dropQuery = "DROP VIEW IF EXISTS "+newTblName; 
				} 
			  DBQueryUtil.getInstance().executeRawUpdate(dropQuery);
			  createTbl.append(" CREATE VIEW "+newTblName+" AS ");
		  // The loop stops one table short, so the final SELECT is appended without a trailing
		  // UNION ALL.
		  for(int cntr=tabls.size();rawtbls.hasNext() && cntr>1;cntr--)
		   {
			   createTbl.append(" SELECT * FROM ");
			   createTbl.append(rawtbls.next());
			   createTbl.append(" UNION ALL ");
		   }
		   
		   createTbl.append(" SELECT * FROM "+rawtbls.next());	   
		   }
		   catch(Exception e)
		   {
			   System.out.println("The exception occoured while creating the tempraw table ");
			   e.printStackTrace();
		   }
		   System.out.println("The query to create a new raw table in mssql is "+createTbl.toString());
		   return createTbl.toString();
       }

   

   /**
    * Returns the PNG file name produced by ServletUtilities, or null if saving the chart threw.
    */
   public String getApplicationGraph(String appINOUT,Vector appNameList,long stTime,long edTime,String index,HttpSession session,String graphOption,long speed, boolean isBuss,String graphSize)
   {       
   		    String appGraph="";
			
            TimeTableXYDataset dataset = new TimeTableXYDataset();
			
			// The returned string is the unit label for the y axis, and the dataset is filled in
			// place.
			String yAxis = populateApplicationDataset(appINOUT,appNameList,stTime,edTime,index,dataset,graphOption,speed,isBuss); 
			
			if(dataset != null){
			DateAxis xAxis = new DateAxis(bundle.getString("Time"));
			appGraph = generateApplicationGraphTimeSeries(dataset,xAxis,yAxis,session,graphOption,stTime,edTime,graphSize);
			}
			
			return appGraph;
   }
    
  
  /**
   * Returns the y-axis unit label. It returns "" when appNameList is null or when no lookup table
   * covers the range, leaving the dataset unfilled.
   */
  public String populateApplicationDataset(String appINOUT,Vector appNameList,long sTime,long eTime,String index,TimeTableXYDataset dataset,String graphOption,long speed, boolean isBuss)
  {
     
	 if(appNameList == null){
		return "";
	 } 
	 boolean isApp = true;
	 
	 String inOut = null;
	 if(!graphOption.equalsIgnoreCase("packets")){

	 inOut = " IN_BYTES ";
	  if(appINOUT.indexOf("Out")!=-1 || appINOUT.indexOf("OUT")!=-1)
	  {
		  inOut = " OUT_BYTES ";
	  }
	 }
	 else
	 {
	 inOut = " IN_PKTS_COUNT ";
	  if(appINOUT.indexOf("Out")!=-1 || appINOUT.indexOf("OUT")!=-1)
	  {
		  inOut = " OUT_PKTS_COUNT ";
	  }
	 }
	  String yaxisValue = "";
	  Vector vector = new Vector();
	  int appCount = appNameList.size();
	  
	  
	  long divisor = 1;
	  long timediff = eTime - sTime;
	  String tablePeriod ="";
	  long multiplier = 1;
	  String truncVal = "";
	  
	  // Spans map to rollup buckets: up to 21700000 ms (about 6 hours) uses 5-minute buckets,
	  // about 12 hours 10-minute, 26 hours 30-minute, 52 hours hourly, 30 days 6-hour, and any
	  // longer span daily.
	  if(timediff <= 21700000){
			tablePeriod = "5Min";
			divisor = 5;
		}
		else if(timediff <= 43300000){
			divisor = 10;
			tablePeriod = "10Min";
		}
		else if(timediff <= 93600000){
			divisor = 30;
			tablePeriod = "30Min";
		}
		else if(timediff <= 187200000){
			tablePeriod = "hourly";  
			divisor = 60;
			truncVal = "hour";
		}
		else if(timediff <= 2592000000L){
			tablePeriod = "6Hour";  
			divisor = 6; 
		}
		else{
			tablePeriod = "24Hour";  
			divisor = 24; 
			truncVal = "day";
		}
	  
	  String tableT = ""; 
	  
	  String colTimeCrit = "";
	  
	  if(dbType.equals("mssql")){
	      if(tablePeriod.equalsIgnoreCase("24Hour") || tablePeriod.equalsIgnoreCase("6Hour")){
			  // Integer division floors the count of hours or minutes since the zero date to a
			  // bucket boundary. For the 6Hour period, a row at 17:40 gives 17/6=2, and 2*6 places
			  // it in the 12:00 bucket.
			  colTimeCrit = " dateadd(hour,(datediff(hour,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) ";
		  }
		  else{
			  colTimeCrit = " dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) ";
		  }
      }
	  else if(dbType.equals("postgres")){
	     if(tablePeriod.equalsIgnoreCase("24Hour") || tablePeriod.equalsIgnoreCase("hourly")){
		  // truncVal is set only for the hourly and 24Hour periods, which are exactly the periods
		  // routed to date_trunc here.
		  colTimeCrit = " date_trunc('"+truncVal+"',COLLECTION_TIME) ";
		 }
		else if(tablePeriod.equalsIgnoreCase("6Hour")){
		  colTimeCrit = " date_trunc('day',COLLECTION_TIME) + concat(floor(date_part('hour',COLLECTION_TIME)/6)*6,' hours')::interval ";	// for 6hour the range is 0,6,12,..
		}
		else{
		  colTimeCrit = " ceiling_minutes(COLLECTION_TIME,"+divisor+")::timestamp ";
		}
	  }
	  else {
		  if(tablePeriod.equalsIgnoreCase("24Hour") || tablePeriod.equalsIgnoreCase("6Hour")){
			  colTimeCrit = " concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(floor(hour(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*10000 , '%H%i%s')) ";
		  }
		  else{
			  // A 10Min row at 14:37 gives 14*10000 + floor(37/10)*10*100 = 143000, which
			  // time_format renders as 14:30:00 and which is appended to the yyyymmdd date.
			  colTimeCrit = " concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) ";
		  }
		 
	 }
	  
	  StringBuffer query=new StringBuffer();   	
	  query.append("select "+NetFlowUtil.highPriority+" " );
	  // Volume and packets sum the raw column per bucket. Speed and percentage compute bits per
	  // second as sum(value*8)/sum(COLLECTION_INTERVAL*60); for example 7,500,000 bytes with an
	  // interval of 5 gives 60,000,000/300 = 200,000.
	  if (graphOption.equalsIgnoreCase("volume") || graphOption.equalsIgnoreCase("packets"))
	    {

			query.append(" SUM("+inOut+") as n,COLTIME,COLA from ( select ");
		    query.append(" "+inOut+","+colTimeCrit+" as COLTIME, PROTOCOL_NAME as COLA from ");

	    }
	  else if (graphOption.equalsIgnoreCase("speed") || graphOption.equalsIgnoreCase("percentage"))
    {
		query.append(" SUM("+inOut+"* 8)/SUM(COLLECTION_INTERVAL*60) as n,COLTIME,COLA from ( select ");
       query.append(" "+inOut+",COLLECTION_INTERVAL,"+colTimeCrit+" as COLTIME, PROTOCOL_NAME as COLA from ");
    }
		
     String tName = getNbarTable(sTime, eTime);
	 float totalOctets = 0;
	 query.append(tName);
	  query.append(" where ");
	  if(!index.equals("-1"))
	  {
	    query.append("INTERFACE_ID = '");
	    query.append(escapeLiteral(index));
	    query.append("' and");
	  }
	  else
	  {
		query.append("INTERFACE_ID ");
	    query.append(getHandle().getQueryForDeviceList(-1));  
	    query.append(" and");

	  }
	  // Names equal to "null" or "Others", ignoring case, are skipped, and critStart marks the
	  // spot just after "(" so that OR appears only between terms. ["HTTP","Others","FTP"] yields
	  // "( PROTOCOL_NAME  = 'HTTP' OR  PROTOCOL_NAME  = 'FTP') and ". If every name is skipped,
	  // setLength removes the "(" and the protocol filter is dropped.
	  if(appCount > 0){
	    query.append("(");
	    int critStart = query.length();
		for(int kk=0;kk<appCount;kk++){
		   String appCri = (String)appNameList.get(kk);
		   if (!appCri.equalsIgnoreCase("null") && !appCri.equalsIgnoreCase("Others")) { 
		    if(query.length()!=critStart)
		    query.append(" OR ");
			query.append(" PROTOCOL_NAME ");
			query.append(" = '");
		    query.append(escapeLiteral((String)appNameList.get(kk)));
		    query.append("'");
		   }
		}
		if(query.length()!=critStart)
		query.append(") and ");
		else
		query.setLength(critStart-1);
	  }
	  query.append(" COLLECTION_TIME between '");
	  query.append(getUtil().getTimeStamp(sTime));
	  query.append("' and '");
	  query.append(getUtil().getTimeStamp(eTime));
	  query.append("'");
	  // The inner select computes COLTIME and COLA per row. The outer query groups on those
	  // aliases, so the derived table must have a name.
	  query.append(" ) AS nbarIndGraph ");
	  query.append(" group by COLA, COLTIME order by n desc ");
	  nfLogger.finer("The query for getting NBAR Application Graph ::: "+query.toString());
	  vector.add(query.toString());
      // appMax stays 1 when no table was found. Otherwise executeApplicationGraphQuery fills the
      // dataset and returns the maximum that normalizeAppData uses to choose the unit.
      double appMax = 1;
      if(tName != null) {
    	  appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataset, appINOUT,  "false");
          yaxisValue = normalizeAppData(dataset,graphOption,speed,tablePeriod,appMax);
      }

		// Cleanup mirrors getTopTenCrunch and must follow the graph query, because the query reads
		// from the temporary object.
		if(tName!=null && tName.startsWith("TempNBAR"))
		{
			String qry="";
			  if(dbType.equals("postgres"))
		      {
		    	  qry="drop view if exists "+tName;

		      }
		      else if(dbType.equals("mssql"))
				{
		    	  qry="IF  EXISTS (SELECT * FROM sysobjects WHERE name = '"+tName+"' AND type = 'V') drop view "+tName;

				}
			  else
		      {
		    	  qry="drop table if exists "+tName;

		      }
				DBQueryUtil.getInstance().executeUpdate(qry);
				nfLogger.finer("Dropped table ="+tName);
		}
        		
		 return yaxisValue;
       
  }
   
  
  /**
   * "small" graphs use a line renderer; every other size uses the stacked area renderer, which
   * alone carries the date-formatted tooltips. The returned name comes from
   * ServletUtilities.saveChartAsPNG, and the pixel size depends on graphSize.
   */
  public String generateApplicationGraphTimeSeries(TableXYDataset dataset,DateAxis xAxis,String yAUnit,HttpSession session,String graphOption,long stTime,long edTime,String graphSize){	 

	  String yAxisUnit = bundle.getString("Traffic")+" ("+yAUnit+")";
      NumberAxis yAxis = new NumberAxis(yAxisUnit);
      yAxis.setAutoRangeIncludesZero(true);
      yAxis.setLabelAngle(50.25);
	  XYPlot plot = null ;
	  // Percentage charts pin the y axis to 0 through 100, whatever the data's range.
	  if(graphOption.equalsIgnoreCase("percentage")){
	  yAxis.setMinimumAxisValue(0);
	  yAxis.setMaximumAxisValue(100);
	  }
	  StandardXYToolTipGenerator labelGenerator=new StandardXYToolTipGenerator("{0}: ({1}, {2})", new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.UK), new java.text.DecimalFormat());
      StackedXYAreaRenderer renderer = new StackedXYAreaRenderer(StackedXYAreaRenderer.AREA,labelGenerator,null);
	  StandardXYItemRenderer renderer2 = new StandardXYItemRenderer();
	  plot = new XYPlot();
	  int colors[][]={{252,180,36}, {68,124,28}, {180,228,100}, {220,244,188}, {252,252,56}, {175,233,255}, {128,205,234}, {63,178,220}, {244,204,132}, {220,124,68}, {164,60,60}};
	  int seriesCount = dataset.getSeriesCount();
	  int k = 0;
      // The palette has 11 colours; the first 11 series get one each and any further series keep
      // the renderer's default paint. With no series the loop never runs and plot stays the empty
      // XYPlot, whose domain axis the null check below handles.
      if(seriesCount > 0){
		  k = Math.min(seriesCount, colors.length);
	  }
	  SimpleDateFormat sdformat = new ReportDetailsBean().getAppropriateDateFormat(edTime-stTime);
	  // The date format is picked from the span length and shown in the zone stored in the
	  // session's userTimeZone attribute.
	  sdformat.setTimeZone(TimeZone.getTimeZone((String) session.getAttribute("userTimeZone")));
	  xAxis.setDateFormatOverride(sdformat);
	  // Each pass sets one series paint on a shared renderer and rebuilds the plot with the same
	  // dataset and axes. Only the last plot is kept, and it carries every paint set so far.
	  for(int i=0;i<k;i++){
        if(!graphSize.equalsIgnoreCase("small")) {
	  renderer.setSeriesPaint(i,new Color(colors[i][0],colors[i][1],colors[i][2]));
	  renderer.setShapePaint(Color.gray);
	  plot = new XYPlot(dataset, xAxis, yAxis, renderer);
        }
        else {
        renderer2.setSeriesPaint(i, new Color(colors[i][0],colors[i][1],colors[i][2]));
        renderer2.setPlotLines(true);
        plot = new XYPlot(dataset, xAxis, yAxis, renderer2);
        }
	  }

	  DateAxis dateAxis = (DateAxis)plot.getDomainAxis();
      if(dateAxis != null) {
    	  Date sDate = new Date(stTime);
    	  Date eDate = new Date(edTime);
    	  dateAxis.setRange(sDate,eDate);
      }
      // Spans from four days (345,600,000 ms) up to 518,300,000 ms get an explicit tick unit with
      // day and hour labels.
      if(dateAxis!=null && (edTime-stTime) >= (4*24*3600*1000)&&(edTime-stTime) <= 518300000L){
		dateAxis.setTickUnit(new DateTickUnit(3,18,new SimpleDateFormat("dd-MMM,HH:mm")));
	  }
      plot.setInsets(new Insets(25,25, 10, 25));
	  if(dataset == null) {
    		plot.setNoDataMessage("No data for this selection");
	  }
      JFreeChart chart = new JFreeChart(null,JFreeChart.DEFAULT_TITLE_FONT,plot,true);
      chart.setBackgroundPaint(new Color(255, 255, 255));
	   // The prefix includes the current time, so the temporary file name differs between calls
	   // made in different milliseconds.
	   String filenamePrefix ="appChart"+System.currentTimeMillis();
      ServletUtilities.setTempFilePrefix(filenamePrefix);
	  String appPNGName = null;
	  try{
        // "large" is 617x210, "medium" is 480x210 and anything else is 450x200 pixels.
        if(graphSize.equalsIgnoreCase("large")) {
        appPNGName = ServletUtilities.saveChartAsPNG(chart,617,210,null,session);
        }
        else if(graphSize.equalsIgnoreCase("medium")){
		appPNGName = ServletUtilities.saveChartAsPNG(chart,480,210,null,session);
		}
		else{
		appPNGName = ServletUtilities.saveChartAsPNG(chart,450,200,null,session);
		}

	    }catch(Exception ee){
		     nfLogger.severe("Exception in generateApplicationGraphTimeSeries "+ee.getMessage());
			 ee.printStackTrace();
		}
	  nfLogger.finer("ApplicationPNG File Name in generateApplicationGraphTimeSeries() :"+appPNGName);
      return appPNGName;
  
  } 
 
  /**
   * Picks a divisor and unit label, then rescales every point by adding it again at the same time
   * period and series, which replaces the stored value. For volume with appMax 2,500,000, the
   * divisor is 1,000,000, the label is "in MBytes" and a point of 2,500,000 becomes 2.5.
   * Percentage divides by speed/100, so with a speed of 10,000,000 a value of 250,000 becomes 2.5.
   */
  public String normalizeAppData(TimeTableXYDataset dataset,String graphOption,long speed,String tablePeriod,double appMax){
	  
      long div = getDivisor(appMax);
	  nfLogger.finer("division"+div);
	  String yAxis="";
	  if (graphOption.equalsIgnoreCase("volume") ) {
	      yAxis="in bytes";
		  if(div == 1000){
		      yAxis="in KBytes";	
		  }
		  else if(div == 1000000){
		    yAxis="in MBytes";
		  }
	  }
	  else if( graphOption.equalsIgnoreCase("speed")){
		  nfLogger.finer("tablePer"+tablePeriod);
		  nfLogger.finer("speed"+speed);
		  nfLogger.finer("grp opt"+graphOption);
		  long graphDiv = 1;
	      yAxis = "in bps";
		  // Speed uses the same 1,000 and 1,000,000 thresholds as getDivisor, but with bit-rate
		  // labels.
		  if(appMax >= 1000000){
		  yAxis = "in Mbps";
		  graphDiv = 1000000;
		  }
		  else if(appMax >= 1000){
		  yAxis = "in Kbps";
		  graphDiv = 1000;
		  }
		   div = graphDiv;
	  }
	  else if(graphOption.equalsIgnoreCase("percentage")){
	      yAxis = "% Utilization";
		  div = getDivideValue(graphOption,tablePeriod,speed);
		  nfLogger.finer("per div value"+div);
	  }
	  else if(graphOption.equalsIgnoreCase("Packets")){
	      yAxis = "No of packets";
	      div = 1;
	  }

	  int seriesCount = dataset.getSeriesCount();
	  
	  for(int i=0;i<seriesCount;i++){
		  int itemCount = dataset.getItemCount(i);
		  String seriesName = dataset.getSeriesName(i);
		  for(int j=0;j<itemCount;j++){
		  // Points missing an x or y value are left untouched.
		  if(dataset.getX(i,j) == null)
			  continue;
		  if(dataset.getY(i,j)==null)
			  continue;
		  long dat = (Long)dataset.getX(i,j);
		  double dub = ((Double)dataset.getYValue(i,j)).doubleValue()/div;
		  nfLogger.finer("dat is "+dat+"  dub is "+dub);
		  dataset.add(new Millisecond(new Date(dat)),dub,seriesName);

		  }
	  }
	 return yAxis;
  }


  /**
   * The arithmetic is on long values, so speed/100 truncates; a speed of 1,550 gives 15.
   */
  private long getDivideValue(String graphOption,String tablePeriod,long speed){
		
		long divideValue = 1;
		if(graphOption.equalsIgnoreCase("percentage"))
		{
			nfLogger.finer("tab period is"+tablePeriod);
			divideValue = divideValue * speed;
			divideValue = divideValue / 100;
		}	
		nfLogger.finer("divvlaue"+divideValue);	
		return divideValue;				

	}

    /**
     * Doubles single quotes for every database, so O'Neil becomes O''Neil. On MySQL, backslashes
     * are doubled as well, because MySQL string literals treat the backslash as an escape by
     * default. A null value is returned as null.
     */
    private static String escapeLiteral(String value) {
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
     * Returns 1,000,000 for values of at least a million, 1,000 for values of at least a thousand,
     * and 1 otherwise. For example, 999,999 gives 1,000.
     */
    private long getDivisor(double lo){
	long div =1;
	if(lo>= 1000000)
		div =1000000;
	else if(lo>=1000){
	        div =1000;
	}
	return div;	
    }
	
	}
