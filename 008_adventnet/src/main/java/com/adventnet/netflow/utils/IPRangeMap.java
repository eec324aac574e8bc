package com.adventnet.netflow.utils;

/**
 * One LAN address range of a router, kept under its first address: max is the last address of
 * the range and val the network it belongs to.
 */
public class IPRangeMap {

    public long max;
    public String val;

    public IPRangeMap(long max, String val) {
        this.max = max;
        this.val = val;
    }
}
