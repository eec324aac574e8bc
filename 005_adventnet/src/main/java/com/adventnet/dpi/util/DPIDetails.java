/*
 * Holds one DPI engine's sensor ID, state code and display name, plus a static registry of these
 * records keyed by sensor ID in insertion order. Callers fill a record with setDPIProperties,
 * register it with addDPIDetails, then look it up or remove it by ID; puts, gets and removes lock
 * the map.
 */
package com.adventnet.dpi.util;

import java.util.LinkedHashMap;

public class DPIDetails {

    /**
     * State codes stored in state; a new record starts as DPI_ENABLED.
     */
    public static final int DPI_ENABLED     = 0;
    public static final int DPI_NEW         = 1;
    public static final int DPI_DISABLED    = 2;
    public static final int DPI_DELETED     = 3;

    /**
     * Keys are autoboxed Integer sensor IDs, so adding a record with an ID already present
     * replaces the old record but keeps its first position.
     */
    private static LinkedHashMap dpiDetMap = new LinkedHashMap();

    private int sensorID = -1;
    private int state = DPI_ENABLED;
    private String displayName = null;

    public static void addDPIDetails(DPIDetails dpiDet) {
        synchronized(dpiDetMap) {
            dpiDetMap.put(dpiDet.getSensorID(), dpiDet);
        }
    }

    public static void removeDPIDetails(Integer nfgID) {
        if( dpiDetMap.containsKey(nfgID) == false ) {
            return;
        }
        synchronized(dpiDetMap) {
            DPIDetails dpiDet = (DPIDetails) dpiDetMap.remove(nfgID);
        }
    }

    public void setDPIProperties(int sensorID, int state, String dispName) {
        this.sensorID = sensorID;
        this.state = state;
        this.displayName = dispName;
    }

    public static LinkedHashMap getAllDPIDetails() {
        return dpiDetMap;
    }

    public static DPIDetails getDPIDetails(int nfgID) {
        synchronized(dpiDetMap) {
            return (DPIDetails) dpiDetMap.get(nfgID);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public void setSensorID(int dpiID) {
        this.sensorID = dpiID;
    }

    public int getSensorID() {
        return this.sensorID;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public String toString() {
        // displayName is left out of this text.
        return "\n DPI Id = "+sensorID + "\n DPI state =  "+state ;
    }

}
