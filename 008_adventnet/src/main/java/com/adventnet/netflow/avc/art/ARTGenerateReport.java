/*
 * Builds Application Response Time reports for either one interface or a business view. Each
 * method gets a raw flow table and an ART meta table for the time range, turns the millisecond
 * bounds into timestamps, and runs a query from ArtQueryGenerator through DBQueryUtil only when
 * both tables exist. It then drops whichever tables carry the TempART_ or TempRaw markers. All
 * three public methods follow this same order. getHandle picks the query handler from the dbType
 * system property, and the business-view branches use it. Results come back as a Vector, which
 * stays empty when either table could not be obtained.
 */
package com.adventnet.netflow.avc.art;

import com.adventnet.netflow.avc.qosflow.QoSFlowQueryGenerator;
import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;

import java.util.Vector;

/**
 * ARTGenerateReport.java
 *
 * This Class represents the functions to call and obtain the result for
 * Application Response Time and Its reports.
 *
 *    	 getArtIndvReport :: collect ART info and report related to the each Applications
 *    	 getArtDetailReport :: collect ART Details information for each application like src, dst, appln etc..
 *	 getARTResult :: get the ART Application report.
 */


public class ARTGenerateReport
{
	/**
	 * Read once when the class loads; getHandle calls endsWith on it, so the dbType system
	 * property must be set before any business-view report runs, or a NullPointerException
	 * follows.
	 */
	private static String dbType = System.getProperty("dbType");	
	
	/**
	 * Returns the base GenerateQueryHandler when dbType ends with "mysql" and the
	 * MssqlGenerateQueryHandler variant for any other value; its only use here is building the
	 * interface-group fragment for business views.
	 */
	private GenerateQueryHandler getHandle()
	{
		if(dbType.endsWith("mysql"))
			return new GenerateQueryHandler();
		else
			return new MssqlGenerateQueryHandler();
	}
	
