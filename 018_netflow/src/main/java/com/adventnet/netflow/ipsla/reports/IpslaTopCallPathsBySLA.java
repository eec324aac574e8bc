/*
 * Builds the top call paths by SLA table. initQueries loads the SLA query with the row limit, and
 * initTableProps describes four columns: source, destination, SLA percentage and an average in
 * milliseconds.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsBySLA extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsBySLA(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		limit = noRows;
	}

	public void initQueries()
	{
		reportId = "topCallPathsBySLA";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsBySLA(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.maxIPSLA");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {bundle.getString("Source"),
				bundle.getString("Destination"),
				bundle.getString("ipsla.SLA"),
				bundle.getString("ipsla.allNodes") };
		// Unlike the other call path tables there is no collector column, and the source name
		// comes from DISPLAYNAME; status keys are on the source and SLA columns.
		rto.columnKeys = new String[] { "DISPLAYNAME", "TARGETNAME",
				"OVERTHRESHOLDPERC", "AVERAGE" };
		rto.columnUnits = new String[] {"", "", "%", "milliseconds" };
		rto.colStatusKeys = new String[] {"Status", "", "Status", "" };
	}
}
