// Stand-in for the data-access framework's Row: one row of a table, its values by column name (any case)
// or by 1-based index in the table's column order (the database's order, once the table exists; else the
// order the columns were set in). A row read from the database keeps the values it was read with, so an
// update writes only what changed; a new row draws a generated column's value from the column's sequence
// when it is first read.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Row implements Serializable, Cloneable {
    private final String tableName;
    private transient TableDefinition definition;
    /** The column names in order, upper case. */
    private List<String> columns;
    private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    /** The values as read from the database; null for a row not read from it. */
    Map<String, Object> original;

    public Row(String tableName) {
        this.tableName = tableName;
        TableDefinition td = null;
        try {
            td = MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            // no definition: the columns are the ones set
        }
        this.definition = td;
        this.columns = td == null ? new ArrayList<>() : new ArrayList<String>(td.getColumnNames());
    }

    private static String key(String columnName) {
        return columnName.toUpperCase(Locale.ROOT);
    }

    public String getTableName() {
        return tableName;
    }

    public List getColumns() {
        return new ArrayList<>(columns);
    }

    public List getPKColumns() {
        return definition == null ? new ArrayList<>() : new ArrayList<>(definition.getPrimaryKey());
    }

    public Object get(String columnName) {
        String k = key(columnName);
        Object v = values.get(k);
        if (v == null && original == null && !values.containsKey(k) && definition != null) {
            ColumnDefinition cd = definition.getColumnDefinitionByName(k);
            if (cd != null && cd.getUniqueValueGeneration() != null) {
                try {
                    v = DataAccess.generate(this, k);
                } catch (DataAccessException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
            }
        }
        return v;
    }

    public Object get(int columnIndex) {
        return get(columns.get(columnIndex - 1));
    }

    public Object getOriginalValue(String columnName) {
        return original == null ? null : original.get(key(columnName));
    }

    public void set(String columnName, Object value) {
        String k = key(columnName);
        if (!columns.contains(k)) {
            columns.add(k);
        }
        values.put(k, value);
    }

    public void set(int columnIndex, Object value) {
        set(columns.get(columnIndex - 1), value);
    }

    public void setAll(Map columnValues) {
        for (Object e : columnValues.entrySet()) {
            Map.Entry en = (Map.Entry) e;
            set((String) en.getKey(), en.getValue());
        }
    }

    // ---- for DataAccess / DataObject ----------------------------------------------------------------

    /** A value as set or read, without generating one. */
    Object peek(String columnName) {
        return values.get(key(columnName));
    }

    TableDefinition definition() {
        return definition;
    }

    /** The values set so far, by upper-case column name, without generating any. */
    Map<String, Object> values() {
        return values;
    }

    /** The column names whose values differ from the ones read. */
    List<String> changedColumns() {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object o = original == null ? null : original.get(e.getKey());
            if (original == null || !original.containsKey(e.getKey()) || (o == null ? e.getValue() != null : !o.equals(e.getValue()))) {
                l.add(e.getKey());
            }
        }
        return l;
    }

    /** Marks the row as in step with the database, holding the given values. */
    void loaded(Map<String, Object> dbValues) {
        for (Map.Entry<String, Object> e : dbValues.entrySet()) {
            set(e.getKey(), e.getValue());
        }
        original = new HashMap<>(values);
    }

    /** The values that identify the row in the database: its primary key, else every value read. */
    Map<String, Object> identity() {
        Map<String, Object> src = original != null ? original : values;
        Map<String, Object> id = new LinkedHashMap<>();
        List<String> pk = definition == null ? null : definition.getPrimaryKey();
        if (pk != null && !pk.isEmpty()) {
            for (String c : pk) {
                if (src.get(c) == null) {
                    id.clear();
                    break;
                }
                id.put(c, src.get(c));
            }
        }
        if (id.isEmpty()) {
            id.putAll(src);
        }
        return id;
    }

    /** A row sent over the wire (e.g. collector to central server) looks its table definition up again. */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            definition = MetaDataUtil.getTableDefinitionByName(tableName);
        } catch (MetaDataException e) {
            // no definition: the columns are the ones set
        }
    }

    @Override
    public Row clone() {
        try {
            Row r = (Row) super.clone();
            r.columns = new ArrayList<>(columns);
            r.values = new LinkedHashMap<>(values);
            r.original = original == null ? null : new HashMap<>(original);
            return r;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return tableName + values;
    }
}
