/*
 * Builds charts with JFreeChart (3D and 2D stacked bars, a two-slice disk pie, a dial meter, area,
 * stacked-area, line, bar and round-trip-time charts) from maps or vectors of samples, saves each
 * one as a PNG through OpManagerServletUtilities.saveChartAsPNG and returns the file name that
 * call gives back. Each chart method first turns its input into a JFreeChart dataset through one
 * of the builders (createCategoryDataset, getXYDataset, getTableXYDataset, getTimeSeriesDataset),
 * then styles a chart wrapper and saves it; most of them then write the HTML image map for that
 * file name to the page's PrintWriter. The area, zoom and line charts share getXYDataset, which
 * asks getRequiredSeriesNameFromValues for min, max, mean and 95th-percentile figures and files
 * them into Rx/Tx legend keys through setLegendProps. Most chart methods catch any exception,
 * print its stack trace and return null instead of a file name.
 */
package com.adventnet.netflow.charts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.ImageIcon;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPosition;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.imagemap.StandardToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.StandardURLTagFragmentGenerator;
import org.jfree.chart.imagemap.ToolTipTagFragmentGenerator;
import org.jfree.chart.imagemap.URLTagFragmentGenerator;
import org.jfree.chart.labels.CustomXYToolTipGenerator;
import org.jfree.chart.labels.StandardPieItemLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardPieURLGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.time.DateRange;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.time.Day;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.text.TextBlockAnchor;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;
import org.jfree.util.Rotation;

public class ChartGenerator {

	/**
	 * The single instance, created lazily on the first getInstance call; every generator method is
	 * static, so the instance carries no chart state.
	 */
	private static ChartGenerator handle = null;

	/**
	 * Synchronized so that two threads making the first call at the same moment still end up
	 * sharing one instance.
	 */
	public static synchronized ChartGenerator getInstance() {
		if (handle == null) {
			handle = new ChartGenerator();
		}
		return handle;
	}
 
	/**
	 * Generates a 3D StackedBarGraph from the given data map.
	 * 
	 * @param graphProp
	 *            -- contains the values Ex : WIDTH,HEIGHT,Legend etc
	 * @param seriesNames
	 *            -- the series names to be drawn
	 * @param dataMap
	 *            --data containing the values at each category
	 * @param session
	 *            --HttpSession
	 * @param out
	 *            -- PrintWriter of your jsp page
	 * @param colors
	 *            -- the color of each SerieName. Must be in same order as the
	 *            seriesNames
	 * @param rangeLabel
	 *            -- represents the range Axis label
	 * @param catName
	 *            -- represents the category label
	 * @param timeFormat
	 *            -- the format of the category. If null, the keys of the
	 *            dataMap are used as categories
	 * @param linkMap -- linksfor each data item	  
	 * @return -- the name of the File generated
	 */
	public static String generateStackedBarGraph3D(Properties graphProp,
			String[] seriesNames, Map dataMap, HttpSession session, PrintWriter out,
			String[] colors, String rangeLabel, String catName,String timeFormat,HashMap linkMap) {
		// The timeFormat overload falls back to treating the map keys as plain category strings
		// when timeFormat is null; the resulting dataset then goes to the dataset overload, which
		// does all styling, saving and image-map output.
		CategoryDataset dataset = createCategoryDataset(seriesNames,dataMap,timeFormat);
		return generateStackedBarGraph3D(graphProp,seriesNames,dataset,
							session,out,colors,rangeLabel,catName,linkMap);
		
	}

	/**
	 * Creates Category dataset for the given points
	 * 
	 * @param seriesNames
	 * 				--Series names
	 * @param dataMap
	 * 				-- contains the points 
	 * @param timeFormat
	 * 				-- the tiem formal to be used
	 * @return CategoryDataset
	 */
	 public static CategoryDataset createCategoryDataset(String[] seriesNames, 
                                                                  Map dataMap ,String timeFormat)
    {
		 // Without a format the keys are taken as strings: the four-argument overload is called
		 // with an empty axisCol, so no time formatting happens, and missing values become zero
		 // there rather than being left out as they are below.
		 if(timeFormat == null)
		 {
			 return createCategoryDataset(seriesNames,dataMap,"",false);
		 }
		 DefaultCategoryDataset    dataset = new DefaultCategoryDataset();
		 
		 // Here every key of dataMap must be a Date, or the cast below throws. Categories are the
		 // formatted strings, so two dates that format alike (two days at 10:00 with "HH:mm") fall
		 // into one category, and the later addValue replaces the earlier value. Category order
		 // follows the map's key order, so a sorted map gives chronological bars.
		 SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
		 Date collectionTime = null;
		 Map valMap = null;
		 Number val = null;
		 String eachName = null;
		 for(Iterator it=dataMap.keySet().iterator();it.hasNext();)
		 {
			 collectionTime = (Date) it.next();
			 valMap = (Map)dataMap.get(collectionTime);
			 for(int i = 0;i<seriesNames.length;i++)
			 {
				 eachName = seriesNames[i];
				 val = (Number)valMap.get(eachName);
				 // A series with no value at some time is simply absent from that category instead
				 // of being drawn as zero.
				 if(val != null)
				 dataset.addValue(val,eachName,
				                      sdf.format(collectionTime));
			 }
		 }

		 return dataset;
    }
	
	
	/**
	 * Returns the domain axis lower and upper margins as fractions of the axis length, shrinking
	 * as the number of categories grows so that a few bars sit near the middle while many bars get
	 * room. Every int falls into exactly one branch: 5 categories give 0.15 and 0.2, 20 give 0.04
	 * and 0.07, and zero or one category gives 0.47 and 0.45.
	 */
	private static double[] getWidths( int size){
		double [] widthArr = new double[2];
		if(size > 12){
			widthArr[0]=0.04;
			widthArr[1]=0.07;
		}else if(size > 8 && size <=12 ){
			widthArr[0]=0.05;
			widthArr[1]=0.1;
		}else if(size > 6 &&  size <=8 ){
			widthArr[0]=0.1;
			widthArr[1]=0.1;
		}else if(size ==6 ){
			widthArr[0]=0.12;
			widthArr[1]=0.2;
		}else if(size ==5 ){
			widthArr[0]=0.15;
			widthArr[1]=0.2;
		}else if(size ==4){
			widthArr[0]=0.17;
			widthArr[1]=0.27;
		}else if(size == 3){
			widthArr[0]=0.25;
			widthArr[1]=0.27;
		}else if(size == 2){
			widthArr[0]=0.27;
			widthArr[1]=0.3;
		}else if(size <= 1){
			widthArr[0]=0.47;
			widthArr[1]=0.45;
		}
		return widthArr;	
	}
		
	/**
	 * Returns the fixed 3D depth offsets (index 0 for Y, 1 for X) for the bar renderer, thinner
	 * when there are more columns. The caller only asks for this above 14 columns; 20 columns give
	 * 3 and 3, 30 give 2 and 2.
	 */
	private static double[] getOffSetWidth( int size){
		double [] widthArr = new double[2];
		if(size > 25){
			widthArr[0]=2;
			widthArr[1]=2;
		}else if(size > 14 && size <= 24){
			widthArr[0]=3;
			widthArr[1]=3;
		} else{
			widthArr[0]=4;
			widthArr[1]=4;
		}
		return widthArr;	
	}
	/**
	 * Generates a normal (2D) StackedBarGraph from the given data map.
	 * 
	 * @param seriesNames
	 *            -- the series names to be drawn
	 * @param dataMap
	 *            --data containing the values at each category
	 * @param session
	 *            --HttpSession
	 * @param out
	 *            -- PrintWriter of your jsp page
	 * @param colors
	 *            -- the color of each SerieName. Must be in same order as the
	 *            seriesNames
	 * @param rangeLabel
	 *            -- represents the range Axis label
	 * @param catName
	 *            -- represents the category label
	 * @param timeFormat
	 *            -- the format of the category. If null, the keys of the
	 *            dataMap are used as categories
	 * @param linkMap -- linksfor each data item	  
	 * @return -- the name of the File generated
	 */    
	public static String generateStackedBarGraph(String[] seriesNames, Map dataMap, HttpSession session, PrintWriter out,
			String[] colors, String rangeLabel, String catName,String timeFormat,HashMap linkMap,int width ,int height) {
		// The category labels come from the timeFormat overload, so a null timeFormat makes the
		// raw map keys the categories.
		CategoryDataset dataset = createCategoryDataset(seriesNames,dataMap,timeFormat);
		// The 3D variant passes 1 or 2 in this position as its skipLabels value; this chart always
		// passes 2.
		CategoryAxis catAxis = new OpmanagerCategoryAxis(catName,2);
        catAxis.setTickLabelFont(new Font("Verdana", Font.BOLD, 7));
        catAxis.setLabelFont(new Font("Verdana", Font.BOLD, 9));
        // A category margin of 0.2 gives 20% of the axis length to the gaps between categories.
        catAxis.setCategoryMargin(0.2);
		// Series names and colors are handed over as parallel arrays, so colors[i] belongs to
		// seriesNames[i].
		StackedBarChart stBarChart = new StackedBarChart(catName,rangeLabel,null);
		stBarChart.setSeriesNames(seriesNames);
		stBarChart.setColors(colors);
		// The file name from the wrapper's createChart is returned as is, with no exception
		// handling in this method.
		String fileStr = stBarChart.createChart(session,out,linkMap,dataset,catAxis,width,height);
		return fileStr;
	}
	
