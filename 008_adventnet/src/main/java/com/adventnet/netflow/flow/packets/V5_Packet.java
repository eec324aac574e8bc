/*
 * Parses one NetFlow v5 export datagram in the constructor and pushes each accepted flow record
 * into per-interface, per-IP-group and per-AS traffic aggregates. The constructor validates the
 * header, derives the sampling rate and the router's boot time, then walks the fixed-size records.
 * Each record is filtered, scaled by the sampling rate, and either passed whole to populateBuckets
 * or split into per-minute slices that are passed one by one. populateBuckets updates LinkTops
 * counters and conversation lists obtained from the TRHandler, saves the raw flow line when raw
 * storage is on, and feeds the NBA session and alert managers. Static flags and filter maps in
 * NetFlowUtil are read as shared state throughout.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translator;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.FlowHolder;
import com.adventnet.netflow.flow.util.LinkTops;
import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.flow.util.TRHandler;
import com.adventnet.netflow.ipgrp.IpGroupApi;
import com.adventnet.netflow.utils.DoneException;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.netflow.utils.Util;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Each instance handles one datagram, and all parsing and bucketing happens inside the
 * constructor, so building the object is the processing step.
 */
public class V5_Packet extends AbstractFlowPacket
{
	// NetFlow v5.0 packet size constants
	public final int V5_Header_Size;
	/**
	 * Both sizes come from the caller and fix the layout check: a packet must be exactly the
	 * header size plus count times the flow size in bytes.
	 */
	public final int V5_Flow_Size;
	int nowHour=0;
	/**
	 * Sampling interval from the header. It stays 1 if reading the field throws, and becomes 0
	 * when the mode bits are clear, which makes each flow use its input interface's configured
	 * rate.
	 */
	int sampRt = 1;
	/**
	 * Raw-flow writer for this packet's router, set in the constructor and used by writeToFile.
	 */
	private NFDataWriter nfv5writer = null;
	Logger nfLogger = Logger.getLogger ( "com.adventnet.netflow" );
	   
