/*
 * Parses one sFlow datagram of version 2, 4 or 5 from a byte buffer and feeds each usable flow
 * sample into per-interface, IP-group, AS, raw-file and alert bookkeeping. A single cursor, datap,
 * walks the buffer, and every read goes through getInt32, getAddress, getString or skipBytes;
 * checkAvailable throws SFAbortException before any checked read that would pass rawSampleLen.
 * process_rawdata drives readFlowDatagram, which sends each sample either to the v5 TLV readers or
 * to the v2/v4 readers; these fill an SFlowSample and pass it to dumpSFlowSample. The fields
 * header and headerLen carry state between methods: a packet-data reader sets them, then the
 * decode methods use them to locate and bound the sampled bytes. Counter samples are decoded only
 * for logging.
 */
package com.adventnet.netflow.sflow;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translator;
import com.adventnet.netflow.alerting.AlertFilterCatalog;
import com.adventnet.netflow.flow.packets.AbstractFlowPacket;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.FlowHolder;
import com.adventnet.netflow.flow.util.LinkTops;
import com.adventnet.netflow.flow.util.NFDataWriter;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.NetFlowWriter;
import com.adventnet.netflow.flow.util.RawDump;
import com.adventnet.netflow.flow.util.TRHandler;
import com.adventnet.netflow.ipgrp.IpGroupApi;

import java.math.BigInteger;
import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds the parse state for one datagram: the constructor fixes the buffer and
 * starting offset, and parsing moves datap forward without resetting it, so a second
 * process_rawdata call on the same instance reads from wherever the first one stopped.
 */
public class SFPacket extends AbstractFlowPacket implements SFlowConstants {
    /**
     * Exporter address given by the caller; its host address string keys the writer, interface, AS
     * and packet-count lookups and appears in every abort message.
     */
    private InetAddress sourceIP;
    /**
     * Overwritten by readFlowDatagram with the agent address read from the datagram header; within
     * this class it is only logged.
     */
    private com.adventnet.netflow.sflow.SFLAddress agent_addr = new com.adventnet.netflow.sflow.SFLAddress();
    /**
     * Read only for version 5 datagrams, whose header carries this word between the agent address
     * and the sequence number.
     */
    private int agentSubId;

    /**
     * The incoming datagram 
     */
    private byte[] rawSample;
    /**
     * Compared with the absolute cursor datap by checkAvailable, skipBytes and receiveError, so it
     * acts as the end index in rawSample; with a non-zero starting offset it still bounds absolute
     * positions, not a length counted from the offset.
     */
    private int rawSampleLen;
    /**
     * Shared handler from which dumpSFlowSample fetches the per-interface, per-IP-group and per-AS
     * LinkTops that collect traffic totals.
     */
    TRHandler trHandler = TRHandler.getHandlerInstance();
    /**
     * Absolute read position in rawSample. Every reader advances it; once skipBytes clamps it to
     * rawSampleLen, any further checked read throws SFAbortException.
     */
    private int datap;
    /**
     * Only 2, 4 and 5 are parsed; later readers branch on it for the stripped-bytes field, the
     * agent sub-id, the BGP next hop, user charsets and the URL host.
     */
    private int datagramVersion;
    /**
     * Agent uptime from the datagram header; dumpSFlowSample copies it into each stored flow and
     * subtracts it from pktExportTime to get bootTime.
     */
    private int sysUpTime;
    private long pktExportTime;
    /**
     * Passed to incrementPacketCount only after every sample in the datagram has been parsed.
     */
    private int sequenceNo;
    /**
     * Holds the full 32-bit sample type word, so the switches compare enterprise and format
     * together rather than only the low 12-bit tag.
     */
    private int sampleType;
    /**
     * Absolute index in rawSample where the current sampled header, or the fixed IPv4 or IPv6
     * block, begins; set by readFlowSample_header, readFlowSample_IPv4 or readFlowSample_IPv6 and
     * read by decodeLinkLayer, decodeIPV4, decodeIPV6 and decodeIPLayer4 to find and bound their
     * bytes.
     */
    private int header;
    /**
     * Length of the block at header; readFlowSample_header rounds it up to a multiple of four
     * before decoding, so the decode bounds include any padding bytes.
     */
    private int headerLen;
    NetFlowWriter nfWriter = null;
    /**
     * Per-exporter writer chosen in the constructor from the exporter's host address; writeToFile
     * saves the raw flow strings through it.
     */
    NFDataWriter sflowWriter = null;
    NetFlowUtil nUtil = null;
    Logger sfLogger = null;
    /**
     * Gate for all per-flow bookkeeping in dumpSFlowSample; while it stays false, decoded IPv4
     * samples are parsed and logged but nothing is recorded. It starts false, so the owner has to
     * set it before processing.
     */
    public boolean storeindb = false;

    /**
     * Public constructor to set the raw data and
     * the sourceIP address of the packet
     */
    public SFPacket(byte[] b, InetAddress routerIp, int len, int offset) {
        sfLogger = Logger.getLogger("com.adventnet.netflow");
        // The caller's array is stored by reference, so its contents must stay unchanged until
        // parsing of this packet has finished.
        this.rawSample = b;
        this.sourceIP = routerIp;
        this.rawSampleLen=len;
        // Parsing starts at this absolute offset; bytes of b before it are never read, except by
        // the whole-buffer hex dump in readFlowDatagram.
        this.datap=offset;
        sflowWriter=NetFlowWriter.getTableWriterInstance(routerIp.getHostAddress());
        // Shared utility used for interface-id, AS-id and packet-count lookups during parsing and
        // storage.
        nUtil = NetFlowUtil.getInstance();
    }
     
    /**
     * Method to parse the flow datagram and retrive the information
     * from it.
     */
    public void process_rawdata() throws SFAbortException{
     // Any SFAbortException from a short or malformed datagram propagates to the caller; samples
     // already handed to dumpSFlowSample before the failure remain recorded, because each sample
     // is stored as soon as it is parsed.
     readFlowDatagram();
    }

    /**
     * Reads the datagram header, then loops over the declared samples, choosing the v5 or the
     * v2/v4 readers by version; the packet is counted only if the loop finishes without an
     * exception.
     */
    private void readFlowDatagram() throws SFAbortException {
        Date dt = new Date();
        sfLogger.fine("datagramSourceIP " + sourceIP.getHostAddress());
        sfLogger.fine("datagramSize " + rawSampleLen);
        sfLogger.fine("unixSecondsUTC " + dt.getTime());

        // The version is the first word at the starting offset; all later field positions depend
        // on it.
        datagramVersion = getInt32();
        sfLogger.fine("datagramVersion " + datagramVersion);

        // An unsupported version ends parsing quietly: no exception is thrown and the packet is
        // not counted.
        if ((datagramVersion != 2) && (datagramVersion != 4) && (datagramVersion != 5)) {
            sfLogger.fine("unexpected datagram version number");
            return;
        }

        agent_addr  = getAddress();
        // Dumps the whole buffer from index 0 up to rawSampleLen as hex, including any bytes
        // before the starting offset.
        sfLogger.fine(com.adventnet.netflow.sflow.SFUtil.getHexString(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample, 0, rawSampleLen)));
        if (datagramVersion >= 5) {
            agentSubId        = getInt32();
            sfLogger.fine("agentSubId " + agentSubId);
        }
        this.sequenceNo   = getInt32();
        sysUpTime = getInt32();
        // pktExportTime is the local clock when the datagram is parsed.
        // dumpSFlowSample derives bootTime from it.
        pktExportTime = System.currentTimeMillis();

        // The sample count is taken from the datagram as given; a count larger than the samples
        // actually present ends in SFAbortException once a read runs past the end.
        int samplesInPacket = getInt32();

        sfLogger.fine("agent " + agent_addr);
        sfLogger.fine("packetSequenceNo " + sequenceNo);
        sfLogger.fine("sysUpTime " + sysUpTime);
        sfLogger.fine("samplesInPacket " + samplesInPacket);

