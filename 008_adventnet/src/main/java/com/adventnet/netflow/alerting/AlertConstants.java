package com.adventnet.netflow.alerting;

/**
 * Integer codes used in alert profile rows. Stored values depend on these numbers, so changing one
 * changes how existing rows are read.
 */
public interface AlertConstants
{

	/**
	 * The profile STATE value 0 is the one AlertFilterCatalog.selectConf queries for when loading
	 * rules.
	 */
	public static final int ALERT_ENABLED = 0; // represents the value of enabled in db.
	public static final int ALERT_DISABLED = 1; // represents the value of disabled in db.
	public static final int ALERT_DELETED = 2; // represents the value of deleted in db.
	public static final int LD_ALERT_ENABLED =0; // represents the value of enabled in db.
	public static final int LD_ALERT_DISABLED = 1; // represents the value of disabled in db.

	public static final int INTERFACES = 10; // represents the INTERFACES codes in alert profile.
	public static final int IP_GROUPS = 11; // represents the IP_GROUPS codes in alert profile.
	public static final int BUSS = 12; // represents the Business hour codes in alert profile.

	public static final int EQUALS = 20; // represents the EQUALS codes in alert profile.
	public static final int NOT_EQUALS = 21; // represents the NOT_EQUALS codes in alert profile.

	public static final int TRAFFIC_UTILIZATION = 30;
	public static final int TRAFFIC_SPEED = 31;
	public static final int TRAFFIC_VOLUME = 32;
	public static final int TRAFFIC_PACKET = 33;

	public static final int IN_TRAFFIC = 40; // represents the IN_TRAFFIC codes in alert profile.
	public static final int OUT_TRAFFIC = 41; // represents the OUT_TRAFFIC codes in alert profile.
	public static final int IN_OUT_TRAFFIC = 42; // represents the IN_OUT_TRAFFIC codes in alert profile.

	public static final int MATCH_ALL = 50;
	public static final int MATCH_ANY = 51;

	// representation of the alert  status
	public static final int CLEAR_ALERT = 60;
	public static final int WARNING_ALERT = 61;
	public static final int MAJOR_ALERT = 62;
	public static final int CRITICAL_ALERT = 63;

	public static final int EXCEEDS = 70;

	public static final int EMAIL_ACTION = 80;
	public static final int SNMP_TRAP_ACTION = 81;

	public static final String key = "(!NETFLOW!ANALYZER!)";

	// representation of IP options

	public static final int IP_ADDRESS = 82;
	public static final int IP_RANGE = 83;
	public static final int IP_NETWORK = 84;
}
