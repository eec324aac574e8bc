/*
 * Resolves, for the association ID in a WidgetParams, which widget it belongs to and the class
 * name of the data source for its report. It writes widgetID, widgetName and dataSource back into
 * the same params. Two persistence queries run in order: first the association joined with its
 * widget, which yields the data source ID, then the data source table for that ID. Failures are
 * printed and swallowed, so callers see whatever fields were filled before the error.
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

/**
 *
 * DataSourceHandler looks up the data source class name from which
 * the report for the specific configuration is generated
 *
 */

public class DataSourceHandler {

	/**
	 * Created on the first getInstance call and shared afterwards. The handler keeps no other
	 * state, so all results live in the params passed in.
	 */
	private static DataSourceHandler dataSourceHandler = null;
	
	
	/**
	 *  Factory method for the DataSourceHandler class
	 * @return an instance of DataSourceHandler class
	 */
	public static DataSourceHandler getInstance() {
		if (dataSourceHandler == null) {
			dataSourceHandler = new DataSourceHandler();
		}
		return dataSourceHandler;
	}

	private DataSourceHandler() {
	}
	
	/**
	 * Fills in the widget id, widget name and data source class name for the
	 * association id held in the params
	 * @param params the widget parameters
	 */
	public void getDataSource( WidgetParams params) {
		long associationID = params.associationID;
		String className = "";
		long datasourceID = 0;
		try {
			String assocTable = "WidgetAssociation"; 
			String widgetTable = "Widget"; 
			String dataSourceTable = "WidgetDataSource";
			SelectQuery dashCri = new SelectQueryImpl(new Table(assocTable));
			dashCri.addSelectColumn(new Column(null, "*")); 
			String[] widgetIdColumn = { "WIDGET_ID" };
			dashCri.addJoin(new Join(assocTable, widgetTable,widgetIdColumn, widgetIdColumn, 1));
			dashCri.setCriteria(new  Criteria(new Column( assocTable , "ASSOCIATION_ID" ) , new Long(associationID) , 0 ));

			DataObject dataObj = NetFlowPersistenceRemote.getPersistence().get(dashCri);
			Iterator widgetSource = dataObj.getRows(assocTable);
			// When several association rows match, each pass overwrites the params and
			// datasourceID, so the last row wins. With no rows, datasourceID stays 0 and the
			// second query runs for ID 0.
			while(widgetSource.hasNext()){
				Row widgetRecord = (Row) widgetSource.next();
				long widgetID = ((Long)widgetRecord.get("WIDGET_ID")).longValue();
				params.widgetID = widgetID;
				Iterator dataSource = dataObj.getRows(widgetTable , new  Criteria(new Column( widgetTable , "WIDGET_ID" ) , new Long(widgetID), 0 ));
				// Assumes a matching widget row exists; if there is none, next throws and the
				// catch ends the lookup with dataSource left unset.
				Row datasourceRecord = (Row) dataSource.next();
				String widgetName = (String)datasourceRecord.get("WIDGET_NAME");
				datasourceID = ((Long) datasourceRecord.get("DATASOURCE_ID")).longValue(); 
				params.widgetName = widgetName;
			}
			dashCri = new SelectQueryImpl(new Table(dataSourceTable));
			dashCri.addSelectColumn(new Column(null, "*")); 
			dashCri.setCriteria(new  Criteria(new Column( dataSourceTable , "DATASOURCE_ID" ) , new Long(datasourceID) , 0 ));
			dataObj = NetFlowPersistenceRemote.getPersistence().get(dashCri);
			Iterator dataSourceClass = dataObj.getRows(dataSourceTable);
			// As above, the last matching row's CLASSNAME is the one left in params.
			while(dataSourceClass.hasNext()){
				Row dsRow = (Row) dataSourceClass.next();
				className = (String) dsRow.get("CLASSNAME");
				params.dataSource = className;
			}
		} catch (Exception ee) {
			System.out.println("cannot find the data source id");
			ee.printStackTrace();
		}
	}
}
