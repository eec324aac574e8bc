/*
 * Turns one SFlowSample into a Flow record of named fields for the NBA engine. The first translate
 * method builds a new Flow with a stream key, a sequence number and time, volume, port, interface,
 * address, mask and subnet fields. It also looks up IP categories for each address and derives the
 * authorized, preferred, cast-type, zone and same-address (LAND) fields from them. The second
 * translate method refills a caller-supplied record with only protocol, TOS, application, ports,
 * interfaces and IPv4 addresses. Every field is guarded by is(index), and the category and stream
 * ids are looked up once and then kept in fields shared by all calls.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.FlowSequence;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translatelet;
import com.adventnet.nba.engine.Translator;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;
import com.adventnet.netflow.sflow.SFlowSample;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;

public class SFlowTranslatelet implements Translatelet {
	private Format          fmt     = null;
	/**
	 * Per-field suppression flags read only by is(); valid indexes run from 0 to 54, every entry
	 * starts at zero and nothing in this class writes one, so is() returns true for each index the
	 * translate methods pass.
	 */
	private int[]			flags	= new int[55];
	private Integer ctgy = null;
	private Integer stmid = null;
	
	/**
	 * Get the Format of the input.
	 * 
	 * @return The input format.
	 */
	public Format getFormat() {
		return fmt;
	}
	
	/**
	 * Set the Format of the input.
	 * 
	 * @param fmt The input format.
	 */
	public void setFormat(Format fmt) {
		this.fmt = fmt;
	}

	/**
	 * Checks whether the given Object is an input for this translatelet.
	 * 
	 * @param rawdata Object that should be checked.
	 * @return        <code>true</code> if the given object is an input for
	 *                this translatelet. <code>false</code> otherwise.
	 */
	public boolean isInput(Object rawdata) {
		return rawdata != null && (rawdata instanceof SFlowSample);
	}
	
	// A field is produced unless its flag is set; indexes beyond the array count as required
	private boolean is(int index) {
		try{
			return flags[index] == 0;
		}catch(Exception ex){
			return true;
		}
	}
	
	private void set(int[] flags){
	}
	
	/**
	 * Looks up the id of the "Flow" data category on first use and caches it; while the catalog
	 * returns null, each later call queries it again.
	 */
	private Integer getCtgy(){
		if(ctgy != null)
			return ctgy;
		ctgy = DataCtgyCatalog.getInstance().getId("Flow");
		return ctgy;
	}
	
	/**
	 * Caches the stream id for the current format's name; with no format set, null is returned and
	 * not cached, but once an id is cached a later setFormat no longer changes it.
	 */
	private Integer getStream(){
		if(stmid != null)
			return stmid;
		stmid = (getFormat() == null ? null : StreamCatalog.getInstance().getId(getFormat().getName()));
		return stmid;
	}
	
	/**
	 * Translate from mediator's input format to a set of flows.
	 * 
	 * @param rawdata mediator's input object that is to be translated.
	 * @param session session associated with <code>rawdata</code>
	 * @return        flows that represent the given mediator's input.
	 */
	@Override
	public Flow[] translate(Object rawdata, NbaSession session) {
		// Null input and objects that are not SFlowSample give null rather than an exception.
		if(!isInput(rawdata))
			return null;
		
		SFlowSample sflow = (SFlowSample)rawdata;
		// Samples with no bytes or a negative packet count are counted in Translator.flowsdropped
		// and yield null; a packet count of zero is still translated.
		if(sflow.getFlowVolume() <= 0 || sflow.getPackets() < 0) {
			Translator.flowsdropped++;
			return null;
		}
		Timestamp fon = new Timestamp(sflow.getActualFlowStartTime().getTime());
		Timestamp lon = new Timestamp(sflow.getActualFlowEndTime().getTime());
	
		Flow flow = new Flow();
		flow.setCtgy(getCtgy());
		flow.setRecordKey(new RecordKey(getStream()));
		FlowSequence flowseq = new FlowSequence();
		flowseq.setFirstOn(fon.getTime());
		// FlowSequence pairs the raw start time with a sequence number from Translator; the start
		// time is taken before any swap, so it can be later than FIRSTON.
		flowseq.setSeqNo(Translator.getInstance().getOutputs(-1));
		flow.setSeqNo(flowseq);
		if(is(1) == true)
			flow.add("BOOTON", new Timestamp(sflow.getBootTime())); 
		
		Timestamp firston = null, laston = null;
		// Start and end are ordered so that SPAN is never negative; with start 2000 ms and end
		// 1000 ms, c > 0, FIRSTON is 1000, LASTON is 2000, SPAN is 1000 and timeswappedflows goes
		// up by one.
		int c = fon.compareTo(lon);
		firston = (c <= 0 ? fon : lon);
		laston = (c <= 0 ? lon : fon);
		if(c > 0) Translator.timeswappedflows++;
		if(is(2) == true)
			flow.add("FIRSTON", firston); 
		if(is(3) == true)
			flow.add("LASTON", laston);
		if(is(4) == true)
			flow.add("SPAN", Long.valueOf(laston.getTime() - firston.getTime()));
	
		if(is(5) == true)
			flow.add("OCTETS", sflow.getFlowVolume());
		if(is(6) == true)
			flow.add("PACKETS", new Long(sflow.getPackets()));
		// Integer division, so 1500 octets over 4 packets gives 375; the packets > 0 test avoids
		// dividing by zero, which the drop check at the top still lets through.
		if(is(7) == true && sflow.getPackets() > 0)
			flow.add("BYTEPERPACKET", new Long(sflow.getFlowVolume() / sflow.getPackets()));

		Long proto = sflow.getProto();
		if(is(8) == true)
			flow.add("PROTOCOL", new Short(proto.shortValue()));
	
		if(is(11) == true)
			flow.add("TCPFLAGS", new Byte(sflow.getTCPFlags().byteValue()));
		if(is(12) == true)
			flow.add("TOS", Short.valueOf((short)(long)sflow.getTOS()));
	
		//The following is Long, so store as Integer
		if(is(13) == true)
			flow.add("APP", Integer.valueOf(sflow.getFlowAppID()));
		if(is(14) == true)
			flow.add("SPORT", Integer.valueOf((int)(long)sflow.getSrcPort()));
		if(is(15) == true)
			flow.add("DPORT", Integer.valueOf((int)(long)sflow.getDstPort()));
		if(is(16) == true)
			flow.add("IINTF", Integer.valueOf((int)(long)sflow.getInIf()));
		if(is(17) == true)
			flow.add("OINTF", Integer.valueOf((int)(long)sflow.getOutIf()));
		//End of Longs
	
		Inet4Address sip = NbaUtil.toInet4Address(sflow.getSrcAddrlong());
		if(is(20) == true)
			flow.add("SIP", sip);
	
		Inet4Address dip = NbaUtil.toInet4Address(sflow.getDstAddrlong());
		if(is(21) == true)
			flow.add("DIP", dip); 
	
		boolean isSipv6 = sflow.isSrcIPV6();
		Inet6Address sipv6 = null;
		// SIPV6 is added whenever the source is IPv6, even if parsing fails and the value is null;
		// sipv6 is reused below for LANDV6.
		if(is(22) == true && isSipv6) {
			try{
				// getByName is the static InetAddress method; a string that yields an IPv4 address
				// fails the cast, and the catch turns that into null as well.
				sipv6 = (Inet6Address)Inet6Address.getByName(sflow.getSrcAddr().getInetAddrStr());
			}catch(Exception ex){
				sipv6 = null;
			}
			flow.add("SIPV6", sipv6);
		}
	
		boolean isDipv6 = sflow.isDstIPV6();
		Inet6Address dipv6 = null;
		if(is(23) == true && isDipv6) {
			try{
				dipv6 =	(Inet6Address)Inet6Address.getByName(sflow.getDstAddr().getInetAddrStr());
			}catch(Exception ex){
				dipv6 = null;
			}
			flow.add("DIPV6", dipv6);
		}
	
		Inet4Address nxip = NbaUtil.toInet4Address(sflow.getNHLong());
		if(is(24) == true)
			flow.add("NXIP", nxip); 
	
		Inet4Address rip = NbaUtil.toInet4Address(sflow.getRouterIPLong());
		if(is(25) == true)
			flow.add("RIP", rip); 
	
		if(is(27) == true)
			flow.add("SMSK", Byte.valueOf((byte)(int)sflow.getSrcMask()));
		if(is(28) == true)
			flow.add("DMSK", Byte.valueOf((byte)(int)sflow.getDstMask()));
	
		if(is(33) == true)
			flow.add("SNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(sflow.getSrcAddrlong(), (byte)(int)sflow.getSrcMask())));
		if(is(34) == true)
			flow.add("DNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(sflow.getDstAddrlong(), (byte)(int)sflow.getDstMask())));
	
		// Lookups run whatever the flags say, because the auth, pref, cast and zone fields below
		// all read their results.
		Integer []sipctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVED, new Long(sflow.getSrcAddrlong()));
		Integer []dipctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVED, new Long(sflow.getDstAddrlong()));
	
		Integer []sipv6ctgys = null; 
		if(isSipv6)
			sipv6ctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVEDIPV6, NbaUtil.getBigInt(sflow.getSrcAddr().getInetAddrStr()));
	
		Integer []dipv6ctgys = null;
		if(isDipv6)
			dipv6ctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVEDIPV6, NbaUtil.getBigInt(sflow.getDstAddr().getInetAddrStr()));
		
		// Slot 0 holds the authorized category (-2), slot 1 the preferred one (-1), slot 2 the highest zone
		Integer []resSipCtgys = new Integer[3];
		Integer []resDipCtgys = new Integer[3];
	
		// Folds the lookup into three slots; for a result of [-1, 3, 7, -2], slot 0 gets -2, slot
		// 1 gets -1 and slot 2 keeps 7, the larger of 3 and 7. Entries are unboxed, so the array
		// must hold no null.
		if(sipctgys != null){
			for(int i=0;i<sipctgys.length;i++){
				if((sipctgys[i]).intValue() == -2)
					resSipCtgys[0] = sipctgys[i];
				else if((sipctgys[i]).intValue() == -1)
					resSipCtgys[1] = sipctgys[i];
				else {
					if(resSipCtgys[2] == null || resSipCtgys[2].intValue() < sipctgys[i])
						resSipCtgys[2] = sipctgys[i];
				}
			}
		}
		if(dipctgys != null){
			for(int i=0;i<dipctgys.length;i++){
				if((dipctgys[i]).intValue() == -2)
					resDipCtgys[0] = dipctgys[i];
				else if((dipctgys[i]).intValue() == -1)
					resDipCtgys[1] = dipctgys[i];
				else {
					if(resDipCtgys[2] == null || resDipCtgys[2].intValue() < dipctgys[i])
						resDipCtgys[2] = dipctgys[i];
				}
			}
		}
	
		// Same folding for the IPv6 lookups, which stay null, leaving every slot null, when the
		// address is not IPv6.
		Integer []resSipv6Ctgys = new Integer[3];
		Integer []resDipv6Ctgys = new Integer[3];
	
		if(sipv6ctgys != null){
			for(int i=0; i<sipv6ctgys.length; i++){
				if((sipv6ctgys[i]).intValue() == -2)
					resSipv6Ctgys[0] = sipv6ctgys[i];
				else if((sipv6ctgys[i]).intValue() == -1)
					resSipv6Ctgys[1] = sipv6ctgys[i];
				else {
					if(resSipv6Ctgys[2] == null || resSipv6Ctgys[2].intValue() < sipv6ctgys[i])
						resSipv6Ctgys[2] = sipv6ctgys[i];
				}
			}
		}
		if(dipv6ctgys != null){
			for(int i=0;i<dipv6ctgys.length;i++){
				if((dipv6ctgys[i]).intValue() == -2)
					resDipv6Ctgys[0] = dipv6ctgys[i];
				else if((dipv6ctgys[i]).intValue() == -1)
					resDipv6Ctgys[1] = dipv6ctgys[i];
				else {
					if(resDipv6Ctgys[2] == null || resDipv6Ctgys[2].intValue() < dipv6ctgys[i])
						resDipv6Ctgys[2] = dipv6ctgys[i];
				}
			}
		}
		// FLOWAUTH is 1 when either the source or destination field was set to 1, so it stays 0
		// whenever indexes 43 and 44 are suppressed.
		byte flowauth = 0;
		if(is(43) == true){
			if(resSipCtgys[0] != null && resSipCtgys[0].intValue() == -2) {
				flow.add("SRCAUTH", new Byte((byte)1));
				flowauth = 1;
			} else
				flow.add("SRCAUTH", new Byte((byte)0));
		}
	
		if(is(44) == true){
			if(resDipCtgys[0] != null && resDipCtgys[0].intValue() == -2) {
				flow.add("DSTAUTH", new Byte((byte)1));
				flowauth = 1;
			} else
				flow.add("DSTAUTH", new Byte((byte)0));
		}
	
		if(is(45) == true)
			flow.add("FLOWAUTH", new Byte(flowauth));
	
		// Same rule for IPv6: FLOWAUTHV6 is 1 if either SRCAUTHV6 or DSTAUTHV6 was set to 1 above.
		byte flowauthv6 = 0;
		if(is(46) == true){
			if(resSipv6Ctgys[0] != null && resSipv6Ctgys[0].intValue() == -2) {
				flow.add("SRCAUTHV6", new Byte((byte)1));
				flowauthv6 = 1;
			} else
				flow.add("SRCAUTHV6", new Byte((byte)0));
		}
	
		if(is(47) == true){
			if(resDipv6Ctgys[0] != null && resDipv6Ctgys[0].intValue() == -2) {
				flow.add("DSTAUTHV6", new Byte((byte)1));
				flowauthv6 = 1;
			} else
				flow.add("DSTAUTHV6", new Byte((byte)0));
		}
	
		if(is(48) == true)
			flow.add("FLOWAUTHV6", new Byte(flowauthv6));
	
		// FLOWPREF is the OR of the SRCPREF and DSTPREF results, both computed from slot 1 of the
		// lookup.
		byte flowpref = 0;
		if(is(49) == true){
			if(resSipCtgys[1] != null && resSipCtgys[1].intValue() == -1) {
				flow.add("SRCPREF", new Byte((byte)1));
				flowpref = 1;
			} else
				flow.add("SRCPREF", new Byte((byte)0));
		}
	
		if(is(50) == true){
			if(resDipCtgys[1] != null && resDipCtgys[1].intValue() == -1) {
				flow.add("DSTPREF", new Byte((byte)1));
				flowpref = 1;
			} else
				flow.add("DSTPREF", new Byte((byte)0));
		}
	
		if(is(51) == true)
			flow.add("FLOWPREF", new Byte(flowpref));
	
		// FLOWPREFV6 is the OR of the IPv6 preferred results from slot 1.
		byte flowprefv6 = 0;
		if(is(52) == true){
			if(resSipv6Ctgys[1] != null && resSipv6Ctgys[1].intValue() == -1) {
				flow.add("SRCPREFV6", new Byte((byte)1));
				flowprefv6 = 1;
			} else
				flow.add("SRCPREFV6", new Byte((byte)0));
		}
	
		if(is(53) == true){
			if(resDipv6Ctgys[1] != null && resDipv6Ctgys[1].intValue() == -1) {
				flow.add("DSTPREFV6", new Byte((byte)1));
				flowprefv6 = 1;
			} else
				flow.add("DSTPREFV6", new Byte((byte)0));
		}
	
		if(is(54) == true)
			flow.add("FLOWPREFV6", new Byte(flowprefv6));

		// Cast types: 1 unicast, 2 multicast (zone category 5), 3 broadcast, 4 network address
		if(is(55) == true){
			byte smask = (byte)(int)sflow.getSrcMask();
			boolean isbroadcast = false;
			isbroadcast = (sflow.getSrcAddrlong()==0xFFFFFFFFL)?true:(smask >= 31?false:NbaUtil.isBroadcast(sflow.getSrcAddrlong(), smask));
			boolean isnetwork = false;
			// Address 0 always counts as a network address; for other addresses the same mask
			// cut-off applies before NbaUtil.isNet is asked.
			isnetwork = (sflow.getSrcAddrlong()==0)?true:(smask >= 31?false:NbaUtil.isNet(sflow.getSrcAddrlong(), smask));
	
			if (resSipCtgys[2] != null && resSipCtgys[2].intValue() == 5)
				flow.add("SRCCAST", new Byte((byte)2));
			else if(isbroadcast)
				flow.add("SRCCAST", new Byte((byte)3));
			else if(isnetwork)
				flow.add("SRCCAST", new Byte((byte)4));
			else 
				flow.add("SRCCAST", new Byte((byte)1));
		}
	
		if(is(56) == true){
			byte dmask = (byte)(int)sflow.getDstMask();
			boolean isbroadcast = false;
			// Same decision for the destination, in the same order: multicast zone, broadcast,
			// network, otherwise unicast.
			isbroadcast = (sflow.getDstAddrlong()==0xFFFFFFFFL)?true:(dmask >= 31?false:NbaUtil.isBroadcast(sflow.getDstAddrlong(), dmask));
			boolean isnetwork = false;
			isnetwork = (sflow.getDstAddrlong()==0)?true:(dmask >= 31?false:NbaUtil.isNet(sflow.getDstAddrlong(), dmask));
	
			if (resDipCtgys[2] != null && resDipCtgys[2].intValue() == 5)
				flow.add("DSTCAST", new Byte((byte)2));
			else if(isbroadcast)
				flow.add("DSTCAST", new Byte((byte)3));
			else if(isnetwork)
				flow.add("DSTCAST", new Byte((byte)4));
			else 
				flow.add("DSTCAST", new Byte((byte)1));
		}
	
		if(is(57) == true && isSipv6) {
			BigInteger sipV6 = NbaUtil.getBigInt(sflow.getSrcAddr().getInetAddrStr());
			byte smask = (byte)(int)sflow.getSrcMask();
			boolean isbroadcast = false;
			// The all-ones and all-zero IPv6 values are special cases like their IPv4 ones; masks
			// of 127 or more skip the NbaUtil checks and count as neither broadcast nor network.
			isbroadcast = (sipV6 != null && sipV6.equals(NbaUtil.MAXIPV6))?true:((int)sflow.getSrcMask() >= 127?false:NbaUtil.isBroadcast(sipV6, smask));
			boolean isnetwork = false;
			isnetwork = (sipV6 != null && sipV6.equals(NbaUtil.MINIPV6))?true:((int)sflow.getSrcMask() >= 127?false:NbaUtil.isNet(sipV6, smask));
	
			if (resSipv6Ctgys[2] != null && resSipv6Ctgys[2].intValue() == 5)
				flow.add("SRCCASTV6", new Byte((byte)2));
			else if(isbroadcast)
				flow.add("SRCCASTV6", new Byte((byte)3));
			else if(isnetwork)
				flow.add("SRCCASTV6", new Byte((byte)4));
			else 
				flow.add("SRCCASTV6", new Byte((byte)1));
		}
	
		if(is(58) == true && isDipv6) {
			BigInteger dipV6 = NbaUtil.getBigInt(sflow.getDstAddr().getInetAddrStr());
			byte dmask = (byte)(int)sflow.getDstMask();
			boolean isbroadcast = false;
			isbroadcast = (dipV6 != null && dipV6.equals(NbaUtil.MAXIPV6))?true:((int)sflow.getDstMask() >= 127?false:NbaUtil.isBroadcast(dipV6, dmask));
			boolean isnetwork = false;
			isnetwork = (dipV6 != null && dipV6.equals(NbaUtil.MINIPV6))?true:((int)sflow.getDstMask() >= 127?false:NbaUtil.isNet(dipV6, dmask));
	
			if (resDipv6Ctgys[2] != null && resDipv6Ctgys[2].intValue() == 5)
				flow.add("DSTCASTV6", new Byte((byte)2));
			else if(isbroadcast)
				flow.add("DSTCASTV6", new Byte((byte)3));
			else if(isnetwork)
				flow.add("DSTCASTV6", new Byte((byte)4));
			else 
				flow.add("DSTCASTV6", new Byte((byte)1));
		}
	
		// Source zone goes into the high byte and destination zone into the low byte of a two-byte
		// value; a missing zone leaves its byte at zero.
		byte[] flowzone = new byte[2];
		if(is(59) == true && resSipCtgys[2] != null){
			flow.add("SRCZONE", new Byte(resSipCtgys[2].byteValue()));
			flowzone[0] = resSipCtgys[2].byteValue();
		}

		if(is(60) == true && resDipCtgys[2] != null){
			flow.add("DSTZONE", new Byte(resDipCtgys[2].byteValue()));
			flowzone[1] = resDipCtgys[2].byteValue();
		}

		if(is(61) == true){
			// BigInteger reads the two bytes as big-endian two's complement, so zones 3 and 7 give
			// 3 * 256 + 7 = 775, and a high byte of 0x80 or more gives a negative short.
			BigInteger b = new BigInteger(flowzone);
			flow.add("FLOWZONE", new Short(b.shortValue()));
		}

		byte[] flowzonev6 = new byte[2];
		if(is(62) == true && resSipv6Ctgys[2] != null) {
			flow.add("SRCZONEV6", new Byte(resSipv6Ctgys[2].byteValue()));
			flowzonev6[0] = resSipv6Ctgys[2].byteValue();
		}
	
		if(is(63) == true && resDipv6Ctgys[2] != null) {
			flow.add("DSTZONEV6", new Byte(resDipv6Ctgys[2].byteValue()));
			flowzonev6[1] = resDipv6Ctgys[2].byteValue();
		}
	
		if(is(64) == true){
			// Same packing for IPv6 zones; with no IPv6 zone found, both bytes stay zero and
			// FLOWZONEV6 is 0.
			BigInteger b = new BigInteger(flowzonev6);
			flow.add("FLOWZONEV6", new Short(b.shortValue()));
		}
	
		if(is(65) == true){
			// Compares the two address objects with equals; getSrcAddr must not return null here.
			if(sflow.getSrcAddr().equals(sflow.getDstAddr()))
				flow.add("LAND", new Integer(1));
			else 
				flow.add("LAND", new Integer(0));
		}
	
		// LANDV6 is written only when both addresses are IPv6 and both parsed; if either parse
		// failed, the key is left out rather than set to 0.
		if(is(66) == true && isSipv6 && isDipv6) {
			if(sipv6 != null && dipv6 != null){
				if(sipv6.equals(dipv6))
					flow.add("LANDV6", new Integer(1));
				else
					flow.add("LANDV6", new Integer(0));
			}
		}
		
		// Each sample produces exactly one flow.
		return (new Flow[]{flow});
	}
	
	/**
	 * Translate from mediator's input format to one record.
	 * 
	 * @param rawdata mediator's input object that is to be translated.
	 * @param session session associated with <code>rawdata</code>
	 * @param record  a blank record if the <code>Translatelet</code>
	 *                implementation does reuse records 
	 * @return        record that represents the given mediator's input.
	 */
	public Record translate(Object rawdata, NbaSession session, Record record) {
		// This variant drops the same samples as the first translate method but does not count
		// them in Translator.flowsdropped.
		if(!isInput(rawdata))
			return null;
		
		SFlowSample sflow = (SFlowSample)rawdata;
		if(sflow.getFlowVolume() <= 0 || sflow.getPackets() < 0) {
			return null;
		}
	
		// A passed record is cleared and filled in place, so it must be a Flow; with null a new
		// Flow is made. No category, stream key or sequence number is set here.
		if(record == null) record = new Flow();
		else ((Flow)record).clear();
		Flow flow = (Flow)record;       
	
		Long proto = sflow.getProto();
		if(is(8) == true)
			flow.add("PROTOCOL", Short.valueOf(proto.shortValue()));
		
		if(is(12) == true)
			flow.add("TOS", Short.valueOf((short)(long)sflow.getTOS()));
	
		if(is(13) == true)
			flow.add("APP", Integer.valueOf(sflow.getFlowAppID()));
		if(is(14) == true)
			flow.add("SPORT", Integer.valueOf((int)(long)sflow.getSrcPort()));
		if(is(15) == true)
			flow.add("DPORT", Integer.valueOf((int)(long)sflow.getDstPort()));
		if(is(16) == true)
			flow.add("IINTF", Integer.valueOf((int)(long)sflow.getInIf()));
		if(is(17) == true)
			flow.add("OINTF", Integer.valueOf((int)(long)sflow.getOutIf()));
	
		// Only these IPv4 address fields are filled; no times, volumes, IPv6 or category-derived
		// fields are written by this variant.
		Inet4Address sip = NbaUtil.toInet4Address(sflow.getSrcAddrlong());
		if(is(20) == true)
			flow.add("SIP", sip);
	
		Inet4Address dip = NbaUtil.toInet4Address(sflow.getDstAddrlong());
		if(is(21) == true)
			flow.add("DIP", dip);
	
		return record; 
	}
}
