/*
 * Holds the identifiers, error codes and corruption keys used when checking startup files, plus
 * the paths of configuration files to back up. Paths build on the resolved root directory, and a
 * static block fills the backup list once, when the class loads.
 */
package com.adventnet.start.opm;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StartupFileConstants {

    /**
     * File ids 1000 to 1003 stay apart from the status codes 1005 to 1007 below, so no id equals a
     * status code.
     */
    public static final int SERVER_XML = 1000;
    public static final int NOCSERVERDETATILS_XML = 1001;
    public static final int SERVER_PARAMS_CONF = 1002;
    public static final int OPM_TRUSTSTORE = 1003;
    
    public static final String SERVER_XML_CORRUPTED = "SERVER_XML_CORRUPTED";
    public static final String NOC_SERVER_DETATILS_XML_CORRUPTED = "NOC_SERVER_DETATILS_XML_CORRUPTED";
    public static final String OPM_TRUSTSTORE_CORRUPTED = "OPM_TRUSTSTORE_CORRUPTED";
    public static final String SERVER_PARAMS_CORRUPTED = "SERVER_PARAMS_CORRUPTED";
    
    public static final int FILE_CORRUPTED = 1005;
    public static final int FILE_MISSING = 1006;
    public static final int SYMBOLICLINK_MISSING_ERROR_CODE = 1007;  


    /**
     * Path of OPManager root directory.
     */
    public static final String ROOT_DIR = new File(PureUtils.rootDir).getPath() + File.separator;    
    
    /**
     * Path of folder where backup of important files are stored
     */
    public static final String FILEBACKUP_DIR = ROOT_DIR + "files_backup" + File.separator;

    /**
     * This must be declared before the static block, because static initializers run in textual
     * order and the block reads this value.
     */
    public static final String DBPARAMS_CONF = (FileConstants.CONF_ACTUALDIR + File.separator + "database_params.conf");

    /**
     * A raw, public, mutable list, so callers can change it after the class loads.
     */
    public static List filesToBackup = new ArrayList();
    
    static{
        filesToBackup.add(FileConstants.SERVER_XML);
        filesToBackup.add(FileConstants.SYSTEM_PROPERTIES);
        filesToBackup.add(FileConstants.NOCSERVERDETAILS_XML);
        filesToBackup.add(FileConstants.WRAPPER_CONF_FILE);
        filesToBackup.add(FileConstants.PORT_PROPERTIES);
        filesToBackup.add(FileConstants.NCM_PERSONLAITY_CONFIG_FILE);
        filesToBackup.add(FileConstants.SERVERPARAMETERS_CONF);
        filesToBackup.add(StartupFileConstants.DBPARAMS_CONF);
        filesToBackup.add(FileConstants.CUSTOMER_CONFIG_XML);
    }

}
