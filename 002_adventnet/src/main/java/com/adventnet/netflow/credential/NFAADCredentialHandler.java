/*
 * Stores and reads each domain's and filter's NetFlow group permissions through the shared
 * ADCredentialHandler, always under type 2, with categories 1 to 5 for device, interface, IP,
 * access point and SSID groups. Writes go from addADAuthConfig or updateADAuthConfig through
 * addNFAADDomainProps, which builds a flat map, to doWithNFAADResources, which chooses between add
 * and replace from that map. Replace calls deleteADAuthConfig for the domain and filter before
 * adding again. Reads fetch the stored entries, deserialize each category's id array and place
 * them in a five-slot array, which getDomainGroup turns into group data through UserUtil.
 */
package com.adventnet.netflow.credential;

import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.calvodex.opmanager.server.ADCredentialHandler;
import com.calvodex.opmanager.server.ADScopeHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NFAADCredentialHandler implements ADScopeHandler{ 
	/**
	 * One shared instance is created when the class loads; the class has no other fields.
	 */
	private static NFAADCredentialHandler nfaAdCredentialHandler = new NFAADCredentialHandler();
	
	public static NFAADCredentialHandler getInstance(){
		return nfaAdCredentialHandler;
	}
	
	/**
	 * Privilege 1 stores nothing. Each non-null array becomes one call under type 2 with its own
	 * category; for example, device groups {3,8} and IP groups {5} give two calls, with categories
	 * 1 and 3.
	 */
	public void addNFAADAuthConfig(long domainID, long privilege, long filterID, Integer[] deviceGrpIds, Integer[] intfGrpIds, Integer[] ipgIds, Integer[] apGrpIds, Integer[] ssidGrpIds) throws Exception{
		if(privilege == 1){ return; }		
		if(deviceGrpIds != null){
			ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID, 2, 1, deviceGrpIds);
		}
		if(intfGrpIds != null){
			ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID, 2, 2, intfGrpIds);
		}
		if(ipgIds != null){
			ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID, 2, 3, ipgIds);
		}
		if(apGrpIds != null){
			ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID, 2, 4, apGrpIds);
		}
		if(ssidGrpIds != null){
			ADCredentialHandler.getInstance().addADAuthConfig(domainID, filterID, 2, 5, ssidGrpIds);
		}
	}

	@Override
	public void addADAuthConfig(Map paramsMap, long domainId, List filterIds) throws Exception {
		updateNFAADGroups(paramsMap, domainId, filterIds);		
	}
	
	/**
	 * Each element of filterIds is cast to Long, and each filter gets the same "NFAADResources"
	 * map. With no list, a single write under filter -1 happens only when loginType is 1.
	 */
	public void updateNFAADGroups(Map paramsMap, long domainId, List filterIds) throws Exception{
		if(filterIds != null){
			long filterId = -1;
			for(Iterator groups = filterIds.iterator(); groups.hasNext();){
				filterId = (Long)groups.next();
				addNFAADDomainProps((HashMap)paramsMap.get("NFAADResources"), domainId, filterId);				
			}
		}else{
			if(((Integer)paramsMap.get("loginType")).intValue() == 1){
				addNFAADDomainProps((HashMap)paramsMap.get("NFAADResources"), domainId, -1);	
			}
		}		
	}

	@Override
	public void updateADAuthConfig(Map paramsMap, long domainId, long filterID) throws Exception {
		addNFAADDomainProps((HashMap)paramsMap.get("NFAADResources"), domainId, filterID);		
	}
	
	public void addNFAADDomainProps(Map props, long domainId, long filterID) throws Exception{
		// doWithNFAADResources reads the groupList keys from this map, and none of them is put
		// here, so they must come from this UserUtil call.
		LinkedHashMap map = new LinkedHashMap();			
		UserUtil.getInstance().addNFADevicesUsingId(props, map);
		String operation = (String) props.get("operation");
		map.put("filterID", filterID);
		map.put("privilege",props.get("privilege"));
		map.put("AD_ID",domainId);				
		// operation must not be null; any value other than add or modify sets no flag, and then
		// nothing is written.
		if(operation.equalsIgnoreCase("modify")){
			map.put("editField", "true");
		}else if(operation.equalsIgnoreCase("add")){
			map.put("addField", "true");
		}		
		doWithNFAADResources(map);
	}
	
	public void doWithNFAADResources(HashMap devMap) throws Exception{
		Integer right[]=  (Integer [])devMap.get("groupList");
		Integer rightip[]=  (Integer [])devMap.get("groupListIP");
		Integer rightBuss[] = (Integer[])devMap.get("groupListBuss");
		Integer rightAp[] = (Integer[])devMap.get("groupListAP");
		Integer rightSSID[] = (Integer[])devMap.get("groupListSSID");
		// The "groupListBuss" array goes into the interface group slot (category 2) and
		// "groupListIP" into the IP group slot (category 3).
		if("true".equalsIgnoreCase((String)devMap.get("addField"))){
			addNFAADAuthConfig((Long)devMap.get("AD_ID"),(Long)devMap.get("privilege"),(Long)devMap.get("filterID"),getIdArray(right),getIdArray(rightBuss),getIdArray(rightip),getIdArray(rightAp),getIdArray(rightSSID));
		}else if("true".equalsIgnoreCase((String)devMap.get("editField"))){
			updateNFAADAuthconfig((Long)devMap.get("AD_ID"),(Long)devMap.get("privilege"),(Long)devMap.get("filterID"),getIdArray(right),getIdArray(rightBuss),getIdArray(rightip),getIdArray(rightAp),getIdArray(rightSSID));
		}
	}
	
	/**
	 * Empty arrays become null so that addNFAADAuthConfig skips that category.
	 */
	private Integer[] getIdArray(Integer[] devIdArr){
		if(devIdArr == null || devIdArr.length < 1){ return null; }
		return devIdArr;
	}
	
	public void updateNFAADAuthconfig(long domainID, long privilege, long filterID, Integer[] deviceGrpIds, Integer[] intfGrpIds, Integer[] ipgIds, Integer[] apGrpIds, Integer[] ssidGrpIds) throws Exception{
		// The delete runs before the add; with privilege 1 the add stores nothing, so only the
		// delete takes effect.
		ADCredentialHandler.getInstance().deleteADAuthConfig(domainID, filterID);
		addNFAADAuthConfig(domainID, privilege, filterID, deviceGrpIds, intfGrpIds, ipgIds, apGrpIds, ssidGrpIds);
	}
	
	
	
	public Integer[][] getNFAADAuthConfig(Long domainID, long filterID) throws Exception{
		Integer[] deviceCrit = null;
		Integer[] intfGrpCrit = null;
		Integer[] ipgIdsCrit = null;
		Integer[] apGrpCrit = null;
		Integer[] ssidGrpCrit = null;	
		Iterator it;
		HashMap nfaGroups = getNFAADAuthConfig(ADCredentialHandler.getInstance().getADAuthConfig(domainID,filterID, 2));
		int category = -1;
		if(nfaGroups != null){
			for (it = nfaGroups.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry pair = (Map.Entry) it.next();
				category = (Integer) pair.getKey();				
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
		// Returns null when no category 1 to 5 was found; otherwise returns five slots in category
		// order, any of which may be null.
		if(deviceCrit == null && intfGrpCrit == null && ipgIdsCrit == null && apGrpCrit == null && ssidGrpCrit == null){return null;}
		Integer finalCriteria[][] = new Integer[][]{deviceCrit,intfGrpCrit,ipgIdsCrit,apGrpCrit,ssidGrpCrit};return finalCriteria;
	}
	
	public Map getDomainGroup(Long domainID, long filterID) throws Exception{
		Integer[][] devIDs = getNFAADAuthConfig(domainID, filterID);
		// A null result becomes five null slots so the lookups below can index 0 to 4 without a
		// check.
		devIDs =  devIDs == null ? new Integer[][]{null,null,null,null,null} : devIDs;
		Map toRet = new HashMap();
		toRet.put("deviceGroup", UserUtil.getInstance().nfaDevGroup(devIDs[0]));
		toRet.put("interfaceGroup", UserUtil.getInstance().nfaIntfGroup(devIDs[1]));
		toRet.put("ipGroup", UserUtil.getInstance().nfaIPGroup(devIDs[2]));
		toRet.put("accessPointGroup", UserUtil.getInstance().nfaAPGroup(devIDs[3]));
		toRet.put("ssidGroup", UserUtil.getInstance().nfaSSIDGroup(devIDs[4]));
		return toRet;
	}
	
	/**
	 * Each value must be an ITOMObjectInputStream holding one Integer array, and the keys are kept
	 * as they are. A null adDetails gives an empty map.
	 */
	private HashMap getNFAADAuthConfig(HashMap adDetails) throws Exception {
		Iterator it;
		HashMap nfaGroups = new HashMap();
		if(adDetails != null){
			Map.Entry pair = null;
			ITOMObjectInputStream obIn=null;
			for (it = adDetails.entrySet().iterator(); it.hasNext(); ) {
				try{
					pair = (Map.Entry) it.next();
					obIn = (ITOMObjectInputStream) pair.getValue();
					String [] classNameArr = {Integer.class.getName(), Number.class.getName()};
					obIn.setClassName(classNameArr);
					nfaGroups.put(pair.getKey(), obIn != null ? (Integer[]) obIn.readObject() : null);
				}finally{
					// Each stream is closed in finally, so it is released even when the read or
					// the Integer[] cast fails.
					if(obIn != null){ obIn.close(); }
				}
			}
		}
		return nfaGroups;
	}
}
