/*
 * Converts IPv4 dotted-quad strings to and from unsigned 32-bit values held in a long, and uses
 * that form to derive network addresses, host ranges, address lists and membership tests for a
 * network and mask. IPv6 takes a separate path: addresses are normalised through InetAddress,
 * split into 16 bytes or 32 hex digits, and masked either byte by byte or as BigInteger values.
 * getAddrLong, getAddrArray and convertAddr are the base the other IPv4 methods build on. An
 * unparsable IPv4 address becomes 0, which several methods treat as invalid.
 */
package com.adventnet.netflow.flow.util;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;

public class IPRangeServer{
	/**
	 * Equals 2^128 - 1, the 128-bit all-ones value getMaskIpv6 uses to cut a shifted value back to
	 * 128 bits.
	 */
	public static final BigInteger MAXIPV6=new BigInteger("340282366920938463463374607431768211455");
	public static String[] getMinMaxForEntireNetwork(String net, String netmask){
		String[] v = new String[2];
		long allmask = getAddrLong("255.255.255.255");
		long lNetmask = getAddrLong(netmask);
		if (lNetmask == allmask){
			v[0] = net;
			v[1] = net;
			return v;
		}

		long lNet = getAddrLong(net);
		long nsize = allmask^lNetmask;

		if (lNetmask == 0 || lNet == 0 || lNetmask > allmask || nsize > allmask){
			return null;
		}else if(nsize == 2){
			String startip = convertAddr(lNet+1);
			v[0]=startip;
			v[1]=startip;
			return v;
		}else if ((lNet+nsize-1) > allmask){
			return null;
		}else{
			v[0] = convertAddr(lNet+1);
			v[1] = convertAddr(lNet+nsize-1);
			return v;
		}
	}


	/**
	 * An unparsable address or mask becomes 0, so the result is then 0.0.0.0.
	 */
	public static String getNetwork(String netmask, String ips){
		long addr = getAddrLong(ips);
		long netMask = getAddrLong(netmask);
		long net=addr & netMask;
		return convertAddr(net);
	} 
	/**
	 * Needs at least one entry, since ipVec[0] is read first; each address is masked and its
	 * network compared with that of the first, and one mismatch returns false.
	 */
	public static boolean checkAllIPInNet(String[] ipVec, String netMask){
		String net=getNetwork(netMask, ipVec[0]);
		for(int i=0; i < ipVec.length;i++)
		{
			String netWork=getNetwork(netMask, ipVec[i]);
			if(netWork !=null && ! (netWork.equalsIgnoreCase(net)))
			{
				return false;
			}
		}
		return true;
	}


	public static String[] getMinMaxForSetOfNodes(String net, String netMask, String stIP, String endIP){
		// does not check whether both addresses lie in the same subnet
		String[] minMax={stIP, endIP};
		return minMax;
	}
	/**
	 * The list must hold at least one element, since firstElement is read first. Addresses compare
	 * as unsigned 32-bit values and a tie keeps the earlier one; an unparsable entry counts as 0,
	 * so it wins a min search.
	 */
	public static String getMinMaxAddr(Vector list,boolean max){
		String retval = (String) list.firstElement();
		long smallval = getAddrLong(retval);
		for(int i = 1;i<list.size();i++){
			String nextaddr = (String) list.elementAt(i);
			long nextval = getAddrLong(nextaddr);
			if(!max){
				if(nextval < smallval){
					retval = nextaddr;
					smallval = nextval;
				}
			}else{
				if(nextval > smallval){
					retval = nextaddr;
					smallval = nextval;
				}
			}
		}
		return retval;
	}

