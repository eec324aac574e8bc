package com.adventnet.netflow.wsma;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a router's WSMA service (an outside device) on 127.0.0.1: keeps the CLI lines of each request to
 * /wsma/config (as "config: line") and /wsma/exec (as "exec: line"); applies every configuration line, and answers
 * "show running-config" with the given configuration, any other show command with the command echoed.
 */
final class WsmaRouterStandIn implements AutoCloseable {

    private final HttpServer server;
    private final String runningConfig;
    final List<String> received = new CopyOnWriteArrayList<>();

    WsmaRouterStandIn(String runningConfig) throws IOException {
        this.runningConfig = runningConfig;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wsma/", this::handle);
        server.start();
    }

    /** The address the server reaches the router at: host and port. */
    String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        boolean exec = ex.getRequestURI().getPath().endsWith("/exec");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (Matcher m = Pattern.compile("<cmd>(.*?)</cmd>", Pattern.DOTALL).matcher(body); m.find();) {
            String line = m.group(1).trim();
            received.add((exec ? "exec: " : "config: ") + line);
            if (exec) {
                String text = line.equals("show running-config") ? runningConfig : line;
                out.append("<execLog><dialogueLog><received><text>").append(text.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</text></received></dialogueLog></execLog>");
            } else {
                out.append("<resultEntry><cli>").append(line).append("</cli><success/></resultEntry>");
            }
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
                + "<response xmlns=\"urn:cisco:wsma-" + (exec ? "exec" : "config") + "\" success=\"1\">" + out + "</response></SOAP:Body></SOAP:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
