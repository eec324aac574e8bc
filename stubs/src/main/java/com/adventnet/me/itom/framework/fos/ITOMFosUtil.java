// Stand-in for the monitoring host's failover (FOS) utility. A shared-storage failover setup is named by the
// system property fos.shared.path; without it the server keeps its files under server.home. Failover
// parameters are read from the FOSParams table (PARAMNAME, PARAMVALUE).
package com.adventnet.me.itom.framework.fos;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.io.File;

public class ITOMFosUtil {

    private static final ITOMFosUtil INSTANCE = new ITOMFosUtil();

    public static ITOMFosUtil getInstance() {
        return INSTANCE;
    }

    public boolean isMickeyFosEnabled() {
        String shared = System.getProperty("fos.shared.path");
        return shared != null && !shared.trim().isEmpty();
    }

    /** The shared folder in a failover setup, else server.home; ends with a separator. */
    public String getSharedPathOrHomeDir() {
        String dir = isMickeyFosEnabled() ? System.getProperty("fos.shared.path") : System.getProperty("server.home", ".");
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /** The folder where state shared by both servers is kept; ends with a separator. */
    public String getFOSStateFolder() {
        return getSharedPathOrHomeDir() + "state" + File.separator;
    }

    /** The stored value of a failover parameter, or null. */
    public String getFosParamsValueFromDB(String paramName) {
        Object v = OpManagerDBUtil.getInstance().queryValue("SELECT PARAMVALUE FROM FOSParams WHERE PARAMNAME=?", paramName);
        return v == null ? null : v.toString();
    }
}
