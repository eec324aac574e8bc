/*
 * Stores and reads back group id lists for Active Directory domain configurations through a shared
 * singleton. Add and update calls take the HashMap under "NFAADResources" and let UserUtil fill a
 * LinkedHashMap with group id arrays. They tag it with the domain, filter, privilege and an add or
 * modify flag, then dispatch it to addNFAADAuthConfig or updateNFAADAuthconfig. Those store each
 * non-empty array through ADCredentialHandler under category codes 1 to 5 for device, interface,
 * IP, access point and SSID groups. Reading reverses this: stored ObjectInputStreams are
 * deserialized into Integer arrays by category, and getDomainGroup passes each to UserUtil.
 */
package com.adventnet.netflow.credential;

import com.adventnet.me.opmanager.server.util.UserUtil;
import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;

import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NFAADCredentialHandler implements ADScopeHandler{
    
    /**
     * Eagerly created instance returned by getInstance; the class keeps no instance state.
     */
    private static NFAADCredentialHandler nfaAdCredentialHandler = new NFAADCredentialHandler();
    
    public static NFAADCredentialHandler getInstance(){
        return nfaAdCredentialHandler;
    }
    
    /**
     * Delegates to updateNFAADGroups, so adding an AD configuration applies the resources once per
     * filter id.
     */
    @Override
    public void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception {
        updateNFAADGroups(paramsMap, domainId, filterIds);
    }
    public void updateNFAADGroups(Map paramsMap, long domainId, List filterIds)throws Exception{
        // Each filter id must be a boxed Long, because the (long) cast on an Object unboxes only
        // Long, and an Integer throws ClassCastException. With no filter list, the resources are
        // stored under filter -1 only when loginType is the Integer 1; otherwise nothing is
        // stored.
        if(filterIds != null){
            for(Iterator groups = filterIds.iterator();groups.hasNext();){
                long filterId = (long)groups.next();
                    addNFAADDomainProps((HashMap)paramsMap.get("NFAADResources"), domainId, filterId);
            }
        }else if((int)paramsMap.get("loginType") == 1){
            addNFAADDomainProps((HashMap)paramsMap.get("NFAADResources"), domainId, -1);
        }
    }
    /**
     * Applies the resources to one filter; whether they are added or replaced depends on the
     * operation value inside them.
     */
    @Override
    public void updateADAuthConfig(Map paramsMap, long domainId, long filterID) throws Exception {
        addNFAADDomainProps((HashMap)paramsMap.get("NFAADResources"), domainId, filterID);
    }
    
     
    /**
     * props must hold a non-null operation and a Long privilege, which doWithNFAADResources casts
     * back to long; an operation other than add or modify sets neither flag, and nothing is
     * stored.
     */
    public void addNFAADDomainProps(Map props, long domainId, long filterID) throws Exception{
        LinkedHashMap map = new LinkedHashMap(); 
        UserUtil.getInstance().addNFADevicesUsingId(props, map);
        String operation = (String) props.get("operation");
        map.put("filterID", filterID);
        map.put("privilege", props.get("privilege"));
        map.put("AD_ID", domainId);
        if (operation.equalsIgnoreCase("modify")) {
            map.put("editField", "true");
        } else if (operation.equalsIgnoreCase("add")) {
            map.put("addField", "true");
        }
        doWithNFAADResources(map); 
    }
    /**
     * An array key absent from devMap yields null, which getIdArray passes through and which skips
     * that category.
     */
    public void doWithNFAADResources(HashMap devMap) throws Exception{
        Integer[] right = (Integer[]) devMap.get("groupList");
        Integer[] rightip = (Integer[])devMap.get("groupListIP");
        Integer[] rightBuss = (Integer[]) devMap.get("groupListBuss");
        Integer[] rightAp = (Integer[]) devMap.get("groupListAP");
        Integer[] rightSSID = (Integer[]) devMap.get("groupListSSID");

        if ("true".equalsIgnoreCase((String) devMap.get("addField"))) {
            addNFAADAuthConfig((long) devMap.get("AD_ID"),(long) devMap.get("privilege"), (long) devMap.get("filterID"), getIdArray(right), getIdArray(rightBuss), getIdArray(rightip),getIdArray(rightAp),getIdArray(rightSSID));
        } else if ("true".equalsIgnoreCase((String) devMap.get("editField"))) {
            updateNFAADAuthconfig((long) devMap.get("AD_ID"), (long) devMap.get("privilege"),(long) devMap.get("filterID"), getIdArray(right), getIdArray(rightBuss), getIdArray(rightip),getIdArray(rightAp),getIdArray(rightSSID));
        }
    }
    
    /**
     * Turns an empty array into null so that only arrays with at least one id are stored.
     */
    private Integer[] getIdArray(Integer[] devIdArr){
            if (devIdArr == null || devIdArr.length < 1) {
                return null;
            }
            return devIdArr;
    }
   
    public void addNFAADAuthConfig(long domainID, long privilege, long filterID, Integer[] deviceGrpIds, Integer[] intfGrpIds, Integer[] ipgIds, Integer[] apGrpIds, Integer[] ssidGrpIds)throws Exception {
        // Privilege 1 stores no group entries at all.
        if(privilege == 1){
            return;
        }
        // Each category is stored separately with the constant 2 and its own code from 1 to 5, the
        // same pair the getter decodes by category key.
        if (deviceGrpIds != null) {
            ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID,2, 1, deviceGrpIds);
        }
        if (intfGrpIds != null) {
            ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID,2, 2, intfGrpIds);
        }
        if (ipgIds != null) {
            ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID,2, 3, ipgIds);
        }
        if (apGrpIds != null) {
            ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID,2, 4, apGrpIds);
        }
        if (ssidGrpIds != null) {
            ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID,2, 5, ssidGrpIds);
        }
    }  
    public void updateNFAADAuthconfig(long domainID, long privilege, long filterID, Integer[] deviceGrpIds, Integer[] intfGrpIds, Integer[] ipgIds,  Integer[] apGrpIds, Integer[] ssidGrpIds) throws Exception {
        // Existing entries for the domain and filter are deleted before re-adding, so categories
        // now null or empty are cleared; with privilege 1 the delete runs and nothing is re-added,
        // so an edit to privilege 1 removes every stored entry.
        ADCredentialHandler.getInstance().deleteADAuthConfig(domainID, filterID);
        addNFAADAuthConfig(domainID, privilege, filterID, deviceGrpIds, intfGrpIds, ipgIds, apGrpIds, ssidGrpIds);
    }
    
    public Integer[][] getNFAADAuthConfig(Long domainID, long filterID) throws Exception {
        Integer[] deviceCrit = null;
        Integer[] intfGrpCrit = null;
        Integer[] ipgIdsCrit = null;
        Integer[] apGrpCrit = null;
        Integer[] ssidGrpCrit = null;
        // Keys of the decoded map must be Integers to pass the (int) cast, and codes outside 1 to
        // 5 are ignored.
        HashMap nfaGroups = getNFAADAuthConfig(ADCredentialHandler.getInstance().getADAuthConfig(domainID,filterID,2));
        if (nfaGroups != null) {
            Iterator it = nfaGroups.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                int category = (int) pair.getKey();
                switch (category) {
                    case 1:
                        deviceCrit = (Integer[])pair.getValue();
                        break;
                    case 2:
                        intfGrpCrit = (Integer[])pair.getValue();
                        break;
                    case 3:
                        ipgIdsCrit = (Integer[])pair.getValue();
                        break;
                    case 4:
                        apGrpCrit = (Integer[])pair.getValue();
                        break;
                    case 5:
                        ssidGrpCrit = (Integer[])pair.getValue();
                        break;
                }
            }
        }
        // Returns null when no category has an array; otherwise returns five slots in category
        // order, any of which may be null.
        Integer[][] ids = (deviceCrit == null && intfGrpCrit == null && ipgIdsCrit == null && apGrpCrit == null && ssidGrpCrit == null)? null : new Integer[][]{deviceCrit, intfGrpCrit, ipgIdsCrit, apGrpCrit, ssidGrpCrit};
        return ids;
    }
     
    public Map getDomainGroup(Long domainID, long filterID) throws Exception{
        Integer[][] devIDs = getNFAADAuthConfig(domainID, filterID);
        // Substituting five nulls lets the indexing below work when nothing is stored, so each
        // UserUtil call then receives null.
        devIDs = devIDs == null?new Integer[][]{null, null, null, null, null}: devIDs;
        Map toRet = new HashMap();
        toRet.put("deviceGroup", UserUtil.getInstance().nfaDevGroup(devIDs[0]));
        toRet.put("interfaceGroup", UserUtil.getInstance().nfaIntfGroup(devIDs[1]));
        toRet.put("ipGroup", UserUtil.getInstance().nfaIPGroup(devIDs[2]));
        toRet.put("accessPointGroup",UserUtil.getInstance().nfaAPGroup(devIDs[3]));
        toRet.put("ssidGroup", UserUtil.getInstance().nfaSSIDGroup(devIDs[4]));
        return toRet;
    }
    
    /**
     * Each value must be an ObjectInputStream holding one serialized Integer array; it is read
     * once and closed in finally even if readObject fails, and a null value maps its key to null.
     */
    private HashMap getNFAADAuthConfig(HashMap adDetails) throws Exception {
        HashMap nfaGroups = new HashMap();
        if (adDetails != null) {
            ObjectInputStream obIn = null;
            Iterator it = adDetails.entrySet().iterator();
            while (it.hasNext()) {
                try {
                    Map.Entry pair = (Map.Entry) it.next();
                    obIn = (ObjectInputStream) pair.getValue();
                    nfaGroups.put(pair.getKey(), obIn == null ? null: (Integer[])obIn.readObject());
                } finally {
                    if (obIn != null) {
                        obIn.close();
                    }
                }
            }
        }
        return nfaGroups;
    }
}
