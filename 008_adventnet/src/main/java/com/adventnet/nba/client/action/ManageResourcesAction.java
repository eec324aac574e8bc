package com.adventnet.nba.client.action;

import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Filter;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.ResourceTypeCatalog;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This Action Class enables and disables resources and lists them by state
 */
public class ManageResourcesAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// First updateState
		String s_doUS = request.getParameter("updateState");
		if ((s_doUS != null) && s_doUS.equals("true")) updateState(request);
		// Populate with new or Updated
		populate(request);
		// Found Actoin mapping
		return (mapping.findForward("loadManageResources"));
	}

	private void updateState(HttpServletRequest request) {

		// Get mode and NewState
		if (request.getParameter("newstate") == null) return;
		int newstate = Integer.parseInt(request.getParameter("newstate"));
		String rtype = request.getParameter("rtype");
		String selRscs = request.getParameter("selRscs");
		if ((rtype == null) || (selRscs == null) || selRscs.equals("")) return;

		// Get FilterCatalog
		FilterCatalog fci = FilterCatalog.getInstance();

		// Get disabled Resources Filter
		FilterKey fkey = new FilterKey(new Integer(4), new Integer(
				-1));
		String fname = "DisableResources: " + rtype + ": FIELD: RESOURCE";
		RuleSet rset = fci.get(fkey);
		Filter f = (rset == null) ? null : (Filter) rset.get(fname);

		// create new Fileter
		if (f == null) {
			if (newstate == 1) return;
			Object frows[] = NbaQueryUtil.executeSelect("select max(fid) from Filter");
			Object fcolumns[] = (frows == null) ? null : (Object[]) frows[0];
			int fmaxid = ((fcolumns == null) || (fcolumns[0] == null)) ? 0
					: ((Integer) fcolumns[0]).intValue();
			f = new Filter();
			f.setId(++fmaxid);
			f.setName(fname);
			f.setCtgy(4);
			f.setFilterKey(fkey);
			f.setState(1);
		}

		// Build and add/remove resources
		Field field = FieldCatalog.getInstance().get("RESOURCE");
		String[] rscs = selRscs.split(", ");
		for (int i = 0; i < rscs.length; i++) {
			long rsrcl = fci.tolong(field, rscs[i]);
			LongRange r = new LongRange(rsrcl);
			r.setPointString(rscs[i]);
			if (newstate == 1) f.remove(field.getId(), r);
			else if (!f.containsRange(field.getId(), r)) f.add(field.getId(), r);
		}

		fci.reinit(new Filter[] { f });
		request.setAttribute("isSuccess", Boolean.TRUE);
	} // end of updateState method

	/**
	 * Populate ManageResources with Disables/Enable Resources
	 */
	private void populate(HttpServletRequest request) {

		// Get Enable/Disable state and rtype
		if (request.getParameter("state") == null) return;
		int state = Integer.parseInt(request.getParameter("state"));
		String rtype = request.getParameter("rtype");

		// Add to request which read by JSP file
		if (state == 0) {
			String disabledRscs[] = getDisabledResources(rtype);
			request.setAttribute("Resources", disabledRscs);
		}
		else {
			// Q: how could we get large range of enabled resources
			String[] availableRscs = getEnabledResources(rtype);
			request.setAttribute("Resources", availableRscs);
		}
	} // End of populate method

	/**
	 * Get list of Disabled Resources of rtype
	 */
	private String[] getDisabledResources(String rtype) {

		// Get Disable Filter
		if (rtype == null) return null;
		FilterKey fkey = new FilterKey(new Integer(4), new Integer(
				-1));
		RuleSet rset = FilterCatalog.getInstance().get(fkey);
		if ((rset == null) || (rset.size() == 0)) return null;
		String fname = "DisableResources: " + rtype + ": FIELD: RESOURCE";
		Rule rule = (Rule) rset.get(fname);

		// Disable Filter not added ?
		if ((rule == null) || (rule.size() == 0)) return null;

		// return result
		Integer field = rule.getFieldList()[0];
		Range[] rlist = rule.getRangeList(field);
		String[] rsclist = new String[rlist.length];
		for (int k = 0; k < rlist.length; k++)
			rsclist[k] = ((LongRange) rlist[k]).getPointString();
		return rsclist;
	}

	/**
	 * Get list of Enabled Resources of given rtype
	 */
	private String[] getEnabledResources(String rtype) {

		// Get rtypeID
		Integer rtypeID = ResourceTypeCatalog.getInstance().getId(rtype);
		// Get DisabledResources
		String[] disabledRscs = getDisabledResources(rtype);

		// Build query
		StringBuffer query = new StringBuffer();
		query.append("select distinct(RSCNAME) from " + "NBA_FE" + " where ");
		query.append("RSCTYPE =");
		query.append(rtypeID);
		int length = (disabledRscs == null) ? 0 : disabledRscs.length;
		for (int i = 0; i < length; i++) {
			if (i == 0) query.append(" and RSCNAME not in (");
			query.append("'");
			// escape quotes so resource names cannot break out of the literal
			query.append((disabledRscs[i] == null) ? null : disabledRscs[i].replace("'", "''"));
			query.append("'");
			if (i != (length - 1)) query.append(",");
			else query.append(")");
		}

		// execute
		Object[] rs = NbaQueryUtil.executeSelect(query.toString());
		if ((rs == null) || (rs.length == 0)) return null;
		// build result
		Object[] values = null;
		String[] rsclist = new String[rs.length];
		for (int i = 0; i < rs.length; i++) {
			values = (Object[]) rs[i];
			if ((values == null) || (values.length < 1)) continue;
			rsclist[i] = (String) values[0];
		}
		return rsclist;

	}

} // end of ManageResourcesAction.java
