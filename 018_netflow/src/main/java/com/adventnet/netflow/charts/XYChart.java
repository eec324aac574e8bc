/*
 * Wraps a JFreeChart XY plot in a Swing panel that paints a "no data" watermark when the plot is
 * empty and, when zoomable, opens a modal dialog of per-series charts on a left click. Every
 * chartChanged call recomputes isDatasetEmpty, which paintComponent, setZoomable and the mouse
 * handlers then read; before the first change event the chart counts as having data. The zoom
 * image serves as background only while the chart is zoomable and has data. Most other methods
 * forward to the XYPlot, X meaning its domain axis and Y its range axis.
 */
package com.adventnet.netflow.charts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.border.BevelBorder;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.general.AbstractSeriesDataset;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public abstract class XYChart extends ChartPanelWrapper 

{
	

	/**
	 * Built on the first detailed view and reused by later ones.
	 */
	private ZoomingDialog rtDialog = null;


 	private boolean zoomable = false;


	/**
	 * Written only by chartChanged; false until the first change event.
	 */
	private boolean isDatasetEmpty;


	private ImageIcon zoomImage = null;
	

	public XYChart(JFreeChart jfc) 

	{
		super(jfc);
		// Runs after the superclass has taken the chart, so the plot exists when sample data is
		// set.
		setSampleData();
	}


	public void autoRangeVertical() 	
	{
		super.autoRangeVertical();
		jfreeChart.getPlot();
	}


	public XYDataset getPlotDataset() 

	{
		// Returns the plot's primary dataset or null; chartChanged and showDetailedView cast it to
		// AbstractSeriesDataset.
		return jfreeChart.getXYPlot().getDataset();
	}
	
	
	public void setZoomImage(ImageIcon image)
	{
		this.zoomImage = image;
	}
	
	
	public ImageIcon getZoomImage()
	{
		return zoomImage;
	}
	
	
	public void paintComponent(Graphics g) 
	{
		super.paintComponent(g);
		// The watermark is drawn after the chart so it lies on top of it.
		if( isDatasetEmpty ) 
		{
			// Graphics2D takes the angle in radians; the equal and opposite rotate at the end
			// undoes this turn so later painting with the same Graphics is not rotated.
			Dimension panelSize = this.getSize();
			((Graphics2D)g).rotate(-315.0,panelSize.getWidth()/2,panelSize.getHeight()/3);
			// The font scales with width: a 540-pixel-wide panel gets a 20-point font.
			Font font = new Font(this.getFont().getFamily(),Font.PLAIN,(int)panelSize.getWidth()/27);
			Color color = Color.gray; 
			g.setFont(font);

			String noDataString = ChartUtilExtn.getString("opc.charts.Datanotavailable");
			// Each of four copies is drawn gray, then white two pixels up and left, giving a
			// raised look; for a 400x300 panel the gray copies sit at (50,0), (0,150), (200,150)
			// and (100,290) before rotation.
			int x  = (int)panelSize.getWidth()/8;
			g.setColor(color);
			g.drawString(noDataString,x , 0 );
			g.setColor(Color.white);
			g.drawString(noDataString,x-2 , -2 );

			g.setColor(color);
			int y = (int)panelSize.getHeight()/2;
			g.drawString(noDataString,0 , y );
			g.setColor(Color.white);
			g.drawString(noDataString, -2 , y-2 );

			g.setColor(color);
			x = (int)panelSize.getWidth()/2;
			g.drawString(noDataString,x , y);
			g.setColor(Color.white);
			g.drawString(noDataString,x-2 , y-2);

			x = (int)panelSize.getWidth()/4;
			g.setColor(color);
			g.drawString(noDataString,x , (int)panelSize.getHeight()-10);
			g.setColor(Color.white);
			g.drawString(noDataString,x-2 , (int)panelSize.getHeight()-10-2);
			((Graphics2D)g).rotate(315.0,panelSize.getWidth()/2,panelSize.getHeight()/3);
		}
	}
	
	
	
	public void setBackgroundImageIcon(ImageIcon ic)
	{
		// A null icon clears the background image; otherwise the icon's Image is used.
		if(ic == null)
		{
			setBackgroundImage(null);
		}
		else
		{
			setBackgroundImage(ic.getImage());
		}
	}
	
	

	public void chartChanged(ChartChangeEvent cce) 

	{		
		// The cast needs an AbstractSeriesDataset; a dataset with zero series counts as empty, as
		// a missing one does.
		if ( getPlotDataset() != null && ((AbstractSeriesDataset) getPlotDataset()).getSeriesCount() >= 1)
		{
			isDatasetEmpty = false;
			// With data, a zoomable chart shows the zoom image as a click hint and a non-zoomable
			// one drops any background; an empty chart keeps its background unchanged.
			if(isZoomable()){
				if(zoomImage != null)
					setBackgroundImageIcon(zoomImage);
			}
			else
			{
				if(getBackgroundImage() != null)
					setBackgroundImageIcon(null);
			}
		}
		else

		{
			isDatasetEmpty = true;
		}

		// The flag is set before the superclass handles the event, so any repaint it triggers
		// already sees the new state.
		super.chartChanged(cce);
		
	}

	
	public void setZoomable(boolean status) 

	{
		zoomable = status; 
		// With an empty dataset the background is left alone and the new flag only takes effect at
		// the next chartChanged.
		if (isDatasetEmpty == false ) 

		{
			if(isZoomable())
			{
				if(zoomImage != null)
					setBackgroundImageIcon(zoomImage);
			}
			else
					setBackgroundImageIcon(null);
		}
	}

	
	public boolean isZoomable() 

	{
		// At design time the chart never reports itself zoomable, so builder tools neither open
		// the dialog nor swap the background.
		if(java.beans.Beans.isDesignTime()){
			return false;
		}
		return zoomable;
	}


	public void mouseClicked(MouseEvent e) 

	{
		// Only a left click on a chart with data opens the view; the superclass still receives
		// every click.
		if (e.getButton() == MouseEvent.BUTTON1 && isDatasetEmpty == false && isZoomable()) 

		{
			showDetailedView();
		}

		super.mouseClicked(e);
	}


	public void mouseEntered(MouseEvent e) 

	{
		// The hand cursor marks a clickable chart; mouseExited restores the default under the same
		// conditions.
		if ( e.getSource() instanceof XYChart && isDatasetEmpty == false && isZoomable()) 

		{
			this.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}
		super.mouseEntered(e);
	}


	public void mouseExited(MouseEvent e) 

	{
		if ( e.getSource() instanceof XYChart && isDatasetEmpty == false && isZoomable() ) 

		{
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		super.mouseExited(e);
	}


	/**
	 * Makes the dialog modal, so setVisible(true) in showDetailedView blocks until the user closes
	 * it.
	 */
	private void initDialog() 

	{
		Container par = getParent();
		// Climbs to the nearest Frame or Dialog ancestor so the dialog is owned by the window
		// holding this chart; with no such ancestor an unowned dialog is built.
		while ( par != null && !(par instanceof Frame) && !(par instanceof Dialog) ) 

		{
			par = par.getParent();
		}

		//Now create a parent for dialog
		if ( par == null ) 

		{
			rtDialog = new ZoomingDialog();
		}
		else if ( par instanceof Dialog ) 

		{
			rtDialog = new ZoomingDialog( (Dialog) par , ChartUtilExtn.getString("opc.charts.DetailedView") );
		}
		else if ( par instanceof Frame ) 

		{
			rtDialog = new ZoomingDialog( (Frame) par , ChartUtilExtn.getString("opc.charts.DetailedView") );
		}
		else 

		{
			rtDialog = new ZoomingDialog();
		}

		//Set the dialog as a modal one
		rtDialog.setModal(true);
	} 


	public void showDetailedView() 

	{
		
		// The dialog is built and initialised once; later calls reuse it.
		if (rtDialog == null) 

		{
			initDialog();
			rtDialog.init();
		}
		//Get the parent frame of this screen
		Component curr = this;

		while( curr != null && !(curr instanceof Frame) ) 

		{
			 curr = curr.getParent();
		}
		//Center the dialog
		ChartUtilExtn.centerWindow(rtDialog);
		
		// With no dataset nothing is added and the dialog is not shown.
		AbstractSeriesDataset xySerColl = (AbstractSeriesDataset) getPlotDataset();
				
		if (xySerColl != null) 

		{
			int totGraphs     = xySerColl.getSeriesCount() ; 
			for (int i=0 ; i< totGraphs ; i++ ) 

			{
				// Reads this chart's color for series i; it is applied to series 0 below because
				// each new dataset holds exactly one series.
				Paint serviceColor = ((XYPlot)getPlot()).getRenderer().getSeriesPaint(i);
				// Only XYSeriesCollection and TimeSeriesCollection are handled; for any other
				// dataset newDataset stays null and the small chart gets no data.
				Object newDataset = null;
				String seriesName = "";
				//Create a new XYdataset and add the series
				if(xySerColl instanceof  XYSeriesCollection) {

					XYSeries xySer = ((XYSeriesCollection)xySerColl).getSeries(i);
					seriesName = xySer.getName();
					newDataset = new XYSeriesCollection();
					((XYSeriesCollection)newDataset).addSeries(xySer);
				
				}
				else if( xySerColl instanceof TimeSeriesCollection) {
					TimeSeries xySer = ((TimeSeriesCollection)xySerColl).getSeries(i);
					seriesName = xySer.getName();
					newDataset = new TimeSeriesCollection();
					((TimeSeriesCollection)newDataset).addSeries(xySer);
				}
				
				XYChart chart = null;
				// Only an AreaXYChart gets a matching small chart; every other subclass, step
				// charts included, is shown as a line chart.
				if(this instanceof AreaXYChart)
					chart = new AreaXYChart();
				else
					chart = new LineXYChart();

				chart.setBorder(new BevelBorder(BevelBorder.RAISED));
				// Clearing the dataset first means the small chart ends up with only the single
				// series set a few steps later.
				chart.getXYPlot().setDataset(null);
				chart.setXAxisLabel(getXAxisLabel());
				chart.setYAxisLabel(getYAxisLabel());
				chart.setTitleText(getTitleText());
				chart.setTitleFont(getTitleFont());
				chart.getXYPlot().setDataset((XYDataset) newDataset);
				chart.setPlotBackgroundColor(getPlotBackgroundColor());
				chart.setBackground(getBackground());
				chart.getXYPlot().getRenderer().setToolTipGenerator(getRenderer().getBaseToolTipGenerator());
				// The domain axis becomes a date axis whatever this chart's X axis was, so X
				// values are read as milliseconds of time.
				chart.getXYPlot().setDomainAxis(new DateAxis(ChartUtilExtn.getString("opc.charts.Time")));
				chart.setPreferredSize(new Dimension(250, 200));
				
				//Disable zooming
				chart.setZoomable(false);	
				
				// Y ticks are whole numbers and the axis starts at zero.
				XYPlot plot = 	chart.getXYPlot();							
				ValueAxis numberaxis1 = plot.getRangeAxis();

				numberaxis1.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				numberaxis1.setLowerBound(0.0);
				
				plot.getRenderer().setSeriesPaint(0,serviceColor);
				
				//Add the chart to the dialog
				rtDialog.getChartPanel().add(chart);
			}
			// The dialog is modal, so this call returns only after the user closes it.
			rtDialog.setVisible(true);
		}					
	}


	/**
	 * Colors series 0 to 4; later series keep the renderer's own paints.
	 */
	public void setPlotColors() 

	{
		
		((XYPlot)getPlot()).getRenderer().setSeriesPaint(0 , new Color(0,204,0));
		
		((XYPlot)getPlot()).getRenderer().setSeriesPaint(1 , new Color(0,0,255));
		
		((XYPlot)getPlot()).getRenderer().setSeriesPaint(2 , Color.orange);
		
		((XYPlot)getPlot()).getRenderer().setSeriesPaint(3 , Color.magenta);
		
		((XYPlot)getPlot()).getRenderer().setSeriesPaint(4 , Color.yellow);

	}  
	
	/**
	 * Mirrors setPlotColors for indexes 0 to 4 and returns Color.green for any other index,
	 * negative ones included; series 0 is the darker green (0,204,0), not Color.green.
	 */
	public Color getPlotColors(int series) 

	{
		if(series == 0){
			return new Color(0,204,0);
		}
		else if(series == 1){
			return new Color(0,0,255);
		}
		else if(series == 2){
			return Color.orange;
		}
		else if(series == 3){
			return Color.magenta;
		}
		else if(series == 4){
			return Color.yellow;
		}
		else
			return Color.green;
	}  
	
	public Range getXAxisRange()
	{
		return jfreeChart.getXYPlot().getDomainAxis().getRange();
	}

	
	public Range getYAxisRange()
	{
		return jfreeChart.getXYPlot().getRangeAxis().getRange();
	}

	
	public String getXAxisLabel()
	{
		return jfreeChart.getXYPlot().getDomainAxis().getLabel();
	}

	
	public String getYAxisLabel()
	{
		return jfreeChart.getXYPlot().getRangeAxis().getLabel();
	}

	
	public ValueAxis getXAxis()
	{
		return jfreeChart.getXYPlot().getDomainAxis();
	}

	
	public java.awt.Color getXAxisCrosshairColor()
	{
		// Throws ClassCastException if the crosshair paint is not a Color, such as a gradient; the
		// other color getters cast the same way.
		return (java.awt.Color)jfreeChart.getXYPlot().getDomainCrosshairPaint();
	}

	
	public java.awt.Stroke getXAxisCrosshairStroke()
	{
		return jfreeChart.getXYPlot().getDomainCrosshairStroke();
	}

	
	public double getXAxisCrosshairValue()
	{
		return jfreeChart.getXYPlot().getDomainCrosshairValue();
	}

	
	public java.awt.Color getXAxisGridlineColor()
	{
		return (java.awt.Color)jfreeChart.getXYPlot().getDomainGridlinePaint();
	}


	
	public java.awt.Stroke getXAxisGridlineStroke()
	{
		return jfreeChart.getXYPlot().getDomainGridlineStroke();
	}

	
	public String getPlotType()
	{
		return jfreeChart.getXYPlot().getPlotType();
	}

	
	public ValueAxis getYAxis()
	{
		return jfreeChart.getXYPlot().getRangeAxis();
	}

	
	public java.awt.Color getYAxisCrosshairColor()
	{
		return (java.awt.Color)jfreeChart.getXYPlot().getRangeCrosshairPaint();
	}

	
	public java.awt.Stroke getYAxisCrosshairStroke()
	{
		return jfreeChart.getXYPlot().getRangeCrosshairStroke();
	}

	
	public double getYAxisCrosshairValue()
	{
		return jfreeChart.getXYPlot().getRangeCrosshairValue();
	}

	
	public java.awt.Color getYAxisGridlineColor()
	{
		return (java.awt.Color)jfreeChart.getXYPlot().getRangeGridlinePaint();
	}

	
	public java.awt.Stroke getYAxisGridlineStroke()
	{
		return jfreeChart.getXYPlot().getRangeGridlineStroke();
	}

	
	public XYItemRenderer getRenderer()
	{
		return jfreeChart.getXYPlot().getRenderer();
	}

	
	public int getSeriesCount()
	{
		return jfreeChart.getXYPlot().getSeriesCount();
	}

	
	public int getWeight()
	{
		return jfreeChart.getXYPlot().getWeight();
	}

	
	public boolean isXAxisCrosshairLockedOnData()
	{
		return jfreeChart.getXYPlot().isDomainCrosshairLockedOnData();
	}

	
	public boolean isXAxisCrosshairVisible()
	{
		return jfreeChart.getXYPlot().isDomainCrosshairVisible();
	}

	
	public boolean isXAxisGridlinesVisible()
	{
		return jfreeChart.getXYPlot().isDomainGridlinesVisible();
	}

	
	public boolean isYAxisCrosshairLockedOnData()
	{
		return jfreeChart.getXYPlot().isRangeCrosshairLockedOnData();
	}

	
	public boolean isYAxisCrosshairVisible()
	{
		return jfreeChart.getXYPlot().isRangeCrosshairVisible();
	}

	
	public boolean isYAxisGridlinesVisible()
	{
		return jfreeChart.getXYPlot().isRangeGridlinesVisible();
	}

	// Set methods

	
	public void setXAxisLabel(String text)
	{
		jfreeChart.getXYPlot().getDomainAxis().setLabel(text);
	}

	
	public void setYAxisLabel(String text)
	{
		jfreeChart.getXYPlot().getRangeAxis().setLabel(text);
	}

	 
	/**
	 * Giving a JFreeChart axis a fixed range turns off its auto range, so the axis stays put as
	 * data changes.
	 */
	public void setXAxisRange(Range range)
	{
		jfreeChart.getXYPlot().getDomainAxis().setRange(range);
	}

	 
	public void setYAxisRange(Range range)
	{
		jfreeChart.getXYPlot().getRangeAxis().setRange(range);
	}

	
	public void setXAxis(ValueAxis axis)
	{
		jfreeChart.getXYPlot().setDomainAxis(axis);
	}

	
	public void setXAxisCrosshairLockedOnData(boolean flag)
	{
		jfreeChart.getXYPlot().setDomainCrosshairLockedOnData(flag);
	}

	
	public void setXAxisCrosshairColor(java.awt.Color color)
	{
		jfreeChart.getXYPlot().setDomainCrosshairPaint(color);
	}

	
	public void setXAxisCrosshairStroke(java.awt.Stroke stroke)
	{
		jfreeChart.getXYPlot().setDomainCrosshairStroke(stroke);
	}

	
	public void setXAxisCrosshairValue(double value)
	{
		jfreeChart.getXYPlot().setDomainCrosshairValue(value);
	}

	
	public void setXAxisCrosshairValue(double value,boolean notify)
	{
		// With notify false the value changes without a change event, so neither chartChanged nor
		// a repaint follows.
		jfreeChart.getXYPlot().setDomainCrosshairValue(value,notify);
	}

	
	public void setXAxisCrosshairVisible(boolean flag)
	{
		jfreeChart.getXYPlot().setDomainCrosshairVisible(flag);
	}

	
	public void setXAxisGridlineColor(java.awt.Color color)
	{
		jfreeChart.getXYPlot().setDomainGridlinePaint(color);
	}

	
	public void setXAxisGridlineStroke(java.awt.Stroke stroke)
	{
		jfreeChart.getXYPlot().setDomainGridlineStroke(stroke);
	}

	
	public void setXAxisGridlinesVisible(boolean visible)
	{
		jfreeChart.getXYPlot().setDomainGridlinesVisible( visible );
	}

	
	public void setYAxis(ValueAxis axis)
	{
		jfreeChart.getXYPlot().setRangeAxis(axis);
	}

	
	public void setYAxisCrosshairLockedOnData(boolean flag)
	{
		jfreeChart.getXYPlot().setRangeCrosshairLockedOnData(flag);
	}

	
	public void setYAxisCrosshairColor(java.awt.Color color)
	{
		jfreeChart.getXYPlot().setRangeCrosshairPaint(color);
	}

	
	public void setYAxisCrosshairStroke(java.awt.Stroke stroke)
	{
		jfreeChart.getXYPlot().setRangeCrosshairStroke(stroke);
	}

	
	public void setYAxisCrosshairValue(double value)
	{
		jfreeChart.getXYPlot().setRangeCrosshairValue(value);
	}

	
	public void setYAxisCrosshairValue(double value,boolean notify)
	{
		jfreeChart.getXYPlot().setRangeCrosshairValue(value,notify);
	}

	
	public void setYAxisCrosshairVisible(boolean flag)
	{
		jfreeChart.getXYPlot().setRangeCrosshairVisible(flag);
	}

	
	public void setYAxisGridlineColor(java.awt.Color color)
	{
		jfreeChart.getXYPlot().setRangeGridlinePaint(color);
	}

	
	public void setYAxisGridlineStroke(java.awt.Stroke stroke)
	{
		jfreeChart.getXYPlot().setRangeGridlineStroke(stroke);
	}

	
	public void setYAxisGridlinesVisible(boolean visible)
	{
		jfreeChart.getXYPlot().setRangeGridlinesVisible( visible );
	}

	
	public void setRenderer(XYItemRenderer renderer)
	{
		jfreeChart.getXYPlot().setRenderer(renderer);
	}

	
	public void setWeight(int weight)
	{
		jfreeChart.getXYPlot().setWeight(weight);
	}

	 
	/**
	 * Three fixed series give a builder tool something to draw; at run time the constructor's
	 * chart keeps its own dataset.
	 */
	public void setSampleData() 

	{
		//This method will be used to display the graph in design time only.

		if( java.beans.Beans.isDesignTime() )

		{
			// Series one and two cover x 1 to 8 and the third x 3 to 10, so the sample domain
			// spans 1 to 10.
			XYSeries series1 = new XYSeries("Java");
			series1.add(1.0D, 1.0D);
			series1.add(2D, 4D);
			series1.add(3D, 3D);
			series1.add(4D, 5D);
			series1.add(5D, 5D);
			series1.add(6D, 7D);
			series1.add(7D, 7D);
			series1.add(8D, 8D);

			XYSeries series2 = new XYSeries("C++");
			series2.add(1.0D, 5D);
			series2.add(2D, 7D);
			series2.add(3D, 6D);
			series2.add(4D, 8D);
			series2.add(5D, 4D);
			series2.add(6D, 4D);
			series2.add(7D, 2D);
			series2.add(8D, 1D);

			XYSeries series3 = new XYSeries("Cobol");
			series3.add(3D, 4D);
			series3.add(4D, 3D);
			series3.add(5D, 2D);
			series3.add(6D, 3D);
			series3.add(7D, 6D);
			series3.add(8D, 3D);
			series3.add(9D, 4D);
			series3.add(10D, 3D);

			XYSeriesCollection xySeries  = new XYSeriesCollection();
			xySeries.addSeries(series1);
			xySeries.addSeries(series2);
			xySeries.addSeries(series3);
			
			jfreeChart.getXYPlot().setDataset(xySeries);
		}
	}
}
