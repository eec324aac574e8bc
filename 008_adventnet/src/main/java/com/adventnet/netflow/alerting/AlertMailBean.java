/*
 * Mutable carrier for one pending alert mail: the alert checker, threshold checker and profile
 * behind it, the completion time, device type, recipient address, minimum utilisation, link speed
 * and an iID. Each setter stores the reference it is given, so the Timestamp and the checker
 * objects stay shared with the code that set them.
 */
package com.adventnet.netflow.alerting;

import java.sql.Timestamp;

/**
 * One alert mail waiting in AlertGroupManager.alertMailMap: what EmailNotify knew when the alert
 * was raised, kept until SendAlertMail builds its report and sends it.
 */
public class AlertMailBean {

    private AlertChecker ac;
    private AlertProfile apPro;
    /**
     * Null until setCompleteTime is called; a mutable Timestamp kept by reference, so a later
     * change by its owner shows here too.
     */
    private Timestamp completeTime;
    private int deviceType;
    private String emailAddress;
    /**
     * Zero until set, like deviceType and iID.
     */
    private float minUtil;
    private long speed;
    private ThresholdChecker th;
    private int iID;

    public AlertChecker getAc() {
        return ac;
    }

    public void setAc(AlertChecker ac) {
        this.ac = ac;
    }

    public AlertProfile getApPro() {
        return apPro;
    }

    public void setApPro(AlertProfile apPro) {
        this.apPro = apPro;
    }

    public Timestamp getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(Timestamp completeTime) {
        this.completeTime = completeTime;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public float getMinUtil() {
        return minUtil;
    }

    public void setMinUtil(float minUtil) {
        this.minUtil = minUtil;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public ThresholdChecker getTh() {
        return th;
    }

    public void setTh(ThresholdChecker th) {
        this.th = th;
    }

    public int getiID() {
        return iID;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }
}
