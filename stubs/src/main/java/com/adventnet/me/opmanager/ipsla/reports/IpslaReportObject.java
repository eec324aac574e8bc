// Stand-in for the monitoring host's IpslaReportObject: the base of a report; the host's report framework
// sets the period, asks for the queries and table layout, and has the report generated.
package com.adventnet.me.opmanager.ipsla.reports;

import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportResponse;
import com.adventnet.persistence.DataObject;

import java.util.Map;

public abstract class IpslaReportObject {

    public TimeObject timeObject;
    public Map tableDataQueryMap;

    public void initQueries() {
    }

    public void initTableProps(IpslaReportTableObject tableObject) {
    }

    public abstract ReportResponse generateReport(ReportParams params);

    /** Copies a saved report's settings to a new one; false when the report has none to copy. */
    public boolean copyAs(Object from, Object to, DataObject oldObject) {
        return false;
    }
}
