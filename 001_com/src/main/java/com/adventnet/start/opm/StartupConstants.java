package com.adventnet.start.opm;

import com.adventnet.nms.util.FileConstants;

public class StartupConstants {

    /**
     * SUCCESS and FAILURE are the general result codes, so other result codes such as
     * FOS_COMPONENT_DISABLED must stay distinct from 0 and 1.
     */
    public static final int SUCCESS = 0;

    public static final int FAILURE = 1;

    public static final int FOS_COMPONENT_DISABLED = 7;

    /**
     * html file for showing server is under maintenance
     */

    public static final String MAINTENANCE_HTML_FILE = FileConstants.HTML_DIR+ "maintenance.html";

    /**
     * email template file for  maintenance info
     */
    public static final String EMAIL_TEMPLATE_FILE = FileConstants.HTML_DIR+ "maintenance_mail.html";

    /**
     * html file for available maintenance info in UI
     */
    public static final String MAINTENANCE_TEMPLATE_HTML_FILE = FileConstants.HTML_DIR+ "maintenance_template.html";

    /**
     * html file for available FOS info in UI
     */
    public static final String FOS_TEMPLATE_HTML_FILE = FileConstants.HTML_DIR+ "fos_template.html";

    /**
     * html file for showing FOS component is disabled.
     */

    public static final String FOS_HTML_FILE = FileConstants.HTML_DIR+ "fos.html";

    /**
     * Get the path of startup.properties
     */
    public static final String STARTUP_PROPERTIES = FileConstants.STARTUP_PROPERTIES;
    /**
     * Support email for NFA product
     */
    public static final String NFA_SUPPORT_EMAIL = "nfa-support@vendor.example";
    /**
     * Support email for FWA product
     */
    public static final String FWA_SUPPORT_EMAIL = "fwa-support@vendor.example";

    /**
     * The support email addresses of opmanager.
     */
    public static final String OPMANAGER_SUPPORT_EMAIL = "opm-support@vendor.example";

    /**
     * Error code of PG Startup Operation, when another postgres instance is accessing the same database files
     */
    public static final int DB_IN_USE_ERROR_CODE = 19000;

    /**
     * Error message when Postgres instance is already running
     */
    public static final String DB_IN_USE_ERROR_MSG = "Database is in use by another instance.";

    /**
     * This stays distinct from DB_IN_USE_ERROR_CODE so the two database failures can be reported
     * apart.
     */
    public static final int SQL_TXN_LOGS_FULL_ERROR_CODE = 9002;
    
    // Recovery Process key.
    
    public static final String HANDLED_PGSQL_FAILURE = "HANDLED_PGSQL_FAILURE";
    /**
     * Each recovery key's value equals its field name; a new key should follow this so no two keys
     * collide when used for lookups.
     */
    public static final String HANDLED_MODULE_FAILURE = "HANDLED_MODULE_FAILURE";
    public static final String MODULE_FAILURE_ERRORS = "MODULE_FAILURE_ERRORS";
    public static final String PERSONALITY_CONFIG_LOAD_FAILED = "PERSONALITY_CONFIG_LOAD_FAILED";
    public static final String TABLE_LOAD_FAILED = "TABLE_LOAD_FAILED";
    public static final String RESTORATION_STATUS = "RESTORATION_STATUS";
}
