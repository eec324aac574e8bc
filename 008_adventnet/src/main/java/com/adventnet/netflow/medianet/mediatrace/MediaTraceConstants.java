package com.adventnet.netflow.medianet.mediatrace;

/**
 * The kinds of mediatrace report a session gives (its profile's metric list), and the on-demand
 * poll.
 */
public class MediaTraceConstants
{
    public static final byte intf = 1;
    public static final byte cpu = 2;
    public static final byte memory = 3;
    public static final byte tcp = 4;
    public static final byte rtp = 5;
    public static final byte ondemand = 6;
}
