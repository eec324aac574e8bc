/*
 * Builds the text of commands sent to a router through WSMA and stores it on a DeviceBean,
 * together with a numeric command type. Each command line is wrapped in a <cmd> element, and
 * several such elements are joined into one string when a configuration needs more than one line.
 * Most builders are static and read their values straight from public fields of the bean. The
 * instance method formCommandFromXML instead turns the bean's flags and action code into an action
 * name and a value map, and hands them to DataRetriveAction, which fills in the command from an
 * XML file. Bean fields placed inside a <cmd> tag by the string builders pass through xmlText,
 * while fixed constants are appended as they are.
 */
package com.adventnet.netflow.wsma;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class has defined the special command which is executing a wsma command in a device.
 * The wsma command has the same cli line commands but it has special format.
 * Most of the command follows the cli format. The number of tags packed into the configuration.
 *
 */
public class RouterCommandCenter {

    /**
     * Every command line is framed by these two tags, and a multi-line configuration is several
     * framed lines joined together, e.g. "<cmd>a</cmd><cmd>b</cmd>".
     */
    private static String openConfig  = "<cmd>";
    private static String closeConfig = "</cmd>";
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.netflow.netflow.wsma"); 
    /**
     * Created on the first call to getInstance and reused after that; nothing else assigns it.
     */
    private static RouterCommandCenter commandCenter = null;
    
    public static RouterCommandCenter getInstance(){
        if(commandCenter == null){
            commandCenter = new RouterCommandCenter();
        }
        return commandCenter;
    }

    /**
     * Get the custom command string through WSMA to the devbean and target selected device
     * @param devbean
     * @param directcommand
     */
    protected static void setAnyValidCommandDirectly(DeviceBean devbean , String directcommand) {
        // The text is stored exactly as given, with no <cmd> framing or escaping, so the caller
        // must pass a command already in the form the device expects.
        devbean.setCommandString(directcommand);
        devbean.setCommandType((byte)2);
    }
    
    protected static void setInterfaceIfIndexListCmd(DeviceBean devbean) {
        String getInterfaceCommand = "";
        getInterfaceCommand += openConfig + "show snmp mib ifmib ifindex detail "+closeConfig;
        devbean.setCommandString(getInterfaceCommand);
        // In this class, type 1 goes with read commands such as show and poll, and type 2 with
        // configuration commands; this one reads the ifIndex table, so it uses type 1.
        devbean.setCommandType((byte)1);
    }
    
     /**
     * XML file name is hard coded.
     */
    protected void formCommandFromXML(DeviceBean devbean) throws SQLException {
        String xmlName = "routerCommands.xml";
        StringBuilder commandStr = new StringBuilder();
        HashMap commandvalMap = new HashMap();
        // Must run first, because it fills commandvalMap and picks the action name that the XML
        // lookup below uses. It returns null when no branch matches, for example action 5 with
        // neither flag set, and that null is passed on unchanged.
        String actionStr = getRequriedElements(commandvalMap, devbean);
        // Removal and population share one builder and removal runs first, so any text it writes
        // comes before the new commands.
        DataRetriveAction.getInstance().removeAllOldSettingsFromRouter(devbean, commandStr);
        DataRetriveAction.getInstance().populateRouterCommands(devbean, xmlName, actionStr, commandStr, commandvalMap);
        devbean.setCommandString(commandStr.toString());
        devbean.setCommandType((byte)2);
        NFLOGGER.log(Level.FINER, "commandStr @ formation {0} ", commandStr);
    }

