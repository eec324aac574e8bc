/*
 * Builds the "top call paths by alert" table. The constructor keeps the time window and row count,
 * initQueries gets the matching query from the shared query generator, and initTableProps sets up
 * five localized columns: collector, source, destination, severity and message.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByAlert extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsByAlert(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		limit = noRows;
	}

	public void initQueries() 
	{
		reportId = "topCallPathsByAlert";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByAlert(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.topalert");
		rto.subTitle = timeObject.subTitle;
		// The four arrays line up by position, so column i uses columnNames[i], columnKeys[i],
		// columnUnits[i] and colStatusKeys[i]; only the source column has a status key.
		rto.columnNames = new String[] {bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("ipsla.Severity"),
				bundle.getString("ipsla.Message") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "Severity", "Message" };
		rto.columnUnits = new String[] { "", "", "", "", "" };
		rto.colStatusKeys = new String[] { "", "status", "", "", "" };
	}
}
