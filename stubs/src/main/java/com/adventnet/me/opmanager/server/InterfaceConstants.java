// Stand-in for the monitoring host's InterfaceConstants: the interface rediscovery flags (ifStatusFlag).
package com.adventnet.me.opmanager.server;

public interface InterfaceConstants {

    int INTF_SEVERITY_UPDATE = 1;
    int INTF_DELETED = 2;
    int INTF_NEW = 3;
    int INTF_NEW_UNMANAGED = 4;
    int INTF_UPDATED = 5;
}
