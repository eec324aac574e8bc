// Stand-in for the enterprise-edition link's ProbeDeviceConfigSender: sends changed device rows from a probe
// to its central server. The link to a central server is not part of this server: the change is logged.
package com.adventnet.opmeenfa.service.probe;

import java.util.Arrays;
import java.util.logging.Logger;

public class ProbeDeviceConfigSender {

    private static final Logger LOGGER = Logger.getLogger(ProbeDeviceConfigSender.class.getName());
    private static final ProbeDeviceConfigSender INSTANCE = new ProbeDeviceConfigSender();

    public static ProbeDeviceConfigSender getInstance() {
        return INSTANCE;
    }

    public void sendDeviceDetailsImmediately(String tableName, Long[] ids) {
        LOGGER.warning("No central server link: changes of " + tableName + " " + Arrays.toString(ids) + " not sent");
    }
}
