/*
 * Struts action that, when "updateState" is "true", sets the selected problems to a new state. It
 * then lists the problems in the requested state, grouped under their base problem names.
 */
package com.adventnet.nba.client.action;

import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.ProblemCatalog;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManageProblemsAction extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		String updateState  = request.getParameter("updateState");
		
		if(updateState != null && updateState.equals("true"))
		{
			updateState(request);	
		}
		populate(request);
		return (mapping.findForward("loadManageProblems"));		
	}
	
	private void updateState(HttpServletRequest request)
	{
		if((request.getParameter("newstate"))==null)
		{
			return;
		}
		// A non-numeric newstate throws and the exception leaves execute.
		int newstate = Integer.parseInt(request.getParameter("newstate"));
		String selProblems = request.getParameter("selProblems");
		if(selProblems==null || selProblems.equals(""))
		{
			return;
		}
		// pbmidlist keeps the input positions, so empty entries remain null slots in the array
		// passed to updateState.
		String[] pbms = selProblems.split(", ");
		Integer[] pbmidlist = new Integer[pbms.length];
		for(int i=0;i<pbms.length;i++)
		{
			if(pbms[i]==null||pbms[i].equals(""))
			{
				continue;
			}
			pbmidlist[i] = new Integer(pbms[i]);
		}
		(ProblemCatalog.getInstance()).updateState(pbmidlist,new Integer(newstate));
		request.setAttribute("isSuccess",Boolean.TRUE);
		return;
	}
	
	/**
	 * Without "state" nothing is listed. Otherwise it maps each base problem name, in name order,
	 * to those of its problems whose state equals the requested one, leaving out bases with none.
	 */
	private void populate(HttpServletRequest request)
	{
		if((request.getParameter("state"))==null)
		{
			return;
		}
		int state = Integer.parseInt(request.getParameter("state"));
		TreeMap basePbmMap = new TreeMap();
		Problem[] basepbmlist = (ProblemCatalog.getInstance()).getBaseProblemList();
		if(basepbmlist ==null || basepbmlist.length==0)
		{
			return;
		}
		for(int i=0;i<basepbmlist.length;i++)
		{
			Problem[]pbmlist = (ProblemCatalog.getInstance()).getList(basepbmlist[i].getName());
			if(pbmlist ==null || pbmlist.length==0)
			{
				continue;
			}
			ArrayList pbmList = new ArrayList();
			for(int j=0;j<pbmlist.length ;j++)
			{
				if(pbmlist[j]==null || pbmlist[j].getState().intValue() != state)
				{
					continue;
				}
				pbmList.add(pbmlist[j]);
			}
			if(pbmList.size() ==0)
			{	
				continue;
			}	
			basePbmMap.put(basepbmlist[i].getName(),pbmList);
		}
		request.setAttribute("BaseProblemMap",basePbmMap);
		return;
	}
}
