/*
 * Parses one AWS VPC flow log text record at a time into a CloudFlow and adds it to the link
 * statistics for its interface. It can also write the record to the region's raw file, and it
 * counts the record for its region. reinitPacket is the entry point: it picks the region's table
 * writer and raw flag, then calls addFlow. A record is dropped when its field count is wrong, its
 * log status is NODATA, its interface id is unknown, or its interface is not in state 0.
 */
package com.adventnet.netflow.cloudflow.vpc.collectors;

import com.adventnet.netflow.cloudflow.vpc.beans.CloudFlow;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;
import com.adventnet.netflow.dflows.FlowSeqDataHandler;
import com.adventnet.netflow.flow.packets.AbstractFlowPacket;
import com.adventnet.netflow.flow.util.FlowHolder;
import com.adventnet.netflow.flow.util.LinkTops;
import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.flow.util.TRHandler;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * One instance handles records one at a time; each record gets its own CloudFlow, which the
 * conversation lists keep.
 */
public class CloudFlowPacket extends AbstractFlowPacket{

    private static final Logger CFLOGGER = Logger.getLogger("com.adventnet.netflow");
	TRHandler trHandler=TRHandler.getHandlerInstance();	
	private FlowHolder removedFlow=null;	
	private Object[] convArray=null;
	private boolean isRawEnabled=false;
	NFDataWriter cflowWriter=null; 
	
	/**
	 * A new object replaces this one after each stored record, so the flow held by a conversation
	 * list is not overwritten by the next record. A record that fails partway leaves this object
	 * in place, and the next record sets all of its fields again.
	 */
	CloudFlow cloudFlow = new CloudFlow();
	
	public CloudFlowPacket(){
		super();
		convArray=new Object[NetFlowUtil.getTopCount()];
	}	
	
	public CloudFlowPacket(String flowData, long eventTime, String regionName) {
            super();
            convArray=new Object[NetFlowUtil.getTopCount()];
        }
	
	public void process(){
		
		process_raw();
	}	
	
	@Override
	public void process_raw() {		
		importAWSFlowLogs();
	}
	
	public void reinitPacket(DatagramPacket p){
		
	}	
	
	/**
	 * The writer and raw flag must be set before addFlow, because writeToFile reads both of them
	 * for this record's region.
	 */
	public void reinitPacket(String flowRawData, String regionName){		
		cflowWriter=NetFlowWriter.getTableWriterInstance(regionName);			
		isRawEnabled=checkRawEnabledForCloudFlow(regionName);
		addFlow(regionName, flowRawData);
	}

	public ArrayList getProccessingDetails() {
		return null;
	}
	
	private void importAWSFlowLogs(){		
	}
	
