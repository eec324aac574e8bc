// Stand-in for the monitoring host's StartupHandlerUtil: the startup error bookkeeping, kept in the
// startup properties file (FileConstants.STARTUP_PROPERTIES): which corruption actions were already
// taken, the last error code, module failures. Whether this server is the primary one comes from the
// failover settings (FileConstants.ITOM_FOS_CONF); without them it is.
package com.adventnet.start.opm;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartupHandlerUtil {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
    private static final StartupHandlerUtil INSTANCE = new StartupHandlerUtil();
    private static final String HANDLED = "HANDLED_ERRORS";

    private volatile boolean holdOn;
    private volatile boolean restartNeeded;

    public static StartupHandlerUtil getInstance() {
        return INSTANCE;
    }

    /** The properties of a file; empty when it is missing or unreadable. */
    public Properties loadProperties(String fileName) {
        Properties p = new Properties();
        File f = new File(fileName);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot read " + fileName, e);
            }
        }
        return p;
    }

    private synchronized void setStartupProperty(String key, String value) {
        Properties p = loadProperties(FileConstants.STARTUP_PROPERTIES);
        p.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(FileConstants.STARTUP_PROPERTIES)) {
            p.store(out, null);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Cannot write " + FileConstants.STARTUP_PROPERTIES, e);
        }
    }

    public void setFileCorruptionErrorCode(int errorCode) {
        setStartupProperty("FILE_CORRUPTION_ERROR_CODE", String.valueOf(errorCode));
    }

    public boolean isActionAlreadyPerformed(String action) {
        String handled = loadProperties(FileConstants.STARTUP_PROPERTIES).getProperty(HANDLED, "");
        for (String s : handled.split(",")) {
            if (s.trim().equals(action)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void updateHandleErrorProp(String action) {
        if (isActionAlreadyPerformed(action)) {
            return;
        }
        String handled = loadProperties(FileConstants.STARTUP_PROPERTIES).getProperty(HANDLED, "");
        setStartupProperty(HANDLED, handled.isEmpty() ? action : handled + "," + action);
    }

    /** Records the action; the server must then be started again to pick up the restored file. */
    public void updateHandleErrorPropAndRestart(String action) {
        updateHandleErrorProp(action);
        restartNeeded = true;
        LOGGER.severe("Startup action " + action + " taken: the server has to be restarted");
    }

    public boolean isRestartNeeded() {
        return restartNeeded;
    }

    public void setHoldOn(boolean holdOn) {
        this.holdOn = holdOn;
    }

    public boolean isHoldOn() {
        return holdOn;
    }

    public void setModuleFailureErrors(String key, String error) {
        setStartupProperty(key, error);
    }

    public boolean isPrimaryServer() {
        Properties fos = loadProperties(FileConstants.ITOM_FOS_CONF);
        String primary = fos.getProperty("fos.primary.server");
        String current = fos.getProperty("ipaddr");
        if (primary == null || primary.isEmpty()) {
            return true;
        }
        return primary.equalsIgnoreCase(current);
    }

    /** Where to ask for the failover add-on, from the startup properties (FOS_ADDON_QUOTE_LINK). */
    public String getFosAddonGetQuoteLink() {
        return loadProperties(FileConstants.STARTUP_PROPERTIES).getProperty("FOS_ADDON_QUOTE_LINK", "");
    }

    public String getProductName() {
        return System.getProperty("product.name", "Server");
    }

    public String getProductDisplayName() {
        return System.getProperty("product.display.name", getProductName());
    }
}