    /**
     * Maps the bean's flags and action code to an action name used as a key into the XML command
     * file, and fills commandvalMap with String arrays keyed by placeholder name. Branch order
     * matters: deassign_action wins over del_action, which wins over the plain action codes, so
     * code 1 means detaching interfaces, deleting a flow monitor or creating one, depending on the
     * flags.
     */
    private String getRequriedElements(HashMap commandvalMap, DeviceBean devbean) throws SQLException {
        // The interface list is built up front even when the chosen branch does not use it; an
        // empty interfaceArray gives an empty array.
        String[] interfaceList = new String[devbean.interfaceArray.size()];
        interfaceList = (String[]) devbean.interfaceArray.toArray(interfaceList);
        String actionStr = null;
        // With deassign set, only codes 1 and 10 are handled; any other code leaves actionStr
        // null.
        if (devbean.deassign_action) {
            if (devbean.action == 1) {
                actionStr = "deassignintfromflowmonitor";
                commandvalMap.put("interfacelist", interfaceList);
            }
            else if(devbean.action == 10){
                actionStr = "deassignintfrommediapolicy";
                commandvalMap.put("interfacelist", interfaceList);
            }
        } else if (devbean.del_action) {
            actionStr = getActionString(devbean.action, commandvalMap, interfaceList, devbean.del_paramname);
        } else if (devbean.action == 4) {
            actionStr = "initiator";
        } else if (devbean.action == 14) {
            actionStr = "sampler";
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("samplerrate", new String[]{devbean.samplingrate});
        } else if (devbean.action == 15) {
            actionStr = "samplermap";
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("samplerrate", new String[]{devbean.samplingrate});
        } else if (devbean.action == 21) {
            actionStr = "traditionalnfa";
            commandvalMap.put("interfacelist", interfaceList);
            commandvalMap.put("netflowserverport", new String[]{devbean.netflowserver1 + " " + devbean.netflowport1});
            commandvalMap.put("sourceinterface", new String[]{devbean.sourceinterface});
        } else if (devbean.action == 2 ||devbean.action == 8 ) {
            actionStr = "flowexporter";
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("description", new String[]{devbean.description});
            commandvalMap.put("destination", new String[]{devbean.destination});
            commandvalMap.put("exportprotocol", new String[]{devbean.exportprotocol});
            commandvalMap.put("transportudp", new String[]{devbean.transportudp});
        } else if (devbean.action == 3) {
            actionStr = "flowrecord";
            // Record fields come from a template looked up by flowrecordtype, turned into a String
            // array so that every map value has the same type.
            ArrayList recordtemplate = DataRetriveAction.configureCommandFromTemplate(devbean.flowrecordtype);
            String[] recordtemplateStrArr = new String[recordtemplate.size()];
            recordtemplateStrArr = (String[]) recordtemplate.toArray(recordtemplateStrArr);
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("templates", recordtemplateStrArr);
        }
        else if (devbean.action == 6) {
            actionStr = "mediaflowrecord";
            ArrayList recordtemplate = DataRetriveAction.configureCommandFromTemplate(devbean.flowrecordtype);
            String[] recordtemplateStrArr = new String[recordtemplate.size()];
            recordtemplateStrArr = (String[]) recordtemplate.toArray(recordtemplateStrArr);
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("templates", recordtemplateStrArr);
        }else if (devbean.action == 1) {
            actionStr = "flowmonitor";
            // The exporter name is stored under both expconfig and exportername.
            commandvalMap.put("expconfig", new String[]{devbean.exportername});
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("description", new String[]{devbean.description});
            commandvalMap.put("exportername", new String[]{devbean.exportername});
            commandvalMap.put("recordername", new String[]{devbean.recordername});
            commandvalMap.put("interfacelist", interfaceList);
        }
        else if (devbean.action == 9) {
            actionStr = "mediaflowmonitor";
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("description", new String[]{devbean.description});
            commandvalMap.put("exportername", new String[]{devbean.exportername});
            commandvalMap.put("recordername", new String[]{devbean.recordername});
        }
        else if (devbean.action == 10) {
            actionStr = "mediapolicy";
            // The class list goes into the map twice, under classlist and class, as the same
            // array.
            String[] classList = new String[devbean.classesArray.size()];
            classList = (String[]) devbean.classesArray.toArray(classList);
            commandvalMap.put("classlist", classList);
            commandvalMap.put("configname", new String[]{devbean.configname});
            commandvalMap.put("class", classList);
            commandvalMap.put("flowmonitor", new String[]{devbean.flowmonitor});
            commandvalMap.put("interfacelist", interfaceList);
        }
        // Null when no branch matched.
        return actionStr;
    }

