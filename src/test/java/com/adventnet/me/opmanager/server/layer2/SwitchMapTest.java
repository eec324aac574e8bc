/*
 * Checks how the layer-2 map of switch l2-sw1 is built from rows in L2Connectivity. SwitchSubMap
 * turns the rows into symbols and links placed in a star. The layOut helper feeds the same links
 * through a MapCell into a prefuse layout, which returns an XML graph from which symbols and links
 * are placed. The rows are inserted once for the class and removed afterwards.
 */
package com.adventnet.me.opmanager.server.layer2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A switch's layer-2 map from the neighbours the host found (FDB and CDP): its symbols and links, placed by
 * the star layout, and the same map placed by the prefuse tree and radial layouts.
 */
class SwitchMapTest {

    @BeforeAll
    static void neighbours() throws Exception {
        // Headless mode lets the layout code create AWT objects without a display.
        System.setProperty("java.awt.headless", "true");
        String sql = "INSERT INTO L2Connectivity (SWITCHNAME, PORTINDEX, IFNAME, NEIGHBOR, NEIGHBORIF, CATEGORY, SOURCE) VALUES (?, ?, ?, ?, ?, ?, ?)";
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        // l2-sw1 and l2-sw2 each report the other. The row from sw1 has no neighbour interface.
        db.update(sql, "l2-sw1", "1", "Gi0/1", "l2-sw2", null, "Switch", "FDB");
        db.update(sql, "l2-sw2", "5", "Gi0/5", "l2-sw1", null, "Switch", "FDB");
        db.update(sql, "l2-sw1", "2", "Gi0/2", "l2-pc1", "eth0", "Server", "FDB");
        // This row comes from the router. It names l2-sw1 and its interface Gi0/24 as the CDP
        // neighbour.
        db.update(sql, "l2-r1", "3", "Fa0/0", "l2-sw1", "Gi0/24", "Router", "CDP");
    }

    @AfterAll
    static void clean() throws Exception {
        // The pattern covers every switch name these four rows use.
        OpManagerDBUtil.getInstance().update("DELETE FROM L2Connectivity WHERE SWITCHNAME LIKE 'l2-%'");
    }

    private static Map<String, Properties> byName(List symbols) {
        Map<String, Properties> m = new HashMap<>();
        for (Object o : symbols) {
            m.put(((Properties) o).getProperty("name"), (Properties) o);
        }
        return m;
    }

    /**
     * The straight-line distance between two symbols, from their x and y properties stored as
     * text.
     */
    private static double distance(Properties a, Properties b) {
        return Math.hypot(Double.parseDouble(a.getProperty("x")) - Double.parseDouble(b.getProperty("x")),
                Double.parseDouble(a.getProperty("y")) - Double.parseDouble(b.getProperty("y")));
    }

    @Test
    void theSwitchMapHasTheSwitchItsNeighboursAndTheirLinksInAStar() {
        SwitchSubMap map = new SwitchSubMap("l2-sw1", "l2-sw1");

        Map info = map.generateSwitchMapProps();

        Map<String, Properties> symbols = byName((List) info.get("symList"));
        assertEquals(Set.of("l2-sw1", "l2-sw2", "l2-pc1", "l2-r1"), symbols.keySet());
        Set<String> links = new TreeSet<>();
        for (Object o : (List) info.get("lnkList")) {
            Properties l = (Properties) o;
            // Each link becomes the text "source:fromInterface > dest:toInterface", so the set
            // compares whole links.
            links.add(l.getProperty("source") + ":" + l.getProperty("fromInterface") + " > " + l.getProperty("dest") + ":" + l.getProperty("toInterface"));
        }
        // The two reports between sw1 and sw2 make one link. With no neighbour interface given,
        // the interface on sw2 is named IF-l2-sw2-5, from the switch name and its port index 5.
        // The router's CDP row appears as a link from sw1's Gi0/24 to the router's Fa0/0.
        assertEquals(Set.of("l2-sw1:Gi0/1 > l2-sw2:IF-l2-sw2-5", "l2-sw1:Gi0/2 > l2-pc1:eth0", "l2-sw1:Gi0/24 > l2-r1:Fa0/0"), links);
        Properties seed = symbols.get("l2-sw1");
        assertEquals("180", seed.getProperty("x"));
        for (String n : new String[] {"l2-sw2", "l2-pc1", "l2-r1"}) {
            // Each neighbour sits 150 from the seed, within 1.5.
            assertEquals(150, distance(seed, symbols.get(n)), 1.5, n);
        }
        assertEquals("750", info.get("wid"));
        // Only switches count as connected, so the server and the router are left out.
        assertEquals(Set.of("l2-sw1", "l2-sw2"), map.getConnectedSwitchList());
    }

