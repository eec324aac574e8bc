/*
 * Turns a JSON monitor list into application rows and optional DNS entries. checkAndUpdateServices
 * reads the "result" array under "response" and skips monitors that lack a valid host IP, a
 * display name or a numeric port. It builds one suffixed field map per kept monitor and stores
 * them in bulk through ProfileQueryUtil. It then hands host-name pairs to DNSResolver. The caller
 * gets a status map, and the steps run in order, each only when the step before it succeeded.
 */
package com.adventnet.netflow.appmonitoring.dao;

import com.adventnet.netflow.flow.util.DNSResolver;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApmDao {
    public static ApmDao instance = null;
    private static final Logger LOGGER = Logger.getLogger(ApmDao.class.getName());

    private ApmDao() {
    }

    /**
     * Creates the single instance lazily; the synchronized block checks again so that two threads
     * racing past the first check still build only one object.
     */
    public static ApmDao getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ApmDao.class) {
            if (instance == null) {
                instance = new ApmDao();
            }
        }
        return instance;
    }

    /**
     * Returns "status" as "Success" or "Failed", plus "updatedcount" only on success. Any
     * exception, such as malformed JSON or a monitor missing DISPLAYNAME, PORT, TYPESHORTNAME or
     * HOSTNAME, leaves the status at "Failed".
     */
    public Map<String, String> checkAndUpdateServices(String response, boolean getDnsName) {
        Map<String, String> resultMap = new HashMap<String, String>();
        try {
            // Failed is the default, so every early return and every caught exception reports
            // failure without extra code.
            resultMap.put("status", "Failed");
            JSONObject obj = new JSONObject(response).getJSONObject("response");
            JSONArray monitorArr = obj.getJSONArray("result");
            // An empty result array counts as failure. A non-empty array whose monitors are all
            // skipped instead reaches the end with "Success" and a count of 0.
            if (monitorArr.length() == 0) {
                return resultMap;
            }
            LinkedHashMap<String, Map<String, String>> applicationList = new LinkedHashMap<String, Map<String, String>>();
            LinkedHashMap<String, Map<String, String>> serviceList = new LinkedHashMap<String, Map<String, String>>();
            List<List> dnsDetailsList = new ArrayList<List>();
            // Each monitor's ID starts from this value. It rises on every iteration, including
            // skipped ones, so stored IDs can have gaps.
            Integer idGenNextID = ProfileQueryUtil.getInstance().getMaxID("ApplicationNames", "APP_ID");
            String protocol = null;
            JSONObject monitor = null;
            // Example: with three monitors and a start value of 40, where the second has a null
            // HOSTIP, maps are stored under 40 and 42 and the count is 2.
            for (int i = 0; i < monitorArr.length(); i++, idGenNextID++) {
                monitor = monitorArr.getJSONObject(i);
                LOGGER.log(Level.FINER, "Monitor: "+monitor);
                if (monitor.isNull("HOSTIP")) { 
                    LOGGER.log(Level.FINER, "HOSTIP null");
                    continue;
                }
                String hostIP = monitor.get("HOSTIP").toString();
                if(!NetFlowExtendedUtil.validIP(hostIP)) {
                    LOGGER.log(Level.FINER, "HOSTIP is invalid");
                    continue;
                }
                String displayName = monitor.get("DISPLAYNAME").toString();
                String port = monitor.get("PORT").toString();
                // In commons-lang3, isNumeric is false for an empty string or a signed value such
                // as "-1", so those ports are skipped.
                if (StringUtils.isEmpty(displayName) || !StringUtils.isNumeric(port)) {
                    LOGGER.log(Level.FINER, "DisplayName Empty / Port invalid : "+StringUtils.isEmpty(displayName)+" "+!StringUtils.isNumeric(port));
                    continue;
                }
                String typeShortName = monitor.get("TYPESHORTNAME").toString();
                if(StringUtils.isNotEmpty(typeShortName)) {
                    // A type name of "X" and a display name of "Web" give "X(Web)".
                    displayName = typeShortName+"("+displayName+")";
                }
                Map<String, String> appMap = new HashMap<String, String>();
                // Every key carries the ID as a suffix, so the maps from many monitors can be
                // flattened together without clashing.
                appMap.put("AppName_"+idGenNextID, displayName);
                appMap.put("SPortNo_"+idGenNextID, port);
                // The start and end ports are the same, so each entry covers exactly one port.
                appMap.put("EPortNo_"+idGenNextID, port);
                appMap.put("IPAddress_"+idGenNextID, hostIP);
                appMap.put("IPNetwork_"+idGenNextID, "-1");
                appMap.put("IPStartAddr_"+idGenNextID, "-1");
                appMap.put("IPEndAddr_"+idGenNextID, "-1");
                appMap.put("IPNetMask_"+idGenNextID, "-1");
                // In this case the entry gets ProtID -2 and AppType 11 and goes to the application
                // list; otherwise it uses the protocol value and AppType 12 and goes to the
                // service list.
                if(StringUtils.isEmpty(protocol)) {
                    appMap.put("ProtID_"+idGenNextID, String.valueOf(-2));
                    appMap.put("AppType_"+idGenNextID, String.valueOf(11));
                    applicationList.put(String.valueOf(idGenNextID), appMap);
                }
                else {
                    appMap.put("ProtID_"+idGenNextID, protocol);
                    appMap.put("AppType_"+idGenNextID, String.valueOf(12));
                    serviceList.put(String.valueOf(idGenNextID), appMap);
                }
               if (getDnsName) {
                    String hostName = monitor.get("HOSTNAME").toString();
                    // A pair is added only when the host name is present and differs from the IP,
                    // ignoring case. Each pair is the list [ip, hostname, 2].
                    if(StringUtils.isNotEmpty(hostName) && !hostIP.equalsIgnoreCase(hostName)) {
                        List dnsDetails = new ArrayList(3);
                        dnsDetails.add(hostIP);
                        dnsDetails.add(hostName);
                        dnsDetails.add(2);
                        dnsDetailsList.add(dnsDetails);
                    }
               }
            }
            LOGGER.log(Level.FINER, "Applications List: {0}", applicationList);
            LOGGER.log(Level.FINER, "Service List: {0}", serviceList);
            LOGGER.log(Level.INFO, "getDnsName: {0}", getDnsName);
            LOGGER.log(Level.FINER, "Dns List: {0}", dnsDetailsList);
            boolean isSuccess = true;
            // Applications are stored before services, and DNS entries only after both succeed. A
            // failure at any step skips the later ones and leaves the status at "Failed".
            if(!applicationList.isEmpty()) {
                isSuccess = ProfileQueryUtil.getInstance().addApplication(applicationList);
            }
            if(isSuccess && !serviceList.isEmpty()) {
                isSuccess = ProfileQueryUtil.getInstance().addApplication(serviceList);
            }
            if(getDnsName && isSuccess && !dnsDetailsList.isEmpty()) {
                isSuccess = DNSResolver.getInstance().updateDnsList(dnsDetailsList);
            }
            if(isSuccess) {
                resultMap.put("status", "Success");
                resultMap.put("updatedcount", String.valueOf(applicationList.size()+serviceList.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
