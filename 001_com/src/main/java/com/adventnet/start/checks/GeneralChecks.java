/*
 * A startup check that fails when the FOS add-on licence is disabled on a non-primary setup, when
 * the build number in files differs from the one in the database, or when key files are missing on
 * a fresh start. invoke runs these checks in that order and stops at the first failure, storing
 * error code 7, 2 or 3 and setting status 1. setValues then turns the stored code into a localized
 * error message and, for some codes, solution text. setValues shows nothing unless invoke found a
 * failure first, because errorCode starts at 0 and 0 matches no case.
 */
package com.adventnet.start.checks;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GeneralChecks extends StartupChecks {

	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
	/**
	 * Stays 0 when every check passes. Otherwise it holds the code of the first failing check.
	 */
	private int errorCode = 0;

	@Override
	protected void invoke() throws Exception {
		/**
		 * To ensure FOS addon is available
		 */
		if (isFOSDisabled()) {
			errorCode = 7;
			setStatus(1);
			return;
		}
		if (isBuildNumberMismatch()) {
			errorCode = 2;
			setStatus(1);
			return;
		}
		if (isFilesMissingForFreshStart()) {
			errorCode = 3;
			setStatus(1);
			return;
		}
	}

	private boolean isBuildNumberMismatch() {
		String buildNumberInFile = NmsWrapperUtil.getBuildNumber();
		String buildNumberInDB = OpmCommonUtil.getInstance().getBuildDetailsFromDB().getProperty("CURRENT_BUILD_VERSION");
		LOGGER.log(Level.INFO, "GeneralChecks.isBuildNumberMismatch() :: buildNumberInFile  :: " + buildNumberInFile + " :: buildNumberInDB  :: " + buildNumberInDB);

		// A null build number on either side counts as no mismatch, so the check passes.
		if (buildNumberInFile != null && buildNumberInDB != null && !buildNumberInFile.equals(buildNumberInDB)) {
			return true;
		}
		return false;
	}

	private boolean isFilesMissingForFreshStart() {
		try {
			if ("true".equals(System.getProperty("isDataPrePopulationStart"))) { // Skipped during data pre-population start.
				return false;
			}

			boolean isFreshStart = NmsUtil.isFreshStart();
			File keyFile = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "externalKey.properties");
			File errFile = new File(PureUtils.rootDir + File.separator + "conf" + File.separator + "externalKey.err");
			boolean isKeyFileExist = keyFile.exists();
			boolean isErrFileExist = errFile.exists();
			LOGGER.log(Level.INFO, "GeneralChecks.isFilesMissingForFreshStart() :: isFreshStart  :: " + isFreshStart + " :: isErrFileExist  :: " + isErrFileExist + " :: isPropFileExist  :: " + isKeyFileExist);
			// A fresh start, or an err marker left by an earlier start, without
			// externalKey.properties fails. In that case it creates externalKey.err, so later
			// starts also fail until the key file appears. Once the key file exists, a leftover
			// marker is deleted, or deleted on exit if immediate deletion fails.
			if ((isFreshStart || isErrFileExist) && !isKeyFileExist) {
				if (!isErrFileExist) {
					try {
						errFile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			} else if (isErrFileExist) {
				if (!errFile.delete()) {
					errFile.deleteOnExit();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean isFOSDisabled() {
		ITOMFosUtil itomFosUtil = ITOMFosUtil.getInstance();
		// Mickey FOS setups and the primary server never fail this check. Otherwise any non-null
		// FOS_LICENSE_DISABLED value in the database counts as disabled, whatever its content.
		if(itomFosUtil.isMickeyFosEnabled()){
			LOGGER.log(Level.INFO, "GeneralChecks.isFOSDisabled() Skipping for mickey fos setup.");
			return false;
		}
		/** checking whether it is a primary server or not. **/
		Properties itomFosConfProps = startupHandlerUtil.loadProperties(FileConstants.ITOM_FOS_CONF);
		String primaryServer = itomFosConfProps.getProperty("fos.primary.server");
		String currentServer = itomFosConfProps.getProperty("ipaddr");
		// Both addresses must be non-empty, and they are compared ignoring case.
		if(primaryServer != null && !"".equals(primaryServer) && currentServer != null && !"".equals(currentServer) && primaryServer.equalsIgnoreCase(currentServer)){
			LOGGER.log(Level.INFO, "GeneralChecks.isFOSDisabled() Skipping for primary setup.");
			return false;
		}

		String fosDisabled = itomFosUtil.getFosParamsValueFromDB("FOS_LICENSE_DISABLED");
		LOGGER.log(Level.INFO, "GeneralChecks.isFOSDisabled() :: check db entry : [FOS_LICENSE_DISABLED] :: " + fosDisabled);
		return fosDisabled != null;
	}

	@Override
	public void setValues() {
		super.setValues();
		LOGGER.log(Level.INFO, "GeneralChecks.setValues() :: errorCode :: " + errorCode);
		switch (errorCode) {
		case 2:
			// The primary server gets only the error message. A standby also gets solution details
			// that name the product display name.
			if(startupHandlerUtil.isPrimaryServer()){
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch"), product));
			}
			else{
				setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartMessage_buildnumber_mismatch_standby"), product));
				setSolutionDetails(MessageFormat.format(NmsUtil.GetString("SolutionDetails_buildnumber_mismatch_standby"), productDisplayName));
			}
			break;

		case 3:
			setErrorMessage(MessageFormat.format(NmsUtil.GetString("UnableToStartUpMessage_freshstart_filesmissing"), productDisplayName));
			break;
		case 7:
			setErrorMessage(NmsUtil.GetString("webclient.start.fos.license.msg"));
			// The solution text is filled with the FOS add-on quote link first and the product
			// display name second.
			setSolutionDetails(MessageFormat.format(NmsUtil.GetString("webclient.start.fos.license.solution"), startupHandlerUtil.getFosAddonGetQuoteLink(), productDisplayName));
			break;
		}
	}
}
