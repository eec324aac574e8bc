/*
 * Has the same shape as the alert report but queries availability per call path, and shows four
 * columns with the last one in percent.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByAvailability extends IpslaReportObject
{
	int limit = 10;
	   
	public IpslaTopCallPathsByAvailability(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		// The default of 10 is always replaced here, so noRows alone sets how many rows the query
		// asks for.
		this.limit = noRows;
	}

	public void initQueries() 
	{
		reportId = "topCallPathsByAvailability";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getRTTTopAvailabilityQry(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.TopAvailability");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("ipsla.Availability") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "Availability" };
		rto.columnUnits = new String[] {"", "", "", "%" };
		// Both the source column and the availability column have a status key; all four arrays
		// stay four long to match the headers.
		rto.colStatusKeys = new String[] {"", "status", "", "status" };
	}
}
