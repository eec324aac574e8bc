/*
 * Prepares the edit page of an interface availability widget: it puts the selectable devices in
 * the request, from the customer site handler in SP edition or from setAllElements otherwise. It
 * then adds the saved MOIDs only for a non-customer user or one passing checkUserAccess, and
 * finally the time range.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.apminteg.CustomerSiteHandler;
import com.adventnet.me.opmanager.server.apminteg.IT360Util;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InterfaceElementAvailabilityWidgets extends ElementAvailabilityWidgets {

	@Override
	public String showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
			throws WidgetException {
		try {

			if (IT360Util.isSPEdition) {
				request.setAttribute("devices", CustomerSiteHandler.getAllDevicesAndID(request));
			} else {
				this.setAllElements(request);
			}

			String userName = WidgetUtil.getUserNameIfCustomer(request);
			if (userName == null || this.checkUserAccess(widgetAssocID, userName)) {
				WidgetUtil.setMOIDsInRequest(widgetAssocID, request);
			}
			WidgetUtil.setTimeRangeInRequest(DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID)), request);
			return "editIfElementAvail";
		} catch (DataAccessException dae) {
			throw new WidgetException(dae);
		}
	}

	/**
	 * Access is granted when the widget's interface MOIDs are accessible to the given user.
	 */
	@Override
	public boolean checkUserAccess(Long widgetAssocID, String userName) {
		return WidgetUtil.isIntfMOIDAccessible(widgetAssocID, userName);
	}

}
