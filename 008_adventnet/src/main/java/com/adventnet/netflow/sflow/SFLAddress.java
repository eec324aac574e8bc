/*
 * Wraps an sFlow agent or sample address, keeping the InetAddress and the numeric value held by
 * the Address base class. The type field starts as IPv4 and switches to IPv6 once an IPv6 address
 * is parsed.
 */
package com.adventnet.netflow.sflow;

import com.adventnet.netflow.flow.struct.Address;

import java.math.BigInteger;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class SFLAddress extends Address {

    int type = SFlowConstants.SFLADDRESSTYPE_IP_V4;  /* Corresponds to sFlowAgent Address type*/
    InetAddress ipaddr = null;

    public SFLAddress() {
        super(0L);
    }
    public SFLAddress(int addr) {
        super(addr);
    }

    public SFLAddress(String ip) {
        super(0L);

        if ( ip != null && !ip.equals("0.0.0.0")) {
            try {
                this.ipaddr = InetAddress.getByName(ip);
                if ( ipaddr != null && ipaddr instanceof Inet6Address )
                    type = SFlowConstants.SFLADDRESSTYPE_IP_V6;

                byte addr[] = this.ipaddr.getAddress();
                this.address = new BigInteger(1, addr);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }
    /**
     * InetAddress.getByAddress accepts 4 or 16 bytes and throws for other lengths before any field
     * changes; type is only ever moved to IPv6 here, never back.
     */
    public void setAddress(byte[] addr) throws UnknownHostException, SFAbortException {

        this.ipaddr = InetAddress.getByAddress(addr);
        if ( ipaddr != null && ipaddr instanceof Inet6Address )
            type = SFlowConstants.SFLADDRESSTYPE_IP_V6;
        this.address = new BigInteger(1, addr);
    }

    public InetAddress getAddress() {
        return this.ipaddr;
    }

    /**
     * Falls back to the base class text when no InetAddress was set.
     */
    public String toString() {
        if ( ipaddr != null )
            return this.ipaddr.getHostAddress();
        return super.toString();
    }

}
