// Stand-in for the monitoring host's CommonUtil: keeps the host's web address parts (host, port,
// protocol) that the authentication filter learns from the first request it sees.
package com.adventnet.npm;

public class CommonUtil {
    public static String opmPort = null;
    private static String opmHost = null;
    private static String opmProtocol = "http";

    public static String getOpmHost() {
        return opmHost;
    }

    public static void setOpmHost(String host) {
        opmHost = host;
    }

    public static String getOpmProtocol() {
        return opmProtocol;
    }

    public static void setOpmProtocol(String protocol) {
        opmProtocol = protocol;
    }
}
