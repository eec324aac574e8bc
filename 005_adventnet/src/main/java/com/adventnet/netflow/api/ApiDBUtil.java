package com.adventnet.netflow.api;

import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.netflow.credential.NFACredentialHandler;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The look-ups the API handlers and their helpers make in the program's tables: users of API keys,
 * interfaces and devices by id, widget settings, SNMP credential settings, protocol and
 * application ids.
 */
public class ApiDBUtil {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
    private static final ApiDBUtil INSTANCE = new ApiDBUtil();

    /** Device types of alert profiles and their devices. */
    private static final int INTERFACE = 10;
    private static final int IP_GROUP = 11;
    private static final int INTERFACE_GROUP = 12;
    private static final int ACCESS_POINT = 13;
    private static final int SSID_GROUP = 14;
    private static final int AP_GROUP = 15;

    public static ApiDBUtil getInstance() {
        return INSTANCE;
    }

    /** The user the API key belongs to, -1 for an unknown key. */
    public long getuID(String apiKey) {
        Long userId = NFACredentialHandler.getInstance().getUserIdByApiKey(apiKey);
        return userId == null ? -1L : userId.longValue();
    }

    public boolean isAdmin(long uID) {
        return UserUtil.getInstance().isUserAuthorized(uID);
    }

    /** The interface of the device rIP with the given ifIndex, -1 when there is none. */
    public int getInterfaceID(String rIP, int ifIndex) {
        LinkedList whereCri = new LinkedList();
        whereCri.add(rIP);
        whereCri.add(ifIndex);
        String id = DBQueryUtil.getInstance().executeQueryForSingleValue("select INTERFACE_ID from NetFlow_Interface inner join NetFlow_Router on NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID where ROUTER_IP = ? and INTERFACE_INDEX = ?", whereCri);
        return id == null ? -1 : Integer.parseInt(id);
    }

    /** The interface ids of a device; with managedOnly, only managed (STATE 0) real interfaces. */
    public Vector getIntfList(int devID, boolean managedOnly) {
        LinkedList whereCri = new LinkedList();
        whereCri.add(devID);
        String query = "select INTERFACE_ID from NetFlow_Interface where ROUTER_ID = ?" + (managedOnly ? " and STATE = 0 and INTERFACE_INDEX != 0" : "");
        return new Vector(DBQueryUtil.getInstance().executeQueryForSingleColumn(query, whereCri));
    }

    /**
     * Deletes the device when it has no interfaces left (other than those in exclude, which may be
     * null). True when the device is gone.
     */
    public boolean checkIntfCntAndDelete(long routerID, List exclude) {
        LinkedList whereCri = new LinkedList();
        whereCri.add(routerID);
        ArrayList intfs = DBQueryUtil.getInstance().executeQueryForSingleColumn("select INTERFACE_ID from NetFlow_Interface where ROUTER_ID = ?", whereCri);
        if (exclude != null) {
            for (Object id : exclude) {
                intfs.remove(String.valueOf(id));
            }
        }
        if (!intfs.isEmpty()) {
            return false;
        }
        LOGGER.log(Level.INFO, "No interface left for device {0}, removing it", routerID);
        return DBQueryUtil.getInstance().executeUpdate("delete from NetFlow_Router where ROUTER_ID = ?", whereCri);
    }

    /**
     * Names of an alert's device: [device or group name, interface or access point name ("" for
     * groups)].
     */
    public ArrayList getDeviceDetailsList(int id, int deviceType) {
        LinkedList whereCri = new LinkedList();
        whereCri.add(id);
        ArrayList details = null;
        switch (deviceType) {
            case IP_GROUP:
                details = single("select IP_GROUP_NAME from IPGroups where IP_GROUP_ID = ?", whereCri);
                break;
            case INTERFACE_GROUP:
                details = single("select BUSS_NAME from BusinessView where BUSS_ID = ?", whereCri);
                break;
            case SSID_GROUP:
                details = single("select SSID_GROUP_NAME from SSIDGroupInfo where SSID_GROUP_ID = ?", whereCri);
                break;
            case AP_GROUP:
                details = single("select APG_NAME from AccessPointGroupInfo where APG_ID = ?", whereCri);
                break;
            case ACCESS_POINT:
                details = DBQueryUtil.getInstance().executeQueryForSingleRow("select ROUTER_DISPLAYNAME, APMAC_NAME from NetFlow_Router inner join NetFlow_APMAC on NetFlow_Router.ROUTER_ID = NetFlow_APMAC.ROUTER_ID where APMAC_ID = ?", whereCri);
                break;
            default:
                details = DBQueryUtil.getInstance().executeQueryForSingleRow("select ROUTER_DISPLAYNAME, LINK_NAME from NetFlow_Router inner join NetFlow_Interface on NetFlow_Router.ROUTER_ID = NetFlow_Interface.ROUTER_ID where INTERFACE_ID = ?", whereCri);
                break;
        }
        if (details == null) {
            details = new ArrayList();
        }
        while (details.size() < 2) {
            details.add("");
        }
        return details;
    }

