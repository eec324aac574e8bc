/*
 * Sends alert e-mail for one destination address. notify looks up the alert's profile and then
 * either queues the alert as an AlertMailBean into AlertGroupManager.alertMailMap for a later
 * grouped mail, or sends it straight away through MailServerSettings. notifyForAggregatedAlert
 * always sends immediately and is the only path here that passes emailSubject.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.netflow.flow.util.AlertGroupManager;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Vector;

public class EmailNotify {

    private String emailAddress;
    private String emailSubject;

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public EmailNotify() {
    }

    public EmailNotify(String toMail) {
        emailAddress = toMail;
    }

    public void setEmailAddress(String toMailId) {
        emailAddress = toMailId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void notify(AlertChecker ac, ThresholdChecker th, int ifID, float minUtil, Timestamp tim, int deviceT, long speed) {
        int profIndex = ac.getProfileID();
        AlertProfile apro = null;
        // Only the first profile returned for this ID is used; an empty or null result leaves apro
        // null, which forces the immediate-send branch.
        Vector myVect = AlertGroupManager.getSingletonInstance().getAlertProfiles(profIndex, false);
        if (myVect != null && myVect.size() > 0) {
            apro = (AlertProfile) myVect.get(0);
        }
        if (apro != null && apro.getNeedReport() == 0 && NetFlowUtil.storeRawCheck) {
            AlertMailBean alertBean = new AlertMailBean();
            alertBean.setAc(ac);
            alertBean.setApPro(apro);
            alertBean.setCompleteTime(tim);
            alertBean.setDeviceType(deviceT);
            alertBean.setEmailAddress(emailAddress);
            alertBean.setMinUtil(minUtil);
            alertBean.setSpeed(speed);
            alertBean.setTh(th);
            alertBean.setiID(ifID);
            ArrayList eventList = new ArrayList();
            // Alerts are grouped by completion timestamp: the first alert for a given tim creates
            // the list and stores it, and later alerts with an equal Timestamp append to that same
            // list.
            if (AlertGroupManager.alertMailMap.containsKey(tim)) {
                eventList = (ArrayList) AlertGroupManager.alertMailMap.get(tim);
                eventList.add(alertBean);
            } else {
                eventList.add(alertBean);
                AlertGroupManager.alertMailMap.put(tim, eventList);
            }
        } else {
            // Reached when no profile was found, needReport is not 0, or storeRawCheck is off; the
            // alert is then mailed on its own to emailAddress.
            MailServerSettings.getInstance().sendMail(ac, th, ifID, minUtil, tim, emailAddress, deviceT, null);
        }
    }

    /**
     * Mails an aggregated alert to this action's address, under its subject template.
     */
    public void notifyForAggregatedAlert(AggregatedAlertProfile profile, int deviceType, int deviceID, String deviceName, long startTime, long alertTime, long inTraffic, long outTraffic, long inPacket, long outPacket, String criteriaString) {
        MailServerSettings.getInstance().sendAggregatedAlertMail(profile, deviceType, deviceID, deviceName, startTime, alertTime, emailSubject, inTraffic, outTraffic, inPacket, outPacket, null, emailAddress, criteriaString);
    }
}
