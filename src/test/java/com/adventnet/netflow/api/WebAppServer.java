package com.adventnet.netflow.api;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application home/webapps/netflow (its WEB-INF/web.xml) served on a free port, and requests to it. */
public final class WebAppServer implements AutoCloseable {

    private final Server server = new Server(0);
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    private final String base;

    public WebAppServer() throws Exception {
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
        NetFlowUtil.setSystemVariableForDBType(); // as the server start does, before the pages load the flow tables' writers
        if (NetFlowUtil.Localevalue == null) {
            NetFlowUtil.Localevalue = "en"; // as the server start reads it from the settings
        }
        WebAppContext web = new WebAppContext(Path.of("home/webapps/netflow").toString(), "/netflow");
        web.setParentLoaderPriority(true);
        web.addBean(new ServletContextHandler.Initializer(web, new JettyJasperInitializer()), true); // the views are JSPs
        HashLoginService realm = new HashLoginService("netflow"); // the realm the application's form login names
        UserStore users = new UserStore();
        users.addUser("web", Credential.getCredential("web"), new String[] {"Administrator"});
        realm.setUserStore(users);
        server.addBean(realm);
        server.setHandler(web);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/netflow";
    }

    /** Signs in through the form login, as a user of the pages; the session goes with the later requests. */
    public WebAppServer signIn() throws Exception {
        send("/j_security_check", "j_username=web&j_password=web");
        return this;
    }

    /** GET (body null) or POST of path (with its query) under /netflow, with headers as name, value pairs. */
    public HttpResponse<String> send(String path, String body, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
        for (int i = 0; i < headers.length; i += 2) {
            b.header(headers[i], headers[i + 1]);
        }
        b = body == null ? b.GET() : b.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body));
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
