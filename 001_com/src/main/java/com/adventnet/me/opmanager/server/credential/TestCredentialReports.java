/*
 * Collects one run's credential-test result rows in memory, writes them to the
 * TestCredentialReports table, and mails them as a PDF. Testers call addResultProps. dump() then
 * stores every row under this instance's profileId and creation time. sendEmail reads back the
 * rows matching that profile and time, so dump must come before sendEmail or the mail is skipped.
 * The static getReportDetails lets callers read any stored run by its profile and time.
 */
package com.adventnet.me.opmanager.server.credential;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.RelationalMailServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class TestCredentialReports {
    final private Object profileId;
    /**
     * A plain ArrayList. getResultProps returns this same list, not a copy.
     */
    private List<Properties> resultProps;
    /**
     * Fixed at construction and written as TIME on every row, so within a profile it identifies
     * this run in the table.
     */
    private final long currentTime;
    /**
     * Used both as the table name in every query and as the row type on insert.
     */
    private static String testCredentialReports = "TestCredentialReports";

    public TestCredentialReports(Object profileId) {
        this.profileId = profileId;
        resultProps = new ArrayList<Properties>();
        this.currentTime = System.currentTimeMillis();
    }

    public void addResultProps(Properties prp) {
        resultProps.add(prp);
    }

    public long getCurrentTime() {
        return currentTime;
    }
    
    public List<Properties> getResultProps() {
        return resultProps;
    }

    public void dump() {
        dumpToDB(resultProps, profileId);
    }

    /**
     * The profileId parameter, not the field, selects the rows and names the PDF. It must match
     * the profile used by dump() for any rows to be found.
     */
    public void sendEmail(String profileId, String mailId, String subject, String messageContent) {
        List<Properties> reportDetails = getReportDetails(profileId);
        // Nothing is sent, and nothing is reported, when no rows match or when there are no mail
        // server settings for id 1.
        if (reportDetails.isEmpty()) {
            return;
        }

        Properties mailPrp = RelationalMailServer.getInstance().getMailServerSettings(1);
        if (mailPrp == null) {
            return;
        }

        Date date = new Date();
	// After " - ", the subject gets the full weekday name, full month name, two-digit day and
	// four-digit year.
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEEEE, MMMMM dd, yyyy");
        String emailSubject = subject + " - " + dateFormat.format(date).toString();
        String headerName = subject;
        String fromEmailId = mailPrp.getProperty("fromemailid");
        // A fixed fallback sender is used when the mail settings have no fromemailid.
        fromEmailId = fromEmailId == null ? "notification@mailer.example" : fromEmailId;

        // messageContent is a MessageFormat pattern whose {0} receives the dated subject. Single
        // quotes in it act as quoting characters.
        String message = MessageFormat.format(messageContent, emailSubject);
        try {
            PDFUtil pdfUtil = new PDFUtil();
            // The profile id and the millisecond time are joined without a separator. For example,
            // profile 7 at time 12345 gives TestCredential_712345.pdf, placed under temp in
            // AIM_ROOT.
            String reportName = "TestCredential_" + profileId + System.currentTimeMillis() + ".pdf";
            String fileName = NmsUtil.AIM_ROOT + "temp" + File.separator + reportName;

            String[] fieldHeader = {"Device Name", "Protocol", "Result", "Reason"};
            pdfUtil.getCredentialCheckReportsPDF(fileName, reportDetails, fieldHeader, headerName);

            // Recipients come from splitting mailId on commas, without trimming, and the PDF path
            // is passed as the attachment. Any failure in building or sending is only printed.
            OpManagerUtil.getInstance().sendMail(message, null, null, null, emailSubject, mailId.split(","), fromEmailId, fileName);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Every row goes into one DataObject and is stored with a single DataAccess.add call. Each row
     * takes the profileId argument and currentTime; the profileId and time entries inside the row
     * properties are ignored. An exception is printed and not passed to the caller.
     */
    private void dumpToDB(List<Properties> resultProperties, Object profileId) {
        try {
            DataObject dObj = new WritableDataObject();
            for (Properties prp : resultProperties) {
                Row row = new Row(testCredentialReports);
                row.set("PROFILEID", profileId);
                row.set("DEVICENAME", prp.getProperty("deviceName"));
                row.set("DISPLAYNAME", prp.getProperty("displayName"));
                row.set("PROTOCOL", prp.getProperty("protocol"));
                row.set("RESULT", prp.getProperty("result"));
                row.set("REASON", prp.getProperty("reason"));
                row.set("TIME", currentTime);
                dObj.addRow(row);
            }
            DataAccess.add(dObj);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Runs the same query as the static overload, pinned to this instance's currentTime, so it
     * finds only rows stored by this instance's dump or rows with the same profile and
     * millisecond.
     */
    private List<Properties> getReportDetails(Object profileId) {
        List<Properties> reportDetails = new ArrayList<>();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table(testCredentialReports));
            sq.addSelectColumn(new Column(testCredentialReports, "*"));
            sq.addSortColumn(new SortColumn(testCredentialReports, "DISPLAYNAME", true));
            // Comparator 0 is applied to both PROFILEID and TIME, and the two criteria are joined
            // with and.
            sq.setCriteria(new Criteria(new Column(testCredentialReports, "PROFILEID"), profileId, 0).and(new Criteria(new Column(testCredentialReports, "TIME"), currentTime, 0)));
            DataObject dobj = DataAccess.get(sq);
            Iterator<Row> rows = dobj.getRows(testCredentialReports);
            while (rows.hasNext()) {
                Row row = rows.next();
                Properties prp = new Properties();

                prp.setProperty("displayName", (String) row.get("DISPLAYNAME"));
                prp.setProperty("protocol", (String) row.get("PROTOCOL"));
                prp.setProperty("result", (String) row.get("RESULT"));
                prp.setProperty("reason", (String) row.get("REASON"));
                reportDetails.add(prp);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return reportDetails;
    }

    /**
     * Rows come back sorted by DISPLAYNAME ascending, and only display name, protocol, result and
     * reason are copied. A null column makes setProperty throw; the exception is printed and the
     * rows read so far are returned, so a failed query yields an empty list.
     */
    public static List<Properties> getReportDetails(Object profileId, long lastRunTime) {
        List<Properties> reportDetails = new ArrayList<>();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table(testCredentialReports));
            sq.addSelectColumn(new Column(testCredentialReports, "*"));
            sq.addSortColumn(new SortColumn(testCredentialReports, "DISPLAYNAME", true));
            sq.setCriteria(new Criteria(new Column(testCredentialReports, "PROFILEID"), profileId, 0).and(new Criteria(new Column(testCredentialReports, "TIME"), lastRunTime, 0)));
            DataObject dobj = DataAccess.get(sq);
            Iterator<Row> rows = dobj.getRows(testCredentialReports);
            while (rows.hasNext()) {
                Row row = rows.next();
                Properties prp = new Properties();

                prp.setProperty("displayName", (String) row.get("DISPLAYNAME"));
                prp.setProperty("protocol", (String) row.get("PROTOCOL"));
                prp.setProperty("result", (String) row.get("RESULT"));
                prp.setProperty("reason", (String) row.get("REASON"));
                reportDetails.add(prp);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return reportDetails;
    }
}
