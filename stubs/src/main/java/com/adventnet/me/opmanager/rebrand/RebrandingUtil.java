// Stand-in for the monitoring host's RebrandingUtil: the branding settings (notificationMailId ...) from
// server.home/conf/rebrand.properties; empty when there is no such file.
package com.adventnet.me.opmanager.rebrand;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RebrandingUtil {

    private static final Logger LOGGER = Logger.getLogger(RebrandingUtil.class.getName());
    private static final RebrandingUtil INSTANCE = new RebrandingUtil();

    public static RebrandingUtil getInstance() {
        return INSTANCE;
    }

    public Properties getRebrandProps() {
        Properties p = new Properties();
        File f = new File(System.getProperty("server.home", "."), "conf" + File.separator + "rebrand.properties");
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot read " + f, e);
            }
        }
        return p;
    }
}
