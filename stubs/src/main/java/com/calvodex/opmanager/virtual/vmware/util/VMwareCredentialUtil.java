// Stand-in for the monitoring host's VMwareCredentialUtil: tests a VMware login by logging in to the web
// service (SOAP over HTTP at /sdk, handed on to the JDK HTTP client) and out again. Answers "SUCCESS" or a
// code: VM-101 login refused, VM-102 no connection, VM-104 not a VMware web service. Stored credentials
// are read from CredentialManager (USERNAME, PASSWORD, PROTOCOL, PORT); passwords are kept as entered.
package com.calvodex.opmanager.virtual.vmware.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VMwareCredentialUtil {

    private static final Logger LOGGER = Logger.getLogger(VMwareCredentialUtil.class.getName());
    private static final VMwareCredentialUtil INSTANCE = new VMwareCredentialUtil();
    private static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:urn=\"urn:vim25\"><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

    public static VMwareCredentialUtil getInstance() {
        return INSTANCE;
    }

    public static String decryptPassword(String password) {
        return password;
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static HttpResponse<String> post(HttpClient client, String url, String body, String cookie) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
                .header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", "urn:vim25/5.0")
                .POST(HttpRequest.BodyPublishers.ofString(String.format(ENVELOPE, body)));
        if (cookie != null) {
            b.header("Cookie", cookie);
        }
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Logs in to the web service of host; the two flags (update / new credential) change nothing here. */
    public static String checkWebService(String host, VMwareCredInfo cred, boolean updateCredential, boolean newCredential) {
        String url = (cred.getProtocol() == null ? "https" : cred.getProtocol()) + "://" + host + ":" + cred.getPort() + "/sdk";
        HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
        try {
            HttpResponse<String> sc = post(client, url,
                    "<urn:RetrieveServiceContent><urn:_this type=\"ServiceInstance\">ServiceInstance</urn:_this></urn:RetrieveServiceContent>", null);
            Matcher m = Pattern.compile("<sessionManager type=\"SessionManager\">([^<]+)</sessionManager>").matcher(sc.body());
            if (!m.find()) {
                return "VM-104";
            }
            String sessionManager = m.group(1);
            HttpResponse<String> login = post(client, url, "<urn:Login><urn:_this type=\"SessionManager\">" + xml(sessionManager)
                    + "</urn:_this><urn:userName>" + xml(cred.getUserName()) + "</urn:userName><urn:password>"
                    + xml(cred.getPassword()) + "</urn:password></urn:Login>", null);
            if (login.statusCode() != 200) {
                return login.body().contains("InvalidLogin") ? "VM-101" : "VM-104";
            }
            String cookie = login.headers().firstValue("Set-Cookie").map(c -> c.split(";")[0]).orElse(null);
            post(client, url, "<urn:Logout><urn:_this type=\"SessionManager\">" + xml(sessionManager) + "</urn:_this></urn:Logout>", cookie);
            return "SUCCESS";
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "VMware web service " + url, e);
            return "VM-102";
        }
    }

    public String getErrorMessage(String code) {
        if ("VM-101".equals(code)) {
            return "The user name or password is not accepted";
        }
        if ("VM-102".equals(code)) {
            return "Cannot connect to the VMware web service";
        }
        if ("VM-104".equals(code)) {
            return "The device did not answer as a VMware web service";
        }
        return code;
    }

    /** Tests the named stored credential on a device: the success text, or the error. */
    public String testCredential(String deviceName, String credentialName, boolean updateCredential, boolean newCredential) {
        try {
            List<Map<String, Object>> rows = OpManagerDBUtil.getInstance().queryRows(
                    "SELECT USERNAME, PASSWORD, PROTOCOL, PORT FROM CredentialManager WHERE CREDENTIALNAME=?", credentialName);
            if (rows.isEmpty()) {
                return "No credential named " + credentialName;
            }
            Map<String, Object> r = rows.get(0);
            VMwareCredInfo cred = new VMwareCredInfo();
            cred.setUserName((String) r.get("USERNAME"));
            cred.setPassword((String) r.get("PASSWORD"));
            if (r.get("PROTOCOL") != null) {
                cred.setProtocol(r.get("PROTOCOL").toString());
            }
            if (r.get("PORT") != null) {
                cred.setPort(((Number) r.get("PORT")).intValue());
            }
            String code = checkWebService(deviceName, cred, updateCredential, newCredential);
            return "SUCCESS".equals(code) ? NmsUtil.GetString("webclient.vimonitor.editinfo.test.success") : getErrorMessage(code);
        } catch (Exception e) {
            return "Cannot read the credential " + credentialName + ": " + e.getMessage();
        }
    }
}
