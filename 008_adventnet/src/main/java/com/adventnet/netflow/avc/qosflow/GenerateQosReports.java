/*
 * Builds QoS reports for an interface or a business view. Each method gets temporary QoS meta
 * tables for the time range, plus a raw flow table for the connection report, and runs a query
 * from QoSFlowQueryGenerator through DBQueryUtil. Afterwards it drops the tables whose names carry
 * the TempQOS_, TempQOSDROP_ or TempRaw markers. Every method keeps the same order: resolve the
 * router from the index, prepare the tables, format timestamps, query only when the required
 * tables exist, then clean up. The cols value passed to DBQueryUtil depends on the report and its
 * flags. getHandle picks the handler from the dbType system property.
 */
package com.adventnet.netflow.avc.qosflow;

import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;

import java.util.Vector;

public class GenerateQosReports
{
	
	/**
	 * Read once at class load; getHandle calls endsWith on it, so the dbType system property must
	 * be set before a business-view report runs.
	 */
	private static String dbType = System.getProperty("dbType");	
	
	/**
	 * Returns the base GenerateQueryHandler when dbType ends with "mysql" and the
	 * MssqlGenerateQueryHandler variant otherwise, for building the business-view group fragment.
	 */
	private GenerateQueryHandler getHandle()
	{
		if(dbType.endsWith("mysql"))
			return new GenerateQueryHandler();
		else
			return new MssqlGenerateQueryHandler();
	}
	
	/**
	 * Connection-level QoS details for one interface, filtered by policy and classes; the query
	 * runs only when both the raw and the QoS table exist, and 13 is passed as cols.
	 */
	public Vector getQoSConDetails(String app, String index, long fromTime, long toTime, String policy, String classes)
	{
		Vector qRep = new Vector();
		int cols = 13;
		ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
		Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(index));
		String rawTable = GenerateQuery.getInstance().getCurrentNetFlowRawTable(rId.toString(),fromTime,toTime) ;
		String qosTable = QoSFlowQueryGenerator.getInstance().getTempQoSMetaTable(index,fromTime, toTime);
		String startTime = repUtil.getTimeStamp(fromTime);	
		String endTime = repUtil.getTimeStamp(toTime);	
		if(qosTable!=null && rawTable!=null)
		{
			String query =  QoSFlowQueryGenerator.getInstance().QosReportQuery(app,rawTable,qosTable,startTime,endTime,index,policy,classes);
			qRep = DBQueryUtil.getInstance().getResult(query,cols,false);  
		}
		if(qosTable!=null && qosTable.indexOf("TempQOS_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(qosTable);
		}
		if(rawTable!=null && rawTable.indexOf("TempRaw") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(rawTable);
		}
		return qRep;
	}
	
	/**
	 * Paged QoS statistics; only the QoS table decides whether the query runs, and it is the only
	 * table passed to the query.
	 */
	public Vector getQosStatsReport(String app, long fromTime, long toTime, String index, int rows,String getWhat, boolean isIPGRP,int pageCount, boolean isBus, boolean isDscpApp)
	{
		Vector ifIndexVect = new Vector();
		// Example: rows 25 and pageCount 2 give startRow 25 and endRow 26, so endRow is rows plus
		// one rather than an end offset.
		int startRow = ((pageCount-1)*rows);
		int endRow = rows+1;
		Vector qRep = new Vector();
		int cols = 3;
		// DSCP application reports carry one extra column, so cols becomes 4 instead of 3.
		if(isDscpApp)
		{
			cols = cols+1;
		}
		ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
		Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(index));
		String qosTable = "";
	    String qosDropTable = "";
	    String ifGrp = "";
	    
