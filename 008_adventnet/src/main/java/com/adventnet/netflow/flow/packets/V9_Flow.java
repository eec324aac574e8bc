/*
 * Holds one decoded flow record as four typed arrays (longs, strings, addresses, byte arrays) and
 * reads or writes its fields by name through a TemplateRecord, whose getFieldInfo entry gives the
 * slot index at [2] and the type code at [3]. The full constructor stores the arrays and sets the
 * template. It then derives source, destination and next-hop addresses, preferring IPv4 field
 * names over IPv6 ones, and rewrites medianet readings equal to MEDIANET_MAX_VAL as -1.
 * Application id, NBAR id and QoS policy/class are computed on first request and kept in fields.
 * Copy constructors share the arrays, getReverseFlow gives its result its own copies, and
 * getFlowRecord, getMediaFlowString and toString turn a record into a database Row, a
 * comma-separated line or a field dump.
 */
package com.adventnet.netflow.flow.packets;

import com.adventnet.netflow.flow.struct.Address;
import com.adventnet.netflow.flow.util.IPRangeServer;
import com.adventnet.netflow.flow.util.NBAR2App;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.meta.NFField;
import com.adventnet.netflow.meta.NFFieldCatalog;
import com.adventnet.netflow.meta.NFFieldMapper;
import com.adventnet.netflow.utils.Util;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Logger;

public class V9_Flow extends Flow
{
	private Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	private NetFlowCacheMgr cache = null; //Memory Data Cache

	private TemplateRecord flowTr = null; //TR
	/**
	 * Long-typed field values; a field's slot here is the [2] entry of its template info, and
	 * every by-name long getter and setter resolves through it.
	 */
	public long V9_Data[] = null; //Data
	public String strData[] = null;
	public Address addrData[] = null;
	public byte byteData[][] = null;
	/**
	 * Only dstASID is initialised to -1; the other three start at 0 and stay so when the
	 * two-argument-less constructor path or a null asId leaves them unset.
	 */
	int inIfID, outIfID,  srcASID, dstASID=-1;
        /**
         * Largest unsigned 32-bit value; medianet counters equal to it are replaced with -1 in
         * initKeyFields and getMediaFlowString.
         */
        private static final long MEDIANET_MAX_VAL = 4294967295L;

	Timestamp flowTime; //Flow timestamp
        Timestamp flowStartTime;                             // startflowTime_ms
        Timestamp mediaStartTime;
        Timestamp todo; 
        Timestamp actualFlowStTime;            //FlowStartTime(sec)
        Timestamp actualFlowEdTime;            //FlowEndTime(sec)
	/**
	 * Per-instance formatter used by getDateFormatString for the last column of
	 * getMediaFlowString.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Address srcAdd = null, dstAdd = null, nxhop = null;
	/**
	 * Set only through updateFlow and updateFlowVal; getDOctets and getDPkts box them.
	 */
	private long flowVol = 0, flowPkt = 0;
	
	public int groupID = 0;
	/**
	 * Stays 1 until setSamplingRate is called.
	 */
	int samplingRt=1;
	long bootTime=0;
	String routerIP = null;	// Router IP address;
	public Integer app_id = null;
	boolean isSrcIPV6=false, isDstIPV6=false;
	/**
	 * Read once per instance; getFlowRecord calls equals on it, so a missing property throws there
	 * and the catch turns the row into null.
	 */
	String dbType = System.getProperty("dbType");
	/**
	 * Filled on first request by initQosStats and then returned as is.
	 */
	String qosPolicy = null, qosClass = null;


	private V9_Flow(){}

	/**
	 * ifInfo must hold at least two entries (in, out); asId is optional. setTemplate has to run
	 * before initKeyFields, because initKeyFields reads flowTr directly and setLongData by name
	 * resolves through flowTr.
	 */
	public V9_Flow(long v9Data[], String strData[], Address addrData[], byte byteData[][], int ifInfo[], int[] asId, long bootTime, String rIP, TemplateRecord tempRec)
	{
		V9_Data = v9Data;
		this.strData = strData;
		this.addrData = addrData;
		this.byteData = byteData;
		inIfID = ifInfo[0];
		outIfID = ifInfo[1];
		routerIP = rIP;

		if(asId != null) //AS info may be absent
		{
			srcASID = asId[0];
			dstASID = asId[1];
		}
		this.bootTime = bootTime;
		setTemplate(tempRec);
		initKeyFields(tempRec);
		// This constructor and the copy constructors set cache; getFlowAppID needs it whenever
		// app_id is still null.
		cache = NetFlowCacheMgr.getSingletonInstance();
	}

