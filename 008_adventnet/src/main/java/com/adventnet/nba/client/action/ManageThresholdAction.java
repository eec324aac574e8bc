package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.meta.StreamSet;

import java.util.HashMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*******************************************************************************
 * This Action class gets input for setting the Threshold
 * < br > and returns result after processing them.
 */
public class ManageThresholdAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// First update
		String update = request.getParameter("update");
		if ((update != null) && update.equals("true")) update(request);
		// Populate with new or Updated
		populate(request);
		// Found action mapping
		return (mapping.findForward("loadManageThreshold"));

	} // End of execute method

	//Updating  threshold
	private void update(HttpServletRequest request) {
		String selStreams = request.getParameter("selStreams");
		if ((selStreams == null) || selStreams.equals("")) return;
		String[] stmidlist = selStreams.split(",");
		if ((stmidlist == null) || (stmidlist.length == 0)) return;
		HashMap stmParamMap = new HashMap();
		int pmaxid = getMaxId();
		for (int i = 0; i < stmidlist.length; i++) {
			Integer stmid = new Integer(stmidlist[i]);
			// threshold already updated. We have updated same stream ID(one stream associated with multiple problem)
			if (stmParamMap.containsKey(stmid)) continue;
			String upperThrVal = request.getParameter(stmid + "upperT");
			if ((upperThrVal == null) || upperThrVal.trim().equals("")) continue;
			long upperThr;
			try {
				upperThr = Long.parseLong(upperThrVal.trim());
			} catch (NumberFormatException nfe) {
				continue;
			}
			String upperThrExp = "(CNT_FLOWS ge " + upperThr + ")";
			Stream stm = StreamCatalog.getInstance().getResolvedStream(stmid);
			if ((stm == null) || (stm.getParameterSet() == null)) continue;
			Parameter upperthrfp = (Parameter) stm.getParameterSet()
					.get("UPPERTHRESHOLD");
			if (upperthrfp == null) upperthrfp = new Parameter(++pmaxid,
					"UPPERTHRESHOLD", upperThrExp);
			upperthrfp.setValue(upperThrExp);
			stmParamMap.put(stmid, new Parameter[] { upperthrfp });
		}
		StreamCatalog.getInstance().updateParameter(stmParamMap);
		request.setAttribute("isSuccess", Boolean.TRUE);
	} //End of Update Method

	/**
	 * Populate Thresholds with Streams grouped by Problem
	 */
	private void populate(HttpServletRequest request) {

		// Map each problem with their corresponding streams
		StreamCatalog stci = StreamCatalog.getInstance();
		StreamSet sset = null;

		// Build problemstreamsmap
		TreeMap pbmStmsMap = new TreeMap();
		Problem[] pbmlist = ProblemCatalog.getInstance().getBaseProblemList();
		if ((pbmlist == null) || (pbmlist.length == 0)) return;
		for (int i = 0; i < pbmlist.length; i++) {
			sset = stci.getStreamSet("PROBLEM", pbmlist[i].getName());
			if (sset == null) continue;
			Stream[] stmlist = sset.getList();
			if ((stmlist == null) || (stmlist.length == 0)) continue;
			pbmStmsMap.put(pbmlist[i].getName(), stmlist);
		}

		// Add to request which read by JSP file
		request.setAttribute("ProblemStreamsMap", pbmStmsMap);
	} // end of populate method

	/**
	 * get Maximum parameter ID
	 */
	private int getMaxId() {

		Object prows[] = NbaQueryUtil.executeSelect("select max(id) from StreamParameter");
		Object pcolumns[] = (prows == null) ? null : (Object[]) prows[0];
		int pmaxid = ((pcolumns == null) || (pcolumns[0] == null)) ? 0
				: ((Integer) pcolumns[0]).intValue();
		return pmaxid;
	}

} // end of ManageThresholdAction.java
