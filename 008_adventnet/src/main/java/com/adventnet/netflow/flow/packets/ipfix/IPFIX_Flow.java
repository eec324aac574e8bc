package com.adventnet.netflow.flow.packets.ipfix;

import com.adventnet.netflow.flow.packets.Flow;
import com.adventnet.netflow.flow.packets.TemplateRecord;
import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.IPRangeServer;
import com.adventnet.netflow.flow.util.NBAR2App;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFField;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.meta.NFFieldMapper;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class IPFIX_Flow extends Flow
{


    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private String localeValue1 = NetFlowUtil.Localevalue;

    Locale localeVal = new Locale(localeValue1);

    /**
     * Loaded per instance with the locale current at construction. It supplies the HTTP and
     * app-name defaults.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",localeVal);

    private NetFlowCacheMgr cache=null;

    // Template describing the layout of this flow's data arrays
    private TemplateRecord flowTr=null;

    // Array instantiated for holding the corresponding flow data types
    public long longData[] = null;
    public String strData[] = null;
    public Address addrData[] = null;
    public byte[][] byteData = null;

    // Instantiating component flow data variables
    public int inIfID, outIfID, srcASID, dstASID = -1;
    /**
     * This is the all-ones 32-bit value. Media readings equal to it are reported as -1 rather than
     * 4294967295.
     */
    private static final long MEDIANET_MAX_VAL = 0xffffffffl;
    public Timestamp flowTime, flowStartTime, mediaStartTime, actualFlowStTime, actualFlowEdTime ;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Address srcAdd=null,dstAdd=null,nxhop=null;

    private long flowVol=0;
    private long flowPkt=0;
    public int groupID=0;
    int samplingRt = 1;
    long bootTime;
    String routerIP = null;
    Integer appId = null;
    /**
     * These defaults read bundle, so bundle must stay declared above them. Field initializers run
     * in textual order.
     */
    String httpUrl = bundle.getString("appflow.nohttpurl");
    String httpAgent = bundle.getString("appflow.nohttpagent");
    String httpHost = bundle.getString("appflow.nohttphost");
    String appName = bundle.getString("appflow.noappname");

    // IPV6 attributes
    private boolean isSrcIPV6 = false, isDstIPV6=false;
    /**
     * Read once, when the class loads. Later changes to the system property are not seen.
     */
    private static String dbType = System.getProperty("dbType");
    
    // Variables for qos information
    String qosPolicy = null;
    String qosClass = null;

    public IPFIX_Flow()
    {}

    public IPFIX_Flow(long longData[], String strData[], Address addrData[], byte[][] byteData, int[] intfIds, int[] asid, String rip, TemplateRecord tempRec)
    {
        this.longData = longData;
        this.strData = strData;
        this.addrData = addrData;
        this.byteData = byteData;
        inIfID = intfIds[0];
        outIfID = intfIds[1];
        this.routerIP = rip;
        if (asid != null)
        {
            srcASID = asid[0];
            dstASID = asid[1];
        }
        setTemplate(tempRec);
        // initKeyFields reads flowTr, so setTemplate must run first. It also replaces media
        // readings in longData in place, so every flow sharing this array sees the change.
        initKeyFields(tempRec);
        cache=NetFlowCacheMgr.getSingletonInstance();
    }

    /**
     * Unlike the other constructor, this one does not run initKeyFields or fetch the cache.
     * Source, destination and next hop stay null until set, and media values are left raw.
     */
    public IPFIX_Flow(long longData[], String strData[], Address addrData[], byte[][] byteData, String rIP, TemplateRecord tempRec)
    {
        this.longData = longData;
        this.strData = strData;
        this.addrData = addrData;
        this.byteData = byteData;
        this.routerIP = rIP;
        setTemplate(tempRec);
    }


    /**
     * Arrays are shared, not copied: getLongDataList and the others return the fields themselves.
     * Writes through setLongData and similar calls therefore show up in both flows. flowTime,
     * volume, packets, cache, the HTTP and QoS strings and the sampling rate are not copied and
     * keep their defaults.
     */
    public IPFIX_Flow(IPFIX_Flow ipfflow)
    {
       copyFrom(ipfflow);
    }

    private void copyFrom(IPFIX_Flow ipfflow)
    {
       this.longData = ipfflow.getLongDataList();
       this.strData = ipfflow.getStrDataList();
       this.addrData = ipfflow.getAddrDataList();
       this.byteData = ipfflow.getByteDataList();
       this.inIfID = ipfflow.inIfID;
       this.outIfID = ipfflow.outIfID;
       this.srcASID = ipfflow.srcASID;
       this.dstASID = ipfflow.dstASID;
       this.port = ipfflow.port;
       this.appId = ipfflow.appId;
       this.nbarAppId = ipfflow.nbarAppId;
       this.flowStartTime = ipfflow.flowStartTime;
       this.routerIP = ipfflow.routerIP;
       this.flowTr = ipfflow.getTemplate();
       this.srcAdd=ipfflow.getSrcAddr();
       this.dstAdd=ipfflow.getDstAddr();
       this.nxhop=ipfflow.getNextHopAddr();
       this.isSrcIPV6 = ipfflow.isSrcIPV6;
       this.isDstIPV6 = ipfflow.isDstIPV6;
    }

    /**
   * Creates a new Dst-Src Flow reversing each attributes from src-Dst flow.
   * @param isRevFlow <code>boolean</code>, to indicate this flow is reverse or not
   */
    public IPFIX_Flow( IPFIX_Flow ipfflow, boolean isRevFlow )
    {
       if( isRevFlow == false )
       {
          copyFrom(ipfflow);
       }
       else
       {
           // The reverse branch swaps interfaces, AS numbers, addresses and IPv6 flags. Next hop,
           // port and app ids stay as they are. The data arrays are still shared here;
           // getReverseFlow replaces them with copies.
           this.longData = ipfflow.longData;
           this.strData = ipfflow.strData;
           this.addrData = ipfflow.addrData;
           this.byteData = ipfflow.byteData;
           this.flowTr = ipfflow.getTemplate();
           this.inIfID = ipfflow.outIfID;
           this.outIfID = ipfflow.inIfID;
           this.srcASID = ipfflow.dstASID;
           this.dstASID = ipfflow.srcASID;
           this.port = ipfflow.port;
           this.appId = ipfflow.appId;
           this.nbarAppId = ipfflow.nbarAppId;
           this.flowStartTime = ipfflow.flowStartTime;
           this.routerIP = ipfflow.routerIP;
           this.srcAdd = ipfflow.dstAdd;
           this.dstAdd = ipfflow.srcAdd;
           this.isSrcIPV6=ipfflow.isDstIPV6;
           this.isDstIPV6=ipfflow.isSrcIPV6;
           this.nxhop = ipfflow.nxhop;
        }
    }

    //Fn to Update Flow Values with TimeStamp
    public IPFIX_Flow updateFlow(IPFIX_Flow flow, long flowVol, long flowPkt, long flowTim)
    {
        // Returns a new flow sharing the argument's arrays. The argument's own time and counters
        // are untouched.
        IPFIX_Flow flow1 = new IPFIX_Flow(flow);
        flow1.flowTime = new Timestamp(flowTim);
        flow1.flowVol = flowVol;
        flow1.flowPkt = flowPkt;
        return flow1;
    }

    //Fn to Update Flow time
    public void updateFlow(long flowVol, long flowPkt, long flowTim)
    {
        // Unlike the four-argument overload, this changes this flow in place.
        this.flowTime = new Timestamp(flowTim);
        this.setDPkts(flowPkt);
        this.setDOctets(flowVol);
    }

    public void updateFlowVal(long dOct, long dPkt)
    {
        setDOctets(dOct);
        setDPkts(dPkt);
    }

    public Address getAddressValue(TemplateRecord tr, String ipv4f, String ipv6f)
    {
      // The IPv4 field wins when the template has both. Neither present gives DEF_ADDR, so callers
      // get a non-null default rather than null. finfo[2] is the index into the data array.
      int[] finfo = tr.getFieldInfo(ipv4f);
      if(finfo!=null)
      {
        return this.getAddrData(finfo[2]);
      }
      finfo  = tr.getFieldInfo(ipv6f);
      return  (finfo != null) ? this.getAddrData(finfo[2]) : Flow.DEF_ADDR;
    }

    public long getLongDataValue(TemplateRecord tr, String ipv4f, String ipv6f)
    {
      int[] finfo = tr.getFieldInfo(ipv4f);
      if(finfo!=null)
      {
        return this.getLongData(finfo[2]);
      }
      finfo  = tr.getFieldInfo(ipv6f);
      // 0 is returned when the template has neither field.
      return  (finfo != null) ? this.getLongData(finfo[2]) : 0;
    }

    public String getStrDataValue(TemplateRecord tr, String ipv4f, String ipv6f)
    {
      int[] finfo = tr.getFieldInfo(ipv4f);
      if(finfo!=null)
      {
        return this.getStringData(finfo[2]);
      }
      finfo  = tr.getFieldInfo(ipv6f);
      // null is returned when the template has neither field.
      return  (finfo != null) ? this.getStringData(finfo[2]) : null;
    }
    // To initiate the flow data
    private void initKeyFields(TemplateRecord tr)
    {
        setSrcAddr(getAddressValue(tr,"SIP","SIPV6"));
        setDstAddr(getAddressValue(tr,"DIP","DIPV6"));
        nxhop  = getAddressValue(tr,"NXHOP","NXHOPV6");

        // This only runs for templates that carry media fields. Each TRANS_* value equal to
        // MEDIANET_MAX_VAL is overwritten with -1. setLongData ignores fields the template lacks,
        // so a partial media template is tolerated.
        if ((flowTr.getFieldInfo("MEDIA_OCTECT_COUNT") != null) || (flowTr.getFieldInfo("MED_FLOW_INTERVAL") != null))
        {
            long TRANS_RTT_AVG = getLongData("TRANS_RTT_AVG");
            if (TRANS_RTT_AVG == MEDIANET_MAX_VAL)
            {
                setLongData(-1, "TRANS_RTT_AVG");
            }

            long TRANS_JITTER_MAX = getLongData("TRANS_JITTER_MAX");
            if (TRANS_JITTER_MAX == MEDIANET_MAX_VAL)
            {
                setLongData(-1, "TRANS_JITTER_MAX");
            }

            long TRANS_JITTER_MIN = getLongData("TRANS_JITTER_MIN");
            if (TRANS_JITTER_MIN == MEDIANET_MAX_VAL)
            {
                setLongData(-1, "TRANS_JITTER_MIN");
            }

            long TRANS_JITTER_AVG = getLongData("TRANS_JITTER_AVG");
            if (TRANS_JITTER_AVG == MEDIANET_MAX_VAL)
            {
                setLongData(-1, "TRANS_JITTER_AVG");
            }
        }
    }

    // Sets the template object to the current object
    public void setTemplate(TemplateRecord flowTr)
    {
        this.flowTr = flowTr;
    }

    // Returns the template object for the current object
    public TemplateRecord getTemplate()
    {
        return flowTr;
    }

    // Returns the current object' longData instance variable
    public long[] getLongDataList()
    {
        return longData;
    }

    // Returns the current object' strData instance variable
    public String[] getStrDataList()
    {
        return strData;
    }

    // Returns the current object' addrData instance variable
    public Address[] getAddrDataList()
    {
        return addrData;
    }

    // Returns the current object' byteData instance variable
    public byte[][] getByteDataList()
    {
        return byteData;
    }

    // Sets the current object's long data values to the specified parameter long[] values
    public void setLongDataList(long[] longData)
    {
        this.longData = longData;
    }

    // Sets the current object's String data values to the specified parameter String[] values
    public void setStrDataList(String[] strData)
    {
        this.strData = strData;
    }

    // Sets the current object's Address data values to the specified parameter Address[] values
    public void setAddrDataList(Address[] addrData)
    {
        this.addrData = addrData;
    }

    // Sets the current object's byte[][] data values to the specified parameter byte[][] values
    public void setByteDataList(byte[][] byteData)
    {
        this.byteData = byteData;
    }

    /**
     * Sets the source IP address of this NetFlow record.
     *
     * @param srcAdd <code>Address</code> - source address object.
     */
    public void setSrcAddr(Address srcAdd)
    {
      this.srcAdd=srcAdd;
      // The IPv6 flag is derived here so it always matches the address. A null address throws.
      this.isSrcIPV6=srcAdd.isIPV6();
    }

    /**
     * Returns the source IP address of this NetFlow record.
     *
     * @return <code>Address</code> srcADD - source Address object.
     */
    @Override
    public Address getSrcAddr() { return srcAdd;}
    

    // Sets the destination IP address of this NetFlow record.
    public void setDstAddr(Address dstAdd)
    {
        this.dstAdd = dstAdd;
        // The IPv6 flag is derived here so it always matches the address. A null address throws.
        this.isDstIPV6=dstAdd.isIPV6();
    }

    // Returns the destination IP address of this NetFlow record.
    @Override
    public Address getDstAddr()
    {
        return this.dstAdd;
    }

    // Returns the Address object of Next Hop Address
    public Address getNextHopAddr()
    {
        return nxhop;
    }

    public void setNxHopAddr(Address nxhop)
    {
        this.nxhop = nxhop;
    }

    public Object getValue(String name)
    {
        return getValue(getTemplate(), name);
    }

    // Field info holds the data index at position 2 and the data type at position 3
    public Object getValue(TemplateRecord tr, String name)
    {
        int info[] = tr.getFieldInfo(name);
        return (info!=null) ? getValue(info[3], info[2]) : null;
    }

    // Returns the corresponding data values depending on the type & index parameters
    // (1 = string, 2 = long, 3 = address, 4 = bytes)
    public Object getValue(int type, int index)
    {
        Object val = null;
        try
        {
            // An unknown type code falls through and returns null. So does any exception during
            // access, after it is printed.
            switch (type)
            {
            case 1: val = getStringData(index); break;
            case 2:  val = new Long(getLongData(index)); break;
            case 3:   val = getAddrData(index); break;
            case 4:  val = getByteData(index); break;
            }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
        return val;
    }

    // Sets the String data value in the strData array at the specified index position
    public void setStringData(String value, int index)
    {
        strData[index] = value;
    }

    // Returns the String data value in the strData array at the specified index position (or)
    // Returns null when an exception caught while retrieving the value.
    public String getStringData(int index)
    {
        // A bad index or missing array gives null instead of an exception. The setters, by
        // contrast, throw.
        try
        {
            return strData[index];
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    public String getStringData(String fname)
    {
        return getStringData(getTemplate(), fname);
    }

    public String getStringData(TemplateRecord tr, String fname)
    {
        try
        {
            int [] strDataInfo = tr.getFieldInfo(fname);
            return (strDataInfo != null) ? getStringData(strDataInfo[2]) : null;
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    // Sets the long data value specified by the parameter value to the longData array at the specified index position
    public void setLongData(long value, int index)
    {
        longData[index] = value;
    }

    // Calls the setLongData method with parameters long value, and index value (retrieved using variable name fname, template rec pos)
    public void setLongData(long value, String name)
    {
        // This silently does nothing when the template lacks the field. It always uses this flow's
        // own template.
        int [] finfo = flowTr.getFieldInfo(name);
        if (finfo != null)
        {
            setLongData(value, finfo[2]);
        }
    }

    // Returns the long data value in the longData array at the position specified by the index value, or
    // Returns 0 when an exception caught while retrieving the longData value from the array
    public long getLongData(int index)
    {
        // A bad index or missing array reads as 0, which cannot be told apart from a real zero
        // counter.
        try
        {
            return longData[index];
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    // Returns the long data value (using variable name, which will retrieve the corresponding index value from template rec)
    public long getLongData(String fname)
    {
        return getLongData(getTemplate(), fname);
    }

    // Returns the long data value (using template rec obj, and variable name to get corresponding value)
    public long getLongData(TemplateRecord tr, String fname)
    {
        try
        {
            int [] longDataInfo = tr.getFieldInfo(fname);
            return (longDataInfo != null) ? getLongData(longDataInfo[2]) : 0;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    // Sets the addrData array at the specified index position for the parameter Address object
    public void setAddrData(Address value, int index)
    {
        addrData[index] = value;
    }

    // Returns the Address object at the specified index position in the addrData array, or
    // returns null when an exception caught while retrieving the Address value
    public Address getAddrData(int index)
    {
        try
        {
            return addrData[index];
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    // Returns the address data using the variable name
    public Address getAddrData(String fname)
    {
        return getAddrData(getTemplate(), fname);
    }

    // Returns the corresponding address data based on the template record obj, variable name
    public Address getAddrData(TemplateRecord tr, String fname)
    {
        try
        {
            int [] addrDataInfo = tr.getFieldInfo(fname);
            return (addrDataInfo != null) ? getAddrData(addrDataInfo[2]) : null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    // Sets the byteData array corresponding to the specified index, by assigning the byte[] value
    public void setByteData(byte[] value, int index)
    {
        byteData[index] = value;
    }

    // Returns the byte data using the specified index position
    public byte[] getByteData(int index)
    {
        try
        {
            return byteData[index];
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    // Returns the byte data using the variable name fname
    public byte[] getByteData(String fname)
    {
        return getByteData(getTemplate(), fname);
    }

    // Returns the byte data value using template record obj, variable name fname
    public byte[] getByteData(TemplateRecord tr, String fname)
    {
        try
        {
            int [] dataInfo = tr.getFieldInfo(fname);
            return (dataInfo != null) ? getByteData(dataInfo[2]) : null;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * This sets the flags without touching the addresses. Callers must keep the two consistent.
     */
    public void setAddrType(boolean isSrcIPV6, boolean isDstIPV6)
    {
      this.isSrcIPV6=isSrcIPV6; this.isDstIPV6=isDstIPV6;
    }
    public boolean isSrcIPV6()
    {
      return isSrcIPV6;
    }
    public boolean isDstIPV6()
    {
      return isDstIPV6;
    }

    public String getIPV6SrcAddr()
    {
      return srcAdd.getInetAddrStr();
    }
    public String getIPV6DstAddr()
    {
      return dstAdd.getInetAddrStr();
    }

    public byte[] getIPV6SrcAddrByte()
    {
        return getSrcAddr().getBytes();
    }
    public byte[] getIPV6DstAddrByte()
    {
        return getDstAddr().getBytes();
    }

    public Integer getFlowAppID(long srcport, long dstport, long protocol)
    {
        if(appId==null)
        {
            // The lower of the two ports is taken as the service port. For example, src 51000 and
            // dst 443 give 443.
            port = (srcport<dstport)?srcport:dstport;
            // Only a non-null result is cached, so a failed lookup is retried on every call.
            if (cache == null)
                cache = NetFlowCacheMgr.getSingletonInstance();
            appId = cache.getAppID(port, protocol, srcport, dstport, srcAdd, dstAdd, dbType);
        }
        return appId;
    }

    @Override
    public Integer getFlowAppID()
    {
        if( appId == null ) {
            appId = getFlowAppID( getSrcPort().longValue(), getDstPort().longValue(), getProto().longValue() );
        }
        return appId;
    }
    
    //Method to convert timestamp to Date Format
    public String getDateFormatString(Timestamp ts)
    {
        // A null timestamp is formatted as the current time, so the text output never has an empty
        // time column.
        return (ts!=null)? df.format(ts):df.format(new Timestamp(System.currentTimeMillis()));
    }

    // Returns the input interface id
    @Override
    public Long getInIf()
    {
        return new Long(inIfID);
    }

    // Returns the output interface id
    @Override
    public Long getOutIf()
    {
        return new Long(outIfID);
    }

    // Returns the corresponding flow time for the Object
    @Override
    public Timestamp getFlowTime()
    {
        return flowTime;
    }

    public Timestamp getFlowStartTime()
    {
        return flowStartTime;
    }

    public Timestamp getMediaStartTime()
    {
        return mediaStartTime;
    }


    // Sets the flow time to the Object
    @Override
    public void updateFlowTime(long flowTim)
    {
        this.flowTime = new Timestamp(flowTim);
    }

    // Sets the group id for the current Flow object
    public void setGroupID(int id)
    {
        groupID = id;
    }

    // Sets the number of packets that the current Object contains
    public void setDPkts(long flowPkt)
    {
        this.flowPkt = flowPkt;
    }

    // Returns the number of packets that the current Object contains
    public long getDPkts()
    {
        return this.flowPkt;
    }

    // Sets the volume of the current Object
    public void setDOctets(long flowVol)
    {
        this.flowVol = flowVol;
    }

    // Returns the volume of the current Object
    public long getDOctets()
    {
        return this.flowVol;
    }

    public Integer getSrcMask()
    {
        // The IPv6 mask wins. 0 is taken as absent and falls back to the IPv4 field. For example,
        // SMSK6=0 and SMSK=24 give 24.
        long val = getLongData("SMSK6");
        if(val==0)
        val = getLongData("SMSK");
        return new Integer((int)val);
    }

    public Integer getDstMask()
    {
        long val = getLongData("DMSK6");
        if(val==0)
        val = getLongData("DMSK");
        return new Integer((int)val);
    }

    public Long getNexthop()
    {
        // IPv6 next hops do not fit in a long and are stored as 0.
        long value = (getNextHopAddr().isIPV6()) ? 0 : getNextHopAddr().getAddrLong();
        return new Long(value);
    }

    public long[] getV9Data()
    {
        return longData;
    }

    // Returns the protocol value of this NetFlow record.
    @Override
    public Long getProto()
    {
        return getLongData("PROTOCOL");
    }

    // Returns the tcp flags value of this netflow record
    public Long getTCPFlags()
    {
        return new Long(getLongData(flowTr, "TCP_FLAGS"));
    }


    // Returns the TOS value for this netflow record
    @Override
    public Long getTOS()
    {
        return new Long(getLongData(flowTr, "TOS"));
    }

    // Returns the Source Port for this NetFlow record
    @Override
    public Long getSrcPort()
    {
        return new Long(getLongData(flowTr,"SPORT"));
    }

    // Returns the Destination Port for this NetFlow record
    @Override
    public Long getDstPort()
    {

        return new Long(getLongData(flowTr,"DPORT"));
    }

    // Returns the Source AS ID for this NetFlow record
    public Long getSrcASID()
    {
        return new Long(srcASID);
    }

    // Returns the Destination AS ID for this NetFlow record
    public Long getDstASID()
    {
        return new Long(dstASID);
    }

    // Returns the Source address in long for this NetFlow record
    public long getSrcAddrlong()
    {
        // IPv6 addresses yield 0, since only IPv4 fits in a long.
        return srcAdd.isIPV6()?0:srcAdd.getAddrLong();
    }

    // Returns the destination address in long for this NetFlow record
    public long getDstAddrlong()
    {
        return dstAdd.isIPV6()?0:dstAdd.getAddrLong();
    }

    public long getNBARAppId()
    {
        // -1 marks "not read yet". Once APP_ID has been read the value is kept, even 0 when the
        // template lacks the field.
        if (nbarAppId == -1)
        {
            nbarAppId = getLongData("APP_ID");
        }
        return nbarAppId;
    }

    public String getNbarAppName()
    {
        NBAR2App nbar2app = NetFlowCacheMgr.getSingletonInstance().getNBAR2App(routerIP, getNBARAppId());
        // A router or id with no NBAR2 mapping is shown as "unknown".
        return (nbar2app == null)?"unknown": nbar2app.getName();
    }

    public int getNbarEngineId()
    {
        return 0;
    }
    
    public String getQosClass()
    {
    	if(qosClass!=null)
    		return qosClass;
    	initQosStats();
    	return qosClass;
    }
    
    public String getQosPolicy()
    {
    	if(qosPolicy!=null)
    		return qosPolicy;
    	initQosStats();
    	return qosPolicy;
    }
    //Initiate qos call backs as the qos info comes as an byte array.
    //Parse it and find the class and policy information.
    private void initQosStats()
    {
    	if(qosClass!=null && qosPolicy!=null)
    		return;
    	byte b[]  = getByteData("QOS_HIERARCHY");
    	if(b==null)
    		return;
    	// The first int is the policy. The rest, joined with "-", form the class. For example, [5,
    	// 10, 20] gives policy "5" and class "10-20".
    	int[] val = Util.bytesToIntArray(b);
    	if(val!=null && val.length >0)
    	{
    		if(qosPolicy==null)
    			qosPolicy=String.valueOf(val[0]);
    		if(qosClass==null)
    		{
    			StringBuilder content = new StringBuilder();
    			// With a single int the class stays null. Every later getQosClass call parses the
    			// bytes again, but the policy already set is kept.
    			if(val.length>1)
    			{
    				content.append(val[1]);
    				for(int i=2; i < val.length; i++)
    					content.append("-"+val[i]);
    				qosClass = content.toString();
    			}
    			
    		}
    			
    	}
    	
    }
    public Timestamp getActualFlowStTime()
    {return actualFlowStTime;}

    public Timestamp getActualFlowEdTime()
    {return actualFlowEdTime;}

    public long getBootTime()
    {
        return bootTime;
    }

    public String getRouterIP()
    {
        return routerIP;
    }

    public long getRouterIPLong()
    {
        return IPRangeServer.getAddrLong(routerIP);
    }

    public int getSamplingRate()
    {
        return samplingRt;
    }

    public void setSamplingRate(int sRate)
    {
        samplingRt = sRate;
    }

    public void setHttpUrl(String httpUrl)
    {
        // Trims the value; a null argument throws.
        this.httpUrl = httpUrl.trim();
    }
    public void setHttpAgent(String httpAgent)
    {
        this.httpAgent = httpAgent.trim();
    }
    public void setHttpHost(String httpHost)
    {
        this.httpHost = httpHost.trim();
    }

    public void setAppName(String appName)
    {
        this.appName = appName.trim();
    }

    public String getHttpUrl()
    {
        return this.httpUrl;
    }
    public String getHttpAgent()
    {
        return this.httpAgent;
    }
    public String getHttpHost()
    {
        return this.httpHost;
    }

    public String getAppName()
    {
        return this.appName;
    }
    /**
     * Returns the reverse flow for the current Object
     * @param ipfflow - IPFIX_Flow Obj
     * @param isRev - Flag which indicates whether it is Reverse flow or Not
     * @return IPFIX_Flow
     */
    public IPFIX_Flow getReverseFlow(IPFIX_Flow ipfflow, boolean isRev)
    {
        // Copying into new arrays sized by the template keeps the swaps below from writing into
        // the original flow's data. The source arrays must be at least the template's sizes.
        IPFIX_Flow revflow = new IPFIX_Flow(ipfflow, isRev);
        long [] longD = new long[revflow.getTemplate().getLongDataSize()];
        String [] strD = new String[revflow.getTemplate().getStrDataSize()];
        Address [] addrD = new Address[revflow.getTemplate().getAddrDataSize()];
        byte [][] byteD = new byte[revflow.getTemplate().getByteDataSize()][];
        System.arraycopy(ipfflow.longData, 0, longD, 0, longD.length);
        System.arraycopy(ipfflow.strData, 0, strD, 0, strD.length);
        System.arraycopy(ipfflow.addrData, 0, addrD, 0, addrD.length);
        System.arraycopy(ipfflow.byteData, 0, byteD, 0, byteD.length);


        // The template must contain all six fields. A missing one gives null here and the indexing
        // below throws.
        int [] xsport, xdport, xsip, xdip, flowbytes, revflowbytes;
        xsport = flowTr.getFieldInfo("XLATED_SPORT");
        xdport = flowTr.getFieldInfo("XLATED_DPORT");
        xsip = flowTr.getFieldInfo("XLATED_SIP");
        xdip = flowTr.getFieldInfo("XLATED_DIP");
        flowbytes = flowTr.getFieldInfo("FLOW_BYTES");
        revflowbytes = flowTr.getFieldInfo("REV_FLOW_BYTES");

        // The reverse flow's byte count comes from the original's REV_FLOW_BYTES. The translated
        // source and destination ports and IPs are exchanged.
        longD[flowbytes[2]] = ipfflow.getLongData(revflowbytes[2]);
        longD[xsport[2]] = ipfflow.getLongData(xdport[2]);
        longD[xdport[2]] = ipfflow.getLongData(xsport[2]);
        addrD[xsip[2]] = ipfflow.getAddrData(xdip[2]);
        addrD[xdip[2]] = ipfflow.getAddrData(xsip[2]);

        revflow.longData = longD;
        revflow.strData = strD;
        revflow.addrData = addrD;
        revflow.byteData = byteD;
        return revflow;
    }

    @Override
    public Row getFlowRecord(String tableName)
    {
        Row convRecord = new Row(tableName);
        try {
            // Columns: 2 src ip, 3 dst ip, 4 in if, 5 out if, 6 app id, 7 port, 8 tos,
            // 10 flow time, 13 src mask, 14 dst mask, 15 next hop
            if ( dbType.equals("postgres"))
            {
                convRecord.set(2, this.srcAdd.getInetAddrStr());
                convRecord.set(3, this.dstAdd.getInetAddrStr());
            }
            else if((dbType.equals("mysql")))
            {
                convRecord.set(2, this.srcAdd.getAddrLong());
                convRecord.set(3, this.dstAdd.getAddrLong());
            }
            else
            {
                convRecord.set(2, this.srcAdd.getBytes());
                convRecord.set(3, this.dstAdd.getBytes());
            }
            convRecord.set(4, new Integer(inIfID));
            convRecord.set(5, new Integer(outIfID));
            Object obj=getFlowAppID();
            if(obj==null)
                return null;
            convRecord.set(6, obj);
            convRecord.set(7, new Integer(port+""));
            int _tos;
            convRecord.set(8, new Integer(_tos=getTOS().intValue()));
            convRecord.set(13, getSrcMask());
            convRecord.set(14, getDstMask());
            // getFlowAppID must run before column 7 is written, because it is what sets port when
            // appId is not yet cached. A null app id drops the whole row: the method returns null
            // instead of a partial record, and callers must allow for that.
            if (dbType.equals("postgres"))
                convRecord.set(15, getNextHopAddr().getInetAddrStr());
            else if(dbType.equals("mysql"))
                convRecord.set(15, getNexthop());
            else
                convRecord.set(15, getNextHopAddr().getBytes());
            // Round the flow time down to a 10 minute boundary
            long time = flowTime.getTime();
            // 600000 ms is 10 minutes. For example, 12:37:15.500 loses 7:15.500 and is stored as
            // 12:30:00. The bucket is taken on epoch milliseconds, not local wall-clock minutes.
            long minus =  (time % 600000);
            time = time-minus;
            convRecord.set(10, new Timestamp(time));
        }
        catch (Exception e) { 
            nfLogger.severe( "Error creating conv records - " + e.getMessage() );
            e.printStackTrace();
            return null;
        }
        return convRecord;
    }

    /** This method returns application flow status values of current rec obj
     * @parameter <code>long</code> userId to put the Userid for which the flow belong.
     * @return String containing all application flow status values.
     */
    public String getAppFlowString(long uID)
    {
        // Comma-separated, in a fixed order: user, URL, host, agent, response length, RTT,
        // transaction id, connection id, app name.
        StringBuffer sb = new StringBuffer();
        sb.append(uID);
        sb.append(",");
        sb.append(getHttpUrl());
        sb.append(",");
        sb.append(getHttpHost());
        sb.append(",");
        sb.append(getHttpAgent());
        sb.append(",");
        sb.append(getLongData("HTTPRESLEN"));
        sb.append(",");
        sb.append(getLongData("ROUNDTRIPTIME"));
        sb.append(",");
        sb.append(getLongData("TRANSID"));
        sb.append(",");
        sb.append(getLongData("CONID"));
        sb.append(",");        
        sb.append(getAppName());
        return sb.toString();
    }

   /** This method returns media flow status values of current rec obj
     * @parameter <code>long</code> userId to put the Userid for which the flow belong.
     * @return String containing all media flow status values.
     */
    public String getMediaFlowString(long uID)
    {
      long TRANS_PKT_LOST = getLongData("TRANS_PKT_LOST");
      long TRANS_PKT_LOST_RATE = getLongData("TRANS_PKT_LOST_RATE");
      long TRANS_PKT_EVENT_LOST = getLongData("TRANS_PKT_EVENT_LOST");
      if (TRANS_PKT_LOST == MEDIANET_MAX_VAL)
      {
          TRANS_PKT_LOST = -1;
      }
      // Loss rate is also matched against 0xffff, the all-ones 16-bit value, so the rate is mapped
      // to -1 whether it arrives as a 16-bit or a 32-bit field.
      if ((TRANS_PKT_LOST_RATE == 0xffff) || (TRANS_PKT_LOST_RATE == MEDIANET_MAX_VAL))
      {
          TRANS_PKT_LOST_RATE = -1;
      }
      if (TRANS_PKT_EVENT_LOST == MEDIANET_MAX_VAL)
      {
          TRANS_PKT_EVENT_LOST = -1;
      }
      // The columns are positional: user id, media counts and rates, RTT, jitter max/min/avg,
      // lost, expected, loss rate, event loss, time.
      StringBuffer msb = new StringBuffer();
      msb.append(uID);
      msb.append(",");
      msb.append(getLongData("MEDIA_PACKET_COUNT"));
      msb.append(",");
      msb.append(getLongData("MEDIA_OCTECT_COUNT"));
      msb.append(",");
      msb.append(getLongData("MEDIA_BIT_RATE"));
      msb.append(",");
      msb.append(getLongData("MEDIA_PKT_RATE"));
      msb.append(",");
      msb.append(getLongData("MEDIA_EVENT_ERROR"));
      msb.append(",");
      // These checks repeat the ones in initKeyFields. Flows built without it, such as through the
      // six-argument constructor, still carry the raw all-ones values.
      long TRANS_RTT_AVG = getLongData("TRANS_RTT_AVG");
      if (TRANS_RTT_AVG == MEDIANET_MAX_VAL)
      {
          msb.append(-1);
      }
      else
      {
          msb.append(TRANS_RTT_AVG);
      }
      msb.append(",");
      long TRANS_JITTER_MAX = getLongData("TRANS_JITTER_MAX");
      TRANS_JITTER_MAX = (TRANS_JITTER_MAX == MEDIANET_MAX_VAL)?-1:TRANS_JITTER_MAX;
      msb.append(TRANS_JITTER_MAX);
      msb.append(",");
      long TRANS_JITTER_MIN = getLongData("TRANS_JITTER_MIN");
      TRANS_JITTER_MIN = (TRANS_JITTER_MIN == MEDIANET_MAX_VAL)?-1:TRANS_JITTER_MIN;
      msb.append(TRANS_JITTER_MIN);
      msb.append(",");
      long TRANS_JITTER_AVG = getLongData("TRANS_JITTER_AVG");
      TRANS_JITTER_AVG = (TRANS_JITTER_AVG == MEDIANET_MAX_VAL)?-1:TRANS_JITTER_AVG;
      msb.append(TRANS_JITTER_AVG);
      msb.append(",");
      msb.append(TRANS_PKT_LOST);
      msb.append(",");
      msb.append(getLongData("TRANS_PKT_EXPECTED"));
      msb.append(",");
      msb.append(TRANS_PKT_LOST_RATE);
      msb.append(",");
      msb.append(TRANS_PKT_EVENT_LOST);
      msb.append(",");
      msb.append(getDateFormatString(flowTime));
      return msb.toString();
    }

    /** This method will retrieve the value from the record object and set the  corresponding
     * value.
     * @parameter <code>ResourceBundle</code> will carry the resources file reference.
     */
    public void setAppFlowRecord(ResourceBundle rsbundle)
    {
      String value = getStringData("HTTPREQURL");
      // null or empty values are replaced with the bundle's placeholder. The setters trim their
      // argument and would throw on null.
      if(value==null || value.equalsIgnoreCase(""))
          value = rsbundle.getString("appflow.nohttpurl");
      setHttpUrl(value);
      value = getStringData("HTTPREQHOST");
      if(value==null || value.equalsIgnoreCase(""))
          value = rsbundle.getString("appflow.nohttphost");
      setHttpHost(value);
      value = getStringData("HTTPREQUSER");
      if(value==null || value.equalsIgnoreCase(""))
          value = rsbundle.getString("appflow.nohttpagent");
      setHttpAgent(value);
      value = getStringData("APPNAME");
      if(value==null || value.equalsIgnoreCase(""))
          value = rsbundle.getString("appflow.noappname");
      setAppName(value);
    }


    /**
     * This method returns only the netflow field info for the IPFIX_Flow flowrec by getting the value from the container
     * and the fname from the netflow field mapper.
     * @return <code>String</code>
     */
    @Override
    public String toString()
    {
        StringBuffer content = new StringBuffer();
        NFFieldMapper nfm = NFFieldCatalog.getInstance().getBaseFieldSet();
        // Each entry holds the field id at [0], the data index at [2] and the type at [3]. Null
        // values are skipped. Ids missing from the catalog print as FIELD_<id>.
        int tempList[][] = getTemplate().getList();
        for(int i=0; i < tempList.length ;i++){
           int[] flist = tempList[i];
           Object val = getValue(flist[3], flist[2]);
           if(val != null){
             NFField fld = nfm.get(flist[0]);
             String fname = (fld != null)?fld.getName():"FIELD_"+flist[0];
             content.append(" Field="+flist[0]+"("+fname+")\t\t\t\tValue="+val+"\r\n");
           }
        }
        return content.toString();
    }

}
