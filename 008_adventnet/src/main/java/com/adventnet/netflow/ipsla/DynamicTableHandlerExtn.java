package com.adventnet.netflow.ipsla;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Helps the dynamic (per month, per year) tables: copies a lookup table's definition under the
 * name of a new table, so the new table can be created like it.
 */
public class DynamicTableHandlerExtn {

    private static DynamicTableHandlerExtn handle = new DynamicTableHandlerExtn();

    private DynamicTableHandlerExtn() {
    }

    public static DynamicTableHandlerExtn getInstance() {
        return handle;
    }

    /**
     * The columns and primary key of lookUpTable, under the name newTable.
     */
    public TableDefinition copyTableDefinition(String lookUpTable, String newTable) throws MetaDataException {
        TableDefinition lookUp = MetaDataUtil.getTableDefinitionByName(lookUpTable);
        if (lookUp == null) {
            throw new MetaDataException("No table " + lookUpTable + " to copy for " + newTable, null);
        }
        List names = lookUp.getColumnNames();
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        for (int i = 0; i < names.size(); i++) {
            columns.add(lookUp.getColumnDefinitionByName((String) names.get(i)));
        }
        return new TableDefinition(newTable, columns, lookUp.getPrimaryKey());
    }
}
