/*
 * Polls devices for every active media trace session on each run, and starts on-demand polls when
 * asked. run reloads the sessions through populateAllSessionProp, maps each session's report type
 * text to a constant and passes it, with the initiator address, to requestTalk. requestTalk turns
 * the constant into an action code, fills a DeviceBean with that router's stored credentials and
 * hands it to RouterCommandCenter and then WSMATalker. The static flags are shared:
 * requestTalkForOnDemand raises isOnDemandPollingNow, and run waits once when it finds it set.
 */
package com.adventnet.netflow.medianet.mediatrace;

import com.adventnet.netflow.wsma.DeviceBean;
import com.adventnet.netflow.wsma.RouterCommandCenter;
import com.adventnet.netflow.wsma.WSMATalker;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaTraceSchedule implements Runnable {

    private static java.util.logging.Logger nfLogger = java.util.logging.Logger.getLogger("com.adventnet.netflow.medianet.mediatrace");
    /**
     * One Properties per session row; it is swapped out whole on each reload, so it holds only the
     * latest query's sessions.
     */
    private static Vector activeSessionProp = new Vector();
    public static MediaTraceSchedule mediatraceSCH = null;
    public static boolean isDataUpdated = false;
    public static boolean isOnDemandPollUpdated = false;
    /**
     * Set by requestTalkForOnDemand and cleared there only on failure; run reads it to decide
     * whether to wait first.
     */
    public static boolean isOnDemandPollingNow = false;
    private HashMap routerReqhash = new HashMap();

    /**
     * Creates the instance on the first call and hands back that same object on later calls.
     */
    public static MediaTraceSchedule getInstance() {
        if (mediatraceSCH == null) {
            mediatraceSCH = new MediaTraceSchedule();
        }
        return mediatraceSCH;
    }

    @Override
    public void run() {
        // With an on-demand poll flagged, the pass waits once for 80000 ms (80 s), then goes on
        // whether or not the flag has cleared.
        if (isOnDemandPollingNow) {
            try {
                nfLogger.log(Level.FINER, "*************************** Sleepy Thread Invoked Since OnDemand Is Running Currently ***************************");
                Thread.sleep(80000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The active sessions are read again on each pass.
        populateAllSessionProp();
        for (int i = 0; i < activeSessionProp.size(); i++) {
            Properties eachprop = (Properties) activeSessionProp.get(i);
            String sid = (String) eachprop.get("SID");
            String reportTypeStr = (String) eachprop.get("REPORT_TYPE");

            String initiator = (String) eachprop.get("INITIATOR_IP");
            Byte reportType = -1;
            if (reportTypeStr.equals("intf")) {
                reportType = MediaTraceConstants.intf;
            } else if (reportTypeStr.equals("cpu")) {
                reportType = MediaTraceConstants.cpu;
            } else if (reportTypeStr.equals("memory")) {
                reportType = MediaTraceConstants.memory;
            } else if (reportTypeStr.equals("tcp")) {
                reportType = MediaTraceConstants.tcp;
            } else if (reportTypeStr.equals("rtp")) {
                reportType = MediaTraceConstants.rtp;
            }
            nfLogger.log(Level.FINER, "Calling Mediatrace Request for SID :: "+sid+" at :: " + new Timestamp(System.currentTimeMillis()));
            // Sessions are handled one after another, so a slow device delays the later sessions
            // of this pass.
            requestTalk(initiator, sid, reportType);
        }
    }

    private void requestTalk(String routerip, String sid, Byte reportType) {
        // -1 means no action; it stays so for a type matching none of the constants below, and the
        // device call is then skipped.
        int action = -1;
        try {
			String username = null;
			String password = null;
            // Example: intf gives 111 and rtp gives 115; the ondemand branch resets the shared
            // flags, but its 116 skips the device call below.
            if (reportType == MediaTraceConstants.intf) {
                action = 111;
            } else if (reportType == MediaTraceConstants.cpu) {
                action = 112;
            } else if (reportType == MediaTraceConstants.memory) {
                action = 113;
            } else if (reportType == MediaTraceConstants.tcp) {
                action = 114;
            } else if (reportType == MediaTraceConstants.rtp) {
                action = 115;
            } else if (reportType == MediaTraceConstants.ondemand) {
                isOnDemandPollingNow = true;
                isOnDemandPollUpdated = false;
                action = 116;
            }
            // on-demand polls are handled by requestTalkForOnDemand
            if(action != -1 && action != 116)
            {
            DeviceBean devBean = new DeviceBean();
            WSMATalker deviceTalk = new WSMATalker();
			// Credentials come from DeviceBean's map, keyed by router address; without the map or
			// the key, null user and password are passed on.
			if (DeviceBean.getUserPropMap() != null && DeviceBean.getUserPropMap().containsKey(routerip)) {
				Properties adminParams = (Properties) DeviceBean.getUserPropMap().get(routerip);
				username = adminParams.getProperty("username");
				password = adminParams.getProperty("password");
			}
			// The bean is filled first, then handed to RouterCommandCenter.getSessionInfo and only
			// after that to WSMATalker.callDevice.
			devBean.mainOperation = 100;
                devBean.sessID = sid;
				devBean.setWSMARouterConfig(routerip, username, password, action);
				RouterCommandCenter.getSessionInfo(devBean);
				deviceTalk.callDevice(devBean);
            }
        } catch (Exception ex) {
            // Failures are logged at FINER and not rethrown, so run carries on with the next
            // session.
            Logger.getLogger(MediaTraceSchedule.class.getName()).log(Level.FINER, null, ex);
        }
    }
    /**
     * The caller's bean is used as given, so any session id must already be on it; the action is
     * fixed at 116.
     */
    public static void requestTalkForOnDemand(String routerip, String sid,DeviceBean devBean) {
        try {
            String username = null;
            String password = null;
            WSMATalker deviceTalk = new WSMATalker();
            isOnDemandPollingNow = true;
            isOnDemandPollUpdated = false;
            int action = 116;
            if (DeviceBean.getUserPropMap() != null && DeviceBean.getUserPropMap().containsKey(routerip)) {
                Properties adminParams = (Properties) DeviceBean.getUserPropMap().get(routerip);
                username = adminParams.getProperty("username");
                password = adminParams.getProperty("password");
            }
            devBean.mainOperation = 100;
            devBean.setWSMARouterConfig(routerip, username, password, action);
            RouterCommandCenter.getOnDemandPoll(devBean);
            deviceTalk.callDevice(devBean);
        } catch (Exception ex) {
            // Clearing the flag on failure keeps later runs from waiting on a poll that never
            // started; on success it stays set here.
            isOnDemandPollingNow = false;
            Logger.getLogger(MediaTraceSchedule.class.getName()).log(Level.FINER, null, ex);
        }
    }

    /**
     * run then reads SID, REPORT_TYPE and INITIATOR_IP from each entry of the list that
     * MediaTraceUtil.getAllActiveSessionID returns.
     */
    public void populateAllSessionProp() {
        activeSessionProp = new Vector();
        // Takes sessions in state 'Active', joins their profile by name, the router whose address
        // is the initiator and that router's interfaces with STATE 0; DISTINCT drops the duplicate
        // rows the interface join would make.
        String qry = "select distinct(SESSION_ID),B.METRIC_LIST,A.INITIATOR_IP from MediatraceSession as A join Profile as B  on A.PROFILE=B.PROFILE_NAME  inner join NetFlow_Router as C on A.INITIATOR_IP =C.ROUTER_IP  join NetFlow_Interface as D on C.ROUTER_ID=D.ROUTER_ID   where D.STATE=0 and A.STATE ='Active';";
        activeSessionProp = MediaTraceUtil.getAllActiveSessionID(qry);
    }
    private static Hashtable dataHash = new Hashtable();

    /**
     * Returns the shared static table itself, so a caller's changes are seen by every other user.
     */
    public static Hashtable getDataHash() {
        return dataHash;
    }
}
