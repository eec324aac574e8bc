// Stand-in for the device-configuration (mediation) library's Device: the device a bean is configured on;
// its address, vendor and model are kept in a Row as the library keeps them.
package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.relational.Row;

public class Device {

    private final Row data = new Row("Device");
    private SNMPCredentials snmpCredentials;

    public Device(String ipAddress, int vendor, int model) {
        data.set("ipaddress", ipAddress);
        data.set("vendor", vendor);
        data.set("model", model);
    }

    public Object getAllData() {
        return data;
    }

    public SNMPCredentials getSNMPCredentials() {
        return snmpCredentials;
    }

    public void setSNMPCredentials(SNMPCredentials snmpCredentials) {
        this.snmpCredentials = snmpCredentials;
    }
}
