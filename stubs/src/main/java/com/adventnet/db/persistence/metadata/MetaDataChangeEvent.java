// Stand-in for the data-access framework's MetaDataChangeEvent: tells listeners which table's definition changed.
package com.adventnet.db.persistence.metadata;

import java.util.EventObject;

public class MetaDataChangeEvent extends EventObject {
    public MetaDataChangeEvent(String tableName) {
        super(tableName);
    }
}
