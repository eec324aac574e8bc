/*
 * Runs router configuration requests from a web form over WSMA and builds the result page.
 * `execute` turns the numeric `action` into one of three groups: 1–99 for flow, sampler, exporter
 * and policy settings, 101–199 for mediatrace objects, and 201–399 to rerun a command on a stored
 * bean. Each group fills a fresh or stored `DeviceBean` from request parameters and lets
 * `RouterCommandCenter` build the commands. It then hands the bean to `WSMATalker.callDevice`.
 * `loadResponseAndReasons` turns the bean's failure code into a localized message and copies the
 * results into request attributes for the `wsmaresult` forward.
 */
package com.adventnet.netflow.wsma;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.medianet.mediatrace.DataRetriver;
import com.adventnet.netflow.medianet.mediatrace.MediaTraceUtil;
import com.adventnet.persistence.DataAccessException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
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
 * Holds no per-request state in fields; every request builds or fetches its own `DeviceBean`, so
 * only the logger and the resource bundle are shared between calls.
 */
public class WSMAAction extends Action {

    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.netflow");
    /**
     * Read once when this action object is created, so a later change to `NetFlowUtil.Localevalue`
     * does not change the bundle below.
     */
    private String localeValue1 = NetFlowUtil.Localevalue;
    Locale l = new Locale(localeValue1);
    /**
     * Supplies every user-visible message on the result page and the text for the deassign case
     * that has no interfaces, all in the locale fixed at construction.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", l);

    /**
     * Entry point for each request: collects stored credentials, picks the operation group, runs
     * it, then always fills the result attributes, even after a failure caught below.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String username = null;
        String password = null;
        // Parsed outside the try block, so a missing or non-numeric `action` parameter escapes
        // this method instead of becoming a failure code.
        int action = Integer.parseInt(request.getParameter("action"));
        String routerip = request.getParameter("routerip");
        // Stored credentials are used only when a property map exists and holds this router's IP;
        // otherwise username and password stay null until a branch reads them from the request.
        if (DeviceBean.getUserPropMap() != null && DeviceBean.getUserPropMap().containsKey(routerip)) {
            Properties adminParams =  (Properties) DeviceBean.getUserPropMap().get(routerip);
            username = adminParams.getProperty("username");
            password = adminParams.getProperty("password");
        }
        DeviceBean devBean = new DeviceBean();
        WSMATalker deviceTalk = new WSMATalker();
        // The collections are cleared before any branch adds interfaces, class names or
        // directions, so only this request's selections are sent.
        devBean.interfaceArray.clear();
        devBean.classesArray.clear();
        devBean.intVsDir.clear();
        devBean.setWSMARouterConfig(routerip, username, password, action);
        // Exact values 100 and 200, values at or below 0 and values of 400 or more match no range
        // and leave `mainOperation` untouched; the switch then reaches its default unless that
        // value is 0, 100 or 200.
        if (action > 0 && action < 100) {
            devBean.mainOperation = 0;
        } else if (action > 100 && action < 200) {
            devBean.mainOperation = 100;
        } else if (action > 200 && action < 400) {
            devBean.mainOperation = 200;
        }
        try {
            // Any exception from a branch, including parse errors on numeric parameters, ends in
            // the catch below rather than leaving the method.
            switch(devBean.mainOperation) {
                case 0:
                    doCallDeviceForOthers(routerip, devBean, deviceTalk, action, request);
                    break;
                case 100:
                    doCallDeviceForMediatrace(routerip, devBean, deviceTalk, action, request);
                    break;
                case 200:
                    // The offset gives the stored instance's key: action 205 fetches instance 5,
                    // and the same 205 − 200 is used as the real config type when the command is
                    // rerun.
                    devBean = DeviceBean.getPreviousInstance(action - 200);
                    // The fetched bean gets the current router and credentials and is marked as a
                    // rerun before its command is sent again.
                    devBean.setWSMARouterConfig(routerip, username, password, action);
                    devBean.mainOperation = 200;
                    doCallDeviceForOmittedRes(devBean, deviceTalk, action, request);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Code −13 is shown through the `wsma.confused` message; if the fetch of a stored
            // instance threw, this marks the fresh bean made above instead.
            devBean.setReasonForFail((byte) -13);
            NFLOGGER.finer("?????????? SOME ERROR OCCURED @ WSMAACTION CALL");
            e.printStackTrace();
        }
        // Runs whether the branch succeeded, failed on the device or threw, so the result page
        // always gets a status message and the command and status maps.
        loadResponseAndReasons(action, devBean, request);
        return mapping.findForward("wsmaresult");
    }

    /**
     * Mediatrace configurations (initiator, flow/path specifiers, profiles, session parameters, sessions) are sent to the router
     * @param routerip IP address of the router to configure
     * @param devBean Devicebean
     * @param deviceTalk WSMATalker
     * @param action action type
     * @param request HttpServletRequest
     * @throws SQLException
     */
    private void doCallDeviceForMediatrace(String routerip, DeviceBean devBean, WSMATalker deviceTalk, int action, HttpServletRequest request) throws SQLException{
        boolean deleteAction = false;
        String sessionname = "";
        String profiletype = "";
        // Session name and profile type are read only when a delete flag is present; otherwise
        // both stay empty and the create branches read their own parameters.
        if (request.getParameter("deleteaction") != null) {
            deleteAction = Boolean.parseBoolean(request.getParameter("deleteaction"));
            sessionname = request.getParameter("sessionname");
            profiletype = request.getParameter("profiletype");
        }
        // Delete takes precedence over every create branch; the `sessionname` value is used as the
        // object name for any mediatrace type, not only for sessions.
        if (deleteAction) {
            devBean.del_action = deleteAction;
            devBean = setDeleteParams(devBean, action, sessionname, profiletype);
            RouterCommandCenter.deleteSession(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 101) { // Intiator only 
            // Quotes in the IP are doubled before it is placed inside the single-quoted literal,
            // so a value like `a'b` becomes `a''b`.
            String qry = "select ROUTER_ID from NetFlow_Router where ROUTER_IP = '" + escapeSqlLiteral(routerip) + "'"; // NO I18N
            String routerid = MediaTraceUtil.getInstance().getSingleValueString(qry);
            // Throws `NumberFormatException` if the router is not in `NetFlow_Router` or the value
            // is not numeric; `execute` turns that into code −13.
            devBean.routerid = Integer.parseInt(routerid);
            String username = request.getParameter("username");
            String password = request.getParameter("password");
            // Credentials typed in the form replace any stored ones for this router, so the
            // initiator is set up with the new login.
            devBean.setWSMARouterConfig(routerip, username, password, action);
            RouterCommandCenter.setIntiatorWithDefaultParams(devBean);
            deviceTalk.callDevice(devBean);
            // First the initiator is set with default parameters; if the device reports any
            // non-zero failure code, a bare initiator is created and a second call is made, whose
            // result is the one reported.
            if(devBean.getReasonForFail()!=0){
                RouterCommandCenter.createInitiatorOnly(devBean);
                deviceTalk.callDevice(devBean);
            }
        } else if (action == 103) { // Flow Specifier 
            devBean.flowspecifiername = request.getParameter("flowspecifiername");
            devBean.sourceip = request.getParameter("sourceip");
            devBean.sourceport = request.getParameter("sourceport");
            devBean.destinationip = request.getParameter("destinationip");
            devBean.destinationport = request.getParameter("destinationport");
            devBean.ipprotocol = request.getParameter("ipprotocol");
            RouterCommandCenter.createAndSetMediatraceFlowCmd(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 108) {  // Auto Media Trace session
            devBean.flowspecifiername = request.getParameter("flowspecifiername");
            devBean.sourceip = request.getParameter("sourceip");
            devBean.sourceport = request.getParameter("sourceport");
            devBean.destinationip = request.getParameter("destinationip");
            devBean.destinationport = request.getParameter("destinationport");
            devBean.ipprotocol = request.getParameter("ipprotocol");
            RouterCommandCenter.createAndSetAutoMediatraceSessionCmd(devBean);
            request.setAttribute("routerip", devBean.getRouterIP());
            request.setAttribute("newaction", 108);
            request.setAttribute("flowspecifiername", devBean.flowspecifiername);
            // Names are derived from the flow specifier; for example, a flow specifier named
            // `voice` gives path `voice_Path` and session `voice_Session`.
            devBean.pathname = devBean.flowspecifiername+"_Path";
            request.setAttribute("sessionname", devBean.flowspecifiername+"_Session");
            request.setAttribute("profilename",WSMAConstants.defaultINTFProfileName);
            request.setAttribute("pathname", devBean.pathname);
            // The interface profile is the default; only a protocol equal to `tcp`, in any letter
            // case, switches the reported profile to the TCP default.
            if("tcp".equalsIgnoreCase(devBean.ipprotocol)){
                request.setAttribute("profilename",WSMAConstants.defaultTCPProfileName);
            }
            // The request attributes above are set before the device call, so they reach the
            // result page whether or not the call succeeds.
            deviceTalk.callDevice(devBean);
        } else if (action == 105) { // Profile
            devBean.profilename = request.getParameter("profilename");
            devBean.profiletype = request.getParameter("profiletype");
            devBean.samplinginterval = request.getParameter("samplinginterval");
            devBean.metrictype = request.getParameter("metrictype");
            RouterCommandCenter.createAndSetMediatraceProfileCmd(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 106) { // Session Parameters 
            devBean.paramname = request.getParameter("paramname");
            devBean.responsetimeout = request.getParameter("responsetimeout");
            devBean.frequency = request.getParameter("frequency");
            devBean.inactivetimeout = request.getParameter("inactivetimeout");
            RouterCommandCenter.createAndSetMediatraceParamCmd(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 104) { // Path Specifier 
            devBean.pathname = request.getParameter("pathname");
            devBean.sourceip = request.getParameter("sourceip");
            devBean.sourceport = request.getParameter("sourceport");
            devBean.destinationip = request.getParameter("destinationip");
            devBean.destinationport = request.getParameter("destinationport");
            devBean.ipprotocol = request.getParameter("ipprotocol");
            RouterCommandCenter.createAndSetMediatracePathCmd(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 102) { // Media Trace session 
            try{
                devBean.sessionname = request.getParameter("sessionname");
                devBean.profiletype = request.getParameter("profiletype");
                devBean.profilename = request.getParameter("profilename");
                devBean.paramname = request.getParameter("paramname");
                devBean.pathname = request.getParameter("pathname");
                // The stored metric list of the chosen profile decides which threshold fields are
                // read from the form; a missing profile makes `populateThresholdParams` fail on
                // the null value.
                String qry = "select METRIC_LIST from Profile where PROFILE_NAME='"+escapeSqlLiteral(devBean.profilename)+"'"; // NO I18N
                String metrictype = MediaTraceUtil.getInstance().getSingleValueString(qry);
                devBean.metrictype = metrictype;
                // Marks that no flow specifier was chosen; the value is replaced only when the
                // form sends a `flowspecifiername` parameter.
                devBean.flowspecifiername = "-1";
                if(request.getParameter("flowspecifiername") != null) {
                    devBean.flowspecifiername = request.getParameter("flowspecifiername");
                }
                populateThresholdParams(devBean,request,metrictype);
                // A new session id is taken for each create, and the session is configured to
                // start now, run forever and be active.
                devBean.sessionid = DataRetriver.populateSID();
                devBean.life = "forever";
                devBean.starttime = "now";
                devBean.state = "Active";
                RouterCommandCenter.createAndSetMediatraceSessionCmd(devBean);
                deviceTalk.callDevice(devBean);
            }catch(DataAccessException ex){
                Logger.getLogger(WSMAAction.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Quotes inside a value are doubled so it can sit inside a single-quoted SQL literal
     * @param value raw value, may be null
     * @return escaped value, or null when value is null
     */
    private static String escapeSqlLiteral(String value) {
        // For example, `it's` becomes `it''s`; null passes through so a missing parameter still
        // produces the literal text `null` in the query.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Flow exporter, record, monitor, sampler and policy configurations are sent to the router
     * @param routerip IP address of the router
     * @param devBean Devicebean
     * @param deviceTalk WSMATalker
     * @param action action type
     * @param request HttpServletRequest
     * @throws SQLException
     */
    private void doCallDeviceForOthers(String routerip, DeviceBean devBean, WSMATalker deviceTalk, int action, HttpServletRequest request) throws SQLException{
        boolean deleteAction = false, deassign_action = false;
        Long deleteid = 0l;
        String del_configname = "";
        // Delete and deassign both read `del_configname` and a numeric `deleteid`; a missing or
        // non-numeric id throws and ends in failure code −13.
        if (request.getParameter("deleteaction") != null) {
            deleteAction = Boolean.parseBoolean(request.getParameter("deleteaction"));
            del_configname = request.getParameter("del_configname");
            deleteid = Long.valueOf(request.getParameter("deleteid"));
        }
        // When both flags are sent, these values overwrite the delete values, and the deassign
        // branch below is checked first.
        if (request.getParameter("deassign_action") != null) {
            deassign_action = Boolean.parseBoolean(request.getParameter("deassign_action"));
            del_configname = request.getParameter("del_configname");
            deleteid = Long.valueOf(request.getParameter("deleteid"));
        }
        // Deassign removes a configuration from the interfaces it is assigned to; the interface
        // list comes from the database by `deleteid`, not from the form.
        if (deassign_action) {
            devBean.samplingenabled = Boolean.parseBoolean(request.getParameter("samplerenabled"));
            devBean.deassign_action = deassign_action;
            devBean.deleteid = deleteid;
            ArrayList assignedInterfacesList = WSMAUtil.getInstance().getAssignedInterfaces(deleteid);
            populateSelectedInterfaces(assignedInterfacesList, devBean);
            // Direction and record type are parsed only when interfaces exist, so an empty
            // assignment never reaches `Byte.parseByte` with a missing value.
            if(!assignedInterfacesList.isEmpty()){
                devBean.flowdirection = Byte.valueOf(Byte.parseByte(request.getParameter("flowdirection")));
                devBean.flowrecordtype = request.getParameter("flowrecordtype");
                devBean = setDeAssignParams(devBean, del_configname);
                RouterCommandCenter.getInstance().formCommandFromXML(devBean);
                deviceTalk.callDevice(devBean);
            }else{
                // Code −16 makes `loadResponseAndReasons` show the router response text as it
                // stands, so the message set here is what the user sees.
                devBean.setReasonForFail((byte) -16);
                devBean.setResponseFromRouter(bundle.getString("Billplanlist.12"));
            }
        } else if (deleteAction) {
            devBean.del_action = deleteAction;
            devBean.deleteid = deleteid;
            // Export destinations are removed with direction 0 no matter what the form sends;
            // other deletes keep the direction already in the bean.
            if(action == 21){
                devBean.flowdirection = 0;
            }
            ArrayList assignedInterfacesList = WSMAUtil.getInstance().getAssignedInterfaces(deleteid);
            populateSelectedInterfaces(assignedInterfacesList, devBean);
            devBean = setDeleteParams(devBean, action, del_configname, "CONFIG_ID");
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 4) {   // username password operation
            // A router id of 0 goes with the credential update for this router; the new username
            // and password are applied before the command is built.
            devBean.routerid = 0;
            String username = request.getParameter("username");
            String password = request.getParameter("password");
            devBean.setWSMARouterConfig(routerip, username, password, action);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 14) {   // sampler added to router
            // Actions 14 and 15 differ only in the fixed sampler name; both turn sampling on and
            // take string and rate from the form.
            String configname = "NFAsample";
            devBean.samplingenabled = true;
            devBean.samplingstr = request.getParameter("samplingstr");
            devBean.samplingrate = request.getParameter("samplingrate");
            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 15) {   // rsampling feature added to router
            String configname = "rsample";
            devBean.samplingenabled = true;
            devBean.samplingstr = request.getParameter("samplingstr");
            devBean.samplingrate = request.getParameter("samplingrate");
            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 21) {   // add export destination to router
            String configname = "NFAExporter";
            devBean.description = "NetFlows To NFA";
            devBean.netflowserver1 = request.getParameter("netflowserver1");
            devBean.netflowserver2 = request.getParameter("netflowserver2");
            devBean.netflowport1 = request.getParameter("netflowport1");
            devBean.netflowport2 = request.getParameter("netflowport2");

            devBean.flowdirection = Byte.valueOf(Byte.parseByte(request.getParameter("flowdirection")));
            // The form sends an ifindex for the source interface, which is mapped to the interface
            // name; an unknown ifindex leaves `sourceinterface` null.
            HashMap interfaceNameMap = DeviceBean.getInterfaceNameMap(routerip);
            devBean.sourceinterface = (String) interfaceNameMap.get(request.getParameter("sourceinterface"));

            String ifindex = request.getParameter("ifindex");
            // `ifindex` must be present, since the list is split without a null check.
            populateSelectedInterfaces(ifindex, devBean);

            devBean.samplingstr = request.getParameter("samplingstr");
            // Sampling is attached only when the checkbox value is `on`; the sampler name here
            // matches the one created by action 15.
            if ("on".equalsIgnoreCase(devBean.samplingstr)) {
                devBean.samplingenabled = true;
                devBean.samplername = "rsample";
                devBean.samplingrate = request.getParameter("samplingrate");
            }
            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 2 || action == 8) {   // flow exporter
            String configname = request.getParameter("exporter");
            devBean.description = request.getParameter("description");
            devBean.destination = request.getParameter("destination");
            devBean.exportprotocol = request.getParameter("exportprotocol");
            devBean.dscp = request.getParameter("dscp");
            devBean.source = request.getParameter("source");
            devBean.templatetimeout = request.getParameter("templatetimeout");
            devBean.transportudp = request.getParameter("transportudp");
            devBean.ttl = request.getParameter("ttl");
            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 3 || action == 6) {  // flow record
            String configname = request.getParameter("recorder");
            devBean.description = request.getParameter("rec-description");
            devBean.flowrecordtype = request.getParameter("flowrecordtype");
            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 1 || action == 9) {  // flow monitor
            String configname = request.getParameter("monitor");
            devBean.description = request.getParameter("mon-description");
            devBean.exportername = request.getParameter("exportername");
            devBean.recordername = request.getParameter("recordername");
            // The record's type is looked up by name with config type 3, the same number used for
            // flow record actions, so the monitor matches its record.
            devBean.flowrecordtype = WSMAUtil.getInstance().getInfoForConfigID(devBean.recordername, 3, routerip);
            // Only a standard monitor (action 1) reads direction, interfaces and sampling; action
            // 9 sends just the names and description.
            if (action == 1) {
                devBean.flowdirection = Byte.valueOf(Byte.parseByte(request.getParameter("flowdirection")));
                String selectedinterfaces = request.getParameter("rightsideselect");
                populateSelectedInterfaces(selectedinterfaces, devBean);

                devBean.samplingstr = request.getParameter("samplingstr");
                if("on".equalsIgnoreCase(devBean.samplingstr)){
                    devBean.samplingenabled = true;
                    devBean.samplername = "NFAsample";
                    devBean.samplingrate =  request.getParameter("samplingrate");
                }
            }
            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        } else if (action == 10) { // policy map
            String configname = request.getParameter("policy");
            devBean.flowmonitor = request.getParameter("flowmonitor");

            devBean.flowdirection = Byte.valueOf(Byte.parseByte(request.getParameter("flowdirection")));
            // Both selection lists must be present, because the split methods do not accept null.
            String selectedclasses = request.getParameter("rightsideselectclasses");
            populateSelectedClasses(selectedclasses, devBean);

            String selectedinterfaces = request.getParameter("rightsideselect");
            populateSelectedInterfaces(selectedinterfaces, devBean);

            setDefaultTableData(devBean, request, action, configname);
            RouterCommandCenter.getInstance().formCommandFromXML(devBean);
            deviceTalk.callDevice(devBean);
        }
    }

    /**
     * Selected interfaces are looked up by ifindex and added to the interface array
     * @param selectedinterfaces String - contain all value of selected interface
     * @param devBean DeviceBean
     */
    private void populateSelectedInterfaces(String selectedinterfaces, DeviceBean devBean){
        
        HashMap interfaceNameMap = DeviceBean.getInterfaceNameMap(devBean.getRouterIP());
        // Splits on commas with no trimming; for example, "3,7" where the map holds only "3" adds
        // one interface name, and "3, 7" fails to match the " 7" entry.
        String[] ifindexList = selectedinterfaces.split(",");
        for (int i = 0; i < ifindexList.length; i++) {
            String ifindexid = ifindexList[i];
            // Unknown ifindex values are skipped without any error, so an empty or wholly unknown
            // list leaves `interfaceArray` unchanged.
            if (interfaceNameMap.containsKey(ifindexid)) {
                String interfaceName = (String) interfaceNameMap.get(ifindexid);
                devBean.interfaceArray.add(interfaceName);
            }
        }
    }
    /**
     * Selected Interfaces array and its direction are populated for both direction (in/out) flow
     * @param assignedInterfaceList interface list assigned for the flow record
     * @param devBean DeviceBean Object
     */
    private void populateSelectedInterfaces(ArrayList assignedInterfaceList, DeviceBean devBean) {
        //The same interface can be assigned for both inbound and outbound flow;
        //such an interface is marked with direction 2 (both directions)
        ArrayList checkDir = new ArrayList();
        // Each row adds its name to `interfaceArray`, so an interface assigned in both directions
        // appears there twice but once in `intVsDir`.
        for (int i = 0; i < assignedInterfaceList.size(); i++) {
            Properties intProp = (Properties)assignedInterfaceList.get(i);
            String interfaceName = (String) intProp.get("INTERFACE_NAME");
            int direction = (Integer) intProp.get("DIRECTION");
            devBean.interfaceArray.add(interfaceName);
            // For example, rows (Gi0/1, 0) then (Gi0/1, 1) put 0 first and then overwrite it with
            // 2; any later row for the same name also stores 2.
            if (checkDir.contains(interfaceName)) {
                direction = 2;
            } else {
                checkDir.add(interfaceName);
            }
            // The direction value is unboxed from the row, so a row missing `DIRECTION` throws a
            // `NullPointerException`.
            devBean.intVsDir.put(interfaceName, direction);
        }
    }

    /**
     * Selected Interfaces Class Map are populated in Array
     * @param selectedclasses String - contain all value of selected classses
     * @param devBean DeviceBean
     */
    private void populateSelectedClasses(String selectedclasses, DeviceBean devBean){

        // Every piece is kept, including empty ones, so an empty selection adds one empty class
        // name.
        String[] classLists = selectedclasses.split(",");
        for (int i = 0; i < classLists.length; i++) {
            String classnames = classLists[i];
            devBean.classesArray.add(classnames);
        }

    }
    
    /**
     * Run a configuration directly
     * @param devBean
     * @param deviceTalk
     * @param action
     * @param request
     */
    private void doCallDeviceForOmittedRes(DeviceBean devBean, WSMATalker deviceTalk, int action, HttpServletRequest request) {
        // The stored bean is rerun with the real config type; for example, action 203 is sent as
        // config type 3.
        int actualaction = action - 200;
        devBean.action = actualaction;
        // Status and command maps from the bean's earlier run are cleared so the result page lists
        // only this call's commands.
        devBean.statusHash.clear();
        devBean.configCommandHash.clear();
        String commandstring = request.getParameter("commandstring");
        String configname = request.getParameter("configname");
        setDefaultTableData(devBean, request, actualaction, configname);
        // The command text from the form is sent as given, with no building from templates, and is
        // logged at FINE after the device call.
        RouterCommandCenter.setAnyValidCommandDirectly(devBean, commandstring);
        deviceTalk.callDevice(devBean);
        NFLOGGER.log(Level.FINE, "Resolve command string = {0}", commandstring);
    }

    /**
     * Records the configuration name and type on the bean, with attach id −1, before commands are
     * built; every create and rerun path calls it.
     */
    private void setDefaultTableData(DeviceBean devBean, HttpServletRequest request, int typeOfAction, String configname) {
        devBean.configname = configname;
        devBean.setConfigType(typeOfAction);
        devBean.setAttachId(-1);
    }

    /**
     * Final result page details are loaded
     * @param action
     * @param devBean
     * @param request
     */
    private void loadResponseAndReasons(int action, DeviceBean devBean, HttpServletRequest request) {
        // The failure code picks the message; 0 means success and any code not listed falls to the
        // unknown-error text.
        byte reasonforfail = devBean.getReasonForFail();
        HashMap commandHash = devBean.getConfigCommandHash();
        HashMap configStatusHash = devBean.getConfigStatusHash();
        devBean.getConfigErrCodeHash();
        devBean.getResponseMsg();
        String responseFromRouter = "";
        // A null router response becomes an empty string, so the −10, −15 and −16 messages never
        // contain the text `null`.
        if(devBean.getResponseFromRouter() != null){
            responseFromRouter = devBean.getResponseFromRouter();
        }
        String responsestring = "";
        switch (reasonforfail) {
            case -7:
                responsestring = bundle.getString("ipsla.TimeOut");
                break;
            case -12:
                responsestring = bundle.getString("wsma.unauthorized");
                break;
            case -6:
                responsestring = bundle.getString("wsma.networkunreachable");
                break;
            case -13:
                responsestring = bundle.getString("wsma.confused");
                break;
            case -8:
                responsestring = bundle.getString("wsma.formattty");
                break;
            case -9:
                responsestring = bundle.getString("wsma.sessionactive");
                break;
            case -10:
                // For code −10 the router's own text comes first, then a line break and the
                // localized parameter-failure note.
                responsestring = responseFromRouter +" <br/>"+bundle.getString("wsma.paramsfailed");
                break;
            case -14:
                 responsestring = bundle.getString("ipsla.monitordeleted") +"<br/>"+bundle.getString("runTime.msg1");
                 break;
            case -15:
                responsestring = responseFromRouter;
                 break;
            case -5:
                responsestring = bundle.getString("wsma.httpstatusfail") +" "+ devBean.getRouterIP()+" "+ bundle.getString("mediatrace.nwconnection");
                 break;
            case -16:
                // Code −16 is set by the deassign branch with its own bundle text as the response,
                // so that text is shown directly.
                responsestring = responseFromRouter;
                break;
            case -11:
                responsestring = bundle.getString("mediatrace.nohopsResponded");
                break;
            case 0:
                responsestring = bundle.getString("ipsla.successfullyexcecuted");
                break;
            default:
                responsestring = bundle.getString("ipsla.unknownError");
                break;
        }
        // These attributes are what the `wsmaresult` page reads; the two maps are passed as the
        // same objects the bean returned, not copies.
        request.setAttribute("mainoperation", devBean.mainOperation);
        request.setAttribute("routerip", devBean.getRouterIP());
        request.setAttribute("configname", devBean.configname);
        request.setAttribute("action", action);
        request.setAttribute("reasonforfail", reasonforfail);
        request.setAttribute("responsestring", responsestring);
        request.setAttribute("commandHash", commandHash);
        request.setAttribute("configStatusHash", configStatusHash);
    }

    /**
     * Delete parameters for the given action are set in the device bean
     * @param devBean
     * @param action
     * @param sessionname
     * @param profiletype
     * @return
     * @throws SQLException
     */
    private DeviceBean setDeleteParams(DeviceBean devBean, int action, String sessionname, String profiletype) throws SQLException{
        // Fills the delete fields by config type; the flow types use the `Device_Config` table
        // with `CONFIG_ID`, and the mediatrace types use their own profile tables.
        switch(action){
            case 1:
                 devBean.del_paramtype = "flow monitor"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            case 9:
                 devBean.del_paramtype = "flow monitor type performance-monitor"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            case 2:
                 devBean.del_paramtype = "flow exporter"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            case 8:
                 devBean.del_paramtype = "flow exporter"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            // The destination address and port are fetched by `deleteid`, so the caller must set
            // `deleteid` first, as the delete branch does.
            case 21:
                String destAddrAndPort = WSMAUtil.getInstance().getdstAddrAndPort(devBean.deleteid);
                devBean.del_paramtype = "ip flow-export destination"; // No I18N
                devBean.del_profileType = "CONFIG_ID"; // No I18N
                devBean.del_paramname = destAddrAndPort;
                devBean.del_tblname = "Device_Config"; // No I18N
                break;
            case 3:
                 devBean.del_paramtype = "flow record"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            case 6:
                 devBean.del_paramtype = "flow record type performance-monitor"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            case 10:
                 devBean.del_paramtype = "policy-map type performance-monitor"; // No I18N
                 devBean.del_profileType = "CONFIG_ID"; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Device_Config"; // No I18N
                 break;
            case 103:
                 devBean.del_paramtype = "flow-specifier"; // No I18N
                 devBean.del_profileType = ""; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "FlowProfile"; // No I18N
                 break;
            case 104:
                 devBean.del_paramtype = "path-specifier"; // No I18N
                 devBean.del_profileType = ""; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "PathProfile"; // No I18N
                 break;
            case 105:
                 devBean.del_paramtype = "profile"; // No I18N
                 devBean.del_profileType = profiletype; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "Profile"; // No I18N
                 break;
            case 106:
                 devBean.del_paramtype = "session-params"; // No I18N
                 devBean.del_profileType = ""; // No I18N
                 devBean.del_paramname = sessionname;
                 devBean.del_tblname = "SessionParamProfile"; // No I18N
                 break;
            // A session is deleted by the id looked up from its name; the table field is not set
            // here and keeps its earlier value.
            case 102:
                 String sessionID = DataRetriver.getInstance().retriveSessionID(sessionname);
                 devBean.del_paramtype = ""; // No I18N
                 devBean.del_profileType = ""; // No I18N
                 devBean.del_paramname = sessionID;                 
                 break;
            // Any other action, including 4, 14, 15 and 108, leaves the delete fields as they
            // were.
            default:
                break;
        }
        return devBean;
    }

    /**
     * Get parameters from Form to de-assign
     * @param devBean device bean objcet populated with parameters details
     * @param sessionname selected session name
     * @return devBean device bean objcet populated with parameters details
     */
    private DeviceBean setDeAssignParams(DeviceBean devBean, String sessionname){
        // Only the table, key type and name are set; `del_paramtype` keeps whatever value the bean
        // already had.
        devBean.del_profileType = "CONFIG_ID"; // No I18N
        devBean.del_paramname = sessionname;
        devBean.del_tblname = "Assign_Info"; // No I18N
        return devBean;
    }
    
    /**
    * Populate thresold parameters values from web
    * @param devBean
    * @param request
    * @param metrictype
    */
    private void populateThresholdParams(DeviceBean devBean, HttpServletRequest request, String metrictype) {
        // Compares case-insensitively, so `INTF` and `intf` match alike; a null metric type
        // throws, and an unknown type reads no thresholds.
        if (metrictype.equalsIgnoreCase("intf")) {
            devBean.pkterrin = request.getParameter("pkterrin");
            devBean.pkterrout = request.getParameter("pkterrout");
            devBean.pktdisin = request.getParameter("pktdisin");
            devBean.pktdisout = request.getParameter("pktdisout");
        } else if (metrictype.equalsIgnoreCase("cpu")) {
            devBean.cpuutil = request.getParameter("cpuutil");
        } else if (metrictype.equalsIgnoreCase("memory")) {
            devBean.memutil = request.getParameter("memutil");
        } else if (metrictype.equalsIgnoreCase("tcp")) {
            devBean.pktdrop = request.getParameter("pktdrop");
            devBean.rtt = request.getParameter("rtt");
        } else if(metrictype.equalsIgnoreCase("rtp")) {
            devBean.jitter = request.getParameter("jitter");
            devBean.rtppktlost = request.getParameter("rtppktlost");
        } 
    }
}
