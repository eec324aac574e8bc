/*
 * Builds a short list of display rows for a compact overview page, picking one of five data sets
 * by the "type" request parameter. It turns "timeFrame" (default "30Minute") and the session's
 * "userTimeZone" into a start and end time, then fetches a device traffic summary once from
 * NetworkSnapshot. If that summary is non-empty, one branch turns interface rates, IP group rates,
 * alerts, top applications or conversations into Hashtables of strings, cutting long names to 12
 * characters plus "...". The rows go in the "result" request attribute, and the two paged branches
 * also set paging attributes before control forwards to "resultPage".
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.ipgroup.IPGroupBean;
import com.adventnet.netflow.utils.BusinessView;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.InterfaceBean;
import com.adventnet.netflow.utils.RouterBean;
import com.adventnet.netflow.utils.RouterInterfaceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IPhoneOverViewAction extends Action {
        
/**
 * A "type" value that matches no branch still forwards to "resultPage", with an empty "result"
 * list.
 */
public ActionForward execute(ActionMapping mapping, ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	 throws Exception {
               // Used as the branch selector and also echoed to the view, so the page knows which
               // layout to render.
               String forwardPage = request.getParameter("type");
               String timeFrame = "30Minute";
               if(request.getParameter("timeFrame") !=null)
		   timeFrame = request.getParameter("timeFrame");
	       
	       // Page size for the two paged branches; pageNumber stays 1 unless PAGE_NUMBER is
	       // supplied.
	       int showRows = 10;
	       int pageNumber = 1;
	       boolean showNext = false;
	       boolean showPrev = false;
               NetworkSnapshot networkS = new NetworkSnapshot();
               ReportDetailsUtil reportDetailsU = new ReportDetailsUtil();
               ReportDetailsBean reportDetailsB = new ReportDetailsBean();

		String timeZone = (String)request.getSession().getAttribute("userTimeZone");

		// The vector holds the window's start and end as strings in milliseconds; the later
		// divisions by 1000 and 60000 depend on that unit.
		Vector repTime = reportDetailsB.getStartEndTime(timeFrame,timeZone);
		long startTimeFull = Long.parseLong((String) repTime.get(0));
		long endTimeFull = Long.parseLong((String) repTime.get(1));
                request.setAttribute("forwardPage",forwardPage);
                request.setAttribute("timeFrame",timeFrame);
                // Eleven rows of three ints, each from 0 to 255, passed straight to deviceTraffic
                // together with the fixed arguments 550 and 250.
                int[][] cols = {{252,180,36},{68,124,28},{180,228,100},{220,244,188},{252,252,56},{175,233,255},{128,205,234},{63,178,220},{244,204,132},{220,124,68},{164,60,60}};
                Hashtable resHash;
                // totValues is static, so this assignment applies to every NetworkSnapshot user in
                // the JVM; the lock keeps it, as in TopNReports, until this request's data is read.
                synchronized (NetworkSnapshot.class)
                {
                NetworkSnapshot.totValues=10;
                // The returned table supplies every lookup below ("pievector", "interfacetraff",
                // "routerHash", "interfaceHash", the IN/OUT hashes, the ip group tables and
                // "deviceTraff").
                resHash = networkS.deviceTraffic(request.getSession(true),null,startTimeFull,endTimeFull,cols,false,550,250);
                }
                Vector netResVector = new Vector();
                // An empty summary skips all branches, so no rows and no paging attributes are
                // set.
                if(resHash.size()>0){
                    Vector pieVec = (Vector)resHash.get("pievector");
                    int vecSize = pieVec.size();
                    // Seconds in the window, used to turn byte totals into rates; a 30-minute
                    // window gives 1,800,000 ms / 1000 = 1800.
                    long timeInSec = (endTimeFull-startTimeFull)/1000;
                    int rowCount = (int)((endTimeFull-startTimeFull)/60000);
		    Hashtable hash = null;
                    Hashtable intrfc_Hash = null;
                    // Interface branch: one row per id in "interfacetraff", in that vector's
                    // order.
                    if(forwardPage.equals("topIntfSpeed")){
                        intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
                        request.setAttribute("intrfc_Hash",intrfc_Hash);
                        String intraff ="";
                        String outtraff ="";
                        Vector interfacetraff = (Vector)resHash.get("interfacetraff");
                        Hashtable routerHash = (Hashtable)resHash.get("routerHash");
                        Hashtable interfaceHash = (Hashtable) resHash.get("interfaceHash");
                        Hashtable interfaceINHash = (Hashtable)resHash.get("interfaceINHash");
                        Hashtable interfaceOUTHash = (Hashtable)resHash.get("interfaceOUTHash");
			for(int i=0 ; i<interfacetraff.size(); i++){
                            hash = new Hashtable();
                            String iID = (String)interfacetraff.get(i);
                            // intrfc_Hash maps an Integer interface id to an Integer router id;
                            // the id is turned back into a String because routerHash is keyed by
                            // String.
                            String rID = (Integer.toString(((Integer)intrfc_Hash.get(new Integer(iID))).intValue()));
                            RouterInterfaceBean rib = (RouterInterfaceBean) routerHash.get(rID);
                            RouterBean rb = rib.getRouterBean();
                            String rName = rb.getRouterDisp();
                            InterfaceBean iBean = (InterfaceBean)interfaceHash.get(iID);
                            String iName = iBean.getIntefaceDisp();
			    double speed = iBean.getSpeed();
			    // Total bytes over the window divided by its length; 3,600,000 bytes over 1800 s
			    // gives 2000 per second before getKiloMegaBytesPS formats it.
			    intraff = reportDetailsU.getKiloMegaBytesPS( ((Double)interfaceINHash.get(iID)).doubleValue() / timeInSec);
			    outtraff = reportDetailsU.getKiloMegaBytesPS( ((Double)interfaceOUTHash.get(iID)).doubleValue() / timeInSec);
                            String devDisp = rName;
                            // Names longer than 15 characters become their first 12 plus "...",
                            // giving 15 in all; a 20-character name drops its last 8 characters,
                            // and a 15-character name is kept whole.
                            if(devDisp.length()>15)
                            devDisp = devDisp.substring(0,12)+"...";
                            String ifaceActualDisplay  = iName;
                            if(ifaceActualDisplay.length()>15)
                            ifaceActualDisplay = ifaceActualDisplay.substring(0,12)+"...";
                            // Both the shortened and the full names are stored, so the view can
                            // show one and keep the other.
                            hash.put("devDisp",devDisp);
                            hash.put("rName",rName);
                            hash.put("ifaceActualDisplay",ifaceActualDisplay);
                            hash.put("iName",iName);
                            hash.put("intraff",intraff);
                            hash.put("outtraff",outtraff);
                            netResVector.add(hash);
                        }
                    }
                    else if(forwardPage.equals("topIpgrpSpeed")){
                        // IP group branch: same rate sum as the interface branch, keyed by group
                        // id and using the group name in place of a router and interface pair.
                        Vector ipgTraff = (Vector)resHash.get("ipgrptraff");
			Hashtable ipgroupINHash = (Hashtable)resHash.get("ipgrpINHash");
			Hashtable ipgroupOUTHash = (Hashtable)resHash.get("ipgrpOUTHash");
                        Hashtable ipgroupHash = (Hashtable) resHash.get("ipgroupHash");
                        String intraff = "";
                        String outtraff = "";
		        for(int i=0;i<ipgTraff.size();i++){
                                hash = new Hashtable();
                                String iID = (String) ipgTraff.get(i);
                                IPGroupBean ipgrp = null;
                                ipgrp = (IPGroupBean)ipgroupHash.get(iID);
                                String ipgName = ipgrp.getName();
                                double speed = ipgrp.getSpeed();
                                // The IN and OUT totals for each group id must be present, or the
                                // Double unboxing fails.
                                intraff = reportDetailsU.getKiloMegaBytesPS( ((Double)ipgroupINHash.get(iID)).doubleValue() / timeInSec);
                                outtraff = reportDetailsU.getKiloMegaBytesPS( ((Double)ipgroupOUTHash.get(iID)).doubleValue() / timeInSec);
                                String ifaceActualDisplay  = ipgName;
                                if(ifaceActualDisplay.length()>15)
                                    ifaceActualDisplay = ifaceActualDisplay.substring(0,12)+"...";
                                hash.put("ifaceActualDisplay",ifaceActualDisplay);
                                hash.put("ipgName",ipgName);
                                hash.put("intraff",intraff);
                                hash.put("outtraff",outtraff);
                                netResVector.add(hash);
                        }
                    }
		    else if(forwardPage.equals("iphoneAlerts")){
			intrfc_Hash = NetFlowCacheMgr.getSingletonInstance().getInterfaceHash();
                        Vector alerts = reportDetailsB.getDBAlertCount(startTimeFull,endTimeFull);
			// bvHash is keyed by Integer, while ipgroupHash is keyed by the raw String id, so the
			// lookups below box the id only where needed.
			HashMap bvHash = BusinessViewConfig.getInstance().getBusinessViewList(-1);
			Hashtable interfaceHash = (Hashtable)resHash.get("interfaceHash");
                        Hashtable ipgroupHash = (Hashtable)resHash.get("ipgroupHash");
			Hashtable devTraff = (Hashtable)resHash.get("deviceTraff");
                        if(alerts!=null && alerts.size() > 0){
                            for(int j=0;j<alerts.size();j++){
                                 hash = new Hashtable();
				 ArrayList al = (ArrayList) alerts.get(j);
                                 String iID = (String) al.get(0);
				 String aCount = (String)al.get(1);
				 String eTime = (String)al.get(2);
                                 String rDisp = "";
                                 String iName = "";
				 // An alert id is resolved first as an interface, then as an IP group, then as a
				 // business view; an id that matches none is skipped.
				 if(intrfc_Hash.containsKey(new Integer(iID))) {
					 String rID = (Integer.toString(((Integer)intrfc_Hash.get(new Integer(iID))).intValue()));
					 // The router name comes from the "deviceTraff" RouterNetwork entry for the
					 // interface's router, not from routerHash.
					 RouterNetwork rNetwork = (RouterNetwork) devTraff.get(rID);
					 rDisp = rNetwork.getRouterName();
					 InterfaceBean iBean = (InterfaceBean)interfaceHash.get(iID);
					 // An interface known to the cache but absent from this window's interfaceHash
					 // yields no row.
					 if(iBean == null) continue;
					 iName = iBean.getIntefaceDisp();
				 }
				 else if(ipgroupHash.containsKey(iID)) {
					 IPGroupBean group = (IPGroupBean)ipgroupHash.get(iID);
					 rDisp = group.getName();
					 // For groups the second column holds a fixed label instead of an interface
					 // name.
					 iName = "IP Group";
				 } else if(bvHash.containsKey(new Integer(iID)))
				 {
					 BusinessView bv = (BusinessView)bvHash.get(new Integer(iID));
					 rDisp = bv.getName();
					 iName = "Interface Group";
				 }
				 else
				 {
					 continue;
				 }
                                 if(rDisp.length()>15)
				     rDisp = rDisp.substring(0,12)+"...";
				 if(iName.length() > 15)	
				     iName = iName.substring(0,12)+"...";
				 // Reads the hour from index 11–12 and the minute from 14–15, matching a
				 // "yyyy-MM-dd HH:mm" layout; the row shows them as "HH : mm".
				 String endingHour = eTime.substring(11,13);
				 String endingMinute = eTime.substring(14,16);

				 hash.put("rDisp",rDisp);
                                 hash.put("iName",iName);
                                 hash.put("time",endingHour+" : "+endingMinute);
                                 hash.put("aCount",aCount);
                                 netResVector.add(hash);

			    }
			}
		    }
                    else if(forwardPage.equals("iphoneApplications")){
			// A non-numeric PAGE_NUMBER throws NumberFormatException out of execute.
			if(request.getParameter("PAGE_NUMBER") !=null)
				pageNumber = Integer.parseInt(request.getParameter("PAGE_NUMBER"));
			if(pageNumber >=2)
				showPrev = true;
			Vector resultVect3 = new Vector();
				
			// Fills resultVect3 with rows of traffic (column 0) and application name (column 1)
			// and returns the total traffic used for the percentages.
			float totalTraffic3 = reportDetailsB.getTopTenResult("ApplicationIN", startTimeFull, endTimeFull,"-1",resultVect3, showRows, "ipaddress", true ,false, pageNumber, false, null, false, false, false,0,0, false, false, false,timeZone,"false");

			int addRows = resultVect3.size();
                    	// A row beyond showRows only signals that a next page exists; it is
                    	// removed so at most 10 rows are shown.
                    	if(resultVect3 !=null && resultVect3.size() > showRows){
				showNext = true;
				resultVect3.removeElementAt(showRows);
				addRows--;
			}
			// Page 2 with 11 rows returned gives showNext, addRows 10, sRow 11 and eRow 20; page 3
			// with 4 rows gives sRow 21 and eRow 24.
			int eRow = (pageNumber-1) * showRows + addRows;
			int sRow = (pageNumber-1) * showRows + 1;
			int utilize1 = 0;
			if(resultVect3 != null && !resultVect3.isEmpty() && resultVect3.size() > 0) {
					
				for(int i=0;i<resultVect3.size();i++) {
					hash = new Hashtable();
	                                Vector contentVect =  (Vector) resultVect3.get(i);
					float traffindapp = Float.parseFloat((String)contentVect.get(0));
					// Share of total traffic as a rounded percent, capped at 100; 250 of 1000
					// gives 25. A zero total makes the float quotient infinite (rounded to
					// Integer.MAX_VALUE, then capped) or NaN (rounded to 0).
					utilize1 = Math.round(traffindapp*100/totalTraffic3);
					String entity1 = (String)contentVect.get(1);
					if(utilize1 > 100)
						utilize1 = 100;
					if(entity1.length()>15)
		                                  entity1 = entity1.substring(0,12) + "...";
					hash.put("app",entity1);
					// Shown as a byte amount for the window, not a per-second rate as in the speed
					// branches.
					hash.put("traffic",reportDetailsU.getKiloMegaBytes(traffindapp));
					hash.put("totalperintraff",utilize1);
					netResVector.add(hash);
				}
			}
			// The view builds its "from–to" label and previous/next links from these attributes.
			request.setAttribute("PAGE_NUMBER",new Integer(pageNumber));
			request.setAttribute("FROM_INDEX",new Integer(sRow));
			request.setAttribute("END_INDEX",new Integer(eRow));
			request.setAttribute("SHOW_PREV",showPrev);
			request.setAttribute("SHOW_NEXT",showNext);
		   }


		   else if(forwardPage.equals("iphoneConversations")){
			if(request.getParameter("PAGE_NUMBER") !=null)
				pageNumber = Integer.parseInt(request.getParameter("PAGE_NUMBER"));
			if(pageNumber >=2)
				showPrev = true;

			Vector resultVect5 = new Vector();
			float totalTraffic5 = (float)0;
			Vector contentVec;
			// Returns a Hashtable whose "resultVector" holds rows with source at column 0,
			// destination at 1, application at 2 and traffic at 5.
			Hashtable resultHash = reportDetailsB.getConversation("ConversationIN","",startTimeFull,endTimeFull,"-1","dnsname","Conversation",request.getSession(true),showRows,"",false,pageNumber,false,false,false,true,0,0,false,false,timeZone,"false");	
			resultVect5 = (Vector) resultHash.get("resultVector");

			int addRows = resultVect5.size();
                    	// Same trimming rule as the application branch: a row beyond showRows sets
                    	// showNext and is dropped.
                    	if(resultVect5 !=null && resultVect5.size() > showRows){
				showNext = true;
				resultVect5.removeElementAt(showRows);
				addRows--;
			}
			int eRow = (pageNumber-1) * showRows + addRows;
			int sRow = (pageNumber-1) * showRows + 1;
			if(resultVect5 != null && !resultVect5.isEmpty() && resultVect5.size() > 0) {
				for(int i=0;i<resultVect5.size();i++){
					contentVec = (Vector)resultVect5.get(i);
					totalTraffic5 += Float.parseFloat((String)contentVec.get(5));
				}
				for(int i=0;i<resultVect5.size();i++){
					hash = new Hashtable();
					contentVec = (Vector)resultVect5.get(i);
					String source = (String)contentVec.get(0);
					String destination = (String)contentVec.get(1);
					String appln = (String) contentVec.get(2);
					float traff = Float.parseFloat((String)contentVec.get(5));
					if(appln.length()>15)
						appln = appln.substring(0,12)+"...";
					hash.put("source",source);
					hash.put("destination",destination);
					hash.put("appln",appln);
					// Only the application name is shortened; the source and destination strings
					// are stored in full.
					hash.put("traffic",reportDetailsU.getKiloMegaBytes(new Double(traff)));
					netResVector.add(hash);
				
				}
			}
			request.setAttribute("PAGE_NUMBER",new Integer(pageNumber));
			request.setAttribute("FROM_INDEX",new Integer(sRow));
			request.setAttribute("END_INDEX",new Integer(eRow));
			request.setAttribute("SHOW_PREV",showPrev);
			request.setAttribute("SHOW_NEXT",showNext);

		   }
                }
                // Set on every path, so the view always finds a vector, which may be empty.
                request.setAttribute("result",netResVector);
                return mapping.findForward("resultPage");
               }
}
