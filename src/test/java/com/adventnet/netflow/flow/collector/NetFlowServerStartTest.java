/*
 * Starts the whole server on a free port through its main entry point while capturing the
 * NetFlowService logger's records, then checks that a SEVERE licence refusal was logged and that
 * the status servlet still answers 200 with the body NetFlowServerRunning.
 */
package com.adventnet.netflow.flow.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.mfw.Starter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/** The server start as the README gives it: the licence refusal in the log, the web application up. */
class NetFlowServerStartTest {

    private static final Logger SERVICE_LOG = Logger.getLogger(NetFlowService.class.getName());

    @Test
    void startRefusesTheLicenceAndServesTheStatus() throws Exception {
        List<LogRecord> records = new CopyOnWriteArrayList<>();
        // Captures every record published on the service logger; the copy-on-write list lets
        // records arrive from server threads while the assertion streams over them.
        SERVICE_LOG.addHandler(new Handler() {
            public void publish(LogRecord r) {
                records.add(r);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed again so the
        // server can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }

        // The assertions run as soon as main returns, so by then the refusal must be logged and
        // the web application listening.
        Starter.main(new String[] {String.valueOf(port)});

        assertTrue(records.stream().anyMatch(r -> r.getLevel() == Level.SEVERE
                && r.getMessage().equals("License fails at server startup - netflow")), "licence refusal logged");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/netflow/servlet/NFServerStatusServlet").openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertEquals("NetFlowServerRunning", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
