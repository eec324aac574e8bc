/*
 * Draws stacked 3D bars, optionally swapping the parent's depth offsets for fixed ones.
 * drawItem_org renders one item: it finds the item's stack base from the earlier rows of its
 * column, fills the front bar, then a darker side face and a top face, outlines them on wide bars,
 * and records a clickable entity carrying the item URL. Series outline paint is always reported as
 * null, and setting it does nothing.
 */
package com.adventnet.netflow.charts;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.ui.RectangleEdge;

public class OpmanagerStackedBarRenderer3D extends StackedBarRenderer3D{

	/**
	 * While false, the offsets come from the parent (15 and 10 from the constructor); while true,
	 * the fixed 4 and 4 below are used.
	 */
	private boolean fixedOffset = false;
	private double fixedXOffset = 4;
	private double fixedYOffset = 4;
	StackedBarChart combinedChart;

	public OpmanagerStackedBarRenderer3D(StackedBarChart cc) throws Exception
	{ 
		super(15,10);
		combinedChart = cc;
	}

	public Paint getSeriesOutlinePaint(int row) {
		return null;
	}

	public double getXOffset() 
	{ 
		// The flag decides per call, so toggling it takes effect on the next drawing.
		if(fixedOffset) 
			return getFixedXOffset();
		return super.getXOffset();
	}
	
	public double getYOffset() 
	{ 
		if(fixedOffset) 
			return getFixedYOffset();
		return super.getYOffset();
	} 
	
	public void setFixedYOffset(double yoffset) { fixedYOffset = yoffset; }
	
	public void setFixedXOffset(double xoffset) { fixedXOffset = xoffset; }
	
	public double getFixedYOffset() { return fixedYOffset; }
	
	public double getFixedXOffset() { return fixedXOffset; }
	
	public void setFixedOffset(boolean flag) { fixedOffset = flag; }
	
	public boolean getFixedOffset() { return fixedOffset; }

