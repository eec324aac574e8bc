/*
 * Turns one parsed IPFIX flow into a single Flow record: it drops flows with impossible counts or
 * addresses, orders the start and end times, then adds each attribute only when is() reports its
 * index unmarked. Address categories from IpCtgyCatalog are reduced to three slots per address,
 * and those slots drive the auth, preference, cast and zone attributes. The category id and stream
 * id are looked up on first use and cached in fields, so setFormat must run before the stream id
 * is first resolved. Translator's static counters record dropped and time-swapped flows.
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
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;

public class IpFixTranslatelet implements Translatelet
{
	/**
	 * Format whose name resolves the stream id; once getStream has cached a non-null id, a later
	 * setFormat no longer changes it.
	 */
	private Format fmt = null;
        /**
         * Per-attribute marks read by is(); zero means the attribute is emitted. Indexes 55 to 66
         * used in translate fall outside this length and so count as unmarked.
         */
        private int[] flags = new int[55];
	/**
	 * Cached category id for "Flow", filled on the first getCtgy call.
	 */
	private Integer ctgy = null;
	private Integer stmid = null;

	public Format getFormat() { return fmt; }
	public void setFormat(Format fmt) { this.fmt = fmt; }

	public boolean isInput(Object rawdata) 
	{
	return rawdata != null && ( rawdata instanceof IPFIX_Flow );
	}

	//Check the attribute for marked or not; indexes outside the array count as unmarked
	private boolean is(int index)
	{
	try {
		// A zero entry means unmarked; an index such as 60 raises an out-of-bounds exception,
		// which the catch turns into true.
		return (flags[index] == 0 );
	} catch (Exception ex) { return true; }
	}

        private void set(int[] flags)
        {
               
        }

	private Integer getCtgy() 
	{
		if ( ctgy != null ) return ctgy;
		ctgy = DataCtgyCatalog.getInstance().getId("Flow");
		return ctgy;
	}

	private Integer getStream() 
	{
		// Only a non-null id is cached: with no format set this returns null and looks the stream
		// up again on the next call.
		if ( stmid != null ) return stmid;
		stmid = (getFormat() == null ) ? null : StreamCatalog.getInstance().getId(getFormat().getName());
		return stmid;
	}


	@Override
	public Flow[] translate(Object rawdata, NbaSession session)
	{
	// Input that is not an IPFIX_Flow yields null without being counted as dropped.
	if ( !isInput(rawdata) ) return null;
	IPFIX_Flow ipfixFlow = (IPFIX_Flow)rawdata;
	// Flows with no octets, a negative packet count or a negative IPv4 address are counted in
	// flowsdropped and produce no record.
	if(ipfixFlow.getDOctets() <= 0 || ipfixFlow.getDPkts() < 0 || ipfixFlow.getSrcAddrlong() < 0 || ipfixFlow.getDstAddrlong() < 0)
	{
		Translator.flowsdropped++;
		return null;
	}	
	Timestamp fon = new Timestamp(ipfixFlow.getActualFlowStTime().getTime());
        Timestamp lon = new Timestamp(ipfixFlow.getActualFlowEdTime().getTime());

	Flow flow = new Flow();

	flow.setCtgy(getCtgy());
	flow.setRecordKey(new RecordKey(getStream()));

	FlowSequence flowseq = new FlowSequence();
	// The sequence start is the earlier of the two times, matching FIRSTON below even when the
	// exporter sent them swapped.
	flowseq.setFirstOn(Math.min(fon.getTime(), lon.getTime()));
	flowseq.setSeqNo(Translator.getInstance().getOutputs(-1));
	flow.setSeqNo(flowseq);

	if(is(1)){	
	flow.add("BOOTON",new Timestamp(ipfixFlow.getBootTime()));
	}

	// order start and end times, counting flows that arrive swapped
	int c = fon.compareTo(lon);
	// Example: start 1000 ms and end 900 ms give c > 0, so firston is 900, laston is 1000 and SPAN
	// is 100.
	Timestamp firston = ( c <= 0 ) ? fon : lon;

	Timestamp laston = ( c <= 0 ) ? lon : fon;

	if ( c > 0 ) Translator.timeswappedflows++;
	if(is(2)){
	flow.add("FIRSTON", firston);
	}
	if(is(3)){
	flow.add("LASTON", laston);
	}
	if(is(4)){
	flow.add("SPAN", new Long (laston.getTime() - firston.getTime()));
	}
	if(is(5)){
	flow.add("OCTETS", new Long(ipfixFlow.getDOctets()));
	}
	if(is(6)){
	flow.add("PACKETS", new Long(ipfixFlow.getDPkts()));
	}
	if(is(7)){
	// Integer division: 1500 octets over 4 packets gives 375; with zero packets the attribute is
	// left out.
	if (ipfixFlow.getDPkts()>0){ // just to skip divide by zero exception.
	flow.add("BYTEPERPACKET", new Long(ipfixFlow.getDOctets()/ipfixFlow.getDPkts()));
	}
	}
	Long proto = ipfixFlow.getProto();
	if(is(8)){
	flow.add("PROTOCOL", new Short(proto.shortValue()));
	}

	if(is(11)){
	// Narrowed to a byte, so flag values above 127 are stored as negative numbers.
	flow.add("TCPFLAGS", new Byte((byte)(long)ipfixFlow.getTCPFlags()));
	}
	if(is(12)){
	// TOS goes through its decimal string to become a Short; a value above 32767 would throw
	// NumberFormatException.
	flow.add("TOS", new Short(Long.toString(ipfixFlow.getTOS())));
	}
	if(is(13)){
	flow.add("APP", new Integer(ipfixFlow.getFlowAppID()));
	}
	if(is(14)){

	flow.add("SPORT", new Integer((int)(long)ipfixFlow.getSrcPort()));
	}
	if(is(15)){
	flow.add("DPORT", new Integer((int)(long)ipfixFlow.getDstPort()));
	}
	
	if(is(16)){
	flow.add("IINTF", new Integer((int)(long)ipfixFlow.getInIf()));
	}
	if(is(17)){
	flow.add("OINTF", new Integer((int)(long)ipfixFlow.getOutIf()));
	}

  	Inet4Address sip  = NbaUtil.toInet4Address(ipfixFlow.getSrcAddrlong());
	if(is(20)){
	flow.add("SIP", sip);
	}
	Inet4Address dip  = NbaUtil.toInet4Address(ipfixFlow.getDstAddrlong());
	if(is(21)){
	flow.add("DIP", dip);
	}

	boolean isSipv6 = ipfixFlow.isSrcIPV6();
	Inet6Address sipv6 = null;

        if(is(22) && isSipv6){
	try{
       	// getByName returns an Inet4Address for an IPv4 literal; the failed cast is caught like a
       	// parse error, and SIPV6 is then added with a null value.
       	sipv6 = (Inet6Address)Inet6Address.getByName(ipfixFlow.getIPV6SrcAddr());
	}catch(Exception ex) {
	sipv6 = null;
	}
	flow.add("SIPV6", sipv6);
	}

	boolean isDipv6 = ipfixFlow.isDstIPV6();
	Inet6Address dipv6 = null;
        if(is(23) && isDipv6){
	try{
        dipv6 = (Inet6Address)Inet6Address.getByName(ipfixFlow.getIPV6DstAddr());
	}catch(Exception ex) {
	dipv6 = null;
	}
	flow.add("DIPV6", dipv6);
	}

	Inet4Address nxip = NbaUtil.toInet4Address(ipfixFlow.getNexthop());
	if(is(24)){
	flow.add("NXIP", nxip);
	}
	Inet4Address rip = NbaUtil.toInet4Address(ipfixFlow.getRouterIPLong());
	if(is(25)){
	flow.add("RIP", rip);
	}

	if(is(27)){
	flow.add("SMSK", new Byte((byte)(int)ipfixFlow.getSrcMask()));
	}
	if(is(28)){
	flow.add("DMSK", new Byte((byte)(int)ipfixFlow.getDstMask()));
	}

	if(is(33))
	{
	flow.add("SNET",NbaUtil.toInet4Address(NbaUtil.getNetIp(ipfixFlow.getSrcAddrlong(), (byte)(int)ipfixFlow.getSrcMask())));
	}
	if(is(34))
	{
	flow.add("DNET",NbaUtil.toInet4Address(NbaUtil.getNetIp(ipfixFlow.getDstAddrlong(), (byte)(int)ipfixFlow.getDstMask())));
	}

	// Both IPv4 lookups always run because the reduced slots feed several later attributes; the
	// IPv6 lookups run only when that side is IPv6.
	Integer[] sipctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVED,new Long(ipfixFlow.getSrcAddrlong()));
	Integer[] dipctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVED,new Long(ipfixFlow.getDstAddrlong()));
	Integer[] sipv6ctgys = null;	

	if (isSipv6){
	sipv6ctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVEDIPV6,NbaUtil.getBigInt(ipfixFlow.getIPV6SrcAddr()));
	}

	Integer[] dipv6ctgys = null;
	if (isDipv6){
	dipv6ctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVEDIPV6,NbaUtil.getBigInt(ipfixFlow.getIPV6DstAddr()));
	}

	// slot 0: auth (-2), slot 1: preferred (-1), slot 2: highest other category
	Integer[] resSipCtgys =  new Integer[3];
	Integer[] resDipCtgys =  new Integer[3];

	// Reduction example: categories {-1, 3, 7} give slot 0 null, slot 1 -1 and slot 2 7, the
	// highest category other than -2 and -1.
	if ( sipctgys != null )
	{
	for ( int i=0; i < sipctgys.length ; i++ )
	{
	if ( sipctgys[i] == -2 ) 
	resSipCtgys[0] = sipctgys[i];
	else if ( sipctgys[i] == -1 ) 
	resSipCtgys[1] = sipctgys[i];
	else if ( resSipCtgys[2] == null || resSipCtgys[2] < sipctgys[i] ) 
	resSipCtgys[2] = sipctgys[i];
	}
	}

	if ( dipctgys != null )
	{
	for ( int i=0; i < dipctgys.length ; i++ )
	{
	if ( dipctgys[i] == -2 ) 
	resDipCtgys[0] = dipctgys[i];
	else if ( dipctgys[i] == -1 ) 
	resDipCtgys[1] = dipctgys[i];
	else if ( resDipCtgys[2] == null || resDipCtgys[2] < dipctgys[i] ) 
	resDipCtgys[2] = dipctgys[i];
	}
	}

	Integer[] resSipv6Ctgys =  new Integer[3];
	Integer[] resDipv6Ctgys =  new Integer[3];


	if ( sipv6ctgys != null )
	{
	for ( int i=0; i < sipv6ctgys.length ; i++ )
	{
	if ( sipv6ctgys[i] == -2 ) 
	resSipv6Ctgys[0] = sipv6ctgys[i];
	else if ( sipv6ctgys[i] == -1 ) 
	resSipv6Ctgys[1] = sipv6ctgys[i];
	else if ( resSipv6Ctgys[2] == null || resSipv6Ctgys[2] < sipv6ctgys[i] ) 
	resSipv6Ctgys[2] = sipv6ctgys[i];
	}
	}

	if ( dipv6ctgys != null )
	{
	for ( int i=0; i < dipv6ctgys.length ; i++ )
	{
	if ( dipv6ctgys[i] == -2 ) 
	resDipv6Ctgys[0] = dipv6ctgys[i];
	else if ( dipv6ctgys[i] == -1 ) 
	resDipv6Ctgys[1] = dipv6ctgys[i];
	else if ( resDipv6Ctgys[2] == null || resDipv6Ctgys[2] < dipv6ctgys[i] ) 
	resDipv6Ctgys[2] = dipv6ctgys[i];
	}
	}

	// flowauth becomes 1 if either the source or the destination carries -2, but only for sides
	// whose own attribute is emitted.
	byte flowauth = 0;
	if(is(43)){
	if ( resSipCtgys[0] != null && resSipCtgys[0] == -2 ) 
	{
	flow.add("SRCAUTH", new Byte((byte)1));
	flowauth = 1;
	}
	else
	flow.add("SRCAUTH", new Byte((byte)0));
	}
	if(is(44)){
	if ( resDipCtgys[0] != null && resDipCtgys[0] == -2 ) 
	{
	flow.add("DSTAUTH", new Byte((byte)1));
	flowauth = 1;
	}
	else
	flow.add("DSTAUTH", new Byte((byte)0));
	}
	if(is(45)){
	flow.add("FLOWAUTH", new Byte(flowauth));
	}

	byte flowauthv6 = 0;
	if(is(46)){
	if ( resSipv6Ctgys[0] != null && resSipv6Ctgys[0] == -2 ) 
	{
	flow.add("SRCAUTHV6", new Byte((byte)1));
	flowauthv6 = 1;
	}
	else
	flow.add("SRCAUTHV6", new Byte((byte)0));
	}
	if(is(47)){
	if ( resDipv6Ctgys[0] != null && resDipv6Ctgys[0] == -2 ) 
	{
	flow.add("DSTAUTHV6", new Byte((byte)1));
	flowauthv6 = 1;
	}
	else
	flow.add("DSTAUTHV6", new Byte((byte)0));
	}
	if(is(48)){
	flow.add("FLOWAUTHV6", new Byte(flowauthv6));
	}

	byte flowpref = 0;
	if(is(49)){
	if ( resSipCtgys[1] != null && resSipCtgys[1] == -1 ) 
	{
	flow.add("SRCPREF", new Byte((byte)1));
	flowpref = 1;
	}
	else
	flow.add("SRCPREF", new Byte((byte)0));
	}
	if(is(50)){
	if ( resDipCtgys[1] != null && resDipCtgys[1] == -1 ) 
	{
	flow.add("DSTPREF", new Byte((byte)1));
	flowpref = 1;
	}
	else
	flow.add("DSTPREF", new Byte((byte)0));
	}
	if(is(51)){
	flow.add("FLOWPREF", new Byte(flowpref));
	}

	byte flowprefv6 = 0;
	if(is(52)){
	if ( resSipv6Ctgys[1] != null && resSipv6Ctgys[1] == -1 ) 
	{
	flow.add("SRCPREFV6", new Byte((byte)1));
	flowprefv6 = 1;
	}
	else
	flow.add("SRCPREFV6", new Byte((byte)0));
	}
	if(is(53)){
	if ( resDipv6Ctgys[1] != null && resDipv6Ctgys[1] == -1 ) 
	{
	flow.add("DSTPREFV6", new Byte((byte)1));
	flowprefv6 = 1;
	}
	else
	flow.add("DSTPREFV6", new Byte((byte)0));
	}
	if(is(54)){
	flow.add("FLOWPREFV6", new Byte(flowprefv6));
	}

	if(is(55)){
	byte smask = (byte)(int)ipfixFlow.getSrcMask();
        boolean isbroadcast = false;
	// The all-ones address 4294967295 always counts as broadcast; masks of 31 or more skip the
	// helper and give false, as does the all-zero address check below.
	isbroadcast = ( ipfixFlow.getSrcAddrlong() == 4294967295L ) ? true : ( ( smask >= 31 ) ? false :  NbaUtil.isBroadcast(ipfixFlow.getSrcAddrlong(),smask));

	boolean isnetwork = false;
	isnetwork = ( ipfixFlow.getSrcAddrlong() == 0 ) ? true : ( ( smask >= 31 ) ? false : (NbaUtil.isNet(ipfixFlow.getSrcAddrlong(),smask)));

	// Order matters: category 5 wins over broadcast, and broadcast wins over network; an address
	// matching none of these gets 1.
	if ( resSipCtgys[2] != null && resSipCtgys[2] == 5  )
	{
	flow.add("SRCCAST", new Byte((byte)2));
	}
	else if ( isbroadcast )
	{
	flow.add("SRCCAST", new Byte((byte)3));
	}
	else if ( isnetwork )
	{
	flow.add("SRCCAST", new Byte((byte)4));
	}
	else
	flow.add("SRCCAST", new Byte((byte)1));
	}

	if(is(56)){
	byte dmask = (byte)(int)ipfixFlow.getDstMask();
	boolean isbroadcast = false;
	// Same classification as the source side, using the destination address, mask and categories.
	isbroadcast = ( ipfixFlow.getDstAddrlong() == 4294967295L ) ? true : ( ( dmask >= 31 ) ? false : NbaUtil.isBroadcast(ipfixFlow.getDstAddrlong(),dmask));

        boolean isnetwork = false;
        isnetwork = ( ipfixFlow.getDstAddrlong() == 0 ) ? true : ( (dmask >= 31 ) ? false : (NbaUtil.isNet(ipfixFlow.getDstAddrlong(),  dmask)));

	if ( resDipCtgys[2] != null && resDipCtgys[2] == 5  )
	{
	flow.add("DSTCAST", new Byte((byte)2));
	}
	else if ( isbroadcast )
	{
	flow.add("DSTCAST", new Byte((byte)3));
	}
	else if ( isnetwork )
	{
	flow.add("DSTCAST", new Byte((byte)4));
	}
	else
	flow.add("DSTCAST", new Byte((byte)1));


	}

	if(is(57) && isSipv6){
	BigInteger sipV6 = NbaUtil.getBigInt(ipfixFlow.getIPV6SrcAddr()); 
        byte smask = (byte)(int)ipfixFlow.getSrcMask();
	boolean isbroadcast = false;
	// The source mask is reused for IPv6; the 127 bound means the byte cast is only passed to the
	// helpers for masks 0 to 126, which fit in a byte.
	isbroadcast = ( sipV6 != null && sipV6.equals(NbaUtil.MAXIPV6) ) ? true : ( ( (int)ipfixFlow.getSrcMask() >= 127) ? false : NbaUtil.isBroadcast(sipV6, smask));

	boolean isnetwork = false;
	isnetwork = ( sipV6 != null && sipV6.equals(NbaUtil.MINIPV6)) ? true : ( ( (int)ipfixFlow.getSrcMask() >= 127) ? false : NbaUtil.isNet(sipV6, smask));
	
	if ( resSipv6Ctgys[2] != null && resSipv6Ctgys[2] == 5  )
	{
	flow.add("SRCCASTV6", new Byte((byte)2));
	}
	else if ( isbroadcast )
	{
	flow.add("SRCCASTV6", new Byte((byte)3));
	}
	else if ( isnetwork )
	{
	flow.add("SRCCASTV6", new Byte((byte)4));
	}
	else
	flow.add("SRCCASTV6", new Byte((byte)1));
	}

	if(is(58) && isDipv6 ){
	BigInteger dipV6 = NbaUtil.getBigInt(ipfixFlow.getIPV6DstAddr()); 
	byte dmask = (byte)(int)ipfixFlow.getDstMask();
	boolean isbroadcast = false;
	isbroadcast = ( dipV6 != null && dipV6.equals(NbaUtil.MAXIPV6) ) ? true : ( ( (int)ipfixFlow.getDstMask() >= 127) ? false : NbaUtil.isBroadcast(dipV6, dmask));

	boolean isnetwork = false;
	isnetwork = ( dipV6 != null && dipV6.equals(NbaUtil.MINIPV6) ) ? true : ( ( (int)ipfixFlow.getDstMask() >= 127) ? false : NbaUtil.isNet(dipV6, dmask));
	// Category 5 again takes precedence over the broadcast and network results for the IPv6
	// destination.
	if ( resDipv6Ctgys[2] != null && resDipv6Ctgys[2] == 5  )
	{
	flow.add("DSTCASTV6", new Byte((byte)2));
	}
	else if ( isbroadcast )
	{
	flow.add("DSTCASTV6", new Byte((byte)3));
	}
	else if ( isnetwork )
	{
	flow.add("DSTCASTV6", new Byte((byte)4));
	}
	else
	flow.add("DSTCASTV6", new Byte((byte)1));
	}

	byte flowzone[] = new byte[2];
	if(is(59)){
	if ( resSipCtgys[2] != null )
	{
	flow.add("SRCZONE", new Byte(resSipCtgys[2].byteValue()));
	flowzone[0] = resSipCtgys[2].byteValue();
	}
	}
	if(is(60)){
	if ( resDipCtgys[2] != null )
	{
	flow.add("DSTZONE", new Byte(resDipCtgys[2].byteValue()));
	flowzone[1] = resDipCtgys[2].byteValue();
	}
	}
	if(is(61)){
	// The two zone bytes are read as a big-endian signed number: source zone 3 and destination
	// zone 7 give 0x0307, which is 775; a missing zone leaves its byte 0.
	BigInteger b = new BigInteger(flowzone);
	flow.add("FLOWZONE", new Short(b.shortValue()));
	}

	byte flowzonev6[] = new byte[2];
	if(is(62)){
	if ( resSipv6Ctgys[2] != null )
	{
	flow.add("SRCZONEV6", new Byte(resSipv6Ctgys[2].byteValue()));
	flowzonev6[0] = resSipv6Ctgys[2].byteValue();
	}
	}
	if(is(63)){
	if ( resDipv6Ctgys[2] != null )
	{
	flow.add("DSTZONEV6", new Byte(resDipv6Ctgys[2].byteValue()));
	flowzonev6[1] = resDipv6Ctgys[2].byteValue();
	}
	}
	if(is(64)){
	// Same packing for the IPv6 zones: source zone 2 and destination zone 0 give 0x0200, which is
	// 512.
	BigInteger b = new BigInteger(flowzonev6);
	flow.add("FLOWZONEV6", new Short(b.shortValue()));
	}

	if(is(65)){
	// LAND is 1 when the source and destination addresses are equal by equals, otherwise 0.
	if (ipfixFlow.getSrcAddr().equals(ipfixFlow.getDstAddr()))
	{
	flow.add("LAND", new Integer(1));
	}
	else
	{
	flow.add("LAND", new Integer(0));

	}
	}

	if(is(66)){
	// LANDV6 is added only when both IPv6 addresses were parsed; otherwise the attribute is absent
	// rather than 0.
	if ( isSipv6 && isDipv6 && sipv6 != null && dipv6 != null  )
	{
	if(sipv6.equals(dipv6))
	{
	flow.add("LANDV6", new Integer(1));
	}
	else
	{
	flow.add("LANDV6", new Integer(0));
	}
	}
	}

	// Every accepted flow yields exactly one record.
	return new Flow[] { flow };
	}

	public Record translate(Object rawdata, NbaSession session, Record record) 
	{
	return null;
	}

}
