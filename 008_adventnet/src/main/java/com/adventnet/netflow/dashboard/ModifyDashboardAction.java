/*
 * Struts DispatchAction that runs the dashboard screens: it prepares the create, modify and
 * add-widget forms, saves what they submit, deletes a dashboard, sets a default and checks names.
 * Each preparing method fills the DynaActionForm and request attributes, puts the widget table in
 * "wHash", and writes the next method's name into the form's "methodCall" field. Storage goes
 * through the DashboardOperations and LoadDashboard singletons. Most methods end by storing the
 * dashboard ID as "dId" and forwarding to "submit". addWidgets sets the session flag
 * "addWidgetsPending", and submitAddWidgets adds widgets only while that flag is set.
 */
package com.adventnet.netflow.dashboard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.actions.DispatchAction;

/**
 * <code>ModifyDashboardAction</code> is the Action class which controls the 
 * <br>functionality of Dashboard. It controls the creation, updation and deletion
 * <br> of dashboards.
 */


public class ModifyDashboardAction extends DispatchAction {

    private boolean addWidgets=false;
    /**
     * Prepares the DynaActionForm and the widget list for creating
     * <br> a new Dashboard.
     */
    
    public ActionForward createDashboard(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        DynaActionForm DashboardForm = (DynaActionForm) form;
        // These three flags put the page in create mode, so it neither edits an existing dashboard
        // nor adds widgets to one.
        request.setAttribute("editDash","false");
        request.setAttribute("addWidgets","false");
        DashboardForm.set("methodCall","submitCreateDashboard");
        request.setAttribute("wHash",DashboardOperations.getInstance().loadWidget(request,response));
        request.setAttribute("createDash","true");
        return (mapping.findForward("createDashboard"));
    }


    /**
     * Saves a new dashboard unless one with the submitted name already exists, in which case it
     * shows that one instead; the starting value 1 is overwritten on both paths.
     */
    public ActionForward submitCreateDashboard(ActionMapping mapping, ActionForm form,
                                               HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        long dashboardID=1;
        String dName=request.getParameter("dashboardName");
        String dDesc=request.getParameter("dashboardDescription");
        String noOfCols=request.getParameter("numberOfColumns");
        // dHash maps Long dashboard IDs to names, as the casts below rely on.
        Hashtable dHash=DashboardOperations.getInstance().getAllDashbard(request);
          // containsValue needs an exact, case-sensitive match, but the search below compares
          // ignoring case. It therefore stops at the first entry in enumeration order that matches
          // ignoring case, and such an entry always exists because the exact match also qualifies.
          if(dHash.containsValue(dName)){
              // A dashboard with this name exists already; show that one
              Enumeration enu=dHash.keys();
              while(enu.hasMoreElements()){
                  long dID=(Long)enu.nextElement();
                  String dname=(String)dHash.get(dID);
                  if(dname.equalsIgnoreCase(dName)){
                      dashboardID=dID;
                      break;
                  }
              }
          }else{
              
              // Index 0 is skipped, so submitted values {x, w1, w2} give the widget list [w1, w2].
              String[] widgetArray = request.getParameterValues("widgetArray");
              List widgetList = new ArrayList();
              for (int i=1; i <widgetArray.length; i++) {
                  widgetList.add(widgetArray[i]);
              }
              
              // Widths come from columnWidth1 to columnWidthN: numberOfColumns=3 reads
              // columnWidth1..3 into colWidths[0..2], and 0 leaves the array empty.
              int noOfColumns=Integer.valueOf(noOfCols);
              int []colWidths=new int[noOfColumns];
              if(noOfColumns > 0){
                  for(int i=0;i<noOfColumns;i++){
                      colWidths[i]=Integer.valueOf(request.getParameter("columnWidth"+(i+1)));
                  }
              }
              // The full definition goes to getDashBoardId, and the ID it returns is passed with
              // the request to addDashboardUser.
              dashboardID=DashboardOperations.getInstance().getDashBoardId(dName,dDesc,noOfColumns,colWidths,widgetList);
              DashboardOperations.getInstance().addDashboardUser(request,new Long(dashboardID));
          }
        request.setAttribute("dId",Long.toString(dashboardID));
        return (mapping.findForward("submit"));
    }

    
    /**
     * Deletes the dashboard in dID, then shows the default dashboard stored for the principal's
     * name, or dashboard 1 when none is stored.
     */
    public ActionForward deleteDashboard(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        long dID=Long.parseLong(request.getParameter("dID"));
        DashboardOperations.getInstance().deleteDashboard(dID);
		String userName = request.getUserPrincipal().getName();
		if(DashboardOperations.loadDefaultDashbaord().containsKey(userName))
	        dID=(Long)DashboardOperations.loadDefaultDashbaord().get(userName);
		else
			dID = 1;
        request.setAttribute("dId",Long.toString(dID));
        return (mapping.findForward("submit"));
    }
    
