package com.adventnet.netflow.schedule;

import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends the scheduled report mails through the configured SMTP server. The port and encryption
 * are taken from the mail properties SchHandler sets on the system properties; the host and,
 * when the server wants a login on every send, the user name and password are set here.
 * sendIt(msg) sends a message built by the caller; sendIt() sends the plain-text message that
 * constructMessage builds from the subject and the auto-reply text.
 */
public class Mailer
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private String mailHost = null;
    private String fromAddress = null;
    private String toAddress = null;
    private String userName = null;
    private String password = null;
    private String mailSubject = "";
    private String autoReplyText = "";
    private Session session = null;
    private MimeMessage message = null;

    public void setMailHost(String mailHost)
    {
        this.mailHost = mailHost;
    }

    public void setFromAddress(String fromAddress)
    {
        this.fromAddress = fromAddress;
    }

    public void setToAddress(String toAddress)
    {
        this.toAddress = toAddress;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setMailSubject(String mailSubject)
    {
        this.mailSubject = mailSubject;
    }

    public void setAutoReplyText(String autoReplyText)
    {
        this.autoReplyText = autoReplyText;
    }

    /**
     * Opens the mail session on the host, logging in only when a user name was set.
     */
    public void initialize()
    {
        Properties props = System.getProperties();
        if (mailHost != null) {
            props.put("mail.smtp.host", mailHost);
        }
        javax.mail.Authenticator auth = null;
        if (userName != null && userName.length() > 0) {
            props.put("mail.smtp.auth", "true");
            auth = new javax.mail.Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(userName, password);
                }
            };
        } else {
            props.put("mail.smtp.auth", "false");
        }
        session = Session.getInstance(props, auth);
    }

    /**
     * Builds the plain-text message from the addresses, the subject and the auto-reply text.
     * Failures are logged; sendIt() then reports false.
     */
    public void constructMessage()
    {
        if (session == null) {
            initialize();
        }
        try {
            message = new MimeMessage(session);
            if (fromAddress != null && !fromAddress.trim().equals("")) {
                message.setFrom(new InternetAddress(fromAddress.trim()));
            } else {
                message.setFrom();
            }
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress, false));
            message.setSubject(mailSubject, "UTF-8");
            message.setText(autoReplyText, "UTF-8");
            message.setSentDate(new Date());
        } catch (Exception ex) {
            message = null;
            nfLogger.log(Level.SEVERE, "Report Scheduler: could not build the mail to " + toAddress, ex);
        }
    }

    public boolean sendIt()
    {
        return (message != null) && sendIt(message);
    }

    /**
     * True when the server accepted the message, false on any failure, which is logged.
     */
    public boolean sendIt(MimeMessage msg)
    {
        if (session == null) {
            initialize();
        }
        try {
            if (userName != null && userName.length() > 0) {
                Transport trans = session.getTransport("smtp");
                try {
                    trans.connect(mailHost, userName, password);
                    trans.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    trans.close();
                }
            } else {
                Transport.send(msg);
            }
            nfLogger.log(Level.FINEST, "Report Scheduler: mail sent to " + toAddress);
            return true;
        } catch (Exception ex) {
            nfLogger.log(Level.SEVERE, "Report Scheduler: could not send the mail to " + toAddress, ex);
            return false;
        }
    }
}
