/*
 * Defines the numeric status codes and context name strings for the API layer. Interface fields
 * are implicitly public static final constants, so any class implementing the interface can use
 * them unqualified. Codes fall into ranges: 0 for success, -1 for unknown, 3000-3011 for
 * successful operations and 5000 upward for failures.
 */
package com.adventnet.netflow.api;

public interface APIConstants {

	
	/**
	 * A negative value, so it lies below every numbered range.
	 */
	int UNKNOWN = -1;
	int SUCCESS = 0;

	
	/**
	 * Two context name strings, one for probe and one for central.
	 */
	String CONTEXT_PROBE = "probe";
	String CONTEXT_CENTRAL = "central";
	
	// Standard Errors 5000-5100
	int GEN_ERROR = 5000;
	/**
	 * General request failures run 5001-5010 in declaration order, one per kind of authentication,
	 * URL or parameter problem.
	 */
	int AUTH_FAILED = 5001;
	int UNKNOWN_URL = 5002;
	int PARAMETER_MISSING = 5003;
	int CENTRAL_URL_BLOCKED = 5004;
	int UNSUPPORTED_METHOD = 5005;
	int PARAMETER_EMPTY = 5006;
	int UNSUPPORTED_CHARECTERS = 5007;
	int PARAMETER_LENGTH_EXCEED = 5008;
	int PARAMETER_INVALID_VALUE = 5009;
	int PARAMETER_WRONG_DATA_TYPE = 5010;
	
	//Errors 5050-5100 
	int UNAUTHORIZED = 5050;
	int DEVICE_NOT_EXISTS = 5051;
    int DEVICES_NOT_EXISTS = 5053;
	int DEVICE_DUPLICATED = 5052;
	int DELETE_DEVICE_FAILED = 5111;
	
	/**
	 * Add-device outcomes take consecutive codes from 5121 to 5128.
	 */
	int ADD_DEVICE_INVALID_IP = 5121;
	int ADD_DEVICE_NETWORK_IP = 5122;
	int ADD_DEVICE_ALREADY_EXISTS = 5123;
	int ADD_DEVICE_NOT_REACHABLE = 5124;
	int ADD_DEVICE_IPADDRESS_NOT_EXISTS = 5125;
	int ADD_DEVICE_CRED_NOT_EXISTS = 5126;
	int ADD_DEVICE_FAILED = 5127;
	int ADD_DEVICE_CATEGORY_NOT_EXISTS = 5128;
	
	int BV_NOT_EXISTS = 5131;
	int BV_ADD_DEVICE_ALREADY_EXISTS = 5132;
	
	// Fault alarm list errors 5100-5200
	
	int LIST_ALARM_INVALID_TIME= 5136;

	// Alarms --> fetch notes API 
	
	int ALARM_NOT_FOUND = 5139;
	
	//MSP GM Addconstants
	int GM_DEVICE_ALREADY_EXISTS = 5141;
	int GM_ADD_DEVICE_FAILED = 5142;
	
	//Add notes to device 
	int ADD_NOTES_TO_DEVICE_FIELD_NOT_MATCH = 5146;


	//NP Add Devices
	int NP_PROFILE_NOT_EXISTS = 5151;
	int NP_INVALID_CRITERIA = 5152;
	int NP_NO_CRITERIA_GIVEN = 5153;
	
	//Add BV Constants
	int ADD_BV_ALREADY_EXISTS = 5156;
	int ADD_BV_FAILED = 5157;
	
	//Add User
	int ADD_USER_FAILED = 5161;
	int ADD_USER_LIMIT_REACHED = 5162;
	int ADD_USER_INVALID_PRIVILEGE = 5163;
	int ADD_USER_ALREADY_EXISTS = 5164;
	int ADD_USER_BV_NOT_EXISTS = 5165;
	
	int WORKFLOW_NOT_EXIST = 5166;
	
	/**
	 * Success codes start at 3000 and rise by one per operation up to 3011.
	 */
	int EVENT_GEN_SUCCESS = 3000;
	
	//Delete Device success
	int DELETE_DEVICE_SUCCESS = 3001;
	
	//Add Device Success
	int ADD_DEVICE_SUCCESS = 3002;
	
	int BV_ADD_DEVICE_SUCCESS = 3003;
	
	int GM_ADD_DEVICE_SUCCESS=3004;
	
	int NP_ADD_DEVICE_SUCCESS=3005;
	
	int ADD_USER_SUCCESS = 3006;	
	
	int ADD_BV_SUCCESS = 3007;
	
	int ADD_NOTES_TO_DEVICE_SUCCESS = 3008;
	
	/**
	 * The three alarm note actions (add, update, delete) take consecutive codes 3009-3011.
	 */
	int ALARM_ADD_NOTES = 3009;
	int ALARM_UPDATE_NOTES = 3010;
	int ALARM_DELETE_NOTES = 3011;
	
	//Add Domain	
	int ADD_USER_DOMAIN_NOT_EXISTS = 5166;
	/**
	 * Domain-related codes continue consecutively from 5167 through 5173.
	 */
	int ADD_USER_DOMAIN_ALREADY_EXISTS = 5167;
	int ADD_USER_DOMAIN_INVALID_LOGINTYPE = 5168;
	int ADD_DOMAIN_SUCCESS=5169;
	int ADD_DOMAIN_FAILED=5170;
	int ADD_USER_DOMAIN_GROUP_BOTHPRIVILEGE = 5171;
	

	//Delete Domain
	int DELETE_DOMAIN_FAILED=5172;
	int DELETE_DOMAIN_SUCCESS=5173;
	
	
}
