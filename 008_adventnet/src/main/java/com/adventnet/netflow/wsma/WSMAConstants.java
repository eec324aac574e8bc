package com.adventnet.netflow.wsma;

/**
 * The fixed values of the WSMA pages: the retrieve actions of DataRetriveAction and the default
 * mediatrace setup put on a router with its initiator.
 */
public class WSMAConstants
{
    public static final int retriveSuggestions = 1;
    public static final int retriveSyncRoute = 2;
    public static final int retriveDescription = 3;

    public static final String defaultSessionParamName = "NFA_SessionParams";
    /** Seconds the initiator waits for the responders. */
    public static final int responseTimeOut = 10;
    /** Seconds between two polls of a session, and before an idle session is dropped. */
    public static final int frequency = 60;
    public static final int inactivityTimeout = 180;
    /** Seconds between two perf-monitor samples. */
    public static final int samplingInterval = 30;

    public static final String defaultINTFProfileName = "NFA_INTF_Profile";
    public static final String defaultINTFMetric = "intf";
    public static final String defaultCPUProfileName = "NFA_CPU_Profile";
    public static final String defaultCPUMetric = "cpu";
    public static final String defaultMemoryProfileName = "NFA_Memory_Profile";
    public static final String defaultMemoryMetric = "memory";
    public static final String defaultRTPProfileName = "NFA_RTP_Profile";
    public static final String defaultRTPMetric = "rtp";
    public static final String defaultTCPProfileName = "NFA_TCP_Profile";
    public static final String defaultTCPMetric = "tcp";
}
