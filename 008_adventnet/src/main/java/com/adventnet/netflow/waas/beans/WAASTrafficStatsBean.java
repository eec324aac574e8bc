package com.adventnet.netflow.waas.beans;

import java.sql.Timestamp;

/**
 * The traffic of one application through one WAAS device (WAE) in one collection interval, in
 * bytes: optimized (compressed) and original (uncompressed) traffic, and the traffic passed
 * through unoptimized for want of a peer, by an intermediate device, on overload or by policy.
 */
public class WAASTrafficStatsBean
{
    /** The WAAS_TrafficStats columns, in the order of the counters below. */
    public static final String[] COLUMNS = {"COMPRESSED_IN", "COMPRESSED_OUT", "UNCOMPRESSED_IN", "UNCOMPRESSED_OUT", "PASSTHROUGH_PEER_IN", "PASSTHROUGH_PEER_OUT", "PASSTHROUGH_INTERMEDIATE_IN", "PASSTHROUGH_INTERMEDIATE_OUT", "PASSTHROUGH_OVERLOAD_IN", "PASSTHROUGH_OVERLOAD_OUT", "PASSTHROUGH_POLICY_IN", "PASSTHROUGH_POLICY_OUT"};

    private String devicename;
    private String applicationname;
    private Timestamp collectiontime;
    private long[] counters;

    public WAASTrafficStatsBean(String devicename, String applicationname, Timestamp collectiontime, long[] counters)
    {
        this.devicename = devicename;
        this.applicationname = applicationname;
        this.collectiontime = collectiontime;
        this.counters = counters;
    }

    public String getDevicename()
    {
        return devicename;
    }

    public String getApplicationname()
    {
        return applicationname;
    }

    public Timestamp getCollectiontime()
    {
        return collectiontime;
    }

    public long getCompressedin()
    {
        return counters[0];
    }

    public long getCompressedout()
    {
        return counters[1];
    }

    public long getUncompressedin()
    {
        return counters[2];
    }

    public long getUncompressedout()
    {
        return counters[3];
    }

    public long getPassthroughpeerin()
    {
        return counters[4];
    }

    public long getPassthroughpeerout()
    {
        return counters[5];
    }

    public long getPassthroughintermediatein()
    {
        return counters[6];
    }

    public long getPassthroughintermediateout()
    {
        return counters[7];
    }

    public long getPassthroughoverloadin()
    {
        return counters[8];
    }

    public long getPassthroughoverloadout()
    {
        return counters[9];
    }

    public long getPassthroughpolicyin()
    {
        return counters[10];
    }

    public long getPassthroughpolicyout()
    {
        return counters[11];
    }
}
