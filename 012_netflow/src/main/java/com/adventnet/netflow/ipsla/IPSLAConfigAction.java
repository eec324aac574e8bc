/*
 * Handles the web requests that configure network performance monitors of three kinds (echo, VoIP
 * jitter and video) on routers. It renders settings templates, saves or resets template and
 * threshold rows in the database, deletes monitors, and builds new monitors for a list of targets.
 * execute reads the request parameters once and then tests them in a fixed order; the first branch
 * that returns a forward ends the request, so the order of the if blocks decides which operation a
 * request triggers. To add monitors, addMonitorToCiscoDevice calls
 * configureBeanAndPropForEachMonitor. That method dispatches to setWanBean, setVoipBean or
 * setVideoBean, which fill one bean per target, and the array then goes with a shared Properties
 * to ConfigureIPSLAMonitor. The bean builders take their alarm limits from the threshold template
 * through setReactionBean, setVideoReactionBean and setBeanValues, and each builder skips
 * operation ids that are already stored.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.IPRangeServer;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.tools.prevalent.Wield;
import com.adventnet.wifi.mediation.beans.IpslaMonitorScheduler;
import com.adventnet.wifi.mediation.beans.IpslaReactionConfigBean;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;
import com.adventnet.wifi.mediation.beans.IpslaVOIPJitterBean;
import com.adventnet.wifi.mediation.relational.DataObject;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * Struts action whose instance fields are set only at construction and are never changed
 * afterwards. All per-request state lives in local variables, request attributes and the form
 * bean.
 */
public class IPSLAConfigAction extends Action {

    /**
     * Read once when the instance is built, so a later change to NetFlowUtil.Localevalue does not
     * reach the messages below until a new instance is created.
     */
    private String locale = NetFlowUtil.Localevalue;
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    Locale localeObj = new Locale(locale);
    /**
     * Source of every localized result text set below (ipsla.msg*, ipsla.resetDefalut,
     * ipsla.failed). A missing key makes getString throw MissingResourceException instead of
     * returning a blank.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeObj);
    /**
     * Row ID used in VOIPJitterSettingsTemplate and passed to getVoipSettingsTemplate; videoType
     * names the second row. VoIP and video settings therefore share one table, and the resets and
     * upserts below pick the row with one of these two values.
     */
    private final int voipType = 1;
    private final int videoType = 2;

