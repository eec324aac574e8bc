package com.adventnet.nfg.util;

import java.util.LinkedHashMap;

/**
 * <code>NFGDetails</code> This class holds the gateway
 * details.
 *
 */
public class NFGDetails {

    public static int nfgEnabled = 0;
    public static int nfgNew = 1;
    public static int nfgDisabled = 2;
    public static int nfgDeleted = 3;
    //Hashmap that holds all the Gateway details
    private static LinkedHashMap nfgDetMap = new LinkedHashMap();
    /**
     * Stays -1 until set; the NFA server's own entry also uses id -1.
     */
    private int nfgID = -1;
    private String uniqID = "";
    private String nfgIP = null;
    private String nfgName = null;
    private String buildno = null;
    private long time;
    private int state = nfgEnabled;
    private String listenerPort = null;
    /**
     * This default stays in place until setFlowCount or setNFGProperties overwrites it.
     */
    private int flowCount = 2000;

    //Constructor with the required details
    public NFGDetails(int id, String ip, String name) {
        nfgID = id;
        nfgIP = ip;
        nfgName = name;

    }

    public NFGDetails() {
    }

    /**
     * method to add the gateway details to the nfgDetMap
     */
    public static void addNFGDetails(NFGDetails nfgDet) {
        synchronized (nfgDetMap) {
            // The key is the id at the time of adding, so a later setNfgID does not move the
            // entry. Adding an id already present replaces the bean but keeps its original
            // position in iteration order.
            nfgDetMap.put(nfgDet.getNfgID(), nfgDet);
        }
    }

    /**
     * method to remove the gateway details from the nfgDetMap
     */
    public static void removeNFGDetails(Integer nfgID) {
        if (!nfgDetMap.containsKey(nfgID)) {
            return;
        }
        NFGDetails det;
        synchronized (nfgDetMap) {
            det = (NFGDetails) nfgDetMap.remove(nfgID);
        }
    }

    /**
     * method to set the NFGProperties to the corresponding NFGDetails bean
     */
    public void setNFGProperties(int nfgID, String uniqID, String nfgName, int state, String nfgIP, String buildno, long time, String listenerPort, int flowCount) {
        this.nfgID = nfgID;
        this.uniqID = uniqID;
        this.nfgName = nfgName;
        this.nfgIP = nfgIP;
        this.buildno = buildno;
        this.time = time;
        this.state = state;
        this.listenerPort = listenerPort;
        this.flowCount = flowCount;
    }

    /**
     * method to get the gateway details list
     */
    public static NFGDetails[] getCollDetailsList() {
        Object[] values;
        synchronized (nfgDetMap) {
            values = nfgDetMap.values().toArray();
        }
        if (values == null || values.length == 0) {
            // An empty registry yields null, not an empty array.
            return null;
        }
        NFGDetails[] colldetlist = new NFGDetails[values.length];
        System.arraycopy(values, 0, colldetlist, 0, values.length);
        return colldetlist;
    }

    /**
     * method to get the gateway details map
     */
    public static LinkedHashMap getAllNFGDetails() {
        // This is the shared map itself, so changes through it alter the registry. add and remove
        // lock on this same object.
        return nfgDetMap;
    }

    public static NFGDetails getNFGDetails(int irID) {
        // Returns null when no gateway with this id has been added.
        return (NFGDetails) nfgDetMap.get(irID);
    }

    public void setState(int nfgstate) {
        state = nfgstate;
    }

    public int getState() {
        return state;
    }

    public void setNfgID(int gwID) {
        nfgID = gwID;
    }

    public int getNfgID() {
        return nfgID;
    }

    public void setNfgIP(String ip) {
        nfgIP = ip;
    }

    public String getNfgIP() {
        return nfgIP;
    }

    public void setNfgName(String name) {
        nfgName = name;
    }

    public String getNfgName() {
        return nfgName;
    }

    public void setUniqueID(String id) {
        uniqID = id;
    }

    public String getUniqueID() {
        return uniqID;
    }

    public void setNfgListenerPort(String port) {
        listenerPort = port;
    }

    public String getNfgListenerPort() {
        return listenerPort;
    }

    public void setNfgBuildNo(String buildno) {
        this.buildno = buildno;
    }

    public String getNfgBuildNo() {
        return buildno;
    }

    public void setFlowCount(int flowCount) {
        this.flowCount = flowCount;
    }

    public int getFlowCount() {
        return flowCount;
    }

    /**
     * This is the method used to generate a formatted string output which can
     * be used to publish the details of the gateway whose details are held by
     * this object.
     */
    public String toString() {
        String STR = "\n NFG Id = " + nfgID
                + "\n NFG Name =  " + nfgName;
        return STR;
    }
}
