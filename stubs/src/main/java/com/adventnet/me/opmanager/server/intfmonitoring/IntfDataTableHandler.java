// Stand-in for the monitoring host's IntfDataTableHandler: the table interface statistics are written to now
// (the open IfHCRaw archive in MetaTable, else IfHCRaw itself).
package com.adventnet.me.opmanager.server.intfmonitoring;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

public class IntfDataTableHandler {

    private static final IntfDataTableHandler INSTANCE = new IntfDataTableHandler();

    public static IntfDataTableHandler getInstance() {
        return INSTANCE;
    }

    public String getIfHCRaw() {
        Object t = OpManagerDBUtil.getInstance().queryValue("SELECT ARCHIVETABLENAME FROM MetaTable WHERE LOOKUPTABLENAME=? AND ENDTIME=-1", "IfHCRaw");
        return t == null ? "IfHCRaw" : t.toString();
    }
}
