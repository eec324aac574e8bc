/*
 * Holds the settings and data rows of one report chart and turns them into an attribute map for
 * rendering. getAttributes first adjusts the size for dial and pie charts and adds the title and
 * the no-data flag. It then builds the chart through ChartUtil according to chartType, saves it as
 * an image and adds the legend and the time window. A digital meter returns early with only its
 * meter values.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IPSLAUtil;
import com.adventnet.netflow.ipsla.TimeObject;

import java.awt.Color;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpSession;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.urls.StandardCategoryURLGenerator;

/**
 * Container class for the attributes of a report chart.
 */
public class IpslaReportChartObject {
	
	/*	Methods & fields related to charts*/
	
    public static final int LINE_CHART = 0;
    public static final int AREA_CHART = 1;
    public static final int BAR_CHART = 2;
    public static final int BAR_CHART_3D = 3;
    public static final int DIAL_CHART = 4;
    public static final int DIGITAL_METER = 5;
    public static final int PIE_CHART = 6;
	
	/**
	 * getAttributes treats this width as a sign that the size was never set. Even a width of 430
	 * chosen on purpose is replaced for dial and pie charts.
	 */
	private static final int DEFAULT_WIDTH = 430;
	private static final int DEFAULT_HEIGHT = 200;
	
	public String monitorId = "";
	public String reportTag = "";
	/**
	 * -1 matches none of the type constants, so getAttributes builds no chart in any branch.
	 */
	public int chartType = -1;
	
	public String reportTitle = "";
	public String chartSubtitle = "";
	
	/**parent table/chart title*/
	public String title = "";
	
	public String subTitle = "";

	public List data = new ArrayList(2);

	public String xAxisLabel = null;
	public String yAxisLabel = null;
	public String[] yAxisDispNames = null;
	public String[] yAxisKeys = null;
	public String xAxisKey=null;
	public Color[] yAxisSeriesColors = null;
	
	public boolean useDateAxis = true;
	public int width = DEFAULT_WIDTH;
	public int height = DEFAULT_HEIGHT;
	
	HttpSession session = null;
	PrintWriter outputStream = null;
	public String key = "";
	public String unit = "";
	
	public String dialUnit = "";
	public String dialValueKey = "";
	public double dialValue = 0.0;
	
	// Static thresholds
	public double warningLimit = 0.0;
	public double errorLimit = 0.0;
	
	public double yAxisUpperBound = -1;
	public double yAxisLowerBound = -1;
	public double xAxisUpperBound = -1;
	public double xAxisLowerBound = -1;
	
	public TimeObject timeObject = null;
	
	public String imagePath = "";
	public String imageMapTag = "";
	public String tooltipPattern = "$series $value";
	public Properties tooltipSplPattern = null;
	
	public String url = "";
	public String[] urlParams = null;
	public String[] urlParamKeys = null;
	public StandardCategoryURLGenerator urlGenerator = null;
	public String[] tooltipKeys = null;
	public String timeZone = null;
	
	/*
	 * Chart without a date axis, in the given time zone.
	 */
	public IpslaReportChartObject(List dataSet, String timeZone){
		this.timeZone = timeZone;
		this.setData(dataSet);
		this.useDateAxis = false;
		init();
	}
	
	public IpslaReportChartObject(List dataSet, TimeObject timeObj, HttpSession httpSession, PrintWriter out){
		this.setData(dataSet);
		this.useDateAxis = true;
		this.session = httpSession;
		this.outputStream = out;
		this.timeObject = timeObj;
		if(timeObject!=null){
			String timeFormat = timeObject.timeFormat;
			// This rewrites the caller's TimeObject itself, so anything else sharing that object
			// sees HH:mm afterwards too.
			if(timeFormat!=null && timeFormat.equals("HH")){
				//To avoid duplicate X lables in 24 hrs chart. For ex, 7:00 AM, 7:30 AM
				timeObject.timeFormat="HH:mm";
			}
		}
		// The session's userTimeZone wins. If the attribute is absent, timeZone becomes null and
		// dates later format in the JVM default zone.
		if(this.session!=null){
			timeZone = (String)this.session.getAttribute("userTimeZone");
		}
		init();
	}
	
	public void setTimeZone(String timeZone){
		this.timeZone = timeZone;
	}
	
	public String getTimeZone(){
		return timeZone;
	}
	
	/**
	 * A no-op hook, called last by both constructors after the fields are set.
	 */
	public void init(){
	}

	private void setData(List list) {
		this.data = list;
	}
	
	/**
	 * noDataAvailable is stored as the string "true" or "false", not as a Boolean, and it is
	 * "true" for null or empty data.
	 */
	private void setCommonProps(Map chartProps){
		chartProps.put("title", this.title);
		chartProps.put("subTitle", this.subTitle);
		chartProps.put("noDataAvailable", "false");
		if(this.data==null||this.data.isEmpty()){
			chartProps.put("noDataAvailable", "true");
		}
	}
	
