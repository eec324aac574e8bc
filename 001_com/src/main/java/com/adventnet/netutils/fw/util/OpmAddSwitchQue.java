/*
 * Queues switch detail maps for a background OpmAddSwitch worker, adding each device's credential
 * id first, and keeps an IP-to-name table for later name lookups. A single shared instance is
 * handed out, and a worker thread is started only when the shared running flag is off.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpmAddSwitchQue {
    
    static OpmAddSwitchQue switchque = null;
    private static Hashtable switchNameMapping = new Hashtable();;
    private static Logger logger = Logger.getLogger(OpmAddSwitchQue.class.getName());;
    
    
    /**
     * Lazily creates the one shared instance; synchronizing the method keeps two callers from
     * creating two.
     */
    public static synchronized OpmAddSwitchQue getInstance(){
        if(switchque == null) {
            switchque = new OpmAddSwitchQue();
        }
        return switchque;
    }
    
     public void addSwitchInQue(HashMap switchDetails){
         // Server role 1 queues nothing.
         if(NmsUtil.getServerRole() == 1) {
             return;
         }
         String devName = ""+switchDetails.get("switchName");
         if(devName.equalsIgnoreCase("null")){
         	devName = ""+switchDetails.get("ipAddress");
         }
         
         String crednId = new SPMUtil().getCredentialIdForDevice(""+switchDetails.get("ipAddress"));
         switchDetails.put("CredentialID",crednId);
         OpmAddSwitch.switchListQue.addFirst(switchDetails);
         String switchName = ""+switchDetails.get("switchName");
         String ipAddress = ""+switchDetails.get("ipAddress");
         if(switchName != null && ipAddress != null){
             // A missing switchName is stored as the text "null".
             switchNameMapping.put(ipAddress,switchName);
         }
         // Testing and setting the flag under the class lock stops concurrent callers from
         // starting a second worker.
         synchronized (OpmAddSwitchQue.class) {
         if(!OpmAddSwitch.queRinnging) {
             OpmAddSwitch.queRinnging = true;
             Thread w = new Thread(new OpmAddSwitch());
             w.start();
             logger.log(Level.INFO,"OpmAddSwitchQue : Device Added in que :: {0}",ipAddress); //NO I18N
         }
         }
     }
     
     
     public String getOpMSwitchName(String key) {
         // An unknown key returns the text "null".
         return String.valueOf(switchNameMapping.get(key));     	       
     }
    
    
    
    
}
