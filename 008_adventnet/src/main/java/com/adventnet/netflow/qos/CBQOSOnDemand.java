/*
 * Serves on-demand CBQoS requests, with the "getWhat" parameter choosing one of four branches.
 * "data" runs a class poll and then a match poll, waiting on each in one-second steps and
 * recording the elapsed seconds. "policy" fetches the router's service policies and keeps its
 * status object per router. "processpolicy" and "processdata" report load progress and a
 * link-speed rating, reading what the matching "policy" or "data" request stored. Struts shares
 * one Action instance across requests, so the two instance maps carry state between separate,
 * possibly concurrent, requests.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.ipsla.IPSLADBUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CBQOSOnDemand extends Action {

	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	/**
	 * Speed ratings returned by the two rating methods, plus the default performance status.
	 */
	public static String slow = "Slow";
	public static String veryslow = "VerySlow";
	public static String fast = "Fast";
	public static String normal = "Normal";
	public static String inactive = "Inactive";
	public static String timeout = "TimeOut";
	public static String active = "Active";
	/**
	 * Performance status per key, written through setLatestQosStatusOfPerformance and read by
	 * "policy" requests using the router ID as key.
	 */
	private static HashMap qosPerfStatusMap = new HashMap();

	/**
	 * The QosStatusGet of the last "policy" request per router ID, read by "processpolicy"
	 * requests for that router.
	 */
	private final Map<String, QosStatusGet> statusGetByRouter = new ConcurrentHashMap<String, QosStatusGet>();
	/**
	 * Wait counters per "routID-iI-direction" key, as {poll seconds, match seconds}. They are
	 * updated by "data" requests, and "processdata" requests read them to rate link speed.
	 */
	private final Map<String, int[]> waitSecsByKey = new ConcurrentHashMap<String, int[]>();

