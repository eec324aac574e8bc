// Stand-in for the monitoring host's UCSLoginHandler: tests a UCS Manager login through its XML API
// (aaaLogin then aaaLogout at /nuova, handed on to the JDK HTTP client). The one-argument form uses the
// login stored for the device (UCSCredentials: NAME, USERNAME, PASSWORD, PROTOCOL, PORT).
package com.adventnet.me.opmanager.server.ucs;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.SQLException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCSLoginHandler {

    private static final Logger LOGGER = Logger.getLogger(UCSLoginHandler.class.getName());
    private static final UCSLoginHandler INSTANCE = new UCSLoginHandler();

    public static UCSLoginHandler getInstance() {
        return INSTANCE;
    }

    public boolean ucsTestCredential(String deviceName) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT USERNAME, PASSWORD, PROTOCOL, PORT FROM UCSCredentials WHERE NAME=?", deviceName);
            if (rows.isEmpty()) {
                return false;
            }
            Map<String, Object> r = rows.get(0);
            return ucsTestCredential(deviceName, (String) r.get("USERNAME"), (String) r.get("PASSWORD"),
                    r.get("PROTOCOL") == null ? "https" : r.get("PROTOCOL").toString(),
                    r.get("PORT") == null ? 443 : ((Number) r.get("PORT")).intValue());
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read the UCS login of " + deviceName, e);
            return false;
        }
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public boolean ucsTestCredential(String deviceName, String userName, String password, String protocol, int port) {
        String url = (protocol == null ? "https" : protocol) + "://" + deviceName + ":" + port + "/nuova";
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
        try {
            String answer = post(client, url, "<aaaLogin inName=\"" + xml(userName) + "\" inPassword=\"" + xml(password) + "\" />");
            Matcher m = Pattern.compile("outCookie=\"([^\"]+)\"").matcher(answer);
            if (!m.find()) {
                LOGGER.info("UCS " + deviceName + " refused the login");
                return false;
            }
            post(client, url, "<aaaLogout inCookie=\"" + xml(m.group(1)) + "\" />");
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "UCS " + url + " not reachable", e);
            return false;
        }
    }

    private static String post(HttpClient client, String url, String body) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(req, HttpResponse.BodyHandlers.ofString()).body();
    }
}
