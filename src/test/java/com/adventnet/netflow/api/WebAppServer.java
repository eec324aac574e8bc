package com.adventnet.netflow.api;

import com.adventnet.mfw.Starter;
import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application home/webapps/netflow (its WEB-INF/web.xml) served on a free port, and requests to it. */
public final class WebAppServer implements AutoCloseable {

    private final Server server = new Server(0);
    private final HttpClient client;
    private final String base;

    public WebAppServer() throws Exception {
        this(null);
    }

    /** With a user (an Administrator, password the same), the requests are a browser's signed in as that user. */
    public WebAppServer(String user) throws Exception {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
        NetFlowUtil.setSystemVariableForDBType(); // as the server start does, before the pages load the flow tables' writers
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en"; // as the server start reads it from the settings
        }
        WebAppContext web = Starter.webApp(new File("home")); // as the server start serves it
        HashLoginService realm = new HashLoginService("netflow"); // the realm the application's form login names
        UserStore users = new UserStore();
        users.addUser("web", Credential.getCredential("web"), new String[] {"Administrator"});
        if (user != null) {
            users.addUser(user, Credential.getCredential(user), new String[] {"Administrator"});
        }
        realm.setUserStore(users);
        server.addBean(realm);
        server.setHandler(web);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/netflow";
        client = user == null ? HttpClient.newBuilder().cookieHandler(new CookieManager()).build()
                : HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
        if (user != null) {
            send("/jspui/index.jsp", null);
            send("/j_security_check", "j_username=" + user + "&j_password=" + user);
        }
    }

    /** Signs in through the form login, as a user of the pages; the session goes with the later requests. */
    public WebAppServer signIn() throws Exception {
        send("/j_security_check", "j_username=web&j_password=web");
        return this;
    }

    /** GET (body null) or POST of path (with its query) under /netflow, with headers as name, value pairs. */
    public HttpResponse<String> send(String path, String body, String... headers) throws Exception {
        return send(path, body, HttpResponse.BodyHandlers.ofString(), headers);
    }

    public <T> HttpResponse<T> send(String path, String body, HttpResponse.BodyHandler<T> handler, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
        for (int i = 0; i < headers.length; i += 2) {
            b.header(headers[i], headers[i + 1]);
        }
        b = body == null ? b.GET() : b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
        return client.send(b.build(), handler);
    }

    /**
     * The page's (first) form sent back as a browser sends it as served, each input's value and each select's
     * first option, with the fields given as name, value pairs changed.
     */
    public HttpResponse<String> submit(String path, String... changes) throws Exception {
        String page = send(path, null).body();
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = Pattern.compile("<input name=\"(\\w+)\"(?: value=\"([^\"]*)\")?>|<select name=\"(\\w+)\"><option(?: value=\"([^\"]*)\")?>([^<]*)")
                .matcher(page.substring(0, page.indexOf("</form>")));
        while (m.find()) {
            fields.put(m.group(1) != null ? m.group(1) : m.group(3), m.group(1) != null ? (m.group(2) == null ? "" : m.group(2)) : m.group(4) == null ? m.group(5) : m.group(4));
        }
        for (int i = 0; i < changes.length; i += 2) {
            fields.put(changes[i], changes[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        fields.forEach((k, v) -> body.append(body.length() == 0 ? "" : "&").append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return send(path, body.toString());
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