    /**
     * Used only for deletions. Each case needs just the configuration name, except 21, where the
     * passed name is stored as the netflow server and port and the interface list is added.
     * Unlisted codes return an empty string rather than null and leave the map untouched.
     */
    private String getActionString(int action, HashMap commandvalMap, String[] deleteinterfaceList, String configname) {
        String actionStr = "";
        switch (action) {
            case 1:
                actionStr = "deleteflowmonitor";
                commandvalMap.put("configname", new String[]{configname});
                break;
            case 2:
            case 8:
                actionStr = "deleteflowexporter";
                commandvalMap.put("configname", new String[]{configname});
                break;
            case 9:
                actionStr = "deletemediaflowmonitor";
                commandvalMap.put("configname", new String[]{configname});
                break;
            case 10:
                actionStr = "deletemediapolicy";
                commandvalMap.put("configname", new String[]{configname});
                break;
            case 3:
                actionStr = "deleteflowrecord";
                commandvalMap.put("configname", new String[]{configname});
                break;
            case 6:
                actionStr = "deletemediaflowrecord";
                commandvalMap.put("configname", new String[]{configname});
                break;
            case 21:
                actionStr = "deletetraditionalnfa";
                commandvalMap.put("interfacelist", deleteinterfaceList);
                commandvalMap.put("netflowserverport", new String[]{configname});
                break;    
        }
        return actionStr;
    }
    
    protected static void setIntiatorWithDefaultParams(DeviceBean devbean) {
        String checkConnection = "";
        // Only the router IP comes from the bean and is escaped; the remaining lines use
        // constants. The output order is initiator, session parameters, three system profiles,
        // then two perf-monitor profiles.
        checkConnection += openConfig+"mediatrace initiator source-ip " + xmlText(devbean.getRouterIP())+closeConfig;
        checkConnection += defaultConfigSessionParams(WSMAConstants.defaultSessionParamName);
        checkConnection +=createDefaultProfile("system",WSMAConstants.defaultINTFProfileName,WSMAConstants.defaultINTFMetric); 
        checkConnection +=createDefaultProfile("system",WSMAConstants.defaultMemoryProfileName,WSMAConstants.defaultMemoryMetric);
        checkConnection +=createDefaultProfile("system",WSMAConstants.defaultCPUProfileName,WSMAConstants.defaultCPUMetric);
        checkConnection +=createDefaultProfile("perf-monitor",WSMAConstants.defaultRTPProfileName,WSMAConstants.defaultRTPMetric);
        checkConnection +=createDefaultProfile("perf-monitor",WSMAConstants.defaultTCPProfileName,WSMAConstants.defaultTCPMetric);
        devbean.setCommandString(checkConnection);
        devbean.setCommandType((byte)2);
    }
    
    /**
     * Produces the same initiator line as setIntiatorWithDefaultParams, without the default
     * session parameters and profiles.
     */
    protected static void createInitiatorOnly(DeviceBean devbean) {
        String checkConnection = "";
        checkConnection += openConfig+"mediatrace initiator source-ip " + xmlText(devbean.getRouterIP())+closeConfig;
        devbean.setCommandString(checkConnection);
        devbean.setCommandType((byte)2);
    }
    
