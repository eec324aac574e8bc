/*
 * Holds one alert profile's settings as a plain mutable bean: name, description, state, device
 * type, traffic type and parameter, the device, threshold, protocol, application, DSCP and IP
 * lists, a report flag, and a business-hours window with its time zone. The only constructor
 * passes every argument through the matching setter, so a new profile is fully populated except
 * profileID, which stays 0 until setProfileID is called. Each setter stores its argument as given
 * and each getter returns it, so the collections are shared by reference with whoever passed or
 * fetched them.
 */
package com.adventnet.netflow.alerting;

import java.util.ArrayList;
import java.util.Vector;

public class AlertProfile {

    private int profileID = 0;
    private String profileName = "";
    private String profileDesc = "";
    private int profileState = 0;
    /**
     * This 10, like needReport's 1, is always overwritten by the constructor, so neither default
     * ever reaches a caller.
     */
    private int deviceTypeID = 10;
    private int trafficType;
    private int trafficParam;
    private Vector deviceIDList;
    private Vector thresholdList;
    private ArrayList protList;
    private ArrayList dscpList;
    private ArrayList ipList;
    private ArrayList appList;
    /**
     * EmailNotify.notify reads this flag: 0, together with NetFlowUtil.storeRawCheck, queues the
     * alert into AlertGroupManager.alertMailMap for a grouped mail; any other value mails the
     * alert at once.
     */
    private int needReport = 1;
    private int businesStHr = 0;			//Business hours  start hour.
    private int businesEtHr = 0;			//Business hours  end hour.
    private String timeZone;			//Time zone.
    private boolean isBusinessAlert = false;	//Boolean to check whether it is for alert or buissness report.

    /**
     * Argument order differs from the setter order (appl comes before dscpl, and ipl after
     * needRep), so positional callers must follow this signature exactly.
     */
    public AlertProfile(String proname, String desc, int proState,
            int devT, int trafT, int trafP, Vector devl, Vector thresl,
            ArrayList protl, ArrayList appl, ArrayList dscpl, int needRep, ArrayList ipl, int businesStHr, int businesEtHr, String timeZone, boolean isBusinessAlert) {
        setProfileName(proname);
        setProfileDesc(desc);
        setProfileState(proState);
        setDeviceType(devT);
        setTrafficType(trafT);
        setTrafficParam(trafP);
        addDeviceList(devl);
        addThresholdList(thresl);
        setProtList(protl);
        setAppList(appl);
        setDscpList(dscpl);
        setNeedReport(needRep);
        setIpList(ipl);
        setBusinesStHr(businesStHr);
        setBusinesEtHr(businesEtHr);
        setTimeZone(timeZone);
        setBusinessAlert(isBusinessAlert);
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Hours are kept exactly as passed; nothing here checks them against 0-23 or against the end
     * hour.
     */
    public void setBusinesStHr(int businesStHr) {
        this.businesStHr = businesStHr;
    }

    public int getBusinesStHr() {
        return businesStHr;
    }

    public void setBusinesEtHr(int businesEtHr) {
        this.businesEtHr = businesEtHr;
    }

    public int getBusinesEtHr() {
        return businesEtHr;
    }

    public void setBusinessAlert(boolean isBusinessAlert) {
        this.isBusinessAlert = isBusinessAlert;
    }

    public boolean getBusinessAlert() {
        return isBusinessAlert;
    }

    public int getNeedReport() {
        return needReport;
    }

    public void setNeedReport(int needRepo) {
        needReport = needRepo;
    }

    public void setProfileID(int id) {
        profileID = id;
    }

    public int getProfileID() {
        return profileID;
    }

    public void setProfileName(String name) {
        profileName = name;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileDesc(String desc) {
        profileDesc = desc;
    }

    public String getProfileDesc() {
        return profileDesc;
    }

    public void setProfileState(int profState) {
        profileState = profState;
    }

    public int getProfileState() {
        return profileState;
    }

    public void setTrafficType(int trafT) {
        trafficType = trafT;
    }

    public int getTrafficType() {
        return trafficType;
    }

    public void setTrafficParam(int trafP) {
        trafficParam = trafP;
    }

    public int getTrafficParam() {
        return trafficParam;
    }

    public void setDeviceType(int devT) {
        deviceTypeID = devT;
    }

    public int getDeviceType() {
        return deviceTypeID;
    }

    /**
     * Replaces the stored vector with devL rather than appending, and keeps that same object, so
     * later changes the caller makes to devL show up in this profile.
     */
    public void addDeviceList(Vector devL) {
        deviceIDList = devL;
    }

    public Vector getDeviceList() {
        return deviceIDList;
    }

    /**
     * Same replace-by-reference behaviour as addDeviceList.
     */
    public void addThresholdList(Vector thresl) {
        thresholdList = thresl;
    }

    public Vector getThresholdList() {
        return thresholdList;
    }

    public ArrayList getAppList() {
        return appList;
    }

    public void setAppList(ArrayList appl) {
        this.appList = appl;
    }

    public ArrayList getDscpList() {
        return dscpList;
    }

    public void setDscpList(ArrayList dscpl) {
        this.dscpList = dscpl;
    }

    public ArrayList getIpList() {
        return ipList;
    }

    public void setIpList(ArrayList ipl) {
        this.ipList = ipl;
    }

    public ArrayList getProtList() {
        return protList;
    }

    public void setProtList(ArrayList protl) {
        this.protList = protl;
    }
}
