// Stand-in for the PostgreSQL upgrade library's UpgradeType: how the new build's version stands to the
// installed one (INVALID when either version is unknown).
package com.zoho.postgres.upgrade;

public enum UpgradeType {
    SAME, MINOR, MAJOR, LOWER, INVALID
}
