/*
 * Struts action that chooses the page for a dashboard request. On a reporting server with no
 * collectors recorded, it forwards to collInstall. Otherwise it stores the requested dashboard id
 * in the request as dId and forwards to loadDashboard.
 */
package com.adventnet.netflow.dashboard;

import com.adventnet.nfaee.util.CollectorDetails;
import com.adventnet.nfaee.util.NFAEEUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DashboardAction extends Action
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws Exception
    {
        if(NFAEEUtil.getInstance().isReportingServer() && CollectorDetails.getAllCollDetails().size()==0){
            return mapping.findForward("collInstall");
        }
            String dashboardId = null;
        String forwardTo = "failure";
        	if(request.getParameter("dId")!=null){
                dashboardId = request.getParameter("dId");
            }
        	// A missing dId parameter falls back to dashboard "1", so loadDashboard always
        	// receives a non-null dId.
        	if(dashboardId == null){
                dashboardId= "1";
            }
        	request.setAttribute("dId", dashboardId);        	
                return mapping.findForward("loadDashboard");        	     
    }
}
