/*
 * The constructor and each setter store an array and, for seven of the nine arrays, rebuild its
 * comma-joined string through getString at the same time. An array and its string stay in step
 * only while the array is changed through this class. Router and cloud interface ids have no
 * string form, and toString prints them with Arrays.toString.
 */
package com.adventnet.netflow.credential;

import java.util.Arrays;

/**
 * Holds the device, IP, interface, access point and SSID group ids, the interface,
 * access point, router and cloud interface ids, and the role and name of a user.
 * The id arrays are also kept as comma separated strings ("-1" when empty).
 */
public class NFACredentialBean {	
    /**
     * Each ...RoleStr constant is the text of its ...Role constant with "Str" added.
     */
    public static final String ADMIN_USER_ROLE = "Administrator";
    public static final String OPERATOR_USER_ROLE = "OPERATOR";
    public static final String VO_USER_ROLE = "VOUser";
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
     * Arrays are kept by reference as given, so changing an array's contents after passing it in
     * leaves the matching ...Str field stale.
     */
    private Integer[] deviceGrpIds = null;
    private Integer[] ipGrpIds = null;
    private Integer[] intfGrpIds = null;
    private Integer[] apGrpIds = null;
    private Integer[] ssidGrpIds = null;
    private Integer[] interfaceIds = null;
    private Integer[] accessPointIds = null;
    private Integer[] routerIds = null;
    private Integer[] cloudInterfaceIds = null;
    
    /**
     * Each string below mirrors one array as comma-joined ids, or "-1" for a null or empty array.
     * role and uName stay null until their setters are called.
     */
    private String role = null;
    private String interfaceIdStr = null;
    private String accessPointIdStr = null;
    private String deviceGrpIdStr = null;
    private String ipGrpIdStr = null;
    private String intfGrpIdStr = null;
    private String apGrpIdStr = null;
    private String ssidGrpIdStr = null;
    private String uName = null;

    public NFACredentialBean(final Integer[] deviceGrpIds, final Integer[] ipGrpIds, final Integer[] intfGrpIds, final Integer[] apGrpIds,
    		final Integer[] ssidGrpIds,final Integer[] interfaceIds, final Integer[] accessPointIds,final Integer[] routerIds,final Integer[] cloudInterfaceIds){
    	// routerIds and cloudInterfaceIds are stored without a string form.
    	this.routerIds = routerIds;
		this.deviceGrpIds = deviceGrpIds;
    	this.ipGrpIds = ipGrpIds;
    	this.intfGrpIds = intfGrpIds;
    	this.apGrpIds = apGrpIds;
    	this.ssidGrpIds = ssidGrpIds;
    	this.interfaceIds = interfaceIds;
		this.accessPointIds = accessPointIds;
		this.cloudInterfaceIds = cloudInterfaceIds;
		
    	// The strings are built from the parameters just stored; for example, deviceGrpIds {4,7,9}
    	// gives "4,7,9" and a null ipGrpIds gives "-1".
    	deviceGrpIdStr = getString(deviceGrpIds);
    	ipGrpIdStr = getString(ipGrpIds);
    	intfGrpIdStr = getString(intfGrpIds);
    	apGrpIdStr = getString(apGrpIds);
    	ssidGrpIdStr = getString(ssidGrpIds);
		interfaceIdStr = getString(interfaceIds);
		accessPointIdStr = getString(accessPointIds);
	}
    
    /**
     * Joins ids with commas and no spaces, and a null element prints as "null", so {2,null} gives
     * "2,null". Null or empty input gives "-1", so the string cannot tell a null array from an
     * empty one.
     */
    private String getString(Integer[] devArry){
		if(devArry != null && devArry.length !=0) {
			StringBuilder str = new StringBuilder();
			str.append(devArry[0]);
			for(int count =1 ; count < devArry.length ; count++){
				str.append(",").append(devArry[count]);
			}
			return str.toString();
		}
		return "-1";
	}
    
    /**
     * Returns the stored array itself, so a caller that changes its contents changes this bean's
     * data without updating any string.
     */
    public Integer[] getAssociatedRouterIds() {
    	return this.routerIds;
    }
    
	public Integer[] getAssociatedCloudInterfaceIds() {
		return this.cloudInterfaceIds;
	}
	
	public Integer[] getAssociatedInterfaceIds() {
		return this.interfaceIds;
	}
	
    public String getAssociatedInterfaceIdStr() {
    	return this.interfaceIdStr;
    }
	
	public Integer[] getAssociatedAccessPointIds() {
		return this.accessPointIds;
	}
	
	public String getAssociatedAccessPointIdStr() {
		return this.accessPointIdStr;
	}
	
    public Integer[] getAssociatedDeviceGrpIds(){
        return deviceGrpIds;
    }
    
    public String getAssociatedDeviceGrpIdStr(){
        return deviceGrpIdStr;
    }
    
    public Integer[] getAssociatedIpGrpIds(){
        return ipGrpIds;
    }
    
