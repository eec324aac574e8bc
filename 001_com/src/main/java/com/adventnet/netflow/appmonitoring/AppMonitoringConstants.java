/*
 * Defines the application type codes, the two app-monitoring table names and the app-monitoring
 * error codes and messages that AppMonitoringDao uses. The error messages are looked up from a
 * locale-specific resource bundle when the class is first loaded.
 */
package com.adventnet.netflow.appmonitoring;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public class AppMonitoringConstants {

    /**
     * Loaded in static initialization, so a missing bundle or message key makes the class fail to
     * initialize.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", new Locale(NetFlowUtil.Localevalue));
    //protocol related settings
    public static final int ANY_PROTOCOL = -2;
    public static final String ANY_PROTOCOL_STR = "Any";
    
    public static final int APPLICATION_MAPPING_DEFAULT = 0;
    public static final int APPLICATION_MAPPING_USERMODIFIED = 1;
    public static final int USERDEFINED_APPLICATION = 2;
    public static final int USERDEFINED_SERVICE = 3;
    public static final int APM_APPLICATION = 11;
    public static final int APM_SERVICE = 12;
    /**
     * A mutable HashSet that the static block below fills with exactly six codes: 0, 1, 2, 3, 11
     * and 12. Values 4 to 10 are not members, so a membership test rejects them.
     */
    public static final Set<Integer> VALID_APP_TYPES = new HashSet();
    
    static{
        VALID_APP_TYPES.add(AppMonitoringConstants.APPLICATION_MAPPING_DEFAULT); 
        VALID_APP_TYPES.add(AppMonitoringConstants.APPLICATION_MAPPING_USERMODIFIED);
        VALID_APP_TYPES.add(AppMonitoringConstants.USERDEFINED_APPLICATION);
        VALID_APP_TYPES.add(AppMonitoringConstants.USERDEFINED_SERVICE);
        VALID_APP_TYPES.add(AppMonitoringConstants.APM_APPLICATION);
        VALID_APP_TYPES.add(AppMonitoringConstants.APM_SERVICE); 
    }
    //DB related settings
    public static final String APPMONITORING_TABLE_NAME = "NFA_AppMonitoring";
    /**
     * Each row in this table links to a service row in NFA_AppMonitoring through its
     * AppMonitoringID column, which AppMonitoringDao fills with that row's ID.
     */
    public static final String APPMONITORING_PROPS_TABLE_NAME = "NFA_AppMonitoringProps";
    
    public static final String ME_APM_PRODUCT_NAME = "ME_ApplicationsManager";
    
    //Error Codes
    public static final int APPMONITORING_COMMON_ERROR_CODE = 6000;
    /**
     * AppMonitoringDao throws this code with the common_db_error message whenever a write fails.
     */
    public static final int APPMONITORING_DB_ERROR_CODE = 6020;

    /**
     * Keys are short tokens; AppMonitoringDao looks up "common_db_error".
     */
    public static final Map<String, String> APPMONITORING_ERROR_CODES= new HashMap(){{        
        put("connection_err", bundle.getString("webclient.app.monitoring.connectionerr"));
        put("common_db_error", bundle.getString("webclient.app.monitoring.dberror"));
    }};    
}