    /**
     * Returns the text rather than storing it, so callers can join several profiles. perf-monitor,
     * in any letter case, adds admin-params and sampling-interval lines, while system profiles get
     * only the name and metric lines. Arguments are appended without escaping.
     */
    protected static String createDefaultProfile(String profileType,String profileName,String metricList){
        String profileData = "";
        profileData += openConfig+"mediatrace profile "+profileType+" "+profileName+closeConfig ;
        profileData +=  openConfig+"metric-list "+metricList+closeConfig;
        if(profileType.equalsIgnoreCase("perf-monitor"))
        {
            profileData +=  openConfig+"admin-params"+closeConfig;
            profileData +=  openConfig+"sampling-interval "+WSMAConstants.samplingInterval+closeConfig;
        }
        return profileData;
    }
    
    /**
     * Returns three framed lines: the session-params header, the response timeout, and the
     * frequency with inactivity timeout; every value except the name comes from WSMAConstants.
     */
    protected static String defaultConfigSessionParams(String sessionParmsName){
        String paramData = "";
        paramData +=  openConfig+"mediatrace session-params "+sessionParmsName+closeConfig ;
        paramData +=  openConfig+"response-timeout "+WSMAConstants.responseTimeOut+closeConfig ;
        paramData += openConfig+"frequency "+ WSMAConstants.frequency  +" " +"inactivity-timeout "+ WSMAConstants.inactivityTimeout+closeConfig ;
        return paramData;
    }
    
    protected static void createAndSetMediatraceFlowCmd(DeviceBean devbean) {
        String flowData = "";
        // The flow-specifier header is followed by source, destination and protocol lines, and
        // each IP shares one line with its port.
        flowData += openConfig+"mediatrace flow-specifier "+xmlText(devbean.flowspecifiername)+closeConfig;
        flowData += openConfig +"source-ip "+ xmlText(devbean.sourceip)+" "+"source-port "+xmlText(devbean.sourceport)+closeConfig  ;
        flowData += openConfig +"dest-ip "+xmlText(devbean.destinationip)+" "+"dest-port "+xmlText(devbean.destinationport)+closeConfig  ;
        flowData +=openConfig+"ip-protocol "+xmlText(devbean.ipprotocol)+closeConfig ;
        devbean.setCommandString(flowData);
        devbean.setCommandType((byte)2);
    }
    
    protected static void createAndSetAutoMediatraceSessionCmd(DeviceBean devbean) {
        String flowData = "";
        flowData += openConfig+"mediatrace flow-specifier "+xmlText(devbean.flowspecifiername)+closeConfig;
        flowData += openConfig +"source-ip "+ xmlText(devbean.sourceip)+" "+"source-port "+xmlText(devbean.sourceport)+closeConfig  ;
        flowData += openConfig +"dest-ip "+xmlText(devbean.destinationip)+" "+"dest-port "+xmlText(devbean.destinationport)+closeConfig  ;
        flowData +=openConfig+"ip-protocol "+xmlText(devbean.ipprotocol)+closeConfig ;
        // The path name is derived from the flow name, e.g. "voice1" gives "voice1_Path", and is
        // escaped only when inserted.
        String pathName = devbean.flowspecifiername+"_Path";
        // The path-specifier lines repeat the same endpoints and protocol as the flow specifier,
        // so one string defines both.
        flowData +=openConfig +"mediatrace path-specifier "+xmlText(pathName)+" "+"disc-proto rsvp"+" "+ "destination ip "+xmlText(devbean.destinationip)+" "+"port "+xmlText(devbean.destinationport)+closeConfig  ;
        flowData +=openConfig +"source ip "+xmlText(devbean.sourceip)+" "+"port "+xmlText(devbean.sourceport)+closeConfig  ;
        flowData +=openConfig+"ip-protocol "+xmlText(devbean.ipprotocol)+closeConfig ;
        devbean.setCommandString(flowData);
        devbean.setCommandType((byte)2);
    }
    
