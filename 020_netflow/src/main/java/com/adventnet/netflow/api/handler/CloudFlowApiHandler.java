/*
 * Serves the HTTP API for AWS VPC flow-log accounts: it tests credentials, lists accounts with
 * their network interfaces, saves or updates an account with its chosen interfaces, deletes
 * accounts, reads or changes the polling interval, starts or stops export on an interface, and
 * lists regions. Each public method reads request parameters and delegates to the CloudFlowUtil
 * and AWSConnection singletons, with AWSRegion mapping between region IDs and names. It then puts
 * a map or list under "data" in params.resp and writes it with getMapResponse or getListResponse.
 * Failures are written through APIError.getGeneralError followed by return, so no data response is
 * written after an error. The shared state read here is the account map keyed by integer profile
 * ID and the region-to-interface map.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.cloudflow.vpc.beans.AwsCredentialsBean;
import com.adventnet.netflow.cloudflow.vpc.beans.NWInterfaceBean;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSConnection;
import com.adventnet.netflow.cloudflow.vpc.utils.AWSRegion;
import com.adventnet.netflow.cloudflow.vpc.utils.CloudFlowUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler methods share one signature, take all input from request parameters, and use the
 * inherited bundle for user-facing messages.
 */
public class CloudFlowApiHandler extends DefaultApiHandler {

    /**
     * Runs three live checks in a fixed order before returning data: the connection, describing
     * network interfaces, and listing IAM roles. The first check that fails writes its error and
     * ends the call.
     */
    public void testAWSConnection(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String awsName = request.getParameter("name");
        String accessKey = request.getParameter("accessKey");
        String secAccessKey = request.getParameter("secretAccessKey");
        String regionName = request.getParameter("regionNames");
        // An absent profileID becomes -1, which marks a new account; a non-numeric value makes
        // parseInt throw.
        int profileID = ((request.getParameter("profileID") != null ? Integer.parseInt(request.getParameter("profileID")) : -1));
        // The duplicate-credential check runs only for a new profile where both keys are supplied.
        if ((secAccessKey != null) && (accessKey != null) && profileID == -1) {
            if (!CloudFlowUtil.getInstance().isAWSAccExists(accessKey, URLDecoder.decode(secAccessKey, "UTF-8"))) {
                APIError.getGeneralError(request, response, awsName + " " + bundle.getString("aws.accountexists.credentials"));
                return;
            }
        }
        // The lookup uses the boxed profile ID; for -1 or an unknown ID, HashMap.get yields null,
        // so the stored-key branch and the absent-region case below rely on an existing profile.
        AwsCredentialsBean awsBean = CloudFlowUtil.getInstance().getAwsCredLists().get(profileID);
        // A blank or absent key pair means the stored keys are reused; a supplied secret is
        // URL-decoded, e.g. "ab%2Fcd" becomes "ab/cd".
        if (secAccessKey != null && !"".equals(secAccessKey) && accessKey != null && !"".equals(accessKey)) {
            secAccessKey = URLDecoder.decode(secAccessKey, "UTF-8");
        } else {
            secAccessKey = awsBean.getSecretAccessKey();
            accessKey = awsBean.getAccessKey();
        }
        ArrayList regionList = new ArrayList();
        // Three cases: no parameter reuses the profile's saved regions, "-1" selects every AWS
        // region, and anything else is a comma list of numeric region IDs, e.g. "3,7" gives the
        // names for IDs 3 and 7.
        if (regionName == null) {
            regionList = awsBean.getRegionList();
        } else if (!"-1".equals(regionName)) {
            String[] regionArr = regionName.split(",");
            for (int i = 0; i < regionArr.length; i++) {
                regionList.add(AWSRegion.getInstance().getRegionName(Integer.parseInt(regionArr[i])));
            }
        } else {
            regionList = AWSRegion.getAWSRegionNameList();
        }
        // pollingInterval is required; a missing or non-numeric value makes parseInt throw
        // NumberFormatException.
        int pollingTime = Integer.parseInt(request.getParameter("pollingInterval"));
        // A fresh bean carries the chosen keys and regions for the checks; nothing in this method
        // adds it to the account map.
        awsBean = new AwsCredentialsBean(awsName, regionList, accessKey, secAccessKey, pollingTime);
        boolean isConnected = AWSConnection.getInstance().testAWSConnection(awsBean);
        if (!isConnected) {
            APIError.getGeneralError(request, response, awsName + " " + bundle.getString("awsaccount.connection.failure"));
            return;
        }
        ArrayList intfList = AWSConnection.getInstance().decribeNWInterface(awsBean);
        if (intfList == null) {
            APIError.getGeneralError(request, response, bundle.getString("region.selectionFailure"));
            return;
        }
        // IAM roles are listed against the "aws-global" region rather than the selected ones; a
        // null or empty result aborts.
        ArrayList iamRole = CloudFlowUtil.getInstance().listIamRoles(AWSRegion.getRegion("aws-global"), awsBean);
        if (iamRole == null || iamRole.size() <= 0) {
            APIError.getGeneralError(request, response, bundle.getString("iamrole.error.message"));
            return;
        }
        HashMap map = new HashMap();
        map.put("interfaceList", intfList);
        map.put("IAMRoles", iamRole);
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }

