// Stand-in for the data-access framework's WritableDataObject: the DataObject the stand-in uses everywhere
// (see DataObject). It keeps its tables in the order their first rows came in, which is the order
// DataAccess writes them, and the rows removed from it that DataAccess.update is to delete.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SQLWriter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Set;

public class WritableDataObject implements DataObject, Serializable, Cloneable {
    private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
    private List<Row> deleted = new ArrayList<>();

    private static String key(String tableName) {
        return tableName.toLowerCase(Locale.ROOT);
    }

    private List<Row> rows(String tableName) {
        List<Row> l = tables.get(key(tableName));
        return l == null ? Collections.<Row>emptyList() : l;
    }

    @Override
    public void addRow(Row row) {
        tables.computeIfAbsent(key(row.getTableName()), k -> new ArrayList<>()).add(row);
    }

    @Override
    public void updateRow(Row row) {
        List<Row> l = rows(row.getTableName());
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i) == row) {
                return;
            }
        }
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).original != null && holds(l.get(i), row.identity())) {
                if (row.original == null) {
                    row.original = l.get(i).original; // a new Row with the key of a read one stands for it
                }
                l.set(i, row);
                return;
            }
        }
        addRow(row);
    }

    private void remove(Row row) {
        rows(row.getTableName()).remove(row);
        if (row.original != null) {
            deleted.add(row);
        }
    }

    @Override
    public void deleteRows(String tableName, Criteria criteria) {
        for (Row r : new ArrayList<>(rows(tableName))) {
            if (SQLWriter.matches(criteria, r::peek)) {
                remove(r);
            }
        }
    }

    /** An iterator over a snapshot of the rows; its remove() takes the row out of this DataObject. */
    private Iterator<Row> iterator(final List<Row> list) {
        return new Iterator<Row>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < list.size();
            }

            @Override
            public Row next() {
                if (!hasNext()) {
                    throw new java.util.NoSuchElementException();
                }
                return list.get(next++);
            }

            @Override
            public void remove() {
                WritableDataObject.this.remove(list.get(next - 1));
            }
        };
    }

    private List<Row> select(String tableName, Criteria criteria) {
        List<Row> l = new ArrayList<>();
        for (Row r : rows(tableName)) {
            if (SQLWriter.matches(criteria, r::peek)) {
                l.add(r);
            }
        }
        return l;
    }

    private List<Row> select(String tableName, Row condition) {
        List<Row> l = new ArrayList<>();
        Map<String, Object> values = condition.values();
        if (!condition.getTableName().equalsIgnoreCase(tableName)) {
            // a row of a related table: the rows that refer to it by a foreign key, else the rows that share
            // its values in the columns both tables have
            Map<String, String> fk;
            try {
                fk = com.adventnet.db.persistence.metadata.util.MetaDataUtil.getForeignKey(tableName, condition.getTableName());
            } catch (com.adventnet.db.persistence.metadata.MetaDataException e) {
                fk = java.util.Collections.emptyMap();
            }
            if (!fk.isEmpty()) {
                Map<String, Object> referred = new java.util.HashMap<>();
                for (Map.Entry<String, String> e : fk.entrySet()) {
                    referred.put(e.getKey(), condition.peek(e.getValue()));
                }
                values = referred;
            } else {
                values = new java.util.HashMap<>(values);
                values.keySet().retainAll(new Row(tableName).getColumns());
            }
        }
        for (Row r : rows(tableName)) {
            if (holds(r, values)) {
                l.add(r);
            }
        }
        return l;
    }

    @Override
    public Iterator getRows(String tableName) {
        return iterator(new ArrayList<>(rows(tableName)));
    }

    @Override
    public Iterator getRows(String tableName, Criteria criteria) {
        return iterator(select(tableName, criteria));
    }

    @Override
    public Iterator getRows(String tableName, Row condition) {
        return iterator(select(tableName, condition));
    }

    @Override
    public Row getRow(String tableName) {
        List<Row> l = rows(tableName);
        return l.isEmpty() ? null : l.get(0);
    }

    @Override
    public Row getRow(String tableName, Criteria criteria) {
        List<Row> l = select(tableName, criteria);
        return l.isEmpty() ? null : l.get(0);
    }

    @Override
    public Row getRow(String tableName, Row condition) {
        List<Row> l = select(tableName, condition);
        return l.isEmpty() ? null : l.get(0);
    }

    @Override
    public Row getFirstRow(String tableName) throws DataAccessException {
        Row r = getRow(tableName);
        if (r == null) {
            throw new DataAccessException("No row of table " + tableName + " in this DataObject");
        }
        return r;
    }

    @Override
    public Row getFirstRow(String tableName, Row condition) throws DataAccessException {
        Row r = getRow(tableName, condition);
        if (r == null) {
            throw new DataAccessException("No matching row of table " + tableName + " in this DataObject");
        }
        return r;
    }

    @Override
    public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
        return getFirstRow(tableName).get(columnName);
    }

    @Override
    public int size(String tableName) {
        return rows(tableName).size();
    }

    @Override
    public boolean isEmpty() {
        for (List<Row> l : tables.values()) {
            if (!l.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean containsTable(String tableName) {
        return !rows(tableName).isEmpty();
    }

    @Override
    public List getTableNames() {
        List<String> l = new ArrayList<>();
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                l.add(rows.get(0).getTableName());
            }
        }
        return l;
    }

    @Override
    public void merge(DataObject other) {
        WritableDataObject o = (WritableDataObject) other;
        for (List<Row> l : o.tables.values()) {
            for (Row r : l) {
                addRow(r);
            }
        }
        deleted.addAll(o.deleted);
    }

    @Override
    public DataObject getDataObject(List tableNames, Row row) {
        WritableDataObject d = new WritableDataObject();
        d.addRow(row);
        Map<String, Object> key = row.identity();
        for (Object t : tableNames) {
            if (((String) t).equalsIgnoreCase(row.getTableName())) {
                continue;
            }
            for (Row r : rows((String) t)) {
                if (holds(r, key)) {
                    d.addRow(r);
                }
            }
        }
        return d;
    }

    @Override
    public DataObject diff(DataObject other) {
        WritableDataObject o = (WritableDataObject) other;
        WritableDataObject d = new WritableDataObject();
        Set<String> names = new LinkedHashSet<>(tables.keySet());
        names.addAll(o.tables.keySet());
        for (String t : names) {
            List<Row> mine = new ArrayList<>(rows(t));
            for (Row theirs : o.rows(t)) {
                Row match = null;
                for (Row r : mine) {
                    if (sameText(theirs.identity(), r.values())) {
                        match = r;
                        break;
                    }
                }
                if (match == null) {
                    Row added = new Row(theirs.getTableName());
                    added.setAll(theirs.values());
                    d.addRow(added);
                    continue;
                }
                mine.remove(match);
                if (!sameText(theirs.values(), match.values())) {
                    Row changed = match.clone();
                    changed.setAll(theirs.values());
                    d.addRow(changed);
                }
            }
            for (Row gone : mine) {
                if (gone.original != null) {
                    d.deleted.add(gone);
                }
            }
        }
        return d;
    }

    /** Whether every value of a is the same text as b's value for the column. */
    private static boolean sameText(Map<String, Object> a, Map<String, Object> b) {
        for (Map.Entry<String, Object> e : a.entrySet()) {
            if (!String.valueOf(e.getValue()).equals(String.valueOf(b.get(e.getKey())))) {
                return false;
            }
        }
        return true;
    }

    /** Whether the row holds each non-null value given (numbers compared by value, whatever their type). */
    private static boolean holds(Row r, Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object a = e.getValue();
            Object b = r.peek(e.getKey());
            if (a == null) {
                continue;
            }
            boolean same = a instanceof Number && b instanceof Number
                    ? new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0 : a.equals(b);
            if (!same) {
                return false;
            }
        }
        return true;
    }

    /** The rows removed from this DataObject that were read from the database. */
    List<Row> deletedRows() {
        return deleted;
    }

    /** All rows, table by table in the order the tables came in. */
    List<Row> allRows() {
        List<Row> l = new ArrayList<>();
        for (List<Row> rows : tables.values()) {
            l.addAll(rows);
        }
        return l;
    }

    @Override
    public Object clone() {
        WritableDataObject d = new WritableDataObject();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            List<Row> l = new ArrayList<>();
            for (Row r : e.getValue()) {
                l.add(r.clone());
            }
            d.tables.put(e.getKey(), l);
        }
        for (Row r : deleted) {
            d.deleted.add(r.clone());
        }
        return d;
    }

    @Override
    public String toString() {
        return tables.toString();
    }
}
