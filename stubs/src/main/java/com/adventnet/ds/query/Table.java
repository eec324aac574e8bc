// Stand-in for the data-access framework's Table: a table named in a query (the name is matched case-insensitively).
package com.adventnet.ds.query;

public class Table {
    final String name;

    public Table(String tableName) {
        this.name = tableName;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
