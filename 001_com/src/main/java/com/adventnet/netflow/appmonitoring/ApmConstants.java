/*
 * Holds the APM JSON API request paths, result codes, status strings and localized APM error
 * messages, with the messages read from a resource bundle once, when the class loads.
 */
package com.adventnet.netflow.appmonitoring;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ApmConstants {
    /**
     * The bundle is loaded during static initialization for the locale in NetFlowUtil.Localevalue,
     * so a missing bundle or key fails class initialization and makes every constant here
     * unusable.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", new Locale(NetFlowUtil.Localevalue));
    /**
     * ApmAPIHandler builds the full URL as serverUrl + "/" + this path.
     */
    public static final String APM_GET_ALL_MONITORS_API = "/AppManager/json/ListMonitor";
    public static final String APM_LISTDASHBOARD_API = "/AppManager/json/ListDashboards";
    public static final String[] ADDONPROPS_PARAMS={"syncInterval","getDnsName"};

    public static final int APM_RESPONSE_SUCCESS_CODE = 4000;
    public static final int APM_RESPONSE_APIKEY_ERROR_CODE = 4004;
    public static final int APM_COMMON_ERROR_CODE = 6500;
    public static final int APM_APIKEY_ERROR_CODE = 6504;

    /**
     * An anonymous HashMap subclass filled by an instance initializer; it stays mutable even
     * though the field is final.
     */
    public static final Map<String, String> APM_ERROR_CODES= new HashMap(){{
        put("gen_err", bundle.getString("webclient.app.monitoring.apm.generr"));
        put("apm_db_error", bundle.getString("webclient.app.monitoring.apm.dberror"));
        put("connection_err", bundle.getString("webclient.app.monitoring.apm.connectionerr"));
    }};

    public static final String APM_SUCCESS_STR = "Success";
    public static final String APM_FAILED_STR = "Failed";
    public static final String APM_APIKEY_ERROR_STR = "API_Key_Error";
}
