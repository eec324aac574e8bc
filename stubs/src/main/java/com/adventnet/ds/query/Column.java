// Stand-in for the data-access framework's Column: a column of a table ("*" for all of them), or an
// aggregate (count, maximum, minimum, summation) of one, with an optional alias.
package com.adventnet.ds.query;

public class Column {
    String tableAlias;
    String columnName;
    String columnAlias;
    /** COUNT, MAX, MIN or SUM for an aggregate column, else null. */
    String function;
    boolean distinct;

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    private Column aggregate(String fn) {
        Column c = new Column(tableAlias, columnName);
        c.function = fn;
        c.distinct = distinct;
        return c;
    }

    public Column count() {
        return aggregate("COUNT");
    }

    public Column maximum() {
        return aggregate("MAX");
    }

    public Column minimum() {
        return aggregate("MIN");
    }

    public Column summation() {
        return aggregate("SUM");
    }

    public Column distinct() {
        Column c = aggregate(function);
        c.distinct = true;
        return c;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    @Override
    public String toString() {
        return SQLWriter.inline(this);
    }
}
