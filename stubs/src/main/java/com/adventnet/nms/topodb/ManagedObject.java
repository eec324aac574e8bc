// Stand-in for the monitoring host's ManagedObject: a device or other object of the host's topology, with
// its properties. Subclasses (SnmpNode and on) fill the fields.
package com.adventnet.nms.topodb;

import com.adventnet.nms.store.DBInterface;

import java.io.Serializable;
import java.util.Properties;

public class ManagedObject implements DBInterface, Serializable {

    protected long moID;
    protected String name;
    protected String displayName;
    protected String type;
    protected Properties properties = new Properties();

    public long getMoID() {
        return moID;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public String getType() {
        return type;
    }

    /** A copy of the object's properties. */
    public Properties getProperties() {
        Properties copy = new Properties();
        copy.putAll(properties);
        return copy;
    }
}
