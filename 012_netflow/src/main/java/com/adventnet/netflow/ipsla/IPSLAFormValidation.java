/*
 * Validates single fields of the IPSLA monitor form, one request at a time, and also builds the
 * troubleshooting view for an existing operation. execute first checks the action parameter, which
 * can send the request to a static page or to setTroubleShootParams. Otherwise it picks a branch
 * by fieldName and reports through the request attribute "result", where an empty string means the
 * value passed. The Source branch looks up the device, builds an SnmpTarget from its properties,
 * checks its version and SNMP access, and can store a new community. The localized messages come
 * from the one static bundle that all methods share.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.GetPolicyInterface;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action. Every outcome is returned to the caller as request attributes and a named
 * forward, mostly "success", rather than as a return value.
 */
public class IPSLAFormValidation extends Action {

    /**
     * Read once when the class loads, so a later change to NetFlowUtil.Localevalue does not reach
     * the bundle below.
     */
    private static String locale = NetFlowUtil.Localevalue;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static Locale localeObj = new Locale(locale);
	/**
	 * Shared by execute, setTroubleShootParams and all validation branches for every user-visible
	 * message. A missing key throws MissingResourceException.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeObj);
    
   
    /**
     * Checks run in a fixed order: the three action values first, then fieldName. So fieldName
     * must be present unless action is ipslaMarketing, showHelp or troubleshoot. An unknown
     * fieldName sets no "result" and falls through to "success".
     */
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        String fieldvalue = request.getParameter("fieldvalue");
        String fieldName = request.getParameter("fieldName");
        String scanrouter = request.getParameter("scanrouter");
        String upperfieldvalue = request.getParameter("upperfieldvalue");
        ConfigureIPSLAMonitor configmon = new ConfigureIPSLAMonitor();
        SnmpTarget target = null;       
        String action=request.getParameter("action");
        String monitorType = request.getParameter("monitorType");
        // Set before any early return, so every forward, including the help and marketing pages,
        // can read the monitor type.
        request.setAttribute("monitortype",monitorType);
        if(action !=null && action.equals("ipslaMarketing")){
            return mapping.findForward("ipslamarketingPage");
        }
        if(action !=null && action.equals("showHelp")){
        	return mapping.findForward("IpslaHelpPage");
        }
        if(action!=null && action.equals("troubleshoot")){
            String srcName = request.getParameter("srcName");
            String targetName = request.getParameter("targetName");
            String collectorName = request.getParameter("collectorName");
            String operationId =request.getParameter("operationId");
            // target is still null here; setTroubleShootParams builds its own from the source
            // device's properties.
            setTroubleShootParams(request,monitorType, target, configmon, srcName, targetName, collectorName, operationId);
        return mapping.findForward("troubleshootresult");
        }
        // For this field an empty "result" means no such collector exists yet, so the name is
        // free. A message means the name is taken or empty.
        if (fieldName.equals("CollectorName")) {
            boolean result = false;
            // An empty or null name skips the lookup and goes straight to the error path with
            // result forced to true.
            if (fieldvalue != null && !fieldvalue.equals("")) {
                result = configmon.doesCollectorExist(fieldvalue);
            } else {
                result = true;
            }

            if (!result) {

                request.setAttribute("result", "");

            } else {
                String msg=bundle.getString("ipsla.msg24");
                // A whitespace-only name reaches here only when doesCollectorExist returned true
                // for it. It then still gets the empty-value message instead of the duplicate-name
                // one.
                if(fieldvalue == null || fieldvalue.trim().equals(""))
                {
                    msg = bundle.getString("InterfaceGrp.alert1");
                }
                MessageFormat format = new MessageFormat(msg);	
                // The name is HTML-escaped before MessageFormat puts it in as argument {0}. A null
                // value stays null in the array.
                Object[] testArgs = {escapeHtml(fieldvalue)};
                
                
                request.setAttribute("result", format.format(testArgs));
            }

        } else if (fieldName.equals("Source")) {
            
            // The literal value "none" means no source was chosen and gets its own message without
            // any lookup.
            if(fieldvalue.equals("none")){
                request.setAttribute("result",bundle.getString("ipsla.msg25"));
                
            } else{              
                String checksnmp=request.getParameter("checkSNMP");
                String type="rName";
                if(validateIPAddress(fieldvalue)) {
                    type ="ipaddress";
                }
            Properties moProp = configmon.getMOProps(fieldvalue,type);
            
            // When scanrouter is "true", the device's interface addresses are read over SNMP
            // through GetPolicyInterface, and the method returns at once with "resultUpdated". All
            // version and community checks are skipped. A missing or non-numeric snmpport throws
            // NumberFormatException out of execute.
            if(moProp != null && scanrouter!=null && scanrouter.equals("true")){
                String ipaddress=(String)moProp.get("ipAddress");
                String community=(String)moProp.get("community");
                String snmpport=(String)moProp.get("snmpport");
                int snmpportNo= Integer.parseInt(snmpport);
                GetPolicyInterface gpi = new GetPolicyInterface();
                String ipOid=".1.3.6.1.2.1.4.20.1.1";
                gpi.populateInterfaceIp(ipOid, ipaddress, community,snmpportNo);
                request.setAttribute("resultUpdated",bundle.getString("ipsla.msg31"));
                return mapping.findForward("success");
            }
                
            String communityType=request.getParameter("type");         
            // An unknown device ends validation here with a message naming the escaped value.
            if(moProp == null){
                
                request.setAttribute("result",bundle.getString("ipsla.msg20")+escapeHtml(fieldvalue));
                return mapping.findForward("success");
            } else if(checksnmp != null && checksnmp.equalsIgnoreCase("true") ){
                
                // With checkSNMP=true, the community typed by the user replaces the stored one in
                // the properties before the target is built. type=true means it is the write
                // community, anything else the read community. This lets the checks below test the
                // new value before it is saved.
                if(communityType != null && communityType.equalsIgnoreCase("true")){
                    moProp.put("writeCommunity", request.getParameter("community"));
                } else{
                    moProp.put("community", request.getParameter("community"));
                }
             
            }
            target = configmon.getSnmpTarget(moProp);
            Map srcMap = configmon.getSourceDetails(target);
            boolean update=true;
            // An empty detail map is taken as a failed SNMP read. The user is offered a
            // javascript: link that calls addComm with the host and 'ro' so a read community can
            // be added.
            if(srcMap.isEmpty()){
                request.setAttribute("result",bundle.getString("ipsla.msg26")+"  ");
                request.setAttribute("snmpCommunity","wrong");
                request.setAttribute("addCommunity","javascript:addComm('"+target.getTargetHost()+"', 'ro')");
                update=false;
            }
            // Resets "result" to empty. The version and SNMP checks below may overwrite it.
            if(!srcMap.isEmpty()){
                 request.setAttribute("result","");
                try {
                    String version = (srcMap.get("IOSVERSION")).toString();
                    // Major version is the text before the first '.', minor is the text between
                    // that '.' and the first '('. For example "12.4(15)T" gives temp1=12, temp2=4.
                    // A version without '.' or '(', a missing IOSVERSION key, or a null
                    // monitorType throws, and the catch below handles it.
                    int temp1 = Integer.parseInt(version.substring(0, version.indexOf(".")));
                    int temp2 = Integer.parseInt(version.substring(version.indexOf(".") + 1, version.indexOf("(")));
                    nfLogger.log(Level.FINER, "Debug version::{0}", version);
                    nfLogger.log(Level.FINER, "Debug temp1::{0}", temp1);
                    nfLogger.log(Level.FINER, "Debug temp2::{0}", temp2);
                    String operationType = request.getParameter("monitorType");
                    
                    // VoIP and WAN monitors need version 12.2 or later: 12.1 and 11.x are flagged,
                    // 12.2 and 15.0 pass. The video branch below needs 12.3. A lower version sets
                    // srcVersion=lower but leaves update true.
                    if ((operationType.equals("VoIPMonitor") || operationType.equals("WANMonitor")) && (temp1 < 12 || (temp1 == 12 && temp2 < 2))) {//12.2                    
                        request.setAttribute("result",bundle.getString("ipsla.msg27")+"  ");
                        request.setAttribute("srcVersion","lower");
                        request.setAttribute("addCommunity","");
                        
                    } else if (operationType.equals("video") && (temp1 < 12 || (temp1 == 12 && temp2 < 3))) {//12.3
                        
                    request.setAttribute("result",bundle.getString("ipsla.msg27")+"  ");
                        request.setAttribute("srcVersion","lower");
                        request.setAttribute("addCommunity","");
                    }
                } catch (Exception e) {
                // Any failure parsing the version gives this fixed English warning, not a bundle
                // message, and blocks the community update.
                request.setAttribute("result","Warning:VoIP feature may not be available in the source");
                update=false;
                } 
            }
                //for snmp test
                String sourceDevice = target.getTargetHost();
                try {
                // The write community is passed as well. A status of 0 is the only success, and
                // any other status asks the user to add an 'rw' community through addComm.
                int status = configmon.checkSnmp(sourceDevice, target.getCommunity(), target.getTargetPort(), target.getWriteCommunity());
                if (status != 0) {
                    request.setAttribute("result",bundle.getString("ipsla.msg28")+" ");
                    request.setAttribute("snmpCommunity",bundle.getString("ipsla.msg29"));
                    request.setAttribute("addCommunity","javascript:addComm('" + sourceDevice + "', 'rw')");
                    update=false;
               } else {
                    nfLogger.log(Level.FINER, "DebugIPSLA SNMP :: SUCCESS");            
               }               
            } catch (Exception e) {
                    request.setAttribute("result",bundle.getString("ipsla.msg32")+e.getMessage());
                    update=false;
               }
                // The new community is saved only when the user asked for the check and every step
                // above left update true. Boolean.valueOf of a missing type parameter gives false,
                // which means read community.
                if(checksnmp != null && checksnmp.equalsIgnoreCase("true") && update){
                 IPSLADBUtil.getInstance().updateSNMP(fieldvalue, request.getParameter("community"), Boolean.valueOf(request.getParameter("type")));
                }
            
            }
            
            
        } else if(fieldName.equals("RttPayload") || fieldName.equals("PathEchoPayload")) {
            // Payload sizes must be whole numbers from 0 to 65535. Non-numeric input, such as
            // "abc", gets the same range message through the catch.
            try {
                int fieldValue = Integer.parseInt(fieldvalue);
                if (fieldValue >= 0 && fieldValue <= 65535) {
                    request.setAttribute("result","");
                } else {
                    request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg34"));
                }

            } catch (Exception e) {
                request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg34"));
            }

        } else if(fieldName.equals("Tos") || fieldName.equals("PathTos") || fieldName.equals("VoipTOS")) {
            // Type-of-service fields accept whole numbers from 0 to 255 only.
            try {
                int fieldValue = Integer.parseInt(fieldvalue);
                if (fieldValue >= 0 && fieldValue <= 255) {
                    request.setAttribute("result","");
                } else {
                    request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg34"));
                }

            } catch (Exception e) {
                request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg34"));
            }

        } else if(fieldName.equals("Pollinterval") || fieldName.equals("VoipInterval") || fieldName.equals("Timeout") || fieldName.equals("VoipTimeout") ) {

            // Intervals and timeouts must be whole numbers from 0 to 604800.
            try {
                int fieldValue = Integer.parseInt(fieldvalue);
                if (fieldValue >= 0 && fieldValue <= 604800) {
                    request.setAttribute("result","");
                    String timeout = request.getParameter("timeout");
                    String pollinterval = request.getParameter("pollinterval");

                    // The optional timeout and pollinterval parameters are cross-checks. A value
                    // of 30 with timeout=60 gets msg35, and with pollinterval=20 it gets msg36.
                    // When both fire, msg36 wins because it is set last. A non-numeric cross-check
                    // parameter falls into the catch and shows the range message.
                    if (timeout != null && (fieldValue < Integer.parseInt(timeout))) {
                        request.setAttribute("result",bundle.getString("ipsla.msg35")+fieldValue);
                    }
                    if (pollinterval != null && fieldValue > Integer.parseInt(pollinterval)) {
                    request.setAttribute("result",bundle.getString("ipsla.msg36")+fieldValue);
                    }
                } else {
                    request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg34"));
                }

            } catch (Exception e) {
                request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg34"));
            }

        }else if(fieldName.equals("DstnPort")){
            
            try{
                int fieldValue = Integer.parseInt(fieldvalue);
                // Accepted ports are 16384–32767 and 49152–65535. For example, 20000 and 50000
                // pass, while 40000 and 1000 get msg38.
                if((fieldValue>=16384) && ((fieldValue<=32767) || (fieldValue >=49152)) && (fieldValue <=65535 )){
                request.setAttribute("result","");
                }
                else{
               request.setAttribute("result",bundle.getString("ipsla.msg38"));             
                }
           }catch(Exception e) {
               request.setAttribute("result",bundle.getString("ipsla.msg38"));  
           }   

        }else if(fieldName.equals("addmonsrcPort")){
          try{
            int fieldValue = Integer.parseInt(fieldvalue);  
              // The port list is loaded before the range check. A database failure here, like a
              // parse failure, ends in the catch with ipsla.wrongSrcPort. For contains, fieldValue
              // is boxed to Integer, so only Integer elements equal to it count as a match.
              ArrayList portList=IPSLADBUtil.getInstance().getAllPortList();
                if((fieldValue>=16384) && ((fieldValue<=32767) || (fieldValue >=49152)) && (fieldValue <=65535 )){
               // A port already used by another monitor is rejected even though its range is
               // valid.
               if(portList.contains(fieldValue)){
                request.setAttribute("result",bundle.getString("ipsla.srcPortExist"));  
                    }
                else{
                  request.setAttribute("result","");
                }
                }
                
                else{
                request.setAttribute("result",bundle.getString("ipsla.msg38"));             
                }  
          }catch(Exception e) {
               request.setAttribute("result",bundle.getString("ipsla.wrongSrcPort"));  
          }
        }else if(fieldName.equals("MOS") || fieldName.equals("warningMos") || fieldName.equals("errorMos")) {
            try {
                // MOS values are decimals from 1 to 5. The value 0.9 or 5.1 gets msg39.
                double fieldValue = Double.parseDouble(fieldvalue);
                if (fieldValue < 1 || fieldValue > 5) {
                    request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg39"));
                } else {
                    // When upperfieldvalue is sent, this field must stay below it. For example,
                    // 3.5 with upper 4 sets "result" to a single space, not empty, and returns at
                    // once. 4.5 with upper 4 is an error, and equal values fall through to the
                    // empty result.
                    if(upperfieldvalue!= null){
                       double upperfieldValue =Double.parseDouble(upperfieldvalue);
                       if(upperfieldValue > fieldValue){
                        request.setAttribute("result"," ");
                        return mapping.findForward("success");
                    } else if(upperfieldValue < fieldValue){
                        request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg39"));
                        return mapping.findForward("success");
                    }
                   }
                    request.setAttribute("result","");
                }

            } catch (Exception e) {
                request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg39"));
            }

        } else if(fieldName.equals("warningPacketloss") || fieldName.equals("errorPacketloss") || fieldName.equals("warningJitter") ||
                  fieldName.equals("errorJitter") || fieldName.equals("warningLatency") || fieldName.equals("errorLatency") || (fieldName.equals("warningRtt"))|| (fieldName.equals("errorRtt"))) {
            // Packet-loss, jitter, latency and RTT thresholds are whole numbers from 0 to 60000.
            // The same upper-bound check as MOS follows, with the same single-space result when
            // the value is below the upper one.
            try {
                int fieldValue = Integer.parseInt(fieldvalue);
                if (fieldValue < 0 || fieldValue > 60000) {
                    request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg39"));
                } else {
                    if(upperfieldvalue!= null){
                     int upperfieldValue =Integer.parseInt(upperfieldvalue);
                    if(upperfieldValue > fieldValue){
                        request.setAttribute("result"," ");
                        return mapping.findForward("success");
                    } else if(upperfieldValue < fieldValue){
                        request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg39"));
                        return mapping.findForward("success");
                    }
                    }
                    request.setAttribute("result","");
                }

            } catch (Exception e) {
                request.setAttribute("result",bundle.getString("ipsla.msg33")+fieldName+bundle.getString("ipsla.msg39"));
            }

        }


