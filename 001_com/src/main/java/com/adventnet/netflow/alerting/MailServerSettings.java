/*
 * Composes and sends NetFlow notification emails: threshold alerts for one device or group,
 * aggregated alerts, link up/down and flow start/stop notices, disk free-space, AMS and renewal
 * notices, severity-tagged plain mails and attack alerts. getInstance lazily builds one shared
 * instance, and the send methods share its resource bundle, cc, bcc and X-Mailer settings. Each
 * send method builds a MimeMessage with a null Session, sets recipients and headers, and has a
 * prepare helper or inline code set the subject and body. It then passes the message to
 * SendEmail.sendMail. HTML bodies come from HTMLFileReader templates filled from a key-value map,
 * and alert subjects are user templates whose $name$ tokens decodeAlertEmail replaces. Exceptions
 * are caught inside each send method and logged or printed rather than passed to the caller.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.InterfaceStatusUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.tools.prevalent.Wield;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailServerSettings
{
    /**
     * Read once when the instance is constructed. The bundle below is fixed for the life of the
     * shared instance, so a later change to NetFlowUtil.Localevalue does not reach mails sent
     * through it.
     */
    private String locale = com.adventnet.netflow.flow.util.NetFlowUtil.Localevalue;
    Locale localeObj = new Locale(locale);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",localeObj);
    /**
     * Used only by the severity-tagged sendMail(String, ...), which puts it after a "[severity] "
     * prefix.
     */
    private String subject = bundle.getString("Alertmail.subject");
    
    /**
     * Applies to subjects and plain-text bodies set with setText. The HTML parts declare utf-8 in
     * their own content type.
     */
    private String defaultCharset = "UTF-8";
    
    /**
     * Both start null. When set, the methods that check them parse each one as a comma-separated
     * address list and add it as CC or BCC.
     */
    private String cc = null;
    private String bcc = null;
    
    /**
     * Sent as the X-Mailer header on every message that sets it.
     */
    private String mailer = "msgsend";
    
    private static Logger nfLogger =  java.util.logging.Logger.getLogger("com.adventnet.netflow");
    
    public static  MailServerSettings inst = null;
    
    /**
     * Synchronized so that two threads finding inst null cannot both build an instance. Proxy
     * settings load once, when the instance is first created.
     */
    public static  synchronized MailServerSettings getInstance() {
        if (inst == null) {
            inst = new MailServerSettings();
            inst.loadProxySettings();
        }
        return inst;
    }
    
    
    /**
     * Sets the recipients and headers, delegates the subject, HTML body and optional attachment to
     * prepareMessageBodyForAggregatedAlert, sends the message, and then removes the attachment
     * file. Any exception, including one from the prepare step, is logged at SEVERE and the method
     * returns normally.
     */
    public void sendAggregatedAlertMail(AggregatedAlertProfile profile, int deviceType, int deviceID, String deviceNameString, long startTime, long alertTime,String emailSubject , double inTraffic, double outTraffic, double inPacket, double outPacket, String outFile, String emailAddress, String criteriaString) {
        try {
            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            // The lenient parse (false) accepts a comma-separated list, so one emailAddress string
            // can name several recipients.
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddress, false));
            if ( cc!=null ) {
                msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            }
            if ( bcc!=null ) {
                msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
            }
            msg.setHeader("X-Mailer", mailer);
            msg.setSentDate(new Date());
            prepareMessageBodyForAggregatedAlert(msg, profile, deviceType, deviceID, deviceNameString, startTime, alertTime,emailSubject , inTraffic, outTraffic, inPacket, outPacket, outFile, criteriaString);
            SendEmail mail = new SendEmail();
            mail.sendMail(msg);
            nfLogger.log(Level.FINEST,"Mail was sent successfully.");
            // The file is deleted only after sendMail returns. If anything above throws, control
            // jumps to the catch and the attachment file is left on disk.
            if(outFile != null && !outFile.equals("")) {
                if(new File(outFile).exists()) {
                      new File(outFile).delete();
                }
            }
        }
        catch(Exception ee) {
            ee.printStackTrace();
            nfLogger.log(Level.SEVERE,"Error sending Mail: " + ee.getMessage());
        }
    }

    /**
     * Threshold-alert counterpart of sendAggregatedAlertMail: same recipients and headers, with
     * the body built by prepareMessageBody. Errors go to the stack trace and standard output
     * instead of the logger.
     */
    public void sendMail(AlertChecker ac, ThresholdChecker th, int ifID, float minUtil, Timestamp tim, String emailAddress, int deviceType, String outFile) {
        try {
            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddress, false));
            if ( cc!=null ) {
                msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            }
            if ( bcc!=null ) {
                msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
            }
            msg.setHeader("X-Mailer", mailer);
            msg.setSentDate(new Date());
            prepareMessageBody(msg, ac, th, ifID, minUtil, tim, deviceType, outFile);
            SendEmail mail = new SendEmail();
            mail.sendMail(msg);
            nfLogger.log(Level.FINEST,"Mail was sent successfully.");
            if(outFile != null && !outFile.equals("")) {
                if(new File(outFile).exists()) {
                      new File(outFile).delete();
                }
            }

        }
        catch(Exception ee) {
            ee.printStackTrace();
            System.out.println("Error sending Mail: " + ee.getMessage());
        }
    }
    Session session = null;
    MimeMessage msg = new MimeMessage(session);
    /**
     * Looks up the alert profile's name, description and device type, turns the checker's criteria
     * and threshold into display text, and fills two maps. map feeds the HTML template and
     * alertMapping feeds the $token$ subject. The subject is set first, then the body template is
     * picked by device type, and outFile is attached when given. Exceptions outside the profile
     * lookup propagate to the caller.
     */
    public void prepareMessageBody(MimeMessage msg, AlertChecker ac, ThresholdChecker th, int ifID, float minUtil, Timestamp tim, int devType, String outFile) throws MessagingException, IOException {
        HashMap map = new HashMap();
        String returnString = "";
        String prfnam = null;
        String prfdesc = null;
        String emailSubject = null;
        Map alertMapping= new HashMap();
        int devicetype=0;
        // Index 0 is used below as the device or group name and index 1 as the interface or access
        // point name. The list must hold at least two entries, or the get(1) calls throw. The
        // lookup sits outside the try, so its failure also reaches the caller.
        ArrayList deviceDetails=ApiDBUtil.getInstance().getDeviceDetailsList(ifID,devType);
       try{
            Table NetflowProps = new Table("AlertProfile");
            Column prof_name = new Column("AlertProfile", "PROFILE_NAME");
            Column prof_desc = new Column("AlertProfile", "PROFILE_DESC");
            Column prgid = new Column("AlertProfile","PROFILE_ID");
            Column devicetypeid=new Column("AlertProfile","DEVICE_TYPE_ID");
            // Restricts the AlertProfile query to the row for this checker's profile ID.
            Criteria profcrit = new Criteria(prgid, ac.getProfileID(), 0);
            SelectQueryImpl selectqry = new SelectQueryImpl(NetflowProps);
            selectqry.addSelectColumn(prof_name);
            selectqry.addSelectColumn(prof_desc);
            selectqry.addSelectColumn(prgid);
            selectqry.setCriteria(profcrit);
            selectqry.addSelectColumn(devicetypeid);
            nfLogger.finest("Query for profile name : "+selectqry);
            DataObject queryDataObj = NetFlowPersistenceRemote.getPersistence().get(selectqry);
            // If this read or the query throws, the catch leaves devicetype at 0 and both names
            // null. With devicetype 0 none of the template branches further down match, so the
            // HTML body is the empty string.
            devicetype=(Integer)queryDataObj.getFirstValue("AlertProfile","DEVICE_TYPE_ID");
            if ( !queryDataObj.isEmpty() ) {
                prfnam = (String)queryDataObj.getFirstValue("AlertProfile", "PROFILE_NAME");
                prfdesc = (String)queryDataObj.getFirstValue("AlertProfile", "PROFILE_DESC");
            } else {
                System.out.println("Dataobj is empty");
           }
        }catch(Exception e){
            e.printStackTrace();
        }
        String subj = null;
        // Severity 61, 62 and 63 map to localized Attention, Trouble and Critical. Any other value
        // leaves subj null, which decodeAlertEmail renders as "Undefined Value" for $severity$.
        switch ( th.getSeverity() ) {
            case 61: subj = NmsUtil.GetString("Attention"); break;
            case 62: subj = NmsUtil.GetString("Trouble"); break;
            case 63: subj = NmsUtil.GetString("Critical"); break;
        }

        // The user-defined subject template; its $name$ tokens are replaced from alertMapping
        // further down.
        emailSubject = th.getEmailNotify().getEmailSubject();
        nfLogger.log(Level.FINER,"AlertEmailSubject--> Message for processing: "+emailSubject);
        // Maps protocol ID to display name. An ID with no entry appends the text "null" to the
        // list, because string concatenation renders a null reference that way.
        HashMap prot = NetFlowCacheMgr.getSingletonInstance().getProtIdHash();
        ArrayList protList = ac.getCriteriaPort();
        String dispPName = "";
        if(protList != null && protList.size()>0){
          // Each name ends with a newline. The HTML body keeps the newlines, and the subject
          // version later strips them.
          for(int i = 0; i< protList.size() ; i++){
              AlertPortProtocolCriteria apport = (AlertPortProtocolCriteria)protList.get(i);
              int protID = apport.getProtocolID();
              String pName =(String) prot.get(protID);
              dispPName = dispPName + pName+"\n";
          }
        }
        
        ArrayList dscpList = ac.getCriteriaDscp();
        String dispCName = "";
        if(dscpList != null && dscpList.size()>0){
            for(int i=0; i<dscpList.size() ;i++){
                 DSCPCriteria apDscp = (DSCPCriteria)dscpList.get(i);
                 int dscpPoint = apDscp.getDscpCode();
                 // The DSCP table is keyed by the code's decimal string; for example, code 10 is
                 // looked up under "10".
                 String dscpName=(String)NetFlowUtil.dscpMapHash.get(Integer.toString(dscpPoint));
                 dispCName = dispCName + dscpName+"\n";
            }
        }
        
        ArrayList ipList = ac.getCriteriaIP();
        String dispIPName = "";
        if(ipList != null && ipList.size()>0){
            for(int i=0; i<ipList.size() ;i++){
                IPCriteria ipCrit = (IPCriteria)ipList.get(i);
                int ip_type = ipCrit.getIpType();
                // Type 82 lists the start address alone, type 83 a start and an end address and
                // type 84 a network with its mask. Other types add nothing to the list.
                if(ip_type == 82) {
                    String sIP = ipCrit.getStartIP();
                    dispIPName = dispIPName+bundle.getString("IPAddress")+" - "+sIP+"\n";
                } else if(ip_type == 83) {
                    String sIP = ipCrit.getStartIP();
                    String eIP = ipCrit.getEndIP();
                    dispIPName = dispIPName+bundle.getString("IPRange")+" - "+bundle.getString("From")+" "+sIP+" "+bundle.getString("To")+" - "+eIP+"\n";
                } else if(ip_type == 84) {
                    String sIP = ipCrit.getStartIP();
                    String ipM = ipCrit.getIpMask();
                    dispIPName = dispIPName+bundle.getString("IPNetwork")+" - "+sIP+" ( "+ipM+" )\n";
                }
            }
        }

        // Application criteria are already names, so they are appended without any lookup.
        ArrayList appList = ac.getCriteriaApp();
        String dispAName = "";
        if(appList != null && appList.size()>0){
          for(int i = 0; i< appList.size() ; i++){
              String appName = (String)appList.get(i);
              dispAName = dispAName + appName+"\n";
          }
        }


        // Traffic type 40, 41 and 42 select the IN, OUT and Total labels. Any other value leaves
        // "cr" unset, so $direction$ resolves to null and the subject shows "Undefined Value".
        switch ( ac.getTrafficType() ) {
            case 40: map.put("cr", bundle.getString("IN")); break;
            case 41: map.put("cr", bundle.getString("OUT")); break;
            case 42: map.put("cr", bundle.getString("Total")); break;
        }


        // Picks the metric label and the unit suffix that is shown after the threshold value.
        // Speed and volume switch to binary units when volCalcWith1024 is set. An unlisted
        // parameter leaves "suffix" unset, and the threshold text further down then contains
        // "null".
        if ( ac.getTrafficParam() == 30 ){
            map.put("traffparam", bundle.getString("Utilization"));
            map.put("suffix", "%");
        }else if ( ac.getTrafficParam() == 31 ){
            map.put("traffparam", bundle.getString("Speed"));
            map.put("suffix", (NetFlowUtil.volCalcWith1024)?"Mibps":"Mbps");
        }else if ( ac.getTrafficParam() == 32 ) {
            map.put("traffparam", bundle.getString("Volume"));
            map.put("suffix", (NetFlowUtil.volCalcWith1024)?"MiB":"MB");
        }else if ( ac.getTrafficParam() ==33 ) {
            map.put("traffparam",bundle.getString("Packets"));
            map.put("suffix","packets");
        }
        // Stays null unless all four criteria lists are non-null. In that case $criteria$ becomes
        // "Undefined Value" in the subject.
        String emailSubjectCriteria=null;
        // The literal "Any" is used in the body whenever any of the four lists is null.
        String dispCri="Any";
        if(ac.getCriteriaApp() != null && ac.getCriteriaPort() != null && ac.getCriteriaDscp() != null && ac.getCriteriaIP() != null) {
           // The application and port lists are both labelled with Alertmail.body6.
           dispCri = bundle.getString("Alertmail.body6")  +" "+ dispAName+"; "+bundle.getString("Alertmail.body6")  +" "+ dispPName +"; " + bundle.getString("DSCPNAME") +  " - "+dispCName+"; "+bundle.getString("IPAddress") +  " - "+dispIPName;
           // Only non-empty lists are added, each followed by ";". For example, a single
           // application HTTP yields the label "criteria:" followed by "body6 HTTP\n;". Removing
           // the newlines gives "criteria:body6 HTTP;". Several entries from one list run
           // together, e.g. HTTP and FTP become "HTTPFTP".
           StringBuffer emailSubjectCriterias=new StringBuffer();
           if(dispAName.length()>0)
              emailSubjectCriterias.append(bundle.getString("Alertmail.body6")).append(" ").append(dispAName).append(";");
           if(dispPName.length()>0)
               emailSubjectCriterias.append(" ").append(bundle.getString("Alertmail.body6")).append(" ").append(dispPName).append(";");
           if (dispCName.length()>0)
               emailSubjectCriterias.append(" ").append(bundle.getString("DSCPNAME")).append(" - ").append(dispCName).append(";");
           if (dispIPName.length()>0)
               emailSubjectCriterias.append(" ").append(bundle.getString("IPAddress")).append(" - ").append(dispIPName).append(";");
            // When no list contributed, the no-criteria text stands alone, without the "criteria:"
            // prefix.
            if(emailSubjectCriterias.length()==0){
                emailSubjectCriterias.append(bundle.getString("alertProfile.noCriteria"));
            }
           else{
               emailSubjectCriterias.insert(0,bundle.getString("alertProfile.criteria")+":");
           }
           nfLogger.log(Level.FINEST,"AlertEmailSubject--> Criteria: "+emailSubjectCriterias);
           emailSubjectCriteria=emailSubjectCriterias.toString().replaceAll("\\n", "");
           nfLogger.log(Level.FINEST,"AlertEmailSubject--> Criteria after formatting: "+emailSubjectCriteria);

        }
        map.put("crit", dispCri);
        // Times are shown in the alert checker's zone. An ID that TimeZone does not recognise
        // falls back to GMT.
        SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        todisp.setTimeZone(TimeZone.getTimeZone(ac.getTimeZone()));
        map.put("alertTzone",ac.getTimeZone());
        map.put("minut", minUtil);
        map.put("apn", prfnam);
        map.put("apd", prfdesc);
        map.put("se", subj);
        // Index 0 is stored under several keys (device, IP group, business and SSID group names).
        // Each device-type template reads the key it needs.
        map.put("dn", (String)deviceDetails.get(0));
        map.put("in", (String)deviceDetails.get(1));
        map.put("time", todisp.format(tim));
        map.put("ipgn", (String)deviceDetails.get(0));
        map.put("bussn", (String)deviceDetails.get(0));
        map.put("ssidGrpName",(String)deviceDetails.get(0));

        // Comparator 70 or 0 selects the Alertmail.body10 wording; every other comparator selects
        // Alertmail.body12.
        String thresh = ((th.getComparator()==70 ) || (th.getComparator()==0) )?bundle.getString("Alertmail.body10") : bundle.getString("Alertmail.body12");
        // The suffix is followed directly by the count. For example, value 80, suffix "%", count 3
        // and period 5 give "<label> 80%3 <body11> 5 <minutes><br>".
        thresh = thresh+" "+th.getThresholdValue()+""+(String)map.get("suffix")+""+th.getThresholdCount()+" "+bundle.getString("Alertmail.body11")+" "+th.getTimePeriod()+" "+bundle.getString("minutes")+"<br>";
        map.put("thres", thresh);
        // Keys keep the $ delimiters because decodeAlertEmail compares whole matched tokens,
        // ignoring case, against these keys.
        alertMapping.put("$profileName$",prfnam);
        alertMapping.put("$deviceName$",(String)deviceDetails.get(0));
        alertMapping.put("$interfaceName$",(String)deviceDetails.get(1));
        alertMapping.put("$ipGroup$",(String)deviceDetails.get(0));
        alertMapping.put("$interfaceGroup$",(String)deviceDetails.get(0));
        alertMapping.put("$ssidGroup$",(String)deviceDetails.get(0));
        alertMapping.put("$accessPointName$",(String)deviceDetails.get(1));
        alertMapping.put("$direction$",map.get("cr"));
        alertMapping.put("$criteria$", emailSubjectCriteria);
        alertMapping.put("$time$", todisp.format(tim));
        alertMapping.put("$traffic$",map.get("traffparam"));
        // The <br> is meant for the HTML body only, so it is removed before the threshold text
        // goes into the subject.
        alertMapping.put("$threshold$",thresh.replace("<br>", ""));
        alertMapping.put("$severity$",subj);
        alertMapping.put("$usage$",minUtil);
        nfLogger.log(Level.FINER,"AlertEmailSubject--> Alert Keys & values: "+alertMapping.toString());
        // A null or empty subject template produces an empty subject, because decodeAlertEmail
        // returns "" for such input.
        msg.setSubject(decodeAlertEmail(emailSubject, alertMapping),defaultCharset);
        nfLogger.log(Level.FINE,"AlertEmailSubject--> Message: "+msg.getSubject());

        // The profile's device type, read from the database rather than the devType argument,
        // picks the template. Values 10 to 14 are handled; anything else leaves the body as "".
        if( devicetype==10 ){
            returnString = HTMLFileReader.getMailContent(HTMLFileReader.ALERT_MAIL, map) ;
        }
        if( devicetype==11 ){
            returnString = HTMLFileReader.getMailContent(HTMLFileReader.ALERTIP_MAIL, map) ;
        }
        
        if(devicetype==12){
            returnString = HTMLFileReader.getMailContent(HTMLFileReader.alertBussmail, map) ;
        }
        if(devicetype==13){
            returnString = HTMLFileReader.getMailContent(HTMLFileReader.alert_ap_mail,map) ;
        }
        if(devicetype==14){
            returnString = HTMLFileReader.getMailContent(HTMLFileReader.alert_wsg_name,map) ;
        }
        
        // The HTML text is always the first part. The optional report file becomes a second,
        // attachment part.
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);
        if ( (outFile!=null) && (!outFile.equals("")) ) {
            File atf = new File(outFile);
            FileDataSource fds = new FileDataSource(atf);
            DataHandler dh = new DataHandler(fds);
            MimeBodyPart mbpa = new MimeBodyPart();
            mbpa.setDisposition("attachment");
            mbpa.setDataHandler(dh);
            // The file name is B-encoded as UTF-8 so that non-ASCII names survive in the header.
            // MimeUtility returns a pure-ASCII name unchanged.
            String fname = javax.mail.internet.MimeUtility.encodeText(atf.getName(), "UTF-8", "B");
            mbpa.setFileName(fname);
            multipart.addBodyPart(mbpa);
        }
        msg.setContent(multipart);
    }
    /**
     * Builds the subject from six $token$ values, formats traffic and packet totals, and fills the
     * template chosen by device type, ids 13 to 18. It attaches outFile as in prepareMessageBody.
     * All failures propagate to sendAggregatedAlertMail.
     */
    public void prepareMessageBodyForAggregatedAlert(MimeMessage msg, AggregatedAlertProfile profile, int deviceType, int deviceID, String deviceNameString, long startTime, long alertTime, String emailSubject, double inTraffic, double outTraffic, double inPacket, double outPacket, String outFile, String criteriaString) throws Exception {
        ArrayList deviceDetails=ApiDBUtil.getInstance().getDeviceDetailsList(deviceID, deviceType);
        // 10 is interface, 12 interface group, 11 IP group, 13 access point and 15 access point
        // group. Every other type, 14 included, gets the ssidGroup label.
        String devTypeString = deviceType == 10 ?  bundle.getString("Interface"):( deviceType == 12?bundle.getString("InterfaceGrp"):deviceType==11?bundle.getString("alertProfile.ipGroup"):deviceType==13?bundle.getString("AccesspointAdded"):deviceType==15?bundle.getString("apGroup"):bundle.getString("ssidGroup"));
        // Compares against OpManager's severity codes. Any value other than critical or attention
        // is labelled Trouble, and the labels are English literals rather than bundle text.
        String severity =  profile.severity == OpManagerUtil.getInstance().getCriticalSeverity() ? "Critical" : profile.severity == OpManagerUtil.getInstance().getAttentionSeverity() ? "Attention" : "Trouble";
        SimpleDateFormat todisp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        todisp.setTimeZone(TimeZone.getTimeZone(profile.timeZone));
        Map alertMapping= new HashMap();
        alertMapping.put("$deviceName$", deviceNameString);
        alertMapping.put("$deviceType$",devTypeString);
        alertMapping.put("$severity$",severity);
        alertMapping.put("$criteria$", criteriaString);
        alertMapping.put("$profileName$", profile.profileName);
        // alertTime and startTime are epoch milliseconds, as Date(long) expects.
        alertMapping.put("$time$",todisp.format(new Date(alertTime)));
        nfLogger.log(Level.FINER,"AlertEmailSubject--> Alert Keys & values: "+alertMapping.toString());
        
        msg.setSubject(decodeAlertEmail(emailSubject, alertMapping),defaultCharset);
        nfLogger.log(Level.FINE,"AlertEmailSubject--> Message: "+msg.getSubject());


        HashMap map = new HashMap();
        // Raw in and out totals are formatted by ReportDetailsUtil before they go into the
        // template.
        map.put("intraff", com.adventnet.netflow.beans.ReportDetailsUtil.getInstance().getKiloMegaBytes(inTraffic));
        map.put("outtraff", com.adventnet.netflow.beans.ReportDetailsUtil.getInstance().getKiloMegaBytes(outTraffic));
        map.put("inpack", com.adventnet.netflow.beans.ReportDetailsUtil.getInstance().getKiloMegaPackets(inPacket));
        map.put("outpack", com.adventnet.netflow.beans.ReportDetailsUtil.getInstance().getKiloMegaPackets(outPacket));
        map.put("capn", profile.profileName);
        map.put("capd", profile.profileDesc);
        map.put("se", severity);
        map.put("dn", (String)deviceDetails.get(0));
        map.put("in", (String)deviceDetails.get(1));
        map.put("ipgn", (String)deviceDetails.get(0));
        map.put("bussn", (String)deviceDetails.get(0));
        map.put("ssidGrpName",(String)deviceDetails.get(0));
        map.put("apGrpName",(String)deviceDetails.get(0));
        map.put("time", todisp.format(new Date(alertTime)));
        map.put("sttime", todisp.format(new Date(startTime)));
        map.put("criteria", criteriaString);
       
        // Stays null for any device type outside 10 to 15.
        String returnString = null;
        if ( deviceType == 10 ){
            returnString = HTMLFileReader.getMailContent(13, map) ;
        }
        else if( deviceType == 12 ){
            returnString = HTMLFileReader.getMailContent(14, map) ;
        }
        else if( deviceType == 11 ) {
            returnString = HTMLFileReader.getMailContent(15, map);
        } else if( deviceType == 13 ) {
            returnString = HTMLFileReader.getMailContent(16, map);
        } else if ( deviceType == 15 ) {
            returnString = HTMLFileReader.getMailContent(17, map);
        } else if ( deviceType == 14 ) {
            returnString = HTMLFileReader.getMailContent(18,map);
        }
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);
        if ( (outFile!=null) && (!outFile.equals("")) ) {
            File atf = new File(outFile);
            FileDataSource fds = new FileDataSource(atf);
            DataHandler dh = new DataHandler(fds);
            MimeBodyPart mbpa = new MimeBodyPart();
            mbpa.setDisposition("attachment");
            mbpa.setDataHandler(dh);
            String fname = javax.mail.internet.MimeUtility.encodeText(atf.getName(), "UTF-8", "B");
            mbpa.setFileName(fname);
            multipart.addBodyPart(mbpa);
        }
        msg.setContent(multipart);

    }

     /**
      * Looks up the router display name and link name for the interface, builds the TO list, and
      * has prepareLDAlertMessageBody set a plain-text body and return the subject. It then picks
      * the message text for the notice kind and replaces the body with the HTML template. Returns
      * true once SendEmail.sendMail completes and false on any exception.
      */
     public boolean sendDownAlert(Integer downID, String mailID, String upDown,String ldalertSub) {
        try {
            HashMap map = new HashMap();
            String returnString = "";
            String routername = null;
            String intfcnam = null;
            String msgType = null;
            Column rIDColumn = new Column("NetFlow_Router", "ROUTER_ID");
            Column routerDisplayNameCol = new Column("NetFlow_Router", "ROUTER_DISPLAYNAME");
            Column intrfcID = new Column("NetFlow_Interface", "INTERFACE_ID");
            Column intrfcRoutid = new Column("NetFlow_Interface", "ROUTER_ID");
            Column intrfcname = new Column("NetFlow_Interface","LINK_NAME");
            // The join condition and the filter on the interface ID are combined into one
            // criterion, so the query returns only that interface's row together with its router.
            Criteria joincrit = new Criteria(rIDColumn, intrfcRoutid, 0);
            Criteria intrcrit = new Criteria(intrfcID, (int)downID, 0);

            Criteria bothcrit = joincrit.and(intrcrit);
            Table netflowRouterTable = new Table("NetFlow_Router");
            Table netFlowIntTablte = new Table("NetFlow_Interface");

            Join routintr = new Join("NetFlow_Router", "NetFlow_Interface", bothcrit, 2);

            SelectQueryImpl selectRProps = new SelectQueryImpl(netflowRouterTable);
            selectRProps.addJoin(routintr);
            selectRProps.addSelectColumn(rIDColumn);
            selectRProps.addSelectColumn(routerDisplayNameCol);
            selectRProps.addSelectColumn(intrfcID);
            selectRProps.addSelectColumn(intrfcRoutid);
            selectRProps.addSelectColumn(intrfcname);

            DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
            nfLogger.finest("Query for Router name : " + selectRProps);
            routername = (String)dObject.getFirstValue("NetFlow_Router", "ROUTER_DISPLAYNAME");
            intfcnam = (String)dObject.getFirstValue("NetFlow_Interface", "LINK_NAME");

            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            // A null mailID leaves the message without TO recipients. Each comma-separated entry
            // is parsed strictly, so a malformed entry throws and the method returns false.
            if(mailID!=null) {
                String[] toAddr = mailID.split(",");
                InternetAddress[] address = new InternetAddress[toAddr.length];
                for (int i = 0 ; i < toAddr.length ; i++) {

                    address[i] = new InternetAddress(toAddr[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, address);
            }
            // This call also sets plain-text content, which the setContent(multipart) further down
            // replaces. A null ldalertSub is caught inside the helper, but the equalsIgnoreCase
            // further down then throws and the method returns false.
            String LDalertsubject = prepareLDAlertMessageBody(msg, downID,upDown, ldalertSub);
            msg.setHeader("X-Mailer", mailer);
            msg.setSubject(LDalertsubject,defaultCharset);
            String eventMsg = "";
            String entity = null;
            String alarmCode = "Netflow Link Down";
            entity = downID + "_NFA Link Down";
            int eventSeverity = 2;

            // Kinds are matched ignoring case: linkdown, linkup and noflows. Any other value is
            // treated as flows having started again. msgType becomes the template's "message"
            // text.
            if(ldalertSub.equalsIgnoreCase("linkdown")) {
                msg.setSubject(bundle.getString("LDAlertmail.sub1"), defaultCharset);
                msgType = NFAI18NUtil.getInstance().getNbaString("LDAlertmail.infm1", new Object[]{InterfaceStatusUtil.getInstance().getLinkDownInterval()});
                eventMsg = "Interface "+intfcnam+" Link is down in Netflow plugin";
            } else if(ldalertSub.equalsIgnoreCase("linkup")) {
                msg.setSubject(bundle.getString("LDAlertmail.sub2"), defaultCharset);
                msgType = bundle.getString("LDAlertmail.infm2");
                eventMsg = "interface "+intfcnam+" Link came up in Netflow plugin";
                alarmCode = "Netflow Link UP";
                eventSeverity = 5;
            } else if(ldalertSub.equalsIgnoreCase("noflows")) {
                msg.setSubject(bundle.getString("LDAlertmail.sub3"), defaultCharset);
                msgType = NFAI18NUtil.getInstance().getNbaString("LDAlertmail.infm3", new Object[] {InterfaceStatusUtil.getInstance().getNoFlowsInterval()});
                eventMsg = "The interface "+intfcnam+" is not receiving any flow for the past 15 minutes in Netflow plugin";
                alarmCode = "NFA Flow Stopped";
                entity = downID + "_NFA Flow";
            } else {
                msg.setSubject(bundle.getString("LDAlertmail.sub4"), defaultCharset);
                msgType = bundle.getString("LDAlertmail.infm4");
                eventMsg = "The interface "+intfcnam+" is now receiving flows in Netflow plugin";
                alarmCode = "NFA Flow Started";
                entity = downID + "_NFA Flow";
                eventSeverity = 5;
            }
            // Set after the branch, so the subject that goes out is the helper's one: the kind
            // label plus "(router-interface)".
            msg.setSubject(LDalertsubject,defaultCharset);
            msg.setSentDate(new Date());

            // The three keys the link-status template reads.
            map.put("message", msgType);
            map.put("device", routername);
            map.put("interface", intfcnam);

            returnString = HTMLFileReader.getMailContent(HTMLFileReader.LINK_DOWNALERT_MAIL, map) ;
            
            
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);            
            msg.setContent(multipart);
            SendEmail mail = new SendEmail();
            mail.sendMail(msg);
            nfLogger.log(Level.FINEST,"Mail was sent successfully.");
        }
        catch(Exception ee) {
            ee.printStackTrace();
            System.out.println("Error error error sending Mail: " + ee.getMessage());
            return false;
        }
        return true;
    }    

    /**
     * Builds a plain-text notice and sets it as the message text, and returns a subject made of
     * the kind label plus "(router-interface)". An example subject is "<sub1>(R1-Gi0/1)". If the
     * router lookup fails, the subject is only the label and the body has no router lines. Other
     * exceptions are printed, and whatever part of the subject was built by then is returned.
     */
    public String prepareLDAlertMessageBody(MimeMessage msg, Integer interfaceId, String upDown, String ldalertSub) throws MessagingException, IOException {
        StringBuffer LDalertsubject = new StringBuffer();
        try
        {

            StringBuffer sb = new StringBuffer();
            String tempRoutername = "router";
            String routername = null;
            String intfcnam = null;
            sb.append(bundle.getString("Alertmail.body1")+"\n");
            sb.append("\n***************************************************************************************");
            sb.append("\n\n"+bundle.getString("Alertmail.body2") +"          :\t");
            sb.append(bundle.getString("mails.content1"));
            sb.append(" ");
            // Uses the same four-way split on ldalertSub as sendDownAlert, with unknown values
            // treated as flows started.
            if(ldalertSub.equalsIgnoreCase("linkdown")) {
                LDalertsubject.append(bundle.getString("LDAlertmail.sub1"));
                // The link-down and no-flows texts are formatted with the current interval from
                // InterfaceStatusUtil.
                sb.append(NFAI18NUtil.getInstance().getNbaString("LDAlertmail.infm1", new Object[] {InterfaceStatusUtil.getInstance().getLinkDownInterval()}));
            } else if(ldalertSub.equalsIgnoreCase("linkup")) {
                LDalertsubject.append(bundle.getString("LDAlertmail.sub2"));
                sb.append(bundle.getString("LDAlertmail.infm2"));
            } else if(ldalertSub.equalsIgnoreCase("noflows")) {
                LDalertsubject.append(bundle.getString("LDAlertmail.sub3"));
                sb.append(NFAI18NUtil.getInstance().getNbaString("LDAlertmail.infm3", new Object[] {InterfaceStatusUtil.getInstance().getNoFlowsInterval()}));
            } else {
                LDalertsubject.append(bundle.getString("LDAlertmail.sub4"));
                sb.append(bundle.getString("LDAlertmail.infm4"));
            }
            try
            {

                Column rIDColumn = new Column("NetFlow_Router", "ROUTER_ID");
                Column routerDisplayNameCol = new Column("NetFlow_Router", "ROUTER_DISPLAYNAME");
                Column intrfcID = new Column("NetFlow_Interface", "INTERFACE_ID");
                Column intrfcRoutid = new Column("NetFlow_Interface", "ROUTER_ID");
                Column intrfcname = new Column("NetFlow_Interface","LINK_NAME");
                Criteria joincrit = new Criteria(rIDColumn, intrfcRoutid, 0);
                Criteria intrcrit = new Criteria(intrfcID, (int)interfaceId, 0);

                Criteria bothcrit = joincrit.and(intrcrit);
                Table netflowRouterTable = new Table("NetFlow_Router");
                Table netFlowIntTablte = new Table("NetFlow_Interface");

                Join routintr = new Join("NetFlow_Router", "NetFlow_Interface", bothcrit, 2);

                SelectQueryImpl selectRProps = new SelectQueryImpl(netflowRouterTable);
                selectRProps.addJoin(routintr);
                selectRProps.addSelectColumn(rIDColumn);
                selectRProps.addSelectColumn(routerDisplayNameCol);
                selectRProps.addSelectColumn(intrfcID);
                selectRProps.addSelectColumn(intrfcRoutid);
                selectRProps.addSelectColumn(intrfcname);

                DataObject dObject = NetFlowPersistenceRemote.getPersistence().get(selectRProps);
                nfLogger.finest("Query for Router name : "+selectRProps);
                routername = (String)dObject.getFirstValue("NetFlow_Router", "ROUTER_DISPLAYNAME");
                intfcnam = (String)dObject.getFirstValue("NetFlow_Interface", "LINK_NAME");
                // The padding spaces line the labels up in the plain-text body.
                sb.append("\n"+bundle.getString("Alertmail.body5")+"      :\t"+routername+"\n");
                sb.append(bundle.getString("InterfaceName")+"   :\t"+intfcnam);
                LDalertsubject.append("(");
                LDalertsubject.append(routername);
                LDalertsubject.append("-");
                LDalertsubject.append(intfcnam);
                LDalertsubject.append(")");


            }
            catch(Exception ee) {
                ee.printStackTrace();
            }
            sb.append("\n\n***************************************************************************************");
            sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n"+bundle.getString("Schedulemail.body10")+"\nNetFlow Analyzer ");
            // The caller may later replace this plain text with an HTML body.
            msg.setText(sb.toString(),defaultCharset);


        } catch( Exception ee )
        {
            System.out.println("Error from preparealertsending Mail: "+ee.getMessage());
        }
        return LDalertsubject.toString();
    }
     
    /**
     * An empty type selects the free-space notice.
     */
    public boolean sendFreespaceMail(int value, String mailID) {
      return sendFreespaceMail(value,mailID,"");
    }
     
    /**
     * type "ams" or "renew" (ignoring case) selects the license notices, and anything else the
     * disk free-space notice. A null type throws on the first comparison, and the method returns
     * false. Returns true once the message is handed to SendEmail.sendMail.
     */
    public boolean sendFreespaceMail(int value, String mailID,String type) {
        try {
            String returnString = "";
            HashMap map = new HashMap();
            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            
 
            String freespaceMailsubject = "";
            if(type.equalsIgnoreCase("ams")){
                // The helper also sets a plain-text body, which setContent further down replaces
                // with the HTML part.
                freespaceMailsubject = prepareAmsMailMessageBody(msg);
            } else if(type.equalsIgnoreCase("renew")){
                // Renewal builds its subject inline and sets no plain-text body first.
                StringBuffer subj=new StringBuffer();
                subj.append(bundle.getString("mails.renew3"));
                subj.append(" ");
                freespaceMailsubject = subj.toString();
            } else{
                freespaceMailsubject = preparefreespaceMailMessageBody(msg, value);
            }
            
            msg.setHeader("X-Mailer", mailer);
            msg.setSubject(freespaceMailsubject,defaultCharset);
            msg.setSentDate(new Date());

            // Only the free-space template's placeholder uses this value; the license templates
            // read the keys added below.
            map.put("val", value);
            
            if(type.equalsIgnoreCase("ams")){
            	// License holder, company and interface count, plus localized labels, fill the AMS
            	// template.
            	map.put("custname",Wield.getInstance().getUserName());
                map.put("compnyname", Wield.getInstance().getCompanyName());
                map.put("intfs", IfInfo.getIfInfoInstance().getInterfaceCount());
                map.put("Licensedto", bundle.getString("editions.Licensedto"));
                map.put("CompanyName", bundle.getString("editions.CompanyName"));
                map.put("NoOfInt", bundle.getString("NoofInterfaces"));
                map.put("Amsmsg1", bundle.getString("mails.ams1"));
                map.put("Amsmsg2", bundle.getString("mails.ams2"));
                map.put("Amsmsg3",bundle.getString("mails.ams3"));
                returnString = HTMLFileReader.getMailContent(HTMLFileReader.amsMail, map) ;
            } else if(type.equalsIgnoreCase("renew")){
                // Reuses the AMS template, but slots 1 and 3 carry the renewal messages.
                map.put("custname",Wield.getInstance().getUserName());
                map.put("compnyname", Wield.getInstance().getCompanyName());
                map.put("intfs", IfInfo.getIfInfoInstance().getInterfaceCount());
                map.put("Licensedto", bundle.getString("editions.Licensedto"));
                map.put("CompanyName", bundle.getString("editions.CompanyName"));
                map.put("NoOfInt", bundle.getString("NoofInterfaces"));
                map.put("Amsmsg1", bundle.getString("mails.renew1"));
                map.put("Amsmsg2", bundle.getString("mails.ams2"));
                map.put("Amsmsg3",bundle.getString("mails.renew2"));
                returnString = HTMLFileReader.getMailContent(HTMLFileReader.amsMail, map) ;
            } else{
                returnString = HTMLFileReader.getMailContent(HTMLFileReader.FREESPACE_MAIL, map) ;
            }             
            

            
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(returnString, "text/html;charset=utf-8");
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);
            msg.setContent(multipart);
            
            SendEmail mail = new SendEmail();
            mail.sendMail(msg);
            nfLogger.log(Level.FINEST,"Mail was sent successfully.");
        }
        catch(Exception ee) {
            ee.printStackTrace();
            System.out.println("Error error  sending free space mail: " + ee.getMessage());
            return false;
        }
        return true;
    } 
    /**
     * Builds the plain-text free-space notice and returns its subject, with the value shown as a
     * percentage. For example, value 85 gives "<mails.content3> 85%". Exceptions are printed, and
     * the subject built so far is returned.
     */
    public String preparefreespaceMailMessageBody(MimeMessage msg, int value)
    {
         StringBuffer freespaceMailsubject = new StringBuffer();
         try 
         {
            StringBuffer sb = new StringBuffer();
            sb.append(bundle.getString("Alertmail.body1")+"\n");
            sb.append("\n***************************************************************************************");
            sb.append("\n\n"+bundle.getString("Alertmail.body2") +"          :\t");
            sb.append(bundle.getString("mails.content2"));
            sb.append(" ");
            sb.append(value);
            sb.append("%");
            sb.append("\n***************************************************************************************");
            sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n"+bundle.getString("Schedulemail.body10")+"\nNetFlow Analyzer ");
            msg.setText(sb.toString(),defaultCharset);
                 
            freespaceMailsubject.append(bundle.getString("mails.content3"));
            freespaceMailsubject.append(" ");
            freespaceMailsubject.append(value);
            freespaceMailsubject.append("%");
            
            
            
         } catch( Exception ee )
         {
            System.out.println("Error from preparefreespace Mail: "+ee.getMessage());
         }
         return freespaceMailsubject.toString();
    }     
    /**
     * Builds the plain-text AMS notice and returns the mails.ams4 text with a trailing space as
     * the subject. On an exception it returns whatever subject text was built before it.
     */
    public String prepareAmsMailMessageBody(MimeMessage msg)
    {
         StringBuffer freespaceMailsubject = new StringBuffer();
         try 
         {
            StringBuffer sb = new StringBuffer();
            sb.append(bundle.getString("Alertmail.body1")+"\n");
            sb.append("\n***************************************************************************************");
            sb.append("\n\n"+bundle.getString("Alertmail.body2") +"          :\t");
            sb.append(bundle.getString("mails.ams1"));
            sb.append("\n          \t"+bundle.getString("mails.ams2"));
            sb.append("\n          \t"+bundle.getString("mails.ams3"));
            sb.append("\n***************************************************************************************");
            sb.append("\n\n"+bundle.getString("Testmail.body2")+" \n \n"+bundle.getString("Schedulemail.body10")+"\nNetFlow Analyzer ");
            msg.setText(sb.toString(),defaultCharset);
                 
            freespaceMailsubject.append(bundle.getString("mails.ams4"));
            freespaceMailsubject.append(" ");
            
         } catch( Exception ee )
         {
            System.out.println("Error from preparefreespace Mail: "+ee.getMessage());
         }
         return freespaceMailsubject.toString();
    }      

   /**
    * Passes the proxy properties held by ProxyUtil to NFAEEUtil. getInstance calls it once, when
    * the shared instance is created.
    */
   public void loadProxySettings() {
        NFAEEUtil.getInstance().loadProxyInformation(ProxyUtil.getInstance().getProxyProps());
    }
     
    /**
    * Replaces keywords ,present in the message body ($expression$)
    * with corresponding values in hash.
    * 
    * @param message Message body Alert message body present in plain text format.
    * @param alertValues hash which contains (key)- $expression$ and the (value) to be replaced. 
    */
    private String decodeAlertEmail(String message, Map alertValues) {
        // Null or empty input returns "" because nothing is appended.
        StringBuffer decodedMessage = new StringBuffer();
        if(message != null && message.length() > 0){
            // A token is a $, one or more word characters and another $. "$deviceName$" matches,
            // while "$device-name$" does not and stays as written.
            Pattern subjectPattern = Pattern.compile("\\$\\w+\\$");
            Matcher compiledPattern = subjectPattern.matcher(message);
            // For each token the keys are scanned in turn and compared ignoring case. A token with
            // no matching key gets no appendReplacement call, so it is copied unchanged with the
            // following text. For example, "On $DEVICENAME$ at $foo$" with deviceName set to R1
            // becomes "On R1 at $foo$".
            while(compiledPattern.find()){
                String entityKey = compiledPattern.group();
                for (Iterator alertKeyIter = alertValues.keySet().iterator(); alertKeyIter.hasNext();) {
                    Object alertKey = alertKeyIter.next();
                    nfLogger.log(Level.FINEST,"AlertEmailSubject--> Checking {0} with {1}", new Object[]{entityKey,alertKey});
                    if(entityKey.equalsIgnoreCase((String)alertKey)){
                        Object replaceValue = alertValues.get(alertKey);
                        nfLogger.log(Level.FINEST,"AlertEmailSubject--> Checking SUCCESSFULL and its value is: {0}",replaceValue);
                        if(replaceValue != null){
                            // Quoting keeps any $ or \ inside a value literal instead of being
                            // read as group references.
                            compiledPattern.appendReplacement(decodedMessage, Matcher.quoteReplacement(replaceValue.toString()));
                        }else{
                            // A key that is present but holds null renders as this fixed text.
                            compiledPattern.appendReplacement(decodedMessage,"Undefined Value");
                        }
                        // Stops at the first matching key, so each token gets at most one
                        // replacement.
                        break;
                    }
                }
            }
            // Copies the text after the last replaced token, including any tokens that were left
            // unreplaced.
            compiledPattern.appendTail(decodedMessage);
        }
        return decodedMessage.toString();
    }
     
    /**
     * Sends a plain-text mail with subject "[severity] " followed by the bundle's alert subject.
     * fName is not read here. Exceptions are only printed.
     */
    public void sendMail(String emailAddress, String msgBody, String severity,String fName) {
        try {
            // With no address given, falls back to the "emailid" of mail server entry 1, then
            // entry 2. If neither has one, the method returns without sending.
            if(emailAddress == null){
                // Returns quietly when no primary mail server is configured.
                if(!NmsUtil.hasPrimaryMailServerSettings()) return;
                Properties prop = (Properties) NmsUtil.mailServerDetailsHash.get(1);
                if(prop != null && !prop.isEmpty() && prop.containsKey("emailid")) {
                    emailAddress = prop.getProperty("emailid");
                }else{
                    prop = (Properties) NmsUtil.mailServerDetailsHash.get(2);
                    if(prop != null && !prop.isEmpty() && prop.containsKey("emailid")) {
                        emailAddress = prop.getProperty("emailid");
                    }else{
                        return;
                    }
                }
            }
            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddress, false));
            if ( cc!=null ) {
                msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            }
            if ( bcc!=null ) {
                msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
            }

            msg.setSubject("["+severity+"] "+subject ,defaultCharset);
            msg.setText(msgBody,defaultCharset);
            msg.setHeader("X-Mailer", mailer);
            msg.setSentDate(new Date());
            SendEmail mail = new SendEmail();
            mail.sendMail(msg);
            nfLogger.log(Level.FINEST,"Mail was sent successfully.");
        }
        catch(Exception ee) {
            ee.printStackTrace();
        }
    }
    /**
     * Renders the attack template from the caller's map and sends it. The subject is the localized
     * Attack_Mail_Subject formatted with the map's "profile" value. A non-String "profile" value
     * throws and is caught, so nothing is sent.
     */
    public void sendNbaAlert(String emailAddress, HashMap map){
       try {
            Session session = null;
            MimeMessage msg = new MimeMessage(session);
            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(emailAddress, false));
            if ( cc!=null ) {
                msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc, false));
            }
            if ( bcc!=null ) {
                msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc, false));
            }

            msg.setHeader("X-Mailer", mailer);
            msg.setSentDate(new Date());
           String returnString = "";
           returnString = HTMLFileReader.getMailContent(HTMLFileReader.nbaMail, map) ;
           MimeBodyPart messageBodyPart = new MimeBodyPart();
           messageBodyPart.setContent(returnString, "text/html;charset=utf-8");

           Multipart multipart = new MimeMultipart();

           multipart.addBodyPart(messageBodyPart);

           msg.setContent(multipart);
           // The subject is set after the content; both only need to be in place before sendMail.
           Object[] val = new Object[1];
           val[0] = (String)map.get("profile");
           msg.setSubject(NFAI18NUtil.getInstance().getString("Attack_Mail_Subject", val),defaultCharset);

           SendEmail mail = new SendEmail();
           mail.sendMail(msg);
           nfLogger.log(Level.FINEST,"Mail was sent successfully.");
        }
        catch(Exception ee) {
            ee.printStackTrace();
       }
    }
}
