/*
 * Shared constants for the service pack code: localized message patterns, table names, status
 * codes, file locations under the installation root, and fixed strings used in events and file
 * names.
 */
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;

public class SPConstants
{
	/**
	 * Looked up by key once, when the class initializes. SPDownloadImpl formats these with
	 * MessageFormat, passing the build number as the first argument.
	 */
	public static final String SP_DOWNLOAD_STARTS = NmsUtil.GetString("webclient.api.servicepack.downloadStarts");
	public static final String SP_DOWNLOAD_FAILURE = NmsUtil.GetString("webclient.api.servicepack.downloadFailure");
	public static final String SP_DOWNLOAD_SUCCESS = NmsUtil.GetString("webclient.api.servicepack.downloadSuccess");
	public static final String SP_UPGRADE_FAILURE= NmsUtil.GetString("webclient.api.servicepack.upgradeFailure");
	public static final String SP_UPGRADE_SUCCESS= NmsUtil.GetString("webclient.api.servicepack.upgradeSuccess");
	public static final String SP_REVERT_FAILURE= NmsUtil.GetString("webclient.api.servicepack.revertFailure");
	public static final String SERVICE_PACK_TABLE = "ScheduleSPUpgrade";
	public static final String SERVICE_PACK_CONFIG_TABLE = "ScheduleSPSettings";
	public static final String SERVICE_PACK_SCHEDULE_TABLE = "ScheduleSPTask";
	public static final String SP_BUILD_NUMBER = "BUILD_NUMBER";
	/**
	 * Int codes that differ only by value; compare against these names rather than the raw
	 * numbers.
	 */
	public static final int QUERY_EXECUTION = 157;
	public static final int SUCCESS = 158;
	public static final int REVERT = 159;
	public static final int REVERT_FAILURE = 160;
	/**
	 * Properties files in the conf directory under PureUtils.rootDir, resolved once at class
	 * initialization, so a later change to rootDir does not move them.
	 */
	public static final String SPUPGRADEDTLS_PROPS_FILE = PureUtils.rootDir + File.separator + "conf" + File.separator + "SPUpgradeDetails.properties";
	public static final String SPREVERTDTLS_PROPS_FILE = PureUtils.rootDir + File.separator + "conf" + File.separator + "SPRevertDetails.properties";
	public static final String SPUPGRADE_STATUS_FILE = PureUtils.rootDir + File.separator + "conf" + File.separator + "SPUpgradeStatus.properties";
	/**
	 * BOOTUP_TEMP_FILE below is built from this folder, so the two move together.
	 */
	public static final String BOOTUP_FOLDER = PureUtils.rootDir+"ScheduleUpgraderBootup";
	public static final String BOOTUP_ZIP_FILENAME = "Bootup_Patch.zip";
	public static final String BOOTUP_TEMP_FILE = BOOTUP_FOLDER + File.separator+"default.tmp";
	/**
	 * Prefixes for event entity strings, one per operation. STR_DOWNLOAD and its siblings are the
	 * operation labels that SPDownloadImpl passes to sendEventAndMail.
	 */
	public static final String EVENT_ENTITYSTR_DOWNLOAD = "ServicePack_Download_";
	public static final String EVENT_ENTITYSTR_UPGRADE = "ServicePack_Upgrade_"; 
	public static final String EVENT_ENTITYSTR_REVERT = "ServicePack_Revert_";
	public static final String STR_DOWNLOAD = "Download"; 
	public static final String STR_UPGRADE = "Upgrade";
	public static final String STR_REVERT = "Revert";
	public static final String STR_UPGRADE_SUCCESS = "Upgrade Success";
	public static final String STR_UPGRADE_FAILURE = "Upgrade Failure";
	public static final String STR_REVERT_FAILURE = "Revert Failure";
	public static final String LOCAL_PPM_PATH = "http://build-server.example/products/empower/OPMANAGER/webhost/";
	public static final String PPM_FILE_PREFIX = "AdventNet_CalvoDex_OpManager_";
	public static final String LOCAL_SETUP_FILE = PureUtils.rootDir + File.separator  + "LocalSetup.properties";
	/**
	 * The same directory name is written out literally in the conf paths above, so changing it
	 * here does not change those paths.
	 */
	public static final String CONF_DIR = "conf";
}