	/**
	 * Generates a 3d bar Graph
	 * @param graphProp
	 * @param seriesNames
	 * @param dataset
	 * @param session
	 * @param out -- PrintWriter of your jsp page
	 * @param colors
	 * @param rangeLabel  -- represents the range Axis label
	 * @param categoryLabel  -- represents the category label
	 * @param linkMap -- linksfor each data item
	 * @return -- the name of the File generated, or null on error
	 */
	 public static String generateStackedBarGraph3D(Properties graphProp,String[] seriesNames, 
			 				CategoryDataset dataset, HttpSession session, PrintWriter out,
								String[] colors,String rangeLabel,String categoryLabel, HashMap linkMap)
	    {	 
		 // The skin name is read from the session, or, when there is no session, from the admin
		 // user's WebClientState.properties under server.home. The ThemeObject found for it
		 // supplies the wall and font colors used further down, so a theme has to be found for the
		 // chart to be drawn.
		 String selectedSkin="CreamyBlue";
		 ThemeObject themeObject=null;
		 if(session==null)
		 {
			 Properties prop=new Properties();
			try 
			{
				// The stream is closed in the finally block even when load fails; any exception
				// from opening, loading or theme lookup is swallowed here, leaving themeObject as
				// it was.
				FileInputStream fis = new FileInputStream(System.getProperty("server.home")+File.separator+"users"+File.separator+"admin"+File.separator+"WebClientState.properties");
				try
				{
					prop.load(fis);
				}
				finally
				{
					fis.close();
				}
				
				selectedSkin=prop.getProperty("selectedskin");	
				themeObject= ThemeObject.getInstance(selectedSkin);
	
			} catch (Exception e) 
			{
				
			}	 
		 }
		 else
		 {
			 selectedSkin = (String)session.getAttribute("selectedskin");
			 themeObject= ThemeObject.getInstance(selectedSkin);
		 }
		 
		 String OPM_HOME = System.getProperty("server.home");		 		 
		 // More than 16 categories doubles skipLabels to 2, which is passed to the category axis
		 // below.
		 int columnCount = dataset.getColumnCount();
		 int skipLabels =1;
		 if(columnCount > 16){
		 	skipLabels = 2;
		 }
		 // 395 by 200 is the image size when graphProp has no WIDTH or HEIGHT; a non-numeric value
		 // throws NumberFormatException, which the outer catch turns into a null return.
		 int width = 395,height = 200;
		 // "TOP" and "BOTTOM_OUT" pick special label placements below; any other value, or none,
		 // keeps the bottom axis with labels turned 45 degrees (botPosition).
		 String categoryPosition=graphProp.getProperty("drawCategory");
		 String widthStr = graphProp.getProperty("WIDTH");
		 String heightStr =graphProp.getProperty("HEIGHT");	  
		 try
		 {		 	
		 	
		 	// The background path is appended straight to server.home with no separator, so a
		 	// value given in graphProp must start with a slash like the default.
		 	String outer_BG = graphProp.getProperty("BG_Image_Out", "/netflow/images/BG_Outline2.jpg");
		 	
		 	if(widthStr != null) width = Integer.parseInt(widthStr);
			if(heightStr != null)	height = Integer.parseInt(heightStr);
			// Axis labels are left empty here and cleared again on the axes, so only tick labels
			// appear.
			StackedBarChart combinedChart=new StackedBarChart(null,null,null);
			combinedChart.set3DEffect(true,true);			
			combinedChart.setPlotOutlineColor(new Color(0xffffff));
			combinedChart.setBackground(new Color(0xffffff));	
			String showLegend=graphProp.getProperty("Legend");
			// The legend is kept only when a Legend property exists and is not "false"; the null
			// test runs first, so equals is never called on a missing value.
			if (graphProp.get("Legend")==null || showLegend.equals("false"))
				combinedChart.setLegend(null);	
			combinedChart.setPlotForegroundAlpha(1f);
			combinedChart.setBackgroundImageAlpha(1.0f);
			combinedChart.setEnabled(true);			
			ImageIcon bgIcon =new ImageIcon(OPM_HOME+outer_BG);
			Image bgImage=bgIcon.getImage();
			combinedChart.setBackgroundImage(bgImage);
			
			ImageIcon icon =new ImageIcon(OPM_HOME+ "/netflow/images/new_bg3.jpg");	
			Image logo=icon.getImage();		
			combinedChart.getCategoryPlot().setBackgroundImage(logo);	    
			combinedChart.getCategoryPlot().setDataset (dataset);
			combinedChart.getCategoryPlot().getRangeAxis().setLabel(null);
			combinedChart.getCategoryPlot().getDomainAxis().setLabel(null);	
			
			combinedChart.getCategoryPlot().setOutlinePaint(themeObject.wallColor);
			combinedChart.getCategoryPlot().setOutlineStroke(new BasicStroke(0));
			combinedChart.getCategoryPlot().setRangeGridlinesVisible(false);
			combinedChart.getCategoryPlot().setDomainGridlinesVisible(false);
			combinedChart.getCategoryPlot().setInsets(new Insets(8, 6, 6, 9));
			combinedChart.getCategoryPlot().setForegroundAlpha(1f);
			// The custom range axis replaces the default one; the cast to NumberAxis further down
			// relies on this axis being a NumberAxis.
			OpmanagerNumberAxis eva  = new OpmanagerNumberAxis();
			eva.setTickAndLabelSpaceWithInPlot(true);
			combinedChart.getCategoryPlot().setRangeAxis(eva);
			
			// The domain axis is replaced before it is fetched, so all the styling that follows
			// lands on this new axis rather than the discarded default.
			OpmanagerCategoryAxis e2ca = new OpmanagerCategoryAxis(graphProp.getProperty("domainAxisLabel"),skipLabels );
			combinedChart.getCategoryPlot().setDomainAxis(e2ca);
			CategoryLabelPosition topPosition    = new CategoryLabelPosition(RectangleAnchor.BOTTOM_LEFT, TextBlockAnchor.TOP_LEFT,  TextAnchor.TOP_LEFT, 0.0);
			// Math.PI / 4.0 turns bottom labels by 45 degrees so long time labels don't overlap.
			CategoryLabelPosition botPosition    = new CategoryLabelPosition(RectangleAnchor.TOP,         TextBlockAnchor.TOP_LEFT,  TextAnchor.TOP_LEFT, Math.PI / 4.0);
			combinedChart.getCategoryPlot().setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
			CategoryAxis domainAxis = combinedChart.getCategoryPlot().getDomainAxis();
			// place the category labels above the plot or reserve room below it
			if(categoryPosition != null && categoryPosition.equals("TOP"))
			{
				// With labels on top, the fixed top space of 0 and the negative offset of -3 pull
				// the labels against the plot, and the 10% upper range margin keeps the tallest
				// bar clear of them.
				combinedChart.getCategoryPlot().setDomainAxisLocation(AxisLocation.TOP_OR_RIGHT);	
				AxisSpace axisSpace = new AxisSpace();
				axisSpace.setTop(0);
				combinedChart.getCategoryPlot().setFixedDomainAxisSpace(axisSpace);
				domainAxis.setCategoryLabelPositionOffset(-3);		
				domainAxis.setTopCategoryLabelPosition(topPosition);
				combinedChart.getCategoryPlot().getRangeAxis().setUpperMargin(0.10);
				
			}
			else if(categoryPosition != null && categoryPosition.equals("BOTTOM_OUT")){
				// BOTTOM_OUT reserves a fixed 70 units below the plot for the rotated labels
				// instead of letting the axis size itself.
				AxisSpace axisSpace = new AxisSpace();
				axisSpace.setBottom(70);
				combinedChart.getCategoryPlot().setFixedDomainAxisSpace(axisSpace);
			}
			
			NumberAxis rangeAxis = (NumberAxis)combinedChart.getCategoryPlot().getRangeAxis();
			
			rangeAxis.setAxisLineVisible(false);
			rangeAxis.setTickLabelFont(new Font("Verdana", Font.BOLD, 8));
			rangeAxis.setTickLabelPaint(themeObject.fontColor);
			rangeAxis.setTickLabelInsets(new Insets(8,4,2,4));
			// The range starts exactly at zero with no lower margin, and 10% headroom is left
			// above the tallest stack.
			rangeAxis.setLowerMargin(0.00);
			rangeAxis.setUpperMargin(0.10);
			rangeAxis.setLowerBound(0);
			// For 3 categories this sets 0.25 and 0.27, leaving 48% of the axis for the bars and
			// the gaps between them.
			double[] widthArr = getWidths(columnCount);
			domainAxis.setLowerMargin(widthArr[0]);
			domainAxis.setUpperMargin(widthArr[1]);			
			
			domainAxis.setAxisLineVisible(false);
			// 32% of the axis length is shared among the gaps between categories.
			domainAxis.setCategoryMargin(0.32);
			domainAxis.setTickLabelFont(new Font("Verdana", Font.BOLD, 9));
			domainAxis.setTickLabelPaint(themeObject.fontColor);
			domainAxis.setLabelFont(new Font("Verdana", Font.BOLD, 11));
			domainAxis.setLabelPaint(themeObject.fontColor);
			domainAxis.setBottomCategoryLabelPosition(botPosition);
			OpmanagerStackedBarRenderer3D rend = new OpmanagerStackedBarRenderer3D(combinedChart);
			rend.setFixedOffset(true);
			rend.setWallPaint(themeObject.wallColor);
			
			// toolTipMaxDecimal is read with get, not getProperty, so it must be stored as an
			// Integer object; a missing value means 0 decimals, while a String would fail the cast
			// and end in a null return.
			Integer toolTipMaxDecimal = (Integer)graphProp.get("toolTipMaxDecimal");
			rend.setToolTipGenerator(new OpManagerCategoryItemLabelGenerator(
			graphProp.getProperty("toolTip"),(Properties)graphProp.get("specialPatterns"),
					toolTipMaxDecimal == null ? 0 : toolTipMaxDecimal.intValue()));
			// Fixed depth offsets are only set for more than 14 columns; smaller charts keep the
			// renderer's own offsets.
			if(columnCount > 14){		
				double[] offSetArr = getOffSetWidth(columnCount);
				rend.setFixedYOffset(offSetArr[0]);
				rend.setFixedXOffset(offSetArr[1]);	
			}				
			// Bars become links only when a linkMap is given.
			if(linkMap != null) rend.setItemURLGenerator(new AvailabilityURLGenerator(linkMap));
			// colors are given as "r,g,b" strings
			for(int i = 0;i<seriesNames.length;i++)
			{
				// colors needs at least as many entries as seriesNames, each three integers from 0
				// to 255 such as "255,0,0" for red; a short array, a missing component or an
				// out-of-range number throws, and the chart comes back as null.
				String rgbStr = colors[i];
				String[] rgbArr = rgbStr.split(",");
				Color color = new Color(Integer.parseInt(rgbArr[0]),
						Integer.parseInt(rgbArr[1]),Integer.parseInt(rgbArr[2]));				
				rend.setSeriesPaint(i,color);	
			}			
			// The wall color is the base paint and outline, used for any series that got no color
			// above.
			rend.setBasePaint(themeObject.wallColor);
			rend.setBaseOutlinePaint(themeObject.wallColor);
			combinedChart.getCategoryPlot().setRenderer(rend);
			
			try
			{		
				
				// The entity collection records the screen area of each bar while the PNG is
				// drawn, which is what the image map is built from.
				ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());	
				String RxFilename = null;
				String destDir = null;
				
				destDir = graphProp.getProperty("destinationDir");
				// destDir may be null; it is passed on to saveChartAsPNG, and the returned file
				// name doubles as the image map name.
				RxFilename = OpManagerServletUtilities.saveChartAsPNG(combinedChart.getChart(), width, height, info, session,destDir);				
				// With a writer, the map is written straight into the page and flushed.
				if(out!=null)
				{
				ChartUtilities.writeImageMap(out, RxFilename, info);
				out.flush();
				}
				else
				{if(destDir != null){
					// without a writer, the image map is stored next to the image
					File dest = new File(destDir+File.separator+RxFilename+".txt");
					// getImageMap builds the same map as a string so it can be stored in a file
					// called after the image with a .txt suffix.
					String imagemap = getImageMap(RxFilename, info, new StandardToolTipTagFragmentGenerator(), 
		    				new  StandardURLTagFragmentGenerator());
					// The file is created only when missing; opening the FileOutputStream
					// truncates an existing one, so the file holds only the latest map.
					if(dest != null && !dest.exists())dest.createNewFile();	
					PrintStream printwriter =
				        new PrintStream(new BufferedOutputStream(new FileOutputStream(dest)));
					printwriter.print(imagemap);
					printwriter.close();
				}
					
					
				}
				
				// A failure in saving or writing the map is caught by the inner catch and falls
				// through to the null return at the end.
				return RxFilename;
				
				
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		 }
		 catch (Exception e)
		 {
			 // Failures while building or styling the chart are reported here; the method then
			 // returns null.
			 System.err.println("Error in constructing the StackedBarChart3D");
			 e.printStackTrace();
			 
		 }
		 return null;
		 
	    }
	
	 
	 /**
	  * Creates a category dataset; with axisCol "ShowTime" the keys are
	  * millisecond times that are formatted as the categories
	  * @param seriesNames
	  * @param dataMap
	  * @param axisCol
	  * @param today
	  * @return CategoryDataset
	  */
	      public static CategoryDataset createCategoryDataset(String[] seriesNames,Map dataMap, String axisCol,boolean today)
		{
			// Missing values, and values that are neither a String nor a Double, stay at this
			// zero, so every series gets a value in every category, unlike the Date-keyed
			// overload.
			Double zero = new Double(0);
			DefaultCategoryDataset    dataset = new DefaultCategoryDataset();
			for(int i = 0;i<seriesNames.length;i++)
			{
				String eachName = seriesNames[i];
				// Keys are cast to String, so this overload needs string keys such as "10:00" or a
				// millisecond count.
				Set timeSet = dataMap.keySet();
				Iterator it = timeSet.iterator();
				String collTime = null;
				while(it.hasNext())
				{
					collTime = (String)it.next();
					Map valMap = (Map)dataMap.get(collTime);
					Object obj =  valMap.get(eachName);
					Double dval = zero;
					if(obj instanceof String)
					{
						String val =(String) valMap.get(eachName);	
						// A non-numeric string throws NumberFormatException, which is not caught
						// in this method.
						dval  = new Double(val);
						
						// Negative values are clamped to zero, so a stacked bar never reaches
						// below the axis.
						if(dval < 0) 
							dval = zero;
					}	
					else if( obj instanceof Double)
					{
						dval =	(Double)valMap.get(eachName);
						if(dval < 0) 
							dval = zero;
					}
			
					// With "ShowTime" each key is parsed as milliseconds and formatted as "HH:mm"
					// when today is true, or "dd-MMM HH:mm" otherwise; any other axisCol uses the
					// key text itself as the category.
					if(axisCol.equals("ShowTime"))
					{
					SimpleDateFormat sdf = null;
						sdf = new SimpleDateFormat("dd-MMM HH:mm");
						if( today)
							sdf = new SimpleDateFormat("HH:mm");
						else
						sdf = new SimpleDateFormat("dd-MMM HH:mm");					
					// A key that is not a plain number throws NumberFormatException here. With
					// today set, samples from two days at the same minute share one category and
					// the later one wins.
					Date date = new Date(Long.parseLong(collTime));
					String dateStr = sdf.format(date);
					dataset.addValue(dval,eachName,dateStr);
					}
					else
					dataset.addValue(dval,eachName,collTime);
				}
			}
			return dataset;
		}
	      /**
	       * Returns the HTML image map for a chart.
	       * @param name
	       * @param info
	       * @param toolTipTagFragmentGenerator
	       * @param urlTagFragmentGenerator
	       * @return the image map
	       */
           public static String getImageMap(String name,ChartRenderingInfo info,
    		   ToolTipTagFragmentGenerator toolTipTagFragmentGenerator,
    		   URLTagFragmentGenerator urlTagFragmentGenerator)
    		   {
    		// Produces the same MAP element as ChartUtilities.writeImageMap, but as a string so it
    		// can be written to a file. The name is inserted without escaping; each entity adds
    		// its AREA tag, empty tags are skipped, and an empty or null collection yields just
    		// the opening and closing MAP tags.
    		StringBuffer sb = new StringBuffer();
    		sb.append("<MAP NAME=\"" + name + "\">");
    		EntityCollection entities = info.getEntityCollection();
                       if (entities != null) {
                            Iterator iterator = entities.iterator();
                            while (iterator.hasNext()) {
                                ChartEntity entity = (ChartEntity) iterator.next();
                                String area = entity.getImageMapAreaTag(
                                        toolTipTagFragmentGenerator, urlTagFragmentGenerator
                                );
                                if (area.length() > 0) {
                                    sb.append(area);
                                }
                            }
                        }
    		sb.append("</MAP>");
    		return sb.toString();
    		   }
	     
