/*
 * Creates and deletes a per-switch business-view map and computes the placement of the switch and
 * its neighbours. generateSwitchMapProps collects the switch's end-device and switch-to-switch
 * links from L2MapDBUtil, plus any CDP links touching the switch, flipped where needed so the
 * switch is on the from side. It then builds a seed MapCell, lays it out with StarLayout and
 * returns the cell's map info. getSwitchToswitchConnectivity records every linked switch in
 * deviceList, so getConnectedSwitchList is filled only after links have been generated.
 */
package com.adventnet.me.opmanager.server.layer2;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SwitchSubMap {

    private MapAPI mapi = null;
    private TopoAPI tapi = null;
    public String mapName="";
    public String switchName="";
    private Set deviceList = null;
    private Map indexVsIfName = null;

    public SwitchSubMap(String switchName, String mapName){
        this.switchName = switchName;
        this.mapName = mapName;
        try{
            // The fields are still null at this point, so both APIs are looked up on every
            // construction; if a lookup fails the error is logged and that API stays null.
            if(tapi == null){
                tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            }
            if(mapi == null){
                mapi = (MapAPI)OpManagerServerUtil.getAPI("MapAPI");
            }
            OpManagerLogger.printLog(4, "Initialized SwitchSubMap ");
        }
        catch(Exception ex){
            OpManagerLogger.printErr(4, "Problem in initializing SwitchSubMap", ex);
        }
        // Keeps the connected switches in insertion order and drops duplicates.
        deviceList = new LinkedHashSet();
    }


    public void createMap(String mapName)
    {
        try
        {
            OpManagerLogger.printLog(4,  "Create Map called");
             // The key is built from the parameter and the "_bview.netmap" suffix, not from the
             // mapName field.
             String mapNameKey = mapName + "_bview.netmap";
            if(!mapi.doesTheMapExist(mapNameKey))
            {
                OpManagerLogger.printLog(4,  "Going to create the layer 2 map");
                Properties mapProps = new Properties();
                mapProps.setProperty("label", mapName);
                mapProps.setProperty("topology", "grid");
                mapProps.setProperty("parentNode","BusinessView.netmap");
                mapProps.setProperty("currentTopology", "grid");
                mapProps.setProperty("backgroundColor","255,255,255");
                mapProps.setProperty("imageName","null");
                mapProps.setProperty("menuName","businessview_mapmenu");
                mapProps.setProperty("anchored", "false");
                mapProps.setProperty("treeIconFileName", "/../images/treeIcons/tree_business_view.png");
                mapProps.setProperty("mapSymbolRenderer","com.adventnet.me.opmanager.client.util.ImageSymbolRendererImpl");
                mapProps.setProperty("mapLinkRenderer", "com.adventnet.me.opmanager.client.custommaps.CustomMapLinkRendererImpl");
                // Properties keeps one value per key, so this value replaces the plain "grid"
                // topology set above.
                mapProps.setProperty("topology","grid(width=68;height=68;gapX=100;gapY=100;scroll=vertical;isPercentage=false;layer2=true)");
                mapProps.setProperty("autoPlacement", "true");
                mapProps.setProperty("isCustomMap", "true");
                mapi.addMap(mapNameKey,mapProps);
            }
            else
            {
                // An existing map is left untouched.
                System.out.println("A Map With same mapName " + mapName+ " already exists.");
            }
        }
        catch(Exception someexc)
        {
            NmsLogMgr.MAPERR.fail("In IpnetMapFilter ."+mapName+" could not be created or already exists "+someexc,someexc);
        }
    }

    /**
     * Method to delete the map
     */
    public void deleteMap(){
        try{
            // The group object is keyed by mapName plus "_bv"; its group names are emptied and
            // saved before the map is deleted.
            ManagedGroupObject grpObj = (ManagedGroupObject) tapi.checkOut(mapName + "_bv");
            if (grpObj != null) {
                String[] grps = new String[0];
                grpObj.setGroupNames(grps);
                tapi.updateObject(grpObj, true, true);
            }
            // This overwrites the field, so later uses of mapName on this instance see the
            // suffixed name.
            mapName =  mapName + "_bview.netmap";
            mapi.deleteMap(mapName);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Returns the seed cell's map info, or null if any step throws; the exception is printed.
     */
    public Map generateSwitchMapProps(){
        Map switchLinks = new LinkedHashMap();
        try{
            OpManagerLogger.printLog(4, "GOING TO DRAW L3 MAP for : "+switchName);
            if(switchName != null && !switchName.trim().equals("")){
              //Update the switch link objects of the switch.
                updateSwitchLinkObjects(switchLinks);
            }
            
            // If no switch links were found, an empty list is used, so only the CDP links below
            // can supply links.
            List swLinks = (List) switchLinks.get("SwLinks");
            if((swLinks == null)){
                swLinks = new ArrayList();
            }
            // CDP connectivity is fetched with a null argument, then filtered to the links that
            // touch this switch.
            List routerCdpLinks = L2MapDBUtil.getInstance().getConnectivityFromCDP(null);
            findAndUpdateLinks(routerCdpLinks, swLinks, switchName);
            if(swLinks == null) {
                System.out.println("No Switch Links availale. Hence will not able to draw the layer 3 map. : ");
                return null;
            }
            MapCell cell = new MapCell();
            cell.isSeedCell = true;
            cell.mainName = switchName;
            Properties pp = new Properties();
            // The same Properties later gains "newsiz", "hi" and "wid" from layoutMap before it is
            // passed to getMapInfo.
            pp.setProperty("siz", "590");
            // The local name shadows the field, so the seed symbol is made under the switch name.
            String mapName = switchName;
            cell.formLinkForL2Map(swLinks, switchName, mapi, new LinkedHashSet());
            StarLayout layer3Layout = new StarLayout();
            cell.mainName = switchName;
            cell.skip = false;
            cell.getMapSymbol(mapi,mapName);
            cell.mapSymb.setProperty("objType","-1");
            layer3Layout.layoutMap(cell, pp);
            return cell.getMapInfo(pp);
        }
        catch(Exception exp){
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * A link whose fromParent is the switch is added as it is. A link whose toParent is the switch
     * is added as a new SwitchLink with its ends swapped and its category kept. Links touching
     * neither are dropped, and a null list adds nothing.
     */
    private void findAndUpdateLinks(List lnks, List switchLinks, String switchName) {
        for(int i=0;lnks != null &&  i < lnks.size();i++) {
            SwitchLink itm = (SwitchLink)lnks.get(i);
            String fromParent = itm.fromParent;
            String fromName = itm.fromName;
            String toParent = itm.toParent;
            String toName = itm.toName;
            if(fromParent.equals(switchName)) {
                switchLinks.add(itm);
            }else if(toParent.equals(switchName)){
                SwitchLink swLink = new SwitchLink(toParent, toName, fromParent, fromName, itm.toDeviceCategory);
                switchLinks.add(swLink);
            }
        }
    }

    public void updateSwitchLinkObjects(Map switchLinks){
        List linkObjs = formLinksForSwitch();
        // An empty result leaves the map without a "SwLinks" entry; otherwise the links become
        // that entry or are appended to the existing list.
        if(linkObjs.size() >0){
            Object swLinks = switchLinks.get("SwLinks");
            if(swLinks == null){
                switchLinks.put("SwLinks", linkObjs);
            }else{
                ((List)swLinks).addAll(linkObjs);
            }
            OpManagerLogger.printLog(4, "Added Switch Links to Main hash for Switch " + switchName);
        }
    }
    
    public void updateSwitchLinkForRouterObjects(Map switchLinks){
        
    }

    private List formLinksForSwitch(){
        String name = switchName;
        List linksList = new ArrayList();
        if(name != null && !name.trim().equals("")){
            // End-device links come first, then switch-to-switch links; a blank switch name gives
            // an empty list.
            List endDeviceLinks = L2MapDBUtil.getInstance().getEndDeviceConnectivity(switchName);
            if(endDeviceLinks != null && !endDeviceLinks.isEmpty()){
                linksList.addAll(endDeviceLinks);
            }
            List switchToSwitchLinks = getSwitchToswitchConnectivity();
            if(switchToSwitchLinks != null && !switchToSwitchLinks.isEmpty()){
                linksList.addAll(switchToSwitchLinks);
            }
        }
        return linksList;
    }
    
    /**
     * For each port of this switch and each switch listed on it, scans the neighbour's ports for
     * one whose list names this switch; each such port yields a link unless the scan stops first.
     */
    public List getSwitchToswitchConnectivity(){
        List links = new ArrayList();
        try{
            if(switchName != null && !switchName.trim().equals("")){
                // The switch itself is added to deviceList before any neighbour.
                deviceList.add(switchName);
                Properties portIndexVsSwitchesProps = L2MapDBUtil.getInstance().getPortIndexToSwitchesConnectivityOfSwitch(switchName);
                indexVsIfName = L2MapDBUtil.getInstance().getSnmpIndexVsIfNameMap(switchName);
                if(portIndexVsSwitchesProps != null && !portIndexVsSwitchesProps.isEmpty()){
                    Iterator ports = portIndexVsSwitchesProps.entrySet().iterator();
                    while(ports.hasNext()){
                        Map.Entry srcPortDetails = (Map.Entry)ports.next();
                        String srcPortIndex = (String)srcPortDetails.getKey();
                        List switches = (List)srcPortDetails.getValue();
                        for(int i=0; i < switches.size();i++){
                            String destSwitch = (String)switches.get(i);
                            Properties destSwitchProps = L2MapDBUtil.getInstance().getPortIndexToSwitchesConnectivityOfSwitch(destSwitch);
                            if(destSwitchProps != null && !destSwitchProps.isEmpty()){
                                Enumeration destnPorts = destSwitchProps.keys();
                                while(destnPorts.hasMoreElements()){
                                    String destPortIndex = (String)destnPorts.nextElement();
                                    List switches1 = (List)destSwitchProps.get(destPortIndex);
                                    // List.remove takes out only the first occurrence of this
                                    // switch from the neighbour port's list.
                                    if(switches1.contains(switchName)){
                                        switches1.remove(switchName);
                                        // The neighbour is looked up in switches1 by a linear
                                        // search. A hit stops the scan of this
                                        // neighbour's ports.
                                        int result = switches1.indexOf(switches.get(i));
                                        if(result > -1){
                                            break;
                                        }
                                        String category= "Switch";
                                        // The source name comes from the index-to-interface map,
                                        // and otherwise falls back to "IF-<switch>-<port>", for
                                        // example "IF-sw1-3". The destination always uses the
                                        // "IF-<switch>-<port>" form.
                                        String srcIntf = (String)indexVsIfName.get(srcPortIndex);
                                        srcIntf = srcIntf==null?"IF-"+switchName+"-"+srcPortIndex:srcIntf;
                                        SwitchLink link = new SwitchLink(switchName, srcIntf, destSwitch, "IF-"+destSwitch+"-"+destPortIndex, category);
                                        // A neighbour is recorded only when a link to it is
                                        // actually made.
                                        deviceList.add(destSwitch);
                                        links.add(link);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return links;
    }
    /**
     * Returns the first MapCell whose mainName equals name, or null; each element must be a
     * MapCell with a non-null mainName.
     */
    public MapCell getCell(List symVec, String name) {
            for(int i=0;i < symVec.size();i++) {
                MapCell itm = (MapCell)symVec.get(i);
                if(itm.mainName.equals(name)) {
                    return itm;
                }
            }
            return null;
    }

    public Set getConnectedSwitchList() {
        // The field itself is returned, so the caller sees later additions.
        return this.deviceList;
    }
}
