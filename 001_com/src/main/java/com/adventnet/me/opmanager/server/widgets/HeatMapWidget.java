/*
 * Builds the data for a heat map widget and edits its tile size setting. generateWidget picks a
 * path from the widget's product name. For NFA it hands the request to DashBoardApiHandler, which
 * fills the result map. Otherwise it runs one SQL query over managed devices, narrowed by business
 * view, logical groups or user, then by category and severity, and turns each row into a device
 * map; under API version v2 it also counts devices per status name and returns both lists.
 * showEdit and saveEdit read and write the SIZE column of the WidgetHeatMapDetails row loaded by
 * getWidgetDO.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.handler.DashBoardApiHandler;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeatMapWidget extends DefaultWidgetDataSource {

	/**
	 * One response object per instance; each generateWidget call sets its fields and returns this
	 * same object.
	 */
	WidgetResponse response = new WidgetResponse();
	

	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {

		ArrayList deviceList = new ArrayList();
		HashMap tempMap = null, propObj = new HashMap(), toRet = null;
		ResultSet rs = null;
		Iterator tempPropKeys;
		// The product name of the report id decides which branch fills reportData; only "NFA", in
		// any case, goes to DashBoardApiHandler, choosing the WLC variant when isWlcHeatMap is
		// true.
		String prdName = ApiDBUtil.getInstance().getProductName(params.reportID);
		if ( "NFA".equalsIgnoreCase(prdName) ) {
			toRet = new HashMap();
			boolean isWLCHeatmap = ApiDBUtil.getInstance().isWlcHeatMap(params.reportID);
			if (!isWLCHeatmap) {
				new DashBoardApiHandler().getHeatMapData(params.request, toRet);
			} else {
				new DashBoardApiHandler().getWlcHeatMapData(params.request, toRet);
			}
			response.reportData = toRet;
		} else {
			try {
				// STATUS is replaced by 8 when the device's DeviceReachable user property is 'no';
				// the left join keeps devices without that property, whose stored status is used
				// as is.
				String query = "SELECT ManagedObject.NAME as MONAME, ManagedObject.DISPLAYNAME as DEVICENAME, (case when reachablestatus = 'no' "
						+ "then 8 else ManagedObject.STATUS end) as STATUS,ManagedObject.TYPE,OpManagerObject.CATEGORY,TopoObject.IPADDRESS "
						+ "FROM OpManagerObject inner join ManagedObject on OpManagerObject.NAME=ManagedObject.NAME INNER JOIN TopoObject on OpManagerObject.NAME=TopoObject.NAME "
						+ "left join (SELECT NAME, PROPVAL as reachablestatus from TOPOUSERPROPS where PROPNAME = 'DeviceReachable') as REACHABLESTATS on ManagedObject.NAME=REACHABLESTATS.NAME";

				// At most one scope filter is appended: business view first, then logical groups
				// when logicalGroupId is non-zero, then the user filter; single quotes in the view
				// name are doubled.
				if (params.bview != null) {
					query = query + " INNER JOIN GroupTable GT ON ManagedObject.NAME=GT.MEMBERNAME AND GT.NAME='"
							+ params.bview.replace("'", "''") + "'";
				} else if (params.logicalGroupId != 0) {
					// selectedGroupIds is a comma separated list of numeric group ids
					String groupIds = String.valueOf(params.selectedGroupIds).replaceAll("[^0-9,]", "");
					query = query
							+ " INNER JOIN LOGICALGROUPTODEVICE LGD ON LGD.MOID=ManagedObject.MOID INNER JOIN LOGICALGROUP LG ON LG.GROUPID=LGD.GROUPID AND LG.GROUPID IN ("
							+ groupIds + ")";
				} else if (params.userName != null) {
					query = query
							+ OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("ManagedObject.NAME",
									params.userName);
				}

				if (params.category != null) {
					query = query + " WHERE OpManagerObject.Category='" + params.category.replace("'", "''") + "'";
				}

				// The severity filter repeats the same case expression so it tests the mapped
				// status, and it joins with AND only when the category clause has already opened
				// the WHERE.
				String severity = params.request.getParameter("severity");
				if (severity != null) {
					// severity is a comma separated list of numeric status values
					severity = severity.replaceAll("[^0-9,]", "");
					if (params.category != null) {
						query = query
								+ " AND (case when reachablestatus = 'no' then 8 else ManagedObject.STATUS end) in ("
								+ severity + ")";
					} else {
						query = query
								+ " WHERE (case when reachablestatus = 'no' then 8 else ManagedObject.STATUS end) in ("
								+ severity + ")";
					}
				}

				OpManagerLogger.printLog(4,
						"WidgetID : " + params.reportID + " : " + params.name + " Widget Query : \n" + query);
				rs = NmsUtil.relapi.query(query);
				// Columns are read by position in SELECT order: 1 name, 2 display name, 3 mapped
				// status, 4 type, 5 category, 6 IP address.
				while (rs.next()) {
					tempMap = new HashMap();
					tempMap.put("deviceName", rs.getString(1));
					tempMap.put("displayName", rs.getString(2));
					tempMap.put("numericStatus", rs.getString(3));
					tempMap.put("status", rs.getString(3));
					tempMap.put("statusNum", rs.getInt(3));
					String statusStr = SeverityInfo.getInstance().getName(rs.getInt(3));
					// A mapped status of 8 is shown as "Device Not Monitored" unless the category
					// is virtualdevice, which keeps the severity name.
					if ((rs.getInt(3) == 8) && !"virtualdevice".equalsIgnoreCase(rs.getString(5))) {
						statusStr = "Device Not Monitored";
					}
					tempMap.put("statusStr", NmsUtil.GetString(statusStr));
					tempMap.put("type", rs.getString(4));
					tempMap.put("category", NmsUtil.GetString(rs.getString(5)));
					tempMap.put("ipaddress", rs.getString(6));
					deviceList.add(tempMap);

					// Counts are keyed by the status text before localization; two devices with
					// status name A and one not monitored give A=2 and Device Not Monitored=1.
					if ("v2".equals(params.apiVersion)) {
						if (!propObj.containsKey(statusStr)) {
							propObj.put(statusStr, 1);
						} else {
							propObj.put(statusStr, Integer.parseInt(propObj.get(statusStr).toString()) + 1);
						}
					}
				}
	
				DataObject widgetDO = this.getWidgetDO(params.reportID);
				Row tempRow = null;
				Map map = new HashMap<>();
				if ((tempRow = widgetDO.getRow("WidgetHeatMapDetails")) != null) {
					map.put("size", tempRow.get("SIZE"));
					response.additionalRespData = map;
				} else {
					map.put("size", 10);// default size when no details row exists
					response.additionalRespData = map;
				}

			} catch (Exception e) {
				// A failure, including a query error, is only printed; the device list keeps the
				// rows read before it, and the result below is still built from them.
				e.printStackTrace();
			} finally {
				if(rs != null) {
					try {
						rs.close();
					} catch (Exception e) {
					}
				}
			}	
			
			// Each counted status name becomes one entry with a localized Label, a numeric Status
			// (8 for not monitored, otherwise looked up from the name) and its Count, in HashMap
			// iteration order.
			if ("v2".equals(params.apiVersion)) {
				ArrayList detailsList = new ArrayList();
				tempPropKeys = propObj.keySet().iterator();
				while (tempPropKeys.hasNext()) {
					String sev = (String) tempPropKeys.next();
					HashMap tProp = new HashMap();
					if ("Device Not Monitored".equalsIgnoreCase(sev)) {
						tProp.put("Label", NmsUtil.GetString("webclient.snapshot.notreachable.title"));
					} else {
						tProp.put("Label", NmsUtil.GetString(sev));
					}
					if ("Device Not Monitored".equalsIgnoreCase(sev)) {
						tProp.put("Status", 8);
					} else {
						tProp.put("Status", SeverityInfo.getInstance().getValue(sev));
					}
					tProp.put("Count", propObj.get(sev));
					detailsList.add(tProp);
				}

				toRet = new HashMap();
				toRet.put("List", deviceList);
				toRet.put("Details", detailsList);
				response.reportData = toRet;
			} else {
				// Without v2 the caller gets the bare device list instead of a map.
				response.reportData = deviceList;
			}
		}
		response.forward = "HeatMap";
		return response;
	}

	@Override
	public String showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
			throws WidgetException {
		try {
			WidgetUtil.setValuesInRequest(widgetAssocID, request);
			DataObject widgetDO = this.getWidgetDO(widgetAssocID);
			Row tempRow = null;
			if ((tempRow = widgetDO.getRow("WidgetHeatMapDetails")) != null) {
				// Set only when a details row exists; the edit page receives the size as text.
				request.setAttribute("size", tempRow.get("SIZE").toString());
			}
			return "editHeatMap";
		} catch (DataAccessException e) {
			throw new WidgetException(e);
		}
	}

	@Override
	public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
			throws WidgetException {
		try {
			DataObject toUpdate = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
			WidgetUtil.setValuesinDO(toUpdate, request);
			DataAccess.update(toUpdate);
			Row row = null;
			// The general widget settings are already written by this point; a missing or
			// non-numeric size parameter makes Long.valueOf throw NumberFormatException, which
			// this catch does not handle.
			Long size  =  Long.valueOf(request.getParameter("size"));
			DataObject widgetDO = this.getWidgetDO(widgetAssocID);
			// Updates the existing details row, or adds one keyed by the association id, and then
			// writes the DataObject in one update.
			if( (row = widgetDO.getRow("WidgetHeatMapDetails")) != null ) {
				row.set("SIZE", size);
				widgetDO.updateRow(row);
				
			}
			else {
				row = new Row("WidgetHeatMapDetails");
				row.set("ASSOCIATIONID", widgetAssocID);
				row.set("SIZE", size);
				widgetDO.addRow(row);
				
			}			
			DataAccess.update(widgetDO);
		} catch (DataAccessException e) {
			throw new WidgetException(e);
		}
	}
	

	/**
	 * Loads the WidgetAssociation row for the id with the WidgetHeatMapDetails columns; callers
	 * check getRow for null, so the result may carry no details row.
	 */
	protected DataObject getWidgetDO(Long widgetAssocID) throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table("WidgetAssociation"));
		sq.addSelectColumn(new Column("WidgetAssociation", "*"));
		sq.addSelectColumn(new Column("WidgetHeatMapDetails", "*"));
		sq.addJoin(new Join("WidgetAssociation", "WidgetHeatMapDetails", new String[] { "ASSOCIATIONID" },
				new String[] { "ASSOCIATIONID" }, 1));
		sq.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));
		return DataAccess.get(sq);
	}

}