	/**
	 * Sets only the arrays, router IP and template: addresses stay null until
	 * setSrcAddr/setDstAddr run, so methods that dereference srcAdd or dstAdd need those calls
	 * first.
	 */
	public V9_Flow(long v9Data[], String strData[], Address addrData[], byte byteData[][], String rIP, TemplateRecord tempRec)
	{
		V9_Data = v9Data;
		this.strData = strData;
		this.addrData = addrData;
		this.byteData = byteData;
		routerIP = rIP;
		setTemplate(tempRec);
	}

	/**
	 * Shallow copy: the data arrays are the same objects, so a setter on the copy changes the
	 * source flow too.
	 */
	public V9_Flow(V9_Flow v9flow)
	{
		copyFrom(v9flow);
	}

	/**
	 * Copies identity fields only; flowTime, the octet/packet counters, groupID, samplingRt and
	 * cached QoS strings start at their defaults, which is why updateFlow(V9_Flow, ...) sets the
	 * first three right after copying.
	 */
	private void copyFrom(V9_Flow v9flow)
	{
		V9_Data = v9flow.V9_Data;
		strData = v9flow.strData;
		addrData = v9flow.addrData;
		byteData = v9flow.byteData;
		inIfID = v9flow.inIfID;
		outIfID = v9flow.outIfID;
		srcASID = v9flow.srcASID;
		dstASID = v9flow.dstASID;
		port = v9flow.port;
		app_id = v9flow.app_id;
		nbarAppId = v9flow.nbarAppId;
		flowStartTime = v9flow.flowStartTime;
		flowTr = v9flow.getTemplate();
		bootTime = v9flow.bootTime;
		routerIP = v9flow.routerIP;
		srcAdd = v9flow.getSrcAddr();
		dstAdd = v9flow.getDstAddr();
		nxhop = v9flow.getNextHopAddr();
		isSrcIPV6 = v9flow.isSrcIPV6;
		isDstIPV6 = v9flow.isDstIPV6;
		cache = NetFlowCacheMgr.getSingletonInstance();
	}

	/**
	 * With isRevFlow true, swaps interfaces, AS ids, addresses and their IPv6 flags while keeping
	 * next hop, port and app id; the arrays are still shared, and getReverseFlow replaces them
	 * with copies.
	 */
	public V9_Flow(V9_Flow v9flow, boolean isRevFlow) //Reverse(Internal) Flow
	{
		if(!isRevFlow)
		{
			copyFrom(v9flow);
		}
		else
		{
			V9_Data = v9flow.V9_Data;
			strData = v9flow.strData;
			addrData = v9flow.addrData;
			byteData = v9flow.byteData;
			flowTr = v9flow.getTemplate();
			inIfID = v9flow.outIfID;
			outIfID = v9flow.inIfID;
			srcASID = v9flow.dstASID;
			dstASID = v9flow.srcASID;
			port = v9flow.port;
			app_id = v9flow.app_id;
			nbarAppId = v9flow.nbarAppId;
			flowStartTime = v9flow.flowStartTime;
			bootTime = v9flow.bootTime;
			routerIP = v9flow.routerIP;
			srcAdd = v9flow.dstAdd;
			dstAdd = v9flow.srcAdd;
			isSrcIPV6 = v9flow.isDstIPV6;
			isDstIPV6 = v9flow.isSrcIPV6;
			nxhop = v9flow.nxhop;
			cache = NetFlowCacheMgr.getSingletonInstance();
		}
	}

	/**
	 * Works on the given flow, not on this one: returns a new copy carrying curTime, dOct and dPkt
	 * while both originals stay unchanged.
	 */
	public V9_Flow updateFlow(V9_Flow flow, long dOct, long dPkt, long curTime)
	{
		V9_Flow flow1 = new V9_Flow(flow);
		flow1.flowTime = new Timestamp(curTime);
		flow1.flowVol = dOct;
		flow1.flowPkt = dPkt;
		return flow1;
	}

