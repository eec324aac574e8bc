/*
 * Parses a GraphML string into a prefuse graph, places its nodes with a radial tree layout, and
 * then positions the cell's map symbols with inherited helpers. The link list from cell.getMapInfo
 * is kept in the user property "lnkList", and createMapLinkObjects only returns it, so it must be
 * called after locateAndCreateMapSymbolObjects on the same instance.
 */
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.nms.mapdb.MapAPI;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.assignment.DataSizeAction;
import prefuse.action.layout.graph.RadialTreeLayout;
import prefuse.data.Graph;
import prefuse.data.io.DataIOException;
import prefuse.data.io.GraphMLReader;

public class RadialLayout extends TopoMapLayout
{
	@Override
	public List locateAndCreateMapSymbolObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell)
	{
		try 
		{
			Graph g = new GraphMLReader().readGraph(new ByteArrayInputStream(xmlString.getBytes()));

			Visualization vis = new Visualization();
			vis.add("graph", g);
			// A null filter makes every edge non-interactive.
			vis.setInteractive("graph.edges", null, false);

			vis.setRendererFactory(getRenderFactory());

			// assign the node sizes from the "size" field
			ActionList draw = new ActionList();
			DataSizeAction dsa = new DataSizeAction("graph.nodes", "size");
			draw.add(dsa);
			// add the actions to the visualization
			vis.putAction("draw", draw);

			// create the tree layout action
			ActionList layout = new ActionList(15L);
			// The radius property is unboxed from Integer, so if it is unset the
			// NullPointerException is printed by the generic catch and null is returned.
			int radius = (Integer)getUserProperty("radius");
			RadialTreeLayout radialLayout = new RadialTreeLayout("graph", radius);
			layout.add(radialLayout);

			// the layout needs a display attached to the visualization
			new Display(vis);
			// add the actions to the visualization
			vis.putAction("layout", layout);
			// Sizes are assigned by the draw list before the radial layout runs.
			vis.run("draw");
			vis.run("layout");

			Properties props = new Properties();
			// An empty Properties is passed; the symbols come back under "symList" and the links
			// under "lnkList".
			java.util.Hashtable mapProps = cell.getMapInfo(props);
			setUserProperty("lnkList", mapProps.get("lnkList"));

			List mapSymbols = (List)mapProps.get("symList");

			waitTillFindCellPosition(vis);

			adjustTheCellPosition(vis, mapSymbols);

			return mapSymbols;

		} 
		catch (DataIOException e) 
		{
			// A parse failure prints a message only, and the method returns null.
			System.err.println(" Error while form the XMLString. Hence try with CustomRingLayout.");
		}
		catch(Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Method to create the links in map
	 */
	@Override
	public List createMapLinkObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell)
	{
		return (List)getUserProperty("lnkList");
	}

}
