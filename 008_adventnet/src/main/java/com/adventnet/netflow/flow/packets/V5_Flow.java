/*
 * Holds one flow record parsed from a raw byte buffer, exposes its fields through boxed getters,
 * resolves an application ID through the shared NetFlowCacheMgr, and turns the flow into a
 * persistence Row. The constructor fills only the packet fields. The timestamps stay null until a
 * factory such as V5_Flow_Actual or V5_Flow_Current sets them, and getFlowRecord needs flowTime to
 * be set. Group lists, sequence number and sampling rate are attached later through setters.
 * updateFlow replaces volume, packets and time either in place or on a copy.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.struct.Prefix;
import com.adventnet.netflow.flow.util.IPRangeServer;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.logging.Logger;

public class V5_Flow extends Flow {
	String srcaddr;
	String dstaddr;
	String nexthop;

	Prefix srcprefix;
	Prefix dstprefix;

	long frst;
	long Last;

	public long dPkts;
	public long dOctets;

	long srcport;
	long dstport;
	long tcpflag;
	long TOS;

	byte tcp_flags;
	byte prot;
	byte tos; // same as TOS
	byte src_mask;
	byte dst_mask;

	String RouterIP;
	long src_addr = 0;
	long dst_addr = 0;

	long next_hop;
	int inIfID; // index of the input interface
	int outIfID; // index of the output interface

	int srcASID; // index of Source Autonomous System
	int dstASID = -1; // index of Destination Autonomous System

	Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

	long first;
	long last;
	long sysUpTime = 0;
	long protocol;
	long seqNo;

	Timestamp flowTime;
	Timestamp flowStartTime;
	Timestamp flowEndTime;
	Timestamp actualFlowStTime; // Actual start time
	Timestamp actualFlowEdTime; // Actual end time

	public int groupID = 0;
	long sMask = 0;
	long dMask = 0;
	int samplingRt = 1;

	Integer[] srcIPIds = null;
	Integer[] dstIPIds = null;

	/**
	 * Read once when the class loads. getFlowRecord compares it with "postgres" and "mysql" to
	 * choose how addresses are encoded; any other value gets the 4-byte array form.
	 */
	private static String dbType = System.getProperty("dbType");
	private NetFlowCacheMgr cache = null;

	public V5_Flow(String RouterIP, byte[] buf, int off, long sysUpTime,
			int[] ifIDValue, int[] asIDs) {
		this.sysUpTime = sysUpTime;
		this.RouterIP = RouterIP;

		// Reads fixed-offset fields starting at off, so the buffer must hold at least off + 46
		// bytes because the last byte read is the destination mask at off + 45. Interface and AS
		// indices come from the caller's arrays, not from the buffer.
		src_addr = Util.to_number(buf, off + 0, 4);
		dst_addr = Util.to_number(buf, off + 4, 4);
		next_hop = Util.to_number(buf, off + 8, 4);
		dPkts = Util.to_number(buf, off + 16, 4);
		dOctets = Util.to_number(buf, off + 20, 4);
		first = Util.to_number(buf, off + 24, 4);
		last = Util.to_number(buf, off + 28, 4);
		srcport = Util.to_number(buf, off + 32, 2);
		dstport = Util.to_number(buf, off + 34, 2);
		tcp_flags = buf[off + 37];
		// Keeps only the six low flag bits; for example, a byte of 0xD2 gives 0x12.
		tcpflag = tcp_flags & 0x3F;
		prot = buf[off + 38];
		// Masking turns the signed byte into the range 0 to 255; for example, a stored byte of -17
		// gives 239.
		protocol = prot & 0xFF;
		tos = buf[off + 39];
		TOS = tos & 0xFF;
		src_mask = buf[off + 44];
		dst_mask = buf[off + 45];

		inIfID = ifIDValue[0];
		outIfID = ifIDValue[1];
		srcASID = asIDs[0];
		dstASID = asIDs[1];
		cache = NetFlowCacheMgr.getSingletonInstance();
	}

	/**
	 * Copies the packet fields, the resolved port and app ID, flowTime and flowStartTime. The
	 * prefixes, actual start and end times, group lists and IDs, sequence number and sampling rate
	 * keep their defaults.
	 */
	public V5_Flow(V5_Flow flow) {
		this.sysUpTime = flow.sysUpTime;
		this.RouterIP = flow.RouterIP;
		this.src_addr = flow.src_addr;
		this.dst_addr = flow.dst_addr;
		this.dPkts = flow.dPkts;
		this.dOctets = flow.dOctets;
		this.first = flow.first;
		this.last = flow.last;
		this.srcport = flow.srcport;
		this.dstport = flow.dstport;
		this.tcp_flags = flow.tcp_flags;
		this.tcpflag = flow.tcpflag;
		this.prot = flow.prot;
		this.protocol = flow.protocol;
		this.port = flow.port;
		this.app_id = flow.app_id;
		this.tos = flow.tos;
		this.TOS = flow.TOS;
		this.inIfID = flow.inIfID;
		this.outIfID = flow.outIfID;
		this.src_mask = flow.src_mask;
		this.dst_mask = flow.dst_mask;
		this.next_hop = flow.next_hop;
		this.srcASID = flow.srcASID;
		this.dstASID = flow.dstASID;
		this.flowTime = flow.flowTime;
		this.flowStartTime = flow.flowStartTime;
	}

	public V5_Flow() {
	}

	public Long getDPkts() {
		return new Long(dPkts);
	}

	@Override
	public Long getSrcPort() {
		return new Long(srcport);
	}

	@Override
	public Long getDstPort() {
		return new Long(dstport);
	}

	@Override
	public Long getProto() {
		return new Long(protocol);
	}

	@Override
	public Long getTOS() {
		return new Long(TOS);
	}

	public Long getDOctets() {
		return new Long(dOctets);
	}

	@Override
	public Timestamp getFlowTime() {
		return flowTime;
	}

	public Long getSrcASID() {
		return new Long(srcASID);
	}

	public Long getDstASID() {
		return new Long(dstASID);
	}

	@Override
	public Address getSrcAddr() {
		return new Address(src_addr);
	}

	@Override
	public Address getDstAddr() {
		return new Address(dst_addr);
	}

	@Override
	public Address getNextHop() {
		return new Address(next_hop);
	}

	@Override
	public Long getInIf() {
		return new Long(inIfID);
	}

	@Override
	public Long getOutIf() {
		return new Long(outIfID);
	}

	@Override
	public Prefix getSrcPrefix() {
		return srcprefix;
	}

	@Override
	public Prefix getDstPrefix() {
		return dstprefix;
	}

	public Integer getSrcMask() {
		return new Integer(src_mask);
	}

	public Integer getDstMask() {
		return new Integer(dst_mask);
	}

	public Long getTCPFlags() {
		return new Long(tcpflag);
	}

	/**
	 * Returns flowTime, which the factories set to the moment the flow ends.
	 */
	public Timestamp getFlowEndTime() {
		return flowTime;
	}

	public Timestamp getActualFlowStartTime() {
		return actualFlowStTime;
	}

	public Timestamp getActualFlowEndTime() {
		return actualFlowEdTime;
	}

	public Integer[] getSrcIPGroupIds() {
		return srcIPIds;
	}

	public Integer[] getDstIPGroupIds() {
		return dstIPIds;
	}

	public long getSrcAddrlong() {
		return src_addr;
	}

	public long getDstAddrlong() {
		return dst_addr;
	}

	public int getInInterfaceID() {
		return inIfID;
	}

	public int getOutInterfaceID() {
		return outIfID;
	}

	public Timestamp getFlowStartTime() {
		return flowStartTime;
	}

	@Override
	public Row getFlowRecord(String tableName) {
		// Returns null when no application ID resolves or when any step throws, so callers must
		// check for null before storing the Row.
		Row convRecord = new Row(tableName);
		try {
			// Address columns get the Util.str_addr form for postgres, a Long for mysql and a
			// 4-byte array otherwise. The next hop in column 15 follows the same rule.
			if (dbType.equals("postgres")) {
				convRecord.set(2, Util.str_addr(src_addr));
				convRecord.set(3, Util.str_addr(dst_addr));
			} else if (dbType.equals("mysql")) {
				convRecord.set(2, Long.valueOf(src_addr));
				convRecord.set(3, Long.valueOf(dst_addr));
			} else {
				convRecord.set(2, Util.toBytes(src_addr, 4));
				convRecord.set(3, Util.toBytes(dst_addr, 4));
			}
			convRecord.set(4, new Integer(inIfID));
			convRecord.set(5, new Integer(outIfID));
			Object _obj = getFlowAppID();
			if (_obj == null) {
				// An unresolved application means no record is built, and the partly filled Row is
				// dropped.
				return null;
			}
			convRecord.set(6, _obj);
			// The getFlowAppID call above runs updatePort, so this column holds the lower of the
			// two ports unless port was already set.
			convRecord.set(7, new Integer(port + ""));
			int _tos = (int) this.TOS;
			convRecord.set(8, new Integer(_tos));
			long time = flowTime.getTime();
			// Rounds down to a 10-minute (600,000 ms) boundary; for example, 1,000,000 ms minus a
			// remainder of 400,000 gives 600,000.
			long minus = time % (10 * 60 * 1000L);
			time = time - minus;
			convRecord.set(10, new Timestamp(time));
			convRecord.set(13, new Integer(src_mask));
			convRecord.set(14, new Integer(dst_mask));

			if (dbType.equals("postgres")) {
				convRecord.set(15, Util.str_addr(next_hop));
			} else if (dbType.equals("mysql")) {
				convRecord.set(15, Long.valueOf(next_hop));
			} else {
				convRecord.set(15, Util.toBytes(next_hop, 4));
			}
		} catch (Exception e) {
			nfLogger.severe("Error creating conv records - " + e.getMessage());
			e.printStackTrace();
			return null;
		}
		return convRecord;
	}

	private Integer app_id = null;

	@Override
	public Integer getFlowAppID() {
		// A found ID is cached in app_id. A null result is not cached, so an unresolved flow
		// repeats every lookup on each call.
		if (app_id == null) {
			updatePort();
			app_id = getAppID(port, protocol);
		}
		return app_id;
	}

	private Integer getAppID(long m_port, long m_prot) {
		// The key packs the protocol above the port; for example, protocol 6 and port 80 give 6 *
		// 65536 + 80 = 393296.
		long shiftVal = (m_prot << 16) + m_port;

		// A mapping tied to these addresses and ports takes precedence over any protocol/port
		// mapping.
		Object obj = cache.getIPAppID(new Long(srcport).intValue(), new Long(
				dstport).intValue(), prot, src_addr, dst_addr);
		if (obj == null) {
			obj = cache.getAppID(shiftVal);
		}
		if (obj == null) {
			// Each conditional swaps m_port between the two ports. This step tries the other port
			// exactly, and the next two steps try the original port and then the other port
			// against range entries.
			m_port = (m_port == srcport) ? dstport : srcport;
			shiftVal = (m_prot << 16) + m_port;
			obj = cache.getAppID(shiftVal);
			if (obj == null) {
				m_port = (m_port == srcport) ? dstport : srcport;
				shiftVal = (m_prot << 16) + m_port;
				obj = cache.getAppIDInRange(shiftVal);

				if (obj == null) {
					m_port = (m_port == srcport) ? dstport : srcport;
					shiftVal = (m_prot << 16) + m_port;
					obj = cache.getAppIDInRange(shiftVal);
					if (obj == null) {
						// As a last resort it tries the protocol-wide key (prot << 16) - 1, then
						// the fixed key -65537.
						m_port = -1;
						shiftVal = (m_prot << 16) + m_port;
						obj = cache.getAppID(shiftVal);
						if (obj == null) {
							obj = cache.getAppID((-65536 + m_port));
						}
					}
				}
			}
		}
		// Also sets app_id here; a miss leaves it null.
		app_id = (Integer) obj;
		return app_id;
	}

	public V5_Flow updateFlow(V5_Flow flow, long flowVol, long flowPkt,
			long flowTim) {
		// Works on a copy, so the flow passed in is not changed, and this instance's own fields
		// play no part.
		V5_Flow flow1 = new V5_Flow(flow);
		flow1.flowTime = new Timestamp(flowTim);
		flow1.dOctets = flowVol;
		flow1.dPkts = flowPkt;
		return flow1;
	}

	public void updateFlow(long flowVol, long flowPkt, long flowTim) {
		this.flowTime = new Timestamp(flowTim);
		this.dOctets = flowVol;
		this.dPkts = flowPkt;
	}

	private void updatePort() {
		// A nonzero port is kept. Otherwise the lower port wins; for example, ports 51234 and 443
		// give 443.
		if (port != 0) {
			return;
		}
		port = (srcport < dstport) ? srcport : dstport;
	}

	/*
	 * This method returns the date in the format of "yyyy-MM-dd HH:mm:ss"
	 */
	public String getDateFormatString(Timestamp tt) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(tt);
	}

	/**
	 * These start empty. The setters store the caller's list object itself, so removeSrcGrpID and
	 * removeDstGrpID change that list.
	 */
	private LinkedList srcGrpList = new LinkedList();
	private LinkedList dstGrpList = new LinkedList();

	/**
	 * Sets the list of source ip group Ids associated to this flow
	 * 
	 */
	public void setSrcGrpIDs(LinkedList idList) {
		srcGrpList = idList;
	}

	public LinkedList getSrcGrpIDs() {
		return srcGrpList;
	}

	public void setDstGrpIDs(LinkedList idList) {
		dstGrpList = idList;
	}

	public LinkedList getDstGrpIDs() {
		return dstGrpList;
	}

	public void setSeqNo(long sequenceNo) {
		this.seqNo = sequenceNo;
	}

	public void removeSrcGrpID(Integer id) {
		// Removes the first element equal to id; an ID that is not present is ignored.
		srcGrpList.remove(id);
	}

	public void removeDstGrpID(Integer id) {
		dstGrpList.remove(id);
	}

	public void setGroupID(int id) {
		this.groupID = id;
	}

	public void setSrcIPGroupIds(Integer[] sIPIds) {
		this.srcIPIds = sIPIds;
	}

	public void setDstIPGroupIds(Integer[] dIPIds) {
		this.dstIPIds = dIPIds;
	}

	@Override
	public void updateFlowTime(long flowTim) {
		this.flowTime = new Timestamp(flowTim);
	}

	public long getNextHopLong() {
		return next_hop;
	}

	public long getRouterIPLong() {
		return IPRangeServer.getAddrLong(RouterIP);
	}

	public long getBootTime() {
		// Returns sysUpTime, the base that V5_Flow_Actual adds the first and last offsets to.
		return sysUpTime;
	}

	public long getSequenceNo() {
		return seqNo;
	}

	public void setSamplingRate(int sRate) {
		samplingRt = sRate;
	}

	public int getSamplingRate() {
		return samplingRt;
	}

	public void updateFlowVal(long dOct, long dPkt) {
		// Unlike updateFlow, this leaves flowTime unchanged.
		this.dOctets = dOct;
		this.dPkts = dPkt;
	}
}
