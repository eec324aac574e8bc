// Stand-in for the monitoring host's ProxyUtil: the HTTP proxy of this server, from the program's own
// settings (ProxyServer, ProxyPort, ProxyUser, ProxyPass, NoProxyHosts in conf/netflow/nfa.properties).
// The answer carries those keys and the host's names for them (host, port, username, password,
// noproxyhostlist).
package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ProxyUtil {

    private static final ProxyUtil INSTANCE = new ProxyUtil();

    public static ProxyUtil getInstance() {
        return INSTANCE;
    }

    private static Properties settings() {
        Properties p = new Properties();
        File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "netflow" + File.separator + "nfa.properties");
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                // no proxy settings
            }
        }
        return p;
    }

    public boolean isProxyEnabled() {
        String server = settings().getProperty("ProxyServer");
        return server != null && !server.trim().isEmpty();
    }

    /** The proxy settings; empty when no proxy is set. */
    public Properties getProxyProps() {
        Properties s = settings();
        Properties p = new Properties();
        String[][] keys = {{"ProxyServer", "host"}, {"ProxyPort", "port"}, {"ProxyUser", "username"}, {"ProxyPass", "password"},
                {"NoProxyHosts", "noproxyhostlist"}};
        if (!isProxyEnabled()) {
            return p;
        }
        for (String[] k : keys) {
            String v = s.getProperty(k[0], "").trim();
            p.setProperty(k[0], v);
            p.setProperty(k[1], v);
        }
        return p;
    }
}
