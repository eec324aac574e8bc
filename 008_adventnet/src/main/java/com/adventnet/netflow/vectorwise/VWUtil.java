package com.adventnet.netflow.vectorwise;

/**
 * The engine keeps IPv4 addresses as numbers (SRC_ADDR_ID, DST_ADDR_ID, NEXTHOP ...): these turn
 * them into dotted text and back.
 */
public class VWUtil
{
    private static VWUtil instance = new VWUtil();
    /**
     * From this many raw tables on, the troubleshooting conversation report first aggregates the
     * tables into one temporary table instead of reading each of them.
     */
    public static int trShootConvTabCntForAgg = 5;

    public static VWUtil getInstance()
    {
        return instance;
    }

    /**
     * For example 3232235777 gives "192.168.1.1".
     */
    public static String toIPAddr(long ip)
    {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * For example "192.168.1.1" gives 3232235777. Text that is not a dotted IPv4 address gives 0.
     */
    public static long toIPAddrLongValue(String ip)
    {
        String[] octets = ip == null ? new String[0] : ip.trim().split("\\.");
        if (octets.length != 4)
        {
            return 0;
        }
        long value = 0;
        try
        {
            for (String octet : octets)
            {
                int part = Integer.parseInt(octet);
                if (part < 0 || part > 255)
                {
                    return 0;
                }
                value = (value << 8) | part;
            }
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
        return value;
    }
}
