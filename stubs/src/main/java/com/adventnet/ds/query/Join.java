// Stand-in for the data-access framework's Join: joins a referenced table to a base table on pairs of
// columns or on a Criteria, as an inner or a left join; each table may be given an alias.
package com.adventnet.ds.query;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    final String baseTable;
    final String referencedTable;
    String baseAlias;
    String referencedAlias;
    String[] baseColumns;
    String[] referencedColumns;
    Criteria criteria;
    final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.joinType = joinType;
    }

    public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.criteria = criteria;
        this.joinType = joinType;
    }

    public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
        this(baseTable.getTableName(), referencedTable.getTableName(), criteria, joinType);
    }

    public Join(String baseTable, String baseAlias, String referencedTable, String referencedAlias, Criteria criteria, int joinType) {
        this(baseTable, referencedTable, criteria, joinType);
        this.baseAlias = baseAlias;
        this.referencedAlias = referencedAlias;
    }
}