    /**
     * A profileID of "-1" returns every account with its interfaces; any other value must parse as
     * one profile ID, and an absent value makes parseInt throw.
     */
    public void listAWSAccounts(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        String credID = request.getParameter("profileID");
        HashMap map = new HashMap();
        if ("-1".equals(credID)) {
            ArrayList awsCredList = new ArrayList();
            HashMap finalRes = new HashMap();
            HashMap awsCredBeans = CloudFlowUtil.getInstance().getAwsCredLists();
            Iterator it1 = awsCredBeans.entrySet().iterator();
            while (it1.hasNext()) {
                // The interface counter is reset for each account, so interfaceCount is per
                // profile.
                int intfCount = 0;
                Map.Entry mape1 = (Map.Entry) it1.next();
                HashMap credRes = new HashMap();
                AwsCredentialsBean awsBean = (AwsCredentialsBean) mape1.getValue();
                credRes.put("name", awsBean.getAwsName());
                credRes.put("id", (Integer) mape1.getKey());
                // The whole region-to-interface map is scanned once per account, so the work grows
                // with accounts times interfaces.
                ConcurrentHashMap intfList = CloudFlowUtil.getInstance().getRegionVsIntfList();
                Iterator it = intfList.entrySet().iterator();
                ArrayList InterfaceList = new ArrayList();
                while (it.hasNext()) {
                    Map.Entry mape = (Map.Entry) it.next();
                    String regionName = AWSRegion.getInstance().getRegionName((Integer) mape.getKey());
                    // Regions outside this account's saved region list are skipped by comparing
                    // region names.
                    boolean isPresent = awsBean.getRegionList().contains(regionName);
                    if (!isPresent) {
                        continue;
                    }
                    ArrayList nwArr = (ArrayList) mape.getValue();
                    for (int i = 0; i < nwArr.size(); i++) {
                        NWInterfaceBean nwiBean = (NWInterfaceBean) nwArr.get(i);
                        // An interface belongs to the account only when its credential ID equals
                        // this account's map key.
                        if (nwiBean.getCredID() == ((Integer) mape1.getKey()).intValue()) {
                            HashMap intfResList = new HashMap();
                            intfResList.put("interfaceName", nwiBean.getIntfAwsID());
                            intfResList.put("interfaceID", nwiBean.getInterfaceID());
                            // Status 0 is shown as "In-Use" and any other value as "Available";
                            // likewise collector status 0 becomes exportStatus "true".
                            intfResList.put("status", nwiBean.getIntfStatus() == 0 ? "In-Use" : "Available");
                            intfResList.put("regionName", AWSRegion.getInstance().getRegionName(nwiBean.getRegionID()));
                            intfResList.put("flowLogID", nwiBean.getFlowLogId());
                            intfResList.put("profileID", nwiBean.getCredID());
                            intfResList.put("exportStatus", nwiBean.getCollectorStatus() == 0 ? "true" : "false");
                            intfCount++;
                            InterfaceList.add(intfResList);
                        }
                    }
                }
                credRes.put("interfaceCount", intfCount);
                awsCredList.add(credRes);
                // Interfaces are keyed by the profile ID as a string, e.g. 5 becomes "5", while
                // profilesList holds the same ID as an Integer.
                finalRes.put(String.valueOf((Integer) mape1.getKey()), InterfaceList);
            }
            map.put("profilesList", awsCredList);
            map.put("interfaces", finalRes);
        } else {
            AwsCredentialsBean awsBean = CloudFlowUtil.getInstance().getAwsCredLists().get(Integer.parseInt(credID));
            ArrayList regionArr = new ArrayList();
            ArrayList selectedRegionArr = new ArrayList();
            // listAWSRegions fills both lists in place from the account's saved regions.
            CloudFlowUtil.getInstance().listAWSRegions(regionArr, selectedRegionArr, awsBean.getRegionList(), false);
            // Interfaces are described live from AWS here, while selectedInterfaces below come
            // from getInterfaceList.
            ArrayList intfList = AWSConnection.getInstance().decribeNWInterface(awsBean);
            ArrayList iamRole = CloudFlowUtil.getInstance().listIamRoles(AWSRegion.getRegion("aws-global"), awsBean);
            if (iamRole == null || iamRole.size() <= 0) {
                APIError.getGeneralError(request, response, bundle.getString("iamrole.error.message"));
                return;
            }
            // The returned list is read by position: index 0 is the selected interfaces, index 2
            // the aggregation interval as an Integer, and index 3 the list passed to
            // getSelectedIamRole.
            ArrayList selectedInterfaces = CloudFlowUtil.getInstance().getInterfaceList(Integer.parseInt(credID));
            map.put("username", awsBean.getAwsName());
            // The stored keys are never sent back; both fields are returned as empty strings.
            map.put("accessKey", "");
            map.put("secretAccessKey", "");
            map.put("pollingInterval", awsBean.getPollingTime());
            map.put("availableRegions", regionArr);
            map.put("selectedRegions", selectedRegionArr);
            // These IDs are all keys of the shared region-to-interface map, not only this
            // profile's regions.
            map.put("selectedRegionIDs", CloudFlowUtil.getInstance().getRegionVsIntfList().keySet());
            map.put("interfaceList", intfList);
            // An empty selected-region list is reported as covering all regions.
            map.put("isAllRegion", selectedRegionArr == null || selectedRegionArr.size() == 0);
            map.put("selectedInterfaces", (selectedInterfaces != null && selectedInterfaces.size() != 0) ? selectedInterfaces.get(0) : null);
            map.put("selectedIAMRole", selectedInterfaces != null && selectedInterfaces.size() != 0 ? AWSConnection.getInstance().getSelectedIamRole(awsBean, (ArrayList) selectedInterfaces.get(3)) : "");
            // When no saved interface data exists, the aggregation interval defaults to 10.
            map.put("aggInterval", selectedInterfaces != null && selectedInterfaces.size() != 0 ? ((Integer) selectedInterfaces.get(2)).intValue() : 10);
            map.put("IAMRoles", iamRole);
        }
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }

