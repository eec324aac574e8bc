// Stand-in for the device-configuration (mediation) library's DataObject: the rows of a bean, by table.
package com.adventnet.wifi.mediation.relational;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

    private final Map<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();

    public void addRow(Row row) {
        List<Row> rows = tables.get(row.getTableName());
        if (rows == null) {
            rows = new ArrayList<Row>();
            tables.put(row.getTableName(), rows);
        }
        rows.add(row);
    }

    /** The row at index of the table; -1 is the last one added. Null when there is none. */
    public Row getRow(String tableName, int index) {
        List<Row> rows = tables.get(tableName);
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        if (index < 0) {
            return rows.get(rows.size() - 1);
        }
        return index < rows.size() ? rows.get(index) : null;
    }

    public String toString() {
        return tables.toString();
    }
}
