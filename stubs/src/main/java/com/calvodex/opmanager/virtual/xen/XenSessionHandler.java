// Stand-in for the monitoring host's XenSessionHandler: logs in to a XenServer through its XML-RPC API
// (session.login_with_password, pool.get_all, pool.get_name_label; handed on to the JDK HTTP client) and
// logs out again. A refused or failed login gives null.
package com.calvodex.opmanager.virtual.xen;

import com.calvodex.opmanager.virtual.xen.util.XenCredInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XenSessionHandler {

    private static final Logger LOGGER = Logger.getLogger(XenSessionHandler.class.getName());
    private static final XenSessionHandler INSTANCE = new XenSessionHandler();
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

    public static XenSessionHandler getInstance() {
        return INSTANCE;
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Calls a method; the string values of the answer in order (Status, then Value or ErrorDescription). */
    static List<String> call(String url, String method, String... params) throws Exception {
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>").append(method).append("</methodName><params>");
        for (String p : params) {
            body.append("<param><value><string>").append(xml(p)).append("</string></value></param>");
        }
        body.append("</params></methodCall>");
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        String answer = CLIENT.send(req, HttpResponse.BodyHandlers.ofString()).body();
        List<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("<value>(?:<string>)?([^<]*)(?:</string>)?</value>").matcher(answer);
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    public XenConnection getXenConnectionInfo(String host, XenCredInfo cred) {
        String url = (cred.getProtocol() == null ? "https" : cred.getProtocol()) + "://" + host + ":" + cred.getPort() + "/";
        try {
            List<String> login = call(url, "session.login_with_password", cred.getUserName(), cred.getPassword());
            if (login.isEmpty()) {
                return null;
            }
            if (!"Success".equals(login.get(0))) {
                if (login.size() > 2 && "HOST_IS_SLAVE".equals(login.get(1))) {
                    return new XenConnection(url, null, null, login.get(2), null);
                }
                LOGGER.info("XenServer " + host + " refused the login: " + login);
                return null;
            }
            String session = login.get(1);
            List<String> pools = call(url, "pool.get_all", session);
            String poolName = null;
            if (pools.size() > 1 && "Success".equals(pools.get(0))) {
                List<String> name = call(url, "pool.get_name_label", session, pools.get(1));
                if (name.size() > 1 && "Success".equals(name.get(0))) {
                    poolName = name.get(1);
                }
            }
            return new XenConnection(url, session, poolName, null, host);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "XenServer " + url, e);
            return null;
        }
    }

    public static void clearXenSessionConnectionInfo(XenConnection connection) {
        if (connection == null || connection.getSession() == null) {
            return;
        }
        try {
            call(connection.getUrl(), "session.logout", connection.getSession());
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "XenServer logout", e);
        }
    }
}