		if(!isBus)
		{
			String routerId = Integer.toString(rId.intValue());
			ifIndexVect.add(index);
			qosTable = QoSFlowQueryGenerator.getInstance().getTempQoSMetaTable(index,fromTime, toTime);
			qosDropTable = QoSFlowQueryGenerator.getInstance().getTempQoSDropMetaTable(index,fromTime, toTime);
		}
		else
		{
			ifGrp = getHandle().getQueryForBussView(Integer.parseInt(index));
			ifIndexVect.add(index);
			GenerateQueryHandler genQ = new GenerateQueryHandler();
			ifIndexVect = genQ.getBusinessViewListVector(ifIndexVect);
			qosTable = QoSFlowQueryGenerator.getInstance().getTempQoSMetaTable(ifIndexVect,fromTime, toTime) ;	
			qosDropTable = QoSFlowQueryGenerator.getInstance().getTempQoSDropMetaTable(ifIndexVect,fromTime, toTime);
		}
		String startTime = repUtil.getTimeStamp(fromTime);	
		String endTime = repUtil.getTimeStamp(toTime);	
		if(qosTable!=null)
		{
			String query = QoSFlowQueryGenerator.getInstance().qosStatsQuery(app,qosTable,startTime,endTime,index,isBus, startRow,endRow,isDscpApp, ifGrp);
			// The DSCP path fills qRep in place; on any exception it prints the stack trace and
			// clears qRep so that partly filled rows are not returned.
			if(isDscpApp){
				try {
					DBQueryUtil.getInstance().getResultQosHierApp(query,cols,qRep);
				} catch (Exception e) {
					e.printStackTrace();
					qRep.clear();
				}
			}else{
				qRep = DBQueryUtil.getInstance().getResult(query,cols,false);
			}
		}
		// Cleanup happens after the query and whether or not the query ran; each table is dropped
		// only if it is non-null and its name holds its temporary marker.
		if(qosTable!=null && qosTable.indexOf("TempQOS_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(qosTable);
		}
		if(qosDropTable!=null && qosDropTable.indexOf("TempQOSDROP_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(qosDropTable);
		}
		return qRep;
	}
	
	/**
	 * Paged QoS drop report; the query runs whenever the QoS table exists, and a null drop table
	 * is then passed to qosDropsQuery as it is.
	 */
	public Vector getQosDropReport(String app, long fromTime, long toTime, String index, int rows,String getWhat, boolean isIPGRP,int pageCount, boolean isBus)
	{
		Vector ifIndexVect = new Vector();
		int startRow = ((pageCount-1)*rows);
		int endRow = rows+1;
		Vector qRep = new Vector();
		int cols = 4;
		ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
		Integer rId = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(index));
		String qosTable = "";
    	String qosDropTable = "";
    	String ifGrp = "";
    	
    	
		if(!isBus)
		{
			String routerId = Integer.toString(rId.intValue());
			ifIndexVect.add(index);
			qosTable = QoSFlowQueryGenerator.getInstance().getTempQoSMetaTable(index,fromTime, toTime);
			qosDropTable = QoSFlowQueryGenerator.getInstance().getTempQoSDropMetaTable(index,fromTime, toTime);
		}
		else
		{
			ifGrp = getHandle().getQueryForBussView(Integer.parseInt(index));
			ifIndexVect.add(index);
			GenerateQueryHandler genQ = new GenerateQueryHandler();
			ifIndexVect = genQ.getBusinessViewListVector(ifIndexVect);
			qosTable = QoSFlowQueryGenerator.getInstance().getTempQoSMetaTable(ifIndexVect,fromTime, toTime) ;	
			qosDropTable = QoSFlowQueryGenerator.getInstance().getTempQoSDropMetaTable(ifIndexVect,fromTime, toTime);
		}
		// A drop table adds two columns to what is read, so cols goes from 4 to 6.
		if(qosDropTable!=null)
		{
			cols = 6;
		}
		String startTime = repUtil.getTimeStamp(fromTime);	
		String endTime = repUtil.getTimeStamp(toTime);	
		if(qosTable!=null)
		{
			String query = QoSFlowQueryGenerator.getInstance().qosDropsQuery(app,qosTable,qosDropTable,startTime,endTime,index,isBus, startRow,endRow, ifGrp);
			qRep = DBQueryUtil.getInstance().getResult(query,cols,false);  
		}
		// Same cleanup rule as the stats report: drop only non-null tables whose names hold the
		// TempQOS_ or TempQOSDROP_ marker.
		if(qosTable!=null && qosTable.indexOf("TempQOS_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(qosTable);
		}
		if(qosDropTable!=null && qosDropTable.indexOf("TempQOSDROP_") != -1 )
		{
			QoSFlowQueryGenerator.getInstance().dropQoSTable(qosDropTable);
		}
		return qRep;
	}
	
	
}
