package com.adventnet.npm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the monitoring host's /unauthenticatedservlets/NPMRequestHandler (an outside program) on 127.0.0.1:
 * keeps each request's query; "action=validate" answers RESULT, LOGIN_ID and ROLES for a ticket the host issued
 * (tickets: ticket -> "user role") and RESULT=false for any other; every other action answers result=true.
 */
final class NpmRequestHandlerStandIn implements AutoCloseable {

    private final HttpServer server;
    final Map<String, String> tickets = new ConcurrentHashMap<>();
    final List<String> received = new CopyOnWriteArrayList<>();

    NpmRequestHandlerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/unauthenticatedservlets/NPMRequestHandler", this::handle);
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        received.add(query);
        String answer = "result=true\n";
        if (query.startsWith("action=validate&ticket=")) {
            String who = tickets.get(query.substring("action=validate&ticket=".length()));
            answer = who == null ? "RESULT=false\n" : "RESULT=true\nLOGIN_ID=" + who.split(" ")[0] + "\nROLES=" + who.split(" ")[1] + "\n";
        }
        byte[] b = answer.getBytes(StandardCharsets.ISO_8859_1);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }
}
