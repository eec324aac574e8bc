/*
 * Decodes one NetFlow version 9 export packet from a router and feeds each decoded flow into the
 * traffic statistics. The constructor runs processPacket, which walks the flowsets after the
 * 20-byte header. Template and option-template flowsets go to V9TemplateCatalog; data flowsets go
 * to parseDataSets, which decodes records against the stored template for the same router, source
 * id and flowset id. Data records are filtered by interface state and protocol, scaled by the
 * sampling rate, and cut by flowSpliting into per-minute slices that populateBuckets adds to link,
 * IP-group, AS, alert and NBA tallies. Option records update the sampler, application and QoS
 * tables that later data records read, so a template must arrive before the data that uses it.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translator;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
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
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Logger;

public class V9_Packet extends AbstractFlowPacket {
    /**
     * Bytes before the first flowset: version and record count take 2 bytes each, then uptime,
     * export seconds, sequence number and source id take 4 bytes each.
     */
    public final int V9_Header_Size = 20;
    private long uniqueId = -1;
    /**
     * Sampling rate of the most recent data record. parseDataSets sets it for each record before
     * copying it onto the flow, and it keeps the last value between records.
     */
    int sampRt = 1;
    /**
     * Per-record tracing goes to finest; parse failures go to severe.
     */
    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    Logger sysout = Logger.getLogger("systemprint");

    /**
     * All parsing happens in the constructor. Errors inside processPacket are logged there, so a
     * malformed packet still yields an object.
     */
    public V9_Packet(String routerIP, byte[] buf, int len, TRHandler trHandler) throws DoneException {
        processPacket(routerIP, buf, len, trHandler);
    }

    /**
     * Reads the header fields at fixed offsets, then walks the flowsets. count bounds the number
     * of records consumed and len bounds the bytes, so the loop ends at whichever runs out first.
     */
    private void processPacket(String routerIP, byte[] buf, int len, TRHandler trHandler) throws DoneException {
        try {
            // Record count announced in the header; it is used only as an upper bound for the loop
            // below.
            long count = Util.to_number(buf, 2, 2);
            nfLogger.finest("count=" + count);

            // Uptime in milliseconds at export. Together with the export time it gives the
            // router's boot time, which is used to place record times.
            long sysUpTime = Util.to_number(buf, 4, 4);
            long unix_secs = Util.to_number(buf, 8, 4); // in seconds
            long seqNo = Util.to_number(buf, 12, 4);
            long pktExportTime = unix_secs * 1000; // in millis
            long time = System.currentTimeMillis();

            NetFlowUtil nUtil = NetFlowUtil.getInstance();

            AbstractV9_Flow flowsInPacket = null;
            // An export clock more than 600000 ms (ten minutes) away from the local clock, in
            // either direction, selects V9_Flow_Current and marks the router tainted; otherwise
            // V9_Flow_Actual is used and the mark is cleared. Example: an export 700 seconds
            // behind now gives 700000 > 600000.
            if (Math.abs(time - pktExportTime) > 600000) {
                flowsInPacket = new V9_Flow_Current();
                // add this Router to Tainted Router Map
                NetFlowWriter.setTainetedRouter(routerIP, Boolean.TRUE);
            } else {
                flowsInPacket = new V9_Flow_Actual();
                NetFlowWriter.setTainetedRouter(routerIP, Boolean.FALSE);
            }

            // Export time minus uptime, both in milliseconds. Example: an export at 1,000,000 s
            // gives 1,000,000,000 ms; with an uptime of 5,000 ms the boot time is 999,995,000 ms.
            long bootTime = pktExportTime - sysUpTime;

            // The source id is part of every template key, so templates from different sources on
            // one router stay apart.
            long sourceID = Util.to_number(buf, 16, 4);

            // i counts records consumed and p is the byte offset of the current flowset header;
            // both are advanced at the end of the body.
            for (int i = 0, p = V9_Header_Size; i < count && p < len; /**/) {

                // Each flowset starts with a 2-byte id and a 2-byte length, and the length
                // includes these 4 header bytes.
                int flowSetId = (int) Util.to_number(buf, p, 2);
                int fieldLength = (int) Util.to_number(buf, p + 2, 2);
                nfLogger.finest("FlowSetId=" + flowSetId);
                nfLogger.finest("fieldLength=" + fieldLength);

                int datasets = 0;
                // A length under 4 would leave p unchanged or move it backward and could loop
                // forever. A length past len means a truncated packet, so parsing stops there.
                if (fieldLength < 4 || p + fieldLength > len) {
                    break;
                }
                // Ids above 255 are data flowsets named by their template id; 0 is a template
                // flowset and 1 an options template. Ids 2 to 255 are skipped but still use up one
                // count.
                if (flowSetId > 255) {
                    // Data starts after the 4-byte flowset header, and nfWriter is passed as null.
                    datasets = parseDataSets(routerIP, sourceID, flowSetId, fieldLength, buf, p + 4, flowsInPacket, bootTime, time, trHandler, null, nUtil);
                } else if ((flowSetId == 0) && (fieldLength != 0)) {
                    datasets = V9TemplateCatalog.getInstance().parseTemplateFlowSet(routerIP, sourceID, buf, p);
                } else if (flowSetId == 1) { //option temp
                    nfLogger.finest(" V9_Packet adding option template for router " + routerIP);
                    V9TemplateCatalog.getInstance().parseOptionTemplate(routerIP, sourceID, buf, p);
                }
                // A flowset that yields no counted records still consumes one from count, so
                // skipped or undecodable flowsets cannot keep the loop running past count
                // iterations.
                i += (datasets > 0 ? datasets : 1);
                p += fieldLength;
                nfLogger.finest("-------------------------------------------------------------------------");
            }

            // Reached only when parsing did not throw, so a packet whose parsing fails is not
            // passed to incrementPacketCount.
            nUtil.incrementPacketCount(routerIP, seqNo);
        } catch (Exception e) {
            nfLogger.severe("Exception while parsing V9 packets -" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Joins the parts in order with no separator.
     */
    private String concat(String[] strlist) {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < strlist.length; i++) {
            content.append(strlist[i]);
        }
        return content.toString();
    }

    /**
     * Decodes every record in one flowset body, starting at bufloc, and returns how many data
     * records were read. Option records are not counted, so an option flowset returns 0.
     * fieldLength includes the 4-byte flowset header, which is why the offset j starts at 4.
     */
    public int parseDataSets(String routerIP, long sourceID, int flowSetId, int fieldLength, byte[] buff, int bufloc, AbstractV9_Flow flowsInPacket, long bootTime, long time, TRHandler trHandler, NetFlowWriter nfWriter, NetFlowUtil nUtil) {
        int datasets = 0;
        V9TemplateCatalog v9tmpCtlg = V9TemplateCatalog.getInstance();
        Hashtable samplerIDMap = v9tmpCtlg.getSamplerTable();
        // Key built from router, source id and flowset id. The same key can hold a data template,
        // an option template or both.
        String templateID = V9TemplateCatalog.getTemplateID(routerIP, sourceID, flowSetId);
        nfLogger.finest("templateID = " + templateID);
        // If both a data and an option template exist under this key, both are cleared. The
        // lookups below then find neither, so this flowset only reaches the error bag until a
        // template arrives again.
        if ((v9tmpCtlg.getDataTemplate(templateID) != null) && (v9tmpCtlg.getOptionTemplate(templateID) != null)) {
            clearTemplate(templateID);
        }
        TemplateRecord dataTempRec = v9tmpCtlg.getDataTemplate(templateID);
        TemplateRecord optTempRec = v9tmpCtlg.getOptionTemplate(templateID);
        int[][] dataTemplat = null;
        int[][] optTemplat = null;
        // An empty template has no fields to decode, so it is treated like a missing one.
        if (dataTempRec != null && dataTempRec.size() != 0) {
            dataTemplat = dataTempRec.getList();
            nfLogger.finest("template length = " + dataTemplat.length);
            long longData[] = null;
            String strData[] = null;
            Address addrData[] = null;
            byte byteData[][] = null;

            // Positions of well-known fields, looked up once per flowset. Each is null when the
            // template lacks the field, and its element 2 is the slot in the matching typed array.
            int[] iintfInfo = dataTempRec.getFieldInfo("IINTF");
            int[] ointfInfo = dataTempRec.getFieldInfo("OINTF");
            int[] flowPktInfo = dataTempRec.getFieldInfo("FLOW_PKTS");
            int[] flowVolInfo = dataTempRec.getFieldInfo("FLOW_BYTES");
            int[] srcASInfo = dataTempRec.getFieldInfo("SAS");
            int[] dstASInfo = dataTempRec.getFieldInfo("DAS");
            int[] protoInfo = dataTempRec.getFieldInfo("PROTOCOL");
            int[] flowsampleInfo = dataTempRec.getFieldInfo("FLOW_SAMPLER_ID"); //sampler id
            int[] asaFlowInfo = dataTempRec.getFieldInfo("ASA_CONN_ID");
            int[] revFlowBytesInfo = dataTempRec.getFieldInfo("REV_FLOW_BYTES");

            // j is the offset within the flowset, header included, and advances by each field's
            // byte length. The loop ends at fieldLength.
            for (int j = 4; j < fieldLength; /**/) {
                // Stops when fewer bytes are left than the number of template entries, which ends
                // the walk at trailing padding instead of decoding a partial record.
                if (fieldLength - j < dataTemplat.length) {
                    break;
                }
                // Fresh arrays for each record, since these arrays are passed to getFlow for the
                // flow built from this record.
                longData = new long[dataTempRec.getLongDataSize()];
                strData = new String[dataTempRec.getStrDataSize()];
                addrData = new Address[dataTempRec.getAddrDataSize()];
                byteData = new byte[dataTempRec.getByteDataSize()][];
                // Counted before any filter, so records skipped below still count toward the
                // packet's record count.
                datasets++;
                int[] finfo = null;
                int recordStart = j;

                for (int i = 0; i < dataTemplat.length; i++) {
                    finfo = dataTemplat[i];
                    if (finfo == null) {
                        continue;
                    }

                    // Element 3 picks the decoder: 1 is text, 2 an unsigned number, 3 an address,
                    // and anything else raw bytes. Element 1 is the byte length and element 2 the
                    // slot. Text for slot 0 is not stored.
                    switch (finfo[3]) {
                        case 1 -> {
                            if (finfo[2] != 0) {
                                strData[finfo[2]] = Util.toStringFromBytes(buff, bufloc, finfo[1]).trim();
                            }
                        }
                        case 2 ->
                            longData[finfo[2]] = Util.to_number(buff, bufloc, finfo[1]);
                        case 3 ->
                            addrData[finfo[2]] = Util.toAddressFromBytes(buff, bufloc, finfo[1]);
                        default ->
                            byteData[finfo[2]] = Util.splitBytes(buff, bufloc, finfo[1]);
                    }
                    // Both cursors move by the field length whether or not the field was stored,
                    // which keeps bufloc and j in step.
                    bufloc = bufloc + finfo[1];
                    j = j + finfo[1];
                }// inner for
                // A template whose entries add no bytes would never advance j, so the loop stops
                // instead of spinning.
                if (j <= recordStart) {
                    break;
                }

                // Interface indexes default to 0 when the template lacks them. getInterfaceID
                // turns the router's indexes into the ids used by every later lookup, with element
                // 0 for input and element 1 for output.
                long input = (iintfInfo != null) ? longData[iintfInfo[2]] : 0;
                long output = (ointfInfo != null) ? longData[ointfInfo[2]] : 0;
                int value[] = nUtil.getInterfaceID(routerIP, (int) input, (int) output, time, 0);
                int srcIfst = nUtil.getInterfaceState(new Integer(value[0]));
                int dstIfst = nUtil.getInterfaceState(new Integer(value[1]));
                // A record is dropped only when both interface states are non-zero, so one side in
                // state 0 is enough to keep it.
                if (srcIfst != 0 && dstIfst != 0) {
                    continue;
                }

                long proto = (protoInfo != null) ? longData[protoInfo[2]] : 0;
                // Flows with output index 0 get extra filtering against the input interface: the
                // ACL filter first, then the GRE filter for protocol 47, and for protocol 50
                // either the global ESP flag or the GRE filter.
                if (output == 0) {
                    if (NetFlowUtil.aclFlag && (NetFlowUtil.aclFilter.get(new Integer(value[0])) != null)) {
                        continue;
                    }
                    switch ((int) proto) {
                        case 47 -> {//GRE
                            if (NetFlowUtil.greFilter.get(new Integer(value[0])) != null) {
                                continue;
                            }
                            break;
                        }
                        case 50 -> {//ESP
                            if (NetFlowUtil.espFlag) {
                                continue;
                            }
                            if (NetFlowUtil.greFilter.get(new Integer(value[0])) != null) {
                                continue;
                            }
                            break;
                        }
                        default -> {
                            break;
                        }
                    }
                }

                long flowPackets = (flowPktInfo != null) ? longData[flowPktInfo[2]] : 0;
                long flowVolume = (flowVolInfo != null) ? longData[flowVolInfo[2]] : 0;
                // Sampler id 0 means the record names no sampler. The routerIP_id key form matches
                // the key that updateFlowSampleInfo stores.
                long flow_sampler_id = (flowsampleInfo != null) ? longData[flowsampleInfo[2]] : 0;
                String sampler_id = concat(new String[]{String.valueOf(routerIP), "_", String.valueOf(flow_sampler_id)});
                nfLogger.finest("The sampler id is " + sampler_id);
                nfLogger.finest("flow volume before " + flowVolume);
                //populate the map in netflowutil class
                NetFlowUtil.getInstance().populateV9SampMap(sampler_id);
                long revFlowBytes = (revFlowBytesInfo != null) ? longData[revFlowBytesInfo[2]] : 0;

                // A sampler interval learned from an option record takes priority; otherwise the
                // input interface's configured rate is used, defaulting to 1. Example: 10 packets
                // and 1500 bytes with interval 100 become 1000 packets and 150000 bytes.
                if (samplerIDMap.containsKey(sampler_id) && flow_sampler_id != 0) {
                    long flow_random_sampler_interval = (Long) samplerIDMap.get(sampler_id);
                    sampRt = (int) flow_random_sampler_interval;
                    flowPackets = flowPackets * flow_random_sampler_interval;
                    flowVolume = flowVolume * flow_random_sampler_interval;
                    revFlowBytes = revFlowBytes * flow_random_sampler_interval;
                } else {
                    // fall back to the sampling rate configured for the input interface
                    sampRt = (NetFlowUtil.ifIDVsSampRtMap.get(new Integer(value[0])) == null) ? 1 : ((Integer) NetFlowUtil.ifIDVsSampRtMap.get(new Integer(value[0]))).intValue();
                    flowPackets = flowPackets * sampRt;
                    flowVolume = flowVolume * sampRt;
                    revFlowBytes = revFlowBytes * sampRt;
                }

                // Scaled values are written back into longData, so the flow built from these
                // arrays and the later reverse-byte read see the scaled numbers.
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
                // With output suppression configured for the input interface, the interface ids
                // are looked up again with output index 0. The state checks above were already
                // made with the first lookup.
                if (NetFlowUtil.opSuppFlag && NetFlowUtil.opSuppFilter.get(new Integer(value[0])) != null) {
                    long changedOutIndex = 0;
                    value = nUtil.getInterfaceID(routerIP, new Long(input).intValue(), new Long(changedOutIndex).intValue(), time, 0);
                }
                // AS numbers default to 0 when absent, and the result is ordered like value,
                // source first.
                int asIDs[] = nUtil.getASID(routerIP, new Long(srcAS).intValue(), new Long(dstAS).intValue());
                long flowTm = 0;
                long stTim = 0;
                long asaRevFlowVol = 0;
                // flowsInPacket applies the time handling chosen in processPacket. The scaled
                // volume, packet count and rate are then set on the flow.
                V9_Flow flow = flowsInPacket.getFlow(longData, strData, addrData, byteData, value, asIDs, bootTime, routerIP, dataTempRec);
                flow.updateFlowVal(flowVolume, flowPackets);
                flow.setSamplingRate(sampRt);

                // forward flow, then the reverse direction of a bidirectional ASA flow
                flowTm = flow.getFlowTime().getTime();
                // Start and end are saved before flowSpliting, which can change the flow's times
                // when it splits the flow, so the reverse flow below gets the record's own times.
                stTim = flow.getFlowStartTime().getTime();
                flowSpliting(flow, value, flowVolume, flowPackets, srcIfst, dstIfst, asIDs, trHandler, null, null);

                // Read from the flow, which holds the scaled reverse byte count written into
                // longData above; it is 0 when the field is missing.
                asaRevFlowVol = (revFlowBytesInfo != null) ? flow.getLongData(revFlowBytesInfo[2]) : 0;

                // Only records with a connection id and non-zero reverse bytes produce a reverse
                // flow. That flow takes the reverse bytes as its volume, swaps the interface ids,
                // AS ids and interface states, and reuses the forward packet count.
                if (asaFlowInfo != null && asaRevFlowVol != 0) {
                    V9_Flow flowbi = flow.getReverseFlow(flow, true);
                    flowVolume = asaRevFlowVol;
                    flowbi.setLongData(flowVolume, revFlowBytesInfo[2]);

                    flowbi.flowTime = new Timestamp(flowTm);
                    flowbi.flowStartTime = new Timestamp(stTim);
                    flowbi.mediaStartTime = flowbi.flowStartTime;
                    flowbi.actualFlowStTime = flowbi.flowStartTime;
                    flowbi.actualFlowEdTime = flowbi.flowTime;
                    int value1[] = {value[1], value[0]};
                    int asIDs1[] = {asIDs[1], asIDs[0]};
                    flowSpliting(flowbi, value1, flowVolume, flowPackets, dstIfst, srcIfst, asIDs1, trHandler, nfWriter, null);
                }
                flow = null;
            }
        } else if (optTempRec != null && optTempRec.size() != 0) { // handling for else of dataTempRec is not null && not 0
            optTemplat = optTempRec.getList();
            for (int j = 4; j < fieldLength; /**/) {
                if (fieldLength - j < optTemplat.length) {
                    break;
                }
                long longData[] = new long[optTempRec.getLongDataSize()];
                String strData[] = new String[optTempRec.getStrDataSize()];
                Address addrData[] = new Address[optTempRec.getAddrDataSize()];
                byte byteData[][] = new byte[optTempRec.getByteDataSize()][];

                int finfo[] = null;
                int recordStart = j;
                for (int i = 0; i < optTemplat.length; i++) {
                    finfo = optTemplat[i];
                    switch (finfo[3]) {
                        case 1 -> {
                            if (finfo[2] != 0) {
                                strData[finfo[2]] = Util.toStringFromBytes(buff, bufloc, finfo[1]).trim();
                            }
                        }
                        case 2 ->
                            longData[finfo[2]] = Util.to_number(buff, bufloc, finfo[1]);
                        case 3 ->
                            addrData[finfo[2]] = Util.toAddressFromBytes(buff, bufloc, finfo[1]);
                        default ->
                            byteData[finfo[2]] = Util.splitBytes(buff, bufloc, finfo[1]);
                    }
                    bufloc = bufloc + finfo[1];
                    j = j + finfo[1];
                } //inner for
                if (j <= recordStart) {
                    break;
                }

                populateOptionTable(routerIP, optTempRec, longData, strData, addrData, byteData);
            } //for

        } else {
            // No template of either kind is known for this key, so the flowset is skipped, the
            // router is noted in the error bag, and the return value stays 0.
            nUtil.addToV9ErrorBag(routerIP);
        }

        return datasets;
    }

    /**
     * The first three handlers return early when their fields are absent. The last one writes the
     * record out whenever raw storage is on, so one record can feed several tables.
     */
    private void populateOptionTable(String rIP, TemplateRecord tr, long longData[], String strData[], Address addrData[], byte byteData[][]) {
        updateFlowSampleInfo(rIP, tr, longData);
        updateNBAR2AppTable(rIP, tr, longData, strData, addrData);
        updateQosPolicy(rIP, tr, longData, strData, addrData);
        writeOptDataToFile(rIP, tr, longData, strData, addrData, byteData);
    }

    /**
     * Block to update the class/policy map in FNFTempCatalog.
     */
    private boolean updateQosPolicy(String routerIP, TemplateRecord tr, long longData[], String strData[], Address addrData[]) {
        // A class id takes priority over a policy id. The name and the type must both be present
        // or nothing is stored, and the method still returns true in that case.
        int qosClass[] = tr.getFieldInfo("c3pl_class_cce-id");
        int qosPolicy[] = tr.getFieldInfo("c3pl_policy_cce-id");

        if (qosClass == null && qosPolicy == null) {
            return false;
        }

        // Slot 0 holds the name and slot 1 holds the type.
        String c3plData[] = new String[2];
        int[] finfo = null;
        long id = 0;
        if (qosClass != null) {
            id = longData[qosClass[2]];
            finfo = tr.getFieldInfo("c3pl_class_name");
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
        } else if (qosPolicy != null) {
            id = longData[qosPolicy[2]];
            finfo = tr.getFieldInfo("c3pl_policy_name");
            if (finfo != null) {
                c3plData[0] = strData[finfo[2]];
            }
            finfo = tr.getFieldInfo("c3pl_policy_type");
            if (finfo != null) {
                c3plData[1] = strData[finfo[2]];
            }

            if (c3plData[0] != null && c3plData[1] != null) {
                FNFTempCatalog.getInstance().addPolicyMap(routerIP, new Long(id), c3plData);
            }
        }

        return true;
    }

    /*
     This method gets the Flow sampler id and flow sampler interval values from the option template record ,
     and combines routerIP and Flow sampler id to get the concatenated sampler id.
     This sampler id is the key for sampler table and value will be flow sampler interval values.
     These values will be updated to a SamplerMap situated in V9TemplateCatalog.
    */
 private boolean updateFlowSampleInfo(String routerIP, TemplateRecord tr, long longData[]){
        int[] flowsampleInfo = tr.getFieldInfo("FLOW_SAMPLER_ID"); //sampler id
        if (flowsampleInfo == null) {
            return false;
        }
        long flow_sampler_id = longData[flowsampleInfo[2]];
        
     
        flowsampleInfo = tr.getFieldInfo("FLOW_SAMPLER_RANDOM_INTERVAL"); //sampler interval
        // Both the id and the interval must be in the template. If either is missing, the table is
        // left unchanged and the method returns false.
        if (flowsampleInfo == null) {
            return false;
        }
        long flow_random_sampler_interval = longData[flowsampleInfo[2]];
        
        // Example: sampler id 3 with interval 100 from router R stores 100 under R_3, and
        // parseDataSets later multiplies R's records tagged with sampler 3 by it.
        String sampler_id = routerIP + "_" + flow_sampler_id; 
        
        V9TemplateCatalog.getInstance().putSamplerData(sampler_id, new Long(flow_random_sampler_interval));
        return true;
    }

 /**
     * Block to update app table in NetFlowCacheMgr.
     */
    private boolean updateNBAR2AppTable(String routerIP, TemplateRecord tr, long longData[], String strData[], Address addrData[]) {
        // Option records without an application id are ignored here.
        int[] finfo = tr.getFieldInfo("APP_ID");
        if (finfo == null) {
            return false;
        }

        // The id is cast to int before widening back to long, so only its low 32 bits are kept.
        long appId = (int) longData[finfo[2]];
        // selector id
        byte[] b = Util.toBytes(appId, 3);
        // The three bytes from Util.toBytes are read back as one number to form the selector id
        // stored on the app.
        int appSelId = (int) Util.to_number(b, 0, b.length);

        int[] finfo1 = tr.getFieldInfo("APP_CTGY"); // to check anual update or discovered update
        NBAR2App app = null;
        finfo = tr.getFieldInfo("APP_NAME");
        try {
            // The table type follows the branch: 1 for an app with a name, 3 for category
            // attributes, 2 for a sub-application entry.
            int tableType = 1;
            if (finfo != null) {
                // app with name and description
                String appName = ( finfo != null ) ? strData[ finfo[2] ] : null;
                finfo = tr.getFieldInfo("APP_DESP");
                String desp = (finfo != null) ? strData[finfo[2]] : null;
                app = new NBAR2App(new Long(appId), appName);
                app.setSelectorId(appSelId);
            } else if (finfo1 != null) {
                // app with category attributes
                tableType = 3;
                app = new NBAR2App(Long.valueOf(appId));
                app.setSelectorId(appSelId);
                // All six category fields are expected. If any one is missing, its lookup is null,
                // the exception is caught below, the method returns false and no app is added.
                finfo = tr.getFieldInfo("APP_CTGY");
                app.setCtgy(strData[finfo[2]]);
                finfo = tr.getFieldInfo("APP_SUBCTGY");
                app.setSubCtgy(strData[finfo[2]]);
                finfo = tr.getFieldInfo("APP_P2P");
                app.setP2P(strData[finfo[2]]);
                finfo = tr.getFieldInfo("APP_GROUP");
                app.setGroupName(strData[finfo[2]]);
                finfo = tr.getFieldInfo("APP_ENCRYPTED");
                app.setEncrypted(strData[finfo[2]]);
                finfo = tr.getFieldInfo("APP_TUNNEL");
                app.setTunneling(strData[finfo[2]]);
            } else {
                //classified apps having subappids
                tableType = 2;
                app = new NBAR2App(Long.valueOf(appId));
                app.setSelectorId(appSelId);
                // Both sub-application fields are expected as well; a missing one also ends in the
                // catch below with no app added.
                finfo = tr.getFieldInfo("SUB_APP_TAG");
                app.setSubAppTag(new Long(longData[finfo[2]]));
                finfo = tr.getFieldInfo("SUB_APP_NAME");
                app.setSubAppName(strData[finfo[2]]);
            }

            // engine id 6 in the top byte marks a router-specific app
            if (6L == (app.getID().longValue() >> 24)) {
                NetFlowCacheMgr.getSingletonInstance().addNBAR2App(routerIP, app, tableType);
            } else {
                NetFlowCacheMgr.getSingletonInstance().addDefaultNBAR2App(app, tableType);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Spreads a flow's volume and packets over one-minute slices in proportion to time, and sends
     * each slice to populateBuckets. endTimeDiff runs from the minute containing the start to the
     * end. Under one minute or over ten minutes, the flow goes in whole. Under two minutes, it is
     * cut into two parts at the first minute boundary. Otherwise it becomes a first part, a run of
     * full minutes and a last part.
     */
    public void flowSpliting(V9_Flow flow, int[] value, long flowVolume, long flowPackets, int srcIfst, int dstIfst, int[] asIDs, TRHandler trHandler, NetFlowWriter nfWriter, MediaNetWriter medianetWriter) {
        long flowEnd = 0, flowStart = 0, lastFlowStTime = 0;
        flowEnd = flow.getFlowTime().getTime();
        flowStart = flow.getActualFlowStartTime().getTime();
        // Start rounded down to its minute. Example: a start 40 s into a minute rounds to that
        // minute's boundary.
        long floorflowStart = (flowStart / 60000) * 60000;
        long endTimeDiff = flowEnd - floorflowStart;
        if ((endTimeDiff < 60000) || (endTimeDiff > 600000)) {
            populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
        } else if (endTimeDiff < 120000) {
            // Rates are per millisecond, since the span is in ms. Example: 5000 bytes over a 50000
            // ms flow gives 0.1 per ms.
            double flowVolPerSec = ((double) flowVolume / (double) (flowEnd - flowStart));
            double flowPktPerSec = ((double) flowPackets / (double) (flowEnd - flowStart));

            // The start, rounded down to ten minutes, must lie between 19 minutes before and ten
            // minutes after the current ten-minute mark. Otherwise the flow is moved so that it
            // ends now.
            long tenMinFlrSt = (flowStart / 600000) * 600000;
            long sysTime = ((System.currentTimeMillis()) / 600000) * 600000;
            if ((tenMinFlrSt <= (sysTime + 600000)) && (tenMinFlrSt >= (sysTime - 1140000))) {
                // Milliseconds from the start to the next minute boundary. Example: a start 40000
                // ms into a minute and an end 90000 ms after that minute began give divVal 20000,
                // so of 5000 bytes the first part gets 2000 and the second 3000.
                double divVal = (60000 - (flowStart - floorflowStart));
                long tempflowVol = (long) (flowVolPerSec * divVal);
                long tempflowPkt = (long) (flowPktPerSec * divVal);

                // The three-argument updateFlow sets this flow's counts to the first part before
                // it is bucketed. The four-argument form below supplies the flow used for the
                // remainder.
                flow.updateFlow(tempflowVol, tempflowPkt, flowStart);
                long fEndTime = flowStart + (long) divVal;
                flow.actualFlowStTime = new Timestamp(flowStart);
                flow.actualFlowEdTime = new Timestamp(fEndTime);

                nfLogger.finest(flow.getFlowTime() + " " + tempflowVol + " " + tempflowPkt);

                populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
                // The remainder is what is left after truncation, so the two parts add up to the
                // original totals.
                flowVolume = flowVolume - tempflowVol;
                flowPackets = flowPackets - tempflowPkt;

                V9_Flow flow1 = flow.updateFlow(flow, flowVolume, flowPackets, flowEnd);
                flow1.actualFlowStTime = new Timestamp(fEndTime);
                flow1.actualFlowEdTime = new Timestamp(flowEnd);
                populateBuckets(flow1, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
            } else {
                // Out of window: the flow keeps its length but is shifted to end at the current
                // time, and the split is redone from the shifted start.
                flowStart = (System.currentTimeMillis() - (flowEnd - flowStart));
                flowEnd = System.currentTimeMillis();
                floorflowStart = (flowStart / 60000) * 60000;
                double divVal = (60000 - (flowStart - floorflowStart));
                long tempflowVol = (long) (flowVolPerSec * divVal);
                long tempflowPkt = (long) (flowPktPerSec * divVal);
                long fEndTime = flowStart + (long) divVal;
                flow.actualFlowStTime = new Timestamp(flowStart);
                flow.actualFlowEdTime = new Timestamp(fEndTime);
                flow.updateFlow(tempflowVol, tempflowPkt, flowStart);

                populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);

                flowVolume = flowVolume - tempflowVol;
                flowPackets = flowPackets - tempflowPkt;

                V9_Flow flow1 = flow.updateFlow(flow, flowVolume, flowPackets, flowEnd);
                flow1.actualFlowStTime = new Timestamp(fEndTime);
                flow1.actualFlowEdTime = new Timestamp(flowEnd);
                populateBuckets(flow1, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
            }
        } else {
            double flowVolPerSec = ((double) flowVolume / (double) (flowEnd - flowStart));
            double flowPktPerSec = ((double) flowPackets / (double) (flowEnd - flowStart));
            // End rounded down to its minute; this marks where the full-minute slices stop.
            long floorflowEnd = (flowEnd / 60000) * 60000;

            long tenMinFlrSt = (flowStart / 600000) * 600000;
            long sysTime = ((System.currentTimeMillis()) / 600000) * 600000;
            if ((tenMinFlrSt <= (sysTime + 600000)) && (tenMinFlrSt >= (sysTime - 1140000))) {
                double divVal = (60000 - (flowStart - floorflowStart));
                // Here the parts are rounded rather than truncated, so their sum can differ from
                // the totals by a few units.
                long tempflowVol = Math.round(flowVolPerSec * divVal);
                long tempflowPkt = Math.round(flowPktPerSec * divVal);
                long fEndTime = flowStart + (long) divVal;
                flow.actualFlowStTime = new Timestamp(flowStart);
                flow.actualFlowEdTime = new Timestamp(fEndTime);
                flow.updateFlow(tempflowVol, tempflowPkt, flowStart);

                populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);

                // Each full minute gets 60000 ms worth of the rate.
                tempflowVol = Math.round(flowVolPerSec * 60000);
                tempflowPkt = Math.round(flowPktPerSec * 60000);

                // Example: a start 30 s into minute M and an end 200 s after M give a 30 s slice,
                // then M+60 to M+120 s and M+120 to M+180 s, then the last 20 s, 170 s in all.
                long tempStartTime = floorflowStart + 60000;
                while (tempStartTime < floorflowEnd) {
                    V9_Flow flow2 = flow.updateFlow(flow, tempflowVol, tempflowPkt, tempStartTime);
                    flow2.actualFlowStTime = new Timestamp(tempStartTime);
                    long temp = tempStartTime + 60000;
                    flow2.actualFlowEdTime = new Timestamp(temp);
                    lastFlowStTime = temp;
                    populateBuckets(flow2, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
                    tempStartTime = tempStartTime + 60000;
                }
                // The last slice runs from the final minute boundary to the end, and it starts
                // where the last full-minute slice ended.
                divVal = flowEnd - floorflowEnd;
                tempflowVol = Math.round(flowVolPerSec * divVal);
                tempflowPkt = Math.round(flowPktPerSec * divVal);

                V9_Flow flow3 = flow.updateFlow(flow, tempflowVol, tempflowPkt, flowEnd);
                flow3.actualFlowStTime = new Timestamp(lastFlowStTime);
                flow3.actualFlowEdTime = new Timestamp(flowEnd);
                populateBuckets(flow3, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
            } else {
                // The same slicing after shifting the flow to end now; flrFlEnd is the minute
                // boundary below the shifted end.
                long diff = flowEnd - flowStart;
                flowStart = System.currentTimeMillis() - diff;
                floorflowStart = (flowStart / 60000) * 60000;
                long flrFlEnd = ((flowStart + diff) / 60000) * 60000;
                double divVal = (60000 - (flowStart - floorflowStart));
                long tempflowVol = Math.round(flowVolPerSec * divVal);
                long tempflowPkt = Math.round(flowPktPerSec * divVal);
                long fEndTime = flowStart + (long) divVal;
                flow.actualFlowStTime = new Timestamp(flowStart);
                flow.actualFlowEdTime = new Timestamp(fEndTime);
                flow.updateFlow(tempflowVol, tempflowPkt, flowStart);

                populateBuckets(flow, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);

                tempflowVol = Math.round(flowVolPerSec * 60000);
                tempflowPkt = Math.round(flowPktPerSec * 60000);

                long tempStartTime = floorflowStart + 60000;
                lastFlowStTime = tempStartTime;
                while (tempStartTime < flrFlEnd) {
                    V9_Flow flow1 = flow.updateFlow(flow, tempflowVol, tempflowPkt, tempStartTime);
                    flow1.actualFlowStTime = new Timestamp(tempStartTime);
                    long temp = tempStartTime + 60000;
                    flow1.actualFlowEdTime = new Timestamp(temp);
                    lastFlowStTime = temp;
                    populateBuckets(flow1, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
                    tempStartTime = tempStartTime + 60000;
                }
                // The end is read from the clock again, so it can be slightly later than the
                // shifted end used to place the boundaries.
                flowEnd = System.currentTimeMillis();
                divVal = flowEnd - flrFlEnd;
                tempflowVol = Math.round(flowVolPerSec * divVal);
                tempflowPkt = Math.round(flowPktPerSec * divVal);

                V9_Flow flow2 = flow.updateFlow(flow, tempflowVol, tempflowPkt, flowEnd);
                flow2.actualFlowStTime = new Timestamp(lastFlowStTime);
                flow2.actualFlowEdTime = new Timestamp(flowEnd);
                populateBuckets(flow2, value, asIDs, trHandler, nfWriter, srcIfst, dstIfst, medianetWriter);
            }
        }
    }

    /**
     * Adds one flow slice to the per-interface tallies, raw storage, conversation lists, IP-group
     * and AS tallies, and the alert and NBA paths. An exception is logged and stops the remaining
     * steps for this slice only.
     */
    public void populateBuckets(V9_Flow flow, int value[], int asIDs[], TRHandler trHandler, NetFlowWriter nfWriter, int srcIfst, int dstIfst, MediaNetWriter medianetWriter) {
        try {
            // Volume and packets are read from the flow, so they reflect any slice counts set by
            // flowSpliting.
            long flowVolume = flow.getDOctets();
            long flowPackets = flow.getDPkts();
            // value[0] is the input interface id and value[1] the output id. The input side gets
            // the source counts and the output side the destination counts.
            LinkTops srcLinkTops = trHandler.getLinkTops(new Integer(value[0]), false, flow, false);
            LinkTops dstLinkTops = trHandler.getLinkTops(new Integer(value[1]), false, flow, false);

            long flowTime = flow.getFlowTime().getTime();
            dstLinkTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);
            srcLinkTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);

            Integer appID = flow.getFlowAppID();

            srcLinkTops.addToAppInHash(appID, flowVolume);
            dstLinkTops.addToAppOutHash(appID, flowVolume);

            // Bucket Top Converstion(IN/OUT/BETWEEN)
            RawDump.flow_count++;
            RawDump.flow_count1++;
            try {
                writeToFile(flow);
            } catch (Exception fileex) {
                fileex.printStackTrace();
            }

            // Starts as a holder for this flow. If the flow enters the input conversation list,
            // the holder becomes whatever addToInConvList returns. Whatever it then holds is
            // offered to an output interface's list, so a flow left out of the input list is still
            // offered there.
            FlowHolder removedFlow = new FlowHolder(flowVolume, flow);

            // Adding to InInterfaceConvList
            if (srcIfst == 0 && flowVolume > srcLinkTops.getLinkMinOctetsIn()) {
                removedFlow = srcLinkTops.addToInConvList(flowVolume, flow);
            }

            //Adding RemovedFlowObject to OutInterfaceConvList.
            if (removedFlow != null) {
                Flow flowObj = (Flow) removedFlow.getFlowObject();

                if (flowObj != null) {
                    // The output interface id is taken from the held flow, which may be a
                    // different flow displaced from the input list.
                    int dstid = flowObj.getOutIf().intValue();
                    if (NetFlowUtil.getInstance().getInterfaceState(new Integer(dstid)) == 0) {
                        LinkTops x = trHandler.getLinkTops(new Integer(dstid), false, flow, false);
                        long rflowVolume = removedFlow.getOctet();

                        // Only flows above the list's current minimum are added.
                        if (rflowVolume > x.getLinkMinOctetsOut()) {
                            removedFlow = x.addToOutConvList(rflowVolume, flowObj);
                        }
                    }
                }
            }

            removedFlow = null;

            // NetFlow IP Groups Starts
            IpGroupApi ipGapi = IpGroupApi.getInstance();
            AlertGroupManager alertMgr = AlertGroupManager.getSingletonInstance();
            Integer src_ipgIdList[] = null;
            Integer dst_ipgIdList[] = null;
            Object src_dstipGlist[] = null;

            // Both ends are looked up with the same application, interface and TOS values, and the
            // IPv6 bytes are passed alongside the long address.
            src_ipgIdList = ipGapi.lookup(flow.getSrcAddrlong(), appID.intValue(), value[0], value[1], flow.getTOS().longValue(), flow.getIPV6SrcAddrByte());
            dst_ipgIdList = ipGapi.lookup(flow.getDstAddrlong(), appID.intValue(), value[0], value[1], flow.getTOS().longValue(), flow.getIPV6DstAddrByte());

            // When this returns null, both id lists stay null going into getBetweenTraffic.
            src_dstipGlist = NetFlowUtil.dropExcludedFlows(src_ipgIdList, dst_ipgIdList);

            ArrayList srcIPIds = null;
            ArrayList dstIPIds = null;
            ArrayList totalIPList = null;

            if (src_dstipGlist != null) {
                srcIPIds = (ArrayList) src_dstipGlist[0];
                dstIPIds = (ArrayList) src_dstipGlist[1];
            }

            // getBetweenTraffic returns the final source and destination group lists at positions
            // 0 and 1. The arrays below copy them for the alert call.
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

            NetFlowUtil nfUtil = NetFlowUtil.getInstance();
            Date nowDate = new Date(System.currentTimeMillis());
            int currTime = nowDate.getHours();

            LinkTops srcGrpTops = null;
            LinkTops dstGrpTops = null;
            if (alertMgr.isIPAlertConfigured) {
                alertMgr.addIPFlowToAlert(src_ipgIdList, dst_ipgIdList, flowVolume, flow.getFlowTime());
            }
            // Source groups count the traffic as outgoing and destination groups count it as
            // incoming, each against its own conversation-list threshold.
            for (int i = 0; srcIPIds != null && i < srcIPIds.size(); i++) {
                Integer srcGrpID = (Integer) srcIPIds.get(i);
                if (srcGrpID != null) {
                    srcGrpTops = trHandler.getLinkTops(srcGrpID, true, flow, false);
                    srcGrpTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);
                    srcGrpTops.addToAppOutHash(appID, flowVolume);
                    // Bucket Top Converstion(OUT)
                    //Flow Groups added to OUT Converstion List
                    if (flowVolume > srcGrpTops.getLinkMinOctetsOut()) {
                        srcGrpTops.addToOutConvList(flowVolume, flow);
                    }
                }
            }

            for (int i = 0; dstIPIds != null && i < dstIPIds.size(); i++) {
                Integer grpID = (Integer) dstIPIds.get(i);
                if (grpID != null) {
                    dstGrpTops = trHandler.getLinkTops(grpID, true, flow, false);
                    dstGrpTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);
                    dstGrpTops.addToAppInHash(appID, flowVolume);

                    // Bucket Top Converstion(IN)
                    if (flowVolume > dstGrpTops.getLinkMinOctetsIn()) {
                        // The group id is set on the shared flow object before the flow enters the
                        // list.
                        flow.setGroupID(grpID);
                        dstGrpTops.addToInConvList(flowVolume, flow);
                    }
                }
            }

            // NetFlow IP Groups Ends
            if (NetFlowUtil.getASFlag()) {
                // AS ids of 0 or below mean no AS and are skipped. The last getLinkTops argument
                // is true for these lookups.
                if (asIDs[0] > 0) {
                    LinkTops srcASTops = trHandler.getLinkTops(new Integer(asIDs[0]), false, flow, true);
                    srcASTops.addToDstOctetCount(flowVolume, flowPackets, flowTime);
                }
                if (asIDs[1] > 0) {
                    LinkTops dstASTops = trHandler.getLinkTops(new Integer(asIDs[1]), false, flow, true);
                    dstASTops.addToSrcOctetCount(flowVolume, flowPackets, flowTime);
                }
            }

            dst_ipgIdList = null;
            src_ipgIdList = null;
            srcIPIds = null;
            dstIPIds = null;
            try {
                // The flow is translated only when an NBA session exists or an alert is
                // configured, and only the first translated record is used.
                NbaEngine nbaEng = NbaEngine.getInstance();
                NbaSession sess = null;
                boolean isnbaSess;
                sess = nbaEng.getSession(NetFlowUtil.nbaSessionName);
                isnbaSess = (sess != null);
                boolean isAlertConf = alertMgr.isAlertConfigured;
                //if nbasess != null or alertConf is true
                if (isnbaSess || isAlertConf) {
                    Translator trans = Translator.getInstance();
                    Record[] record = trans.translate(flow, null);
                    if ((record != null) && (record.length > 0)) {
                        if (isnbaSess) {
                            sess.input(record[0]);
                        }
                        if (isAlertConf) {
                            // Filters that match the record are looked up and then mapped to alert
                            // ids; a null result is passed on as null.
                            Integer lookup[] = AlertFilterCatalog.rses.lookup(record[0]);
                            ArrayList finalList = new ArrayList();
                            if (lookup != null) {
                                // map each matched filter to its alert id, dropping duplicates and unknown ids
                                for (int i = 0; i < lookup.length; i++) {
                                    Integer addVal = addInFinal(lookup[i]);
                                    if ((addVal.intValue() != 0) && !finalList.contains(addVal)) {
                                        finalList.add(addVal);
                                    }
                                }
                                lookup = new Integer[finalList.size()];
                                for (int j = 0; j < finalList.size(); j++) {
                                    lookup[j] = (Integer) finalList.get(j);
                                }
                            }
                            alertMgr.addFlowToAlert(new Integer(value[0]), new Integer(value[1]), new Long(flowVolume), flow.getFlowTime(), flow.getDPkts(), lookup);
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            nfLogger.severe(" Exception while adding raw data to DB" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Removes both template kinds stored under the key; it is called when both exist at once.
     */
    private void clearTemplate(String templateID) {
        System.out.println("clearing templt since same sunc thr");
        V9TemplateCatalog.getInstance().clearDataTemplate(templateID);
        V9TemplateCatalog.getInstance().clearOptionTemplate(templateID);
    }

    /**
     * Maps a filter id to an alert id. A key of alertIDMap is returned as is, a value maps back to
     * the first key found holding it, and anything else, including an exception, gives 0, which
     * the caller drops.
     */
    private Integer addInFinal(Integer integer) {
        // if base alert 
        try {
            if (AlertFilterCatalog.getInstance().alertIDMap.containsKey(integer)) {
                return integer;
            }
            if (AlertFilterCatalog.getInstance().alertIDMap.containsValue(integer)) {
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
            return (new Integer(0));

        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return (new Integer(0));
    }

    /**
     * Writes one flow through each base writer of its template. It returns true without writing
     * when raw storage is off, and false when the template has no base writers or a write fails.
     */
    private boolean writeToFile(V9_Flow flow) {
        try {
            if (!NetFlowUtil.storeRawCheck) {
                return true;
            }
            String flowData = null;
            FlowString fs = NetFlowUtil.getInstance().getFSInstance();
            TemplateRecord tr = flow.getTemplate();
            NFDataWriter writer = null;

            ArrayList<NFDataWriter> baseWriter = tr.getBaseWriters();
            if (baseWriter != null) {
                for (int i = 0; i < baseWriter.size(); i++) {
                    writer = baseWriter.get(i);
                    ArrayList<NFDataWriter> subWriters = tr.getSubWriters(writer.getNFTableDef().getName());
                    // A sequence id is drawn only when sub-writers exist, so the base row and its
                    // sub rows share it; otherwise -1 is passed.
                    long uid = (subWriters == null) ? -1 : ((Long) SequenceGeneratorRepository.get("SEQ_ID_GEN").nextValue()).longValue();
                    flowData = fs.getFlowRecord(flow, uid, writer.getNFTableDef());
                    writer.save(flowData);
                    if (subWriters != null) {
                        for (int j = 0; j < subWriters.size(); j++) {
                            NFDataWriter swriter = subWriters.get(j);
                            // Null entries in the sub-writer list are skipped.
                            if (swriter == null) {
                                continue;
                            }
                            flowData = fs.getFlowRecord(flow, uid, swriter.getNFTableDef());
                            swriter.save(flowData);
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            nfLogger.info("Error while writing the Data into the File");
            return false;
        }
    }

    /**
     * Same storage rules as writeToFile, but for an option record. A V9_Flow is built from the
     * decoded arrays for each base writer and written with id -1, and sub-writers are not used.
     */
    private boolean writeOptDataToFile(String rIP, TemplateRecord tr, long longData[], String strData[], Address addrData[], byte byteData[][]) {
        try {
            if (!NetFlowUtil.storeRawCheck) {
                return true;
            }
            String flowData = null;

            ArrayList<NFDataWriter> baseWriter = tr.getBaseWriters();
            if (baseWriter != null) {
                FlowString fs = NetFlowUtil.getInstance().getFSInstance();
                NFDataWriter writer = null;
                V9_Flow optflow = null;
                for (int i = 0; i < baseWriter.size(); i++) {
                    writer = baseWriter.get(i);
                    long uid = -1;
                    optflow = new V9_Flow(longData, strData, addrData, byteData, rIP, tr);
                    flowData = fs.getFlowRecord(optflow, uid, writer.getNFTableDef());
                    writer.save(flowData);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            nfLogger.info("Error while writing the Data into the File");
            return false;
        }
    }
}
