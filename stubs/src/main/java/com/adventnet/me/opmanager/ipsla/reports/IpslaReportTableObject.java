// Stand-in for the monitoring host's IpslaReportTableObject: the layout of a report's summary table.
package com.adventnet.me.opmanager.ipsla.reports;

public class IpslaReportTableObject {

    public String title;
    public String subTitle;
    public String[] columnNames;
    public String[] columnUnits;
    public String[] columnKeys;
}