	                 /**
			 * Creates the disk pie chart without chart properties
			 * @param nameOfTheMO
			 * @param value
			 * @param userName
			 * @param filename
			 * @param session
			 * @param out
			 * @return
			 */
			public static String createPieChart(String nameOfTheMO,String value, String userName, String filename,HttpSession session,PrintWriter out)
			{
			   	// A null chartProp means the pie gets no click URL.
			   	return createPieChart(nameOfTheMO,value,null, userName, filename, session, out);
			}
	     
			/**
			 * will be used to plot the values for the Disk return the image
			 *@param nameOfTheMO -- name used in the link of the chart
			 *@param value -- the disk used percentage
			 *@param chartProp
			 *@param userName
			 *@param filename
			 *@param session
			 *@param out
			 *@return -- image name
			 */
			public static String createPieChart(String nameOfTheMO,String value,Properties chartProp, String userName, String filename,HttpSession session,PrintWriter out)
			{
			   	// value must be an integer percentage string: "75" gives slices of 25 free and 75
			   	// used. A non-integer throws NumberFormatException before the try block, so it
			   	// reaches the caller.
			   	DefaultPieDataset data = new DefaultPieDataset();
				boolean _3d = true;
				       
				data.setValue("Free Space (%) ",100-Integer.parseInt(value));
		            	data.setValue("Disk Used (%) ",Integer.parseInt(value));		
				PieChart pie = new PieChart();
				((PiePlot)pie.getPlot()).setDataset(data);
				// The PiePlot3D casts below rely on the plot being a PiePlot3D once
				// set3Deffect(true) has been called.
				pie.set3Deffect(_3d);
				pie.setTitleText(" ");
				// A blank title at font size 0 keeps the title from taking up room in the small
				// image.
				pie.setTitleFont(new Font("Verdena",Font.BOLD,0));
				pie.setPlotSectionLabelType(0);
				pie.setPlotOutlineColor(Color.white);
				pie.getPlot().setForegroundAlpha(1f);    
	            		((PiePlot3D)pie.getPlot()).setDepthFactor(0.16);
	           		((PiePlot3D)pie.getPlot()).setExplodePercent(1,10d); 
	           		((PiePlot3D)pie.getPlot()).setSectionPaint(0,Color.magenta);
	           		((PiePlot3D)pie.getPlot()).setSectionPaint(1,Color.blue);
				((PiePlot3D)pie.getPlot()).setInsets(new Insets(5,1,3,1));
				((PiePlot3D)pie.getPlot()).setStartAngle(45d);
				((PiePlot3D)pie.getPlot()).setDirection(Rotation.CLOCKWISE);
				((PiePlot3D)pie.getPlot()).setLabelGenerator(new StandardPieItemLabelGenerator());
				// A click link is added only when chartProp carries a pollKey; the same javascript
				// call is used for both slices.
				if(chartProp != null && chartProp.getProperty("pollKey") != null)
				((PiePlot3D)pie.getPlot()).setURLGenerator(new Customized3DPieChartURLGenerator("javascript:showDialDetails('"+chartProp.getProperty("pollKey")+"','"+nameOfTheMO+"');"));
				pie.setLegend(null);
				try
				{
					JFreeChart chart = pie.getChart();
					chart.setBackgroundPaint(Color.white);
					ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());	
					String RxFilename = null;
					
					// The pie is always 140 by 118; out must not be null here, because unlike the
					// stacked bar method there is no check before the image map is written.
					RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, 140, 118, info, session);				
					ChartUtilities.writeImageMap(out, RxFilename, info);
					out.flush();
					return RxFilename;
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}	
				return null;
			}
			
			/**
			 * A URL generator that ignores the dataset, key and index and returns the one URL it
			 * was built with, so every slice points at the same action.
			 */
			static class Customized3DPieChartURLGenerator extends StandardPieURLGenerator
			{
				String url = null;
				public Customized3DPieChartURLGenerator(String url)
				{
					this.url=url;
				}
				public String generateURL(PieDataset data, Comparable key, int pieIndex)
				{
					return url;					
				}
			}
			public static String createCustomMeterChart(String nameOfTheMO,String value, String userName, String filename,HttpSession session,PrintWriter out)
			{
				
				// value must be an integer string; it is parsed outside the try block, so a bad
				// value throws to the caller.
				DefaultValueDataset data = new DefaultValueDataset(new Integer(value));
				OpManagerMeterPlot meter = new OpManagerMeterPlot(data);
			    meter.setUnits("%");
			    Image logo = null;
			    ImageIcon icon = null;
				// The dial background is loaded from a path relative to the working directory, not
				// from server.home.
				icon =new ImageIcon("./webclient/devices/images/newdial.png");	
				logo=icon.getImage();
			    meter.setBackgroundAlpha(1.0f);			    
			    meter.setNeedlePaint(Color.black);
			    meter.setTickLabelFont(new Font("Verdena",Font.BOLD,1));
				
				// Readings above 90 are drawn in red and the rest in green: 91 is red, 90 is
				// green.
				if(Integer.parseInt(value)>90)
					meter.setValuePaint(Color.red);
				else
					meter.setValuePaint(Color.green);
				meter.setInsets(new Insets(25,30,10,30));
			    try
			    {
			    	// The title font has size 0 and the legend flag is false, so the image shows
			    	// only the dial.
			    	JFreeChart chart = new JFreeChart("Meter Chart",new Font("Verdena",Font.BOLD, 0 ),meter, false);
					chart.setBackgroundPaint(Color.white);
					chart.setBackgroundImageAlpha(1.0f);
					chart.setBackgroundImage(logo);
			    	
			    	ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());	
					String RxFilename = null;
					
					// The meter is always 130 by 118, and as with the pie out must not be null.
					RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, 130, 118, info, session);				
					ChartUtilities.writeImageMap(out, RxFilename, info);
					out.flush();
					return RxFilename;
					
			    }
			    catch(Exception e)
			    {
			    	e.printStackTrace();
			    }
				return null;
			}
		/**
		 * 
		 * @param data Properties object contain the Objects in the following format
		 * "Values" -> Double[]
		 * "Times"  -> Long[]
		 * @param session
		 * @param out
		 * @param chartProps
		 * @return
		 */
		public static String generateStackedAreaChart(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			try
			{
				// Each element of data is turned into one series named "Y Axis" in a table
				// dataset, which stacked-area charts need because every series must share its x
				// values.
				Properties prop = getTableXYDataset(data);
				DefaultTableXYDataset dataset = (DefaultTableXYDataset)prop.get("dataset");
				String[] avgStr = (String[])prop.get("avg");
				// chartProps must hold "start" and "end" as millisecond strings; a missing one
				// throws and the method returns null.
				Date startTime = new Date(Long.parseLong((String)chartProps.get("start")));
				Date endTime = new Date(Long.parseLong((String)chartProps.get("end")));
				String ht = (String)chartProps.get("Height");
				String wt = (String)chartProps.get("Width");
				int h = 0,w = 0;
				if(ht != null)	      h = Integer.parseInt(ht);
				// Missing Height or Width leaves the size at 0, which is passed to saveChartAsPNG
				// unchanged.
				if(wt != null)        w = Integer.parseInt(wt);

				// one day and ten days in milliseconds
				boolean todaysGraph = false;
				// A span of up to 86,400,000 ms counts as one day and one over 864,000,000 ms as
				// more than ten days; a span in between, such as three days, uses a plain
				// DateAxis.
				if( (endTime.getTime()- startTime.getTime()) <= 86400000L)
					todaysGraph = true;
				else
					todaysGraph = false;
				boolean tenDaysGraph = false;
				if( (endTime.getTime()- startTime.getTime()) > 864000000L)
					tenDaysGraph = true;
				else
					tenDaysGraph = false;
				SimpleDateFormat sdf = null;
				sdf = new SimpleDateFormat("dd-MMM h:mm a");
				CustomXYToolTipGenerator ttg = new CustomXYToolTipGenerator();
				StackedAreaXYChart area = new StackedAreaXYChart();
				area.setTitleFont(new Font("Verdana",Font.BOLD,11));
				
				area.setBackground(new Color(0xFFFFFF));
				
				area.setZoomable(false);
				String type  = (String)chartProps.get("Type");
				area.getXYPlot().getRenderer().setToolTipGenerator(ttg);
				area.getXYPlot().setWeight(20);		
				area.getXYPlot().setDomainAxis(new DateAxis("Time"));
				area.setPlotColors();
				area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				area.getXYPlot().setDomainGridlinePaint(Color.black);
				area.getXYPlot().setRangeGridlinesVisible(true);
				area.getXYPlot().setRangeGridlinePaint(Color.black);
				
				if(todaysGraph || tenDaysGraph)
				{
					ExtendedDateAxis domainAxis = new ExtendedDateAxis("Time",todaysGraph);		
					area.getXYPlot().setDomainAxis(domainAxis);
					
					// More than ten days adds 30 pixels of height for the vertical tick labels.
					if(tenDaysGraph)
							h += 30;
					
					area.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
				}
				else area.getXYPlot().setDomainAxis(new DateAxis("Time"));
				ValueAxis va = area.getXYPlot().getDomainAxis();
				va.setAutoRangeMinimumSize(5d);
				area.setPlotInsets(new Insets(10,10,10,10));
				
				area.getXYPlot().setDataset(dataset);
				
			    JFreeChart chart = area.getChart();
			    chart.setBackgroundPaint(Color.white);
			    
			    // When start and end format to the same minute text, the subtitle names only that
			    // time and the axis is left to auto-range; otherwise the x axis is pinned to the
			    // requested range.
			    String sF = sdf.format(startTime);
			    String eF = sdf.format(endTime);
			    String graphTitle = "";
			    if(sF.equals(eF))
			    {
			    	graphTitle+="Toady ("+sF+")";
			    }
			    else
			    {
			    	graphTitle+="From "+sF+" To"+eF;
			    	area.setXAxisRange(new DateRange(startTime,endTime));
			    }
			    chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
			    chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,11)));
			    // The rendering info comes from the wrapper, so the image map reflects the chart
			    // entities it collects.
			    ChartRenderingInfo info = area.getChartRenderingInfo();
			    String RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, w, h, info, session);
			    ChartUtilities.writeImageMap(out, RxFilename, info);
			    out.flush();
			    
			    return RxFilename;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * The image must contain min 1 graph.
		 * @param data Vector containing Properties
		 * 		  RESERVED parameters for the Properties are
		 * 		  "Values" -> Double[]
		 * 		  "Times"  -> Long[]
		 *  	  "seriesName" -->String
		 * @param session
		 * @param out
		 * @param chartProps
		 * @return the name of the generated chart file; the image map is written to out
		 */
		public static String generateAreaChart(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			
			// Delegates to generateAreaChartWithLegend and keeps only the file name, dropping the
			// legend values.
			Properties resultProp = generateAreaChartWithLegend(title, data, session, out, chartProps);
			if(resultProp == null) return null;
			String fileStr = resultProp.getProperty("FileStr");
			return fileStr;
		}
		
		/**
		 * The image must contain min 1 graph.
		 * @param data Vector containing Properties
		 * 		  RESERVED parameters for the Properties are
		 * 		  "Values" -> Double[]
		 * 		  "Times"  -> Long[]
		 *  	  "seriesName" -->String
		 * @param session
		 * @param out
		 * @param chartProps
		 * @return Properties with the file name ("FileStr") and the legend values ("LegendProps");
		 *         the image map is written to out
		 */
		public static Properties generateAreaChartWithLegend(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			try
			{
				// isCustomReport "true" switches to 8-point titles and to plain series names
				// without the statistics text.
				String cusReport =(String) chartProps.get("isCustomReport");
				String wt = (String)chartProps.get("Width");	
				String ht = (String)chartProps.get("Height");	
				int h = 0,w = 0;
				if(ht != null)	h = Integer.parseInt(ht);
				if(wt != null)  w = Integer.parseInt(wt);			
				// start and end are millisecond strings from chartProps; they set the day and
				// ten-day thresholds and the axis range, while getXYDataset takes the plotted
				// points from data.
				Date startTime = new Date(Long.parseLong((String)chartProps.get("start")));
				Date endTime = new Date(Long.parseLong((String)chartProps.get("end")));
				String chartType = (String)chartProps.get("Type");
				Date date = new Date();
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				boolean todaysGraph = false;
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM h:mm a");
				if( (endTime.getTime()- startTime.getTime()) <= 86400000L)
					todaysGraph = true;
				else
					todaysGraph = false;
				boolean tenDaysGraph = false;
				if( (endTime.getTime()- startTime.getTime()) > 864000000L)
					tenDaysGraph = true;
				else
					tenDaysGraph = false;
				// The dataset, the per-series 95th-percentile values under "avg" and the Rx/Tx
				// legend values all come from one pass over data.
				Properties prop  = getXYDataset(data,cusReport);
				Properties legendProps = (Properties)prop.get("LegendProps");
				XYSeriesCollection dataset = (XYSeriesCollection)prop.get("dataset");
				String[] avgStr = (String[])prop.get("avg");
				String[] maxStr = (String[])prop.get("max");
				String yaxis = (String)chartProps.get("yaxisLabel");
				// The y-axis label is chartProps' yaxisLabel when non-empty, otherwise the
				// dataset's yaxis entry.
				if(yaxis == null || yaxis.equals(""))
				yaxis = prop.getProperty("yaxis");
				if(yaxis == null) yaxis = (String)chartProps.get("Title");
				CustomXYToolTipGenerator ttg = new CustomXYToolTipGenerator();
				AreaXYChart area = new AreaXYChart();			
				area.setBackground(new Color(0xFFFFFF));
				area.setBackgroundImageAlpha(1.0f);
				area.setYAxisLabel(yaxis);
				
				area.setZoomable(false);				
				area.getXYPlot().setWeight(20);
				if(todaysGraph || tenDaysGraph)
				{
					ExtendedDateAxis extAxis = new ExtendedDateAxis("Time",todaysGraph);
					area.getXYPlot().setDomainAxis(extAxis);
					if(tenDaysGraph)
						h += 30;				
					area.getXYPlot().getDomainAxis().setVerticalTickLabels(false);
					
				}
				else area.getXYPlot().setDomainAxis(new DateAxis("Time"));
				if(chartType != null && chartType.equals("AREAWITHOUTLEGEND") && todaysGraph){
					area.getXYPlot().getDomainAxis().setVerticalTickLabels(false);
				}
				area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				// An alpha of 0.65 lets overlapping areas show through each other.
				area.getXYPlot().setForegroundAlpha(0.65F);
				area.getXYPlot().setDataset(dataset);
				area.getXYPlot().getRenderer().setToolTipGenerator(ttg);
				area.setPlotColors();
				area.getXYPlot().setDomainGridlinePaint(Color.black);
				area.getXYPlot().setRangeGridlinesVisible(true);
				area.getXYPlot().setRangeGridlinePaint(Color.black);
				
				// mark the 95th percentile of each series; negative means no data
				for(int i=0;i<avgStr.length;i++)
				{
					// avg holds the 95th-percentile mean; it is -1 for a series whose samples are
					// all missing and null for an entry with no values, and neither gets a marker.
					// Markers are placed at the start time at that height, pointing at 270
					// degrees.
					if(avgStr[i] != null && Double.parseDouble(avgStr[i])>=0)	
						area.getXYPlot().addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[i]),270.0d));
				}		
				
				JFreeChart chart = area.getChart();
				// COMBINED and AREAWITHOUTLEGEND charts drop the legend, since the series
				// statistics are returned separately in LegendProps.
				if(chartType!=null && (chartType.equals("COMBINED")||chartType.equals("AREAWITHOUTLEGEND")))
					chart.setLegend(null);
				chart.setBackgroundPaint(Color.white);
			   
			    String sF = sdf.format(startTime);
			    String eF = sdf.format(endTime);
			    String graphTitle = "";
			    if(sF.equals(eF))
			    {
			    	graphTitle+="Today("+sF+")";
			    	area.autoRangeVertical();
			    	area.autoRangeHorizontal();
			    }
			    else
			    {
			    	// Different start and end texts pin the x axis to exactly the requested range
			    	// rather than the data's own extent.
			    	graphTitle+="From "+sF+" Max "+eF;
			    	area.setXAxisRange(new DateRange(startTime,endTime));
			    }
			    area.autoRangeVertical();
			    if(cusReport != null  && cusReport.equals("true"))
			    {
			    	chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,8)));
			    	chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,8)));
			    }
			    else
			    {
			    	chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
			    	chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,11)));
			    }
			    
			    ChartRenderingInfo info = area.getChartRenderingInfo();
			    String RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, w, h, info, session);
			    ChartUtilities.writeImageMap(out, RxFilename, info);
			    out.flush();
			    // The result carries the file name under "FileStr" and, when present, the legend
			    // values under "LegendProps".
			    Properties resProp = new Properties();
			    resProp.put("FileStr",RxFilename);
			    if(legendProps != null)
			    resProp.put("LegendProps",legendProps);
			    return resProp;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		
		}
		private static Properties getXYDataset(Vector data,String cusReport)
		{
			// All arrays are indexed by the position in data, not by series number, so an entry
			// skipped for having no values leaves nulls at its index and shifts later series
			// indices in the dataset by one.
			int size = data.size();
			Properties legendProps = new Properties();
			Properties resData=new Properties();
			XYSeriesCollection dataset = new XYSeriesCollection();
			Long startTime = null;
			Long endTime = null;
			String[] series = new String[size];
			String[] seriesName = new String[size];
			String[] avg = new String[size];
			String[] max = new String[size];
			String yaxis = "";
			for(int j=0 ; j < size;j++)
			{
				Properties prop = (Properties)data.elementAt(j);
				Double[] value = (Double[])prop.get("Values");
				Long[] times = (Long[])prop.get("Times");
				Double[] maxValues = (Double[])prop.get("maxValues");
				Double[] minValues = (Double[])prop.get("minValues");
				Double zero = new Double(0);
				// yaxis is "Y Axis" once any entry has been seen and stays empty for empty data.
				yaxis = "Y Axis";
				String NameOfSeries = prop.getProperty("seriesName");
				if(NameOfSeries != null)
					seriesName[j] = NameOfSeries;
				else
					seriesName[j] = yaxis;
				// An entry with no values is skipped, but its name has already been recorded in
				// seriesName.
				if(value == null || value.length == 0)
				{
					continue;
				}
				
				// The statistics are worked out from the raw values, so missing samples (-1) are
				// left out of min, max and averages even though they are plotted as 0 below.
				Properties p = getRequiredSeriesNameFromValues(seriesName[j],value,minValues,maxValues);
				if(legendProps != null)
				legendProps = setLegendProps(seriesName[j], p, legendProps);
				// Unless isCustomReport is "true", the plotted series name is the statistics-laden
				// one, for example "Rx Traffic -   Min 0.0   Max 10.0   Avg ..." padded with
				// spaces; for custom reports it is the plain name.
				if(cusReport == null)
				{
					series[j] = p.getProperty("seriesName");
				}
				else if(cusReport != null && !cusReport.equals("true"))
				{
					series[j] = p.getProperty("seriesName");
				}
				else if(cusReport != null  && cusReport.equals("true"))
				{
					series[j] = seriesName[j];
				}
				avg[j] = p.getProperty("avg");
				max[j] = p.getProperty("max");
				// XYSeries built from a name alone sorts by x and allows duplicate x values.
				XYSeries xy = new XYSeries(series[j]);
				// times must be at least as long as value is used, and Times must not be null.
				// startTime and endTime are overwritten by each series, so they end up from the
				// last entry with samples.
				if(times.length > 0)
				{
					startTime = times[0];
					endTime = times[times.length-1];
					for(int i=0;i<times.length;i++)
					{
						Long time=times[i];
						Double val  = value[i];
						// -1 marks a missing sample
						if(val.doubleValue()==-1) val = zero;
						// The Date round-trip gives back the same millisecond value used as x.
						Date date = new Date(time.longValue()); 
							xy.add(date.getTime(),val);
					}
					dataset.addSeries(xy);
					
				
				}
					
			}
			resData.put("seriesName", seriesName);
			resData.put("dataset",dataset);
			resData.put("avg",avg);
			resData.put("max",max);
			resData.put("yaxis",yaxis);
			resData.put("series",series);
			// Properties rejects null values, so if no entry had samples, startTime and endTime
			// stay null and these puts throw, which the calling chart methods catch and turn into
			// null.
			resData.put("startTime",startTime);
			resData.put("endTime",endTime);
			if (legendProps != null)
			resData.put("LegendProps",legendProps);
			return resData;
		}
		
		public static Properties getRequiredSeriesNameFromValues(String seriesName,Double[] values,Double[] minValues,Double[] maxValues)
		{
			// values must hold at least one element. The current value is the last one in time
			// order, taken before sorting.
			int len = values.length;
			double currVal = values[len-1];
			double max = 0d;
			double min = 0d;
			// Sorting a clone leaves the caller's array, and so the plotted order, untouched.
			values = values.clone();
			Properties prop = new Properties();
			Arrays.sort(values);
			// Integer division gives the cut for the top 5%: 20 samples give 19 and 10 give 9, so
			// the sorted values from that index upward are left out of the 95th-percentile mean.
			int _95thLength = (len * 95)/100;
			int i;
			// values of -1 or less mark missing samples and sort to the front
			for (i=0;i<len;i++)
			if(values[i]>-1)
			break;
			// When every value is -1 or less, only the name with a "-Totally Down" suffix and an
			// avg of "-1" are returned, so callers skip the 95th marker and the legend gets no
			// figures.
			if(i==len)
			{
			    seriesName += " -Totally Down";
			    prop.setProperty("seriesName",seriesName);
				prop.setProperty("avg","-1");
			    return prop;
			}
			int noOfNagativeVals = i;
			// When maxValues is given, min and max come from the smallest minValues entry and the
			// largest maxValues entry; minValues must then also be non-null and both must be
			// non-empty.
			if(maxValues != null)
			{
				minValues = minValues.clone();
				Arrays.sort(minValues);
				maxValues = maxValues.clone();
				Arrays.sort(maxValues);
				min = minValues[0];
				max = maxValues[maxValues.length-1];
			}
			else
			{
				min = values[noOfNagativeVals];
				max = values[len-1];
			}
			
			// Example: values {-1, 2, 4, 6, 8} give 1 missing sample, a cut of 4, sum 20 and a
			// discarded 8, so the mean is 20/4 = 5 and the 95th-percentile mean is (20 - 8)/(4 -
			// 1) = 4.
			double sum = 0, discardValuesFor95th = 0;
			for(;i<len;i++)
			sum += values[i];
			for (i=_95thLength;i<len;i++)
			discardValuesFor95th += values[i];
			double avg = sum/(len-noOfNagativeVals);
			double avg95th = 0;
			// When the cut falls at or below the number of missing samples, there is nothing left
			// to average and avg95th stays 0.
			if (_95thLength - noOfNagativeVals > 0) avg95th = (sum - discardValuesFor95th)/(_95thLength - noOfNagativeVals);
			// Names longer than 25 characters keep their first 20 and last 5 characters around
			// "...", giving 28 characters.
			if(seriesName.length()>25)
			{
			seriesName=seriesName.substring(0,20)+"..."+seriesName.substring(seriesName.length()-5,seriesName.length());
			}
			seriesName = seriesName + " -   Min "+min+"   Max "+max+"   Avg "+avg+"  95th Percentile "+avg95th;
			// Names shorter than 100 characters get 100 minus their length plus a third of that in
			// spaces: a 70-character name gets 40 and ends at 110.
			if(seriesName.length() < 100) 
			{
				int remain = 100-seriesName.length();
				remain = remain+(remain/3);
				for(i=0;i<remain;i++)
				{
					seriesName+=" ";
				}
			}
			// "avg" holds the 95th-percentile mean, which callers use for the chart marker; the
			// plain mean is under "avgVal".
			prop.setProperty("max",max+"");
			prop.setProperty("seriesName", seriesName);
			prop.setProperty("avg", avg95th+"");
			prop.setProperty("minVal", min+"");
			prop.setProperty("maxVal", max+"");
			prop.setProperty("avgVal", avg+"");
			prop.setProperty("currVal", currVal+"");
			prop.setProperty("95thperc", avg95th+"");
			return prop;
		}
		/**
		 * This method sets the the values of a properties(from the method getRequiredSeriesNameFromValues())
		 * relevant to the arg seriesName to the other properties(legendProps)
		 * @param   seriesName of the graph
		 * @param	prop the properties it contains the minimum, maximum, current, average and 95th percentile values
		 * 			that should be got from the method getRequiredSeriesNameFromValues()
		 * @param	legendProps the properties legendProps about which the retuens value contains the arg 'prop' properties value
		 * 			based on the arg 'seriesName'
		 * @return legendProps the properties of which contains the params prop's value based on the  seriesName
		 * 				
		 */
		private static Properties setLegendProps(String seriesName, Properties prop, Properties legendProps) 
		{
			// Matching is by prefix on the plain input name, before any statistics are appended.
			// Utilization and traffic series share the Rx and Tx keys, so a later matching series
			// overwrites an earlier one; names matching none of the six prefixes leave legendProps
			// unchanged.
			if(seriesName.startsWith("Rx Utilization") || seriesName.startsWith("Rx Traffic"))
			{
				legendProps.setProperty("RxTitle","In");
				legendProps.setProperty("RxMinVal",prop.getProperty("minVal"));
				legendProps.setProperty("RxMaxVal",prop.getProperty("maxVal"));
				legendProps.setProperty("RxAvgVal",prop.getProperty("avgVal"));
				legendProps.setProperty("RxCurrVal",prop.getProperty("currVal"));
				legendProps.setProperty("Rx95thperc",prop.getProperty("95thperc"));
				
			}
			else if(seriesName.startsWith("Tx Utilization") || seriesName.startsWith("Tx Traffic"))
			{
				legendProps.setProperty("TxTitle","Out");
				legendProps.setProperty("TxMinVal",prop.getProperty("minVal"));
				legendProps.setProperty("TxMaxVal",prop.getProperty("maxVal"));
				legendProps.setProperty("TxAvgVal",prop.getProperty("avgVal"));
				legendProps.setProperty("TxCurrVal",prop.getProperty("currVal"));
				legendProps.setProperty("Tx95thperc",prop.getProperty("95thperc"));
				
			}
			else if(seriesName.startsWith("Rx Errors"))
			{
			     legendProps.setProperty("RxTitle1","Rx Errors");
				 legendProps.setProperty("RxMinVal1",prop.getProperty("minVal"));
				 legendProps.setProperty("RxMaxVal1",prop.getProperty("maxVal"));
				 legendProps.setProperty("RxAvgVal1",prop.getProperty("avgVal"));
				 legendProps.setProperty("RxCurrVal1",prop.getProperty("currVal"));
				 legendProps.setProperty("Rx95thperc1",prop.getProperty("95thperc"));
			}
			else if(seriesName.startsWith("Rx Discards"))
			{
				legendProps.setProperty("RxTitle2","Rx Discards");
			    legendProps.setProperty("RxMinVal2",prop.getProperty("minVal"));
			    legendProps.setProperty("RxMaxVal2",prop.getProperty("maxVal"));
			    legendProps.setProperty("RxAvgVal2",prop.getProperty("avgVal"));
			    legendProps.setProperty("RxCurrVal2",prop.getProperty("currVal"));
			    legendProps.setProperty("Rx95thperc2",prop.getProperty("95thperc"));
			}
			else if(seriesName.startsWith("Tx Errors"))
			{
				legendProps.setProperty("TxTitle1","Tx Errors");
			    legendProps.setProperty("TxMinVal1",prop.getProperty("minVal"));
				legendProps.setProperty("TxMaxVal1",prop.getProperty("maxVal"));
				legendProps.setProperty("TxAvgVal1",prop.getProperty("avgVal"));
				legendProps.setProperty("TxCurrVal1",prop.getProperty("currVal"));
				legendProps.setProperty("Tx95thperc1",prop.getProperty("95thperc"));
			}
			else if(seriesName.startsWith("Tx Discards"))
			{
				legendProps.setProperty("TxTitle2","Tx Discards");
				legendProps.setProperty("TxMinVal2",prop.getProperty("minVal"));
				legendProps.setProperty("TxMaxVal2",prop.getProperty("maxVal"));
				legendProps.setProperty("TxAvgVal2",prop.getProperty("avgVal"));
				legendProps.setProperty("TxCurrVal2",prop.getProperty("currVal"));
				legendProps.setProperty("Tx95thperc2",prop.getProperty("95thperc"));
				
			}
			return legendProps;
		}
		/**
		 * Draws a separate PNG per series and returns the file names in a LinkedHashMap under
		 * "graph0", "graph1" and so on in series order, plus "LegendProps".
		 */
		public static LinkedHashMap generateZoomAreaChart(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			try
			{
				LinkedHashMap p = new LinkedHashMap();
				String cusReport =(String) chartProps.get("isCustomReport");
				String ht=(String)chartProps.get("Height");
				String wt=(String)chartProps.get("Width");
				int h=0,w=0;
				if(ht!=null){h=Integer.parseInt(ht);}
				if(wt!=null){w=Integer.parseInt(wt);}
				Properties prop  = getXYDataset(data,cusReport);
				Properties legendProps = (Properties)prop.get("LegendProps");
				String[] avgStr = (String[])prop.get("avg");
				String[] seriesTitle = (String[])prop.get("seriesName");
				// The time range here comes from the samples (the last entry with data) rather
				// than from chartProps, so this method needs no start or end properties.
				Date startTime = new Date(((Long)prop.get("startTime")).longValue());
				Date endTime = new Date(((Long)prop.get("endTime")).longValue());
				SimpleDateFormat sdf = null;
				sdf = new SimpleDateFormat("dd-MMM h:mm a");
				boolean todaysGraph = false;
				if( (endTime.getTime()- startTime.getTime()) <= 86400000L)
					todaysGraph = true;
				else
					todaysGraph = false;
				XYSeriesCollection dataset = (XYSeriesCollection)prop.get("dataset");
				XYSeriesCollection xySerColl = dataset;
				if(xySerColl == null) return null;
					// seriesTitle and avgStr are indexed by position in data, so they line up with
					// series i only when no entry of data was skipped for having no values.
					int totGraphs = xySerColl.getSeriesCount();
					// one chart per series
					for(int i=0;i<totGraphs;i++)
					{					
						XYSeriesCollection sepColl = new XYSeriesCollection();
						String seriesName = "";
						XYSeries xySer = xySerColl.getSeries(i);
						seriesName = xySer.getName();
						// The same series object is put into a single-series collection, so each
						// chart plots just one series.
						sepColl.addSeries(xySer);
												
						CustomXYToolTipGenerator ttg = new CustomXYToolTipGenerator();
						AreaXYChart area = new AreaXYChart();			
						area.setBackground(new Color(0xFFFFFF));
						area.setBackgroundImageAlpha(1.0f);
						area.setZoomable(false);				
						
						area.getXYPlot().getRenderer().setToolTipGenerator(ttg);
						
						area.getXYPlot().setWeight(20);
						ExtendedDateAxis domainAxis = new ExtendedDateAxis("Time",todaysGraph);		
						area.getXYPlot().setDomainAxis(domainAxis);
						area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
						area.getXYPlot().setDomainGridlinePaint(Color.black);
						area.getXYPlot().setRangeGridlinesVisible(true);
						area.getXYPlot().setRangeGridlinePaint(Color.black);				
					    area.setYAxisLabel(seriesTitle[i]);
						area.getXYPlot().setDataset(sepColl);											
						
						if(avgStr[i] != null && Double.parseDouble(avgStr[i])>=0)	
							area.getXYPlot().addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[i]),270.0d));
						
						
						
						String sF = sdf.format(startTime);
					    String eF = sdf.format(endTime);
					    String graphTitle = "";
					    if(sF.equals(eF))
					    {
					    	graphTitle+="Today ("+sF+")";
					    	area.autoRangeVertical();
					    }
					    else
					    {
					    	graphTitle+="From "+sF+" Max"+eF;
					    	area.setXAxisRange(new DateRange(startTime,endTime));
					    }
					    area.autoRangeVertical();
					    XYPlot plot=area.getXYPlot();
				    	// The range axis of every zoomed chart starts at zero.
				    	plot.getRangeAxis().setMinimumAxisValue(0D);
					    
					    String chartType = (String)chartProps.get("Type");
					    area.getPlotColors(i);
						// The i-th color of the wrapper's palette is used for series 0 of the i-th
						// chart, so each chart keeps the color that series has in the combined
						// chart.
						plot.getRenderer().setSeriesPaint(0,area.getPlotColors(i));
					    JFreeChart chart = area.getChart();
					    if(chartType!=null && (chartType.equals("COMBINED")||chartType.equals("AREAWITHOUTLEGEND")))
					    chart.setLegend(null);
					    chart.setTitle(new TextTitle(seriesTitle[i],new Font("Helvitica",Font.BOLD,11)));
					    chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,11)));
					    
					    ChartRenderingInfo info = area.getChartRenderingInfo();
					    String RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, w, h, info, session);
					    ChartUtilities.writeImageMap(out, RxFilename, info);
					    out.flush();
					    // Each chart's image map is written to out in turn, so the page receives
					    // one map per graph.
					    p.put("graph"+i,RxFilename);
					    
					}
					
			    	if(legendProps != null)
			    	p.put("LegendProps",legendProps);
					return p;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		public static String generateMultiLineChart(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			
			// Delegates to generateTrafficLineChart and keeps only the file name.
			Properties resultProp = generateTrafficLineChart(title, data, session, out, chartProps);
			if(resultProp == null) return null;
			String fileStr = resultProp.getProperty("FileStr");
			return fileStr;
		}
		
		/**
		 * Follows the same steps as generateAreaChartWithLegend but with a line chart, with
		 * vertical tick labels on the day and ten-day axes.
		 */
		public static Properties generateTrafficLineChart(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			try
			{
				String cusReport =(String) chartProps.get("isCustomReport");
				String wt=(String)chartProps.get("Width");
				String ht=(String)chartProps.get("Height");
				int h=0,w=0;
				if(ht!=null){h=Integer.parseInt(ht);}
				if(wt!=null){w=Integer.parseInt(wt);}
				
				Date startTime = new Date(Long.parseLong((String)chartProps.get("start")));
				Date endTime = new Date(Long.parseLong((String)chartProps.get("end")));
				String chartType = (String)chartProps.get("Type");
				
				Date date = new Date();
				date.setHours(0);
				date.setMinutes(0);
				date.setSeconds(0);
				boolean todaysGraph = false;
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM h:mm a");
				if( (endTime.getTime()- startTime.getTime()) <= 86400000L)
					todaysGraph = true;
				else
					todaysGraph = false;
				boolean tenDaysGraph = false;
				if( (endTime.getTime()- startTime.getTime()) > 864000000L)
					tenDaysGraph = true;
				else
					tenDaysGraph = false;
				// Statistics names, 95th-percentile markers and legend values come from
				// getXYDataset exactly as for the area chart.
				Properties prop  = getXYDataset(data,cusReport);
				Properties legendProps = (Properties)prop.get("LegendProps");
				XYSeriesCollection dataset = (XYSeriesCollection)prop.get("dataset");
				String[] avgStr = (String[])prop.get("avg");
				String yaxis = (String)chartProps.get("yaxisLabel");
				if(yaxis == null || yaxis.equals(""))
				yaxis = prop.getProperty("yaxis");
				if(yaxis == null) yaxis = (String)chartProps.get("Title");
				CustomXYToolTipGenerator ttg = new CustomXYToolTipGenerator();
				LineXYChart area = new LineXYChart();			
				area.setBackground(new Color(0xFFFFFF));
				area.setBackgroundImageAlpha(1.0f);
				area.setYAxisLabel(yaxis);
				
				area.setZoomable(false);				
				area.getXYPlot().getRenderer().setToolTipGenerator(ttg);
				area.getXYPlot().setWeight(20);
				if(todaysGraph || tenDaysGraph)
				{
					ExtendedDateAxis extAxis = new ExtendedDateAxis("Time",todaysGraph);
					area.getXYPlot().setDomainAxis(extAxis);
					// Over ten days the height grows by 30 pixels for the vertical tick labels.
					if(tenDaysGraph)
							h += 30;
					
					area.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
					
				}
				else area.getXYPlot().setDomainAxis(new DateAxis("Time"));
				if(chartType != null && chartType.equals("AREAWITHOUTLEGEND") && todaysGraph){
					area.getXYPlot().getDomainAxis().setVerticalTickLabels(true);
				}
				area.getXYPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				area.setPlotColors();
				area.getXYPlot().setForegroundAlpha(0.65F);
				area.getXYPlot().setDataset(dataset);
				area.getXYPlot().setDomainGridlinePaint(Color.black);
				area.getXYPlot().setRangeGridlinesVisible(true);
				area.getXYPlot().setRangeGridlinePaint(Color.black);
				
				for(int i=0;i<avgStr.length;i++)
				{
					// Only series with a 95th-percentile mean of zero or more get a marker at the
					// start time.
					if(avgStr[i] != null && Double.parseDouble(avgStr[i])>=0)	
						area.getXYPlot().addAnnotation(new XYPointerAnnotation("\t95th",startTime.getTime(),Double.parseDouble(avgStr[i]),270.0d));
				}		
				
				JFreeChart chart = area.getChart();
				if(chartType!=null && (chartType.equals("COMBINED")||chartType.equals("AREAWITHOUTLEGEND")))
					chart.setLegend(null);
				chart.setBackgroundPaint(Color.white);
			    
			    String sF = sdf.format(startTime);
			    String eF = sdf.format(endTime);
			    String graphTitle = "";
			    if(sF.equals(eF))
			    {
			    	graphTitle+="Today("+sF+")";
			    	area.autoRangeVertical();
			    	area.autoRangeHorizontal();
			    }
			    else
			    {
			    	// Different start and end texts pin the x axis to the requested range.
			    	graphTitle+="From "+sF+" Max"+eF;
			    	area.setXAxisRange(new DateRange(startTime,endTime));
			    }
			    area.autoRangeVertical();
			    
			    
			    if(cusReport != null  && cusReport.equals("true"))
			    {
			    	chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,8)));
			    	chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,8)));
			    }
			    else
			    {
			    	chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
			    	chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,11)));
			    }
			    
			    ChartRenderingInfo info = area.getChartRenderingInfo();
			    String RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, w, h, info, session);
			 		 
			    ChartUtilities.writeImageMap(out, RxFilename, info);
			    out.flush();
			    Properties resProp = new Properties();
			    resProp.put("FileStr",RxFilename);
			    if(legendProps != null)
			    resProp.put("LegendProps",legendProps);
			    return resProp;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Builds a table dataset for the stacked-area chart, naming each series "Y Axis". These
		 * series sort by x and refuse duplicate x values, so two samples at the same millisecond
		 * throw. Times must be present, and at least one entry needs samples, since null start or
		 * end times cannot be put into Properties.
		 */
		private static Properties getTableXYDataset(Vector data)
		{
			int size = data.size();
			Properties resData=new Properties();
			DefaultTableXYDataset dataset = new DefaultTableXYDataset();
			Double zero = new Double(0);
			Long startTime = null;
			Long endTime = null;
			String[] series = new String[size];
			String[] avg = new String[size];
			for(int j=0 ; j < size;j++)
			{
				Properties prop = (Properties)data.elementAt(j);
				Double[] value = (Double[])prop.get("Values");
				Long[] times = (Long[])prop.get("Times");
				
				String yaxis = "Y Axis";
				series[j] = yaxis;
				XYSeries xy = new XYSeries(series[j],true,false);
				if(times.length > 0)
				{
					startTime = times[0];
					endTime = times[times.length-1];
					for(int i=0;i<times.length;i++)
					{
						Long time=times[i];
						Double val  = value[i];
						// -1 marks a missing sample and is drawn as 0.
						if(val.doubleValue()==-1) val = zero;
						Date date = new Date(time.longValue()); 
						xy.add(date.getTime(),val);
					}
					dataset.addSeries(xy);			
				
				}
					
			}
			resData.put("dataset",dataset);
			resData.put("series",series);
			resData.put("startTime",startTime);
			resData.put("endTime",endTime);
			return resData;
			
		}
		/**
		 * This method will draw a bar graph
		 * @param data
		 * @param chartProps
		 */
		public static String generateBarChart(String title,Vector data, HttpSession session, PrintWriter out, Hashtable chartProps)
		{
			try
			{
				
					Date startTime = new Date(Long.parseLong((String)chartProps.get("start")));
					Date endTime = new Date(Long.parseLong((String)chartProps.get("end")));
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM h:mm a");
					String sF = sdf.format(startTime);
					String eF = sdf.format(endTime);
				    String graph =  (String)chartProps.get("graphTitle");
				    String graphTitle = "";
				    // The subtitle is shown only when chartProps has a graphTitle property other
				    // than "false"; otherwise an empty subtitle text is passed on.
				    if(graph != null && !graph.equalsIgnoreCase("false")){
				    	
					    if(sF.equals(eF))
					    {
					    	graphTitle+="Today("+sF+")";
					    }
					    else
					    {
					    	graphTitle+="From "+sF+" Max"+eF;
					     }
				    }
					String xAxis = null;
					String cusReport =(String) chartProps.get("isCustomReport");
					// start and end from chartProps pick the time granularity of the bars inside
					// getTimeSeriesDataset.
					Properties prop  = getTimeSeriesDataset(data,cusReport,startTime.getTime(),endTime.getTime());
					TimeSeriesCollection tsColl =(TimeSeriesCollection)prop.get("dataset");
					BarChart2d barChart=new BarChart2d(startTime,endTime,"");
					String wt=(String)chartProps.get("Width");
					String ht=(String)chartProps.get("Height");
					int h=0,w=0;
					boolean dataPresent = false;
					if(ht!=null){h=Integer.parseInt(ht);}
					if(wt!=null){w=Integer.parseInt(wt);}			
					// The x-axis label is always null here, and chartProps' Name is passed as the
					// third argument; the file name from BarChart2d.createChart is returned.
					return barChart.createChart(title,xAxis,(String)chartProps.get("Name"),session,out,tsColl,w,h,cusReport,graphTitle,null);
					
									
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Builds one TimeSeries per entry of data at a granularity chosen from the requested span
		 * end - start, not from the sample times. Every entry must have a seriesName, since it is
		 * trimmed before anything else; entries without times are skipped.
		 */
		private static Properties getTimeSeriesDataset(Vector data,String cusReport,long start,long end)
		{
			int size = data.size();
			Properties resData=new Properties();
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			// Start and end times begin at zero so the puts at the end never get a null value,
			// even when no entry had samples.
			Long startTime = new Long(0l);
			Long endTime = new Long(0l);
			String[] series = new String[size];
			String[] seriesName = new String[size];
			String[] avg = new String[size];
			String yaxis = "";
			for(int j=0 ; j < size;j++)
			{
				Properties prop = (Properties)data.elementAt(j);
				
				boolean hourlyGraph = false;
				boolean dailyGraph = false;
				boolean rawGraph = false;
				Double[] value = (Double[])prop.get("Values");
				Long[] times = (Long[])prop.get("Times");
				Double zero = new Double(0);
				yaxis = "Y Axis";
				TimeSeries ts = null;
				String NameOfSeries = prop.getProperty("seriesName");
				seriesName[j] = NameOfSeries.trim();
				series[j] = NameOfSeries.trim();
				if(times == null || times.length<=0 ) continue;
				if(times.length > 0)
				{
					startTime = times[0];
					endTime = times[times.length-1];
					
					long timeDiff = (end - start);
					System.out.println("endTime.longValue()-->"+endTime.longValue());
					System.out.println("startTime.longValue()-->"+startTime.longValue());
					// up to an hour per minute, up to a day per hour, else per day
					if( timeDiff <= 3600000L){
						ts = new TimeSeries(series[j],Minute.class);
						rawGraph = true;
					}else if( timeDiff <= 86400000L){
						ts = new TimeSeries(series[j],Hour.class);
						hourlyGraph = true;
					}else{
						ts = new TimeSeries(series[j],Day.class);
						dailyGraph = true;
					}
					for(int i=0;i<times.length;i++)
					{
						Long time=times[i];
						Double val  = value[i];
						if(val.doubleValue()==-1) val = zero;
						Date date = new Date(time.longValue()); 
												
						// Only the first sample in each minute, hour or day is kept: with hourly
						// buckets, samples at 10:05 and 10:35 plot the 10:05 value.
						if(rawGraph){
							if(ts.getDataItem(new Minute(date)) == null)
								ts.add(new Minute(date),val);
						}
						else if(hourlyGraph)
							if(ts.getDataItem(new Hour(date)) == null)
								ts.add(new Hour(date), val);
						if(dailyGraph)
							if(ts.getDataItem(new Day(date)) == null)
								ts.add(new Day(date), val);
					}
					dataset.addSeries(ts);
				
				}
					
			}
			resData.put("seriesName", seriesName);
			resData.put("dataset",dataset);
			resData.put("series",series);
			resData.put("startTime",startTime);
			resData.put("endTime",endTime);
			return resData;
		}
		/**
		 * Line graph of a link's round trip time, one line per series name over time.
		 * @param dataMap -- maps each collection time in milliseconds (as a string) to a Map
		 *            from series name to its value; values that are not numbers are left out
		 * @param out -- PrintWriter of your jsp page, for the image map; may be null
		 * @return -- the name of the file generated, or null on error
		 */
		public static String generateIpSlaRttGraph(String[] seriesNames, Map dataMap, HttpSession session, PrintWriter out)
		{
			// Each series takes its values from every key of dataMap. Keys and values are turned
			// into text before parsing, so Long or String keys both work; a missing or non-numeric
			// value throws NumberFormatException and that point is skipped. Every key must map to
			// a non-null Map, or the outer catch returns null.
			try
			{
				TimeSeriesCollection dataset = new TimeSeriesCollection();
				for(int i = 0; i < seriesNames.length; i++)
				{
					TimeSeries ts = new TimeSeries(seriesNames[i], FixedMillisecond.class);
					for(Iterator it = dataMap.keySet().iterator(); it.hasNext();)
					{
						Object time = it.next();
						Object val = ((Map)dataMap.get(time)).get(seriesNames[i]);
						try
						{
							// addOrUpdate lets a repeated millisecond replace the earlier value
							// instead of throwing.
							ts.addOrUpdate(new FixedMillisecond(Long.parseLong(time + "")), Double.parseDouble(val + ""));
						}
						catch(NumberFormatException nfe)
						{
						}
					}
					dataset.addSeries(ts);
				}
				JFreeChart chart = ChartFactory.createTimeSeriesChart(null, "Time", "RoundTripTime (msec)", dataset, true, true, false);
				chart.setBackgroundPaint(Color.white);
				XYPlot plot = chart.getXYPlot();
				plot.setBackgroundPaint(Color.white);
				plot.setDomainGridlinePaint(new Color(0x999999));
				plot.setRangeGridlinePaint(new Color(0x999999));
				// Round-trip times are drawn from zero upward.
				plot.getRangeAxis().setLowerBound(0);
				ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
				// The image is always 395 by 200; out may be null, in which case no image map is
				// written and only the file name is returned.
				String RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, 395, 200, info, session);
				if(out != null)
				{
					ChartUtilities.writeImageMap(out, RxFilename, info);
					out.flush();
				}
				return RxFilename;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
}
