/*
 * Builds the top call paths by round trip time table. initQueries loads the RTT query limited to
 * noRows, and initTableProps maps minimum, maximum and average latency columns from the result.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByRTT extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsByRTT(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		this.limit = noRows;
	}

	public void initQueries()
	{
		reportId = "topCallPathsByRTT";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByRTT(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.topRtt");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("ipsla.minRTT"),
				bundle.getString("ipsla.maxRTT"),
				bundle.getString("ipsla.avgRTT") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "MINLATENCY", "MAXLATENCY", "AVERAGE" };
		// Unlike the jitter and latency tables, the unit text here is a fixed string and is not
		// looked up from the bundle.
		String mseconds = "millisecond";
		rto.columnUnits = new String[] {"", "", "", mseconds,mseconds, mseconds};
		// Only the source column and the average column have a status key.
		rto.colStatusKeys = new String[] {"", "status", "", "", "", "status" };
	}
}
