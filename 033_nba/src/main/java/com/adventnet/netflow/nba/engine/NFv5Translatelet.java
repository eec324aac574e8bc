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
import com.adventnet.netflow.flow.packets.V5_Flow;
import com.adventnet.netflow.nba.data.Flow;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.sql.Timestamp;

/**
 * NetFlow v5 Translator implementation that translates NetFlow v5 raw
 * flow data to custom formatted Netflow flow data
 *
 *
 */
public class NFv5Translatelet implements Translatelet{

	/**
	 *	<code>getFormat()</code> method returns the
	 * 	{@link com.adventnet.nba.meta.Format} in which
	 * 	the instance of <code>Translatelet</code> translates.
	 *
	 * 	@return Format
	 * 		{@link com.adventnet.nba.meta.Format}
	 */
	public Format getFormat(){
		return fmt;
	}

	/**
	 *	<code>setFormat()</code> method sets the
	 * 	{@link com.adventnet.nba.meta.Format} in which
	 * 	the instance of <code>Translatelet</code> translates.
	 *
	 * 	@param fmt The {@link com.adventnet.nba.meta.Format} to set
	 */
	public void setFormat(Format fmt){
		this.fmt = fmt;
	}

	/**
	 * 	check whether this <code>Translatelet</code> implementation(for
	 * 	that particular stream) is the one that can handle this parameter.
	 *
	 * 	@param rawdata
	 * 		Object to be checked for verification
	 *
	 * 	@return boolean
	 * 		True if this <code>Translatelet</code> translates raw data
	 * 			reperesented by <code>rawdata</code>
	 * 		False otherwise
	 */
	public boolean isInput(Object rawdata){
		// Returns false for null input and for any type other than V5_Flow.
		return ((rawdata != null) && (rawdata instanceof V5_Flow));
	}

	/**
	 * 	Translation to a generic <code>com.adventnet.nba.data.</code>
	 * 	{@link Record} is not supported by this <code>Translatelet</code>.
	 *
	 * 	@param rawdata
	 * 		Object to be translated
	 *
	 * 	@param session
	 * 		A {@link com.adventnet.nba.engine.NbaSession} that
	 * 			initated this call
	 *
	 * 	@param rec
	 * 		A <code>com.adventnet.nba.data.</code> {@link Record}
	 *
	 * 	@return always <code>null</code>
	 */
	public Record translate(Object rawdata, NbaSession session, Record rec){
		// Generic Records are never produced. Callers must use a Flow overload.
		return null;
	}

	/**
	 * 	Translates the parameter from raw data form to the
	 * 	<code>com.adventnet.netflow.nba.data.</code>{@link Flow} format
	 *
	 * 	@param rawdata
	 * 		the <code>Object</code> to be translated
	 *
	 * 	@param session
	 * 		A {@link com.adventnet.nba.engine.NbaSession} that
	 * 			initated this call
	 *
	 * 	@param flow
	 * 		A <code>com.adventnet.netflow.nba.data.</code>{@link Flow}
	 *
	 * 	@return <code>Flow</code>  whose content and behaviour
	 * 		is equivalent to <code>param</code>, or <code>null</code>
	 * 		if the flow is dropped.
	 */
	public Flow translate(Object rawdata, NbaSession session, Flow flow){
		V5_Flow v5flow = (V5_Flow)rawdata;
		// Drops records with zero or negative octets, or negative packets, and counts them. Zero
		// packets still pass.
		if ((v5flow.getDOctets() <= 0) || (v5flow.getDPkts() < 0)) {
			Translator.flowsdropped++;
			return null;
		}

		// A passed-in Flow is cleared and reused, so fields from its previous record do not carry
		// over.
		if (flow == null){
			flow = new Flow();
		}
		else {
			flow.clear();
		}

		Long proto = v5flow.getProto();

		if (is(8)) {
			flow.add("PROTOCOL", Short.valueOf(proto.shortValue()));
		}
		if (is(12)) {
			flow.add("TOS", Short.valueOf((short)(long)v5flow.getTOS()));
		}
		if (is(13)) {
			flow.add("APP", Integer.valueOf(v5flow.getFlowAppID()));
		}
		if (is(14)) {
			flow.add("SPORT", Integer.valueOf((int)(long)v5flow.getSrcPort()));
		}
		if (is(15)) {
			flow.add("DPORT", Integer.valueOf((int)(long)v5flow.getDstPort()));
		}
		if (is(16)) {
			flow.add("IINTF", Integer.valueOf((int)(long)v5flow.getInIf()));
		}
		if (is(17)) {
			flow.add("OINTF", Integer.valueOf((int)(long)v5flow.getOutIf()));
		}

   		//convert the long IPs to Inet4Address
   		Inet4Address sip = NbaUtil.toInet4Address(v5flow.getSrcAddrlong());
   		if(is(20)){
   			flow.add("SIP",sip);
   		}
   		Inet4Address dip = NbaUtil.toInet4Address(v5flow.getDstAddrlong());
   		if(is(21)){
   	 		flow.add("DIP",dip);
   		}
		return flow;
	}

