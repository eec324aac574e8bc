/*
 * Serves a fixed RSS document from a local HTTP server and polls it once, checking that each
 * item's guid maps to its link in the URLHashMap singleton. It also writes the integration
 * parameters file to check the polling intervals and the on/off switch. Each test resets the
 * singleton or deletes the file in finally.
 */
package com.adventnet.rss.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.rss.core.RssEvent;
import com.adventnet.rss.impl.Channel;
import com.adventnet.rss.impl.Item;
import com.adventnet.rss.poller.NetflowFeedPoller;
import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The flow analyzer's news feed read into the links by item, and the polling interval set for the integration. */
class NetFlowFeedTest {

    static {
        // Set in a static block so it is in place before either test runs.
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    @Test
    void theFeedsItemsAreKeptAsLinksByGuidAndAnEmptyUserLogsInWithoutCredentials() throws Exception {
        List<String> auth = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/feeds/netflow.xml", ex -> {
            // String.valueOf records a missing header as the text null, so the list shows both how
            // many requests came in and whether credentials were sent.
            auth.add(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            byte[] b = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Flow news</title><link>http://news.example/</link>"
                    + "<description>d</description><item><title>Build 12.8</title><link>http://news.example/build-128</link>"
                    + "<guid>nf-128</guid></item><item><title>Tip</title><link>http://news.example/tip-7</link><guid>nf-tip-7</guid></item>"
                    + "</channel></rss>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/rss+xml");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            // Closing the exchange ends the response so the poller's read can complete.
            ex.close();
        });
        http.start();
        try {
            NetflowFeedPoller poller = new NetflowFeedPoller();
            // A user given as the text null counts as no user, so the request goes out without an
            // Authorization header.
            poller.addFeed(new FeedObject(new URL("http://127.0.0.1:" + http.getAddress().getPort() + "/feeds/netflow.xml"),
                    new FeedLoginParams("null", "x"), new RetreiveFeedHandler()));

            // One fetch; the handler stores each parsed item.
            poller.fetchRss();

            assertEquals(Map.of("nf-128", "http://news.example/build-128", "nf-tip-7", "http://news.example/tip-7"), URLHashMap.getInstance());
            // Exactly one request came in, and it carried no Authorization header.
            assertEquals(List.of("null"), auth);
        } finally {
            http.stop(0);
            // Resetting the handle makes the next getInstance start from an empty map.
            URLHashMap.setHandle(null);
        }
    }

    @Test
    void thePollingIntervalIsTheProductsAndMinusTwoTurnsTheIntegrationOff() throws Exception {
        Path params = Path.of(FileConstants.CONF_DIR, "NetFlowIntegrationParams.xml");
        try {
            Files.writeString(params, "<Integration><PollingParams ProductName=\"OpManager\" PollingInterval=\"10\"/>"
                    + "<PollingParams ProductName=\"NetFlowAnalyzer\" PollingInterval=\"5\"/></Integration>");
            // The product name is matched ignoring case, so this finds the NetFlowAnalyzer entry's
            // 5.
            assertEquals(5, NetFlowPollHandler.getInstance().getPollingInterval("netflowanalyzer"));
            // The form that names the file reads the same file for another product's entry.
            assertEquals(10, NetFlowPollHandler.getInstance().getPollingInterval("OpManager", "NetFlowIntegrationParams.xml"));
            // A product with no entry falls back to 3.
            assertEquals(3, NetFlowPollHandler.getInstance().getPollingInterval("Other"));
            assertTrue(NetFlowPollHandler.getInstance().doesNetFlowEnabled());

            Files.writeString(params, "<Integration><PollingParams ProductName=\"NetFlowAnalyzer\" PollingInterval=\"-2\"/></Integration>");
            // An interval of -2 turns the integration off.
            assertFalse(NetFlowPollHandler.getInstance().doesNetFlowEnabled());
        } finally {
            Files.deleteIfExists(params);
        }
        // With the file gone, the default of 3 applies and the integration counts as enabled.
        assertEquals(3, NetFlowPollHandler.getInstance().getPollingInterval("NetFlowAnalyzer"));
        assertTrue(NetFlowPollHandler.getInstance().doesNetFlowEnabled());
    }

    @Test
    void anItemWithoutALinkIsSkippedAndTheOthersAreKept() throws Exception {
        Item linked = new Item();
        linked.setGuid("nf-129");
        linked.setLink(new URL("http://news.example/build-129"));
        Item unlinked = new Item();
        unlinked.setGuid("nf-note");
        Channel channel = new Channel();
        // The unlinked item comes first, which shows that skipping it does not stop the later item
        // from being stored.
        channel.setItems(List.of(unlinked, linked));
        try {
            // The event carries the channel directly, so no network fetch is involved.
            new RetreiveFeedHandler().processFeed(new RssEvent(this, channel, null));

            assertEquals(Map.of("nf-129", "http://news.example/build-129"), URLHashMap.getInstance());
        } finally {
            URLHashMap.setHandle(null);
        }
    }
}
