/*
 * Parses a GraphML string into a prefuse graph, lays it out as a node-link tree, and then
 * positions the cell's map symbols with inherited helpers. locateAndCreateMapSymbolObjects reads
 * the symbol and link lists from cell.getMapInfo and stores the link list in the user property
 * "lnkList". createMapLinkObjects only returns that stored list, so it must run after the symbol
 * method on the same instance.
 */
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.nms.mapdb.MapAPI;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.assignment.DataSizeAction;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.data.Graph;
import prefuse.data.io.DataIOException;
import prefuse.data.io.GraphMLReader;

public class NodeLinkLayout extends TopoMapLayout
{
	@Override
	public List locateAndCreateMapSymbolObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell)
	{
		try 
		{
			// getBytes uses the platform default charset, and a malformed string raises
			// DataIOException, which is caught below.
			Graph g = new GraphMLReader().readGraph(new ByteArrayInputStream(xmlString.getBytes()));

			Visualization vis = new Visualization();
			vis.add("graph", g);
			// A null filter makes every edge in the group non-interactive.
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
			// A missing orientation defaults to "lefttoright", and any value other than
			// "toptobottom" also gives left-to-right.
			String orientation = (String)getUserProperty("orientation");
			orientation = orientation == null ? "lefttoright" : orientation;
			int orientationVal = Constants.ORIENT_LEFT_RIGHT;
			if (orientation.equals("toptobottom")) {
				orientationVal = Constants.ORIENT_TOP_BOTTOM;
			}
			// The three spacings are unboxed from Integer, so an unset property throws
			// NullPointerException; the generic catch prints it and the method returns null.
			int depthspace = (Integer)getUserProperty("treespacing");
			int siblingspace = (Integer)getUserProperty("nodespacing");
			int subtreespace = (Integer)getUserProperty("subtreespacing");		
			NodeLinkTreeLayout nodeLayout = 
			new NodeLinkTreeLayout("graph", orientationVal, depthspace, siblingspace, subtreespace);
			layout.add(nodeLayout);

			// the layout needs a display attached to the visualization
			new Display(vis);
			// add the actions to the visualization
			vis.putAction("layout", layout);
			// Draw runs before layout so node sizes are assigned before positions are computed;
			// the 15L passed to the layout list is its duration in milliseconds.
			vis.run("draw");
			vis.run("layout");

			Properties props = new Properties();
			// props starts empty; the returned table carries the symbols under "symList" and the
			// links under "lnkList".
			java.util.Hashtable mapProps = cell.getMapInfo(props);
			setUserProperty("lnkList", mapProps.get("lnkList"));

			List mapSymbols = (List)mapProps.get("symList");

			// Symbols are adjusted only after waitTillFindCellPosition returns for this
			// visualization.
			waitTillFindCellPosition(vis);

			adjustTheCellPosition(vis, mapSymbols);

			return mapSymbols;

		} 
		catch (DataIOException e) 
		{
			// On a parse failure only a message is printed, and null is returned.
			System.err.println(" Error while form the XMLString. Hence try with CustomRingLayout.");
		}
		catch (Exception exp) {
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
