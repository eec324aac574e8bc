/*
 * Concrete XYChart from JFreeChart's step-chart factory: no dataset, horizontal orientation,
 * legend and tooltips on, URLs off.
 */
package com.adventnet.netflow.charts;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;

public class XYStepChart extends XYChart 


{

 	public XYStepChart() 

	{
		super(ChartFactory.createXYStepChart(ChartUtilExtn.getString("OpManager XY Step Chart"),"X-Axis","Y-Axis",null,PlotOrientation.HORIZONTAL,true,true,false));  //No I18N
		
	}
}