    /**
     * The ID comes from the dID parameter or, when that is missing, from the session's Integer
     * "dID". If no DashboardBean is found, the method forwards to "submit" with that ID instead of
     * showing the form.
     */
    public ActionForward modifyDashboard(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        int dID=0;
        if(request.getParameter("dID") != null)
            dID=Integer.parseInt(request.getParameter("dID"));
        else{
            dID=(Integer)request.getSession().getAttribute("dID");
        }
        DashboardBean dBean=LoadDashboard.getInstance().loadDashboardInfo(new Integer(dID),request);
        String dName="";
        if(dBean != null){
            dName=dBean.getDashboardName();
            int noOfCols=0;
            // noOfCols ends up as the last key the enumeration yields, or 0 when the table is
            // empty. The width fields below follow the bean's own column count instead.
            Hashtable colHash=DashboardOperations.getInstance().getDashboardColumns(new Integer(dID));
            Enumeration enu=colHash.keys();
            while(enu.hasMoreElements()){
                noOfCols=(Integer)enu.nextElement();
            }
            request.setAttribute("addWidgets","false");
            request.setAttribute("editDash","true");
            DynaActionForm DashboardForm = (DynaActionForm) form;
            DashboardForm.set("dashboardID",Integer.toString(dID));
            DashboardForm.set("dashboardName",dName);
            DashboardForm.set("dashboardDescription",dBean.getDashboardDesc());
            DashboardForm.set("numberOfColumns",Integer.toString(noOfCols));
            Integer []colWidth=dBean.getColumnWidth();
            for(int i=0;i<dBean.getColumnCount();i++){
                DashboardForm.set("columnWidth"+(i+1),Integer.toString(colWidth[i]));
            }
            request.setAttribute("dName",dName);
            request.setAttribute("widgetMap",dBean.getAssociatedWidgetIds());
            request.setAttribute("wHash",DashboardOperations.getInstance().loadWidget(request,response));
            DashboardForm.set("methodCall","submitModifyDashboard");
            return (mapping.findForward("modifyDashboard"));
        }
        
        request.setAttribute("dId",Integer.toString(dID));
        return (mapping.findForward("submit"));
    }
    
    
    /**
     * When chgDBoard is "true" and frmConfPage is not "true", the user's stored default (or "1")
     * overrides any dID parameter. Otherwise dID is used, and the session's dID fills in when the
     * parameter is missing.
     */
    public ActionForward showDashboard(ActionMapping mapping,ActionForm form,
                                       HttpServletRequest request,HttpServletResponse response)
	throws Exception
    {
        String dID=request.getParameter("dID");
	String changeColl=request.getParameter("chgDBoard");
	String fmConfPg = request.getParameter("frmConfPage");
	if(!"true".equalsIgnoreCase(fmConfPg) && "true".equalsIgnoreCase(changeColl)){
	   	String userName = request.getUserPrincipal().getName();
		if(DashboardOperations.loadDefaultDashbaord().containsKey(userName))
			dID = ((Long)DashboardOperations.loadDefaultDashbaord().get(userName)).toString();
		else
			dID = "1";
        }
	else if(dID==null)
	   dID=((Integer)request.getSession().getAttribute("dID")).toString();
        request.setAttribute("dId",dID);
        return(mapping.findForward("submit"));
    }

    /**
     * Stores dID as the default for the logged-in principal's name, then shows that dashboard.
     */
    public ActionForward setDefaultDashboard(ActionMapping mapping,ActionForm form,
                                             HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        long dID=Long.parseLong(request.getParameter("dID"));
        String userName = request.getUserPrincipal().getName();
        DashboardOperations.getInstance().setDefaultDashboard(dID,userName);
        request.setAttribute("dId",Long.toString(dID));        
        return(mapping.findForward("submit"));
    }

