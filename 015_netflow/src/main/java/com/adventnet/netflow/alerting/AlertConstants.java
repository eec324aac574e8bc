/*
 * Shared numeric and text codes for alert settings, grouped by value range: 0–2 alert status,
 * 10–19 kinds of monitored object, the 20s comparison operators, 30s traffic metrics, 40s traffic
 * direction, 50s match mode, 60s severity, 70s threshold direction, 80s actions and IP entry
 * kinds, 90s units, 100s time windows, and text labels for alert types.
 */
package com.adventnet.netflow.alerting;

public interface AlertConstants 
{
	
	public static final long ALERT_ENABLED = 0;
	public static final long ALERT_DISABLED = 1;
	public static final long ALERT_DELETED = 2;
	
	 /**
	  * These reuse the values 0 and 1 of ALERT_ENABLED and ALERT_DISABLED, so a stored status
	  * alone does not tell which of the two sets it belongs to.
	  */
	 public static final long LD_ALERT_ENABLED = 0;
	 public static final long LD_ALERT_DISABLED = 1;

	 public static final long INTERFACES = 10;
	 public static final long IP_GROUPS = 11;
	 public static final long BUSS = 12;
	 public static final long ACCESSPOINTS = 13;
	 public static final long SSID_GROUPS = 14;
	 public static final long ACCESSPOINT_GROUPS = 15;
	 public static final long NETFLOW_DEVCE = 16 ;
	 public static final long NETFLOW_CONTROLLER = 17;
	 public static final long CLOUDFLOW_REGION = 18;
	 public static final long CLOUDFLOW_INTERFACE = 19;

	 public static final long EQUALS = 20;
	 public static final long NOT_EQUALS = 21;

	 public static final long TRAFFIC_UTILIZATION = 30;
	 public static final long TRAFFIC_SPEED = 31;
	 public static final long TRAFFIC_VOLUME = 32;
	 public static final long TRAFFIC_PACKET = 33;

	 public static final long IN_TRAFFIC = 40;
	 public static final long OUT_TRAFFIC = 41;
	 public static final long IN_OUT_TRAFFIC = 42;

	 /**
	  * MATCH_ANY is 50 and MATCH_ALL is 51, the reverse of the order in which they are declared.
	  */
	 public static final long MATCH_ALL = 51;
	 public static final long MATCH_ANY = 50;

	 public static final long CLEAR_ALERT=60;
	 public static final long ATTENTION_ALERT=61;
	 public static final long TROUBLE_ALERT=62;
	 public static final long CRITICAL_ALERT=63;

	 public static final long EXCEEDS = 70;
	 public static final long DECEEDS = 71;

	 public static final long EMAIL_ACTION = 80;
	 public static final long SNMP_TRAP_ACTION = 81;
	 public static final long SMS_ACTION = 85;
	 public static final long LOG_TICKET_ACTION = 86;

	 public static final String key = "KEY_PLACEHOLDER";


	 /**
	  * These three IP entry kinds take 82–84, between the action codes 81 and 85, so a new action
	  * code placed in that gap would collide with one of them.
	  */
	 public static final long IP_ADDRESS= 82;
	 public static final long IP_RANGE= 83;
	 public static final long IP_NETWORK= 84;

	 /**
	  * UNIT_PACKETS shares the 90s range with the byte units, so any code in 90–95 can be a unit.
	  */
	 public static final long UNIT_VOLUME_BYTES = 90;
	 public static final long UNIT_VOLUME_KILOBYTES = 91;
	 public static final long UNIT_VOLUME_MEGABYTES = 92;
	 public static final long UNIT_VOLUME_GIGABYTES = 93;
	 public static final long UNIT_VOLUME_TERRABYTES = 94;
	 public static final long UNIT_PACKETS = 95;

	 /**
	  * TIME_UNIT_ONCE sits beside the minute-to-month units, giving five window codes from 101 to
	  * 105.
	  */
	 public static final long TIME_UNIT_ONCE = 101;
	 public static final long TIME_UNIT_MINUTE = 102;
	 public static final long TIME_UNIT_HOUR = 103;
	 public static final long TIME_UNIT_DAY = 104;
	 public static final long TIME_UNIT_MONTH = 105;
	 
	 /**
	  * These are readable labels, not numeric codes, unlike the rest of this interface.
	  */
	 public static final String REALTIME_ALERT = "Realtime Alert";
	 public static final String AGGREGATED_ALERT = "Aggregated Alert";
	 
	 public static final String LINKDOWN_ALERT = "Link Down Alert";
	 public static final String SPEED_CHANGE_ALERT = "Speed Change Alert";

}
