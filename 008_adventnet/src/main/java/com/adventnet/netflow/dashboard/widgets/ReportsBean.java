/*
 * Loads the stored report settings for one dashboard association and exposes them as strings
 * through getters: top-N range, category, identifier, refresh value, PARAMVALUE, time period and
 * widget ID. A single shared instance holds the values, so callers must call loadInfo for an
 * association before reading the getters. The getters return whatever the latest loadInfo call
 * left. Values come from one query joining the range, additional criteria and default time period
 * tables on ASSOCIATION_ID, followed by a separate WidgetAssociation lookup.
 */
package com.adventnet.netflow.dashboard.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class ReportsBean {

	/**
	 * All are null until the first loadInfo, which resets each to the empty string, so a field
	 * with no matching row reads as "".
	 */
	private String identifierID , categoryID ,timeFrame , showN , refresh , url ,widgetID;
	private static ReportsBean rBean = null;
	public static ReportsBean getInstance() {
		if (rBean == null) {
			rBean = new ReportsBean();
		}
		return rBean;
	}
	
	private ReportsBean() {
		
	}
	
	/**
	 * For each range row, the criteria and time rows for the same association are read again, and
	 * later rows overwrite earlier ones. An exception is printed and leaves the fields set so far,
	 * with the rest staying "".
	 */
	public void loadInfo(long aID, long dID ) {
		identifierID = "";
		categoryID = "";
		timeFrame = "";
		showN ="";
		refresh ="";
		widgetID = "";
		url = "";
		try {
			String rangeTable = "ReportDefaultRange";
			String criteriaTable = "ReportAdditionalCriteria";
			String timeTable = "ReportDefaultTimePeriod";
			SelectQuery dashCri = new SelectQueryImpl(new Table(rangeTable));
			dashCri.addSelectColumn(new Column(null, "*")); 
			String[] associationColumn = { "ASSOCIATION_ID" };
			dashCri.addJoin(new Join(rangeTable, criteriaTable,associationColumn, associationColumn, 1));
			dashCri.addJoin(new Join(rangeTable, timeTable,associationColumn, associationColumn, 1));
			Criteria associationCriteria = new  Criteria(new Column( rangeTable , "ASSOCIATION_ID" ) , new Long(aID) , 0 );
			dashCri.setCriteria(associationCriteria);
			DataObject dataObj = NetFlowPersistenceRemote.getPersistence().get(dashCri);
			Iterator rangeRows = dataObj.getRows(rangeTable);
			while(rangeRows.hasNext()){
				Row rangeRow = (Row) rangeRows.next();
				int range = ((Integer)rangeRow.get("RANGEVALUE")).intValue();
				showN = Integer.toString(range);
				Iterator criItr = dataObj.getRows(criteriaTable ,new  Criteria(new Column( criteriaTable , "ASSOCIATION_ID" ) , new Long(aID), 0 ));
	 			while(criItr.hasNext()){
	 				Row criRow = (Row) criItr.next();
	 				// These locals shadow the fields of the same names, which is why the
	 				// assignments below use this.
	 				int categoryID = ((Integer) criRow.get("CATEGORY_ID")).intValue();
	 				int identifierID = ((Integer) criRow.get("IDENTIFIER_ID")).intValue();
	 				int refreshVal = ((Integer)criRow.get("REFRESH")).intValue();
	 				url = ((String)criRow.get("PARAMVALUE"));
	 				this.identifierID = Integer.toString(identifierID);
	 				this.categoryID = Integer.toString(categoryID);
	 				refresh = Integer.toString(refreshVal);
	 			}
	 			Iterator timeItr = dataObj.getRows(timeTable ,new  Criteria(new Column( timeTable , "ASSOCIATION_ID" ) , new Long(aID), 0 ));
	 			while(timeItr.hasNext()){
	 				Row timeRow = (Row) timeItr.next();
	 				String timeRange = ((String)timeRow.get("TIMEPERIOD"));
	 				this.timeFrame = timeRange;
	 			}
			}
			// Runs separately from the joined query, so widgetID is filled even when the
			// association has no range row.
			String widget = "WidgetAssociation";
			dashCri = new SelectQueryImpl(new Table(widget));
			dashCri.addSelectColumn(new Column(null, "*"));
			dashCri.setCriteria(new  Criteria(new Column( widget , "ASSOCIATION_ID" ) , new Long(aID) , 0 ));
			dataObj = NetFlowPersistenceRemote.getPersistence().get(dashCri);
			rangeRows = dataObj.getRows(widget);
			while(rangeRows.hasNext()){
				Row wRow = (Row) rangeRows.next();
				long wID = (((Long) wRow.get("WIDGET_ID")).longValue());
				widgetID = Long.toString(wID);
			}
		} catch (Exception ee) {
			System.out.println("cannot not get the criteria for the specified report");
			ee.printStackTrace();
		}
	}
	
	public String getIdentifierID() {
		return identifierID;
	}
	
	public String getCategory() {
		return categoryID;
	}
	
	public String getTimeFrame() {
		return timeFrame ;
	}
	
	public String getTopN() {
		return showN;
	}
	
	public String getRefreshVal() {
		return refresh ;
	}
	
	public String getWidgetID() {
		return widgetID;
	}
	
	public String getUrl() {
		return url;
	}
}
