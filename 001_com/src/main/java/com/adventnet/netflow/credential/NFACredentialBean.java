/*
 * Holds one user's role, user name and the ids of the interfaces, access points and groups of
 * several kinds linked to that user. Each id array is kept beside a comma-joined string form.
 * getString recomputes that string in the constructor and in every array setter, so the two forms
 * stay in step while arrays are replaced only through those setters. Null or empty arrays give the
 * string "-1". toString reports the role and each non-empty id string, but not the user name.
 */
package com.adventnet.netflow.credential;

public class NFACredentialBean {

    public static final String ADMIN_USER_ROLE = "Administrator";
    public static final String OPERATOR_USER_ROLE = "OPERATOR";
    public static final String VO_USER_ROLE = "VOUser";
    /**
     * Each *_ROLE constant from here down has a *_ROLESTR companion whose value is the same text
     * with "Str" appended.
     */
    public static final String INF_ROLE = "InterfaceRole";
    public static final String INF_ROLESTR = "InterfaceRoleStr";
    public static final String AP_ROLE = "AccessPointRole";
    public static final String AP_ROLESTR = "AccessPointRoleStr";
    public static final String GRP_ROLE = "GroupRole";
    public static final String GRP_ROLESTR = "GroupRoleStr";
    public static final String IPGRP_ROLE = "IPGroupRole";
    public static final String IPGRP_ROLESTR = "IPGroupRoleStr";
    public static final String INFGRP_ROLE = "INFGrpRole";
    public static final String INFGRP_ROLESTR = "INFGrpRoleStr";
    public static final String APGRP_ROLE = "APGrpRole";
    public static final String APGRP_ROLESTR = "APGrpRoleStr";
    public static final String SSIDGRP_ROLE = "SSIDGrpRole";
    public static final String SSIDGRP_ROLESTR = "SSIDGrpRoleStr";
    /**
     * The arrays are stored by reference, so changing an element after construction or after a
     * setter leaves the matching string form stale.
     */
    private Integer[] deviceGrpIds = null;
    private Integer[] ipGrpIds = null;
    private Integer[] intfGrpIds = null;
    private Integer[] apGrpIds = null;
    private Integer[] ssidGrpIds = null;
    private Integer[] interfaceIds = null;
    private Integer[] accessPointIds = null;
    private String role = null;
    /**
     * These strings are derived from the arrays by getString and have no setters of their own.
     */
    private String interfaceIdStr = null;
    private String accessPointIdStr = null;
    private String deviceGrpIdStr = null;
    private String ipGrpIdStr = null;
    private String intfGrpIdStr = null;
    private String apGrpIdStr = null;
    private String ssidGrpIdStr = null;
    private String uName = null;

    /**
     * Role and user name stay null until setUserRole and setUserName are called.
     */
    public NFACredentialBean(Integer[] deviceGrpIds, Integer[] ipGrpIds, Integer[] intfGrpIds, Integer[] apGrpIds, Integer[] ssidGrpIds, Integer[] interfaceIds, Integer[] accessPointIds) {
        this.deviceGrpIds = deviceGrpIds;
        this.ipGrpIds = ipGrpIds;
        this.intfGrpIds = intfGrpIds;
        this.apGrpIds = apGrpIds;
        this.ssidGrpIds = ssidGrpIds;
        this.interfaceIds = interfaceIds;
        this.accessPointIds = accessPointIds;

        deviceGrpIdStr = getString(deviceGrpIds);
        ipGrpIdStr = getString(ipGrpIds);
        intfGrpIdStr = getString(intfGrpIds);
        apGrpIdStr = getString(apGrpIds);
        ssidGrpIdStr = getString(ssidGrpIds);
        interfaceIdStr = getString(interfaceIds);
        accessPointIdStr = getString(accessPointIds);
    }

    /**
     * Joins the elements with commas and no spaces: [4,12,7] gives "4,12,7" and [4] gives "4". A
     * null element is appended as the text "null". Null or empty input gives "-1" rather than an
     * empty string.
     */
    private String getString(final Integer[] devArry) {
        if (devArry == null || devArry.length == 0) {
            return "-1";
        }
        final StringBuilder str = new StringBuilder();
        str.append(devArry[0]);
        for (int count = 1; count < devArry.length; count++) {
            str.append(",").append(devArry[count]);
        }
        return str.toString();
    }

    /**
     * The stored array itself is returned, so callers share it with this bean.
     */
    public Integer[] getAssociatedInterfaceIds() {
        return interfaceIds;
    }

    public String getAssociatedInterfaceIdStr() {
        return interfaceIdStr;
    }

    public Integer[] getAssociatedAccessPointIds() {
        return accessPointIds;
    }

    public String getAssociatedAccessPointIdStr() {
        return accessPointIdStr;
    }

