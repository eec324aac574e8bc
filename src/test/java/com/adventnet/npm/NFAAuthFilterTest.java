/*
 * Runs the web application once inside the monitoring host and once standalone, with an
 * NpmRequestHandlerStandIn as the host that records each query and validates tickets from its map.
 * Host mode comes from the opmanager.home property and a conf file there that gives the host's web
 * port. Each test restores the property, the static cold-start flag and the OpMSettings rows of
 * System_Properties when it ends.
 */
package com.adventnet.npm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.netflow.api.WebAppServer;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Inside the monitoring host (its conf/serverparameters.conf under opmanager.home) the pages take the host's ticket:
 * checked with the host's NPMRequestHandler once, then kept until logout; without a valid ticket the request goes
 * to the host's sign-in, and the form login stays out of the way. Standalone the filter lets requests through and the
 * form login guards them.
 */
class NFAAuthFilterTest {

    /**
     * The body contains namesuggestions: {2=ipfix} only when the request reached the page, so the
     * tests use it as proof of access.
     */
    private static final String PAGE = "/dataRetrive.do?retriveAction=1&populateWhat=exportprotocol&elementValue=ipfix";

    @TempDir
    Path opmHome;

    @Test
    void pagesTakeTheHostsTicketUntilLogout() throws Exception {
        // The cold-start flag is static, so it is saved here and restored in finally for the tests
        // that follow.
        Boolean coldStart = NetFlowUtil.coldStart;
        try (NpmRequestHandlerStandIn host = new NpmRequestHandlerStandIn()) {
            // The filter reads the host's port from this file, so redirects and validation calls
            // go to the handler started above.
            Files.writeString(Files.createDirectories(opmHome.resolve("conf")).resolve("serverparameters.conf"), "WEBSERVER_PORT=" + host.port() + "\n");
            System.setProperty("opmanager.home", opmHome.toString());
            // A warm start, so no credential or proxy loads are requested, unlike the next test.
            NetFlowUtil.coldStart = Boolean.FALSE;
            host.tickets.put("T-good", "opmadmin Administrator");
            try (WebAppServer web = new WebAppServer()) { // no form login inside the host: the ticket alone
                HttpResponse<String> r = web.send(PAGE, null);
                // Without a ticket the answer is a 302 to the host's root on the loopback address
                // and port.
                assertEquals(302, r.statusCode());
                assertTrue(r.headers().firstValue("Location").orElse("").endsWith("://127.0.0.1:" + host.port()), r.headers().toString());

                r = web.send(PAGE + "&ticket=T-good", null);
                assertTrue(r.body().contains("namesuggestions: {2=ipfix}"), r.body());
                // The cookie carries the ticket that the previous request validated.
                r = web.send(PAGE, null, "Cookie", "NPMTICKET=T-good");
                assertTrue(r.body().contains("namesuggestions: {2=ipfix}"), r.body());
                // Two requests but only one validate call, because the ticket was kept after the
                // first.
                assertEquals(1, host.received.stream().filter(q -> q.startsWith("action=validate")).count(), "a known ticket is not checked again");

                // Logout answers with an empty body and drops the kept ticket.
                r = web.send(PAGE + "&action=logout", null, "Cookie", "NPMTICKET=T-good");
                assertEquals("", r.body());
                host.tickets.remove("T-good"); // the host ends the ticket with the sign-out
                // The ticket is now validated again and rejected by the host, so the filter
                // redirects and clears the cookie with the value removed; the host's log then
                // shows exactly two validate calls.
                r = web.send(PAGE, null, "Cookie", "NPMTICKET=T-good");
                assertEquals(302, r.statusCode());
                assertTrue(r.headers().allValues("Set-Cookie").stream().anyMatch(c -> c.startsWith("NPMTICKET=removed")), r.headers().toString());
                assertEquals(List.of("action=validate&ticket=T-good", "action=validate&ticket=T-good"),
                        host.received.stream().filter(q -> q.startsWith("action=validate")).toList());
            }
            // Cleared before the second server is built, so that server starts standalone.
            System.clearProperty("opmanager.home");
            try (WebAppServer web = new WebAppServer()) {
                HttpResponse<String> r = web.send(PAGE + "&ticket=T-good", null);
                assertEquals(303, r.statusCode(), "standalone: the form login guards");
                assertTrue(r.headers().firstValue("Location").orElse("").contains("/Login.jsp"), r.headers().toString());
                assertTrue(web.signIn().send(PAGE, null).body().contains("namesuggestions: {2=ipfix}"), "standalone: no ticket needed");
            }
        } finally {
            System.clearProperty("opmanager.home");
            NetFlowUtil.coldStart = coldStart;
            // Removes the OpMSettings rows of System_Properties that a run in host mode may leave
            // behind.
            ToolRun.sql(ToolRun.PROGRAM_DB, "delete from System_Properties where CATEGORY = 'OpMSettings'");
        }
    }

    @Test
    void theFirstRequestOfAColdStartAsksTheHostToLoadItsCredentialsAndProxySettings() throws Exception {
        Boolean coldStart = NetFlowUtil.coldStart;
        try (NpmRequestHandlerStandIn host = new NpmRequestHandlerStandIn()) {
            Files.writeString(Files.createDirectories(opmHome.resolve("conf")).resolve("serverparameters.conf"), "WEBSERVER_PORT=" + host.port() + "\n");
            System.setProperty("opmanager.home", opmHome.toString());
            // A cold start makes the first request ask the host for its loads.
            NetFlowUtil.coldStart = Boolean.TRUE;
            try (WebAppServer web = new WebAppServer()) {
                assertEquals(302, web.send(PAGE, null).statusCode());
            }
            // containsAll ignores order and any extra calls, such as a validate.
            assertTrue(host.received.containsAll(List.of("action=loadV3Credentials", "action=loadProxySettings")), host.received.toString());
        } finally {
            System.clearProperty("opmanager.home");
            NetFlowUtil.coldStart = coldStart;
            ToolRun.sql(ToolRun.PROGRAM_DB, "delete from System_Properties where CATEGORY = 'OpMSettings'");
        }
    }
}
