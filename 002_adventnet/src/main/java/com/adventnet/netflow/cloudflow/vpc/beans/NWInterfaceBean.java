/*
 * Mutable holder for one cloud network interface: its IDs, DNS name, placement, status codes and
 * flow-log settings. Only four values come from the constructor; every other field keeps its
 * default (0, null, or 10 for the aggregation interval) until its setter is called. Because the
 * no-argument constructor is private, code outside this class cannot create a bean without those
 * four values.
 */
package com.adventnet.netflow.cloudflow.vpc.beans;

public class NWInterfaceBean
{
	private int interfaceID = 0;
	private String intfAwsID = null;
	private String intfDnsName = null;
	private String instanceID = null;
	private int intfStatus = 0;
	private int sunbetID = 0;
	private int vpcID = 0;
	private int state = 0;
	private int credID = 0;
	private int collectorStatus = 0;
	private int regionID = 0;
	private String intfIP = null;
	/**
	 * Stays 10 unless setAggregationInterval changes it.
	 */
	private int aggInterval = 10;
	private String flowLogId = null;
	
	@SuppressWarnings("unused")
	private NWInterfaceBean(){
		
	}

	public NWInterfaceBean(int interfaceID,String intfAwsID,String intfDnsName,int intfStatus){
		this.interfaceID = interfaceID;
		this.intfAwsID = intfAwsID;
		this.intfDnsName = intfDnsName;
		this.intfStatus = intfStatus;
	}
	
	/**
	 * This is the int overload; passing a String picks the overload below, which leaves both
	 * interfaceID and the DNS name unchanged.
	 */
	public void setInterfaceID(int interfaceID){
		this.interfaceID = interfaceID;
	}
	
	public int getInterfaceID(){
		return interfaceID;
	}

	public void setIntfAwsID(String intfAwsID){
		this.intfAwsID = intfAwsID;
	}
	
	public String getIntfAwsID(){
		return intfAwsID;
	}

	// Does nothing; intfDnsName is only set by the constructor.
	public void setInterfaceID(String intfDnsName){
		
	}
	
	public String getIntfDnsName(){
		return intfDnsName;
	}
	
	public void setInstanceID(String instanceID){
		this.instanceID = instanceID;
	}
	
	public String getInstanceID(){
		return instanceID;
	}
	
	public void setIntfStatus(int intfStatus){
		this.intfStatus = intfStatus;
	}
	
	public int getIntfStatus(){
		return intfStatus;
	}
	
	public void setSunbetID(int sunbetID){
		this.sunbetID = sunbetID;
	}
	
	public int getSunbetID(){
		return sunbetID;
	}
	
	public void setVPCID(int vpcID){
		this.vpcID = vpcID;
	}
	
	public int getVPCID(){
		return vpcID;
	}
	
	/**
	 * state is separate from intfStatus and collectorStatus; each has its own setter and starts at
	 * 0.
	 */
	public void setState(int state){
		this.state = state;
	}

	public int getState() {
		return state;
	}
	
	public void setCredID(int credID){
		this.credID = credID;
	}
	
	public int getCredID(){
		return credID;
	}

	public void setCollectorStatus(int collectorStatus){
		this.collectorStatus = collectorStatus;
	}
	
	public int getCollectorStatus(){
		return this.collectorStatus;
	}
	
	public void setRegionID(int regionID){
		this.regionID = regionID;
	}
	
	public int getRegionID(){
		return regionID;
	}

	public void setIntfIP(String intfIP){
		this.intfIP = intfIP;
	}
	
	public String getIntfIP(){
		return this.intfIP;
	}

	public void setAggregationInterval(int aggInterval){
		this.aggInterval = aggInterval;
	}

	public int getAggregationInterval(){
		return aggInterval;
	}
	
	public void setFlowLogId(String flowLogId){
		this.flowLogId = flowLogId;
	}
	
	public String getFlowLogId(){
		return this.flowLogId;
	}
}
