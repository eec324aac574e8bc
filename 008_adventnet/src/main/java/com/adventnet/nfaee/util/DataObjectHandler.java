package com.adventnet.nfaee.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On the central server, rows a collector sends again (a critical-data resend after a lost answer)
 * would fail the whole add: this drops from a data object to be added the rows whose primary key
 * is already stored.
 */
public class DataObjectHandler {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    private static final DataObjectHandler INSTANCE = new DataObjectHandler();

    public static DataObjectHandler getInstance() {
        return INSTANCE;
    }

    /** The same data object, less its rows already stored. */
    public DataObject getUpdatedDO(DataObject dobject) throws DataAccessException {
        List tableNames = new ArrayList(dobject.getTableNames());
        for (int i = 0; i < tableNames.size(); i++) {
            String tableName = (String) tableNames.get(i);
            List<Criteria> stored = new ArrayList<Criteria>();
            Iterator rows = dobject.getRows(tableName);
            while (rows.hasNext()) {
                Criteria pk = getPKCriteria((Row) rows.next());
                if (pk != null && !DataAccess.get(tableName, pk).isEmpty()) {
                    stored.add(pk);
                }
            }
            for (Criteria pk : stored) {
                LOGGER.log(Level.FINE, "Row of {0} already stored, not added again : {1}", new Object[]{tableName, pk});
                dobject.deleteRows(tableName, pk);
            }
        }
        return dobject;
    }

    /** The criteria matching the row's primary key; null when the key is unknown or not set. */
    private Criteria getPKCriteria(Row row) {
        List pkCols = row.getPKColumns();
        if (pkCols.isEmpty()) {
            return null;
        }
        Criteria pk = null;
        for (int i = 0; i < pkCols.size(); i++) {
            String col = (String) pkCols.get(i);
            Object value = row.get(col);
            if (value == null) {
                return null;
            }
            Criteria crit = new Criteria(new Column(row.getTableName(), col), value, 0);
            pk = (pk == null) ? crit : pk.and(crit);
        }
        return pk;
    }
}
