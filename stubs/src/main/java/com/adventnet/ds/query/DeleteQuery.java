// Stand-in for the data-access framework's DeleteQuery: deletes the rows of one table a Criteria picks.
package com.adventnet.ds.query;

public interface DeleteQuery {
    void setCriteria(Criteria criteria);
}
