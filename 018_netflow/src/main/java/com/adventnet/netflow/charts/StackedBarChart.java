/*
 * Renders a vertical stacked bar chart to a PNG for a servlet session and can write a matching
 * HTML image map. The constructor sets up an empty dataset and the white and grey styling. Callers
 * then set series names and colours, both of which createChart reads, before createChart attaches
 * the dataset, domain axis, optional link generator, series paints and category margins.
 * createChart then saves the image and returns its file name.
 */
package com.adventnet.netflow.charts;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class StackedBarChart extends BarChart {

	TextTitle chartTitle = new TextTitle("");
	
	String xAxisLabel;
	String yAxisLabel;
	String[] seriesNames;
	String[] colors;
	int width = 400;
	int height = 200;
	Legend legend = null;

	public StackedBarChart(String xAxis,String yAxis,TextTitle title) 
	{
		// The chart begins untitled with an empty dataset; the data arrives in createChart.
		super(ChartFactory.createBarChart("",xAxis,yAxis,new DefaultCategoryDataset(),PlotOrientation.VERTICAL,true,true,false));
		this.chartTitle = title;
		this.yAxisLabel = yAxis;
		this.xAxisLabel = xAxis;
		setStacked(true);
		setVertical(true);
		this.setPlotOutlineColor(new Color(0xFFFFFF));
		this.setBackground(new Color(0xFFFFFF));
		this.setLegendOutlineColor(new Color(0xFFFFFF));
		this.setPlotForegroundAlpha(1.0f);
		this.setEnabled(true);
		this.autoRangeHorizontal();
		this.autoRangeVertical();
		this.getCategoryPlot().getRangeAxis().setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		this.getCategoryPlot().setDomainGridlinePaint(new Color(0x999999));
		this.getCategoryPlot().setRangeGridlinesVisible(true);
		this.getCategoryPlot().setRangeGridlinePaint(new Color(0x999999));
	}

  public void set3DEffect(boolean isIt3DEffect,boolean vertical) 
  {
		this.loadChart(vertical,isIt3DEffect,true);
		// The legend outline is set white again after the chart is reloaded, matching the
		// constructor.
		this.setLegendOutlineColor(new Color(0xFFFFFF));
  }

	public void setSeriesNames(String[] names)
	{
		seriesNames = names;
	}

	public void setColors(String[] subColors)
	{
		colors = subColors;
	}
	
	public String createChart(HttpSession session, PrintWriter out, Map linkMap, CategoryDataset data,CategoryAxis categoryAxis,int width, int height)	
	{
		this.getCategoryPlot().setDataset(data);
		this.getCategoryPlot().setDomainAxis(categoryAxis);
		this.getCategoryPlot().getRangeAxis().setLabel(yAxisLabel);
		
		if(linkMap != null)
		{
			// Without a link map no URL generator is installed here.
			this.getCategoryPlot().getRenderer().setItemURLGenerator(new AvailabilityURLGenerator(linkMap));
		}

		//Setting colors
		for(int i=0;i< seriesNames.length;i++)
		{
			// Each colour is "r,g,b" in decimal, e.g. "51,211,51"; colors needs at least as many
			// entries as seriesNames, and a bad entry throws outside the try and reaches the
			// caller.
			String rgbStr = colors[i];
			String[] rgbArr = rgbStr.split(",");
			Color c = new Color(Integer.parseInt(rgbArr[0]),Integer.parseInt(rgbArr[1]),Integer.parseInt(rgbArr[2]));
			this.getCategoryPlot().getRenderer().setSeriesPaint(i,c);
		}

		// Margins depend on the number of categories, e.g. 3 categories give lower 0.12 and upper
		// 0.25.
		double[] widthArr = getWidths(data.getColumnCount());
		this.getCategoryPlot().getDomainAxis().setLowerMargin(widthArr[0]);
		this.getCategoryPlot().getDomainAxis().setUpperMargin(widthArr[1]);
		JFreeChart chart = this.getChart();
		chart.setBackgroundPaint(Color.white);
		try 
		{
			String RxFilename = null;
			// The rendering info collects the item entities that the image map is written from.
			ChartRenderingInfo chartrenderinginfo = new ChartRenderingInfo(new StandardEntityCollection());
			RxFilename = OpManagerServletUtilities.saveChartAsPNG(chart, width, height, chartrenderinginfo, session);
			if(out != null)
			{
				ChartUtilities.writeImageMap(out, RxFilename, chartrenderinginfo);
    		out.flush();
			}
			// The saved file name is returned; any failure while saving or writing is printed and
			// gives null.
			return RxFilename;
  		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Counts of 1 to 5 get their own margins and 6 or more share 0.03; zero or a negative count
	 * leaves both at 0.0.
	 */
	private double[] getWidths(int val)
	{
		double[] widths = new double[2];
		if(val == 1){	widths[0] = 0.35;	widths[1] = 0.45;	}
		if(val == 2){	widths[0] = 0.15;	widths[1] = 0.30;	}
		if(val == 3){	widths[0] = 0.12;	widths[1] = 0.25;	}
		if(val == 4){	widths[0] = 0.10;	widths[1] = 0.25;	}
		if(val == 5){	widths[0] = 0.10;	widths[1] = 0.20;	}
		if(val >= 6){	widths[0] = 0.03;	widths[1] = 0.03;	}

		return widths;
	}
}
