// Stand-in for the monitoring host's WidgetUtil: a widget's stored settings (WidgetAssociation by
// ASSOCIATIONID, with its AddnlReportParams rows by WIDGETID = ID and chosen elements in WidgetElementMap:
// ASSOCIATIONID, MOID) put into a request for the edit form and saved back from it.
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.apminteg.IT360Util;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class WidgetUtil {

    public static SelectQuery getWidgetSQ(Long widgetAssocID) {
        SelectQuery sq = new SelectQueryImpl(new Table("WidgetAssociation"));
        sq.addSelectColumn(new Column("WidgetAssociation", "*"));
        sq.addSelectColumn(new Column("AddnlReportParams", "*"));
        sq.addJoin(new Join("WidgetAssociation", "AddnlReportParams", new String[] {"WIDGETID"}, new String[] {"ID"}, Join.LEFT_JOIN));
        sq.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, QueryConstants.EQUAL));
        return sq;
    }

    /** Puts each stored value of the widget in the request, under its column name in lower case. */
    public static void setValuesInRequest(Long widgetAssocID, HttpServletRequest request) throws DataAccessException {
        Row row = DataAccess.get(getWidgetSQ(widgetAssocID)).getRow("WidgetAssociation");
        if (row == null) {
            return;
        }
        for (Object c : row.getColumns()) {
            Object v = row.get(c.toString());
            if (v != null) {
                request.setAttribute(c.toString().toLowerCase(), v.toString());
            }
        }
        request.setAttribute("widgetAssocID", widgetAssocID);
    }

    /** Sets the widget's stored values that the request sends (parameter = column name in lower case). */
    public static void setValuesinDO(DataObject widgetDO, HttpServletRequest request) throws DataAccessException {
        Row row = widgetDO.getRow("WidgetAssociation");
        if (row == null) {
            return;
        }
        boolean changed = false;
        for (Object c : row.getColumns()) {
            String column = c.toString();
            if ("ASSOCIATIONID".equalsIgnoreCase(column) || "DASHBOARDID".equalsIgnoreCase(column) || "WIDGETID".equalsIgnoreCase(column)) {
                continue;
            }
            String v = request.getParameter(column.toLowerCase());
            if (v != null) {
                Object old = row.get(column);
                row.set(column, old instanceof Long ? Long.valueOf(v) : old instanceof Integer ? Integer.valueOf(v)
                        : old instanceof Boolean ? Boolean.valueOf(v) : v);
                changed = true;
            }
        }
        if (changed) {
            widgetDO.updateRow(row);
        }
    }

    /** The user's name when the request is from a customer of a service-provider setup, else null. */
    public static String getUserNameIfCustomer(HttpServletRequest request) {
        if (!IT360Util.isSPEdition || request.getUserPrincipal() == null) {
            return null;
        }
        return request.getUserPrincipal().getName();
    }

    public static void setMOIDsInRequest(Long widgetAssocID, HttpServletRequest request) {
        List<Object> moids = new ArrayList<Object>();
        try {
            for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows(
                    "SELECT MOID FROM WidgetElementMap WHERE ASSOCIATIONID=?", widgetAssocID)) {
                moids.add(r.get("MOID"));
            }
        } catch (SQLException e) {
            // no elements chosen
        }
        request.setAttribute("selectedMOIDs", moids);
    }

    /** Puts the widget's stored period (PERIOD column) in the request as "timeRange". */
    public static void setTimeRangeInRequest(DataObject widgetDO, HttpServletRequest request) throws DataAccessException {
        Row row = widgetDO.getRow("WidgetAssociation");
        if (row != null && row.getColumns().contains("PERIOD") && row.get("PERIOD") != null) {
            request.setAttribute("timeRange", row.get("PERIOD").toString());
        }
    }

    /** Whether the widget's elements all belong to the customer (CustomerDevices: USERNAME, MOID). */
    public static boolean isIntfMOIDAccessible(Long widgetAssocID, String userName) {
        Object n = OpManagerDBUtil.getInstance().queryValue("SELECT COUNT(*) FROM WidgetElementMap WHERE ASSOCIATIONID=?"
                + " AND MOID NOT IN (SELECT MOID FROM CustomerDevices WHERE USERNAME=?)", widgetAssocID, userName);
        return n != null && ((Number) n).intValue() == 0;
    }
}
