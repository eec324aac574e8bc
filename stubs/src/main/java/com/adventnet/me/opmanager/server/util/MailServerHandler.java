// Stand-in for the monitoring host's MailServerHandler: the primary mail server's settings and a check that
// it accepts a connection (handed on to JavaMail).
package com.adventnet.me.opmanager.server.util;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

public class MailServerHandler {

    private static final Logger LOGGER = Logger.getLogger(MailServerHandler.class.getName());
    private static final MailServerHandler INSTANCE = new MailServerHandler();

    public static MailServerHandler getInstance() {
        return INSTANCE;
    }

    /** The settings of mail server 1; with none configured, only securemode=false is set. */
    public Properties getPrimaryMailServer() {
        Properties p = RelationalMailServer.getInstance().getMailServerSettings(1);
        if (p == null) {
            p = new Properties();
            p.setProperty("securemode", "false");
        }
        return p;
    }

    /** True when the server accepts an SMTP connection (and the login, when a user is given). */
    public boolean checkMailServer(String server, String port, String user, String password, boolean secure, String timeoutSeconds) {
        if (server == null || server.trim().isEmpty()) {
            return false;
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", server);
        props.put("mail.smtp.port", port == null ? "25" : port);
        if (secure) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        if (timeoutSeconds != null && !timeoutSeconds.trim().isEmpty()) {
            String ms = String.valueOf(Long.parseLong(timeoutSeconds.trim()) * 1000);
            props.put("mail.smtp.connectiontimeout", ms);
            props.put("mail.smtp.timeout", ms);
        }
        boolean auth = user != null && !user.isEmpty();
        props.put("mail.smtp.auth", String.valueOf(auth));
        try {
            Transport t = Session.getInstance(props).getTransport("smtp");
            t.connect(server, auth ? user : null, auth ? password : null);
            t.close();
            return true;
        } catch (MessagingException e) {
            LOGGER.log(Level.WARNING, "Mail server " + server + " check failed", e);
            return false;
        }
    }
}
