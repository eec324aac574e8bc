// Stand-in for the data-access framework's DeleteUtil: deletes a table's rows that meet a Criteria.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class DeleteUtil {
    public static int executeDelete(String tableName, Criteria criteria) throws DataAccessException {
        return DataAccess.delete(tableName, criteria);
    }
}
