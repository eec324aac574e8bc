/*
 * Holds one speed-test sensor's ID, state, display name and collection interval, and keeps a
 * process-wide map from sensor ID to bean. Callers fill a bean with setSpdSensorproperties and
 * register it with addSPDProp, and later read it back with getSpdProp. Both map calls lock on the
 * map itself.
 */
package com.adventnet.speedTest.util;

import java.util.LinkedHashMap;

public class SpeedTestBean
{
	public static final int SPD_ENABLED = 0;
	public static final int SPD_NEW = 1;
	public static final int SPD_DISABLED = 2;
	public static final int SPD_DELETED = 3;
	
	
	/**
	 * Stays -1 until set, so a bean registered without properties is stored under key -1.
	 */
	private long spdID = -1;
	private int state = 0; // 0 - enabled ; 1 - new ; 2 - disable; 3 - deleted ;
	private String displayName = null;
	private int timeInt = 5;
	
	/**
	 * Keyed by the ID the bean has when added, so changing spdID afterwards does not re-key it.
	 * Adding a second bean with the same ID replaces the first but keeps the original insertion
	 * position.
	 */
	private static LinkedHashMap<Long, SpeedTestBean> spdMap = new LinkedHashMap<Long, SpeedTestBean>();
	
	public SpeedTestBean()
	{
	}
	public void setSpdSensorproperties(long sensorID,int state,String disName,int timeInt){
		this.spdID = sensorID ;
		this.state = state ;
		this.displayName = disName;
		this.timeInt = timeInt;
	}
	
	public static void addSPDProp(SpeedTestBean spdBean)
	{
		synchronized (spdMap) {
			spdMap.put(spdBean.getSPDID(), spdBean);
		}
		
	}
	
	public static SpeedTestBean getSpdProp(long sensorID)
	{
		synchronized (spdMap) {
			return spdMap.get(sensorID);
		}
	}
	public void setState(int state){
		this.state = state;
	}
	
	public int getState(){
		return state;
	}
	
	public void setDisplayName(String name){
		this.displayName = name;
	}
	
	public String getDisplayName(){
		return this.displayName;
	}
	
	public void setSPDID(int spdID)
	{
		this.spdID = spdID;
	}
	
	public long getSPDID()
	{
		return this.spdID;
	}
	
	public void setTimeInterval(int timeInt){
		this.timeInt = timeInt;
	}
	
	public int getTimeInterval(){
		return this.timeInt;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SpeedTestBean [spdID=");
		builder.append(spdID);
		builder.append(", state=");
		builder.append(state);
		builder.append(", displayName=");
		builder.append(displayName);
		builder.append(", timeInt=");
		builder.append(timeInt);
		builder.append("]");
		return builder.toString();
	}
}
