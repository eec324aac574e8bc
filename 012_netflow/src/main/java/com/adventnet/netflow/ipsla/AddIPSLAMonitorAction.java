/*
 * A Struts action that, when History is yes, loads the probe configuration history rows for one
 * operation type, sorts them as the request asks, and puts them, together with paging attributes,
 * into the request before forwarding to "history". Any other request forwards straight to
 * "success". getAllMonitorsList queries the ProbeConfigHistory table and turns each row into a
 * map. The time is formatted in the user's zone, and the error code is translated to text through
 * getErrorMsg and the resource bundle.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddIPSLAMonitorAction extends Action{
    
    /**
     * Read when the action instance is created, so the bundle's language is fixed for the lifetime
     * of that instance.
     */
    private String locale = NetFlowUtil.Localevalue;      
    Locale localeObj = new Locale(locale);
    ResourceBundle bundle =  ResourceBundle.getBundle("resources/ApplicationResources",localeObj);
    
    public ActionForward execute(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        
        String History = request.getParameter("History");
        if(History !=null && History.equals("yes")){
            String displayName  = "";
            String order = "";
            String viewId = "history";
            String divName = "ipslaWANHome";
            // The operation type used in the query: 1 by default, 9 for VoIPMonitor, 22 for video.
            // The div name changes with it.
            int type = 1;
            request.getParameter("viewId");
            request.getParameter("displayName");
            String monitorType = request.getParameter("monitorType");
            if(monitorType !=null && monitorType.equals("VoIPMonitor")){
                divName = "ipslaHome";
                type = 9;
            }else if(monitorType !=null && monitorType.equals("video")){
                divName = "ipslaVideoHome";
                type = 22;
            }
            String tempviewIdAtt = (String)request.getAttribute("viewId");
            String tempdisplayAtt =(String) request.getAttribute("displayName");

            HttpSession session = request.getSession();

            // Taken from the session's userTimeZone attribute. TimeZone.getTimeZone later maps an
            // unrecognised ID to GMT.
            String timeZone  = (String)(session!=null?session.getAttribute("userTimeZone"):TimeZone.getDefault().getID());
            Map sessionProps = (Map)session.getAttribute("viewLengthProps");

            // Page length comes from the request, else from the session's "history" entry, else
            // from the first entry in list, which is 25.
            String  viewLength = request.getParameter("viewLength");
            if(viewLength == null && sessionProps != null && sessionProps.get("history")!=null){
                viewLength = sessionProps.get("history")+"";
            }

            String startIndex = request.getParameter("FROM_INDEX");
            String endIndex = request.getParameter("TO_INDEX");
            String range = request.getParameter("RANGE");
            String page_no = request.getParameter("PAGE_NUMBER");
            
            String orderByColumn = request.getParameter("orderByColumn");
            String isAscending   = request.getParameter("isAscending");
            // the sort column is put into the SQL text, so only plain column names are accepted
            if( orderByColumn ==null || !orderByColumn.matches("[A-Za-z0-9_.]+") ){
                orderByColumn ="TIME";
            }
            
            // A missing parameter or "true" gives ASC, and "false" gives DESC. Any other value
            // leaves order empty, so the SQL carries no direction keyword.
            if(isAscending==null){
                order = "ASC";
            }else if(isAscending.equals("true")){
                order  = "ASC";
            }else if(isAscending.equals("false")){
                order  = "DESC";
            }
            String list[] = {"25","50","75","100"};
            if(viewLength== null) {
                viewLength = list[0]+"";
            }
            int indexstart = 0;
            if(startIndex== null) {
                String startIndexs = "0" ;
                int indexst = Integer.parseInt(startIndexs);
                indexstart = indexst;
            }
            // FROM_INDEX is one-based, so 26 becomes index 25. Without it the start is 0. A
            // non-numeric value throws NumberFormatException out of execute.
            if(startIndex!= null) {
                int indexst = Integer.parseInt(startIndex);
                indexstart = indexst - 1 ;
            }
            // Defaults to the page length and is overridden by TO_INDEX. Both are parsed, so bad
            // numbers fail here.
            int endindex = Integer.parseInt(viewLength);
            
            if(endIndex != null)
            {
                endindex  = Integer.parseInt(endIndex);
            }
            
            List MonitorsList = new ArrayList();

            MonitorsList = getAllMonitorsList(orderByColumn,order,type,timeZone);
            // RECORDS gets the full row count, and Monitors holds every row; no slicing to the
            // page happens in this method.
            long total = MonitorsList.size();
            
            request.setAttribute("Monitors",MonitorsList);
            request.setAttribute("viewId",viewId);
            request.setAttribute("displayName",displayName);
            request.setAttribute("isAscending",isAscending);
            request.setAttribute("orderByColumn",orderByColumn);
            // Builds a script link that reloads this view, with the same monitor type, into
            // divName.
            request.setAttribute("action","javascript:invokeAjaxURL('"+"AddIPSLAMonitorForm.do?History=yes&monitorType="+encodeForScriptUrl(monitorType)+"','"+divName+"','true');");
            request.setAttribute("RECORDS",new Long(total));
            request.setAttribute("viewLength",new Integer(Integer.parseInt(viewLength)));
            request.setAttribute("startIndex",startIndex);
            request.setAttribute("monitorType",monitorType);
            request.setAttribute("divName",divName);
            request.setAttribute("PAGE_LENGTHS",list );            
            return mapping.findForward("history");
        }else{
            return mapping.findForward("success");
        }
    }
    
    // the javascript: URL is percent-decoded once before the script runs, so the value is encoded twice
    private static String encodeForScriptUrl(String value) throws java.io.UnsupportedEncodingException {
        // String.valueOf turns a null type into the text "null". As an example, "a b" encodes to
        // "a+b" the first time and to "a%2Bb" the second.
        String once = URLEncoder.encode(String.valueOf(value), "UTF-8");
        return URLEncoder.encode(once, "UTF-8");
    }

    public List getAllMonitorsList(String orderByColumn,String order,int type,String timeZone){
        List MonitorsList = new ArrayList();
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        // type is an int, and orderByColumn and order arrive already restricted by execute's
        // checks.
        String qry = "select ProbeConfigHistory.COLLECTORNAME ,ProbeConfigHistory.ERRORTYPE,ProbeConfigHistory.SOURCENAME ,ProbeConfigHistory.TARGETNAME ,ProbeConfigHistory.TIME,ProbeConfigHistory.STATUS from ProbeConfigHistory where OPERATION_TYPE='"+type+"' order by "+orderByColumn+" "+order;
        try{
            conn = RelationalAPI.getInstance().getConnection();
            statement = conn.createStatement();
            rs = statement.executeQuery(qry);
            // Produces month abbreviation, day, year and a 12-hour time with seconds and AM or PM,
            // in the user's zone.
            SimpleDateFormat display = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
            display.setTimeZone(TimeZone.getTimeZone(timeZone));
            while(rs.next()){
                HashMap dataMap = new HashMap();
                String name = rs.getString("COLLECTORNAME");
                dataMap.put("CollectorName",name);
                dataMap.put("Error",getErrorMsg(rs.getString("ERRORTYPE")));
                dataMap.put("Target",rs.getString("TARGETNAME"));
                dataMap.put("DisplayName",rs.getString("SOURCENAME"));
                // TIME holds epoch milliseconds as text. A non-numeric value throws, which ends
                // the loop and leaves only the rows read so far.
                String timeString = rs.getString("TIME");
                long millis = Long.parseLong(timeString);
                Date aDate = new Date(millis);
                dataMap.put("Status",rs.getString("STATUS"));
                dataMap.put("Time",display.format(aDate));
                MonitorsList.add(dataMap);
            }
        }catch(Exception e){
            System.out.println("Exception while getting Collector properties:"+e);
            e.printStackTrace();
        }finally
        {
            // Closes in reverse order of opening, and a failure in one close skips the closes
            // after it.
            try
            {
                if(rs!=null){
                    rs.close();
                }
                if(statement!=null){
                    statement.close();
                }
                if(conn!=null){
                    conn.close();
                }
            }catch(Exception ee)
            {
                System.out.println(" Error : error when closing result set from AddIPSLAMonitorAction ");
            }
        }
        return MonitorsList;
    }
    
     /**
      * Codes not matched below fall back to the unknown-error text. A null or non-numeric code
      * throws NumberFormatException, which inside getAllMonitorsList stops the row loop.
      */
     public String getErrorMsg(String errorstr){
       int errorId = Integer.parseInt(errorstr);
       String error =  bundle.getString("ipsla.unknownError");
       if(errorId == 100){
           error =  bundle.getString("ipsla.msg19");
        }else if(errorId == 101){
           error =  bundle.getString("ipsla.msg18");
        }else if(errorId == 102){
           error =  bundle.getString("ipsla.msg17");
        }else if(errorId == 102){
          error =   bundle.getString("ipsla.msg16"); 
        }else if(errorId == 513){
           error =  bundle.getString("ipsla.msg15");
        }else if(errorId == 0){
          error =   bundle.getString("ipsla.msg14");
        }else if(errorId == 6){
           error =  bundle.getString("ipsla.msg13"); 
        }else if(errorId == 5){
           error =  bundle.getString("ipsla.msg12");   
       }
      return error;
    }
}