    /**
     * The whole body sits in one try whose catch prints the trace and rethrows, so a failure
     * outside the inner handlers reaches Struts unchanged. Returning null means no forward is
     * rendered, which the preference-update branch relies on.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
try {
        String defaultOption = "";
        String firstTime = "";
        // Value of the action parameter. It drives the SHOW_SETTINGSLIST, DELETE, showAdd and ADD
        // branches further down, and they are matched with mixed case rules: DELETE must match
        // exactly, while the other three ignore case.
        String requestid = request.getParameter("action");
        String monitorType = request.getParameter("monitorType");
        // Chooses most operations: the reset*, update*, modifyThreshold and updateThreshold
        // branches, AddMon, ShowInterface, ShowInterface1 and updateIPAddress. Each value is
        // compared with equals, so case matters.
        String AddMon = request.getParameter("AddMon");
        String isFromIpgrp = request.getParameter("isFromIpgrp");
        String showSummary = request.getParameter("showSummary");

        if("CServ".equalsIgnoreCase(request.getParameter("reqFrm"))){
            request.setAttribute("COLL_IPSLA_COUNT",NetFlowUtil.ipsla_MonitorCount);
        }

        String isFromSnapshot = request.getParameter("isFromSnapshot");
        String selectedIpslaTab = request.getParameter("selectedIpslaTab");
        String ipslaUserPrefKey = request.getParameter("ipslaUserPrefKey");
        String ipslaUserPrefValue = request.getParameter("ipslaUserPrefValue");
        String getTemplate = request.getParameter("getTemplate");
        String probeId = request.getParameter("probeId");
        String isforsnapshotAction = request.getParameter("isforsnapshotAction"); 

        // Loaded for every request before any early return, so even a preference update or a
        // template view pays for this router lookup.
        List routerList = IPSLADBUtil.getAllCiscoRouters();

        if (isFromIpgrp != null && isFromIpgrp.equals("true")) {
            request.setAttribute("isfromIpgrp", "true");
        }

        if (selectedIpslaTab != null) {
            request.setAttribute("selectedIpslaTab", selectedIpslaTab);
        }
        if (monitorType != null) {
            request.setAttribute("monitorType", monitorType);
        }

        request.setAttribute("nameArray", routerList);

        // A preference update stores the key and value and returns null at once. Nothing below
        // runs, and no view is forwarded for this request.
        if (ipslaUserPrefKey != null) {
            IpslaUserPreference.setIpslaUserPreference(ipslaUserPrefKey, ipslaUserPrefValue);
            return null;
        }

        // isAllowed and isIPSLAEnabled are worked out from monitorType before any branch uses
        // them. monCnt is the allowed count as text, and it is parsed later by getInt for the ADD
        // licence check.
        boolean isAllowed = IPSLAUtil.isAllowedToAddMonitors(monitorType);
        boolean isIPSLAEnabled = IPSLAUtil.isRegistered(monitorType);
        String monCnt = IPSLALicenseUtil.getInstance().getAllowedIPSLAMonitorsCount(monitorType);
        // The allowed count and the registration flag are exposed only when the licence refuses
        // another monitor of this type, so the view can explain the limit.
        if (!IPSLALicenseUtil.getInstance().canAddIPSLAMonitor(monitorType)) {
            if (monCnt != null) {
                request.setAttribute("isEnabled", isIPSLAEnabled);
                request.setAttribute("NoOfMonitors", monCnt);
            }
        }
        // Set last, so the view always sees the result of isAllowedToAddMonitors here, even where
        // the block above stored the registration flag under the same key.
        request.setAttribute("isEnabled", isAllowed);



        // Opening the add form from a snapshot page. This only happens when no AddMon operation
        // comes with the request; otherwise the snapshot flag is ignored here and the operation
        // runs.
        if ((AddMon == null) && (isforsnapshotAction !=null && isforsnapshotAction.equals("yes"))) {
            String source = request.getParameter("Source");
            request.setAttribute("Source",source);
            return mapping.findForward("addInSnapshot");
        }

        //prepare the target list
        ArrayList groupNames = new ArrayList(2);
        ArrayList ArraytargetList = new ArrayList(2);
        Properties groupProps = ConfigureIPSLAMonitor.getAllTargetList();
        Iterator iterator = groupProps.keySet().iterator();
        while (iterator.hasNext()) {
            
            Map targetGroupMap = new LinkedHashMap<String, String>();
            //list of each group
            String groupName = (String) iterator.next();
            List list = (List) groupProps.get(groupName);
            // convertArrayToString returns null for an empty list, so targetArr can be null for a
            // group that has no members.
            String targetAr = convertArrayToString(list.toArray(), ",");
            targetGroupMap.put("groupName", groupName);
            targetGroupMap.put("targetArr", targetAr);
            // The same map object goes into both lists, so the entries in groupNames also carry
            // targetArr, not just the group name.
            ArraytargetList.add(targetGroupMap);
            //group name only
            groupNames.add(targetGroupMap);
        }
        //if no targets, add a default targetList
        if(groupNames.isEmpty()){
            Map targetGroupMap = new LinkedHashMap<String, String>();
            defaultOption = ConfigureIPSLAMonitor.defaultTargetListName;
            targetGroupMap.put("groupName", defaultOption);
            groupNames.add(targetGroupMap);
        }
        request.setAttribute("targetGroupNames", groupNames);
        request.setAttribute("targetGroupProps", ArraytargetList);
        // Holds the default group name only when that fallback entry was added above; otherwise it
        // is the empty string.
        request.setAttribute("targetGroup", defaultOption);

        // Returning to the settings tab of a snapshot view. monitorType must be present here
        // because it is compared with equals. A value other than the three known types falls
        // through to the rest of execute with these attributes already set.
        if (isFromSnapshot != null && isFromSnapshot.equals("yes")) {
            request.setAttribute("showSettingsPage", isFromSnapshot);
            request.setAttribute("selectedIpslaTab", "settings");
            if (monitorType.equals("VoIPMonitor")) {
                request.setAttribute("showVoipTab", "yes");
                return mapping.findForward("voipHome");
            } else if (monitorType.equals("WANMonitor")) {
                return mapping.findForward("wanHome");
            } else if (monitorType.equals("video")) {
                return mapping.findForward("videoHome");
            }
        }

        //collect the target addresses from the submitted rows
        if ((requestid != null && requestid.equalsIgnoreCase("SHOW_SETTINGSLIST")) || (isFromIpgrp != null && isFromIpgrp.equals("true"))) {
            int rowcount = 0;
            ArrayList lst = new ArrayList();
            if (request.getParameter("rowCount") != null) {
                rowcount = Integer.parseInt(request.getParameter("rowCount"));
            }
            for (int i = 0; i < rowcount; i++) {
                String ipsel = request.getParameter("sel1" + i);
                String statSelection = request.getParameter("statSelection" + i);
                // Each row's sel1<i> picks how the row is read. An IP Range row is expanded from
                // start val2, end val3 and mask val111. An IP Address row reads val2 when
                // statSelection<i> is "2" and reads val111 otherwise. Rows of any other kind add
                // nothing.
                if (ipsel.equalsIgnoreCase("IP Range")) {
                    //for iprange add here
                    String ips = request.getParameter("val2" + i);
                    String ipe = request.getParameter("val3" + i);
                    String mask = request.getParameter("val111" + i);
                    String network = IPRangeServer.getNetwork(mask, ips);
                    String[] array = IPRangeServer.getRange(network, mask, ips, ipe);
                    lst.addAll(Arrays.asList(array));

                } else if (ipsel.equalsIgnoreCase("IP Address") && statSelection.equalsIgnoreCase("2")) {
                    //for ip address add here
                    String ipaddress = request.getParameter("val2" + i);
                    lst.add(ipaddress);
                } else if (ipsel.equalsIgnoreCase("IP Address")) {

                    String ipaddress = request.getParameter("val111" + i);
                    lst.add(ipaddress);
                }
            }
            request.setAttribute("rangelist", lst);
        }
        // The summary page is filled by showSummary, which catches its own errors, so this branch
        // always forwards to showTemplete.
        if (showSummary != null && showSummary.equals("yes")) {
            showSummary(mapping, request, monitorType);
            return mapping.findForward("showTemplete");
        }

        // The three reset branches delete template rows and then set getTemplate, so the template
        // block just below re-reads the now default settings and forwards to ipslaMain. The echo
        // reset removes every row of EchoSettingsTemplate.
        if (AddMon != null && AddMon.equals("resetEchoSettings")) {

            Connection conn = null;
            Statement statement = null;
            try {
                String qry = "delete from EchoSettingsTemplate";
                conn = RelationalAPI.getInstance().getConnection();
                statement = conn.createStatement();
                statement.executeUpdate(qry);
                // Set only when the delete succeeded; on failure the catch stores the exception
                // message under the same key instead.
                request.setAttribute("result", bundle.getString("ipsla.resetDefalut"));
            } catch (Exception e) {
                request.setAttribute("result", e.getMessage());
                nfLogger.finer("Error: could not get EchoSettingsTemplate:");
                e.printStackTrace();
            }

            finally {
                // The statement and the connection are closed in the finally block whether or not
                // the delete worked. A failure while closing is only printed.
                try {
                    if (statement != null) {
                        statement.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            getTemplate = "showResetEchoTemplate";
        } else if (AddMon != null && AddMon.equals("resetVoipSettings")) {

            Connection conn = null;
            Statement statement = null;
            // By default only the VoIP row (ID 1) is deleted; with monitorType "video", the video
            // row (ID 2) is deleted and the video template is shown afterwards. monitorType must
            // be present for this branch.
            int typeOFOperation = voipType;
            getTemplate = "showResetVoipTemplate";
            if(monitorType.equals("video")) {
              typeOFOperation = videoType;
              getTemplate = "showResetVideoTemplate";
            }
            try {
                String qry = "delete from VOIPJitterSettingsTemplate where ID=" + typeOFOperation;
                conn = RelationalAPI.getInstance().getConnection();
                statement = conn.createStatement();
                statement.executeUpdate(qry);

            } catch (Exception e) {
                request.setAttribute("result", e.getMessage());
                nfLogger.finer("Error: could not get VoipJitterSettingsTemplate:");
                e.printStackTrace();
            }

            finally {
                try {
                    if (statement != null) {
                        statement.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            request.setAttribute("result", bundle.getString("ipsla.resetDefalut"));
        } else if (AddMon != null && AddMon.equals("resetThresholdSettings")) {
            Connection conn = null;
            Statement statement = null;
            try {
                // Removes every stored threshold limit. The template shown afterwards is whatever
                // getThresholdTemplate returns once the table is empty.
                String qry = "delete from IpslaThresholdLimits";
                conn = RelationalAPI.getInstance().getConnection();
                statement = conn.createStatement();
                statement.executeUpdate(qry);
            } catch (Exception e) {
                request.setAttribute("result", e.getMessage());
                nfLogger.finer("Error: could not get IPSLAThresholdLimits:");
                e.printStackTrace();
            }

            finally {
                try {
                    if (statement != null) {
                        statement.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            request.setAttribute("result", bundle.getString("ipsla.resetDefalut"));
            getTemplate = "ThresholdTemplate";
        }

        if (getTemplate != null && getTemplate.equals("showEchoTemplate")) {
            Map Echomap = IPSLAUtil.getEchoSettingsTemplate();
            request.setAttribute("Echomap", Echomap);

            return mapping.findForward("showEchoTemplate");
        } else if (getTemplate != null && getTemplate.equals("showVoipTemplate")) {
            Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(voipType);
            request.setAttribute("Voipmap", Voipmap);
            return mapping.findForward("showVoipTemplate");

        }else if (getTemplate != null && getTemplate.equals("showVideoTemplate")) {
            Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(videoType);
            request.setAttribute("Voipmap", Voipmap);
            return mapping.findForward("showVideoTemplate");
        }
        else if (getTemplate != null && getTemplate.equals("showAddInterfaceIP")) {
            // The add-interface-IP page is given the VoIP settings map as well, under the same
            // Voipmap key used by the VoIP template view.
            Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(voipType);
            request.setAttribute("Voipmap", Voipmap);
            return mapping.findForward("showAddInterfaceIP");
          
        }
        else if (getTemplate != null && getTemplate.equals("ModifyThresholdTemplate")) {
            // The chain runs from probe id to probe group id to collector name. The collector name
            // is stored under an attribute named by the group id itself, so the view must look it
            // up with that id.
            String prbGrpId = IpslaWebClientUtil.getProbeGroupID(probeId);
            String collectorName = IpslaWebClientUtil.getCollectorName(prbGrpId);
            List thresholdList = IPSLAUtil.getUpperAndLowerForProbeGrp(prbGrpId);
            request.setAttribute("thresholdList", thresholdList);
            request.setAttribute("prbGrpId", prbGrpId);
            request.setAttribute(prbGrpId, collectorName);
            return mapping.findForward("showModifyThresholdTemplate");
        } else if (getTemplate != null && getTemplate.equals("ThresholdTemplate")) {
            List thresholdList = IPSLAUtil.getThresholdTemplate();
            request.setAttribute("thresholdList", thresholdList);
            return mapping.findForward("showThresholdTemplate");
        } else if (getTemplate != null && getTemplate.equals("showResetEchoTemplate")) {
            Map Echomap = IPSLAUtil.getEchoSettingsTemplate();
            request.setAttribute("Echomap", Echomap);
            return mapping.findForward("ipslaMain");
        } else if (getTemplate != null && getTemplate.equals("showResetVoipTemplate")) {
            Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(voipType);
            request.setAttribute("Voipmap", Voipmap);
            return mapping.findForward("ipslaMain");
        }
        else if (getTemplate != null && getTemplate.equals("showResetVideoTemplate")) {
            Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(videoType);
            request.setAttribute("Voipmap", Voipmap);
            return mapping.findForward("ipslaMain");
        }


        // Creates or updates the single echo template row. The four fields are parsed before the
        // inner try, so a non-numeric value escapes to the outer catch and is rethrown instead of
        // being shown as a result.
        if (AddMon != null && AddMon.equals("updateEchoSettings")) {
            Properties prop = new Properties();
            prop.put("ECHOPAYLOAD", Integer.parseInt(request.getParameter("RttPayload")));
            prop.put("POLL_INTERVAL", Integer.parseInt(request.getParameter("Pollinterval")));
            prop.put("TIMEOUT", Integer.parseInt(request.getParameter("Timeout")));
            prop.put("TYPE_OF_SERVICE", Integer.parseInt(request.getParameter("Tos")));
            try {
                // Upsert on row ID 1: an existing row is updated, otherwise a new one is saved.
                // The update and save calls have to agree with this query about which row is
                // meant.
                String qry = "select * from EchoSettingsTemplate where ID=1";
                List list = IPSLADBUtil.executeQuery(qry);
                if (list.size() > 0) {
                    IPSLAUtil.UpdateEchoSettingsTemplate(prop);
                } else {
                    IPSLAUtil.saveEchoSettingsTemplate(prop);
                }
                request.setAttribute("result", bundle.getString("ipsla.msg11"));

            } catch (Exception e) {
                request.setAttribute("result", e.getMessage());
                nfLogger.finer("Error: could not get EchoSettingsTemplate:");
                e.printStackTrace();
            }
            return mapping.findForward("ipslaMain");
        } else if (AddMon != null && AddMon.equals("updateVoipSettings")) {
            // Success text is set first and replaced by the exception message if saving fails, so
            // the view always receives one of the two.
            request.setAttribute("result", bundle.getString("ipsla.msg11"));
            String codec = request.getParameter("Codec");
            int typeOFOperation = voipType;
            // Maps the codec name to the stored codec id: G711a is 2, G.729 is 3, IPTV is 4,
            // TELEPRESENCE is 5, IPVSC is 6, and any other name (or the default) is 1. A missing
            // Codec parameter throws before this point is passed.
            int Codec = 1;
            if (codec.equals("G711a")) {
                Codec = 2;
            } else if (codec.equals("G.729")) {
                Codec = 3;
            } else if (codec.equals("IPTV")) {
                Codec = 4;
            } else if (codec.equals("TELEPRESENCE")) {
                Codec= 5;
            } else if (codec.equals("IPVSC")) {
                Codec = 6;
            }
            Properties Voipprop = new Properties();
            try {
                // The video row (ID 2) is used when monitorType is "video" or the codec id is 4, 5
                // or 6. In that case type of service is fixed at 30 and the MOS factor at 0, and
                // VoipTOS and MOS are not read. Both ports come from DstnPort in either case.
                if (monitorType.equals("video") || Codec == 4 || Codec == 5 || Codec == 6) {
                    typeOFOperation = videoType;
                    Voipprop.put("SOURCE_PORT", Long.parseLong(request.getParameter("DstnPort")));
                    Voipprop.put("DESTINATION_PORT", Long.parseLong(request.getParameter("DstnPort")));
                    Voipprop.put("SIMULATED_VOIPCODECID", Integer.valueOf(Codec));
                    Voipprop.put("POLL_INTERVAL", Integer.parseInt(request.getParameter("VoipInterval")));
                    Voipprop.put("TIMEOUT", Integer.parseInt(request.getParameter("VoipTimeout")));
                    Voipprop.put("TYPE_OF_SERVICE", 30);
                    Voipprop.put("MOS_ADV_FACTOR", 0);
                } else {
                    Voipprop.put("SOURCE_PORT", Long.parseLong(request.getParameter("DstnPort")));
                    Voipprop.put("DESTINATION_PORT", Long.parseLong(request.getParameter("DstnPort")));
                    Voipprop.put("SIMULATED_VOIPCODECID", Integer.valueOf(Codec));
                    Voipprop.put("POLL_INTERVAL", Integer.parseInt(request.getParameter("VoipInterval")));
                    Voipprop.put("TIMEOUT", Integer.parseInt(request.getParameter("VoipTimeout")));
                    Voipprop.put("TYPE_OF_SERVICE", Integer.parseInt(request.getParameter("VoipTOS")));
                    Voipprop.put("MOS_ADV_FACTOR", Integer.parseInt(request.getParameter("MOS")));
                }
                // Upsert on the VOIPJitterSettingsTemplate row picked above, for example ID=2 when
                // Codec is IPTV even if monitorType is VoIPMonitor.
                String qry = "select * from VOIPJitterSettingsTemplate where ID=" + typeOFOperation;
                List list = IPSLADBUtil.executeQuery(qry);
                if (list.size() > 0) {
                    IPSLAUtil.UpdateVoipSettingsTemplate(Voipprop, typeOFOperation);
                } else {
                    IPSLAUtil.saveVoipSettingsTemplate(Voipprop, typeOFOperation);
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                request.setAttribute("result", msg);
                e.printStackTrace();
            }
            firstTime = null;
            return mapping.findForward("ipslaMain");

        }

        else if (AddMon != null && AddMon.equals("modifyThreshold")) {

                // Updates the thresholds of one probe group, not the shared template. Each metric
                // falls back to zero ("0.0" for MOS) unless both of its warning and error fields
                // are present and non-empty.
                String prbGroupId = request.getParameter("prbGrpId");
                monitorType = request.getParameter("monitorType");
                
                String fallmos = "0.0";
                String risemos = "0.0";
                
                String falljitter = "0";
                String risejitter = "0";
                
                String fallpktloss ="0";
                String risepktloss ="0";
                
                String fallrtt ="0";
                String risertt ="0";
                
                String falllatency ="0";
                String riselatency ="0";
                
                String fallIA ="0";
                String riseIA ="0";

                request.setAttribute("result", bundle.getString("ipsla.msg11"));
            try {
                Properties Thrprop = new Properties();
                    Thrprop.put("PROBEGROUP_ID", prbGroupId);
                    //for voip
                    if (request.getParameter("warningMos") != null && request.getParameter("errorMos") != null) {
                        if(!request.getParameter("warningMos").equals("") && !request.getParameter("errorMos").equals("")){
                            fallmos = request.getParameter("warningMos");
                            risemos = request.getParameter("errorMos");
                        }
                        
                    }
                     Thrprop.put("FALLING_MOS", fallmos);
                     Thrprop.put("RISING_MOS", risemos);
                   
                    if (request.getParameter("errorJitter") != null && request.getParameter("warningJitter") != null ) {
                        if(!request.getParameter("errorJitter").equals("") && !request.getParameter("warningJitter").equals("")){
                            falljitter = request.getParameter("warningJitter");
                            risejitter = request.getParameter("errorJitter");
                        }
                        
                    }
                     Thrprop.put("FALLING_JITTER", falljitter);
                     Thrprop.put("RISING_JITTER", risejitter);
                      
                    if (request.getParameter("errorPacketloss") != null && request.getParameter("warningPacketloss") != null) {
                        if(!request.getParameter("errorPacketloss").equals("") && !request.getParameter("warningPacketloss").equals("")){
                            fallpktloss = request.getParameter("warningPacketloss");
                            risepktloss = request.getParameter("errorPacketloss");
                        }
                        
                    }
                    Thrprop.put("FALLING_PACKETLOSS", fallpktloss);
                    Thrprop.put("RISING_PACKETLOSS", risepktloss);
                    
                    if (request.getParameter("errorRtt") != null && request.getParameter("warningRtt") != null ) {
                        if(!request.getParameter("errorRtt").equals("") && !request.getParameter("warningRtt").equals("")) {
                            fallrtt = request.getParameter("warningRtt");
                            risertt = request.getParameter("errorRtt");
                        }
                        
                    }
                    Thrprop.put("FALLING_RTT", fallrtt);
                    Thrprop.put("RISING_RTT", risertt);
                     if (request.getParameter("errorLatency") != null && request.getParameter("warningLatency") != null) {
                        if(!request.getParameter("errorLatency").equals("") && !request.getParameter("warningLatency").equals("")){
                            falllatency = request.getParameter("warningLatency");
                            riselatency = request.getParameter("errorLatency");
                        }
                        
                    }
                    Thrprop.put("FALLING_LATENCY", falllatency);
                    Thrprop.put("RISING_LATENCY", riselatency);
                    //for video
                    if (request.getParameter("errorIA") != null && request.getParameter("warningIA") != null) {
                        if(!request.getParameter("errorIA").equals("") && !request.getParameter("warningIA").equals("")) {
                            fallIA = request.getParameter("warningIA");
                            riseIA = request.getParameter("errorIA");
                        }
                        
                    }
                    Thrprop.put("FALLING_IJ", fallIA);
                    Thrprop.put("RISING_IJ", riseIA);

                // Saving comes before the reload below, so the list shown on the result page
                // reflects the values just written.
                IPSLAUtil.ModifyThresholdTemplateVoip(Thrprop);

                List thresholdList = IPSLAUtil.getUpperAndLowerForProbeGrp(prbGroupId);

                String collectorName = IpslaWebClientUtil.getCollectorName(prbGroupId);
                request.setAttribute(prbGroupId, collectorName);

                request.setAttribute("prbGrpId", prbGroupId);
                request.setAttribute("monitorType", monitorType);
                request.setAttribute("thresholdList", thresholdList);

            } catch (Exception e) {
                String msg = e.getMessage();
                
                request.setAttribute("result", msg);
                e.printStackTrace();
            }
            return mapping.findForward("showModifyResult");
        }

        else if (AddMon != null && AddMon.equals("updateThreshold")) {
            // errMsg starts as the localized failure text and collects messages as metrics fail.
            // The result key is preset to success, and the first failure replaces it.
            String errMsg = bundle.getString("ipsla.failed"); 
            request.setAttribute("result", bundle.getString("ipsla.msg11"));
            try {
                // Each metric is stored only when its error and warning fields are non-empty. The
                // MOS block tests warningMos for null, while the others test their error field, so
                // the field not tested throws NullPointerException if it is absent, and that is
                // caught by the outer handler of this branch.
                if(request.getParameter("warningMos") != null &&  !request.getParameter("warningMos").equals("") && !request.getParameter("errorMos").equals("")) {
                Properties Thrprop = new Properties();
                Thrprop.put("THRESHOLD_ID", new Integer(IPSLAUtil.MOS_THRESHOLD));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningMos")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorMos")));
               
                try {
                    // The literal ID in this query must stay equal to the THRESHOLD_ID put into
                    // Thrprop above, because the existence check and the update or save must
                    // target the same row.
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=2";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                     // The first failure, if it is MOS, replaces the failure text outright. Later
                     // failures append " & message", so MOS and RTT failing would show "msgA &
                     // msgB".
                     errMsg = e.getMessage();
                    request.setAttribute("result", errMsg);
                    e.printStackTrace();
                }
                }
                if(request.getParameter("errorJitter") != null && !request.getParameter("errorJitter").equals("") && !request.getParameter("warningJitter").equals("")) {
                Properties Thrprop = new Properties();
                Thrprop.put("THRESHOLD_ID", new Integer(IPSLAUtil.JITTER_THRESHOLD));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningJitter")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorJitter")));
                try {
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=7";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                    // Appends to whatever errMsg holds, for example "failed text & msgA" when MOS
                    // succeeded and jitter failed.
                    errMsg = errMsg + " & " + e.getMessage();
                    request.setAttribute("result", errMsg );
                    e.printStackTrace();
                }
                }
                if(request.getParameter("errorPacketloss") != null && !request.getParameter("errorPacketloss").equals("") && !request.getParameter("warningPacketloss").equals("")) {
                Properties Thrprop = new Properties();
                Thrprop.put("THRESHOLD_ID", new Integer(IPSLAUtil.PACKETLOSS_THRESHOLD));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningPacketloss")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorPacketloss")));
                try {
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=8";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                    errMsg = errMsg + " & " + e.getMessage();
                    request.setAttribute("result", errMsg );
                    e.printStackTrace();
                }
                }
                if(request.getParameter("errorRtt") != null && !request.getParameter("errorRtt").equals("") && !request.getParameter("warningRtt").equals("")) {
                Properties Thrprop = new Properties();
                Thrprop.put("THRESHOLD_ID", new Integer(IPSLAUtil.RTT_THRESHOLD));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningRtt")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorRtt")));
                try {
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=1";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                    errMsg = errMsg + " & " + e.getMessage();
                    request.setAttribute("result", errMsg );
                    e.printStackTrace();
                }
                }
                if(request.getParameter("errorLatency") != null && !request.getParameter("errorLatency").equals("") && !request.getParameter("warningLatency").equals("")) {
                Properties Thrprop = new Properties();
                Thrprop.put("THRESHOLD_ID", new Integer(IPSLAUtil.LATENCY_THRESHOLD));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningLatency")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorLatency")));
                try {
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=9";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                    errMsg = errMsg + " & " + e.getMessage();
                    request.setAttribute("result", errMsg );
                    e.printStackTrace();
                }
                }
                if(request.getParameter("errorIPDV") != null && !request.getParameter("errorIPDV").equals("") && !request.getParameter("warningIPDV").equals("")) {
                Properties Thrprop = new Properties();
                // Threshold IDs 43 and 44 have no named constant here; the same literals appear in
                // the queries, and 44 is also matched in setVideoReactionBean.
                Thrprop.put("THRESHOLD_ID", new Integer(43));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningIPDV")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorIPDV")));
                try {
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=43";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                    errMsg = errMsg + " & " + e.getMessage();
                    request.setAttribute("result", errMsg );
                    e.printStackTrace();
                }
                }
                if(request.getParameter("errorIA") != null && !request.getParameter("errorIA").equals("") && !request.getParameter("warningIA").equals("")) {
                Properties Thrprop = new Properties();
                Thrprop.put("THRESHOLD_ID", new Integer(44));
                Thrprop.put("WARNING_LIMIT", Double.parseDouble(request.getParameter("warningIA")));
                Thrprop.put("ERROR_LIMIT", Double.parseDouble(request.getParameter("errorIA")));
                try {
                    String qry = "select * from IpslaThresholdLimits where THRESHOLD_ID=44";
                    List list = IPSLADBUtil.executeQuery(qry);
                    if (list.size() > 0) {
                        IPSLAUtil.UpdateThresholdTemplate(Thrprop);
                    } else {
                        IPSLAUtil.saveThresholdTemplate(Thrprop);
                    }

                } catch (Exception e) {
                    errMsg = errMsg + " & " + e.getMessage();
                    request.setAttribute("result", errMsg );
                    e.printStackTrace();
                }
                }

                // Profiles are numbered ProfileID1, ProfileID2 and so on, and the loop stops at
                // the first missing index, so a gap hides every later profile. The status
                // parameter is named from the id's value, for example ProfileID1=5 reads
                // selectedProfile5.
                for (int i = 1; request.getParameter("ProfileID" + i) != null; i++) {
                    Properties profileprop = new Properties();
                    profileprop.put("profileId", new Integer(Integer.parseInt(request.getParameter("ProfileID" + i).toString())));
                    profileprop.put("profilestatus", request.getParameter("selectedProfile" + request.getParameter("ProfileID" + i)));
                    String qry = "select * from IPSLAUserSelectedProfile where PROFILEID='" + request.getParameter("ProfileID" + i) + "'";
                    List list = IPSLADBUtil.executeQuery(qry);
                    // Update when a row for the profile exists, save otherwise. The two checks are
                    // exclusive because list is not changed in between.
                    if (list.size() > 0) {
                        IPSLAUtil.updateSelectedProfile(profileprop);
                    }
                    if (list.isEmpty()) {
                        IPSLAUtil.saveSelectedProfile(profileprop);
                    }
                }
            } catch (Exception e) {
                errMsg =  errMsg + " & " + e.getMessage();
                request.setAttribute("result", errMsg);
                e.printStackTrace();
            }
            // Requests from IP grouping go back to the WAN IP settings page; every other request
            // returns to the main page.
            if (isFromIpgrp != null && isFromIpgrp.equals("true")) {
                return mapping.findForward("ipslaWanIpSetting");
            }
            return mapping.findForward("ipslaMain");
        }

        // Adds one monitor per comma-separated target. The licence check counts the targets, so
        // "a,b,c" asks for three monitors at once.
        if (AddMon != null && AddMon.equals("AddMon")) {
            String targetIp = request.getParameter("targetIp");
            // targetIp must be present, because split is called on it directly.
            String[] targetList = targetIp.split(",");
            String licType=IfInfo.getIfInfoInstance().getUserType();
            // On refusal the count and the registration flag are exposed. The result key is then
            // set to the fixed over-limit text, which is the value the view receives.
            if(!(IPSLAUtil.isAllowedToAddMonitors(monitorType, targetList.length))){
                request.setAttribute("isEnabled", isIPSLAEnabled);
                request.setAttribute("NoOfMonitors", monCnt);
		      if(licType.equalsIgnoreCase("T")){
                    request.setAttribute("result",bundle.getString("ipsla.msg30"));
		      }
                request.setAttribute("result","monitor count exceded");
                return mapping.findForward("ipslaMain");
            }
            // The forward returned here is used when present. If adding fails, the request
            // continues through the form handling below.
            ActionForward addMonFwd = addMonitorToCiscoDevice(mapping, request, monitorType, isFromIpgrp, isIPSLAEnabled, targetIp, targetList);
			// Set again after the add attempt, so a collector-services view reads the count held
			// by NetFlowUtil at that moment.
			if("CServ".equalsIgnoreCase(request.getParameter("reqFrm"))){
			  request.setAttribute("COLL_IPSLA_COUNT",NetFlowUtil.ipsla_MonitorCount);
			}
            if (addMonFwd != null) {
                return addMonFwd;
            }
        }
        // The form may be absent for some mappings, which is why every use of ipslaMonitorBean
        // below is guarded by a null check.
        IPSLAMonitorBean ipslaMonitorBean = (IPSLAMonitorBean) form;

        String deviceName = request.getParameter("deviceName");
        request.setAttribute("name", deviceName);
        String showIntf = request.getParameter("ShowInterface");

        // The two interface lookups differ in their key and source: ShowInterface looks up by the
        // Source parameter, while ShowInterface1 looks up by routerIPForUpdate through the NetFlow
        // data. Each forwards to its own view.
        if (AddMon != null && AddMon.equals("ShowInterface")) {
            List srcIntfList = IPSLAUtil.getSrcInterfaceList(request.getParameter("Source"));
            request.setAttribute("SourceInterfaceList", srcIntfList);
            return mapping.findForward("showInterface");
        }
        if (AddMon != null && AddMon.equals("ShowInterface1")) {
            List srcIntfList = IPSLAUtil.getSrcInterfaceListFromNetflow(request.getParameter("routerIPForUpdate"));
            request.setAttribute("SourceInterfaceList", srcIntfList);
            return mapping.findForward("showInterfaceForAddIP");
        }

        // Both ids are parsed as integers, so non-numeric input escapes to the outer catch. On
        // success the address is stored for that interface of that router.
        if (AddMon != null && AddMon.equals("updateIPAddress")) {
            int routerID = Integer.parseInt(request.getParameter("routerIPForUpdate"));
            int sourceInterface = Integer.parseInt(request.getParameter("sourceInterfaceForAddIP"));
            String ipAddress = request.getParameter("IPADDRESS");
            NetFlowUtil.getInstance().addIndexIpToDB(sourceInterface,ipAddress,routerID);
            request.setAttribute("result", bundle.getString("ipsla.msg11"));
            return mapping.findForward("showAddInterfaceIP");
        }

        // The form properties are read before the device is set and written back afterwards, so
        // whatever setDeviceName or setSourceInterfaceList changes in them is put back.
        if ("yes".equalsIgnoreCase(showIntf)) {
            if (ipslaMonitorBean != null) {
                Properties props = ipslaMonitorBean.getProperties();
                if (deviceName != null) {
                    ipslaMonitorBean.setDeviceName(deviceName);
                    ipslaMonitorBean.setSourceInterfaceList(deviceName);
                }
                ipslaMonitorBean.setProperties(props);
            }
        }

        String isFromAdmin = request.getParameter("isFromAdmin");

        // A blank request value falls back to the isFromAdmin field kept in the form, so admin
        // context survives a form post that does not repeat the parameter.
        if ((isFromAdmin == null || isFromAdmin.equals("")) && (ipslaMonitorBean != null)) {
            isFromAdmin = (String) ipslaMonitorBean.get("isFromAdmin");
        }
        if (isFromAdmin != null && isFromAdmin.equals("true")) {
            request.setAttribute("isFromAdmin", isFromAdmin);
        }
        firstTime = request.getParameter("firstTime");

        // The device name likewise falls back to the form's devName field when the request does
        // not carry it.
        if ((deviceName == null || (deviceName.equals("")))) {
            if (ipslaMonitorBean != null) {
                deviceName = (String) ipslaMonitorBean.get("devName");
            }
        }
        try {
            // Deletes every listed monitor and then shows the node list. Outside admin mode, a
            // single comma-joined ipslaMonitor value is split; in admin mode, the repeated values
            // are used as they come. A non-blank isFromAdmin other than "true" matches neither
            // forward and falls through.
            if ((requestid != null) && (requestid.equals("DELETE"))) {
                String collectorName[] = request.getParameterValues("ipslaMonitor");
                if ((isFromAdmin == null || isFromAdmin.equals(""))) {
                    String colName = request.getParameter("ipslaMonitor");
                    collectorName = colName.split(",");
                }
                ConfigureIPSLAMonitor configDel = new ConfigureIPSLAMonitor();
                for (int k = 0; k < collectorName.length; k++) {
                    configDel.deleteIPSLAMonitor(collectorName[k]);
                }

				request.setAttribute("COLL_IPSLA_COUNT",NetFlowUtil.ipsla_MonitorCount);
                request.setAttribute("successmsg", bundle.getString("ipsla.msg7"));
                if (isFromAdmin == null || isFromAdmin.equals("")) {
                    request.setAttribute("requestid", "SNAPSHOT");
                    IpslaWebClientUtil.getProbeDetails(request);
                    request.setAttribute("viewId","showIpsla_ajax");
                    return mapping.findForward("showIpsla_nodes");
                } else if (isFromAdmin.equals("true")) {
                    request.setAttribute("name", deviceName);
                    request.setAttribute("selectedTab", "admin");
                    request.setAttribute("selectedNode", "IPSLAMonitor");
                    request.setAttribute("viewId", "IPSLAMonitor");
                    request.setAttribute("displayName", "IPSLA Monitors");
                    IpslaWebClientUtil.getProbeDetails(request);
                    request.setAttribute("viewId","showIpsla_ajax");
                    return mapping.findForward("showIpsla_nodes");
                }
            }
            // A request without firstTime resets the form to its initial state. In admin mode, the
            // freshly computed target groups are then copied into it, so the view shows them
            // without needing request attributes.
            if ((firstTime == null) && (ipslaMonitorBean != null)) {
                ipslaMonitorBean.initialize(mapping);

                if (isFromAdmin != null && isFromAdmin.equals("true")) {
                     ipslaMonitorBean.set("targetGroupNames",groupNames);
                     ipslaMonitorBean.set("targetGroupProps",ArraytargetList);
                     ipslaMonitorBean.set("targetGroup",defaultOption);
                }

            }

            Properties prop = null;
            if(ipslaMonitorBean != null) {
                prop = ipslaMonitorBean.getProperties();
            }
            // Whenever a device name is known, its source interfaces are exposed, and the form
            // properties are restored around the setters as above.
            if ((deviceName != null) && !(deviceName.equals(""))) {
                if(ipslaMonitorBean != null) {
                    ipslaMonitorBean.setDeviceName(deviceName);
                    String srcIntfList[] = ipslaMonitorBean.setSourceInterfaceList(deviceName);
                    request.setAttribute("SourceInterfaceList", srcIntfList);
                    ipslaMonitorBean.setProperties(prop);
                }
            }
            // Only re-renders the add page for the chosen device; nothing is stored.
            if (requestid != null && requestid.equalsIgnoreCase("showAdd")) {
                if(ipslaMonitorBean != null) {
                    Properties props = ipslaMonitorBean.getProperties();
                    ipslaMonitorBean.setDeviceName(deviceName);
                    String srcIntfList[] = ipslaMonitorBean.setSourceInterfaceList(deviceName);
                    request.setAttribute("SourceInterfaceList", srcIntfList);
                    ipslaMonitorBean.setProperties(props);
                    return mapping.findForward("ipslaMain");
                }
            }
            // Prepares the properties of a new monitor from the validated form. targetList is a
            // comma-joined string; empty tokens and tokens spelled "null" are dropped.
            if (requestid != null && requestid.equalsIgnoreCase("ADD")) {

                DynaValidatorForm configForm = (DynaValidatorForm) form;
                Properties templateProps = new Properties();
                templateProps.putAll(configForm.getMap());
                String targetListStr = templateProps.getProperty("targetList");
		        String targetArr[] = convertStringToArray(targetListStr);

                if(targetArr != null){
                    int noOfMonitors = targetArr.length;
                    int allowedNoOfMonitors = getInt(monCnt);
                    // monCnt is the allowed count as text. If it does not parse, getInt gives -1
                    // and the licence page is always shown. Example: allowed "5" with 6 targets is
                    // refused, and 5 targets pass.
                    if (allowedNoOfMonitors == -1 || noOfMonitors > allowedNoOfMonitors) {
                        if (monCnt != null) {
                            request.setAttribute("NoOfMonitors", monCnt);
                        }
			        return mapping.findForward("showLicenseMsg");
                    }
                }

                String targetListName = templateProps.getProperty("targetGroup");

                prop.put("targetArr",targetArr);
                prop.put("targetListName", targetListName);

                if(ipslaMonitorBean != null) {
                    deviceName = ipslaMonitorBean.getDeviceName();
                }
                if ((deviceName == null || (deviceName.equals(""))) && (ipslaMonitorBean != null)) {
                    deviceName = (String) ipslaMonitorBean.get("devName");
                }

                if ((deviceName != null) && !(deviceName.equals(""))) {
                    request.setAttribute("name", deviceName);
                    new ConfigureIPSLAMonitor();
                    prop.put("sourceName", deviceName);
                    // The X value of the threshold is copied from averageValue or consecutiveValue
                    // depending on thresholdType. thresholdType must be present because equals is
                    // called on it.
                    String thresholdType = (String) prop.get("thresholdType");
                    if (thresholdType.equals("average")) {
                        prop.put("xValue", (String) prop.get("averageValue"));
                    } else if (thresholdType.equals("consecutive")) {
                        prop.put("xValue", (String) prop.get("consecutiveValue"));
                    }
                    // Schedule fields are worked out only when the schedule is not on demand and a
                    // form is present.
                    String scheduleType = (String) prop.get("scheduleType");
                    if (!(scheduleType.equals("onDemand"))) {
                        if (ipslaMonitorBean != null) {

                            String startTimeType = (String) ipslaMonitorBean.get("startTimeType");
                            prop.put("startTimeType", startTimeType);
                            String startDate = (String) prop.get("startDate");
                            String startMin = (String) prop.get("startMin");
                            String startHour = (String) prop.get("startHour");
                            String startTime = null;
                            // The start is built as "date hour:min". Having one at all switches
                            // the start type to startLater, whatever the form said.
                            if (startDate != null && !startDate.equals("") && startMin != null && startHour != null) {
                                startTime = startDate + " " + startHour + ":" + startMin;
                            }
                            if (startTime != null) {
                                startTimeType = "startLater";
                                prop.put("startTimeType", startTimeType);
                            }
                            // The stored startTime is an offset from now when a start date is
                            // given, and the current time itself for startNow. Example: now 1000
                            // ms and a start parsed as 61000 ms store 60000.
                            if ((!(startTime == null) && !(startTime.equals(""))) || (startTimeType != null && startTimeType.equals("startNow"))) {
                                long stTime = System.currentTimeMillis();
                                if (startTime != null && !startTime.equals("")) {
                                    stTime = IPSLAUtil.getDateInLong(startTime) - stTime;
                                }
                                prop.put("startTime", new Long(stTime));
                            }

                            String endTimeType = (String) prop.get("endTimeType");

                            String endDate = (String) prop.get("endDate");
                            // An end date switches the end type to limitedPeriod. Without one,
                            // endTimeType comes from the form and must be present, since equals is
                            // called on it.
                            if (endDate != null && !endDate.equals("")) {
                                endTimeType = "limitedPeriod";
                                prop.put("endTimeType", endTimeType);
                            }
                            if (!(endTimeType.equals("forever"))) {
                                String endMin = (String) prop.get("endMin");
                                String endHour = (String) prop.get("endHour");
                                String endTime = null;
                                if (endDate != null && endMin != null && endHour != null) {
                                    endTime = endDate + " " + endHour + ":" + endMin;
                                }
                                // The stored endTime is the parsed end minus the stored startTime
                                // value. With a parsed end of 121000 and a stored start of 60000,
                                // it stores 61000; with no startTime it keeps the parsed end.
                                if (endTime != null) {
                                    Long stTimeObj = (Long) prop.get("startTime");
                                    long enTime = IPSLAUtil.getDateInLong(endTime);
                                    if (stTimeObj != null) {
                                        long stTime = stTimeObj.longValue();
                                        enTime = enTime - stTime;
                                    }
                                    prop.put("endTime", new Long(enTime));
                                }
                            }
                        }
                    }
                    // Profiles picked in this request are added only when present; otherwise prop
                    // keeps whatever selectedProfile it already had.
                    String selectedProfileArr[] = request.getParameterValues("selectedProfile");
                    if (selectedProfileArr != null) {
                        prop.put("selectedProfile", selectedProfileArr);
                    }
                    prop.put("deviceName", deviceName);
                    request.setAttribute("requestid", "SNAPSHOT");
                    request.setAttribute("successmsg", bundle.getString("ipsla.msg8"));

                    // The success message and the SNAPSHOT request id are set before the forward.
                    // Admin requests go back to ipslaMain and others to the device details page.
                    if (isFromAdmin != null && isFromAdmin.equalsIgnoreCase("true")) {
                        return mapping.findForward("ipslaMain");
                    } else {
                        return mapping.findForward("devicedetails");
                    }
                }

            }
        } catch (Exception e) {
            // Failures in the form-driven branches are reported on a page instead of being
            // rethrown. A failed DELETE goes to the device details page with the localized
            // delete-failure text in place of the raw message.
            String msg = e.getMessage();
            request.setAttribute("failuremsg", msg);
            e.printStackTrace();
            String fwd = "ipslaMain";
            if ((requestid != null) && (requestid.equals("DELETE"))) {
                fwd = "devicedetails";
                request.setAttribute("requestid", "SNAPSHOT");
                request.setAttribute("failuremsg", bundle.getString("ipsla.msg9"));
            }
            return mapping.findForward(fwd);
        }

        // Shows the WAN IP settings list and decides whether the marketing notice appears.
        if ((requestid != null) && (requestid.equalsIgnoreCase("SHOW_SETTINGSLIST"))) {
            Properties moduleProp = Wield.getInstance().getModuleProperties("VoIP");
            String licType=IfInfo.getIfInfoInstance().getUserType();
            // && binds tighter than ||, so there are three alternatives: licence type F; type R
            // with no VoIP module properties; or type R with the VoIP add-on not enabled. Any
            // other type, including null, gets "false".
            if ((licType != null) && licType.equalsIgnoreCase("F") || (licType != null) && licType.equalsIgnoreCase("R") && (moduleProp == null) || ((licType != null) && licType.equalsIgnoreCase("R") && !IPSLALicenseUtil.getInstance().isAddonEnabled("VoIP"))) {
				request.setAttribute("showMarketing", "true");
            } else {
				request.setAttribute("showMarketing", "false");
			}
            return mapping.findForward("ipslaWanIpSetting");
        }
        return mapping.findForward("ipslaMain");
}
catch(Exception ex) {
    ex.printStackTrace();
    throw ex;
}
    }

    /**
     * Joins the elements with the delimiter, for example {"a","b","c"} with "," gives "a,b,c". It
     * returns null, not "", for a null or empty array. The first element is cast to String, while
     * the later ones are concatenated through their toString.
     */
    public static String convertArrayToString(Object[] arr, String delimiter) {
        if (arr == null || arr.length == 0) {
            return null;
        }
        String resultStr = (String) arr[0];
        for (int j = 1, len = arr.length; j < len; j++) {
            resultStr = resultStr + delimiter + arr[j];
        }
        return resultStr;
    }