	public void addFlow(String regionName, String flowRawData){				
		try{
			// a VPC flow log record has 19 whitespace-separated fields
			String[] flowDataSplit = flowRawData.split("\\s+");
			// Field 15 holds the log status, and isValidData rejects it when it is null or NODATA
			// in any letter case.
			if(flowDataSplit.length != 19 || !isValidData(flowDataSplit[15])) {
				CFLOGGER.finest ("Incorrect format received..!!");
				return;
			}
			// Field 0 is the AWS interface id, which getIntfIDList maps to the numeric interface
			// id used for the statistics.
			if(!CloudFlowUtil.getInstance().getIntfIDList().containsKey(flowDataSplit[0])){
				CFLOGGER.finest ("Interface details not yet added to DB..!!");
				return;
			}
			CFLOGGER.finest("received flow logs = "+flowRawData);

			Integer interfaceID = CloudFlowUtil.getInstance().getIntfIDList().get(flowDataSplit[0]);
			// Only state 0 is handled as managed; an interface in any other state has its records
			// skipped.
			if (CloudFlowUtil.getInstance().getNWInterfaceBeanObj(interfaceID).getState() != 0){
				CFLOGGER.finest ("Interface not in managed state..!!");
				return;
			}

 			boolean isIPV6 = "IPv6".equals(flowDataSplit[16])?true:false;
			short flowDirection = (short)("egress".equals(flowDataSplit[18])?1:0);	// 1 --> OUT, 0 --> IN
			// Fields 12 and 13 are in seconds and are turned into milliseconds; for example,
			// 1600000000 becomes 1600000000000. The start value is also used as the flow time.
			long flowTime = Long.parseLong(flowDataSplit[12])*1000;
			cloudFlow.setFlowTime(flowTime);						
			cloudFlow.setInIf(interfaceID);			
			cloudFlow.setSrcAddr(flowDataSplit[3]);
			cloudFlow.setDstAddr(flowDataSplit[5]);
			cloudFlow.setSrcPort(Long.parseLong(flowDataSplit[4]));
			cloudFlow.setDstPort(Long.parseLong(flowDataSplit[6]));
			cloudFlow.setTcpFlags(Integer.parseInt(flowDataSplit[7]));
			cloudFlow.setProtocol(Integer.parseInt(flowDataSplit[8]));
			cloudFlow.setPackets(Integer.parseInt(flowDataSplit[10]));							
			cloudFlow.setIPV6(isIPV6);
			cloudFlow.setFlowDirection(flowDirection);
			cloudFlow.setFlowBytes(Long.parseLong(flowDataSplit[9]));
			cloudFlow.setStartTime(flowTime);
			cloudFlow.setEndTime(Long.parseLong(flowDataSplit[13])*1000);
			// An action of ACCEPT maps to 0, and any other action, for example REJECT, maps to 1.
			cloudFlow.setTrafficType((short)("ACCEPT".equals(flowDataSplit[14])?0:1));
			cloudFlow.setLogStatus(flowDataSplit[15]);			
			// The statistics are updated first, then the raw file is written, then the counters
			// are raised; a failure at any step skips the steps after it.
			dumpCloudFlowData(cloudFlow);			
			RawDump.flow_count++;
			RawDump.flow_count1++;			
			writeToFile(cloudFlow);
			FlowSeqDataHandler.getInstance().addToFlowCount(regionName, flowTime, 1, 1,0);
			cloudFlow = new CloudFlow();
		}catch(Exception e)	{
			CFLOGGER.info ("Incorrect format received. Exception Occurred..!!"+e.getMessage());		
		}
	}
	
	/**
	 * Direction 0 (inbound) adds the bytes and packets to the input interface's source count,
	 * in-app hash and in-conversation list. Any other direction uses the output interface's
	 * destination count, out-app hash and out-conversation list instead.
	 */
	private void dumpCloudFlowData(CloudFlow flow){
		LinkTops linkTops = trHandler.getLinkTops(flow.getInIf().intValue(), false, flow, false);
		long packetCount = flow.getPackets();
		Integer appID =flow.getFlowAppID();
		if(flow.getFlowDirection() == 0){
			linkTops.addToSrcOctetCount(flow.getFlowBytes(),packetCount,flow.getFlowTime().getTime());	
			linkTops.addToAppInHash(appID,flow.getFlowBytes());
			removedFlow=linkTops.addToInConvList(flow.getFlowBytes(), flow);					
		}
		else{
			linkTops =trHandler.getLinkTops(flow.getOutIf().intValue(), false, flow, false);
			linkTops.addToDstOctetCount(flow.getFlowBytes(),packetCount,flow.getFlowTime().getTime());
			linkTops.addToAppOutHash(appID,flow.getFlowBytes());
			removedFlow=linkTops.addToOutConvList(flow.getFlowBytes(), flow);					
		}			
	}
	
	/**
	 * The shared builder is cleared before use so that the previous record's text is not carried
	 * over. The method returns false only when writing throws, and returns true when raw storage
	 * is off.
	 */
	private boolean writeToFile(CloudFlow flow){
		try{
			//write to txt file flow data
			if(isRawEnabled){
				custStrBuilder.clear();
				NetFlowUtil.getInstance().getFSInstance().getCloudFlowString(flow, custStrBuilder);
				custStrBuilder.setFlowTime(flow.getFlowTime().getTime());
				cflowWriter.save(custStrBuilder.toString());
			}			
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void reSetConvArry(){
		convArray=new Object[NetFlowUtil.getTopCount()];		
	}
	
	/**
	 * Raw records of a region are kept when raw storage is on and enabled for the region's id.
	 */
	private boolean checkRawEnabledForCloudFlow(String regionName){
		return NetFlowUtil.storeRawCheck && NetFlowUtil.isRawEnabled(AWSRegion.getRegionID(regionName));
	}

	private boolean isValidData(String flowRawData){
		return flowRawData != null ? !"NODATA".equalsIgnoreCase(flowRawData) : false;
	}
}
