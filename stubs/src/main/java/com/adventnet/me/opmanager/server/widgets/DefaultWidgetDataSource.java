// Stand-in for the monitoring host's DefaultWidgetDataSource: the base of a dashboard widget. The host's
// dashboard asks it for data and for its edit form; the default form edits the common widget values
// (WidgetUtil).
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class DefaultWidgetDataSource {

    public abstract WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException;

    /** Fills the request for the edit form; the form's name. */
    public String showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException {
        try {
            WidgetUtil.setValuesInRequest(widgetAssocID, request);
            return "editWidget";
        } catch (DataAccessException e) {
            throw new WidgetException(e);
        }
    }

    public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException {
        try {
            DataObject toUpdate = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
            WidgetUtil.setValuesinDO(toUpdate, request);
            DataAccess.update(toUpdate);
        } catch (DataAccessException e) {
            throw new WidgetException(e);
        }
    }
}