	public V5_Packet ( String RouterIP, byte [ ] buf, int len, TRHandler trHandler, int headerSize, int flowSize) throws DoneException
	{
		V5_Header_Size = headerSize;
		V5_Flow_Size = flowSize;
		// Holds the end of the last whole-minute slice made in the spreading branch; it becomes
		// the start of the final partial slice.
		long lastFlowStTime = 0;
		if (len < V5_Header_Size)
		{
			nfLogger.severe(RouterIP + " is sending packets with Incomplete header *") ;
			throw ( new DoneException(RouterIP) );
		}
		
		//reading header fields
		long count = Util.to_number ( buf, 2, 2 );  // num_entries, count of flows
		// Rejects a zero count or any length mismatch. For example, with a 24-byte header and
		// 48-byte records, a count of 3 needs exactly 168 bytes.
		if (count <=0 || len != V5_Header_Size + count*V5_Flow_Size)
		{
			nfLogger.severe("Receiving corrupted packet "+ len+"/"+count+"/"+(V5_Header_Size + count*V5_Flow_Size) + "  from "+RouterIP )  ;
			throw ( new DoneException(RouterIP) );
		}	
		NetFlowUtil nUtil = NetFlowUtil.getInstance();
		Date nowDate = new Date(System.currentTimeMillis());
		
		nowHour = nowDate.getHours();
		NetFlowWriter nfWriter = null;
		nfv5writer = NetFlowWriter.getTableWriterInstance(RouterIP);
		IfInfo.getIfInfoInstance();
		// Header fields at fixed offsets: router uptime, export seconds and nanoseconds, and the
		// sequence number later passed to incrementFlowCount.
		long sysUpTime 	= Util.to_number ( buf,  4, 4);
		long unix_secs 	= Util.to_number ( buf,  8, 4);
		long unix_nsecs = Util.to_number ( buf, 12, 4);
		long seqNo 		= Util.to_number ( buf, 16, 4);
		try
		{
		int sRate = (int) Util.to_number( buf, 22, 2);
		// The top two bits of the 16-bit field (mask 49152) are the sampling mode; when either is
		// set, the low 14 bits (mask 16383) hold the interval. For example, a field of 49252 has a
		// mode bit set and yields sampRt 100.
		int chk = 49152;
		int rslt = sRate & chk;
		if(rslt != 0)
		{
			int val = 16383;
			sampRt = sRate & val;
		}
		else
		{
			sampRt = 0;
		}                       
		}
		catch(Exception e)
		{
		}

		// Records the router's header sampling rate, including 0, before any flow is processed.
		nUtil.populateV5SampMap(RouterIP, sampRt);
		// Export time in epoch milliseconds: unix_secs 1000 and unix_nsecs 500000000 give 1000500.
		long pktExportTime = ( unix_secs *1000) + (unix_nsecs/1000000); //calculate the packet export time 
		long time = System.currentTimeMillis();
		AbstractV5_Flow flowsInPacket = null;
		// When the router's export clock is more than 10 minutes away from the collector's clock,
		// the Current flow builder is used and the router is flagged; otherwise the Actual builder
		// is used and the flag is cleared.
		if(Math.abs(time - pktExportTime) > 600000 ) //Export is more than 10 min off then treat as Current Flow
		{
			flowsInPacket = new V5_Flow_Current();
			NetFlowWriter.setTainetedRouter(RouterIP, Boolean.TRUE);
		}
		else
		{
			flowsInPacket = new V5_Flow_Actual();
			NetFlowWriter.setTainetedRouter(RouterIP, Boolean.FALSE);
		}
		// Boot time in epoch milliseconds (v5 sysUpTime counts milliseconds). getFlow receives it
		// to place each record's uptime-based times.
		long bootTime = pktExportTime - sysUpTime;
		// Any exception inside this block stops the remaining records and skips
		// incrementFlowCount; it is only logged.
		try
		{
		// p is the byte offset of record i: the header size plus i times the record size.
		for(int i=0, p = V5_Header_Size ; i < count; i++, p+=V5_Flow_Size)
		{
			// Input and output interface indices sit at record offsets 12 and 14 and are mapped to
			// internal interface IDs in value[0] and value[1].
			long input = Util.to_number ( buf, p + 12, 2);
			long output = Util.to_number ( buf, p + 14, 2);
			int [ ] value = nUtil.getInterfaceID(RouterIP, new Long(input).intValue(), new Long(output).intValue(), time, 0);
			int srcIfst = nUtil.getInterfaceState(new Integer(value[0]));
			int dstIfst = nUtil.getInterfaceState(new Integer(value[1]));
			// A record is handled only when at least one of its two interfaces has state 0;
			// otherwise it reaches no bucket.
			if(srcIfst == 0 || dstIfst == 0)
			{
				int sRt = 1;
				// A positive header rate wins. Otherwise the rate configured for the input
				// interface ID is used, defaulting to 1 when none is mapped.
				if(sampRt <= 0)
				{
					sRt = NetFlowUtil.ifIDVsSampRtMap.get(new Integer(value[0])) == null ? 1 : 
						((Integer) NetFlowUtil.ifIDVsSampRtMap.get(new Integer(value[0]))).intValue() ;
				}
				else
				{
					sRt = sampRt;
				}
				long flowPackets = Util.to_number(buf, p + 16, 4);
				long flowVolume = Util.to_number(buf, p + 20, 4);

				long srcAS = Util.to_number ( buf, p + 40, 2);
				long dstAS = Util.to_number ( buf, p + 42, 2);
				int [ ] asIDs = nUtil.getASID(RouterIP, new Long(srcAS).intValue(), new Long(dstAS).intValue());
				// With ACL filtering on, a record with output index 0 from a listed input
				// interface is skipped before any flow object is built.
				if( NetFlowUtil.aclFlag && (output == 0 && NetFlowUtil.aclFilter.get(new Integer(value[0]))!= null))
				{
					continue;
				}
				
				// With output suppression on for the input interface, interface IDs are looked up
				// again as if the output index were 0.
				if(NetFlowUtil.opSuppFlag && (NetFlowUtil.opSuppFilter.get(new Integer(value[0]))!= null))
				{
					long changedOutIndex = 0; 
					value = nUtil.getInterfaceID(RouterIP, new Long(input).intValue(), new Long(changedOutIndex).intValue(), time, 0);
				}
				V5_Flow flow = flowsInPacket.getFlow( RouterIP, buf, p, bootTime, value,asIDs);
				// Counts are scaled by the sampling rate before bucketing, so 10 packets at rate
				// 100 become 1000.
				flowPackets = flowPackets * sRt;
				flowVolume = flowVolume * sRt;
				flow.setSamplingRate( sRt );
				flow.updateFlowVal(flowVolume, flowPackets);

				// When the matching flag is set, ESP (protocol 50) and GRE (protocol 47) records
				// with output index 0 from a filtered interface are dropped.
				if( !NetFlowUtil.espFlag || !(flow.protocol==50 && output == 0 && NetFlowUtil.espFilter.get(new Integer(value[0]))!= null) )
				{
					if( !NetFlowUtil.greFlag || !(flow.protocol==47 && output == 0 && NetFlowUtil.greFilter.get(new Integer(value[0]))!= null) )
					{
						long flowEnd = flow.getFlowTime().getTime();
						long flowStart = flow.getActualFlowStartTime().getTime();
						// endTimeDiff measures the end from the minute boundary of the start. For
						// example, a start at 10:00:30 and an end at 10:01:20 give 80000 ms.
						long floorflowStart = (flowStart/60000L)*60000L;
						long endTimeDiff = flowEnd-floorflowStart;
						// Flows that end within the start's minute, or more than 10 minutes after
						// it, are bucketed whole. Only flows in between are split by minute.
						if(endTimeDiff<60000L || endTimeDiff > 600000L)
						{
							populateBuckets(flow,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
						}
						else
						{
							// An end within the second minute gives two slices. flowEnd -
							// flowStart is always positive here, because flowStart is less than
							// 60000 ms past its floor and endTimeDiff is at least 60000, so the
							// divisions cannot be by zero.
							if( endTimeDiff < 120000L)
							{
								// Rates are per millisecond of flow duration. In the example,
								// volume V over 50000 ms gives V/50000 per ms.
								double flowVolPerSec = (double)flowVolume/(flowEnd-flowStart);
								double flowPktPerSec = (double) flowPackets/(flowEnd-flowStart);
								long tenMinFlrSt = (flowStart/600000L)*600000L;
								long sysTime = (System.currentTimeMillis()/600000L)*600000L;
								// The start's ten-minute floor must lie between 19 minutes before
								// and 10 minutes after the current ten-minute floor. Outside that
								// window the flow keeps its duration but is moved to end at the
								// current time.
								if(tenMinFlrSt > sysTime+600000L || tenMinFlrSt < sysTime-(19*60000L))
								{
									nfLogger.finest("Problematic Flow coming with="+ flowStart);
									// Flow time is out of range; shift the flow to end at the current time
									flowStart = System.currentTimeMillis() - (flowEnd - flowStart);
									flowEnd = System.currentTimeMillis();
									floorflowStart = (flowStart/60000L)*60000L;
									//Calculate vol and time for first minute 
									double divVal = 60000L-(flowStart-floorflowStart);
									long tempflowVol = (long)(flowVolPerSec * divVal);
									long tempflowPkt = (long)(flowPktPerSec * divVal);
									long fEndTime = (flowStart+(long)divVal);
									flow.actualFlowStTime = new Timestamp(flowStart);
									flow.actualFlowEdTime = new Timestamp(fEndTime);
									flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
									populateBuckets(flow,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
									// Calculate vol and time for second minute
									flowVolume = flowVolume-tempflowVol;
									flowPackets = flowPackets-tempflowPkt;
									V5_Flow flow1 = flow.updateFlow(flow, flowVolume, flowPackets, flowEnd);	
									flow1.actualFlowStTime = new Timestamp(fEndTime);
									flow1.actualFlowEdTime = new Timestamp(flowEnd);
									populateBuckets(flow1,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
								}
								else
								{
									//Calculate vol and time for first minute 
									double divVal = 60000L-(flowStart-floorflowStart);
									long tempflowVol = (long)(flowVolPerSec * divVal);
									long tempflowPkt = (long)(flowPktPerSec * divVal);
									flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
									long fEndTime = (flowStart+(long)divVal);
									flow.actualFlowStTime = new Timestamp(flowStart);
									flow.actualFlowEdTime = new Timestamp(fEndTime);
									populateBuckets(flow,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
									// Calculate vol and time for second minute
									flowVolume = flowVolume-tempflowVol;
									flowPackets = flowPackets-tempflowPkt;
									V5_Flow flow1 = flow.updateFlow(flow, flowVolume, flowPackets, flowEnd);	
									flow1.actualFlowStTime = new Timestamp(fEndTime);
									flow1.actualFlowEdTime = new Timestamp(flowEnd);
									populateBuckets(flow1,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
								}
								// Both slices are already bucketed, so the loop moves on to the
								// next record.
								continue;
							}
							else
							{
								// An end two or more minutes past the start's floor gives a
								// partial first minute, then whole minutes, then the remaining
								// seconds.
								double flowVolPerSec = (double)flowVolume/(flowEnd-flowStart);
								double flowPktPerSec = (double) flowPackets/(flowEnd-flowStart);
								long floorflowEnd = (flowEnd/60000L)*60000L;
								long tenMinFlrSt = (flowStart/600000L)*600000L;
								long sysTime = (System.currentTimeMillis()/600000L)*600000L;
								if(tenMinFlrSt > sysTime+600000L || tenMinFlrSt < sysTime-(19*60000L))
								{
									// Flow time is out of range; shift the flow to end at the current time
									long diff = flowEnd - flowStart;
									flowStart = System.currentTimeMillis() - diff;
									floorflowStart = (flowStart/60000L)*60000L;
									// Minute floor of the shifted end; it bounds the whole-minute
									// loop and starts the last slice.
									long flrFlEnd = ((flowStart + diff)/60000L)* 60000L;

									double divVal = 60000L-(flowStart-floorflowStart);
									// Each slice's share is the per-ms rate times the slice
									// length, rounded, so the slices' sum can differ slightly from
									// the scaled totals.
									long tempflowVol = Math.round(flowVolPerSec * divVal);
									long tempflowPkt = Math.round(flowPktPerSec * divVal);
									long fEndTime = (flowStart+(long)divVal);
									flow.actualFlowStTime = new Timestamp(flowStart);
									flow.actualFlowEdTime = new Timestamp(fEndTime);
									
									flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
									populateBuckets(flow,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
									
									// Every whole minute carries the rate times 60000 ms.
									tempflowVol = Math.round(flowVolPerSec * 60000.0 );
									tempflowPkt = Math.round(flowPktPerSec * 60000.0 );
									// For example, a shifted start floor of 10:00 and an end floor
									// of 10:03 produce whole-minute slices starting at 10:01 and
									// 10:02.
									for(long tempStartTime = floorflowStart+60000L;tempStartTime<flrFlEnd;tempStartTime+=60000L)
									{
										V5_Flow flow1 = flow.updateFlow(flow, tempflowVol, tempflowPkt, tempStartTime);
										flow1.actualFlowStTime = new Timestamp(tempStartTime);
										long temp = tempStartTime + 60000L;
										flow1.actualFlowEdTime = new Timestamp(temp);
										lastFlowStTime = temp;
										populateBuckets(flow1,value,asIDs,trHandler,nfWriter,srcIfst, dstIfst);										
									}
									
									// The last slice runs from the end's minute floor to a freshly
									// read current time.
									flowEnd = System.currentTimeMillis();
									divVal = flowEnd - flrFlEnd;
									tempflowVol = Math.round(flowVolPerSec * divVal);
									tempflowPkt = Math.round(flowPktPerSec * divVal);
									V5_Flow flow2 = flow.updateFlow(flow, tempflowVol, tempflowPkt, flowEnd);
									flow2.actualFlowStTime = new Timestamp (flrFlEnd);
									flow2.actualFlowEdTime = new Timestamp(flowEnd);
									populateBuckets(flow2,value,asIDs,trHandler,nfWriter,srcIfst, dstIfst);
								}
								else
								{
									double divVal = 60000L-(flowStart-floorflowStart);
									long tempflowVol = Math.round(flowVolPerSec * divVal);
									long tempflowPkt = Math.round(flowPktPerSec * divVal);
									long fEndTime = (flowStart+(long)divVal);
									flow.actualFlowStTime = new Timestamp(flowStart);
									flow.actualFlowEdTime = new Timestamp(fEndTime);
									flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
									populateBuckets(flow,value,asIDs,trHandler,nfWriter, srcIfst, dstIfst);
									// Calculate vol and time for some minutes
									tempflowVol = Math.round(flowVolPerSec * 60000.0 );
									tempflowPkt = Math.round(flowPktPerSec * 60000.0 );
									// endTimeDiff is at least 120000 here, so floorflowEnd is at
									// least two minutes past floorflowStart. The loop therefore
									// runs at least once and sets lastFlowStTime to floorflowEnd
									// before it is read below.
									for(long tempStartTime = floorflowStart+60000L;tempStartTime<floorflowEnd;tempStartTime+=60000L)
									{
										V5_Flow flow1 = flow.updateFlow(flow, tempflowVol, tempflowPkt, tempStartTime);
										flow1.actualFlowStTime = new Timestamp(tempStartTime);
										long temp = tempStartTime + 60000L;
										flow1.actualFlowEdTime = new Timestamp(temp);
										lastFlowStTime = temp;
										populateBuckets(flow1,value,asIDs,trHandler,nfWriter,srcIfst, dstIfst);										
									}
									// Calculate vol and time for remaining seconds
									divVal = flowEnd-floorflowEnd;
									tempflowVol = Math.round(flowVolPerSec * divVal);
									tempflowPkt = Math.round(flowPktPerSec * divVal);
									V5_Flow flow2 = flow.updateFlow(flow, tempflowVol, tempflowPkt, flowEnd);
									flow2.actualFlowStTime = new Timestamp (lastFlowStTime);
									flow2.actualFlowEdTime = new Timestamp(flowEnd);
									populateBuckets(flow2,value,asIDs,trHandler,nfWriter,srcIfst, dstIfst);
								}
							}
						}					
						flow = null;
				}
			}
		}
	}
	// Reached only when no exception stopped the loop. It counts every record in the packet,
	// including filtered ones.
	nUtil.incrementFlowCount (RouterIP, seqNo, count );

	}
	catch(Exception e)
	{
		nfLogger.severe(" Exception while adding raw data to DB"+ e.getMessage());
		e.printStackTrace();
	}
		
	}
	
	/**
	 * Adds one flow, whole or a per-minute slice, to every aggregate it belongs to: its
	 * interfaces, conversation lists, IP groups, AS numbers, the NBA session and alerts. It reads
	 * its volume and packets from the flow itself, so each slice contributes only its own share.
	 */
	public void populateBuckets(V5_Flow flow, int[] value, int[] asIDs, TRHandler trHandler,NetFlowWriter nfWriter,int srcIfst, int dstIfst)
	{
			long flowVolume = flow.getDOctets();
			long flowPackets = flow.getDPkts();
			LinkTops srcLinkTops = trHandler.getLinkTops (new Integer( value [ 0 ]), false, flow, false );
			LinkTops dstLinkTops = trHandler.getLinkTops (new Integer( value [ 1 ]), false, flow, false );
			long flowTime = flow.getFlowTime().getTime();
			// The destination interface gets destination counts and the outgoing application
			// volume; the source interface gets source counts and the incoming application volume.
			dstLinkTops.addToDstOctetCount( flowVolume, flowPackets, flowTime);
			srcLinkTops.addToSrcOctetCount( flowVolume, flowPackets, flowTime );

			Integer appID = flow.getFlowAppID();
			srcLinkTops.addToAppInHash(appID, flowVolume);
			dstLinkTops.addToAppOutHash(appID, flowVolume);
			// Both global counters rise once per bucketed slice, so a flow split into three slices
			// adds three.
			RawDump.flow_count++;
			RawDump.flow_count1++;

			// A failed raw write is printed and does not stop bucketing.
			try
			{
				writeToFile(flow);
			}
			catch(Exception fileex)
			{
				fileex.printStackTrace();
			}

			// removedFlow starts as a holder for this flow. If the flow enters the input
			// interface's conversation list, removedFlow becomes whatever that list returns, which
			// may be null. That flow, not necessarily the current one, is then offered to the
			// output conversation list of its own output interface.
			FlowHolder removedFlow = new FlowHolder(flowVolume, flow);
			if (srcIfst == 0 && flowVolume > srcLinkTops.getLinkMinOctetsIn() )
			{
				removedFlow = srcLinkTops.addToInConvList(flowVolume, flow);
			}

			if (dstIfst == 0 && removedFlow != null)
			{
				Flow flowObj = ((Flow) removedFlow.getFlowObject());
				if(flowObj != null)
				{
					int dstid = flowObj.getOutIf().intValue();
					if (NetFlowUtil.getInstance().getInterfaceState(new Integer(dstid)) == 0)
					{
						LinkTops x = trHandler.getLinkTops (new Integer(dstid), false, flow, false );
						long rflowVolume = removedFlow.getOctet();
						if(rflowVolume > x.getLinkMinOctetsOut())
						{
							removedFlow = x.addToOutConvList(rflowVolume,flowObj);
						}
					}
				}
			}
			removedFlow = null;
			IpGroupApi ipGapi = IpGroupApi.getInstance();
			AlertGroupManager alertMgr = AlertGroupManager.getSingletonInstance ();
			Integer[ ] src_ipgIdList =  null;
			Integer[ ] dst_ipgIdList =  null;
			Object [ ] src_dstipGlist = null;
			BigInteger bint = null;
			// IP groups are looked up separately for the source and destination addresses, using
			// the application, both interfaces and TOS.
			src_ipgIdList = ipGapi.lookup(flow.getSrcAddrlong(), flow.getFlowAppID().intValue(), flow.getInInterfaceID(), flow.getOutInterfaceID(), flow.getTOS().longValue(),bint);
			dst_ipgIdList = ipGapi.lookup(flow.getDstAddrlong(), flow.getFlowAppID().intValue(), flow.getInInterfaceID(), flow.getOutInterfaceID(), flow.getTOS().longValue(),bint);			
			// dropExcludedFlows yields the source and destination lists at indexes 0 and 1. An
			// empty or null list leaves the matching group IDs on the flow as null.
			src_dstipGlist = NetFlowUtil.dropExcludedFlows(src_ipgIdList,dst_ipgIdList);
			ArrayList arr1 = (ArrayList) src_dstipGlist[0];
			ArrayList arr2 = (ArrayList) src_dstipGlist[1];
			Integer [ ] ressrcipgL = null;
			Integer [ ] resdstipgL = null;
			if (arr1 != null && arr1.size() != 0)
			{
				Object [ ] obj1 = arr1.toArray();
				ressrcipgL = new Integer[obj1.length];
				System.arraycopy(obj1, 0, ressrcipgL, 0, obj1.length);
			}
			if (arr2 != null && arr2.size() != 0)
			{
				Object [ ] obj2 = arr2.toArray();
				resdstipgL = new Integer[obj2.length];
				System.arraycopy(obj2, 0, resdstipgL, 0, obj2.length);
			}
			flow.setSrcIPGroupIds(ressrcipgL);
			flow.setDstIPGroupIds(resdstipgL);
			ArrayList srcIPIds = null;
			ArrayList dstIPIds = null;
			ArrayList totalIPList = null;

			if (src_dstipGlist != null)
			{
				srcIPIds = (ArrayList) src_dstipGlist[0];
				dstIPIds = (ArrayList) src_dstipGlist[1];
			}
			// The two lists from getBetweenTraffic replace the source and destination IDs used for
			// alerts and group counters below.
			totalIPList = NetFlowUtil.getBetweenTraffic(srcIPIds, dstIPIds);

			srcIPIds = (java.util.ArrayList) totalIPList.get(0);
			dstIPIds = (java.util.ArrayList) totalIPList.get(1);

			src_ipgIdList = new Integer[srcIPIds.size()];
			for(int i = 0; i < srcIPIds.size(); i++)
					src_ipgIdList[i] = (Integer) srcIPIds.get(i);

			dst_ipgIdList = new Integer[dstIPIds.size()];
			for(int i = 0; i < dstIPIds.size(); i++)
					dst_ipgIdList[i] = (Integer) dstIPIds.get(i);

			LinkTops srcGrpTops = null ;
			LinkTops dstGrpTops = null ;
			LinkTops srcASTops = null ;
			LinkTops dstASTops = null ;

			if (alertMgr.isIPAlertConfigured)
			{
					alertMgr.addIPFlowToAlert(src_ipgIdList, dst_ipgIdList, flowVolume, flow.getFlowTime());
			}
			// Source-side groups count the flow as outgoing and destination-side groups as
			// incoming. Only the destination side stamps the flow's group ID when adding it to a
			// conversation list.
			for (int i = 0; srcIPIds != null && i < srcIPIds.size(); i++)
			{
					Integer srcGrpID = (Integer) srcIPIds.get(i);
					if (srcGrpID != null)
					{
							srcGrpTops = trHandler.getLinkTops (srcGrpID, true, flow, false);
							srcGrpTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);
							srcGrpTops.addToAppOutHash(appID, flowVolume);

							if (flowVolume > srcGrpTops.getLinkMinOctetsOut())	
							{
									srcGrpTops.addToOutConvList (flowVolume, flow);
							}
					}
			}

			for (int i = 0; dstIPIds != null && i < dstIPIds.size(); i++)
			{
					Integer grpID = (Integer) dstIPIds.get(i);

					if (grpID != null)
					{
							dstGrpTops = trHandler.getLinkTops (grpID, true, flow, false);
							dstGrpTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);
							dstGrpTops.addToAppInHash(appID, flowVolume);

							if (flowVolume > dstGrpTops.getLinkMinOctetsIn())
							{
									flow.setGroupID (grpID);
									dstGrpTops.addToInConvList(flowVolume, flow);
							}
					}
			}

			//add to AS statistics
			if (NetFlowUtil.getASFlag())
			{
					// AS counters are updated only for positive AS IDs.
					if (asIDs[ 0 ] > 0)
					{
							srcASTops = trHandler.getLinkTops(new Integer( asIDs[ 0 ] ), false, flow, true);
							srcASTops.addToDstOctetCount( flowVolume, flowPackets, flowTime);
					}
					if( asIDs[ 1 ] > 0 )
					{
							dstASTops = trHandler.getLinkTops(new Integer( asIDs[ 1 ] ), false, flow, true);
							dstASTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);
					}
			}

			// NBA Engine
			try
			{
				// Translation runs only if an NBA session exists or alerts are configured, and
				// only the first translated record is used.
				NbaSession sess = NbaEngine.getInstance().getSession(NetFlowUtil.nbaSessionName);
				boolean isnbaSess = (sess != null);
				boolean isAlertConf = alertMgr.isAlertConfigured ;
				if ((isnbaSess) || isAlertConf)
				{
					Translator translator = Translator.getInstance();
					Record[] record = translator.translate ( flow, null );
					if (record != null && record.length > 0)
					{
						if(isnbaSess)
						{
							sess.input(record[0]);
						}
						if(isAlertConf) 
						{
							// Rule matches are mapped to alert IDs through addInFinal, and zeros
							// and duplicates are dropped. For example, matches {5, 7, 5}, where 5
							// is a key and 7 is unknown, become {5}.
							Integer [ ] lookup = AlertFilterCatalog.rses.lookup(record[0]);
							ArrayList finalList = new ArrayList();
							if(lookup != null)
							{
								for(int i = 0; i < lookup.length; i++)
								{
									Integer addVal = addInFinal(lookup[i]);
									if(addVal.intValue() != 0 && !finalList.contains(addVal))
										finalList.add(addVal); 
								}
								lookup = new Integer[finalList.size()];
								for(int j = 0; j < finalList.size(); j++)
								{
									lookup[j] = (Integer)finalList.get(j);
								}
							}
							alertMgr.addFlowToAlert(  new Integer(flow.getInInterfaceID()), new Integer(flow.getOutInterfaceID()),
										  flow.getDOctets(), flow.getFlowTime(), flow.getDPkts(), lookup);
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			dst_ipgIdList = null;
			src_ipgIdList = null;
	}

	/**
	 * Maps a rule ID to an alert ID. It returns the ID as is when it is a key of alertIDMap,
	 * otherwise the first key whose value equals it. It returns 0 when neither matches or on any
	 * exception, and the caller treats 0 as no match.
	 */
	private Integer addInFinal(Integer integer)
	{
		try
		{
			if(AlertFilterCatalog.getInstance().alertIDMap.containsKey(integer))
				return integer;
			else
				if(AlertFilterCatalog.getInstance().alertIDMap.containsValue(integer))
				{
					Iterator itr = AlertFilterCatalog.getInstance().alertIDMap.keySet().iterator();
					while(itr.hasNext())
					{
						Integer alertID = (Integer)itr.next();
						Integer dummyID = (Integer)AlertFilterCatalog.getInstance().alertIDMap.get(alertID);
						if(dummyID.intValue() == integer.intValue())
						{
							return alertID;
						}
					}
				}
			return new Integer(0);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
			return new Integer(0);
		}
	}

	/**
	 * Saves the flow's string form through the router's raw writer only when raw storage is
	 * enabled. It returns true even when nothing was written, and false only if formatting or
	 * saving throws.
	 */
	private boolean writeToFile( V5_Flow flow )
	{
			try
			{
					if ( NetFlowUtil.storeRawCheck )
					{
							nfv5writer.save ( NetFlowUtil.getInstance()
																							.getFSInstance()
																							.getFlowString( flow ));
					}
					return ( true );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
				return ( false );
			}
	}
}
