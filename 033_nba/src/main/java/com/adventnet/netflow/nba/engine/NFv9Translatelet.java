/*
 * Converts a NetFlow v9 flow object into a Flow record of named fields for the analysis engine.
 * The main translate call first validates the flow and puts its start and end times in order. It
 * then copies counters, ports, interfaces and IPv4/IPv6 addresses. From reserved IP category
 * lookups it derives authorization, preference, cast type, zone and same-address flags. Each field
 * is gated by is(index) against the flags table, and the category and stream ids are looked up
 * once in their catalogs and cached in fields. The second translate overload fills a
 * caller-supplied record with a smaller set of fields, so one Flow object can be reused across
 * calls.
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
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.sql.Timestamp;

public class NFv9Translatelet implements Translatelet {
    /**
     * Format whose name selects the stream id in getStream; it has to be set before the first
     * translate, because the id is cached once it has been found.
     */
    private Format fmt = null;

    // A zero entry enables the field at that index; indexes past the end are always enabled.
    private int[] flags = new int[55];

    /**
     * Flow data-category id, looked up by getCtgy on first use and reused afterwards.
     */
    private Integer ctgy = null;

    /**
     * Stream id for the record key, resolved from the format name and cached only once it is
     * non-null.
     */
    private Integer stmid = null;

    public NFv9Translatelet() {
    }

    public Format getFormat() {
        return fmt;
    }

    public void setFormat(Format fmt) {
        this.fmt = fmt;
    }

    /**
     * instanceof already yields false for null, so this accepts exactly V9_Flow instances; both
     * translate overloads return null for anything else.
     */
    public boolean isInput(Object rawdata) {
        return rawdata != null && rawdata instanceof V9_Flow;
    }

    /**
     * With the table sized 55, indexes 55 and up land in the catch and count as enabled, so the
     * cast, zone and land fields are produced on every call.
     */
    private boolean is(int index) {
        try {
            return flags[index] == 0;
        }
        catch (Exception ex) {
            return true;
        }
    }

    private void set(int[] flags) {
    }

    /**
     * Caches the catalog result only when it is non-null; a null result is looked up again on the
     * next call.
     */
    private Integer getCtgy() {
        if (ctgy != null) {
            return ctgy;
        }
        ctgy = DataCtgyCatalog.getInstance().getId("Flow");
        return ctgy;
    }

    /**
     * With no format set, returns null without caching, so a later setFormat still takes effect;
     * once an id is cached, changing the format no longer changes it.
     */
    private Integer getStream() {
        if (stmid != null) {
            return stmid;
        }
        stmid = getFormat() == null ? null : StreamCatalog.getInstance().getId(
                getFormat().getName());
        return stmid;
    }

    /**
     * Produces one Flow per accepted V9_Flow, or null when the input is not a V9_Flow or fails
     * validation. Each block checks its own flag index, so disabling one index drops only that
     * field, except the FLOW* summaries, which read values that are set only inside the per-side
     * blocks.
     */
    @Override
    public Flow[] translate(Object rawdata, NbaSession session) {
        if (!isInput(rawdata)) {
            return null;
        }
        V9_Flow v9flow = (V9_Flow) rawdata;

        // Drops flows with no bytes, a negative packet count or a negative IPv4 address value, and
        // counts them in Translator.flowsdropped; a zero packet count is still accepted.
        if (v9flow.getDOctets() <= 0 || v9flow.getDPkts() < 0
				|| v9flow.getSrcAddrlong() < 0 || v9flow.getDstAddrlong() < 0) {

        Translator.flowsdropped++;
            return null;
	    }
        // Copies the flow start and end into Timestamps; they may arrive reversed and are put in
        // order below.
        Timestamp fon = new Timestamp(v9flow.getActualFlowStartTime().getTime());
        Timestamp lon = new Timestamp(v9flow.getActualFlowEndTime().getTime());
        Flow flow = new Flow();
        flow.setCtgy(getCtgy());
        flow.setRecordKey(new RecordKey(getStream()));
        FlowSequence flowseq = new FlowSequence();
        // The sequence start is the earlier of the two times, the same instant later stored as
        // FIRSTON.
        flowseq.setFirstOn(Math.min(fon.getTime(), lon.getTime()));
        flowseq.setSeqNo(Translator.getInstance().getOutputs(-1));
        flow.setSeqNo(flowseq);

        if (is(1)) {
            flow.add("BOOTON", new Timestamp(v9flow.getBootTime()));
        }

        // When the start is after the end, the two are swapped and counted in timeswappedflows, so
        // SPAN is never negative: start 1000 ms and end 400 ms give FIRSTON 400, LASTON 1000 and
        // SPAN 600.
        int c = fon.compareTo(lon);
        Timestamp firston = (c > 0) ? lon : fon, laston = (c > 0) ? fon : lon;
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
            flow.add("SPAN", laston.getTime() - firston.getTime());
        }

        if (is(5)) {
            flow.add("OCTETS", v9flow.getDOctets());
        }
        if (is(6)) {
            flow.add("PACKETS", v9flow.getDPkts());
        }
        if (is(7)) {
            // Skipped when the packet count is zero so the division never sees a zero divisor;
            // 1500 octets over 4 packets gives 375.
            if (v9flow.getDPkts() > 0) {
                flow.add("BYTEPERPACKET", v9flow.getDOctets() / v9flow.getDPkts());
            }
        }
        Long proto = v9flow.getProto();
        if (is(8)) {
            flow.add("PROTOCOL", new Short(proto.shortValue()));
        }
        if (is(11)) {
            flow.add("TCPFLAGS", new Byte(v9flow.getTCPFlags().byteValue()));
        }
        if (is(12)) {
            // The casts through long to short or int keep only the low 16 or 32 bits, so a getter
            // value beyond the target range wraps instead of failing.
            flow.add("TOS", Short.valueOf((short)(long) v9flow.getTOS()));
        }
        if (is(13)) {
            flow.add("APP", Integer.valueOf(v9flow.getFlowAppID()));
        }
        if (is(14)) {
            flow.add("SPORT", Integer.valueOf((int)(long) v9flow.getSrcPort()));
        }
        if (is(15)) {
            flow.add("DPORT", Integer.valueOf((int)(long) v9flow.getDstPort()));
        }

        if (is(16)) {
            flow.add("IINTF", Integer.valueOf((int)(long) v9flow.getInIf()));
        }
        if (is(17)) {
            flow.add("OINTF", Integer.valueOf((int)(long) v9flow.getOutIf()));
        }

        // Source and destination address values were checked to be non-negative above before they
        // are converted here.
        Inet4Address sip = NbaUtil.toInet4Address(v9flow.getSrcAddrlong());
        if (is(20)) {
            flow.add("SIP", sip);
        }

        Inet4Address dip = NbaUtil.toInet4Address(v9flow.getDstAddrlong());
        if (is(21)) {
            flow.add("DIP", dip);
        }

        boolean isSipv6 = v9flow.isSrcIPV6();
        Inet6Address sipv6 = null;
        // The IPv6 string is parsed only when the flow marks its source as IPv6. A parse failure
        // stores a null SIPV6 instead of dropping the flow, and that null later suppresses LANDV6.
        if (is(22) && isSipv6) {
            try {
                sipv6 = (Inet6Address) Inet6Address.getByName(v9flow.getIPV6SrcAddr());
            }
            catch (Exception ex) {
                sipv6 = null;
            }
            flow.add("SIPV6", sipv6);
        }
        boolean isDipv6 = v9flow.isDstIPV6();
        Inet6Address dipv6 = null;
        if (is(23) && isDipv6) {
            try {
                dipv6 = (Inet6Address) Inet6Address.getByName(v9flow.getIPV6DstAddr());
            }
            catch (Exception ex) {
                dipv6 = null;
            }
            flow.add("DIPV6", dipv6);
        }

        Inet4Address nxip = NbaUtil.toInet4Address(v9flow.getNextHopLong());
        if (is(24)) {
            flow.add("NXIP", nxip);
        }
        Inet4Address rip = NbaUtil.toInet4Address(v9flow.getRouterIPLong());
        if (is(25)) {
            flow.add("RIP", rip);
        }
        if (is(27)) {
            flow.add("SMSK", new Byte((byte)(int) v9flow.getSrcMask()));
        }
        if (is(28)) {
            flow.add("DMSK", new Byte((byte)(int) v9flow.getDstMask()));
        }

        if (is(33)) {
            flow.add("SNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(v9flow
                    .getSrcAddrlong(), (byte)(int) v9flow.getSrcMask())));
        }
        if (is(34)) {
            flow.add("DNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(v9flow
                    .getDstAddrlong(), (byte)(int) v9flow.getDstMask())));
        }

        // Both IPv4 addresses are looked up in the reserved category table whatever the IPv6 flags
        // say, while each IPv6 lookup runs only for a side marked IPv6 and otherwise stays null.
        Integer[] sipctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVED,
                new Long(v9flow.getSrcAddrlong()));
        Integer[] dipctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVED,
                new Long(v9flow.getDstAddrlong()));

        Integer[] sipv6ctgys = null;
        if (isSipv6) {
            sipv6ctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVEDIPV6,
                    NbaUtil.getBigInt(v9flow.getIPV6SrcAddr()));
        }
        Integer[] dipv6ctgys = null;
        if (isDipv6) {
            dipv6ctgys = IpCtgyCatalog.getInstance().lookup(IpCtgyCatalog.RESERVEDIPV6,
                    NbaUtil.getBigInt(v9flow.getIPV6DstAddr()));
        }
        // Slot 0 holds the authorized marker (-2), slot 1 the preferred marker (-1),
        // slot 2 the highest remaining category.
        Integer[] resSipCtgys = new Integer[3];
        Integer[] resDipCtgys = new Integer[3];
        // Reduces the lookup result in one pass: categories {3, -1, 7} leave slot 0 null, put -1
        // in slot 1 and 7 in slot 2. A repeated -2 or -1 just overwrites its slot, and a null
        // result leaves all three slots null.
        if (sipctgys != null) {
            for (int i = 0; i < sipctgys.length; i++) {
                if (sipctgys[i].intValue() == -2) {
                    resSipCtgys[0] = sipctgys[i];
                }
                else if (sipctgys[i].intValue() == -1) {
                    resSipCtgys[1] = sipctgys[i];
                }
                else if (resSipCtgys[2] == null
                        || resSipCtgys[2].intValue() < sipctgys[i].intValue()) {
                    resSipCtgys[2] = sipctgys[i];
                }
            }
        }
        if (dipctgys != null) {
            for (int i = 0; i < dipctgys.length; i++) {
                if (dipctgys[i].intValue() == -2) {
                    resDipCtgys[0] = dipctgys[i];
                }
                else if (dipctgys[i].intValue() == -1) {
                    resDipCtgys[1] = dipctgys[i];
                }
                else if (resDipCtgys[2] == null
                        || resDipCtgys[2].intValue() < dipctgys[i].intValue()) {
                    resDipCtgys[2] = dipctgys[i];
                }
            }
        }
        // The IPv6 results are reduced the same way into their own three-slot arrays, which stay
        // all null for a side not marked IPv6.
        Integer[] resSipv6Ctgys = new Integer[3];
        Integer[] resDipv6Ctgys = new Integer[3];
        if (sipv6ctgys != null) {
            for (int i = 0; i < sipv6ctgys.length; i++) {
                if (sipv6ctgys[i].intValue() == -2) {
                    resSipv6Ctgys[0] = sipv6ctgys[i];
                }
                else if (sipv6ctgys[i].intValue() == -1) {
                    resSipv6Ctgys[1] = sipv6ctgys[i];
                }
                else if (resSipv6Ctgys[2] == null
                        || resSipv6Ctgys[2].intValue() < sipv6ctgys[i].intValue()) {
                    resSipv6Ctgys[2] = sipv6ctgys[i];
                }
            }
        }
        if (dipv6ctgys != null) {
            for (int i = 0; i < dipv6ctgys.length; i++) {
                if (dipv6ctgys[i].intValue() == -2) {
                    resDipv6Ctgys[0] = dipv6ctgys[i];
                }
                else if (dipv6ctgys[i].intValue() == -1) {
                    resDipv6Ctgys[1] = dipv6ctgys[i];
                }
                else if (resDipv6Ctgys[2] == null
                        || resDipv6Ctgys[2].intValue() < dipv6ctgys[i].intValue()) {
                    resDipv6Ctgys[2] = dipv6ctgys[i];
                }
            }
        }
        // FLOWAUTH is 1 when either side carries the -2 marker, but flowauth is set only inside
        // the SRCAUTH and DSTAUTH blocks, so those two flags must stay enabled for FLOWAUTH to
        // reflect both sides.
        byte flowauth = 0;
        if (is(43)) {
            if (resSipCtgys[0] != null && resSipCtgys[0].intValue() == -2) {
                flow.add("SRCAUTH", new Byte((byte) 1));
                flowauth = 1;
            }
            else {
                flow.add("SRCAUTH", new Byte((byte) 0));
            }
        }
        if (is(44)) {
            if (resDipCtgys[0] != null && resDipCtgys[0].intValue() == -2) {
                flow.add("DSTAUTH", new Byte((byte) 1));
                flowauth = 1;
            }
            else {
                flow.add("DSTAUTH", new Byte((byte) 0));
            }
        }
        if (is(45)) {
            flow.add("FLOWAUTH", new Byte(flowauth));
        }
        // The IPv6 authorization flags follow the same rule over the IPv6 category slots, and
        // FLOWAUTHV6 is 1 when either IPv6 side is authorized.
        byte flowauthv6 = 0;
        if (is(46)) {
            if (resSipv6Ctgys[0] != null
                    && resSipv6Ctgys[0].intValue() == -2) {
                flow.add("SRCAUTHV6", new Byte((byte) 1));
                flowauthv6 = 1;
            }
            else {
                flow.add("SRCAUTHV6", new Byte((byte) 0));
            }
        }
        if (is(47)) {
            if (resDipv6Ctgys[0] != null
                    && resDipv6Ctgys[0].intValue() == -2) {
                flow.add("DSTAUTHV6", new Byte((byte) 1));
                flowauthv6 = 1;
            }
            else {
                flow.add("DSTAUTHV6", new Byte((byte) 0));
            }
        }
        if (is(48)) {
            flow.add("FLOWAUTHV6", new Byte(flowauthv6));
        }
        // Preference flags mirror the authorization ones but test the -1 marker in slot 1;
        // FLOWPREF is 1 when either side is preferred.
        byte flowpref = 0;
        if (is(49)) {
            if (resSipCtgys[1] != null
                    && resSipCtgys[1].intValue() == -1) {
                flow.add("SRCPREF", new Byte((byte) 1));
                flowpref = 1;
            }
            else {
                flow.add("SRCPREF", new Byte((byte) 0));
            }
        }
        if (is(50)) {
            if (resDipCtgys[1] != null
                    && resDipCtgys[1].intValue() == -1) {
                flow.add("DSTPREF", new Byte((byte) 1));
                flowpref = 1;
            }
            else {
                flow.add("DSTPREF", new Byte((byte) 0));
            }
        }
        if (is(51)) {
            flow.add("FLOWPREF", new Byte(flowpref));
        }
        byte flowprefv6 = 0;
        if (is(52)) {
            if (resSipv6Ctgys[1] != null
                    && resSipv6Ctgys[1].intValue() == -1) {
                flow.add("SRCPREFV6", new Byte((byte) 1));
                flowprefv6 = 1;
            }
            else {
                flow.add("SRCPREFV6", new Byte((byte) 0));
            }
        }
        if (is(53)) {
            if (resDipv6Ctgys[1] != null
                    && resDipv6Ctgys[1].intValue() == -1) {
                flow.add("DSTPREFV6", new Byte((byte) 1));
                flowprefv6 = 1;
            }
            else {
                flow.add("DSTPREFV6", new Byte((byte) 0));
            }
        }
        if (is(54)) {
            flow.add("FLOWPREFV6", new Byte(flowprefv6));
        }
        // Cast type: 1 unicast, 2 multicast, 3 broadcast, 4 network address.
        if (is(55)) {
            byte smask = (byte)(int) v9flow.getSrcMask();
            boolean isbroadcast = false;
            isbroadcast = (v9flow.getSrcAddrlong() == 4294967295L) ? true
                    : ((smask < 31) ? NbaUtil.isBroadcast(v9flow.getSrcAddrlong(), smask)
                            : false);
            boolean isnetwork = false;
            isnetwork = (v9flow.getSrcAddrlong() == 0) ? true : ((smask < 31) ? NbaUtil
                    .isNet(v9flow.getSrcAddrlong(), smask) : false);

            if (resSipCtgys[2] != null
                    && resSipCtgys[2].intValue() == 5) {
                flow.add("SRCCAST", new Byte((byte) 2));
            }
            else if (isbroadcast) {
                flow.add("SRCCAST", new Byte((byte) 3));
            }
            else if (isnetwork) {
                flow.add("SRCCAST", new Byte((byte) 4));
            }
            else {
                flow.add("SRCCAST", new Byte((byte) 1));
            }
        }
        if (is(56)) {
            // The destination cast type uses the same precedence with the destination mask and
            // categories.
            byte dmask = (byte)(int) v9flow.getDstMask();
            boolean isbroadcast = false;
            isbroadcast = (v9flow.getDstAddrlong() == 4294967295L) ? true
                    : ((dmask < 31) ? NbaUtil.isBroadcast(v9flow.getDstAddrlong(), dmask)
                            : false);
            boolean isnetwork = false;
            isnetwork = (v9flow.getDstAddrlong() == 0) ? true : ((dmask < 31) ? NbaUtil
                    .isNet(v9flow.getDstAddrlong(), dmask) : false);

            if (resDipCtgys[2] != null
                    && resDipCtgys[2].intValue() == 5) {
                flow.add("DSTCAST", new Byte((byte) 2));
            }
            else if (isbroadcast) {
                flow.add("DSTCAST", new Byte((byte) 3));
            }
            else if (isnetwork) {
                flow.add("DSTCAST", new Byte((byte) 4));
            }
            else {
                flow.add("DSTCAST", new Byte((byte) 1));
            }
        }
        // Runs only for IPv6 sources. MAXIPV6 and MINIPV6 take the roles of the all-ones and zero
        // addresses, the mask test applies below 127 bits, and the mask comes from the same
        // getSrcMask getter as in the IPv4 case.
        if (is(57) && isSipv6) {
            BigInteger sipV6 = NbaUtil.getBigInt(v9flow.getIPV6SrcAddr());
            byte smask = (byte)(int) v9flow.getSrcMask();
            boolean isbroadcast = false;
            isbroadcast = sipV6 != null && sipV6.equals(NbaUtil.MAXIPV6) ? true
                    : (((int) v9flow.getSrcMask() < 127) ? NbaUtil.isBroadcast(sipV6, smask) : false);
            boolean isnetwork = false;
            isnetwork = sipV6 != null && sipV6.equals(NbaUtil.MINIPV6) ? true
                    : (((int) v9flow.getSrcMask() < 127) ? NbaUtil.isNet(sipV6, smask) : false);

            if (resSipv6Ctgys[2] != null
                    && resSipv6Ctgys[2].intValue() == 5) {
                flow.add("SRCCASTV6", new Byte((byte) 2));
            }
            else if (isbroadcast) {
                flow.add("SRCCASTV6", new Byte((byte) 3));
            }
            else if (isnetwork) {
                flow.add("SRCCASTV6", new Byte((byte) 4));
            }
            else {
                flow.add("SRCCASTV6", new Byte((byte) 1));
            }
        }
        // The destination IPv6 cast type repeats the source logic and is added only when the
        // destination is marked IPv6.
        if (is(58) && isDipv6) {
            BigInteger dipV6 = NbaUtil.getBigInt(v9flow.getIPV6DstAddr());
            byte dmask = (byte)(int) v9flow.getDstMask();
            boolean isbroadcast = false;
            isbroadcast = dipV6 != null && dipV6.equals(NbaUtil.MAXIPV6) ? true
                    : (((int) v9flow.getDstMask() < 127) ? NbaUtil.isBroadcast(dipV6, dmask) : false);
            boolean isnetwork = false;
            isnetwork = dipV6 != null && dipV6.equals(NbaUtil.MINIPV6) ? true
                    : (((int) v9flow.getDstMask() < 127) ? NbaUtil.isNet(dipV6, dmask) : false);

            if (resDipv6Ctgys[2] != null
                    && resDipv6Ctgys[2].intValue() == 5) {
                flow.add("DSTCASTV6", new Byte((byte) 2));
            }
            else if (isbroadcast) {
                flow.add("DSTCASTV6", new Byte((byte) 3));
            }
            else if (isnetwork) {
                flow.add("DSTCASTV6", new Byte((byte) 4));
            }
            else {
                flow.add("DSTCASTV6", new Byte((byte) 1));
            }
        }
        // Packs the source zone into the high byte and the destination zone into the low byte:
        // zones 3 and 7 give bytes {3, 7} and FLOWZONE 3*256+7 = 775. A side with no category
        // stays 0, so zones 0 and 7 give 7.
        byte[] flowzone = new byte[2];
        if (is(59) && resSipCtgys[2] != null) {
            flow.add("SRCZONE", new Byte(resSipCtgys[2].byteValue()));
            flowzone[0] = resSipCtgys[2].byteValue();
        }
        if (is(60) && resDipCtgys[2] != null) {
            flow.add("DSTZONE", new Byte(resDipCtgys[2].byteValue()));
            flowzone[1] = resDipCtgys[2].byteValue();
        }
        if (is(61)) {
            // BigInteger reads the array as big-endian two's complement, so a source zone of 128
            // or more makes the value negative; shortValue still keeps the same 16 bits.
            BigInteger b = new BigInteger(flowzone);
            flow.add("FLOWZONE", new Short(b.shortValue()));
        }
        // The IPv6 zones are packed into a second two-byte value the same way.
        byte[] flowzonev6 = new byte[2];
        if (is(62) && resSipv6Ctgys[2] != null) {
            flow.add("SRCZONEV6", new Byte(resSipv6Ctgys[2].byteValue()));
            flowzonev6[0] = resSipv6Ctgys[2].byteValue();
        }
        if (is(63) && resDipv6Ctgys[2] != null) {
            flow.add("DSTZONEV6", new Byte(resDipv6Ctgys[2].byteValue()));
            flowzonev6[1] = resDipv6Ctgys[2].byteValue();
        }
        if (is(64)) {
            BigInteger b = new BigInteger(flowzonev6);
            flow.add("FLOWZONEV6", new Short(b.shortValue()));
        }

        if (is(65)) {
            // LAND is 1 when the source and destination getter values are equal under equals, and
            // 0 otherwise.
            if (v9flow.getSrcAddr().equals(v9flow.getDstAddr())) {
                flow.add("LAND", new Integer(1));
            }
            else {
                flow.add("LAND", new Integer(0));
            }
        }
        // LANDV6 is added only when both sides are IPv6 and both addresses parsed; otherwise the
        // field is absent, not 0.
        if (is(66) && isSipv6 && isDipv6 && sipv6 != null && dipv6 != null) {
            if (sipv6.equals(dipv6)) {
                flow.add("LANDV6", new Integer(1));
            }
            else {
                flow.add("LANDV6", new Integer(0));
            }
        }
        return new Flow[] { flow };
    }

    /**
     * Reuse variant: fills the given record, or a new Flow when it is null, and returns it. It
     * sets no category, record key, sequence or times, and adds just protocol, TOS, app, ports,
     * interfaces and IPv4 addresses. A non-null record must be a Flow, since it is cast without a
     * check.
     */
    public Record translate(Object rawdata, NbaSession session, Record record) {
        if (!isInput(rawdata)) {
            return null;
        }
        V9_Flow v9flow = (V9_Flow) rawdata;

        // Only the byte count is validated here; negative packet counts and addresses pass through
        // to the fields below.
        if (v9flow.getDOctets() <= 0) {
            Translator.flowsdropped++;
            return null;
        }
        // Clearing a reused record removes fields left from the previous flow, so it holds only
        // this flow's values.
        if (record == null) {
            record = new Flow();
        }
        else {
            ((Flow) record).clear();
        }
        Flow flow = (Flow) record;

        Long proto = v9flow.getProto();
        if (is(8)) {
            flow.add("PROTOCOL", Short.valueOf(proto.shortValue()));
        }
        if (is(12)) {
            flow.add("TOS", Short.valueOf((short)(long) v9flow.getTOS()));
        }
        if (is(13)) {
            flow.add("APP", Integer.valueOf(v9flow.getFlowAppID()));
        }
        if (is(14)) {
            flow.add("SPORT", Integer.valueOf((int)(long) v9flow.getSrcPort()));
        }
        if (is(15)) {
            flow.add("DPORT", Integer.valueOf((int)(long) v9flow.getDstPort()));
        }

        if (is(16)) {
            flow.add("IINTF", Integer.valueOf((int)(long) v9flow.getInIf()));
        }
        if (is(17)) {
            flow.add("OINTF", Integer.valueOf((int)(long) v9flow.getOutIf()));
        }

        Inet4Address sip = NbaUtil.toInet4Address(v9flow.getSrcAddrlong());
        if (is(20)) {
            flow.add("SIP", sip);
        }

        Inet4Address dip = NbaUtil.toInet4Address(v9flow.getDstAddrlong());
        if (is(21)) {
            flow.add("DIP", dip);
        }

        return record;
    }
}