    public Integer[] getAssociatedDeviceGrpIds() {
        return deviceGrpIds;
    }

    public String getAssociatedDeviceGrpIdStr() {
        return deviceGrpIdStr;
    }

    public Integer[] getAssociatedIpGrpIds() {
        return ipGrpIds;
    }

    public String getAssociatedIpGrpIdStr() {
        return ipGrpIdStr;
    }

    public Integer[] getAssociatedIntfGrpIds() {
        return intfGrpIds;
    }

    public String getAssociatedIntfGrpIdStr() {
        return intfGrpIdStr;
    }

    public Integer[] getAssociatedApGrpIds() {
        return apGrpIds;
    }

    public String getAssociatedApGrpIdStr() {
        return apGrpIdStr;
    }

    public Integer[] getAssociatedSSIDGrpIds() {
        return ssidGrpIds;
    }

    public String getAssociatedSSIDGrpIdStr() {
        return ssidGrpIdStr;
    }

    /**
     * Replacing the array also recomputes interfaceIdStr; a null or empty array makes it "-1".
     */
    public void setAssociatedInterfaceIds(final Integer[] interfaceIds) {
        this.interfaceIds = interfaceIds;
        this.interfaceIdStr = getString(interfaceIds);
    }

    public void setAssociatedAccessPointIds(Integer[] accessPointIds) {
        this.accessPointIds = accessPointIds;
        accessPointIdStr = getString(accessPointIds);
    }

    public void setAssociatedDeviceGrpIds(Integer[] deviceGrpIds) {
        this.deviceGrpIds = deviceGrpIds;
        deviceGrpIdStr = getString(deviceGrpIds);
    }

    public void setAssociatedIpGrpIds(Integer[] ipGrpIds) {
        this.ipGrpIds = ipGrpIds;
        ipGrpIdStr = getString(ipGrpIds);
    }

    public void setAssociatedIntfGrpIds(Integer[] intfGrpIds) {
        this.intfGrpIds = intfGrpIds;
        intfGrpIdStr = getString(intfGrpIds);
    }

    public void setAssociatedApGrpIds(Integer[] apGrpIds) {
        this.apGrpIds = apGrpIds;
        this.apGrpIdStr = getString(apGrpIds);
    }

    public void setAssociatedSSIDGrpIds(Integer[] ssidGrpIds) {
        this.ssidGrpIds = ssidGrpIds;
        this.ssidGrpIdStr = getString(ssidGrpIds);
    }

    /**
     * The role is stored as given, without being checked against the role constants above.
     */
    public void setUserRole(final String uRole) {
        this.role = uRole;
    }

    public String getUserRole() {
        return this.role;
    }

    public void setUserName(final String usrNam) {
        this.uName = usrNam;
    }

    public String getUserName() {
        return this.uName;
    }

    /**
     * Sections whose array is null or empty print as "[]" rather than "-1". No space follows "is",
     * so role "Administrator" with interface ids [1,2] begins " NFACredentialBean Object Details[
     * user Role isAdministrator, and getAssociatedInterfaceIds IDS [1,2]". The remaining sections
     * follow in the order access point, device group, interface group, IP group, AP group and SSID
     * group.
     */
    @Override
    public String toString() {
        final StringBuilder str = new StringBuilder(" NFACredentialBean Object Details[ user Role is");
        str.append(role);
        str.append(", and getAssociatedInterfaceIds IDS [");
        if (interfaceIds != null && interfaceIds.length > 0) {
            str.append(this.getAssociatedInterfaceIdStr());
        }
        str.append("] , and getAssociatedAccessPointIds IDS [");
        if (accessPointIds != null && accessPointIds.length > 0) {
            str.append(getAssociatedAccessPointIdStr());
        }

        str.append("] , and getAssociatedDeviceGrpIds IDS [");
        if (deviceGrpIds != null && deviceGrpIds.length > 0) {
            str.append(this.getAssociatedDeviceGrpIdStr());
        }

        str.append("] , and getAssociatedIntfGrpIds  IDS [");
        if (intfGrpIds != null && intfGrpIds.length > 0) {
            str.append(this.getAssociatedIntfGrpIdStr());
        }

        str.append("] , and getAssociatedIpGrpIds  IDS [");
        if (ipGrpIds != null && ipGrpIds.length > 0) {
            str.append(this.getAssociatedIpGrpIdStr());
        }

        str.append("] , and getAssociatedApGrpIds  IDS [");
        if (apGrpIds != null && apGrpIds.length > 0) {
            str.append(this.getAssociatedApGrpIdStr());
        }

        str.append("] , and getAssociatedSSIDGrpIds  IDS [");
        if (ssidGrpIds != null && ssidGrpIds.length > 0) {
            str.append(this.getAssociatedSSIDGrpIdStr());
        }
        str.append("]  ]");
        return str.toString();
    }
}
