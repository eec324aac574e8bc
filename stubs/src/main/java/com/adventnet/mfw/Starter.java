// Stand-in for the server framework's Starter: whether the server has come up, whether a local port is free
// to bind, and the start of the server, which its host (a service container with a servlet container) did:
// main points the data access at the database of server.home/conf/database_params.conf (its first connection
// creates the missing tables), binds and starts the framework services, creates and starts NetFlowService and
// serves the web application server.home/webapps/netflow under /netflow on the port given (8080 if none).
package com.adventnet.mfw;

import com.adventnet.authentication.AaaLoginService;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.logging.service.LoggingService;
import com.adventnet.netflow.flow.collector.NetFlowService;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.workengine.service.WorkEngineService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

public class Starter {

    private static final Logger LOGGER = Logger.getLogger(Starter.class.getName());

    /** Set once the server start has finished. */
    private static volatile boolean started;

    public static boolean isStarted() {
        return started;
    }

    public static boolean isPortFree(int port) {
        try (ServerSocket socket = new ServerSocket(port)) {
            socket.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        File home = new File(System.getProperty("server.home", "home")).getAbsoluteFile();
        System.setProperty("server.home", home.getPath());
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            LOGGER.info("Database " + c.getMetaData().getURL());
        }

        InitialContext ic = new InitialContext();
        WorkEngineService workEngine = new WorkEngineService();
        ic.rebind("WorkEngineService", workEngine);
        ic.rebind("LoggingService", new LoggingService());
        try {
            workEngine.start();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "WorkEngineService did not start", e);
        }
        NetFlowService netflow = new NetFlowService();
        try {
            netflow.create(null);
            netflow.start();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "NetFlowService did not start", e);
        }

        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        WebAppContext web = webApp(home);
        // the form login of the settings pages, against the account tables
        web.getSecurityHandler().setLoginService(new AaaLoginService("netflow"));
        // the session cookie name NetFlowService.create set for the host's servlet container
        web.getSessionHandler().getSessionCookieConfig().setName(System.getProperty("org.apache.catalina.SESSION_COOKIE_NAME", "JSESSIONID"));
        server.setHandler(web);
        server.start();
        started = true;
        LOGGER.info("Server started on port " + server.getURI().getPort());
    }

    /**
     * The web application server.home/webapps/netflow under /netflow. Inside the monitoring host its ticket sign-on
     * (NFAAuthFilter) guards the pages, the actions and the report servlets, so the form login of web.xml is left out.
     */
    public static WebAppContext webApp(File home) {
        WebAppContext web = new WebAppContext(new File(home, "webapps" + File.separator + "netflow").getPath(), "/netflow");
        web.setParentLoaderPriority(true);
        // the JSP engine for the views
        web.addBean(new ServletContextHandler.Initializer(web, new JettyJasperInitializer()), true);
        if (NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            web.setSecurityHandler(new ConstraintSecurityHandler() {
                @Override
                public void addConstraintMapping(ConstraintMapping mapping) {
                }
            });
        }
        return web;
    }
}
