/*
 * Holds one alert event record: its IDs, the profile name, the interface and router names, a start
 * and end time, a severity and a threshold ID. The constructor fills every field through the
 * setters, and each getter returns the field as stored, with no checks or conversions.
 */
package com.adventnet.netflow.alert;

import java.util.Date;

public class EventRecordBean {
	
	private long eventID;
	private int profileID;
	private String profileName;
	private int deviceID;
	private String intName;
	private String routName;
	/**
	 * The time fields keep the Date objects passed in, and the getters hand back those same
	 * objects, so changing a returned Date also changes this record.
	 */
	private Date startTime;
	private Date endTime;
	private int severity;
	private int thresholdID;
	
        /**
         * Each argument goes through its setter, so any logic added to a setter later also applies
         * here. Nulls and any int values are stored as given.
         */
        public EventRecordBean (long eID, int pID, String pName, int dID, String iName, String rName, Date sT, Date eT, int sev, int thresholdID) {
	    setEventID(eID);
	    setProfileID(pID);
	    setProfileName(pName);
	    setDeviceID(dID);
	    setInterfaceName(iName);
	    setRouterName(rName);
	    setStartTime(sT);
	    setEndTime(eT);
	    setSeverity(sev);
	    setThresholdID(thresholdID);
	  
	    
	}

	public void setEventID (long eID) {
		eventID = eID;
	}
	
	public long getEventID() {
		return eventID;
	}
	
	
	public void setProfileID (int pID) {
		profileID = pID;
	}
        
        public void setThresholdID (int thresholdID) {
		this.thresholdID = thresholdID;
	}
	
	public int getProfileID() {
		return profileID;
	}

	public void setProfileName (String pName) {
		profileName = pName;
	}
	
	public String getProfileName() {
		return profileName;
	}

	public void setDeviceID (int dID) {
		deviceID = dID;
	}
	
	public int getDeviceID() {
		return deviceID;
	}


	/**
	 * The interface and router names are kept in the fields intName and routName, which are named
	 * differently from their accessors.
	 */
	public void setInterfaceName (String iName) {
		intName = iName;
	}
	
	public String getInterfaceName() {
		return intName;
	}
	
	public void setRouterName (String rName) {
		routName = rName;
	}
	
	public String getRouterName() {
		return routName;
	}

	public void setStartTime (Date sT) {
		startTime = sT;
	}
	
	public Date getStartTime() {
		return startTime;
	}

	public void setEndTime (Date eT) {
		endTime = eT;
	}
	
	public Date getEndTime() {
		return endTime;
	}

	public void setSeverity (int sev) {
		severity = sev;
	}
	
	public int getSeverity() {
		return severity;
	}
	
	/**
	 * Pairs with setThresholdID, which is declared earlier between setProfileID and getProfileID.
	 */
	public int getThresholdID(){
		return this.thresholdID;
	}

	
}