	/**
	 * Lists every host between the same ends as getMinMaxForEntireNetwork; a /24 yields 254
	 * strings, .1 to .254, and a short mask yields millions.
	 */
	public static String[] getIPList(String net, String netmask){
		String[] v=null;
		long allmask = getAddrLong("255.255.255.255");
		long lNetmask = getAddrLong(netmask);
		if (lNetmask == allmask){
			v = new String[1];
			v[0] = net;
			return v;
		}

		long lNet = getAddrLong(net);
		long nsize = allmask^lNetmask;

		if (lNetmask == 0 || lNet == 0 || lNetmask > allmask || nsize > allmask){
			return null;
		}else if(nsize == 2){
			v=new String[1];
			v[0] = convertAddr(lNet+1);
			return v;
		}else if ((lNet+nsize-1) > allmask){
			return null;
		}else{
			v= new String[(int)nsize-1];
			for(int i=0;i<(nsize-1);i++){
				v[i] = convertAddr(lNet+1+i);
			}
			return v;
		}
	}
	/**
	 * Walks upward from startIp and stops at endIp or at the first address outside the network, so
	 * nothing after that address is listed; an unparsable startIp becomes 0, which inNet rejects,
	 * giving an empty array.
	 */
	public static String[] getRange(String net, String netmask,String startIp,String endIp){
		long startLong=getAddrLong(startIp);
		long endLong=getAddrLong(endIp);

		Vector result=new Vector();  
		int diff=(int)(endLong-startLong+1);
		for(long i=startLong;i<=endLong&&inNet(i,net,netmask);i++){
			result.addElement(convertAddr(i));
		}
		String[] array=new String[result.size()];
		for(int i=0;i<array.length;i++){
			array[i]=(String)result.elementAt(i);					
		}
		return array;
	}
	public static long getAddrLong(String address){
		int[] addr = getAddrArray(address);
		if(addr == null){
			return 0;
		}
		long laddr = 0;
		for(int i=0; i<4;i++){
			laddr|=(((long)addr[i])<<(8*(3-i)));
		}
		return laddr;
	}

	/**
	 * Inverse of getAddrLong: the top octet comes from a shift of 24, so 0xC0A8010A prints as
	 * 192.168.1.10.
	 */
	public static String convertAddr(long address){
		int[] addr = new int[4];
		for(int i=0;i<4;i++){
			addr[i]=(int)((address>>(8*(3-i))) & 0xFF); // masking with 0xFF keeps only the low 8 bits of each octet
		}
		return new String(addr[0]+"."+addr[1]+"."+addr[2]+"."+addr[3]);
	}

	/* Returns the octets of the address (each 0 to 255), or null if it is not valid */
	public static int[] getAddrArray(String address){
		if(address == null){return null;}
		// Any colon sends the string to the IPv6 parser, which returns 16 bytes rather than 4.
		if(address.indexOf(":") != -1){
			return getIPV6AddrArray(address);
		}
		// StringTokenizer drops empty tokens, so 1..2.3 has three tokens and is rejected.
		StringTokenizer st = new StringTokenizer(address,".");
		if(st.countTokens() != 4){
			return null;
		}
		int[] addr = new int[4];
		try{
			for(int i=0; i<4;i++){
				addr[i] = Integer.parseInt(st.nextToken());
			}
		}catch(NumberFormatException ne){
			return null;
		}
		for(int i=0; i<4;i++){
			if(addr[i] < 0 || addr[i] > 255){
				return null;
			}
		}
		return addr;
	}

