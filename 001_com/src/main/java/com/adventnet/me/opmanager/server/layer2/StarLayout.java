/*
 * Places a cell's leaf children on concentric rings around it, without prefuse.
 * locateAndCreateMapSymbolObjects calls layoutMap, which runs locate to set x and y on the cell
 * and its children, grows the width and height fields, and writes the canvas size into the
 * Properties later passed to getMapInfo. Non-repeated children with no symbol, or with children of
 * their own, are marked skip and not placed. Repeated children are left untouched.
 */
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.nms.mapdb.MapAPI;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class StarLayout extends TopoMapLayout
{
	/**
	 * Width and height persist across calls on one instance and only ever grow.
	 */
	int width = 0;
	int height = 0;

	@Override
	public List locateAndCreateMapSymbolObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell) 
	{
		Properties props = new Properties();
		layoutMap(cell,props);
		java.util.Hashtable mapProps = cell.getMapInfo(props);
		setUserProperty("lnkList", mapProps.get("lnkList"));
		return (List)mapProps.get("symList");
	}

	@Override
	public List createMapLinkObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell)
	{
		return (List)getUserProperty("lnkList");
	}

	//Calculates the number of children which are not repeated.
	public int countChild(MapCell cell)
	{
		int count = 0;
		for(int i=0;i<cell.children.size();i++)	
		{
			MapCell itm = (MapCell)cell.children.get(i);
			if(!itm.repeated) {
				count++;
			}
		}
		return count;
	}

	//Checks whether the MapCell has any child
	public boolean hasChild(MapCell cell)
	{
		if(cell.children == null) {
			return false;
		}
		return (!(cell.children.size() == 0));
	}

	public void layoutMap(MapCell cell, Properties prop) 
	{
		locate(cell);
		// The canvas is at least 750 wide and 590 high.
		if(height < 590) {
			height = 590;
		}
		if(width < 750) {
			width = 750;
		}
		prop.setProperty("newsiz", ""+height);
		prop.setProperty("hi", ""+height);
		prop.setProperty("wid", ""+width);
	}

	//Finds the position of device
	public void findCellPosition(double[] theta, int[] radius)
	{
		// Fills theta and radius for radius.length devices, ring by ring. A ring of radius r holds
		// (int)(2πr/80) devices, so 150 gives 11 and 230 gives 18. Each ring is 80 larger than the
		// last, and its start angle moves half a step so the rings are staggered. For 4 devices
		// the step is π/2 and the angles are 7π/4, π/4 (wrapped from 9π/4), 3π/4 and 5π/4.
		double pai2 = 2*Math.PI;
		int arcRadius = 150;
		int n=0;
		int totalDevices = radius.length;
		double startPosition = 5*Math.PI/4;
		while(totalDevices>0)
		{
			int numberOfDevicesForRing=(int)(pai2*arcRadius/80);
			if(totalDevices<numberOfDevicesForRing)
			numberOfDevicesForRing=totalDevices;
			double thetaAngle=pai2/numberOfDevicesForRing;
			double alpha=startPosition;
			for(int i=0; i<numberOfDevicesForRing; i++)
			{
				radius[n]=arcRadius;
				alpha+=thetaAngle;
				if(alpha>pai2)
				{                    
					alpha-=pai2;
				}
				theta[n]=alpha;
				n++;
			}
			startPosition+=(thetaAngle/2); 
			totalDevices-=numberOfDevicesForRing;
			arcRadius=arcRadius+80;
		}
	}

	//Counts the child devices that are only leaves to the parent device.
	public int countLeaf(MapCell cell)
	{
		// The test here (not repeated, has a symbol, has no children) is the same one locate uses
		// to place a child, so the slots filled never exceed this count.
		int count = 0;
		if(cell.children == null) {
			return 0;
		}
		for(int i=0;i<cell.children.size();i++)
		{
			MapCell itm = (MapCell)cell.children.get(i);
			if(!itm.repeated)
			{
				if(itm.mapSymb != null)
				{
					if(!hasChild(itm))
					{
						count++;
					}
				}
			}
		}
		return count;
	}

	public void locate(MapCell cell)
	{
		int x = 30;
		int max = 0;
		int y = 30;
		cell.skip = false;

		int leaf = countLeaf(cell);
		// At least four slots are made so the seed always gets the 150 ring even with fewer
		// leaves. theta has one extra entry that stays -1, because findCellPosition fills only
		// arcRadius.length entries.
		if(leaf < 4) {
			leaf = 4;
		}
		double[] theta = new double[leaf+1];
		int[] arcRadius = new int[leaf];
		for(int k = 0;k < leaf;k++) {
			theta[k] = -1;
		}
		theta[leaf] = -1;

		//Finds the Position of device that is assign the positon to it.
		findCellPosition(theta,arcRadius);
		// The last slot is on the outermost ring, and the centre is offset by it inside a 30
		// margin; 4 leaves give radius 150 and a centre of (180,180).
		int radius = arcRadius[leaf-1];
		cell.x = x+radius;
		cell.y = y+radius;
		int n=0;

		// Requires cell.children to be non-null.
		for(int j=0;j<cell.children.size();j++)
		{
			MapCell itm = (MapCell)cell.children.get(j);
			if(!itm.repeated)	
			{
				if(itm.mapSymb == null) 
				{
					itm.skip = true;
				}
				else
				{
					if(hasChild(itm))
					{
						itm.skip = true;
					}
					else
					{
						itm.skip = false;
						double r=arcRadius[n];
						double theta1 = theta[n];
						itm.x = (cell.x+ r*Math.cos(theta1));
						itm.y = (cell.y+ r*Math.sin(theta1));
						n++;
					}
				}				
			}
		}
		// With max starting at 0, both extents become 30 + 2·radius; for radius 150 that is 330,
		// below the minimums layoutMap applies.
		y +=  (2*radius);
		if(max < radius) {
			max = radius;
		}
		if(height < y) {
			height = y;
		}
		x += (2*max);
		if(width < x) {
			width = x;
		}
	}

	/**
	 * StarLayout builds no GraphML, because its positions come from locate.
	 */
	@Override
	public String generateLayoutXMLString(List switchLinks, MapCell cell, Set deviceList) 
	{
		return "";
	}
}
