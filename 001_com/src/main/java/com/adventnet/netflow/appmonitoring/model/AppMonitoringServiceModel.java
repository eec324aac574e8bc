package com.adventnet.netflow.appmonitoring.model;

import com.adventnet.netflow.appmonitoring.dao.AppMonitoringDao;
import com.adventnet.persistence.Row;

import java.util.List;

/**
 * One NFA_AppMonitoring row (a monitoring server the product is linked to, by PRODUCTNAME) with its
 * NFA_AppMonitoringProps.
 */
public class AppMonitoringServiceModel {

    private String productName;
    private String serverURL;
    private String apikey;
    private Boolean consentStatus;
    private List<AppMonitoringPropsModel> appMontoringProps;

    /** Reads the row's columns and loads the service's props by its ID. */
    public AppMonitoringServiceModel(Row row) {
        this.productName = (String) row.get("PRODUCTNAME");
        this.serverURL = (String) row.get("SERVERURL");
        this.apikey = (String) row.get("APIKEY");
        this.consentStatus = (Boolean) row.get("CONSENTSTATUS");
        this.appMontoringProps = AppMonitoringDao.getInstance().getAllAppMonitoringProps((Long) row.get("ID"));
    }

    public String getProductName() {
        return productName;
    }

    public String getServerURL() {
        return serverURL;
    }

    public String getApikey() {
        return apikey;
    }

    public Boolean getConsentStatus() {
        return consentStatus;
    }

    public List<AppMonitoringPropsModel> getAppMontoringProps() {
        return appMontoringProps;
    }

    public void setAppMontoringProps(List<AppMonitoringPropsModel> appMontoringProps) {
        this.appMontoringProps = appMontoringProps;
    }
}
