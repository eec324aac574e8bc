// Stand-in for the monitoring host's LicenseQueryUtil: how many licensed things are managed now, counted in
// the program's tables (interfaces and DPI engines in state 0, managed).
package com.me.opmanager.extranet.utils.common;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class LicenseQueryUtil {

    public static int getManagedNfaIntfCount() {
        return count("SELECT COUNT(*) FROM NetFlow_Interface WHERE STATE=0 AND INTERFACE_INDEX != 0");
    }

    public static int getManagedDPIEngineCount() {
        return count("SELECT COUNT(*) FROM NetFlow_DPI WHERE STATE=0");
    }

    /** A failed count is taken as 0 managed. */
    private static int count(String sql) {
        Object n = OpManagerDBUtil.getInstance().queryValue(sql);
        return n == null ? 0 : ((Number) n).intValue();
    }
}
