/*
 * Holds the decoded fields of one sFlow flow sample and exposes them through the Flow getters,
 * boxing primitive fields into new Long or Integer objects on each call. Traffic volume is derived
 * by scaling the sampled packet length by the sampling rate. The application id is resolved lazily
 * through a chain of NetFlowCacheMgr lookups and cached in app_id. getFlowRecord combines these
 * into a Row whose address columns are encoded according to the dbType system property, and
 * returns null when no application matches or building the row fails.
 */
package com.adventnet.netflow.sflow;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class SFlowSample extends Flow
{
    public Long getSrcPort()
    {
        return new Long(srcport);
    }

    public Long getDstPort()
    {
        return new Long(dstport);
    }

    public Long getProto()
    {
        return new Long(dcd_ipProtocol);
    }

    public Long getTOS()
    {
        return new Long(tos);
    }
    
    public Long getSrcAS()
    {
        return new Long(src_as);
    }

    public Long getDstAS()
    {
        return new Long(dst_as);
    }

    public Address getSrcAddr()
    {
        return dcd_srcIP ;   
    }

    public Address getDstAddr()
    {
        return dcd_dstIP;   
    }

    public boolean isSrcIPV6()
    {
        return dcd_srcIP.isIPV6();
    }

    public boolean isDstIPV6()
    {
        return dcd_dstIP.isIPV6();
    }

    
    /**
     * Returns the numeric value held in the source SFLAddress, so dcd_srcIP must be set before
     * this is called.
     */
    public long getSrcAddrlong()
    {
        return dcd_srcIP.address.longValue();   
    }

    public long getDstAddrlong()
    {
        return dcd_dstIP.address.longValue();   
    }

    public Address getNextHop()
    {
        return nextHop;
    }

    public Long getInIf()
    {
        return new Long(inputPort);
    }

    public Long getOutIf()
    {
        return new Long(outputPort);
    }

    public Timestamp getFlowTime()
    {
        return flowTime;
    }

    public Integer getSrcMask()
    {
        return new Integer(srcMask);
    }

    public Integer getDstMask()
    {
        return new Integer(dstMask);
    }
    
    public Long getNHLong()
    {
        // A missing next hop is reported as 0 rather than null, so callers and record column 15
        // always get a number.
        if (nextHop != null)
            return new Long(nextHop.address.longValue());
        return new Long(0L);
    }

   public Long getTCPFlags()
   {
        return new Long(tcpFlags);
   }


    public long getRouterIPLong()
    {
        return routerIP;
    }
    
    /**
     * Reports the sampling rate rather than a counted total: one sampled packet stands for
     * meanSkipCount packets, the same multiplier getFlowVolume uses.
     */
    public long getPackets()
    {
        return meanSkipCount;
    }

    /**
     * A sample captures one packet at one moment, so the start and end times are both flowTime.
     */
    public Timestamp getActualFlowStartTime()
    {
       return flowTime;   
    }
    
    public Timestamp getActualFlowEndTime()
    {
        return flowTime ;        
    }

    public long getBootTime()
    {
        return bootTime;
    }

    /**
     * Read once when the class loads. getFlowRecord calls equals on it directly, so with no dbType
     * property the first comparison throws and the record comes back null.
     */
    private static String dbType = System.getProperty("dbType");
    private NetFlowCacheMgr cache = null;

    Logger sfLogger = null;
    /**
     * Each sample takes the shared NetFlowCacheMgr instance that application id resolution
     * queries.
     */
    public SFlowSample()
    {
       cache = NetFlowCacheMgr.getSingletonInstance();
       sfLogger = Logger.getLogger("com.adventnet.netflow");
    }

    public void setGroupID(int id)
    {
        groupID = id;
    }

    public void setFlowTime(Timestamp time)
    {
        flowTime = time;
    }

    public void updateFlowTime(long flowTim)
    {
        flowTime = new Timestamp(flowTim);
    }
    
    /**
     * calculating the total flow volume
     * @return the total flow volume
     */
    public Long getFlowVolume()
    {
        long bytes = 0L;
        //for UDP flow, get byte count from UDP specific data sturcture
        //--> udp_pduLen, the real udp dgram length
         if(udp_pduLen > 0){
             bytes = udp_pduLen;
         }else{//check raw packet length to caculate the IP dgram length
            // Without a UDP length, the IP datagram length is the sampled size minus the stripped
            // bytes and the bytes before the IPv4 header, e.g. 1518 - (4 + 14) = 1500.
            bytes =
                (long)(sampledPacketSize -(stripped+offsetToIPV4));
         }
        //the volume
         bytes = bytes * (long)meanSkipCount;
        // The byte count has already been scaled by meanSkipCount in long arithmetic, e.g. 1500
        // bytes at a rate of 100 gives 150000.
        return new Long(bytes);
    }

    /**
     * Cache for getFlowAppID. It stays null while no lookup has matched, so an unmatched flow
     * repeats the full lookup on every call.
     */
    public java.lang.Integer app_id = null;

    public Integer getFlowAppID()
    {
        if (app_id == null)
        {
        // The lower of the two ports is taken as the service port before the lookup starts.
        updatePort();
        app_id = getAppID(port,(long) dcd_ipProtocol);
        }
        return app_id;
    }

    // Looks up the application id: first by IP, then by exact port for either side,
    // then by port range for either side, and finally the protocol-wide fallbacks.
    private Integer getAppID(long m_port, long m_prot)
    {
        // Keys pack the protocol above the port: TCP (6) with port 80 gives 6*65536 + 80 = 393296.
        long shiftVal = (m_prot << 16) + m_port;

        Object obj = cache.getIPAppID(new Long(srcport).intValue(),new Long(dstport).intValue(),dcd_ipProtocol, dcd_srcIP.address,dcd_dstIP.address);

        if (obj == null)
        {
            obj = cache.getAppID(shiftVal);
        }
         if (obj == null)
        {
            // Swaps to the other side's port. When both ports are equal, the key does not change.
            m_port = (m_port == srcport) ? dstport : srcport;
            shiftVal = (m_prot << 16) + m_port;
            obj = cache.getAppID(shiftVal);
            if (obj == null)
            {
            // Swapping again restores the first port, so range lookups try the first port before
            // the other one, as the exact lookups did.
            m_port = (m_port == srcport) ? dstport : srcport;
            shiftVal = (m_prot << 16) + m_port;
            obj = cache.getAppIDInRange(shiftVal);
            if (obj == null)
            {            
            m_port = (m_port == srcport) ? dstport : srcport;
            shiftVal = (m_prot << 16) + m_port;
            obj = cache.getAppIDInRange(shiftVal);
                if (obj == null)
                {
                // Port -1 gives the protocol-wide key, e.g. (6 << 16) - 1 = 393215 for TCP.
                m_port = -1L;
                shiftVal = (m_prot << 16) + m_port;
                obj = cache.getAppID(shiftVal);
                if (obj == null)
                {
                    // -1 - 65536 = -65537, the key that protocol -1 with port -1 would produce. It
                    // is the last fallback, independent of protocol.
                    obj = cache.getAppID(m_port - 65536L);
                }
                }
            }
            }
        }
        // The result, possibly null, is stored in the cached field as well as returned.
        app_id = (Integer)obj;
        return app_id;
    }

    private void updatePort()
    {
        // A nonzero port means it was already chosen. With both ports 0, the comparison simply
        // repeats.
        if (port != 0L)
        {
            return ; // Already updated
        }
        // Example: srcport 51000 and dstport 443 give port 443.
        port = (srcport < dstport) ? srcport : dstport;
    }
    
    public String getDateFormatString(Timestamp tt)
    {
        // A new formatter is built on every call, because SimpleDateFormat instances are not safe
        // to share between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(tt);
    }

    public Row getFlowRecord(String tableName)
    {
        // Column positions are fixed indices of the target table. This method leaves columns 9, 11
        // and 12 unset.
        Row convRecord = new Row(tableName);
        try
        {
            // Postgres gets address strings, MySQL gets numeric longs, and any other database gets
            // 4-byte arrays. Column 15 follows the same rule for the next hop.
            if (dbType.equals("postgres")){
                convRecord.set(2, Util.str_addr(getSrcAddr().address.longValue()));
                convRecord.set(3, Util.str_addr(getDstAddr().address.longValue()));
            }
            else if (dbType.equals("mysql")){
                convRecord.set(2, Long.valueOf(getSrcAddr().address.longValue()));
                convRecord.set(3, Long.valueOf(getDstAddr().address.longValue()));
            }
            else
            {
                convRecord.set(2, Util.toBytes(getSrcAddr().address.longValue(),4));
                convRecord.set(3, Util.toBytes(getDstAddr().address.longValue(),4));
            }
            convRecord.set(4, new Integer(inputPort));
            convRecord.set(5, new Integer(outputPort));
            // A flow with no matching application produces no row, so callers must handle null.
            java.lang.Object obj = getFlowAppID();
            if (obj == null)
			    return null;
            convRecord.set(6, obj);
            // port is chosen by updatePort inside getFlowAppID, so this column must be filled
            // after the application lookup above.
            convRecord.set(7, new Integer( port+""));
            convRecord.set(8, new Integer(tos));
            // round the current time down to a 10 minute boundary
            long time = System.currentTimeMillis();
            // Example: a time of 1,000,000 ms has a remainder of 400,000 and becomes 600,000.
            long minus = time%600000L;
            time = time - minus;
            convRecord.set(10, new Timestamp(time));
            convRecord.set(13, new Integer(srcMask));
            convRecord.set(14, new Integer(dstMask));
            if (dbType.equals("postgres"))
                convRecord.set(15,Util.str_addr(getNHLong().longValue()));
            else if (dbType.equals("mysql"))
                convRecord.set(15, getNHLong());
            else
                convRecord.set(15,Util.toBytes(getNHLong().longValue(),4));
        } catch (Exception e)
        {
            // Any failure while filling the columns yields null instead of a partial row.
            sfLogger.severe("Error creating conv records - "+e.getMessage());
			e.printStackTrace();
			return null;
        }

        return convRecord;
    }

    /**
     * Sampling rate: the multiplier for both getPackets and getFlowVolume.
     */
    public int meanSkipCount;
    public int samplePool;
    public int dropEvents;
    int sampledPacketSize;
    int headerProtocol;
    int stripped;
    boolean gotIPV4;
    int offsetToIPV4;
    boolean gotIPV6;
    int offsetToIPV6;
    public long srcport ;
    public long dstport ;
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
    /**
     * A positive value takes precedence over the packet-size calculation in getFlowVolume.
     */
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
    int in_vlan;
    int in_priority;
    int out_vlan;
    int out_priority;
    int extended_data_tag;
    SFLAddress bgp_nextHop;
    int my_as;
    /**
     * These stay -1 until an AS number is assigned.
     */
    public long src_as=-1; 
    public long dst_as=-1;
    int src_peer_as;
    int dst_peer_as;
    int communities_len;
    byte[] communities;
    int localpref;
    int src_user_charset;
    int dst_user_charset;
    int src_user_len;
    int dst_user_len;
    byte[] src_user ;
    byte[] dst_user;
    int url_direction;
    int url_len;
    int host_len;
    String url;
    String host;
    SFLAddress mpls_nextHop;
    String mplsLabelStack;
    int tunnel_id;
    int tunnel_cos;
    String tunnel_name=null;
    int vll_vc_id;
    int vc_cos;
    String vc_name;
    String vlan_tunnel=null;
    SFLAddress nat_src;
    SFLAddress nat_dst;

    Timestamp flowTime;
    int groupID;
    long sysUpTime=0;

    long routerIP;
    long bootTime;
}
