package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.nba.data.IpList;

import java.math.BigInteger;

/**
 * Stringizer for IP List.
 */
public class IpListStringizer implements Formatizer {

	/**
	 * From String to Long Value
	 * 
	 * @param value
	 * @return Long
	 */
	public Long toLong(String value) {
		return null;
	}

	/**
	 * From String to BigInteger Value
	 * 
	 * @param value
	 * @return BigInteger
	 */
	public BigInteger toBigInteger(String value) {
		return null;
	}

	/**
	 * From IP List to String Value
	 * 
	 * @param iplist
	 * @return String
	 */
	public String toString(Object iplist) {
		if (iplist == null) {
			return null;
		}

		try {
			IpList values = (IpList) iplist;
			// The prefix count comes from size() and covers both lists. Two IPv4 addresses and one
			// IPv6 address give "3: [a, b, c]".
			int size = values.size();

			StringBuffer content = new StringBuffer();
			content.append(size + ": [");
			Object[] ipv4list = values.getIpv4List();
			if (ipv4list != null) {
				for (int i = 0; i < ipv4list.length; i++) {
					// IPv4 entries are stored as Longs and printed through NbaUtil.toAddr.
					Long ip = (Long) ipv4list[i];
					content.append(NbaUtil.toAddr(ip.longValue()));

					if (i != ipv4list.length - 1) {
						content.append(", ");
					}
				}
			}

			Object[] ipv6list = values.getIpv6List();
			if (ipv6list != null) {
				// A comma joins the IPv6 group to the IPv4 group only when an IPv4 list exists.
				if (ipv4list != null) {
					content.append(", ");
				}
				for (int i = 0; i < ipv6list.length; i++) {
					Ipv6 ipv6 = (Ipv6) ipv6list[i];
					content.append(ipv6.getValue());

					if (i != ipv6list.length - 1) {
						content.append(", ");
					}
				}
			}

			content.append("]");
			return content.toString();
		} catch (Exception ex) {
			// A non-IpList argument or bad element type is caught and gives null.
			return null;
		}

	}
}
