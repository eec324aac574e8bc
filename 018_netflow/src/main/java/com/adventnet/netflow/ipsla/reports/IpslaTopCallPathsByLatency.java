/*
 * Builds the call path latency table. initQueries loads the default latency query and
 * initVideoQueries loads the video latency query. Each replaces reportId, pdfName and
 * tableDataQuery, so only the later call takes effect. Both share the min, max and avg millisecond
 * columns that initTableProps sets up.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByLatency extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsByLatency(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		// noRows replaces the default of 10 and is passed as the limit to either query.
		limit = noRows;
	}

	public void initQueries()
	{
		reportId = "topCallPathsByLatency";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByLatency(timeObject, limit);
	}
        
        public void initVideoQueries()
	{
		reportId = "topCallPathsByVideoLatency";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByVideoLatency(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.callPathLatency");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {
				bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("Min"), bundle.getString("Max"),
				bundle.getString("Avg") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "minVal", "maxVal", "avgVal" };
		String msec = bundle.getString("ipsla.msec");
		rto.columnUnits = new String[] { "", "", "", msec, msec, msec };
		// The source and avg columns use the row's Status field, max uses maxValStatus, and min
		// has no status.
		rto.colStatusKeys = new String[] { "", "Status", "", "", "maxValStatus", "Status" };
	}
}
