// Stand-in for the monitoring host's PureUtils: the installation's root directory, taken from the system
// property server.home (else the parent of the working directory, where the start scripts run), with a
// trailing separator.
package com.adventnet.nms.util;

import java.io.File;

public final class PureUtils {

    public static final String rootDir = rootDirectory();

    private PureUtils() {
    }

    private static String rootDirectory() {
        String home = System.getProperty("server.home");
        File dir = home != null ? new File(home) : new File(System.getProperty("user.dir"), "..");
        try {
            dir = dir.getCanonicalFile();
        } catch (java.io.IOException e) {
            dir = dir.getAbsoluteFile();
        }
        return dir.getPath() + File.separator;
    }
}
