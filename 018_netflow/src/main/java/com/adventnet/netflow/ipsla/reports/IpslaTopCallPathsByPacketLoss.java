/*
 * Builds the call path packet loss table. initQueries and initVideoQueries each load a different
 * query into tableDataQuery and set a matching reportId and PDF name, so whichever runs last wins.
 * initTableProps shows min, max and avg loss as percentages.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathsByPacketLoss extends IpslaReportObject
{
	int limit = 10;

	public IpslaTopCallPathsByPacketLoss(TimeObject timeObject, int noRows)
	{
		super(timeObject);
		limit = noRows;
	}

	public void initQueries()
	{
		reportId = "topCallPathsByPacketLoss";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByPacketLoss(timeObject, limit);
	}
        
         public void initVideoQueries()
	{
		// This reportId differs from the one in initQueries, so video and default packet loss
		// exports get separate PDF names.
		reportId = "topCallPathsByVideoPktLoss";
		pdfName = reportId;
		IpslaQueryGenerator instance = IpslaQueryGenerator.getInstance();
		tableDataQuery = instance.getTopCallPathsByVideoPacketLoss(timeObject, limit);
	}

	public void initTableProps(IpslaReportTableObject rto)
	{
		rto.title = bundle.getString("ipsla.callPathPacLoss");
		rto.subTitle = timeObject.subTitle;
		rto.columnNames = new String[] {
				bundle.getString("ipsla.Collector"),
				bundle.getString("Source"), bundle.getString("Destination"),
				bundle.getString("Min"), bundle.getString("Max"),
				bundle.getString("Avg") };
		rto.columnKeys = new String[] { "COLLECTORNAME", "SOURCENAME",
				"TARGETNAME", "minVal", "maxVal", "avgVal" };
		// Percent units go only on the three value columns, positions 3 to 5.
		rto.columnUnits = new String[] { "", "", "", "%", "%", "%" };
		rto.colStatusKeys = new String[] { "", "Status", "", "", "maxValStatus", "Status" };
	}
}
