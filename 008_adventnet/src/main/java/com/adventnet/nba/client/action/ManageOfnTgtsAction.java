/*
 * Struts action that optionally sets the OFN_FIELD and TGT_FIELD parameters of selected streams,
 * then lists streams grouped by base problem. populate runs after update on every request, so the
 * page shows the stored values including any just written. Missing parameters get new ids after
 * the largest id in StreamParameter.
 */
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

public class ManageOfnTgtsAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		String update  = request.getParameter("update");
		
		if(update != null && update.equals("true") )
		{
			update(request);
		}
		populate(request);
		return mapping.findForward("loadManageOfnTgts");
	}
	
	/**
	 * Maps each base problem name to its non-empty PROBLEM stream set, ordered by name by the
	 * TreeMap. Nothing is set when there are no base problems.
	 */
	private void populate(HttpServletRequest request)
	{

		StreamCatalog stci = StreamCatalog.getInstance();
		TreeMap pbmStmsMap = new TreeMap();
		Problem[] pbmlist  = (ProblemCatalog.getInstance()).getBaseProblemList();
		
		if(pbmlist==null || pbmlist.length==0)
		{
			return;
		}
		for(int i=0;i<pbmlist.length;i++)
		{
			StreamSet sset = stci.getStreamSet("PROBLEM",pbmlist[i].getName());
			if(sset == null)
			{
				continue;
			}
			Stream[] stmlist = sset.getList();
			if(stmlist ==null || stmlist.length==0)
			{
				continue;
			}
			pbmStmsMap.put(pbmlist[i].getName(),stmlist);
		}
		request.setAttribute("ProblemStreamsMap",pbmStmsMap);
		return;
	}
	
	private void update(HttpServletRequest request)
	{
		String selStreams = request.getParameter("selStreams");
		if(selStreams==null||selStreams.equals(""))
		{
			return;
		}
		// Ids are split on ", ". A repeated id is skipped because its entry is already in
		// stmParamMap.
		String[] stms = selStreams.split(", ");
		HashMap stmParamMap = new HashMap();
		int pmaxid = getMaxId();
		for(int i=0;i<stms.length;i++)
		{
			Integer stmid = new Integer(stms[i]);
			if(stmParamMap.containsKey(stmid))
			{
				continue;
			}
			// Values come from "<id>Ofn" and "<id>Tgt". An absent one is null and is written as
			// null.
			String ofnfield = request.getParameter(stmid+"Ofn");
			String tgtfield = request.getParameter(stmid+"Tgt");
			Stream stm = (StreamCatalog.getInstance()).getResolvedStream(stmid);
			if(stm==null || stm.getParameterSet()== null)
			{
				continue;
			}
			Parameter ofnfP = (stm.getParameterSet()).get("OFN_FIELD");
			Parameter tgtfP = (stm.getParameterSet()).get("TGT_FIELD");
			// Existing parameters are reused; missing ones take consecutive new ids. With a
			// maximum of 10 and both missing, OFN_FIELD gets 11 and TGT_FIELD 12.
			if(ofnfP==null)
			{
				ofnfP =  new Parameter(++pmaxid,"OFN_FIELD",ofnfield);
			}
			if(tgtfP==null)
			{
				tgtfP =  new Parameter(++pmaxid,"TGT_FIELD",tgtfield);
			}
			ofnfP.setValue(ofnfield);
			tgtfP.setValue(tgtfield);
			stmParamMap.put(stmid,new Parameter[]{ofnfP,tgtfP});
		}
		(StreamCatalog.getInstance()).updateParameter(stmParamMap);
		request.setAttribute("isSuccess",Boolean.TRUE);
		return;
	}
	
	/**
	 * Returns 0 when the query gives no row array or a null maximum.
	 */
	private int getMaxId()
	{
		Object []prows =  NbaQueryUtil.executeSelect("select max(id) from StreamParameter"); 
		Object[] pcolumns = (prows == null)?null:(Object[])prows[0];
		return (pcolumns==null ||pcolumns[0]==null)? 0:((Integer)pcolumns[0]).intValue();
	}
}
