/*
 * Static helpers for IPv4 addresses held as unsigned 32-bit values in a long, plus IPv6 bounds as
 * BigInteger. Network and broadcast addresses come from bit masking. A table of the 32 contiguous
 * netmasks, /1 through /32, is built once from the static initializer and answers isContigMask.
 */
package com.adventnet.netflow.ipgrp;

import java.math.BigInteger;
import java.util.HashMap;

public final class IpUtil 
{
	
	public static final long MIN = 0;
	/**
	 * Largest unsigned 32-bit value, 2^32-1; IPv4 addresses here are longs in 0..MAX.
	 */
	public static final long MAX = 4294967295L;

	/**
	 * Lowest and highest IPv6 address as unsigned 128-bit values; the highest has all bits set.
	 */
	public static final BigInteger MINIPV6 = BigInteger.ZERO;
	public static final BigInteger MAXIPV6 = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);
	
	/**
	 * Maps each contiguous mask value to its dotted text; filled once by popContigMask.
	 */
	private static HashMap maskMap = null;
	
	static {
		popContigMask();
	}
	
	public static boolean isInBounds(long ip)
	{
		return !((ip<MIN) || (ip>MAX));
	}
	
	/**
	 * A null address is out of bounds.
	 */
	public static boolean isInIpv6Bounds(BigInteger ip)
	{
		return ip != null && ip.compareTo(MINIPV6) >= 0 && ip.compareTo(MAXIPV6) <= 0;
	}
	
	public static long getNetwork(long nip,long mip)
	{
		return (nip&mip);
	}
	
	/**
	 * Network address plus the host part, MAX XOR the mask. With mask MAX^255 the host part is
	 * 255, so network n gives n+255.
	 */
	public static long getBroadcast(long nip,long mip)
	{
		return ((nip&mip)+(MAX^getContigMask(mip)));
	}
	
	/**
	 * Returns its argument unchanged, so the mask is used as passed.
	 */
	public static long getContigMask(long ip)
	{
		return ip;
	}
	
	/**
	 * Calling popContigMask again is harmless: it returns at once once the table exists.
	 */
	public static boolean isContigMask(long ip)
	{
		popContigMask();
		return maskMap.containsKey(new Long(ip));
	}
	
	private static void popContigMask()
	{
		if(maskMap!=null) {
			return;
		}
		maskMap = new HashMap();
		maskMap.put(new Long(MAX),"255.255.255.255");
		// Each key clears the lowest k bits of MAX, where the XOR operand is 2^k-1; here k is 1.
		maskMap.put(new Long(MAX^1),"255.255.255.254");
		maskMap.put(new Long(MAX^3),"255.255.255.252");
		maskMap.put(new Long(MAX^7),"255.255.255.248");
		maskMap.put(new Long(MAX^15),"255.255.255.240");
		maskMap.put(new Long(MAX^31),"255.255.255.224");
		maskMap.put(new Long(MAX^63),"255.255.255.192");
		maskMap.put(new Long(MAX^127),"255.255.255.128");
		maskMap.put(new Long(MAX^255),"255.255.255.0");
		maskMap.put(new Long(MAX^511),"255.255.254.0");
		maskMap.put(new Long(MAX^1023),"255.255.252.0");
		maskMap.put(new Long(MAX^2047),"255.255.248.0");
		maskMap.put(new Long(MAX^4095),"255.255.240.0");
		maskMap.put(new Long(MAX^8191),"255.255.224.0");
		maskMap.put(new Long(MAX^16383),"255.255.192.0");
		maskMap.put(new Long(MAX^32767),"255.255.128.0");
		maskMap.put(new Long(MAX^65535),"255.255.0.0");
		maskMap.put(new Long(MAX^131071),"255.254.0.0");
		maskMap.put(new Long(MAX^262143),"255.252.0.0");
		maskMap.put(new Long(MAX^524287),"255.248.0.0");
		maskMap.put(new Long(MAX^1048575),"255.240.0.0");
		maskMap.put(new Long(MAX^2097151),"255.224.0.0");
		maskMap.put(new Long(MAX^4194303),"255.192.0.0");
		maskMap.put(new Long(MAX^8388607),"255.128.0.0");
		maskMap.put(new Long(MAX^16777215),"255.0.0.0");
		maskMap.put(new Long(MAX^33554431),"254.0.0.0");
		maskMap.put(new Long(MAX^67108863),"252.0.0.0");
		maskMap.put(new Long(MAX^134217727),"248.0.0.0");
		maskMap.put(new Long(MAX^268435455),"240.0.0.0");
		maskMap.put(new Long(MAX^536870911),"224.0.0.0");
		maskMap.put(new Long(MAX^1073741823),"192.0.0.0");
		maskMap.put(new Long(MAX^2147483647),"128.0.0.0");
	}
}
