package com.adventnet.netflow.alerting;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.admin.RunTime;
import com.adventnet.netflow.flow.collector.NbaServiceUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.workengine.service.WorkEngineService;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.InitialContext;

/**
 * What the background job tests need of the server start (as Starter and NetFlowService, after its licence
 * check, do it): the collector settings and caches of NetFlowUtil, the reports folder, the alert filter
 * catalog, the work engine bound as "WorkEngineService" and started; and the outside mail server, a GreenMail
 * SMTP server on a free local port saved as the program's mail server the way the mail settings page saves it
 * (until it is stopped).
 */
public final class BackgroundJobServer {

    private static boolean started;

    private BackgroundJobServer() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        NetFlowUtil.setSystemVariableForDBType();
        NetFlowUtil.coldStart = !NetFlowUtil.isMetaTablePopulated();
        if (NetFlowUtil.coldStart) {
            NetFlowUtil.populateNetFlowProperties();
        } else {
            NetFlowUtil.getLocalevaluefromDB();
        }
        NetFlowUtil.getInstance().init();
        NetFlowUtil.getInstance().initiateIDGen();
        new File(System.getProperty("server.home"), "reports").mkdir();
        NbaServiceUtil.loadNBACtlgs();
        AlertFilterCatalog.getInstance().reinit();
        WorkEngineService workEngine = new WorkEngineService();
        new InitialContext().rebind("WorkEngineService", workEngine);
        workEngine.start();
        started = true;
    }

    /** Starts a mail server and points the mail settings at it; stopped, it puts the settings there were back. */
    public static GreenMail mailServer() throws Exception {
        int port = freePort();
        Runnable restore = mailSettingsKept();
        // it takes any login: the settings save no user as an empty one, which the mail code still logs in with
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP)) {
            public synchronized void stop() {
                super.stop();
                restore.run();
            }
        }.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        useMailServer(port);
        return mail;
    }

    /** The mail settings there are now; run, it puts them back in the database and in the program. */
    public static Runnable mailSettingsKept() throws Exception {
        List<Object[]> kept = new ArrayList<>();
        try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery("select * from MailServerSettings")) {
            while (rs.next()) {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                kept.add(row);
            }
        }
        return () -> {
            try (Connection c = RelationalAPI.getInstance().getConnection()) {
                c.createStatement().execute("delete from MailServerSettings");
                for (Object[] row : kept) {
                    PreparedStatement ps = c.prepareStatement("insert into MailServerSettings values (?" + ", ?".repeat(row.length - 1) + ")");
                    for (int i = 0; i < row.length; i++) {
                        ps.setObject(i + 1, row[i]);
                    }
                    ps.executeUpdate();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            MailServerSettings.getInstance().loadMailServerSettings();
        };
    }

    /** Saves 127.0.0.1:port as the mail server, no login, no encryption. */
    public static void useMailServer(int port) {
        Hashtable<String, String> settings = new Hashtable<>();
        settings.put("mailserv", "127.0.0.1");
        settings.put("mailport", String.valueOf(port));
        settings.put("username", "");
        settings.put("password", "");
        settings.put("auth", "false");
        settings.put("emailid", "admin@example.test");
        settings.put("fromAddr", "analyzer@example.test");
        settings.put("encryptProtocol", "none");
        new RunTime().updateRunTime(settings, "mail");
        MailServerSettings.getInstance().loadMailServerSettings();
    }

    public static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
