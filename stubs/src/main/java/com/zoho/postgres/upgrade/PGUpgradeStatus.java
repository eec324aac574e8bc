// Stand-in for the PostgreSQL upgrade library's PGUpgradeStatus: the stages and results reported.
package com.zoho.postgres.upgrade;

public enum PGUpgradeStatus {
    PREPARING, MIGRATING, SUCCESS, FAILURE
}
