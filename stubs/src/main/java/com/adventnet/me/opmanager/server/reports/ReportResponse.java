// Stand-in for the monitoring host's ReportResponse: what a report hands its page (rows, column headers,
// page definition and further values by name).
package com.adventnet.me.opmanager.server.reports;

import java.util.List;
import java.util.Map;

public class ReportResponse {

    public Object reportData;
    public List<String> headers;
    public String pageDef;
    public Map additionalRespData;
}
