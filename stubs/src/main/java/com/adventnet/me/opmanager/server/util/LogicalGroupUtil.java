// Stand-in for the monitoring host's LogicalGroupUtil: the name of a logical group (LOGICALGROUP.NAME by
// GROUPID).
package com.adventnet.me.opmanager.server.util;

public class LogicalGroupUtil {

    private static final LogicalGroupUtil INSTANCE = new LogicalGroupUtil();

    public static LogicalGroupUtil getInstance() {
        return INSTANCE;
    }

    public String getMoName(long groupId) {
        Object n = OpManagerDBUtil.getInstance().queryValue("SELECT NAME FROM LOGICALGROUP WHERE GROUPID=?", groupId);
        return n == null ? null : n.toString();
    }
}
