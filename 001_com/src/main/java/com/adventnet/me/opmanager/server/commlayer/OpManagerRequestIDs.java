/*
 * Declares one string identifier and a set of integer request codes, grouped into bands by
 * hundreds, so other classes can use them by name instead of by number. Fields of an interface are
 * implicitly public, static and final, so each one is a compile-time constant and can be a case
 * label in a switch. Every code shown is distinct, and a new code must stay distinct too: two
 * equal case labels in one switch fail to compile, and a lookup by number could no longer tell the
 * requests apart.
 */
package com.adventnet.me.opmanager.server.commlayer;

/**
 * All OpManager request IDs
 */
public interface OpManagerRequestIDs
{

	String OPMANAGER_ID="OPMANAGER_CLIENT"; //identifier to register the OpManager in the comm server

	/**
	 * READY is 1000, above every request band (101 to 467), so it cannot clash with a request
	 * code.
	 */
	int READY = 1000;

	/**
	 * First band, 101 to 120, numbered with no gaps.
	 */
	int GET_REPORT_OBJECT=101;
	int GET_AGENT_DATA_COLLECTED=102;
	int GET_IF_DETAILS = 103;
	int GET_AVAILABILITY = 104;
	int GET_MO_PROPS=105;
	int SET_MO_PROPS=106;
	int GET_OBJECTPROPS_WITH_PROPS=107;
    int GET_FILE = 108;
    int GET_PROPERTIES_FILE = 109;
    int GET_BULK_AGENT_DATA_COLLECTED = 110;
	
	// Service Monitoring
	int GET_SUPPORTED_SERVICES_LIST = 111;
	int ADD_CUSTOM_SERVICE = 112;
	int DELETE_CUSTOM_SERVICE = 113;
	int MODIFY_CUSTOM_SERVICE = 114;

	int GET_POLLED_DATA = 115;
	int GET_INSTANCES_FOR_MULTIPLE_POLLEDDATA = 116;
	
	int GET_MUL_THRESHOLDS = 117;
	int SET_MUL_THRESHOLDS = 118;
	
	int GET_BVMAP_OBJECT_DETAILS = 119;
	int GET_ALL_BVMAP_DETAILS =120;
		
	/**
	 * Second band, 201 to 244 with no gaps. It goes on at 255 to 259, then 265, 266 and 268; the
	 * numbers skipped between them are not assigned here.
	 */
	int GET_DISC_PARAMS = 201;
	int SET_DISC_PARAMS = 202;
	int GET_DEVICE_PROPS = 203;
	int SET_DEVICE_PROPS = 204;
	int GET_SUPPORTED_SERVICES = 205;
	int GET_CURRENT_SERVICES = 206;
	int ADD_SERVICE = 207;
	int GET_CONFIGURED_NOTIFICATIONS = 208;
	int SET_CONFIGURED_NOTIFICATIONS = 209;
    int GET_DEVICE_TYPES = 210;
    int ADD_NEW_DEVICE = 211;
    int DELETE_DISCOVERED_SERVICE  = 212;

	int UPDATE_STATUSPOLL_SETTINGS  = 213;
	int ADD_LINK = 214;
	int REMOVE_LINK = 215;

	int GET_SNAPSHOT_DATA = 216;
int GET_ALARM_PROPS = 217;
	int SET_ALARM_PROPS = 218;
		
	int ADD_ANNOTATION = 219;
	
	int GET_SERVERS_LIST = 220;
	int UPDATE_SERVERS_LIST = 221;
	int GET_OPM_SETTINGS = 222;
	int SET_OPM_SETTINGS = 223;
	int ADD_USER = 224;
	int REMOVE_USER = 225;
	int CHANGE_PASSWORD = 226;
	int GET_USER_PROPS = 227;
	int GET_SNMP_TABLE = 228;
    int REFRESH_NODE = 229;
    int GET_LICENSE_INFO = 230;
    int GET_NON_SNMP_DETAILS = 231;

	int GET_BUSINESSVIEW_DETAILS = 232;
	int ADD_BUSINESS_VIEW = 233;
	int UPDATE_BUSINESS_VIEW = 234;
	int DELETE_BUSINESS_VIEW = 235;
	int GET_MAP_PROPS = 236;
	int SET_HOME_PAGE = 237;
	int GET_INTERFACES_FOR_DEVICE = 238;
	int GET_HOME_PAGE = 239;
	int CONFIGURE_DRILLDOWN = 240;
	int ASSIGN_NOTIFICATIONS = 241;
	int GET_NOTIFICATIONS = 242;
	
	int REMOVE_GROUP = 243;
	int DELETE_NETWORK = 244;

    int GET_MAILSERVER_PROPS = 255;
    
    int IP_ADDRESS_CHANGE = 256;
    
    int PORT_STATUS_CHANGE = 257;
    
    int GET_MO_DETAILS = 258;
    int REMOVE_SYMBOL = 259;
    int SAVE_BUSINESS_VIEW = 265;
    int GET_IMAGES = 266;
    int GET_DEVICE_IMAGES = 268;
    
    /**
     * Third band, 301 to 314, with no gaps.
     */
    int ALL_CATEGORY_INFO = 301;
    int SINGLE_CATEGORY_INFO = 302;
    int CATEGORY_PROPERTIES = 303;
    int ALERT_ACK_INFO = 304;
    int SET_WHO_NULL = 305;
    int ALERTS_ACK_INFO = 306;
    int ALARM_SUPPRESSION=307;
    int GET_OID_TYPE=308;
    int SET_OID_TYPE=309;
    int GET_TRAP_PARSERS = 310;
    int ADD_TRAP_PARSERS = 311;
    int MOD_TRAP_PARSERS = 312;
    int DEL_TRAP_PARSERS = 313;
    int ROUTER_INTERFACES = 314;
    
    /**
     * Fourth band, 401 to 403.
     */
    int MODIFY_CATEGORY = 401;
    int GET_DATA_COLLECTION_PARAMETERS=402;
    
    int ADD_EDIT_DELETE_POLLS=403;
    
    /**
     * Last band, 451 to 467, with no gaps, including the webclient-support codes below.
     */
    int GET_FILTER_CATEGORIES = 451;
    int GET_FILTERED_DEVICES = 452;
    int GET_MAPMAKER_FILTER_CATEGORIES = 453;
    int GET_MAPMAKER_FILTERED_DEVICES = 454;
//webclient support
    int SAVE_BVIEW_BGIMAGE = 455;
    int ADD_RACK = 456;
    int SAVE_RACK_UPDATE = 457;
    int GET_RACK_OBJECT_DETAILS = 458;
    int GET_RACK_NAMES = 459;
    int GET_RACK_DEVICES = 460;
    int ADD_RACKFLOOR = 461;
    int SAVE_RACKFLOOR_UPDATE = 462;
    int GET_FLOOR_OBJECT_DETAILS  =  463;
    int GET_SAVEDRACK_NAMES = 464;
    int ADD_CHASSISBUILDER = 465;
    int GET_CHASSIS_FILTERED_DEVICES = 466;
    int GET_UCS_OBJECT_DETAILS = 467;
}
