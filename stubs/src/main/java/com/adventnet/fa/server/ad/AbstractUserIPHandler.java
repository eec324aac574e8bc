// Stand-in for the firewall-analysis module's AbstractUserIPHandler: the user names learned for addresses,
// keyed "server#ip", shared by the handlers that fill and read it.
package com.adventnet.fa.server.ad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractUserIPHandler {

    public static final Map<String, String> dataMap = new ConcurrentHashMap<String, String>();
}
