/*
 * Holds one application's port range, protocol and IP filter settings, filled by whichever
 * constructor matches the data at hand and read back through getters. getIPString turns the stored
 * addresses into a display label.
 */
package com.adventnet.netflow.admin;

import com.adventnet.netflow.utils.IPRange;

//to hold the application bean object

public class ApplicationBean {
    int portNo = 0;
    int eportNo = 0;
    int protID = 0;
    String appName="";
    String protName="";
    /**
     * getIPString treats -1 as "not set", but these initializers use 0.
     */
    long ipAddress=0;
    long ipStartAddr=0;
    long ipEndAddr=0;
    long ipNetwork=0;
    long ipNetMask=0;
    int appID=0;
    /**
     * Only constructor that sets the IP fields. Its parameters take the network before the start
     * and end addresses, unlike the field order.
     */
    public ApplicationBean (int pNo, int epNo, int pID, String aName, String pName, long ipAdd, long ipNwork, long ipStart, long ipEnd, long ipNmask, int aID) {
	this.portNo = pNo;
	this.eportNo = epNo;
	protID = pID;
	appName=aName;
	protName=pName;
	ipAddress=ipAdd;
	this.ipStartAddr=ipStart;
	this.ipEndAddr=ipEnd;
	this.ipNetwork=ipNwork;
	ipNetMask=ipNmask;
	appID=aID;
    }
    public ApplicationBean(int pNo, int epNo, int pID, String aName) {
	this.portNo = pNo;
	this.eportNo = epNo;
	protID = pID;
	appName=aName;
    }

    public ApplicationBean(int pID, String pName) {
	protID = pID;
	protName=pName;
    }
    
    public ApplicationBean(int aID, int pNo,  int epNo, int pID, String aName, String pName) {
	appID = aID;
	this.portNo = pNo;
	this.eportNo = epNo;
	protID = pID;
	appName=aName;
	protName=pName;
    }

    public int getPortNo() { return portNo; }
    public int getEndPortNo() { return eportNo; }
    /**
     * Returns the same value as getEndPortNo.
     */
    public int getePortNo() { return eportNo; }
    public int getProtID() { return protID; }
    public String getAppName() { return appName; }
    public String getProtName() { return protName; }
    public long getIPAddress() { return ipAddress; }
    public long getIPNetwork() { return ipNetwork; }
    public long getIPStartAddress() { return ipStartAddr; }
    public long getIPEndAddress() { return ipEndAddr; }
    public long getIPNetMask() { return ipNetMask; }
    public int getAppID() { return appID; }
    /**
     * Tries the single address, then network plus mask, then range plus mask; the first with no -1
     * wins, otherwise "All". Beans from the other constructors keep ipAddress at 0, so they take
     * the first branch.
     */
    public String getIPString() {
	String retString = "All";
	if(ipAddress != -1){
	    retString = IPRange.convertAddr(ipAddress);
	}
	else if(ipNetwork != -1 && ipNetMask != -1){
	    retString = IPRange.convertAddr(ipNetwork) + " Netmask: " + IPRange.convertAddr(ipNetMask);
	}
	else if(ipStartAddr != -1 && ipEndAddr != -1 && ipNetMask != -1){
	    retString = IPRange.convertAddr(ipStartAddr)+" - "+IPRange.convertAddr(ipEndAddr)+" Netmask: "+IPRange.convertAddr(ipNetMask);
	}
	return retString;
    }

}
