// Stand-in for the monitoring host's MapCell: one device in a layer-2 map being laid out. Cells form a tree
// from the seed switch along its links; a device met again becomes a repeated cell. Each cell carries its
// map symbol (a Properties: name, objName, label, mapName, x, y) and the layout sets x, y and skip.
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.nms.mapdb.MapAPI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class MapCell {

    public String mainName;
    public boolean isSeedCell;
    public boolean repeated;
    public boolean skip;
    public double x;
    public double y;
    public List children = new ArrayList();
    public Properties mapSymb;
    /** The link from the parent: interface names at both ends and the category of this end. */
    public String fromInterface;
    public String toInterface;
    public String category;

    /** Adds a child cell for every link leaving this cell's device, and so on down the links. */
    public void formLinkForL2Map(List links, String name, MapAPI mapi, Set visited) {
        visited.add(name);
        for (Object o : links) {
            SwitchLink l = (SwitchLink) o;
            if (!name.equals(l.fromParent)) {
                continue;
            }
            MapCell child = new MapCell();
            child.mainName = l.toParent;
            child.fromInterface = l.fromName;
            child.toInterface = l.toName;
            child.category = l.toDeviceCategory;
            child.repeated = visited.contains(l.toParent);
            children.add(child);
            if (!child.repeated) {
                child.formLinkForL2Map(links, l.toParent, mapi, visited);
            }
        }
        if (!isSeedCell) {
            return;
        }
        for (Object c : children) {
            ((MapCell) c).createSymbols(mapi);
        }
    }

    private void createSymbols(MapAPI mapi) {
        if (!repeated) {
            getMapSymbol(mapi, null);
            for (Object c : children) {
                ((MapCell) c).createSymbols(mapi);
            }
        }
    }

    /** Makes this cell's map symbol. */
    public Properties getMapSymbol(MapAPI mapi, String mapName) {
        mapSymb = new Properties();
        mapSymb.setProperty("name", mainName);
        mapSymb.setProperty("objName", mainName);
        mapSymb.setProperty("label", mainName);
        if (mapName != null) {
            mapSymb.setProperty("mapName", mapName);
        }
        if (category != null) {
            mapSymb.setProperty("category", category);
        }
        return mapSymb;
    }

    /**
     * The laid-out map: "symList" holds the symbols of this cell and its placed descendants (with x and y),
     * "lnkList" the links to them (name, source, dest, fromInterface, toInterface); the given properties
     * are copied in too.
     */
    public Hashtable getMapInfo(Properties props) {
        List symbols = new ArrayList();
        List links = new ArrayList();
        collect(symbols, links);
        Hashtable info = new Hashtable();
        info.putAll(props);
        info.put("symList", symbols);
        info.put("lnkList", links);
        return info;
    }

    private void collect(List symbols, List links) {
        if (mapSymb != null) {
            mapSymb.setProperty("x", String.valueOf((int) x));
            mapSymb.setProperty("y", String.valueOf((int) y));
            symbols.add(mapSymb);
        }
        for (Object o : children) {
            MapCell c = (MapCell) o;
            if (c.repeated || c.skip || c.mapSymb == null) {
                continue;
            }
            Properties link = new Properties();
            link.setProperty("name", mainName + "_" + c.mainName);
            link.setProperty("source", mainName);
            link.setProperty("dest", c.mainName);
            if (c.fromInterface != null) {
                link.setProperty("fromInterface", c.fromInterface);
            }
            if (c.toInterface != null) {
                link.setProperty("toInterface", c.toInterface);
            }
            links.add(link);
            c.collect(symbols, links);
        }
    }
}
