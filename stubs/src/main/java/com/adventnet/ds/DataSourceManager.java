// Stand-in for the data-access framework's DataSourceManager: describes a data source as a DataObject, its
// "Adapter" row (ADAPTERNAME) and "AdapterProperties" rows (PROPNAME, PROPVALUE), taken from the persistence
// configuration (the DSAdapter value and that configuration's properties).
package com.adventnet.ds;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.Map;
import java.util.Properties;

public class DataSourceManager {
    private static final DataSourceManager INSTANCE = new DataSourceManager();

    public static DataSourceManager getInstance() {
        return INSTANCE;
    }

    public DataObject getDataSourceInfo(String dataSourceName) throws DataAccessException {
        String adapter = PersistenceInitializer.getConfigurationValue("DSAdapter");
        if (adapter == null) {
            throw new DataAccessException("No DSAdapter in the persistence configuration for data source " + dataSourceName);
        }
        DataObject d = new WritableDataObject();
        Row a = new Row("Adapter");
        a.set("ADAPTERNAME", adapter);
        d.addRow(a);
        Properties props = PersistenceInitializer.getConfigurationProps(adapter);
        for (Map.Entry<Object, Object> e : props.entrySet()) {
            Row p = new Row("AdapterProperties");
            p.set("PROPNAME", e.getKey());
            p.set("PROPVALUE", e.getValue());
            d.addRow(p);
        }
        return d;
    }
}
