// Stand-in for the monitoring host's APIThreadLocal: what the API request being served on this thread
// carries (a Properties of the request's audit values: url, USER_ID ...), set by whoever serves the request.
package com.adventnet.me.opmanager.server.util;

public class APIThreadLocal {

    private static final ThreadLocal<Object> VALUE = new ThreadLocal<Object>();

    public static Object get() {
        return VALUE.get();
    }

    public static void set(Object value) {
        VALUE.set(value);
    }

    public static void remove() {
        VALUE.remove();
    }
}