        for (int samp = 0; samp < samplesInPacket ; samp++) {
        	sfLogger.fine("startSample ---------------------- " + datap);
            sampleType = getInt32();
            sfLogger.fine("data_format :" + sampleType);
            // Splits the type word into enterprise (bits above the low 12) and format tag (low 12
            // bits) for logging; for example a type word of 1 logs as 0:1.
            int enterprise=(sampleType >> 12);
            int tag=sampleType & 0x00000FFF;
            sfLogger.fine("sampleType_tag " + enterprise + ":" + tag);

            // Version 5 samples carry a length word, so unknown types can be skipped and parsing
            // continues with the next sample.
            if (datagramVersion >= 5) {
                switch(sampleType) {
                case SFLFLOW_SAMPLE:
                    readFlowSample(false);
                    break;
                case SFLCOUNTERS_SAMPLE:
                    // Counter samples are decoded only when this logger's own level is exactly
                    // FINEST; getLevel returns null when the level is inherited, so an inherited
                    // FINEST still takes the skip branch.
                    if(sfLogger.getLevel() != null && sfLogger.getLevel() == Level.FINEST) {
                        readCountersSample(false);
                    } else {
                        // getInt32 here consumes the sample's length word and skipTLVRecord then
                        // jumps over that many bytes of sample body.
                        skipTLVRecord(sampleType,getInt32(),"sample");
                    }
                    break;
                case SFLFLOW_SAMPLE_EXPANDED:
                    readFlowSample(true);
                    break;
                case SFLCOUNTERS_SAMPLE_EXPANDED:
                    if(sfLogger.getLevel() != null && sfLogger.getLevel() == Level.FINEST) {
                        readCountersSample(true);
                    } else {
                        skipTLVRecord(sampleType,getInt32(),"sample");
                    }
                    break;
                default:
                    // Unrecognised v5 sample types are skipped by their declared length without
                    // any error.
                    skipTLVRecord(sampleType,getInt32(),"sample");
                    break;
                }
            }
            else {
                // Version 2 and 4 samples have no length word, so an unrecognised type cannot be
                // stepped over and receiveError aborts the whole datagram.
                switch(sampleType) {
                case FLOWSAMPLE:
                    readFlowSample_v2v4();
                    break;
                case COUNTERSSAMPLE:
                    readCountersSample_v2v4();
                    break;
                default:
                    receiveError("unexpected sample type",true);
                    break;
                }
            }
            sfLogger.fine("endSample   ----------------------" + datap);
        }
        // Reached only when every sample parsed without an exception, so aborted datagrams leave
        // the packet count unchanged.
        nUtil.incrementPacketCount(sourceIP.getHostAddress(), this.sequenceNo);
    }

    /**
     * Reads one v5 flow sample: the header fields, then a list of tagged flow records, each
     * bounded by its declared length, then hands the filled sample to dumpSFlowSample. Expanded
     * samples use separate words for source class and index and for port format and value; compact
     * ones pack each pair into one word.
     */
    private void readFlowSample(boolean expanded) throws SFAbortException {
    	com.adventnet.netflow.sflow.SFlowSample flow = new com.adventnet.netflow.sflow.SFlowSample();
    	sfLogger.fine("sampleType FLOWSAMPLE-------------------");
        // The sample body length counts the bytes after this word; sampleStart marks where that
        // body begins so lengthCheck can realign at the end.
        int sampleLength = getInt32();
        int sampleStart  = datap;
        sfLogger.fine("sample start value =" + sampleStart);
        // samplesGenerated receives the per-source sample sequence number.
        flow.samplesGenerated = getInt32();
        sfLogger.fine("sampleSequenceNo " + flow.samplesGenerated);
        if(expanded) {
            flow.ds_class = getInt32();
            flow.ds_index = getInt32();
        } else {
            // Compact source id: class in the top 8 bits, index in the low 24; for example
            // 0x01000005 gives class 1, index 5.
            int samplerId = getInt32();
            flow.ds_class = (samplerId >> 24);
            flow.ds_index = samplerId & 0x00ffffff;
        }
        sfLogger.fine("sourceId " + flow.ds_class + ":" + flow.ds_index);

        // get the samplingRate
        flow.meanSkipCount = getInt32();
        flow.samplePool    = getInt32();
        flow.dropEvents    = getInt32();
        sfLogger.fine("meanSkipCount " + flow.meanSkipCount);
        sfLogger.fine("samplePool " + flow.samplePool);
        sfLogger.fine("dropEvents " + flow.dropEvents);
        // Stamped with the parse time; dumpSFlowSample later overwrites it with the time it takes
        // for storage.
        flow.flowTime = new Timestamp(System.currentTimeMillis()); 
        if(expanded) {
            flow.inputPortFormat   = getInt32();
            flow.inputPort         = getInt32();
            flow.outputPortFormat  = getInt32();
            flow.outputPort        = getInt32();
        } else {
            // Compact port words carry a format in the top two bits and the port value in the low
            // 30; for example 0x40000003 gives format 1, port 3.
            int inp = getInt32();
            int outp = getInt32();
            flow.inputPortFormat = inp >> 30;
            flow.outputPortFormat = outp >> 30;
            flow.inputPort = inp & 0x3FFFFFFF;
            flow.outputPort = outp & 0x3FFFFFFF;
        }
        sfLogger.fine("OUTPUT PORT===========" + flow.outputPort);
        sfLogger.fine("inputPort " + flow.inputPort);

        // Count of flow records that follow; each is a tag word, a length word and that many bytes
        // of body.
        int num_elements = getInt32();
        sfLogger.fine("Total number of flows :" + num_elements);

        /* Until now the sample processing was the same as in older versions of SFLOW
           V5 introduces a TLV structure here.  Here we minimize disruption
           by treating it like an old (v3/4) flow_sample struct:
        */
        for (int el = 0; el < num_elements; el++) {
            // The tag is logged split into enterprise and format, and start records where the body
            // begins for the per-record lengthCheck.
            int tag=getInt32();
            sfLogger.fine("flowBlock_tag " + (tag >> 12) + ":" + (tag & 0x00000FFF));
            int length=getInt32();
            int start=datap;
            // Only header, Ethernet, IPv4, switch, router and gateway records are decoded; every
            // other tag is skipped by its declared length.
            switch (tag) {
            case SFLFLOW_HEADER:
                readFlowSample_header(flow);
                break;
            case SFLFLOW_ETHERNET:
                readFlowSample_ethernet(flow);
                break;
            case SFLFLOW_IPV4:
                readFlowSample_IPv4(flow);
                break;
            case SFLFLOW_EX_SWITCH:
                readExtendedSwitch(flow);
                break;
            case SFLFLOW_EX_ROUTER:
                readExtendedRouter(flow);
                break;
            case SFLFLOW_EX_GATEWAY:
                readExtendedGateway(flow);
                break;
            default:
	        skipTLVRecord(tag,length,"flow_sample_element");
                break;
            } 
            // Realigns after every record: if a decoder consumed fewer bytes than declared, the
            // rest is skipped; if it consumed more, the mismatch is only logged and the cursor
            // stays where it is.
            lengthCheck("flow_sample_element", start, length);
		     
        }
        // Same realignment for the whole sample, so trailing bytes inside the declared sample
        // length are skipped before the next sample's type word.
        lengthCheck("flow_sample", sampleStart, sampleLength);
        sfLogger.fine("Total number of bytes in the sample flow :" + flow.getFlowVolume());
        // The sample is passed on even when no IPv4 data was found; dumpSFlowSample itself decides
        // whether to record it.
        dumpSFlowSample(flow);
    }
    
    /**
     * Method to dump the sflow sample to the database.
     * The flow details are stored only if storeindb is set.
     * @param flow The instance of the sflow sample
     */
    private void dumpSFlowSample(com.adventnet.netflow.sflow.SFlowSample flow) {
        // Nothing is recorded unless a header, IPv4 record or Ethernet record set gotIPV4;
        // IPv6-only and undecoded samples fall through to the log message at the end.
        if(flow.gotIPV4) {
            if(storeindb) {
            // One timestamp serves the flow time, the interface-id lookup and every octet counter
            // below, so all updates for this flow carry the same time.
            long time=System.currentTimeMillis();
            flow.setFlowTime(new Timestamp(time));
            // The raw ifIndex values are kept because the ACL, ESP and GRE filters test the raw
            // output index for 0, and the opSupp branch resolves the raw input index again.
            int inIndex = flow.inputPort;
            int outIndex = flow.outputPort;

            // Maps the exporter address and raw ifIndex pair to internal interface ids; value[0]
            // is the input id and value[1] the output id, and these ids replace the ports in the
            // flow for everything that follows.
            int[] value = NetFlowUtil.getInstance().getInterfaceID(sourceIP.getHostAddress(),flow.inputPort,flow.outputPort,time,1);
            flow.inputPort = value[0];//int interface_id
            flow.outputPort = value[1];//out int
            flow.sysUpTime = sysUpTime;
            // Boot time is the parse clock minus the agent uptime; for example a pktExportTime of
            // 1,000,000 and a sysUpTime of 250,000 give a bootTime of 750,000.
            flow.bootTime = this.pktExportTime - sysUpTime;

            // The exporter address is stored in numeric form as the flow's router address.
            flow.routerIP=IpGroupApi.getInstance().getAddressLong(sourceIP.getHostAddress());
            // Source and destination AS ids are resolved now but used only at the end, and only
            // when the AS flag is on.
            int asIDs[]=nUtil.getASID(sourceIP.getHostAddress(),(int)flow.src_as,(int)flow.dst_as);

            // The flow is dropped only when both interfaces are unmanaged; one managed interface
            // is enough to keep it.
            if ((NetFlowUtil.getInstance().getInterfaceState(new Integer(value[0]))!=NetFlowUtil.INTERFACE_MANAGED && NetFlowUtil.getInstance().getInterfaceState(new Integer(value[1]))!=NetFlowUtil.INTERFACE_MANAGED))
            { 
                sfLogger.fine("aaaaaaaaaaaarrrrrrrrrrrrrrrrr:"); return ; 
            }
            // With the ACL filter on, a flow whose raw output index is 0 is dropped when its input
            // interface id is listed in aclFilter.
            if(NetFlowUtil.aclFlag && outIndex==0) {
                if(NetFlowUtil.aclFilter.get(new Integer(value[0]))!=null) {
                    return;
                }
            }

            // When the input interface id is listed in opSuppFilter, the interfaces are resolved
            // again with the output index forced to 0; value is replaced by that result, so both
            // value[0] and value[1] used below come from the second lookup.
            if(NetFlowUtil.opSuppFlag )
            {
                if(NetFlowUtil.opSuppFilter.get(new Integer(value[0]))!=null)
                {
                    int changedOutIndex=0;

                    value = this.nUtil.getInterfaceID(sourceIP.getHostAddress(),inIndex,changedOutIndex,time,1);
                    flow.outputPort = value[1];

                    System.out.println("new interface id given is=" + value);
                }
            }

            // With the ESP filter on, a protocol 50 flow whose raw output index is 0 is dropped
            // when its input interface id is listed in espFilter.
            if(NetFlowUtil.espFlag ) {
                if(flow.getProto().longValue()==50 && outIndex==0) {
                    System.out.println("Esp filter hash=" +NetFlowUtil.espFilter );
                    if(NetFlowUtil.espFilter.get(new Integer(value[0]))!=null) {
                        return;
                    }
                }
            }

            // The GRE filter works the same way for protocol 47 flows, using greFilter.
            if(NetFlowUtil.greFlag ) {
                if(flow.getProto().longValue()==47 && outIndex==0) {
                    if(NetFlowUtil.greFilter.get(new Integer(value[0]))!=null) {
                        return;
                    }
                }
            }

            // Sending it to Traffic Reporter
            LinkTops srcLinkTops = trHandler.getLinkTops(new Integer(value[0]),false,flow,false);
            LinkTops dstLinkTops = trHandler.getLinkTops(new Integer(value[1]),false,flow,false);

            sfLogger.fine("rrrrrrrrrrrrrrrrr:" + value[0] +":"+value[1]);

            long flowVolume = flow.getFlowVolume();
            long packetCount = flow.getPackets();

            // Adding to DST Top Talkers
            dstLinkTops.addToDstOctetCount(flowVolume,packetCount,time);

            // Adding to SRC Top Talkers
            srcLinkTops.addToSrcOctetCount(flowVolume,packetCount,time);


            // Adding into Application Breakdown
            Integer appID =  flow.getFlowAppID();
            // Application breakdown is kept as inbound on the input interface and outbound on the
            // output interface, keyed by the flow's application id.
            srcLinkTops.addToAppInHash(appID,flowVolume);
            dstLinkTops.addToAppOutHash(appID,flowVolume);

            // Both global counters count flows that passed every filter above.
            RawDump.flow_count++;
            RawDump.flow_count1++;

            // The raw-file write happens before conversation and group bookkeeping and does not
            // depend on its outcome.
            writeToFile(flow);
            // loop_holder wraps the current flow; when the flow does not beat the input link's
            // threshold, this holder is offered straight to the out-conversation step.
            FlowHolder loop_holder = new FlowHolder(flowVolume, flow);
            FlowHolder t_holder = loop_holder;

            // TOP Conversations -
            if(flowVolume > srcLinkTops.getLinkMinOctetsIn())
            {
                 t_holder = srcLinkTops.addToInConvList(flowVolume, flow);
            }
            if(t_holder != null)
            {
                // The holder's flow object is cast to SFlowSample, so every holder reaching here
                // must wrap an sFlow sample.
                SFlowSample f = (SFlowSample)t_holder.getFlowObject();
                if(f != null)
                {
                    // The output interface is taken from the holder's flow, which need not be the
                    // current flow; its octets, not flowVolume, are compared with that link's
                    // outbound threshold.
                    int dstid = f.getOutIf().intValue();
                    LinkTops x = trHandler.getLinkTops(new Integer(dstid),false,flow,false);
                    long rflowVolume = t_holder.getOctet();
                    if(rflowVolume > x.getLinkMinOctetsOut())
                    {
                        t_holder = x.addToOutConvList(rflowVolume, f);
                    }
                }
            }
            t_holder = null; // To tell GC that this can be freed.

            // IP Group lookup
            IpGroupApi ipGapi = IpGroupApi.getInstance();
            AlertGroupManager alertMgr = AlertGroupManager.getSingletonInstance();
            Integer[] src_ipgIdList  = null;
            Integer[] dst_ipgIdList  = null;

            Object[] src_dstipGlist = null;
            BigInteger bint=null;

            // Source and destination addresses are each looked up with the same application id,
            // interface ids and TOS to find the IP groups they belong to.
            src_ipgIdList  = ipGapi.lookup(flow.getSrcAddrlong(),flow.getFlowAppID().intValue(),flow.inputPort,flow.outputPort,flow.getTOS().longValue(),bint);
            dst_ipgIdList  = ipGapi.lookup(flow.getDstAddrlong(),flow.getFlowAppID().intValue(),flow.inputPort,flow.outputPort,flow.getTOS().longValue(),bint);

            // dropExcludedFlows returns two lists; each non-empty list replaces the matching
            // lookup array passed to the IP alert below, while a null or empty list leaves the
            // original lookup result in place.
            src_dstipGlist=com.adventnet.netflow.flow.util.NetFlowUtil.dropExcludedFlows(src_ipgIdList,dst_ipgIdList);
            ArrayList arr1=(ArrayList)src_dstipGlist[0];
            ArrayList arr2=(ArrayList)src_dstipGlist[1];

            if(arr1 !=null && arr1.size() != 0 )
            {
                Object obj1[]=arr1.toArray();
                src_ipgIdList = new Integer[obj1.length];
                System.arraycopy( obj1,  0, src_ipgIdList, 0, obj1.length );
            }
            if(arr2 !=null && arr2.size() !=0)
            {
                Object obj2[]=arr2.toArray();
                dst_ipgIdList = new Integer[obj2.length];
                System.arraycopy( obj2,  0, dst_ipgIdList, 0, obj2.length );
            }

                // For Between Traffic
            ArrayList srcIPIds = null;
            ArrayList dstIPIds = null;
            ArrayList totalIPList = null;

            // The same two lists feed getBetweenTraffic, whose two result lists choose which
            // source and destination groups are updated in the loops below.
            if(src_dstipGlist !=null)
            {
                srcIPIds = (ArrayList)src_dstipGlist[0];
                dstIPIds = (ArrayList)src_dstipGlist[1];
            }
            totalIPList = com.adventnet.netflow.flow.util.NetFlowUtil.getBetweenTraffic(srcIPIds,dstIPIds);
            srcIPIds = (ArrayList)totalIPList.get(0);
            dstIPIds = (ArrayList)totalIPList.get(1);

            NetFlowUtil.getInstance();
            Date nowDate = new Date(System.currentTimeMillis());
            int currGMTHrs = nowDate.getHours();
            LinkTops srcGrpTops = null;
            LinkTops dstGrpTops = null;
            // The IP alert receives the group id arrays and volume only when IP alerts are
            // configured.
            if(alertMgr.isIPAlertConfigured)
            {
                alertMgr.addIPFlowToAlert(src_ipgIdList,dst_ipgIdList,flowVolume,flow.getFlowTime()); 
            }

            // Each source group gets destination-side totals, outbound application volume and,
            // above its outbound threshold, an out-conversation entry.
            for(int i=0;(srcIPIds != null && i<srcIPIds.size());i++)
            {
                Integer srcGrpID = (Integer)srcIPIds.get(i);
                srcGrpTops = trHandler.getLinkTops(srcGrpID,true,flow,false);
                srcGrpTops.addToDstOctetCount(flowVolume,packetCount,time);
                srcGrpTops.addToAppOutHash(appID,flowVolume);
                if(flowVolume > srcGrpTops.getLinkMinOctetsOut())
                {
                    srcGrpTops.addToOutConvList(flowVolume, flow);
                }
            }
            // Each destination group gets source-side totals and inbound application volume; above
            // its inbound threshold the group id is written into the shared flow object before the
            // in-conversation entry is added, so the flow keeps the last group id set.
            for(int i=0;(dstIPIds != null && i<dstIPIds.size());i++)
            {
                Integer grpID = (Integer)dstIPIds.get(i);
                dstGrpTops = trHandler.getLinkTops(grpID,true,flow,false);
                dstGrpTops.addToSrcOctetCount(flowVolume,packetCount,time);
                dstGrpTops.addToAppInHash(appID,flowVolume);

                if(flowVolume > dstGrpTops.getLinkMinOctetsIn())
                {
                    flow.setGroupID(grpID);
                    dstGrpTops.addToInConvList(flowVolume, flow);
                }
            }
            // AS totals are updated only when the AS flag is on and the resolved id is positive;
            // an id of 0 or below is skipped.
            if(NetFlowUtil.getASFlag())
            { 
                if(asIDs[0]>0)
                {
                    LinkTops srcASTops = trHandler.getLinkTops(new Integer(asIDs[0]),false,flow,true);
                    srcASTops.addToDstOctetCount(flowVolume,packetCount,time);
                }     
                if(asIDs[1]>0)
                {
                    LinkTops dstASTops = trHandler.getLinkTops(new Integer(asIDs[1]),false,flow,true);
                    dstASTops.addToSrcOctetCount(flowVolume,packetCount,time);
                }
            }
            dst_ipgIdList = null;
            src_ipgIdList = null;
            sfLogger.fine("Added the flow details to the DB.");

         // Any exception in the analytics and alert step is printed and swallowed, so it cannot
         // abort parsing of the remaining samples.
         try{
                 NbaSession sess = NbaEngine.getInstance().getSession(NetFlowUtil.nbaSessionName);
                 boolean isnbaSess = (sess!=null?true:false);
                 boolean isAlertConf = alertMgr.isAlertConfigured;
                 if(isnbaSess || isAlertConf) {
                     // The flow is translated into records only when an analytics session exists
                     // or alerts are configured, and only the first record is used.
                     Record[] record = Translator.getInstance().translate(flow,null);
                     if(record!=null && record.length>0) {
                     if(isnbaSess){
                        sess.input(record[0]);
                     }
                     if(isAlertConf==true)
                     {
                         // For Getting Alert Filter IDs from the Table Event Enrichment
                         Integer lookup[] = AlertFilterCatalog.rses.lookup(record[0]);
                         ArrayList finalList = new ArrayList();
                         if(lookup != null)
                         {
                             for(int i=0;i<lookup.length;i++)
                             {
                                 Integer addVal = addInFinal(lookup[i]);
                                 if(addVal.intValue() == 0 ) continue;
                                 if(!finalList.contains(addVal)){finalList.add(addVal);}
                             }
                             lookup = new Integer[finalList.size()];
                             for(int i=0;i<finalList.size();i++) { lookup[i] = (Integer)finalList.get(i); }
                         }
                         alertMgr.addFlowToAlert(new Integer(flow.inputPort),new Integer(flow.outputPort), flow.getFlowVolume(), flow.getFlowTime(), flow.getPackets(), lookup);
                     }
                     }
                 }
            }catch(Exception ex){ex.printStackTrace();}

        }
        // Logged for every IPv4 sample, whether or not storeindb allowed it to be recorded.
        sfLogger.fine("Appl ID=" +flow.getFlowAppID());
        }
        else
        {
            sfLogger.fine("Sample doesn't have full information so dropping");
        }
    }
    /**
     * Reads a sampled-header record: header protocol, original packet size, stripped byte count on
     * versions above 4, header length, then the raw header bytes padded to four-byte alignment; it
     * records where those bytes start and decodes them by protocol.
     */
    private void readFlowSample_header(com.adventnet.netflow.sflow.SFlowSample sample) throws SFAbortException {
    	sfLogger.fine("flowSampleType HEADER");
    	sample.headerProtocol=getInt32();
    	sfLogger.fine("headerProtocol " +  sample.headerProtocol);
    	sample.sampledPacketSize=getInt32();
    	sfLogger.fine("sampledPacketSize " + sample.sampledPacketSize);
        if(datagramVersion > 4) {
          sample.stripped=getInt32();
          sfLogger.fine("strippedBytes " + sample.stripped);
        }
        headerLen=getInt32();
        // The unpadded length is checked before header is recorded, so the captured bytes are
        // known to lie inside the buffer.
        checkAvailable(headerLen);
        sfLogger.fine("headerLen " + headerLen);

			header=datap;
			sfLogger.fine("header start point =" + header);
			sfLogger.fine("Header Bytes : " + com.adventnet.netflow.sflow.SFUtil.getHexString(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(this.rawSample,datap,headerLen)));

			// round headerLen up to a multiple of 4
			headerLen = (((headerLen + 3) / 4) * 4);
			skipBytes(headerLen);
			sfLogger.fine("after skipping current pos" + datap);
    	
    	// Ethernet headers are decoded from the MAC layer; raw IPv4 and IPv6 headers start at
    	// offset 0; the other listed protocols are only logged; any other value aborts the
    	// datagram with code 0.
    	switch(sample.headerProtocol) {
        case SFLHEADER_ETHERNET_ISO8023:
            // the header is presented to us as an Ethernet frame, so skip past the
            // MAC layer.
            decodeLinkLayer(sample);
            break;
        case SFLHEADER_IPv4:
            // The header is an IP packet
            sample.gotIPV4 = true;
            sample.offsetToIPV4 = 0;
            break;
        case SFLHEADER_IPv6:
            // The header is an IP packet
            sample.gotIPV6 = true;
            sample.offsetToIPV6 = 0;
            break;
        case SFLHEADER_ISO88024_TOKENBUS:
        case SFLHEADER_ISO88025_TOKENRING:
        case SFLHEADER_FDDI:
        case SFLHEADER_FRAME_RELAY:
        case SFLHEADER_X25:
        case SFLHEADER_PPP:
        case SFLHEADER_SMDS:
        case SFLHEADER_AAL5:
        case SFLHEADER_AAL5_IP:
        case SFLHEADER_MPLS:
        	sfLogger.fine("NO_DECODE headerProtocol =" + sample.headerProtocol);
        	break;
        	
        default:
            throw new com.adventnet.netflow.sflow.SFAbortException("undefined headerProtocol = " + sample.headerProtocol, 0);
        }
    	
    	// IPv4 is tried before IPv6, so decodeLinkLayer's reset of gotIPV4 decides which path an
    	// Ethernet header takes.
    	if (sample.gotIPV4) {
    	    sfLogger.fine("IPSize " +  (sample.sampledPacketSize - sample.stripped - sample.offsetToIPV4));
    	    decodeIPV4(sample);
    	} else if (sample.gotIPV6) {
    	    sfLogger.fine("IPSize " +  (sample.sampledPacketSize - sample.stripped - sample.offsetToIPV6));
    	    decodeIPV6(sample);
    	}
    	
    }
     
    final int NFT_ETHHDR_SIZ = 14 ;     /* Size of an ethernet frame header */
    final int NFT_8022_SIZ = 3 ;
    final int NFT_MAX_8023_LEN = 1500 ;
    final int IP_HEADER_SIZE = 20 ;
    /**
     * 14 + 20 = 34 bytes, the smallest header that holds an Ethernet header and a minimal IPv4
     * header.
     */
    final int NFT_MIN_SIZ = (NFT_ETHHDR_SIZ+IP_HEADER_SIZE);