	public void drawItem_org(Graphics2D g2,CategoryItemRendererState state,Rectangle2D dataArea,CategoryPlot plot,CategoryAxis domainAxis,ValueAxis rangeAxis,CategoryDataset dataset,int row,int column)
   {
      getXOffset();

		getYOffset();

      Number dataValue = dataset.getValue(row, column);
      // A null value draws nothing and registers no entity.
      if(dataValue == null) return;
      else
      {
         double d5 = dataValue.doubleValue();
         // Values are mapped into a shifted area: a 400x200 data area at the origin with offsets
         // 15 and 10 becomes (0, 10, 395, 185).
         Rectangle2D.Double rectangle2d = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + getYOffset(), dataArea.getWidth()  - getXOffset()+10, dataArea.getHeight() - getYOffset()-5);
         PlotOrientation orientation = plot.getOrientation();
			double i1 = domainAxis.getCategoryMiddle(column, getColumnCount(), rectangle2d, plot.getDomainAxisEdge());
			// The category middle minus half the bar width gives the bar's leading edge.
			i1 = i1-(state.getBarWidth()/2.0);
         double valTmp1 = 0.0D;
         double valTmp2 = 0.0D;
         // Earlier rows in this column are summed separately by sign, so positive values stack on
         // positives and negatives on negatives; with rows 5, -2, 3 before a value of 4, the bar
         // spans 8 to 12.
         for(int k = 0; k < row; k++)
         {
            Number number = dataset.getValue(k, column);
            double d7;
            if(number != null)
            {
               d7 = number.doubleValue();
               if(d7 > 0.0D)
                  valTmp1 += d7;
               else
                  valTmp2 += d7;
            }
         }

         RectangleEdge rectangleedge = plot.getRangeAxisEdge();
         double d8;
         double d9;
				double d10;
         if(d5 > 0.0D)
         {
            d8 = rangeAxis.translateValueToJava2D(valTmp1, rectangle2d, rectangleedge);
            d9 = rangeAxis.translateValueToJava2D(valTmp1 + d5, rectangle2d, rectangleedge);
         } else
         {
          	 d8 = rangeAxis.translateValueToJava2D(valTmp2, rectangle2d, rectangleedge);
            d9 = rangeAxis.translateValueToJava2D(valTmp2 + d5, rectangle2d, rectangleedge);
         }
			d10 = state.getBarWidth();
         // The smaller screen coordinate is the bar's start, and its length is never below the
         // minimum bar length.
         double java2D = Math.min(d8, d9);
         double barLength = Math.max(Math.abs(d9 - d8), getMinimumBarLength());
			Rectangle2D.Double bar = null;
         if(orientation == PlotOrientation.HORIZONTAL)
			{
					bar = new Rectangle2D.Double(java2D , i1, barLength , d10 );
			}
			else
			{
					bar = new Rectangle2D.Double(i1 ,java2D, d10, barLength);
			} // else
			
			Paint ip = getItemPaint(row, column);
			g2.setPaint(ip);
			g2.fill(bar);
			
			double bminX = bar.getMinX();
			// The faces join the bar's corners to points shifted by xOffset minus 16 horizontally
			// and by 12 minus yOffset vertically, which with offsets 15 and 10 is -1 and +2.
			double xxminX = (bminX + getXOffset())-16;
			double bmaxX = bar.getMaxX();
			double xxmaxX = (bmaxX + getXOffset())-16;
			double bminY = bar.getMinY() - getYOffset();
			double xxminY = bar.getMinY();
			double bmaxY = bar.getMaxY() - getYOffset();
			double xxmaxY = bar.getMaxY();
			
         GeneralPath clip = null;
         GeneralPath pathTop = null;
			// The side face is drawn for positive values or any vertical bar, and the top face for
			// positive values or any horizontal bar, so a non-positive item gets only one of the
			// two.
			if (d5 > 0 || orientation == PlotOrientation.VERTICAL)
         {
				clip = new GeneralPath();
				clip.moveTo((float) bmaxX, (float) xxmaxY); //RB 
				clip.lineTo((float) bmaxX, (float) xxminY); //LT
				clip.lineTo((float) xxmaxX, (float) (bminY+12)); //xxLT
				clip.lineTo((float) xxmaxX, (float) (bmaxY+12)); //xxRB
				clip.closePath();
				
				// Only a plain Color can be darkened; any other paint leaves the side face in the
				// bar's own paint.
				if(ip instanceof Color)
				{
					Color cc = (Color) ip;
					g2.setPaint(cc.darker());
				}
            g2.fill(clip);
         }
         if (d5 > 0 || orientation == PlotOrientation.HORIZONTAL)
         {
				pathTop = new GeneralPath();
				pathTop.moveTo((float)bminX,(float) xxminY); // Left Top
				pathTop.lineTo((float)xxminX,(float) (bminY+12)); // xx Left Top
				pathTop.lineTo((float)xxmaxX,(float) (bminY+12)); // xx Right Top
				pathTop.lineTo((float)bmaxX,(float) xxminY); // Right Top
				pathTop.closePath();
            // The top face reuses whatever paint is current, which is the darker colour whenever
            // the side face was drawn.
            g2.fill(pathTop);
         }
			// Outlines are skipped on bars 3 pixels wide or narrower.
			if(state.getBarWidth() > 3D)
			{
					g2.setStroke(getItemOutlineStroke(row, column));
					g2.setPaint(getItemOutlinePaint(row, column));
					g2.draw(bar);
					if(clip != null) {
						g2.draw(clip);
					}
					if(pathTop != null) g2.draw(pathTop);
			}
			EntityCollection entities;
			// Entities are recorded only when rendering info is being collected; each carries the
			// bar rectangle, a null tooltip and the item URL if a URL generator exists.
			if(state.getInfo() != null)
				if((entities = state.getInfo().getOwner().getEntityCollection()) != null)
				{
					String toolTip = null;
					getLabelGenerator(row, column);
					String url = null;
					if(getItemURLGenerator(row, column) != null)
						url = getItemURLGenerator(row, column).generateURL(dataset, row, column);
					CategoryItemEntity entity = new CategoryItemEntity(bar, toolTip, url, dataset, row, dataset.getColumnKey(column), column);
					entities.addEntity(entity);
				}		
		}
	}
		public void setSeriesOutlinePaint(int row, Paint paint){}

		public Paint getItemPaint(int row, int column) 
		{
			return super.getItemPaint(row, column);
		}
		
		public LegendItem getLegendItem(int datasetIndex, int series) 
		{
			try{
				return super.getLegendItem(datasetIndex,series);
			}catch(Exception ex){
				ex.printStackTrace();
				return null;
			}
		}
}
