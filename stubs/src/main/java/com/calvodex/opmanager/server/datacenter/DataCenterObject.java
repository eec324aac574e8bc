// Stand-in for the monitoring host's DataCenterObject: a data-center floor object kept in the host's store
// (name, moID, powerCapacity, temperatureCapacity, unManageEqPower), read and written as properties.
package com.calvodex.opmanager.server.datacenter;

import com.adventnet.nms.store.DBInterface;

import java.util.Properties;

public class DataCenterObject implements DBInterface {

    private String name;
    private final Properties properties = new Properties();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        properties.setProperty("name", name);
    }

    /** The stored properties, name included. */
    public Properties getProperties() {
        Properties p = new Properties();
        p.putAll(properties);
        return p;
    }

    public void setProperties(Properties p) {
        properties.putAll(p);
        if (p.getProperty("name") != null) {
            name = p.getProperty("name");
        }
    }
}
