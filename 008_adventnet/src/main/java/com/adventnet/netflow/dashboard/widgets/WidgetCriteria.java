/*
 * Loads dashboard report settings and works out a widget's short name from persisted tables, using
 * one lazily created shared instance. getReportCriteria runs one joined query keyed on
 * ASSOCIATION_ID and copies the range, category, identifier, refresh, URL and time period values
 * into the caller's WidgetParams, so its results come back through that object rather than a
 * return value. getAppName looks up a widget by WIDGET_ID and maps substrings of its WIDGET_NAME
 * to a label. Both methods catch every exception, print it and go on, so callers keep whatever was
 * set before the failure.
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

public class WidgetCriteria {
	private static WidgetCriteria widgetCriteria = null;
	
	/**
	 * Builds the instance on the first call and returns that same one on every later call.
	 */
	public static WidgetCriteria getInstance(){
		if (widgetCriteria == null){
			widgetCriteria = new WidgetCriteria();
		}
		return widgetCriteria;
	}

	private WidgetCriteria(){
	}
	
	/**
	 * Fills params in place; when a table holds several rows for the association, the loops
	 * overwrite the same fields, so the last row read wins, and a field with no matching row keeps
	 * its earlier value.
	 */
	public void getReportCriteria(WidgetParams params){

		long associationID = params.associationID;

		try
		{
          	//* Get the report criteria details

          	String rangeTableName = "ReportDefaultRange";
          	String criteriaTableName = "ReportAdditionalCriteria";
		String timePeriodTableName = "ReportDefaultTimePeriod";

          	SelectQuery dashCri = new SelectQueryImpl(new Table(rangeTableName));
          	dashCri.addSelectColumn(new Column(null,"*"));           
          	String[] coll = {"ASSOCIATION_ID"};
          	// Both joins match on ASSOCIATION_ID in each table, so the one fetched DataObject
          	// carries the rows of all three tables for this association.
          	dashCri.addJoin(new Join(rangeTableName,criteriaTableName,coll,coll,1));
	 	dashCri.addJoin(new Join(rangeTableName,timePeriodTableName,coll,coll,1));

          	Criteria cri1 = new Criteria(new Column(rangeTableName,"ASSOCIATION_ID"),new Long(associationID),0);
          	dashCri.setCriteria(cri1);

          	DataObject queryDataObj1 = NetFlowPersistenceRemote.getPersistence().get(dashCri);

          	Iterator criteria = queryDataObj1.getRows(rangeTableName);
			while (criteria.hasNext()){
            	    Row rangeRow =  (Row)criteria.next();
    	            // Unboxing throws if the column is null; the catch below then ends the method,
    	            // leaving the later fields unset.
    	            int range =(Integer)rangeRow.get("RANGEVALUE");
	                	    params.showOnly = range;

            	    // This loop and the time period loop sit inside the range loop, so they run
            	    // again for every range row and rewrite the same fields each time.
            	    Iterator criItr = queryDataObj1.getRows(criteriaTableName,new Criteria(new Column(criteriaTableName,"ASSOCIATION_ID"),new Long(associationID),0));
            	    while (criItr.hasNext()){
                	    Row criRow =  (Row)criItr.next();
                	    int categoryID =(Integer) criRow.get("CATEGORY_ID");
                	    int iI =(Integer) criRow.get("IDENTIFIER_ID");

                	    int refreshVal =(Integer) criRow.get("REFRESH");
                	    String url = (String)criRow.get("PARAMVALUE");

                	    params.categoryID = categoryID;
                	    params.iID = Integer.toString(iI);
                	    params.refresh = refreshVal;
                	    params.url = url;
            	    }

		        Iterator timeItr = queryDataObj1.getRows(timePeriodTableName,new Criteria(new Column(timePeriodTableName,"ASSOCIATION_ID"),new Long(associationID),0));
		        while (timeItr.hasNext()){
		                Row timeRow =  (Row)timeItr.next();
		                String timeRange =(String)timeRow.get("TIMEPERIOD");
		                params.timePeriod = timeRange;
		        }

		}
		}
		catch(Exception ee)
		{
          	System.out.println("cannot not get the criteria for the specified report");
			ee.printStackTrace();
		}

	}

	//This method derives a short name for the selected widget
	// (direction, graph type or metric) from the widget's name.
	public String getAppName(String app, long widgetID){

		String appName = "";
		try
		{

			//Since the Speed graph's methods supports interface = IN or OUT , therefore
			//for the TopN interface and TopN applications the name of the application
			// will be the interface name .
          	//* Get the widget details

          	String widgetTableName = "Widget";
          	String dataSourceTableName = "WidgetDataSource";

          	SelectQuery ss = new SelectQueryImpl(new Table(widgetTableName));
          	ss.addSelectColumn(new Column(null,"*"));           
          	String[] col1 = {"DATASOURCE_ID"};
          	ss.addJoin(new Join(widgetTableName,dataSourceTableName,col1,col1,1));

          	Criteria cri1 = new Criteria(new Column(widgetTableName,"WIDGET_ID") , new Long(widgetID),0);
          	ss.setCriteria(cri1);

          	DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);

          	Iterator iter = queryDataObj.getRows(widgetTableName);
          	while(iter.hasNext()){
            	Row record = (Row)iter.next();
            	Long dId = (Long)record.get("DATASOURCE_ID");
            	String widgetName  = (String)record.get("WIDGET_NAME");
			
	    		  // This first chain tests only the "Graph IN" and "Graph OUT" forms; the second
	    		  // chain below always runs and can overwrite it. For app "Speed" and name "Speed
	    		  // Graph IN", this sets "SpeedIN", then the second chain finds no "Speed IN" but
	    		  // does find "Speed", so the result is "speed".
	    		  if( ( widgetName!=null ) && (  widgetName.indexOf(app + " Graph IN") != -1) ) {
	     		    appName = app + "IN";
            		}else if( (widgetName!=null) &&  (widgetName.indexOf(app + " Graph OUT") != -1)) {
              			appName = app + "OUT";
            		}

	    		  if( ( widgetName!=null ) && (widgetName.indexOf(app + " IN") != -1) ) {
	     		    appName = app + "IN";
            		}else if(( widgetName!=null ) && ( widgetName.indexOf("Locations IN") != -1)){
                    appName = app + "IN";
              }else if( (widgetName!=null) &&  (widgetName.indexOf(app +" OUT") != -1)) {
              			appName = app + "OUT";
            		}else if( (widgetName!=null) &&   (widgetName.indexOf("Locations OUT") != -1)){
                			appName = app + "OUT";
            		}else if( (widgetName!=null) && (widgetName.indexOf("Pie Graph") != -1)){
		                appName = "PieGraph";
            		}else if( (widgetName!=null) &&  (widgetName.indexOf("Line Graph") != -1)){
                			appName = "LineGraph";
            		}else if( (widgetName!=null) &&  (widgetName.indexOf("Speed") != -1)){
                			appName = "speed";
            		}else if( (widgetName!=null) &&  (widgetName.indexOf("Volume") != -1)){
                			appName = "volume";
            		}else if( (widgetName!=null) &&  (widgetName.indexOf("Utilization") != -1)){
                			appName = "utilization";
            		}else if( (widgetName!=null) &&  (widgetName.indexOf("Traffic") != -1)){
                			appName = "Traffic";
	    		  }
          			}
		}
		catch(Exception ee)
		{
			System.out.println("Cannot get the name of the widget selected");
			ee.printStackTrace();
		}
		return appName;
	}

}
