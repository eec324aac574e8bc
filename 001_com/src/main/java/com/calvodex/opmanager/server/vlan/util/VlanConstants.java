/*
 * Holds shared VLAN constants: integer mode codes, SNMP OID strings for implementation subtrees
 * and table columns, string keys, and negative markers for unknown values. The class is abstract
 * and has only static final fields, so it is read through the class name and is not instantiated
 * directly.
 */
package com.calvodex.opmanager.server.vlan.util;

public abstract class VlanConstants
{
	public static final int VLAN_POLL_THREAD = 3;
	public static final int VLAN_DISCOVERY = 1;
	public static final int VLAN_REDISCOVERY = 2;

	/**
	 * Each OID is written with a leading dot; the first prefix lies under the standard mib-2
	 * subtree (.1.3.6.1.2.1) and the other three under the enterprises subtree (.1.3.6.1.4.1).
	 */
	public static final String DEFAULT_VLAN_IMPL_MIB = ".1.3.6.1.2.1.17";
	public static final String NORTEL_VLAN_IMPL_MIB = ".1.3.6.1.4.1.2272.1.3";
	public static final String EXTREME_VLAN_IMPL_MIB = ".1.3.6.1.4.1.1916.1";
	public static final String HP3COM_VLAN_IMPL_MIB = ".1.3.6.1.4.1.43.45.1.2";

	// MIB-II implementation
	public static final String QBRIDGE_PORT_VLANINDEX = ".1.3.6.1.2.1.17.7.1.4.5.1.1";
	public static final String BRIDGE_PORT_IFINDEX = ".1.3.6.1.2.1.17.1.4.1.2";
	public static final String QBRIDGE_VLANINDEX_NAME = ".1.3.6.1.2.1.17.7.1.4.3.1.1";
	public static final String QBRIDGE_VLANINDEX_STATUS = ".1.3.6.1.2.1.17.7.1.4.3.1.5";

	// DellForce10
	public static final String FORCE10_VLANINDEX_PORT = ".1.3.6.1.2.1.17.7.1.4.3.1.2";

	// HP 3COM implementation
	public static final String HP3COM_VLANINDEX_NAME = ".1.3.6.1.4.1.43.45.1.2.23.1.2.1.1.1.2";
	public static final String HP3COM_VLANINDEX_PORT = ".1.3.6.1.4.1.43.45.1.2.23.1.2.1.1.1.3";

	// Cisco implementation
	public static final String CISCO_VLANINDEX_NAME = ".1.3.6.1.4.1.9.9.46.1.3.1.1.4";
	public static final String CISCO_VLANINDEX_IFINDEX = ".1.3.6.1.4.1.9.9.46.1.3.1.1.18";
	public static final String CISCO_IFINDEX_VLANINDEX = ".1.3.6.1.4.1.9.9.68.1.2.2.1.2";
	public static final String CISCO_VLANINDEX_STATUS = ".1.3.6.1.4.1.9.9.68.1.1.7.1.3";

	public static final String VLANINFO = "VlanInfo";
	public static final String VLANINFOMAPPINGDETAILS = "VlanInfoMappingDetails";
	/**
	 * The three unknown markers (-1, -3, -5) are distinct negatives, and they lie in the range
	 * that Integer.valueOf and Long.valueOf cache, so autoboxing the same number again gives back
	 * the same object.
	 */
	public static final Integer UNKNOWN_PORT = -1;
	public static final Long UNKNOWN_PARENTMO = -3L;
	public static final Integer UNKNOWN_VLANSTATUS = -5;
	
	public static final String VLAN_BANDWIDTH = "VLANBandWidth";
	public static final String VLAN_UTILIZATION = "VLANUtilization";
	
	public static final String PROTOCOL = "VLAN";
	
}
