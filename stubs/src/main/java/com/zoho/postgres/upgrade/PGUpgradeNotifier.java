// Stand-in for the PostgreSQL upgrade library's progress callback. While data is copied, MIGRATING
// carries two Longs: tables written so far and tables in all.
package com.zoho.postgres.upgrade;

public interface PGUpgradeNotifier {

    void notify(PGUpgradeStatus status, String message, Object... args);
}
