/*
 * Stores dashboards, their column widths, widget associations, widget positions, per-user default
 * dashboards and user-to-dashboard links through the persistence layer. One shared instance keeps
 * dashboardID as the current dashboard. createDashboard, updateDashboard and addWidgets set it,
 * and associateWidgets, getAssociationid and widgetUpdate then work on it, so the setter must run
 * first. Creating a dashboard goes from getDashBoardId to createDashboard and setDashBoardId, then
 * to associateWidgets, widgetUpdate and widgetLevel, which gives every associated widget a column
 * and level. Most methods print and swallow exceptions, which can leave their work partly done.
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
import com.adventnet.netflow.dashboard.widgets.WidgetType;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.NetFlowDOBean;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DashboardOperations
{
	private static DashboardOperations dOper = null;
	private DashboardOperations()
	{

	}

	/**
	 * Creates the single instance on the first call; every later caller shares it and its
	 * dashboardID field.
	 */
	public static DashboardOperations getInstance()
	{
		if (dOper == null)
		{
			dOper = new DashboardOperations();
		}
		return dOper;
	}

	/**
	 * Shared id that the association and layout steps act on, overwritten by each create, update
	 * or addWidgets call; the synchronized methods hold the instance lock from setting it to using
	 * it.
	 */
	public long dashboardID = 0;
	
	/**
	 * Adds the Dashboard row, then takes its id, then adds one DashboardColumns row per column,
	 * numbered from 1. colWidths needs at least noOfColumns entries. Errors are printed and
	 * rethrown.
	 */
	public synchronized void createDashboard(String dName, String dDesc, int noOfColumns, int colWidths[],List widgetList) throws Exception
	{
		DataObject dashboardDO = NetFlowPersistenceRemote.getPersistence().constructDataObject();
		try
		{
			dashboardID = 0;
			Row dashboardRow = new Row("Dashboard");
			dashboardRow.set("DASHBOARD_NAME", dName);
			dashboardRow.set("DESCRIPTION", dDesc);
			dashboardDO.addRow(dashboardRow);
			NetFlowPersistenceRemote.getPersistence().add(dashboardDO);			
			setDashBoardId();			
			DataObject dashboardDO1 = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			if(noOfColumns>0)
			{
				for(int i=0;i<noOfColumns;i++)
				{
					Row dashboardColumnsRow = new Row("DashboardColumns");
					dashboardColumnsRow.set("DASHBOARD_ID",new Long(dashboardID));
					dashboardColumnsRow.set("COLUMN_ID",new Integer(i+1));
					dashboardColumnsRow.set("COLUMNWIDTH", new Integer(colWidths[i]));
					dashboardDO1.addRow(dashboardColumnsRow);
				}
				NetFlowPersistenceRemote.getPersistence().add(dashboardDO1);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns whatever dashboardID holds afterwards. If the dashboard row cannot be added, that
	 * is 0.
	 */
	public synchronized long getDashBoardId(String dName, String dDesc, int noOfColumns,int colWidths[],List widgetList)
	{
		try
		{
			createDashboard(dName,dDesc,noOfColumns,colWidths,widgetList);
			// Runs only if createDashboard did not throw, and associates the widgets with the
			// dashboardID that setDashBoardId just read.
			associateWidgets(widgetList,noOfColumns);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return dashboardID;
	}
	
	/**
	 * The query has no criteria and is sorted by id ascending, so the value kept is the highest id.
	 * createDashboard relies on that row being the one it just added. With no rows, dashboardID is
	 * unchanged.
	 */
	public synchronized void setDashBoardId()
	{
		try
		{
			String tableName = "Dashboard";
			SelectQuery ss =new SelectQueryImpl(new Table("Dashboard"));
			ss.addSelectColumn(new Column(tableName,"DASHBOARD_ID"));
			ss.addSortColumn(new SortColumn(new Column(tableName,"DASHBOARD_ID"),true));
			DataObject dashboardDO = NetFlowPersistenceRemote.getPersistence().get(ss);
			Iterator itr = dashboardDO.getRows(tableName);
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();				
				dashboardID = ((Long)row.get("DASHBOARD_ID")).longValue();
			}
		}
		catch(Exception ee)
		{
			System.out.println("DashBoard ID is not obtained");
			ee.printStackTrace();
		}
	}
	
	/**
	 * Read once when the instance is built; it hides Google widgets in loadWidget and keeps the
	 * PRO PLUS dashboard listed in getAllDashbard.
	 */
	boolean fromOpm = NfToOpManPortUpdate.getInstance().isOpManagerInstalled();
	
	/**
	 * Returns each widget type name mapped to a Vector of WidgetType entries, in the order the
	 * query returns type rows. The three lookup lists are fetched before the try, so their
	 * failures are not caught here, while the finally block trims empty categories even after a
	 * failed query.
	 */
	@SuppressWarnings("rawtypes")
	public LinkedHashMap loadWidget(HttpServletRequest request,HttpServletResponse response)
	{
		HashMap bvHash=BusinessViewConfig.getInstance().getBusinessViewList(-1);
		Vector iflistVect= NetFlowDOBean.getInstance().getRouterList(-1,true,false);
		Vector ipgrpList=NetFlowDOBean.getInstance().getIPGroupNames();
		
		Row typeRow = null;
		Row tRow = null;
		long typeID = 0;
		WidgetType widgettype =null;
		String widName=null;
		String typeName = null;
		int widgetID=0;
		Vector wVect = null;
		LinkedHashMap widgetHash =new LinkedHashMap();
		try
		{
			String WType="WidgetType";
			String Widget="Widget";
			SelectQuery sq =new SelectQueryImpl(new Table(WType));
			sq.addSelectColumn(new Column(null,"*"));
			sq.addJoin(new Join(WType,Widget,new String[]{"TYPEID"},new String[]{"TYPEID"},1));
			SortColumn sCol = new SortColumn(new Column(Widget,"TYPEID"),true);
			sq.addSortColumn(sCol);
			DataObject WidgetDO = NetFlowPersistenceRemote.getPersistence().get(sq);
			Iterator typeItr = WidgetDO.getRows(WType);
			while(typeItr.hasNext())
			{
				typeRow = (Row)typeItr.next();
				typeID = ((Long)typeRow.get("TYPEID")).longValue();
				typeName = (String) typeRow.get("TYPENAME");
				Iterator nameItr = WidgetDO.getRows(Widget,new Criteria(new Column(Widget,"TYPEID"),new Long(typeID),0));
				wVect= new Vector();
				while(nameItr.hasNext())
				{
					tRow = (Row)nameItr.next();
					widgetID = new Integer(((Long)tRow.get("WIDGET_ID")).toString()).intValue();
					widName = (String) tRow.get("WIDGET_NAME");
					widgettype =new WidgetType(widgetID,widName);
					wVect.add(widgettype);
					// A widget whose name contains "google" in any letter case is kept only when
					// the user has the Administrator role and fromOpm is false; an Administrator
					// with fromOpm true still loses it.
					if(widName.toLowerCase().indexOf("google")!=-1)
					{	 
						if(!request.isUserInRole("Administrator") || fromOpm){
							wVect.remove(widgettype);						
						}
					}
				}
				widgetHash.put(typeName,wVect);
			}
		}
		catch(Exception ee)
		{
			System.out.println("Widget LOADING failed");
			ee.printStackTrace();
		}
		finally{			
				// No routers drops Interface and Device, no IP groups drops IP Group, and no
				// business views drops Interface Group.
				if(iflistVect.size()<=0 || iflistVect.isEmpty())
				{
					widgetHash.remove("Interface");
					widgetHash.remove("Device");
				}
				if(ipgrpList.size()<=0 || ipgrpList.isEmpty())
				{
					widgetHash.remove("IP Group");
				}
				if(bvHash.size()<=0 || bvHash.isEmpty())
				{
					widgetHash.remove("Interface Group");
				}
		}		
		return widgetHash;
	}

	/**
	 * Each list entry is a comma-separated "type,id,name" string that becomes one
	 * WidgetAssociation row for dashboardID, and all rows are written in one add call. Exceptions
	 * are printed and not rethrown, so callers carry on after a failure.
	 */
	public synchronized void associateWidgets(List widgetList,int noOfCols) throws Exception
	{
		DataObject WidgetAssoDO = NetFlowPersistenceRemote.getPersistence().constructDataObject();
		try
		{
			int totalWidgets= widgetList.size();
			String wID="";
			String idAndName=null;
			String typeName="";
			String wName = "";
			for(int i=0;i<totalWidgets;i++)
			{
				idAndName =(String) widgetList.get(i);
				StringTokenizer tokenizer=new StringTokenizer(idAndName,",");
				// Reads tokens three at a time and keeps the last triple, so "Traffic,12,Top Apps"
				// gives wID 12 and name "Top Apps". A token count not divisible by three throws,
				// and then none of the rows are added.
				while (tokenizer.hasMoreTokens())
				{
					typeName=tokenizer.nextToken();
					wID = tokenizer.nextToken();
					wName = tokenizer.nextToken();
				}
				Row WidgetAssoRow = new Row("WidgetAssociation");
				WidgetAssoRow.set("DASHBOARD_ID",new Long(dashboardID));
				WidgetAssoRow.set("WIDGET_ID",new Long(wID));
				WidgetAssoRow.set("NAME",wName);
				WidgetAssoRow.set("DESCRIPTION","Sample Desc");
				WidgetAssoDO.addRow(WidgetAssoRow);
			}
			NetFlowPersistenceRemote.getPersistence().add(WidgetAssoDO);
			// Lays out again every widget of dashboardID, including earlier ones, so new and old
			// widgets share one column and level grid.
			widgetUpdate(noOfCols);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the association ids for dashboardID in query order, which widgetUpdate uses as
	 * placement order; on failure the Vector is empty or partly filled.
	 */
	public synchronized Vector getAssociationid()
	{
	  Vector aVector=new Vector();
	  try
		{
			String tName = "WidgetAssociation";
		    SelectQuery sq =new SelectQueryImpl(new Table(tName));
			sq.addSelectColumn(new Column(null,"*"));
			sq.setCriteria(new Criteria(new Column(tName,"DASHBOARD_ID"),new Long(dashboardID),0));
			DataObject AssoDO = NetFlowPersistenceRemote.getPersistence().get(sq);
			Iterator itr = AssoDO.getRows(tName);
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				Long associationID = (Long)row.get("ASSOCIATION_ID");
				aVector.add(associationID);
			}
		}
		catch(Exception ee)
		{
			System.out.println("ASSOCIATION_ID is not obtained");
			ee.printStackTrace();
		}
		return aVector;
	}
	
	/**
	 * The first WidgetLevel row for the association gets the new column and level, and a new row
	 * is added if there is none. Errors are printed, so widgetUpdate moves on to the next widget.
	 */
	public void widgetLevel( long associationID, int columnID, int level) throws Exception
	{
		try
		{			
			Row row;
			Criteria cri = new Criteria(new Column("WidgetLevel", "ASSOCIATION_ID"), associationID, 0);
			DataObject dobj = DataAccess.get("WidgetLevel", cri);
			Iterator rows = dobj.getRows("WidgetLevel"); 
			if(rows.hasNext())
			{
				row = (Row)rows.next();				
				row.set("COLUMN_ID", new Integer(columnID));
				row.set("LEVEL", new Integer(level));
				dobj.updateRow(row);
				DataAccess.update(dobj);
			}
			else
			{
				Row WLevelRow = new Row("WidgetLevel");
				WLevelRow.set("ASSOCIATION_ID",new Long(associationID));
				WLevelRow.set("COLUMN_ID",new Integer(columnID));
				WLevelRow.set("LEVEL",new Integer(level));
				dobj.addRow(WLevelRow);
				NetFlowPersistenceRemote.getPersistence().update(dobj);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills rows left to right: j walks columns 1 to noOfCols and k, the level, rises each time a
	 * row fills. For 5 widgets in 2 columns the (column, level) pairs are (1,1), (2,1), (1,2),
	 * (2,2), (1,3). With noOfCols 0, j never wraps, so every widget lands on level 1 in columns 1,
	 * 2, 3 and so on.
	 */
	public synchronized void widgetUpdate(int noOfCols)
	{
		try
		{
			Vector aVector =getAssociationid();
			int totalWidgets= aVector.size();
			int j=0;
			int k=1;
			for(int i=0;i<totalWidgets;i++)
			{
				Long aID =(Long) aVector.get(i);
				widgetLevel(aID.longValue(),j+1,k);
				++j;
				if(noOfCols == j)
				{
					j=0;
					k++;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
		
	/**
	 * Runs a plain SQL delete against the Dashboard table only; dashID is a long, so the text
	 * holds only digits and an optional minus sign. The statement and connection are closed in
	 * finally.
	 */
	public void deleteDashboard(long dashID)
	{
		java.sql.Connection conn = null;
		java.sql.Statement stmt = null;
		try
		{			
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.createStatement();
			String query="delete from Dashboard where DASHBOARD_ID = '"+dashID+"'";
			stmt.executeUpdate(query);
		}
		catch (Exception ee)
		{			
			ee.printStackTrace();
		}
		finally
		{
			try
			{
				if (stmt != null)
				{
					stmt.close();
				}
				if(conn!=null)
				{
					conn.close();
				}
			}
			catch (Exception ee)
			{				
				ee.printStackTrace();
			}
		}

	}
	
	/**
	 * Maps dashboard id to name for dashboards joined to UserDashboardMap, filtered by the
	 * principal's user id. With a null request or an unknown user, no filter is applied. A
	 * non-null request must carry a user principal.
	 */
	public Hashtable getAllDashbard(HttpServletRequest request)
	{
		Hashtable dHash=new Hashtable();
		Long userID = null;
		if(request!=null){
			 userID=LoadDashboard.getInstance().getUserId(request.getUserPrincipal().getName());
		}
		try
		{
			String tName = "Dashboard";
			String tName1 = "UserDashboardMap";
			String joinCol1[]={"DASHBOARD_ID"};
		    SelectQuery sq =new SelectQueryImpl(new Table(tName));
			sq.addSelectColumn(new Column(null,"*"));			
			sq.addJoin(new Join(tName,tName1,joinCol1, joinCol1, 1));
			if(userID!=null){
				sq.setCriteria(new Criteria(new Column(tName1,"USER_ID"),userID,0));
			}
			DataObject AssoDO = NetFlowPersistenceRemote.getPersistence().get(sq);
			Iterator itr = AssoDO.getRows(tName);
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				long dashID = ((Long)row.get("DASHBOARD_ID")).longValue();
				String dashName = (String)row.get("DASHBOARD_NAME");
				dHash.put(new Long(dashID),dashName);
				// Professional license outside OpManager hides the "PRO PLUS" dashboard, and so does
				// no licence (no licence type)
				if((NetFlowUtil.getInstance().licenseType == null || NetFlowUtil.getInstance().licenseType.equals("Professional")) && !fromOpm){
					// A PRO PLUS entry is removed in the same pass that adds it, so containsValue
					// is true only right after such a row; only dashboards named PRO PLUS are
					// dropped.
					if(dHash.containsValue("PRO PLUS")){
						dHash.remove(new Long(dashID));
					}
				}
			}
		}
		catch(Exception ee)
		{
			System.out.println("ASSOCIATION_ID is not obtained");
			ee.printStackTrace();
		}
		return dHash;
	}
	
	/**
	 * Updates the first DefaultDashboard row for userName to the new id, or adds a row if none
	 * exists.
	 */
	public void setDefaultDashboard(long dashboardID, String userName)
	{
		
		try
		{			
			Row row;
			Criteria cri = new Criteria(new Column("DefaultDashboard", "USER_NAME"), userName, 0);
			DataObject dobj = DataAccess.get("DefaultDashboard", cri);
			Iterator rows = dobj.getRows("DefaultDashboard"); 
			if(rows.hasNext())
			{
				
				row = (Row)rows.next();				
				row.set("DASHBOARD_ID", new Long(dashboardID));
				dobj.updateRow(row);
				DataAccess.update(dobj);
			}
			else
			{
				row =new Row("DefaultDashboard");
				row.set("USER_NAME",userName);
				row.set("DASHBOARD_ID",new Long(dashboardID));
				dobj.addRow(row);
				NetFlowPersistenceRemote.getPersistence().update(dobj);
			}
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	/**
	 * Builds a map from user name to default dashboard id over all DefaultDashboard rows; a
	 * repeated user name keeps the last row read.
	 */
	public static Hashtable loadDefaultDashbaord()
	{
		Hashtable defaultHash=new Hashtable();
		try
		{
			String tName = "DefaultDashboard";
		    SelectQuery sq =new SelectQueryImpl(new Table(tName));
			sq.addSelectColumn(new Column(null,"*"));
			DataObject AssoDO = NetFlowPersistenceRemote.getPersistence().get(sq);
			Iterator itr = AssoDO.getRows(tName);
			while(itr.hasNext())
			{
				Row row = (Row)itr.next();
				String userName = (String)row.get("USER_NAME");
				long dId = ((Long)row.get("DASHBOARD_ID")).longValue();
				defaultHash.put(userName,new Long(dId));
			}
		}
		catch(Exception ee)
		{
			System.out.println("ASSOCIATION_ID is not obtained");
			ee.printStackTrace();
		}
		return defaultHash;
	}
	
	/**
	 * Points dashboardID at dId, renames the dashboard if its row exists, replaces its column rows
	 * (colWidths needs noOfCols entries), then lays out its widgets again for the new column
	 * count. An error stops the remaining steps but keeps the earlier ones.
	 */
	public synchronized void updateDashboard(long dId,String dName,String dDesc, int noOfCols,int[] colWidths)
	{
		try
		{
			dashboardID=dId;
			String tableName="Dashboard";
			Row row;
			Criteria cri = new Criteria(new Column(tableName, "DASHBOARD_ID"), new Long(dashboardID), 0);
			DataObject dobj = DataAccess.get(tableName, cri);
			Iterator rows = dobj.getRows(tableName); 
			if(rows.hasNext())
			{
				
				row = (Row)rows.next();				
				row.set("DASHBOARD_NAME", dName);
				row.set("DESCRIPTION", dDesc);
				dobj.updateRow(row);
				DataAccess.update(dobj);
			}
			
			// Deleting before re-adding leaves exactly noOfCols column rows; for example, going
			// from 3 columns to 2 drops column 3.
			Criteria delCriteria = new Criteria(new Column("DashboardColumns", "DASHBOARD_ID"), new Long(dashboardID), 0);
			DataAccess.delete(delCriteria);

			dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			if(noOfCols>0){
				for(int i=0;i<noOfCols;i++)
				{
					Row dashboardColumnsRow = new Row("DashboardColumns");
					dashboardColumnsRow.set("DASHBOARD_ID",new Long(dashboardID));
					dashboardColumnsRow.set("COLUMN_ID",new Integer(i+1));
					dashboardColumnsRow.set("COLUMNWIDTH", new Integer(colWidths[i]));
					dobj.addRow(dashboardColumnsRow);
				}
				NetFlowPersistenceRemote.getPersistence().add(dobj);
			}			
			widgetUpdate(noOfCols);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	public synchronized void addWidgets(List widgetList,int noOfCols, int dID)
	{
		try
		{

			// Sets the target dashboard so that both the new associations and the new layout apply
			// to dID.
			dashboardID=dID;
			associateWidgets(widgetList, noOfCols);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
	}
	
	/**
	 * Returns one entry whose key is the column-row count and whose value is a three-slot width
	 * array in query order; two rows give {2=[w1, w2, null]}. A fourth row throws inside the loop,
	 * the put is skipped, and an empty table is returned.
	 */
	public Hashtable getDashboardColumns(int dID)
	{
		int colCount = 0;
		Integer[] colWidth = new Integer[3];
		Hashtable colHash = new  Hashtable();
		try
		{
			String tableName = "DashboardColumns";
			SelectQuery sq = new SelectQueryImpl(new Table(tableName));
			sq.addSelectColumn(new Column(null,"*"));
			sq.setCriteria(new Criteria(new Column(tableName,"DASHBOARD_ID"),new Long(dID),0));
			DataObject AssoDO = NetFlowPersistenceRemote.getPersistence().get(sq);
			Iterator itr = AssoDO.getRows(tableName);
			while(itr.hasNext())
			{
				Row dbrdColRow = (Row)itr.next();
				Integer cols = (Integer)dbrdColRow.get("COLUMN_ID");
				Integer cWidth = (Integer)dbrdColRow.get("COLUMNWIDTH");
				colWidth[colCount]= cWidth;
				colCount++;
			}
			colHash.put(colCount,colWidth);
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		return colHash;
	}
	/**
	 * Links the dashboard to the logged-in user in UserDashboardMap; nothing is written if the
	 * principal's name has no user id.
	 */
	public void addDashboardUser(HttpServletRequest request, Long dID)
	{
		Long userID=LoadDashboard.getInstance().getUserId(request.getUserPrincipal().getName());
		if(userID!=null)
		{
			try
			{
			DataObject dobj = NetFlowPersistenceRemote.getPersistence().constructDataObject();
			Row dashboardUserRow = new Row("UserDashboardMap");
			dashboardUserRow.set("DASHBOARD_ID",dID);
			dashboardUserRow.set("USER_ID",userID);
			dobj.addRow(dashboardUserRow);
			NetFlowPersistenceRemote.getPersistence().add(dobj);
			}
			catch(Exception ee)
			{
				System.out.println("Could not add the Dashboard "+dID+" to UserDashboardMap table");
				ee.printStackTrace();
			}
		}
	}
}
