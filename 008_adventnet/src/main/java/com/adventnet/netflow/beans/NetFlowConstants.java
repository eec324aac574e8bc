/*
 * Holds cleanup retention periods in milliseconds, a scale value and integer codes for flow filter
 * types, all as compile-time constants.
 */
package com.adventnet.netflow.beans;

public class NetFlowConstants {
	

	
	
/**
 * Evaluated in int arithmetic as 10,800,000, which fits in an int before widening to long.
 */
static final long  CLEANUP_10MIN =  180*60*1000; //3Hour
static final long  CLEANUP_HOURLY =   259200000L;//3 days
static final long  CLEANUP_6HOUR =   1814400000L;//21 days
static final long  CLEANUP_24HOUR =  7776000000L;//90 days
static final long  CLEANUP_WEEKLY = 1;
static final int CRUCHING_SCALE = 10;


/**
 * Each filter type has its own code from 1 to 4.
 */
public static final int ESP_FILTER                      =      1;
public static final int OUTPUT_INTERFACE_SUPRESSION     =      2;
public static final int INPUT_INTERFACE_SUPRESSION      =      3;   
public static final int ACCESSCONTROLL_FILTER           =      4;

}
