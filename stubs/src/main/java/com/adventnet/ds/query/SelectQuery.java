// Stand-in for the data-access framework's SelectQuery: tables, joins, selected columns, criteria,
// grouping, order and range of a select.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query {
    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    void addJoin(Join join);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    void addGroupByColumn(Column column);

    void setGroupByClause(GroupByClause groupBy);

    void setRange(Range range);
}
