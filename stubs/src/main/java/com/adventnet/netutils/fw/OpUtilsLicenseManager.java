// Stand-in for the IP address / switch port module's licence manager. No licence is held here: every limit
// counts as exceeded and the add-on is absent and expired.
package com.adventnet.netutils.fw;

public class OpUtilsLicenseManager {

    public static boolean isCFMLicenseExceeded() {
        return true;
    }

    public static boolean isBWMLicenseExceeded() {
        return true;
    }

    public static boolean isNWMLicenseExceeded() {
        return true;
    }

    public static boolean isOpUtilsAddOnEnabled() {
        return false;
    }

    public static long getIPAMAddonRemainingDays() {
        return -1;
    }

    public static String getIPAMAddonExpiryDate() {
        return "";
    }
}
