package com.adventnet.netflow.npm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netflow.rss.OpManagerRSSProp;
import com.adventnet.netflow.utils.CredentialDetailsBean;
import com.adventnet.netflow.utils.CredentialUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Links NetFlow with the OpManager it is installed in. OpManager is taken as installed when its
 * conf/serverparameters.conf exists in the OpManager home (the system property opmanager.home, by
 * default the folder above server.home). Its web server port, protocol and host are kept in
 * System_Properties under the category OpMSettings, where the RSS feed settings read them, and the
 * add-on settings pushed by OpManager under OpMAddOn.
 */
public class NfToOpManPortUpdate {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private static NfToOpManPortUpdate handle = new NfToOpManPortUpdate();
    private static final String SYSTEM_PROPERTIES = "System_Properties";
    private static final String OPM_SETTINGS = "OpMSettings";
    private static final String OPM_ADDON = "OpMAddOn";

    private NfToOpManPortUpdate() {
    }

    public static NfToOpManPortUpdate getInstance() {
        return handle;
    }

    private File getOpManagerConfFile() {
        String opmHome = System.getProperty("opmanager.home");
        if (opmHome == null) {
            opmHome = System.getProperty("server.home", ".") + File.separator + "..";
        }
        return new File(opmHome + File.separator + "conf" + File.separator + "serverparameters.conf");
    }

    public boolean isOpManagerInstalled() {
        return getOpManagerConfFile().isFile();
    }