	/**
	 * Masks the 16 bytes in four 32-bit chunks, rebuilds eight four-digit hex groups, and passes
	 * the text through InetAddress so it prints in the same form as a normalised network string;
	 * if that parse fails, the padded form is returned.
	 */
	private static String getIPV6NetAddr(String ipaddr, String netmask){
		int[] addr1 = getIPV6AddrArray(ipaddr);
		int[] addr2 = getIPV6AddrArray(netmask);
		if(addr1 == null || addr2 == null){
			return null;
		}
		if(addr1.length != 16 || addr2.length != 16){
			return null;
		}
		int[] addr = new int[addr1.length];
		int k = 0;
		for(int j = 0;j<addr1.length;j+=4){
			int[] temp1 = {addr1[j],addr1[j+1],addr1[j+2],addr1[j+3]};
			int[] temp2 = {addr2[j],addr2[j+1],addr2[j+2],addr2[j+3]};
			long laddr1 = 0;
			for(int i=0; i<4;i++){
				laddr1|=(((long)temp1[i])<<(8*(3-i)));
			}
			long laddr2 = 0;
			for(int i=0; i<4;i++){
				laddr2|=(((long)temp2[i])<<(8*(3-i)));
			}
			long lNet = laddr1 & laddr2;
			for(int i=0;i<4;i++){
				addr[k++]=(int)((lNet >> (8*(3-i)))&0xFF); // masking with 0xFF keeps only the low 8 bits of each byte
			}
		}
		String network = "";
		for(int i=0; i < addr.length;i+=2){
			String temp1 = Integer.toHexString(addr[i]);
			for(int j = temp1.length(); j < 2 ; j++){
				temp1 = "0"+temp1;
			}
			String temp2 = Integer.toHexString(addr[i+1]);
			for(int j = temp2.length(); j < 2 ; j++){
				temp2 = "0"+temp2;
			}
			network += (temp1+temp2+":");
		}
		network = network.substring(0,network.length()-1);
		try{
			InetAddress inet = InetAddress.getByName(network);
			network = inet.getHostAddress();
		}catch(UnknownHostException ue){
		}
		return network;
	}

	private static int[] getIPV6AddrArray(String address){
		try{
			// getByName parses a literal without a lookup, and getHostAddress prints all eight
			// groups, which expands a :: form; on failure the raw text is kept, and a compressed
			// form then fails the count of eight.
			InetAddress inet = InetAddress.getByName(address);
			address = inet.getHostAddress();
		}catch(UnknownHostException ue){
		}
		StringTokenizer st = new StringTokenizer(address,":");
		if(st.countTokens() != 8){
			return null;
		}
		String[] str = new String[8];
		for(int i=0;i<8;i++){
			str[i] = st.nextToken();
		}
		int[] addr = new int[16];
		int k = 0;
		for(int i = 0; i < str.length; i++){
			// Each group is left-padded to four digits and split into two bytes, e.g. 1 becomes
			// 0001, giving bytes 0 and 1.
			for(int j = str[i].length(); j < 4 ; j++){
				str[i] = "0"+str[i];
			}
			String s1 = str[i].substring(0,2);
			String s2 = str[i].substring(2);
			try{
				addr[k++] = Integer.parseInt(s1,16);
				addr[k++] = Integer.parseInt(s2,16);
			}catch(NumberFormatException ne){
				return null;
			}
		}
		for(int i = 0; i < 16; i++){
			if(addr[i] < 0 || addr[i] > 255){
				return null;
			}
		}
		return addr;
	}