    public String getAssociatedIpGrpIdStr(){
        return ipGrpIdStr;
    }
    
    public Integer[] getAssociatedIntfGrpIds(){
        return intfGrpIds;
    }
    
    public String getAssociatedIntfGrpIdStr(){
        return intfGrpIdStr;
    }
    
    public Integer[] getAssociatedApGrpIds(){
        return apGrpIds;
    }
    
    public String getAssociatedApGrpIdStr(){
        return apGrpIdStr;
    }
    
    public Integer[] getAssociatedSSIDGrpIds(){
        return ssidGrpIds;
    }
    
    public String getAssociatedSSIDGrpIdStr(){
        return ssidGrpIdStr;
    }
	
    /**
     * Each setter replaces the array and its string together; setting null makes the string "-1".
     */
    public void setAssociatedInterfaceIds(final Integer[] interfaceIds) {
    	this.interfaceIds = interfaceIds;
    	this.interfaceIdStr = getString(interfaceIds);
    }
    
    public void setAssociatedAccessPointIds(final Integer[] accessPointIds) {
    	this.accessPointIds = accessPointIds;
    	this.accessPointIdStr = getString(accessPointIds);
    }
    
    public void setAssociatedDeviceGrpIds(final Integer[] deviceGrpIds){
        this.deviceGrpIds = deviceGrpIds;
        this.deviceGrpIdStr = getString(deviceGrpIds);
    }
    
    public void setAssociatedIpGrpIds(final Integer[] ipGrpIds){
        this.ipGrpIds = ipGrpIds;
        this.ipGrpIdStr = getString(ipGrpIds);
    }
    
    public void setAssociatedIntfGrpIds(final Integer[] intfGrpIds){
        this.intfGrpIds = intfGrpIds;
        this.intfGrpIdStr = getString(intfGrpIds);
    }
    
    public void setAssociatedApGrpIds(final Integer[] apGrpIds){
        this.apGrpIds = apGrpIds;
        this.apGrpIdStr = getString(apGrpIds);
    }
    
    public void setAssociatedSSIDGrpIds(final Integer[] ssidGrpIds){
        this.ssidGrpIds = ssidGrpIds;
        this.ssidGrpIdStr = getString(ssidGrpIds);
    }
	/**
	 * Role and user name are stored as given, with no check against the role constants above.
	 */
	public void setUserRole(final String uRole) {
		this.role = uRole;
	}

	public String getUserRole() {
		return this.role;
	}
	
	public void setUserName(final String usrNam) {
		uName = usrNam;
	}

	public String getUserName() {
		return this.uName;
	}
	
    @Override
    public String toString(){
        // A section shows ids only when its array is non-empty, so a null or empty array prints as
        // [] rather than as "-1".
        final StringBuilder str = new StringBuilder(" NFACredentialBean Object Details[ User Role is ");
        str.append(role).append(", and getAssociatedInterfaceIds [");
        if (interfaceIds != null && interfaceIds.length > 0) {
			// Prints the cached string, not the live array, so an array changed in place after it
			// was set still prints its old contents here.
			str.append(getAssociatedInterfaceIdStr());
		}
        str.append("] , and getAssociatedAccessPointIds [");
        if (accessPointIds != null && accessPointIds.length > 0) {
			str.append(getAssociatedAccessPointIdStr());
		}
        str.append("] , and getAssociatedDeviceGrpIds [");
        if(deviceGrpIds != null && deviceGrpIds.length>0){
            str.append(getAssociatedDeviceGrpIdStr());
        }
        str.append("] , and getAssociatedIntfGrpIds [");
        if(intfGrpIds != null && intfGrpIds.length>0){
            str.append(getAssociatedIntfGrpIdStr());
        }
        str.append("] , and getAssociatedIpGrpIds [");
        if( ipGrpIds != null && ipGrpIds.length>0){
            str.append(getAssociatedIpGrpIdStr());
        }
        str.append("] , and getAssociatedApGrpIds [");
        if(apGrpIds != null && apGrpIds.length>0){
            str.append(getAssociatedApGrpIdStr());
        }
        str.append("] , and getAssociatedSSIDGrpIds [");
        if(ssidGrpIds != null && ssidGrpIds.length>0){
            str.append(getAssociatedSSIDGrpIdStr());
        }
        str.append("] , and getAssociatedRouterIds [");
        if(routerIds != null && routerIds.length > 0){
            // Arrays.toString adds its own brackets and spaces, so router ids {3,5} print as "[[3,
            // 5]]", while the string-backed sections print like "[3,5]".
            str.append(Arrays.toString(getAssociatedRouterIds()));
        }
        str.append("] , and getAssociatedCloudInterfaceIds [");
        if(cloudInterfaceIds != null && cloudInterfaceIds.length > 0){
            str.append(Arrays.toString(getAssociatedCloudInterfaceIds()));
        }
        
        // Closes the last section and the outer bracket opened after "Object Details".
        str.append("]  ]");
        return str.toString();
    }
}
