/*
 * Sets up the table of the top call paths ranked by average IPDV jitter. The constructor's row
 * limit is passed to the query. Only the video query initialiser is overridden here, so the report
 * gets its table query on that path alone.
 */
package com.adventnet.netflow.ipsla.reports;

import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.TimeObject;

public class IpslaTopCallPathByIPDVJitter extends IpslaReportObject {

	/**
	 * The default of 10 is always replaced by the constructor's rowLimit.
	 */
	int limit = 10;
	
	public IpslaTopCallPathByIPDVJitter(TimeObject timeRange, int rowLimit) {
		super (timeRange);
		this.limit = rowLimit;
	}
	
	@Override
	public void initVideoQueries (){
    	this.reportId = "topCallPathsByIPDVJitter";
    	this.pdfName = this.reportId;
		IpslaQueryGenerator queryGenerator = IpslaQueryGenerator.getInstance ();
        this.tableDataQuery= queryGenerator.getTopCallPathsByIPDVJitter (timeObject, this.limit);
    }

    /**
     * helper method to set the table display properties
     * @param tableObj
     */
    @Override
    public void initTableProps (IpslaReportTableObject tableObj){
    	tableObj.title = bundle.getString("ipsla.ipdvjittertitle");
    	tableObj.subTitle = timeObject.subTitle;
    	tableObj.columnNames = new String [] {bundle.getString("ipsla.Collector"),bundle.getString ("Source"), bundle.getString ("Destination"),		
    			bundle.getString("Avg") };
    	tableObj.columnKeys = new String[]{"COLLECTORNAME","SOURCENAME","TARGETNAME","avgVal"};
    	// The leading space keeps the unit apart from the value.
    	String msec = " msec";
    	tableObj.columnUnits = new String [] { "","", "", msec };
    	// The Collector and Avg columns both take the row's status value.
    	tableObj.colStatusKeys = new String[]{"status","","","status"};
    }
}
