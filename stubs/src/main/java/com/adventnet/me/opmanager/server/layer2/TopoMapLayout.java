// Stand-in for the monitoring host's TopoMapLayout: the base of a layer-2 map layout. A layout is given
// settings by name (setUserProperty), places the symbols of a MapCell tree and hands back the links. The
// prefuse-based layouts read the map as GraphML (nodes with name and size, one edge per link) and copy the
// computed positions onto the symbols.
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.nms.mapdb.MapAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.LabelRenderer;
import prefuse.render.RendererFactory;
import prefuse.visual.VisualItem;

public abstract class TopoMapLayout {

    private final Map<String, Object> userProperties = new HashMap<String, Object>();

    public abstract List locateAndCreateMapSymbolObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell);

    public abstract List createMapLinkObjects(MapAPI mapi, String mapName, String xmlString, MapCell cell);

    public Object getUserProperty(String name) {
        return userProperties.get(name);
    }

    public void setUserProperty(String name, Object value) {
        userProperties.put(name, value);
    }

    /** The map as GraphML: every device a node (name, size 1), every link an edge. */
    public String generateLayoutXMLString(List switchLinks, MapCell cell, Set deviceList) {
        Set<String> nodes = new LinkedHashSet<String>();
        if (cell != null && cell.mainName != null) {
            nodes.add(cell.mainName);
        }
        for (Object d : deviceList) {
            nodes.add(String.valueOf(d));
        }
        for (Object o : switchLinks) {
            SwitchLink l = (SwitchLink) o;
            nodes.add(l.fromParent);
            nodes.add(l.toParent);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">")
                .append("<key id=\"name\" for=\"node\" attr.name=\"name\" attr.type=\"string\"/>")
                .append("<key id=\"size\" for=\"node\" attr.name=\"size\" attr.type=\"double\"/>")
                .append("<graph edgedefault=\"undirected\">");
        for (String n : nodes) {
            sb.append("<node id=\"").append(xml(n)).append("\"><data key=\"name\">").append(xml(n))
                    .append("</data><data key=\"size\">1</data></node>");
        }
        for (Object o : switchLinks) {
            SwitchLink l = (SwitchLink) o;
            sb.append("<edge source=\"").append(xml(l.fromParent)).append("\" target=\"").append(xml(l.toParent)).append("\"/>");
        }
        return sb.append("</graph></graphml>").toString();
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Draws nodes as their name. */
    protected RendererFactory getRenderFactory() {
        return new DefaultRendererFactory(new LabelRenderer("name"));
    }

    /** Waits (up to 30 s) until the visualization's layout action, once started or scheduled to, has finished. */
    protected void waitTillFindCellPosition(Visualization vis) throws InterruptedException {
        Action layout = vis.getAction("layout");
        long until = System.currentTimeMillis() + 30000;
        while (layout != null && (layout.isScheduled() || layout.isRunning()) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
    }

    /** Copies each laid-out node's position onto the symbol of the same name. */
    protected void adjustTheCellPosition(Visualization vis, List mapSymbols) {
        Map<String, Properties> byName = new HashMap<String, Properties>();
        for (Object o : mapSymbols) {
            Properties p = (Properties) o;
            byName.put(p.getProperty("name"), p);
        }
        for (Iterator it = vis.items("graph.nodes"); it.hasNext();) {
            VisualItem item = (VisualItem) it.next();
            Properties symbol = byName.get(item.getString("name"));
            if (symbol != null) {
                symbol.setProperty("x", String.valueOf((int) item.getX()));
                symbol.setProperty("y", String.valueOf((int) item.getY()));
            }
        }
    }
}