	/**
	 * A convenience method to build the chart attributes without a session
	 * @return Map containing the attributes of the chart object
	 */
	public Map getAttributes(){
		return this.getAttributes("", null);
	}
	
	public Map getAttributes(String detLogChartDest, HttpSession sess){
		JFreeChart chart = null;
		
		this.setDefaults();
		Map chartProps = new HashMap();
		setCommonProps (chartProps);
		// A line chart is built here only when both a session and a destination are given. Any
		// matching chartType branch below replaces it, and for LINE_CHART the chart is then built
		// a second time.
		if (sess != null && !"".equals (detLogChartDest)) {
			chart = ChartUtil.createLineChart (this, getTimeZone(), detLogChartDest, sess);
		}
		if (this.reportTag != null && !this.reportTag.equals("")) {
	    		chartProps.put ("reportId", this.reportTag);
		}
		if(this.chartType==LINE_CHART){
				chart = ChartUtil.createLineChart (this, getTimeZone(), detLogChartDest, sess);
		}else if(this.chartType==BAR_CHART){
			chart = ChartUtil.createBarChart (this, getTimeZone());
		}else if(this.chartType==BAR_CHART_3D){
			chart = ChartUtil.createBarChart3D(this, getTimeZone());
		}else if(this.chartType==AREA_CHART){
			chart = ChartUtil.createAreaXYChart (this, getTimeZone());
		}else if(this.chartType==DIAL_CHART){
			chart = ChartUtil.createDial(this);
			this.setDialChartProps (chartProps);
		}else if(this.chartType==PIE_CHART){
			chart = ChartUtil.createPieChart(this);
		}else if(this.chartType==DIGITAL_METER){
			// Meters return before the image is saved, so no imagePath, legendLabels or
			// time-window keys are added.
			Map meterProps = createDigitalMeter();
			chartProps.putAll (meterProps);
			return chartProps;
		}
		String imgFileName = ChartUtil.saveAsImage(chart,this,session,outputStream);
		chartProps.put("imagePath", imgFileName);
		chartProps.put("imageMapTag", imageMapTag);
		if (this.yAxisDispNames != null) chartProps.put ("legendLabels", yAxisDispNames);
		if(timeObject!=null){
			String timeWindow = this.timeObject.subTitle;
			// Start and end times are shown on a 12-hour clock with an AM/PM marker, in timeZone
			// when it is set.
			SimpleDateFormat df = new SimpleDateFormat("hh:mm a dd MMM, yyyy");
			if(this.timeZone!=null) df.setTimeZone(TimeZone.getTimeZone(this.timeZone));
			String start = df.format(this.timeObject.startTime);
			String end = df.format(this.timeObject.endTime);
			chartProps.put("timewindowBrief",timeWindow);
			// Wrapped as " ( start to end )" next to the short subtitle.
			chartProps.put("timewindowFull", " ( " +start + " to " + end + " )");
		}
		return chartProps;
	}
	
	private Map createDigitalMeter() {
		Map meterProps = ChartUtil.getDigitalMeter (this.data, this.key, unit);
		return meterProps;
	}
	
	private void setDialChartProps(Map chartProps){
		chartProps.put("dialValue", (this.dialValue +""));
		chartProps.put("dialUnit", this.dialUnit);
		// thresholdLimit is added only once the value reaches errorLimit. For example, dialValue
		// 120 with errorLimit 100 adds "100.0". With errorLimit left at 0.0, any non-negative
		// value qualifies.
		if (this.dialValue >= this.errorLimit) chartProps.put("thresholdLimit", errorLimit+""); 
	}
	
	public void setThresholdLimits (int thresholdId) {
		Map row = IPSLAUtil.getThresholdValuesForProbe (this.monitorId, thresholdId);
		Object errLimit = row.get ("ERROR_LIMIT");
		Object warningLimit = row.get("WARNING_LIMIT");	
		// Limits are parsed through their string form, so an Integer 150 becomes 150.0. A missing
		// key leaves the earlier limit in place, which is 0.0 at first.
		if (errLimit != null) this.errorLimit = new Double (errLimit + "");
		if (warningLimit != null) this.warningLimit = new Double (warningLimit + "");
	}
	
	
	private void setDefaults(){
		if(this.width==DEFAULT_WIDTH){
			setDefaultSize ();
		}
		if(this.chartType==BAR_CHART && this.data!=null){
			this.data.size();
		}
	}
	
	/**
	 * Only dial and pie charts get smaller defaults; every other type keeps 430 by 200.
	 */
	private void setDefaultSize() {
		if(this.chartType==DIAL_CHART){
			this.width = 180;
			this.height = 120;
		}else if(this.chartType==PIE_CHART){
			this.width = 150;
			this.height = 118;
		}
	}
	
}
