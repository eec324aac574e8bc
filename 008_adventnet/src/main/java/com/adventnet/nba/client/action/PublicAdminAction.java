/*
 * Handles the public admin form by controlling the NBA engine, toggling demo mode, and setting the
 * allowed user roles, then forwards to the "loadPublicAdmin" view. The block, unblock, stop and
 * restart checks form one else-if chain, so only the first of those parameters present takes
 * effect. Flags are stored as EngineParameter rows through ParameterCatalog. A missing row is
 * created with id max(id)+1, and an existing row is updated in place. The demo and role parameters
 * are put on the request for the view.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PublicAdminAction extends Action {

	/**
	 * Receive update request and display the Public Admin view
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		update(request);

		return mapping.findForward("loadPublicAdmin");
	}

	/**
	 * Updates the engine's parameters
	 */
	private void update(HttpServletRequest request) {

		ParameterCatalog pci = ParameterCatalog.getInstance();


		// Fetched before any action so that stop and restart either update the existing flag or
		// create it.
		Parameter param = pci.get("isNBAShutdown");
		if (request.getParameter("block") != null) {
			NbaServiceUtil.blockNbaEngine();
		} else if (request.getParameter("unblock") != null) {
			NbaServiceUtil.UnblockNbaEngine();
		} else if (request.getParameter("stop") != null) {
			NbaServiceUtil.stopNbaEngine();

			if (param == null) {
				// Derives a new id as the current maximum plus one, e.g. 12 gives 13; with no rows
				// or a null maximum, it starts at 1.
				Object[] prows = NbaQueryUtil.executeSelect("select max(id) from EngineParameter");
				Object[] pcolumns = prows == null ? null : (Object[]) prows[0];
				int pmaxid = pcolumns == null || pcolumns[0] == null ? 0 : ((Integer) pcolumns[0]).intValue();
				param = new Parameter(new Integer(++pmaxid), "isNBAShutdown", "true");
				pci.updateDB(new Parameter[] {param});
			} else {
				param.setValue("true");
				pci.updateDB(new Parameter[] {param});
			}
		} else if (request.getParameter("restart") != null) {
			// Restart does nothing unless the add-on is enabled; the flag is written as false
			// before the engine starts and its session is created.
			if(NbaServiceUtil.isNbaAddOnEnabled()) {
				if (param == null) {
					Object[] prows = NbaQueryUtil.executeSelect("select max(id) from EngineParameter");
					Object[] pcolumns = prows == null ? null : (Object[]) prows[0];
					int pmaxid = pcolumns == null || pcolumns[0] == null ? 0 : ((Integer) pcolumns[0]).intValue();
					param = new Parameter(new Integer(++pmaxid), "isNBAShutdown", "false");
					pci.updateDB(new Parameter[] {param});
				} else {
					param.setValue("false");
					pci.updateDB(new Parameter[] {param});
				}

				NbaServiceUtil.startNbaEngine();
				NbaServiceUtil.createSession(NetFlowUtil.nbaSessionName);
			}
		}


		/**
		 * Demo mode
		 */
		Parameter p = pci.get("isDemo");
		String isDemo = request.getParameter("isDemo");
		// "true" creates the flag or flips it only from "false", and "false" flips it only from
		// "true". Other values, or no parameter at all, leave it untouched.
		if (isDemo != null) {
			if (isDemo.equalsIgnoreCase("true")) {
				if (p == null) {
					Object[] prows = NbaQueryUtil.executeSelect("select max(id) from EngineParameter");
					Object[] pcolumns = prows == null ? null : (Object[]) prows[0];
					int pmaxid = pcolumns == null || pcolumns[0] == null ? 0 : ((Integer) pcolumns[0]).intValue();
					p = new Parameter(new Integer(++pmaxid), "isDemo", "true"); 
					pci.updateDB(new Parameter[] {p});
				} else if (p.getValue().equals("false")) {
					p.setValue("true");
					pci.updateDB(new Parameter[] {p});
				}
			} else if (isDemo.equalsIgnoreCase("false")) {
				if (p != null && p.getValue().equals("true")) {
					p.setValue("false");
					pci.updateDB(new Parameter[] {p});
				}
			}
		}


		/**
		 * Allowed user roles
		 */
		Parameter aurP = pci.get("ALLOWED_USER_ROLES");
		// Roles come from which checkboxes are present, in the fixed order Administrator,
		// Operator, Guest, joined by ", "; e.g. admin and guest give "Administrator, Guest", and
		// no boxes give "none".
		if (request.getParameter("aurChanged") != null && request.getParameter("aurChanged").equals("true")) {
			String aurValue = null;
			if (request.getParameter("adminRole") != null) {
				aurValue = aurValue == null ? "Administrator" : aurValue + ", Administrator"; 
			}
			if (request.getParameter("operatorRole") != null) {
				aurValue = aurValue == null ? "Operator" : aurValue + ", Operator"; 
			}
			if (request.getParameter("guestRole") != null) {
				aurValue = aurValue == null ? "Guest" : aurValue + ", Guest"; 
			}

			if (aurValue == null) aurValue = "none";

			if (aurP == null) {
				Object[] prows = NbaQueryUtil.executeSelect("select max(id) from EngineParameter");
				Object[] pcolumns = prows == null ? null : (Object[]) prows[0];
				int pmaxid = pcolumns == null || pcolumns[0] == null ? 0 : ((Integer) pcolumns[0]).intValue();
				aurP = new Parameter(new Integer(++pmaxid), "ALLOWED_USER_ROLES", aurValue); 
				pci.updateDB(new Parameter[] {aurP});
			} else {
				aurP.setValue(aurValue);
				pci.updateDB(new Parameter[] {aurP});
			}
		}


		// Either parameter may be null when its row does not exist and was not created by this
		// request.
		request.setAttribute("aurP", aurP);
		request.setAttribute("isDemo", p);
	}
}
