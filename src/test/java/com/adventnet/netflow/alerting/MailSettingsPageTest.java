/*
 * Starts the netflow web application in an embedded Jetty on a free port, with JSP support and
 * form login, and drives its settings pages with an HTTP client that keeps cookies and follows
 * redirects. A GreenMail SMTP server on a dynamic port receives the test mail. The mail settings
 * stored before the class runs are captured in start and put back in stop. Each test signs in
 * first, and rows a test creates are removed in finally blocks, so a failed assertion leaves
 * nothing behind.
 */
package com.adventnet.netflow.alerting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.authentication.AaaLoginService;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The settings pages behind the form login (the web application as Starter serves it, signed in through the
 * account tables), and the mail server page: settings saved and shown, a test mail sent to a local SMTP server;
 * a DSCP group stored, a user added, modified and deleted through their pages.
 */
class MailSettingsPageTest {

    /**
     * Port 0 lets the system pick a free port; the port actually chosen is read back when base is
     * built.
     */
    private static final Server server = new Server(0);
    private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    /** A browser of its own for each test: its session starts signed out. */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();
    private static String base;
    private static Runnable restoreMailSettings;

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("dbType", "postgres"); // as the server start sets them from the database settings
        NetFlowUtil.setDBParameters("postgres");
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en";
        }
        // server.home is set to the absolute path of the home folder, the same tree the web
        // application is served from.
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
        restoreMailSettings = BackgroundJobServer.mailSettingsKept(); // put back after the test
        smtp.start();
        WebAppContext web = new WebAppContext(Path.of("home/webapps/netflow").toString(), "/netflow");
        // Parent loader priority makes the web application use classes from the test classpath
        // before any in its own folder.
        web.setParentLoaderPriority(true);
        // Registers Jasper so the JSP pages compile and run inside the embedded server.
        web.addBean(new ServletContextHandler.Initializer(web, new JettyJasperInitializer()), true);
        // Form login checks names and passwords through the account tables for the realm netflow.
        web.getSecurityHandler().setLoginService(new AaaLoginService("netflow"));
        server.setHandler(web);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/netflow";
    }

    @AfterAll
    static void stop() throws Exception {
        // The web server stops first, then the mail server, and the mail settings are put back
        // last.
        server.stop();
        smtp.stop();
        restoreMailSettings.run();
    }

    private HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Fields come as name, value pairs joined with &. Only the values are URL-encoded, so names
     * must already be safe, and a name may repeat, as codePoint does.
     */
    private HttpResponse<String> post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void mailSettingsAreSavedAndATestMailIsSent() throws Exception {
        HttpResponse<String> page = get("/jspui/addMailSettings.jsp");
        // A protected page first answers with the login page, marked by the isLoginPage header.
        assertEquals("true", page.headers().firstValue("isLoginPage").orElse(null), "the form login comes first: " + page.statusCode() + " " + page.body());
        assertTrue(post("/j_security_check", "j_username", "admin", "j_password", "wrong").body().contains("Invalid user name or password"));
        // After a good login, the redirect back to the requested page is followed, so its heading
        // appears in the body.
        page = post("/j_security_check", "j_username", "admin", "j_password", "admin");
        assertTrue(page.body().contains("<h3>Mail server settings</h3>"), page.body());

        String port = String.valueOf(smtp.getSmtp().getPort());
        // Saves with an empty user; the page then shows the stored values, with the empty user
        // appearing as nothing between 'user' and the comma.
        page = post("/jspui/addMailSettings.jsp", "action", "save", "mailserv", "127.0.0.1", "mailport", port, "username", "", "password", "",
                "auth", "false", "emailid", "ops@example.test", "fromAddr", "flows@example.test", "encryptProtocol", "none");
        assertTrue(page.body().contains("<p id=\"message\">The changes are saved.</p>"), page.body());
        assertTrue(page.body().contains("server 127.0.0.1, port " + port + ", user , to ops@example.test, from flows@example.test, encryption none"), page.body());

        // action test sends one mail with the form's values to the local SMTP server.
        page = post("/jspui/addMailSettings.jsp", "action", "test", "mailserv", "127.0.0.1", "mailport", port, "username", "", "password", "",
                "emailid", "ops@example.test", "fromAddr", "flows@example.test", "encryptProtocol", "none");
        assertTrue(page.body().contains("Test mail sent to ops@example.test"), page.body());
        // Waits up to 5000 ms for one message to arrive.
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertEquals("Test mail from the flow analyzer server", smtp.getReceivedMessages()[0].getSubject());
        assertEquals("ops@example.test", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
        assertEquals("flows@example.test", smtp.getReceivedMessages()[0].getFrom()[0].toString());
        String body = ((jakarta.mail.Multipart) smtp.getReceivedMessages()[0].getContent()).getBodyPart(0).getContent().toString();
        // The body must contain the fixed sentence and no leftover ${ or @{ placeholder.
        assertTrue(body.contains("The mail server settings are working.") && !body.matches("(?s).*[$@]\\{.*"), body);

        // freePort's socket is closed when it returns, so nothing listens on that port and the
        // send fails.
        page = post("/jspui/addMailSettings.jsp", "action", "test", "mailserv", "127.0.0.1", "mailport", String.valueOf(freePort()),
                "emailid", "ops@example.test", "encryptProtocol", "none");
        assertTrue(page.body().contains("Test mail could not be sent"), page.body());
    }

    @Test
    void everySettingsPageOpensOnceSignedIn() throws Exception {
        post("/j_security_check", "j_username", "admin", "j_password", "admin");
        String index = get("/jspui/index.jsp").body();
        assertTrue(index.contains("<h3>Settings</h3>"), index);
        // Collects every simple page link of the form name.jsp from the index; each must open with
        // status 200 and show one of the two headings.
        java.util.regex.Matcher links = java.util.regex.Pattern.compile("href=\"(\\w+\\.jsp)\"").matcher(index);
        int pages = 0;
        while (links.find()) {
            HttpResponse<String> page = get("/jspui/" + links.group(1));
            assertEquals(200, page.statusCode(), links.group(1) + ": " + page.body());
            assertTrue(page.body().contains("<h4>Stored</h4>") || page.body().contains("<h3>Geo location table</h3>"), links.group(1) + ": " + page.body());
            pages++;
        }
        // Eleven links are expected; a link repeated on the index is counted each time it appears.
        assertEquals(11, pages);
    }

    @Test
    void aDscpGroupOfTwoCodePointsIsStored() throws Exception {
        post("/j_security_check", "j_username", "admin", "j_password", "admin");
        String page = get("/jspui/addDscpGroup.jsp").body();
        // The form offers code points 46 and 10 under the names EF and AF11.
        assertTrue(page.contains("value=\"46\">EF</label>") && page.contains("value=\"10\">AF11</label>"), page);
        try {
            // codePoint is sent twice so the group holds two values.
            page = post("/jspui/addDscpGroup.jsp", "groupName", "voice929", "description", "", "codePoint", "46", "codePoint", "10").body();
            assertTrue(page.contains("<p id=\"message\">The DSCP group is added.</p>"), page);
            // The stored pair is listed as [x, y] in no fixed order, so it is compared as a set.
            java.util.regex.Matcher row = java.util.regex.Pattern.compile("<td>voice929</td><td>\\[(\\d+), (\\d+)\\]</td>").matcher(page);
            assertTrue(row.find(), page);
            assertEquals(java.util.Set.of("46", "10"), java.util.Set.of(row.group(1), row.group(2)));
        } finally {
            // The group row is deleted straight from the database whether or not the assertions
            // passed.
            ToolRun.sql(ToolRun.PROGRAM_DB, "delete from DscpGroupInfo where GROUP_NAME = 'voice929'");
        }
    }

    @Test
    void aUserIsAddedModifiedAndDeletedOnItsPage() throws Exception {
        post("/j_security_check", "j_username", "admin", "j_password", "admin");
        try {
            String page = post("/jspui/addUser.jsp", "task", "Add", "userName", "page939", "passWord", "pw939", "group", "Administrator").body();
            // A new user shows local as the authentication method, and the modify switches it to
            // radius.
            assertTrue(page.contains("<tr><td>page939</td><td>Administrator</td><td>local</td>"), page);
            page = post("/jspui/addUser.jsp", "task", "Modify", "userName", "page939", "group", "Administrator", "authMeth", "radius").body();
            assertTrue(page.contains("User page939 modified") && page.contains("<tr><td>page939</td><td>Administrator</td><td>radius</td>"), page);
        } finally {
            // A subquery for the account ID of the login page939, reused by the statements below.
            String account = "(select a.ACCOUNT_ID from AaaAccount a join AaaLogin l on l.LOGIN_ID = a.LOGIN_ID where l.NAME = 'page939')";
            ToolRun.sql(ToolRun.PROGRAM_DB, // the rows the delete leaves to the account tables' cascades
                    "delete from AaaPassword where PASSWORD_ID in (select PASSWORD_ID from AaaAccPassword where ACCOUNT_ID in " + account + ")",
                    "delete from AaaAccPassword where ACCOUNT_ID in " + account, "delete from AaaAccOwnerProfile where ACCOUNT_ID in " + account,
                    "delete from AaaUserProperty where USER_ID in (select USER_ID from AaaUser where FIRST_NAME = 'page939')");
            // The delete goes through the page last, after the leftover rows are gone, and the
            // user must then disappear from the list.
            String page = post("/jspui/addUser.jsp", "task", "Delete", "userName", "page939").body();
            assertTrue(page.contains("User page939 deleted") && !page.contains("<td>page939</td>"), page);
        }
    }

    private static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