    /**
     * Saves a new account (task "add") or updates an existing one, then stores the chosen
     * interfaces per region and records an audit entry.
     */
    public void exportVPCFlow(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        String awsName = request.getParameter("name");
        String accessKey = request.getParameter("accessKey");
        String secAccessKey = request.getParameter("secretAccessKey");
        String regName = request.getParameter("regionName");
        String intfName = request.getParameter("interfaceName");
        // pollingInterval and aggInterval are both required integers; a missing or non-numeric
        // value makes parseInt throw.
        int pollingTime = Integer.parseInt(request.getParameter("pollingInterval"));
        int aggregationInterval = Integer.parseInt(request.getParameter("aggInterval"));
        String iamRoleArn = request.getParameter("iamRoleArn");
        String task = request.getParameter("task");
        String credId = request.getParameter("profileID");
        // Aggregation may not exceed polling, e.g. aggInterval 10 with pollingInterval 5 is
        // rejected.
        if (aggregationInterval > pollingTime) {
            APIError.getGeneralError(request, response, bundle.getString("polling.aggregated.interval"));
            return;
        }
        // Without a supplied key pair, profileID must name an existing profile so its stored keys
        // can be used.
        if (secAccessKey != null && !"".equals(secAccessKey) && accessKey != null && !"".equals(accessKey)) {
            secAccessKey = URLDecoder.decode(secAccessKey, "UTF-8");
        } else {
            AwsCredentialsBean awsBean = CloudFlowUtil.getInstance().getAwsCredLists().get(Integer.parseInt(credId));
            secAccessKey = awsBean.getSecretAccessKey();
            accessKey = awsBean.getAccessKey();
        }
        HashMap regIntfMap = new HashMap();
        // regionName and interfaceName are parallel comma lists and each interface group is
        // colon-separated, e.g. "3,7" with "a:b,c" gives region 3 [a, b] and region 7 [c]; fewer
        // interface groups than regions throws ArrayIndexOutOfBoundsException.
        String[] regNameArr = regName.split(",");
        String[] intfNameArr = intfName.split(",");
        ArrayList intfL = new ArrayList();
        for (int i = 0; i < regNameArr.length; i++) {
            intfL = new ArrayList(Arrays.asList(intfNameArr[i].split(":")));
            // On add, the whole request is rejected if any interface in a group already exists,
            // and nothing has been saved at that point.
            if ("add".equalsIgnoreCase(task) && CloudFlowUtil.getInstance().isIntfExist(intfL)) {
                APIError.getGeneralError(request, response, bundle.getString("interface.alreadyExists"));
                return;
            }
            // Keys are region names, so a repeated region ID replaces its earlier interface group.
            regIntfMap.put(AWSRegion.getInstance().getRegionName(Integer.parseInt(regNameArr[i])), intfL);
        }
        // The account's region list comes from the map keys, so it follows HashMap order rather
        // than request order.
        AwsCredentialsBean awsBean = new AwsCredentialsBean(awsName, new ArrayList((regIntfMap.keySet())), accessKey, secAccessKey, pollingTime);
        // The account-name duplicate check applies only to add; any other task value is treated as
        // an update of profileID.
        if ("add".equalsIgnoreCase(task) && AWSConnection.getInstance().isAWSAccExists(awsBean.getAwsName())) {
            APIError.getGeneralError(request, response, awsName + "" + bundle.getString("netflow.aws.accountexists"));
            return;
        }
        // A returned ID of -1 means the account could not be saved, and the interfaces are not
        // stored.
        int credID = "add".equalsIgnoreCase(task) ? AWSConnection.getInstance().addAWSDetailsToDB(awsBean) : AWSConnection.getInstance().updateAWSDetails(Integer.parseInt(credId), awsBean);
        if (credID == -1) {
            APIError.getGeneralError(request, response, bundle.getString("export.vpcflow.fail"));
            return;
        }
        // The result is a bundle key; only "export.vpcflow.success", matched ignoring case, is
        // audited as success.
        String message = CloudFlowUtil.getInstance().addNetworkInterfaceToDB(credID, awsBean, regIntfMap, aggregationInterval, iamRoleArn);
        String operationID = "export.vpcflow.success".equalsIgnoreCase(message) ? "webclient.audit.nfa.success" : "webclient.audit.nfa.failure";
        // APIThreadLocal must hold a Properties with a "url" entry, since toString is called on it
        // for the audit text.
        Properties auditMap = (Properties) APIThreadLocal.get();
        NFAAudit.getInstance().addToauditDB(operationID, -1l, message, awsName + " " + task + " : " + auditMap.get("url").toString(), request);
        HashMap map = new HashMap();
        // The message key from the interface save is translated through the bundle for the
        // response.
        map.put("message", bundle.getString(message));
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }

