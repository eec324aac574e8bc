// Stand-in for the monitoring host's OpManagerUtil: severity numbers (1 critical, 2 trouble, 3 attention,
// 5 clear), mail through the primary mail server (handed on to JavaMail), and whether the server runs on
// Windows.
package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class OpManagerUtil {

    public static final Pattern NUMBERPATTERN = Pattern.compile("-?\\d+(\\.\\d+)?");

    private static final OpManagerUtil INSTANCE = new OpManagerUtil();

    public static OpManagerUtil getInstance() {
        return INSTANCE;
    }

    public int getCriticalSeverity() {
        return 1;
    }

    public int getAttentionSeverity() {
        return 3;
    }

    public boolean isWinServer() {
        return System.getProperty("os.name", "").toLowerCase().contains("windows");
    }

    /**
     * Sends an HTML mail through mail server 1. cc and bcc are comma lists and may be null; attachment is a
     * file path or null.
     */
    public void sendMail(String message, String cc, String bcc, String contentType, String subject, String[] to, String from,
            String attachment) throws Exception {
        Properties ms = RelationalMailServer.getInstance().getMailServerSettings(1);
        if (ms == null || ms.getProperty("mailservername") == null) {
            throw new MessagingException("No mail server is configured");
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", ms.getProperty("mailservername"));
        props.put("mail.smtp.port", ms.getProperty("mailserverport", "25"));
        if ("true".equals(ms.getProperty("securemode"))) {
            props.put("mail.smtp.starttls.enable", "true");
        }
        final String user = ms.getProperty("mailusername");
        final String password = ms.getProperty("mailpassword");
        Session session;
        if (user != null && !user.isEmpty()) {
            props.put("mail.smtp.auth", "true");
            session = Session.getInstance(props, new javax.mail.Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            });
        } else {
            session = Session.getInstance(props);
        }
        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from != null ? from : ms.getProperty("fromemailid")));
        for (String t : to) {
            if (t != null && !t.trim().isEmpty()) {
                msg.addRecipient(Message.RecipientType.TO, new InternetAddress(t.trim()));
            }
        }
        if (cc != null && !cc.isEmpty()) {
            msg.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if (bcc != null && !bcc.isEmpty()) {
            msg.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }
        msg.setSubject(subject);
        msg.setSentDate(new Date());
        Multipart body = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setContent(message, contentType != null ? contentType : "text/html; charset=UTF-8");
        body.addBodyPart(text);
        if (attachment != null && new File(attachment).exists()) {
            MimeBodyPart file = new MimeBodyPart();
            file.attachFile(new File(attachment));
            body.addBodyPart(file);
        }
        msg.setContent(body);
        Transport.send(msg);
    }
}
