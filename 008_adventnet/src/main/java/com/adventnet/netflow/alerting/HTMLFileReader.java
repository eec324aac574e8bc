/*
 * Builds localized HTML mail bodies from template files. An index picks a file name from
 * fileNames; the file is read from disk once and cached in mailContent. getMailContent then fills
 * ${name} placeholders from a caller's map, and getMailContent1 fills @{name} placeholders from
 * the ApplicationResources bundle. The bundle and encoding are static but are set by the
 * constructor, which the static handle instance runs during class initialization, so they are
 * ready before any static method is first called.
 */
package com.adventnet.netflow.alerting;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLFileReader {

    private static HTMLFileReader handle = new HTMLFileReader();
    private static String localeValue1;
    private static ResourceBundle bundle;
    private String defaultCharset = "UTF-8";
    public static String encoding;
    private static HashMap fileMap = new HashMap();
    /**
     * Order matters: each int constant below is an index into this array, e.g. ALERT_MAIL 4
     * selects AlertMail.html and LINK_DOWNALERT_MAIL 0 selects FlowsMail.html.
     */
    private static String[] fileNames = {"FlowsMail.html", "TestMail.html", "FreeSpace.html", "SchMail.html", "AlertMail.html", "AlertIPGroupMail.html", "AlertBussMail.html", "billMail.html", "billAlertMail.html","Ams.html", "NbaAlertMail.html", "AggrAlertIntfMail.html", "AggrAlertIntfGroupMail.html", "AggrAlertIPGroupMail.html", "AggrAlertAPMail.html", "AggrAlertAPGroupMail.html", "AggrAlertSSIDGroupMail.html"};
    /**
     * Cache with one slot per entry in fileNames. An index outside fileNames throws.
     */
    private static String[] mailContent = new String[fileNames.length];
    private String from = "netflowreport@localdomain.com";
    private static Pattern findPattern = null;
    private static Pattern findPattern1 = null;
    private String mailhost = "";
    private long mailport = 0;
    private String user = null;
    private String password = null;
    private String auth = null;

    static {
        // \w+ only matches letters, digits and underscores, so a placeholder such as ${a.b} is not
        // recognised and stays in the text unchanged.
        findPattern = Pattern.compile("\\$\\{(\\w+)\\}");
        findPattern1 = Pattern.compile("\\@\\{(\\w+)\\}");
    }

    public static int TEST_MAIL = 1;
    public static int LINK_DOWNALERT_MAIL = 0;
    public static int FREESPACE_MAIL = 2;
    public static int SCHEDULE_MAIL = 3;
    public static int ALERT_MAIL = 4;
    public static int ALERTIP_MAIL = 5;
    public static int alertBussmail = 6;
    public static int billMail = 7;
    public static int billAlertMail = 8;
    public static int amsMail = 9;
    public static int nbaMail = 10;
    /**
     * First of the six aggregated-alert templates: interface, interface group, IP group, access
     * point, access point group, SSID group.
     */
    public static int aggrIntfMail = 11;


    public HTMLFileReader() {
        localeValue1 = NetFlowUtil.getLocalevalue();
        Locale locale = new Locale(localeValue1);
        bundle = ResourceBundle.getBundle("resources/ApplicationResources", locale);
        // Any locale containing "zh" (for example zh_CN or zh_TW) gets GBK; ja and ko must match
        // exactly, and every other locale falls back to Cp858.
        if (localeValue1.indexOf("zh") != -1) {
            encoding = "GBK";
        } else if (localeValue1.equals("ja")) {
            encoding = "SJIS";
        } else if (localeValue1.equals("ko")) {
            encoding = "EUC_KR";
        } else {
            encoding = "Cp858";
        }
    }

    public static String loadMailString(int index) {
        StringBuffer buffer = new StringBuffer();
        String confFile = System.getProperty("server.home") + File.separator + "webapps" + File.separator + "netflow" + File.separator + "html" + File.separator + fileNames[index];

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(confFile));

            String temp = null;
            // readLine drops line terminators, so the cached template becomes a single line with
            // no breaks between the original lines.
            while ((temp = reader.readLine()) != null) {
                buffer.append(temp);
            }
            // If reading fails, this slot keeps its prior value (null on first load), and that
            // value is what gets returned.
            mailContent[index] = buffer.toString();

        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (Exception eee) {
            }
        }
        return mailContent[index];
    }

    public static String getMailContent(int index, Map map) {
        String mailString = mailContent[index];
        // Templates load lazily and stay cached; later edits to the file are picked up only by
        // calling loadMailString directly.
        if (mailString == null) {
            mailString = loadMailString(index);
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = findPattern.matcher(mailString);
        int count = 0;
        String toBeReplaced = null;
        Object replacement = null;
        while (m.find()) {
            toBeReplaced = m.group(1);
            count++;
            replacement = map.get(toBeReplaced);
            // A key missing from the map is replaced by its own name, e.g. ${user} with no "user"
            // entry becomes user; quoteReplacement keeps any $ or backslash in a value literal.
            if (replacement == null) {
                replacement = toBeReplaced;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement.toString()));
        }
        m.appendTail(sb);
        return getMailContent1(index, sb);
    }

    public static String getMailContent1(int index, StringBuffer sb1) {
        String mailString = sb1.toString();
        StringBuffer result1 = new StringBuffer();
        // Runs on the output of the first pass, so @{...} text that arrived through a map value is
        // also localized.
        Matcher matcher = findPattern1.matcher(mailString);
        String toBeReplaced = null;
        String replacement = null;
        while (matcher.find()) {
            toBeReplaced = matcher.group(1);
            replacement = bundle.containsKey(toBeReplaced) ? bundle.getString(toBeReplaced) : null;
            if (replacement == null) {
                replacement = toBeReplaced;
            }
            matcher.appendReplacement(result1, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result1);
        return result1.toString();
    }
}