@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
      
		// The router IP is looked up for every request, though only the "policy" branch reads it.
		String routID = request.getParameter("routID");
		String routerIPValue = IPSLADBUtil.getInstance().getRouterIP(routID, "id");
		String iI = request.getParameter("iI");
		String directionStr = request.getParameter("direction");
		String getWhat = request.getParameter("getWhat");
		// A missing or non-numeric "direction" throws NumberFormatException here, before any
		// branch runs.
		int direction = Integer.valueOf(Integer.parseInt(directionStr)).intValue();
		nfLogger.info("Calling Start Ondemand with routID = "+routID+" and iI = "+iI+" for get "+getWhat+" Direction is" + direction);
		request.setAttribute("getWhat",getWhat);

		if ("data".equalsIgnoreCase(getWhat)) {
			//start on-demand polling
			nfLogger.fine("-----------------Ondemand qospoll process starts-------------------------------------------------");
			QosPollMgr qospollMgr = new QosPollMgr();
			QosPoll qospoll = qospollMgr.onDemandPoll(routID, iI,direction);
			String servicePolicyName = qospoll.getServicePolicyName();
			String hostName = qospoll.getHostName();
			// Same key format as indivKeyValue in "processdata", so that branch finds these
			// counters; resetting to {0,0} hides counters left by an earlier run.
			String pollKey = routID+"-"+iI+"-"+direction;
			waitSecsByKey.put(pollKey, new int[2]);
			int maxloopRotation=0;
			int maxloopmatchRotation = 0;
			// Ends when the poll reports its last batch, is force-stopped, or after 500 one-second
			// rounds; the counters are republished each second so a concurrent "processdata" sees
			// live progress.
			while (!qospoll.isLast && maxloopRotation < 500 && !qospoll.forceStop) {
				Thread.sleep(1000);
				maxloopRotation++;
				waitSecsByKey.put(pollKey, new int[]{maxloopRotation, maxloopmatchRotation});
				nfLogger.fine("Ondemand qospoll process running... time consumed : " + maxloopRotation + " secs & force stop is " + qospoll.forceStop);
			}
			nfLogger.fine("-----------------Ondemand qospoll process finished-------------------------------------------------");
			nfLogger.fine("-----------------Ondemand matchqospoll process starts-------------------------------------------");
			MatchQosPollMgr matchqospollMgr = new MatchQosPollMgr();
			// The match poll starts only after the class poll's wait ends, and its wait is capped
			// at 300 rounds.
			MatchQosPoll matchpoll = matchqospollMgr.onDemandPoll(routID,
					iI,direction); 
				while (!matchpoll.isLast && maxloopmatchRotation < 300 && !matchpoll.forceStop) {
				Thread.sleep(1000);
					maxloopmatchRotation++;
					// The first slot keeps the final class-poll count while the second grows.
					waitSecsByKey.put(pollKey, new int[]{maxloopRotation, maxloopmatchRotation});
					nfLogger.fine(" Ondemand matchqospoll process running.... time consumed : " + maxloopmatchRotation + " secs & force stop is " + matchpoll.forceStop);
			}
			nfLogger.fine("-----------------Ondemand matchqospoll process finished-------------------------------------------");
			String statusOfQosPoll = qospoll.getStatusOfPoll();
			String statusOfQosCommunity = qospoll.getStatusOfCommunity();
			String statusOfMatchQosPoll = matchpoll.getStatusOfPoll();
             nfLogger.info("Ondemand statusOfQosPoll :: "+statusOfQosPoll);
            nfLogger.info("Ondemand statusOfMatchQosPoll :: "+statusOfMatchQosPoll); 
		 

			Thread.sleep(5000);
			qospollMgr.getPollElapsedTime();

			request.setAttribute("statusOfQosPoll", statusOfQosPoll);
			request.setAttribute("statusOfMatchQosPoll", statusOfMatchQosPoll);
			request.setAttribute("servicePolicyName", servicePolicyName);
			request.setAttribute("statusOfQosCommunity", statusOfQosCommunity);
			request.setAttribute("hostName", hostName);
			// Sum of both wait loops, e.g. 40 poll seconds and 12 match seconds give "52 Secs";
			// the 5-second sleep is not counted.
			request.setAttribute("elapsedTime", (maxloopmatchRotation+maxloopRotation)+" Secs");
			return mapping.findForward("cbqosOnDemand");
           }else if("policy".equalsIgnoreCase(getWhat)) {
		   QosStatusGet statusGet = new QosStatusGet();
		   // Replaces any earlier status object for this router, so "processpolicy" reads the
		   // newest run.
		   statusGetByRouter.put(routID, statusGet);
           Set routerIP = new HashSet();
        routerIP.add(routerIPValue);
		 // statusGet is kept per router so a later "processpolicy" request for that router can read
		 // its elapsed seconds. Until a "policy" request runs for it, elapsed counts as 0.
		 ServicePolicyGet policyget = statusGet.getOnDemandPolicy(routerIP, routID);
		 String elapsedTime = QosStatusGet.getElapsedTime(routID);

			Thread.sleep(5000);
			// Returns "Inactive" unless a status was stored for this router ID.
			String statusOfPerformance = getLatestQosStatusOfPerformance(routID);
			request.setAttribute("statusOfPerformance", statusOfPerformance);
			// The attribute holds the Set containing the IP, not a plain string.
			request.setAttribute("hostName", routerIP);
			request.setAttribute("statusOfQosCommunity", policyget.getStatusOfCommunity());
			request.setAttribute("elapsedTime", elapsedTime);
			return mapping.findForward("cbqosOnDemand");

			}
			else  if("processpolicy".equalsIgnoreCase(getWhat)) {

			int currentlyLoadedPolicies=0;
			// Defaults of 1 keep the division below from dividing by zero when no total is known;
			// the text then shows "UnKnown".
			int totalLoadedPolicies=1;	
			String totalValueStr = "UnKnown"; 
	        String message = "Loading ";
			int routerID = Integer.parseInt(routID);

			if (QosObjectGet.getTotalNoOfPolicies(routerID)!=0){
				totalLoadedPolicies = Integer.valueOf(QosObjectGet.getTotalNoOfPolicies(routerID)).intValue();
				totalValueStr = Integer.toString(totalLoadedPolicies);
			}

			if (QosObjectGet.getCurrentNoOfPolicies(routerID)!=0)
				currentlyLoadedPolicies=Integer.valueOf(QosObjectGet.getCurrentNoOfPolicies(routerID)).intValue();

			// Integer percentage, e.g. 3 of 8 loaded gives 300/8 = 37; it is capped at 100 if the
			// current count exceeds the total.
			int percentageValue = currentlyLoadedPolicies*100/totalLoadedPolicies;

			if (percentageValue>100) {
				percentageValue=100;
			}
		
			message = "Loading "+currentlyLoadedPolicies+" out of "+totalValueStr+" policies";
			
			// With an unknown total the divisor stays 1, so one loaded policy already reads
			// "Loaded 1 out of UnKnown policies".
			if (totalLoadedPolicies==currentlyLoadedPolicies){
				message = "Loaded "+currentlyLoadedPolicies+" out of "+totalValueStr+" policies";
			}

			int elapsedSecs =0;
			// Null when no "policy" request has run for this router, leaving elapsed at 0 and the
			// rating at "Fast".
			QosStatusGet statusGet = statusGetByRouter.get(routID);
			if(statusGet != null) {
				elapsedSecs = statusGet.getElapsedSecs();
			}
			String speedmessage = getStatusMessageForPolicies(elapsedSecs, currentlyLoadedPolicies, percentageValue);
			speedmessage = "Link Speed : "+speedmessage;

			request.setAttribute("totalValue",totalLoadedPolicies); 
			request.setAttribute("loadingValue",currentlyLoadedPolicies); 
			request.setAttribute("loadingValuePer",percentageValue); 
			request.setAttribute("totalValueStr",totalValueStr); 
			request.setAttribute("message",message); 
			request.setAttribute("speedmessage",speedmessage); 
			return mapping.findForward("cbqosOnDemand");         
		}
		else  if("processdata".equalsIgnoreCase(getWhat)) {

			int currentlyLoadedClasses=0;
			// As in "processpolicy", totals default to 1 so both percentages below avoid division
			// by zero.
			int totalLoadedClasses=1;	
			int currentlyLoadedClassesforMatch=0;
			int totalLoadedClassesforMatch=1;
			String totalValueStr = "UnKnown"; 
			String totalValueStrforMatch = "UnKnown";
	        String message = "Loading ";
			String indivKeyValue=routID+"-"+iI+"-"+direction;
			
				
			if (QosPoll.getTotalNoOfClasses(indivKeyValue)!=0){
				totalLoadedClasses = Integer.valueOf(QosPoll.getTotalNoOfClasses(indivKeyValue)).intValue();
				totalValueStr = Integer.toString(totalLoadedClasses);
			}

			if (QosPoll.getCurrentNoOfClasses(indivKeyValue)!=0) {
				currentlyLoadedClasses=Integer.valueOf(QosPoll.getCurrentNoOfClasses(indivKeyValue)).intValue();
				
			}
			if (MatchQosPoll.getTotalNoOfClasses(indivKeyValue)!=0){
				totalLoadedClassesforMatch = Integer.valueOf(MatchQosPoll.getTotalNoOfClasses(indivKeyValue)).intValue();
				totalValueStrforMatch = Integer.toString(totalLoadedClassesforMatch);
			}

			if (MatchQosPoll.getCurrentNoOfClasses(indivKeyValue)!=0) {
				currentlyLoadedClassesforMatch=Integer.valueOf(MatchQosPoll.getCurrentNoOfClasses(indivKeyValue)).intValue();
			}


		    // Class and match progress are computed separately; only one pair is published, chosen
		    // below.
		    int percentageValue = currentlyLoadedClasses*100/totalLoadedClasses;
			int percentageValueforMatch = currentlyLoadedClassesforMatch*100/totalLoadedClassesforMatch;
			
			if (percentageValue>100) {
				percentageValue=100;
			}
			if (percentageValueforMatch>100) {
				percentageValueforMatch=100;
			}
		
			message = "Loading "+currentlyLoadedClasses+" out of "+totalValueStr+" Classes ";
			// Speed is rated from the wait counters of the "data" request for this key,
			// not from timing of this request.
			int[] waitSecs = waitSecsByKey.containsKey(indivKeyValue) ? waitSecsByKey.get(indivKeyValue) : new int[2];
			// Class progress is rated by poll seconds, match progress below by match seconds.
			String speedmessage = getStatusMessageForData(waitSecs[0], currentlyLoadedClasses);
			speedmessage = "Link Speed : "+speedmessage;
			nfLogger.fine("data classes loaded current "+currentlyLoadedClasses);
			nfLogger.fine("data classes loaded total "+totalLoadedClasses);
		
			// Once every class is loaded, the response switches to the match phase, e.g. 5 of 5
			// classes and 2 of 4 matches shows "Matching 2 out of 4 Matches" at 50%.
			if (currentlyLoadedClasses==totalLoadedClasses){
				message = "Matching "+currentlyLoadedClassesforMatch+" out of "+totalValueStrforMatch+" Matches ";
			    speedmessage = getStatusMessageForData(waitSecs[1], currentlyLoadedClassesforMatch);
				speedmessage = "Link Speed : "+speedmessage;
			
				request.setAttribute("totalValue",totalLoadedClassesforMatch); 
			request.setAttribute("loadingValue",currentlyLoadedClassesforMatch); 
			request.setAttribute("loadingValuePer",percentageValueforMatch);
			request.setAttribute("totalValueStr",totalValueStrforMatch);  
			request.setAttribute("message",message);
			request.setAttribute("speedmessage",speedmessage);  
				
			}
			else { 
				request.setAttribute("totalValue",totalLoadedClasses); 
			request.setAttribute("loadingValue",currentlyLoadedClasses); 
			request.setAttribute("loadingValuePer",percentageValue); 
			request.setAttribute("totalValueStr",totalValueStr); 
			request.setAttribute("message",message); 
			request.setAttribute("speedmessage",speedmessage);  
			return mapping.findForward("cbqosOnDemand");         
		}

			return mapping.findForward("cbqosOnDemand");         
		  }       
        // Reached when getWhat is missing or matches no branch.
        return null;
       }
  
	/**
	 * Checks run in order, so the zero-loaded cases win: 60 seconds with nothing loaded gives the
	 * SNMP message, with 5 loaded "Normal", and over 780 seconds "TimeOut".
	 */
	private String getStatusMessageForData(int elapsedSecs, int currentlyLoadedClasses) {

		if(currentlyLoadedClasses == 0 && elapsedSecs > 50) {
			return "Not able to connect to the link.Check your SNMP settings";
		}

		if(currentlyLoadedClasses == 0 && elapsedSecs > 10) {
			return veryslow;
		}

		if(elapsedSecs > 780) {
			return timeout;
		}
		if(elapsedSecs > 300) {
			return slow;
		}
		if(elapsedSecs > 10) {
			return normal;
		}
		return fast;
	}

	/**
	 * Like the data rating but with a 150-second network-failure tier and no timeout tier, e.g.
	 * 100 seconds with none loaded gives the SNMP message.
	 */
	private String getStatusMessageForPolicies(int elapsedSecs, int currentlyLoadedPolicies, int percentageValue) {
		
		if(currentlyLoadedPolicies == 0 && elapsedSecs > 150) {
			return "Not able to connect to the link.Check your network";
		}

		if(currentlyLoadedPolicies == 0 && elapsedSecs > 50) {
			return "Not able to connect to the link.Check your SNMP settings";
		}

		if(currentlyLoadedPolicies == 0 && elapsedSecs > 10) {
			return veryslow;
		}

		if(elapsedSecs > 300) {
			return slow;
		}
		if(elapsedSecs > 10) {
			return normal;
		}
		return fast;
	}

	 /**
	  * Returns "Inactive" when no value was stored for the key.
	  */
	 public static String getLatestQosStatusOfPerformance(String key) {
		if(qosPerfStatusMap.containsKey(key)) {
			return (String)qosPerfStatusMap.get(key);
		}
		return inactive;
	}

	/**
	 * Overwrites any earlier value for the key.
	 */
	public static void setLatestQosStatusOfPerformance(String key,String value) {
		qosPerfStatusMap.put(key,value);
	}
}