    /**
     * Deletes one profile by ID and audits the outcome; the response carries a success or failure
     * message in either case rather than an API error.
     */
    public void deleteAWSProfile(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        String credID = request.getParameter("profileID");
        boolean result = CloudFlowUtil.getInstance().deleteAWSCred(Integer.parseInt(credID));
        HashMap map = new HashMap();
        String message = result ? "netflow.aws.accountdelete" : "dscpMapping.deleteFailed";
        String operationID = result ? "webclient.audit.nfa.delete.success" : "webclient.audit.nfa.delete.failure";
        Properties auditMap = (Properties) APIThreadLocal.get();
        // The audit detail is the raw profileID followed by the request URL from the thread-local
        // properties.
        NFAAudit.getInstance().addToauditDB(operationID, -1l, message, credID + " " + auditMap.get("url").toString(), request);
        map.put("message", bundle.getString(message));
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }

    /**
     * Both profileID and pollingInterval must be integers; this update is not audited.
     */
    public void updatePollingInterval(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        String credID = request.getParameter("profileID");
        String pollingInterval = request.getParameter("pollingInterval");
        HashMap map = new HashMap();
        boolean result = CloudFlowUtil.getInstance().updatePollingInterval(Integer.parseInt(credID), Integer.parseInt(pollingInterval));
        String message = result ? "UpdatedSuccessFully" : "api.failUpdate";
        map.put("message", bundle.getString(message));
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }

