// Stand-in for the monitoring host's RelationalUtil: the column name used in SQL for an object property.
// This database takes the column names as they are.
package com.adventnet.nms.store.relational;

public final class RelationalUtil {

    private RelationalUtil() {
    }

    public static String getAlias(String column) {
        return column;
    }
}
