/*
 * Groups flow IP addresses into inferred subnets and reports traffic per subnet.
 * processIPBasedNetMask first sets aside addresses inside the router's LAN ranges (islanIP). It
 * buckets the rest by all but the last IPv4 octet or IPv6 group, tracks each bucket's lowest and
 * highest address, and picks a prefix length from that span. It then sums octets and packets under
 * the network label built by getCIDR. findAvailableNetworks applies the same bucketing to a day's
 * conversation addresses fetched with SQL from convQueryForCIDR, and getInstance must run before
 * the two static netmask maps are read because it fills them on first use.
 */
package com.adventnet.netflow.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.math.BigInteger;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class CIDRCalculator 
{
	
	private static CIDRCalculator cidrCalc = null;
	
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Dotted netmask to prefix length, covering /8 through /31 only; stays empty until getInstance
	 * is first called.
	 */
	public static HashMap<String,Integer> netMaskCIDRMap = new HashMap<String,Integer>();

	public static HashMap<Integer,String> cidrNetMaskMap = new HashMap<Integer,String>();
	
	
	public static CIDRCalculator getInstance()
	{
		if(cidrCalc == null)
		{
			cidrCalc = new CIDRCalculator();
			// Runs only when the singleton is created, so the maps are filled once.
			loadCIDRNetmaskMap();
			
		}
		return cidrCalc;
	}
	private static void loadCIDRNetmaskMap()
	{
		String netIP="255.";
		// Listed from /31 down to /8 so each mask lines up by index with the prefix array below.
		String netmask[] = new String[] {netIP+"255.255.254",netIP+"255.255.252",netIP+"255.255.248",netIP+"255.255.240",netIP+"255.255.224",netIP+"255.255.192",
				netIP+"255.255.128",netIP+"255.255.0",netIP+"255.254.0",netIP+"255.252.0",
				netIP+"255.248.0",netIP+"255.240.0",netIP+"255.224.0",netIP+"255.192.0",
				netIP+"255.128.0", netIP+"255.0.0",netIP+"254.0.0",netIP+"252.0.0",netIP+"248.0.0",
				netIP+"240.0.0",netIP+"224.0.0",netIP+"192.0.0",netIP+"128.0.0",netIP+"0.0.0"};
		int cidr[]=new int[] {31,30,29,28,27,26,25,24,23,22,21,20,19,18,17,16,15,14,13,12,11,10,9,8};
		for(int i=0;i<netmask.length;i++)
		{	 
			netMaskCIDRMap.put(netmask[i], cidr[i]);
			cidrNetMaskMap.put(cidr[i], netmask[i]);
		}
	}
	public static BigInteger convertv6ToBigInt(String ip)throws Exception 
	{
		// Signum 1 keeps the value non-negative even when the top address byte has its high bit
		// set; a dotted IPv4 literal also parses, giving a 32-bit value.
		return new BigInteger(1, InetAddress.getByName(ip).getAddress());
	}
	public static String bigIntToV6(BigInteger ip)
	{
		// toByteArray gives the minimal two's-complement form, so an address with its high bit set
		// gains a leading zero byte (17 bytes for IPv6), while small values come out shorter than
		// 4 bytes.
		byte[] bytes = ip.toByteArray();
		
		// drop the leading sign byte unless the array already has an address length
		byte[] unsignedBytes = Arrays.copyOfRange(bytes, 1, bytes.length); 
		 try {
			 // Exactly 4 or 16 bytes is already an address length; any other length uses the copy
			 // without its first byte, and if that is still not 4 or 16 bytes getByAddress throws
			 // and "" is returned.
			 if(bytes.length == 4 || bytes.length == 16){
				 unsignedBytes = bytes;
			 }
			 final String v6ip = InetAddress.getByAddress( unsignedBytes ).toString();
			 // InetAddress.toString yields "hostname/literal", so only the text after the slash is
			 // kept.
			 return v6ip.substring( v6ip.indexOf( '/' ) + 1 ).trim();
		 }
		 catch (Exception e) {
			e.printStackTrace();
		}
		 return "";
	}
	/**
	 * Each element of vect is a HashMap with "ip", "octets" (Double) and, when fromTShoot, "pkts"
	 * (Long); percentages are computed as octets*100/div.
	 */
	public Vector processIPBasedNetMask(Vector vect,double div,int rID,String returntype,boolean fromTShoot , String repType)
	{
		
		ArrayList ips = new ArrayList();
		
		NavigableMap<Long,IPRangeMap> lanip= DBQueryUtil.getInstance().getLanIPData(rID);
			
		HashMap lanNetwork=new HashMap();
		// LAN addresses are excluded from bucketing, but islanIP records each one's network in
		// lanNetwork so getCIDR can label it later.
		for(int i=0;i<vect.size();i++)
		{	
			String ip=(String)((HashMap)vect.get(i)).get("ip");
			if(!islanIP(IPRange.getAddrLong(ip),lanip,lanNetwork)){
				ips.add(ip);
			}
				
		}
		
	
		Vector retVect = new Vector();
		
		
		
		try{
		HashMap uniqueRange = new HashMap();

		HashMap ipProp=new HashMap();
		
		String tmp="";
		String ipA="";
		Object lastIndex = null;
		HashMap othersMap = new HashMap();
		
		boolean isIPV6 = false;
		for(int i=0;i<ips.size();i++)
		{
			ipA=(String)ips.get(i);	
			
				
			if("others".equalsIgnoreCase(ipA))
			{
				continue;	
			}	
			isIPV6 = ipA.contains(":");
			tmp= ipA.substring(0, isIPV6? ipA.lastIndexOf(":"):ipA.lastIndexOf("."));
			lastIndex = isIPV6 ? convertv6ToBigInt(ipA) : (Integer.parseInt(ipA.substring(ipA.lastIndexOf(".")+1,ipA.length())));
			
			// The first address of a bucket seeds both its minimum and maximum.
			if(!uniqueRange.containsKey(tmp))
			{
				ArrayList gOne = new ArrayList();
				gOne.add(ips.get(i));
				uniqueRange.put(tmp, gOne);
				ipProp.put(tmp+"_Min", lastIndex);
				ipProp.put(tmp+"_Max", lastIndex);
				
			}		
			else
			{
				((ArrayList)uniqueRange.get(tmp)).add(ipA);
			
				if(isIPV6){
					BigInteger tmpIP = convertv6ToBigInt(ipA);
					// IPv6 bounds are compared by the sign of the difference's long value.
					if((((BigInteger)ipProp.get(tmp+"_Min")).subtract(tmpIP).longValue()) > 0)
					{
						ipProp.put(tmp+"_Min", tmpIP);
					
					}
					if(((BigInteger)ipProp.get(tmp+"_Max")).subtract(tmpIP).longValue() < 0) 
					{
						ipProp.put(tmp+"_Max", tmpIP);
						
					}
				}else{
					if((Integer)ipProp.get(tmp+"_Min") > (Integer)lastIndex) 
					{
						ipProp.put(tmp+"_Min", lastIndex);
					}
					if((Integer)ipProp.get(tmp+"_Max")<(Integer)lastIndex) 
					{
						ipProp.put(tmp+"_Max", lastIndex);
					}
							
				}
			
			}	
			
		}
		Set set=uniqueRange.keySet();
		Iterator it=set.iterator();
		String key="";
		int noOfIp=0;
		int cidr=0;
		HashMap ipVsCidr = new HashMap();
		while(it.hasNext())
		{
			key = (String)it.next();
			isIPV6 = key.contains(":");
			if(isIPV6){
				// IPv6 span is max minus min plus 2, mapped from /112 (above 32768) down to /127
				// (2 or less).
				noOfIp= ((BigInteger)ipProp.get(key+"_Max")).subtract(((BigInteger)ipProp.get(key+"_Min"))).intValue() + 2;
				cidr = noOfIp > 32768 ? 112: noOfIp > 16384 ? 113 : noOfIp > 8192 ? 114 : noOfIp > 4096 ? 115 : noOfIp > 2048 ? 116 : noOfIp > 1024 ? 117 : noOfIp > 512 ? 118: noOfIp > 256 ? 119 : noOfIp > 128 ? 120 : noOfIp > 64 ? 121 : noOfIp > 32 ? 122 : noOfIp > 16 ? 123 : noOfIp > 8 ? 124 : noOfIp > 4 ? 125 : noOfIp > 2 ? 126 : 127; 
			
			}else{
				// Works out to max - min + 3. Example: min 10, max 40 gives 33, which is above 32,
				// so /26; a count above 128 gives /24, the widest, and 2 or less gives /31.
				noOfIp= ((Integer)ipProp.get(key+"_Max"))-((Integer)ipProp.get(key+"_Min")-1) + 2 ;
				cidr = noOfIp > 128  ? 24 : noOfIp > 64 ? 25 : noOfIp > 32 ? 26: noOfIp > 16 ? 27 : noOfIp > 8 ? 28 : noOfIp > 4 ? 29 : noOfIp > 2 ? 30 : 31;
			
			}
			ipVsCidr.put(key, cidr);
		}
	
		HashMap sumOctets= new HashMap();
		HashMap sumPkts = new HashMap();
		String ipWithMask="";
		
		
		// Second pass over the full input, LAN addresses included, so their octets are summed
		// under the LAN network label.
		for(int i=0;i<vect.size();i++)
		{
			ipA = (String)((HashMap)vect.get(i)).get("ip");
			isIPV6 = ipA.contains(":");
			if("Others".equalsIgnoreCase(ipA))
			{
				// The Others row is kept aside and appended unchanged at the end of the
				// non-troubleshoot map output.
				othersMap = (HashMap) vect.get(i);
				continue;
			}	
			
			// Addresses that produce the same label merge their octet and packet totals.
			ipWithMask =getCIDR(ipA,ipVsCidr,isIPV6,ipProp,lanNetwork);
										
			if(sumOctets.containsKey(ipWithMask))
			{
				sumOctets.put(ipWithMask,(Double)sumOctets.get(ipWithMask)+(Double)((HashMap)vect.get(i)).get("octets"));
			}
			else
				sumOctets.put(ipWithMask,(Double)((HashMap)vect.get(i)).get("octets"));
			
			if(fromTShoot)
			{
				
				if(sumPkts.containsKey(ipWithMask))
				{
					sumPkts.put(ipWithMask,(Long)sumPkts.get(ipWithMask)+(Long)((HashMap)vect.get(i)).get("pkts"));
				}
				else
					sumPkts.put(ipWithMask,(Long)((HashMap)vect.get(i)).get("pkts"));
			}
		}		
		
		Set nMask=sumOctets.keySet();
		it=nMask.iterator();
		String netmask="";
		
		DecimalFormat df = new DecimalFormat(NetFlowUtil.getInstance().getDecimalFormat());
		
		// "map" yields one HashMap per network; any other value yields a list of label, volume,
		// percent number, percent text and "/prefix" suffix. Row order follows HashMap iteration
		// and is unspecified.
		if("map".equalsIgnoreCase(returntype))
		{
			if(fromTShoot)
			{
				while(it.hasNext())
				{
					key=(String)it.next();
					HashMap map = new HashMap();	
					map.put("Name",key);
					// repType "source" puts the label under "src" and "-" under "dst"; any other
					// value swaps them.
					map.put("source".equalsIgnoreCase(repType) ? "src":"dst", key);
					map.put("source".equalsIgnoreCase(repType) ? "dst":"src", "-");
					StringBuffer buf=new StringBuffer();
					df.format((((Double)sumOctets.get(key)).doubleValue()*100)/div, buf, new FieldPosition(0));
					map.put("traffic",ReportDetailsUtil.getInstance().getKiloMegaBytes((Double)sumOctets.get(key)));
					map.put("pkts",sumPkts.get(key));
					retVect.add(map);
				}
			} 
			else
			{
				while(it.hasNext())
				{
					key=(String)it.next();
					HashMap map = new HashMap();	
					map.put("Name",key);
					map.put("ip",key);
					StringBuffer buf=new StringBuffer();
					// The percentage is formatted once with the configured decimal pattern, and
					// that text feeds both the float "trafficInt" and the "traffic" string.
					df.format((((Double)sumOctets.get(key)).doubleValue()*100)/div, buf, new FieldPosition(0));
					map.put("trafficInt",Float.parseFloat(buf.toString()));
					map.put("traffic",buf.toString()+" %");
					map.put("volume",ReportDetailsUtil.getInstance().getKiloMegaBytes((Double)sumOctets.get(key)));
					retVect.add(map);
				}
				if(!othersMap.isEmpty())
				{
					retVect.add(othersMap);
				}
			}
			
		}
		else
		{
			while(it.hasNext())
			{
				key=(String)it.next();
				ArrayList list = new ArrayList();
				list.add(key);
				list.add(ReportDetailsUtil.getInstance().getKiloMegaBytes(((Double)sumOctets.get(key)).doubleValue()));
				StringBuffer buf=new StringBuffer();
				df.format((((Double)sumOctets.get(key)).doubleValue()*100)/div, buf, new FieldPosition(0));
				list.add(Float.parseFloat(buf.toString()));
				list.add(buf.toString()+" %");
				// Keeps the label from the slash onward, e.g. "/26".
				netmask=key.substring(key.indexOf("/"),key.length());
				list.add(netmask);
				
				retVect.add(list);
			}	
		}		
		if(!fromTShoot) 
		{
			// Non-troubleshoot callers receive a trailing null element after the data rows.
			retVect.add(null);
		}
		}
		catch(Exception e)
		{
			// Any failure, such as an unparsable address, returns retVect with only the rows built
			// so far.
			e.printStackTrace();
		}
		return retVect;	
	}
	
	/**
	 * IPv6 is tested first, so the LAN label map is consulted only for IPv4 addresses; an IPv6
	 * label is the bucket's lowest address plus its prefix.
	 */
	private String getCIDR(String ipA,HashMap ipVsCidr,boolean isIPV6,HashMap ipProp,HashMap lanIPNetMap){
		
		String tmp = ipA.substring(0, ipA.lastIndexOf(isIPV6 ? ":" : "."));
		
		if(isIPV6){
			return bigIntToV6((BigInteger)ipProp.get(tmp+"_Min"))+"/"+ipVsCidr.get(tmp);
		}else if(lanIPNetMap.containsKey(IPRange.getAddrLong(ipA))){
			// LAN address: use the network recorded for it
			return (String) lanIPNetMap.get(IPRange.getAddrLong(ipA));
		}
		return tmp+"."+(ipProp.get(tmp+"_Min").equals(0)? "0" : (Integer)ipProp.get(tmp+"_Min")-1)+"/"+ipVsCidr.get(tmp);
		

		
	}
	
	
	/**
	 * Returns start and end addresses for the network beginning at sIP; a prefix above 111 is
	 * treated as IPv6, otherwise as IPv4.
	 */
	public ArrayList getMinMaxIP(String sIP, int cidr) throws Exception
	{
		ArrayList ip = new ArrayList();
		int noOfIP= 1;
		
		
		if(cidr > 111){
			// 2 to the power (128 - cidr) for 112 through 127; any other value falls through to 2.
			noOfIP = cidr == 112 ? 65536 : cidr == 113 ? 32768 : cidr == 114 ? 16384 : cidr == 115 ? 8192 : cidr == 116 ? 4096 : cidr == 117 ? 2048 : cidr == 118 ? 1024 : cidr == 119 ? 512 : cidr == 120 ? 256 : cidr == 121 ? 128 : cidr == 122 ? 64 : cidr == 123 ? 32 : cidr == 124 ? 16 : cidr == 125 ? 8 : cidr == 126 ? 4 : 2;
			
			ip.add(sIP);
			if(cidr == 112){
				// /112 covers the whole last group, so its end is the prefix followed by ffff.
				ip.add((sIP.substring(0, sIP.lastIndexOf(":")))+":ffff");
			}else{
				// Other IPv6 prefixes put the end at start plus noOfIP.
				ip.add(bigIntToV6(convertv6ToBigInt(sIP).add(BigInteger.valueOf(noOfIP))));
			}
			
		}else{
			// 2 to the power (32 - cidr) for 24 through 30; any other value falls through to 2.
			noOfIP = cidr == 24 ? 256 :cidr == 25 ? 128 :cidr == 26 ? 64 :cidr == 27 ? 32 :cidr == 28 ? 16 :cidr == 29 ? 8 :cidr == 30 ? 4 : 2;
			ip.add(sIP);
			ip.add((sIP.substring(0, sIP.lastIndexOf(".")+1))+(noOfIP == 256 ? 255 :  ( Integer.parseInt(sIP.substring(sIP.lastIndexOf(".")+1,sIP.length()) ) | (noOfIP - 1)) )) ;
		}
		
		return ip;
	}
	/**
	 * Persists a router's auto-CIDR flag in AutoCIDR and mirrors it in NetFlowUtil.cidrDevList;
	 * returns true whatever the persistence outcome.
	 */
	public boolean updateCIDRDevices(int devID,boolean enableCIDR)
	{
		try 
		{
			DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row netMaskRow =  new Row("AutoCIDR");
			netMaskRow.set("ROUTER_ID", devID);
			netMaskRow.set("CIDR", enableCIDR);
			dobj.addRow(netMaskRow);
			NetFlowPersistenceRemote.getPersistence().add(dobj);
			
		}catch(Exception ex)
		{
			// insert failed, update the existing row instead
			UpdateQueryImpl uq = new UpdateQueryImpl("AutoCIDR");
			uq.setUpdateColumn("CIDR", enableCIDR);
			uq.setCriteria ( new Criteria ( new Column("AutoCIDR","ROUTER_ID"),  devID ,0));
			try 
			{
				NetFlowPersistenceRemote.getPersistence().update(uq);
				
			} catch (DataAccessException e) 
			{
				// A failed update is only printed; the in-memory list below still changes.
				e.printStackTrace();
			}

		}
		if(enableCIDR)
		{
			NetFlowUtil.cidrDevList.add(devID);
		}
		else
		{
			// Integer.valueOf selects remove(Object), removing the device ID rather than the
			// element at that index.
			NetFlowUtil.cidrDevList.remove(Integer.valueOf(devID));
		}
		return true;
	}
	/**
	 * Returns "v4" as "network(netmask)" strings and "v6" as "network/prefix" strings from source
	 * and destination addresses seen for devID in the daily window; no LAN filtering is applied
	 * here.
	 */
	public HashMap findAvailableNetworks(int devID)
	{
		Vector intfList = ApiDBUtil.getInstance().getIntfList(devID, true);
		
		// The daily window is computed in the JVM's default time zone.
		String tZone = Calendar.getInstance().getTimeZone().getID();
		long time[] = new long[2];
		Vector v = ReportDetailsBean.getInstance().getStartEndTime("daily",tZone);
		time[0] = Long.parseLong((String)v.get(0));
		time[1] = Long.parseLong((String)v.get(1));
		LinkedHashMap tables = new LinkedHashMap();
		
		String tablePeriod = ReportDetailsUtil.getInstance().getTimeFrame(time[0], "Conversation");
		// More than one matching table makes convQueryForCIDR return a view name instead of a
		// SELECT.
		tables = GenerateQuery.getInstance().getLookUpTable("Conversation" + tablePeriod,time[0], time[1]);
		
		String query = convQueryForCIDR(tables,devID,time[0], time[1],"SRC_ADDR_ID");
		String query1 = convQueryForCIDR(tables,devID,time[0], time[1],"DST_ADDR_ID");
		
		
		Vector ipList = new Vector();
		
		ArrayList ip4VsCidr = new ArrayList();
		ArrayList ip6VsCidr = new ArrayList();
		
		HashMap avlNetwrok = new HashMap();
		 
		try 
		{
			
			// With several tables, query and query1 are view names, so rows are read by selecting
			// COLA from them; with one table they are complete SELECTs.
			String subQuery = tables.size()>1 ? "select COLA from " : "";
			DBQueryUtil.getInstance().getResult(subQuery + query, 1, ipList,null);
			DBQueryUtil.getInstance().getResult(subQuery + query1, 1, ipList,null);
			
			if(tables.size()>1){
				// Views are dropped after both reads so they do not remain in the database.
				GenerateQuery.getInstance().dropTempTable(query);
				GenerateQuery.getInstance().dropTempTable(query1);
			}
			
			
			ArrayList ips = new ArrayList();
			
				for(int i=0;i<ipList.size();i++)
				{
					// The first column of each result row is the address text.
					ips.add(((Vector)ipList.get(i)).get(0));}
					
									
				 int index =1;
				 String tmp="";
				 String ipA="";
				 
				 HashMap uniqueRange= new HashMap();
				 HashMap ipVsIndex = new HashMap();
				 HashMap ipProp=new HashMap();
					
				 Object lastIndex = null;
				 boolean isIPV6 = false;
				 for(int i=0;i<ips.size();i++)
				 {
					 
					 ipA=(String)ips.get(i);	
					 
					 if("others".equalsIgnoreCase(ipA))
					 {
						continue;	
					 }	
					 isIPV6 = ipA.contains(":");
					 tmp= ipA.substring(0, isIPV6? ipA.lastIndexOf(":"):ipA.lastIndexOf("."));
					 lastIndex = isIPV6 ? convertv6ToBigInt(ipA) : (Integer.parseInt(ipA.substring(ipA.lastIndexOf(".")+1,ipA.length())));
					 
					 if(!uniqueRange.containsKey(tmp))
					 {
						 ArrayList gOne = new ArrayList();
						 gOne.add(ips.get(i));
						 ipVsIndex.put(tmp, index);
						 uniqueRange.put(tmp, gOne);
						 ipVsIndex.put(tmp, index);
						 index++;
						 ipProp.put(tmp+"_Min", lastIndex);
						 ipProp.put(tmp+"_Max", lastIndex);
					 }
					 else
					 {
						 ((ArrayList)uniqueRange.get(tmp)).add(ipA);
					
						 if(isIPV6){
								BigInteger tmpIP = convertv6ToBigInt(ipA);
								if((((BigInteger)ipProp.get(tmp+"_Min")).subtract(tmpIP).longValue()) > 0)
								{
									ipProp.put(tmp+"_Min", tmpIP);
								
								}
								if(((BigInteger)ipProp.get(tmp+"_Max")).subtract(tmpIP).longValue() < 0) 
								{
									ipProp.put(tmp+"_Max", tmpIP);
									
								}
							}else{
								if((Integer)ipProp.get(tmp+"_Min") > (Integer)lastIndex) 
								{
									ipProp.put(tmp+"_Min", lastIndex);
								}
								if((Integer)ipProp.get(tmp+"_Max") < (Integer)lastIndex)
								{
									ipProp.put(tmp+"_Max", lastIndex);
								}
										
							}
					 }
				 }
				 
				 Set set=uniqueRange.keySet();
					Iterator it=set.iterator();
					
					String key="";
					int noOfIp=0;
					String netmask="";

					while(it.hasNext())
					{
						key = (String)it.next();
						
						isIPV6 = key.contains(":");
						if(isIPV6){
							noOfIp= ((BigInteger)ipProp.get(key+"_Max")).subtract(((BigInteger)ipProp.get(key+"_Min"))).intValue() + 2;
							
							// Same span-to-prefix rule as processIPBasedNetMask; noOfIp is reused
							// to hold the prefix length.
							noOfIp = noOfIp > 32768 ? 112: noOfIp > 16384 ? 113 : noOfIp > 8192 ? 114 : noOfIp > 4096 ? 115 : noOfIp > 2048 ? 116 : noOfIp > 1024 ? 117 : noOfIp > 512 ? 118: noOfIp > 256 ? 119 : noOfIp > 128 ? 120 : noOfIp > 64 ? 121 : noOfIp > 32 ? 122 : noOfIp > 16 ? 123 : noOfIp > 8 ? 124 : noOfIp > 4 ? 125 : noOfIp > 2 ? 126 : 127; 
							ip6VsCidr.add(bigIntToV6((BigInteger)ipProp.get(key+"_Min"))+"/"+noOfIp);
						}else{
							noOfIp= ((Integer)ipProp.get(key+"_Max"))-((Integer)ipProp.get(key+"_Min")-1) + 2;

							netmask="255.255.255."+(noOfIp >  128 ? "0" : noOfIp > 64 ? "128" : noOfIp > 32 ? "192" : noOfIp > 16 ? "224" : noOfIp > 8 ? "240" : noOfIp > 4 ? "248" : noOfIp > 2 ? "252" : "254");
							ip4VsCidr.add(key+"."+(((Integer)ipProp.get(key+"_Min"))>0 ? ((Integer)ipProp.get(key+"_Min"))-1:"0")+"("+netmask+")");
						}
						
									
					}
					avlNetwrok.put("v6", ip6VsCidr);
					avlNetwrok.put("v4", ip4VsCidr);

			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		return avlNetwrok;	
	}
	/**
	 * Builds one SELECT per table of INET_NTOA(colName) as COLA, filtered by the device's
	 * interfaces, a null IP_GROUP_ID, the collection time window and the LAN/WAN condition.
	 */
	private String convQueryForCIDR(LinkedHashMap tables,int devID,long fromTime, long toTime,String colName)
	{
		StringBuffer query = new StringBuffer();
		
		Iterator iter = tables.keySet().iterator();
		int counter = 0;
		String tempTable = "";
		if(tables.size()>1){
			// A random number below 1000 plus nanoTime makes a name collision between calls
			// unlikely.
			tempTable = "tempTable_"+new Random().nextInt(1000)+"_"+System.nanoTime();
			query.append(" CREATE VIEW "+tempTable+" AS ( ");
		}
		while(iter.hasNext())
		{
			String tNames=(String) iter.next();
			tNames.toLowerCase();
			Integer.parseInt((String)tables.get(tNames));
			// Every table after the first is joined with UNION ALL.
			if(counter >= 1){
				query.append(" UNION ALL ( ");
			}
			query.append("select ");
			query.append(NetFlowUtil.INET_NTOA+"("+colName+") as COLA from ");
			query.append(tNames);
			query.append(" where SRC_IF ");
			query.append(new MssqlGenerateQueryHandler().getQueryForDeviceList(devID,null));
			query.append(" and  IP_GROUP_ID is null ");
            query.append(" and COLLECTION_TIME between '");
			query.append(ReportDetailsUtil.getInstance().getTimeStamp(fromTime));
			query.append("' and '");
			query.append(ReportDetailsUtil.getInstance().getTimeStamp(toTime));
			query.append("'");
			new MssqlGenerateQueryHandler().addLANWANReportWhereQuery(query, colName, colName, true, devID, "", "OR");
			if(tables.size()>1){
				query.append(" ) ");
			}
			counter++;
		}
		nfLogger.finer("CIDR IP List query"+query.toString());  
		if(tables.size()>1){
			// With several tables the view is created here and only its name is returned, so the
			// caller must drop it.
			DBQueryUtil.getInstance().executeUpdate(query.toString(), null);
			return tempTable;
		}
		return query.toString();
	}
	
	public static int getCIDRForIPRange(long noOfIP)
	{
		// Example: 300 addresses is above 256, giving /23; above 32768 gives /16, and 4 or fewer
		// gives /30.
		return noOfIP > 32768 ? 16: noOfIP > 16384 ? 17 : noOfIP > 8192 ? 18 : noOfIP > 4096 ? 19 : noOfIP > 2048 ? 20 : noOfIP > 1024 ? 21 : noOfIP > 512 ? 22: noOfIP > 256 ? 23 : noOfIP > 128 ? 24 : noOfIP > 64 ? 25 : noOfIP > 32 ? 26 : noOfIP > 16 ? 27 : noOfIP > 8 ? 28 : noOfIP > 4 ? 29 : 30 ;
	}
	
	private boolean islanIP(long ip,NavigableMap<Long,IPRangeMap> map,HashMap lanNetwork)
	{
		 // Treats each key as a range's lower bound: the nearest start at or below ip is found,
		 // and ip is in the LAN only if it does not exceed that range's max, in which case the
		 // range's value is recorded for the address.
		 Map.Entry<Long,IPRangeMap> entry = map.floorEntry(ip);
		 if(entry==null){
			 return false;
		 }
		 if(ip<=entry.getValue().max){
			 lanNetwork.put(ip, entry.getValue().val);
			 return true;
		 }
		 return false;
		
	}
}
