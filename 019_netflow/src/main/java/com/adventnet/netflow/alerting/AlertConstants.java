/*
 * Collects the integer and string codes shared by the alerting classes, grouped by kind. As
 * interface fields they are implicitly public static final, so other classes use them by name.
 */
package com.adventnet.netflow.alerting;

public interface AlertConstants {

	//alert states
	public int ALERT_ENABLED = 0;
	public int ALERT_DISABLED = 1;
	public int ALERT_DELETED = 2;

	//alertLD states
	public int LD_ALERT_ENABLED = 0;
	public int LD_ALERT_DISABLED = 1;

	//alert entities
	public int INTERFACES = 10;
	public int IP_GROUPS = 11;
	public int BUSS  = 12;
	public int ACCESSPOINTS = 13;
	
	public int SSID_GROUPS = 14;
	public int ACCESSPOINT_GROUPS = 15;
	
	public int NETFLOW_DEVCE = 16;
	public int NETFLOW_CONTROLLER = 17;

	//equality operators
	public int EQUALS = 20;
	public int NOT_EQUALS = 21;

	//traffic
	public int TRAFFIC_UTILIZATION = 30;
	public int TRAFFIC_SPEED = 31;
	public int TRAFFIC_VOLUME = 32;
	public int TRAFFIC_PACKET = 33;

	//traffic directions
	public int IN_TRAFFIC = 40;
	public int OUT_TRAFFIC = 41;
	public int IN_OUT_TRAFFIC = 42;

	//overall
	public int MATCH_ALL = 51;
	/**
	 * MATCH_ANY is 50 and MATCH_ALL is 51, so the numeric order is the reverse of the listed
	 * order; compare these by name, not by value.
	 */
	public int MATCH_ANY = 50;

	//alert severities
	public int CLEAR_ALERT = 60;
	public int ATTENTION_ALERT = 61;
	public int TROUBLE_ALERT = 62;
	public int CRITICAL_ALERT = 63;

	//Comparators
	public int EXCEEDS = 70;
	public int DECEEDS = 71;

	//ACTIONS
	public int EMAIL_ACTION = 80;
	public int SNMP_TRAP_ACTION = 81;
	/**
	 * Action codes jump to 85 and 86 because 82 to 84 belong to the IP value types. Apart from the
	 * two state groups, which both use 0 and 1, no two codes here are equal.
	 */
	public int SMS_ACTION = 85;
	public int LOG_TICKET_ACTION = 86;
	
	public String key = "(!NETFLOW!ANALYZER!)";

	//IPValueTypes
	public int IP_ADDRESS=82;
	public int IP_RANGE=83;
	public int IP_NETWORK=84;
	
	//Unit Values
	public int UNIT_VOLUME_BYTES = 90;
	public int UNIT_VOLUME_KILOBYTES = 91;
	public int UNIT_VOLUME_MEGABYTES = 92;
	public int UNIT_VOLUME_GIGABYTES = 93;
	public int UNIT_VOLUME_TERRABYTES = 94;
	public int UNIT_PACKETS = 95;
	
	/**
	 * TIME_UNIT_ONCE is the default timePeriodUnit of AggregatedAlertProfile.
	 */
	public int TIME_UNIT_ONCE=101;
	public int TIME_UNIT_MINUTE=102;
	public int TIME_UNIT_HOUR=103;
	public int TIME_UNIT_DAY=104;
	public int TIME_UNIT_MONTH=105;
	
	public String REALTIME_ALERT = "Realtime Alert";
	public String AGGREGATED_ALERT = "Aggregated Alert";
}