/**
    * Decodes the MAC layer of a sampled ethernet frame header.
    */
    private void decodeLinkLayer(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
    	 /* decode the MAC layer from ethernet frames */
    	sfLogger.fine("DECODELINKLAYER ");
	// All positions are absolute indexes in rawSample; end is the padded end of the captured
	// header.
	int start=header;
	int end = start+headerLen;
      	int ptr=start;
      	// Cleared first so that only an IPv4 header validated below marks the sample as IPv4.
      	sample.gotIPV4 = false;
	// With fewer than 14 captured bytes the MAC addresses and type cannot be read, so decoding
	// stops.
	if ((headerLen) < NFT_ETHHDR_SIZ) {
	   sfLogger.fine("Required size:" + NFT_ETHHDR_SIZ + "^^^^^^^^^ Not enough size :" + headerLen);
	    return;
	}

	sample.eth_dst = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,ptr,6);
	ptr+=6;
	sfLogger.fine("dstMAC " + com.adventnet.netflow.sflow.SFUtil.getHexString(sample.eth_dst));
	sample.eth_src = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,ptr,6);
	ptr+=6;
	sfLogger.fine("srcMAC " + com.adventnet.netflow.sflow.SFUtil.getHexString(sample.eth_src));
	// The type/length field is the two bytes after the two MAC addresses, combined high byte
	// first.
	int type_len = ((rawSample[ptr+0] << 8) & 0xFFFF) + (rawSample[ptr+1] & 0xFF);
	ptr+=2;
	sfLogger.fine("position=" + ptr + "type-len =" + type_len + "hex=" + Integer.toHexString(type_len));

     //VLAN Check
	if (type_len ==ETHERTYPE_8021Q){
	   int vlanData = ((rawSample[ptr+0] & 0xFF) << 8) + (rawSample[ptr+1] & 0xFF);
	   int vlan = vlanData & 0x0fff;
	   int priority = vlanData >> 13;
	   ptr+=2;
      	   sfLogger.fine("decodedVLAN " + vlan);
            sfLogger.fine("decodedPriority " + priority);
            sample.in_vlan = vlan; // this vlan is associated with the packet
             // tags of some kind are present - the type_len is a tag
             // so step past it to get the type_len
            type_len = ((rawSample[ptr+0] & 0xFF) << 8) + (rawSample[ptr+1] & 0xFF);
            ptr+=2;
      	} 
	       
	// This size check runs after the tag is consumed but still compares the whole header length
	// with 34.
	if (headerLen < NFT_MIN_SIZ) {
	   sfLogger.fine("Required size:" + 34 + "^^^^^^^^^ Not enough size :" + headerLen);
	   return;
	}
        //IPX Check
	if (type_len == 0x0200 || type_len == 0x0201 || type_len == 0x0600) {
          final int IPX_HDR_LEN=30;
          final int IPX_MAX_DATA = 546;
          boolean ipxChecksum = ((rawSample[ptr+0] & 0xFF) == 0xFF && (rawSample[ptr+1] & 0xFF) == 0xFF);
          int ipxLen = (((rawSample[ptr+2] & 0xFF) << 8) + (rawSample[ptr+3] & 0xFF));
          if (ipxChecksum && (ipxLen >= IPX_HDR_LEN) && (ipxLen <= (IPX_HDR_LEN + IPX_MAX_DATA))) {
            	sfLogger.fine("################ IPX DATA");
            	return;
          }
        }

        //IP Check
	if (type_len <= NFT_MAX_8023_LEN) {
	   if ( (rawSample[ptr+0] & 0xFF) == 0xaa  &&  (rawSample[ptr+1] & 0xFF) == 0xaa  &&  rawSample[ptr+2] == 0x03) {
	      ptr+=3;
	      //OUI check
	      if (rawSample[ptr+0] != 0  ||  rawSample[ptr+1] != 0  ||  rawSample[ptr+2] != 0) { // vsnap OUI
	         sfLogger.fine("################ VSNAP_OUI");
	         return;
	      }  
	      else {
		 ptr+=3;
		 type_len = ((rawSample[ptr+0] & 0xFF) << 8) + (rawSample[ptr+1] & 0xFF);
		 ptr+=2;
	      }
            }
	    else {
               if (rawSample[ptr+0] != 6  ||  rawSample[ptr+1] != 6 ||  rawSample[ptr+2] != 1) {
		  sfLogger.fine("################ IP NOT OVER 8022"); 
		  sfLogger.fine("returning but don't know if the above is correct or not");
		  return;
	       } else {  // IP over 8022 SAP
		  sfLogger.fine("################ IP OVER 8022");
		  ptr += 3;
		  type_len = 0x0800; // assume ipv4
	       }
	    }
	}
	sample.eth_type = type_len;
	sfLogger.fine(" sample.eth_type ="+sample.eth_type);
	// An IPv4 header is accepted only if at least 20 bytes remain, its version nibble is 4 and its
	// header-length nibble is at least 5; the offset is relative to header, for example 14 for an
	// untagged frame, 18 with a VLAN tag, 22 for untagged SNAP.
	if (type_len == ETHERTYPE_IP) {
	      // point to start of ip packet
	      if ((end-ptr) < IP_HEADER_SIZE) return; // ip packet too short
	      if ((rawSample[ptr]  >>4) !=  4) return; // not IPV4 - could throw in some more checks here
	      if ((rawSample[ptr] & 0xF) < 5) return; // not enough data in IPV4 header.
	      sample.gotIPV4 = true;
	      sample.offsetToIPV4 = ptr - start;
	      sfLogger.fine("sample.gotIPV4 ="+sample.gotIPV4);
	      sfLogger.fine("sample.offsetToIPV4 ="+sample.offsetToIPV4);
	}
	else if (type_len == ETHERTYPE_IPV6) {
	      // point to start of ip packet
		      if ((rawSample[ptr]  >>4) != 6) return; // not IPV6 - could throw in some more checks here
		      sample.gotIPV6  = true;
		      sample.offsetToIPV6 = ptr - start;
		      sfLogger.fine("sample.gotIPV4 ="+sample.gotIPV6);
		      sfLogger.fine("sample.offsetToIPV4 ="+sample.offsetToIPV6);
		 } 

    }
    
 /**
    * Method to decode the IPV4 header of the sampled packet.
    */
    private void decodeIPV4(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        // Decodes the 20-byte fixed IPv4 header at header plus offsetToIPV4, then the transport
        // header when the packet is not a later fragment.
        if(sample.gotIPV4) {
            //FIND THE IP PACKET HEADER
			int ptr=header + sample.offsetToIPV4;
			// Stops quietly if fewer than 20 captured bytes remain from the IP header to the
			// padded end.
			if ((header + headerLen - ptr) < IP_HEADER_SIZE) return; // ip packet too short
			// Field offsets inside this 20-byte copy: 1 TOS, 2-3 total length, 6-7 flags and
			// fragment offset, 8 TTL, 9 protocol, 12-15 source, 16-19 destination.
			byte b[] = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,ptr,IP_HEADER_SIZE);
			sample.dcd_srcIP = com.adventnet.netflow.sflow.SFUtil.getAddressFromBytes(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(b,12,4));
		    sample.dcd_dstIP = com.adventnet.netflow.sflow.SFUtil.getAddressFromBytes(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(b,16,4));
			sample.dcd_ipProtocol = (int)com.adventnet.netflow.sflow.SFUtil.to_number(b,9,1);
			sample.tos = (int)com.adventnet.netflow.sflow.SFUtil.to_number(b,1,1);
		    sample.ttl = (int)com.adventnet.netflow.sflow.SFUtil.to_number(b,8,1);
		    long total_len = com.adventnet.netflow.sflow.SFUtil.to_number(b,2,2);
		    sfLogger.fine("total_len " + total_len);
		    sfLogger.fine("srcIP " + sample.dcd_srcIP.toString());
		    sfLogger.fine("dstIP " + sample.dcd_dstIP.toString());
		    sfLogger.fine("IPProtocol " + sample.dcd_ipProtocol);
		    sfLogger.fine("IPTOS " + sample.tos);
		    sfLogger.fine("IPTTL " + sample.ttl);

			 // The fragment offset is the low 13 bits of bytes 6-7; a non-zero value means this
			 // fragment carries no transport header, so ports stay unset.
			 sample.ip_fragmentOffset = (int)com.adventnet.netflow.sflow.SFUtil.to_number(b,6,2) & 0x1FFF;
			   if (sample.ip_fragmentOffset > 0) {
			      sfLogger.fine("IPFragmentOffset " + sample.ip_fragmentOffset);
			    // can't read past a fragment offset in the header because
			    // we don't have the next header.
			   } else { 
			      // point to the next protocol layer
			      ptr += (int)(com.adventnet.netflow.sflow.SFUtil.to_number(b,0,1) & 0x0f) * 4;

			      decodeIPLayer4(sample,ptr, sample.dcd_ipProtocol);
				}
        
    	}
    }
    
    /**
     * Method to decode the IPV6 header of the sampled packet.
     */
    private void decodeIPV6(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
	    // end is the padded end of the captured header, the bound for the fixed header and every
	    // extension header.
	    int end=header + headerLen;
	    	
		if (sample.gotIPV6) {
            int ptr = header + sample.offsetToIPV6;
            // The fixed IPv6 header is 40 bytes; with less captured data nothing is decoded.
            if ((end - ptr) < 40) return; // ip packet too short

					int ipVersion = (rawSample[ptr] >> 4);

					if(ipVersion != 6) {
					   sfLogger.fine("IPV6 header decode error: unexpected IP version: " + ipVersion);
					   return;
					}

					// tos receives only the low four bits of the first header byte.
					sample.tos = rawSample[ptr++] & 15;
					sfLogger.fine("IPTOS " + sample.tos);

					 /* The next three bytes are declared with the following structure
				   int traffic_class:8,         8 bits of traffic class
				   flow_label:20;              +20 flow label
					*/

					 int label = (rawSample[ptr++]); label <<= 8;
					 label += (rawSample[ptr++]); label <<= 8;
					 label += (rawSample[ptr++]);
				     sfLogger.fine("IP6_label " + label);

					// Payload length is logged only; 0 is reported as a jumbo payload.
					int payloadLen = (rawSample[ptr] << 8) + (rawSample[ptr+1]);
				    ptr+=2;
				    if(payloadLen == 0) {
				                    sfLogger.fine("IPV6_payloadLen <jumbo>");
				    }
				    else { sfLogger.fine("IPV6_payloadLen " + payloadLen);}
				    
					// The next-header byte starts the extension chain and the hop limit is stored
					// as ttl.
					int nextHeader = rawSample[ptr++];
					sample.ttl = rawSample[ptr++];
					sfLogger.fine("IPTTL " + sample.ttl);
					sample.dcd_srcIP =  com.adventnet.netflow.sflow.SFUtil.getAddressFromBytes(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,ptr,16));
					ptr+=16;
					sfLogger.fine("srcIP6 " + sample.dcd_srcIP.toString());
					sample.dcd_dstIP = com.adventnet.netflow.sflow.SFUtil.getAddressFromBytes(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,ptr,16));
					ptr+=16;
					sfLogger.fine("dstIP6 " + sample.dcd_dstIP.toString());

					// Hop-by-hop, routing, fragment, security and destination-option headers are
					// stepped over by 8 × (length byte + 1) bytes, so length byte 0 skips 8 and 2
					// skips 24; decoding stops if two bytes are not available or the jump passes
					// end, and any other next-header value is treated as the transport protocol.
					while(true) {
					   if(nextHeader == 0 ||    /* hop-by-hop option header */
						  nextHeader == 43 ||   /* routing header */
						  nextHeader == 44 ||   /* fragmentation header */
						  nextHeader == 51 ||   /* encryption security header */
						  nextHeader == 60 )    /* destination options header */
					      {
					     // skip over these common extended headers
					     sfLogger.fine("IP6HeaderExtension: " + nextHeader);

					     if((ptr + 2) > end) return; // this packet seems to be corrupted
					     // get next header
					     nextHeader = rawSample[ptr];
					     // get option length
					     int optionLen = 8 * ((rawSample[ptr+1] & 0xFF) + 1);
					     // skip over
					     ptr+=optionLen;  // jump over these extensions
					     if(ptr > end) return; // this packet seems to be corrupted
					     }

					   else {
					        // we seem to have arrived at transport layer
					        sample.dcd_ipProtocol = nextHeader;
					        sfLogger.fine("IPProtocol " + sample.dcd_ipProtocol);

					        // point to the next protocol layer
					        decodeIPLayer4(sample, ptr, sample.dcd_ipProtocol);
					        return;
					     }
					}
    	}
    }
        
    /**
     * Method to decode the IP transport layer.
     * @param ipPtr The position of the transport header in the raw data
     * @param ipProtocol The integer containing the protocol for the given transport layer
     */
    private void decodeIPLayer4(com.adventnet.netflow.sflow.SFlowSample sample, int ipPtr, int ipProtocol) throws com.adventnet.netflow.sflow.SFAbortException {
        // Decodes ICMP, TCP or UDP fields at ipPtr; other protocols leave the ports unset.
        int end=header + headerLen;
        
        // At least 8 captured bytes must remain, which covers the UDP header and the ICMP and TCP
        // fields read here except the TCP flags byte.
        if (ipPtr > (end - 8)) {
		return;
	}
        
        switch(ipProtocol) {
        // ICMP type and code are stored in srcport and dstport so later stages can key on them
        // like ports.
        case 1: {  /* ICMP */
            sample.srcport = (int)SFUtil.to_number(rawSample, ipPtr, 1);
            sample.dstport = (int)SFUtil.to_number(rawSample,ipPtr+1,1); // type + code
            sfLogger.fine("ICMPType " + sample.srcport);
            sfLogger.fine("ICMPCode " + sample.dstport);
            }
            break;
        case 6: {  /* TCP */
            //.......xxx UAPRSF
		   // URG|ACK|PSH|RST|SYN|FIN
		   
            sample.srcport = (int)SFUtil.to_number(rawSample,ipPtr,2);
			sample.dstport = (int)SFUtil.to_number(rawSample,ipPtr+2,2);
				
			sample.tcpFlags = (int)SFUtil.to_number(rawSample,ipPtr+13,1);
			sfLogger.fine("TCPSrcPort " + sample.srcport);  
			sfLogger.fine("TCPDstPort " + sample.dstport);
		    sfLogger.fine("TCPFlags " + sample.tcpFlags);
					
			// For destination port 80 the TCP header length (high nibble of byte 12 times four,
			// for example 0x50 giving 20) moves ipPtr to the payload so the remaining byte count
			// can be logged.
			if(sample.dstport==80) {
			 //Analyzing HTTP data
			  int	headerBytes = (int)(SFUtil.to_number(rawSample,ipPtr+12,1) >> 4) * 4;
					 ipPtr += headerBytes;
					 int bytesLeft = (header + headerLen) - ipPtr;
					  sfLogger.fine("bytes left " + bytesLeft);
			}
		  }
		  break;
        // UDP ports are bytes 0-1 and 2-3, and bytes 4-5 give the datagram length.
        case 17:  /* UDP */
			sample.srcport = (int)SFUtil.to_number(rawSample,ipPtr,2);
			sample.dstport = (int)SFUtil.to_number(rawSample,ipPtr+2,2);
			sample.udp_pduLen = (int)SFUtil.to_number(rawSample,ipPtr+4,2);
			sfLogger.fine("UDPSrcPort " + sample.srcport);
			sfLogger.fine("UDPDstPort " + sample.dstport);
			sfLogger.fine("UDPBytes " + sample.udp_pduLen);        
            break;
        }
        
         	// The remaining byte count is only logged; for TCP to port 80 it counts from the
         	// payload, otherwise from the transport header.
         	int bytesLeft = (header + headerLen) - ipPtr;
        	sfLogger.fine("bytes left " + bytesLeft);
    }
    
 /**
    * Method to get the Ethernet part of the sample elements.
    */
    private void readFlowSample_ethernet(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
    	sfLogger.fine("flowSampleType ETHERNET");
        // The frame length comes first, then 16 bytes for the two MAC fields, each stored as 6
        // address bytes followed by 2 padding bytes, which is why each read skips 8.
        sample.eth_len  = getInt32();
        checkAvailable(16);
        sample.eth_src  = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(this.rawSample,this.datap,6);
        skipBytes(8);
        sample.eth_dst  = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(this.rawSample,this.datap,6);
        skipBytes(8);
        sample.eth_type = getInt32();
       	// The Ethernet type alone sets gotIPV4 or gotIPV6, so this record with type IPv4 is enough
       	// for dumpSFlowSample to record the sample.
       	if(sample.eth_type==ETHERTYPE_IP) {
    		sample.gotIPV4 = true;
    	} else if (sample.eth_type == ETHERTYPE_IPV6) {
    		sample.gotIPV6=true;
    	}
        sfLogger.fine("ethernet_type " + sample.eth_type);
        sfLogger.fine("ethernet_len " + sample.eth_len);
        sfLogger.fine("ethernet_src " + com.adventnet.netflow.sflow.SFUtil.getHexString(sample.eth_src));
        sfLogger.fine("ethernet_dst " + com.adventnet.netflow.sflow.SFUtil.getHexString(sample.eth_dst));
    }
    
    /**
     * Method to get the IPV4 part of the sample element.
     */
    private void readFlowSample_IPv4(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("flowSampleType IPV4");
		// The IPv4 record is a fixed 32-byte block of words: length at 0, protocol at 4, source at
		// 8, destination at 12, source port at 16, destination port at 20, TCP flags at 24, TOS at
		// 28; header and headerLen are pointed at it and the cursor skips it whole.
		headerLen=32;
		checkAvailable(headerLen);
		header=datap;
		skipBytes(headerLen);
		int ptr=header;
		// Set unconditionally, so any IPv4 record makes the sample eligible for storage.
		sample.gotIPV4 = true;
			
		sample.sampledPacketSize = (int)SFUtil.to_number(rawSample,ptr,4);
		sfLogger.fine("sampledPacketSize " + sample.sampledPacketSize);
        sfLogger.fine("IPSize " +  sample.sampledPacketSize);
			
        sample.dcd_srcIP        = SFUtil.getAddressFromBytes(SFUtil.getDataAsBytes(this.rawSample,ptr+8,4));
        sample.dcd_dstIP        = SFUtil.getAddressFromBytes(SFUtil.getDataAsBytes(this.rawSample,ptr+12,4));
		sample.dcd_ipProtocol = (int)SFUtil.to_number(rawSample,ptr+4,4);
		sample.tos = (int)SFUtil.to_number(rawSample,ptr+28,4);
		sfLogger.fine("srcIP " + sample.dcd_srcIP.toString());
		sfLogger.fine("dstIP " + sample.dcd_dstIP.toString());
		sfLogger.fine("IPProtocol " + sample.dcd_ipProtocol);
		sfLogger.fine("IPTOS " + sample.tos);
		sample.srcport=(int)SFUtil.to_number(rawSample,ptr+16,4);
		sample.dstport = (int)SFUtil.to_number(rawSample,ptr+20,4);
		// The protocol switch only logs and picks up TCP flags; ports were already stored for
		// every protocol.
		switch(sample.dcd_ipProtocol) {
		case 1: {  /* ICMP */
			sfLogger.fine("ICMPType " + sample.dstport);
			}
			break;

		case 6:   /* TCP */ 
			sfLogger.fine("TCPSrcPort " + sample.srcport);
			sfLogger.fine("TCPDstPort " + sample.dstport);
			sample.tcpFlags = (int)SFUtil.to_number(rawSample,ptr+24,4);
		    sfLogger.fine("TCPFlags " + sample.tcpFlags);
			break;
				
		case 17:   /* UDP */
			sfLogger.fine("UDPSrcPort " + sample.srcport);
			sfLogger.fine("UDPDstPort " + sample.dstport);
			break;
		}
    }
    
    /**
     * Method to get the IPV6 part of the sample element.
     */
    private void readFlowSample_IPv6(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
    	sfLogger.fine("flowSampleType IPV6");
		header=datap;
		// The IPv6 record is a fixed 56-byte block: length at 0, protocol at 4, 16-byte source at
		// 8, 16-byte destination at 24, ports at 40 and 44, TCP flags at 48, priority at 52; it is
		// read in place after the cursor has skipped it.
		headerLen=56;
		checkAvailable(headerLen);
		skipBytes(headerLen);
		int ptr=header;
		sample.sampledPacketSize = (int)SFUtil.to_number(rawSample,ptr,4);
		sfLogger.fine("sampledPacketSize " + sample.sampledPacketSize);
     
		sfLogger.fine("IPSize " + sample.sampledPacketSize);
        // gotIPV6 is not set here, so this record alone does not make the sample eligible for
        // storage.
        sample.dcd_ipProtocol = (int)SFUtil.to_number(rawSample,ptr+4,4);
        sample.dcd_srcIP        = SFUtil.getAddressFromBytes(SFUtil.getDataAsBytes(this.rawSample,ptr+8,16));
		sample.dcd_dstIP        = SFUtil.getAddressFromBytes(SFUtil.getDataAsBytes(this.rawSample,ptr+24,16));
		sfLogger.fine("srcIP " + sample.dcd_srcIP.toString());
		sfLogger.fine("dstIP " + sample.dcd_dstIP.toString());
		sfLogger.fine("IPProtocol " + sample.dcd_ipProtocol);
		sample.srcport = (int)SFUtil.to_number(rawSample,ptr+40,4);
	    sample.dstport = (int)SFUtil.to_number(rawSample,ptr+44,4);
		sample.tos = (int)SFUtil.to_number(rawSample,ptr+52,4);
		sfLogger.fine("IPTOS " + sample.tos);
		switch(sample.dcd_ipProtocol) {
		case 1: {  /* ICMP */
			sfLogger.fine("ICMPType " + sample.dstport);
			}
			break;

		case 6:   /* TCP */ 
			sfLogger.fine("TCPSrcPort " + sample.srcport);
			sfLogger.fine("TCPDstPort " + sample.dstport);
			sample.tcpFlags =(int) SFUtil.to_number(rawSample,ptr+48,4);
		    sfLogger.fine("TCPFlags " + sample.tcpFlags);
            break;
				
		case 17:   /* UDP */
			sfLogger.fine("UDPSrcPort " + sample.srcport);
			sfLogger.fine("UDPDstPort " + sample.dstport);
			break;
		}
		
    }
    
    /**
     * Method to get the Switch data from the extended data.
     */
    private void readExtendedSwitch(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
    	sfLogger.fine("extendedType SWITCH\n");
        // Four words in fixed order: input VLAN, input priority, output VLAN, output priority.
        sample.in_vlan = getInt32();
        sample.in_priority = getInt32();
        sample.out_vlan= getInt32();
        sample.out_priority = getInt32();
        // Bit 1 of extended_data_tag marks switch data as present; router, gateway, user, URL and
        // the other readers each set their own bit.
        sample.extended_data_tag |= 1;

        sfLogger.fine("in_vlan " + sample.in_vlan);
        sfLogger.fine("in_priority " + sample.in_priority);
        sfLogger.fine("out_vlan " + sample.out_vlan);
        sfLogger.fine("out_priority " + sample.out_priority);
    }
    
    /**
     * Method to get the Router part from the sample
     */
    private void readExtendedRouter(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("extendedType ROUTER");
        // The next hop is a typed address, so getAddress reads its type word first.
        sample.nextHop = getAddress();
        sample.srcMask = getInt32();
        sample.dstMask = getInt32();
        // Bit 4 marks router data as present.
        sample.extended_data_tag |= 4;
        sfLogger.fine("nextHop " + sample.nextHop.toString());
        sfLogger.fine("srcSubnetMask " + sample.srcMask);
        sfLogger.fine("dstSubnetMask " + sample.dstMask);
    }
    
 /**
    * Method to get the Gateway data from the extended data
    */
    private void readExtendedGateway(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("extendedType GATEWAY");
            // Only version 5 gateway data starts with a BGP next-hop address.
            if (datagramVersion >= 5) {
                sample.bgp_nextHop = getAddress();
              sfLogger.fine("bgp_nexthop " + sample.bgp_nextHop);
            }
            sample.my_as        = getInt32();
            sample.src_as       = getInt32();
            sample.src_peer_as  = getInt32();
            sfLogger.fine("my_as " + sample.my_as);
            sfLogger.fine("src_as " + sample.src_as);
            sfLogger.fine("src_peer_as " + sample.src_peer_as);
            // The destination AS path is a list of segments, each with a type, a length and that
            // many AS numbers.
            int segments = getInt32();
            if(segments > 0) {
                sfLogger.fine("dst_as_path ");
            }
            for(int seg = 0 ; seg < segments ; seg++) {
                int seg_type = getInt32();
                int seg_len  = getInt32();
                for(int i = 0 ; i < seg_len ; i++) {
                    int asNumber = getInt32();
                    // dst_peer_as is the first AS of the first segment and dst_as the last AS of
                    // the last segment; for example segments [100, 200] and [300] give peer 100
                    // and destination 300. With no segments both keep their previous values.
                    if(i == 0 && seg == 0) {
                        sample.dst_peer_as = asNumber;
                    }
                    else {
                        sfLogger.fine("-");
                    }
                    if(i == 0 && seg_type == SFLEXTENDED_AS_SET) {
                        sfLogger.fine("(");
                    }
                    sfLogger.fine(""+asNumber);
                    if(seg == (segments - 1) && i == (seg_len - 1)) {
                       sample.dst_as = asNumber;
                    }
                }
                if(seg_type == SFLEXTENDED_AS_SET) {
                    sfLogger.fine(")");
                }
            }
            sfLogger.fine("dst_as "+ sample.dst_as);
            sfLogger.fine("dst_peer_as "+ sample.dst_peer_as);
            
            // The communities count is read as words; the length is checked in bytes before
            // copying.
            sample.communities_len = getInt32();
            checkAvailable((long)sample.communities_len * 4);
            if(sample.communities_len > 0) {
               sample.communities = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,datap,sample.communities_len*4);
            }
            skipBytes(sample.communities_len*4);
            // Bit 8 marks gateway data as present.
            sample.extended_data_tag |= 8;
            if(sample.communities_len > 0) {
                StringBuffer sb = new StringBuffer("BGP_communities ");
                for(int j = 0; j < sample.communities_len; j++) {
                    if(j != 0) {
                        sb.append("-");
                    }
                    sb.append(SFUtil.to_number(sample.communities,j*4,4));
                }
                sfLogger.fine(sb.toString());
            }
            // Local preference follows the communities.
            sample.localpref = getInt32();
            sfLogger.fine("BGP_localpref " + sample.localpref);
    }
    /**
     * Method to get the sampling information from the v2/v4 sflow datagram.
     */
    private void readFlowSample_v2v4() throws com.adventnet.netflow.sflow.SFAbortException {
       // Reads one v2/v4 flow sample: a fixed header, one tagged packet-data block, then a counted
       // list of extended records, and hands the sample to dumpSFlowSample.
       com.adventnet.netflow.sflow.SFlowSample sample = new com.adventnet.netflow.sflow.SFlowSample();
       sfLogger.fine("current position :" + datap);
       sample.samplesGenerated = getInt32();
        // The source id is packed: class in the top 8 bits, index in the low 24.
        int samplerId = getInt32();
        sample.ds_class = (samplerId >> 24);
        sample.ds_index = samplerId & 0x00ffffff;
        sfLogger.fine("sourceId " + sample.ds_class + ":" + sample.ds_index);

        // get the samplingRate
        sample.meanSkipCount = getInt32();
        sample.samplePool    = getInt32();
        sample.dropEvents    = getInt32();
        // In v2/v4 the ports are plain words with no format bits.
        sample.inputPort    = getInt32();
        sample.outputPort   = getInt32();
        sfLogger.fine("OUTPUT PORT===========" + sample.outputPort);
        sfLogger.fine("meanSkipCount " + sample.meanSkipCount);
        sfLogger.fine("samplePool " + sample.samplePool);
        sfLogger.fine("dropEvents " + sample.dropEvents);
        sfLogger.fine("inputPort " + sample.inputPort);

        // now get the packet_information
        int packet_data_tag = getInt32();
        switch(packet_data_tag) {
            case INMPACKETTYPE_HEADER:
                readFlowSample_header(sample); break;
            case INMPACKETTYPE_IPV4:
                readFlowSample_IPv4(sample); break;
            case INMPACKETTYPE_IPV6:
                readFlowSample_IPv6(sample); break;
            default: receiveError("unexpected packet_data_tag from ",true); break;
        }

        // next get the extended data
        sample.extended_data_tag = 0;

        // Extended records have no length words, so an unknown tag aborts the datagram instead of
        // being skipped.
        int num_extended = getInt32();
        for(int x = 0; x < num_extended; x++) {
            int extended_tag = getInt32();
            switch(extended_tag) {
               case INMEXTENDED_SWITCH:
                  readExtendedSwitch(sample); break;
               case INMEXTENDED_ROUTER:
                  readExtendedRouter(sample); break;
               case INMEXTENDED_GATEWAY:
                  // Version 2 gateway data has a different layout from version 4 and is read by
                  // its own method.
                  if(datagramVersion == 2) readExtendedGateway_v2(sample);
                  else readExtendedGateway(sample);
                  break;
               case INMEXTENDED_USER: readExtendedUser(sample); break;
               case INMEXTENDED_URL: readExtendedUrl(sample); break;
               default: receiveError("unrecognized extended data tag  ",true); break;
            }
        }

        dumpSFlowSample(sample);
    }
    
    /**
     * Reads v2 gateway data: local, source and source-peer AS numbers, then a plain list of AS
     * numbers with no segment types.
     */
    private void readExtendedGateway_v2 (com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        // note: no nextHop ipAddr in v2 structure
        sfLogger.fine("extendedType GATEWAY");
        int dst_as_path_len=0;
        sample.my_as       = getInt32();
        sample.src_as      = getInt32();
        sample.src_peer_as = getInt32();

        // The path length counts AS numbers; its byte size is checked before the path is stepped
        // over.
        dst_as_path_len = getInt32(); // in v2 there is no type field, just list of plain AS#s
        if(dst_as_path_len > 0) {
            checkAvailable((long)dst_as_path_len * 4);
            int dst_as_path=datap;
			skipBytes(dst_as_path_len * 4);
			// The path is read in place after skipping it; for example a three-entry path [100,
			// 200, 300] gives peer 100 and destination 300.
			sample.dst_peer_as=(int)com.adventnet.netflow.sflow.SFUtil.to_number(rawSample,dst_as_path,4);
            sample.dst_as = (int)com.adventnet.netflow.sflow.SFUtil.to_number(rawSample,dst_as_path + (dst_as_path_len-1)*4,4);
        }

        sample.extended_data_tag |= 8;

        sfLogger.fine("my_as " + sample.my_as);
        sfLogger.fine("src_as " + sample.src_as);
        sfLogger.fine("src_peer_as " + sample.src_peer_as);
        sfLogger.fine("dst_as " + sample.dst_as);
        sfLogger.fine("dst_peer_as "+ sample.dst_peer_as);
        sfLogger.fine("dst_as_path_len " + dst_as_path_len);

        if(dst_as_path_len > 0) {
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < dst_as_path_len; i++) {
                if(i == 0) sb.append("dst_as_path ");
                else sb.append("-");
                // Entries are re-read relative to the cursor, which now sits just past the path;
                // for a three-entry path entry 0 is at datap minus 12.
                sb.append(com.adventnet.netflow.sflow.SFUtil.to_number(rawSample,datap - ((dst_as_path_len - i)*4),4));
            }
            sfLogger.fine(sb.toString());
        }
    }
    
    /**
     * Method to get the user related data.
     */
    private void readExtendedUser(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("extendedType USER");
        // Version 5 places a charset word before each user name.
        if(datagramVersion >=5) {
            sample.src_user_charset = getInt32();
            sfLogger.fine("src_user_charset " + sample.src_user_charset);
        }
        // getString returns a zero-terminated buffer of bufLen + 1 bytes, so src_user_len receives
        // 201 here whatever the name's length.
        sample.src_user=getString(200);
        sample.src_user_len = sample.src_user.length;
        if(datagramVersion >=5) {
            sample.dst_user_charset = getInt32();
            sfLogger.fine("dst_user_charset " + sample.dst_user_charset);
        }
        sample.dst_user=getString(200);
        sample.dst_user_len = sample.dst_user.length;

        // Bit 0x10 marks user data as present.
        sample.extended_data_tag |= 0x10;

        sfLogger.fine("src_user " + new String(sample.src_user));
        sfLogger.fine("dst_user " + new String(sample.dst_user));       
    }
    
    /**
     * Method to get the URL from the extended data from the sflow datagram.
     */
    private void readExtendedUrl(com.adventnet.netflow.sflow.SFlowSample sample)  throws com.adventnet.netflow.sflow.SFAbortException{
        sfLogger.fine("extendedType URL");
        // The direction word comes before the URL text.
        sample.url_direction = getInt32();
        sfLogger.fine("url_direction " + sample.url_direction);
         byte b[] = getString(200);
         sample.url_len = b.length;
         sample.url = new String(b);	 
         sfLogger.fine("url " + sample.url);
         // Only version 5 carries a host string after the URL.
         if (datagramVersion >= 5) {
            byte host[] = getString(200);
            sample.host_len = host.length;
            sample.host = new String(host);
            sfLogger.fine("host " + sample.host);
         }
         // Bit 0x20 marks URL data as present.
         sample.extended_data_tag |= 0x20;
    }
    
    /**
     * Method to get the MPLS data from the sflow datagram.
     */
    private void readExtendedMpls(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("extendedType MPLS");
        sample.mpls_nextHop = getAddress();
        sfLogger.fine("mpls_nexthop " + sample.mpls_nextHop);
        // Input and output label stacks are read in that order, and each call overwrites
        // sample.mplsLabelStack when its stack is not empty.
        mplsLabelStack(sample,"mpls_input_stack");
        mplsLabelStack(sample,"mpls_output_stack");
        // Bit 0x40 marks MPLS data as present.
        sample.extended_data_tag |= 0x40;
    }
    /**
     * Method to retrieve the mplsLabelStack.
     */
    private void mplsLabelStack(com.adventnet.netflow.sflow.SFlowSample sample, String fieldName) throws com.adventnet.netflow.sflow.SFAbortException {
        int depth = getInt32();
        byte[] stack = null;
        checkAvailable((long)depth * 4);
        // Depth counts 32-bit label entries; the byte size is checked before copying.
        if(depth > 0) stack = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,datap,depth*4);
        skipBytes(depth*4);
        if(depth > 0) {
            StringBuffer sb = new StringBuffer(fieldName + " ");
            for(int j = 0 ; j < depth; j++) {
                if(j != 0) sb.append("-");
                // Each entry prints as label, three bits, one bit and low byte; for example (100
                // << 12) | (5 << 9) | (1 << 8) | 64 prints as 100.5.1.64.
                int lab=(int)com.adventnet.netflow.sflow.SFUtil.to_number(stack,j*4,4);
                sb.append(lab >> 12);
                sb.append(".");
                sb.append((lab >> 9) & 0x7);
                sb.append(".");
                sb.append((lab >> 8) & 0x1);
                sb.append(".");                
                sb.append(lab & 0xff);
            }
            sfLogger.fine(sb.toString());
            sample.mplsLabelStack = sb.toString();
        }
    }
    
    /**
     * Method to get the Nat information from the sflow datagram.
     */
    private void readExtendedNat(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("extendedType NAT");
        // Source and destination addresses are both typed, read through getAddress.
        sample.nat_src = getAddress();
        sfLogger.fine("nat_src " + sample.nat_src);
        sample.nat_dst = getAddress();
        sfLogger.fine("nat_dst " + sample.nat_dst);
        // Bit 0x80 marks NAT data as present.
        sample.extended_data_tag |= 0x80;
    }
    
    private void readExtendedMplsTunnel(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        int SA_MAX_TUNNELNAME_LEN = 100;
        // The tunnel name is only logged; id and class of service are stored.
        byte[] t_name = getString(SA_MAX_TUNNELNAME_LEN);
        sfLogger.fine("mpls_tunnel_lsp_name " + new String(t_name));
        sample.tunnel_id = getInt32();
        sfLogger.fine("mpls_tunnel_id " + sample.tunnel_id);
        sample.tunnel_cos = getInt32();
        sfLogger.fine("mpls_tunnel_cos " + sample.tunnel_cos);
        // Bit 0x100 marks MPLS tunnel data as present.
        sample.extended_data_tag |= 0x100;
    }

    private void readExtendedMplsVC(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        int SA_MAX_VCNAME_LEN = 100;
        // The VC name is kept as a string built from the whole zero-terminated buffer.
        sample.vc_name = new String(getString(SA_MAX_VCNAME_LEN));
        sfLogger.fine("mpls_vc_name " +  sample.vc_name);
        sample.vll_vc_id = getInt32();
        sfLogger.fine("mpls_vll_vc_id " + sample.vll_vc_id);
        sample.vc_cos = getInt32();
        sfLogger.fine("mpls_vc_cos " + sample.vc_cos);
        // Bit 0x200 marks MPLS VC data as present.
        sample.extended_data_tag |= 0x200;
    }

    private void readExtendedMplsFTN(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        int SA_MAX_FTN_LEN = 100;
        byte[] ftn_descr = getString(SA_MAX_FTN_LEN);
        sfLogger.fine("mpls_ftn_descr " +new String(ftn_descr) );
        // The FTN description and mask are only logged.
        int ftn_mask = getInt32();
        sfLogger.fine("mpls_ftn_mask " + ftn_mask);
        sample.extended_data_tag |= 0x400;
    }

    private void readExtendedMplsLDP_FEC(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        int fec_addr_prefix_len = getInt32();
        sfLogger.fine("mpls_fec_addr_prefix_len " + fec_addr_prefix_len);
        // Only the prefix length is read; bit 0x800 marks it as present.
        sample.extended_data_tag |= 0x800;
    }
    
    private void readExtendedVlanTunnel(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
        int depth = getInt32();
        byte[] stack = null;
        // Depth counts 32-bit tag entries, checked in bytes before copying.
        checkAvailable((long)depth * 4);
        if(depth > 0) stack = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample, datap, depth*4);
        skipBytes(depth*4);
        if(depth > 0) {
            StringBuffer sb = new StringBuffer("vlan_tunnel ");
            for(int j = 0; j < depth; j++ ) {
                // Every entry, the first included, is preceded by a dash; each prints as top 16
                // bits, 3 bits, 1 bit and low 12 bits.
                sb.append("-");
                int lab=(int)com.adventnet.netflow.sflow.SFUtil.to_number(stack, j*4,4);
                sb.append(((lab >> 16)) + ".");
                sb.append(((lab >> 13) & 7) + ".");
                sb.append(((lab >> 12) & 1) + ".");
                sb.append((lab & 0xfff));
            }
          sfLogger.fine(sb.toString());
          sample.vlan_tunnel = sb.toString();
        }
        // Bit 0x1000 is set even when the stack is empty.
        sample.extended_data_tag |= 0x1000; 
    }
   
     /**
     * Method to get the process related data from the sflow datagram.
     */
    private void readExtendedProcess(com.adventnet.netflow.sflow.SFlowSample sample) throws com.adventnet.netflow.sflow.SFAbortException {
    	sfLogger.fine("extendedType process");
    	// Each process is a pid word followed by a name of at most 49 bytes; the values are only
    	// logged.
    	int num_processes = getInt32();
    	for(int i = 0 ; i < num_processes; i++) {
    	    int pid = getInt32();
    	    byte[] b = getString(50);
    	    if(b.length>0) sfLogger.fine("pid " + pid + " " + new String(b));
    	    else sfLogger.fine("pid " + pid + " <no_process_name>");
    	}
    }

    /**
     * Reads one v5 counters sample for logging: sequence number, source id, then tagged counter
     * blocks, realigning after each block and after the whole sample.
     */
    private void readCountersSample(boolean expanded) throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("sampleType COUNTERSSAMPLE");
        int sampleLength=getInt32();
        // Records where the sample body starts so lengthCheck can skip anything the block readers
        // left unread.
        int sampleStart=datap; // datap should now be pointing to the start of the sample stream to allow us to count the length
        int seq_no=getInt32();
        sfLogger.fine("sampleSequenceNo " + seq_no);
        int ds_class;
        int ds_index;
        if(expanded) {
            ds_class=getInt32();
            ds_index=getInt32();
        } else {
            int samplerId = getInt32();
            ds_class = samplerId >> 24;
            ds_index = samplerId & 0x00ffffff;
        }
        sfLogger.fine("sourceId " + ds_class + ":" + ds_index);

       
        int num_elements = getInt32();
        for (int el = 0; el < num_elements; el++) {
            int tag=getInt32();
            sfLogger.fine("counterBlock_tag " + com.adventnet.netflow.sflow.SFUtil.printDataFormat(tag));
            
            int length=getInt32();
            int start=datap;
            // Generic, Ethernet, token ring, VG, VLAN and processor blocks are read; any other
            // block is skipped by its declared length.
            switch(tag) {
            case SFLCOUNTERS_GENERIC:
                readCounters_generic(); break;
            case SFLCOUNTERS_ETHERNET:
                readCounters_ethernet(); break;
            case SFLCOUNTERS_TOKENRING:
                readCounters_tokenring(); break;
            case SFLCOUNTERS_VG:
                readCounters_vg(); break;
            case SFLCOUNTERS_VLAN:
                readCounters_vlan(); break;
            case SFLCOUNTERS_PROCESSOR:
                readCounters_processor(); break;
            default:
                skipTLVRecord(tag,length,"counters_sample_element");
                break;                
            }
            // An under-read block is padded out to its declared length; an over-read is only
            // logged.
            lengthCheck("counters_sample_element", start, length);
        }
        lengthCheck("counters_sample", sampleStart, sampleLength);
    }

    /**
     * Reads the next word, logs it under the given field name and returns it.
     */
    private int sf_log_next32(String fieldName) throws com.adventnet.netflow.sflow.SFAbortException {
    	int retval = getInt32();
    	sfLogger.fine(fieldName+ "  32 bit val " + retval);
    	return retval;
    }

    /**
     * Reads eight bytes as one number after checking they are present, then moves the cursor past
     * them.
     */
    private long sf_log_next64(String fieldName) throws com.adventnet.netflow.sflow.SFAbortException {
   		checkAvailable(8);
   		long retval = SFUtil.to_number(rawSample,datap,8);
   		skipBytes(8);
   		sfLogger.fine(fieldName + " 64 bit val  " + retval);
   		return retval;
    }

    /**
     * Reads a v2/v4 counters sample; the counter block version chooses which blocks follow.
     */
    private void readCountersSample_v2v4() throws com.adventnet.netflow.sflow.SFAbortException {
        sfLogger.fine("sampleType COUNTERSSAMPLE v2");
       	int samplesGenerated=getInt32();
       	sfLogger.fine("sampleSequenceNo " + samplesGenerated);
       	int samplerId = getInt32();
       	int ds_class = samplerId >> 24;
       	int ds_index = samplerId & 0x00ffffff;
       	sfLogger.fine("sourceId " + ds_class + ":" + ds_index);

        int statsSamplingInterval = getInt32();
        sfLogger.fine("statsSamplingInterval " + statsSamplingInterval);
        int counterBlockVersion = getInt32();
        sfLogger.fine("counterBlockVersion " + counterBlockVersion);
        // Every version except VLAN starts with the generic interface block; an unknown version
        // aborts here.
        switch(counterBlockVersion) {
        case INMCOUNTERSVERSION_GENERIC:
        case INMCOUNTERSVERSION_ETHERNET:
        case INMCOUNTERSVERSION_TOKENRING:
        case INMCOUNTERSVERSION_FDDI:
        case INMCOUNTERSVERSION_VG:
        case INMCOUNTERSVERSION_WAN:
            readCounters_generic();
            break;
        case INMCOUNTERSVERSION_VLAN:
            break;
        default: 
            receiveError("unknown stats version",true); 
        }
        // A second switch then reads the type-specific block: Ethernet, token ring, VG or VLAN;
        // generic, FDDI and WAN have nothing further.
        switch(counterBlockVersion) {
        case INMCOUNTERSVERSION_GENERIC:
        case INMCOUNTERSVERSION_FDDI:
        case INMCOUNTERSVERSION_WAN:
            break;
        case INMCOUNTERSVERSION_ETHERNET:
            readCounters_ethernet();
            break;
        case INMCOUNTERSVERSION_TOKENRING:
            readCounters_tokenring();
            break;
        case INMCOUNTERSVERSION_VG:
            readCounters_vg();
            break;
        case INMCOUNTERSVERSION_VLAN:
            readCounters_vlan();
            break;
        default: 
            receiveError("unknown INMCOUNTERSVERSION",true); 
        }
    }

   
    private void receiveError(String desc, boolean printHex) throws com.adventnet.netflow.sflow.SFAbortException {
        // The hex dump of the unread bytes is written only at FINEST and only when the cursor
        // still lies inside the buffer.
        if(printHex && (datap < rawSampleLen)) {
           sfLogger.finest(com.adventnet.netflow.sflow.SFUtil.getHexString(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(rawSample,datap,(rawSampleLen-datap))));
        }
        // Always throws, with code 2, so callers never continue past a receiveError call.
        throw new com.adventnet.netflow.sflow.SFAbortException(desc + "(sourceIP = " + sourceIP.getHostAddress() + ")", 2);
    }
    
    /**
     * Method to retreive the generic interface counters.
     */
    private void readCounters_generic() throws com.adventnet.netflow.sflow.SFAbortException {
        // The calls run in wire order, because each one advances the cursor; the speed and the two
        // octet counters are 64-bit and the rest 32-bit.
        SFLIf_counters ifCounters = new SFLIf_counters();
        ifCounters.ifIndex = sf_log_next32("ifIndex");
        ifCounters.ifType = sf_log_next32("networkType");
    	ifCounters.ifSpeed = sf_log_next64("ifSpeed");
        ifCounters.ifDirection = sf_log_next32("ifDirection");
        ifCounters.ifStatus = sf_log_next32("ifStatus");
        //demux the 64-bit ones
   	ifCounters.ifInOctets         = sf_log_next64("ifInOctets");
    	ifCounters.ifInUcastPkts      = sf_log_next32("ifInUcastPkts");
    	ifCounters.ifInMulticastPkts  = sf_log_next32("ifInMulticastPkts");
    	ifCounters.ifInBroadcastPkts  = sf_log_next32("ifInBroadcastPkts");
    	ifCounters.ifInDiscards       = sf_log_next32("ifInDiscards");
    	ifCounters.ifInErrors         = sf_log_next32("ifInErrors");
    	ifCounters.ifInUnknownProtos  = sf_log_next32("ifInUnknownProtos");
      //demux the 64-bit ones
    	ifCounters.ifOutOctets        = sf_log_next64("ifOutOctets");
    	ifCounters.ifOutUcastPkts     = sf_log_next32("ifOutUcastPkts");
    	ifCounters.ifOutMulticastPkts = sf_log_next32("ifOutMulticastPkts");
    	ifCounters.ifOutBroadcastPkts = sf_log_next32("ifOutBroadcastPkts");
    	ifCounters.ifOutDiscards      = sf_log_next32("ifOutDiscards");
    	ifCounters.ifOutErrors        = sf_log_next32("ifOutErrors");
    	ifCounters.ifPromiscuousMode  = sf_log_next32("ifPromiscuousMode");	
    }
    
   /**
    * Method to retrieve the Ethernet Counters from the sflow datagram.
    */
   private void readCounters_ethernet() throws com.adventnet.netflow.sflow.SFAbortException {
       // Thirteen 32-bit Ethernet error counters read in fixed order and only logged.
       sf_log_next32("dot3StatsAlignmentErrors");
	   sf_log_next32("dot3StatsFCSErrors");
	   sf_log_next32("dot3StatsSingleCollisionFrames");
	   sf_log_next32("dot3StatsMultipleCollisionFrames");
	   sf_log_next32("dot3StatsSQETestErrors");
	   sf_log_next32("dot3StatsDeferredTransmissions");
	   sf_log_next32("dot3StatsLateCollisions");
	   sf_log_next32("dot3StatsExcessiveCollisions");
	   sf_log_next32("dot3StatsInternalMacTransmitErrors");
	   sf_log_next32("dot3StatsCarrierSenseErrors");
	   sf_log_next32("dot3StatsFrameTooLongs");
	   sf_log_next32("dot3StatsInternalMacReceiveErrors");
	   sf_log_next32("dot3StatsSymbolErrors");
    }
    
    /**
     * Method to retrieve the TokenRing information from the sflow datagram.
     */
    private void readCounters_tokenring() throws com.adventnet.netflow.sflow.SFAbortException {
        // Eighteen 32-bit token ring counters read in fixed order and only logged.
        sf_log_next32("dot5StatsLineErrors");
        sf_log_next32("dot5StatsBurstErrors");
        sf_log_next32("dot5StatsACErrors");
        sf_log_next32("dot5StatsAbortTransErrors");
        sf_log_next32("dot5StatsInternalErrors");
        sf_log_next32("dot5StatsLostFrameErrors");
        sf_log_next32("dot5StatsReceiveCongestions");
        sf_log_next32("dot5StatsFrameCopiedErrors");
        sf_log_next32("dot5StatsTokenErrors");
        sf_log_next32("dot5StatsSoftErrors");
        sf_log_next32("dot5StatsHardErrors");
        sf_log_next32("dot5StatsSignalLoss");
        sf_log_next32("dot5StatsTransmitBeacons");
        sf_log_next32("dot5StatsRecoverys");
        sf_log_next32("dot5StatsLobeWires");
        sf_log_next32("dot5StatsRemoves");
        sf_log_next32("dot5StatsSingles");
        sf_log_next32("dot5StatsFreqErrors");
    }
    
    /**
     * Method to retrieve the BaseVg information from the sflow datagram.
     */
    private void readCounters_vg() throws com.adventnet.netflow.sflow.SFAbortException { 
        // The VG block mixes 32-bit frame counts and 64-bit octet counts, so the order of next32
        // and next64 calls must match the wire layout exactly.
        sf_log_next32("dot12InHighPriorityFrames");
        sf_log_next64("dot12InHighPriorityOctets");
	sf_log_next32("dot12InNormPriorityFrames");
	sf_log_next64("dot12InNormPriorityOctets");
	sf_log_next32("dot12InIPMErrors");
	sf_log_next32("dot12InOversizeFrameErrors");
	sf_log_next32("dot12InDataErrors");
	sf_log_next32("dot12InNullAddressedFrames");
	sf_log_next32("dot12OutHighPriorityFrames");
	sf_log_next64("dot12OutHighPriorityOctets");
	sf_log_next32("dot12TransitionIntoTrainings");
	sf_log_next64("dot12HCInHighPriorityOctets");
	sf_log_next64("dot12HCInNormPriorityOctets");
	sf_log_next64("dot12HCOutHighPriorityOctets");
    }
    
    /**
     * Method to retrieve the VLAN information from the sflow datagram.
     */
    private void readCounters_vlan() throws com.adventnet.netflow.sflow.SFAbortException {
        // VLAN id, then a 64-bit octet count and four 32-bit packet counters.
        int in_vlan=getInt32();
        sfLogger.fine("in_vlan " + in_vlan);
        sf_log_next64("octets");
        sf_log_next32("ucastPkts");
        sf_log_next32("multicastPkts");
        sf_log_next32("broadcastPkts");
        sf_log_next32("discards");    
    }
    
    /**
     * Method to retrieve the Processor information from the sflow datagram.
     */
    private void readCounters_processor() throws com.adventnet.netflow.sflow.SFAbortException {
        // Three CPU percentages followed by total and free memory as 64-bit values.
        sf_log_percentage("5s_cpu");
        sf_log_percentage("1m_cpu");
        sf_log_percentage("5m_cpu");
        sf_log_next64("total_memory_bytes");
        sf_log_next64("free_memory_bytes");
    }

    double sf_log_percentage(String fieldName) throws com.adventnet.netflow.sflow.SFAbortException {		
    	int hundredths = getInt32();
    	double percent=0;
    	// The literal 0xFFFFFFFF is -1 as an int, so a word of all ones is logged as unknown and 0
    	// is returned; otherwise the value is in hundredths, for example 1234 gives 12.34.
    	if(hundredths == 0xFFFFFFFF) {
    		sfLogger.fine(fieldName + "unknown\n");
    	}
    	else {
    		percent = hundredths / 100.0;
    		sfLogger.fine(fieldName+ " " + percent);
    	}
    	return percent;
    }
    
    /**
     * Utility method to get the IPADress from the rawSample
     * The format is written as integer
     */
    private com.adventnet.netflow.sflow.SFLAddress getAddress() throws com.adventnet.netflow.sflow.SFAbortException {
        int type = getInt32();
        com.adventnet.netflow.sflow.SFLAddress add;
        // An IPv4 type reads 4 address bytes; any other type value reads 16.
        if(type == SFLADDRESSTYPE_IP_V4) {
            checkAvailable(4);
            add = com.adventnet.netflow.sflow.SFUtil.getAddressFromBytes(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(this.rawSample,datap,4));
            skipBytes(4);
        }
        else {
            checkAvailable(16);
            add = com.adventnet.netflow.sflow.SFUtil.getAddressFromBytes(com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(this.rawSample,datap,16));
            skipBytes(16);
        }
        return add;
    }
    
    /**
     * Method to get a string data from the rawsample.
     * @param bufLen The totallength
     * @return byte[] the byte array containing string data.
     * @throws SFAbortException
     */
    private byte[] getString(int bufLen) throws com.adventnet.netflow.sflow.SFAbortException {
        int len = getInt32();
        checkAvailable(len);
        // Copies at most bufLen - 1 bytes into a zero-filled buffer of bufLen + 1 bytes, then
        // skips the full declared length; for example a 250-byte string with bufLen 200 copies 199
        // bytes and moves the cursor 250.
        int read_len = (len >= bufLen) ? bufLen - 1 : len;
        byte[] b = com.adventnet.netflow.sflow.SFUtil.getDataAsBytes(this.rawSample,this.datap,read_len);
        byte[] buf = new byte[bufLen + 1];
        System.arraycopy(b,0,buf,0,read_len);
        buf[read_len] = 0;
        skipBytes(len);
        return buf;
    }
    /**
     * Method to get the integer from the datagram.
     */
    private int getInt32() throws com.adventnet.netflow.sflow.SFAbortException {
    	// Checks four bytes are present, converts them with SFUtil.to_number and truncates the
    	// result to int.
    	checkAvailable(4);
    	int i =(int)com.adventnet.netflow.sflow.SFUtil.to_number(rawSample,datap,4);
    	skipBytes(4);
    	return i;
    }

    /**
     * Checks that the given number of bytes is present from the current datap.
     * @param len The number of bytes to be read.
     */
    private void checkAvailable(long len) throws com.adventnet.netflow.sflow.SFAbortException {
    	// Throws with code 2 when the length is negative or exceeds the bytes left; for example
    	// with rawSampleLen 100 and datap 96 a request for 8 bytes fails.
    	if(len < 0 || len > (long)(rawSampleLen - datap)) {
    		throw new com.adventnet.netflow.sflow.SFAbortException("datagram too short for length " + len + " at position " + datap + "(sourceIP = " + sourceIP.getHostAddress() + ")", 2);
    	}
    }
    
    /**
     * Method to skip the number of bytes from the current datap.
     * @param skip The number of bytes to skip.
     */
    private void skipBytes(int skip) {
    	// Never throws: a negative or too-large skip moves the cursor to the end, for example 10
    	// bytes with 4 left leaves datap at rawSampleLen, so the next checked read aborts.
    	if(skip < 0 || skip > rawSampleLen - datap) {
    		datap = rawSampleLen;
    	} else {
    		datap+=skip;
    	}
    }
    
    /**
     * Method to skip the records for the required len.
     * @param tag The TAG data.
     * @param len The no of bytes to skip.
     * @param description The description of the data.
     */
    private void skipTLVRecord(int tag, int len, String description) {
    	sfLogger.fine("skipping unknown " + description + ": " + com.adventnet.netflow.sflow.SFUtil.printDataFormat(tag) + " len=" + len);
        // A negative length also sends the cursor to the end through skipBytes.
        skipBytes(len);
    }
    
    /**
     * The method to check the length.
     * @param description The description of the data.
     * @param start The position of the first datap.
     * @param len The total length to be checked.
     */
    private void lengthCheck(String description,int start, int len) throws com.adventnet.netflow.sflow.SFAbortException {
    	int actualLen=datap-start;
    	// For example a block declared as 40 bytes of which 32 were read gets 8 bytes skipped;
    	// reading 44 only logs the mismatch.
    	if(actualLen!=len) {
    		sfLogger.fine( description + " Length mismatch in reading. Don't know why it happens (expected " + len + ", read " + actualLen);
    		if(actualLen<len) {
    			// skip the remaining
    			sfLogger.fine("skipping the difference :" + (len-actualLen));
    			skipBytes(len-actualLen);
    		} 
    	}
    }

    private java.lang.Integer addInFinal(java.lang.Integer integer) {
            try
            {
                // An id found as a key is returned as is; an id found only as a value is mapped
                // back to the first key holding it; anything else, or a failure, gives 0, which
                // the caller drops.
                if(AlertFilterCatalog.getInstance().alertIDMap.containsKey(integer)){return integer;}
                else 
                {
                    if(AlertFilterCatalog.getInstance().alertIDMap.containsValue(integer))
                    {
                        Iterator itr = AlertFilterCatalog.getInstance().alertIDMap.keySet().iterator();
                        while(itr.hasNext())
                        {
                            // map the dummy ID back to its alert ID
                            Integer alertID = (Integer)itr.next();
                            Integer dummyID = (Integer)AlertFilterCatalog.getInstance().alertIDMap.get(alertID);
                            if(dummyID.intValue() == integer.intValue() )
                            {
                                  return  alertID;
                            }
                        }
                    }
                }
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }
            return new Integer(0);
    }
    
    private boolean writeToFile(com.adventnet.netflow.sflow.SFlowSample flow) {
    	try {
                // Writes only when raw storage is enabled; it returns true whether or not a write
                // happened and false only if an exception was caught.
                if(NetFlowUtil.storeRawCheck)
                {
                    sflowWriter.save(NetFlowUtil.getInstance().getFSInstance().getFlowString(flow));
                }
    		return true;
    	} catch(Exception ex) {
            ex.printStackTrace();
            return false;
    	}
    	
    }
}
