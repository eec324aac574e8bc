// Stand-in for the service pack updater's UpdateManagerUtil: progress of a running update, shown on the
// console (the updater's own window is not part of this server).
package com.adventnet.tools.update;

public final class UpdateManagerUtil {

    private UpdateManagerUtil() {
    }

    public static void updateInstallUIProgress(int percent, String status, String process) {
        updateProgress(percent, status, process);
    }

    public static void updateProgress(int percent, String status, String process) {
        System.out.println("[" + percent + "%] " + process + " - " + status);
    }
}
