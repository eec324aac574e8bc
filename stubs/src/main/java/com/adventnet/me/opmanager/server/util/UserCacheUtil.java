// Stand-in for the monitoring host's UserCacheUtil: drops what is cached about users when their tables
// change. The stand-ins read users from the database each time, so only the system settings are read again.
package com.adventnet.me.opmanager.server.util;

public class UserCacheUtil {

    private static final UserCacheUtil INSTANCE = new UserCacheUtil();

    public static UserCacheUtil getInstance() {
        return INSTANCE;
    }

    public void reloadOpManagerAPICache() {
        OpManagerServerUtil.reloadSystemSettings();
    }
}
