/*
 * Gives each thread its own HashMap of request values. initialValue creates an empty map the first
 * time a thread reads. getVal and setVal act on the current thread's map. remove drops it, so the
 * next read starts a new empty one.
 */
package com.adventnet.nfaee.util;

import java.util.HashMap;

public final class NFAEEThreadLocal {
    private static ThreadLocal threadLocal = new ThreadLocal(){

        public HashMap initialValue() {
            return new HashMap(); 
        }
    };
    public static final String IS_ADMIN = "0";
    public static final String IS_OPERATOR = "1";
    public static final String IS_GUEST = "2";

    public static final String COLLID="collOpt";
    public static void set(HashMap val) {
        threadLocal.set(val);
    }

    public static HashMap get() {
        return (HashMap) threadLocal.get();
    }

    public static void remove() {
        threadLocal.remove();
    }
    
    public static Object getVal(String param){
    	HashMap map = (HashMap) threadLocal.get();
        // After set(null), this throws NullPointerException until remove or a new set restores a
        // map.
        return map.get(param);
    }

    public static void setVal(String param, Object val){
    	HashMap map = (HashMap) threadLocal.get();
        map.put(param, val);
    }
}
