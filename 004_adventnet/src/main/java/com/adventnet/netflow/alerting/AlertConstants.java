/*
 * Shared numeric codes and string labels for the alerting code: alert status, entity types,
 * operators, threshold types, directions, severities, actions, SNMP profile kinds, units and time
 * periods. Each group mostly sits in its own block of tens, so a code alone usually shows its
 * category. The exception is the two status groups, which reuse 0 and 1. The last three constants
 * are text labels rather than numbers.
 */
package com.adventnet.netflow.alerting;

/**
 * Fields declared in an interface are implicitly public, static and final, so any class that
 * implements it can use them unqualified.
 */
public interface AlertConstants {
 // Alarm Status
    public static final int ALERT_ENABLED      = 0;
    public static final int ALERT_DISABLED     = 1;
    public static final int ALERT_DELETED      = 2;
    //Linkdown Alert Status
    public static final int LD_ALERT_ENABLED      = 0;
    public static final int LD_ALERT_DISABLED     = 1;
    
 // Entity Types 

    public static final int INTERFACES     = 10;
    public static final int IP_GROUPS      = 11;
    public static final int BUSS           = 12;
    public static final int ACCESSPOINTS   = 13;
    public static final int SSID_GROUPS    = 14;
    public static final int ACCESSPOINT_GROUPS = 15;
    public static final int NETFLOW_DEVCE  = 16;
    public static final int NETFLOW_CONTROLLER = 17;
    
    public static final int CLOUDFLOW_REGION = 18;
    public static final int CLOUDFLOW_INTERFACE = 19;
    
 // Constraint Operators
    public static final int EQUALS     = 20;
    public static final int NOT_EQUALS = 21;
    
 // Threshold Type
    public static final int TRAFFIC_UTILIZATION = 30;
    public static final int TRAFFIC_SPEED = 31;
    public static final int TRAFFIC_VOLUME = 32;  
    public static final int TRAFFIC_PACKET = 33;  
    
 //Threshold Direction
    public static final int IN_TRAFFIC     = 40;
    public static final int OUT_TRAFFIC    = 41;
    public static final int IN_OUT_TRAFFIC = 42;
    
    
 //Threshold LogicalOperator
    public static final int MATCH_ALL     = 51;
    public static final int MATCH_ANY    = 50;
    
 //Alert Severity
    public static final int CLEAR_ALERT     = 60;
    public static final int ATTENTION_ALERT = 61;
    public static final int TROUBLE_ALERT   = 62;
    public static final int CRITICAL_ALERT  = 63;
    
    public static final int EXCEEDS  = 70;    
    public static final int DECEEDS  = 71;
    
 //Actions      
    public static final int EMAIL_ACTION    = 80;
    public static final int SNMP_TRAP_ACTION = 81;
    public static final int SMS_ACTION       = 85;
    public static final int LOG_TICKET_ACTION       = 86;
    //Used for escaping params in Arguments table, other than the specified params.
    //If You are adding another params in the alert Action pls use the Key.
    public static final String key = "(!NETFLOW!ANALYZER!)";
    
    //SNMP Profile constant
    public static final int IP_ADDRESS          = 82 ;
    public static final int IP_RANGE            = 83;
    public static final int IP_NETWORK          = 84;
    
    //Threshold Units
    public static final int UNIT_VOLUME_BYTES     = 90;
    public static final int UNIT_VOLUME_KILOBYTES = 91;
    public static final int UNIT_VOLUME_MEGABYTES = 92;
    public static final int UNIT_VOLUME_GIGABYTES = 93;
    public static final int UNIT_VOLUME_TERRABYTES = 94;
    public static final int UNIT_PACKETS          = 95;
    
    
 //Threshold Time period
    public static final int TIME_UNIT_ONCE  = 101;
    public static final int TIME_UNIT_MINUTE  = 102;
    public static final int TIME_UNIT_HOUR    = 103;
    public static final int TIME_UNIT_DAY     = 104;
    public static final int TIME_UNIT_MONTH   = 105;
    
    /**
     * These are Strings, so callers must compare them with equals and not ==.
     */
    public static final String REALTIME_ALERT = "Realtime Alert";
    public static final String AGGREGATED_ALERT = "Aggregated Alert";
    public static final String LINKDOWN_ALERT = "Link Down Alert";
 
}
