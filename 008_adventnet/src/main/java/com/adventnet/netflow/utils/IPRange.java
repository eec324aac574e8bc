package com.adventnet.netflow.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Indicate all IPs in a network
 */
public class IPRange 
{

	/**
	 * Returns the first and last usable host address of the network, or null if invalid.
	 */
	public static String[] getMinMaxForEntireNetwork(String net,String netmask){

		String[] v = new String[2];
		long allmask=getAddrLong("255.255.255.255");
		long lNetmask = getAddrLong(netmask);
		if ( lNetmask == allmask ) {  // 255.255.255.255 is a one host
			v[0]=net;
			v[1]=net;
			return v;
		}
		long lNet = getAddrLong (net);
		long nsize = ( lNetmask ^ allmask ); // nuber of subnet address
		if ( lNetmask == 0 || lNet == 0 || lNetmask > allmask || nsize > allmask )
			return null;
		if ( nsize == 2 ) {
			String startip=convertAddr (lNet+1); // the network and last addresses ignored
			v[0]=startip;
			v[1]=startip;
			return v;
		}
		if ( lNet + nsize - 1 > allmask ) // out of range
			return null;
		v[0]=convertAddr(lNet+1); // the network and last addresses ignored
		v[1]=convertAddr(lNet + nsize - 1);
		return v;
		   
	}
	
	
	
	/**
	 * <p>
	 * Get network address
	 * </p>
	 * @param netmask
	 * @param ips
	 * @return
	 */
	public static String getNetwork (String netmask, String ips) {
		
		long addr = getAddrLong(ips);
		long netMask = getAddrLong(netmask);
		long net = (addr) & (netMask);
		return convertAddr(net);
		
	}
	
	/**
	 * <p>
	 * Check for same network for all IP address
	 * </p>
	 * @param ipVec
	 * @param netMask
	 * @return
	 */
	public static boolean checkAllIPInNet(String[] ipVec, String netMask){
		
		// ipVec must hold at least one address; the first entry's network is the one all others
		// must match.
		String net = getNetwork(netMask, ipVec[0]);
		for(int i = 0; i < ipVec.length; i++) {
			String netWork = getNetwork(netMask, ipVec[i]);
			if(netWork != null && !netWork.equalsIgnoreCase(net)) {
				return false;
			}
		}
		return true;
		
	}
	
	
	/**
	 * To get the min and max address for set of nodes
	 */
	
	public static String[] getMinMaxForSetOfNodes(String net,String netMask,String stIP,String endIP){

		// getRange must return at least one address, since getMinMaxAddr calls firstElement, which
		// throws on an empty Vector.
		String[] ranges = getRange(net,netMask,stIP,endIP); 
		Vector vector = new Vector();
		for(int i = 0;i<ranges.length;i++){
			vector.add(ranges[i]);
		}
		String min = getMinMaxAddr(vector,false);
		String max = getMinMaxAddr(vector,true);
		String[] minMax = {min,max};
		return minMax;
	}
	
	

	public static String getMinMaxAddr (Vector list,boolean max)
	{
		String nextaddr;
		String retval = (String)list.firstElement ();
		long smallval = getAddrLong (retval);
		for (int i = 1; i < list.size (); i++)
		{
			nextaddr = (String)list.elementAt (i);
			long nextval = getAddrLong (nextaddr);	
			if(!max){
				if (nextval < smallval)
				{
					retval = nextaddr;
					smallval = nextval;
				}
			}else{
				if (nextval > smallval)
				{
					retval = nextaddr;
					smallval = nextval;
				}
			}
		}
		return retval;
	}
	
    public static String[] getIPList (String net, String netmask)
    {
    	String[] v = null;
        long allmask=getAddrLong("255.255.255.255");
        
		long lNetmask = getAddrLong(netmask);
        if ( lNetmask == allmask ) {  // 255.255.255.255 is a one host
        	v = new String[1];
        	v[0] = net;
            return v;
        }

		
		long lNet = getAddrLong (net);
		long nsize = ( lNetmask ^ allmask ); // nuber of subnet address
        if ( lNetmask == 0 || lNet == 0 || lNetmask > allmask || nsize > allmask )
            return null;

        if ( nsize > 65536)
            nsize = 65025;

        if ( nsize == 2 ) {
        	v = new String[1];
        	v[0] = convertAddr (lNet+1); // the network and last addresses ignored
        	return v;
        }

        if ( lNet + nsize - 1 > allmask ) // out of range
            return null;

        v = new String[(int)nsize - 1];
		for (int i=0; i<nsize-1; i++) 
			v[i] = convertAddr(lNet + 1 + i); // the network and last addresses ignored
		return v;
		   
	}
	
