// Stand-in for the service pack updater's UpdateManager. The updater's record of installed and reverted
// service packs is not kept by this server, so there is no current or reverted service pack.
package com.adventnet.tools.update.installer;

public class UpdateManager {

    /** confDir and homeDir locate the updater's record, which this server does not have. */
    public UpdateManager(String confDir, String homeDir) {
    }

    public static String getCurrentServicePackVersion() {
        return null;
    }

    public static String getLastRevertedVersion() {
        return null;
    }

    /** The file name a service pack of this version has in the Patch directory. */
    public String getPatchFileName(String version) {
        return version + ".ppm";
    }
}
