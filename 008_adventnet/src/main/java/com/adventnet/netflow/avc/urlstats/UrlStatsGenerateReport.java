/*
 * Runs a paged URL statistics report over one interface or over a business view, for a given time
 * range. getURLStatsResult first resolves a raw flow table and a URL meta table for the interface
 * or views. It then builds the report query through UrlStatsQueryGenerator and runs it through
 * DBQueryUtil. Afterwards it drops either table when its name marks it as temporary. getHandle
 * picks the query handler from the dbType system property, which is read once when the class
 * loads.
 */
package com.adventnet.netflow.avc.urlstats;

import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.collector.VWServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.medianet.MediaNetTableHandler;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;

import java.util.Vector;

public class UrlStatsGenerateReport{

    /**
     * Read once at class load; getHandle compares it on every call, so later changes to the
     * property have no effect.
     */
    private static String dbType = System.getProperty("dbType");

	/**
	 * Returns MssqlGenerateQueryHandler when dbType ends with "mssql" or is exactly "postgres",
	 * and the plain GenerateQueryHandler for any other value; only the business-view branch calls
	 * it.
	 */
	private GenerateQueryHandler getHandle() {

        if (dbType.endsWith("mssql") || dbType.equals("postgres")) {
            return new MssqlGenerateQueryHandler();
        } else {
            return new GenerateQueryHandler();
        }

    }

    /**
	 * This method gets the necessary urlvect values for generating the report
	 * @param app
	 * @param startTime
	 * @param endTime
	 * @param ifIndex
	 * @param isBus
	 * @param rows
	 * @param pageCount
	 * @return urlVect
	 */

   public Vector getURLStatsResult(String app,long startTime, long endTime, String ifIndex, boolean isBus, int rows, int pageCount) {


        // Returned empty when either table lookup yields null, since the query is then skipped.
        Vector urlVect = new Vector();

        ReportDetailsUtil repUtil = ReportDetailsUtil.getInstance();
        // The router id is looked up on every call, but only the single-interface branch uses it;
        // ifIndex must parse as an integer in both branches.
        Integer routerIdValue = NetFlowCacheMgr.getSingletonInstance().getRouterID(new Integer(ifIndex));
        Vector ifIndexVect = new Vector();
        String rawTable = ""; // No I18N
        String urlTable = ""; // No I18N
        String ifGrp ="" ;// No I18N
		// Row window for the page: with rows 10 and pageCount 3, startRow is 20 and endRow is 11,
		// because endRow is passed as rows+1 and not as an absolute row index.
		int startRow = ((pageCount-1)*rows);
		int endRow = (rows+1);
		String sTime = repUtil.getTimeStamp(startTime);
		String eTime = repUtil.getTimeStamp(endTime);

        if(!isBus){

            String routerId=Integer.toString(routerIdValue.intValue());
            ifIndexVect.add(ifIndex);
            rawTable = GenerateQuery.getInstance().getCurrentNetFlowRawTable(routerId, startTime, endTime);
            urlTable =  UrlStatsQueryGenerator.getInstance().getTempURLMetaTable(ifIndex,startTime,endTime);
		}
		else {
		    // Here ifIndex names a business view; its expanded interface list replaces the
		    // one-element vector, and both tables are resolved over that list.
		    ifGrp = getHandle().getQueryForBussView(Integer.parseInt(ifIndex));
			ifIndexVect.add(ifIndex);
			GenerateQueryHandler genQ = new GenerateQueryHandler();
			ifIndexVect=genQ.getBusinessViewListVector(ifIndexVect);
			rawTable = GenerateQuery.getInstance().getCurrentNetFlowRaw(ifIndexVect,startTime,endTime);
			urlTable = UrlStatsQueryGenerator.getInstance().getTempURLMetaTable(ifIndexVect,startTime,endTime);
       }

       if(urlTable!=null && rawTable!=null){
             String urlQuery = UrlStatsQueryGenerator.getInstance().urlReportQuery(app,rawTable,urlTable,sTime,eTime,ifIndex,isBus,startRow,endRow,ifGrp);
             urlVect = DBQueryUtil.getInstance().getResult(urlQuery, 4,VWServiceUtil.isVWDB());
       }
       // Cleanup runs only after the query, so the temporary tables exist while it executes;
       // tables whose names lack these markers are left in place.
       if(urlTable!= null && urlTable.indexOf("TempURL_")!=-1){
    		MediaNetTableHandler.getInstance().dropMediaNetTable(urlTable);
       }

       if(rawTable!= null && rawTable.indexOf("TempRaw")!=-1){
    	   MediaNetTableHandler.getInstance().dropMediaNetTable(rawTable);
       }

       return urlVect;
    }

}
