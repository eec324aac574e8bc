/*
 * Holds one flow generator's settings (ID, state, listener port, flow count, display name) and
 * keeps a process-wide registry of them in a static insertion-ordered map keyed by ID. Callers
 * build an instance, fill it with setNFGProperties, then register it with addNFGDetails. Later
 * lookups by ID return that same object, so setters on it change what every reader sees.
 */
package com.adventnet.nfg.util;

import java.util.LinkedHashMap;

public class NFGDetails {

    public static final int NFG_ENABLED = 0;
    public static final int NFG_NEW = 1;
    public static final int NFG_DISABLED = 2;
    public static final int NFG_DELETED = 3;                
    
    /**
     * Keys are the boxed int IDs. Adding an ID already present replaces its value but keeps its
     * original position.
     */
    private static LinkedHashMap nfgDetMap = new LinkedHashMap();
    
    private int nfgID = -1;
    private int state = NFG_ENABLED;
    private String listenerPort = null;
    private int flowCount = 2000;
    private String displayName = null;
    
    
    public NFGDetails() {}
    
    /**
     * The ID must be set before registering, since an unset one files the entry under -1.
     */
    public static void addNFGDetails(NFGDetails nfgDet) {
        synchronized(nfgDetMap) {
            nfgDetMap.put(nfgDet.getNfgID(), nfgDet);
        }
    }
    
    public static void removeNFGDetails(Integer nfgID) {
        if(!nfgDetMap.containsKey(nfgID)) {
            return ;
        }
        synchronized(nfgDetMap) {
            NFGDetails det = (NFGDetails)nfgDetMap.remove(nfgID);
        }
    }
    
    public void setNFGProperties(int nfgID, int state, String listenerPort, int flowCount, String dispName) {
        this.nfgID = nfgID;
        this.state = state;
        this.listenerPort = listenerPort;
        this.flowCount = flowCount;
        this.displayName = dispName;
    }
    
    /**
     * Returns the live registry, so any change the caller makes acts on it directly.
     */
    public static LinkedHashMap getAllNFGDetails() {
        return nfgDetMap;
    }
    
    public static NFGDetails getNFGDetails(int nfgID) {
        return (NFGDetails)nfgDetMap.get(nfgID);
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public int getState() {
        return this.state;
    }
    
    public void setNfgID(int nfgID) {
        this.nfgID = nfgID;
    }

    public int getNfgID() {
        return this.nfgID;
    }
    
    public void setNfgListenerPort(String port) {
        this.listenerPort = port;
    }
    
    public String getNfgListenerPort() {
        return this.listenerPort;
    }
    
    public void setFlowCount(int flowCount) {
        this.flowCount = flowCount;
    }
    
    public int getFlowCount() {
        return this.flowCount;
    }
    
    public void setDisplayName(String name) {
        this.displayName = name;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    public String toString() {
        return "\n NFG Id = "+nfgID+"\n NFG State =  "+state;
    }
    
}
