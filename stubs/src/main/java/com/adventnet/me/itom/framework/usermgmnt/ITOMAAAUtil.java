// Stand-in for the monitoring host's ITOMAAAUtil: whether a user holds a permission. adminAccess,
// operatorAccess and guestAccess are held through the Administrator, Operator and Guest roles (UserUtil);
// the one-argument form asks for the user of the current request.
package com.adventnet.me.itom.framework.usermgmnt;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;

public class ITOMAAAUtil {

    public static boolean checkUserPermission(String permission) {
        return checkUserPermission(APIUtil.getInstance().getUserId(), permission);
    }

    public static boolean checkUserPermission(Long userId, String permission) {
        String role;
        if ("adminAccess".equals(permission)) {
            role = "Administrator";
        } else if ("operatorAccess".equals(permission)) {
            role = "Operator";
        } else if ("guestAccess".equals(permission)) {
            role = "Guest";
        } else {
            return false;
        }
        for (String r : UserUtil.getInstance().getRoles(userId)) {
            if (r.equalsIgnoreCase(role)) {
                return true;
            }
        }
        return false;
    }
}
