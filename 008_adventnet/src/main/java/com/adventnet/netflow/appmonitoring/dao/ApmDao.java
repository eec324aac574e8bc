/*
 * Turns a JSON list of monitors, taken from the "result" array inside the "response" object, into
 * application definitions and stores them. Each monitor with a valid host IP, a non-empty display
 * name and a numeric port becomes a map of id-suffixed fields. The entry goes into the application
 * list or the service list depending on whether a protocol is set. Host names that differ from
 * their IP are gathered for DNS when requested. The store steps run in order and stop at the first
 * one that fails, and the returned map reports "Success" with a count only if every step that ran
 * succeeded.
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

    /**
     * Created lazily by getInstance, which locks the class only when the field is still null, so
     * at most one instance is built under the lock.
     */
    public static ApmDao instance = null;
    private static final Logger LOGGER = Logger.getLogger(ApmDao.class.getName());

    private ApmDao() {
    }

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

    public Map<String, String> checkAndUpdateServices(String response, boolean getDnsName) {
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("status", "Failed");
        try {
            // A malformed body, a missing "response" object or a missing "result" array throws
            // here, and the outer catch then returns the default "Failed" status.
            JSONObject obj = new JSONObject(response).getJSONObject("response");
            JSONArray monitorArr = obj.getJSONArray("result");
            if (monitorArr.length() == 0) {
                return resultMap;
            }
            LinkedHashMap<String, Map<String, String>> applicationList = new LinkedHashMap<>();
            LinkedHashMap<String, Map<String, String>> serviceList = new LinkedHashMap<>();
            List<List> dnsDetailsList = new ArrayList<>();
            // Seeds the numeric suffix used in every key of the per-monitor maps, and the map key
            // under which each entry is stored.
            Integer idGenNextID = ProfileQueryUtil.getInstance().getMaxID("ApplicationNames", "APP_ID");
            String protocol = null;
            JSONObject monitor = null;
            // the id advances for every monitor, including skipped ones
            for (int i = 0; i < monitorArr.length(); i++, idGenNextID++) {
                monitor = monitorArr.getJSONObject(i);
                LOGGER.log(Level.FINER, "Monitor: " + monitor);
                if (monitor.isNull("HOSTIP")) {
                    LOGGER.log(Level.FINER, "HOSTIP null");
                    continue;
                }
                String hostIP = monitor.get("HOSTIP").toString();
                if (!NetFlowExtendedUtil.validIP(hostIP)) {
                    LOGGER.log(Level.FINER, "HOSTIP is invalid");
                    continue;
                }
                if (getDnsName) {
                    // JSONObject.get throws when the key is absent, so a monitor without HOSTNAME
                    // aborts the whole batch with "Failed" rather than skipping that one monitor.
                    String hostName = monitor.get("HOSTNAME").toString();
                    if (StringUtils.isNotEmpty(hostName) && !hostIP.equalsIgnoreCase(hostName)) {
                        List dnsDetails = new ArrayList(3);
                        dnsDetails.add(hostIP);
                        dnsDetails.add(hostName);
                        dnsDetails.add(2);
                        dnsDetailsList.add(dnsDetails);
                    }
                }
                String displayName = monitor.get("DISPLAYNAME").toString();
                String port = monitor.get("PORT").toString();
                // An empty port string or one like "-1" fails isNumeric, so the monitor is
                // dropped, while its id is still consumed by the loop increment.
                if (StringUtils.isEmpty(displayName) || !StringUtils.isNumeric(port)) {
                    LOGGER.log(Level.FINER,
                            "DisplayName Empty / Port invalid : " + StringUtils.isEmpty(displayName) + " " + !StringUtils.isNumeric(port));
                    continue;
                }
                String typeShortName = monitor.get("TYPESHORTNAME").toString();
                if (StringUtils.isNotEmpty(typeShortName)) {
                    // For example, TYPESHORTNAME "HTTP" with DISPLAYNAME "Portal" gives the stored
                    // name "HTTP(Portal)".
                    displayName = typeShortName + "(" + displayName + ")";
                }
                Map<String, String> appMap = new HashMap<>();
                // Keys are suffixed with the entry's id; with id 41 this gives "AppName_41" and
                // "SPortNo_41". Start and end port are both set to the one port, which makes a
                // single-port range.
                appMap.put("AppName_" + idGenNextID, displayName);
                appMap.put("SPortNo_" + idGenNextID, port);
                appMap.put("EPortNo_" + idGenNextID, port);
                appMap.put("IPAddress_" + idGenNextID, hostIP);
                appMap.put("IPNetwork_" + idGenNextID, "-1");
                appMap.put("IPStartAddr_" + idGenNextID, "-1");
                appMap.put("IPEndAddr_" + idGenNextID, "-1");
                appMap.put("IPNetMask_" + idGenNextID, "-1");
                if (StringUtils.isEmpty(protocol)) {
                    appMap.put("ProtID_" + idGenNextID, String.valueOf(-2));
                    appMap.put("AppType_" + idGenNextID, String.valueOf(11));
                    applicationList.put(String.valueOf(idGenNextID), appMap);
                } else {
                    appMap.put("ProtID_" + idGenNextID, protocol);
                    appMap.put("AppType_" + idGenNextID, String.valueOf(12));
                    serviceList.put(String.valueOf(idGenNextID), appMap);
                }
            }
            LOGGER.log(Level.FINER, "Applications List: {0}", applicationList);
            LOGGER.log(Level.FINER, "Service List: {0}", serviceList);
            LOGGER.log(Level.INFO, "getDnsName: {0}", getDnsName);
            LOGGER.log(Level.FINER, "Dns List: {0}", dnsDetailsList);
            boolean isSuccess = true;
            // The steps are chained on isSuccess: a failed application insert skips the service
            // insert and the DNS update, and the status stays "Failed".
            if (!applicationList.isEmpty()) {
                isSuccess = ProfileQueryUtil.getInstance().addApplication(applicationList);
            }
            if (isSuccess && !serviceList.isEmpty()) {
                isSuccess = ProfileQueryUtil.getInstance().addApplication(serviceList);
            }
            if (getDnsName && isSuccess && !dnsDetailsList.isEmpty()) {
                isSuccess = DNSResolver.getInstance().updateDnsList(dnsDetailsList);
            }
            if (isSuccess) {
                resultMap.put("status", "Success");
                // Counts only the entries kept after filtering, not the number of monitors
                // received.
                resultMap.put("updatedcount", String.valueOf(applicationList.size() + serviceList.size()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }
}