    /**
     * OpManager's server parameters (WEBSERVER_PORT ...); null when OpManager is not installed or
     * its file cannot be read.
     */
    public Properties getOpManagerPortValues() {
        File conf = getOpManagerConfFile();
        if (!conf.isFile()) {
            return null;
        }
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(conf);
            props.load(in);
            return props;
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot read OpManager server parameters " + conf, e);
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The protocol OpManager serves on, as last given by updateProtocol; "http" until then.
     */
    public String getOpManagerProtocol() {
        String protocol = getProperty(OPM_SETTINGS, "OpMProtocol");
        return (protocol == null || protocol.trim().equals("")) ? "http" : protocol;
    }

    public void updateProtocol(String protocol) {
        if (protocol != null) {
            setProperty(OPM_SETTINGS, "OpMProtocol", protocol);
        }
    }

    /**
     * Records OpManager's web server port the first time NetFlow starts inside it.
     */
    public void updateOpManagerPortsInNetFlow() {
        String port = getWebServerPort();
        if (port != null && getProperty(OPM_SETTINGS, "OpMPort") == null) {
            setProperty(OPM_SETTINGS, "OpMPort", port);
        }
    }

    /**
     * When OpManager's web server port differs from the recorded one, the new port is recorded
     * and the feed URL follows it.
     */
    public void updateNewOpManagerPortIfChanged() {
        String port = getWebServerPort();
        if (port != null && !port.equals(getProperty(OPM_SETTINGS, "OpMPort"))) {
            nfLogger.log(Level.INFO, "OpManager web server port changed to {0}", port);
            setProperty(OPM_SETTINGS, "OpMPort", port);
            String host = getProperty(OPM_SETTINGS, "OpMHost");
            if (host != null) {
                OpManagerRSSProp.getInstance().setOpManagerSettings(host, port, getOpManagerProtocol());
            }
        }
    }

    /**
     * Records this machine's host name as OpManager's host, so the feed URL names it.
     */
    public void updateOpManagerHostNameInFeed() {
        try {
            String host = InetAddress.getLocalHost().getHostName();
            setProperty(OPM_SETTINGS, "OpMHost", host);
            String port = getProperty(OPM_SETTINGS, "OpMPort");
            if (port != null) {
                OpManagerRSSProp.getInstance().setOpManagerSettings(host, port, getOpManagerProtocol());
            }
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot update the OpManager host name", e);
        }
    }

    /**
     * Stores an add-on setting ("CBQoS", "Billing") pushed by OpManager.
     */
    public void updateDB(String addOn, String value) {
        setProperty(OPM_ADDON, addOn, value);
    }

    /**
     * "true" when OpManager enabled the add-on and OpManager's licence carries it; "false"
     * otherwise.
     */
    public String getAddOnLicense(String addOn) {
        if ("true".equalsIgnoreCase(getProperty(OPM_ADDON, addOn))
                && LicenseFrameWorkAPI.getInstance().isModulePresent(addOn)) {
            return "true";
        }
        return "false";
    }

    /**
     * Adds an SNMPv3 credential sent by OpManager. creds holds name, description, user, context,
     * auth protocol, auth password, privacy protocol and privacy password. The file named by the
     * caller is not needed: the credential goes straight to CredentialDetails.
     */
    public void loadV3Data(File file, Vector creds) throws Exception {
        CredentialUtil util = new CredentialUtil();
        util.setCrdDetails(toBean(creds));
        if (!util.addCredenttailToDB()) {
            throw new Exception("Cannot add the SNMPv3 credential " + creds.get(0));
        }
    }

    public void deleteV3Credential(String credName) throws Exception {
        CredentialUtil util = new CredentialUtil();
        util.deleteCrdentialDetailsInDB(getCredentialID(util, credName));
    }

    /**
     * Updates the credential of the same name with the values in creds (same order as in
     * loadV3Data).
     */
    public void updateV3Credential(Vector creds) throws Exception {
        CredentialUtil util = new CredentialUtil();
        int id = getCredentialID(util, (String) creds.get(0));
        util.setCrdDetails(toBean(creds));
        if (!util.updateCrdentialDetailsInDB(id)) {
            throw new Exception("Cannot update the SNMPv3 credential " + creds.get(0));
        }
    }

    private CredentialDetailsBean toBean(Vector creds) {
        return new CredentialDetailsBean((String) creds.get(0), (String) creds.get(1), (String) creds.get(2),
                (String) creds.get(3), (String) creds.get(4), (String) creds.get(5), (String) creds.get(6),
                (String) creds.get(7));
    }

    private int getCredentialID(CredentialUtil util, String credName) throws Exception {
        Vector details = util.getCredentialDetails(credName);
        if (details.isEmpty()) {
            throw new Exception("No SNMPv3 credential named " + credName);
        }
        return ((Integer) details.get(0)).intValue();
    }

    private String getWebServerPort() {
        Properties ports = getOpManagerPortValues();
        return ports == null ? null : ports.getProperty("WEBSERVER_PORT");
    }

    private Criteria propertyCriteria(String category, String parameter) {
        return new Criteria(new Column(SYSTEM_PROPERTIES, "CATEGORY"), category, 0)
                .and(new Column(SYSTEM_PROPERTIES, "PARAMETER"), parameter, 0);
    }

    private String getProperty(String category, String parameter) {
        try {
            DataObject dobj = DataAccess.get(SYSTEM_PROPERTIES, propertyCriteria(category, parameter));
            Iterator rows = dobj.getRows(SYSTEM_PROPERTIES);
            if (rows.hasNext()) {
                return (String) ((Row) rows.next()).get("PARAMVALUE");
            }
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot read " + category + "/" + parameter, e);
        }
        return null;
    }

    private void setProperty(String category, String parameter, String value) {
        try {
            DataObject dobj = DataAccess.get(SYSTEM_PROPERTIES, propertyCriteria(category, parameter));
            Iterator rows = dobj.getRows(SYSTEM_PROPERTIES);
            if (rows.hasNext()) {
                Row row = (Row) rows.next();
                row.set("PARAMVALUE", value);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            } else {
                Row row = new Row(SYSTEM_PROPERTIES);
                row.set("CATEGORY", category);
                row.set("PARAMETER", parameter);
                row.set("PARAMVALUE", value);
                DataObject newObj = DataAccess.constructDataObject();
                newObj.addRow(row);
                DataAccess.add(newObj);
            }
        } catch (Exception e) {
            nfLogger.log(Level.WARNING, "Cannot store " + category + "/" + parameter, e);
        }
    }
}
