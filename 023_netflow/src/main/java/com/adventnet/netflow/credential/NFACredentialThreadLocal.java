package com.adventnet.netflow.credential;

import java.util.HashMap;

/**
 * The credentials of the client request the current thread serves: the user's role and the ids
 * the user may see, by the names in NFACredentialBean (e.g. "GroupRole" gives an Integer[]). A
 * thread that serves no client request (the collector, the schedulers) has none.
 */
public final class NFACredentialThreadLocal {
    private static final ThreadLocal threadLocal = new ThreadLocal();

    public static boolean isClntReq() {
        return threadLocal.get() != null;
    }

    /**
     * Returns null when the thread serves no client request or the value is absent.
     */
    public static Object getVal(String param) {
        HashMap map = (HashMap) threadLocal.get();
        return map == null ? null : map.get(param);
    }

    public static boolean isUserRole(String role) {
        return role.equals(getVal("UserRole"));
    }
}
