// Stand-in for the data-access framework's SelectQueryImpl: the select that DataAccess.get and
// RelationalAPI run (see SQLWriter for the SQL it becomes).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a select's table, select columns, joins, sort and group-by columns, criteria and range
 * in plain fields; setGroupByClause replaces any earlier group-by columns, and toString renders
 * through SQLWriter.inline.
 */
public class SelectQueryImpl implements SelectQuery {
    final Table table;
    final List<Column> selectColumns = new ArrayList<>();
    final List<Join> joins = new ArrayList<>();
    final List<SortColumn> sortColumns = new ArrayList<>();
    final List<Column> groupByColumns = new ArrayList<>();
    Criteria criteria;
    Range range;

    public SelectQueryImpl(Table table) {
        this.table = table;
    }

    @Override
    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    @Override
    public void addSelectColumns(List columns) {
        for (Object c : columns) {
            selectColumns.add((Column) c);
        }
    }

    @Override
    public void addJoin(Join join) {
        joins.add(join);
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    @Override
    public Criteria getCriteria() {
        return criteria;
    }

    @Override
    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    @Override
    public void addGroupByColumn(Column column) {
        groupByColumns.add(column);
    }

    public void addGroupByColumns(List columns) {
        for (Object c : columns) {
            groupByColumns.add((Column) c);
        }
    }

    @Override
    public void setGroupByClause(GroupByClause groupBy) {
        groupByColumns.clear();
        groupByColumns.addAll(groupBy.columns);
    }

    @Override
    public void setRange(Range range) {
        this.range = range;
    }

    @Override
    public String toString() {
        return SQLWriter.inline(this);
    }
}
