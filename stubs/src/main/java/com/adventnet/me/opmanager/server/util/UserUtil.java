// Stand-in for the monitoring host's UserUtil: the role checks of users, read from the program's user tables
// (AaaLogin, AaaAccount, AaaAuthorizedRole, AaaRole; API keys in ApiKey/ApiKeyToUserMap). The user of the
// current request is the one APIUtil names; with none, every check answers no. It also turns the group
// choices of a directory (AD) login filter into the id arrays stored for it, and back into names.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.api.APIUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserUtil {

    private static final Logger LOGGER = Logger.getLogger(UserUtil.class.getName());
    private static final UserUtil INSTANCE = new UserUtil();

    public static final String[] ADMIN_ROLES = {"Administrator"};
    public static final String[] OPERATOR_ROLES = {"Operator"};
    public static final String[] GUEST_ROLES = {"Guest"};

    public static UserUtil getInstance() {
        return INSTANCE;
    }

    /** The role names of a user; empty when the user is unknown. */
    public List<String> getRoles(Long userId) {
        List<String> roles = new ArrayList<String>();
        if (userId == null) {
            return roles;
        }
        try {
            for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows(
                    "SELECT AaaRole.NAME FROM AaaLogin INNER JOIN AaaAccount ON AaaLogin.LOGIN_ID=AaaAccount.LOGIN_ID"
                    + " INNER JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID"
                    + " INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID WHERE AaaLogin.USER_ID=?", userId)) {
                roles.add(String.valueOf(r.get("NAME")));
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the roles of user " + userId, e);
        }
        return roles;
    }

    private boolean hasRole(Long userId, String[] names) {
        List<String> roles = getRoles(userId);
        for (String n : names) {
            for (String r : roles) {
                if (r.equalsIgnoreCase(n)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Long userOfApiKey(String apiKey) {
        Object id = OpManagerDBUtil.getInstance().queryValue(
                "SELECT USERID FROM ApiKeyToUserMap INNER JOIN ApiKey ON ApiKey.APIKEYID=ApiKeyToUserMap.APIKEYID WHERE ApiKey.APIKEY=?", apiKey);
        return id == null ? null : Long.valueOf(id.toString());
    }

    private Long currentUser() {
        return APIUtil.getInstance().getUserId();
    }

    public boolean isAdminUser() {
        return hasRole(currentUser(), ADMIN_ROLES);
    }

    /** True for an administrator. */
    public boolean isUserAuthorized() {
        return isAdminUser();
    }

    public boolean isUserAuthorized(long userId) {
        return hasRole(userId, ADMIN_ROLES);
    }

    public boolean isUserAuthorized(String apiKey) {
        return hasRole(userOfApiKey(apiKey), ADMIN_ROLES);
    }

    /** True for an administrator or operator. */
    public boolean isUserPrivileged(String apiKey) {
        Long id = userOfApiKey(apiKey);
        return hasRole(id, ADMIN_ROLES) || hasRole(id, OPERATOR_ROLES);
    }

    public boolean isNetFlowGuest() {
        return hasRole(currentUser(), GUEST_ROLES);
    }

    public boolean isNetFlowOperator() {
        return hasRole(currentUser(), OPERATOR_ROLES);
    }

    public boolean isGuestUser(long userId) {
        return hasRole(userId, GUEST_ROLES);
    }

    /**
     * Puts the group choices of a directory filter (deviceGroup, interfaceGroup, ipGroup, accessPointGroup,
     * ssidGroup: ids as a comma list, an array or a collection) into map as the Integer[] arrays groupList,
     * groupListBuss, groupListIP, groupListAP and groupListSSID.
     */
    public void addNFADevicesUsingId(Map props, Map map) {
        map.put("groupList", toIds(props.get("deviceGroup")));
        map.put("groupListBuss", toIds(props.get("interfaceGroup")));
        map.put("groupListIP", toIds(props.get("ipGroup")));
        map.put("groupListAP", toIds(props.get("accessPointGroup")));
        map.put("groupListSSID", toIds(props.get("ssidGroup")));
    }

    private static Integer[] toIds(Object v) {
        List<Integer> ids = new ArrayList<Integer>();
        if (v instanceof Integer[]) {
            return (Integer[]) v;
        }
        Collection<?> items;
        if (v instanceof Object[]) {
            items = java.util.Arrays.asList((Object[]) v);
        } else if (v instanceof Collection) {
            items = (Collection<?>) v;
        } else if (v != null) {
            items = java.util.Arrays.asList(v.toString().split(","));
        } else {
            items = new ArrayList<Object>();
        }
        for (Object o : items) {
            String s = String.valueOf(o).trim();
            if (!s.isEmpty()) {
                ids.add(Integer.valueOf(s));
            }
        }
        return ids.toArray(new Integer[0]);
    }

    public Map<Integer, String> nfaDevGroup(Integer[] ids) {
        return names("SELECT GROUP_ID, GROUP_NAME FROM GroupInfo WHERE GROUP_ID=?", ids);
    }

    public Map<Integer, String> nfaIntfGroup(Integer[] ids) {
        return names("SELECT BUSS_ID, BUSS_NAME FROM BusinessView WHERE BUSS_ID=?", ids);
    }

    public Map<Integer, String> nfaIPGroup(Integer[] ids) {
        return names("SELECT IP_GROUP_ID, IP_GROUP_NAME FROM IPGroups WHERE IP_GROUP_ID=?", ids);
    }

    public Map<Integer, String> nfaAPGroup(Integer[] ids) {
        return names("SELECT APG_ID, APG_NAME FROM AccessPointGroupInfo WHERE APG_ID=?", ids);
    }

    public Map<Integer, String> nfaSSIDGroup(Integer[] ids) {
        return names("SELECT SSID_GROUP_ID, SSID_GROUP_NAME FROM SSIDGroupInfo WHERE SSID_GROUP_ID=?", ids);
    }

    /** Group id to name, in the order of ids; ids with no group are left out. */
    private static Map<Integer, String> names(String sql, Integer[] ids) {
        Map<Integer, String> m = new LinkedHashMap<Integer, String>();
        if (ids == null) {
            return m;
        }
        for (Integer id : ids) {
            try {
                for (Map<String, Object> r : OpManagerDBUtil.getInstance().queryRows(sql, id)) {
                    m.put(id, String.valueOf(r.values().toArray()[1]));
                }
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Cannot read group " + id, e);
            }
        }
        return m;
    }
}