    /**
     * Links are gathered under "SwLinks", and the seed cell is filled from them before the layout
     * builds its XML graph. Symbols and links are then placed from that same graph string.
     */
    private static List layOut(TopoMapLayout layout) {
        SwitchSubMap map = new SwitchSubMap("l2-sw1", "l2-sw1");
        Map found = new LinkedHashMap();
        map.updateSwitchLinkObjects(found);
        List links = (List) found.get("SwLinks");
        MapCell cell = new MapCell();
        cell.isSeedCell = true;
        cell.mainName = "l2-sw1";
        cell.formLinkForL2Map(links, "l2-sw1", null, new LinkedHashSet());
        cell.getMapSymbol(null, "l2-sw1");
        String graph = layout.generateLayoutXMLString(links, cell, map.getConnectedSwitchList());
        List symbols = layout.locateAndCreateMapSymbolObjects(null, "l2-sw1", graph, cell);
        // The layouts place two links, against three in the star map, and the layout tests below
        // check only l2-sw2 and l2-pc1.
        assertEquals(2, layout.createMapLinkObjects(null, "l2-sw1", graph, cell).size());
        return symbols;
    }

    @Test
    void theTreeLayoutPutsTheNeighboursOneLevelRightOfTheSwitch() {
        NodeLinkLayout layout = new NodeLinkLayout();
        layout.setUserProperty("orientation", "lefttoright");
        layout.setUserProperty("treespacing", 120);
        layout.setUserProperty("nodespacing", 60);
        layout.setUserProperty("subtreespacing", 60);

        Map<String, Properties> symbols = byName(layOut(layout));

        int root = Integer.parseInt(symbols.get("l2-sw1").getProperty("x"));
        for (String n : new String[] {"l2-sw2", "l2-pc1"}) {
            // In left-to-right order, every neighbour lies to the right of the root switch.
            assertTrue(Integer.parseInt(symbols.get(n).getProperty("x")) > root, symbols.toString());
        }
        // Both neighbours are one level deep, so they share x and differ only in y.
        assertEquals(symbols.get("l2-sw2").getProperty("x"), symbols.get("l2-pc1").getProperty("x"));
        assertTrue(!symbols.get("l2-sw2").getProperty("y").equals(symbols.get("l2-pc1").getProperty("y")));
    }

    @Test
    void theRadialLayoutPutsTheNeighboursOnARingAroundTheSwitch() {
        RadialLayout layout = new RadialLayout();
        layout.setUserProperty("radius", 100);

        Map<String, Properties> symbols = byName(layOut(layout));

        List<Double> d = new ArrayList<>();
        for (String n : new String[] {"l2-sw2", "l2-pc1"}) {
            d.add(distance(symbols.get("l2-sw1"), symbols.get(n)));
        }
        // Both neighbours sit at the same distance from the switch, within 1.5.
        assertEquals(d.get(0), d.get(1), 1.5, symbols.toString());
        // The lower bound makes sure the ring did not collapse onto the switch.
        assertTrue(d.get(0) > 50, symbols.toString());
    }
}
