package com.adventnet.netflow.beans;

public class NetFlowConstants
{


	// Cleanup related contants
	static final long CLEANUP_10MIN = 3 * 60 * 60 * 1000;
	static final long CLEANUP_HOURLY = 3 * 24 * 60 * 60 * 1000L;
	static final long CLEANUP_6HOUR = 21 * 24 * 60 * 60 * 1000L;
	/**
	 * 90 days is 7,776,000,000 ms, which is beyond the int range, so the L suffix is needed.
	 * Without it the int product would wrap before being widened. The 3-hour value above
	 * (10,800,000 ms) fits in an int.
	 */
	static final long CLEANUP_24HOUR = 90 * 24 * 60 * 60 * 1000L;
	static final long CLEANUP_WEEKLY = 1;


	// Crunching related constants
	static final int CRUCHING_SCALE = 10;


	/**
	 * Traffic type constants. This are used to differentiate the traffic type
	 * from the default type, by specify suppression types and filter types.
	 */

	// Suppression types
	public static final int ESP_FILTER = 1;
	public static final int OUTPUT_INTERFACE_SUPRESSION = 2;
	public static final int INPUT_INTERFACE_SUPRESSION = 3;

	// Filter types
	public static final int ACCESSCONTROLL_FILTER = 4;
	public static final int GRE_FILTER = 5;


	/**
	 * Constants to differentiate between devices, interfaces and groups.
	 */

	public static final int DEVICE = 0;
	public static final int INTERFACE = 1;
    public static final int INTERFACEGROUP = 2;
    public static final int IPGROUP = 3;
	
	// constants to choose between ip addresses and dns names
	public static final String GET_IPADDRESS = "ipaddress";
	public static final String GET_IPNAMES = "dnsname";
	
}
