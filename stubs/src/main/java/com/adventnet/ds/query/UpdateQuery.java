// Stand-in for the data-access framework's UpdateQuery: sets columns of one table on the rows a Criteria picks.
package com.adventnet.ds.query;

public interface UpdateQuery {
    void setUpdateColumn(String columnName, Object value);

    void setCriteria(Criteria criteria);

    Criteria getCriteria();
}
