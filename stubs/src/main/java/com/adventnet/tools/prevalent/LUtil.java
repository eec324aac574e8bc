// Stand-in for the licence server's LUtil: only the installer-mode switch the program sets. It has no
// bearing on any licence answer (see Wield and Validation, which always refuse).
package com.adventnet.tools.prevalent;

public final class LUtil {

    private static boolean ismp;

    private LUtil() {
    }

    public static void setISMP(boolean value) {
        ismp = value;
    }
}
