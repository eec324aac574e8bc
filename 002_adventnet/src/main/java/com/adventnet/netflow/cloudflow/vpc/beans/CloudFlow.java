/*
 * Adapts a cloud flow-log record to the Flow type used for router flows, so the same processing
 * can read it. One interface ID serves as the input or output interface depending on flowDirection
 * (0 for in, 1 for out), while router fields such as AS numbers, masks, next hop and TOS return
 * fixed defaults. getFlowAppID looks up the application once through NetFlowCacheMgr and keeps it
 * until clearObj. getFlowRecord turns the flow into a conversation Row and skips flows without an
 * application.
 */
package com.adventnet.netflow.cloudflow.vpc.beans;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.sflow.SFLAddress;

import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.logging.Logger;

public class CloudFlow extends Flow
{
	/**
	 * Stays -1 until setInIf is called; whichever of getInIf and getOutIf does not match
	 * flowDirection also returns -1.
	 */
	private long interfaceID = -1l;
	private SFLAddress srcaddr = null;
	private SFLAddress dstaddr = null;
	private long startTime;
	private long endTime;
	private short trafficType = 99;
	private String logStatus = null;
	private short flowDirection = 0;
	private long srcport = 0;
	private long dstport = 0;
	private int tcpFlags = 0;
	private long protocol = 0;
	private long bytes = 0;
	private int packets = 0;
	private boolean isIPV6 = false;
	long flowTime;
	/**
	 * Null means either the application has not been looked up yet, or the lookup found none and
	 * will be retried on the next call.
	 */
	public Integer app_id = null;

	private NetFlowCacheMgr cache = null;
	Logger cfLogger = null;
	public CloudFlow()
	{
		cache = NetFlowCacheMgr.getSingletonInstance();
		cfLogger=Logger.getLogger("com.adventnet.netflow.flow.cloudflow");
	}
	
	public void setFlowTime(long flowTime){
		this.flowTime = flowTime;
	}

	public Timestamp getFlowTime(){
		return new Timestamp(flowTime);
	}

	public void updateFlowTime(long flowTime){
		this.flowTime = flowTime;
	}
	
	/**
	 * Both the start and the end come from flowTime, so the flow has no duration here; startTime
	 * and endTime are kept separately.
	 */
	public long getActualFlowStartTime(){
		return flowTime;
	}
  
	public long getActualFlowEndTime(){
		return flowTime;
	}

	public void setInIf(long interfaceID){
		this.interfaceID = interfaceID;
	}

	/**
	 * Example: interfaceID 5 with flowDirection 0 gives 5 here and -1 from getOutIf; a direction
	 * other than 0 or 1 gives -1 from both.
	 */
	public Long getInIf()
	{
		return (flowDirection == 0) ? interfaceID : -1;
	}

	public Long getOutIf()
	{
		return (flowDirection == 1) ? interfaceID : -1;
	}

	/**
	 * getSrcCloud, getSrcAddrlong and getFlowRecord dereference srcaddr, so it must be set before
	 * they are called; the same holds for the destination.
	 */
	public void setSrcAddr(String srcaddr)
	{
		this.srcaddr = new SFLAddress(srcaddr);
	}

	public Address getSrcAddr()
	{
		return srcaddr;
	}

	public void setDstAddr(String dstaddr)
	{
		this.dstaddr = new SFLAddress(dstaddr);
	}

	public Address getDstAddr()
	{
		return dstaddr;
	}

	public void setSrcPort(long srcport)
	{
		this.srcport = srcport;
	}

	public Long getSrcPort()
	{
		return srcport;
	}

	public void setDstPort(long dstport)
	{
		this.dstport = dstport;
	}

	public Long getDstPort()
	{
		return dstport;
	}

	public void setTcpFlags(int tcpFlags)
	{
		this.tcpFlags = tcpFlags;
	}

	public int getTcpFlags()
	{
		return tcpFlags;
	}

	public void setProtocol(long protocol)
	{
		this.protocol = protocol;
	}

	public Long getProto()
	{
		return protocol;
	}

	public void setPackets(int packets)
	{
		this.packets = packets;
	}

	public int getPackets()
	{
		return packets;
	}

	public void setIPV6(boolean isIPV6)
	{
		this.isIPV6 = isIPV6;
	}

	public boolean isIPV6()
	{
		return isIPV6;
	}

