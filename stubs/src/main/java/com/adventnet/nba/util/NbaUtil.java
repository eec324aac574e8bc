// Stand-in for the behaviour-analysis engine's NbaUtil: address arithmetic (IPv4 as unsigned longs,
// IPv6 as non-negative BigIntegers), address text conversion, byte packing and a plain text replace.
package com.adventnet.nba.util;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;

public class NbaUtil
{
	/** The IPv6 address :: */
	public static final BigInteger MINIPV6 = BigInteger.ZERO;

	/** The IPv6 address ffff:...:ffff */
	public static final BigInteger MAXIPV6 = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);

	private static final long MAXIPV4 = 0xFFFFFFFFL;

	private NbaUtil()
	{
	}

	/**
	 * Every occurrence of find in source is replaced. A null argument gives the source back.
	 */
	public static String findAndReplace(String source, String find, String replace)
	{
		if (source == null || find == null || find.length() == 0 || replace == null) {
			return source;
		}
		return source.replace(find, replace);
	}

	/**
	 * Joins byte arrays in list order.
	 */
	public static byte[] concatenate(ArrayList list)
	{
		int length = 0;
		for (int i = 0; i < list.size(); i++) {
			byte[] b = (byte[])list.get(i);
			length += (b == null) ? 0 : b.length;
		}
		byte[] all = new byte[length];
		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			byte[] b = (byte[])list.get(i);
			if (b != null) {
				System.arraycopy(b, 0, all, pos, b.length);
				pos += b.length;
			}
		}
		return all;
	}

	/**
	 * The low length bytes of value, big-endian.
	 */
	public static byte[] toBytes(long value, int length)
	{
		byte[] b = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			b[i] = (byte)value;
			value >>>= 8;
		}
		return b;
	}

	// ---- IPv4 ----

	public static String toAddr(long ip)
	{
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	public static String toAddr(Long ip)
	{
		return (ip == null) ? null : toAddr(ip.longValue());
	}

	/**
	 * Dotted IPv4 text to its unsigned value; plain decimal text is taken as the value itself.
	 * Anything else gives -1.
	 */
	public static long tolong(String value)
	{
		if (value == null) {
			return -1;
		}
		String s = value.trim();
		try {
			if (s.indexOf('.') == -1) {
				return Long.parseLong(s);
			}
			String[] parts = s.split("\\.");
			if (parts.length != 4) {
				return -1;
			}
			long ip = 0;
			for (int i = 0; i < 4; i++) {
				int octet = Integer.parseInt(parts[i]);
				if (octet < 0 || octet > 255) {
					return -1;
				}
				ip = (ip << 8) | octet;
			}
			return ip;
		}
		catch (NumberFormatException ex) {
			return -1;
		}
	}

	public static Inet4Address toInet4Address(long ip)
	{
		try {
			return (Inet4Address)InetAddress.getByAddress(toBytes(ip, 4));
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static Inet4Address toInet4Address(Long ip)
	{
		return (ip == null) ? null : toInet4Address(ip.longValue());
	}

	private static long maskOf(int bits)
	{
		bits = Math.max(0, Math.min(32, bits));
		return (bits == 0) ? 0 : (MAXIPV4 << (32 - bits)) & MAXIPV4;
	}

	public static long getNetIp(long ip, byte mask)
	{
		return ip & maskOf(mask & 0xFF);
	}

	/**
	 * mask is a dotted mask (255.255.255.0) as a long.
	 */
	public static long getNetIp(long ip, long mask)
	{
		return ip & mask & MAXIPV4;
	}

	public static long getBroadcastIp(long ip, long mask)
	{
		return (ip | (~mask & MAXIPV4)) & MAXIPV4;
	}

	public static long getBroadcastIp(Long ip, Byte mask)
	{
		return getBroadcastIp(ip.longValue(), maskOf(mask.byteValue() & 0xFF));
	}

	public static boolean isBroadcast(long ip, byte mask)
	{
		return ip == getBroadcastIp(ip, maskOf(mask & 0xFF));
	}

	public static boolean isNet(long ip, byte mask)
	{
		return ip == getNetIp(ip, mask);
	}

	// ---- IPv6 ----

	/**
	 * Address text (IPv6, or dotted IPv4) to its non-negative value; null when it is not an address
	 * literal.
	 */
	public static BigInteger getBigInt(String addr)
	{
		if (addr == null) {
			return null;
		}
		String s = addr.trim();
		if (s.length() == 0 || !s.matches("[0-9a-fA-F:.]+")) {
			return null;
		}
		try {
			if (s.indexOf(':') == -1) {
				long l = tolong(s);
				return (l < 0) ? null : BigInteger.valueOf(l);
			}
			return new BigInteger(1, InetAddress.getByName(s).getAddress());
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static BigInteger getBigIntPositive(byte[] b)
	{
		return (b == null) ? null : new BigInteger(1, b);
	}

	public static String getIpv6Addr(BigInteger value)
	{
		if (value == null) {
			return null;
		}
		byte[] raw = value.toByteArray();
		byte[] b = new byte[16];
		int n = Math.min(raw.length, 16);
		System.arraycopy(raw, raw.length - n, b, 16 - n, n);
		try {
			return InetAddress.getByAddress(b).getHostAddress();
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static boolean isInIpv6Bounds(BigInteger value)
	{
		return value != null && value.compareTo(MINIPV6) >= 0 && value.compareTo(MAXIPV6) <= 0;
	}

	private static BigInteger hostMask(int bits)
	{
		bits = Math.max(0, Math.min(128, bits));
		return BigInteger.ONE.shiftLeft(128 - bits).subtract(BigInteger.ONE);
	}

	public static BigInteger getNetIp(BigInteger ip, byte mask)
	{
		return ip.andNot(hostMask(mask & 0xFF));
	}

	public static BigInteger getBroadcast(BigInteger ip, Byte mask)
	{
		return ip.or(hostMask(mask.byteValue() & 0xFF));
	}

	public static boolean isBroadcast(BigInteger ip, byte mask)
	{
		return ip.equals(getBroadcast(ip, Byte.valueOf(mask)));
	}

	public static boolean isNet(BigInteger ip, byte mask)
	{
		return ip.equals(getNetIp(ip, mask));
	}
}
