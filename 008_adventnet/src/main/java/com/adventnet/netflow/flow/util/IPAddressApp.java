package com.adventnet.netflow.flow.util;

import java.math.BigInteger;

/**
 * One application rule: an inclusive port range, a protocol, and a start and end IPv4 address held
 * as longs (or an IPv6 range as BigIntegers).
 */
class IPAddressApp {
    
    int startPort = 0;
    int endPort = 0;
    int protID = 0;
    long sipAddress = 0;
    long eipAddress = 0;
    Object appID = null;
    String appName = null;
    BigInteger sip6Address = null;
    BigInteger eip6Address = null;
    
    /** Creates a new instance of IPAddressApp */
    public IPAddressApp (int sP ,int eP ,int pID ,long sip,long eip,Object id) {
        startPort = sP ;
        endPort = eP;
        protID = pID;
        sipAddress = sip;
        eipAddress = eip;
        appID = id;
    }

    /** A rule with the application's name, on an IPv4 address range. */
    public IPAddressApp (int sP ,int eP ,int pID ,long sip,long eip,Object id,String name) {
        this(sP, eP, pID, sip, eip, id);
        appName = name;
    }

    /** A rule with the application's name, on an IPv6 address range. */
    public IPAddressApp (int sP ,int eP ,int pID ,BigInteger sip6,BigInteger eip6,Object id,String name) {
        this(sP, eP, pID, 0L, 0L, id);
        sip6Address = sip6;
        eip6Address = eip6;
        appName = name;
    }

    public BigInteger getStartIP6Address() {
        return sip6Address;
    }

    public BigInteger getEndIP6Address() {
        return eip6Address;
    }
    
    public int getStartPort() {
        return startPort;
    }
    
    
    public void setStartPort(int sP) {
        this.startPort = sP;
    }
    
    
    public int getEndPort() {
        return endPort;
    }
    
    
    public void setEndPort(int eP) {
        this.endPort = eP;
    }
    
    
    public int getProtocol() {
        return protID;
    }
    
    
    public void setProtocol(int prot) {
        this.protID = prot;
    }
    
    
    public long getStartIPAddress() {
        return sipAddress;
    }
    
    
    public void setStartIPAddress(int sipAdd) {
        this.sipAddress = sipAdd & 0xFFFFFFFFL;
    }
    
    
    public long getEndIPAddress() {
        return eipAddress;
    }
    
    
    public void setEndIPAddress(int eipAdd) {
        this.eipAddress = eipAdd & 0xFFFFFFFFL;
    }
    
    
    public Object getAppID() {
        return appID;
    }
    
    
    public void setAppID(Integer appid) {
        this.appID = appid;
    }
    /**
     * Both bounds are inclusive. With 80..90, ports 80 and 90 pass. If startPort > endPort, no
     * port passes.
     */
    public boolean isPortInRange( int port)
    {
    	if((startPort <= port)&&(endPort >= port))
    		return true;
    	else return false;
    }
}
