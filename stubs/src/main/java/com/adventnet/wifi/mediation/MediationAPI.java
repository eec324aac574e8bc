// Stand-in for the device-configuration (mediation) library's MediationAPI. The library that writes IP SLA
// operations into a router is part of the monitoring host and is not rebuilt here: this stand-in checks
// the inputs and answers that nothing was configured (status 2, no command sent), so callers record a
// failed configuration.
package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.logging.Logger;

public class MediationAPI {

    private static final Logger LOGGER = Logger.getLogger(MediationAPI.class.getName());

    /** No device address. */
    public static final int NO_DEVICE_ADDRESS = 1;
    /** No SNMP credentials. */
    public static final int NO_CREDENTIALS = 2;
    /** No bean. */
    public static final int NO_BEAN = 3;

    public static ConfigResult configureAccessPoint(Device device, AbstractBean bean) throws InvalidInputsException {
        String ip = device == null ? null : ((Row) device.getAllData()).getString("ipaddress");
        if (ip == null || ip.trim().isEmpty()) {
            throw new InvalidInputsException("The device has no address", new int[] {NO_DEVICE_ADDRESS});
        }
        if (device.getSNMPCredentials() == null) {
            throw new InvalidInputsException("The device has no SNMP credentials", new int[] {NO_CREDENTIALS});
        }
        if (bean == null) {
            throw new InvalidInputsException("Nothing to configure", new int[] {NO_BEAN});
        }
        String msg = "Device configuration is not available on this server; nothing was sent to " + ip;
        LOGGER.warning(msg);
        return new ConfigResult(2, msg);
    }
}
