/*
 * Builds a clustered XY bar chart over a fixed time window, saves it as a PNG and can also write
 * its HTML image map. The constructor records the start and end dates and sets panel styling. Each
 * createChart call builds a new JFreeChart from the given dataset, but the window fixed at
 * construction bounds the domain axis of every chart this object makes. Series colours come from
 * getSeriesColors: either one chosen colour for series 0 or one colour per series index.
 */
package com.adventnet.netflow.charts;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardLegend;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.IntervalXYDataset;

public class BarChart2d extends BarChart{ 
  
  Date startTime=null,endTime=null;  
  /**
   * Start and end must be non-null, since createChart reads both to pick and bound the date axis.
   */
  public BarChart2d(Date start, Date end, String chartTitle){
    
    this.startTime = start;
    this.endTime   = end;
    setVertical(true);
    setTitle(chartTitle);
    setPlotOutlineColor(new Color(0xffffff));
    setBackground(new Color(0xffffff));
    setLegendOutlineColor(new Color(0xffffff));
    setPlotForegroundAlpha(1.0f);
    setEnabled(true);
    autoRangeHorizontal();
    autoRangeVertical();	  
    
  }
  
  /**
   * Returns the saved PNG's file name, or null if saving or writing the image map throws.
   */
  public String createChart(String title, String xAxis, String yAxis, HttpSession session, PrintWriter out, IntervalXYDataset dataSetObject,int width, int height, String cusReport, String graphTitle, String color){
    
    String filename = "";
    ClusteredXYBarRenderer aRenderer = new ClusteredXYBarRenderer(0.0, false);
    JFreeChart chart  = ChartFactory.createXYBarChart(title, xAxis, yAxis, dataSetObject, PlotOrientation.VERTICAL, true, true, false); 
    // Title and subtitle appear only when title is non-null and graphTitle is non-empty; otherwise
    // the chart has no title.
    if (title != null && graphTitle != null && !graphTitle.equals("")) {
    	// Only a cusReport of exactly "true" shrinks both title fonts from 11 to 8 points.
    	if (cusReport != null && cusReport.equals("true"))
    	{
    		chart.setTitle(new TextTitle(title, new Font("Helvitica", Font.BOLD, 8)));
    		chart.addSubtitle(new TextTitle(graphTitle, new Font("Helvitica", Font.PLAIN, 8)));
    	}
    	else
		{
    		chart.setTitle(new TextTitle(title,new Font("Helvitica",Font.BOLD,11)));
    		chart.addSubtitle(new TextTitle(graphTitle,new Font("Helvitica",Font.PLAIN,11)));
		}
  	}
    else
    {
        chart.setTitle((TextTitle)null);
    }

    XYPlot plot         = (XYPlot)chart.getPlot();
   
    StandardLegend legend = (StandardLegend)chart.getLegend();
    legend.setOutlinePaint(Color.white);

    // This integer-tick axis replaces the factory's default range axis when setRangeAxis runs
    // below.
    ValueAxis rangeAxis = new ExtendedNumberAxis(yAxis);
    rangeAxis.setStandardTickUnits(ExtendedNumberAxis.createIntegerTickUnits());
    plot.setRenderer(aRenderer);

    // A colour string is parsed as a series index for getSeriesColors and applied only to series
    // 0; a non-numeric value throws NumberFormatException outside the try block.
    if(color!=null){
      plot.getRenderer().setSeriesPaint(0, getSeriesColors(Integer.parseInt(color)));
    }else{
      // With no colour given, index i gets getSeriesColors(i), so every series from 3 upward
      // shares one colour.
      for(int i=0;i<= dataSetObject.getSeriesCount();i++){
	plot.getRenderer().setSeriesPaint(i, getSeriesColors(i));
      }
    }
    
    DateAxis extAxis = null;
    
    // ranges shorter than one day use the extended time axis
    if((endTime.getTime()-startTime.getTime())<(1000*60*60*24))
      extAxis = new ExtendedDateAxis("Time",false);
    else
      extAxis = new DateAxis();
    
    plot.setRangeAxis(rangeAxis);
    
    // The domain axis is pinned to the constructor's window, not to the range of the data.
    extAxis.setRange(startTime,endTime);
    plot.setDomainAxis(extAxis);
    extAxis.setLabel(xAxis);
    plot.getDomainAxis().setVerticalTickLabels(false);
    chart.setBackgroundPaint(Color.white);
    
    try{
      // The entity collection gathers chart areas while saving, so writeImageMap can emit them
      // under the returned file name.
      ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
      filename = OpManagerServletUtilities.saveChartAsPNG(chart,width,height,info,session);
      if(out!= null){
	ChartUtilities.writeImageMap(out,filename, info);
	out.flush();
      } 
      return filename;
    }catch(Exception e){
      e.printStackTrace();
      return null;
    }    
  }
  
  /**
   * Indexes 0, 1 and 2 get distinct colours; every other index, including negatives, gets a fourth
   * colour.
   */
  public Color getSeriesColors(int series){
    
    if(series==0){
      return new Color(0x8DC63F);
    }else if(series==1){
      return new Color(0xCC1B1B);
    }else if(series==2){
      return  new Color(0x32B7FE);
    }else{
      return new Color(0xFF32FF);
    }    
  }   
}
