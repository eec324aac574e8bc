// Stand-in for the application-monitoring server the monitoring client calls: a local HTTP server answering the
// two JSON calls, /AppManager/json/ListMonitor (its monitors) and /AppManager/json/ListDashboards, to a form POST
// whose apikey is its key; any other key is refused with 403.
package com.adventnet.netflow.appmonitoring;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens on localhost at a port the system picks; url() reports that port.
 */
final class ApmServerStandIn {

    private final HttpServer server;
    private final String apiKey;
    private final JSONArray monitors;

    /**
     * The monitors array is returned unchanged under response.result for ListMonitor.
     */
    ApmServerStandIn(String apiKey, JSONArray monitors) throws IOException {
        this.apiKey = apiKey;
        this.monitors = monitors;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /**
     * Reads the whole request body as a UTF-8 form and URL-decodes the value after "apikey=" (7
     * characters); if the pair occurs twice, the later one wins.
     */
    private void answer(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String key = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("apikey=")) {
                key = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
            }
        }
        String path = ex.getRequestURI().getPath();
        JSONObject body = null;
        // A missing key leaves key null, and apiKey.equals(null) is false, so it is refused like a
        // wrong key; non-POST requests are refused too.
        if (!"POST".equals(ex.getRequestMethod()) || !apiKey.equals(key)) {
            body = null;
        } else if (path.endsWith("/AppManager/json/ListMonitor")) {
            body = new JSONObject().put("response", new JSONObject().put("result", monitors));
        } else if (path.endsWith("/AppManager/json/ListDashboards")) {
            body = new JSONObject().put("response", new JSONObject().put("result", new JSONArray().put(new JSONObject().put("DASHBOARDNAME", "Applications"))));
        }
        // Any other path also leaves body null, so it gets the same 4004 code with status 403.
        byte[] out = (body == null ? "{\"response-code\":\"4004\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        // The exact byte length must be sent before the body; closing the stream ends the
        // exchange.
        ex.sendResponseHeaders(body == null ? 403 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
