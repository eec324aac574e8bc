package com.adventnet.netflow.waas;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a WAAS Central Manager (an outside server) on https://127.0.0.1: its TrafficAcceleration web
 * service answers a retrieveTrafficStats call of the given login with the traffic statistics of its devices
 * (one entry per device and application, ending at the asked endTime), and refuses other logins with 401.
 */
final class WaasCentralManagerStandIn implements AutoCloseable {

    private final HttpsServer server;
    /**
     * The whole expected Authorization header value, compared with equals, so any other scheme,
     * user or password is refused.
     */
    private final String login;
    /**
     * Space-separated entries, each needing at least six fields; handle reads them again on every
     * request.
     */
    private final String[] stats;

    /** stats: "device application compressedIn compressedOut uncompressedIn uncompressedOut" entries. */
    WaasCentralManagerStandIn(Path keyStore, String user, String password, String... stats) throws Exception {
        this(0, keyStore, user, password, stats);
    }

    /** On the given port (0: a free one). */
    WaasCentralManagerStandIn(int port, Path keyStore, String user, String password, String... stats) throws Exception {
        // For user admin this becomes "Basic " followed by the Base64 of "admin:" plus the
        // password, taken as UTF-8 bytes.
        this.login = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.stats = stats;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            // The store password here must be the one the key pair was written with, or load
            // fails.
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext sc = SSLContext.getInstance("TLS");
        // Only key managers are given: the server presents its certificate but sets up no trust of
        // its own and asks nothing of clients.
        sc.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sc));
        server.createContext("/ws/TrafficAcceleration", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        // The body is read in full before the login check, so even a refused request has its body
        // consumed.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // A missing header gives null from getFirst, which never equals login, so it is refused
        // like a wrong one.
        if (!login.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            reply(ex, 401, "");
            return;
        }
        Matcher end = Pattern.compile("<endTime>(\\d+)</endTime>").matcher(body);
        // find() runs only when the body names retrieveTrafficStats, and group(1) below relies on
        // that find having matched; a call lacking either part gets a SOAP fault with status 500.
        if (!body.contains("<retrieveTrafficStats>") || !end.find()) {
            reply(ex, 500, "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><soapenv:Fault>"
                    + "<faultstring>unknown call</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
            return;
        }
        StringBuilder xml = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns2:retrieveTrafficStatsResponse xmlns:ns2=\"http://service.stats.ws.waas\">");
        // For "wae-test-1 HTTP 1000 900 5000 4800" this appends deviceName wae-test-1, appName
        // HTTP, compressedIn 1000, compressedOut 900, uncompressedIn 5000 and uncompressedOut
        // 4800, with endTime copied from the request.
        for (String s : stats) {
            String[] f = s.split(" ");
            xml.append("<ns2:return><deviceName>").append(f[0]).append("</deviceName><appName>").append(f[1]).append("</appName><endTime>")
                    .append(end.group(1)).append("</endTime><compressedIn>").append(f[2]).append("</compressedIn><compressedOut>").append(f[3])
                    .append("</compressedOut><uncompressedIn>").append(f[4]).append("</uncompressedIn><uncompressedOut>").append(f[5])
                    .append("</uncompressedOut></ns2:return>");
        }
        reply(ex, 200, xml.append("</ns2:retrieveTrafficStatsResponse></soapenv:Body></soapenv:Envelope>").toString());
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // A length of -1 tells HttpExchange there is no body, as for the empty 401 answer;
        // otherwise the exact byte count is declared and then written.
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        // Closing ends the exchange on both paths, including the one with no body, where no output
        // stream was opened.
        ex.close();
    }
}
