/*
 * Numeric codes for decoding sFlow datagrams: sample types, flow and counter record tags, header
 * protocols, sample flags, size limits, ethertypes and INM packet fields. Being interface fields,
 * they are implicitly public static final, and an implementing class can use them unqualified.
 * Record tags can carry an enterprise number above the low 12 bits, which SFUtil.printDataFormat
 * splits: SFLFLOW_EX_PROCESS is 4300 * 4096 + 3 = 17612803 and prints as "4300:3". Several groups
 * reuse the same small values, such as 1 and 2, so a value is only meaningful together with the
 * field it was read from.
 */
package com.adventnet.netflow.sflow;

public interface SFlowConstants {

    /**
     * Address type codes; SFLAddress starts with IPv4 and switches to IPv6 after parsing an IPv6
     * address.
     */
    public static final int SFLADDRESSTYPE_IP_V4 = 1;
    public static final int SFLADDRESSTYPE_IP_V6 = 2;
    
    /**
     * Sample type codes, with the expanded forms below using 3 and 4.
     */
    public static final int SFLFLOW_SAMPLE = 1;
    public static final int SFLCOUNTERS_SAMPLE = 2;
    
    public static final int SFLFLOW_SAMPLE_EXPANDED = 3;
    public static final int SFLCOUNTERS_SAMPLE_EXPANDED = 4;

    /* packet tag */
    public static final int FLOWSAMPLE = 1;
    /**
     * Same values as SFLFLOW_SAMPLE and SFLCOUNTERS_SAMPLE above.
     */
    public static final int COUNTERSSAMPLE = 2;


    /* Flow Record Tags */
    public static final int SFLFLOW_HEADER = 1;
    /**
     * Flow record tags with enterprise 0, so the tag equals the format number.
     */
    public static final int SFLFLOW_ETHERNET = 2;
    public static final int SFLFLOW_IPV4 = 3;
    public static final int SFLFLOW_IPV6 = 4;

    /**
     * Extended flow record tags run consecutively from 1001 to 1012.
     */
    public static final int SFLFLOW_EX_SWITCH = 1001;
    public static final int SFLFLOW_EX_ROUTER = 1002;
    public static final int SFLFLOW_EX_GATEWAY = 1003;
    public static final int SFLFLOW_EX_USER = 1004;
    public static final int SFLFLOW_EX_URL = 1005;
    public static final int SFLFLOW_EX_MPLS = 1006;
    public static final int SFLFLOW_EX_NAT = 1007;
    public static final int SFLFLOW_EX_MPLS_TUNNEL = 1008;
    public static final int SFLFLOW_EX_MPLS_VC = 1009;
    public static final int SFLFLOW_EX_MPLS_FTN = 1010;
    public static final int SFLFLOW_EX_MPLS_LDP_FEC = 1011;
    public static final int SFLFLOW_EX_VLAN_TUNNEL = 1012;

    /* enterprise 4300, format 3 */
    public static final int SFLFLOW_EX_PROCESS = (4300 << 12) + 3;

    /*
     * enum SFLHeader_protocol
     */

    public static final int SFLHEADER_ETHERNET_ISO8023 = 1;
    /**
     * Header protocol codes, numbered consecutively from 1 to 13.
     */
    public static final int SFLHEADER_ISO88024_TOKENBUS = 2;
    public static final int SFLHEADER_ISO88025_TOKENRING = 3;
    public static final int SFLHEADER_FDDI = 4;
    public static final int SFLHEADER_FRAME_RELAY = 5;
    public static final int SFLHEADER_X25 = 6;
    public static final int SFLHEADER_PPP = 7;
    public static final int SFLHEADER_SMDS = 8;
    public static final int SFLHEADER_AAL5 = 9;
    public static final int SFLHEADER_AAL5_IP = 10; /* e.g. Cisco AAL5 mux */
    public static final int SFLHEADER_IPv4 = 11;
    public static final int SFLHEADER_IPv6 = 12;
    public static final int SFLHEADER_MPLS = 13;

    /* sFlow_sample_flags */

