// Stand-in for the monitoring host's NFACStoreDBHandler: starts and stops the bundled PostgreSQL server
// (server.home/pgsql, data in pgsql/data) with pg_ctl, waiting until it is done.
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class NFACStoreDBHandler {

    private static final NFACStoreDBHandler INSTANCE = new NFACStoreDBHandler();

    public static NFACStoreDBHandler getInstance() {
        return INSTANCE;
    }

    public void startDB() throws Exception {
        pgCtl("start");
    }

    public void stopDB() throws Exception {
        pgCtl("stop");
    }

    private static void pgCtl(String action) throws Exception {
        String home = System.getProperty("server.home", ".");
        String pgsql = home + File.separator + "pgsql";
        String exe = pgsql + File.separator + "bin" + File.separator + "pg_ctl";
        String[] cmd = {exe, "-D", pgsql + File.separator + "data", "-w", action};
        Properties r = OpmCommonUtil.getInstance().executeCommand(cmd, home, null, 5 * 60 * 1000);
        if (!"0".equals(r.getProperty("exitValue"))) {
            throw new IOException("pg_ctl " + action + " failed: " + r.getProperty("output"));
        }
    }
}
