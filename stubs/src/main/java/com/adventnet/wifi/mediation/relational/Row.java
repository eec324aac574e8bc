// Stand-in for the device-configuration (mediation) library's Row: one named row of column values that a
// configuration bean or device carries.
package com.adventnet.wifi.mediation.relational;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object v = values.get(column);
        return v == null ? null : v.toString();
    }

    public String toString() {
        return tableName + values;
    }
}