	/**
	 * Mixed families, one address with a colon and one without, always give false.
	 */
	public static boolean inNet(String ipaddr, String net, String netmask){
		if(ipaddr.indexOf(":") != -1 && net.indexOf(":") != -1){
			return inIPV6Net(ipaddr, net, netmask);
		}
		if(ipaddr.indexOf(":") == -1 && net.indexOf(":") == -1){
			long laddr=getAddrLong(ipaddr);
			return inNet(laddr,net,netmask);    
		}
		return false;
	}
	private static boolean inNet(long laddr,String net, String netmask){
		long allmask = getAddrLong("255.255.255.255");
		long lNetmask = getAddrLong(netmask);
		long lNet = getAddrLong(net);
		lNet = lNet & lNetmask;
		long nsize = allmask^lNetmask;


		if(laddr==0){
			return false;
		}else if((laddr < (lNet+nsize) || laddr == lNet) && laddr >= lNet){
			return true;
		}else {
			return false;
		}

	}	
	/**
	 * netmask must be a full IPv6 mask address, not a prefix length; the masked ipaddr must equal
	 * network once both are printed through InetAddress.
	 */
	private static boolean inIPV6Net(String ipaddr, String network, String netmask){
		String net = getIPV6NetAddr(ipaddr,netmask);
		try{
			InetAddress inet = InetAddress.getByName(network);
			network = inet.getHostAddress();
		}catch(UnknownHostException ue){
		}
		if(net != null && net.equals(network)){
			return true;	
		}

		return false;

	}
	/**
	 * Works on the 32-digit hex strings from ipToHex: the mask's complement is the host range, min
	 * is the network AND mask, and max is min plus the range. For 2001:db8::1 with mask
	 * ffff:ffff:ffff:ffff:: the max is 2001:0db8:0000:0000:ffff:ffff:ffff:ffff.
	 */
	public static String[] getMinMaxIPV6(String network, String netmask){
		String[] toRet=new String[2];
		String networkHex=ipToHex(network);
		String netMaskHex=ipToHex(netmask);
		BigInteger fullMaskDec=new BigInteger("ffffffffffffffffffffffffffffffff",16);
		BigInteger netMaskdeci=new BigInteger(netMaskHex,16);
		BigInteger netRange=fullMaskDec.xor(netMaskdeci);
		BigInteger networkDeci=new BigInteger(networkHex,16);
		BigInteger minValDeci=networkDeci.and(netMaskdeci);
		BigInteger maxValDeci=minValDeci.add(netRange);
		toRet[0]=hexToIPV6Adress(minValDeci.toString(16));
		toRet[1]=hexToIPV6Adress(maxValDeci.toString(16));
		return toRet;
	}
	/**
	 * Returns the zeros that pad a group of the given length to four digits; ipToHex calls it with
	 * 0 to get a whole zero group.
	 */
	public static String getIPV6String(int length){
		String toRet="";
		switch(length){
		case 1:
			toRet="000";
			break;
		case 2:
			toRet="00";
			break;
		case 3:
			toRet="0";
			break;
		case 4:
			break;
		default : // any other length gives a full block of zeros
			toRet="0000";
			break;

		}
		return toRet;
	}
	/**
	 * Splits the hex string from the right into four-digit groups, keeps a shorter leading group
	 * unpadded, and prefixes missing groups as 0. The value 1 arrives as 1 and returns as
	 * 0:0:0:0:0:0:0:1.
	 */
	public static String hexToIPV6Adress(String split){
		int spleng=split.length();
		String dispVal="";
		int quotient=spleng/4;
		for(int i=0;i<quotient;i++){
			dispVal=":"+split.substring(spleng-4-(i*4),spleng-(i*4))+dispVal;
		}
		int reminder=spleng%4;
		if(reminder != 0){
			dispVal=":"+split.substring(0,reminder)+dispVal;
			quotient=quotient+1;
		}

		if(quotient == 8){
			return dispVal.substring(1,dispVal.length());
		}else{
			while(quotient < 7){
				dispVal=":0"+dispVal;
				quotient++;
			}
			dispVal="0"+dispVal;
			return dispVal;
		}
	}
	/**
	 * Expands an address to 32 hex digits. The empty middle token left by :: becomes (9 minus the
	 * token count) zero groups; 2001:db8::1 splits into four tokens, gains five zero groups, and
	 * yields 20010db8, then 20 zeros, then 0001. An empty first or last token becomes one zero
	 * group.
	 */
	public static String ipToHex(String ip){
		String[] val= ip.split("\\:",-1); // here passing negative value to make sure that the trailer zero's are accounted in splitting.
		int count=0;
		String toRet="";
		do{
			if(val[count].length() == 0 && count != 0 && count != (val.length-1)){
				int toappend=0;
				while((val.length+toappend) <= 8){ // 8 is the total values of blocks in ipv6 address
					toRet=toRet+getIPV6String(0);							
					toappend++;
				}
			}else{
				toRet=toRet+getIPV6String(val[count].length());
				toRet=toRet+val[count];
			}
			count=count+1;
		}while(count < val.length);
		return toRet;
	}
	/**
	 * Builds a mask from a prefix length: the all-ones value is shifted left by 128-mask and cut
	 * back to 128 bits, so 64 gives ffff:ffff:ffff:ffff:0000:0000:0000:0000 and 0 gives
	 * 0:0:0:0:0:0:0:0.
	 */
	public static String getMaskIpv6(int mask)
	{
		BigInteger bi=MAXIPV6.shiftLeft(128-mask).and(MAXIPV6);
		return hexToIPV6Adress(bi.toString(16));
	}
}