	/**
	 * Paged ART summary for one application; isBus decides whether ifIdx is read as a single
	 * interface index or as a business view id.
	 */
	public Vector getARTResult(String app, long startTime, long endTime, String ifIdx, boolean isBus, int rows, int pageCount)
	{
		Vector artVect = new Vector();                                              
        ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
        // ifIdx must parse as an integer, otherwise new Integer throws NumberFormatException
        // before any table is made; the router id found here selects the raw table on the
        // single-interface path.
        Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifIdx));
        Vector ifIndexVect = new Vector();
        
        String rawTable = "";
        String artTable = "";
        String ifGrp = "";
        // Paging values handed to the query generator: rows 10 and pageCount 3 give startRow 20
        // and endRow 11, so endRow is a count one larger than rows, not an end offset, and
        // pageCount counts from 1.
        int startRow = ((pageCount-1)*rows);
        int endRow = rows+1;
        
        String sTime = repUtil.getTimeStamp(startTime);	
		String eTime = repUtil.getTimeStamp(endTime);	
		
		// Single interface: the raw table is looked up by router id, while the ART table is looked
		// up by the interface index itself.
		if(!isBus)
		{
			String routerId = Integer.toString(rId.intValue());
			ifIndexVect.add(ifIdx);
			rawTable = GenerateQuery.getInstance().getCurrentNetFlowRawTable(routerId,startTime,endTime) ;
			artTable = ArtQueryGenerator.getInstance().getTempARTMetaTable(ifIdx,startTime, endTime);
		}
		else
		{
			// Business view: the group fragment comes from the dbType-specific handler, and the
			// view id is expanded into its interface list, which then selects both the raw and the
			// ART tables.
			ifGrp = getHandle().getQueryForBussView(Integer.parseInt(ifIdx));
			ifIndexVect.add(ifIdx);
			GenerateQueryHandler genQ = new GenerateQueryHandler();
			ifIndexVect = genQ.getBusinessViewListVector(ifIndexVect);
			rawTable = GenerateQuery.getInstance().getCurrentNetFlowRaw(ifIndexVect,startTime,endTime) ;	
			artTable = ArtQueryGenerator.getInstance().getTempARTMetaTable(ifIndexVect,startTime, endTime);
		}
		if(artTable!=null && rawTable!=null)
		{
			String artQuery = ArtQueryGenerator.getInstance().artReportQuery(app,rawTable,artTable,sTime, eTime,ifIdx,isBus, startRow,endRow,ifGrp);
	        artVect = DBQueryUtil.getInstance().getResult(artQuery, 8);
		}
		// Dropping runs after the query whether or not the query ran; only tables whose names
		// contain the temporary markers are dropped, and any others are left in place.
		if(artTable!=null && artTable.indexOf("TempART_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(artTable);
		}
		if(rawTable!=null && rawTable.indexOf("TempRaw") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(rawTable);
		}
		return artVect;
	}
	
	/**
	 * Same table setup, paging and cleanup as getARTResult, but it adds the app_id filter, uses
	 * the detail query, and passes 16 instead of 8 to getResult.
	 */
	public Vector getArtDetailReport(String app, int app_id, long startTime, long endTime, String ifIdx, boolean isBus,int rows, int pageCount)
	{
		Vector artVect = new Vector();                                              
        Vector ifIndexVect = new Vector();
        ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
        Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifIdx));
        
        String rawTable = "";
        String artTable = "";
        String ifGrp = "";
        int startRow = ((pageCount-1)*rows);
        int endRow = rows+1;
        if(!isBus)
		{
			String routerId = Integer.toString(rId.intValue());
			ifIndexVect.add(ifIdx);
			rawTable = GenerateQuery.getInstance().getCurrentNetFlowRawTable(routerId,startTime,endTime) ;
			artTable = ArtQueryGenerator.getInstance().getTempARTMetaTable(ifIdx,startTime, endTime);
		}
		else
		{
			ifGrp = getHandle().getQueryForBussView(Integer.parseInt(ifIdx));
			ifIndexVect.add(ifIdx);
			GenerateQueryHandler genQ = new GenerateQueryHandler();
			ifIndexVect = genQ.getBusinessViewListVector(ifIndexVect);
			rawTable = GenerateQuery.getInstance().getCurrentNetFlowRaw(ifIndexVect,startTime,endTime) ;	
			artTable = ArtQueryGenerator.getInstance().getTempARTMetaTable(ifIndexVect,startTime, endTime);
		}
		String sTime = repUtil.getTimeStamp(startTime);	
		String eTime = repUtil.getTimeStamp(endTime);	
		if(artTable!=null && rawTable!=null)
		{
			String artQuery = ArtQueryGenerator.getInstance().artReportDetailQuery(app, app_id, rawTable, artTable,sTime,eTime,ifIdx,isBus,startRow,endRow,ifGrp);
			artVect = DBQueryUtil.getInstance().getResult(artQuery, 16); 
		}
		if(artTable!=null && artTable.indexOf("TempART_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(artTable);
		}
		if(rawTable!=null && rawTable.indexOf("TempRaw") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(rawTable);
		}
		return artVect;
	}
	
	/**
	 * Unpaged variant that always treats ifIdx as a single interface index; gType goes straight
	 * into the individual query, and 4 is passed to getResult.
	 */
	public Vector getArtIndvReport(String app, long startTime, long endTime, String ifIdx, String gType)
	{
		Vector artVect = new Vector();                                              
		ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
		Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifIdx));
		String rawTable = GenerateQuery.getInstance().getCurrentNetFlowRawTable(rId.toString(),startTime,endTime) ;
		String artTable = ArtQueryGenerator.getInstance().getTempARTMetaTable(ifIdx,startTime, endTime);
		
		String sTime = repUtil.getTimeStamp(startTime);	
		String eTime = repUtil.getTimeStamp(endTime);	
		if(artTable!=null && rawTable!=null)
		{
			String artQuery = ArtQueryGenerator.getInstance().artIndivitualQuery(app,rawTable,artTable,sTime, eTime,ifIdx,gType);
	        artVect = DBQueryUtil.getInstance().getResult(artQuery, 4); 
		}
		if(artTable!=null && artTable.indexOf("TempART_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(artTable);
		}
		if(rawTable!=null && rawTable.indexOf("TempRaw") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(rawTable);
		}
		return artVect;
	}
	
}