    /**
     * Writes "available" to the response once any stored name equals dashboardName ignoring case,
     * and writes nothing when no name matches. getAllDashbard is called with null here rather than
     * the request.
     */
    public ActionForward checkNameAvailability(ActionMapping mapping,ActionForm form,
                                               HttpServletRequest request,HttpServletResponse response)
            throws Exception {
        try{
            Hashtable dHash=DashboardOperations.getInstance().getAllDashbard(null);
            String dashboardName=request.getParameter("dashboardName");
            PrintWriter pw=response.getWriter();
            Enumeration enu=dHash.keys();
            while(enu.hasMoreElements()){
                long dID=(Long)enu.nextElement();
                String dname=(String)dHash.get(dID);
                if(dname.equalsIgnoreCase(dashboardName)){
                    pw.write("available");
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return(mapping.findForward(""));
    }
    /**
     * The session flag is set even when no DashboardBean is found; then the name stays empty and
     * only the ID and methodCall fields are filled.
     */
    public ActionForward addWidgets(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        
        int dID=0;
        if(request.getParameter("dID") != null)
            dID=Integer.parseInt(request.getParameter("dID"));
        else{
            dID=(Integer)request.getSession().getAttribute("dID");
        }
        DashboardBean dBean=LoadDashboard.getInstance().loadDashboardInfo(new Integer(dID),request);
        DynaActionForm DashboardForm = (DynaActionForm) form;
        request.getSession().setAttribute("addWidgetsPending",Boolean.TRUE);
        String dName="";
        if(dBean != null){
            dName=dBean.getDashboardName();
            DashboardForm.set("dashboardName",dName);
            DashboardForm.set("dashboardDescription",dBean.getDashboardDesc());
            DashboardForm.set("numberOfColumns",Integer.toString(dBean.getColumnCount()));
            Integer []colWidth=dBean.getColumnWidth();
            for(int i=0;i<dBean.getColumnCount();i++){
                DashboardForm.set("columnWidth"+(i+1),Integer.toString(colWidth[i]));
            }
        }
        DashboardForm.set("dashboardID",Integer.toString(dID));
        DashboardForm.set("methodCall","submitAddWidgets");
        request.setAttribute("addWidgets","true");
        request.setAttribute("editDash","false");
        request.setAttribute("dName",dName);
        request.setAttribute("wHash",DashboardOperations.getInstance().loadWidget(request,response));
        return (mapping.findForward("modifyDashboard"));
    }
    /**
     * The flag is removed after adding, so a repeated submit of the same form adds nothing and
     * just shows the dashboard.
     */
    public ActionForward submitAddWidgets(ActionMapping mapping, ActionForm form,
                                               HttpServletRequest request, HttpServletResponse response)
            throws Exception {
       
        int dashboardID=Integer.parseInt(request.getParameter("dashboardID"));
        if(Boolean.TRUE.equals(request.getSession().getAttribute("addWidgetsPending"))){        
       
        // If no bean is found, the column count is the first key of the stored column table, or 0
        // when the table is empty. A count of 0 returns early and leaves the flag set.
        int noOfCols=1;
        DashboardBean dBean=LoadDashboard.getInstance().loadDashboardInfo(new Integer(dashboardID),request);
        if(dBean != null){
           noOfCols=dBean.getColumnCount();
        }
        else{
            Hashtable colHash=DashboardOperations.getInstance().getDashboardColumns(dashboardID);
            Enumeration enu=colHash.keys();
            if(enu.hasMoreElements()){
            noOfCols=(Integer)enu.nextElement();
            }
            else
            {
              noOfCols = 0;
            }
            if(noOfCols==0){
                request.setAttribute("dId",Integer.toString(dashboardID));
                return (mapping.findForward("submit"));
            }
            
        }
        String[] widgetArray = request.getParameterValues("widgetArray");
        List widgetList = new ArrayList();
        for (int i=1; i <widgetArray.length; i++) {
            widgetList.add(widgetArray[i]);
        }
        DashboardOperations.getInstance().addWidgets(widgetList,noOfCols,dashboardID);
        request.getSession().removeAttribute("addWidgetsPending");
        }
        request.setAttribute("dId",Integer.toString(dashboardID));
        return (mapping.findForward("submit"));
    }
    
    /**
     * Saves the edited name, description and column widths; no widget list is passed to
     * updateDashboard. The ID is parsed as an int and widened to long.
     */
    public ActionForward submitModifyDashboard(ActionMapping mapping, ActionForm form,
                                               HttpServletRequest request, HttpServletResponse response)
            throws Exception {
         
        long dashboardID=Integer.parseInt(request.getParameter("dashboardID"));
        String dName=request.getParameter("dashboardName");
        String dDesc=request.getParameter("dashboardDescription");
        String noOfCols=request.getParameter("numberOfColumns");
        
        
        int noOfColumns=Integer.valueOf(noOfCols);       
            int []colWidths=new int[noOfColumns];
            if(noOfColumns > 0){
                for(int i=0;i<noOfColumns;i++){
                    colWidths[i]=Integer.valueOf(request.getParameter("columnWidth"+(i+1)));
                }
            }
        
        
        DashboardOperations.getInstance().updateDashboard(dashboardID,dName,dDesc,noOfColumns,colWidths);
        request.setAttribute("dId",(new Long(dashboardID)).toString());
        return (mapping.findForward("submit"));
    }

}
