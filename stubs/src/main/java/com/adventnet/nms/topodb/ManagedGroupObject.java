// Stand-in for the monitoring host's ManagedGroupObject: a managed object that groups others by name.
package com.adventnet.nms.topodb;

public class ManagedGroupObject extends ManagedObject {

    private String[] groupNames = new String[0];

    public void setGroupNames(String[] groupNames) {
        this.groupNames = groupNames.clone();
    }
}
