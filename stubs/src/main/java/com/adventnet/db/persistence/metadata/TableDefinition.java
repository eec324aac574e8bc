// Stand-in for the data-access framework's TableDefinition: a table's columns in their order (names in
// upper case) and its primary key, as read from the database by MetaDataUtil.
package com.adventnet.db.persistence.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TableDefinition {
    private final String tableName;
    private final Map<String, ColumnDefinition> columns = new LinkedHashMap<>();
    private final List<String> primaryKey;

    public TableDefinition(String tableName, List<ColumnDefinition> columns, List<String> primaryKey) {
        this.tableName = tableName;
        for (ColumnDefinition c : columns) {
            this.columns.put(c.getColumnName().toUpperCase(Locale.ROOT), c);
        }
        this.primaryKey = Collections.unmodifiableList(new ArrayList<>(primaryKey));
    }

    public String getTableName() {
        return tableName;
    }

    public List getColumnNames() {
        return new ArrayList<>(columns.keySet());
    }

    public ColumnDefinition getColumnDefinitionByName(String columnName) {
        return columnName == null ? null : columns.get(columnName.toUpperCase(Locale.ROOT));
    }

    /** The primary key's column names, in key order (empty when the table has none). */
    public List<String> getPrimaryKey() {
        return primaryKey;
    }
}