	/**
	 * In-place form; unlike updateFlowVal it also moves flowTime.
	 */
	public void updateFlow(long dOct, long dPkt, long curTime)
	{
		flowTime = new Timestamp(curTime);
		setDPkts(dPkt);
		setDOctets(dOct); 
	}

	public void updateFlowVal(long dOct, long dPkt)
	{
		setDOctets(dOct);
		setDPkts(dPkt); 
	}
	
	/**
	 * Tries the IPv4 field name first and falls back to the IPv6 one, e.g. a template with only
	 * DIPV6 gets the DIPV6 slot. Returns the inherited DEF_ADDR when neither exists, so
	 * setSrcAddr/setDstAddr get a non-null value in that case.
	 */
	public Address getAddressValue(TemplateRecord tr, String ipv4f, String ipv6f) {
		int finfo[] = tr.getFieldInfo(ipv4f);
		if(finfo != null) {
			return getAddrData(finfo[2]);
		}
                finfo = tr.getFieldInfo(ipv6f);
                if(finfo != null) {
                        return getAddrData(finfo[2]);
                }

		return DEF_ADDR;	
	}


	/**
	 * Same lookup order as getAddressValue; 0 when neither field is in the template.
	 */
	public Long getLongDataValue(TemplateRecord tr, String ipv4f, String ipv6f) {
		int finfo[] = tr.getFieldInfo(ipv4f);
		if(finfo != null) {
			return getLongData(finfo[2]);
		}
                finfo = tr.getFieldInfo(ipv6f);
                if(finfo != null) {
                        return getLongData(finfo[2]);
                }
		return 0l;
	}

	/**
	 * Same lookup order; null when neither field is in the template.
	 */
	public String getStrDataValue(TemplateRecord tr, String ipv4f, String ipv6f) {
		int finfo[] = tr.getFieldInfo(ipv4f);
		if(finfo != null) {
			return getStringData(finfo[2]);
		}
                finfo = tr.getFieldInfo(ipv6f);
                if(finfo != null) {
                        return getStringData(finfo[2]);
                }
		return null;
	}

	/**
	 * Runs once from the full constructor; the address setters also record each address's IPv6
	 * flag.
	 */
	private void initKeyFields(TemplateRecord tr)
	{
		setSrcAddr(getAddressValue(tr, "SIP", "SIPV6"));
		setDstAddr(getAddressValue(tr, "DIP", "DIPV6"));
		nxhop = getAddressValue(tr, "NXHOP", "NXHOPV6");
		
                // The jitter/RTT normalisation runs only for templates carrying a medianet field.
                // The -1 is written back into V9_Data, so every later getLongData sees it, e.g.
                // TRANS_RTT_AVG 4294967295 is stored as -1.
                if(flowTr.getFieldInfo("MEDIA_OCTECT_COUNT") != null || flowTr.getFieldInfo("MED_FLOW_INTERVAL") != null){
                        long TRANS_RTT_AVG = getLongData("TRANS_RTT_AVG");
                        if(TRANS_RTT_AVG == MEDIANET_MAX_VAL) {
                            setLongData(-1, "TRANS_RTT_AVG");
                        }
                        long TRANS_JITTER_MAX = getLongData("TRANS_JITTER_MAX");
                        if(TRANS_JITTER_MAX == MEDIANET_MAX_VAL) {
                             setLongData(-1, "TRANS_JITTER_MAX");
                        }
                        long TRANS_JITTER_MIN = getLongData("TRANS_JITTER_MIN");
                        if(TRANS_JITTER_MIN == MEDIANET_MAX_VAL) {
                            setLongData(-1, "TRANS_JITTER_MIN");
                        }
                        long TRANS_JITTER_AVG = getLongData("TRANS_JITTER_AVG");
                        if(TRANS_JITTER_AVG == MEDIANET_MAX_VAL) {
                            setLongData(-1, "TRANS_JITTER_AVG");
                        }
                }
	}

	public void setTemplate(TemplateRecord flowTr)
	{
		this.flowTr = flowTr;
	}

	public TemplateRecord getTemplate()
	{
		return flowTr;
	}

	public long[] getLongDataList()
	{
		return V9_Data;
	}