        // Reached by every validation branch that did not return early, and by any unknown
        // fieldName.
        return mapping.findForward("success");
    }
    
     /**
      * Reads the operation's admin status and its latest result from the source device over SNMP,
      * operationId being used as the row index. Each is mapped to a message, an action hint and an
      * image name, and all are published as request attributes for the troubleshootresult page.
      * The target argument is overwritten and never read before that.
      */
     public void setTroubleShootParams(HttpServletRequest request,String monitorType, SnmpTarget target, ConfigureIPSLAMonitor configmon, String srcName, String targetName, String collectorName, String operationId) {

        try {
            String communitymsg = "";
            String monitormsg = "";
            String latestOprmsg = "";
            // "-1" is the default when no SNMP read happens. With no device properties, target
            // stays null, srcMap stays empty, and both statuses become -2 further down, which
            // shows as an SNMP error.
            String statusOfMonitorStr ="-1";
            String statusOflatestOperationStr ="-1";            
            String operationType =bundle.getString("ipsla.videomonitor");
            String monitorStatusActionMsg = bundle.getString("ipsla.contactSupport");
            String latestOprActionMsg = bundle.getString("ipsla.contactSupport");
            String monitorStatusImg = "critical.png";
            String latestOprStatusImg="critical.png";
            int monitorStatus= -1;
            int latestOprStatus =-1;
            // The one-argument lookup is used here. execute, by contrast, tells IP addresses from
            // router names.
            Properties moProp = configmon.getMOProps(srcName);
            if (moProp == null) {
                communitymsg = bundle.getString("ipsla.msg20")+escapeHtml(srcName);
            }
            target = (moProp != null) ? configmon.getSnmpTarget(moProp) : null;
            Map srcMap=new HashMap();
            if(target!=null){
            srcMap=configmon.getSourceDetails(target);
            // The operationId is appended to each base OID to address this operation's row.
            // snmpGet's string is kept as it comes back, including null.
            target.setObjectID(".1.3.6.1.4.1.9.9.42.1.2.1.1.9." +operationId);
            statusOfMonitorStr = target.snmpGet();
            target.setObjectID(".1.3.6.1.4.1.9.9.42.1.2.10.1.2." + operationId);
            statusOflatestOperationStr = target.snmpGet();
            }            
            if (moProp != null) {
            communitymsg = (srcMap.isEmpty())? bundle.getString("ipsla.msg21") : bundle.getString("ipsla.msg22");
            }
            // An empty detail map marks the community as critical, which also changes how a
            // missing status is reported below.
            String communityStatus= ((srcMap.isEmpty()))?"critical":"clear";
           
            nfLogger.log(Level.FINER, "operationId == "+operationId);
            nfLogger.log(Level.FINER, "statusOfMonitorStr ==  "+statusOfMonitorStr);
            nfLogger.log(Level.FINER, "statusOflatestOperationStr == "+statusOflatestOperationStr);
            // A status string like "name(3)" is reduced to the text inside the first pair of
            // brackets, here "3", so it can be parsed as an integer.
            if(statusOfMonitorStr!=null && !statusOfMonitorStr.equals("null") && statusOfMonitorStr.indexOf("(")!=-1){
                int indexStart=statusOfMonitorStr.indexOf("(")+1;
                int indexEnd=statusOfMonitorStr.indexOf(")");
                statusOfMonitorStr=statusOfMonitorStr.substring(indexStart, indexEnd);
            }
            if(statusOflatestOperationStr!=null && !statusOflatestOperationStr.equals("null") && statusOflatestOperationStr.indexOf("(")!=-1){
                int indexStart=statusOflatestOperationStr.indexOf("(")+1;
                int indexEnd=statusOflatestOperationStr.indexOf(")");
                statusOflatestOperationStr=statusOflatestOperationStr.substring(indexStart, indexEnd);
            } 
            // A string that is still not numeric gives -3. No case matches that code, so it shows
            // through the default branch as an unknown error.
            try{
                if(statusOfMonitorStr!=null && !statusOfMonitorStr.equals("null")){
                 monitorStatus = Integer.valueOf(statusOfMonitorStr);
                }
                }catch(Exception ex){
                monitorStatus=-3;
                ex.printStackTrace();
                }
            try{
                 if(statusOflatestOperationStr!=null && !statusOflatestOperationStr.equals("null")){
                  latestOprStatus = Integer.valueOf(statusOflatestOperationStr);  
                 }                
                }catch(Exception ex){
                latestOprStatus=-3;
                ex.printStackTrace();
                }              
            // A missing status (-1) together with a failed community check becomes -2. The page
            // then reports an SNMP problem instead of saying that the monitor does not exist.
            if(communityStatus.equals("critical") && monitorStatus==-1){
                monitorStatus=-2;
            }
            if(communityStatus.equals("critical") && latestOprStatus==-1){
                latestOprStatus=-2;
            }            
  
             // Admin status codes 1–6 each have their own message, hint and image. -2 and -1 are
             // the SNMP-failure and not-found cases. 0, -3 and any other code show as an unknown
             // error.
             switch (monitorStatus) {
                 case -2:
                     monitormsg =bundle.getString("ipsla.snmperror");
                     monitorStatusActionMsg =bundle.getString("ipsla.snmperrormsg");
                     monitorStatusImg = "destroy.png";
                     break;
                    
                 case -1:
                     monitormsg =bundle.getString("ipsla.notExists");
                     monitorStatusActionMsg =bundle.getString("ipsla.monitordeleted");
                     monitorStatusImg = "notinservice.png";
                     break;
                 case 0:
                     monitormsg = bundle.getString("ipsla.unknownError");
                     monitorStatusActionMsg = bundle.getString("ipsla.othererrormsg");
                     monitorStatusImg = "destroy.png";
                     break;
                 case 1:
                     monitormsg =bundle.getString("ipsla.active");
                     monitorStatusActionMsg =bundle.getString("ipsla.noactionneed");
                     monitorStatusImg = "active.png";
                     break;
                 case 2:
                     monitormsg =bundle.getString("ipsla.notInService");
                     monitorStatusActionMsg =bundle.getString("ipsla.notinservicemsg");
                     monitorStatusImg = "notinservice.png";
                     break;
                 case 3:
                     monitormsg =bundle.getString("ipsla.notReady");
                     monitorStatusActionMsg =bundle.getString("ipsla.notreadymsg");
                     monitorStatusImg = "notready.png";
                     break;
                 case 4:
                     monitormsg = bundle.getString("ipsla.createAndGo");
                     monitorStatusActionMsg = bundle.getString("ipsla.createandgomsg");
                     monitorStatusImg = "createandgo.png";
                     break;
                 case 5:
                     monitormsg =bundle.getString("ipsla.createAndWait");
                     monitorStatusActionMsg =bundle.getString("ipsla.createandgomsg");
                     monitorStatusImg = "createandwait.gif";
                     break;
                 case 6:
                     monitormsg = bundle.getString("ipsla.destroy");
                     monitorStatusActionMsg = bundle.getString("ipsla.deleteMonitor");
                     monitorStatusImg = "destroy.png";
                     break;                 
                 default:
                     monitormsg = bundle.getString("ipsla.unknownError");
                     monitorStatusActionMsg = bundle.getString("ipsla.contactSupport");
                     monitorStatusImg = "destroy.png";
                     break;
             }

             // Latest-result codes 1–20 each map to a message, hint and image, with -2, -1, 0 and
             // the default handled as for the admin status. Code 7 takes its message from the
             // cbqos.dropped key, and several network-timeout codes share the checknetworkmsg
             // hint.
             switch (latestOprStatus) {
                 case -2:
                     latestOprmsg =bundle.getString("ipsla.snmperror");
                     latestOprActionMsg =bundle.getString("ipsla.snmperrormsg");
                     latestOprStatusImg = "destroy.png";
                     break;
                    
                 case -1:
                     latestOprmsg = bundle.getString("ipsla.notExists");
                     latestOprActionMsg =bundle.getString("ipsla.monitordeleted");
                     latestOprStatusImg = "notinservice.png";
                     break;
                 case 0:
                     latestOprmsg =bundle.getString("ipsla.unknownError");
                     latestOprActionMsg =bundle.getString("ipsla.othererrormsg");
                     latestOprStatusImg = "destroy.png";
                     break;
                 case 1:
                     latestOprmsg =bundle.getString("ipsla.ok");
                     latestOprActionMsg =bundle.getString("ipsla.noactionneed");
                     latestOprStatusImg = "active.png";
                     break;
                 case 2:
                     latestOprmsg =bundle.getString("ipsla.disconnected");
                     latestOprActionMsg =bundle.getString("ipsla.disconnectedmsg");
                     latestOprStatusImg = "notconnected.gif";
                     break;
                 case 3:
                     latestOprmsg =bundle.getString("ipsla.overthrreshold");
                     latestOprActionMsg =bundle.getString("ipsla.overthresholdmsg");
                     latestOprStatusImg = "threshold.png";
                     break;
                 case 4:
                     latestOprmsg =bundle.getString("ipsla.TimeOut");
                     latestOprActionMsg =bundle.getString("ipsla.timeoutmsg");
                     latestOprStatusImg = "timeout.gif";
                     break;
                 case 5:
                     latestOprmsg =bundle.getString("ipsla.Busy");
                     latestOprActionMsg =bundle.getString("ipsla.busymsg");
                     latestOprStatusImg = "busy.png";
                     break;
                 case 6:
                     latestOprmsg =bundle.getString("ipsla.notConnected");
                     latestOprActionMsg =bundle.getString("ipsla.notconnectedmsg");
                     latestOprStatusImg = "notconnected.gif";
                     break;
                 case 7:
                     latestOprmsg =bundle.getString("cbqos.dropped");
                     latestOprActionMsg =bundle.getString("ipsla.droppedmsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 8:
                     latestOprmsg =bundle.getString("ipsla.graphsequenceErrors");
                     latestOprActionMsg =bundle.getString("ipsla.seqerrormsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 9:
                     latestOprmsg = bundle.getString("ipsla.VerifyErrors");
                     latestOprActionMsg = bundle.getString("ipsla.verifyerrormsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 10:
                     latestOprmsg =bundle.getString("ipsla.appspecific");
                     latestOprActionMsg =bundle.getString("ipsla.applicationSpecificerrrormsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 11:
                     latestOprmsg =bundle.getString("ipsla.dnstimeout");
                     latestOprActionMsg =bundle.getString("ipsla.checknetworkmsg");
                     latestOprStatusImg = "timeout.gif";
                     break;
                 case 12:
                     latestOprmsg =bundle.getString("ipsla.tcptimeout");
                     latestOprActionMsg=bundle.getString("ipsla.checknetworkmsg");
                     latestOprStatusImg = "timeout.gif";
                     break;
                 case 13:
                     latestOprmsg = bundle.getString("ipsla.httpTransactionTimeout");
                     latestOprActionMsg =bundle.getString("ipsla.checknetworkmsg");
                     latestOprStatusImg = "timeout.gif";
                     break;
                 case 14:
                     latestOprmsg = bundle.getString("ipsla.dnsQueryError") ;
                     latestOprActionMsg = bundle.getString("ipsla.dnsqueryerrormsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 15:
                     latestOprmsg = bundle.getString("ipsla.httperror");
                     latestOprActionMsg = bundle.getString("ipsla.checknetworkmsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 16:
                     latestOprmsg = bundle.getString("ipsla.Errors");
                     latestOprActionMsg = bundle.getString("ipsla.erroractmsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 17:
                     latestOprmsg =bundle.getString("ipsla.mplsLspEchoTxError");
                     latestOprActionMsg = bundle.getString("ipsla.mplsfailmsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 18:
                     latestOprmsg = bundle.getString("ipsla.mplsLspUnreachable");
                     latestOprActionMsg = bundle.getString("ipsla.mplsfailmsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 19:
                     latestOprmsg = bundle.getString("ipsla.mplsLspMalformedReq");
                     latestOprActionMsg = bundle.getString("ipsla.mplsfailmsg");
                     latestOprStatusImg = "notready.png";
                     break;
                 case 20:
                     latestOprmsg = bundle.getString("ipsla.mplsLspReachButNotFEC");
                     latestOprActionMsg =bundle.getString("ipsla.mplsfailmsg");
                     latestOprStatusImg = "notready.png";
                     break;               
                 default:
                     latestOprmsg = bundle.getString("ipsla.unknownError");
                     latestOprActionMsg = bundle.getString("ipsla.contactSupport");
                     latestOprStatusImg = "destroy.png";
                     break;
             }
             // The label defaults to the video monitor, so a monitor type other than the three
             // named keeps that label. A null monitorType throws here, and the outer catch leaves
             // all attributes unset.
             if (monitorType.equals("VoIPMonitor")) {
                           operationType = bundle.getString("ipsla.voipmonitor");
                       } else if (monitorType.equals("WANMonitor")) {
                           operationType = bundle.getString("ipsla.wanmonitor");
                       } else if (monitorType.equals("video")) {
                           operationType = bundle.getString("ipsla.videomonitor");
                       }   
            
             boolean isEnabled=false;
             // The license check for the "VoIP" add-on is exposed to the page as isEnabled.
             isEnabled = (IPSLALicenseUtil.getInstance().isAddonEnabled("VoIP"));
            // User-supplied names are HTML-escaped before they are put in the request. The
            // messages and image names come from this class and the bundle, so they are stored as
            // they are.
            request.setAttribute("srcName", escapeHtml(srcName));
            request.setAttribute("targetName", escapeHtml(targetName));
            request.setAttribute("collectorName", escapeHtml(collectorName));
            request.setAttribute("isEnabled", isEnabled);
            request.setAttribute("communitymsg", communitymsg);
            request.setAttribute("communityStatus", communityStatus);
            request.setAttribute("monitormsg", monitormsg);
            request.setAttribute("monitorStatus", monitorStatus);
            request.setAttribute("latestOprmsg", latestOprmsg);
            request.setAttribute("latestOprStatus", latestOprStatus);
            request.setAttribute("operationType", operationType);
            request.setAttribute("monitorStatusActionMsg", monitorStatusActionMsg);
            request.setAttribute("latestOprActionMsg", latestOprActionMsg);
            request.setAttribute("monitorStatusImg", monitorStatusImg);
            request.setAttribute("latestOprStatusImg", latestOprStatusImg);

        }catch (Exception ex) {
            // Since every attribute is set only at the end, an exception anywhere above leaves
            // none of them set for the troubleshoot page.
            Logger.getLogger(IPSLAFormValidation.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    /**
     * Returns the name of the credential mapped to the managed object with the given display name,
     * or "" when there is no match or the query fails. With several matching rows, the last one
     * read wins.
     */
    private String getCredentialName(String devName){
        String str = "";
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        // The device name is bound as a parameter rather than joined into the SQL text.
        String qry = "select CredentialManager.CREDENTIALNAME as CREDENTIALNAME from CredentialManager left join SNMPCredentialMap on SNMPCredentialMap.CREDENTIALID = CredentialManager.CREDENTIALID left join ManagedObject on ManagedObject.MOID = SNMPCredentialMap.MOID where ManagedObject.DISPLAYNAME = ?";
        try{
          conn = RelationalAPI.getInstance().getConnection();
          statement = conn.prepareStatement(qry);
          statement.setString(1, devName);
          rs = statement.executeQuery();
          while (rs.next()) {
            str = rs.getString("CREDENTIALNAME");
          }
        }catch(Exception e) {
            e.printStackTrace();
          }finally{
            // Result set, statement and connection are closed in reverse order of opening, each
            // only if it was opened.
            try{
              if(rs !=null){
                 rs.close();
                  }
               if(statement != null){
                 statement.close();
                  }
               if(conn != null){
                 conn.close();
                  }
               }catch(Exception ee){
               ee.printStackTrace();
               }
            }    
        return str;
}
    
    /**
     * Replaces the five characters < > & " ' with HTML entities and copies every other character
     * as it is. For example, a<b becomes a&lt;b. Null in gives null out. & is also replaced, so
     * text that already holds an entity, such as &lt;, becomes &amp;lt;.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public boolean validateIPAddress(String ipAddress){
    String[] parts = ipAddress.split("\\.");
	if (parts.length < 4) {
		return false;
	}
	for (String s : parts) {
                try{
		// An empty part, as in "10..0.1", fails to parse and is rejected through the catch.
		int i = Integer.parseInt(s);
		if ((i < 0) || (i > 255)) {
                        return false;
                      }
                      }
                catch(Exception ee){
                     return false;
                 }                   
                          
          }
	return true;
    }
  
}
