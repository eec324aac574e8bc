/*
 * Builds the call path jitter table. initQueries loads the plain jitter query, and
 * initVideoPosQueries and initVideoNegQueries load the positive and negative jitter queries. Each
 * of these overwrites reportId, pdfName and tableDataQuery, so the one called last decides the
 * data. All three use the same min, max and avg columns from initTableProps.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByJitter extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsByJitter(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		limit = noRows;
	}

	public void initQueries()
	{
		reportId = "topCallPathsByJitter";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByJitter(timeObject, limit);
	}
        
    /**
     * Sets its own reportId, so the positive-jitter output also gets its own PDF name.
     */
    public void initVideoPosQueries()
	{
		reportId = "topCallPathsByPosJitter";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByPosJitter(timeObject, limit);
	}
    
    public void initVideoNegQueries()
	{
		reportId = "topCallPathsByNegJitter";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByNegJitter(timeObject, limit);
	}
	
	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.callPathJitter");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("Min"), bundle.getString("Max"),
				bundle.getString("Avg") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "minVal", "maxVal", "avgVal" };
		// The localized millisecond label is looked up once and used for all three value columns;
		// the max column reads its status from maxValStatus rather than Status.
		String msec = bundle.getString("ipsla.msec");
		rto.columnUnits = new String[] {"", "", "", msec, msec, msec };
		rto.colStatusKeys = new String[] {"", "Status", "", "", "maxValStatus", "Status" };
	}
}
