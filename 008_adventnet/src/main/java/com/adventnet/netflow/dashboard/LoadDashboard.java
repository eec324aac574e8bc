/*
 * Reads and edits per-user dashboards and the placement and report settings of their widgets
 * through the persistence layer, with a few direct JDBC deletes. loadDashboardInfo joins the
 * dashboard, its columns, the user map, the widget associations, their levels and the widgets in
 * one query, then builds a DashboardBean holding up to three column maps of WidgetBean objects.
 * updateDashBoard turns comma-separated column layouts into per-widget column and level updates.
 * editWidget replaces a widget's three report-setting rows by first calling deleteWidgetReport and
 * then inserting fresh rows, and deleteWidget removes those settings before the association
 * itself.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.dashboard.widgets.WidgetBean;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class LoadDashboard
{
	private static LoadDashboard dashboardHandle = null;

	private LoadDashboard()
	{
	}

	/**
	 * Returns the cached handle when the field is set; while it is null each call builds a new
	 * instance.
	 */
	public static LoadDashboard getInstance() 
	{
		if(dashboardHandle == null)
		{
		return new LoadDashboard();
		}
		else
		{
		return dashboardHandle;
		}
	}

	/**
	 * Loads one dashboard, or any dashboard the user is mapped to when dashboardId is -1, and
	 * returns null when nothing matches or any step throws. The user comes from the request
	 * principal's name through getUserId, so an unknown name filters on user id -1.
	 */
	public DashboardBean loadDashboardInfo(Integer dashboardId, HttpServletRequest request)
	{
		Long userID = getUserId(request.getUserPrincipal().getName());
		String dashboardTable = "Dashboard";
                String columnsTable = "DashboardColumns";
                String associationTable = "WidgetAssociation";
                String levelTable = "WidgetLevel";
                String widgetTable = "Widget";
		String userMapTable = "UserDashboardMap";
		
		DashboardBean dbrdBean = null;

		String[] joinCol1 = {"DASHBOARD_ID"};
		String[] joinCol2 = {"ASSOCIATION_ID"};
		String[] joinCol3 = {"WIDGET_ID"};

		SelectQuery dashboardInfo = new SelectQueryImpl(new Table(dashboardTable));
		dashboardInfo.addSelectColumn(new Column(null,"*"));
		// The five joins tie Dashboard to its columns and user map by DASHBOARD_ID, columns to
		// associations by DASHBOARD_ID, and associations to levels and widgets by their own ids.
		dashboardInfo.addJoin(new Join(dashboardTable, columnsTable, joinCol1, joinCol1, 1));
		dashboardInfo.addJoin(new Join(dashboardTable, userMapTable, joinCol1, joinCol1, 1));
		dashboardInfo.addJoin(new Join(columnsTable, associationTable, joinCol1, joinCol1, 1));
		dashboardInfo.addJoin(new Join(associationTable, levelTable, joinCol2, joinCol2, 1));
		dashboardInfo.addJoin(new Join(associationTable, widgetTable, joinCol3, joinCol3, 1));

		Criteria cri = new Criteria(new Column(userMapTable, "USER_ID"), userID, 0);
		// Requires the level row's COLUMN_ID to equal the column row's COLUMN_ID, so each widget
		// is paired only with the column it sits in.
		Criteria cri1 = new Criteria(new Column(columnsTable,"COLUMN_ID"),new Column(levelTable,"COLUMN_ID"),0);
		if(dashboardId != -1) 
		{
			Criteria cri2 = new Criteria(new Column(dashboardTable, "DASHBOARD_ID"), dashboardId, 0);
			dashboardInfo.setCriteria(cri2.and(cri1).and(cri));
		}
		else
		{
			dashboardInfo.setCriteria(cri1.and(cri));
		}
		// Orders the result by widget LEVEL so that widgets within a column come out in their
		// stacking order.
		SortColumn sCol = new SortColumn(new Column(levelTable,"LEVEL"),true); 
		dashboardInfo.addSortColumn(sCol);
		try
		{
			DataObject queryObj = NetFlowPersistenceRemote.getPersistence().get(dashboardInfo);

			// When several dashboard rows come back, the bean is rebuilt for each and the last one
			// wins.
			Iterator dboardItr = queryObj.getRows(dashboardTable);
	                while(dboardItr.hasNext())
        	        {
				Row dbrdRow = (Row) dboardItr.next();
				String dbName = (String) dbrdRow.get("DASHBOARD_NAME");
        	                String dbDesc = (String) dbrdRow.get("DESCRIPTION");
				dbrdBean = new DashboardBean(dbName,dbDesc);
                	}
			
			//Build the column info.
			dboardItr = queryObj.getRows(columnsTable);
			int colCount=0;
			// Sized for three columns, matching the three column maps below; a fourth column row
			// would throw, be caught, and make the method return null.
			Integer[] colWidth = new Integer[3];
			while(dboardItr.hasNext()) 
			{
				Row dbrdColRow = (Row) dboardItr.next();
				Integer cols = (Integer) dbrdColRow.get("COLUMN_ID");
				Integer cWidth = (Integer) dbrdColRow.get("COLUMNWIDTH");
				colWidth[colCount] = cWidth;
				colCount++;	
			}
			// Column info is kept only if a dashboard row was found; with no dashboard the bean
			// stays null and null is returned.
			if(dbrdBean != null)
			{
				dbrdBean.setColCount(colCount);
				dbrdBean.setColWidth(colWidth);
			}
			//Build the widget information
			dboardItr = queryObj.getRows(associationTable);
			// widgetBeanHash maps "COL1".."COL3" to a LinkedHashMap from association id to
			// WidgetBean, so iteration keeps the order in which association rows were read.
			HashMap widgetBeanHash = new HashMap();
			LinkedHashMap col1Hash = new LinkedHashMap();
			LinkedHashMap col2Hash = new LinkedHashMap();
			LinkedHashMap col3Hash = new LinkedHashMap();
			while(dboardItr.hasNext())
			{
				Row dbrdWidgetRow = (Row) dboardItr.next();
				Long associationId = (Long) dbrdWidgetRow.get("ASSOCIATION_ID");
				Long widgetId = (Long) dbrdWidgetRow.get("WIDGET_ID");
				String widgetDispName = (String) dbrdWidgetRow.get("NAME");
				// Level and widget details are looked up in the already-fetched DataObject by id,
				// not by a new query; a missing row makes the get below throw and the whole load
				// return null.
				Row widgetLRow = queryObj.getRow(levelTable, new Criteria(new Column(levelTable, "ASSOCIATION_ID"), associationId, 0));
				Integer colNo = (Integer) widgetLRow.get("COLUMN_ID");
				Integer level = (Integer) widgetLRow.get("LEVEL");
				Row widgetRow = queryObj.getRow(widgetTable, new Criteria(new Column(widgetTable, "WIDGET_ID"), widgetId, 0));
				String widgetName = (String) widgetRow.get("WIDGET_NAME");
				String widgetDesc = (String) widgetRow.get("WIDGETDESCRIPTION");
				Long dataSrcId = (Long) widgetRow.get("DATASOURCE_ID");
				WidgetBean widBean = new WidgetBean(widgetDispName,widgetDesc,widgetId);
				widBean.setWidgetCol(colNo);
				widBean.setWidgetLevel(level);
				widBean.setWidgetDataSrcId(dataSrcId);
				// Column numbers 1 to 3 pick the target map; any other number is only logged and
				// that widget is left out.
				switch(colNo.intValue())
				{
					case 1: col1Hash.put(associationId,widBean);
						break;
					case 2: col2Hash.put(associationId,widBean);
						break;
					case 3: col3Hash.put(associationId,widBean);
						break;
					default:
						System.out.println("Col no="+colNo.intValue()+"Widget misconfiguration happened...Please check the implementation.");
				}	
			}
			// Empty columns are not stored, so callers see no "COLn" key rather than an empty map.
			if(!col1Hash.isEmpty())	
			{
				widgetBeanHash.put("COL1",col1Hash);
			}
			if(!col2Hash.isEmpty()) 
			{
				widgetBeanHash.put("COL2",col2Hash);
			}
			if(!col3Hash.isEmpty())
			{
				widgetBeanHash.put("COL3",col3Hash);
			}
			if(dbrdBean != null) 
			{
				dbrdBean.setWidgets(widgetBeanHash);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Some error occured");
			dbrdBean = null;
		}
		return dbrdBean;
	}
	/**
	 * Each argument is a comma-separated list of tokens in display order, one list per column. The
	 * id is the text after the last "n" in a token, so "xn17" gives association 17, and a token
	 * without "n" is used whole. Levels are counted from 1 per column, so the second token of col2
	 * gets column 2, level 2. Each token is updated separately, so one failing update does not
	 * stop the rest.
	 */
	public void updateDashBoard(String col1,String col2, String col3, String dashboardID)
	{
		int i=0;
		int j=0;
		int k=0;
		StringTokenizer tokenizer = new StringTokenizer(col1, ",");
		while(tokenizer.hasMoreTokens())
		{
		i++;
		String columnId=tokenizer.nextToken();
		String associationID=columnId.substring(columnId.lastIndexOf("n")+1,columnId.length());
		updateDashBoardColumn("1", associationID, i, dashboardID);
		}
		tokenizer = new StringTokenizer(col2, ",");
		while(tokenizer.hasMoreTokens())
		{
		j++;
		String columnId=tokenizer.nextToken();
String associationID=columnId.substring(columnId.lastIndexOf("n")+1,columnId.length());

		updateDashBoardColumn("2", associationID, j, dashboardID);
		}
		tokenizer = new StringTokenizer(col3, ",");
		while(tokenizer.hasMoreTokens())
		{
		k++;
		String columnId=tokenizer.nextToken();
String associationID=columnId.substring(columnId.lastIndexOf("n")+1,columnId.length());

		updateDashBoardColumn("3", associationID, k, dashboardID);
		}		
	}
	/**
	 * Moves every WidgetLevel row of the given association to column columnID at the given level.
	 * A non-numeric columnID or associationID throws inside the try and is only printed, leaving
	 * the row unchanged.
	 */
	public void updateDashBoardColumn(String columnID, String associationID, int level, String dashboardID)
	{
		try
                        {
		String levelTable = "WidgetLevel";
                UpdateQuery dashUpCri = new UpdateQueryImpl(levelTable);
                dashUpCri.setUpdateColumn("COLUMN_ID",Integer.valueOf(columnID));
                dashUpCri.setUpdateColumn("LEVEL",level);
		dashUpCri.setCriteria(new Criteria( new Column(levelTable, "ASSOCIATION_ID"), new Long(associationID), 0));
                NetFlowPersistenceRemote.getPersistence().update(dashUpCri);
                       }
                 catch(Exception ee)
                 {
                         ee.printStackTrace();
                 }		
	}
	/**
	 * Same as the full form, but stores the four-letter text "null" as the parameter value rather
	 * than a Java null.
	 */
	public void editWidget(String dashboardID, String associationID, String timeFrame, String category, String iI, String showN, String widgetRefresh)
	{
		editWidget(dashboardID, associationID, timeFrame, category, iI, showN, widgetRefresh, "null");
	}
	/**
	 * Replaces the report settings of one association with a time period row, a range row and an
	 * additional-criteria row holding category, identifier, refresh and url.
	 */
	public void editWidget(String dashboardID, String associationID, String timeFrame, String category, String iI, String showN, String widgetRefresh, String url)
	{
		try
                        {
				// Fails early on an association id or setting that is not a number
				new Long(associationID).longValue();
				// All numbers are parsed before deleteWidgetReport runs, so a bad value aborts
				// with the old settings still in place.
				Integer rangeVal = Integer.valueOf(Integer.parseInt(showN));
				Integer categoryVal = Integer.valueOf(Integer.parseInt(category));
				Integer identifierVal = Integer.valueOf(Integer.parseInt(iI));
				Integer refreshVal = Integer.valueOf(Integer.parseInt(widgetRefresh));
				// Old settings are removed first so that the inserts below do not meet existing
				// rows for the same association; if the insert then fails, the association is left
				// with no settings.
				deleteWidgetReport(associationID, dashboardID);
				String timePeriodTable = "ReportDefaultTimePeriod";
				String rangeTable = "ReportDefaultRange";
				String criteriaTable = "ReportAdditionalCriteria";

				
				// The three new rows are collected in one DataObject and written by a single
				// update call.
				DataObject db = DataAccess.constructDataObject();
				Row row = new Row(timePeriodTable);
				row.set("ASSOCIATION_ID",new Long(associationID));
				row.set("TIMEPERIOD", timeFrame);
				db.addRow(row);
				row = new Row(rangeTable);
				row.set("ASSOCIATION_ID",new Long(associationID));
				row.set("RANGEVALUE", rangeVal);
				db.addRow(row);
				row = new Row(criteriaTable);
				row.set("ASSOCIATION_ID",new Long(associationID));
				row.set("CATEGORY_ID", categoryVal);
				row.set("IDENTIFIER_ID", identifierVal);
				row.set("REFRESH", refreshVal);
				row.set("PARAMVALUE", url);
				db.addRow(row);
			NetFlowPersistenceRemote.getPersistence().update(db);
				
                       }
                 catch(Exception ee)
                 {
                         ee.printStackTrace();
                 }
	}
	/**
	 * Deletes the association's report settings first, then its WidgetAssociation row matching
	 * both dashboard and association id. A non-numeric id makes the second step fail after the
	 * settings are already gone.
	 */
	public void deleteWidget(String associationID, String dashboardID)
	{
		deleteWidgetReport(associationID, dashboardID);
		Connection conn = null;
		PreparedStatement stmt=null;
                try
                {
                conn=RelationalAPI.getInstance().getConnection();
                String query="delete from WidgetAssociation where DASHBOARD_ID = ? and ASSOCIATION_ID = ?";
                stmt=conn.prepareStatement(query);
                stmt.setLong(1, Long.parseLong(dashboardID));
                stmt.setLong(2, Long.parseLong(associationID));
                stmt.executeUpdate();
                }
                catch(Exception ee)
                {
                        ee.printStackTrace();
                }
                finally
                {
                        // Statement and connection are closed in finally so the pooled connection
                        // is returned even when the delete throws.
                        try
                        {
                                if(stmt!=null)
                                {
                                        stmt.close();
                                }
                                if(conn!=null)
                                {
                                        conn.close();
                                }
                        }
                        catch(Exception ee)
                        {
                                ee.printStackTrace();
                        }
                }		
		
	
	}// end of deleteWidget method
	/**
	 * Runs three deletes on one connection in order: additional criteria, default range, default
	 * time period. A failure in one skips those after it.
	 */
	public void deleteWidgetReport(String associationID, String dId)
	{
		Connection conn = null;
                PreparedStatement stmt=null;
                try
                {
                conn=RelationalAPI.getInstance().getConnection();
                long asId = Long.parseLong(associationID);
                String query1="delete from ReportAdditionalCriteria where ASSOCIATION_ID = ?" ;
                stmt=conn.prepareStatement(query1);
                stmt.setLong(1, asId);
                stmt.executeUpdate();
                // Each statement is closed before the variable is reused; only the last one is
                // left for the finally block to close.
                stmt.close();
                query1="delete from ReportDefaultRange where ASSOCIATION_ID = ?" ;
                stmt=conn.prepareStatement(query1);
                stmt.setLong(1, asId);
                stmt.executeUpdate();
                stmt.close();
                query1="delete from ReportDefaultTimePeriod where ASSOCIATION_ID = ?" ;
                stmt=conn.prepareStatement(query1);
                stmt.setLong(1, asId);
                stmt.executeUpdate();

                }
                catch(Exception ee)
                {
                            ee.printStackTrace();
                }
		finally
                {
                        try
                        {
                                if(stmt!=null)
                                {
                                        stmt.close();
                                }
                                if(conn!=null)
                                {
                                        conn.close();
                                }
                        }
                        catch(Exception ee)
                        {
                                ee.printStackTrace();
                        }
                }

		}
		/**
		 * Reads the REFRESH value of the association's criteria row; the dashboard id plays no
		 * part in the query. With several rows the last one wins, and with none or on any error
		 * the result is 0.
		 */
		public int getRefreshTime(long dId, long aID)
		{
			int refreshVal=0;	
			String criteriaTable = "ReportAdditionalCriteria";
			SelectQuery refreshInfo = new SelectQueryImpl(new Table(criteriaTable));
			refreshInfo.addSelectColumn(new Column(null,"*"));
			refreshInfo.setCriteria(new Criteria(new Column(criteriaTable, "ASSOCIATION_ID"), aID, 0));
		try
                {
                        DataObject queryObj = NetFlowPersistenceRemote.getPersistence().get(refreshInfo);

                        Iterator dboardItr = queryObj.getRows(criteriaTable);
                        while(dboardItr.hasNext())
                        {
                     		Row dbrdRow = (Row) dboardItr.next();
				refreshVal = ((Integer)dbrdRow.get("REFRESH")).intValue();
              	          }
		}
		catch(Exception e)
		{
		e.printStackTrace();				
		}			
			
			return refreshVal;
		}
		/**
		 * Finds the user whose FIRST_NAME equals the given name and returns its USER_ID. With
		 * several matches the last row wins; with no match or on error the result is -1.
		 */
		public long getUserId(String userName){
                                String tableName="AaaUser";
                                Long userID = -1L;
                                SelectQuery ss = new SelectQueryImpl(new Table(tableName));
                                ss.addSelectColumn(new Column(tableName,"*"));
                                ss.setCriteria(new Criteria(new Column(tableName, "FIRST_NAME"),userName,0));
                                try {
                                DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(ss);
                                Iterator itr = queryDataObj.getRows(tableName);
                                while(itr.hasNext()){
                                        Row record = (Row)itr.next();
                                        userID = (Long)record.get("USER_ID");
				}
                                }
                                catch(Exception ee){
        System.out.println("Could not get the User id of default admin");
                                ee.printStackTrace();
                                }
                                return userID;
                }


}
