/*
 * Decodes one IPFIX export message from a router and routes its contents to storage, traffic
 * aggregates and alerting. processPacket reads the 16-byte header and walks the sets. Template and
 * options template sets go to the IPFIXTemplateCatalog singleton. Data sets go to parseDataSets,
 * which decodes records against the stored template for the router, source ID and set ID. Data
 * records are filtered, scaled by the sampling rate and built into flow objects; flowSpliting cuts
 * each into one-minute slices, and populateBuckets feeds every slice to interface, IP-group and AS
 * aggregates, raw writers, the NBA session and alerts. Option data records instead update the
 * sampler intervals, NBAR2 application tables, QoS maps and raw writers that later data records
 * rely on.
 */
package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translator;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.appflow.AppFlowWriter;
import com.adventnet.netflow.flow.packets.AbstractFlowPacket;
import com.adventnet.netflow.flow.packets.FNFTempCatalog;
import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.FlowString;
import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.FlowHolder;
import com.adventnet.netflow.flow.util.LinkTops;
import com.adventnet.netflow.flow.util.NBAR2App;
import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.flow.util.TRHandler;
import com.adventnet.netflow.ipgrp.IpGroupApi;
import com.adventnet.netflow.medianet.MediaNetWriter;
import com.adventnet.netflow.utils.DoneException;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * An instance handles one message: the four-argument constructor parses it completely, and sampRt
 * is overwritten by every data record it decodes.
 */
public class IPFIX_Packet extends AbstractFlowPacket {
    private String localeValue1 = NetFlowUtil.Localevalue;
    Locale localeVal = new Locale(localeValue1);
    /**
     * The bundle is loaded once per packet object and is only passed to setAppFlowRecord for
     * records carrying a nonzero APP_FLOW_ID.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeVal);

    /**
     * IPFIX message header length in bytes; the first set starts at this offset.
     */
    public static final int IPFIX_HEADER_SIZE = 16;
    private long uniqueId = -1L;
    /**
     * Starts at 1 and is reassigned for each data record from either the sampler table or the
     * per-interface rate map, then copied onto the flow with setSamplingRate.
     */
    int sampRt = 1;
    
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    Logger sysout = Logger.getLogger("systemprint");

    public IPFIX_Packet() {
    }

    /**
     * All parsing happens here; failures inside processPacket are logged there instead of being
     * thrown to the caller.
     */
    public IPFIX_Packet(String routerIP, byte[] buf, int len, TRHandler trHandler) throws DoneException {
        processPacket(routerIP, buf, len, trHandler);
    }

    /**
     * The method first processes the IPFIX packet header.
     * Then it walks through the sets in the packet: data sets are passed to parseDataSets,
     * template and option template sets are handed to the template catalog.
     */
    private void processPacket(String routerIP, byte[] buf, int len, TRHandler trHandler) throws DoneException {
        try {
            // process packet header
            long count = Util.to_number(buf, 2, 2);
            nfLogger.finest("count=" + count);
            // The header carries export time in seconds; multiplying by 1000 puts it in
            // milliseconds so it can be compared with System.currentTimeMillis().
            long pktExportTime = Util.to_number(buf, 4, 4) * 1000;
            // The sequence number is only used after all sets are parsed, when the router's packet
            // count is incremented.
            long seqNo = Util.to_number(buf, 8, 4);
            // The source ID at offset 12 is combined with the router IP and set ID to key
            // templates, so the same set ID from two sources uses different templates.
            long sourceID = Util.to_number(buf, 12, 4);

            // get the flow class-
            // use the current class if the ExportTime differs from the system time by more than 10 minutes
            // else use the actual class.
            long time = System.currentTimeMillis();
            NetFlowUtil nUtil = NetFlowUtil.getInstance();
            NetFlowWriter nfWriter = null; 
            
            AbstractIPFIX_Flow flowsInPacket = null;
            // 600000 ms is ten minutes. For example, if now is 1,000,000,000 ms and the export
            // time is 999,100,000 ms, the 900,000 ms gap selects IPFIX_Flow_Current and marks the
            // router as tainted. A gap of 300,000 ms selects IPFIX_Flow_Actual and clears the
            // mark.
            if (Math.abs(time - pktExportTime) > 600000) {
                flowsInPacket = new IPFIX_Flow_Current();
                 NetFlowWriter.setTainetedRouter(routerIP, Boolean.TRUE);
            } else {
                flowsInPacket = new IPFIX_Flow_Actual();
                    NetFlowWriter.setTainetedRouter(routerIP, Boolean.FALSE);
            }
            int p = IPFIX_HEADER_SIZE;
            int flowSetId,datasets,length;
            // Each pass advances p by the set length, which includes the 4-byte set header, so p
            // always lands on the next set header. The loop stops after count items, at the end of
            // the received bytes, or on a zero-length set.
            for (int i = 0; i < count && p < len; p += length, i += (datasets > 0) ? datasets : 1) {
                flowSetId = (int) Util.to_number(buf, p, 2);
                length = (int) Util.to_number(buf, p + 2, 2);
                nfLogger.finest("FlowSetId=" + flowSetId + " length :" + length);
                datasets = 0;
                // A zero length would leave p unchanged and repeat the same set forever, so
                // parsing stops here.
                if (length == 0) {
                    break;
                }
                // Set IDs above 255 are data sets in IPFIX. Their body starts after the 4-byte set
                // header, and the set ID selects the template.
                if (flowSetId > 255) {
                        datasets = parseDataSets(routerIP, sourceID, flowSetId, length, buf, p + 4, flowsInPacket, pktExportTime, time, trHandler, null, nUtil);
                }
                else if(flowSetId==2&&length!=0){
                        nfLogger.finest(" adding template");
                        datasets = IPFIXTemplateCatalog.getInstance().parseTemplateFlowSet(routerIP, sourceID, buf, p);
                } else if (flowSetId == 3) {
                    IPFIXTemplateCatalog.getInstance().parseOptionTemplate(routerIP, sourceID, buf, p);

                }

            }
            // Reached only when every set parsed without an exception; otherwise the packet is not
            // counted.
            nUtil.incrementPacketCount(routerIP, seqNo);
            
        } catch (Exception e) {
            // Any exception abandons the remaining sets of this message.
            nfLogger.severe("Exception while parsing IPFIX packets -"+e.getMessage());
            e.printStackTrace();
        }
    }
	
	/**
	 * Checks that a field of flen bytes at set offset j stays inside both the set length and the
	 * byte array. For example, j=20 and length=24 accept flen 4 but reject flen 5. A negative flen
	 * is rejected. Only the option record loop calls it.
	 */
	private static boolean fitsInSet(int j, int flen, int length, int bufloc, byte[] buff) {
        return flen >= 0 && j + flen <= length && bufloc + flen <= buff.length;
    }

