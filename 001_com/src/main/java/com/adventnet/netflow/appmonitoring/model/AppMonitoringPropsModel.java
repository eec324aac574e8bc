/*
 * Holds one property row of a monitoring service as fields copied from a persistence Row at
 * construction; afterwards only the owning service id can change.
 */
package com.adventnet.netflow.appmonitoring.model;

import com.adventnet.persistence.Row;

/**
 * One NFA_AppMonitoringProps row: a PROPERTY/VALUE pair of the service whose NFA_AppMonitoring ID
 * is AppMonitoringID.
 */
public class AppMonitoringPropsModel {

    private Long appMonitoringID;
    private String property;
    private String value;

    /**
     * The casts expect Long and String columns; a null column value leaves its field null.
     */
    public AppMonitoringPropsModel(Row row) {
        this.appMonitoringID = (Long) row.get("AppMonitoringID");
        this.property = (String) row.get("PROPERTY");
        this.value = (String) row.get("VALUE");
    }

    public Long getAppMonitoringID() {
        return appMonitoringID;
    }

    public void setAppMonitoringID(Long appMonitoringID) {
        this.appMonitoringID = appMonitoringID;
    }

    public String getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
