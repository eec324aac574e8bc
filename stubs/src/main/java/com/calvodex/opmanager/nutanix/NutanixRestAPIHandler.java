// Stand-in for the monitoring host's NutanixRestAPIHandler: reads Prism REST resources as JSON (basic
// authentication, handed on to the JDK HTTP client), with the login stored for the cluster
// (NutanixCredentials: NAME, USERNAME, PASSWORD, PORT, TIMEOUT).
package com.calvodex.opmanager.nutanix;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NutanixRestAPIHandler {

    private static final NutanixRestAPIHandler INSTANCE = new NutanixRestAPIHandler();

    public static NutanixRestAPIHandler getInstance() {
        return INSTANCE;
    }

    /** The stored login of a cluster, or null. */
    public NutanixCredential getCredential(String server) throws Exception {
        List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                "SELECT USERNAME, PASSWORD, PORT, TIMEOUT FROM NutanixCredentials WHERE NAME=?", server);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> r = rows.get(0);
        NutanixCredential c = new NutanixCredential();
        c.setUserName((String) r.get("USERNAME"));
        c.setPassword((String) r.get("PASSWORD"));
        if (r.get("PORT") != null) {
            c.setPort(((Number) r.get("PORT")).intValue());
        }
        if (r.get("TIMEOUT") != null) {
            c.setTimeout(((Number) r.get("TIMEOUT")).intValue());
        }
        return c;
    }

    public JSONObject getDataFromServer(String server, String tokenizedUrl, String resource) throws Exception {
        NutanixCredential c = getCredential(server);
        if (c == null) {
            throw new IOException("No Prism login is stored for " + server);
        }
        return get(server, c, tokenizedUrl, resource);
    }

    /** GET of a resource; an answer other than 200 raises IOException with the status. */
    JSONObject get(String server, NutanixCredential c, String tokenizedUrl, String resource) throws Exception {
        String url = String.format(tokenizedUrl, server, c.getPort()) + resource;
        String auth = Base64.getEncoder().encodeToString((c.getUserName() + ":" + c.getPassword()).getBytes(StandardCharsets.UTF_8));
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(c.getTimeout())).build();
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(c.getTimeout()))
                .header("Authorization", "Basic " + auth).header("Accept", "application/json").GET().build();
        HttpResponse<String> res = client.send(req, HttpResponse.BodyHandlers.ofString());
        if (res.statusCode() != 200) {
            throw new IOException("HTTP " + res.statusCode() + " from " + url);
        }
        return new JSONObject(res.body());
    }
}
