package com.adventnet.nfaee.util;

import java.util.HashMap;

/**
 * Whether a central-server page's request sets NFAEEThreadLocal, and the parameter values it sets
 * (CSRequestorList.xml ThreadLocal).
 */
public class ThreadLocalRequestInfo {

    public final boolean setThreadLocal;
    /** Parameter name to value; null for none. */
    public final HashMap params;

    public ThreadLocalRequestInfo(boolean setThreadLocal, HashMap params) {
        this.setThreadLocal = setThreadLocal;
        this.params = params;
    }
}