	private Format fmt = null;
	private int[] flags = new int[48];
	private boolean is(int index) {
		try {
			// The flags array is never written here, so every index from 0 to 47 reads 0 and every
			// field is emitted. An index outside the array also counts as enabled through the
			// catch.
			return (flags[index] == 0);
		}
		catch (Exception ex) {
			return true;
		}
	}
	private void set(int[] flags) {
	}

	private Integer ctgy = null;
	private Integer getCtgy() {
		if (ctgy != null) {
			return ctgy;
		}

		// Looked up once and cached. A null result is looked up again on each call.
		ctgy = DataCtgyCatalog.getInstance().getId("Flow");
		return ctgy;
	}

	private Integer stmid = null;
	private Integer getStream() {
		if (stmid != null) {
			return stmid;
		}

		// A null format caches null, so the lookup is tried again on the next call.
		stmid = (getFormat() == null)
			? null
			: StreamCatalog.getInstance().getId(getFormat().getName());

		return stmid;
	}

	private Integer ipfid = null;

	@Override
	public Flow[] translate(Object rawdata, NbaSession session){
		// Returns null rather than throwing when the input is not V5 data.
		if (!isInput(rawdata)) {
			return null;
		}

		V5_Flow v5flow = (V5_Flow)rawdata;

		// Same drop rule as the reusing translate, so both paths reject the same records.
		if ((v5flow.getDOctets() <= 0) || (v5flow.getDPkts() < 0)) {
			Translator.flowsdropped++;
			return null;
		}

		Timestamp fon = new Timestamp(v5flow.getActualFlowStartTime().getTime());
		Timestamp lon = new Timestamp(v5flow.getActualFlowEndTime().getTime());

		Flow flow = new Flow();
		flow.setCtgy   (getCtgy());
		// The record key is built from the stream id, which can be null when no format has been
		// set.
		flow.setRecordKey(new RecordKey(getStream()));

		FlowSequence flowseq = new FlowSequence();
		flowseq.setFirstOn(Math.min(fon.getTime(), lon.getTime()));

		// we do not have any sequence numbers
		// of individual flows
		flowseq.setSeqNo(Translator.getInstance().getOutputs(-1));
		flow.setSeqNo(flowseq);

		if (is(1)) {
			Timestamp boot = new Timestamp(v5flow.getBootTime());
			flow.add("BOOTON", boot);
		}

		// When start is after end, the two times are swapped and counted. This keeps FIRSTON no
		// later than LASTON and SPAN non-negative.
		int c = fon.compareTo(lon);
		Timestamp firston = ((c <= 0) ? fon : lon);
		Timestamp laston  = ((c <= 0) ? lon : fon);
		if (c > 0) {
			Translator.timeswappedflows++;
		}

		if (is(2)) {
			flow.add("FIRSTON", firston);
		}
		if (is(3)) {
			flow.add("LASTON", laston);
		}
		if (is(4)) {
			flow.add("SPAN", new Long(laston.getTime() - firston.getTime()));
		}
		if (is(5)) {
			flow.add("OCTETS", v5flow.getDOctets());
		}
		if (is(6)) {
			flow.add("PACKETS", v5flow.getDPkts());
		}
		// The division is guarded because zero-packet records get past the drop check.
		if (is(7) && v5flow.getDPkts() > 0) {
			flow.add("BYTEPERPACKET", (v5flow.getDOctets() / v5flow.getDPkts()));
		}

		Long proto = v5flow.getProto();

		if (is(8)) {
			flow.add("PROTOCOL", new Short(proto.shortValue()));
		}
		if (is(11)) {
			flow.add("TCPFLAGS", new Byte(v5flow.getTCPFlags().byteValue()));
		}
		if (is(12)) {
			flow.add("TOS", Short.valueOf((short)(long)v5flow.getTOS()));
		}
		if (is(13)) {
			flow.add("APP", Integer.valueOf(v5flow.getFlowAppID()));
		}
		if (is(14)) {
			flow.add("SPORT", Integer.valueOf((int)(long)v5flow.getSrcPort()));
		}
		if (is(15)) {
			flow.add("DPORT", Integer.valueOf((int)(long)v5flow.getDstPort()));
		}
		if (is(16)) {
			flow.add("IINTF", Integer.valueOf((int)(long)v5flow.getInIf()));
		}
		if (is(17)) {
			flow.add("OINTF", Integer.valueOf((int)(long)v5flow.getOutIf()));
		}

   		//convert the long IPs to Inet4Address
   		Inet4Address sip = NbaUtil.toInet4Address(v5flow.getSrcAddrlong());
   		if(is(20)){
   			flow.add("SIP",sip);
   		}
   		Inet4Address dip = NbaUtil.toInet4Address(v5flow.getDstAddrlong());
   		if(is(21)){
   	 		flow.add("DIP",dip);
   		}
   		Inet4Address nxip = NbaUtil.toInet4Address(v5flow.getNextHopLong());
   		if(is(22)){
   	 		flow.add("NXIP",nxip);
   		}
   		Inet4Address rip = NbaUtil.toInet4Address(v5flow.getRouterIPLong());
			if(is(23)){
   			flow.add("RIP",rip);
   		}

		if (is(24)) {
			flow.add("SMSK", Byte.valueOf((byte)(int)v5flow.getSrcMask()));
		}
		if (is(25)) {
			flow.add("DMSK", Byte.valueOf((byte)(int)v5flow.getDstMask()));
		}

		//find the NET IPs too and add
		if (is(28)) {
			// Network address built from the source address and its mask byte.
			flow.add("SNET",NbaUtil.toInet4Address(NbaUtil.getNetIp(v5flow.getSrcAddrlong(),(byte)(int)v5flow.getSrcMask())));
		}
		if (is(29)) {
			flow.add("DNET",NbaUtil.toInet4Address(NbaUtil.getNetIp(v5flow.getDstAddrlong(),(byte)(int)v5flow.getDstMask())));
		}

		//NetFlow Analytics
		//now calculate the various categories
		//first classify the Source IP
		Integer[] sipctgys = com.adventnet.netflow.nba.meta.IpCtgyCatalog.getInstance().lookup(com.adventnet.netflow.nba.meta.IpCtgyCatalog.RESERVED,new Long(v5flow.getSrcAddrlong()));
		Integer[] dipctgys = com.adventnet.netflow.nba.meta.IpCtgyCatalog.getInstance().lookup(com.adventnet.netflow.nba.meta.IpCtgyCatalog.RESERVED,new Long(v5flow.getDstAddrlong()));
		Integer[] resSipCtgys = new Integer[3];
		Integer[] resDipCtgys = new Integer[3];
		//slot holding the highest-valued ordinary category (zone)
		int ctgyIdx = 2;
		// Splits the lookup result into three slots: -2 goes to slot 0, -1 goes to slot 1, and the
		// largest other id goes to slot 2. A null lookup leaves all three slots null, which turns
		// off the auth, pref, multicast and zone matches below.
		if(sipctgys!=null){
			for(int i=0;i<sipctgys.length;i++){
	    		if(sipctgys[i].intValue()==-2){
    				resSipCtgys[0] = sipctgys[i];
    			}else if(sipctgys[i].intValue() == -1){
    				resSipCtgys[1] = sipctgys[i];
    			}else{
    				if(resSipCtgys[ctgyIdx]==null)
    					resSipCtgys[ctgyIdx] = sipctgys[i];
    				else{
    					if(resSipCtgys[ctgyIdx].intValue()<sipctgys[i].intValue())
    						resSipCtgys[ctgyIdx] = sipctgys[i];
    				}
    			}
	    	}
		}
		if(dipctgys!=null){
			for(int i=0;i<dipctgys.length;i++){
	    		if(dipctgys[i].intValue()==-2){
    				resDipCtgys[0] = dipctgys[i];
    			}else if(dipctgys[i].intValue() == -1){
    				resDipCtgys[1] = dipctgys[i];
    			}else{
    				if(resDipCtgys[ctgyIdx]==null)
    					resDipCtgys[ctgyIdx] = dipctgys[i];
    				else{
    					if(resDipCtgys[ctgyIdx].intValue()<dipctgys[i].intValue())
    						resDipCtgys[ctgyIdx] = dipctgys[i];
    				}
    			}
	    	}
		}
		// Set to 1 if either direction's source or destination is in category -2. It stays 0 when
		// both auth fields are disabled.
		byte flowauth = 0;
		//checking Authenticity of individual Directions and using that for options
		//1. Check for Authenticity
		if(is(36)){
			//src ip category should be INTERNAL for Authenticity
			if((resSipCtgys[0]!=null)&&(resSipCtgys[0].intValue()==-2)){
				flow.add("SRCAUTH",new Byte((byte)1));
				flowauth = 1;
			}else{
				flow.add("SRCAUTH",new Byte((byte)0));
				//Leave flow Authenticity
			}
		}
		if(is(37)){
			//dst ip category should be INTERNAL for Authenticity
			if((resDipCtgys[0]!=null)&&(resDipCtgys[0].intValue()==-2)){
				flow.add("DSTAUTH",new Byte((byte)1));
				flowauth = 1;
			}else{
				flow.add("DSTAUTH",new Byte((byte)0));
				//Leave flow Authenticity
			}
		}
		if(is(38)){
			flow.add("FLOWAUTH",new Byte(flowauth));
		}
		//2. Check for Preference
		byte flowpref = 0;
		if(is(39)){
			//src ip category should be TRUSTED for Preference
			if((resSipCtgys[1]!=null)&&(resSipCtgys[1].intValue()==-1)){
				flow.add("SRCPREF",new Byte((byte)1));
			flowpref = 1;
			}else{
				flow.add("SRCPREF",new Byte((byte)0));
				//Leave flow Preference
			}
		}
		if(is(40)){
			//dst ip category should be TRUSTED for Preference
			if((resDipCtgys[1]!=null)&&(resDipCtgys[1].intValue()==-1)){
				flow.add("DSTPREF",new Byte((byte)1));
				flowpref = 1;
			}else{
				flow.add("DSTPREF",new Byte((byte)0));
				//Leave flow Preference
			}
		}
		if(is(41)){
			//according to the preference
			flow.add("FLOWPREF",new Byte(flowpref));
		}
		//3.Check for Casting Type
		if(is(42)){
			//check first if the category of the sip matched is multicast type
			byte smask=(byte)(int)v5flow.getSrcMask();
			boolean isbroadcast = false;
			// 4294967295L is the all-ones address. Masks of 31 or more skip the helper and are
			// never treated as broadcast or network.
			if(v5flow.getSrcAddrlong()==4294967295L){
				//considering the broadcast 255.255.255.255 as the boardcast type
				isbroadcast = true;
			}else if(smask >= 31){
				isbroadcast = false;
			}else{
				isbroadcast = NbaUtil.isBroadcast(v5flow.getSrcAddrlong(),smask);
			}
			boolean isnetwork = false;
			if(v5flow.getSrcAddrlong()==0L){
				//considering the 0.0.0.0 as the network type
				isnetwork = true;
			}else if(smask >= 31){
				isnetwork = false;
			}else{
				isnetwork = NbaUtil.isNet(v5flow.getSrcAddrlong(),smask);
			}
			// The order here sets the priority: category 5 gives 2, then broadcast gives 3, then
			// network gives 4, and anything else gives 1.
			if((resSipCtgys[2]!=null)&&(resSipCtgys[2].intValue()==5)){
				flow.add("SRCCAST",new Byte((byte)2));
			}else if(isbroadcast){
				flow.add("SRCCAST",new Byte((byte)3));
			}else if(isnetwork){
				flow.add("SRCCAST",new Byte((byte)4));
			}
			else{
				flow.add("SRCCAST",new Byte((byte)1));
			}
		}
		if(is(43)){
			//check first if the category of the dip matched is multicast type
			byte dmask=(byte)(int)v5flow.getDstMask();
			boolean isbroadcast = false;
			if(v5flow.getDstAddrlong()==4294967295L){
				//considering the broadcast 255.255.255.255 as the boardcast type
				isbroadcast = true;
			}else if(dmask >= 31){
				isbroadcast = false;
			}else{
				isbroadcast = Boolean.valueOf(NbaUtil.isBroadcast(v5flow.getDstAddrlong(),dmask)).booleanValue();
			}
			boolean isnetwork = false;
			if(v5flow.getDstAddrlong()==0L){
				//considering the 0.0.0.0 as the network type
				isnetwork = true;
			}else if(dmask >= 31){
				isnetwork = false;
			}else{
				isnetwork = NbaUtil.isNet(v5flow.getDstAddrlong(),dmask);
			}
			// Same cast codes and priority as SRCCAST.
			if((resDipCtgys[2]!=null)&&(resDipCtgys[2].intValue()==5)){
				flow.add("DSTCAST",new Byte((byte)2));
			}else if(isbroadcast){
				flow.add("DSTCAST",new Byte((byte)3));
			}else if(isnetwork){
				flow.add("DSTCAST",new Byte((byte)4));
			}
			else{
				flow.add("DSTCAST",new Byte((byte)1));
			}
		}
		//4.Check for Zone
		byte[] flowzone = new byte[2];
		if(is(44)){
			//find the ip category and get the zone for the ip category matched.
			if(resSipCtgys[ctgyIdx]!=null){
				// Only the low 8 bits of the category id are kept.
				flow.add("SRCZONE",new Byte(resSipCtgys[ctgyIdx].byteValue()));
				flowzone[0] = resSipCtgys[ctgyIdx].byteValue();
			}
		}
		if(is(45)){
			//find the ip category and get the zone for the ip category matched.
			if(resDipCtgys[ctgyIdx]!=null){
				flow.add("DSTZONE",new Byte(resDipCtgys[ctgyIdx].byteValue()));
				flowzone[1] = resDipCtgys[ctgyIdx].byteValue();
			}
		}
		if(is(46)){
			// Packs the two zone bytes big-endian, source in the high byte and destination in the
			// low byte. For example, source zone 3 and destination zone 7 give 0x0307 = 775. A
			// zone byte left unset stays 0. A source zone byte of 128 or more makes the result
			// negative.
			BigInteger b = new BigInteger(flowzone);
			flow.add("FLOWZONE",new Short(b.shortValue()));
		}
		//5 LandFlow
		if(is(47)){
			// LAND is 1 exactly when the source and destination addresses are equal.
			if(v5flow.getSrcAddrlong()==v5flow.getDstAddrlong()){
				flow.add("LAND",new Integer(1));
			}else{
				flow.add("LAND",new Integer(0));
			}
		}
		// Always exactly one Flow per accepted record.
		return new Flow[] { flow };
	}

}
