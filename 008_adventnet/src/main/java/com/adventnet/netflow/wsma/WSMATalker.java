/*
 * Sends one DeviceBean's command to a router and writes the outcome back into that same bean.
 * callDevice builds the SOAP body with request(), posts it, maps the HTTP status or the exception
 * to a fail code, and then readResponse parses the answer. Only when a configuration call ends
 * with code 0 does recordConfiguration store what changed, so the database follows what the router
 * accepted. syncNFAWithRouterConfig reuses callDevice in exec mode to read the running
 * configuration, and it publishes progress and counts through DeviceBean's static process fields,
 * which every caller shares.
 */
package com.adventnet.netflow.wsma;

import com.adventnet.netflow.utils.DBQueryUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to a router's WSMA agent over HTTPS: show commands go to /wsma/exec, configuration lines
 * to /wsma/config, each as a SOAP request built from the bean's "<cmd>...</cmd>" lines with the
 * router login. The router's certificate must be one the JVM trusts. The answer and the outcome go back into the bean; a configuration the router
 * applied is recorded (Device_Config, Assign_Info, Profile, MediatraceSession) for the pages.
 */
public class WSMATalker
{
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.netflow.netflow.wsma");
    /**
     * Milliseconds, used for both the connect and the read limit; going past either raises
     * SocketTimeoutException, which callDevice reports as -7.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Non-greedy and DOTALL, so each pair is matched separately even across line breaks:
     * "<cmd>show a</cmd><cmd>show b</cmd>" gives two commands.
     */
    private static final Pattern CMD = Pattern.compile("<cmd>(.*?)</cmd>", Pattern.DOTALL);
    private static WSMATalker instance = new WSMATalker();

    public static WSMATalker getInstance()
    {
        return instance;
    }

