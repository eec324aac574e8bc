/*
 * Integer and string codes that describe alert rules: the element a rule watches, how it compares
 * traffic, and its severity, actions and units. Each group sits in its own range of tens, but a
 * code is unique only within its group. The rule and link-down status pairs both use 0 and 1, and
 * the address kinds 82 to 84 fall inside the action range, so a value is read by the field that
 * holds it.
 */
package com.adventnet.netflow.alerting;

public interface AlertConstants
{
	/**
	 * Rule status runs from 0 to 2; the link-down pair that follows reuses 0 and 1.
	 */
	public static final int ALERT_ENABLED  = 0;
	public static final int ALERT_DISABLED = 1;
	public static final int ALERT_DELETED = 2;
	public static final int LD_ALERT_ENABLED  = 0;
	public static final int LD_ALERT_DISABLED = 1;

// Element Types
	public static final int INTERFACES = 10;
	public static final int IP_GROUPS = 11;
	public static final int BUSS = 12;
	public static final int ACCESSPOINTS = 13;
	public static final int SSID_GROUPS = 14;
	public static final int ACCESSPOINT_GROUPS = 15;
	public static final int NETFLOW_DEVCE = 16;
	public static final int NETFLOW_CONTROLLER = 17;
	public static final int CLOUDFLOW_REGION = 18;
 public static final int CLOUDFLOW_INTERFACE=19;

//Operators
	public static final int EQUALS = 20;
	public static final int NOT_EQUALS = 21;

// Capacity reach Type
	public static final int TRAFFIC_UTILIZATION =30;
	public static final int TRAFFIC_SPEED =31;
	public static final int TRAFFIC_VOLUME =32;
	public static final int TRAFFIC_PACKET =33;

//Traffic type
	public static final int IN_TRAFFIC =40;
	public static final int OUT_TRAFFIC =41;
	public static final int IN_OUT_TRAFFIC =42;

	/**
	 * MATCH_ANY is 50 and MATCH_ALL is 51, declared in the opposite order.
	 */
	public static final int MATCH_ALL = 51;
	public static final int MATCH_ANY = 50;

//Severity Impacted
	public static final int CLEAR_ALERT = 60;
	public static final int ATTENTION_ALERT = 61;
	public static final int TROUBLE_ALERT = 62;
	public static final int CRITICAL_ALERT = 63;

//Conditions
	public static final int EXCEEDS = 70;
	public static final int DECEEDS = 71;

//Alert Actions
	public static final int EMAIL_ACTION = 80;
	public static final int SNMP_TRAP_ACTION = 81;
	public static final int SMS_ACTION = 85;
	public static final int LOG_TICKET_ACTION = 86;

	public static final String key      ="KEY_PLACEHOLDER";

	public static final int IP_ADDRESS = 82;
	public static final int IP_RANGE   = 83;
	public static final int IP_NETWORK = 84;

//Volume Units
	public static final int UNIT_VOLUME_BYTES = 90;
	public static final int UNIT_VOLUME_KILOBYTES = 91;
	public static final int UNIT_VOLUME_MEGABYTES = 92;
	public static final int UNIT_VOLUME_GIGABYTES = 93;
	public static final int UNIT_VOLUME_TERRABYTES = 94;
	public static final int UNIT_PACKETS = 95;

//Time Unit
	public static final int TIME_UNIT_ONCE = 101;
	public static final int TIME_UNIT_MINUTE = 102;
	public static final int TIME_UNIT_HOUR = 103;
	public static final int TIME_UNIT_DAY = 104;
	public static final int TIME_UNIT_MONTH = 105;

//Alert Type
	public static final String REALTIME_ALERT = "Realtime Alert";
	public static final String AGGREGATED_ALERT = "Aggregated Alert";
	public static final String LINKDOWN_ALERT = "Link Down Alert";
	public static final String SPEED_CHANGE_ALERT = "Speed Change Alert";

}