	/**
	 * To get the range of ip address
	 */
	public static String[] getRange(String net,String netmask,String startIp,String endIp){
		long startLong = getAddrLong(startIp);
		long endLong = getAddrLong(endIp);
		Vector result = new Vector();
		int diff = (int)(endLong - startLong +1);
		boolean inBlock = true;
		// Stops at the first address outside the net, so later addresses are dropped. start after
		// end, or an invalid start (value 0), gives an empty array.
		for(long i=startLong;i<=endLong && inBlock;i++){
			inBlock = IPRange.inNet(i,net,netmask);
			if(inBlock){
				result.addElement(convertAddr(i));
            }
		}
		String[] array = new String[result.size()];
		for(int i=0;i<array.length;i++)
		{
			array[i] = (String) result.elementAt(i);
		}
		return array;
	}
	/**
	 * <p>
	 * Converts a dotted IPv4 address to its numeric value, 0 if invalid.
	 * </p>
	 * @param address
	 * @return
	 */
    public static long getAddrLong (String address)
    {
    	   int addr [] = getAddrArray (address);
		if (addr == null)
			return 0;

		long laddr = 0;	
		for (int i=0; i < 4; i++) {
			laddr = laddr | ((long)addr[i] << (8*(3-i)));		 	
		}
    	return laddr;
    }

	/**
	 * <p>
	 * Converts a numeric IPv4 address to dotted form.
	 * </p>
	 * @param address
	 * @return
	 */
    public static String convertAddr (long address)
    {
		int [] addr = new int[4];	
    	for (int i=0; i<4; i++) {
			// Only the low 32 bits of address are used.
			addr[i] = (int)((address >> (8*(3-i))) & 0xFF);
		}
    	return (new String (addr[0] + "." + addr[1] + "." + addr[2] + "." + addr[3]));
    }

   	public static int[] getAddrArray (String address) {
	    
		if (address == null)
				return null;
		// Any colon routes to IPv6 parsing, which returns 16 bytes. getAddrLong then uses only the
		// first four.
		if(address.indexOf(":")!=-1){
			return getIPV6AddrArray(address);
		}
		StringTokenizer st = new StringTokenizer(address,".");
		// StringTokenizer skips empty tokens, so consecutive dots collapse. Exactly four numeric
		// parts, each in 0..255, are required.
		if (st.countTokens() != 4)
			return null;
		int addr[] = new int[4];	
        
		try
        {
            for (int i=0; i<4; i++)
                addr[i] = Integer.parseInt(st.nextToken());
        }
		catch (NumberFormatException ne)
		{	
			return null;
		}
		
		for (int i=0; i<4; i++)
		{
			if (addr[i] < 0 || addr[i] > 255)
				return null;
		}
		return addr;
	}
	
	/**
	 * Masks the address four bytes at a time, rebuilds eight hex groups and normalizes them
	 * through InetAddress so the result compares equal to the normalized network string.
	 */
	private static String getIPV6NetAddr(String ipaddr,String netmask){
		int addr1[] = getIPV6AddrArray(ipaddr);
		int addr2[] = getIPV6AddrArray(netmask);
		if(addr1 == null || addr2 == null)
			return null;
		if(addr1.length==16 && addr2.length==16){
			int add[] = new int[addr1.length];
			int k=0;
			for(int j=0;j<addr1.length;j+=4){
			int temp1[] = {addr1[j],addr1[j+1],addr1[j+2],addr1[j+3]};
			int temp2[] = {addr2[j],addr2[j+1],addr2[j+2],addr2[j+3]};
			long laddr1 = 0;	
			for (int i=0; i < 4; i++) {
				laddr1 = laddr1 | ((long)temp1[i] << (8*(3-i)));		 	
			}
			long laddr2 = 0;	
			for (int i=0; i < 4; i++) {
				laddr2 = laddr2 | ((long)temp2[i] << (8*(3-i)));		 	
			}
			long lNet = laddr1 & laddr2;
			for (int i=0; i<4; i++) {
				add[k++] = (int)((lNet >> (8*(3-i))) & 0xFF);
			}
		}
			String network="";
			for(int i=0;i<add.length;i+=2){
			String temp1=Integer.toHexString(add[i]);
				for(int j=temp1.length();j<2;j++){
					temp1="0"+temp1;
				}
			String temp2=Integer.toHexString(add[i+1]);
				for(int j=temp2.length();j<2;j++){
					temp2="0"+temp2;
				}
			network=network+temp1+temp2+":";
			}
			network=network.substring(0,network.length()-1);
			try{
				network=InetAddress.getByName(network).getHostAddress();
			}catch(UnknownHostException ue){}
			return network;
		}
		else
			return null;
	}