	public String[] getStrDataList()
	{
		return strData;
	}

	public Address[] getAddrDataList()
	{
		return addrData;
	}

	public byte[][] getByteDataList()
	{
		return byteData;
	}

	public void setLongDataList(long[] longData)
	{
		V9_Data = longData;
	}

	public void setStrDataList(String[] strData)
	{
		this.strData = strData;
	}

	public void setAddrDataList(Address[] addrData)
	{
		this.addrData = addrData;
	}

	public void setByteDataList(byte[][] byteData)
	{
		this.byteData = byteData;
	}

        
	/**
	 * Derives isSrcIPV6 from the address, so a null argument throws NullPointerException.
	 */
	public void setSrcAddr(Address srcAdd) { 
		this.srcAdd = srcAdd;
		this.isSrcIPV6  = srcAdd.isIPV6();
	}

	@Override
	public Address getSrcAddr() {
		return srcAdd;
	}


	/**
	 * Same rule as setSrcAddr for the destination flag.
	 */
	public void setDstAddr(Address dstAdd) {
		this.dstAdd = dstAdd;
		this.isDstIPV6  = dstAdd.isIPV6();
	}

	@Override
	public Address getDstAddr() {
		return dstAdd;
	}

	public Address getNextHopAddr() {
		return nxhop;
	}

	public void setNxHopAddr(Address nxhop) { 
		this.nxhop = nxhop;
	}
        
	public Object getValue(String name)
	{   
            return getValue(getTemplate(), name);
	}

	/**
	 * Null when the template lacks the field; otherwise dispatches on type code [3] and slot [2].
	 */
	public Object getValue(TemplateRecord tr, String name)
	{
		int info[] = tr.getFieldInfo(name);
		if(info != null)
		{
			return getValue(info[3], info[2]);
		}
		return null;
	}

