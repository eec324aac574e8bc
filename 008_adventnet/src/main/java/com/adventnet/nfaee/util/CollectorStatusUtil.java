/*
 * Runs as a background thread that every three minutes scans the last-contact times in
 * NFAEEConstants.oneMinuteHash and mails a Critical alert for each collector that has been silent
 * for at least three minutes. Collectors already in NFAEEConstants.downCollectors are skipped, and
 * each newly reported one is added there, so one outage yields one mail. Only collectors with a
 * CollectorDetails entry are reported, and the mail uses labels from the resource bundle for
 * NetFlowUtil.Localevalue.
 */
package com.adventnet.nfaee.util;

import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CollectorStatusUtil extends Thread{
    
	private static final Logger LOGGER = Logger.getLogger(CollectorStatusUtil.class.getName());
	
    public static boolean informedUser = false ;
    // i18n changes
    public String locale = NetFlowUtil.Localevalue;
    private Locale localeObj = new Locale(locale);
    /**
     * The bundle is loaded once, when the thread object is built, so a later change to
     * NetFlowUtil.Localevalue does not change the mails this instance sends.
     */
    private ResourceBundle bundle =  ResourceBundle.getBundle("resources/ApplicationResources",localeObj);
    
    @Override
    public void run(){
        while(true){
            Enumeration keys = NFAEEConstants.oneMinuteHash.keys();
            while(keys.hasMoreElements()){
                String collectorID = (String)keys.nextElement();
                if(NFAEEConstants.downCollectors.contains(collectorID)){
                    continue;
                }
                long oneMinuteValue = ((Long)NFAEEConstants.oneMinuteHash.get(collectorID));
                // This is the time left before the three-minute limit. With a last contact at
                // 1,000,000 and the clock at 1,200,000 it is -20,000, so the collector is
                // reported; at 1,100,000 it is 80,000, and the collector waits for the next pass.
                long statusValue = oneMinuteValue + 180000 - System.currentTimeMillis(); 
                if(statusValue <= 0){
                	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String OneMinString = dateFormat.format(new Date(oneMinuteValue));
                    // Keys must be decimal strings. A key with no CollectorDetails entry is not
                    // marked down, so it is checked again on the next pass.
                    CollectorDetails collDet = CollectorDetails.getCollDetails(Integer.parseInt(collectorID));
                    if(collDet != null){
                        String collectorName = collDet.getCollectorName();
                        informCollectorStatus(collectorID,collectorName,OneMinString);
                        NFAEEConstants.downCollectors.add(collectorID);
                        LOGGER.log(Level.INFO, "The Collector {0} with ID={1} is down", new Object[]{collectorName, collectorID});
                    }
                }
            }
            try{
                // wait needs this object's monitor. A notify on this thread object ends the pause
                // early, and an interrupt is swallowed so the loop keeps running.
                synchronized(this){
                    wait(1000*60*3);
                }
            }
            catch(Exception e){
            }
        }
    }
    public void informCollectorStatus(String collectorID,String collectorName,String time){
            String severity = "Critical" ;
            String msgbody = constructMsgBody(collectorID, collectorName, time,severity);
            MailServerSettings.getInstance().sendMail(null, msgbody, severity, null);
    }	
	
	private String constructMsgBody(String collectorID,String collectorName,String lastUpTime,String severity) {
	    
        StringBuilder sb = new StringBuilder();
        sb.append(bundle.getString("Alertmail.body1"));
        sb.append("\n***************************************************************************************");
        sb.append("\n\n").append(bundle.getString("Alertmail.body2")).append("          :\t").append(bundle.getString("Collectordown"));
        sb.append("\n").append(bundle.getString("CollectorName")).append("      :\t").append(collectorName).append("\n");
        sb.append(bundle.getString("CollectorID")).append("          :\t").append(collectorID).append("\n");
        sb.append(bundle.getString("severity")).append("             :\t").append(severity).append("\n");
        sb.append(bundle.getString("LastContactedTime")).append("    :\t").append(lastUpTime).append("\n");
        sb.append("\n***************************************************************************************");
        return sb.toString();
    }
}
