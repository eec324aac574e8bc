// Stand-in for the data-access framework's OperationInfo: what a write changed (its DataObject and the
// tables it touched), as sent to the listeners of data-model notifications.
package com.adventnet.persistence;

import java.io.Serializable;
import java.util.List;

public class OperationInfo implements Serializable {
    private final DataObject dataObject;
    private final List tableNames;
    private final List bulkTableNames;

    public OperationInfo(DataObject dataObject, List tableNames, List bulkTableNames) {
        this.dataObject = dataObject;
        this.tableNames = tableNames;
        this.bulkTableNames = bulkTableNames;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public List getTableNames() {
        return tableNames;
    }

    /** The tables changed by update or delete queries rather than by rows. */
    public List getBulkTableNames() {
        return bulkTableNames;
    }
}
