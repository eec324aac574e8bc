// Stand-in for the device-configuration (mediation) library's ConfigResult: the outcome of configuring a
// bean on a device (0 = configured), with the result of each command, by attribute (a list of results for a
// group of commands such as one reaction trigger).
package com.adventnet.wifi.mediation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ConfigResult {

    private final int status;
    private final String errorDescription;
    private final List resultList = new ArrayList();
    private final LinkedHashMap attributeResult = new LinkedHashMap();

    public ConfigResult(int status, String errorDescription) {
        this.status = status;
        this.errorDescription = errorDescription;
    }

    public void addResult(CmdResult result) {
        resultList.add(result);
        attributeResult.put(result.getId(), result);
    }

    /** The results of one group of commands (one reaction trigger), kept under one name. */
    public void addResult(String name, List results) {
        resultList.addAll(results);
        attributeResult.put(name, results);
    }

    public int getStatus() {
        return status;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public List getResultList() {
        return resultList;
    }

    public LinkedHashMap getAttributeResult() {
        return attributeResult;
    }
}