    /**
     * Returns the stored interval for one profile; a missing or non-numeric profileID makes
     * parseInt throw.
     */
    public void getPollingInterval(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        String credID = request.getParameter("profileID");
        HashMap map = new HashMap();
        map.put("pollingInterval", CloudFlowUtil.getInstance().getPollingInterval(Integer.parseInt(credID)));
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);
    }

    public void exportNWInterfaceFlow(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        // Boolean.parseBoolean gives true only for "true" in any case, so an absent or other value
        // means stop.
        boolean isExportFlow = Boolean.parseBoolean(request.getParameter("exportFlow"));

        int intfId = Integer.parseInt(request.getParameter("interfaceID"));

        // The same call both starts and stops export; the flag chooses which, and interfaceID is
        // required.
        boolean result = CloudFlowUtil.getInstance().startOrStopFlow(intfId, isExportFlow, null);
        HashMap map = new HashMap();
        String message = result ? "UpdatedSuccessFully" : "api.failUpdate";
        String operationID = result ? "webclient.audit.nfa.startorstop.success" : "webclient.audit.nfa.startorstop.failure";
        Properties auditMap = (Properties) APIThreadLocal.get();
        // The audit text reads "started" or "stopped" to match the flag.
        String msg = isExportFlow ? "started " : " stopped ";
        NFAAudit.getInstance().addToauditDB(operationID, -1l, message, "Flow " + msg + " for interface: " + intfId, request);
        map.put("message", bundle.getString(message));
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);

    }

    /**
     * Passing an empty saved-region list with the flag true fills the available and selected lists
     * for a new account form.
     */
    public void listAWSRegions(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        ArrayList regionArr = new ArrayList();
        ArrayList selectedRegionArr = new ArrayList();
        CloudFlowUtil.getInstance().listAWSRegions(regionArr, selectedRegionArr, new ArrayList(), true);
        HashMap map = new HashMap();
        map.put("availableRegions", regionArr);
        map.put("selectedRegions", selectedRegionArr);
        params.resp.prop.put("data", map);
        params.resp.getMapResponse(params, request, response);

    }

    /**
     * Only the selected-region list is returned, as a list response; a null saved list and the
     * flag false are passed to listAWSRegions.
     */
    public void listSelectedRegions(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) {
        try {
            ArrayList regionArr = new ArrayList();
            ArrayList selectedRegionArr = new ArrayList();
            // On any exception the stack trace is printed and an error response is written.
            CloudFlowUtil.getInstance().listAWSRegions(regionArr, selectedRegionArr, null, false);
            params.resp.prop.put("data", selectedRegionArr);
            params.resp.getListResponse(params, request, response);
        } catch (Exception e) {
            e.printStackTrace();
            APIError.getGeneralError(request, response, bundle.getString("region.selectionFailure"));
        }
    }

    /**
     * Returns name and ID pairs for one region's interfaces, filtered by whether the API key's
     * user is an admin.
     */
    public void listSelectedInterfaces(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ArrayList intfArr = new ArrayList();
        int regionId = Integer.parseInt(request.getParameter("regionID"));
        long uID = dbUtil.getuID(request.getParameter("apiKey"));
        // The region must have an entry in the returned map; otherwise get yields null and the
        // iterator call throws.
        ArrayList intfMap = (ArrayList)CloudFlowUtil.getInstance().getRegionVsIntfList(-1, regionId,dbUtil.isAdmin(uID)).get(regionId);
        Iterator it = intfMap.iterator();
        while (it.hasNext()) {
            NWInterfaceBean nwiBean = (NWInterfaceBean) it.next();
            HashMap resultMap = new HashMap();
            resultMap.put("name", nwiBean.getIntfAwsID());
            resultMap.put("ID", nwiBean.getInterfaceID());
            intfArr.add(resultMap);
        }
        params.resp.prop.put("data", intfArr);
        params.resp.getListResponse(params, request, response);
    }

    /**
     * Lists every region from the admin-aware region map with its interfaces as [interfaceID, AWS
     * interface ID] pairs.
     */
    public void listAllAWSRegions(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        ArrayList resultArr = new ArrayList();
        long uID = dbUtil.getuID(request.getParameter("apiKey"));
        Iterator regionIT = CloudFlowUtil.getInstance().getRegionVsIntfList(-1, -1,dbUtil.isAdmin(uID)).entrySet().iterator();
        while (regionIT.hasNext()) {
            HashMap regionVsIntfList = new HashMap();
            Map.Entry mapRegion = (Map.Entry) regionIT.next();
            Integer regionID = (Integer) mapRegion.getKey();
            String regionName = AWSRegion.getInstance().getRegionName(regionID);
            regionVsIntfList.put("rName", regionName);
            regionVsIntfList.put("rID", regionID);
            ArrayList<NWInterfaceBean> nwiBean = (ArrayList) mapRegion.getValue();
            Iterator it = nwiBean.iterator();
            ArrayList intfArr = new ArrayList();
            while (it.hasNext()) {
                NWInterfaceBean nwIntf = (NWInterfaceBean) it.next();
                // Only interfaces with state 0 are listed; a region whose interfaces are all
                // skipped still appears with an empty list.
                if (nwIntf.getState() != 0) {
                    continue;
                }
                ArrayList intfDet = new ArrayList();
                intfDet.add(nwIntf.getInterfaceID());
                intfDet.add(nwIntf.getIntfAwsID());
                intfArr.add(intfDet);
            }
            regionVsIntfList.put("Interface", intfArr);
            resultArr.add(regionVsIntfList);
        }
        params.resp.prop.put("data", resultArr);
        params.resp.getListResponse(params, request, response);
    }
}