    protected static void createAndSetMediatracePathCmd(DeviceBean devbean) {
        String pathData = "";
        // Uses devbean.pathname as given, unlike the automatic variant, which derives the path
        // name; the discovery protocol is fixed to rsvp.
        pathData += openConfig +"mediatrace path-specifier "+xmlText(devbean.pathname)+" "+"disc-proto rsvp"+" "+ "destination ip "+xmlText(devbean.destinationip)+" "+"port "+xmlText(devbean.destinationport)+closeConfig  ;
        pathData += openConfig +"source ip "+xmlText(devbean.sourceip)+" "+"port "+xmlText(devbean.sourceport)+closeConfig  ;
        pathData +=openConfig+"ip-protocol "+xmlText(devbean.ipprotocol)+closeConfig ;
        devbean.setCommandString(pathData);
        devbean.setCommandType((byte)2);
    }
    
    protected static void createAndSetMediatraceProfileCmd(DeviceBean devbean) {
        String profileData = "";
        profileData += openConfig+"mediatrace profile "+xmlText(devbean.profiletype)+" "+xmlText(devbean.profilename)+closeConfig ;
        profileData +=  openConfig+"metric-list "+xmlText(devbean.metrictype)+closeConfig;
        // Compared case-insensitively, so "Perf-Monitor" also gets admin-params and the bean's
        // sampling interval; profiletype must not be null, since equalsIgnoreCase is called on it.
        if(devbean.profiletype.equalsIgnoreCase("perf-monitor"))
        {
            profileData +=  openConfig+"admin-params"+closeConfig;
            profileData +=  openConfig+"sampling-interval "+xmlText(devbean.samplinginterval)+closeConfig;
        }
        devbean.setCommandString(profileData);
        devbean.setCommandType((byte)2);
    }
    
    protected static void createAndSetMediatraceParamCmd(DeviceBean devbean) {
        String paramData = "";
        paramData +=  openConfig+"mediatrace session-params "+xmlText(devbean.paramname)+closeConfig ;
        paramData +=  openConfig+"response-timeout "+xmlText(devbean.responsetimeout)+closeConfig ;
        // An on-demand frequency takes no inactivity timeout, so only other frequencies get one.
        // The on-demand line keeps a trailing space before the closing tag. frequency must not be
        // null.
        if(devbean.frequency.equalsIgnoreCase("on-demand"))
        {
         paramData +=  openConfig+"frequency "+xmlText(devbean.frequency)+" "+closeConfig;
        }
        else
        {
        paramData +=  openConfig+"frequency "+ xmlText(devbean.frequency)+" "+"inactivity-timeout "+xmlText(devbean.inactivetimeout)+closeConfig ;
        }
        devbean.setCommandString(paramData);
        devbean.setCommandType((byte)2);
    }
    
    protected static void createAndSetMediatraceSessionCmd(DeviceBean devbean){
        String sessionData = "";
        // The same sessionid is used again by scheduleSession, whose schedule line is appended
        // last.
        sessionData += openConfig+"mediatrace "+xmlText(devbean.sessionid)+closeConfig;
        sessionData += openConfig+"path-specifier "+xmlText(devbean.pathname)+closeConfig;
        // A system profile names no flow, while other profile types add the flow specifier; e.g.
        // type "perf-monitor", profile "p1" and flow "f1" give "profile perf-monitor p1
        // flow-specifier f1".
        sessionData += openConfig+"profile "+xmlText(devbean.profiletype)+" "+xmlText(devbean.profilename)+" "+(devbean.profiletype.equalsIgnoreCase("system") ? "" : ("flow-specifier "+xmlText(devbean.flowspecifiername))) +closeConfig;
        sessionData += openConfig+"session-params "+xmlText(devbean.paramname)+closeConfig;
        sessionData += scheduleSession(devbean);
        devbean.setCommandString(sessionData);
        devbean.setCommandType((byte)2);
    }
    
    private static String scheduleSession(DeviceBean devbean) {
        String sessionData = "";
        // life and start-time are inserted as given apart from escaping, so their format must
        // already suit the device.
        sessionData += openConfig+"mediatrace schedule "+xmlText(devbean.sessionid)+" "+"life "+xmlText(devbean.life)+" "+"start-time "+xmlText(devbean.starttime)+closeConfig;
        return sessionData;
    }

