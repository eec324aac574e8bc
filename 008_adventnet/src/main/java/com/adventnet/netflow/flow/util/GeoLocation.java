package com.adventnet.netflow.flow.util;

/**
 * The country an IPv4 address belongs to, as found in the country range table: the address, the
 * country name and code, and the range (ip_from..ip_to) that matched. Addresses with no match get
 * the name "Unknown" and a 0..0 range.
 */
public class GeoLocation
{
	private final String ipAddress;
	private final long ipAddr;
	private final String locationName;
	private final String countryCode;
	private final long startIP;
	private final long endIP;

	public GeoLocation(String ipAddress, long ipAddr, String locationName, String countryCode, long startIP, long endIP)
	{
		this.ipAddress = ipAddress;
		this.ipAddr = ipAddr;
		this.locationName = locationName;
		this.countryCode = countryCode;
		this.startIP = startIP;
		this.endIP = endIP;
	}

	/**
	 * The country name, or "Unknown".
	 */
	public String getLocationName()
	{
		return locationName;
	}
}
