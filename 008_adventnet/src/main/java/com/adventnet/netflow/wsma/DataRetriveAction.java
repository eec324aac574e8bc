/*
 * Fills request attributes for one shared report view and builds router command text from XML
 * files under server.home/conf/netflow/routerconfig. execute reads retriveAction and picks one of
 * three paths: name suggestions filtered from an XML file, the sync status held in DeviceBean
 * static fields (after a sync when asked), or a configuration description put together from
 * WSMAUtil lookups. Command building starts at populateRouterCommands, which hands the matching
 * XML elements to constructingCommands. Each element then either yields its command as written or
 * is expanded through getSubCommands, constructDynamicCommands and condtructDynamicSubCmds. Every
 * piece is wrapped in the cmd tags and appended to one caller-supplied StringBuilder, and
 * removeAllOldSettingsFromRouter appends to that same builder and sets flags on the DeviceBean.
 * Message text comes from a bundle built once per instance from NetFlowUtil.Localevalue.
 */
package com.adventnet.netflow.wsma;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataRetriveAction extends Action {
    /**
     * Every command line appended to a command StringBuilder is wrapped between these two tags, so
     * "interface X" becomes "<cmd>interface X</cmd>".
     */
    private static String openConfig = "<cmd>";
    private static String closeConfig = "</cmd>";
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.netflow");
    /**
     * The locale string is read once, when the instance is built, so a later change to
     * NetFlowUtil.Localevalue does not reach an existing instance or its bundle.
     */
    private String localeValue1 = NetFlowUtil.Localevalue;
    Locale l = new Locale(localeValue1);
    /**
     * Every user-facing message in this class is read from this bundle by key; if the bundle
     * cannot be found, getBundle throws and the instance is not created.
     */
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", l);
    String parentname=null;
    String parentsummary=null;
    int parenttype=-1;
    HashMap childNamesHash=null;
    HashMap childSummaryHash=null;
    HashMap childTypeHash=null;
    
    
    
    public DataRetriveAction(){
     childNamesHash=new HashMap();
     childSummaryHash=new HashMap();
     childTypeHash=new HashMap();
    }
    
    private static DataRetriveAction dataretrive = null;
    /**
     * Builds the shared instance on the first call and hands back that same object on later calls.
     */
    public static DataRetriveAction getInstance() {
    if(dataretrive == null)
    {
      dataretrive = new DataRetriveAction();
    }
    return dataretrive;
    }

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
            throws Exception {
        // Integer.parseInt throws NumberFormatException when the parameter is absent or not
        // numeric, and execute passes that on to its caller.
        int retriveAction = Integer.parseInt(request.getParameter("retriveAction"));//No I18N
        if(retriveAction == WSMAConstants.retriveSuggestions){
        String elementId=request.getParameter("populateWhat"); //No I18N
        String elementValue=request.getParameter("elementValue"); //No I18N
        // populateFromXml sets the namesuggestions attribute in every case, so the view gets a map
        // even if the XML could not be read.
        populateFromXml(elementId,elementValue,request);
        request.setAttribute("retriveAction", retriveAction);//No I18N
        request.setAttribute("elementid", elementId);//No I18N
        request.setAttribute("elementvalue", elementValue);//No I18N
        
        return mapping.findForward("showdeltareport");//No I18N
    }else if(retriveAction == WSMAConstants.retriveSyncRoute){
        String routerip = request.getParameter("routerip");//No I18N
        // Boolean.parseBoolean gives false for a missing value or anything other than "true" in
        // any case, so a request without getprocess takes the sync path.
        boolean getprocess = Boolean.parseBoolean(request.getParameter("getprocess"));//No I18N
        request.setAttribute("retriveAction", retriveAction);//No I18N
        request.setAttribute("getprocess", getprocess);//No I18N
        // With getprocess true, only the current status is read; otherwise the sync runs first and
        // the status attributes are read after it returns.
        if(getprocess){
         
            loadTheProcessResponse(request);   
            
            return mapping.findForward("showdeltareport");//No I18N
            
          
        }else{
            WSMATalker.getInstance().syncNFAWithRouterConfig(routerip);
            loadTheProcessResponse(request);  
            return mapping.findForward("showdeltareport");//No I18N
        
        }
        
    }else if(retriveAction == WSMAConstants.retriveDescription){
        // Starts empty, so for action values that do not load interfaces, setifindexlist reports
        // zero counts, empty strings and direction -1.
        ArrayList assignedInterfaceList =new ArrayList();
        int action = Integer.parseInt(request.getParameter("action"));//No I18N
        long configid = Long.parseLong(request.getParameter("configid"));//No I18N
        String routerip = request.getParameter("routerip");//No I18N
        String nameofconfig = request.getParameter("nameofconfig");//No I18N
       
        ArrayList list = WSMAUtil.getInstance().getCompleteConfigInfoList(routerip,configid, action);
        
      
        // Assigned interfaces are fetched only for these four action values; every other action
        // leaves the list empty.
        if(action == 21 || action == 1 || action == 9 || action == 10){
            assignedInterfaceList = WSMAUtil.getInstance().getAssignedInterfaces(configid);
        }
        setConfigSummaryExtns(routerip,request, action, list, assignedInterfaceList);
        
        // -1 is the not-found result used throughout this class for getConfigIDOfType;
        // samplerenabled may also be set later by setMonitorInfoInRequest for a type 14 row.
        if(WSMAUtil.getInstance().getConfigIDOfType(15, configid) != -1){
            request.setAttribute("samplerenabled","true");
        }
          request.setAttribute("configid", configid);//No I18N
        request.setAttribute("retriveAction", retriveAction);//No I18N
        request.setAttribute("action", action);//No I18N
        request.setAttribute("routerip", routerip);//No I18N
        request.setAttribute("nameofconfig",nameofconfig);//No I18N
        return mapping.findForward("showdeltareport");//No I18N
        
    }
       
      
       
        // Any retriveAction value outside the three handled ones returns a null forward.
        return null;
    }

    /**
     * Takes the description from the CONFIG_SUMMARY of the first row of list, or from the
     * wsma.nodesc message when it is missing or empty, then adds interface data and the fields for
     * the action value.
     */
    private void setConfigSummaryExtns(String routerip, HttpServletRequest request, int action, ArrayList list, ArrayList assignedInterfaceList) throws SQLException {
        Properties descPrp=null;
        String desc=null;
        if(!list.isEmpty()){
           descPrp = (Properties) list.get(0);
        desc = (String)descPrp.get("CONFIG_SUMMARY");//No I18N
        if(desc==null || desc.equals("")){
            desc = bundle.getString("wsma.nodesc");
        }
        request.setAttribute("desc", desc);//No I18N
        }else{
        // With no rows, exp and rec get the "not attached" text and the brief summaries are empty;
        // the monitor and media-policy branches below still run but their loops do nothing.
        request.setAttribute("desc",bundle.getString("wsma.nodesc"));//No I18N
        request.setAttribute("exp",bundle.getString("wsma.notattached"));//No I18N
        request.setAttribute("rec",bundle.getString("wsma.notattached"));//No I18N
        request.setAttribute("exp_briefsummary","");//No I18N
        request.setAttribute("rec_briefsummary","");//No I18N
        
        }
        
        setifindexlist(request, assignedInterfaceList);
        
        
        // The exporter and record branches need a first row, but the action 1, 9 and 10 branches
        // run even when descPrp is null, because they read rows from list themselves.
        if(descPrp != null && (action == 21 || action == 2 || action == 8)){
            setExporterInfoInRequest(request,descPrp);
        }else if(descPrp != null && (action == 3 || action == 6)){
            setRecordInfoInRequest(request,descPrp);
        }else if(action == 1 || action == 9){
            setMonitorInfoInRequest(request,descPrp,list,routerip);
        }else if(action == 10){
           setMediaPolicyInRequest(request,descPrp,list);
        }
    }

    /**
     * Splits assigned interfaces by DIRECTION into comma-joined IN (1) and OUT (0) name and index
     * strings. Example with rows A(dir 1, index 3), B(dir 0, index 5), C(dir 1, index 7): nameIN
     * "A,C", indexIN "3,7", nameOUT "B", indexOUT "5", counts 2 and 1, direction 2.
     */
    private void setifindexlist(HttpServletRequest request, ArrayList assignedInterfaceList) {
         StringBuilder interfacenameStrIN = new StringBuilder();
         StringBuilder interfaceindexStrIN = new StringBuilder();
        StringBuilder interfacenameStrOUT =new StringBuilder();
        StringBuilder interfaceindexStrOUT =new StringBuilder();
        byte direction=-1;
        String directionstr="";
        int inintcount=0;
        int outintcount=0;
        ArrayList checkdir = new ArrayList();
           for(int i=0;i<assignedInterfaceList.size();i++){
              Properties interfaceProp = (Properties)assignedInterfaceList.get(i);
            
          
            // DIRECTION must be an Integer: another type throws ClassCastException and a null
            // value fails on intValue; rows with a value other than 0 or 1 are left out of both
            // strings and counts.
            if(Integer.class.cast(interfaceProp.get("DIRECTION")).intValue() == 1){
                inintcount+=1;
               String name =(String)interfaceProp.get("INTERFACE_NAME");//No I18N
               Integer ifid =(Integer)interfaceProp.get("INTERFACE_INDEX");//No I18N
              
               interfacenameStrIN.append(name);//No I18N
               interfaceindexStrIN.append(ifid);//No I18N
              
               // Records each direction seen so the summary below can tell IN only, OUT only, or
               // both.
               checkdir.add(Byte.valueOf((byte) 1));
               // The separator is skipped for the last entry of each direction. The IN and OUT
               // strings are built side by side from the same loop.
               if(!hasLaterDirection(assignedInterfaceList, i, 1)){
                   continue;
               }
               
               interfacenameStrIN.append(",");//No I18N
               interfaceindexStrIN.append(",");//No I18N
              
                
            }else if(Integer.class.cast(interfaceProp.get("DIRECTION")).intValue() == 0){
                outintcount+=1;
                String name =(String)interfaceProp.get("INTERFACE_NAME");//No I18N
               Integer ifid =(Integer)interfaceProp.get("INTERFACE_INDEX");//No I18N
               interfacenameStrOUT.append(name);//No I18N
               interfaceindexStrOUT.append(ifid);//No I18N
              checkdir.add(Byte.valueOf((byte) 0));   
              if(!hasLaterDirection(assignedInterfaceList, i, 0)){
                   continue;
               }
              interfacenameStrOUT.append(",");//No I18N
              interfaceindexStrOUT.append(",");//No I18N  
            }
        }
       // The byte literal autoboxes to Byte, which equals the stored Byte entries; an Integer
       // argument would never match.
       if(checkdir.contains((byte) 1) && checkdir.contains((byte) 0)){
          direction = 2;
          directionstr =bundle.getString("wsma.inout");
       }else if(checkdir.contains((byte) 1)){
           direction = 1;
           directionstr =bundle.getString("IN");
       }else if(checkdir.contains((byte) 0)){
         direction = 0 ;
         directionstr =bundle.getString("OUT");
          }
           // The total is the full list size, so it can exceed inintcount plus outintcount when a
           // row has a DIRECTION other than 0 or 1.
           request.setAttribute("totalintsAssigned", assignedInterfaceList.size());//No I18N
         request.setAttribute("direction",direction);//No I18N
           request.setAttribute("directionstr",directionstr);//No I18N
           request.setAttribute("inintcount",inintcount);//No I18N  
            request.setAttribute("outintcount",outintcount);//No I18N
                request.setAttribute("interfacenameStrIN",interfacenameStrIN.toString());//No I18N
   request.setAttribute("interfaceindexStrIN",interfaceindexStrIN.toString());//No I18N
 request.setAttribute("interfacenameStrOUT",interfacenameStrOUT.toString());//No I18N
     request.setAttribute("interfaceindexStrOUT",interfaceindexStrOUT.toString());//No I18N 
  
    
    }

    /**
     * Returns true when any row after index from has DIRECTION equal to dir; rows before from are
     * never checked.
     */
    private boolean hasLaterDirection(ArrayList list, int from, int dir) {
        for(int k=from+1;k<list.size();k++){
            Properties prop = (Properties)list.get(k);
            if(Integer.class.cast(prop.get("DIRECTION")).intValue() == dir){//No I18N
                return true;
            }
        }
        return false;
    }

    private void setExporterInfoInRequest(HttpServletRequest request, Properties descPrp) {
        String dstip = (String)descPrp.get("DESTINATION_IP");//No I18N
        // PORT must be present and an Integer, since it is cast and unboxed directly.
        int port = ((Integer) descPrp.get("PORT")).intValue();//No I18N
        request.setAttribute("dstip", dstip);//No I18N
        request.setAttribute("port", port);//No I18N
        
    }

    private void setRecordInfoInRequest(HttpServletRequest request, Properties descPrp) {
        String info = (String)descPrp.get("INFO");//No I18N
        request.setAttribute("info", info);//No I18N
         
    }

    /**
     * Walks every attached row, overwriting the descPrp argument; attributes such as info, exp and
     * rec are set once per matching row, so when several rows match, the last one's values stay on
     * the request.
     */
    private void setMonitorInfoInRequest(HttpServletRequest request, Properties descPrp,ArrayList list,String routerip) throws SQLException {
       for(int i=0;i<list.size();i++){
       descPrp = (Properties) list.get(i);
       long attachConfigID = ((Long) descPrp.get("CONFIG_ID")).longValue();//No I18N
       int configtype = ((Integer) descPrp.get("CONFIG_TYPE")).intValue();//No I18N
       String attacher =(String)descPrp.get("CONFIG_NAME");//No I18N
       String info =(String)descPrp.get("INFO");//No I18N
       request.setAttribute("info",info);//No I18N
       if(configtype == 2 || configtype == 8)
           {
                   request.setAttribute("exp", attacher);//No I18N
                 // The brief summary map is looked up by the exporter's CONFIG_NAME, so a missing
                 // key leaves exp_briefsummary null.
                 LinkedHashMap briefMap = WSMAUtil.getInstance().getBriefSummary(2,8, routerip, attachConfigID);
                 request.setAttribute("exp_briefsummary",briefMap.get(attacher));//No I18N
           }
       else if(configtype == 3 || configtype == 6)
       {
                request.setAttribute("rec", attacher);//No I18N
                String flowrecordtype = WSMAUtil.getInstance().getInfoForConfigID(attachConfigID);
                // Unlike the exporter case, this passes the row's own configtype with -1 as the
                // second type.
                LinkedHashMap briefMap = WSMAUtil.getInstance().getBriefSummary(configtype,-1, routerip, attachConfigID);
                 request.setAttribute("rec_briefsummary",briefMap.get(attacher));//No I18N
                 request.setAttribute("flowrecordtype",flowrecordtype);//No I18N
       } else if(configtype == 14){
         request.setAttribute("samplerenabled","true");//No I18N
           
           }
       
       }
    }

    /**
     * Every row overwrites classinfo and monname, so the last row of list is what the view
     * receives.
     */
    private void setMediaPolicyInRequest(HttpServletRequest request, Properties descPrp,ArrayList list) {
        for(int i=0;i<list.size();i++){
       descPrp = (Properties) list.get(i);
      
       String classinfo =(String)descPrp.get("INFO");//No I18N
       String monname =(String)descPrp.get("CONFIG_NAME");//No I18N
        request.setAttribute("classinfo",classinfo);//No I18N
        request.setAttribute("monname",monname);//No I18N 
    }
      
    }
    /**
     * Turns each of the eight DeviceBean status bytes into a message and image pair through
     * getProcessString, then copies the eight DeviceBean counters as they are.
     */
    private void loadTheProcessResponse(HttpServletRequest request) {
       String[] messagewithImg1 = getProcessString(DeviceBean.traditionalnfaprocess);
         request.setAttribute("traditionalnfastr", messagewithImg1[0]);//No I18N
         request.setAttribute("traditionalnfaimg",messagewithImg1[1]);//No I18N
         String[] messagewithImg2 = getProcessString(DeviceBean.intassignprocess);
         request.setAttribute("intassignstr", messagewithImg2[0]);//No I18N
         request.setAttribute("intassignimg",messagewithImg2[1]);//No I18N
         String[] messagewithImg3 = getProcessString(DeviceBean.flowexpprocess);
         request.setAttribute("flowexpstr", messagewithImg3[0]);//No I18N
         request.setAttribute("flowexpimg",messagewithImg3[1]);//No I18N
         String[] messagewithImg4 = getProcessString(DeviceBean.flowrecprocess);
         request.setAttribute("flowrecstr", messagewithImg4[0]);//No I18N
         request.setAttribute("flowrecimg",messagewithImg4[1]);//No I18N
         String[] messagewithImg5 = getProcessString(DeviceBean.flowmonprocess);
         request.setAttribute("flowmonstr", messagewithImg5[0]);//No I18N
         request.setAttribute("flowmonimg",messagewithImg5[1]);//No I18N
         String[] messagewithImg6 = getProcessString(DeviceBean.mediarecprocess);
         request.setAttribute("mediarecstr", messagewithImg6[0]);//No I18N
         request.setAttribute("mediarecimg",messagewithImg6[1]);//No I18N
         String[] messagewithImg7 = getProcessString(DeviceBean.mediamonprocess);
         request.setAttribute("mediamonstr", messagewithImg7[0]);//No I18N
         request.setAttribute("mediamonimg",messagewithImg7[1]);//No I18N
         String[] messagewithImg8 = getProcessString(DeviceBean.mediapolicyprocess);
         request.setAttribute("mediapolicystr", messagewithImg8[0]);//No I18N
         request.setAttribute("mediapolicyimg",messagewithImg8[1]);//No I18N
         request.setAttribute("traditionalnfacount", DeviceBean.traditionalnfaprocesscount);//No I18N
         request.setAttribute("flowexpcount", DeviceBean.flowexpprocesscount);//No I18N
         request.setAttribute("flowreccount", DeviceBean.flowrecprocesscount);//No I18N
         request.setAttribute("flowmoncount", DeviceBean.flowmonprocesscount);//No I18N
         request.setAttribute("mediareccount", DeviceBean.mediarecprocesscount);//No I18N
         request.setAttribute("mediamoncount", DeviceBean.mediamonprocesscount);//No I18N
         request.setAttribute("mediapolicycount", DeviceBean.mediapolicyprocesscount);//No I18N
         request.setAttribute("intassigncount", DeviceBean.intassignprocesscount);//No I18N
    }
    /**
     * Maps a status code to a two-element array of message text and image markup: 1 gives
     * wsma.processing with the sync image, 2 gives wsma.processsuccess, 3 gives wsma.processfail,
     * and 0 or any other value gives wsma.notprocessed.
     */
    private String[] getProcessString(byte typeOfaction){
        
        String processmessage = bundle.getString("wsma.notprocessed");
        String image1 = "../images/trans.gif";//No I18N;
        switch(typeOfaction){
            case 0:
                processmessage = bundle.getString("wsma.notprocessed");
                image1 = "<img src='../images/spacer.gif' width='1' height='1' class='sync_disable' />";//No I18N;
                break;
            case 1:
                processmessage = bundle.getString("wsma.processing");
                image1 = "<img src='../images/sync.gif' width='16' height='16'  />";//No I18N;
                break;
            case 2:
                processmessage = bundle.getString("wsma.processsuccess");
                image1 = "<img src='../images/spacer.gif' width='1' height='1' class='sync_done' />";//No I18N;
                break;
            case 3:
                processmessage = bundle.getString("wsma.processfail");
                image1 = "<img src='../images/spacer.gif' width='1' height='1' class='sync_fail' />";//No I18N;
                break;   
                default:
                processmessage = bundle.getString("wsma.notprocessed");  
                image1 = "<img src='../images/spacer.gif' width='1' height='1' class='sync_disable' />";//No I18N;
                break;
        }
       
        String[] messagewithImg = {processmessage,image1};
        return messagewithImg;
    }
    
    /**
     * Collects the Name attribute of every element called elementID under each RouterSuggestions
     * element, keeping those that match elementValue. The map key is the element's position j
     * within its RouterSuggestions parent, so entries from a later parent replace earlier ones at
     * the same position.
     */
    private void populateFromXml(String elementID, String elementValue,HttpServletRequest request) {
      
        String fileName=System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"routerconfig"+File.separator+"routerSuggestions.xml";//No I18N
        String name="";
        HashMap suggestions = new HashMap();
        try{
        File file = new File(fileName);
        DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
        DocumentBuilder db=dbf.newDocumentBuilder();
        Document doc = db.parse(file);
        // normalize merges adjacent text nodes before the tree is walked.
        doc.getDocumentElement().normalize();
        NodeList nodeLst = doc.getElementsByTagName("RouterSuggestions");//No I18N
        for (int s = 0; s < nodeLst.getLength(); s++) {
          Node fstNode = nodeLst.item(s);
          if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
          {
              Element fstElmnt = (Element) fstNode;
              NodeList fstNmElmntLst = fstElmnt.getElementsByTagName(elementID);  
              for (int j = 0; j < fstNmElmntLst.getLength(); j++) {
                 Element fstNmElmnt = (Element) fstNmElmntLst.item(j);
                 name = fstNmElmnt.getAttribute("Name");
                // "?" keeps every name; otherwise the match is a case-insensitive prefix. For
                // example, "fl" against flowA, Exp1 and FLOWB keeps positions 0 and 2.
                if(elementValue.equals("?") || name.toLowerCase().startsWith(elementValue.toLowerCase())){
                  suggestions.put(j, name);
                }
              }
          }
        }
        }catch(Exception e){
        NFLOGGER.log(Level.FINER,"Exception caught while loading routerSuggestions xml = {0}",e);
        }finally{
         // Runs after success or failure alike, so the attribute may hold only part of the names
         // when parsing stopped partway.
         request.setAttribute("namesuggestions", suggestions);
        }
    }
   
    /**
     * Returns the command attribute of every element called elementID under the RecordTemplates
     * elements, in document order; on any failure it logs at FINER and returns what was gathered
     * so far, possibly an empty list.
     */
    protected static ArrayList configureCommandFromTemplate(String elementID) {
          ArrayList recordTemplates = new ArrayList();
          String fileName=System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"routerconfig"+File.separator+"routerTemplates.xml";//No I18N
         try{
        File file = new File(fileName);
        DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
        DocumentBuilder db=dbf.newDocumentBuilder();
        Document doc = db.parse(file);
        doc.getDocumentElement().normalize();
        NodeList nodeLst = doc.getElementsByTagName("RecordTemplates");//No I18N
        for (int s = 0; s < nodeLst.getLength(); s++) {
          Node fstNode = nodeLst.item(s);
          if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
          {
              Element fstElmnt = (Element) fstNode;
              NodeList fstNmElmntLst = fstElmnt.getElementsByTagName(elementID);  
             for (int j = 0; j < fstNmElmntLst.getLength(); j++) {
                 Element fstNmElmnt = (Element) fstNmElmntLst.item(j);
                 String command = fstNmElmnt.getAttribute("command");
                 recordTemplates.add(command);
               }
         }
        }
         }catch(Exception e){
         NFLOGGER.log(Level.FINER,"Exception caught while loading routerTemplate xml = {0}",e);
        }
         return recordTemplates;
    }

    /**
     * For each element called rootNode, every element child becomes a map key taken from its
     * attribute item(0), and its value lists attribute item(1) of each element grandchild. Which
     * attribute is item(0) follows the parser's NamedNodeMap order, which DOM does not tie to the
     * order written in the file.
     */
    public static HashMap getElementIds(String xmlName,String rootNode) {
        String fileName=System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"routerconfig"+File.separator+xmlName;
        HashMap allRecords = new HashMap();
        ArrayList allElements = null;
        try{
         File file = new File(fileName);
         DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
         DocumentBuilder db=dbf.newDocumentBuilder();
         Document doc = db.parse(file);
         doc.getDocumentElement().normalize();
         NodeList nodeLst = doc.getElementsByTagName(rootNode);
         for(int s = 0; s < nodeLst.getLength(); s++){
         Node fstNode = nodeLst.item(s);
         NodeList childNodes = fstNode.getChildNodes();
         for(int nodes =0; nodes<childNodes.getLength();nodes++){
         Node childNode = childNodes.item(nodes);
         if(childNode.getNodeType() == Node.ELEMENT_NODE){
           // A child with no attributes makes item(0) null, which throws here; the catch below
           // then returns the records collected up to that point.
           String recordname = childNode.getAttributes().item(0).getNodeValue();
           // A fresh list for each record keeps the grandchildren of different records apart.
           allElements = new ArrayList();
           NodeList grandchildNodes = childNode.getChildNodes();
           for(int j =0 ; j < grandchildNodes.getLength(); j++){
             Node grandchildNode = grandchildNodes.item(j);
             if(grandchildNode.getNodeType() == Node.ELEMENT_NODE){
             String name = grandchildNode.getAttributes().item(1).getNodeValue();
             grandchildNode.getAttributes().item(0).getNodeValue();
            allElements.add(name);
             }
         }
          // A record with no element grandchildren still gets an empty list, and a repeated record
          // name replaces the earlier entry.
          allRecords.put(recordname, allElements);
       }
          }  
        }
         
    }catch(Exception e){
         NFLOGGER.log(Level.FINER,"Exception caught while loading routerElements xml = {0}",e);
    }
    
    return allRecords;
}

    /**
     * Reads elements called elementID under RouterDefaultValues into the returned map, and
     * elements called elementID + "-dataload" into the caller's dataLoadPairs map. Both use
     * attribute item(0) as key and item(1) as value, and a repeated key keeps its last value.
     */
    public static HashMap getRouterDefaults(String xmlName, HashMap dataLoadPairs, String elementID) {
       String fileName=System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"routerconfig"+File.separator+xmlName;
       HashMap genericRecs = new HashMap();
       try{
        File file = new File(fileName);
        DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
        DocumentBuilder db=dbf.newDocumentBuilder();
        Document doc = db.parse(file);
        doc.getDocumentElement().normalize();
        NodeList nodeLst = doc.getElementsByTagName("RouterDefaultValues");//No I18N
        for (int s = 0; s < nodeLst.getLength(); s++) {
          Node fstNode = nodeLst.item(s);
          if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
          {
              Element fstElmnt = (Element) fstNode;
              NodeList fstNmElmntLst = fstElmnt.getElementsByTagName(elementID); 
              for (int j = 0; j < fstNmElmntLst.getLength(); j++) {
                  Element fstNmElmnt = (Element) fstNmElmntLst.item(j);
                  String nfadbval = fstNmElmnt.getAttributes().item(1).getNodeValue();
                  String routekey = fstNmElmnt.getAttributes().item(0).getNodeValue();
                  genericRecs.put(routekey,nfadbval);
              }
              // For elementID "exporter", for example, this reads elements named
              // "exporter-dataload" from the same parent.
              NodeList secondNmElmntLst = fstElmnt.getElementsByTagName(elementID+"-dataload"); 
            for (int j = 0; j < secondNmElmntLst.getLength(); j++) {
             Element secondElement = (Element) secondNmElmntLst.item(j);
             String nfadbval = secondElement.getAttributes().item(1).getNodeValue();
             String routekey = secondElement.getAttributes().item(0).getNodeValue();
         
             dataLoadPairs.put(routekey,nfadbval);
         }
          }

        }
       }catch(Exception e){
           // On failure, the returned map and dataLoadPairs keep whatever entries were added
           // before the exception.
           NFLOGGER.log(Level.FINER,"Exception caught while loading routerDefault xml = {0}",e);
       }
       return genericRecs ;
    }
    /**
     * Builds a new map on each call with eleven class names, the same names used as keys for
     * "classlist" in getSubCommands, each mapped to display text.
     */
    public HashMap getAllMedianetClassesDefinitions(){
      HashMap allmediaclasses =new HashMap();
      allmediaclasses.put("VOICE","Cisco IP Phones (G.711, G.729)");
      allmediaclasses.put("TELEPRESENCE","Cisco TelePresence");
      allmediaclasses.put("NETWORK-CONTROL","EIGRP, OSPF, BGP, HSRP, IKE");
      allmediaclasses.put("CALL-SIGNALING","SCCP,SIP,H.323");
      allmediaclasses.put("MULTIMEDIA-CONFERENCING","Webex,Unified Communicator");
      allmediaclasses.put("MULTIMEDIA-STREAMING","Cisco Digital Media System");
      allmediaclasses.put("BROADCAST-VIDEO","Cisco IP Video Surveillance/Cisco Enterprise TV");
      allmediaclasses.put("OAM","SNMP,SSH,SYSLOG");
      allmediaclasses.put("LOW-LATENCY-DATA","CRM APPS,DataBase Apps");
      allmediaclasses.put("HIGH-THROUGHPUT-DATA","E-Mail , FTP ,BackEnd Apps");
      allmediaclasses.put("SCAVENGER","Youtube,I-tunes,BitTorrent");
      
      return allmediaclasses;
    }
    /**
     * Returns false only when action is 1 and sampling is enabled. constructingCommands treats a
     * true result as a reason to skip the element, so conditional commands are emitted only in
     * that one case.
     */
    private boolean checkCondition(DeviceBean devbean) {
        boolean conditionUnSatisfied = true;
        if(devbean.action == 1){
            if(devbean.samplingenabled){
                conditionUnSatisfied = false;
            }
        }
         return conditionUnSatisfied;
    }

    /**
     * For "classlist", gives each fixed class name its array of removal and match lines. For
     * "interfacelist", gives each assigned interface name the array chosen by action and
     * flowdirection. Any other key gives an empty map.
     */
    private HashMap getSubCommands(String key, DeviceBean devbean) {
        
        int action = devbean.action;
        HashMap allsubcommands = new HashMap();
        if("classlist".equals(key)) {//No I18N
           String[] voicecommand = {"no match any","match any","no match ip dscp ef","match ip dscp ef"};//No I18N
           String[] telepresencecommand = {"no match ip dscp cs4","match ip dscp cs4"};//No I18N
           String[] nwcontrolcommand = {"no match ip dscp cs6","match ip dscp cs6"};//No I18N
           String[] callsignalcommand = {"no match any","match any","no match ip dscp cs3","match ip dscp cs3"};//No I18N
           String[] mediaconfcommand = {"no match any","match any","no match ip dscp af41 af42 af43","match ip dscp af41 af42 af43"};//No I18N
           String[] mediastreamcommand = {"no match any","match any","no match ip dscp af31 af32 af33","match ip dscp af31 af32 af33"};//No I18N
           String[] broadcastcommand={"no match ip dscp cs5","match ip dscp cs5"};//No I18N
           String[] oamcommand={"no match ip dscp cs2","match ip dscp cs2"};//No I18N
           String[] lowlatencycommand={"no match any","match any","no match ip dscp af21 af22 af23","match ip dscp af21 af22 af23"};//No I18N
           String[] highthroughcommand={"no match any","match any","no match ip dscp af11 af12 af13","match ip dscp af11 af12 af13"};//No I18N
           String[] scavengercommand={"no match ip dscp cs1","match ip dscp cs1"};//No I18N
           allsubcommands.put("VOICE", voicecommand);
           allsubcommands.put("TELEPRESENCE",telepresencecommand);
           allsubcommands.put("NETWORK-CONTROL",nwcontrolcommand);
           allsubcommands.put("CALL-SIGNALING",callsignalcommand);
           allsubcommands.put("MULTIMEDIA-CONFERENCING",mediaconfcommand);
           allsubcommands.put("MULTIMEDIA-STREAMING",mediastreamcommand);
           allsubcommands.put("BROADCAST-VIDEO",broadcastcommand);
           allsubcommands.put("OAM",oamcommand);
           allsubcommands.put("LOW-LATENCY-DATA",lowlatencycommand);
           allsubcommands.put("HIGH-THROUGHPUT-DATA",highthroughcommand);
           allsubcommands.put("SCAVENGER",scavengercommand);
        }
        else if("interfacelist".equals(key)) {//No I18N
           String flocrecordType ="ip";//No I18N
           String sampler = "";//No I18N
           String prefix="";
           String configName=devbean.configname;
           
           int direction =devbean.flowdirection;
           ArrayList assignedinterfaceArray=devbean.interfaceArray;
           
          // Deassign and delete both turn each generated interface line into its "no " form and
          // use del_paramname in place of configname.
          if(devbean.deassign_action || devbean.del_action){
                prefix = "no ";//No I18N; 
                configName =devbean.del_paramname;
           }
          
           if("ipv6".equalsIgnoreCase(devbean.flowrecordtype)){//No I18N
               flocrecordType="ipv6";//No I18N
           }
          // The action 21 delete check comes before the action 21 sampling check, so a delete
          // emits the sampler removal only when a type 15 config is attached to the existing
          // exporter, and otherwise leaves sampler empty.
          if(devbean.samplingenabled && action == 1){
              sampler = "sampler NFAsample";//No I18N      
          }else if(action == 21 && devbean.del_action){
              long configid = WSMAUtil.getInstance().doesThisConfigAlreadyExists(action,devbean.getRouterIP(),"Device_Config","CONFIG_NAME","NFAExporter");//No I18N
              long samplerID = WSMAUtil.getInstance().getConfigIDOfType(15, configid);
              if(samplerID != -1){
                  sampler = "no flow-sampler rsample";//No I18N      
              }
          }else if(devbean.samplingenabled && action == 21){
              sampler = "flow-sampler rsample";//No I18N
          }
          // The sampler entry may be an empty string; condtructDynamicSubCmds skips empty entries,
          // so no blank command is emitted.
          String[] trdinterfaceINSubs={prefix+"ip route-cache flow ",//No I18N
                                 "no ip flow egress",//No I18N
                                prefix+"ip flow ingress",// No I18N
                                sampler};//No I18N
        
           String[] trdinterfaceOUTSubs={prefix+"ip route-cache flow ",//No I18N
                                 "no ip flow ingress",//No I18N
                                prefix+"ip flow egress",//No I18N
                                sampler};//No I18N
         // With prefix "", type "ip", name M and no sampler, this yields " ip flow monitor M
         // input", with a leading space and two spaces before the direction.
         String[] flowmonitorIPINSubs={prefix+" "+flocrecordType+" flow monitor "+configName+" "+ sampler+" input"};//No I18N
         String[] flowmonitorIPOUTSubs={prefix+" "+flocrecordType+" flow monitor "+configName+" "+ sampler+" output"};//No I18N
         String[] mediapolicyIPINSubs={prefix+"service-policy type performance-monitor input "+configName};//No I18N
         
          String[] mediapolicyIPOUTSubs={prefix+"service-policy type performance-monitor output "+configName};//No I18N
        // Interfaces whose action and direction match no branch get no entry, so no sub-commands
        // follow them.
        for(int i=0;i<assignedinterfaceArray.size();i++){
           String assignedinterfacename =(String)assignedinterfaceArray.get(i);
           
           if(action == 21 && direction == 1){
           allsubcommands.put(assignedinterfacename,trdinterfaceINSubs);
           } else if(action == 21 && direction == 0){
               allsubcommands.put(assignedinterfacename,trdinterfaceOUTSubs); 
           }  else if(action == 1 && direction == 1){
               allsubcommands.put(assignedinterfacename,flowmonitorIPINSubs);
               
           }else if(action == 1 && direction == 0){
               allsubcommands.put(assignedinterfacename,flowmonitorIPOUTSubs);
               
           } else if(action == 10 && direction == 1){
               allsubcommands.put(assignedinterfacename,mediapolicyIPINSubs);
               
           }else if(action == 10 && direction == 0){
               allsubcommands.put(assignedinterfacename,mediapolicyIPOUTSubs);
               
           }
        }
          
        }
        return allsubcommands;
    }
    
 
   /**
    * Only for action 1 with an existing config named configname, appends the removal commands for
    * its interfaces, exporters and records, then sets the old-direction flags on devBean. An
    * SQLException is logged at SEVERE and any lines already appended stay in commandString.
    */
   protected void removeAllOldSettingsFromRouter(DeviceBean devBean,StringBuilder commandString){
       try {
        // Cleared first so the flag is true only when this call finds assigned interfaces for an
        // existing config.
        devBean.deloldinterface=false;
        int action=devBean.action;
        
        String routerip = devBean.getRouterIP();
        
         ArrayList assignedIntsList =new ArrayList(); 
         String flocrecordType ="ip";//No I18N
           String sampler = "";//No I18N
           String configname=devBean.configname;
           String dir="input";//No I18N
           Long configid=(long)-1;
           if(action==1){
            configid = WSMAUtil.getInstance().doesThisConfigAlreadyExists(action,routerip,"Device_Config","CONFIG_NAME",configname);//No I18N
           }
         // For actions other than 1, configid stays -1 and nothing is appended.
         if(configid != -1) {
        assignedIntsList = WSMAUtil.getInstance().getAssignedInterfaces(configid);
        if(!assignedIntsList.isEmpty()) {
         // The sampler text and record type are looked up only when interfaces are assigned, since
         // only the per-interface lines use them.
         long flowrecordID = WSMAUtil.getInstance().getConfigIDOfType(3, configid);
         long samplerID=WSMAUtil.getInstance().getConfigIDOfType(14, configid);
          if(samplerID != -1){
                  sampler = "sampler NFAsample";//No I18N      
              }
              if(flowrecordID != -1){
                  String flowrecordType = WSMAUtil.getInstance().getInfoForConfigID(flowrecordID);
                  if("ipv6".equalsIgnoreCase(flowrecordType)){//No I18N
                      flocrecordType="ipv6";//No I18N
                  }
              }
              
          }
         ArrayList checkDir = new ArrayList();
        for(int i=0;i<assignedIntsList.size();i++){
            
           Properties interfaceProp = (Properties)assignedIntsList.get(i);
            
          
              String name =(String)interfaceProp.get("INTERFACE_NAME");//No I18N
              Integer direction =(Integer)interfaceProp.get("DIRECTION");//No I18N
              // A DIRECTION other than 0 or 1 keeps the dir value from the previous row, or
              // "input" for the first row.
              if(direction.intValue() == 0){
                  dir ="output";
                  checkDir.add(Byte.valueOf((byte) 0));
                }else if (direction.intValue() == 1){
                  dir ="input";//No I18N
                  checkDir.add(Byte.valueOf((byte) 1));
           }                
              String interfaceStr = "interface "+name;//No I18N
              // Example: interface Gi0 with direction 0, record type ip, monitor M and a sampler
              // gives "interface Gi0" and then "no ip flow monitor M sampler NFAsample output".
              String deassignStr = "no "+flocrecordType+" flow monitor "+configname+" "+sampler+" "+dir+"";
            commandString.append(openConfig).append(interfaceStr).append(closeConfig);
            commandString.append(openConfig).append(deassignStr).append(closeConfig);  
       }
        
        
        ArrayList attachedchilds = WSMAUtil.getInstance().getCompleteConfigInfoList(routerip, configid, action);
        // The exporter and record removal lines are appended after this "flow monitor" line, after
        // all the interface lines.
        String flowmonenter = "flow monitor "+configname;
        commandString.append(openConfig).append(flowmonenter).append(closeConfig);
        for(int i=0;i<attachedchilds.size();i++){
         Properties childprop = (Properties)attachedchilds.get(i);
              String childname =(String)childprop.get("CONFIG_NAME");//No I18N
              int childtype =(Integer)childprop.get("CONFIG_TYPE");//No I18N
             
              if(childtype == 2 || childtype == 8){
               String noexporter = "no exporter "+childname;
               commandString.append(openConfig).append(noexporter).append(closeConfig);  
              }else if(childtype == 3){
               String norecord = "no record "+childname;
               commandString.append(openConfig).append(norecord).append(closeConfig);  
              }else if (childtype == 14){
                  int dummy =-1;
              }
        }
          // Skipped on deassign; otherwise both directions give 2, only IN gives 1 and only OUT
          // gives 0, and deloldinterface is set with it.
          if(!devBean.deassign_action && (checkDir.contains((byte) 0) && checkDir.contains((byte) 1))){
               devBean.oldinterfacedir = 2;
               devBean.deloldinterface = true;
            }else if(!devBean.deassign_action && checkDir.contains((byte) 1)){
                devBean.oldinterfacedir = 1;
                 devBean.deloldinterface = true;
            }else if(!devBean.deassign_action && checkDir.contains((byte) 0)){
                devBean.oldinterfacedir = 0;
                 devBean.deloldinterface = true;
            }
        
      }
        } catch (SQLException ex) {
            Logger.getLogger(DataRetriveAction.class.getName()).log(Level.SEVERE, null, ex);
        }
   }
    /**
     * Parses xmlName and, for each routerCommands element, hands its descendants called actionStr
     * to constructingCommands, all appending to commandStr. Exceptions are printed and any
     * commands already appended stay in commandStr.
     */
    public void populateRouterCommands(DeviceBean devbean, String xmlName, String actionStr, StringBuilder commandStr, HashMap commandvalMap) {
     String fileName=System.getProperty("server.home")+File.separator+"conf"+File.separator+"netflow"+File.separator+"routerconfig"+File.separator+xmlName;
       
         File xmlFile = new File(fileName);
         try{
         DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
         DocumentBuilder db=dbf.newDocumentBuilder();
         Document doc = db.parse(xmlFile);
         doc.getDocumentElement().normalize();
         NodeList nodeLst = doc.getElementsByTagName("routerCommands");//No I18N
         for (int s = 0; s < nodeLst.getLength(); s++) {
          Node fstNode = nodeLst.item(s);
          if (fstNode.getNodeType() == Node.ELEMENT_NODE) 
          {
              Element fstElmnt = (Element) fstNode;
              NodeList fstNmElmntLst = fstElmnt.getElementsByTagName(actionStr);  
              constructingCommands(devbean,fstNmElmntLst,commandStr,commandvalMap);
        }
         }
        }catch(Exception e){
         e.printStackTrace();
        }
     }

    /**
     * Reads the immutable, condition, key and command attributes of each element; a missing
     * attribute reads as "", which parseBoolean treats as false. Immutable commands are emitted as
     * written; others are expanded only when commandvalMap holds their key.
     */
    private void constructingCommands(DeviceBean devbean, NodeList fstNmElmntLst, StringBuilder commandStr, HashMap commandvalMap) {
        
        for(int j = 0; j < fstNmElmntLst.getLength(); j++){
        Element fstNmElmnt = (Element) fstNmElmntLst.item(j);
        boolean immutable = Boolean.parseBoolean(fstNmElmnt.getAttribute("immutable"));
        boolean condition = Boolean.parseBoolean(fstNmElmnt.getAttribute("condition"));
        String key = fstNmElmnt.getAttribute("key");
        String command = fstNmElmnt.getAttribute("command");
        // A true condition attribute is replaced by checkCondition's result, so the element is
        // suppressed unless action is 1 with sampling enabled.
        if(condition){
        condition=checkCondition(devbean);
        }
        if(immutable && !condition){
           commandStr.append(openConfig).append(command).append(closeConfig);     
        }else if(commandvalMap.containsKey(key) && !condition){
           HashMap subCommandsStrArray = getSubCommands(key,devbean);
           String corevalues[] = (String[]) commandvalMap.get(key);
           constructDynamicCommands(subCommandsStrArray,corevalues,commandStr,command);  
        }
              
    }
    }

    /**
     * For each value that is not null, empty or "optional" (ignoring case), emits command directly
     * followed by the value, then that value's sub-commands. Example: values {"VOICE", "",
     * "optional"} give one line, command + "VOICE", then the VOICE lines; any separating space
     * must already be in the command attribute.
     */
    private void constructDynamicCommands(HashMap subCommandsStrArray, String[] corevalues, StringBuilder commandStr, String command) {
       for(int i=0;i<corevalues.length;i++){
        if(corevalues[i] != null && !"".equals(corevalues[i]) && !("optional".equalsIgnoreCase(corevalues[i]))){
            commandStr.append(openConfig).append(command).append(corevalues[i]).append(closeConfig);
            condtructDynamicSubCmds(subCommandsStrArray,  corevalues[i], commandStr);
        }
    } 
    }

    /**
     * Looks up the sub-command array by the core value and emits each non-empty entry in array
     * order; for "VOICE" from the class list this gives four lines.
     */
    private void condtructDynamicSubCmds(HashMap subCommandsStrArray, String corevalue, StringBuilder commandStr) {
      
        if(!subCommandsStrArray.isEmpty() && subCommandsStrArray.containsKey(corevalue)){
            String[] innerCmd = (String[]) subCommandsStrArray.get(corevalue);
            for(int j=0;j<innerCmd.length;j++){
                String innnerCommandStr = innerCmd[j];
                if(!"".equals(innnerCommandStr)){//No I18N
                     commandStr.append(openConfig).append(innnerCommandStr).append(closeConfig);
                }
           
        }
        }
           
       
    }
   
}