    //get new operation id
    public int getoperationId(String hostName) {
        String[] columnValues = ConfigureIPSLAMonitor.queryTableColumn(".1.3.6.1.4.1.9.9.42.1.2.1.1.9", hostName);
        int[] opId = new int[columnValues.length];
        for (int i = 0; i < columnValues.length; i++) {
            if (columnValues[i] != null) {
                String operationIDStr = columnValues[i].substring(".1.3.6.1.4.1.9.9.42.1.2.1.1.9.".length());
                opId[i] = Integer.parseInt(operationIDStr);
            }
        }
        if ((opId != null) && (opId.length != 0)) {
            Arrays.sort(opId);
            return opId[columnValues.length - 1] + 1;
        }
        return 102;
    }

    /**
     * An id counts as used when the generated query returns any row. The bean builders loop on
     * this to skip ids that are already stored.
     */
    private boolean isMonitorPresentWithId(int operationId) {
        String qry = IpslaQueryGenerator.getInstance().getMonitorWithOperId(operationId + "");
        List list = IPSLADBUtil.executeQuery(qry);
        boolean result = list.size() > 0;
        return result;
    }

    //method for setting bean property
    private static IpslaReactionConfigBean setBeanValues(int reactionType, Properties props) {

        IpslaReactionConfigBean ipslaReactionBean = new IpslaReactionConfigBean(reactionType);
        if (reactionType == 6) //the limits for this reaction type are multiplied with 100.
        {
            ipslaReactionBean.setFallingThreshold(new Double(Double.parseDouble(props.get("WARNING_LIMIT").toString()) * 100).intValue());
            ipslaReactionBean.setRisingThreshold(new Double(Double.parseDouble(props.get("ERROR_LIMIT").toString()) * 100).intValue());
        } else {
            ipslaReactionBean.setFallingThreshold(Integer.parseInt(props.get("WARNING_LIMIT").toString()));
            ipslaReactionBean.setRisingThreshold(Integer.parseInt(props.get("ERROR_LIMIT").toString()));
        }
        // Every reaction built here gets threshold type 2 with no arguments and reaction type 2,
        // whatever reactionType was passed to the constructor.
        ipslaReactionBean.setThresholdType(2, null);
        ipslaReactionBean.setReactionType(2);

        new IpslaReactionConfigBean(7);
        ipslaReactionBean.setThresholdType(2, null);
        return ipslaReactionBean;

    }

