/*
 * Sets up a video jitter digital meter: initVideoQueries stores only the meter query, and
 * initDigitalMeterProps makes the meter read the AVG_POS_NEG_JITTER field in milliseconds.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;

public class IpslaJitterObject extends IpslaReportObject
{
	IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance();

	public IpslaJitterObject (com.adventnet.netflow.ipsla.TimeObject timeObj)
	{
		super(timeObj);
	}

	public void initVideoQueries()
	{
		reportId = "voipErrorsHistory";
		pdfName = reportId;

		// The field name passed here is the same key the meter reads, so the two must stay equal.
		digitalMeterQuery = queryGenerator.getLatestVideoJitter(timeObject, monitorId, "AVG_POS_NEG_JITTER");
	}

	public void initDigitalMeterProps (com.adventnet.netflow.ipsla.reports.IpslaReportChartObject digitalMeter)
	{
		digitalMeter.title = bundle.getString("ipsla.posandnegavg");
		digitalMeter.key = "AVG_POS_NEG_JITTER";
		digitalMeter.unit = "milliseconds";
	}

}