    private ArrayList single(String query, LinkedList whereCri) {
        ArrayList details = new ArrayList();
        String name = DBQueryUtil.getInstance().executeQueryForSingleValue(query, whereCri);
        details.add(name == null ? "" : name);
        return details;
    }

    /** The name an alert shows for its device: "device - interface" or the group's name. */
    public String getDeviceDisplayNameForID(int deviceType, int deviceID) {
        ArrayList details = getDeviceDetailsList(deviceID, deviceType);
        if (deviceType == INTERFACE || deviceType == ACCESS_POINT) {
            return details.get(0) + " - " + details.get(1);
        }
        return (String) details.get(0);
    }

    /** The product a dashboard widget belongs to (its "productName" report parameter). */
    public String getProductName(Long reportID) {
        return getReportParam(reportID, "productName");
    }

    /** True for the heat map of wireless access points (report parameter "isWLCHeatMap"). */
    public boolean isWlcHeatMap(Long reportID) {
        return Boolean.parseBoolean(getReportParam(reportID, "isWLCHeatMap"));
    }

    private String getReportParam(Long reportID, String key) {
        LinkedList whereCri = new LinkedList();
        whereCri.add(reportID);
        whereCri.add(key);
        return DBQueryUtil.getInstance().executeQueryForSingleValue("select VALUECOLUMN from AddnlReportParams where ID = ? and KEYCOLUMN = ?", whereCri);
    }

    /** Timeout and retries ("timeout", "retries") of an SNMP v1/v2c credential; those set only. */
    public Properties getv1CredDetails(String credName) {
        return getCredDetails(credName);
    }

    /** Timeout and retries ("timeout", "retries") of an SNMP v3 credential; those set only. */
    public Properties getv3CredDetails(String credName) {
        return getCredDetails(credName);
    }

    private Properties getCredDetails(String credName) {
        Properties props = new Properties();
        if (credName == null) {
            return props;
        }
        LinkedList whereCri = new LinkedList();
        whereCri.add(credName);
        ArrayList row = DBQueryUtil.getInstance().executeQueryForSingleRow("select TIMEOUT, RETRIES from CredentialManager where CREDENTIALNAME = ?", whereCri);
        if (row != null && row.size() == 2) {
            if (row.get(0) != null) {
                props.put("timeout", row.get(0));
            }
            if (row.get(1) != null) {
                props.put("retries", row.get(1));
            }
        }
        return props;
    }

    /**
     * The protocol ids (comma separated) of a protocol name in ProtocolMap; the value itself when no
     * protocol has that name (e.g. it is already an id).
     */
    public String getAllProtoID(String protoName) {
        if (protoName == null) {
            return null;
        }
        LinkedList whereCri = new LinkedList();
        whereCri.add(protoName.toLowerCase());
        ArrayList ids = DBQueryUtil.getInstance().executeQueryForSingleColumn("select PROT_ID from ProtocolMap where LOWER(PROTOCOLNAME) = ?", whereCri);
        if (ids.isEmpty()) {
            return protoName;
        }
        return String.join(",", ids);
    }

    /** The id of a protocol name in protocolMap (id to name, or name to id); 0 when not there. */
    public int getProtoID(Map protocolMap, String protoName) {
        if (protocolMap == null || protoName == null) {
            return 0;
        }
        Iterator itr = protocolMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry entry = (Map.Entry) itr.next();
            if (entry.getKey() instanceof Number && protoName.equalsIgnoreCase(String.valueOf(entry.getValue()))) {
                return ((Number) entry.getKey()).intValue();
            }
            if (entry.getValue() instanceof Number && protoName.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                return ((Number) entry.getValue()).intValue();
            }
        }
        return 0;
    }

    /**
     * The ids (comma separated) of the applications with this name, of protocol protID (-1 for any);
     * "-1" when there is none, so an "in (..)" list matches nothing.
     */
    public String getApplnID(String appName, long protID) {
        LinkedList whereCri = new LinkedList();
        String query = getApplnID(appName, protID, whereCri);
        ArrayList ids = DBQueryUtil.getInstance().executeQueryForSingleColumn(query, whereCri);
        return ids.isEmpty() ? "-1" : String.join(",", ids);
    }

    /**
     * The same as a sub query to put inside "in (..)", its values added to whereCri in the order of
     * its placeholders.
     */
    public String getApplnID(String appName, long protID, List whereCri) {
        whereCri.add(appName == null ? "" : appName.toLowerCase());
        if (protID == -1) {
            return "select APP_ID from ApplicationNames where LOWER(APP_NAME) = ?";
        }
        whereCri.add(protID);
        return "select APP_ID from ApplicationNames where LOWER(APP_NAME) = ? and PROT_ID = ?";
    }
}
