// Stand-in for the switch port module's SPMUtil: the SNMP credential id associated with the device at an
// address (TopoObject.IPADDRESS to ManagedObject to SNMPCredentialMap); null when none.
package com.adventnet.netutils.spm.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class SPMUtil {

    public String getCredentialIdForDevice(String ipAddress) {
        Object id = OpManagerDBUtil.getInstance().queryValue("SELECT SNMPCredentialMap.CREDENTIALID FROM TopoObject INNER JOIN ManagedObject"
                + " ON TopoObject.NAME=ManagedObject.NAME INNER JOIN SNMPCredentialMap ON ManagedObject.MOID=SNMPCredentialMap.MOID"
                + " WHERE TopoObject.IPADDRESS=?", ipAddress);
        return id == null ? null : id.toString();
    }
}
