// Stand-in for the monitoring host's IT360Util: whether the server runs as the service-provider edition
// (system property sp.edition=true).
package com.adventnet.me.opmanager.server.apminteg;

public class IT360Util {

    public static boolean isSPEdition = Boolean.getBoolean("sp.edition");
}
