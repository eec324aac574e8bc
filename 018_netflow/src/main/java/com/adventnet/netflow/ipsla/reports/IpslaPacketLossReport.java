/*
 * Sets up the packet-loss report. Its only query feeds a digital meter with the latest
 * source-to-destination packet loss.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaPacketLossReport extends IpslaReportObject {
	
	IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance ();

	public IpslaPacketLossReport(TimeObject timeObj) {
		super (timeObj);
	}
	
	@Override
	public void initQueries (){
		this.reportId = "voipErrorsHistory";
		this.pdfName = this.reportId;
        this.digitalMeterQuery = queryGenerator.getLatestPacketLossSD (timeObject, monitorId);
	}
	
	/**
	 * helper method to set the digital meter properties
	 * @param digitalMeter digital meter to configure
	 */
	@Override
	public void initDigitalMeterProps (IpslaReportChartObject digitalMeter){
		digitalMeter.title = bundle.getString("ipsla.srcdstPacketLoss");
		// Field that ChartUtil.getDigitalMeter reads from the meter rows; its unit is a
		// percentage.
		digitalMeter.key = "packetLoss";
		digitalMeter.unit = "%";
	  }
}