	private static int[] getIPV6AddrArray(String address){
		try{
			// getByName also accepts host names, which may trigger a name lookup. Input that does
			// not end up as eight colon-separated groups returns null.
			InetAddress inet=InetAddress.getByName(address);
			address=inet.getHostAddress();
		}catch(UnknownHostException e){}
		StringTokenizer st = new StringTokenizer(address,":");
		if (st.countTokens() != 8)
			return null;
		String str[] = new String[8];
		for(int i=0;i<8;i++){
			str[i]=st.nextToken();
		}
		int addr[] = new int[16];
		try{
			int k=0;
			for(int i=0;i<str.length;i++){
				// Each group is left-padded to four hex digits, then split into two bytes.
				for(int j=str[i].length();j<4;j++){
					str[i]="0"+str[i];
				}
				String s1=str[i].substring(0,2);
				String s2=str[i].substring(2);
				addr[k++]=Integer.parseInt(s1,16);
				addr[k++]=Integer.parseInt(s2,16);
			}
        }
		catch (NumberFormatException ne)
		{	
			return null;
		}
		for (int i=0; i<16; i++)
		{
			if (addr[i] < 0 || addr[i] > 255)
				return null;
		}
		return addr;
    }
    /**
     *<p>
     * Checks whether ipaddr lies in the given subnet
     *</p>
     *@param ipaddr, IP address
     
     *@param net, subnet-id
     
     *@param netmask, subnnet-mask
     
     * Returns false when ipaddr and subnet-id use different addressing schemas
     */
    
    public static boolean inNet(String ipaddr,String net,String netmask){
		// ipaddr and net must be non-null. Mixing IPv4 and IPv6 forms returns false.
		if(ipaddr.indexOf(":") != -1 && net.indexOf(":") != -1){//v6
			return inIPV6Net(ipaddr,net,netmask);
		}else if(ipaddr.indexOf(":") == -1 && net.indexOf(":") == -1){//v4
			long lAddr = getAddrLong (ipaddr);
		    return inNet(lAddr,net,netmask);
		}
		return false;
    }
    
	private static boolean inNet(long laddr,String net,String netmask){
		long allmask = getAddrLong ("255.255.255.255");
		long lNetmask = getAddrLong (netmask);
		long lNet = getAddrLong (net);
		// net is masked first, so any address inside the subnet may be passed as net.
		lNet = lNet & lNetmask;
		long nsize = ( lNetmask ^ allmask ); // nuber of subnet address
        
		// Address 0, which is also what an unparseable ipaddr becomes, is never inside.
		if (laddr == 0)
			return false; // invalid hostname

		if ( nsize == 0 ) // 255.255.255.255 is a one host
			return laddr == lNet;

		if ( laddr < lNet+nsize && laddr >= lNet ) {
		    return true;
	        }
 
		return false;
 
	}

	private static boolean inIPV6Net(String ipaddr,String network,String netmask){
		// The mask is applied only to ipaddr, so network must already be the masked network
		// address to match.
		String net = getIPV6NetAddr(ipaddr,netmask);
		try{
			network=InetAddress.getByName(network).getHostAddress();
		}catch(UnknownHostException ue){}
		if(net != null && net.equals(network))
			return true;
		return false;
	}
}
