// Stand-in for the monitoring host's UrlDataHandler: the proxy used to reach web addresses, handed on to
// ProxyUtil.
package com.adventnet.me.opmanager.urlmonitor;

import com.adventnet.me.opmanager.server.util.ProxyUtil;

import java.util.Properties;

public class UrlDataHandler {

    private static final UrlDataHandler INSTANCE = new UrlDataHandler();

    public static UrlDataHandler getInstance() {
        return INSTANCE;
    }

    public Properties getProxyProps() {
        return ProxyUtil.getInstance().getProxyProps();
    }
}