	/**
	 * Unknown type codes return null; longs come back boxed, and any exception is printed and
	 * yields null.
	 */
	public Object getValue(int type, int index)
	{
		Object val = null;
		try
		{
			switch(type)
			{
				case 1: // string
					val = getStringData(index);
				break;
				case 2: // long
					val = new Long(getLongData(index));
				break;
				case 3: // address
					val = getAddrData(index);
				break;
				case 4: // bytes
					val = getByteData(index);
				break;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return val;
	}

	/**
	 * No guard here: an index outside strData throws, unlike getStringData, which returns null.
	 */
	public void setStringData(String value, int index)
	{
		strData[index] = value;
	}

	/**
	 * A bad index or null array yields null rather than an exception; the other typed getters
	 * follow the same rule with their own defaults.
	 */
	public String getStringData(int index)
	{
		try {
		    return strData[index];
		}catch(Exception ex){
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
			int strDataInfo[] = tr.getFieldInfo(fname);
			if(strDataInfo != null)
				return getStringData(strDataInfo[2]);
			else
				return null;
		}catch(Exception ex){
		    return null;
		}
	}

	public void setLongData(long value, int index)
	{
		V9_Data[index] = value;
	}
        
	/**
	 * Resolves through this flow's own template and silently does nothing when the field is
	 * absent.
	 */
	public void setLongData(long value, String name) {
		int finfo[] = flowTr.getFieldInfo(name);
		if(finfo != null) {
			setLongData(value, finfo[2]);
		}
	}

	/**
	 * Returns 0 for a bad index, so an absent field and a real zero read the same; getSrcMask and
	 * getDstMask rely on that to fall back.
	 */
	public long getLongData(int index)
	{
		try
		{
			return V9_Data[index];
		}
		catch(Exception ex)
		{
			return 0;
		}
	}

	public long getLongData(String fname)
	{
		return getLongData(getTemplate(), fname);
	}
        

	/**
	 * 0 both when the template lacks the field and when the lookup throws.
	 */
	public long getLongData(TemplateRecord tr, String fname)
	{
		try
		{
			int longDataInfo[] = tr.getFieldInfo(fname);
			if(longDataInfo != null)
				return getLongData(longDataInfo[2]);
			else
				return 0;
		}catch(Exception ex){
		    return 0;
		}
	}

	public void setAddrData(Address value, int index)
	{
		addrData[index] = value;
	}

	public Address getAddrData(int index)
	{
		try
		{
			return addrData[index];
		}
		catch(Exception ex){
		    return null;
		}
	}

	public Address getAddrData(String fname)
	{
		return getAddrData(getTemplate(), fname);
	}

	/**
	 * Unlike the string and long variants, prints the stack trace before returning null.
	 */
	public Address getAddrData(TemplateRecord tr, String fname)
	{
		try
		{
			int addrDataInfo[] = tr.getFieldInfo(fname);
			if(addrDataInfo != null)
				return getAddrData(addrDataInfo[2]);
			else
				return null;
		}catch(Exception ex){
                        ex.printStackTrace();
			return null;
		}
	}

	public void setByteData(byte[] value, int index)
	{
		byteData[index] = value;
	}

	public byte[] getByteData(int index)
	{
		try
		{
			return byteData[index];
		}
		catch(Exception ex){
		    return null;
		}
	}

	public byte[] getByteData(String fname)
	{
		return getByteData(getTemplate(), fname);
	}

	public byte[] getByteData(TemplateRecord tr, String fname)
	{
		try
		{
			int dataInfo[] = tr.getFieldInfo(fname);
			if(dataInfo != null)
				return getByteData(dataInfo[2]);
			else
				return null;
		}catch(Exception ex){
                        ex.printStackTrace();
			return null;
		}
	}
        
        public void setAddrType(boolean isSrcIPV6, boolean isDstIPV6) {
            this.isSrcIPV6 = isSrcIPV6;
            this.isDstIPV6 = isDstIPV6; 
        }
        
        public boolean isSrcIPV6() {
            return this.isSrcIPV6;
        }
        public boolean isDstIPV6() {
            return this.isDstIPV6;
        }
        public String getIPV6SrcAddr() {
            return srcAdd.getInetAddrStr();
        }
        
        public String getIPV6DstAddr() {
            return dstAdd.getInetAddrStr();
        }

        public byte[] getIPV6SrcAddrByte() {
	    return getSrcAddr().getBytes();
        }

        public byte[] getIPV6DstAddrByte() {
            return getDstAddr().getBytes();
        }

        public String getSrcHexStr()
        {
            return getSrcAddr().getHexString();
        }

        public String getDstHexStr()
        {
            return getDstAddr().getHexString();
        }
       
        /**
         * Computes app_id only once: port becomes the smaller port (443 and 51514 give 443) and is
         * kept for column 7 of getFlowRecord. Later calls return the stored id whatever ports are
         * passed; a null result from the cache leaves app_id null, so the next call asks again.
         */
        public Integer getFlowAppID(long srcport, long dstport, long protocol) {
               if(app_id == null) {
			port = (srcport < dstport)?srcport:dstport;
			app_id = cache.getAppID(port, protocol, srcport, dstport, srcAdd, dstAdd, dbType);
		}
                return app_id;
        }
    
        @Override
	public Integer getFlowAppID() {
		if(app_id == null) {
	        app_id = getFlowAppID(this.getSrcPort(),this.getDstPort(),this.getProto());
		}
		return app_id;
	}

    /**
     * A null timestamp is formatted as the current time.
     */
    public String getDateFormatString(Timestamp ts) {
	    return ts!=null?df.format(ts):df.format(new Timestamp(System.currentTimeMillis()));
    }

    @Override
         public Long getInIf() {
                 return new Long(inIfID);
         }
    @Override
         public Long getOutIf() {
                 return new Long(outIfID);
         }
    @Override
         public Timestamp getFlowTime()
         {
                 return flowTime;
         }
         
        public Timestamp getFlowStartTime()
        {
                return flowStartTime;
        }
        
        public Timestamp getMediaStartTime() {
            return mediaStartTime;
        }

    @Override
         public void updateFlowTime(long curTime)
         {
                 flowTime = new Timestamp(curTime);
         }

         public void setGroupID(int id)
         {
                 groupID = id;
         }

        private void setDPkts(long flowPkt) {
                this.flowPkt = flowPkt;
        }

        public Long getDPkts() {
                return new Long(flowPkt);
        }

        private void setDOctets(long flowVol) {
                this.flowVol = flowVol;
        }

        public Long getDOctets() {
                return new Long(flowVol);
        }
         /**
          * Prefers SMSK6; a 0 there (absent or zero) falls back to SMSK, e.g. no SMSK6 and SMSK 24
          * gives 24.
          */
         public Integer getSrcMask()
         {
		 long val = getLongData("SMSK6");
		 if(val == 0)
		 {
			val = getLongData("SMSK");
		 }
                 return new Integer((int) val);
         }

         public Integer getDstMask()
         {
		 long val = getLongData("DMSK6");
		 if(val == 0)
		 {
			val = getLongData("DMSK");
		 }
                 return new Integer((int) val);
         }

         /**
          * IPv6 next hops give 0; IPv4 ones give getAddrLong of the address.
          */
         public Long getNexthop()
         {
		long value = getNextHopAddr().isIPV6()?0:getNextHopAddr().getAddrLong();
                return new Long(value);
         }

         public long getNextHopLong() //Returns the result based on IP type
         {
                 return getNexthop();
         }

        public String getNextHopHexStr() {
                return getNextHopAddr().getHexString();
        }

         public long getBootTime()
         {
                 return bootTime;
         }

        public Timestamp getActualFlowStartTime()
        {
                return actualFlowStTime;
        }

        public Timestamp getActualFlowEndTime()
        {
                return actualFlowEdTime;
        }

        @Override
         public Long getProto()
         {
		 return new Long(getLongData("PROTOCOL"));
         }

        public Long getTCPFlags()
        {
                return new Long(getLongData("TCP_FLAGS"));
        }

        @Override
         public Long getTOS()
         {
                 return new Long(getLongData("TOS"));
         }

        @Override
         public Long getSrcPort()
         {
                 return new Long(getLongData("SPORT"));
         }

        @Override
         public Long getDstPort()
         {
                 return new Long(getLongData("DPORT"));
         }

         public Long getSrcASID()
         {
                 return new Long(srcASID);
         }

         public Long getDstASID()
         {
                 return new Long(dstASID);
         }

         /**
          * 0 for an IPv6 source; getDstAddrlong applies the same rule to the destination.
          */
         public long getSrcAddrlong()
         { 
                 return srcAdd.isIPV6()?0:srcAdd.getAddrLong();
         }

         public long getDstAddrlong()
         { 
                 return dstAdd.isIPV6()?0:dstAdd.getAddrLong();
         }

         public long getRouterIPLong()
         {
                 return IPRangeServer.getAddrLong(routerIP);
         }

         public String getRouterIP()
         {
                 return routerIP;
         }

        /**
         * Treats -1 as not yet loaded and stores APP_ID on first call; an absent APP_ID yields 0,
         * which is then kept.
         */
        public long getNBARAppId()
        {
	        if (nbarAppId == -1) {
        		nbarAppId = getLongData("APP_ID");
        	}
        	return nbarAppId;
        }
        
        /**
         * "unknown" when the cache has no entry for this router and NBAR id.
         */
        public String getNbarAppName()
        {
        	NBAR2App nbar2app = NetFlowCacheMgr.getSingletonInstance().getNBAR2App(routerIP, getNBARAppId());
        	return nbar2app == null ? "unknown" : nbar2app.getName();
        }

        public int getNbarEngineId()
        {
        	return 0;
        }
 
	/**
	 * Both QoS getters call initQosStats, which fills policy and class together.
	 */
	public String getQosClass()
	{
		if(qosClass != null)
		{
			return qosClass;
		}

		initQosStats();

		return qosClass;
	}

	public String getQosPolicy()
	{
		if(qosPolicy != null)
		{
			return qosPolicy;
		}

		initQosStats();

		return qosPolicy;
	}

	/**
	 * Decodes QOS_HIERARCHY into ints: the first is the policy and the rest, joined with "-", the
	 * class, e.g. [5, 12, 3] gives policy "5" and class "12-3". With one int or no QOS_HIERARCHY
	 * field, the class stays null and each getQosClass call decodes again.
	 */
	private void initQosStats() {
		if(qosClass != null && qosPolicy != null)
		{
			return;
		}

		byte b[] = getByteData("QOS_HIERARCHY");
		if(b == null)
		{
			return;
		}
		int val[] = Util.bytesToIntArray(b);
		if(val != null && val.length > 0)
		{
			if(qosPolicy == null)
				qosPolicy = String.valueOf(val[0]);
			if(qosClass == null)
			{
				StringBuilder content = new StringBuilder();
				if(val.length > 1)
				{
					content.append(val[1]);
					for(int i=2; i < val.length; i++)
					{
						content.append("-"+val[i]);
					}

					qosClass = content.toString();
				}
			}
		}
	}

	public void setSamplingRate(int sRate)
	{
		samplingRt = sRate;
	}

	public int getSamplingRate() 
	{
		return samplingRt;
	}

	/**
	 * Builds the reversed flow, then gives it private copies of the arrays sized by template
	 * counts so its edits do not touch v9flow. It then swaps translated ports and addresses and
	 * puts REV_FLOW_BYTES into FLOW_BYTES (1200 reverse bytes become FLOW_BYTES 1200). All six
	 * fields must be in the template, or a null info array throws NullPointerException.
	 */
	public V9_Flow getReverseFlow(V9_Flow v9flow, boolean isRev)
	{
		V9_Flow revflow = new V9_Flow(v9flow, isRev);
		long[] longD = new long[revflow.getTemplate().getLongDataSize()];
		String[] strD = new String[revflow.getTemplate().getStrDataSize()];
		Address[] addrD = new Address[revflow.getTemplate().getAddrDataSize()];
		byte[][] byteD = new byte[revflow.getTemplate().getByteDataSize()][];
		
		// Copy lengths come from the template sizes, so each source array must be at least that
		// long.
		System.arraycopy(v9flow.V9_Data, 0, longD, 0, longD.length);
		System.arraycopy(v9flow.strData, 0, strD, 0, strD.length);
		System.arraycopy(v9flow.addrData, 0, addrD, 0, addrD.length);
		System.arraycopy(v9flow.byteData, 0, byteD, 0, byteD.length);

		int[] xsport = flowTr.getFieldInfo("XLATED_SPORT");
		int[] xdport = flowTr.getFieldInfo("XLATED_DPORT");
		int[] xsip = flowTr.getFieldInfo("XLATED_SIP");
		int[] xdip = flowTr.getFieldInfo("XLATED_DIP");
		int[] flowbytes = flowTr.getFieldInfo("FLOW_BYTES");
		int[] revflowbytes = flowTr.getFieldInfo("REV_FLOW_BYTES");

		longD[flowbytes[2]] = v9flow.getLongData(revflowbytes[2]);
		longD[xsport[2]] = v9flow.getLongData(xdport[2]);
		longD[xdport[2]] = v9flow.getLongData(xsport[2]);
		addrD[xsip[2]] = v9flow.getAddrData(xdip[2]);
		addrD[xdip[2]] = v9flow.getAddrData(xsip[2]);
		
		revflow.V9_Data = longD;
		revflow.strData = strD;
		revflow.addrData = addrD;
		revflow.byteData = byteD;
		return revflow;
	}
        
        /**
         * Address columns 2 and 3 and next hop column 15 depend on dbType: postgres gets text,
         * mysql a long, anything else raw bytes. Returns null when no app id can be resolved or
         * when any step throws, e.g. with flowTime still null.
         */
        @Override
        public Row getFlowRecord(String tableName)
        {
		Row convRecord = new Row(tableName);
		try
		{
		    if (dbType.equals("postgres")) {
        		    convRecord.set(2, srcAdd.getInetAddrStr());
			    convRecord.set(3, dstAdd.getInetAddrStr());	
                    } else if (dbType.equals("mysql")) {
        		    convRecord.set(2, Long.valueOf(srcAdd.getAddrLong())); 
			    convRecord.set(3, Long.valueOf(dstAdd.getAddrLong()));	
		    } else {
        		    convRecord.set(2, srcAdd.getBytes()); 
			    convRecord.set(3, dstAdd.getBytes());	
		    }
			
			convRecord.set(4, new Integer(inIfID));                      
			convRecord.set(5, new Integer(outIfID));

			// Must run before column 7 is set, since getFlowAppID assigns port on first call.
			Object obj = getFlowAppID();
                	if (obj == null) { return null; }
			convRecord.set(6, obj); 

			convRecord.set(7,new Integer(port + "")); // We always take the service port
			int _tos = getTOS().intValue();
			convRecord.set(8, new Integer(_tos));
			
			convRecord.set(13, getSrcMask());
			convRecord.set(14, getDstMask());
			
                        if (dbType.equals("postgres")) {
        		    convRecord.set(15, getNextHopAddr().getInetAddrStr());
                        }else if (dbType.equals("mysql")) {
        		    convRecord.set(15, getNexthop());
		        } else {
        		    convRecord.set(15, getNextHopAddr().getBytes());
			}
			
			// Round the flow time down to a 10-minute boundary
			long time = flowTime.getTime(); 
			// E.g. time 1,000,123,456 ms leaves minus 523,456 and a stored time of 999,600,000.
			long minus = (time % 600000);
			
			time = time-minus;
			convRecord.set(10, new Timestamp(time));
		}
		catch(Exception e)
		{
			nfLogger.severe("Error creating conv records - "+e.getMessage());
			e.printStackTrace();
			return null;
		}
                return convRecord;
        }

    public String getAppFlowString(long uID) {
		return null;
    }

    /**
     * Returns 15 comma-separated columns in fixed order: uID, thirteen medianet counters and the
     * formatted flow time. Absent counters print 0, and readings equal to MEDIANET_MAX_VAL print
     * -1.
     */
    public String getMediaFlowString(long uID) {

	long TRANS_PKT_LOST = getLongData("TRANS_PKT_LOST");
	long TRANS_PKT_LOST_RATE = getLongData("TRANS_PKT_LOST_RATE");
	long TRANS_PKT_EVENT_LOST = getLongData("TRANS_PKT_EVENT_LOST");
        if(TRANS_PKT_LOST == MEDIANET_MAX_VAL){
		TRANS_PKT_LOST = -1;
	}
	// The loss rate also treats 65535 as -1, besides MEDIANET_MAX_VAL.
	if(TRANS_PKT_LOST_RATE == 65535 || TRANS_PKT_LOST_RATE == MEDIANET_MAX_VAL){
            TRANS_PKT_LOST_RATE = -1;
        }
       if(TRANS_PKT_EVENT_LOST == MEDIANET_MAX_VAL){
             TRANS_PKT_EVENT_LOST = -1;
        }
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
	long TRANS_RTT_AVG = getLongData("TRANS_RTT_AVG");
	if(TRANS_RTT_AVG == MEDIANET_MAX_VAL){
		msb.append(-1);
	}
	else{
		msb.append(TRANS_RTT_AVG);
	}
	msb.append(",");
	long TRANS_JITTER_MAX = getLongData("TRANS_JITTER_MAX");
	if(TRANS_JITTER_MAX == MEDIANET_MAX_VAL){
		TRANS_JITTER_MAX = -1;
	}
	msb.append(TRANS_JITTER_MAX);
	msb.append(",");
	long TRANS_JITTER_MIN = getLongData("TRANS_JITTER_MIN");
	if(TRANS_JITTER_MIN == MEDIANET_MAX_VAL){
		TRANS_JITTER_MIN = -1;
	}
	msb.append(TRANS_JITTER_MIN);
	msb.append(",");
	long TRANS_JITTER_AVG = getLongData("TRANS_JITTER_AVG");
	if(TRANS_JITTER_AVG == MEDIANET_MAX_VAL){
		TRANS_JITTER_AVG = -1;
	}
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
    
         /**
          * Walks the template list, using entry [0] as field id, [2] as slot and [3] as type. Null
          * values are skipped, and ids missing from the base field set print as FIELD_<id>.
          */
         @Override
         public String toString(){
             StringBuffer content = new StringBuffer();
             NFFieldMapper nfm = NFFieldCatalog.getInstance().getBaseFieldSet();
             int[][] tempList = getTemplate().getList();
             for(int i=0 ; i < tempList.length ; i++) {
                 int[] flist = tempList[i];
                 Object val = getValue(flist[3], flist[2]);
                 if(val == null) { continue; }
                 NFField fld = nfm.get(Integer.valueOf(flist[0]));
                 String fname = (fld!=null)?fld.getName():"FIELD_"+flist[0];
                 content.append(" Field="+flist[0]+"("+ fname+")\t\t\t\t" + "Value="+val + "\r\n");
             }
            return content.toString();
         }
}