	public boolean isOutFlow()
	{
		return flowDirection == 1;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setFlowDirection(short flowDirection)
	{
		this.flowDirection = flowDirection;
	}

	public short getFlowDirection()
	{
		return flowDirection;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setTrafficType(short trafficType)
	{
		this.trafficType = trafficType;
	}

	public short getTrafficType()
	{
		return trafficType;
	}

	public void setLogStatus(String logStatus)
	{
		this.logStatus = logStatus;
	}

	public String getLogStatus()
	{
		return logStatus;
	}

	public void setFlowBytes(long bytes)
	{
		this.bytes = bytes;
	}

	public long getFlowBytes()
	{
		return bytes;
	}
	
	public long getSrcAddrlong(){
		return this.srcaddr.getLongValue();
	}
	
	public long getDstAddrlong(){
		return this.dstaddr.getLongValue();
	}

	public int getSrcASID()
	{
		return 0;
	}

	public int getDstASID()
	{
		return 0;
	}
	
	/**
	 * updatePort sets the inherited port before the lookup, and the cache is queried with the
	 * dbType system property.
	 */
	public Integer getFlowAppID(){
		
		if(app_id == null){
			updatePort();
			app_id = cache.getAppID(port, protocol, srcport, dstport, srcaddr, dstaddr, System.getProperty("dbType"));
		}
		return app_id;
	}
	
	@Override
	public String getSrcCloud(){
		return srcaddr.toString();
	}
	
	@Override
	public String getDstCloud(){
		return dstaddr.toString();
	}
	
	@Override
	public String getSrcCloudCategory(){
		return null;
	}
	
	
	@Override
	public String getDstCloudCategory(){
		return null;
	}
	
	@Override
	public String getSrcMacAddress(){
		return null;
	}
	
	@Override
	public String getDstMacAddress(){
		return null;
	}

	@Override
  public Long getTOS()
  {
		return 0l;
  }

  public long getSrcAS()
  {
	  return -1;
  }

	public long getDstAS()
  {
	  return -1;
  }

	public int getSrcMask()
	{
		return 0;
	}

	public int getDstMask()
	{
		return 0;
	}
	
	public Address getNextHopAddr(){
		return new SFLAddress();
	}

	public long getRouterIPLong()
	{
		return 0;
	}

	@Override
	public int getsrcResolvedBy()
	{
		return 0;
	}

	@Override
	public int getDstResolvedBy()
	{
		return 0;
	}
	
	public String getSrcHexStr(){
		return getSrcAddr().getHexString();
	}
	
	public String getDstHexStr(){
		return getDstAddr().getHexString();
	}
	
	// The lower of the two ports is taken as the flow's port.
	private void updatePort(){
		// Example: srcport 51514 and dstport 443 give 443; a 0 on either side gives 0.
		this.port = (srcport < dstport) ? srcport : dstport;
	}
	
	/**
	 * The conversation row of the flow, in the columns the router flows fill; null when the flow
	 * has no application. The time is floored to its ten-minute slot.
	 */
	public Row getFlowRecord(String tableName){
		Integer appID = getFlowAppID();
		if(appID == null){
			return null;
		}
		Row convRecord = new Row(tableName);
		// Postgres takes addresses as text and other databases take raw bytes; the next-hop column
		// below follows the same choice.
		if("postgres".equals(System.getProperty("dbType"))){
			convRecord.set(2, srcaddr.toString());
			convRecord.set(3, dstaddr.toString());
		}else{
			convRecord.set(2, srcaddr.getBytes());
			convRecord.set(3, dstaddr.getBytes());
		}
		convRecord.set(4, getInIf().intValue());
		convRecord.set(5, getOutIf().intValue());
		convRecord.set(6, appID);
		// port holds the lower port from the lookup that first set app_id, cast to int.
		convRecord.set(7, (int) port);
		convRecord.set(8, 0);
		// Example: flowTime 1000123456 divided by 600000 is 1666, and 1666 times 600000 gives
		// 999600000.
		convRecord.set(10, new Timestamp(flowTime / 600000L * 600000L));
		convRecord.set(13, getSrcMask());
		convRecord.set(14, getDstMask());
		convRecord.set(15, "postgres".equals(System.getProperty("dbType")) ? "0.0.0.0" : getNextHopAddr().getBytes());
		return convRecord;
	}

	/**
	 * The next getFlowAppID call then repeats the lookup with the current ports and addresses.
	 */
	public void clearObj(){
		this.app_id = null;
	}
}
