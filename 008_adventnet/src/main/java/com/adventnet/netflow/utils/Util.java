package com.adventnet.netflow.utils;

import com.adventnet.netflow.flow.struct.Address;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Byte and address helpers for decoding export packets. All multi-byte values are in network
 * (big-endian) order.
 */
public class Util
{
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * Reads len bytes from off as an unsigned big-endian number, e.g. {0x01, 0x00} gives 256.
	 */
	public static long to_number(byte[] buf, int off, int len)
	{
		long val = 0;
		for (int i = 0; i < len; i++)
		{
			val = (val << 8) | (buf[off + i] & 0xFF);
		}
		return val;
	}

	/**
	 * The low len bytes of val in big-endian order, e.g. (0x0A000001, 4) gives {10, 0, 0, 1}.
	 */
	public static byte[] toBytes(long val, int len)
	{
		byte[] b = new byte[len];
		for (int i = len - 1; i >= 0; i--)
		{
			b[i] = (byte) (val & 0xFF);
			val >>>= 8;
		}
		return b;
	}

	/**
	 * Dotted form of an IPv4 address held in the low 32 bits, e.g. 167772161 gives "10.0.0.1".
	 */
	public static String str_addr(long addr)
	{
		return ((addr >> 24) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + (addr & 0xFF);
	}

	/**
	 * Dotted form of address bytes, one decimal number per byte.
	 */
	public static String byteArrayToIP(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
		{
			if (i > 0)
			{
				sb.append('.');
			}
			sb.append(b[i] & 0xFF);
		}
		return sb.toString();
	}

	/**
	 * IPv6 text form: 16-bit groups in lower-case hex, joined by ':', without zero compression,
	 * e.g. "2001:db8:0:0:0:0:0:1". An odd last byte forms a group of its own.
	 */
	public static String byteArrayToHexa(byte[] b)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i += 2)
		{
			if (i > 0)
			{
				sb.append(':');
			}
			int group = (i + 1 < b.length) ? ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF) : (b[i] & 0xFF);
			sb.append(Integer.toHexString(group));
		}
		return sb.toString();
	}

	/**
	 * Two upper-case hex digits per byte with no prefix or separator, e.g. {10, 0, 0, 1} gives
	 * "0A000001".
	 */
	public static String toHexString(byte[] b)
	{
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++)
		{
			sb.append(HEX[(b[i] >> 4) & 0xF]).append(HEX[b[i] & 0xF]);
		}
		return sb.toString();
	}

	/**
	 * Reads the bytes as consecutive 4-byte big-endian ints; a short tail is left out.
	 */
	public static int[] bytesToIntArray(byte[] b)
	{
		int[] val = new int[b.length / 4];
		for (int i = 0; i < val.length; i++)
		{
			val[i] = (int) to_number(b, i * 4, 4);
		}
		return val;
	}

	/**
	 * A copy of len bytes starting at off.
	 */
	public static byte[] splitBytes(byte[] buf, int off, int len)
	{
		byte[] b = new byte[len];
		System.arraycopy(buf, off, b, 0, len);
		return b;
	}

	/**
	 * The address held in len bytes at off: IPv4 for 4 bytes, IPv6 otherwise.
	 */
	public static Address toAddressFromBytes(byte[] buf, int off, int len)
	{
		return new Address(splitBytes(buf, off, len), len);
	}

	/**
	 * A string field of a record, one character per byte. Padding is kept; callers trim.
	 */
	public static String toStringFromBytes(byte[] buf, int off, int len)
	{
		return new String(buf, off, len, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The decimal number of an address given in text form, e.g. "10.0.0.1" gives "167772161". It
	 * names per-router files and turns stored addresses into numbers. Text that is not an address
	 * gives "0".
	 */
	public static String to_string(String ip)
	{
		if (ip == null)
		{
			return "0";
		}
		ip = ip.trim();
		String[] parts = ip.split("\\.");
		if (parts.length == 4 && ip.indexOf(':') == -1)
		{
			try
			{
				long val = 0;
				for (int i = 0; i < 4; i++)
				{
					int octet = Integer.parseInt(parts[i]);
					if (octet < 0 || octet > 255)
					{
						return "0";
					}
					val = (val << 8) | octet;
				}
				return String.valueOf(val);
			}
			catch (NumberFormatException e)
			{
				return "0";
			}
		}
		if (ip.indexOf(':') != -1)
		{
			try
			{
				// a literal IPv6 address is parsed, never looked up
				return new BigInteger(1, InetAddress.getByName(ip).getAddress()).toString();
			}
			catch (Exception e)
			{
				return "0";
			}
		}
		return "0";
	}

	/**
	 * Reads the HTTP URI statistics of a record: each entry is a URI ended by a zero byte and
	 * followed by its 2-byte hit count. Returns "uri(count)" entries joined by delim (a space when
	 * null), or null for no data.
	 */
	public static String parseHttpURIStats(String stats, String delim)
	{
		if (stats == null || stats.length() == 0)
		{
			return null;
		}
		if (delim == null)
		{
			delim = " ";
		}
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int len = stats.length();
		while (pos < len)
		{
			int end = stats.indexOf('\0', pos);
			if (end == -1)
			{
				end = len;
			}
			String uri = stats.substring(pos, end);
			pos = end + 1;
			if (uri.length() == 0)
			{
				continue;
			}
			if (sb.length() > 0)
			{
				sb.append(delim);
			}
			sb.append(uri);
			if (pos + 2 <= len)
			{
				int count = ((stats.charAt(pos) & 0xFF) << 8) | (stats.charAt(pos + 1) & 0xFF);
				sb.append('(').append(count).append(')');
				pos += 2;
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
