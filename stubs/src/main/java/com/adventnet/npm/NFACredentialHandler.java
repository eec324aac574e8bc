// Stand-in for the monitoring host's single-sign-on credential handler. No host runs here: no users are copied
// from it; the host's Administrator and Operator roles map to the program's roles of the same name (roleMap);
// a validated ticket's user becomes the session credential, and skins are kept per user in memory.
package com.adventnet.npm;

import com.adventnet.authentication.Credential;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class NFACredentialHandler {
    private static final String CREDENTIAL = "com.adventnet.authentication.Credential";
    private static final String DEFAULT_SKIN = "CreamyBlue";
    private static final NFACredentialHandler INSTANCE = new NFACredentialHandler();
    private static final Map<String, String> USER_SKINS = Collections.synchronizedMap(new HashMap<>());

    public static boolean isTableFilled = false;
    public static Map<String, ArrayList<String>> roleMap = new ConcurrentHashMap<>();

    static {
        for (String role : new String[] {"Administrator", "Operator"}) {
            roleMap.put(role, new ArrayList<>(Collections.singletonList(role)));
        }
    }

    public static NFACredentialHandler getInstance() {
        return INSTANCE;
    }

    public void addUserfromOpManager() {
    }

    public static void populateUserRoles() {
    }

    public static HttpServletRequest handle(HttpServletRequest request, Ticket t) {
        HttpSession session = request.getSession();
        if (session.getAttribute(CREDENTIAL) == null) {
            session.setAttribute(CREDENTIAL, new Credential(t.principal));
        }
        return request;
    }

    public static String getThemeFromOpManager(String userName, Properties opManPorts) {
        return getSkinForUser(userName);
    }

    public static String getSkinForUser(String userName) {
        return USER_SKINS.getOrDefault(userName, DEFAULT_SKIN);
    }

    public static void updateUserSkinColor(String userName, String skinColor) {
        USER_SKINS.put(userName, skinColor);
    }
}
