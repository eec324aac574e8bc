// Stand-in for the monitoring host's ITOMSecurityUtil: random keys from SecureRandom, as lower-case hex (safe
// inside file and table names).
package com.adventnet.me.itom.framework;

import java.security.SecureRandom;

public class ITOMSecurityUtil {

    private static final ITOMSecurityUtil INSTANCE = new ITOMSecurityUtil();
    private final SecureRandom random = new SecureRandom();

    public static ITOMSecurityUtil getInstance() {
        return INSTANCE;
    }

    public String getSecureRandomKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
