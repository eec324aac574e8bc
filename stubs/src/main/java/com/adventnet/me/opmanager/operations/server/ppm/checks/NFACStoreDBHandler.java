// Stand-in for the monitoring host's NFACStoreDBHandler: starts and stops the bundled PostgreSQL server
// (server.home/pgsql, data in pgsql/data, log in pgsql/data/pg_ctl.log) with pg_ctl, waiting until it is
// done. As root, pg_ctl is run with runuser as the OS user "pgsql.os.user" (default postgres), since the
// server refuses root.
package com.adventnet.me.opmanager.operations.server.ppm.checks;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.stream.Stream;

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
        String data = pgsql + File.separator + "data";
        String[] cmd = {exe, "-D", data, "-w", "-l", data + File.separator + "pg_ctl.log", action};
        if ("root".equals(System.getProperty("user.name"))) {
            cmd = Stream.concat(Stream.of("runuser", "-u", System.getProperty("pgsql.os.user", "postgres"), "--"), Stream.of(cmd)).toArray(String[]::new);
        }
        Properties r = OpmCommonUtil.getInstance().executeCommand(cmd, home, null, 5 * 60 * 1000);
        if (!"0".equals(r.getProperty("exitValue"))) {
            throw new IOException("pg_ctl " + action + " failed: " + r.getProperty("output"));
        }
    }
}
