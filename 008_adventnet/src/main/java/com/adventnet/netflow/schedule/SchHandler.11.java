package com.adventnet.netflow.schedule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netflow.alerting.HTMLFileReader;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.CustomBean;
import com.adventnet.persistence.DataObject;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SchHandler {
    ResourceBundle bundle;
    private String defaultCharset = "UTF-8";

    Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    private long schID = 0;

    private String schSource = "";
    private String schName = "";
    private String schDesc = "";
    private String reportType;
    private String emailSubject = null;

    String beanTZone = "";

    /**
     * This method is used in sending the mail along with the attachments
     *
     * @exception Exception if the report mail could not be sent
     */
    private void sendMail(Vector zipFiles, DataObject dobj, String mailID, ArrayList criList)
        throws Exception {
        // map supplies the placeholders for the HTML mail template. It is filled again on every
        // pass, so each mail sees the values from the current report type.
        HashMap map = new HashMap();
        String returnString = "";

        String smtpMailHost = "";
        String smtpMailPort = "";
        String smtpUserName = "";
        String smtpPassword = "";
        String frmAddress = "NetflowAnalyzer@localdomain.sys";
        String authFlag = "false";
        String fAdd = null;
        String encryptProtocol = "none";
        zipFiles.size();
        int fileCount = 0;

        int criCount = 1;

        // System.getProperties returns the live JVM properties, so the SMTP host, port and TLS
        // settings written here stay set for the whole process, not just this session.
        Properties props = System.getProperties();
        if (dobj.containsTable("MailServerSettings")) {
            smtpMailHost = (String) dobj.getFirstValue("MailServerSettings", "SMTPSERVER");
            smtpMailPort = ((Long) dobj.getFirstValue("MailServerSettings", "SMTPSERVERPORT"))
                                   .toString();
            smtpUserName = (String) dobj.getFirstValue("MailServerSettings", "USERNAME");
            smtpPassword = (String) dobj.getFirstValue("MailServerSettings", "PASSWORD");
            authFlag = (String) dobj.getFirstValue("MailServerSettings", "AUTH_ON_EVERY_LOGIN");
            fAdd = (String) dobj.getFirstValue("MailServerSettings", "DEFAULT_FROM_ADDR");
            encryptProtocol = (String) dobj.getFirstValue("MailServerSettings", "ENCRYPTPROT");
        }

        // dobj must hold the MailServerSettings table. Without it the port string is never filled
        // and this parse throws NumberFormatException before any mail is built.
        Long mPort = new Long(smtpMailPort);
        if (smtpMailHost != null) {
            props.put("mail.smtp.host", smtpMailHost);
        }

        // A stored port of 0 leaves mail.smtp.port as it already is in the system properties.
        if (mPort.longValue() != 0) {
            props.put("mail.smtp.port", String.valueOf(mPort));
        }
        MailServerSettings.getInstance().getSSLTLSProperty(props, encryptProtocol, String.valueOf(mPort));

        Session session = Session.getInstance(props, MailServerSettings.getInstance().getSMTPAuthenticator());

        // noofPdf is the exclusive end index of the current batch and grows by entry each time a
        // batch fills.
        int noofPdf = NetFlowUtil.entry;
        int i = 0;
        for (i = 0; i < zipFiles.size(); i++) {
            Mailer mailer = new Mailer();
            mailer.setMailHost(smtpMailHost);

            MimeMessage msg = new MimeMessage(session);


            // The built-in sender address is used only when the stored default from-address is
            // missing or blank.
            if ((fAdd != null) && !fAdd.equals("")) {
                frmAddress = fAdd;
            }

            mailer.setFromAddress(frmAddress);
            msg.setFrom(new InternetAddress(frmAddress));

            // Credentials go to the Mailer only when AUTH_ON_EVERY_LOGIN is the text "true", in
            // any case.
            if (authFlag.equalsIgnoreCase("true")) {
                if (smtpUserName != null) {
                    mailer.setUserName(smtpUserName);
                }

                if (smtpPassword != null) {
                    mailer.setPassword(smtpPassword);
                }
            }

            msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailID, false));

            // The message subject comes from emailSubject. The subject set on the Mailer below is
            // a different text.
            msg.setSubject(emailSubject, defaultCharset);
            msg.setSentDate(new Date());
            mailer.setToAddress(mailID);
            mailer.initialize();
            mailer.setMailSubject("Report From NetFlow Analyzer - " + schName);

            StringBuffer messageA = new StringBuffer();
            StringBuffer messageB = new StringBuffer();
            StringBuffer messageC = new StringBuffer();
            StringBuffer messageD = new StringBuffer();
            StringBuffer comMessage = new StringBuffer();
            StringBuffer critHtml = new StringBuffer();

            messageA.append(bundle.getString("Schedulemail.body1"));
            map.put("sn", schName);
            messageB.append(messageA.toString());

            nfLogger.finer("vector size" + zipFiles.size());

            String filePath = (String) zipFiles.get(i);
            nfLogger.finer("filePath is" + filePath);

            int index = filePath.lastIndexOf(File.separator);

            filePath.substring(index + 1);
            fileCount++;

            messageB.append("\n");
            messageB.append(comMessage.toString());
            messageB.append("\n\n");
            messageB.append(
               "***************************************************************************************\n");
            messageB.append(bundle.getString("Schedulemail.body6") + "          :\t" + schName
                            + "\n");
            messageB.append(bundle.getString("Schedulemail.body7") + "        :\t");

            // Profile reports show the profile label as the source. Otherwise any source other
            // than "interface" is shown as an IP group.
            if (!reportType.equals("prof")) {
                if (schSource.equalsIgnoreCase("interface")) {
                    messageB.append(bundle.getString("interface") + "\n");
                    map.put("ss", bundle.getString("interface"));
                } else {
                    messageB.append(bundle.getString("ipgroup") + "\n");
                    map.put("ss", bundle.getString("ipgroup"));
                }
            } else {
                messageB.append(bundle.getString("ProfileReport") + "\n");
                map.put("ss", bundle.getString("ProfileReport"));
            }

            messageB.append(bundle.getString("Schedulemail.body8") + "  :\t" + schDesc + "\n");
            map.put("sd", schDesc);

            // For custom reports every criterion is numbered and added to both the HTML list and
            // the plain-text summary. With an empty criList, "rc" is never put for the first mail.
            if (reportType.equals("cust")) {
                messageC.append(bundle.getString("ScheduleType") + ": \t");
                messageC.append(bundle.getString("CustomReport") + "\n");
                messageC.append(bundle.getString("ReportCriteria") + ":\n");
                map.put("rt", bundle.getString("CustomReport"));

                // criCount is declared outside the per-file loop, so numbering continues from the
                // previous mail rather than restarting at 1.
                for (int ii = 0; ii < criList.size(); ii++) {
                    CustomBean cb = (CustomBean) criList.get(ii);
                    String criStr = formatCriteria(cb);
                    critHtml.append(criCount + ". " + criStr + "<br>");
                    map.put("rc", critHtml);
                    messageC.append(criCount + ". " + criStr + "\n");
                    criCount++;
                }
            } else if (reportType.equals("cons")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("ConsolidatedReport") + "\n");
                map.put("rt", bundle.getString("ConsolidatedReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("traf")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("TrafficReport") + "\n");
                map.put("rt", bundle.getString("TrafficReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("appl")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("ApplicationReport") + "\n");
                map.put("rt", bundle.getString("ApplicationReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("srce")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("SourceReport") + "\n");
                map.put("rt", bundle.getString("SourceReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("srceN")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.SourceNetworkReport") + "\n");
                map.put("rt", bundle.getString("schedule.SourceNetworkReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("dest")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("DestinationReport") + "\n");
                map.put("rt", bundle.getString("DestinationReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("destN")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.DestinationNetworkReport") + "\n");
                map.put("rt", bundle.getString("schedule.DestinationNetworkReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("qos")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.QosReport") + "\n");
                map.put("rt", bundle.getString("schedule.QosReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("conv")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.ConversationReport") + "\n");
                map.put("rt", bundle.getString("schedule.ConversationReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("convN")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.ConversationNetworkReport") + "\n");
                map.put("rt", bundle.getString("schedule.ConversationNetworkReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("nbar")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.NbarReport") + "\n");
                map.put("rt", bundle.getString("schedule.NbarReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("cbqos")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("schedule.CbqosReport") + "\n");
                map.put("rt", bundle.getString("schedule.CbqosReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("comp1")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("pdf.CompareReport") + "\n");
                map.put("rt", bundle.getString("pdf.CompareReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("comp2")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("pdf.CompareReport") + "\n");
                map.put("rt", bundle.getString("pdf.CompareReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("prof")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("ProfileReport") + "\n");
                map.put("rt", bundle.getString("ProfileReport"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("capla")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("traff.CapacityPlanRep") + "\n");
                map.put("rt", bundle.getString("traff.CapacityPlanRep"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            } else if (reportType.equals("media")) {
                messageC.append(bundle.getString("ScheduleType") + "   \t:");
                messageC.append(bundle.getString("medianet.report") + "\n");
                map.put("rt", bundle.getString("medianet.report"));
                map.put("rc", bundle.getString("ScheduleCriteria"));
            }

            Date dt = new Date();

            // The generation time is shown in the schedule's time zone. An ID that TimeZone does
            // not recognise falls back to GMT.
            String dtStr = TimeZoneUtil.format(dt, "EEE, d MMM yyyy HH:mm:ss z",
                    TimeZone.getTimeZone(beanTZone));
            map.put("rgt", dtStr);
            messageC.append(bundle.getString("Schedulemail.body9") + ":\t" + dtStr + "\n");
            messageC.append(
               "***************************************************************************************\n\n\n");

            messageC.append("\n\n " + bundle.getString("Schedulemail.body10") + ", \n ");
            messageC.append("NetFlow Analyzer");
            messageD.append(messageB.toString());
            messageD.append(messageC.toString());

            // The HTML template built from map is the body actually sent. The plain-text buffers
            // are used only in the failure notice.
            returnString = HTMLFileReader.getMailContent(HTMLFileReader.SCHEDULE_MAIL, map);

            MimeBodyPart messageBodyPart = new MimeBodyPart();
            messageBodyPart.setContent(returnString, "text/html;charset=utf-8");

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(messageBodyPart);

            //Attachment Portion
            boolean breakLoop = true;

            // With zipPdf set to 1, files go out in batches of NetFlowUtil.entry per mail;
            // otherwise each file gets its own mail. Example: entry 3 and 7 files gives mails with
            // files 0-2, 3-5 and 6.
            if (NetFlowUtil.zipPdf == 1) {
                for (int j = i; j < zipFiles.size(); j++) {
                    if (j < noofPdf) {
                        filePath = (String) zipFiles.get(j);

                        File atf = new File(filePath);
                        FileDataSource fds = new FileDataSource(atf);
                        DataHandler dh = new DataHandler(fds);
                        MimeBodyPart mbpa = new MimeBodyPart();
                        mbpa.setDisposition("attachment");
                        mbpa.setDataHandler(dh);

                        // "B" encoding keeps non-ASCII file names intact in the attachment header.
                        // Pure ASCII names are returned unchanged.
                        String fname = MimeUtility.encodeText(atf.getName(), "UTF-8", "B");

                        mbpa.setFileName(fname);
                        multipart.addBodyPart(mbpa);

                        // The batch is full, so move i to its last file. The outer i++ then starts
                        // the next mail at the first file of the next batch, and the boundary
                        // moves up by entry.
                        if (j == (noofPdf - 1)) {
                            i = j;
                            noofPdf += NetFlowUtil.entry;
                            breakLoop = false;

                            break;
                        }
                    }
                }
            } else {
                File atf = new File(filePath);
                FileDataSource fds = new FileDataSource(atf);
                DataHandler dh = new DataHandler(fds);
                MimeBodyPart mbpa = new MimeBodyPart();
                mbpa.setDisposition("attachment");
                mbpa.setDataHandler(dh);

                String fname = MimeUtility.encodeText(atf.getName(), "UTF-8", "B");

                mbpa.setFileName(fname);
                multipart.addBodyPart(mbpa);

            }

            //MultiPart done
            msg.setContent(multipart);

            // Sending is skipped for a missing or blank mailID, but the batch index still
            // advances, so the loop goes on through the files.
            if ((mailID != null) && !"".equals(mailID)) {
                mailer.constructMessage();

                boolean result = mailer.sendIt(msg);

                if (!result) {
                    String msg1 = "Report Scheduler: Unable to send Report for Profile " + schName
                                  + " with mailID " + mailID;

                    // The failure notice uses a second Mailer with a plain-text body and no
                    // attachments.
                    Mailer mailer2 = new Mailer();

                    if (authFlag.equalsIgnoreCase("true")) {
                        mailer2.setUserName(smtpUserName);
                        mailer2.setPassword(smtpPassword);
                    }

                    mailer2.setMailHost(smtpMailHost);
                    mailer2.setFromAddress(frmAddress);
                    mailer2.setToAddress(mailID);
                    mailer2.initialize();
                    mailer2.setMailSubject("NetFlow Analyzer Reports - " + schName);

                    StringBuffer failMessage = new StringBuffer();
                    failMessage.append(messageA.toString());
                    failMessage.append(" \nProblem while sending the report.[");

                    failMessage.append(comMessage.toString());
                    failMessage.append(" Problem could be of large File size");
                    failMessage.append(" \n\nReport details:");
                    failMessage.append(messageC.toString());

                    mailer2.setAutoReplyText(failMessage.toString());
                    mailer2.constructMessage();
                    mailer2.sendIt();

                    // Throwing after the failure notice stops every remaining batch or file, so
                    // later attachments are not sent in this call.
                    throw new Exception(msg1);
                }
            }

            // Reached only when the inner loop ran out of files before the boundary, meaning this
            // was the last, partial batch. If entry is 0, no file passes the j < noofPdf test, so
            // one mail with no attachment is sent.
            if ((NetFlowUtil.zipPdf == 1) && breakLoop) {
                break;
            }
        }
    }

    /**
     * This method is used to get the details of the SMTP Server
     *
     * @return DataObject   this will return the data object of SMTP Server Details in the table "MailServerSettings"
     */
    public DataObject loadMailServerSettings() {
        DataObject mailResult = null;

        try {
            // Loads only the settings row whose MAILSERVERID is 1. Returns null when the query
            // fails, so callers must check for null before passing the result to sendMail.
            SelectQuery selectquery = (SelectQuery) new SelectQueryImpl(new Table(
                        "MailServerSettings"));
            Criteria cri = new Criteria(new Column("MailServerSettings", "MAILSERVERID"),
                                        new Integer(1), 0);
            Column col = new Column("MailServerSettings", "*");
            selectquery.addSelectColumn(col);
            selectquery.setCriteria(cri);
            mailResult = NetFlowPersistenceRemote.getPersistence().get(selectquery);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return mailResult;
    }

    /**
     * It is used to delete files after generating the report
     *
     * @param path  path of the generated files
     * @param schName Name of the Summary profile
     */
    public void deleteFiles(File path, String schName) {
        path.getPath();
        // path must be an existing directory. For anything else listFiles returns null and the
        // loop throws NullPointerException.
        File[] zipFiles = path.listFiles();

        // Only direct children are removed. A subdirectory that still has content is left behind
        // because File.delete fails on it.
        for (int i = 0; i < zipFiles.length; i++) {
            nfLogger.finer("going to delete" + zipFiles[i].toString());

            if (zipFiles[i].exists()) {
                zipFiles[i].delete();
            }
        }

        // Charts for the schedule sit under server.home/reports/charts/<schName>. Their files are
        // removed first because File.delete removes only empty directories.
        File f = new File(System.getProperty("server.home") + File.separator + "reports"
                          + File.separator + "charts" + File.separator + schName);
        nfLogger.finer("file name" + f.getPath());

        if (f.exists()) {
            File[] charts = f.listFiles();

            for (int i = 0; i < charts.length; i++) {
                charts[i].delete();
            }

            // Deleting the directory succeeds only when every chart above was removed. Failures
            // are not reported.
            f.delete();
        }
    }

    /**
     * This method updates the status table with the time of last execution of the schedule
     */
    public void updateStatusTable() {
        String tableName = "SchStatus";
        nfLogger.finer("update sid is" + schID);

        UpdateQueryImpl updateStatus = new UpdateQueryImpl(tableName);
        // Touches only the SchStatus row for this schID. If no row matches, nothing is inserted.
        updateStatus.setCriteria(new Criteria(new Column(tableName, "SCHEDULE_ID"),
                                              new Long(schID), 0));
        // The JVM's current time is recorded as the last run time.
        updateStatus.setUpdateColumn("LAST_EXEC_TIME", new Timestamp(System.currentTimeMillis()));
        nfLogger.finer("query is" + updateStatus.toString());

        try {
            NetFlowPersistenceRemote.getPersistence().update(updateStatus);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
