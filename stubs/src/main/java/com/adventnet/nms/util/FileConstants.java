// Stand-in for the monitoring host's FileConstants: where its configuration and data files lie under the
// installation's root directory (PureUtils.rootDir). Directory constants end with a separator, except
// CONF_ACTUALDIR and DPI_AGENT_DIR, which callers join with their own separator.
package com.adventnet.nms.util;

import java.io.File;

public final class FileConstants {

    private static final String S = File.separator;

    public static final String CONF_ACTUALDIR = PureUtils.rootDir + "conf";
    public static final String CONF_DIR = CONF_ACTUALDIR + S;
    public static final String HTML_DIR = PureUtils.rootDir + "html" + S;
    public static final String ANCILLARY_DIR = PureUtils.rootDir + "ancillary";

    public static final String SERVER_XML = CONF_DIR + "server.xml";
    public static final String PORT_PROPERTIES = CONF_DIR + "port.properties";
    public static final String SYSTEM_PROPERTIES = CONF_DIR + "system_properties.conf";
    public static final String SERVERPARAMETERS_CONF = CONF_DIR + "serverparameters.conf";
    public static final String STARTUP_PROPERTIES = CONF_DIR + "startup.properties";
    public static final String WRAPPER_CONF_FILE = CONF_DIR + "wrapper.conf";
    public static final String NOCSERVERDETAILS_XML = CONF_DIR + "NOCServerDetails.xml";
    public static final String CUSTOMER_CONFIG_XML = CONF_DIR + "customer-config.xml";
    public static final String NCM_PERSONLAITY_CONFIG_FILE = CONF_DIR + "PersonalityConfiguration.xml";
    public static final String ITOM_FOS_CONF = CONF_DIR + "itom_fos.conf";
    public static final String OPMANAGER_TRUSTSTORE = CONF_DIR + "OpManager.truststore";
    public static final String HWINFO_XML = CONF_DIR + "HardwareInfo.xml";

    public static final String NFA_NPS_SMART_PPM = PureUtils.rootDir + "Patch" + S + "NPS_Smart_Update.ppm";
    public static final String DPI_AGENT_DIR = PureUtils.rootDir + "DPI_Agent";

    private FileConstants() {
    }
}
