// Stand-in for the monitoring host's PureServerUtilsFE password check against the host's own user store.
// That user store is not part of this server, so no user name and password are accepted through it.
package com.adventnet.nms.util;

import java.util.Properties;

public final class PureServerUtilsFE {

    private PureServerUtilsFE() {
    }

    public static boolean isPasswordCorrect(String userName, String domainName, String password, Properties props) {
        return false;
    }
}