    public static final int SASAMPLE_EXTENDED_DATA_SWITCH = (1 << 0);
    /**
     * Each flag is a single distinct bit (router is 4, VLAN tunnel is 4096), so flags can be OR-ed
     * into one mask and tested with a bitwise AND; switch uses bit 0.
     */
    public static final int SASAMPLE_EXTENDED_DATA_ROUTER = (1 << 2);
    public static final int SASAMPLE_EXTENDED_DATA_GATEWAY = (1 << 3);
    public static final int SASAMPLE_EXTENDED_DATA_USER = (1 << 4);
    public static final int SASAMPLE_EXTENDED_DATA_URL = (1 << 5);
    public static final int SASAMPLE_EXTENDED_DATA_MPLS = (1 << 6);
    public static final int SASAMPLE_EXTENDED_DATA_NAT = (1 << 7);
    public static final int SASAMPLE_EXTENDED_DATA_MPLS_TUNNEL = (1 << 8);
    public static final int SASAMPLE_EXTENDED_DATA_MPLS_VC = (1 << 9);
    public static final int SASAMPLE_EXTENDED_DATA_MPLS_FTN = (1 << 10);
    public static final int SASAMPLE_EXTENDED_DATA_MPLS_LDP_FEC = (1 << 11);
    public static final int SASAMPLE_EXTENDED_DATA_VLAN_TUNNEL = (1 << 12);
    /* FLOW ( Flow Exemplar ) SPECIFIC ENUMS */
    public static final int SA_MAX_EXTENDED_USER_LEN = 200;
    /**
     * Length caps of 200 for the extended user, URL and host fields.
     */
    public static final int SA_MAX_EXTENDED_URL_LEN = 200;
    public static final int SA_MAX_EXTENDED_HOST_LEN = 200;

    /*
     * Extended Gateway Flow record
     */
    public static final int SFLEXTENDED_AS_SET = 1;
    /**
     * Path segment kinds inside an extended gateway record: 1 for an AS set, 2 for an AS sequence.
     */
    public static final int SFLEXTENDED_AS_SEQUENCE = 2;


    /*
     * COUNTERS SAMPLE RECORD TYPES
     */
    /* ifCounters enum */
    public static final int SFLCOUNTERS_GENERIC=1;
    /**
     * Counter record tags: 1 to 5 for interface counter kinds, and 1001 for processor counters.
     */
    public static final int SFLCOUNTERS_ETHERNET=2;
    public static final int SFLCOUNTERS_TOKENRING=3;
    public static final int SFLCOUNTERS_VG=4;
    public static final int SFLCOUNTERS_VLAN=5;
    public static final int SFLCOUNTERS_PROCESSOR=1001;

    /*
     * Ethernet type for the embedded packets
     */
    public static final int ETHERTYPE_IP = 2048;
    /**
     * Ethertypes written in decimal: 2048 is 0x0800, 34525 is 0x86DD, 34916 is 0x8864, 33024 is
     * 0x8100, and 34887 and 34888 are 0x8847 and 0x8848.
     */
    public static final int ETHERTYPE_IPV6 = 34525;
    public static final int ETHERTYPE_PPPOE = 34916;
    public static final int ETHERTYPE_8021Q = 33024;
    public static final int ETHERTYPE_MPLS = 34887;
    public static final int ETHERTYPE_MPLS_MULTI = 34888;


    /*
     * inmPacketType in INMHeader
     */

    public static final int INMPACKETTYPE_HEADER = 1;
    /**
     * Packet type codes carried in an INM header.
     */
    public static final int INMPACKETTYPE_IPV4 = 2;
    public static final int INMPACKETTYPE_IPV6 = 3;


    /*
     * inmExtended_information_type in inmSampledHeader
     */

    public static final int INMEXTENDED_SWITCH = 1;
    /**
     * Extended information type codes used in an INM sampled header.
     */
    public static final int INMEXTENDED_ROUTER = 2;
    public static final int INMEXTENDED_GATEWAY = 3;
    public static final int INMEXTENDED_USER = 4;
    public static final int INMEXTENDED_URL = 5;
    /*
     * inmCounterVersion in inmIfCounters
     */

    public static final int INMCOUNTERSVERSION_GENERIC = 1;
    /**
     * Counter version codes used in INM interface counters, numbered from 1 to 7.
     */
    public static final int INMCOUNTERSVERSION_ETHERNET = 2;
    public static final int INMCOUNTERSVERSION_TOKENRING = 3;
    public static final int INMCOUNTERSVERSION_FDDI = 4;
    public static final int INMCOUNTERSVERSION_VG = 5;
    public static final int INMCOUNTERSVERSION_WAN = 6;
    public static final int INMCOUNTERSVERSION_VLAN = 7;






}
