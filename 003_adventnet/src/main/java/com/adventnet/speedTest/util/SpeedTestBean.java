/*
 * Holds one sensor's speed-test settings (state, display name, time interval) and a static
 * registry of them keyed by sensor ID, which SpeedTestUtil fills and getSpdProp reads.
 */
package com.adventnet.speedTest.util;

import java.util.LinkedHashMap;

public class SpeedTestBean {
	/**
	 * State codes shared by the bean and by the STATE column of SPEED_TEST_SENSOR.
	 */
	public static final int SPD_ENABLED=0;
	public static final int SPD_NEW=1;
	public static final int SPD_DISABLED=2;
	public static final int SPD_DELETED=3;
	
	private int spdID = -1;
	private int state = SPD_ENABLED; //0-enabled 1-new 2-disabled 3-deleted
	private String displayName = null;
	private int timeInt = 5;
	/**
	 * Keyed by Integer spdID; adding a bean with an existing ID replaces the earlier one.
	 */
	private static LinkedHashMap spdMap=new LinkedHashMap();

	/**
	 * Sets all four fields at once; sensorID becomes the key that addSPDProp uses.
	 */
	public void setSpdSensorproperties(int sensorID,int state,String disName,int timeInt){
		this.spdID=sensorID;
		this.state=state;
		this.displayName=disName;
		this.timeInt=timeInt;
		
	}
	public static void addSPDProp(SpeedTestBean spdBean){
		synchronized(spdMap){
			spdMap.put(spdBean.getSPDID(), spdBean);
		}
	}
	
	public static SpeedTestBean getSpdProp(int sensorID){
		synchronized(spdMap){
			return (SpeedTestBean)spdMap.get(sensorID);
		}
	}
	
	public static void removeSPDProp(Integer spdID){
		SpeedTestBean spdBeanObj = null;
		if(!spdMap.containsKey(spdID)){
			return;
		}
		synchronized(spdMap){
			spdBeanObj = (SpeedTestBean)spdMap.remove(spdID);
		}
	}
	
	public void setState(int state){
		this.state=state;
	}
	
	public int getState(){
		return this.state;
	}
	
	public void setDisplayName(String name){
		this.displayName=name;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	public void setSPDID(int spdID){
		this.spdID=spdID;
	}
	
	public int getSPDID(){
		return this.spdID;
	}
	
	public void setTimeInterval(int timeInt){
		this.timeInt=timeInt;
	}
	
	public int getTimeInterval(){
		return this.timeInt;
	}
}
