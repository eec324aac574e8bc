/*
 * Builds and sends traffic-alert mails along two paths. run() sweeps
 * AlertGroupManager.alertMailMap for keys at or before the current time and removes them. For each
 * AlertMailBean under a removed key, it builds a PDF with getAlertReport and passes the file path
 * to MailServerSettings.sendMail. getAlertReport gathers a window of ten minutes either side of
 * the event through reflective calls on ReportDetailsBean, and fills one Hashtable through
 * getCriteria, populateSessionHash and getApplications. It then renders a locale-specific XML
 * template to PDF with that table. Separately, the singleton from getInstance owns a daemon thread
 * that drains nbamailmap; producers enqueue a list and then call startThread to wake it.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.nba.data.MailConfig;
import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SendAlertMail implements Runnable{

    /**
     * Read once when the instance is created and used to pick the <locale>_alertReport.xml
     * template. A later reassignment of NetFlowUtil.Localevalue does not change an existing
     * instance.
     */
    private String locale = NetFlowUtil.Localevalue;
    /**
     * Set by run() to the bean being processed and overwritten on each iteration; no other method
     * in this class reads it.
     */
    private AlertMailBean alertMailBean = null;

    /**
     * Created lazily inside the synchronized getInstance, so only one instance and one sender
     * thread are ever started through it.
     */
    private static SendAlertMail instance = null;
    /**
     * Monitor shared by the sender's wait in sendNbaMails and the notify in startThread.
     */
    private Object waitobj = new Object();
    /**
     * Each element is an ArrayList of MailConfig. The concurrent queue lets producers add without
     * holding waitobj, and sendNbaMails polls it.
     */
    private ConcurrentLinkedQueue nbamailmap = new ConcurrentLinkedQueue();

    /**
     * The instance whose own thread sends the behaviour-analysis alert mails queued in
     * getNbamailmap(); the first call creates it and starts the thread.
     */
    public static synchronized SendAlertMail getInstance()
    {
        if(instance == null){
            instance = new SendAlertMail();
            // The method reference runs sendNbaMails, not run(), so this thread works only on
            // nbamailmap and never on alertMailMap.
            Thread nbaMailThread = new Thread(instance::sendNbaMails, "SendAlertMail");//NO I18N
            // Daemon so the endless loop in sendNbaMails does not keep the JVM alive at shutdown.
            nbaMailThread.setDaemon(true);
            nbaMailThread.start();
        }
        return instance;
    }

    public ConcurrentLinkedQueue getNbamailmap()
    {
        return nbamailmap;
    }

    /**
     * Enqueue into getNbamailmap() before calling this. The sender re-checks the queue under
     * waitobj before waiting, so items added before the notify are not missed.
     */
    public void startThread()
    {
        synchronized(waitobj){
            waitobj.notify();
        }
    }

    /**
     * Sends one mail per queued MailConfig, then sleeps on waitobj while the queue is empty. Each
     * queued element is an ArrayList of MailConfig; an exception in one mail is logged and the rest
     * of that list is still sent.
     */
    private void sendNbaMails()
    {
        while(true) {
            try{
                ArrayList msgdetailList = null;
                // poll returns null once the queue is empty, which ends the drain. A polled list
                // is consumed whether or not its mails succeed.
                while (null!=(msgdetailList = (ArrayList)nbamailmap.poll())){
                    for (int ii=0;ii< msgdetailList.size();ii++) {
                      try{
                        MailConfig msgdetail =(MailConfig)msgdetailList.get(ii);
                        String emailId = msgdetail.getProfile().getEmailAddress();
                        HashMap map = msgdetail.getEventDetails();
                        // Adds the profile name and the localized Title to the event map before it
                        // is handed to sendNbaAlert.
                        map.put("profile",msgdetail.getProfile().getName());
                        map.put("Title",NFAI18NUtil.getInstance().getString("Title"));
                        MailServerSettings.getInstance().sendNbaAlert(emailId,map);
                      }
                      catch(Exception e)
                      {
                        e.printStackTrace();
                      }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally{
                // This finally runs after every drain, including one cut short by an exception, so
                // the thread always comes back here to wait or to drain again.
                try{
                    synchronized(waitobj){
                        if(nbamailmap.isEmpty()){
                            // wait() releases waitobj until startThread notifies. An early or
                            // interrupted return is logged at most, and the loop simply drains
                            // again.
                            waitobj.wait();
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the PDF path <server.home>/webapps/netflow/html/<profile name>.pdf, so the same
     * profile name always maps to the same file. Each helper is reached by reflection on a class
     * loaded by name, and any exception along the way turns the result into an empty string.
     */
    public String getAlertReport(AlertChecker ac,int ifID,Timestamp tim,int deviceType,ThresholdChecker th,long speed,AlertProfile apro){
        String outputFile = "Alert";
        try{
            Hashtable sessionHash = new Hashtable();
            String tZone = ac.getTimeZone();

            long eTime = tim.getTime();
            // 600000 ms is ten minutes. For example, an event at 12:00:00 gives a window from
            // 11:50:00 to 12:10:00, and the same window feeds both the consolidated report and
            // getApplications.
            long startFull = eTime-600000;
            long endFull = eTime+600000;
            String aName = apro.getProfileName();

            outputFile = System.getProperty("server.home")+File.separator+"webapps"+File.separator+"netflow"+File.separator+"html"+File.separator+aName+".pdf";
            int thres = th.getThresholdID();

            // Besides returning the CustomBean filters, getCriteria writes aName and the readable
            // criteria summary into sessionHash. The same filter list restricts the consolidated
            // report and every top-ten query.
            ArrayList crit = getCriteria(ac.getProfileID(),sessionHash,apro);
            // traffic parameter codes: 33 packets, 31 speed, 32 volume
            String graphOption = "percentage";
            // Any traffic parameter that matches none of the three branches keeps the percentage
            // option.
            if(apro.getTrafficParam()==AlertConstants.TRAFFIC_PACKET)
                graphOption = "packets";
            else if(apro.getTrafficParam()==AlertConstants.TRAFFIC_SPEED)
                graphOption = "speed";
            else if(apro.getTrafficParam()==AlertConstants.TRAFFIC_VOLUME)
                graphOption = "volume";
            // device types: 10 interface, 11 IP group, anything else business view
            boolean isIPGroup = false;
            boolean isBuss = false;
            // Interfaces leave both flags false, IP groups set only isIPGroup, and every other
            // device type sets only isBuss.
            if(deviceType==AlertConstants.IP_GROUPS){
                isIPGroup= true;
            }
            else if(deviceType!=AlertConstants.INTERFACES)
                isBuss = true;
            Class rBean=Class.forName("com.adventnet.netflow.beans.ReportDetailsBean");//NO I18N

            // These types must match getConsolidatedReport's parameters exactly and in order.
            // Otherwise getMethod throws NoSuchMethodException and the report falls back to an
            // empty path.
            Class rParams[]={Long.TYPE,Long.TYPE,String.class,HttpSession.class,Integer.TYPE,String.class,String.class
            ,Long.TYPE,Boolean.TYPE,ArrayList.class,Integer.TYPE,Long.TYPE,Boolean.TYPE,String.class};

            Object rO=rBean.newInstance();
            Method rM=rBean.getMethod("getConsolidatedReport",rParams);//NO I18N

            // Values line up with rParams by position: window start and end, the id as text, a
            // null session, the constant 10, "ipaddress", the graph option, speed, true, criteria,
            // threshold id, event time, the business flag and the time zone.
            Object rOA[]={startFull,endFull,Integer.toString(ifID),null,10,"ipaddress",graphOption,speed,true,crit,thres,eTime,isBuss,tZone};

            Hashtable reportHash =(Hashtable)rM.invoke(rO,rOA);

            Class aList=Class.forName("com.adventnet.netflow.alert.AlertList");//NO I18N

            Class aParams[]={Date.class,String.class};

            Object aO=aList.newInstance();
            Method aM=aList.getMethod("getFormattedDate",aParams);//NO I18N

            Object aOA[]= {new Date(eTime),tZone};
            // The event time is formatted in the checker's time zone, and the result is stored as
            // eTime for the template.
            String eventTime = (String) aM.invoke(aO,aOA);

            String rName = getRouterName(ifID,deviceType); //rName is routerName - interfaceName / ipgroup name;

            sessionHash.put("rName",rName);//NO I18N
            sessionHash.put("eTime",eventTime);//NO I18N

            //Graph Details
            Hashtable graphHash =(Hashtable)reportHash.get("graphHash");//NO I18N
            // fileLoc is the graph image path, which populateSessionHash stores under trGraph.
            String fileName = (String) graphHash.get("fileLoc");//NO I18N

            //Interface Traffic Values
            float trafficInFloat = 0;
            float trafficOutFloat = 0;

            // The totals stay 0 when there is no graph table; getApplications uses them as the IN
            // and OUT grand totals.
            if(graphHash!=null){
                trafficInFloat = ((Double) graphHash.get("TrafficINDoubleTotal")).floatValue(); //NO I18N
                trafficOutFloat = ((Double) graphHash.get("TrafficOUTDoubleTotal")).floatValue();//NO I18N
            }
            populateSessionHash(sessionHash,reportHash,graphHash,fileName,trafficInFloat,trafficOutFloat,graphOption);
            //Application Details populated here;
            getApplications(startFull,endFull,Integer.toString(ifID),crit,isIPGroup,sessionHash,trafficInFloat,trafficOutFloat,isBuss,tZone);
            
            // The template name is prefixed with the locale field; for example, locale en_US reads
            // en_US_alertReport.xml.
            String inputFile =System.getProperty("server.home")+File.separator+"webapps"+File.separator+"netflow"+File.separator+"html"+File.separator+locale+"_alertReport.xml";
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // With external general and parameter entities switched off, the parser does not fetch
            // or expand entity references that point outside the template file.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);//NO I18N
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);//NO I18N
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new File(inputFile));
            Element rootElement = doc.getDocumentElement();
            Class pdf=Class.forName("com.adventnet.netflow.beans.PDFGenerator");//NO I18N
            Class params[]={Element.class,String.class,Hashtable.class,Boolean.TYPE}; //NO I18N
            Object pdfO=pdf.newInstance();
            Method pdfM=pdf.getMethod("convertXML2PDF",params);//NO I18N
            // convertXML2PDF writes to outputFile, and run() passes that same path on to sendMail.
            Object pdfOA[]={rootElement,outputFile,sessionHash,new Boolean(false)};
            pdfM.invoke(pdfO,pdfOA);

            
        }catch(Exception ee){
            ee.printStackTrace();
            outputFile = "";
        }
        // If an exception occurs, this returns an empty name, so the mail goes without a report.
        return outputFile;
    }

    /**
     * Turns the profile's application, protocol/port, DSCP and IP lists, in that order, into
     * reflectively built CustomBean filters and a readable summary stored under criteria. Example:
     * apps HTTP and FTP plus one range 80–90 whose cached protocol name is TCP give "Application -
     * HTTP, FTP; Protocol - TCP( 80 - 90 )". A null or empty list skips its section.
     */
    public ArrayList getCriteria(int profID,Hashtable sessionHash,AlertProfile apro){
        
        ArrayList criteria = new ArrayList();
        String sel = "";
        String val1 = "";
        String val2 = "";
        String val3 = "";
        String aName = apro.getProfileName();
        // The profile name enters the session table here rather than in getAlertReport.
        sessionHash.put("aName",aName);
        ArrayList protList = apro.getProtList();
        ArrayList appList = apro.getAppList();
        ArrayList dscpList = apro.getDscpList();
        ArrayList ipList = apro.getIpList();
        
        String aCriteria1 ="";
       
            if(appList!=null && !appList.isEmpty()){
               aCriteria1 = "Application - ";
               for(int i=0;i<appList.size();i++){
                   val1 = (String)appList.get(i);
                   sel = "Application";
                   Class paramsType[] = { String.class, String.class };
                    try{
                        // If this lookup or construction fails, the error is logged and the entry
                        // is left out of criteria, but its value is still appended to the summary.
                        Constructor cb = Class.forName("com.adventnet.netflow.utils.CustomBean").getConstructor(paramsType);
                        Object args[] = { sel, val1 }; //NO I18N
                        Object theObject = cb.newInstance(args);
                        criteria.add(theObject);
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                    aCriteria1 = aCriteria1+val1;
                    // Adds a comma only between entries, never after the last one.
                    if(i!=appList.size()-1)
                    aCriteria1 = aCriteria1+", ";
                    
                }
            }

            if(protList!=null && !protList.isEmpty()){
               // The "; " prefix is added even when there were no applications, so the summary can
               // begin with the separator.
               aCriteria1 = aCriteria1+"; Protocol - ";
               for(int i=0;i<protList.size();i++){
                   AlertPortProtocolCriteria apc = (AlertPortProtocolCriteria) protList.get(i);
                   sel = "PortRange";
                   val1 = String.valueOf(apc.getStartPort());
                   val2 = String.valueOf(apc.getEndPort());
                   // The four-string constructor receives selector, start port, end port and
                   // protocol id, in that order.
                   val3 = String.valueOf(apc.getProtocolID());
                    try{
                    
                        Class paramsType[] = { String.class, String.class,String.class,String.class };
                        Constructor cb = Class.forName("com.adventnet.netflow.utils.CustomBean").getConstructor(paramsType);
                        Object args[] = { sel, val1,val2,val3 }; //NO I18N
                        Object theObject = cb.newInstance(args);
                        criteria.add(theObject);
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                    // The protocol id is looked up in the cached id-to-name table. An id missing
                    // from it gives null, which string concatenation prints as "null".
                    String protocolName = (String) NetFlowCacheMgr.getSingletonInstance().getProtIdHash().get(apc.getProtocolID());
                    aCriteria1 = aCriteria1+protocolName+"( "+val1+" - "+val2+" )";  //NO I18N
                    if(i!=protList.size()-1)
                    aCriteria1 = aCriteria1+", "; //NO I18N
                    
                }
            }

            if(dscpList!=null && !dscpList.isEmpty()){
                aCriteria1 = aCriteria1+"; DSCP - ";
                for(int i=0;i<dscpList.size();i++){
                   DSCPCriteria dscpC = (DSCPCriteria) dscpList.get(i);
                   int dscpPoint = dscpC.getDscpCode();
                   // The code is looked up by its string form in dscpMapHash, so the mapped name,
                   // not the number, becomes both the filter value and the summary text.
                   val1 = (String) NetFlowUtil.dscpMapHash.get(String.valueOf(dscpPoint));
                   sel = "DSCP";
                    try{
                    
                        Class paramsType[] = { String.class, String.class};
                        Constructor cb = Class.forName("com.adventnet.netflow.utils.CustomBean").getConstructor(paramsType);
                        Object args[] = { sel, val1}; //NO I18N
                        Object theObject = cb.newInstance(args);
                        criteria.add(theObject);
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                    aCriteria1 = aCriteria1+val1;
                    if(i!=dscpList.size()-1)
                    aCriteria1 = aCriteria1+", "; //NO I18N
                }
            }

           if(ipList!=null && !ipList.isEmpty()){
               aCriteria1  = aCriteria1+"; IP Address - ";//NO I18N
                for(int i=0;i<ipList.size();i++){
                    IPCriteria ipc = (IPCriteria) ipList.get(i);
                    int ip_type = ipc.getIpType();
                    val1 = ipc.getStartIP();
                    Object theObject = null;
                    // IP types: 82 single address, 83 range, 84 network
                    if(ip_type==AlertConstants.IP_ADDRESS){
                        try{
                    
                            Class paramsType[] = { String.class, String.class};
                            Constructor cb = Class.forName("com.adventnet.netflow.utils.CustomBean").getConstructor(paramsType);
                            // A single address uses the two-argument SrcAddr form, with only the
                            // start IP.
                            Object args[] = { "SrcAddr", val1}; //NO I18N
                            theObject = cb.newInstance(args);
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
                        aCriteria1 = aCriteria1+val1;//NO I18N
                        
                    }
                    else if(ip_type==AlertConstants.IP_RANGE){
                        val2 = ipc.getEndIP();
                        val3 = ipc.getIpMask();
                        try{
                            
                            Class paramsType[] = { String.class, String.class,String.class ,String.class};
                            Constructor cb = Class.forName("com.adventnet.netflow.utils.CustomBean").getConstructor(paramsType);
                            // The constructor takes the mask before the two addresses, while the
                            // summary prints them as start - end(mask).
                            Object args[] = { "SrcSetNodes",val3 , val1,val2}; //NO I18N
                            theObject = cb.newInstance(args);
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
                        aCriteria1 = aCriteria1+val1+" - "+val2+"("+val3+")";//NO I18N
                        
                    }
                    else if(ip_type==AlertConstants.IP_NETWORK){
                        val3 = ipc.getIpMask();
                        try{
                            
                            Class paramsType[] = { String.class, String.class, String.class};
                            Constructor cb = Class.forName("com.adventnet.netflow.utils.CustomBean").getConstructor(paramsType);
                            // The network form passes the base address first and the mask second.
                            Object args[] = { "SrcEntNet", val1, val3}; //NO I18N
                            theObject = cb.newInstance(args);
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
                        aCriteria1 = aCriteria1+val1+" ( "+val3+" )";//NO I18N
                        
                    }
                    criteria.add(theObject);
                    if(i!=ipList.size()-1)
                    aCriteria1 = aCriteria1+", ";//NO I18N
                }

           }
           // Stored even when all four lists are empty, in which case the value is the empty
           // string.
           sessionHash.put("criteria",aCriteria1); //NO I18N
           return criteria;
    }

    /**
     * Calls getTopTenResult once for each of the six names and stores the filled Vector under that
     * name and a Float total under name+"totalTraffic". Even indexes are IN and use trafficInFloat
     * as the grand total; odd indexes are OUT and use trafficOutFloat. If the rows sum below that
     * total, an "Others" row holds the difference; if they sum above it, the total is raised to
     * the row sum.
     */
    public void getApplications(long startFull,long endFull,String iI,ArrayList crit,boolean isIPGroup,Hashtable sessionHash,float trafficInFloat,float trafficOutFloat,boolean isBuss,String tZone){
        String[] appNames = {"ApplicationIN","ApplicationOUT","SourceIN","SourceOUT","DestinationIN","DestinationOUT"};//NO I18N
        for(int i=0;i<appNames.length;i++){     
            // A fresh Vector for each name is filled in place by getTopTenResult. If the call
            // throws, the vector stays empty, and the name still gets an empty vector and a total
            // of 0.
            Vector vector= new Vector();
            String trafficTotal = "";
            float grandTotal = 0;
            try{
                Class c = Class.forName("com.adventnet.netflow.beans.ReportDetailsBean");//NO I18N
                Class params[] = { String.class,Long.TYPE,Long.TYPE,String.class,Vector.class,Integer.TYPE,String.class ,
                Boolean.TYPE,Boolean.TYPE,Integer.TYPE,Boolean.TYPE,ArrayList.class,Boolean.TYPE,Boolean.TYPE,Boolean.TYPE,Integer.TYPE,Integer.TYPE,
                Boolean.TYPE,Boolean.TYPE,Boolean.TYPE,Boolean.TYPE,
                String.class };
                Object o = c.newInstance();  
                Method m = c.getMethod("getTopTenResult", params);//NO I18N
                Object oA[] = {appNames[i],startFull,endFull,iI,vector,10,"ipaddress" ,false,isIPGroup,1,true,crit,isBuss,false,false,0,0,false,false,false,true,tZone};//NO I18N
                m.invoke(o,oA);
            }catch(Exception ee){
                ee.printStackTrace();
            }
            if(vector!=null && vector.size()>=1){
                float subTotal = 0;
                // appNames alternates IN and OUT, so an even index selects ApplicationIN, SourceIN
                // or DestinationIN.
                if(i%2==0){
                    grandTotal = trafficInFloat;
                }
                else{
                    grandTotal = trafficOutFloat;
                }
                // Only a vector of exactly eleven elements is trimmed, to its first ten, before
                // the sub-total is computed.
                if(vector.size()==11){
                    vector.removeElementAt(10);
                }
                try{
                    Class c = Class.forName("com.adventnet.netflow.beans.ReportDetailsUtil");//NO I18N
                    Class params[] = { Vector.class,Integer.TYPE}; //NO I18N
                    Object o = c.newInstance();
                    Method m = c.getMethod("getSubTotal", params);//NO I18N
                    Object oA[] = {vector,0}; //NO I18N
                    // If getSubTotal fails, subTotal stays 0, and the whole grand total then
                    // becomes the Others row.
                    subTotal = ((Float ) m.invoke(o, oA)).floatValue();
                }catch(Exception ee){
                    ee.printStackTrace();
                } 
                // Example: a grand total of 100 and a sub-total of 70 append Others with "30.0". A
                // grand total of 50 and a sub-total of 70 lift the grand total to 70. Equal values
                // change nothing.
                if(grandTotal-subTotal>0) {
                    Vector tempVect = new Vector();
                    tempVect.add(0,(new Float(grandTotal-subTotal)).toString());
                    // The value goes in column 0, and "Others" fills the three label columns.
                    tempVect.add(1,"Others"); //NO I18N
                    tempVect.add(2, "Others"); //NO I18N
                    tempVect.add(3, "Others"); //NO I18N
            
                    vector.add(vector.size(),tempVect);
                } else if(grandTotal<subTotal){
                    
                         try{
                             Class c = Class.forName("com.adventnet.netflow.beans.ReportDetailsUtil");//NO I18N
                             Class params[] = { Double.TYPE}; //NO I18N
                             Object o = c.newInstance();  
                             Method m = c.getMethod("getKiloMegaBytes", params);//NO I18N
                             Object oA[] = {new Double((double)subTotal)}; //NO I18N
                             trafficTotal = (String) m.invoke(o, oA);
                         }catch(Exception ee){
                            ee.printStackTrace();
                         }   
                         grandTotal = subTotal;
                    }
            }
            // For example, ApplicationIN's total is stored under ApplicationINtotalTraffic.
            String appliTotal = appNames[i] + "totalTraffic";//NO I18N
            sessionHash.put(appliTotal,new Float(grandTotal)); //NO I18N
            sessionHash.put(appNames[i],vector); //NO I18N
         } 
    }

    /**
     * Copies the peak, minimum and average strings for both directions into the session table; the
     * peak is stored under inMax and outMax. It also stores the graph file, the option,
     * server.home and both totals. graphHash must be non-null, or the first get throws and
     * getAlertReport returns an empty path.
     */
    public void populateSessionHash(Hashtable sessionHash,Hashtable reportHash,Hashtable graphHash,String fileName,float trafficInFloat,float trafficOutFloat,String graphOption){
        String trafficInPeak = (String) graphHash.get("TrafficINPeak");//NO I18N
        String trafficInMin = (String) graphHash.get("TrafficINMin"); //NO I18N
        String trafficInAvg = (String) graphHash.get("TrafficINAvg"); //NO I18N
        String trafficOutPeak = (String) graphHash.get("TrafficOUTPeak");//NO I18N
        String trafficOutMin = (String) graphHash.get("TrafficOUTMin"); //NO I18N
        String trafficOutAvg = (String) graphHash.get("TrafficOUTAvg"); //NO I18N

            sessionHash.put("trGraph",fileName); //NO I18N
            sessionHash.put("graphOption",graphOption); //NO I18N
            // The key is jbossHome, but the value comes from the server.home property.
            sessionHash.put("jbossHome",System.getProperty("server.home")); //NO I18N
            sessionHash.put("trafficIN",new Float(trafficInFloat)); //NO I18N
            sessionHash.put("trafficOUT",new Float(trafficOutFloat)); //NO I18N
            sessionHash.put("inMin",trafficInMin); //NO I18N
            sessionHash.put("inMax",trafficInPeak); //NO I18N
            sessionHash.put("inAvg",trafficInAvg); //NO I18N
            sessionHash.put("outMin",trafficOutMin); //NO I18N
            sessionHash.put("outMax",trafficOutPeak); //NO I18N
            sessionHash.put("outAvg",trafficOutAvg); //NO I18N

    }

    /**
     * Builds the report's title from ReportDetailsBean header lookups keyed by the id as text.
     * Interfaces give "router [ interface ]", for example header R1, Gi0/1 gives "R1 [ Gi0/1 ]".
     * IP groups and every other type use the first header element alone. Any failure is logged and
     * leaves the empty string.
     */
    public String getRouterName(int iI,int deviceType){
        String pieHeader = "";
        try{
            Class rBean=Class.forName("com.adventnet.netflow.beans.ReportDetailsBean"); //NO I18N
        
            Object rO = rBean.newInstance();
            if(deviceType == AlertConstants.INTERFACES) {
                try{
                    Class rParams[] = {String.class};
                    Method rM = rBean.getMethod("getHeaderDetails", rParams); //NO I18N
                    Object rOA[] = {Integer.toString(iI)};
                    Vector header = (Vector) rM.invoke(rO, rOA);

                    String routerName = (String) header.get(0);
                    String interfaceName = (String) header.get(1);
                    pieHeader = routerName + " [ " +interfaceName +" ]"; //NO I18N
                }catch(Exception ee){
                    ee.printStackTrace();
                }
            }
            else{
                Vector header = new Vector();
                if(deviceType == AlertConstants.IP_GROUPS){
                    try{
                        Class rParams[] = {String.class};
                        Method rM = rBean.getMethod("getHeaderDetailsIP", rParams); //NO I18N
                        Object rOA[] = {Integer.toString(iI)};
                        header = (Vector) rM.invoke(rO, rOA);
                        String ipGroupName = (String) header.get(0);
                        
                        pieHeader =ipGroupName; 
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
                else{
                    try{
                        Class rParams[] = {String.class};
                        Method rM = rBean.getMethod("getHeaderDetailsBuss", rParams); //NO I18N
                        Object rOA[] = {Integer.toString(iI)};
                        header = (Vector) rM.invoke(rO, rOA);
                        String bussName = (String) header.get(0);
                        pieHeader = bussName; 
                    }catch(Exception ee){
                        ee.printStackTrace();
                    }
                }
            }
        }catch(Exception ee){
            ee.printStackTrace();
        }
        return pieHeader;
    }
    /**
     * Takes one snapshot of the current time and handles every key at or before it. Each due key
     * is removed through the iterator before its mails go out, which avoids a
     * ConcurrentModificationException and leaves later keys for a future run. A mail whose report
     * failed is sent with an empty path.
     */
    public void run(){
            HashMap mailMap = AlertGroupManager.alertMailMap;
            Timestamp currentTime = new Timestamp(System.currentTimeMillis());
            Iterator itr = mailMap.keySet().iterator();
            while(itr.hasNext()) {
                Timestamp eventTime = (Timestamp) itr.next();
                if(eventTime.compareTo(currentTime)<=0){
                    ArrayList mailList = (ArrayList) mailMap.get(eventTime);
                    itr.remove();
                    for(int i=0;i<mailList.size();i++){
                        alertMailBean = (AlertMailBean) mailList.get(i);
                        AlertChecker ac = alertMailBean.getAc();
                        int ifID = alertMailBean.getiID();
                        int deviceType = alertMailBean.getDeviceType();
                        float minUtil = alertMailBean.getMinUtil();
                        AlertProfile apro = alertMailBean.getApPro();
                        // The bean's completeTime, not the map key, is the time the report window
                        // is centred on.
                        Timestamp completeTime = alertMailBean.getCompleteTime();
                        ThresholdChecker th = alertMailBean.getTh();
                        String emailAddress = alertMailBean.getEmailAddress();
                        // Speed is looked up from the id whatever the device type, then passed to
                        // the consolidated report.
                        long speed = NetFlowUtil.getInstance().getInterfaceSpeedDB(new Integer(ifID));
                        String outputFile = getAlertReport(ac,ifID,completeTime,deviceType,th,speed,apro);
                        MailServerSettings.getInstance().sendMail(ac,th,ifID,minUtil,completeTime,emailAddress,deviceType,outputFile);

                    }
                }
            }
      }
}