    /**
     * Splits on commas. See the two-argument form for how empty and "null" tokens are handled.
     */
    public static String[] convertStringToArray(String input) {
        return convertStringToArray(input, ",");
    }

    /**
     * StringTokenizer skips empty tokens, and tokens equal to "null" in any case are dropped, so
     * "a,,NULL,b" gives {"a","b"}. A null input gives null, and an input made only of delimiters
     * gives an empty array.
     */
    public static String[] convertStringToArray(String input, String delimeter) {
        Vector tempStore = new Vector();
        if (input == null) {
            return null;
        }
        StringTokenizer strTok = new StringTokenizer(input, delimeter);
        while (strTok.hasMoreTokens()) {
            String strValue = strTok.nextToken();
            if (strValue != null && (!(strValue.toLowerCase().equals("null")))) {
                tempStore.addElement(strValue);

            }
        }

        String[] tempStr = new String[tempStore.size()];
        tempStore.copyInto(tempStr);
        return tempStr;
    }

    /**
     * Parses the trimmed text as an int and returns -1 on any failure, a null value included.
     * Example: " 25 " gives 25 and "abc" gives -1.
     */
    private static int getInt(String value) {
        try {
            return new Integer(value.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Fills the confirmation page shown before a monitor is added: the source, the targets, the
     * start and end times, the settings template for the type, the selected profiles and the
     * thresholds. Any exception is only logged at FINER, so a partly filled page is still
     * rendered.
     */
    private void showSummary(ActionMapping mapping, HttpServletRequest request, String monitorType) {
        try {
            String isIPchked = request.getParameter("isIPchked");
            String target = request.getParameter("targetIp");
            // targetIp must be present; split on commas, it becomes the target array shown on the
            // page.
            String[] targetList = target.split(",");
            long startTime = 0;
            long endTime = 0;
            String sourceIntf = request.getParameter("sourceInterface");
            request.setAttribute("source", sourceIntf);

            String startDate = request.getParameter("startType");
            String endDate = request.getParameter("endType");
            if ("on".equalsIgnoreCase(isIPchked)) {
                request.setAttribute("isIPchked", "true");
            } else {
                request.setAttribute("isIPchked", "false");
            }
            // startType and endType must both be present. "Forever" leaves endTime at 0 and shows
            // "forever"; any other end value is treated as a date and combined with endHr:endMin.
            if (endDate.equals("Forever")) {
                request.setAttribute("endtime", "forever");
                // starttime is set again after this if-else with the formatted start time, and
                // that later value is the one the view receives.
                if (startDate.equals("startNow")) {
                    request.setAttribute("starttime", "Start Now");
                    startTime = System.currentTimeMillis();
                } else {
                    startTime = IPSLAUtil.getDateInLong(startDate + " " + request.getParameter("startHr") + ":" + request.getParameter("startMin"));
                }

            } else {
                endTime = IPSLAUtil.getDateInLong(endDate + " " + request.getParameter("endHr") + ":" + request.getParameter("endMin"));
                if (startDate.equals("startNow")) {
                    startTime = System.currentTimeMillis();
                } else {
                    startTime = IPSLAUtil.getDateInLong(startDate + " " + request.getParameter("startHr") + ":" + request.getParameter("startMin"));
                }
                Date enddate = new Date(endTime);
                // Times are shown as hour:minute, two spaces, then the short month name, day and
                // two-digit year. The pattern has no locale argument, so month names follow the
                // JVM default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm  MMM dd,yy");
                String endtime = dateFormat.format(enddate).toString();
                request.setAttribute("endtime", endtime);
            }
            Date startdate = new Date(startTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm  MMM dd,yy");
            String starttime = dateFormat.format(startdate).toString();
            request.setAttribute("starttime", starttime);
            request.setAttribute("target", targetList);
            if (monitorType.equals("WANMonitor")) {
                Map Echomap = IPSLAUtil.getEchoSettingsTemplate();
                request.setAttribute("Echomap", Echomap);
            } else if (monitorType.equals("VoIPMonitor")) {
                Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(voipType);
                // The source port typed on the add form is put into the template map under the key
                // "surcePort", the key the view reads. For WAN monitors the echo template is shown
                // unchanged.
                Object port = request.getParameter("addmonsrcPort");
                Voipmap.put("surcePort", port);
                request.setAttribute("Voipmap", Voipmap);
            } else if (monitorType.equals("video")) {
                Map Voipmap = IPSLAUtil.getVoipSettingsTemplate(videoType);
                Object port = request.getParameter("addmonsrcPort");
                Voipmap.put("surcePort", port);
                request.setAttribute("Voipmap", Voipmap);
            }
            List profileList = IPSLAUtil.getSelectedProfile();
            request.setAttribute("profilelist", profileList);
            List thresholdList = IPSLAUtil.getThresholdTemplate();
            request.setAttribute("Thresholdlist", thresholdList);

        } catch (Exception e) {
            nfLogger.finer(" Error: could not get IpslaThresoldLimits C:");
            e.printStackTrace();
        }
    }

    /**
     * Builds one bean per target, sends them to ConfigureIPSLAMonitor together with the shared
     * Properties, and chooses the page from the result. It returns null on any exception, which
     * makes execute continue with its form handling instead of forwarding.
     */
    private ActionForward addMonitorToCiscoDevice(ActionMapping mapping, HttpServletRequest request, String monitorType, String isFromIpgrp, boolean isIPSLAEnabled, String targetIp, String[] targetList) {
        try {
           
            // The array length matches the split target list. The builders fill index i for each
            // target, so every slot is set when the monitor type is known.
            IpslaUDPEchoBean[] beanArr = new IpslaUDPEchoBean[targetList.length];
            Properties prop = new Properties();
            configureBeanAndPropForEachMonitor(request, prop, beanArr,targetIp);
            // Requests from IP grouping carry the group name and a flag, for the configurator to
            // use.
            if ("true".equalsIgnoreCase(isFromIpgrp)) {
                // Configuration of monitor(s) is initiated from IPSLA option in IPGrouping
                prop.put("ipgName", request.getParameter("ipgName"));
                prop.put("isFromIpgrp",true);
            }

            ConfigureIPSLAMonitor.getInstance().configure(beanArr, prop);
            IpslaWebClientUtil.getProbeDetails(request);

            // configure must put configStatus, configOutputHash and configStatusHash into prop. A
            // missing configStatus throws here and is caught below.
            int status = ((Integer) prop.get("configStatus")).intValue();
            LinkedHashMap commandOutputHash = (LinkedHashMap) prop.get("configOutputHash");
            LinkedHashMap commandStatusHash = (LinkedHashMap) prop.get("configStatusHash");
            request.setAttribute("configStatusHash", commandStatusHash);
            request.setAttribute("configOutputHash", commandOutputHash);

            // Status 0 and 4 each have their own message; any other status gets the generic one.
            if (status == 0) {
                request.setAttribute("result", bundle.getString("ipsla.msg6"));
            } else if (status == 4) {
                request.setAttribute("result", bundle.getString("ipsla.msg14"));
            } else {
                request.setAttribute("result", bundle.getString("ipsla.msg10"));
            }
            request.setAttribute("ipslaMenu", "WAN");
            request.setAttribute("viewId", "showIpsla_ajax");
            // Snapshot requests return to the home page of their monitor type, with WAN as the
            // fallback. Requests from IP grouping return to the group list, and all others to the
            // main page.
            String isforsnapshot = request.getParameter("isforsnapshot");
            if (isforsnapshot != null && isforsnapshot.equals("yes")) {
                request.setAttribute("showAllNodes", "yes");
                if (monitorType.equals("VoIPMonitor")) {
                    request.setAttribute("showVoipTab", "yes");
                    return mapping.findForward("voipHome");
                } else if (monitorType.equals("video")) {
                    return mapping.findForward("videoHome");
                }
                return mapping.findForward("wanHome");
            }else if(isFromIpgrp != null && isFromIpgrp.equals("true")){
                return mapping.findForward("ipgroupList");
            }

            return mapping.findForward("ipslaMain");

        } catch (Exception ex) {
            nfLogger.finer("Exception In Addmon Method ::");
            ex.printStackTrace();
            Logger.getLogger(IPSLAConfigAction.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Fills beanArr and prop for the monitor type named in the request. The start time, first
     * operation id and source address are worked out once and passed to the per-type builder.
     */
    private void configureBeanAndPropForEachMonitor(HttpServletRequest request, Properties prop, IpslaUDPEchoBean[] beanArr, String targetIp) throws DataAccessException {
        String source = request.getParameter("Source");
        String sourceName = IPSLADBUtil.getDisplayName(source);
        Map srcMap = ConfigureIPSLAMonitor.getSourceDetails(source);
        // The source details must hold SYSUPTIME as a Long; a missing entry throws
        // NullPointerException here, before the inner try.
        Long sysUpTime = (Long) srcMap.get("SYSUPTIME");
        long enTime = 0;
        long currentTime = System.currentTimeMillis();
        long startTimetemp = currentTime;
        // The schedule start is the SYSUPTIME value plus 30000, and every bean in this request
        // gets the same start.
        long startTime = sysUpTime.longValue() + 30000;
        int operationId = getoperationId(request.getParameter("Source"));
        // A computed id of 100 or 101 is moved up by 2, so a device whose highest id is 99 starts
        // at 102 and one at 100 starts at 103. The builders then skip ids already stored.
        if (operationId == 101 || operationId == 100) {
            operationId = operationId + 2;
        }
        String type = request.getParameter("monitorType");
    try{
        String srcIP = ConfigureIPSLAMonitor.getSourceIp(request.getParameter("Source"));
        // The type strings match the monitorType values used by execute. A value other than the
        // three leaves beanArr[0] null, and the exception thrown below is logged here instead of
        // being thrown.
        if (type.equals("VoIPMonitor")) {
            prop.put("type", "Voip");

            setVoipBean(request, srcIP, beanArr, targetIp, operationId, startTime, enTime, startTimetemp);
        } else if (type.equals("WANMonitor")) {
            prop.put("type", "Echo");

            setWanBean(request, srcIP, beanArr, prop, targetIp, operationId, startTime, enTime, startTimetemp);
        } else if (type.equals("video")) {
            prop.put("type", "video");

            setVideoBean(request, srcIP, beanArr, targetIp, operationId, startTime, enTime, startTimetemp);
        }

        prop.put("startTime", startTime);
        // The collector name and operation id are taken from the first bean, so with several
        // targets prop reports the first id, for example 102 while the others got 103 and 104.
        prop.put("collectorName", beanArr[0].getName());
        prop.put("operationId", new Integer(beanArr[0].getOperationId()));
        prop.put("sourceName", sourceName);
        prop.put("source", sourceName);

        //get the selected profile(s)
        List ProfileList = IPSLAUtil.getSelectedProfile();
        String SelectedProfiles[] = new String[ProfileList.size()];
        for (int i = 0; i < ProfileList.size(); i++) {
            Map pmap = (LinkedHashMap) ProfileList.get(i);
            SelectedProfiles[i] = (String) pmap.get("profileid");

        }

        prop.put("selectedProfile", SelectedProfiles);
        }catch(Exception ex){
             Logger.getLogger(IPSLAConfigAction.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * One VoIP jitter bean is built per target, using the VoIP template row for timeout, codec,
     * MOS factor and type of service. addmonsrcPort must parse as an int, and each bean targets
     * the port stored under "surcePort" in the template.
     */
    private void setVoipBean(HttpServletRequest request, String srcIP, IpslaUDPEchoBean[] beanArr, String targetIp, int operationId, long startTime, long enTime, long startTimetemp) {
        String port = request.getParameter("addmonsrcPort");

        String[] targetList = targetIp.split(",");
        String srcIntf = request.getParameter("sourceInterface");
        for (int i = 0; i < targetList.length; i++) {
            IpslaMonitorScheduler ipslaScheduler = new IpslaMonitorScheduler();

            // The id keeps increasing past ids that are already stored, and the increment after
            // each bean makes the next target start checking from the following id. With 102 and
            // 103 taken, two targets get 104 and 105.
            while ((isMonitorPresentWithId(operationId)) && (operationId < Integer.MAX_VALUE)) {
                operationId++;
            }

            ipslaScheduler.setStartTime(startTime);
            // The life time is 2147483647, the largest int value.
            ipslaScheduler.setLifeTime(2147483647L);

            // A missing interface or "any" is replaced by the source IP. The replacement sticks
            // for the rest of the targets.
            if ((srcIntf == null) || ((srcIntf != null) && srcIntf.equals("any"))) {
                srcIntf = srcIP;
            }

            // The template is read again for each target, so every bean in a request uses the row
            // as it stands at that moment.
            Map voipmap = IPSLAUtil.getVoipSettingsTemplate(voipType);
            IpslaVOIPJitterBean voipJitter = new IpslaVOIPJitterBean();
            voipJitter.setName(request.getParameter("CollectorName"));
            voipJitter.setOperationId(operationId);
            voipJitter.setSourceHost(srcIntf);
            voipJitter.setSourcePort(Integer.parseInt(port));
            voipJitter.setTargetHost(targetList[i]);
            voipJitter.setTargetPort(IPSLAUtil.getNumber(voipmap.get("surcePort").toString()));
            voipJitter.setOwner("NetFlow");
            ((DataObject) voipJitter.getData()).getRow("IpslaMonitorEchoAdminTable", -1).set("sourceIP", srcIP);

            voipJitter.setPollingPeriod(IPSLAUtil.getNumber(voipmap.get("pollInterval").toString()));
            // A bad template value in these four setters is logged, and the bean is still added
            // with whatever was set before the failure.
            try {
                voipJitter.setTimeout(IPSLAUtil.getNumber(voipmap.get("timeout").toString()));
                voipJitter.setVOIPCodecType(IPSLAUtil.getNumber(voipmap.get("CodecId").toString()));
                voipJitter.setICPIFAdvantageFactor(IPSLAUtil.getNumber(voipmap.get("VoipMos").toString()));
                voipJitter.setTOS(IPSLAUtil.getNumber(voipmap.get("VoipTos").toString()));
            } catch (Exception e) {
                Logger.getLogger(IPSLAConfigAction.class.getName()).log(Level.SEVERE, " Error: wrong value set for IPSLA VOIP Jitter ", e);
                e.printStackTrace();
            }
            // Age-out uses the same template timeout as the operation itself.
            ipslaScheduler.setAgeout(IPSLAUtil.getNumber(voipmap.get("timeout").toString()));

            voipJitter.setOperationScheduler(ipslaScheduler);
            ArrayList ipslaReactionBeanList = new ArrayList();
            // The VoIP reactions come from the shared threshold template; see setReactionBean.
            setReactionBean(ipslaReactionBeanList);
            voipJitter.setReactionTriggers(ipslaReactionBeanList);
            beanArr[i] = voipJitter;
            operationId++;
        }
    }

    /**
     * Builds one echo bean per target from the echo template and one reaction bean from the RTT
     * threshold. The parameter is final, so a copy is the id that increases while stored ids are
     * skipped.
     */
    private void setWanBean(HttpServletRequest request, String srcIP, IpslaUDPEchoBean[] beanArr, Properties prop, String targetIp, final int operationId, long startTime, long enTime, long startTimetemp) {
        int newOperationId = operationId;
        String isIpEnabled = request.getParameter("ipgrp");
        String[] targetList = targetIp.split(",");
        List thresholdList = IPSLAUtil.getThresholdTemplate();
        String srcIntf = request.getParameter("sourceInterface");
        Map echomap = IPSLAUtil.getEchoSettingsTemplate();
        // One two-element Vector per target, holding the numeric address and 0. The list is only
        // used when IP grouping is on.
        LinkedList ipAddList = new LinkedList();       
        for (int i = 0; i < targetList.length; i++) {     
            IpslaMonitorScheduler ipslaScheduler = new IpslaMonitorScheduler();
            while ((isMonitorPresentWithId(newOperationId)) && (newOperationId < Integer.MAX_VALUE)) {
                newOperationId++;
            }
            ipslaScheduler.setStartTime(startTime);
           ipslaScheduler.setLifeTime(2147483647L);

            if ((srcIntf == null) || ((srcIntf != null) && srcIntf.equals("any"))) {
                srcIntf = srcIP;
            }
            IpslaUDPEchoBean udpEcho = new IpslaUDPEchoBean();
            udpEcho.setName(request.getParameter("CollectorName"));
            udpEcho.setOperationId(newOperationId);
            udpEcho.setSourceHost(srcIntf);
            udpEcho.setTargetHost(targetList[i]);
            long ipadd = IPRangeServer.getAddrLong(targetList[i]);
            // one (address, 0) entry per target
            Vector ipaddressVec = new Vector();
            ipaddressVec.add(ipadd);
            ipaddressVec.add(0);
            ipAddList.add(ipaddressVec);
            ipslaScheduler.setAgeout(IPSLAUtil.getNumber(echomap.get("Timeout").toString()));
            IpslaReactionConfigBean ipslaReactionBean = new IpslaReactionConfigBean();
            // Only the RTT row is used. Its warning becomes the falling threshold and its error
            // the rising one, on both the reaction and the bean, with threshold type 2 and
            // arguments {5, 5}. Without an RTT row, the reaction keeps its defaults.
            for (int j = 0; j < thresholdList.size(); j++) {
                Properties props = (Properties) thresholdList.get(j);
                if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.RTT_THRESHOLD) {
                    ipslaReactionBean.setFallingThreshold(IPSLAUtil.getNumber(props.get("WARNING_LIMIT").toString()));
                    udpEcho.setRisingThreshold(IPSLAUtil.getNumber(props.get("ERROR_LIMIT").toString()));
                    ipslaReactionBean.setRisingThreshold(IPSLAUtil.getNumber(props.get("ERROR_LIMIT").toString()));
                    int[] tresholdArgs = {5, 5};
                    ipslaReactionBean.setThresholdType(2, tresholdArgs);
                }
            }
            // Every echo bean gets this single reaction with the verify-error, connection-loss and
            // timeout triggers turned on.
            ipslaReactionBean.setReactionType(2);
            ipslaReactionBean.setTriggerForVerifyError(true);
            ipslaReactionBean.setTriggerForConnectionLoss(true);
            ipslaReactionBean.setTriggerForTimeout(true);
            ArrayList ipslaReactionBeanList = new ArrayList();

            ipslaReactionBeanList.add(ipslaReactionBean);

            udpEcho.setOwner("NetFlow");
            ((DataObject) udpEcho.getData()).getRow("IpslaMonitorEchoAdminTable", -1).set("sourceIP", srcIP);

            udpEcho.setPollingPeriod(IPSLAUtil.getNumber(echomap.get("Pollinterval").toString()));
            udpEcho.setRequestDataSize(IPSLAUtil.getNumber(echomap.get("EchoPayload").toString()));
            udpEcho.setTOS(IPSLAUtil.getNumber(echomap.get("EchoTos").toString()));
            udpEcho.setTimeout(IPSLAUtil.getNumber(echomap.get("Timeout").toString()));

            udpEcho.setReactionTriggers(ipslaReactionBeanList);
            udpEcho.setOperationScheduler(ipslaScheduler);

            beanArr[i] = udpEcho;
            newOperationId++;
        }

        // With ipgrp set to "on", IP group details are added to prop for all targets, named after
        // the first bean.
        if ((isIpEnabled != null) && isIpEnabled.equalsIgnoreCase("on")) {
            setIPGrpInfo(beanArr, request, prop, ipAddList);
        }
    }

    /**
     * Same pattern as setVoipBean, but using the video template row and video reactions. VideoBean
     * is stored into the IpslaUDPEchoBean array, so it must be one of its subtypes.
     */
    private void setVideoBean(HttpServletRequest request, String srcIP, IpslaUDPEchoBean[] beanArr, String targetIp, int operationId, long startTime, long enTime, long startTimetemp) {
        String port = request.getParameter("addmonsrcPort");

        String[] targetList = targetIp.split(",");
        String srcIntf = request.getParameter("sourceInterface");
        Map voipmap = IPSLAUtil.getVoipSettingsTemplate(videoType);
        for (int i = 0; i < targetList.length; i++) {
            IpslaMonitorScheduler ipslaScheduler = new IpslaMonitorScheduler();

            while ((isMonitorPresentWithId(operationId)) && (operationId < Integer.MAX_VALUE)) {
                operationId++;
            }

            ipslaScheduler.setStartTime(startTime);
            ipslaScheduler.setLifeTime(2147483647L);

            if ((srcIntf == null) || ((srcIntf != null) && srcIntf.equals("any"))) {
                srcIntf = srcIP;
            }
            VideoBean videoBean = new VideoBean();
            videoBean.setName(request.getParameter("CollectorName"));
            videoBean.setOperationId(operationId);
            videoBean.setSourceHost(srcIntf);
            videoBean.setSourcePort(Integer.parseInt(port));
            videoBean.setTargetHost(targetList[i]);
            videoBean.setTargetPort(IPSLAUtil.getNumber(voipmap.get("surcePort").toString()));
            videoBean.setOwner("NetFlow");
            ((DataObject) videoBean.getData()).getRow("IpslaMonitorEchoAdminTable", -1).set("sourceIP", srcIP);

            videoBean.setPollingPeriod(IPSLAUtil.getNumber(voipmap.get("pollInterval").toString()));


            // The timeout, the codec and the protocol type are set inside a try. A failure is
            // logged, and the bean is still added.
            try {
                videoBean.setTimeout(IPSLAUtil.getNumber(voipmap.get("timeout").toString()));
                videoBean.setVIDEOCodecType(IPSLAUtil.getNumber(voipmap.get("CodecId").toString()));
                videoBean.setVideoProtocolType();

            } catch (Exception e) {
                Logger.getLogger(IPSLAConfigAction.class.getName()).log(Level.SEVERE, " Error: wrong value set for IPSLA VIDEO ", e);
            }
            ipslaScheduler.setAgeout(IPSLAUtil.getNumber(voipmap.get("timeout").toString()));
            videoBean.setOperationScheduler(ipslaScheduler);

            ArrayList ipslaReactionBeanList = new ArrayList();
            setVideoReactionBean(ipslaReactionBeanList);
            videoBean.setReactionTriggers(ipslaReactionBeanList);

            beanArr[i] = videoBean;
            operationId++;
        }

    }

    /**
     * Adds one reaction for each matching threshold row: RTT uses type 1, latency 26, MOS 6,
     * jitter 2 and packet loss 4. Rows for other thresholds are skipped, and an empty template
     * adds none.
     */
    private void setReactionBean(ArrayList ipslaReactionBeanList) {
        List thresholdList = IPSLAUtil.getThresholdTemplate();
        for (int j = 0; j < thresholdList.size(); j++) {
            Properties props = (Properties) thresholdList.get(j);
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.RTT_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(1, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.LATENCY_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(26, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.MOS_THRESHOLD) {
                // Type 6 scales its limits by 100 in setBeanValues, so a MOS warning of "3.5"
                // becomes 350.
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(6, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.JITTER_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(2, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.PACKETLOSS_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(4, props);
                ipslaReactionBeanList.add(ipslaReactionBean);

            }
        }
    }

    /**
     * Video reactions: jitter uses type 2, latency 28, threshold 44 type 30, and packet loss 4.
     * RTT and MOS rows are not used here.
     */
    private void setVideoReactionBean(ArrayList ipslaReactionBeanList) {
        List thresholdList = IPSLAUtil.getThresholdTemplate();
        for (int j = 0; j < thresholdList.size(); j++) {
            Properties props = (Properties) thresholdList.get(j);
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.JITTER_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(2, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.LATENCY_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(28, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == 44) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(30, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
            if (IPSLAUtil.getNumber(props.get("THRESHOLD_ID").toString()) == IPSLAUtil.PACKETLOSS_THRESHOLD) {
                IpslaReactionConfigBean ipslaReactionBean = setBeanValues(4, props);
                ipslaReactionBeanList.add(ipslaReactionBean);
            }
        }
    }

    /**
     * Names the group after the first bean's collector, so "Branch" becomes "Branch_IPGroup". Its
     * description and the address list are put into prop, and showInIpGrp is set for the view.
     */
    private void setIPGrpInfo(IpslaUDPEchoBean[] beanArr, HttpServletRequest request, Properties prop, LinkedList ipAddList) {
        String ipgroupName = beanArr[0].getName();
        ipgroupName = ipgroupName + "_IPGroup";
        String ipgDesc = "This IP group is created for wan-monitor :" + beanArr[0].getName();

        request.setAttribute("showInIpGrp", "yes");
        prop.put("ipgName", ipgroupName);
        prop.put("ipgDesc", ipgDesc);
        prop.put("ipAddList", ipAddList);
         
    }
}
