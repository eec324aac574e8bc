package com.calvodex.opmanager.hardwaremonitoring.reports;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.chart.ChartGenerator;
import com.adventnet.me.opmanager.ipsla.IPSLADBUtil;
import com.adventnet.me.opmanager.ipsla.reports.IpslaReportObject;
import com.adventnet.me.opmanager.ipsla.reports.IpslaReportTableObject;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportResponse;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.calvodex.opmanager.hardwaremonitoring.hardware.HardwareDataArchiverUtil;
import com.calvodex.opmanager.server.util.BusinessHoursInReport;
import com.calvodex.opmanager.server.util.ExcludeDaysInReport;

import java.io.File;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Hardware chassis health report giving per-sensor min, max and avg and time-series charts for one
 * device, one parameter type and one unit. The selection lives in fields of the instance, so each
 * report keeps its own.
 */
public class HardwareReport extends IpslaReportObject {

	/**
	 * Maps device MOID to display name. It is refilled by each getDeviceList call.
	 */
	public Map<Long, String> deviceMap = new HashMap<Long, String>();
	private String[] localisedColumnNames = new String[] {NmsUtil.GetString("webclient.cusreports.sensorname"),NmsUtil.GetString("webclient.widget.value"),NmsUtil.GetString("webclient.reports.devicesHealth.dateAndTime"),NmsUtil.GetString("webclient.report.hardware.units")};
	
	/**
	 * One response object per instance. Each generateReport call refills it, and the query methods
	 * also write reportData into it.
	 */
	ReportResponse toRet = new ReportResponse();
	HttpSession session = null;

	ResultSet chartResultSet = null;

	String startingTime = null;
	String endingTime = null;
	TimeObject dynaTableTimeObj = null;
	
	/**
	 * The selected MOID, parameter and unit. -1 means no device is selected.
	 */
	public long moID = -1;
	public String parameterName = "";
	public String unitName = "";
	/**
	 * Both getDeviceList variants append to this list and never clear it; each constructor
	 * replaces it with a new empty list.
	 */
	public List<Long> moidList;
	public static String tableQuery = "";
	
	/**
	 * Query parameters are passed as value, DELIMITER, type name. For example, MOID 42 becomes
	 * "42~Long" and parameter fan becomes "fan~String".
	 */
	public static final String DELIMITER = "~";
	public static final String STRING = "String";
	public static final String INTEGER = "Integer";
	public static final String BIGINT = "Long";
	public Map tableQueryMap = null;
	/**
	 * Customer ID of the most recent generateReport call. Null or 0 turns off the site filter in
	 * getDeviceList.
	 */
	Long tempSiteID = null;
	Locale locale = new Locale(NmsUtil.language, NmsUtil.country);
	/**
	 * Minute-precision format used for the time bounds in every query; seconds and milliseconds
	 * are dropped.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",locale);
    DateFormat genDf = new SimpleDateFormat("d MMM yyyy HH:mm:ss z",locale);

	/**
	 * HardwareReport is constructing the query based on time period, Parameter, Parameter Units and MOID.
	 * @param timeRange -  Time Range of the Query to be constructed.
	 */
	public HardwareReport(TimeObject timeRange)
	{
		// Starts with an empty moidList.
		this.timeObject = timeRange;
		moidList = new ArrayList<Long>();
	}

	/* (non-Javadoc)
	 * @see com.adventnet.me.opmanager.ipsla.reports.IpslaReportObject#initQueries()
	 */
	@Override
	public void initQueries() {
		// Takes whichever query map the last constructQuery or getValuesForParticularTimePeriod
		// call stored; it is null before either has run.
		tableDataQueryMap = tableQueryMap;
	}
	
	/**
	 * Builds the summary table layout. The title uses the selected parameter name.
	 */
	@Override
	public void initTableProps(IpslaReportTableObject rtObj) {
		rtObj.title = NmsUtil.GetString("Hardware Chassis Health Report")+ " - "
		+ NmsUtil.GetString(getParameterName());
		rtObj.subTitle = timeObject.subTitle;
		rtObj.columnNames = new String[]{
				NmsUtil.GetString("webclient.cusreports.sensorname"),
				NmsUtil.GetString("ipsla.reports.min"),
				NmsUtil.GetString("ipsla.reports.max"),
				NmsUtil.GetString("ipsla.reports.avg")			
		};
		String unit = getUnitName();
		rtObj.columnUnits = new String[]{"",unit,unit,unit};
		rtObj.columnKeys = new String[]{
				"SENSORNAME",
				"MIN",
				"MAX",
				"AVG"
		};
		return;
	}

	/**
	 * Also starts with an empty moidList; timeObject is left as inherited.
	 */
	public HardwareReport() throws SQLException
	{
		moidList = new ArrayList<Long>();
	}

	/**
	 * Sets the parameter name for the report 
	 * @param parName - Name of the parameter to generate the report
	 */
	public void setParameterName(String parName)
	{
		parameterName = parName;
	}

	/**
	 * sets the MOID for the report
	 * @param MOID - MOID of the device which is going to be reported
	 */
	public void setMOID(long MOID)
	{
		moID = MOID;
	}

	/**
	 * sets the units of the parameter.
	 * @param unitNam - unit of the parameter to be reported.
	 */
	public void setUnitName(String unitNam)
	{
		unitName = unitNam;
	}

	/**
	 * Gives the parameter name for which the report needs.
	 * @return parameter name as string
	 */
	public String getParameterName()
	{
		return parameterName;
	}

	/**
	 * gives the MOID for which the report has to be generated
	 * @return MOID as an long
	 */
	public long getMOID()
	{
		return moID;
	}

	/**
	 * gives the unit name of the parameter for which the report needs to be generated.
	 * @return unit name as string
	 */
	public String getUnitName()
	{
		return unitName;
		
	}

