/*
 * Keeps one sensor's identity, address, build, last contact time and type flags, plus a static
 * registry of these records keyed by sensor ID. Callers fill a record through the constructor,
 * setSensorDetails or the setters, then register it with addSensor and look it up with getSensor.
 * The static methods that touch the registry synchronize on the map itself. The type is held both
 * as three booleans and as a comma-separated code string, and setSensorDetails and setSensorType
 * each rebuild that string from the flags they set.
 */
package com.adventnet.sensor.beans;

import java.util.LinkedHashMap;

public class SensorBean
{
	/**
	 * Registry keyed by Integer sensor ID; insertion order is kept, and re-adding an existing ID
	 * replaces its value without changing its position.
	 */
	private static LinkedHashMap sensorBeanMap = new LinkedHashMap();
	private int sensorID = -1;
	private String uniqID = "";
	private String sensorIP = null;
	private String sensorName = null;
	private int buildno = -1;
	private long time;
	private boolean isNFG = false;
	private boolean isDPI = false;
	private boolean isSPDTEST = false;
	private String type = "-2";
	private boolean latestPpmSent = false;
	private int state = 0;
	
	public SensorBean(int sensorID, String sensorIP, String sensorName)
	{
		this.sensorID = sensorID;
		this.sensorIP = sensorIP;
		this.sensorName = sensorName;
	}
	public SensorBean() {
	}
	
	public static void addSensor(SensorBean sensor){
		synchronized(sensorBeanMap){
			// The key is the bean's current sensorID, so the ID must be set before registering;
			// changing it afterwards does not move the entry.
			sensorBeanMap.put(sensor.getSensorID(), sensor);
		}
	}
	
	public static void removeSensor(Integer nfgID){
		SensorBean nfgBeanObj = null;
		synchronized(sensorBeanMap){
			if(!sensorBeanMap.containsKey(nfgID)){
				return;
			}
			nfgBeanObj = (SensorBean)sensorBeanMap.remove(nfgID);
		}
	}
	
	public void setSensorDetails(int sensorID, String uniqID, String sensorName, String sensorIP, int buildno, long time, boolean isDPI, boolean isNFG,boolean isSPD){
		this.sensorID = sensorID;
		this.uniqID = uniqID;
		this.sensorName = sensorName;
		this.sensorIP = sensorIP;
		this.buildno = buildno;
		this.time = time;
		this.isNFG = isNFG;
		this.isDPI = isDPI;
		this.isSPDTEST=isSPD;
		// Every full refresh of the details also resets any state set earlier through
		// setSensorState.
		state = 0;
		// type is a comma separated list: 0-NFG, 1-DPI, 2-speed test, -2 none
		String sensorType = "";
		if(isNFG) { sensorType = String.valueOf(0); }
		// Example: isNFG false, isDPI true, isSPD true builds "1" and then "1,2"; all three false
		// ends as "-2".
		if(isDPI) { sensorType += (sensorType.equals("")? "":",") + 1; }
		if(isSPD) { sensorType += (sensorType.equals("")? "":",") + 2; }
		if(!isNFG && !isDPI && !isSPD) { sensorType = String.valueOf(-2); }
		this.type = sensorType;
	}
	
	public static LinkedHashMap getAllSensors(){
		// Returns the live shared map rather than a copy; the other static methods synchronize on
		// this same object.
		return sensorBeanMap;
	}
	
	public static SensorBean getSensor(int sensorID){
		synchronized(sensorBeanMap){
			return (SensorBean)sensorBeanMap.get(sensorID);
		}
	}
	
	public String getSensorType() {
		return type;
	}
	public void setSensorType(String type) {
		String sensorType = "";
		// Matches by substring, so input order does not matter: "2,0" sets isNFG and isSPDTEST and
		// stores "0,2". Flags are only ever set to true here, never cleared.
		if(type.contains(String.valueOf(0))) {
			isNFG = true;
			sensorType = "0";
		}
		if(type.contains(String.valueOf(1))) {
			isDPI = true;
			sensorType +=  (sensorType.equals("") ? "1" : ",1" );
		}
		// "-2" contains the digit 2, so it is excluded here and stored unchanged by the check
		// below.
		if(type.contains(String.valueOf(2)) && !type.equals("-2")) {
			isSPDTEST = true;
			sensorType +=  (sensorType.equals("") ? "2" : ",2" );
		}
		if(type.equals("-2")){
			sensorType = "-2";
		}
		this.type = sensorType;
	}
	
	public boolean isNFG() {
		return isNFG;
	}
	
	public boolean isDPI() {
		return isDPI;
	}
	
	public boolean isSPDSensor(){
		return isSPDTEST;
	}

	public void setSensorID(int sensorId) {
		this.sensorID = sensorId;
	}
	
	public int getSensorID() {
		return sensorID;
	}
	
	public void setSensorIP(String sensorIP) {
		this.sensorIP = sensorIP;
	}

	public String getSensorIP() {
		return sensorIP;
	}
	
	public void setSensorName(String nfgName) {
		this.sensorName = nfgName;
	}
	
	public String getSensorName() {
		return sensorName;
	}
	
	public void setUniqueID(String uniqID) {
		this.uniqID = uniqID;
	}
	
	public String getUniqueID() {
		return uniqID;
	}

	public void setSensorBuildNo(int buildno){
		this.buildno = buildno;
	}
	
	public int getSensorBuildNo(){
		return this.buildno;
	}
	
	public void setSensorContactTime(long time){
		this.time = time;
	}
	
	public long getSensorContactTime(){
		return this.time;
	}
	
	public void setlatestPpmSent(boolean isPpmSent){
		this.latestPpmSent = isPpmSent;
	}
	public boolean isLatestPpmSent(){
		return latestPpmSent;
	}
	
	public void setSensorState(int sensorState){
		this.state = sensorState;
	}
	
	public int getSensorState(){
		return this.state;
	}
	
	@Override
	public String toString() {
		return "\n Sensor Id = "+sensorID+"\n Sensor Name =  "+ sensorName;
	}
	
		
}
