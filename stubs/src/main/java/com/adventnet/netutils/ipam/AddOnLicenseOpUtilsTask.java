// Stand-in for the IP address module's add-on licence task. No add-on licence exists here, so nothing is
// scheduled.
package com.adventnet.netutils.ipam;

import java.util.logging.Logger;

public class AddOnLicenseOpUtilsTask {

    private static final Logger LOGGER = Logger.getLogger(AddOnLicenseOpUtilsTask.class.getName());

    public static void enableAddOnLicenseScheduler(String taskName) {
        LOGGER.info("No add-on licence is present; " + taskName + " is not scheduled");
    }
}
