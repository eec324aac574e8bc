/*
 * Builds the call path MOS table. The constructor stores the window and row count, initQueries
 * fetches the MOS query with that limit, and initTableProps lays out min, max and avg columns.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByMOS extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsByMOS(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		limit = noRows;
	}

	public void initQueries()
	{
		reportId = "topCallPathsByMOS";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByMOS(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.callPathMOS");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("Min"), bundle.getString("Max"),
				bundle.getString("Avg") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "minVal", "maxVal", "avgVal" };
		// Here the min column, not the max, has its own status key (minValStatus), the reverse of
		// the latency and jitter tables; no columnUnits array is assigned in this method.
		rto.colStatusKeys = new String[] {"", "Status", "", "minValStatus", "", "Status" };
	}
}
