// Stand-in for the monitoring host's NmsUtil: the installation root, the relational API on the configured
// database, localized strings, server parameters and the web server's ports (from conf/server.xml). This server is the flow
// analyzer alone: it runs as a standalone server (no failover role) and none of the host's poll, alert or
// map services is deployed in it; getAPI finds only the topology API, read from the host's device tables.
package com.adventnet.nms.util;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.topodb.DeviceTableTopoAPI;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class NmsUtil {

    private static final Logger LOGGER = Logger.getLogger(NmsUtil.class.getName());

    public static final String AIM_ROOT = PureUtils.rootDir;

    public static final RelationalAPI relapi = new RelationalAPI(ConnectionPool.getInstance());

    public static String language = Locale.getDefault().getLanguage();
    public static String country = Locale.getDefault().getCountry();

    /** This server is the flow analyzer; the host's other editions are not. */
    public static boolean isNetFlow = true;
    public static boolean isNetFlowDE = false;
    public static boolean leeEnabled = false;
    public static boolean isRackBuilder = false;
    public static boolean isVMManagerPlus = false;
    public static boolean isOPMStandardEdition = false;
    /** Not the host's central server either (that one takes no sensor data itself). */
    public static boolean isOPMCentral = false;

    private static Properties serverParameters;

    private static final DeviceTableTopoAPI TOPO_API = new DeviceTableTopoAPI();

    private NmsUtil() {
    }

    /** The localized text for the key (from resources/ApplicationResources), or the key itself. */
    public static String GetString(String key) {
        if (key == null) {
            return null;
        }
        try {
            return ResourceBundle.getBundle("resources/ApplicationResources", new Locale(language, country)).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** A value of conf/serverparameters.conf, or null. */
    public static synchronized String getParameter(String name) {
        if (serverParameters == null) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(FileConstants.SERVERPARAMETERS_CONF)) {
                p.load(in);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "No server parameters read from " + FileConstants.SERVERPARAMETERS_CONF, e);
            }
            serverParameters = p;
        }
        return serverParameters.getProperty(name);
    }

    /** The topology API on the host's device tables; none of the host's poll, alert or map services runs here. */
    public static Object getAPI(String name) {
        if ("TopoAPI".equals(name)) {
            return TOPO_API;
        }
        LOGGER.log(Level.FINE, "{0} is not deployed in this server", name);
        return null;
    }

    /** 0: a standalone server, neither failover primary (1) nor standby (2). */
    public static int getServerRole() {
        return 0;
    }

    /** True when this run created the database's tables, i.e. the first start on an empty database. */
    public static boolean isFreshStart() {
        try {
            return com.adventnet.db.api.RelationalAPI.getInstance().isFreshStart();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the database's tables", e);
            return false;
        }
    }

    /**
     * HTTP_PORT and/or HTTPS_PORT (as text) of the web server: the ports of the HTTP connectors in
     * conf/server.xml, a connector being HTTPS when it has scheme="https", secure="true" or SSLEnabled="true".
     */
    public static HashMap getWebServerPortDetails() {
        HashMap ports = new HashMap();
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList connectors = dbf.newDocumentBuilder().parse(new java.io.File(FileConstants.SERVER_XML)).getElementsByTagName("Connector");
            for (int i = 0; i < connectors.getLength(); i++) {
                Element c = (Element) connectors.item(i);
                if (c.getAttribute("port").isEmpty() || c.getAttribute("protocol").toUpperCase().startsWith("AJP")) {
                    continue;
                }
                boolean https = "https".equalsIgnoreCase(c.getAttribute("scheme")) || "true".equalsIgnoreCase(c.getAttribute("secure"))
                        || "true".equalsIgnoreCase(c.getAttribute("SSLEnabled"));
                ports.put(https ? "HTTPS_PORT" : "HTTP_PORT", c.getAttribute("port"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot read the web server ports from " + FileConstants.SERVER_XML, e);
        }
        return ports;
    }

    public static String getProtocolName() {
        return getWebServerPortDetails().get("HTTPS_PORT") != null ? "https" : "http";
    }
}
