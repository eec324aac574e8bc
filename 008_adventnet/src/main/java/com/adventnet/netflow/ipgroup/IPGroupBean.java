/*
 * Holds one IP group's settings: identifier, name, description, speed, state, a Vector of criteria
 * objects, and lists of application IDs, interface IDs and DSCP points, all reached through plain
 * getters and setters.
 */
package com.adventnet.netflow.ipgroup;

import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Logger;

public class IPGroupBean {

    private int ipgID = 0;
    private String ipgName = null;
    private String ipgDesc = null;
    /**
     * Stays null until addCriteria or setCriteria supplies a Vector, so getCriteria can return
     * null.
     */
    private Vector ipgCriteria = null;
    private long ipgSpeed = 0;
    /**
     * The list setters keep the caller's list reference and the getters return the held list
     * itself, so changes made through either side are shared.
     */
    private ArrayList appIDList = new ArrayList();
    private ArrayList interfaceIDList = new ArrayList();
    private ArrayList dscpPointsList = new ArrayList(); 
    private int ipgState = 0;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public Vector getCriteria() {
        return ipgCriteria;
    }

    public void setCriteria(Vector ipgcriteria) {
        this.ipgCriteria = ipgcriteria;
    }

    public int getID() {
        return ipgID;
    }

    public void setID(int id) {
        this.ipgID = id;
    }

    public String getName() {
        return ipgName;
    }

    public void setName(String name) {
        this.ipgName = name;
    }

    public String getDesc() {
        return ipgDesc;
    }

    public void setDesc(String desc) {
        this.ipgDesc = desc;
    }

    public long getSpeed() {
        return ipgSpeed;
    }

    public void setSpeed(long speed) {
        ipgSpeed = speed;
    }

    /**
     * Creates the Vector on first use, so criteria can be added without calling setCriteria first.
     */
    public void addCriteria(IPGroupCriteria ipCrit) {
        if (ipgCriteria == null) ipgCriteria = new Vector();
        ipgCriteria.add(ipCrit);
    }

    /**
     * Expects Integer positions in ascending order; removing [1, 3] deletes index 1, then index 2,
     * which held the element first at 3. A position out of range throws and stops the loop part
     * way.
     */
    public void removeCriteria(Vector critID) {
        if (ipgCriteria == null) return;
        // indices shift left after each removal, so adjust by the count already removed
        for(int i=0;i < critID.size(); i++) {  
            ipgCriteria.removeElementAt(((Integer)critID.get(i)).intValue() - i);
        }
    }

    public ArrayList getAppID() {
        return appIDList;
    }

    public void setAppID(ArrayList appIDs) {
        appIDList = appIDs;
    }

    public ArrayList getInterfaceID() {
        return interfaceIDList;
    }

    public void setInterfaceID(ArrayList interIDs) {
        interfaceIDList = interIDs;
    }

    public int getState() {
        return ipgState;
    }

    public void setState(int ipgstate) {
        this.ipgState = ipgstate;
    }

    public ArrayList getDscpPoint() {
        return dscpPointsList;
    }

    public void setDscpPoint(ArrayList dscpCodeList) {
        dscpPointsList = dscpCodeList;
    }

}
