package com.adventnet.netflow.wsma;

import com.adventnet.netflow.dbutils.ToolRun;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for a router's WSMA service (an outside device) on 127.0.0.1, over HTTPS with a certificate of its own
 * that the JVM trusts while it runs: keeps the CLI lines of each request to /wsma/config (as "config: line") and
 * /wsma/exec (as "exec: line") and the login each request carries; applies every configuration line, and answers
 * "show running-config" with the given configuration, any other show command with the command echoed.
 */
public final class WsmaRouterStandIn implements AutoCloseable {

    private final HttpsServer server;
    private final String runningConfig;
    /**
     * Captured when the object is built, before the constructor replaces the default, so close()
     * can reinstate it.
     */
    private final SSLSocketFactory trustedBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Public and mutable so tests can clear it between steps; entries keep request order.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Each request adds one entry, also when no Authorization header came, stored as "null".
     */
    final List<String> logins = new CopyOnWriteArrayList<>();

    public WsmaRouterStandIn(String runningConfig) throws Exception {
        this.runningConfig = runningConfig;
        Path dir = Files.createTempDirectory("wsma");
        Path keyStore = dir.resolve("router.p12");
        ToolRun.keytool("-genkeypair", "-alias", "router", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass", "standin");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, "standin".toCharArray());
        }
        // The key file and its directory are removed once loaded; the key pair lives on only in
        // the KeyStore object.
        Files.delete(keyStore);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers take only this keystore, so the context trusts exactly the router's
        // own certificate.
        tmf.init(ks);
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sc));
        server.createContext("/wsma/", this::handle);
        server.start();
        // From here until close(), new HttpsURLConnection instances trust only the router's
        // certificate, not the JVM's usual authorities.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); // as a user adds the router's certificate to the trust store
    }

    /** The address the server reaches the router at: host and port. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
        // Stops at once and hands the previous default socket factory back.
        HttpsURLConnection.setDefaultSSLSocketFactory(trustedBefore);
    }

    private void handle(HttpExchange ex) throws IOException {
        logins.add(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        // Any other path under /wsma/, /wsma/config included, is treated as configuration.
        boolean exec = ex.getRequestURI().getPath().endsWith("/exec");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        // Non-greedy with DOTALL: each <cmd> element yields one line even if it spans line breaks,
        // and several elements in one body are taken in order.
        for (Matcher m = Pattern.compile("<cmd>(.*?)</cmd>", Pattern.DOTALL).matcher(body); m.find();) {
            String line = m.group(1).trim();
            received.add((exec ? "exec: " : "config: ") + line);
            if (exec) {
                // For "show version" the text is "show version" itself; only show running-config
                // returns the seeded configuration.
                String text = line.equals("show running-config") ? runningConfig : line;
                // & is escaped before <, otherwise the & of each &lt; would be escaped a second
                // time.
                out.append("<execLog><dialogueLog><received><text>").append(text.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</text></received></dialogueLog></execLog>");
            } else {
                // Config lines go back unescaped inside cli, each marked success.
                out.append("<resultEntry><cli>").append(line).append("</cli><success/></resultEntry>");
            }
        }
        // success="1" is sent whatever the commands were; a body without cmd elements gets an
        // empty response element.
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
                + "<response xmlns=\"urn:cisco:wsma-" + (exec ? "exec" : "config") + "\" success=\"1\">" + out + "</response></SOAP:Body></SOAP:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The body is never empty, so its exact length is declared.
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
