// Stand-in for the PostgreSQL upgrade library's PipedDumpUpgrade: the upgrade of a PostgreSQL server the
// product starts itself. The old server, stopped beforehand, is started from the moved-aside
// installation (pgsql_old) on its usual port for the dump, and stopped again afterwards.
package com.zoho.postgres.upgrade;

import java.io.File;

public class PipedDumpUpgrade extends InstalledDBUpgrade {

    private File oldData;

    @Override
    protected void startSource(File oldHome, int port) throws Exception {
        oldData = new File(oldHome, "data");
        startServer(oldHome, oldData, port);
    }

    @Override
    protected void stopSource() {
        if (oldData != null) {
            stopServer(oldData);
            oldData = null;
        }
    }
}
