/*
 * Holds the fields decoded from one sFlow flow sample and presents them through the Flow
 * accessors. Traffic volume is scaled by the sampling rate: packets are the mean skip count, and
 * bytes are the sampled packet size times that count. The application ID is resolved lazily from
 * NetFlowCacheMgr on first request and then cached. Fields without an access modifier are visible
 * to other classes in this package.
 */
package com.adventnet.netflow.sflow;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.utils.Util;

import java.util.logging.Logger;

public class SFlowSample extends Flow
{
  /**returns source port*/
  public long getSrcPort() { return srcport; }
  
  /**returns destination port*/
  public long getDstPort() { return dstport; }
  
  /**returns protocol*/
  public long getProto() { return dcd_ipProtocol; }
  
  /**returns TOS*/
  public long getTOS() { return tos; }
  
  /**returns Source AS*/
  public long getSrcAS() { return src_as; }
  
  /**returns Destination AS*/
  public long getDstAS() { return dst_as; }
  
  /**returns source address*/
  public Address getSrcAddr() { return dcd_srcIP;}
  
  /**returns destination address*/
  public Address getDstAddr() { return dcd_dstIP;}
  
  /**returns source long value*/
  public long getSrcAddrlong() { return dcd_srcIP.getLongValue(); }
  
  /**returns destination long value*/
  public long getDstAddrlong() { return dcd_dstIP.getLongValue(); }

  /**returns nexthop*/
  public Address getNextHopAddr(){ return nextHop; }

  /**returns input interface*/
  public long getInIf() { return inputPort; }
  
  /**returns output interface*/
  public long getOutIf() { return outputPort; }

  /**to get the time at which the flow is collected*/
  public long getFlowTime() { return flowTime; }

  /**return the netmask of the source*/
  public int getSrcMask() {return srcMask; }
  
  /**return the netmask of the destination*/
  public int getDstMask(){ return dstMask; }
  
  /*to return nexthop ip in long format*/
  public Long getNHLong() {
	// When no next hop was set, 0 is returned instead of a null Long.
	if(nextHop!=null)
	return new Long(nextHop.address.longValue());
	else
	return new Long(0);
  }

	/**to get the TCP flags*/
  public Long getTCPFlags() { return new java.lang.Long(tcpFlags); }

  public long getRouterIPLong() {return routerIP; }

  /**returns the mean skip count, used as the packet count of the sample*/
  public long getPackets() { return meanSkipCount; }

  /**
   * A sample carries a single timestamp, so the start and end times both equal flowTime.
   */
  public long getActualFlowStartTime() { return flowTime;}

  public long getActualFlowEndTime() {return flowTime;}
  
  public  long getBootTime() {return bootTime;}
  
  public int getSrcASID(){ return srcASID; }

  public int getDstASID(){ return dstASID; }

  public boolean isSrcIPV6() {
	  return dcd_srcIP.isIPV6();
  }
  public boolean isDstIPV6() {
	  return dcd_dstIP.isIPV6();
  }
  
  public byte[] getIPV6SrcAddrByte() {
	  return getSrcAddr().getBytes();
  }
  public byte[] getIPV6DstAddrByte() {
	  return getDstAddr().getBytes();
  }
  public String getSrcHexStr() {
	  return getSrcAddr().getHexString();
  }
  public String getDstHexStr() {
	  return getDstAddr().getHexString();
  }
  
  /**
   * Taken from the singleton in the constructor and used only for the application lookup.
   */
  private NetFlowCacheMgr cache = null;
  Logger sfLogger = null;

	public SFlowSample() {
		cache = NetFlowCacheMgr.getSingletonInstance();
		sfLogger = Logger.getLogger("com.adventnet.netflow.flow.sflow");
	}

	public void setGroupID(int id) {
		groupID = id;
	}

 	/**
 	 * setFlowTime and updateFlowTime both assign flowTime in the same way.
 	 */
 	public void setFlowTime(long time){ this.flowTime=time;}
    
	public void updateFlowTime(long flowTim) { this.flowTime = flowTim; }

