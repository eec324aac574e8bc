/*
 * Gates each request behind a sign-on ticket issued by a co-installed monitoring host, and loads
 * settings from that host once after a cold start. Without the host the request passes straight
 * through. With it, the first requests record the protocol and server name, then fetch users,
 * mail, add-on, SNMPv3 and proxy data from the host's NPMRequestHandler on localhost. A ticket
 * from the "ticket" parameter or NPMTICKET cookie is taken from a static cache or validated
 * against the host; requests without a valid one are redirected to the host. Valid requests get
 * credential, theme, callP and time zone set, then go down the chain wrapped.
 */
package com.adventnet.npm;

import com.adventnet.authentication.Credential;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netflow.alerting.MailServerSettings;
import com.adventnet.netflow.flow.util.NetFlowParamsHandler;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.npm.NfToOpManPortUpdate;
import com.adventnet.netflow.utils.OpmNpmHandShake;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLHandshakeException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NFAAuthFilter implements Filter {
    /**
     * Maps a ticket string to its validated Ticket, so the host is asked only on a cache miss; in
     * this class entries are removed only by a logout request.
     */
    private static Map<String, Ticket> ticketCache = new ConcurrentHashMap<>();
    /**
     * Keeps the session current when each ticket was first validated, so a logout can invalidate
     * that session even when it differs from the session of the logout request.
     */
    private static Map<String, HttpSession> ticketToSession = new ConcurrentHashMap<>();
    private static final String NPM_TICKET = "NPMTICKET";
    private static final String ENCODING = "ISO-8859-1";

    private FilterConfig filterConfig = null;
    /**
     * Static port properties read from the host; null until the host reports them, and doFilter
     * retries the read while it stays null. Also carries a "hostName" entry into the theme lookup.
     */
    private static Properties opManPorts = null;
    /**
     * Host web server port used for redirects and localhost calls, set to "80" when the host gives
     * no WEBSERVER_PORT.
     */
    private String port = null;
    private String opmHost = null;
    /**
     * Static one-time guards shared by all instances: firstTime is cleared once protocol and
     * server name are recorded, and userFirstTime once the cold-start settings load has run.
     */
    private static boolean firstTime = true;
    private static boolean userFirstTime = true;
    private static final Logger NFLOGGER = Logger.getLogger("com.adventnet.npm");

    /**
     * Reads the host port information once when the container starts the filter.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        initOpManagerPortInfo();
    }

    public void destroy() {
        filterConfig = null;
    }

    /**
     * Function to get the WEBSERVER_PORT from OpManager
     */

    private void initOpManagerPortInfo() {
        // Does nothing unless the host is installed; a missing property set or a missing
        // WEBSERVER_PORT key both fall back to "80", and the chosen port is also published in
        // CommonUtil.opmPort for other code.
        NfToOpManPortUpdate nu = NfToOpManPortUpdate.getInstance();
        if (nu.isOpManagerInstalled()) {
            opManPorts = nu.getOpManagerPortValues();
            if (opManPorts != null && opManPorts.containsKey("WEBSERVER_PORT")) {
                port = opManPorts.getProperty("WEBSERVER_PORT");
            } else {
                port = "80";
            }
            CommonUtil.opmPort = port;
            NFLOGGER.log(Level.INFO, "the web server port is set to {0} ", opManPorts);
            NFLOGGER.log(Level.INFO, " CommonUtil.opmPort {0} ", CommonUtil.opmPort);

        }
        nu = null;
    }

    /**
     * Runs in a fixed order: one-time protocol setup, handshake, one-time cold-start load,
     * one-time host recording, role refresh, ticket lookup, then redirect, logout, or pass-through
     * with request attributes.
     */
    public void doFilter(final ServletRequest req, final ServletResponse res, final FilterChain chain) throws IOException, ServletException {
        // The ticket sign-on is the monitoring host's: without the host installed the request goes on, its
        // session given the server's time zone as below.
        if (!NfToOpManPortUpdate.getInstance().isOpManagerInstalled()) {
            if (((HttpServletRequest) req).getSession().getAttribute("userTimeZone") == null) {
                ((HttpServletRequest) req).getSession().setAttribute("userTimeZone", TimeZone.getDefault().getID());
            }
            chain.doFilter(req, res);
            return;
        }
        // The protocol name is the part of getProtocol() before "/", upgraded when the connection
        // is secure, e.g. "HTTP/1.1" on a TLS connection gives "HTTPS".
        if (firstTime) {// to check the protocol used is http or https
            NFLOGGER.log(Level.FINE, " It is first time ");

            boolean isSecure = req.isSecure();
            String protocol = req.getProtocol();
            String opmProtocol = protocol.substring(0, protocol.indexOf("/"));

            if (isSecure && "HTTP".equalsIgnoreCase(opmProtocol)) {
                opmProtocol = "HTTPS";
            }
            CommonUtil.setOpmProtocol(opmProtocol);
            NFLOGGER.log(Level.FINER, " the protocol is {0}", CommonUtil.getOpmProtocol());
            // Add-on details are fetched here because the protocol needed for the localhost URL
            // has just been set; port comes from init.
            getAddOnDetails(req, res);
        }

        try {
            // Runs on every request; a failure is only logged and the request carries on.
            OpmNpmHandShake.subscribe();
        } catch (Exception e) {
            NFLOGGER.log(Level.SEVERE, "Exception while trusting all certificates {0}" + e);
            e.printStackTrace();
        }

        // Runs once, after a cold start: users are imported from the host before the settings
        // loads; the license is applied after userFirstTime is cleared, and add-on details are
        // fetched again afterwards.
        if ((NetFlowUtil.coldStart) && (userFirstTime)) {
            NFACredentialHandler.getInstance().addUserfromOpManager();
            boolean loadMail = loadMailServer((HttpServletRequest) req);
            if (loadMail) {
                NFLOGGER.log(Level.INFO, "Mail Srever Settings loaded successfully");
            }
            getAddOnDetails(req, res);
            loadSNMPV3Credentials(req, res);
            loadProxyServerSetting(req, res);
            userFirstTime = false;
            applyLicense();

            getAddOnDetails(req, res);
        }
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // Cleared only after the cold-start block, so a cold-start load on the first request
        // already sees the protocol set above; the two add-on license flags are read from the host
        // at the same time.
        if (firstTime) {
            NfToOpManPortUpdate.getInstance().updateProtocol(CommonUtil.getOpmProtocol());
            CommonUtil.setOpmHost(request.getServerName());
            firstTime = false;
            NetFlowUtil.getInstance().enableNetFlowCBQoS = NfToOpManPortUpdate.getInstance().getAddOnLicense("CBQoS");
            NetFlowUtil.getInstance().enableNetFlowBilling = NfToOpManPortUpdate.getInstance().getAddOnLicense("Billing");
            NFLOGGER.log(Level.INFO, "enableNetFlowCBQoS  is set to {0}", NetFlowUtil.getInstance().enableNetFlowCBQoS);
            NFLOGGER.log(Level.INFO, "enableNetFlowBilling is set to {0} ", NetFlowUtil.getInstance().enableNetFlowBilling);
        }
        // Once the credential table is filled, user roles are repopulated on every request.
        if (NFACredentialHandler.isTableFilled) {
            NFACredentialHandler.getInstance();
            NFACredentialHandler.populateUserRoles();
        }

        String url = request.getRequestURI();
        request.getQueryString();

        // to set the port
        if (opManPorts == null) {
            // Retries the port read while the host has not yet given port properties.
            initOpManagerPortInfo();
        }

        Ticket t = null;

        String ticket = request.getParameter("ticket"); // First check to see if the request has the ticket parameter
        String cookie_ticket = getCookie(request, NPM_TICKET); // then check if the NPM cookie is available and get the ticket value
        String action = request.getParameter("action");

        HttpSession hs = request.getSession();
        // The parameter wins over the cookie, e.g. parameter "abc" with cookie "xyz" looks up
        // "abc"; the cookie itself is not rewritten here.
        if (ticket != null) { // The ticket parameter takes precedence over the cookie
            cookie_ticket = ticket;
        }

        // A cache hit skips the host call; on a miss, only a successful validation is cached, so a
        // rejected ticket is checked again on its next use.
        if (cookie_ticket != null) {                //If the cookie ticket is not null then get existing ticket object from ticket cache
            t = ticketCache.get(cookie_ticket);
            if (t == null) {
                if ((t = validateTicket(cookie_ticket, request)) != null) {// If the ticket object from cache is null then validate the ticket and get a new ticket object
                    ticketCache.put(cookie_ticket, t);
                    ticketToSession.put(cookie_ticket, request.getSession());
                }
            }
        }

        if (t == null) {
            NFLOGGER.log(Level.INFO, "no credential is present. Have to authenticate the request.");
            if (cookie_ticket != null) {// the ticket is invalid, so remove the stale cookie
                removeCookie(request, response, NPM_TICKET);
            }
            //redirect to server for authentication


            url = CommonUtil.getOpmProtocol() + "://" + request.getServerName() + ":" + port;
            NFLOGGER.log(Level.INFO, " NFAAuthFilter :: doFilter ::redirect url :: " + url);
            response.sendRedirect(url);
            return;
        } else {

            // Logout drops the ticket from both maps and invalidates the session stored for it;
            // nothing is written to the response and the chain is not called.
            if ((action != null) && (action.equals("logout"))) {//Some cleaning up stage

                NFLOGGER.log(Level.INFO, " Logout called.. and  invaldidating session");
                ticketCache.remove(cookie_ticket);
                HttpSession session = ticketToSession.remove(cookie_ticket);
                if (session != null) {
                    session.removeAttribute("com.adventnet.authentication.Credential");
                    session.invalidate();
                }

                return;
            }

            // The handler may return a different request object; later steps use the returned one,
            // while the credential is read from the session taken earlier.
            request = NFACredentialHandler.handle(request, t);

            String userName;
            NFLOGGER.log(Level.FINER, " Credential :: doFilter :: :: hs " + hs);

            Credential cr = (Credential) hs.getAttribute("com.adventnet.authentication.Credential");
            NFLOGGER.log(Level.FINER, " Credential details are {0} " + cr);
            if (cr != null) {
                userName = cr.getLoginName();
                NFLOGGER.log(Level.FINER, " user name  is {0} " + cr);
                // Since the theme attribute is set on every request with a credential, the host
                // theme lookup runs at most once per session.
                if (hs.getAttribute("theme") == null && opManPorts != null) {
                    String hostName = request.getServerName();
                    opManPorts.setProperty("hostName", hostName);
                    String themeName = "CreamyBlue";
                    themeName = NFACredentialHandler.getThemeFromOpManager(userName, opManPorts);
                    NFLOGGER.log(Level.FINE, " themeName is coming null setting to {0} for user {1}", new Object[]{themeName, userName});
                }
                hs.setAttribute("theme", NFACredentialHandler.getSkinForUser(userName));
                NFLOGGER.log(Level.FINE, " themeName is coming as {0} for user {1}", new Object[]{NFACredentialHandler.getSkinForUser(userName), userName});
            }

            // A callP parameter is stored in a cookie so later requests without it keep the same
            // value. With neither parameter nor cookie it defaults to "true". callFromOpman is
            // local to this request.
            String callFromOpman;
            if (request.getParameter("callP") != null) {
                callFromOpman = request.getParameter("callP");
                Cookie cookie = new Cookie("callFromOpman", callFromOpman);
                cookie.setSecure(request.getScheme().equals("https"));
                cookie.setPath("/");
                response.addCookie(cookie);
                NFLOGGER.log(Level.FINER, " adding cookie {0} ", cookie);

            } else {
                callFromOpman = getCookie(request, "callFromOpman");
                if (callFromOpman == null) {
                    callFromOpman = "true";
                    Cookie cookie = new Cookie("callFromOpman", "true");
                    cookie.setSecure(request.getScheme().equals("https"));
                    cookie.setPath("/");
                    response.addCookie(cookie);
                    NFLOGGER.log(Level.FINER, " callFromOpman is null {0} ", cookie);
                } else {
                    NFLOGGER.log(Level.FINER, " callFromOpman is  {0} ", callFromOpman);
                }
            }

            // Any value other than "true", ignoring case, becomes "false", e.g. callP=TRUE gives
            // "true" and callP=no gives "false".
            if (callFromOpman.equalsIgnoreCase("true")) {
                request.setAttribute("callP", "true");
                NFLOGGER.log(Level.FINER, " callP is set to true");
            } else {
                request.setAttribute("callP", "false");
                NFLOGGER.log(Level.FINER, " callP is set to false");
            }

            // A session without a time zone gets the server's default zone ID.
            if (request.getSession().getAttribute("userTimeZone") == null) {
                request.getSession().setAttribute("userTimeZone", TimeZone.getDefault().getID());
                NFLOGGER.log(Level.FINER, " userTimeZone {0} " + TimeZone.getDefault().getID());
            }
            // Downstream code sees the wrapper, not the request returned by the credential
            // handler.
            ServletRequest hsReq = new HttpServletRequestExt(request); // wrap the request before passing it down the chain
            NFLOGGER.log(Level.FINER, " ServletRequest {0} " + hsReq);
            chain.doFilter(hsReq, response);
        }
    }

    /**
     * Expires the browser cookie by sending the same name and path "/" with Max-Age 0; the Secure
     * flag follows the request scheme.
     */
    public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        Cookie cookie = new Cookie(name, "removed");
        cookie.setMaxAge(0);
        cookie.setSecure(request.getScheme().equals("https"));
        cookie.setPath("/");
        response.addCookie(cookie);
        NFLOGGER.log(Level.FINER, " removeCookie {0}  ", cookie);
    }

    /**
     * Sends a cookie with no max age, so it lasts for the browser session, at path "/", marked
     * Secure only on https requests.
     */
    public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value) {
        Cookie cookie = new Cookie(name, value);
        cookie.setSecure(request.getScheme().equals("https"));
        cookie.setPath("/");
        response.addCookie(cookie);
        NFLOGGER.log(Level.FINER, " adding setCookie {0}  ", cookie);
    }

    /**
     * Returns the value of the first cookie whose name matches exactly, or null when the request
     * has no cookies or none match.
     */
    public static String getCookie(HttpServletRequest request, String name) {

        Cookie[] cookies = request.getCookies();
        String ticket = null;
        if (cookies != null) {
            for (int i = 0; i < cookies.length; i++) {

                if (cookies[i].getName().equals(name)) {
                    ticket = cookies[i].getValue();
                    NFLOGGER.log(Level.FINER, " the cookie value for {0} is found ", name);
                    break;
                }
            }
        }
        return ticket;
    }

    /**
     * Asks the host's handler on localhost to validate the URL-encoded ticket and reads back a
     * Properties body with RESULT, LOGIN_ID and ROLES; returns null when RESULT is not true or
     * when any exception is thrown, so callers see one failure value.
     */
    public static Ticket validateTicket(String ticket, HttpServletRequest request) {
        Ticket t = null;

        try {
            String port = "80";

            // The port is read again from the shared properties here because this method is static
            // and cannot see the instance port.
            if (opManPorts != null && opManPorts.containsKey("WEBSERVER_PORT")) {
                port = opManPorts.getProperty("WEBSERVER_PORT");
            }

            String url1 = CommonUtil.getOpmProtocol() + "://localhost:" + port + "/unauthenticatedservlets/NPMRequestHandler";
            StringBuffer url = new StringBuffer(url1);
            url.append("?");
            url.append("action=validate");
            url.append("&");
            url.append("ticket").append("=").append(encode(ticket));

            Properties p = requestFromServer(url.toString());
            NFLOGGER.log(Level.FINE, " the URL in validateTicket is {0}", url1);

            // Only "true" in any case parses to true; a missing RESULT parses to false and ends
            // validation.
            boolean result = new Boolean(p.getProperty("RESULT"));

            if (!result) {
                NFLOGGER.log(Level.INFO, "The validation result is false ");
                return null;
            }
            t = new Ticket();
            t.ticket = ticket;
            String user = p.getProperty("LOGIN_ID");
            String userName = user;
            if (userName.indexOf("null") != -1) {
                userName = user.substring(user.indexOf('\\') + 1);
            }
            t.principal = userName;
            String role = p.getProperty("ROLES");
            // The role string is the host role followed by its mapped names, e.g. role "Operator"
            // mapped to [A, B] gives "Operator;A;B;SystemAdmin;" plus each group name and ";",
            // while "Administrator" mapped to [X] gives
            // "Administrator;X;AccessAllTables;AccessAllMethods".
            ArrayList<String> roles = NFACredentialHandler.roleMap.get(role);
            StringBuffer tempString = new StringBuffer();
            for (int i = 0; i < roles.size(); i++) {
                if (i == 0) {
                    tempString.append(role + ";" + roles.get(i));
                } else {
                    tempString.append(";" + roles.get(i));
                }
            }
            if (role.equalsIgnoreCase("Operator")) {
                tempString.append(";SystemAdmin;");
                appendGroups(tempString, userName);
            }
            if (role.equalsIgnoreCase("Administrator")) {
                tempString.append(";AccessAllTables")
                        .append(";AccessAllMethods");
            }
            t.roles = tempString.toString();

            NFLOGGER.log(Level.INFO, "The validation tempString {0} ", tempString);
            // The ticket keeps the client address and the full host reply for later use.
            t.ipaddress = request.getRemoteAddr();
            t.properties = p;
            return t;
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            NFLOGGER.log(Level.SEVERE, "Exception while validating the ticket:" + e);
        } catch (Exception e) {
            e.printStackTrace();
            NFLOGGER.log(Level.SEVERE, "Exception while validating the ticket:" + e);
        } finally {
            NFLOGGER.log(Level.SEVERE, "Exit from validation");
        }


        return null;
    }

    public static Properties requestFromServer(String url) throws Exception {
        // Delegates with a timeout of 0.
        return requestFromServer(url, 0);
    }

    /**
     * Sends "Connection: close" and parses the response body with Properties.load, which reads
     * key=value lines as ISO-8859-1; the stream is closed even when parsing fails.
     */
    public static Properties requestFromServer(String url, int timeout) throws Exception {
        URL u = new URL(url);
        URLConnection uc = u.openConnection();
        uc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
        uc.setRequestProperty("Connection", "close");
        InputStream ic = uc.getInputStream();
        Properties p = new Properties();
        try {
            p.load(ic);
        } finally {
            ic.close();
        }
        return p;
    }

    /**
     * URL-encodes with ISO-8859-1; if encoding fails the input is returned unchanged.
     */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, ENCODING);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Asks the host to load its mail server settings and reads only the first response line; a
     * thrown exception makes the result false.
     */
    public boolean loadMailServer(HttpServletRequest request) {
        boolean result = true;
        try {
            StringBuffer url = new StringBuffer("/unauthenticatedservlets/NPMRequestHandler");
            url.append("?");
            url.append("action=loadMail");
            NFLOGGER.log(Level.FINE, " the URL in loadMailServer is {0}", url.toString());

            // The URL is built from the stored protocol, localhost and the numeric instance port,
            // so port must parse as an integer.
            URL url2 = new URL(CommonUtil.getOpmProtocol(), "localhost", Integer.parseInt(port), url.toString());
            NFLOGGER.log(Level.FINE, " the URL in loadMailServer is {0}", url2);

            HttpURLConnection hc = (HttpURLConnection) url2.openConnection();
            hc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            String line = null;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(hc.getInputStream()))) {
                line = br.readLine();
            }
            if ((line != null) && (line.startsWith("result=true"))) {
                result = true;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Looks up every role authorized for the login name through the login, account,
     * authorized-role and role tables, and appends each role name followed by ";"; on an exception
     * the buffer keeps whatever was appended before it.
     */
    public static void appendGroups(StringBuffer tempString, String username) {
        try {
            SelectQuery sql = new SelectQueryImpl(new Table("AaaLogin"));
            sql.addSelectColumn(new Column(null, "*"));
            sql.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            sql.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
            sql.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
            sql.setCriteria(new Criteria(new Column("AaaLogin", "NAME"), username, 0));

            NFLOGGER.log(Level.FINE, " the URL in appendGroups is {0}", sql);

            DataObject dobj = DataAccess.get(sql);

            NFLOGGER.log(Level.FINE, " the URL in appendGroups is {0}", dobj);

            Iterator<Row> itr1 = dobj.getRows("AaaRole");
            Row roleRow = null;
            while (itr1.hasNext()) {
                roleRow = itr1.next();
                String roleName = (String) roleRow.get("NAME");
                tempString.append(roleName + ";");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the host to load add-on license details; only the first response line is read, and it
     * is used only for logging.
     */
    public void getAddOnDetails(ServletRequest request, ServletResponse res) {
        try {
            StringBuilder url = new StringBuilder("/unauthenticatedservlets/NPMRequestHandler");
            url.append("?");
            url.append("action=loadAddOn");
            NFLOGGER.log(Level.FINE, " the URL in getAddOnDetails is {0}", url.toString());

            URL url2 = new URL(CommonUtil.getOpmProtocol(), "localhost", Integer.parseInt(port), url.toString());
            NFLOGGER.log(Level.FINE, " the URL in getAddOnDetails is {0}", url2.toString());

            HttpURLConnection hc = (HttpURLConnection) url2.openConnection();
            hc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            BufferedReader br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
            String line = null;
            line = br.readLine();
            if ((line != null) && (line.startsWith("result=true"))) {
                NFLOGGER.log(Level.INFO, "License details obtained in getAddOnDetails");

            } else {
                NFLOGGER.log(Level.INFO, "result=false");
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * The call itself makes the host load the SNMPv3 credentials; the response is closed unread.
     */
    public void loadSNMPV3Credentials(ServletRequest request, ServletResponse res) {
        try {
            StringBuilder url = new StringBuilder("/unauthenticatedservlets/NPMRequestHandler");
            url.append("?");
            url.append("action=loadV3Credentials");
            NFLOGGER.log(Level.FINE, " the URL in loadSNMPV3Credentials is {0}", url.toString());

            URL url2 = new URL(CommonUtil.getOpmProtocol(), "localhost", Integer.parseInt(port), url.toString());
            NFLOGGER.log(Level.FINE, " the URL in  loadSNMPV3Credentials is {0} urlString", url2);

            HttpURLConnection hc = (HttpURLConnection) url2.openConnection();
            hc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            hc.getInputStream().close();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * After the host loads its proxy settings, the local mail settings reload them; if the host
     * call throws, the local reload is skipped.
     */
    public void loadProxyServerSetting(ServletRequest request, ServletResponse res) {
        try {
            StringBuilder url = new StringBuilder("/unauthenticatedservlets/NPMRequestHandler");
            url.append("?");
            url.append("action=loadProxySettings");
            NFLOGGER.log(Level.FINE, " the URL in loadProxyServerSetting is {0}", url.toString());

            URL url2 = new URL(CommonUtil.getOpmProtocol(), "localhost", Integer.parseInt(port), url.toString());
            NFLOGGER.log(Level.FINE, " the URL in  loadProxyServerSetting is {0} urlString", url2);

            HttpURLConnection hc = (HttpURLConnection) url2.openConnection();
            hc.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)");
            hc.getInputStream().close();
            MailServerSettings.getInstance().loadProxySettings();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Calls this application's own servlet, not the host, on its own web server port, choosing
     * https or http from its own setting; exceptions are printed and otherwise ignored.
     */
    public void applyLicense() {

        try {

            boolean result = false;
            String hostName = "localhost";
            String urlString = "/netflow/servlet/OpmNFIntfServlet?cmdID=1014";
            int nfPort = Integer.parseInt(NetFlowParamsHandler.getInstance().getPort("WEBSERVER_PORT"));

            NFLOGGER.log(Level.FINE, " the URL in  applyLicense is {0} urlString", urlString);

            URL url = new URL(NetFlowUtil.isHttpsEnabled() ? "https" : "http", hostName, nfPort, urlString);
            NFLOGGER.log(Level.FINE, " the URL in  applyLicense is {0} urlString", url);


            HttpURLConnection hc = (HttpURLConnection) url.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(hc.getInputStream()));
            String line = null;

            line = br.readLine();


            if ((line != null) && (line.startsWith("result=true"))) {
                result = true;
            }
        } catch (Exception ee) {
            ee.printStackTrace();

        }
    }
}
