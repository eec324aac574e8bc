// Stand-in for the monitoring host's LicenseUtil. No licence is held here, so every answer refuses: no
// licence type, not an evaluation, no maintenance (AMS) days left.
package com.adventnet.me.opmanager.server.util;

public class LicenseUtil {

    private static final LicenseUtil INSTANCE = new LicenseUtil();

    public static LicenseUtil getInstance() {
        return INSTANCE;
    }

    public static boolean isEvaluationUserNew() {
        return false;
    }

    public boolean isEvaluationUser() {
        return false;
    }

    /** No licence: an empty type. */
    public String getLicenseType() {
        return "";
    }

    public String getLicenseTypeString() {
        return "";
    }

    /** Days of maintenance left: none. */
    public String getAmsRemainingdays() {
        return "0";
    }
}
