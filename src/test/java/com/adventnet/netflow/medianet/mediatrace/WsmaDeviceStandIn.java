package com.adventnet.netflow.medianet.mediatrace;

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
 * Stand-in for a router's WSMA agent (an outside device) on 127.0.0.1: keeps the CLI lines of each exec request
 * to /wsma/exec and answers them as run, with the line echoed as the output text.
 */
final class WsmaDeviceStandIn implements AutoCloseable {

    private final HttpServer server;
    final List<String> commands = new CopyOnWriteArrayList<>();

    WsmaDeviceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wsma/exec", this::exec);
        server.start();
    }

    /** The address the server reaches the device at: host and port. */
    String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void exec(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (Matcher m = Pattern.compile("<cmd>(.*?)</cmd>", Pattern.DOTALL).matcher(body); m.find();) {
            commands.add(m.group(1));
            out.append("<execLog><dialogueLog><received><text>").append(m.group(1)).append("</text></received></dialogueLog></execLog>");
        }
        byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
                + "<response xmlns=\"urn:cisco:wsma-exec\" success=\"1\">" + out + "</response></SOAP:Body></SOAP:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
