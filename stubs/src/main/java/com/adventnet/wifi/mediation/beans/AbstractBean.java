// Stand-in for the device-configuration (mediation) library's AbstractBean: what is to be configured on a
// device, kept as rows of a DataObject.
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.DataObject;

public abstract class AbstractBean {

    protected final DataObject data = new DataObject();
    private String name;
    private String description;

    public Object getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
