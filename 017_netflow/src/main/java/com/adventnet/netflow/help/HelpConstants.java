/*
 * Holds shared constant values for the netflow code: self-monitoring alarm strings and intervals,
 * numeric flow error codes, aggregated alert table and column names, failover service alarm
 * strings, LAN IP table names and alert codes.
 */
package com.adventnet.netflow.help;

public class HelpConstants {
    
    public static final String UNCLASSIFIED = "BCPUnClassified";
    
    public static final String SOURCE="localhost";
    /**
     * Both threshold strings end in an underscore, so each reads as a prefix with a further value
     * appended after it.
     */
    public static final String THRESHOLD_DOWN="SM_THRESHOLD_DOWN_";
    public static final String THRESHOLD_CLEAR="SM_THRESHOLD_CLEAR_";
 
    public static final String DISPLAY_NAME="System";
    public static final String EVENT_TYPE = "SelfMonitoring Alarm";
    /**
     * These intervals are boxed Long objects rather than primitives, so they can be passed
     * directly where an object is required.
     */
    public static final Long TEMPLATE_INTERVAL = new Long(90000);
    public static final Long EVENT_INTERVAL = new Long(600000);
    
    /**
     * The error codes are sequential values 1 through 5, not separate bits, so they cannot be
     * combined as flags: 1 OR 2 gives 3, which equals the no-template code.
     */
    public static final long FLOW_ERROR_V5_INCOMPLETE_HEADER            = 0x00000001L;
    public static final long FLOW_ERROR_V5_CORRUPTED_PACKET             = 0x00000002L;
    public static final long FLOW_ERROR_V9_NO_TEMPLATE_FOUND            = 0x00000003L;
    public static final long FLOW_ERROR_COMMON_SHORT_PACKETS            = 0x00000004L;
    public static final long FLOW_ERROR_COMMON_UNSUPPORTED_VERSION      = 0x00000005L;
    
    public static final String AGGREGATED_PROFILE_TABLE_NAME = "AggregatedAlertProfile";
    public static final String AGGREGATED_CRITERIA_TABLE_NAME = "AggregatedAlertCriteriaMap";
    public static final String AGGREGATED_DEVICE_TABLE_NAME = "AggregatedAlertDeviceMap";
    public static final String AGGREGATED_DEVICE_TRAFFIC_TABLE_NAME = "AggregatedAlertDeviceTrafficMap";
    public static final String AGGREGATED_PROFILE_TABLE_ID = "PROFILE_ID";
    public static final String AGGREGATED_CRITERIA_TABLE_ID = "CRITERIA_ID";

    public static final String FOS_EVENT_TYPE = "Failover Service Alarm";
    public static final String FOS_CENTRAL = "Central";
    public static final String FOS_CATEGORY = "Failover Service";
    public static final String FOS_ALARM_CODE = "Failover_Service_Alarm";
    public static final String MSG_CONTENT = "MsgContent";

    public static final String LANIPADDRESS_TABLENAME = "LANIPAddress";
    public static final String LANIPNETWORK_TABLENAME = "LANIPNetwork";
    public static final String LANIPRANGE_TABLENAME = "LANIPRange";

    public static final String NFA_ALERTS_EVENT_TYPE = "NFA_ALERTS";
    public static final String ASAM_ALARM_CODE = "NFA_Security_Analytics";
}
