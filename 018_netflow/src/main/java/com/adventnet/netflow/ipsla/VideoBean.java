/*
 * Describes an IP SLA video operation on top of the UDP echo bean. It sets the echo protocol and
 * the operation type, and stores a video profile in the echo table that maps to and from a codec
 * number. A static factory builds a sample operation with fixed ports, a scheduler and two
 * reaction triggers. main sends that operation to a device through MediationAPI and logs any input
 * error codes it gets back.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.MediationAPI;
import com.adventnet.wifi.mediation.SNMPCredentials;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.IpslaMonitorScheduler;
import com.adventnet.wifi.mediation.beans.IpslaReactionConfigBean;
import com.adventnet.wifi.mediation.beans.IpslaUDPEchoBean;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;

import java.util.ArrayList;
import java.util.logging.Logger;

public class VideoBean extends IpslaUDPEchoBean{
	public static final int VIDEO_PROTOCOL = 37;
	public static final int VIDEO_TYPE = 22;
	public static final String IPTV_PROFILE = "IPTV";
	public static final String TELEPRESENCE_PROFILE = "TELEPRESENCE";
	public static final String IPVSC_PROFILE = "IPVSC";
	
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");	
	
	public void setVideoProtocolType() throws Exception {
		ipslaMonEchoTable.set("echoProtocol", VIDEO_PROTOCOL);
    }
	
	public void setVIDEOCodecType(int codecType) {
		// IPTV is written first as the default, so any codec other than 5 or 6 ends up as IPTV.
		ipslaMonEchoTable.set("videoprofile",IPTV_PROFILE);
		if(codecType == 5) {
			ipslaMonEchoTable.set("videoprofile",TELEPRESENCE_PROFILE);
		}else if(codecType == 6) {
			ipslaMonEchoTable.set("videoprofile",IPVSC_PROFILE);
		}
	}
	
	public int getVIDEOCodec() {
		// This is the reverse of setVIDEOCodecType: TELEPRESENCE gives 5, IPVSC gives 6 and
		// anything else gives 4. A bean set with codec 7 therefore reads back as 4.
		int codecInt = 4;
		String profileType = ipslaMonEchoTable.getString("videoprofile");
		if(profileType.equalsIgnoreCase(TELEPRESENCE_PROFILE)) {
			codecInt = 5;
		}else if(profileType.equalsIgnoreCase(IPVSC_PROFILE)) {
			codecInt = 6;
		}
		return codecInt;
	}
	
	public int getIpslaOperationType() {
        return VIDEO_TYPE;
    }
	public String toString(){
		// This logs the echo table at FINER and returns an empty string, so concatenating this
		// bean into a string adds nothing.
		nfLogger.finer(" IpslavideoBean : "+ipslaMonEchoTable);
		return "";
	}
	
	public static AbstractBean getIpslavideoBBean(){  
		VideoBean videoB = new VideoBean(); 
		videoB.setOperationId(234);
		videoB.setSourceHost("");
		videoB.setSourcePort(64026);
		videoB.setTargetHost("");
		videoB.setTargetPort(64024); 
		IpslaMonitorScheduler ipslaScheduler = new IpslaMonitorScheduler();   
		long startTimeCenti = System.currentTimeMillis()+6000L;  
		ipslaScheduler.setStartTime(189705000L);
		ipslaScheduler.setLifeTime(2147483647L);
		ipslaScheduler.setAgeout(6);  
		
		// Two reaction triggers are attached in list order, and only the first gets thresholds,
		// with falling 200 below rising 359.
		IpslaReactionConfigBean  ipslaReactionBean = new IpslaReactionConfigBean(6);
		ipslaReactionBean.setFallingThreshold(200);
		ipslaReactionBean.setRisingThreshold(359);
		ipslaReactionBean.setThresholdType(2, null); 
		
		IpslaReactionConfigBean triggerTimeout = new IpslaReactionConfigBean(7);
		triggerTimeout.setThresholdType(2, null);
		 
		ArrayList ipslaReactionBeanList = new ArrayList();
		ipslaReactionBeanList.add(ipslaReactionBean);
		ipslaReactionBeanList.add(triggerTimeout);  
		videoB.setOwner("NETFLOW");
		videoB.setReactionTriggers(ipslaReactionBeanList);
		videoB.setOperationScheduler(ipslaScheduler);    
		return videoB; 
	}
	  
	 public static void main(String args[]) throws Exception{ 
		 Device device = new Device("",1,104);
	 
		 SNMPCredentials sc = new SNMPCredentials(161,"private","private");
		 sc.setTimeout(30000);
		 device.setSNMPCredentials(sc);
		 AbstractBean bean = getIpslavideoBBean();
		 try{
			 MediationAPI.configureAccessPoint(device,bean);
		 }catch(InvalidInputsException e){
			 // Each error code from the rejected inputs is logged with its index before the stack
			 // trace is printed.
			 int[] err = e.getErrors();
			 for(int i = 0;i<err.length;i++){
				 nfLogger.finer("err"+i+":"+err[i]);
			 }
			 e.printStackTrace();
		 }
	 }
}