	private String concat(String strlist[]) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < strlist.length; i++) {
            content.append(strlist[i]);
        }
        return content.toString();
    }

    /**
     * The parseDataSets method parse the actual dataset packetlets and fill data into the Flow object.
     */
    public int parseDataSets(String routerIP, long sourceID, int flowSetId, int length, byte[] buff, int bufloc,
            AbstractIPFIX_Flow flowsInPacket, long pktExpTime, long time, TRHandler trHandler,
            NetFlowWriter nfWriter, NetFlowUtil nUtil) {
        // Counts the data records decoded from this set and returns the count to processPacket to
        // advance its loop. Option sets and sets with no known template return 0.
        int datasets = 0; 
        IPFIXTemplateCatalog tmpCtlg = IPFIXTemplateCatalog.getInstance();
        Hashtable samplerIDMap = tmpCtlg.getSamplerTable(); 
        // The key combines router IP, source ID and set ID, the same scheme used when templates
        // are stored.
        String templateID = IPFIXTemplateCatalog.getTemplateID(routerIP, sourceID, flowSetId);
        nfLogger.finest("templateID = " + templateID);
        TemplateRecord dataTempRec; 
        TemplateRecord optTempRec; 
        if (tmpCtlg.getDataTemplate(templateID) != null && tmpCtlg.getOptionTemplate(templateID) != null) {
            // if both the data and option template is present (same template id) need to clear the template,
            // since we dont know which one is actually holding the template.
            clearTemplate(templateID);
        }
        dataTempRec = tmpCtlg.getDataTemplate(templateID);
        optTempRec = tmpCtlg.getOptionTemplate(templateID);
        int[][] dataTemplat = null; 
        int[][] optTemplat = null;
        // Each template entry is an int array read as follows: [1] is the field length in bytes
        // (65535 marks a variable-length field), [2] is the slot in the typed array, and [3]
        // selects the type (1 string, 2 long, 3 address, anything else raw bytes).
        if (dataTempRec != null && dataTempRec.size() != 0) {
            dataTemplat = dataTempRec.getList();
            nfLogger.finest("template length = " + dataTemplat.length);
            nfLogger.finest("length length = " + length);
            long longData[] = null; 
            String strData[] = null; 
            Address addrData[] = null; 
            byte[][] byteData = null;
            int j, i;
            // getFieldInfo yields null when the template lacks the field, so every later read of
            // these slots is guarded and absent fields count as 0.
            int iintfInfo[] = dataTempRec.getFieldInfo("IINTF"); 
            int ointfInfo[] = dataTempRec.getFieldInfo("OINTF"); 
            int flowPktInfo[] = dataTempRec.getFieldInfo("FLOW_PKTS"); 
            int flowVolInfo[] = dataTempRec.getFieldInfo("FLOW_BYTES"); 
            int srcASInfo[] = dataTempRec.getFieldInfo("SAS"); 
            int dstASInfo[] = dataTempRec.getFieldInfo("DAS");         
            int protoInfo[] = dataTempRec.getFieldInfo("PROTOCOL");
            int flowsampleInfo[] = dataTempRec.getFieldInfo("FLOW_SAMPLER_ID");
            dataTempRec.getFieldInfo("TIMESTAMP_INTERVAL");
            int revFlowBytesInfo[] = dataTempRec.getFieldInfo("REV_FLOW_BYTES");
            int appFlowInfo[] = dataTempRec.getFieldInfo("APP_FLOW_ID");
            int asaFlowInfo[] = dataTempRec.getFieldInfo("ASA_CONN_ID");
            records:
            for (j = 4; j < length && (length - j) >= (dataTemplat.length); ) {
                // Fresh arrays per record, so a record never sees values left from the previous
                // one.
                longData = new long[dataTempRec.getLongDataSize()];
                strData = new String[dataTempRec.getStrDataSize()];
                addrData = new Address[dataTempRec.getAddrDataSize()];
                byteData = new byte[dataTempRec.getByteDataSize()][];
                int flen;
                // Counted before decoding; the failure paths below subtract it again.
                datasets++;
                int[] finfo = null;
                int recStart = j;
                for (i = 0; i < dataTemplat.length; i++) {
                    finfo = dataTemplat[i];
                        // A null template entry consumes no bytes.
                        if (finfo == null) {
                            continue;
                        }
                            flen = finfo[1];
                    try{
                        switch (finfo[3]) {
                            case 1:
                                String strVal = null;
                                // A fixed-length string is decoded only when its slot is nonzero.
                                // Slot 0 strings are skipped, but their bytes are still consumed
                                // by the advance below.
                                if (finfo[1] != 65535) {
                                    if (finfo[2] != 0) {
                                        strVal = Util.toStringFromBytes(buff, bufloc, flen);
                                    }
                                }//Variable Length field
                                else {
                                    // IPFIX variable-length encoding uses one length byte, where
                                    // 255 means a 2-byte length follows. For example, the bytes FF
                                    // 01 2C give flen 300 and consume 3 prefix bytes. Both bufloc
                                    // and j move past the prefix so they stay in step.
                                    flen = (int) Util.to_number(buff, bufloc, 1);
                                    bufloc++; j++;
                                    if (flen >= 255) {
                                        flen = (int) Util.to_number(buff, bufloc, 2);
                                        bufloc++; j++; bufloc++; j++;
                                    }
                                    if (finfo[2] != 0) {
                                        strVal = Util.toStringFromBytes(buff, bufloc, flen);
                                    }
                                }
                                if (strVal != null) {
                                    strData[finfo[2]] = strVal.trim();
                                }
                                break;
                            case 2:
                                longData[finfo[2]] = Util.to_number(buff, bufloc, flen);
                                break;
                            case 3:
                                addrData[finfo[2]] = Util.toAddressFromBytes(buff, bufloc, flen);
                                break;
                            default:
                                // Uses finfo[1] directly. Only the string case changes flen, so
                                // the two are equal here.
                                byteData[finfo[2]] = Util.splitBytes(buff, bufloc, finfo[1]);
                        }
                    }
                    catch(Exception nex)
                    {
                        nex.printStackTrace();
                        datasets--;
                        break records;
                    }
                    // bufloc (absolute in the array) and j (relative to the set) must always move
                    // together, because the bounds checks use j and the reads use bufloc.
                    bufloc += flen; j += flen;
                }
                // If a record consumed no bytes, for example when every entry is null, the loop
                // would never progress, so the set ends.
                if (j == recStart) {
                    break;
                }
                // A record that ran past the set length is not counted and ends the set.
                if (j > length) {
                    datasets--;
                    break;
                }
                long input = (iintfInfo != null) ? longData[iintfInfo[2]] : 0;
                long output = (ointfInfo != null) ? longData[ointfInfo[2]] : 0;
                // value[0] and value[1] are used from here on as the input and output interface
                // IDs for state lookups, filters and aggregates.
                int value[] = nUtil.getInterfaceID(routerIP, (int) input, (int) output, time, 0);
                int srcIfst = nUtil.getInterfaceState(new Integer(value[0]));
                int dstIfst = nUtil.getInterfaceState(new Integer(value[1]));
                // The record is dropped when both interfaces have a nonzero state. It was already
                // counted in datasets, so it still advances the caller's loop.
                if (srcIfst != 0 && dstIfst != 0) {
                    continue;
                }
                long proto = (protoInfo != null) ? longData[protoInfo[2]] : 0;
                // Only flows with output interface 0 go through the ACL, ESP and GRE filters, all
                // keyed on the input interface ID.
                if (output == 0) {
                    if (NetFlowUtil.aclFlag) {
                        if (nUtil.aclFilter.get(new Integer(value[0])) != null) {   //ACL List for filtering ACL in packets
                            continue;
                        }
                    }
                    // Protocol 50 (ESP) falls through into the 47 (GRE) case when espFlag is off,
                    // so ESP flows are also checked against the GRE filter. Protocol 47 flows only
                    // see the GRE filter.
                    switch ((int) proto) {
                        case 50:
                            if (nUtil.espFlag) {
                                continue;
                            }
                        case 47:
                            if (nUtil.greFilter.get(new Integer(value[0])) != null) {
                                continue;
                            }
                    }
                }
                long flowPackets = (flowPktInfo != null) ? longData[flowPktInfo[2]] : 0;
                long flowVolume = (flowVolInfo != null) ? longData[flowVolInfo[2]] : 0;
                long flow_sampler_id = (flowsampleInfo != null) ? longData[flowsampleInfo[2]] : 0;
                // Same key format as the one updateFlowSampleInfo writes from option records, so
                // option data sent earlier supplies the interval here.
                String sampler_id = concat(new String[]{routerIP, "_", String.valueOf(flow_sampler_id)});
                nfLogger.finest("The sampler id is " + sampler_id);
                nfLogger.finest("flow volume before " + flowVolume);
                NetFlowUtil.getInstance().populateV9SampMap(sampler_id);
                long revFlowBytes = (revFlowBytesInfo != null) ? longData[revFlowBytesInfo[2]] : 0;
                // A nonzero sampler ID with a known interval scales the counters by that interval.
                // For example, interval 100 turns 3 packets and 1800 bytes into 300 and 180000.
                // Otherwise the rate comes from the per-interface map keyed on the input interface
                // ID, defaulting to 1.
                if (samplerIDMap.containsKey(sampler_id) && flow_sampler_id != 0) {
                    long flow_random_sampler_interval = (Long) samplerIDMap.get(sampler_id);
                    sampRt = (int) flow_random_sampler_interval;
                    flowPackets = flowPackets * flow_random_sampler_interval;
                    flowVolume = flowVolume * flow_random_sampler_interval;
                    //if revflowBytes present in the flow, then need to multiply the reverse flow byte value.
                    revFlowBytes = revFlowBytes * flow_random_sampler_interval;
                } else{
                	sampRt = NetFlowUtil.ifIDVsSampRtMap.get(new Integer(value[0]))==null?1 : (Integer) NetFlowUtil.ifIDVsSampRtMap.get(new Integer(value[0]));
                    flowPackets = flowPackets * sampRt;
                    flowVolume = flowVolume * sampRt;
                    //if revflowBytes present in the flow, then need to multiply the reverse flow byte value.
                    revFlowBytes = revFlowBytes * sampRt;
                }
                // The scaled values are written back into longData before the flow is built from
                // those arrays, so the flow carries scaled counters.
                if (revFlowBytesInfo != null) {
                    longData[revFlowBytesInfo[2]] = revFlowBytes;
                }
                nfLogger.finest("flow volume after " + flowVolume);
                if (flowVolInfo != null) {
                    longData[flowVolInfo[2]] = flowVolume;
                }
                if (flowPktInfo != null) {
                    longData[flowPktInfo[2]] = flowPackets;
                }
                long srcAS = (srcASInfo != null) ? longData[srcASInfo[2]] : 0;
                long dstAS = (dstASInfo != null) ? longData[dstASInfo[2]] : 0;
                // When the input interface is in the opSupp filter, the interface IDs are looked
                // up again with output index 0 and replace value for everything that follows.
                if (nUtil.opSuppFlag) {
                    if (nUtil.opSuppFilter.get(new Integer(value[0])) != null) {
                        //convert the output interface of this flow to zero
                        long changedOutIndex = 0;
                        value = nUtil.getInterfaceID(routerIP, (new Long(input)).intValue(), (new Long(changedOutIndex)).intValue(), time, 0);
                    }
                }

                int asIDs[] = nUtil.getASID(routerIP, (new Long(srcAS)).intValue(), (new Long(dstAS)).intValue());
                // The builder type was chosen in processPacket from the clock check, so skewed
                // exporters produce IPFIX_Flow_Current flows.
                IPFIX_Flow flow = flowsInPacket.getFlow(longData, strData, addrData, byteData, value, asIDs, pktExpTime, routerIP, dataTempRec);
                flow.updateFlowVal(flowVolume, flowPackets);
                flow.setSamplingRate(sampRt);
                if (appFlowInfo != null && longData[appFlowInfo[2]] != 0) {
                    flow.setAppFlowRecord(bundle);
                }
                flow.bootTime=pktExpTime;
                // The original end and start times are captured before flowSpliting, because
                // flowSpliting calls updateFlow on this flow. The reverse flow then gets the
                // unsplit window.
                long flowTm = flow.getFlowTime().getTime();
                long stTim = flow.getFlowStartTime().getTime();
                flowSpliting(flow, value, flowVolume, flowPackets, srcIfst, dstIfst, asIDs, trHandler, nfWriter, null, null);
                // The reverse byte count is read back from the flow. A reverse flow is built only
                // when ASA_CONN_ID is in the template and this count is nonzero.
                long asaRevFlowVol = (revFlowBytesInfo != null) ? flow.getLongData(revFlowBytesInfo[2]) : 0;
                if (asaFlowInfo != null && asaRevFlowVol != 0) {
                    IPFIX_Flow flowbi = flow.getReverseFlow(flow, true);
                    flowVolume = asaRevFlowVol;
                    flowbi.setLongData(flowVolume, revFlowBytesInfo[2]);
                    flowbi.flowTime = new Timestamp(flowTm);
                    flowbi.flowStartTime = new Timestamp(stTim);
                    flowbi.mediaStartTime = flowbi.flowStartTime;
                    flowbi.actualFlowStTime = flowbi.flowStartTime;
                    flowbi.actualFlowEdTime = flowbi.flowTime;
                    // Interfaces, AS IDs and interface states are swapped so the reverse direction
                    // is credited to the opposite ends. The packet count passed is the forward
                    // flow's scaled count.
                    int value1[] = {value[1], value[0]};
                    int asIDs1[] = {asIDs[1], asIDs[0]};
                    flowSpliting(flowbi, value1, flowVolume, flowPackets, dstIfst, srcIfst, asIDs1, trHandler, nfWriter, null, null);
                }
                flow = null;
            }
        }else if (optTempRec != null && optTempRec.size() != 0) {
            // Option records are not counted in datasets; each complete record is passed to
            // populateOptionTable.
            optTemplat = optTempRec.getList();
            int j, i;
            records:
            for (j = 4; j < length && (length - j) >= (optTemplat.length); ) {
                long longData[] = new long[optTempRec.getLongDataSize()];
                String strData[] = new String[optTempRec.getStrDataSize()];
                Address addrData[] = new Address[optTempRec.getAddrDataSize()];
                byte[][] byteData = new byte[optTempRec.getByteDataSize()][];
                int[] finfo;
                int flen;
                int recStart = j;
                for (i = 0; i < optTemplat.length; i++) {
                    finfo = optTemplat[i];
                    flen = finfo[1];

                    // Fixed-length fields are bounds-checked before reading. Variable-length
                    // strings are checked after their prefix gives the real length. Any failed
                    // check ends the set without storing the partial record.
                    if ((finfo[3] != 1 || flen != 65535) && !fitsInSet(j, flen, length, bufloc, buff)) {
                        break records;
                    }
                    switch (finfo[3]) {
                        case 1:
                            String strVal = null;
                            if (finfo[1] != 65535) {
                                if (finfo[2] != 0) {
                                    // Fixed-length strings are stored as read, then replaced by
                                    // the trimmed value below.
                                    strVal = strData[finfo[2]] = Util.toStringFromBytes(buff, bufloc, flen);
                                }
                            } else {
                                //Variable Length field
                                if (!fitsInSet(j, 1, length, bufloc, buff)) {
                                    break records;
                                }
                                flen = (int) Util.to_number(buff, bufloc, 1);
                                bufloc++; j++;
                                if (flen >= 255) {
                                    if (!fitsInSet(j, 2, length, bufloc, buff)) {
                                        break records;
                                    }
                                    flen = (int) Util.to_number(buff, bufloc, 2);
                                    bufloc++; j++; bufloc++; j++;
                                }
                                if (!fitsInSet(j, flen, length, bufloc, buff)) {
                                    break records;
                                }
                                if (finfo[2] != 0) {
                                    strVal = Util.toStringFromBytes(buff, bufloc, flen);
                                }
                            }
                            if (strVal != null) {
                                strData[finfo[2]] = strVal.trim();
                            }
                            break;
                        case 2:
                            longData[finfo[2]] = Util.to_number(buff, bufloc, flen);
                            break;
                        case 3:
                            addrData[finfo[2]] = Util.toAddressFromBytes(buff, bufloc, flen);
                            break;
                        default:
                            byteData[finfo[2]] = Util.splitBytes(buff, bufloc, finfo[1]);
                    }
                    bufloc += flen; j += flen;
                }
                // Stops when a record consumed no bytes, which would otherwise loop forever.
                if (j == recStart) {
                    break;
                }
                populateOptionTable(routerIP,optTempRec, longData, strData, addrData, byteData);
            }
        }
        else {
            // Neither a data nor an option template is known for this key, so the set is skipped,
            // the router is noted in the error bag, and 0 records are reported.
            nUtil.addToV9ErrorBag(routerIP);
        }
        return datasets;
    }

    /**
     * Every option record goes through all four handlers. Each handler returns early when its key
     * fields are absent, so one record can update several tables. The return values are not
     * checked.
     */
    private void populateOptionTable(String rIP ,TemplateRecord tr, long[] longData, String[] strData, Address[] addrData, byte[][] byteData) {
        updateFlowSampleInfo(rIP,tr,longData);
        updateNBAR2AppTable(rIP,tr,longData,strData,addrData);
        updateQosPolicy(rIP,tr,longData,strData,addrData);
        writeOptDataToFile(rIP,tr,longData,strData,addrData,byteData);
    }

    private boolean updateFlowSampleInfo(String routerIP, TemplateRecord tr, long[] longData) {
        int[] flowsampleInfo = tr.getFieldInfo("FLOW_SAMPLER_ID");
        if(flowsampleInfo==null){
            return false;
        }
        long flow_sampler_id = (flowsampleInfo != null) ? longData[flowsampleInfo[2]] : 0;
        flowsampleInfo=tr.getFieldInfo("FLOW_SAMPLER_RANDOM_INTERVAL");
        if(flowsampleInfo==null){
            return false;
        }
        long flow_random_sampler_interval = longData[flowsampleInfo[2]];
        String sampler_id = routerIP+"_"+flow_sampler_id;
        IPFIXTemplateCatalog.getInstance().putSamplerData(sampler_id,flow_random_sampler_interval);
        return true;
    }

    private boolean updateNBAR2AppTable(String routerIP, TemplateRecord tr, long[] longData, String[] strData, Address[] addrData) {
        int[] finfo = tr.getFieldInfo("APP_ID"); 
        if(finfo==null){
            return false;
        }
        // The cast to int keeps only the low 32 bits of the stored value before it widens back to
        // long.
        long appId =(int)longData[finfo[2]];
        // The selector ID is derived from a 3-byte rendering of appId produced by Util.toBytes and
        // read back as a number.
        byte[] b = Util.toBytes(appId, 3);
        int appSelId = (int)Util.to_number(b,0,b.length); 
        int[] finfo1 = tr.getFieldInfo("APP_CTGY"); 
        NBAR2App app=null; String desp;
        finfo= tr.getFieldInfo("APP_NAME");  
        // The table type is 1 when APP_NAME is present, 3 when APP_CTGY is present instead, and 2
        // otherwise, for the sub-application fields.
        int tableType=1;
        try{
            if (finfo != null) {
                String appName = (finfo != null) ? strData[finfo[2]] : null;
                finfo = tr.getFieldInfo("APP_DESP");
                desp = (finfo != null) ? strData[finfo[2]] : null;
                app = new NBAR2App(new Long(appId), appName);
                app.setSelectorId(appSelId);
            } else if(finfo1!=null){
                tableType = 3;
                app = new NBAR2App(Long.valueOf(appId));
                app.setSelectorId(appSelId);
                finfo= tr.getFieldInfo("APP_CTGY");  
                // In this branch and the next, an absent field gives a null finfo, so finfo[2]
                // throws. The catch below then returns false and no app is added.
                app.setCtgy(strData[finfo[2]]);
                finfo= tr.getFieldInfo("APP_SUBCTGY");  
                app.setSubCtgy(strData[finfo[2]]);
                finfo= tr.getFieldInfo("APP_P2P");  
                app.setP2P(strData[finfo[2]]);
                finfo= tr.getFieldInfo("APP_GROUP");  
                app.setGroupName(strData[finfo[2]]);
                finfo= tr.getFieldInfo("APP_ENCRYPTED");  
                app.setEncrypted(strData[finfo[2]]);
                finfo= tr.getFieldInfo("APP_TUNNEL");  
                app.setTunneling(strData[finfo[2]]);
            } else {
                tableType = 2;
                app = new NBAR2App(Long.valueOf(appId));
                app.setSelectorId(appSelId);
                finfo = tr.getFieldInfo("SUB_APP_TAG");
                app.setSubAppTag(new Long(longData[finfo[2]]));
                finfo = tr.getFieldInfo("SUB_APP_NAME");
                app.setSubAppName(strData[finfo[2]]);
            }
            // Compares the top 8 bits of the 32-bit ID. For example, 0x06000050 >> 24 is 6 and is
            // stored per router; any other value goes to the default table.
            if(6 == app.getID()>>24)
                NetFlowCacheMgr.getSingletonInstance().addNBAR2App(routerIP, app, tableType);
            else
                NetFlowCacheMgr.getSingletonInstance().addDefaultNBAR2App(app, tableType);
            return true;
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A class record takes precedence over a policy record. The maps are updated only when both
     * name and type are present, but true is returned whenever either ID field exists.
     */
    private boolean updateQosPolicy(String routerIP, TemplateRecord tr, long[] longData, String[] strData, Address[] addrData) {
        int[] qosClass = tr.getFieldInfo("c3pl_class_cce-id"); //qosClassName,qosClassType for option
        int[] qosPolicy = tr.getFieldInfo("c3pl_policy_cce-id"); //qosPolicyName,qosPolicyType for option
        if(qosClass==null && qosPolicy==null){
            return false;
        }
        long id = 0;
        int[] finfo = null;
        String[] c3plData = new String[2];
        if(qosClass!=null){
            id = longData[qosClass[2]];
            finfo= tr.getFieldInfo("c3pl_class_name"); 
            if (finfo != null) {
                c3plData[0] = strData[finfo[2]];
            }
            finfo = tr.getFieldInfo("c3pl_class_type");
            if (finfo != null) {
                c3plData[1] = strData[finfo[2]];
            }
            if (c3plData[0] != null && c3plData[1] != null) {
                FNFTempCatalog.getInstance().addClassMap(routerIP, new Long(id), c3plData);
            }
        }else if(qosPolicy!=null){
            id = longData[qosPolicy[2]];
            finfo= tr.getFieldInfo("c3pl_policy_name"); 
            if(finfo!=null){
            c3plData[0] = strData[finfo[2]];
            }
            finfo = tr.getFieldInfo("c3pl_policy_type");
            if(finfo!=null){
            c3plData[1] = strData[finfo[2]];
            }
            if (c3plData[0] != null && c3plData[1] != null) {
                FNFTempCatalog.getInstance().addPolicyMap(routerIP, new Long(id), c3plData);
            }
        }
        return true;
    }

    /**
     * This method will split a long flow into smaller flows of one minute each.
     */
    public void flowSpliting(IPFIX_Flow flow, int value[], long flowVolume, long flowPackets, int srcIfst, int dstIfst, int asIDs[], TRHandler trHandler, NetFlowWriter nfWriter, AppFlowWriter appflowWriter, MediaNetWriter medianetWriter) {
        // flow1 to flow3 hold the slices returned by updateFlow; each slice is passed to
        // populateBuckets as soon as it is prepared.
        IPFIX_Flow flow1;
        IPFIX_Flow flow2;
        IPFIX_Flow flow3;

        long flowEnd = 0;
        long flowStart = 0;
        long lastFlowStTime = 0;
        flowEnd = flow.getFlowTime().getTime();
        flowStart = flow.getFlowStartTime().getTime();

        long floorflowEnd;
        // Rounds the start down to its minute. endTimeDiff then measures the end from that
        // boundary.
        long floorflowStart = flowStart / 60000 * 60000;

        long endTimeDiff;
        endTimeDiff = flowEnd - floorflowStart;


        // Only flows ending between 1 and 10 minutes after the start's minute boundary are split.
        // For example, a start at 12:00:30 and an end at 12:01:10 give 70,000 ms, which takes the
        // two-slice path.
        if ((endTimeDiff) >= 60000 && (endTimeDiff) <= 600000) {

            if (endTimeDiff < 120000) {

                // Despite the names, these are rates per millisecond, since the duration is in ms.
                // The duration is always positive here, because the end is at least 60,000 ms past
                // a boundary the start cannot be 60,000 ms beyond.
                double flowVolPerSec = (double) (flowVolume) / (flowEnd - flowStart);
                double flowPktPerSec = (double) (flowPackets) / (flowEnd - flowStart);

                long tenMinFlrSt = (flowStart / 600000) * 600000;
                long sysTime = (System.currentTimeMillis() / 600000) * 600000;

                //Duration 10 min is physically possible or the actual flow duration is not more than 20min.
                if (tenMinFlrSt <= sysTime + 600000 && tenMinFlrSt >= sysTime - 1140000) {  //Not Tainted

                    // Milliseconds left in the start's minute. For example, a start 30,000 ms past
                    // the minute, an end at 70,000 ms and 4000 bytes give 0.1 bytes/ms: 3000 bytes
                    // go to the first slice and 1000 to the second.
                    double divVal = 60000 - (flowStart - floorflowStart);
                    long tempflowVol = (long) (flowVolPerSec * divVal);
                    long tempflowPkt = (long) (flowPktPerSec * divVal);
                    flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
                    long fEndTime = flowStart + (long) divVal;
                    flow.actualFlowStTime = new Timestamp(flowStart);
                    flow.actualFlowEdTime = new Timestamp(fEndTime);

                    nfLogger.finest(flow.getFlowTime() + " " + tempflowVol + " " + tempflowPkt);
                    populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);

                    // The second slice gets the remainder by subtraction, so the two slices add up
                    // exactly to the original counts despite truncation.
                    flowVolume = flowVolume - tempflowVol;
                    flowPackets -= tempflowPkt;

                    flow1 = flow.updateFlow(flow, flowVolume, flowPackets, flowEnd);
                    flow1.actualFlowStTime = new Timestamp(fEndTime);
                    flow1.actualFlowEdTime = new Timestamp(flowEnd);

                    populateBuckets(flow1, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);

                } else {   //10 minute rule violated, Set to current time

                    // Keeps the original duration but shifts the window to end now. The minute
                    // boundary and the first-slice share are then recomputed from the shifted
                    // start.
                    flowStart = System.currentTimeMillis() - (flowEnd - flowStart);
                    flowEnd = System.currentTimeMillis();
                    floorflowStart = flowStart / 60000 * 60000;
                    double divVal = 60000 - (flowStart - floorflowStart);
                    long tempflowVol = (long) (flowVolPerSec * divVal);
                    long tempflowPkt = (long) (flowPktPerSec * divVal);

                    long fEndTime = flowStart + (long) divVal;
                    flow.actualFlowStTime = new Timestamp(flowStart);
                    flow.actualFlowEdTime = new Timestamp(fEndTime);
                    flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
                    populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);
                    flowVolume = flowVolume - tempflowVol;
                    flowPackets -= tempflowPkt;

                    flow1 = flow.updateFlow(flow, flowVolume, flowPackets, flowEnd);
                    flow1.actualFlowStTime = new Timestamp(fEndTime);
                    flow1.actualFlowEdTime = new Timestamp(flowEnd);
                    populateBuckets(flow1, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);

                }

            } else {
                // Flows ending two or more minutes after the boundary get a partial first minute,
                // one slice per whole minute, and a partial last minute. Each slice is rounded
                // from the rate on its own, so the total can differ slightly from flowVolume.
                double flowVolPerSec = (double) (flowVolume) / (flowEnd - flowStart);
                double flowPktPerSec = (double) (flowPackets) / (flowEnd - flowStart);

                floorflowEnd = flowEnd / 60000 * 60000;

                long tenMinFlrSt = (flowStart / 600000) * 600000;
                long sysTime = (System.currentTimeMillis() / 600000) * 600000;

                //Duration 10 min is physically possible or the actual flow duration is not more than 20min.
                if (tenMinFlrSt <= sysTime + 600000 && tenMinFlrSt >= sysTime - 1140000) {
                    double divVal = 60000 - (flowStart - floorflowStart);
                    long tempflowVol = Math.round(flowVolPerSec * divVal);
                    long tempflowPkt = Math.round(flowPktPerSec * divVal);
                    long fEndTime = flowStart + (long) divVal;
                    flow.actualFlowStTime = new Timestamp(flowStart);
                    flow.actualFlowEdTime = new Timestamp(fEndTime);
                    flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
                    populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);

                    long tempStartTime = 0;
                    tempflowVol = Math.round(flowVolPerSec * 60000);
                    tempflowPkt = Math.round(flowPktPerSec * 60000);

                    // For example, a start at 0:30 and an end at 3:20 give a 30 s first slice,
                    // full slices at 1:00 and 2:00, and a 20 s last slice from 3:00. At least one
                    // full minute always exists in this branch, so lastFlowStTime is set before
                    // use.
                    for (tempStartTime = floorflowStart + 60000; tempStartTime < floorflowEnd; tempStartTime += 60000) {
                        flow2 = flow.updateFlow(flow, tempflowVol, tempflowPkt, tempStartTime);
                        flow2.actualFlowStTime = new Timestamp(tempStartTime);
                        long temp = (tempStartTime + 60000);
                        flow2.actualFlowEdTime = new Timestamp(temp);
                        lastFlowStTime = temp;
                        populateBuckets(flow2, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);
                    }
                    divVal = flowEnd - floorflowEnd;
                    tempflowVol = Math.round(flowVolPerSec * divVal);
                    tempflowPkt = Math.round(flowPktPerSec * divVal);
                    flow3 = flow.updateFlow(flow, tempflowVol, tempflowPkt, flowEnd);
                    flow3.actualFlowStTime = new Timestamp(lastFlowStTime);
                    flow3.actualFlowEdTime = new Timestamp(flowEnd);
                    populateBuckets(flow3, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);
                } else {
                    // Same three-part split, but the window is shifted to end now while keeping
                    // its duration. The last slice runs from the end minute's boundary to the
                    // current time.
                    long diff = flowEnd - flowStart;
                    flowStart = System.currentTimeMillis() - diff;
                    floorflowStart = flowStart / 60000 * 60000;
                    long flrFlEnd = (flowStart + diff) / 60000 * 60000;
                    // Preset so the last slice has a start time even if the loop below runs zero
                    // times.
                    lastFlowStTime = floorflowStart + 60000;

                    double divVal = 60000 - (flowStart - floorflowStart);
                    long tempflowVol = Math.round(flowVolPerSec * divVal);
                    long tempflowPkt = Math.round(flowPktPerSec * divVal);
                    long fEndTime = flowStart + (long) divVal;
                    flow.actualFlowStTime = new Timestamp(flowStart);
                    flow.actualFlowEdTime = new Timestamp(fEndTime);
                    flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
                    populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);

                    long tempStartTime = 0;
                    tempflowVol = Math.round(flowVolPerSec * 60000);
                    tempflowPkt = Math.round(flowPktPerSec * 60000);

                    for (tempStartTime = floorflowStart + 60000; tempStartTime < flrFlEnd; tempStartTime += 60000) {
                        flow1 = flow.updateFlow(flow, tempflowVol, tempflowPkt, tempStartTime);
                        flow1.actualFlowStTime = new Timestamp(tempStartTime);
                        long temp = (tempStartTime + 60000);
                        flow1.actualFlowEdTime = new Timestamp(temp);
                        lastFlowStTime = temp;
                        populateBuckets(flow1, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);
                    }

                    flowEnd = System.currentTimeMillis();
                    divVal = flowEnd - flrFlEnd;
                    tempflowVol = Math.round(flowVolPerSec * divVal);
                    tempflowPkt = Math.round(flowPktPerSec * divVal);
                    flow2 = flow.updateFlow(flow, tempflowVol, tempflowPkt, flowEnd);
                    flow2.actualFlowStTime = new Timestamp(lastFlowStTime);
                    flow2.actualFlowEdTime = new Timestamp(flowEnd);
                    populateBuckets(flow2, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);
                }
            }
        } else {
            // Flows under a minute past the boundary, or more than ten minutes, are passed through
            // whole with their original times.
            flow.actualFlowStTime = new Timestamp(flowStart);
            flow.actualFlowEdTime = new Timestamp(flowEnd);
            populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, appflowWriter, medianetWriter);
        }
    }

    /**
     * Credits one flow slice to the aggregates held by trHandler: the source interface's counters
     * and in-application hash, and the destination interface's counters and out-application hash.
     * It then handles raw storage, conversation lists, IP groups, AS aggregates, the NBA session
     * and alerts, in that order.
     */
    public void populateBuckets(IPFIX_Flow flow, int value[], int asIDs[], TRHandler trHandler, NetFlowWriter nfWriter, int srcIfst, int dstIfst, AppFlowWriter appflowWriter, MediaNetWriter medianetWriter) {
        try {
            FlowHolder removedFlow = null;
            long flowVolume = flow.getDOctets();
            long flowPackets = flow.getDPkts();
            LinkTops srcLinkTops = trHandler.getLinkTops(new Integer(value[0]), false, flow, false);
            LinkTops dstLinkTops = trHandler.getLinkTops(new Integer(value[1]), false, flow, false);
            long flowTime = flow.getFlowTime().getTime();
            dstLinkTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);
            srcLinkTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);
            Integer appID = flow.getFlowAppID();
            srcLinkTops.addToAppInHash(appID, flowVolume);    //out Application Hit
            dstLinkTops.addToAppOutHash(appID, flowVolume);  //In Application Hit
            RawDump.flow_count++;
            RawDump.flow_count1++;
            try {
				// A write failure is only logged; aggregation continues either way.
				if (!writeToFile(flow)) {
                    nfLogger.info("Error while writing the Data into the File");
                }
            } catch (Exception fileex) {
                fileex.printStackTrace();
            }

            // removedFlow starts as this flow. If the source interface state is 0 and the volume
            // beats that interface's in-list minimum, the flow is offered to that list and
            // whatever addToInConvList returns replaces it. The result is then offered to the
            // out-list of its own output interface.
            FlowHolder ff = new FlowHolder(flowVolume, flow);
            removedFlow = ff;
            if (srcIfst == 0) {
                if (flowVolume > srcLinkTops.getLinkMinOctetsIn()) {
                    removedFlow = srcLinkTops.addToInConvList(flowVolume, flow);
                }
            }
            if (removedFlow != null) {
                Flow flowObj = (Flow) removedFlow.getFlowObject();
                if (flowObj != null) {
                    int dstid = flowObj.getOutIf().intValue();
                    if (NetFlowUtil.getInstance().getInterfaceState(new Integer(dstid)) == 0) {
                        LinkTops x = trHandler.getLinkTops(new Integer(dstid), false, flow, false);
                        long rflowVolume = removedFlow.getOctet();
                        if (rflowVolume > x.getLinkMinOctetsOut()) {
                            removedFlow = x.addToOutConvList(rflowVolume, flowObj);
                        }
                    }
                }
            }
            // Cleared so no holder from the conversation step is carried into the group step.
            removedFlow = null;
            IpGroupApi ipGapi = IpGroupApi.getInstance();
            AlertGroupManager alertMgr = AlertGroupManager.getSingletonInstance();
            Object src_dstipGlist[] = null;
            ArrayList arr1, arr2;
            Integer[] src_ipgIdList = null, dst_ipgIdList = null;
            src_ipgIdList = ipGapi.lookup(flow.getSrcAddrlong(), (int) appID, value[0], value[1], flow.getTOS().longValue(), flow.getIPV6SrcAddrByte());
            dst_ipgIdList = ipGapi.lookup(flow.getDstAddrlong(), (int) appID, value[0], value[1], flow.getTOS().longValue(), flow.getIPV6DstAddrByte());
            // Looks up the IP groups of the source and destination addresses, then reduces them to
            // two lists (source, destination) after exclusions.
            src_dstipGlist = NetFlowUtil.dropExcludedFlows(src_ipgIdList, dst_ipgIdList);
            arr1 = (ArrayList) src_dstipGlist[0];
            arr2 = (ArrayList) src_dstipGlist[1];
            if (arr1 != null && arr1.size() != 0) {
                Object obj1[] = arr1.toArray();
                src_ipgIdList = new Integer[obj1.length];
                System.arraycopy(obj1, 0, src_ipgIdList, 0, (obj1.length));
            }
            if (arr2 != null && arr2.size() != 0) {
                Object obj2[] = arr2.toArray();
                dst_ipgIdList = new Integer[obj2.length];
                System.arraycopy(obj2, 0, dst_ipgIdList, 0, (obj2.length));
            }
            LinkTops srcGrpTops, dstGrpTops;

            ArrayList srcIPIds = null;
            ArrayList dstIPIds = null;
            ArrayList totalIPList = null;
            if (src_dstipGlist != null) {
                srcIPIds = (ArrayList) src_dstipGlist[0];
                dstIPIds = (ArrayList) src_dstipGlist[1];
            }
            // getBetweenTraffic turns the two lists into the final source and destination group
            // lists that drive alert and group accounting.
            totalIPList = NetFlowUtil.getBetweenTraffic(srcIPIds, dstIPIds);
            srcIPIds = (ArrayList) totalIPList.get(0);
            dstIPIds = (ArrayList) totalIPList.get(1);
            src_ipgIdList = new Integer[srcIPIds.size()];
            for (int i = 0; i < srcIPIds.size(); i++) {
                src_ipgIdList[i] = (Integer) srcIPIds.get(i);
            }
            dst_ipgIdList = new Integer[dstIPIds.size()];
            for (int i = 0; i < dstIPIds.size(); i++) {
                dst_ipgIdList[i] = (Integer) dstIPIds.get(i);
            }
            // IP alerts receive the final group ID arrays rebuilt just above.
            if (alertMgr.isIPAlertConfigured) { // alert check
                alertMgr.addIPFlowToAlert(src_ipgIdList, dst_ipgIdList, flowVolume, flow.getFlowTime());
            }

            // A source group counts the flow as outgoing traffic and offers it to its out-list
            // when the volume beats the list minimum.
            for (int i = 0; srcIPIds != null && i < srcIPIds.size(); i++) {
                Integer srcGrpID = (Integer) (srcIPIds.get(i));
                if (srcGrpID != null) {
                    srcGrpTops = trHandler.getLinkTops(srcGrpID, true, flow, false);
                    srcGrpTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);    //src Application  Hit
                    srcGrpTops.addToAppOutHash(appID, flowVolume);    //src Application  Hit
                    if (flowVolume > srcGrpTops.getLinkMinOctetsOut()) {
                        srcGrpTops.addToOutConvList(flowVolume, flow);
                    }
                }
            }
            for (int i = 0; dstIPIds != null && i < dstIPIds.size(); i++) {
                Integer grpID = (Integer) (dstIPIds.get(i));
                if (grpID != null) {
                    dstGrpTops = trHandler.getLinkTops(grpID, true, flow, false);
                    dstGrpTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);    //dst Application Hit
                    dstGrpTops.addToAppInHash(appID, flowVolume);    //dst Application Hit
                    if (flowVolume > dstGrpTops.getLinkMinOctetsIn()) {
                        // The group ID is set on the flow just before it joins a destination
                        // group's in-list, so the flow carries the last qualifying destination
                        // group.
                        flow.setGroupID(grpID);
                        dstGrpTops.addToInConvList(flowVolume, flow);
                    }
                }
            }
            // AS aggregates are updated only when AS tracking is on and the ID is positive; the
            // final true argument asks trHandler for AS tops.
            if (NetFlowUtil.getASFlag()) {
                if (asIDs[0] > 0) {
                    LinkTops srcASTops = trHandler.getLinkTops(new Integer(asIDs[0]), false, flow, true);
                    srcASTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);
                }
                if (asIDs[1] > 0) {
                    LinkTops dstASTops = trHandler.getLinkTops(new Integer(asIDs[1]), false, flow, true);
                    dstASTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);
                }
            }
            try {
                NbaSession sess = NbaEngine.getInstance().getSession(NetFlowUtil.nbaSessionName);
                boolean isnbaSess = (sess != null);
                boolean isAlertConf = alertMgr.isAlertConfigured;
                if (isnbaSess || isAlertConf) {
                    // The flow is translated once, and the first record feeds both the NBA session
                    // and the alert filter lookup.
                    Record[] record = Translator.getInstance().translate(flow, null);
                    if (record != null && record.length > 0) {
                        if (isnbaSess) {
                            sess.input(record[0]);
                        }
                        if (isAlertConf) {
                            // Matched IDs are mapped through addInFinal. Zeros and duplicates are
                            // dropped before the flow is added to the alerts.
                            Integer lookup[] = AlertFilterCatalog.rses.lookup(record[0]);
                            ArrayList finalList = new ArrayList();
                            if (lookup != null) {
                                for (int i = 0; i < lookup.length; i++) {
                                    Integer addVal = addInFinal(lookup[i]);
                                    if (addVal.intValue() != 0 && !finalList.contains(addVal)) {
                                        finalList.add(addVal);
                                    }
                                }
                                lookup = new Integer[finalList.size()];
                                for (int j = 0; j < finalList.size(); j++) {
                                    lookup[j] = (Integer) finalList.get(j);
                                }
                                alertMgr.addFlowToAlert(new Integer(value[0]), new Integer(value[1]), new Long(flowVolume), flow.getFlowTime(), flowPackets, lookup);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
             
            dst_ipgIdList = null;
            src_ipgIdList = null;
            srcIPIds = null;
            dstIPIds = null;
        } catch (Exception e) {
            nfLogger.severe(" Exception while adding raw data to DB"+e.getMessage());
        }
    }

    /**
     * Clears both kinds of template under one key.
     */
    private void clearTemplate(String templateID) {
        IPFIXTemplateCatalog.getInstance().clearDataTemplate(templateID);
        IPFIXTemplateCatalog.getInstance().clearOptionTemplate(templateID);
    }
     
    /**
     * An ID that is a key in alertIDMap is returned as is. An ID found among the values is mapped
     * to the first key, in iteration order, whose value matches. Anything else, or an exception,
     * gives 0, which the caller drops.
     */
    private Integer addInFinal(Integer integer) {
        try {
            if (AlertFilterCatalog.getInstance().alertIDMap.containsKey(integer)) {
                return integer;
            } else if (AlertFilterCatalog.getInstance().alertIDMap.containsValue(integer)) {
                Iterator itr = AlertFilterCatalog.getInstance().alertIDMap.keySet().iterator();
                Integer alertID, dummyID;
                while (itr.hasNext()) {
                    alertID = (Integer) itr.next();
                    dummyID = (Integer) AlertFilterCatalog.getInstance().alertIDMap.get(alertID);
                    if (dummyID.intValue() == integer.intValue()) {
                        return alertID;
                    }
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return new Integer(0);
    }

    private boolean writeToFile(IPFIX_Flow flow) {
        try {
            // With raw storage off, there is nothing to write and the flow counts as written.
            if (!NetFlowUtil.storeRawCheck) {
                return true;
            }
            FlowString fs = NetFlowUtil.getInstance().getFSInstance();
            TemplateRecord tr = flow.getTemplate();
            ArrayList<NFDataWriter> baseWriter = tr.getBaseWriters();
            if (baseWriter != null) {
                NFDataWriter writer;
                for (int i = 0; i < baseWriter.size(); i++) {
                    writer = baseWriter.get(i);
                    ArrayList<NFDataWriter> subWriters = tr.getSubWriters(writer.getNFTableDef().getName());
                    // A sequence ID is drawn only when the base writer has sub-writers, so the
                    // base row and all its sub rows share one uid. Otherwise uid is -1.
                    long uid = (subWriters == null) ? -1 : ((Long) SequenceGeneratorRepository.get("SEQ_ID_GEN").nextValue()).longValue();
                    String flowData = fs.getFlowRecord(flow, uid, writer.getNFTableDef());
                    writer.save(flowData);
                    if(subWriters!=null){
                        NFDataWriter swriter;
                        for (int j = 0; j < subWriters.size(); j++) {
                        swriter = subWriters.get(j);
                        if (swriter != null) {
                            flowData = fs.getFlowRecord(flow, uid, swriter.getNFTableDef());
                            swriter.save(flowData);
                            }
                        }
                    }
                }
            } else {
                // A template with no base writers reports failure, which the caller logs.
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Writes each option record to every base writer of its template with uid -1. There are no
     * sub-writers, and raw storage off returns true.
     */
    private boolean writeOptDataToFile(String rIP, TemplateRecord tr, long[] longData, String[] strData, Address[] addrData, byte[][] byteData) {
        try {
            if (!NetFlowUtil.storeRawCheck) {
                return true;
            }
            ArrayList<NFDataWriter> baseWriter = tr.getBaseWriters();
            if (baseWriter != null) {
                NFDataWriter writer;
                FlowString fs = NetFlowUtil.getInstance().getFSInstance();
                String flowData = null;
                IPFIX_Flow optflow = null;

                for (int i = 0; i < baseWriter.size(); i++) {
                    writer = baseWriter.get(i);
                    long uid = -1;
                    // A flow object is built from the decoded arrays on each iteration so that
                    // each writer formats its own IPFIX_Flow instance.
                    optflow = new IPFIX_Flow(longData, strData, addrData, byteData, rIP, tr);
                    flowData = fs.getFlowRecord(optflow, uid, writer.getNFTableDef());
                    writer.save(flowData);
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            nfLogger.info("Error while writing the Data into the File");
            return false;
        }
    }
}