	public Long getFlowVolume() {
	        // sampledPacketSize is boxed to Long, so the multiplication is done in long
	        // arithmetic. For example, a 100-byte sample with skip count 512 gives 51200.
	        return new Long(sampledPacketSize) * meanSkipCount;
    }
    /**
     * Null until getFlowAppID first runs. After that the cached value is returned even if the
     * ports or addresses change.
     */
    public Integer app_id = null;
    public int dropEvents;
      public long samplePool;
      public long meanSkipCount;
        int sampledPacketSize;
                int headerProtocol;
                int stripped;
                boolean gotIPV4;
                  int offsetToIPV4;
                boolean gotIPV6;
                  int offsetToIPV6;
    public long srcport;
    public long dstport;
    public int dcd_ipProtocol;
    public int tos;
    public int ttl;
    SFLAddress dcd_srcIP;
    SFLAddress dcd_dstIP;
    SFLAddress nextHop;
    public int srcMask;
    public int dstMask;
    public int tcpFlags;
    int ip_fragmentOffset;
    int udp_pduLen;
      int inputPortFormat;
      int outputPortFormat;
    public int inputPort;
   public int outputPort;

 	long samplesGenerated;
    int ds_index;
    int ds_class;
    int eth_len;
    int eth_type;
    byte[] eth_src;
    byte[] eth_dst;
        public int getFlowAppID() {
        if ( app_id == null )
        {
        	// Sets the inherited port field before the lookup, so port reflects the chosen port
        	// once an ID has been resolved.
        	updatePort();
            app_id = cache.getAppId(dcd_ipProtocol, srcport, dstport, dcd_srcIP, dcd_dstIP);
        }
    return app_id;
    }
    // use the lower of the two ports for application lookup
    private void updatePort(){
        // For source 51000 and destination 443, port becomes 443. When the two are equal, dstport
        // is used, which has the same value.
        port = srcport < dstport ? srcport : dstport;
    }
    //SAMPLE TYPE 2
    String src_mac_addr="NA--";
	public String getSrcMacAddress() {
		return src_mac_addr;
	}
    /**
     * Both MAC strings stay "NA--" until the matching setter is called.
     */
    String dst_mac_addr="NA--";
	public String getDstMacAddress() {
		return dst_mac_addr;
	}
        /**
         * Keeps the raw bytes and the formatted string together so the two cannot diverge through
         * this setter.
         */
        public void setSrcMacAddress( byte[] eth_src )
        {
                this.eth_src = eth_src;
                this.src_mac_addr = Util.getMACStr( this.eth_src );
        }
        public void setDstMacAddress( byte[] eth_dst )
        {
                this.eth_dst = eth_dst;
                this.dst_mac_addr = Util.getMACStr( this.eth_dst );
        }
    int in_vlan;
      int in_priority;
    int out_vlan;
      int out_priority;
    //  EXTENDED_SWITCH_DATA
      int extended_data_tag;
    SFLAddress bgp_nextHop;
    int my_as;
    /**
     * Both AS numbers start at -1, so getSrcAS and getDstAS return -1 until a value is assigned.
     */
    public long src_as = -1;
    public long dst_as = -1;
    int src_peer_as;
    int dst_peer_as;
    int communities_len;
    byte[] communities;
    int localpref;
    //EXTENDED_USER_DATA:

    int src_user_charset;
    int dst_user_charset;
    int src_user_len;
    int dst_user_len;
    byte[] src_user;
    byte[] dst_user;
    //EXTENDED_URL_DATA:

    int url_direction;
    int url_len;
    int host_len;
    String url;
    String host;
    //EXTENDED_MPLS:

    SFLAddress mpls_nextHop;
    String mplsLabelStack;
    //EXTENDED_TUNNEL_EGRESS:


    int tunnel_id;
    int tunnel_cos;
    String tunnel_name = null;


    //EXTENDED_VC:

    int vll_vc_id;
    int vc_cos;
    String vc_name;

    //Extended vlan tunnel lists( for QinQ )

    String vlan_tunnel = null;


    //EXTENDED_NAT:

    SFLAddress nat_src;
    SFLAddress nat_dst;


    // Flow Groups.
    long flowTime;
	int groupID;   
    // Flow specific data

    long sysUpTime=0;

  /**
 * Router IP as a long value
 */
long routerIP; 	

  long bootTime;

  public int srcASID;
  public int dstASID;
  public String src_cloud;
  public String dst_cloud;
  public String src_cloud_cat;
  public String dst_cloud_cat;
	public String getSrcCloud() {
		return src_cloud;
	}
	public String getDstCloud() {
		return dst_cloud;
	}
	public String getSrcCloudCategory() {
		return src_cloud_cat;
	}
	public String getDstCloudCategory() {
		return dst_cloud_cat;
	}
}
