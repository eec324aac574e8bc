/*
 * Sends one SOAP request to a WAAS Central Manager for the traffic statistics of the time frame
 * derived from the frequency, and stores the answer as WAAS_TrafficStats rows. makeCall builds the
 * URL, prepares TLS for https and posts the request with basic authentication. Only on HTTP 200
 * does it pass the body and the frame end to storeTrafficStats. storeTrafficStats cuts the answer
 * into <return> entries with a regex rather than an XML parser, and value() reads each field of an
 * entry.
 */
package com.adventnet.netflow.waas.requests;

import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.waas.WAASTrustManager;
import com.adventnet.netflow.waas.beans.WAASTrafficStatsBean;
import com.adventnet.netflow.waas.util.WAASReportUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Asks a WAAS Central Manager's TrafficAcceleration web service (https by default, trusting the CM
 * certificate kept by WAASTrustManager) for the traffic statistics of its devices in the call's
 * time frame, with the CM login, and stores them in WAAS_TrafficStats: one row per device,
 * application and interval end, a <return> element of the answer each, whose counters are named
 * after WAASTrafficStatsBean.COLUMNS (COMPRESSED_IN as compressedIn ...).
 */
public class WAASRequestParams
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.waas");
    private static WAASRequestParams instance = new WAASRequestParams();
    /**
     * Non-greedy and DOTALL, so each return element, with or without a namespace prefix and spread
     * across lines, becomes one match.
     */
    private static final Pattern RETURN = Pattern.compile("<(?:\\w+:)?return>(.*?)</(?:\\w+:)?return>", Pattern.DOTALL);

    public static WAASRequestParams getInstance()
    {
        return instance;
    }

    /**
     * Returns the HTTP status of the CM's answer, -1 when it could not be reached.
     */
    public int makeCall(String userName, String password, String cmIP, String cmPort, String cmProtocol, String frequency)
    {
        // Any protocol other than http, null included, falls back to https.
        String protocol = "http".equalsIgnoreCase(cmProtocol) ? "http" : "https";
        // Holds the frame start at index 0 and the end at index 1. The end is cast to Long further
        // down, so it must be a Long.
        ArrayList timeFrame = WAASReportUtil.getInstance().getStartEndFromFrequency(frequency);
        HttpURLConnection conn = null;
        try
        {
            // A null or non-numeric port throws here, and the catch turns that into -1.
            conn = (HttpURLConnection) new URL(protocol + "://" + cmIP + ":" + Integer.parseInt(cmPort.trim()) + "/ws/TrafficAcceleration").openConnection();
            if (conn instanceof HttpsURLConnection)
            {
                // Runs before javax.net.ssl.trustStore is read below. When that property is unset,
                // the connection keeps its default socket factory.
                WAASTrustManager.getInstance().checkForWAASCMCertificate(cmIP);
                WAASTrustManager.getInstance().setTrustStoreInCall();
                String trustStore = System.getProperty("javax.net.ssl.trustStore");
                if (trustStore != null)
                {
                    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                    try (InputStream in = new FileInputStream(trustStore))
                    {
                        ks.load(in, "passwd".toCharArray());
                    }
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(ks);
                    SSLContext sc = SSLContext.getInstance("TLS");
                    // Only trust managers from that store are given and no key managers, so no
                    // client certificate is offered.
                    sc.init(null, tmf.getTrustManagers(), null);
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
                }
            }
            // One minute each for connecting and reading, so a CM that does not respond ends in
            // the catch with -1 instead of blocking the caller.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            String login = userName + ":" + password;
            // Basic authentication encodes user:password as UTF-8 and then Base64; for example,
            // user a with password b gives YTpi.
            conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<retrieveTrafficStats><startTime>" + timeFrame.get(0) + "</startTime><endTime>" + timeFrame.get(1) + "</endTime></retrieveTrafficStats>"
                    + "</soapenv:Body></soapenv:Envelope>";
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            // Sends the request and waits for the status. A status other than 200 is returned
            // without reading the body.
            int status = conn.getResponseCode();
            nfLogger.log(Level.INFO, "WAAS CM " + cmIP + " answered " + status + " for the " + frequency + " statistics");
            if (status == HttpURLConnection.HTTP_OK)
            {
                String answer;
                try (InputStream in = conn.getInputStream())
                {
                    answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Any exception while storing, for example a non-numeric counter, reaches the
                // catch below and gives -1 even though the CM answered, and rows inserted before
                // it stay.
                storeTrafficStats(answer, (Long) timeFrame.get(1));
            }
            return status;
        }
        catch (Exception ex)
        {
            nfLogger.log(Level.WARNING, "WAAS CM " + cmIP + " could not be reached", ex);
            return -1;
        }
        finally
        {
            // Runs on every path, releasing the connection after success, an error status or an
            // exception.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }

    /**
     * Compiles a pattern per call that matches the first element with this local name under any
     * prefix. It takes the text up to the next '<', trimmed, and returns null when there is no
     * such element.
     */
    private static String value(String entry, String name)
    {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</", Pattern.DOTALL).matcher(entry);
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * An entry without a device or application name is skipped; a missing counter is 0 and a
     * missing endTime is the end of the time frame.
     */
    private void storeTrafficStats(String answer, long frameEnd)
    {
        // Columns and placeholders come from the same loop over COLUMNS, so their counts match: 3
        // fixed plus 12 counters gives 15.
        StringBuilder columns = new StringBuilder("DEVICE_NAME, APPLICATION_NAME, COLLECTION_TIME");
        StringBuilder marks = new StringBuilder("?, ?, ?");
        for (String column : WAASTrafficStatsBean.COLUMNS)
        {
            columns.append(", ").append(column);
            marks.append(", ?");
        }
        String insert = "insert into WAAS_TrafficStats (" + columns + ") values (" + marks + ")";
        int rows = 0;
        for (Matcher m = RETURN.matcher(answer); m.find();)
        {
            String entry = m.group(1);
            String device = value(entry, "deviceName");
            String app = value(entry, "appName");
            if (device == null || app == null)
            {
                continue;
            }
            String end = value(entry, "endTime");
            // Values are added in the column order above: device, application, time, then each
            // counter.
            LinkedList values = new LinkedList();
            values.add(device);
            values.add(app);
            // endTime is read as epoch milliseconds; a non-numeric value throws and stops storing
            // the remaining entries.
            values.add(new Timestamp(end == null ? frameEnd : Long.parseLong(end)));
            for (String column : WAASTrafficStatsBean.COLUMNS)
            {
                // Builds the element name from the column name. For example, COMPRESSED_IN
                // lowercased and split gives compressed and in, joined as compressedIn, and
                // PASSTHROUGH_PEER_OUT gives passthroughPeerOut.
                StringBuilder name = new StringBuilder();
                for (String part : column.toLowerCase().split("_"))
                {
                    name.append(name.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
                }
                String counter = value(entry, name.toString());
                values.add(counter == null ? 0L : Long.parseLong(counter));
            }
            // Each entry is its own insert, and rows counts only the inserts that executeUpdate
            // reports true for.
            if (DBQueryUtil.getInstance().executeUpdate(insert, values))
            {
                rows++;
            }
        }
        nfLogger.log(Level.INFO, "WAAS statistics stored : " + rows + " rows");
    }
}
