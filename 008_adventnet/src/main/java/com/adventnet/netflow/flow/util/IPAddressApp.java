package com.adventnet.netflow.flow.util;

/**
 * One application rule: an inclusive port range, a protocol, and a start and end IPv4 address held
 * as longs.
 */
class IPAddressApp {
    
    int startPort = 0;
    int endPort = 0;
    int protID = 0;
    long sipAddress = 0;
    long eipAddress = 0;
    Object appID = null;
    
    /** Creates a new instance of IPAddressApp */
    public IPAddressApp (int sP ,int eP ,int pID ,long sip,long eip,Object id) {
        startPort = sP ;
        endPort = eP;
        protID = pID;
        sipAddress = sip;
        eipAddress = eip;
        appID = id;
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
        this.sipAddress = sipAdd;
    }
    
    
    public long getEndIPAddress() {
        return eipAddress;
    }
    
    
    public void setEndIPAddress(int eipAdd) {
        this.eipAddress = eipAdd;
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
