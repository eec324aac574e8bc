/*
 * Builds a grid widget that fetches no devices itself: generateWidget returns the device list API
 * path plus filters (category, business view, logical group name, showOnly) for the client to
 * call. It also attaches every AddnlReportParams key and value stored for the report. showEdit and
 * saveEdit handle one such stored key, hideEmptyDevices, on top of the general widget settings
 * handled by WidgetUtil.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Widget listing devices with their interfaces in a remote grid.
 */
public class InterfaceView extends DefaultWidgetDataSource {

    /**
     * Shared by all calls on this instance; generateWidget fills and returns it.
     */
    WidgetResponse response = new WidgetResponse();

    @Override
    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
        Map widgeData = new HashMap();
        widgeData.put("apiUrl","/client/api/json/v2/device/listDevices?getInterfaces=true");
        if(params.category != null) {
            widgeData.put("category", params.category);
        }
        if(params.bview != null) {
            String bView = params.bview;
            // A trailing "_bv" is cut from the view name, so "Core_bv" becomes "Core"; other names
            // pass unchanged.
            if(bView.endsWith("_bv")) {
                bView = bView.substring(0, bView.length()-3);
            }
            widgeData.put("bvName",bView);
        }
        // Category, view and group are each checked on their own, so several filters can be sent
        // together; the group id is sent as its name.
        if(params.logicalGroupId != 0) {
            widgeData.put("groupName",LogicalGroupUtil.getInstance().getMoName(params.logicalGroupId));
        }
        // params.range must be set, since showOnly is read from it without a check.
        widgeData.put("showOnly",params.range.showOnly);
        response.reportData = widgeData;
        // Runs after reportData is set; a DataAccessException here surfaces as
        // DataNotFoundException.
        getAddnlReportValues(params, response);
        response.forward = "Grid";
        return response;

    }


    @Override
    public String showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
            throws WidgetException {
        try {
            WidgetUtil.setValuesInRequest(widgetAssocID, request);
            DataObject widgetDo = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
            setEmptyDeviceValueInRequest(widgetDo, request);
            return "editInterfaceView";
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
            // The flag is changed on the same DataObject as the general settings, so the single
            // update below writes both.
            setOpmHideEmptyDevicesInDO(toUpdate, request);
            DataAccess.update(toUpdate);

        } catch (DataAccessException e) {
            throw new WidgetException(e);
        }

    }

    private void setOpmHideEmptyDevicesInDO(DataObject widgetDo, HttpServletRequest request) throws DataAccessException {
        String devVal = request.getParameter("hideEmptyDevices");

        // An absent or empty parameter leaves any stored value untouched; otherwise the first row
        // keyed hideEmptyDevices is updated, or a new row is added.
        if(devVal != null && !"".equals(devVal)) {
            Iterator devValItr = widgetDo.getRows("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "hideEmptyDevices", 0));
            if(devValItr.hasNext()) {
                Row devValRow = (Row)devValItr.next();
                devValRow.set("VALUECOLUMN", devVal);
                widgetDo.updateRow(devValRow);
            } else {
                Row devValRow = new Row("AddnlReportParams");
                // The new row's ID comes from the request's widgetID parameter, not from
                // widgetAssocID; a missing or non-numeric value makes Long.valueOf throw.
                devValRow.set("ID",Long.valueOf(request.getParameter("widgetID")));
                devValRow.set("KEYCOLUMN","hideEmptyDevices");
                devValRow.set("VALUECOLUMN",devVal);
                widgetDo.addRow(devValRow);
            }
        }
    }

    private void setEmptyDeviceValueInRequest(DataObject widgetDo, HttpServletRequest request) throws DataAccessException {
        Iterator emptyItr = widgetDo.getRows("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "hideEmptyDevices", 0));
        // Only the first matching row is read; with none, the attribute stays unset.
        if(emptyItr.hasNext()) {
            Row typeValRow = (Row)emptyItr.next();
            request.setAttribute("hideEmptyDevices",typeValRow.get("VALUECOLUMN").toString());
        }
    }

    /**
     * Reads the AddnlReportParams rows whose ID matches the report id and copies each key and
     * value into the map after the fixed type OpmRemoteGrid, so a stored key "type" replaces it.
     */
    private void getAddnlReportValues(WidgetParams params, WidgetResponse resp) throws DataNotFoundException {
        Map graphMap = new HashMap();
        graphMap.put("type", "OpmRemoteGrid");
        SelectQuery sqi = new SelectQueryImpl(new Table("AddnlReportParams"));
        sqi.addSelectColumn(new Column("AddnlReportParams", "*"));
        sqi.setCriteria(new Criteria(new Column("AddnlReportParams", "ID"), params.reportID, 0));
        try {
            DataObject addnlDO = DataAccess.get(sqi);
            Iterator addnlItr = addnlDO.getRows("AddnlReportParams");
            while (addnlItr.hasNext()) {
                Row addnlRow = (Row) addnlItr.next();
                graphMap.put(addnlRow.get("KEYCOLUMN"), addnlRow.get("VALUECOLUMN"));
            }
            resp.additionalRespData = graphMap;
        } catch (DataAccessException dae) {
            throw new DataNotFoundException(dae);
        }
    }
}
