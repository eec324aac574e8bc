// Stand-in for the PostgreSQL upgrade library's PostgreSQLUpgrade: the steps of one upgrade, which a
// product's subclass carries out (see InstalledDBUpgrade and PipedDumpUpgrade for the data copy).
package com.zoho.postgres.upgrade;

import com.zoho.postgres.exception.UpgradeFailedException;

public abstract class PostgreSQLUpgrade {

    protected final PGUpgradeConfig config;

    public PostgreSQLUpgrade(PGUpgradeConfig config) {
        this.config = config;
    }

    public abstract void prepare() throws Exception;

    public abstract PGUpgradeStatus migrate() throws Exception;

    public abstract void cleanup() throws UpgradeFailedException;
}
