// Stand-in for the data-access framework's GroupByClause: the columns a select groups by.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class GroupByClause {
    final List<Column> columns = new ArrayList<>();

    public GroupByClause(List columns) {
        for (Object c : columns) {
            this.columns.add((Column) c);
        }
    }
}
