package com.adventnet.nba.client.action;

import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.meta.StreamSet;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This Action Class performing the ManagingStreams
 */
public class ManageStreamsAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// First updateState
		String s_doUS = request.getParameter("updateState");
		if ((s_doUS != null) && s_doUS.equals("true")) updateState(request);
		// Populate with new or Updated
		populate(request);
		// Found Actoin mapping
		return (mapping.findForward("loadManageStreams"));
	}

	private void updateState(HttpServletRequest request) {

		// Get mode and NewState
		if (request.getParameter("newstate") == null) return;
		int newstate = Integer.parseInt(request.getParameter("newstate"));
		String selStreams = request.getParameter("selStreams");
		if ((selStreams == null) || selStreams.equals("")) return;

		// build and set selecetd streams
		String[] stms = selStreams.split(", ");
		Integer stmidlist[] = new Integer[stms.length];
		for (int i = 0; i < stmidlist.length; i++)
			stmidlist[i] = new Integer(stms[i]);
		// update StreamCatalog
		StreamCatalog.getInstance().updateState(stmidlist, newstate);
		request.setAttribute("isSuccess", Boolean.TRUE);

	} // end of updateState method

	/**
	 * Populate ManageStreams with Disables/Enable Streams grouped
	 * by Problem
	 */
	private void populate(HttpServletRequest request) {

		// Get Enable/Disable state
		if (request.getParameter("state") == null) return;
		int state = Integer.parseInt(request.getParameter("state"));

		// Map each problem with their corresponding streams
		StreamCatalog stci = StreamCatalog.getInstance();
		StreamSet sset = null;

		// Build problemstreamsmap
		TreeMap pbmStmsMap = new TreeMap();
		Problem pbmlist[] = ProblemCatalog.getInstance().getBaseProblemList();
		if ((pbmlist == null) || (pbmlist.length == 0)) return;
		for (int i = 0; i < pbmlist.length; i++) {
			sset = stci.getStreamSet("PROBLEM", pbmlist[i].getName());
			if (sset == null) continue;
			Stream[] stmlist = sset.getList();
			if ((stmlist == null) || (stmlist.length == 0)) continue;
			ArrayList stmList = new ArrayList();
			for (int j = 0; j < stmlist.length; j++)
				if ((stmlist[j] != null)
						&& (stmlist[j].getState().intValue() == state)) stmList.add(stmlist[j]);
			if (stmList.size() != 0) pbmStmsMap.put(pbmlist[i].getName(), stmList);
		}

		// Add to request which read by JSP file
		request.setAttribute("ProblemStreamsMap", pbmStmsMap);
	} // End of populate method

} // end of ManageStreamsAction.java