    /**
     * For exec, each <cmd> becomes its own trimmed execCLI element; for configuration, the whole
     * command string goes unchanged inside cli-config-data. The correlator is the current time in
     * milliseconds.
     */
    private static String request(DeviceBean devBean)
    {
        // Only 1 means exec; any other value, including the default 0, is sent as configuration.
        boolean exec = devBean.getCommandType() == 1;
        StringBuilder body = new StringBuilder();
        if (exec)
        {
            Matcher m = CMD.matcher(devBean.getCommandString());
            while (m.find())
            {
                body.append("<execCLI><cmd>").append(m.group(1).trim()).append("</cmd></execCLI>");
            }
        }
        else
        {
            body.append("<configApply details=\"all\"><config-data><cli-config-data>").append(devBean.getCommandString()).append("</cli-config-data></config-data></configApply>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
                + "<request xmlns=\"urn:cisco:wsma-" + (exec ? "exec" : "config") + "\" correlator=\"" + System.currentTimeMillis() + "\">" + body
                + "</request></SOAP:Body></SOAP:Envelope>";
    }

    /**
     * Sends the bean's command to its router and records the outcome in it (see
     * DeviceBean.setReasonForFail).
     */
    public void callDevice(DeviceBean devBean)
    {
        // Reset first because a bean can be reused, for example through getPreviousInstance; later
        // steps only overwrite this code on failure.
        devBean.setReasonForFail((byte) 0);
        // An empty command is reported as -8 without opening a connection.
        if (devBean.getCommandString() == null || devBean.getCommandString().trim().length() == 0)
        {
            devBean.setReasonForFail((byte) -8);
            return;
        }
        HttpURLConnection conn = null;
        try
        {
            boolean exec = devBean.getCommandType() == 1;
            conn = (HttpURLConnection) new URL("https://" + devBean.getRouterIP() + "/wsma/" + (exec ? "exec" : "config")).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The Authorization header is sent only when a user name is known; a null password
            // becomes empty, so "admin" is encoded as "admin:".
            if (devBean.getUserName() != null)
            {
                String login = devBean.getUserName() + ":" + (devBean.getPassword() == null ? "" : devBean.getPassword());
                conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            }
            // The body must be written and the stream closed before getResponseCode, which
            // completes the request and waits for the status.
            try (OutputStream out = conn.getOutputStream())
            {
                out.write(request(devBean).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // 401 is checked before the general non-200 test so that a refused login gets its own
            // code.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                devBean.setReasonForFail((byte) -12);
                return;
            }
            if (status != HttpURLConnection.HTTP_OK)
            {
                // Any other status, for example 500, gives -5 with "HTTP 500" as the message.
                devBean.setReasonForFail((byte) -5);
                devBean.setResponseMsg("HTTP " + status);
                return;
            }
            String response;
            try (InputStream in = conn.getInputStream())
            {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                response = buf.toString(StandardCharsets.UTF_8.name());
            }
            readResponse(devBean, response, exec);
            // Configuration is recorded only if readResponse left the code at 0; exec answers are
            // never stored.
            if (devBean.getReasonForFail() == 0 && !exec)
            {
                recordConfiguration(devBean);
            }
        }
        catch (SocketTimeoutException ex)
        {
            // Timeouts on either connect or read end up here. Any other exception, including one
            // thrown inside recordConfiguration after the router has applied the lines, falls to
            // -13 below.
            devBean.setReasonForFail((byte) -7);
        }
        catch (UnknownHostException | ConnectException | NoRouteToHostException ex)
        {
            devBean.setReasonForFail((byte) -6);
        }
        catch (Exception ex)
        {
            devBean.setReasonForFail((byte) -13);
            NFLOGGER.log(Level.FINER, "WSMA call to " + devBean.getRouterIP() + " failed", ex);
        }
        finally
        {
            if (conn != null)
            {
                // Runs on every path, including the early returns.
                conn.disconnect();
            }
        }
    }

    private static String unescape(String text)
    {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and is not decoded twice into "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static String first(String text, String regex)
    {
        // Returns the first match's group 1, trimmed and unescaped, or null when there is no
        // match.
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    /**
     * A WSMA answer carries success="1" or success="0" with an error message; a configuration
     * answer also gives each line with <success/> or <failure>.
     */
    private static void readResponse(DeviceBean devBean, String response, boolean exec)
    {
        // Without a success attribute the body is not treated as a WSMA answer, so the code is -8
        // and the raw text is kept for display.
        String success = first(response, "success=\"(\\d)\"");
        if (success == null)
        {
            devBean.setReasonForFail((byte) -8);
            devBean.setResponseFromRouter(response);
            return;
        }
        if (exec)
        {
            StringBuilder output = new StringBuilder();
            Matcher m = Pattern.compile("<text>(.*?)</text>", Pattern.DOTALL).matcher(response);
            while (m.find())
            {
                // The <text> blocks are joined as they are, untrimmed, to form the command output.
                output.append(unescape(m.group(1)));
            }
            devBean.setResponseFromRouter(output.toString());
        }
        else
        {
            Matcher m = Pattern.compile("<resultEntry>(.*?)</resultEntry>", Pattern.DOTALL).matcher(response);
            int line = 0;
            // Entries are numbered from 1. statusHash and the error map are keyed by the line
            // text, so a repeated line keeps only its last status. Any "<success" in the entry
            // counts as applied.
            while (m.find())
            {
                String entry = m.group(1);
                String cli = first(entry, "<cli>(.*?)</cli>");
                boolean applied = entry.contains("<success");
                devBean.configCommandHash.put(++line, cli);
                devBean.statusHash.put(cli, applied);
                if (!applied)
                {
                    // A failed line without a <text> element stores null here.
                    devBean.getConfigErrCodeHash().put(cli, first(entry, "<text>(.*?)</text>"));
                }
            }
        }
        // Per-line results are filled in first, then a failed answer sets -15 for exec or -10 for
        // configuration. Its error message replaces the response only when the message exists.
        if (!"1".equals(success))
        {
            String error = first(response, "<errorMessage>(.*?)</errorMessage>");
            devBean.setResponseMsg(error == null ? "" : error);
            devBean.setResponseFromRouter(error != null ? error : devBean.getResponseFromRouter());
            devBean.setReasonForFail((byte) (exec ? -15 : -10));
        }
    }

    private static LinkedList params(Object... values)
    {
        LinkedList whereCri = new LinkedList();
        for (Object value : values)
        {
            whereCri.add(value);
        }
        return whereCri;
    }

    /**
     * Keeps what the router now holds: a flow configuration (with the interfaces it is applied
     * on) is added or, for a delete or de-assign, removed; a mediatrace profile or session is
     * added so the schedule polls it.
     */
    private static void recordConfiguration(DeviceBean devBean)
    {
        DBQueryUtil db = DBQueryUtil.getInstance();
        if (devBean.del_action || devBean.deassign_action)
        {
            // The Device_Config delete also removes rows whose ATTACH_ID is the deleted id, so
            // configurations attached to it go too; a de-assign removes only the interface
            // assignments.
            if ("CONFIG_ID".equals(devBean.del_profileType) && devBean.del_tblname != null)
            {
                db.executeUpdate("delete from Assign_Info where CONFIG_ID = ?", params(devBean.deleteid));
                if (devBean.del_action)
                {
                    db.executeUpdate("delete from Device_Config where CONFIG_ID = ? or ATTACH_ID = ?", params(devBean.deleteid, devBean.deleteid));
                }
            }
            else if (devBean.action == 102 && devBean.del_paramname != null)
            {
                // A mediatrace session is marked Deleted rather than removed.
                db.executeUpdate("update MediatraceSession set STATE = 'Deleted' where SESSION_ID = ?", params(devBean.del_paramname));
            }
            // Returning here keeps delete and de-assign requests out of the add branches below.
            return;
        }
        if (devBean.mainOperation == 0 && devBean.configname != null)
        {
            long configID = WSMAUtil.getInstance().doesThisConfigAlreadyExists(devBean.action, devBean.getRouterIP(), "Device_Config", "CONFIG_NAME", devBean.configname);
            // An existing configuration with this name keeps its id, and only its interface rows
            // are added.
            if (configID == -1)
            {
                String max = db.executeQueryForSingleValue("select max(CONFIG_ID) from Device_Config", null);
                // The next id is the current maximum plus one: 41 gives 42, and an empty table
                // gives 1.
                configID = (max == null) ? 1 : Long.parseLong(max.trim()) + 1;
                // Action 21 takes its destination and port from the netflowserver1 and
                // netflowport1 fields. A port that is not all digits is stored as -1, so "2055"
                // gives 2055 and "" gives -1.
                String destination = devBean.action == 21 ? devBean.netflowserver1 : devBean.destination;
                String port = devBean.action == 21 ? devBean.netflowport1 : devBean.transportudp;
                db.executeUpdate("insert into Device_Config (CONFIG_ID, ROUTER_IP, CONFIG_NAME, CONFIG_TYPE, ATTACH_ID, CONFIG_SUMMARY, INFO, DESTINATION_IP, PORT) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        params(configID, devBean.getRouterIP(), devBean.configname, devBean.getConfigType(), (long) devBean.getAttachId(), devBean.description == null ? "" : devBean.description,
                                devBean.flowrecordtype == null ? "" : devBean.flowrecordtype, destination == null ? "" : destination, port == null || !port.trim().matches("\\d+") ? -1 : Integer.parseInt(port.trim())));
            }
            ArrayList names = devBean.interfaceArray;
            java.util.HashMap indexes = DeviceBean.getInterfaceNameMap(devBean.getRouterIP());
            for (int i = 0; i < names.size(); i++)
            {
                Object index = null;
                // Scans every interface, so the last index whose description equals the name wins;
                // an unknown name is stored as index -1.
                for (Object key : indexes.keySet())
                {
                    index = names.get(i).equals(indexes.get(key)) ? key : index;
                }
                // A direction set for a single interface overrides the bean's flowdirection;
                // intVsDir values must be Integer for the cast.
                Object dir = devBean.intVsDir.get(names.get(i));
                db.executeUpdate("insert into Assign_Info (CONFIG_ID, INTERFACE_NAME, INTERFACE_INDEX, DIRECTION) values (?, ?, ?, ?)",
                        params(configID, names.get(i), index == null ? -1 : Integer.parseInt(index.toString().trim()), dir == null ? (int) devBean.flowdirection : ((Integer) dir).intValue()));
            }
        }
        else if (devBean.action == 105 && devBean.profilename != null)
        {
            db.executeUpdate("insert into Profile (PROFILE_NAME, PROFILE_TYPE, METRIC_LIST) values (?, ?, ?)", params(devBean.profilename, devBean.profiletype, devBean.metrictype));
        }
        else if (devBean.action == 102 && devBean.sessionid != null)
        {
            // sessionid must parse as a long, or the exception surfaces in callDevice as -13.
            db.executeUpdate("insert into MediatraceSession (SESSION_ID, SESSION_NAME, PROFILE, INITIATOR_IP, STATE) values (?, ?, ?, ?, ?)",
                    params(Long.parseLong(devBean.sessionid), devBean.sessionname, devBean.profilename, devBean.getRouterIP(), devBean.state));
        }
    }

    /**
     * Reads the router's flow configuration (show running-config) and records the progress and
     * the number found of each kind in DeviceBean's process fields (1 reading, 2 done, 3 failed).
     */
    public void syncNFAWithRouterConfig(String routerIP)
    {
        // All eight states are set to 1 before the call, so anything polling them sees the sync in
        // progress.
        DeviceBean.traditionalnfaprocess = DeviceBean.intassignprocess = DeviceBean.flowexpprocess = DeviceBean.flowrecprocess = 1;
        DeviceBean.flowmonprocess = DeviceBean.mediarecprocess = DeviceBean.mediamonprocess = DeviceBean.mediapolicyprocess = 1;
        DeviceBean bean = new DeviceBean();
        // A null login makes the bean use the login stored for this router.
        bean.setWSMARouterConfig(routerIP, null, null, 0);
        RouterCommandCenter.setAnyValidCommandDirectly(bean, "<cmd>show running-config</cmd>");
        // Type 1 sends the command to the exec endpoint.
        bean.setCommandType((byte) 1);
        callDevice(bean);
        byte state = (byte) (bean.getReasonForFail() == 0 ? 2 : 3);
        // Counts are taken even on failure; a missing response counts as zero, while after a -8
        // the raw response is scanned.
        String config = bean.getResponseFromRouter() == null ? "" : bean.getResponseFromRouter();
        // (?m) lets ^ match at every line start, so only top-level lines that begin in column 0
        // count.
        DeviceBean.traditionalnfaprocesscount = count(config, "(?m)^ip flow-export destination ");
        DeviceBean.flowexpprocesscount = count(config, "(?m)^flow exporter ");
        // The lookahead leaves out "flow record type performance-monitor" records, which are
        // counted separately below.
        DeviceBean.flowrecprocesscount = count(config, "(?m)^flow record (?!type)");
        DeviceBean.flowmonprocesscount = count(config, "(?m)^flow monitor (?!type)");
        DeviceBean.mediarecprocesscount = count(config, "(?m)^flow record type performance-monitor ");
        DeviceBean.mediamonprocesscount = count(config, "(?m)^flow monitor type performance-monitor ");
        DeviceBean.mediapolicyprocesscount = count(config, "(?m)^policy-map type performance-monitor ");
        // Interface assignments are indented lines: " ip flow monitor M input" counts once.
        DeviceBean.intassignprocesscount = count(config, "(?m)^ +(ip flow monitor|ipv6 flow monitor|service-policy type performance-monitor|ip flow ingress|ip flow egress)");
        DeviceBean.traditionalnfaprocess = DeviceBean.intassignprocess = DeviceBean.flowexpprocess = DeviceBean.flowrecprocess = state;
        DeviceBean.flowmonprocess = DeviceBean.mediarecprocess = DeviceBean.mediamonprocess = DeviceBean.mediapolicyprocess = state;
    }

    private static int count(String text, String regex)
    {
        int n = 0;
        // Counts non-overlapping matches.
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find();)
        {
            n++;
        }
        return n;
    }
}
