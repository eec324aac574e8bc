// Stand-in for the data-access framework's DeleteQueryImpl (see DeleteQuery).
package com.adventnet.ds.query;

public class DeleteQueryImpl implements DeleteQuery {
    final String tableName;
    Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }
}
