// Stand-in for the data-access framework's UpdateQueryImpl (see UpdateQuery).
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds an update's table, criteria and columns to set, in insertion order.
 */
public class UpdateQueryImpl implements UpdateQuery {
    final String tableName;
    final Map<String, Object> updateColumns = new LinkedHashMap<>();
    Criteria criteria;

    public UpdateQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setUpdateColumn(String columnName, Object value) {
        updateColumns.put(columnName, value);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }
}
