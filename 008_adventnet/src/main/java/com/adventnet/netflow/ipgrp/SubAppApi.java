package com.adventnet.netflow.ipgrp;

import java.util.logging.Logger;

/**
 * Keeps the lookup sessions of the sub-application address maps (SiteIPMap for IPv4,
 * SiteIPV6Map for IPv6), one per category, as IpGroupApi does for the IP groups.
 */
public class SubAppApi
{
    private static SubAppApi sApiOne = new SubAppApi();

    private IpGroupSession ipGsesIpv4 = null;
    private IpGroupSession ipGsesIpv6 = null;
    private Logger nflogger = Logger.getLogger("com.adventnet.netflow");

    private SubAppApi()
    {
    }

    public static SubAppApi getInstance()
    {
        return sApiOne;
    }

    /**
     * Builds a session over the sub-application maps of the category (IpGroupSession.IPV4 or
     * IPV6); it is not installed here. Null comes back when the build left no index.
     */
    public IpGroupSession buildSession(int ctgy)
    {
        IpGroupSession ipGses = new IpGroupSession(ctgy);
        ipGses.setLogger(nflogger);
        ipGses.build(false, true);
        return ipGses.isIndex() ? ipGses : null;
    }

    /**
     * Installs the category's session; null clears it.
     */
    public void setSession(int ctgy, IpGroupSession ipGses)
    {
        if (ctgy == IpGroupSession.IPV6)
            ipGsesIpv6 = ipGses;
        else
            ipGsesIpv4 = ipGses;
    }
}