    /**
     * Every value placed inside a <cmd> element goes through here so that '&', '<' and '>' cannot
     * end or break the tag; for example "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they
     * are, which is enough for element text. A null value turns into the text "null", not an
     * exception.
     */
    private static String xmlText(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Get the monitored flow information from device.
     * @param devbean
     */
    protected static void createAndSetMediatraceActiveFlowCmd(DeviceBean devbean){
        String flowInfo = "";
        // The pipe filter runs on the device and keeps only lines containing Match; the command is
        // a read, so it uses type 1.
        flowInfo += openConfig+"sh perf monitor history ip any any | inc Match"+closeConfig ;
        devbean.setCommandString(flowInfo);
        devbean.setCommandType((byte)1);
    }
    
    protected static void deleteSession(DeviceBean devbean){
        String sessionDel = "";
        // Joins the three del_ fields after "no mediatrace"; e.g. the values "profile", "system"
        // and "p1" give "no mediatrace profile system p1".
        sessionDel += openConfig+"no mediatrace "+xmlText(devbean.del_paramtype)+" "+xmlText(devbean.del_profileType)+" "+xmlText(devbean.del_paramname)+closeConfig;
        devbean.setCommandString(sessionDel);
        devbean.setCommandType((byte)2);
    }
    
    /**
     * Build the on-demand mediatrace poll command for the given source and destination.
     * @param devbean
     */
    public static void getOnDemandPoll(DeviceBean devbean){
        String ondemandPollStr = "";
        // The short form is chosen when any port or the protocol holds the literal text "null", or
        // when any of the five fields is "Optional". Each field must be non-null, since methods
        // are called on all of them.
        if(devbean.sourceport.equals("null") || devbean.destinationport.equals("null") || devbean.ipprotocol.equals("null")|| (devbean.sourceip.equalsIgnoreCase("Optional"))
        		|| (devbean.sourceport.equalsIgnoreCase("Optional"))|| (devbean.destinationip.equalsIgnoreCase("Optional"))
        		|| (devbean.destinationport.equalsIgnoreCase("Optional"))|| (devbean.ipprotocol.equalsIgnoreCase("Optional"))){
            // Within the short form both IPs must be real values; if either is "Optional", no line
            // is added and the stored command is an empty string.
            if((!devbean.sourceip.equalsIgnoreCase("Optional")) && (!devbean.destinationip.equalsIgnoreCase("Optional")))
               ondemandPollStr +=  openConfig+" mediatrace poll timeout 60 path-specifier source "+xmlText(devbean.sourceip)+ " destination "+xmlText(devbean.destinationip)+" "+xmlText(devbean.obtaintype)+" "+closeConfig;
        }else{
           ondemandPollStr +=  openConfig+" mediatrace poll timeout 60 path-specifier source "+xmlText(devbean.sourceip)+ " port "+xmlText(devbean.sourceport)+" destination "+xmlText(devbean.destinationip)+" port "+xmlText(devbean.destinationport)+" ip-protocol "+ xmlText(devbean.ipprotocol)+" "+xmlText(devbean.obtaintype)+" "+closeConfig ;
        }
        devbean.setCommandString(ondemandPollStr);
        devbean.setCommandType((byte)1);
    }
    
    /**
     * Get the statistics of the selected session.
     * @param devbean
     */
    public static void getSessionInfo(DeviceBean devbean){
        String sessionInfo = "";
         // The session is identified by sessID, not sessionid, and "| format" is appended inside
         // the same tag.
         sessionInfo +=  openConfig+"show mediatrace session stats "+xmlText(devbean.sessID)+" | format"+closeConfig ;
        devbean.setCommandString(sessionInfo);
        devbean.setCommandType((byte)1);
    }
}
