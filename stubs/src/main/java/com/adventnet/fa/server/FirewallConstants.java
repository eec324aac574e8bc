// Stand-in for the firewall-analysis module's FirewallConstants: whether user names are taken from the proxy
// and directory (system setting PROXY_AD_DISABLED) and from manual mappings (MANUAL_MAPPING_DISABLED); both
// are on unless a setting says "true".
package com.adventnet.fa.server;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;

public class FirewallConstants {

    public static boolean isProxyAdDisabled() {
        return "true".equalsIgnoreCase(OpManagerServerUtil.systemSettingsProps.getProperty("PROXY_AD_DISABLED"));
    }

    public static boolean isManualMappingDisabled() {
        return "true".equalsIgnoreCase(OpManagerServerUtil.systemSettingsProps.getProperty("MANUAL_MAPPING_DISABLED"));
    }
}
