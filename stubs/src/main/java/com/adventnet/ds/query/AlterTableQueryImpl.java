// Stand-in for the data-access framework's AlterTableQueryImpl. The one operation the callers ask for is
// 5, dropping the named unique key of the table.
package com.adventnet.ds.query;

public class AlterTableQueryImpl implements AlterTableQuery {
    public static final int DROP_UNIQUE_KEY = 5;

    final String tableName;
    final int operation;
    String constraintName;

    public AlterTableQueryImpl(String tableName, int operation) {
        this.tableName = tableName;
        this.operation = operation;
    }

    @Override
    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }
}
