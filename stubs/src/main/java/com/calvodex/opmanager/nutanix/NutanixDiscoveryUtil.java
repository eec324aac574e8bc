// Stand-in for the monitoring host's NutanixDiscoveryUtil: tests a Prism login by reading the cluster resource.
package com.calvodex.opmanager.nutanix;

import java.util.HashMap;
import java.util.Map;

public class NutanixDiscoveryUtil {

    /** Success "true"/"false", and ErrorMsg on failure; the type and flag do not change the test. */
    public Map<String, String> testCredential(String host, NutanixCredential credential, String type, boolean isDiscovery) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            NutanixRestAPIHandler.getInstance().get(host, credential, NutanixConstants.tokenized_URL, NutanixConstants.url_PARAM_CLUSTER);
            result.put("Success", "true");
        } catch (Exception e) {
            result.put("Success", "false");
            result.put("ErrorMsg", String.valueOf(e.getMessage()).contains("HTTP 401") ? "Invalid user name or password"
                    : "Cannot reach Prism on " + host + ": " + e.getMessage());
        }
        return result;
    }
}