	/* (non-Javadoc)
	 * @see com.adventnet.me.opmanager.ipsla.reports.IpslaReportObject#generateReport(com.adventnet.me.opmanager.server.reports.ReportParams)
	 */
	@Override
	public ReportResponse generateReport(ReportParams rp)
	{
		// Reads the selected "type-unit" category and device MOID from the request, or from
		// parameterMap when there is no request. If either is missing it falls back to fan-rpm and
		// the first device. It then fills the response with option lists, summary rows, raw
		// values, and either chart data or a chart image.
		toRet.headers   = new ArrayList<String> ( Arrays.asList(localisedColumnNames)  );
		toRet.additionalRespData = new HashMap();
		String chassiCategory = "";
		String hardwareDeviceMOID = "";
		try
		{
			if(rp.request != null) {
				chassiCategory = rp.request.getParameter("listCategory");
				hardwareDeviceMOID = rp.request.getParameter("listComponent");
				session = rp.request.getSession();
			}else {
				chassiCategory = (String)rp.parameterMap.get("listCategory");
				// Without a request, listComponent must be present in parameterMap. If it is
				// missing, toString throws and the outer catch returns the partly filled response.
				hardwareDeviceMOID = rp.parameterMap.get("listComponent").toString();
			}
			tempSiteID = rp.customerId;
			// Runs before the selection is decided so that deviceMap is filled for componentProps
			// and selectedComponentName, and moidList holds the devices the user and site may see;
			// a requested device outside it selects none (-1).
			getDeviceList(rp);
			
			if(!(chassiCategory == null || "".equals(chassiCategory)) && !(hardwareDeviceMOID == null || "".equals(hardwareDeviceMOID))){
				splitAndSetParameterAndUnitName(chassiCategory);
				Long id = Long.parseLong(hardwareDeviceMOID);
				this.setMOID(moidList.contains(id) ? id : -1);
			}else if((chassiCategory == null || hardwareDeviceMOID == null) || (chassiCategory.equals("") || "".equals(hardwareDeviceMOID))) {
				chassiCategory = "fan-rpm";
				this.setParameterName("fan");
				this.setUnitName("rpm");
				moidList.clear();
				getDeviceList(rp);
				if (moidList.size() > 0)
					this.setMOID(moidList.get(0));
				else{
					this.setMOID(-1);
					toRet.additionalRespData.put("noHost","nohost");	
				}		
			}
			
			// startingTime and endingTime are spliced as literals into constructQuery and
			// getValuesForParticularTimePeriod, so they must be set before either runs.
			startingTime = df.format(new Date(rp.time.startTime));
			endingTime = df.format(new Date(rp.time.endTime));
			AvailRepGenerator availRepGen = AvailRepGenerator.getInstance();
			dynaTableTimeObj = availRepGen.constructTimeQuery(rp);
			
			// The charts below read timeObject, so it is replaced with the range built from rp
			// before drawing.
			timeObject = dynaTableTimeObj;
			List tableRes = new ArrayList();
			
			// Must follow the selection step above, because constructQuery reads MOID, parameter
			// and unit from the selection fields.
			tableRes = constructQuery(rp);
			toRet.additionalRespData.put("categoryProps", this.getCategories());
			toRet.additionalRespData.put("localizedCategoryProps", this.getLocalizedCategories());
			toRet.additionalRespData.put("firstTimeUnits", this.getUnits());
			toRet.additionalRespData.put("componentProps", deviceMap);
			toRet.additionalRespData.put("selectedParameterName", this.getParameterName()+"-"+this.getUnitName());
			toRet.additionalRespData.put("selectedUnitName", this.getUnitName());
			toRet.additionalRespData.put("selectedComponentName", deviceMap.get(this.getMOID()));
			toRet.additionalRespData.put("moduleName", "VMware");
			toRet.additionalRespData.put("valuesProps", tableRes);
			toRet.additionalRespData.put("tableProps", this.getValuesForParticularTimePeriod());
			Map dataMap = new HashMap();
			try {
					// Interactive views get series data for client-side charting. PDF, XLS, EMAIL
					// and calls without a request get a server-drawn image instead.
					if(rp.request != null && (!"PDF".equals(rp.request.getParameter("viewAs")) && !"XLS".equals(rp.request.getParameter("viewAs")) && !"EMAIL".equals(rp.request.getParameter("viewAs")))) {
						List chartData = getZChartData(timeObject, chassiCategory, moID );
						if(chartData != null) {
							dataMap = new HashMap();
							dataMap.put("chartData", chartData);
						}
					}else {
						String imageFileName = getChartFileName(timeObject, chassiCategory, moID, null, session );
						// getChartFileName returns "" on failure and nodataareachart.png when no
						// sensor has data; both show the placeholder image and set noData.
						if(!imageFileName.equals("") && !imageFileName.equals("nodataareachart.png")) {
							imageFileName = "/temp/"+imageFileName;
							toRet.additionalRespData.put("noData","false");
						}else {
							imageFileName = "/webclient/common/images/nodataareachart.png";
							toRet.additionalRespData.put("noData","true");
						}
						toRet.additionalRespData.put("chartImage",imageFileName);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			
				List tableQryResult = null;
				// By this point getValuesForParticularTimePeriod has replaced tableQueryMap, so
				// the table is built from the raw per-sample query, not the min/max/avg query of
				// constructQuery. Reordering the calls above changes which query fills the table.
				// tableQueryMap must be non-null here, or the outer catch ends the report before
				// pageDef is set.
				if (  !tableQueryMap.isEmpty() && !(tableQryResult = ReportUtil.getResult(tableQueryMap, 
						NmsUtil.GetString(getParameterName())+" - "+this.getUnitName())  ).isEmpty()  )
				{
					// The interactive view nests the table rows in the same map as chartData;
					// exports receive the row list directly.
					if(rp.request != null && (!"PDF".equals(rp.request.getParameter("viewAs")) && !"XLS".equals(rp.request.getParameter("viewAs")) && !"EMAIL".equals(rp.request.getParameter("viewAs")))) {
						 dataMap.put("tableData",tableQryResult);
						 toRet.reportData = dataMap;
					 }else {
						 toRet.reportData  = tableQryResult;
					 }
				}
				else
				{
					toRet.reportData = null;
				}
				
				toRet.pageDef          = "hardwarechassis";
		}catch(Exception ex) {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while generating the report for Hardware Chassis...", ex);
		}
		return toRet;
	}
	
	/**
	 * Nothing is copied; the call always returns true.
	 */
	@Override
	public boolean copyAs(Object from, Object to, DataObject oldObject){
		return true;
	}

	/**
	 * Returns the units recorded for the currently selected parameter, excluding 'unknown'. The
	 * TYPE condition sits in the ON clause of an inner join, which filters the same way a WHERE
	 * would.
	 */
	public List getUnits() throws SQLException{
		List unitList = new ArrayList();
		ResultSet rs = null;
		try {
			String query = "SELECT distinct(UNITS) FROM HardwareParameter hp JOIN HardwareCategory hc ON hc.CATEGORYID = hp.CATEGORYID AND UNITS <> 'unknown' AND TYPE=? ";
			PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(query);
			ps.setString(1, getParameterName().toLowerCase());
			rs = ps.executeQuery();
            while (rs.next())
            {
            	unitList.add(rs.getString(1));
            }
		}catch(Exception ex) {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while retrieving the units for the parameter : ", ex);
        } finally{
			rs.close();
		}	
		return unitList;
	}

	/**
	 * Same as getUnits() but for the given parameter name, which must be non-null because it is
	 * lower-cased before binding.
	 */
	public List getUnits(String parameterName) throws SQLException{
		List unitList = new ArrayList();
		ResultSet rs = null;		
		try{
			String query = "SELECT distinct(UNITS) FROM HardwareParameter hp JOIN HardwareCategory hc ON hc.CATEGORYID = hp.CATEGORYID WHERE TYPE = ? and UNITS <> 'unknown'";
			PreparedStatement ps = ConnectionPool.getInstance().getPreparedStatement(query);
			ps.setString(1, parameterName.toLowerCase());
			rs = ps.executeQuery();
            while (rs.next())
            {
            	unitList.add(rs.getString(1));
            }
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareChassis Exception] :: Error while retrieving the units for the parameter : "+parameterName, ex);
		}finally{
			rs.close();
		}
		return unitList;
	}

	/**
	 * Each entry is "type-unit", the format splitAndSetParameterAndUnitName expects. Units equal
	 * to 'na' are left out.
	 */
	public List getCategories() throws SQLException{
		List parameterList = new ArrayList();
		ResultSet rs = null;
		try {
			String query = "SELECT TYPE, UNITS FROM HardwareParameter hp JOIN HardwareCategory hc ON hc.CATEGORYID = hp.CATEGORYID AND UNITS <> 'na'";
			rs = NmsUtil.relapi.query(query);
            while (rs.next())
            {
            	parameterList.add(rs.getString(1)+"-"+rs.getString(2));
            }
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareChassis Exception] :: Error while retrieving the Parameter names...", ex);
		}finally{
			rs.close();
		}
		return parameterList;
	}
	/**
	 * Same rows as getCategories with only the TYPE part localized, for display; the unit text is
	 * unchanged.
	 */
	private List getLocalizedCategories() throws SQLException{
		List parameterList = new ArrayList();
		ResultSet rs = null;
		try {
			String query = "SELECT TYPE, UNITS FROM HardwareParameter hp JOIN HardwareCategory hc ON hc.CATEGORYID = hp.CATEGORYID AND UNITS <> 'na'";
			rs = NmsUtil.relapi.query(query);
            while (rs.next())
            {
            	parameterList.add(NmsUtil.GetString(rs.getString(1))+"-"+rs.getString(2));
            }
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareChassis Exception] :: Error while retrieving the Parameter names...", ex);
		}finally{
			rs.close();
		}
		return parameterList;
	}

	/**
	 * Fills deviceMap from every hardware component, limited to the site in tempSiteID when it is
	 * set and non-zero. The site ID is concatenated, which only yields digits because it is a
	 * Long.
	 */
	public Map getDeviceList() throws SQLException{
		ResultSet rs = null;
		try {
			String appendQuery = "";
			if(tempSiteID != null && tempSiteID != 0 ) {
				appendQuery = " and mo.SITEID="+tempSiteID;
			}
			String query = "SELECT hc.MOID, DISPLAYNAME FROM HardwareComponent hc JOIN ManagedObject mo ON mo.MOID = hc.MOID"+appendQuery;
			rs = NmsUtil.relapi.query(query);
			deviceMap.clear();
            while (rs.next())
            {
            	Long moid = rs.getLong(1);
            	moidList.add(moid);
            	String deviceName = rs.getString(2);	
            	deviceMap.put(moid, deviceName);
            }
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while retrieving the Device details...", ex);
		}finally{
			rs.close();
		}
		return deviceMap;
	}
	
	/**
	 * Like getDeviceList(), but also applies the business-view user filter and the device
	 * category, business view or logical groups from params.
	 */
	private Map getDeviceList(ReportParams params) throws SQLException{
		ResultSet rs = null;

		LinkedHashMap paramsMap = new LinkedHashMap();
		PreparedStatement ps = null;
		int paramsKey = 1;
		try {

			StringBuilder query = new StringBuilder();
			query.append("SELECT HardwareComponent.MOID, DISPLAYNAME FROM HardwareComponent JOIN ManagedObject ON ManagedObject.MOID = HardwareComponent.MOID");
			if(params.userName!=null && !params.userName.equals("")) {
				query.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("ManagedObject.NAME", params.userName));
			}
			if(params.category!=null) {
				query.append(" JOIN OpManagerObject ON ManagedObject.NAME=OpManagerObject.NAME AND OpManagerObject.CATEGORY=?");
				paramsMap.put(paramsKey,params.category);
				paramsKey++;
			}
			if(params.bview!=null){
				query.append(" INNER JOIN GroupTable as GT ON ManagedObject.NAME=GT.MEMBERNAME AND GT.NAME=?");
				paramsMap.put(paramsKey,params.bview);
				paramsKey++;
			} else if (params.logicalGroupId != 0){
				// Group IDs are spliced into the SQL, not bound. toIdList parses each one as a
				// long first, so only numbers reach the query; a non-numeric ID throws, and the
				// catch below logs it.
				query.append(" INNER JOIN (SELECT DISTINCT ManagedObject.MOID as MANAGEDID from ManagedObject INNER JOIN LOGICALGROUPTODEVICE as LGD ON ManagedObject.MOID=LGD.MOID  INNER JOIN LOGICALGROUP LG ON LG.GROUPID=LGD.GROUPID and LG.GROUPID IN ("+toIdList(params.selectedGroupIds)+")) as GroupMO ON ManagedObject.MOID=GroupMO.MANAGEDID");
			}

			// The site condition is appended last so that its placeholder comes after the category
			// and view ones.
			if(tempSiteID != null && tempSiteID != 0){
				query.append(" and ManagedObject.SITEID=?");
			}

			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getConnection().prepareStatement(query.toString());
			// Placeholders are numbered in the order the joins were appended: category first, then
			// the business view name. Both are bound as strings from paramsMap, whose keys start
			// at 1.
			for(int i = 1; i <= paramsMap.size();i++) {
				ps.setString(i, (String)paramsMap.get(i));
			}

			// paramsKey already sits one past the last string placeholder, so the site ID always
			// takes the next index. With both category and view set, it is bound at 3.
			if(tempSiteID != null && tempSiteID != 0){
				ps.setLong(paramsKey, tempSiteID);
			}

			rs = APIDBUtil.getInstance().getResultSet(ps);
			deviceMap.clear();
            while (rs.next())
            {
            	Long moid = rs.getLong(1);
            	moidList.add(moid);
            	String deviceName = rs.getString(2);	
            	deviceMap.put(moid, deviceName);
            }
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while retrieving the Device details...", ex);
		}finally{
			rs.close();
		}
		return deviceMap;
	}
	
	/**
	 * Normalises a comma-separated ID list by parsing each entry as a long, so " 3, 17,5" becomes
	 * "3,17,5". A null argument becomes the text "null", and an empty string yields one empty
	 * entry; both fail to parse and throw NumberFormatException.
	 */
	private static String toIdList(Object ids)
	{
		StringBuilder idList = new StringBuilder();
		for (String id : String.valueOf(ids).split(",")) {
			if (idList.length() > 0) {
				idList.append(',');
			}
			idList.append(Long.parseLong(id.trim()));
		}
		return idList.toString();
	}

	/**
	 * Doubles single quotes so the value can sit inside a '...' SQL literal, so a'b becomes a''b.
	 * On MySQL, where backslash escapes inside literals, backslashes are doubled as well, so a\b
	 * becomes a\\b.
	 */
	private static String quoteLiteral(String value, String dbName)
	{
		String escaped = value;
		if ("MYSQL".equalsIgnoreCase(dbName)) {
			escaped = escaped.replace("\\", "\\\\");
		}
		return escaped.replace("'", "''");
	}

	/**
	 * Returns per-sensor min, max and avg over all stored samples of the selected device, with no
	 * time range. It also stores the query as tableQueryMap and writes reportData into the
	 * response.
	 */
	public List getTableResult() throws SQLException{
		List tableDataList = new ArrayList();
		ResultSet rs = null;
		try {
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			String queryString = "SELECT SENSORNAME, min(VALUE), max(VALUE), avg(VALUE), hp.UNITS FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hs.CATEGORYID JOIN HardwareParameter hp ON hp.CATEGORYID = hcat.CATEGORYID WHERE hc.MOID = "+moID+" GROUP BY hs.SENSORID ORDER BY UNITS";
			toRet.reportData = ReportUtil.getResult(queryString);
			tableQueryMap = getQueryDetails(queryString,new ArrayList( ) );
			rs = NmsUtil.relapi.query(queryString);
            while (rs.next())
            {
            	Properties prop = new Properties();
        		prop.setProperty("sensorname", rs.getString(1));
                // Values are read with getLong, so min, max and avg lose any fractional part.
                prop.setProperty("min", String.valueOf(rs.getLong(2)));
                prop.setProperty("max", String.valueOf(rs.getLong(3)));
                prop.setProperty("avg", String.valueOf(rs.getLong(4)));
                prop.setProperty("queryUnits", rs.getString(5));
                tableDataList.add(prop);
            }
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while retrieving the table data from database...", ex);
		}finally{
			rs.close();
		}
		return tableDataList;
	}

	/**
	 * Builds the per-sensor min/max/avg query for the selected device, parameter and unit between
	 * startingTime and endingTime, optionally limited to business hours and with excluded days
	 * removed, then runs it. The query map is kept in tableQueryMap.
	 */
	public List constructQuery(ReportParams rp) throws SQLException{
		ResultSet rs = null;
		PreparedStatement ps = null;
		List tableDataList = new ArrayList();
		String queryTemplate = "";
		try {
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			queryTemplate = "SELECT SENSORNAME, min(VALUE), max(VALUE), avg(VALUE) FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = ? and  hcat.TYPE = ? and hp.UNITS = ? and COLLECTIONTIME >= '"+startingTime+"' and COLLECTIONTIME < '"+endingTime+"' ";
			// Created if absent so the flag checks below can read it. Flags written into it
			// persist on the caller's rp.
			if(rp.parameterMap == null) {
				rp.parameterMap = new HashMap();
			}
			try {
				if(rp.request != null && rp.request.getParameter("isBusinessHour") != null && rp.request.getParameter("isBusinessHour").equals("true")){
					rp.parameterMap.put("isBusinessHour", "true");
				}

				if((rp.parameterMap.get("isBusinessHour") != null && rp.parameterMap.get("isBusinessHour").equals("true"))){
					String businessHourQuery = "";
					if(rp.businessRuleID != null) {
						 businessHourQuery = BusinessHoursInReport.getBusinessConditionQuery(ReportUtil.businessHour.get(rp.businessRuleID),"COLLECTIONTIME");
					}else {
						// With no businessRuleID on rp, the rule comes from the request. Without a
						// request this throws, and the inner catch drops the remaining
						// business-hour and excluded-day clauses.
						String businessRuleID = rp.request.getParameter("businessRuleID");
						businessHourQuery = BusinessHoursInReport.getBusinessConditionQuery(ReportUtil.businessHour.get(businessRuleID),"COLLECTIONTIME");
					}
					queryTemplate+=businessHourQuery+" ";
				}

				Object excludedDays = null;
				if(rp.request!=null){
					excludedDays = rp.request.getAttribute("excludedDays");
					if(excludedDays!=null) {
						rp.parameterMap.put("excludedDays",excludedDays);
					}

				}
				if(rp.parameterMap.get("excludedDays")!=null) {
					String appendQuery = ExcludeDaysInReport.getExcludeQuery(rp.parameterMap.get("excludedDays").toString());
					queryTemplate+= appendQuery +" ";
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// Business-hour and excluded-day conditions extend the WHERE clause, so they must be
			// appended before GROUP BY.
			queryTemplate += " GROUP BY SENSORNAME";
			List param = new ArrayList();
			// Entries follow placeholder order: MOID, lower-cased parameter, unit.
			param.add(this.getMOID() + HardwareReport.DELIMITER + HardwareReport.BIGINT);
			param.add(this.getParameterName().toLowerCase() + HardwareReport.DELIMITER + HardwareReport.STRING);
			param.add(this.getUnitName() + HardwareReport.DELIMITER + HardwareReport.STRING);
			Map queryMap = getQueryDetails(queryTemplate,param);
			toRet.reportData = ReportUtil.getResult(queryMap,this.getUnitName());
			tableQueryMap = queryMap;


            NmsUtil.relapi.getConnectionPool();
            ps = ConnectionPool.getInstance().getConnection().prepareStatement(queryTemplate);
            ps.setLong(1, this.getMOID());
			ps.setString(2, this.getParameterName().toLowerCase());
			ps.setString(3, this.getUnitName());
			rs = NmsUtil.relapi.executeQuery(ps);
            while (rs.next())
            {
            	Properties prop = new Properties();
        		prop.setProperty("sensorname", rs.getString(1));
                prop.setProperty("min", String.valueOf(rs.getLong(2)));
                prop.setProperty("max", String.valueOf(rs.getLong(3)));
                prop.setProperty("avg", String.valueOf(rs.getLong(4)));
                prop.setProperty("queryUnits", this.getUnitName());
                tableDataList.add(prop);
            }
            
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+ex.toString(), ex);
		}finally{
			if(rs != null) {
				rs.close();
			}
		}   
		return tableDataList; 
	}

	/**
	 * Same summary query for an explicit range, "type-unit" string and device, without
	 * business-hour or excluded-day clauses. It also sets the selection.
	 */
	public List constructQuery(TimeObject hardwareTimeObject, String hardwareParameterName, long hostMOID) throws SQLException{
		ResultSet rs = null;
		PreparedStatement ps = null;
		List tableDataList = new ArrayList();
		String queryTemplate = "";
		splitAndSetParameterAndUnitName(hardwareParameterName);
		// Captured after the split so it holds the unit just selected; it shadows the field of
		// the same name.
		String unitName = getUnitName();
		setMOID(hostMOID);
		String startingTimePeriod = df.format(new Date(hardwareTimeObject.startTime.getTime()));
		String endingTimePeriod = df.format(new Date(hardwareTimeObject.endTime.getTime()));
		try {
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			queryTemplate = "SELECT SENSORNAME, min(VALUE), max(VALUE), avg(VALUE) FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = ? and  hcat.TYPE = ? and hp.UNITS = ? and COLLECTIONTIME >= '"+startingTimePeriod+"' and COLLECTIONTIME < '"+endingTimePeriod+"' GROUP BY SENSORNAME ";
            NmsUtil.relapi.getConnectionPool();
            ps = ConnectionPool.getInstance().getConnection().prepareStatement(queryTemplate);
            ps.setLong(1, this.getMOID());
			ps.setString(2, this.getParameterName().toLowerCase());
			ps.setString(3, this.getUnitName());
			
			if(queryTemplate.equals("null") || queryTemplate.equals("")) {
				return tableDataList;
			}
			List param = new ArrayList();
			param.add(this.getMOID() + HardwareReport.DELIMITER + HardwareReport.BIGINT);
			param.add(this.getParameterName().toLowerCase() + HardwareReport.DELIMITER + HardwareReport.STRING);
			param.add(this.getUnitName() + HardwareReport.DELIMITER + HardwareReport.STRING);
			Map queryMap = getQueryDetails(queryTemplate,param);
			toRet.reportData = ReportUtil.getResult(queryMap,this.getUnitName());
			tableQueryMap = queryMap;
			
			rs = NmsUtil.relapi.executeQuery(ps);
            while (rs.next())
            {
            	Properties prop = new Properties();
        		prop.setProperty("sensorname", rs.getString(1));
                prop.setProperty("min", String.valueOf(rs.getLong(2)));
                prop.setProperty("max", String.valueOf(rs.getLong(3)));
                prop.setProperty("avg", String.valueOf(rs.getLong(4)));
                prop.setProperty("queryUnits", unitName);
                tableDataList.add(prop);
            }
            
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+ex.toString(), ex);
		}finally{
			if(rs != null)
			rs.close();
		}   
		return tableDataList; 
	}

	/**
	 * Splits the parameter name and unit name from the parameterAndUnit name passed as parameter and sets the splitted data as parameter name and unit name.
	 * @param parameterAndUnitName - Parameter and Unit name in the format "parametername-unitname"
	 */
	public void splitAndSetParameterAndUnitName(String parameterAndUnitName)
	{
		// Expects "type-unit", so "fan-rpm" sets fan and rpm. Text after a second hyphen is
		// dropped. A value without a hyphen throws ArrayIndexOutOfBoundsException, and null throws
		// NullPointerException. The result goes into the selection fields.
		String[] parameterAndUnit = parameterAndUnitName.split("-");
		setParameterName(parameterAndUnit[0]);
		setUnitName(parameterAndUnit[1]);
	}

	/**
	 * Builds one series per sensor, each point being [epoch milliseconds, value]. Returns null,
	 * not an empty list, when no sensor has data in the range; generateReport checks for that.
	 */
	public List getZChartData(TimeObject chartTimeObject, String chartParameterName, long hostMOID) throws SQLException{
		
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		List sensorName = getDistinctSensorNames(chartTimeObject, chartParameterName, hostMOID);
		
		if (sensorName == null || sensorName.size() <= 0)
		{
			OpManagerLogger.printLog(2,"No Sensor Data exists for the given time period for the MOID :: "+hostMOID);
			return null;
		}
		
		int totalNumberOfSensors = sensorName.size();
		
		int i = 0;
		if(totalNumberOfSensors <= 0)
			return null;
		List chartData = new ArrayList();
		while (i < totalNumberOfSensors)
		{
			ResultSet rs = null;
			try
			{
				String sensor = (String) sensorName.get(i);
				PreparedStatement ps = getChartQuery(chartTimeObject, chartParameterName, sensor, hostMOID);
				if(ps == null) {
					i++;
					continue;
				}
				// i is advanced before the count query and anything that can throw, so a failing
				// sensor is skipped rather than retried forever.
				i++;
				PreparedStatement ps1 = getChartCountQuery(chartTimeObject, chartParameterName, sensor, hostMOID);
				if(ps1 == null)
					continue;
				rs = ps1.executeQuery();
				int count = 0;
				if (rs.next()){
					count = rs.getInt(1);
				}
				rs = ps.executeQuery();
				
				Double[] value = new Double[count];
				Long[] timeValue = new Long[count];
				int j = -1;
				String seriesName = "";
				List seriesData = new ArrayList();
				HashMap seriesMap = new HashMap();
				while(rs.next())
				{
					j++;
					Object[] xy = new Object[2];
					Timestamp timestamp = rs.getTimestamp(3);
					xy[0] = timestamp.getTime();
					// The value is read as a long before widening, so fractional readings lose
					// their fraction.
					xy[1] = (double) rs.getLong(2);
					// The series name comes from the last row, so a sensor with no rows gives an
					// empty name and no points.
					seriesName = rs.getString(1);
					seriesData.add(xy);
				}
				seriesMap.put("yaxiscolumnorder",new int[1]);
				seriesMap.put("seriesname",seriesName);
				seriesMap.put("xyTitles", Arrays.asList(new String[]{"Time",getUnitName()} ));
				seriesMap.put("data",seriesData);
				chartData.add(seriesMap);
			}catch(Exception ex)  {
				OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while drawing the chart.."+ex.toString(), ex);
			}finally{
				if(rs != null){
					rs.close();
				}
			}
		}
		return chartData;
	}
	
	/**
	 * generates the chartfile name for the Sensors
	 * @param chartTimeObject - Time Interval to be used for generating the chart
	 * @param chartParameterName - Parameter Name for which the chart is generated
	 * @param hostMOID - MOID of the device for which the chart needs to be drawn
	 * @param out - writer passed to the chart generator
	 * @param session - servlet session passed to the chart generator
	 * @return filename of the chart to be drawn.
	 * @throws SQLException
	 */
	public String getChartFileName(TimeObject chartTimeObject, String chartParameterName, long hostMOID, PrintWriter out, HttpSession session ) throws SQLException{
		
		// Stays "" if anything before or during drawing throws outside the per-sensor loop.
		String chartFileName = "";
		ResultSet chartRS = null;
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		try{
			List sensorName = getDistinctSensorNames(chartTimeObject, chartParameterName, hostMOID);
			Vector<Properties> dataVector = new Vector<Properties>();
			if (sensorName == null || sensorName.size() <= 0)
			{
				OpManagerLogger.printLog(2,"No Sensor Data exists for the given time period for the MOID :: "+hostMOID);
				return "nodataareachart.png";
			}
			
			int totalNumberOfSensors = sensorName.size();
			
			int i = 0;
			if(totalNumberOfSensors <= 0){
				chartFileName = "nodataareachart.png";
				return chartFileName;
			}
			String dbName=PureServerUtils.getDatabaseName(); 
			while (i < totalNumberOfSensors)
			{
				ResultSet rs = null;
				try
				{
					String sensor = (String) sensorName.get(i);
					// MySQL treats the backslash as an escape character, so it is doubled
					if(sensor.indexOf("\\")>=0 && dbName.equalsIgnoreCase("MYSQL")){
						String replacement = File.separator + File.separator;
						sensor =sensor.replace("\\", replacement);  
					}
					PreparedStatement ps = getChartQuery(chartTimeObject, chartParameterName, sensor, hostMOID);
					if(ps == null) {
						i++;
						continue;
					}
					i++;
					PreparedStatement ps1 = getChartCountQuery(chartTimeObject, chartParameterName, sensor, hostMOID);
					if(ps1 == null)
						continue;
					rs = ps1.executeQuery();
					int count = 0;
					if (rs.next()){
						count = rs.getInt(1);
					}
					rs = ps.executeQuery();
					
					Double[] value = new Double[count];
					Long[] timeValue = new Long[count];
					int j = -1;
					String seriesName = "";
					while(rs.next())
					{
						// The arrays are sized by the count query, which uses the same filters as
						// the data query. If more rows arrive between the two queries, j runs past
						// the end and the catch drops this sensor's series; fewer rows leave
						// trailing null entries.
						j++;
						Timestamp timestamp = rs.getTimestamp(3);
						timeValue[j] = timestamp.getTime();
						value[j] = (double) rs.getLong(2);
						seriesName = rs.getString(1);
					}
					Properties prop = new Properties();
					prop.put("Times", timeValue);
					prop.put("Values", value);
					prop.put("seriesName",seriesName);
					prop.put("YAXISTEXT",getUnitName());
					// maxVal and avg receive the same value array as Values.
					prop.put("maxVal", value);
					prop.put("avg", value);
					dataVector.add(prop);
					
				}catch(Exception ex)  {
					OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while drawing the chart.."+ex.toString(), ex);
				}finally{
					if(rs != null){
						rs.close();
					}
				}
			}
			Hashtable chartProps = new Hashtable();
			
			// start and end are the epoch milliseconds of the requested range.
			chartProps.put("Width", "850");
			chartProps.put("Height", "400");
			chartProps.put("start",String.valueOf(chartTimeObject.startTime.getTime()));
			chartProps.put("end",String.valueOf(chartTimeObject.endTime.getTime()));
			chartProps.put("yaxisLabel", getUnitName());
			chartProps.put("isHardwareReport", "true");
			chartProps.put("trimMinMaxFromSeriesName", "true");
			Date  fromDate	 = new Date(chartTimeObject.startTime.getTime());
        	Date lastDate	= new Date(chartTimeObject.endTime.getTime());
			chartFileName = ChartGenerator.generateMultiLineChart("Hardware Health - "+getParameterName(),dataVector,session,out,chartProps);
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while drawing the chart.."+ex.toString(), ex);
		}finally{
			if(chartRS != null)
			chartRS.close();
		}   
		return chartFileName; 
	}

	/**
	 * Collects the chart data of every sensor for the given parameter and time period.
	 * @param chartTimeObject - Time object to be used for collecting the data.
	 * @param chartParameterName - Name of the parameter for which the data has to be collected.
	 * @param hostMOID - MOID of the device for which the data needs to be collected.
	 * @return List of properties holding the times, values and series name of each sensor.
	 * @throws SQLException
	 */
	public List getChartData(TimeObject chartTimeObject, String chartParameterName, long hostMOID) throws SQLException{
		
		String chartFileName = "";
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		List sensorName = getDistinctSensorNames(chartTimeObject, chartParameterName, hostMOID);
		List<Properties> dataList = new ArrayList<Properties>();
		if (sensorName == null || sensorName.size() <= 0)
		{
			OpManagerLogger.printLog(2,"No Sensor Data exists for the given time period for the MOID :: "+hostMOID);
			// Returns an empty list rather than null when no sensor has data.
			return dataList;
		}
		
		int totalNumberOfSensors = sensorName.size();
		
		int i = 0;
		if(totalNumberOfSensors <= 0){
			return dataList;
		}
		String dbName=PureServerUtils.getDatabaseName();
		while (i < totalNumberOfSensors)
		{
			ResultSet rs = null;
			try
			{
				String sensor = (String) sensorName.get(i);
				// MySQL treats the backslash as an escape character, so it is doubled
				if(sensor.indexOf("\\")>=0 && dbName.equalsIgnoreCase("MYSQL")){
					String replacement = File.separator + File.separator;
					sensor =sensor.replace("\\", replacement); 
				}
				PreparedStatement ps = getChartQuery(chartTimeObject, chartParameterName, sensor, hostMOID);
				if(ps == null) {
					i++;
					continue;
				}
				i++;
				PreparedStatement ps1 = getChartCountQuery(chartTimeObject, chartParameterName, sensor, hostMOID);
				if(ps1 == null)
					continue;
				rs = ps1.executeQuery();
				int count = 0;
				if (rs.next()){
					count = rs.getInt(1);
				}
				rs = ps.executeQuery();
				
				Double[] value = new Double[count];
				Long[] timeValue = new Long[count];
				int j = -1;
				String seriesName = "";
				while(rs.next())
				{
					// Same sizing rule as in getChartFileName: the count query and the data query
					// must keep identical filters.
					j++;
					Timestamp timestamp = rs.getTimestamp(3);
					timeValue[j] = timestamp.getTime();
					value[j] = (double) rs.getLong(2);
					seriesName = rs.getString(1);
				}
				Properties prop = new Properties();
				prop.put("Times", timeValue);
				prop.put("Values", value);
				prop.put("seriesName",seriesName);
				dataList.add(prop);
				
			}catch(Exception ex)  {
				OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while drawing the chart.."+ex.toString(), ex);
			}finally{
				if(rs != null){
					rs.close();
				}
			}
		}
		return dataList; 
	}

	/**
	 * Retrieves the distinct Sensor Names from the database for the parameter name for the given time period.
	 * @param sensorTimeObject - Time object to use for retrieving the data.
	 * @param hardwareParameter - Parameter Name for which the data needs to be retrieved.
	 * @param hostMOID - MOID of the device for which the data is to retrieved.
	 * @return - List of sensors present for the MOID , Parameter, Time period.
	 * @throws SQLException 
	 */
	public List<String> getDistinctSensorNames(TimeObject sensorTimeObject, String hardwareParameter, long hostMOID) throws SQLException{
		// Returns the names of sensors with at least one sample for the device, parameter and unit
		// within the range. It also sets the selection to the arguments. On
		// failure, the names read so far are returned.
		List<String> sensorNames = new ArrayList<String>();
		String queryTemplate = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			setMOID(hostMOID);
			splitAndSetParameterAndUnitName(hardwareParameter);
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			
			String startingTimePeriod = df.format(new Date(sensorTimeObject.startTime.getTime()));
			String endingTimePeriod = df.format(new Date(sensorTimeObject.endTime.getTime()));
			
			queryTemplate = "SELECT distinct(SENSORNAME) FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = ? and  hcat.TYPE = ? and hp.UNITS= ? and COLLECTIONTIME >= ? and COLLECTIONTIME < ? ";
			
			ps = ConnectionPool.getInstance().getPreparedStatement(queryTemplate);
			ps.setLong(1, this.getMOID());
			ps.setString(2, this.getParameterName().toLowerCase());
			ps.setString(3, this.getUnitName());
			// Formatting with df and parsing back truncates both bounds to the minute. For
			// example, a start of 10:15:42 becomes 10:15:00, which matches the minute-precision
			// literals used by the other queries. The range is half-open: the start is included
			// and the end is excluded.
			ps.setTimestamp(4, new Timestamp((df.parse(startingTimePeriod)).getTime()));
			ps.setTimestamp(5, new Timestamp((df.parse(endingTimePeriod)).getTime()));
			rs = ps.executeQuery();
			
			while(rs.next())
			{
				sensorNames.add(rs.getString(1));
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+queryTemplate, ex);
		} finally{
			if(rs != null) {
				rs.close();
			}
		}
		
		return sensorNames;
	}
	
	/**
	 * Used to construct the query for the given time period, parameter, MOID which is used to retrieve the data from database in charts.
	 * @param chartTimeObject - Time object to use for constructing the query.
	 * @param chartParameterName - Name of the parameter for which the query is needed.
	 * @param hostMOID - MOID of the device for which the query needs to be constructed.
	 * @return returns the query in string format for retrieving the data.
	 */
	public String getChartQuery(TimeObject chartTimeObject, String chartParameterName, long hostMOID)
	{
		String queryTemplate = "";
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		try{
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			
			String startingTimePeriod = df.format(new Date(chartTimeObject.startTime.getTime()));
			String endingTimePeriod = df.format(new Date(chartTimeObject.endTime.getTime()));
			
			String dbName = PureServerUtils.getDatabaseName();
			// Literal form of the chart query. MOID is a long, so concatenation yields only
			// digits, and the type and unit pass through quoteLiteral.
			queryTemplate = "SELECT SENSORNAME, VALUE, COLLECTIONTIME FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = "+this.getMOID()+" and  hcat.TYPE = '"+quoteLiteral(this.getParameterName().toLowerCase(), dbName)+"' and hp.UNITS='"+quoteLiteral(this.getUnitName(), dbName)+"' and COLLECTIONTIME >= '"+startingTimePeriod+"' and COLLECTIONTIME < '"+endingTimePeriod+"' ORDER BY COLLECTIONTIME";
			
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+ex.toString(), ex);
		}
		return queryTemplate;
	}
	
	/**
	 * Used to construct the query for the given time period, parameter, sensor, MOID which is used to retrieve the data from database in charts.
	 * @param chartTimeObject - Time object to use for constructing the query.
	 * @param chartParameterName - Name of the parameter for which the query is needed.
	 * @param sensorName - Name of the sensor for which the data is retrieved.
	 * @param hostMOID - MOID of the device for which the query needs to be constructed.
	 * @return returns the prepared statement for retrieving the data, or null if it could not be built.
	 */
	public PreparedStatement getChartQuery(TimeObject chartTimeObject, String chartParameterName, String sensorName, long hostMOID)
	{
		String queryTemplate = "";
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		PreparedStatement ps = null;
		try{
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			
			String startingTimePeriod = df.format(new Date(chartTimeObject.startTime.getTime()));
			String endingTimePeriod = df.format(new Date(chartTimeObject.endTime.getTime()));
			
			// Placeholders are MOID, sensor name, lower-cased parameter, unit, start and end.
			queryTemplate = "SELECT SENSORNAME, VALUE, COLLECTIONTIME FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = ? and  hs.SENSORNAME = ? and hcat.TYPE = ? and hp.UNITS= ? and COLLECTIONTIME >= ? and COLLECTIONTIME < ? ORDER BY COLLECTIONTIME";
		
			ps = ConnectionPool.getInstance().getPreparedStatement(queryTemplate);
			ps.setLong(1, this.getMOID());
			ps.setString(2, sensorName);
			ps.setString(3, this.getParameterName().toLowerCase());
			ps.setString(4, this.getUnitName());
			ps.setTimestamp(5, new Timestamp((df.parse(startingTimePeriod)).getTime()));
			ps.setTimestamp(6, new Timestamp((df.parse(endingTimePeriod)).getTime()));
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+ex.toString(), ex);
		}
		// Callers skip the sensor when this returns null.
		return ps;
	}
	
	
	/**
	 * Used to construct the query for the given time period, parameter, MOID which is used to retrieve the data from database in charts.
	 * @param chartTimeObject - Time object to use for constructing the query.
	 * @param chartParameterName - Name of the parameter for which the query is needed.
	 * @param hostMOID - MOID of the device for which the query needs to be constructed.
	 * @return returns the query in string format for retrieving the data.
	 */
	public String getChartCountQuery(TimeObject chartTimeObject, String chartParameterName, long hostMOID)
	{
		String queryTemplate = "";
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		try{
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			
			String startingTimePeriod = df.format(new Date(chartTimeObject.startTime.getTime()));
			String endingTimePeriod = df.format(new Date(chartTimeObject.endTime.getTime()));
			
			String dbName = PureServerUtils.getDatabaseName();
			// Same filters as the string form of getChartQuery, without ORDER BY.
			queryTemplate = "SELECT SENSORNAME, VALUE, COLLECTIONTIME FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = "+this.getMOID()+" and  hcat.TYPE = '"+quoteLiteral(this.getParameterName().toLowerCase(), dbName)+"' and hp.UNITS='"+quoteLiteral(this.getUnitName(), dbName)+"' and COLLECTIONTIME >= '"+startingTimePeriod+"' and COLLECTIONTIME < '"+endingTimePeriod+"' ";
			
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+ex.toString(), ex);
		}
		return queryTemplate;
	}
	
	
	
	/**
	 * Used to construct the query counting the chart rows of a sensor for the given time period, parameter and MOID.
	 * @param chartTimeObject - Time object to use for constructing the query.
	 * @param chartParameterName - Name of the parameter for which the query is needed.
	 * @param sensorName - Name of the sensor whose rows are counted.
	 * @param hostMOID - MOID of the device for which the query needs to be constructed.
	 * @return returns the prepared statement for counting the rows, or null if it could not be built.
	 */
	public PreparedStatement getChartCountQuery(TimeObject chartTimeObject, String chartParameterName, String sensorName, long hostMOID)
	{
		String queryTemplate = "";
		splitAndSetParameterAndUnitName(chartParameterName);
		setMOID(hostMOID);
		PreparedStatement ps = null;
		try{
			String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
			
			String startingTimePeriod = df.format(new Date(chartTimeObject.startTime.getTime()));
			String endingTimePeriod = df.format(new Date(chartTimeObject.endTime.getTime()));
			
			
			// The filters match the prepared getChartQuery exactly, so this count sizes the arrays
			// that hold its rows.
			queryTemplate = "SELECT COUNT(*) FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = ? and  hs.SENSORNAME = ? and hcat.TYPE = ? and hp.UNITS= ? and COLLECTIONTIME >= ? and COLLECTIONTIME < ? ";
			
			ps = ConnectionPool.getInstance().getPreparedStatement(queryTemplate);
			ps.setLong(1, this.getMOID());
			ps.setString(2, sensorName);
			ps.setString(3, this.getParameterName().toLowerCase());
			ps.setString(4, this.getUnitName());
			ps.setTimestamp(5, new Timestamp((df.parse(startingTimePeriod)).getTime()));
			ps.setTimestamp(6, new Timestamp((df.parse(endingTimePeriod)).getTime()));
		}catch(Exception ex)  {
			OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while constructing the query..."+ex.toString(), ex);
		}
		return ps;
	}
	
	
	/**
	 * Returns the raw samples of the selected device, parameter and unit between startingTime and
	 * endingTime, which generateReport must set first. It stores the query in both tableQueryMap
	 * and tableDataQueryMap, so later table output uses it. Returns null on failure.
	 */
	public List getValuesForParticularTimePeriod()
	{
        List valuesList = null;
        try{
    		String statisticsTable = HardwareDataArchiverUtil.getCurrentTable("HardwareSensorStatistics");
        	// Double-quoted aliases keep the column labels in upper case on databases that fold
        	// unquoted names.
        	String query = "SELECT SENSORNAME \"SENSORNAME\", VALUE, COLLECTIONTIME \"COLLECTIONTIME\" FROM HardwareSensor hs JOIN HardwareComponent hc ON hc.COMPONENTID = hs.COMPONENTID JOIN "+statisticsTable+" hsstat ON hsstat.SENSORID = hs.SENSORID JOIN HardwareParameter hp ON hp.PARAMETERID = hsstat.PARAMETERID JOIN HardwareCategory hcat ON hcat.CATEGORYID = hp.CATEGORYID WHERE hc.MOID = ? and  hcat.TYPE = ? and hp.UNITS= ? and COLLECTIONTIME >= '"+startingTime+"' and COLLECTIONTIME < '"+endingTime+"' ";
            List param = new ArrayList();
			param.add(this.getMOID() + HardwareReport.DELIMITER + HardwareReport.BIGINT);
			param.add(this.getParameterName().toLowerCase() + HardwareReport.DELIMITER + HardwareReport.STRING);
			param.add(this.getUnitName() + HardwareReport.DELIMITER + HardwareReport.STRING);
			Map queryMap = getQueryDetails(query,param);
			tableQueryMap = queryMap;
            tableDataQueryMap = queryMap;
            valuesList = IPSLADBUtil.executeQuery(queryMap);
        }catch(Exception ex){
            OpManagerLogger.printErr(1, "[HardwareHealthMonitoring Exception] :: Error while fetch the values...", ex);
        }
        return valuesList;
	}

	/**
	 * Packs a query and its parameter list under the keys "query" and "param"; param entries use
	 * the value~Type form.
	 */
	public Map getQueryDetails(String query,List param)
	{
		Map toRet = new HashMap();
		toRet.put("query", query);
		toRet.put("param", param);
		return toRet;
	}
}
