// Stand-in for the data-access framework's AlterTableQuery: a change to a table's definition.
package com.adventnet.ds.query;

public interface AlterTableQuery {
    void setConstraintName(String constraintName);
}
