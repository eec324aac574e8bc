// Stand-in for the data-access framework's MetaDataChangeListener.
package com.adventnet.db.persistence.metadata;

public interface MetaDataChangeListener {
    void metaDataChanged(MetaDataChangeEvent event);
}
