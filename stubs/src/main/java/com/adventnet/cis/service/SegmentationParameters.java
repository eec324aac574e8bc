// Stand-in for the server framework's SegmentationParameters: which module owns the schedules and task
// inputs handed to the scheduler.
package com.adventnet.cis.service;

import java.io.Serializable;

public class SegmentationParameters implements Serializable {

    private String ownerModuleName;

    public void setOwnerModuleName(String ownerModuleName) {
        this.ownerModuleName = ownerModuleName;
    }

    public String getOwnerModuleName() {
        return ownerModuleName;
    }
}
