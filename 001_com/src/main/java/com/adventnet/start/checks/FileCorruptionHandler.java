/*
 * Backs up the listed startup files into a backup directory and, when a startup error code reports
 * a corrupted file, restores that file from its backup. After a restore it asks the startup helper
 * to record the action and restart, or it shows a maintenance page. A single lazily created
 * instance holds the startup helper and a flag noting that server.xml and the port file were
 * already restored during this run. handleError dispatches each code to a restore routine, and
 * every routine ends in restoreBackup. restoreBackup keeps a timestamped copy of the current file
 * before it overwrites it.
 */
package com.adventnet.start.checks;

import com.adventnet.me.opmanager.server.util.OpmStartupUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupFileConstants;
import com.adventnet.start.opm.StartupHandlerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXParseException;

public class FileCorruptionHandler {

	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
	/**
	 * Volatile together with the locked re-check in getInstance, so that other threads see a fully
	 * constructed instance.
	 */
	private static volatile FileCorruptionHandler filehandle = null;

	private StartupHandlerUtil startupHandlerUtil = null;

	/**
	 * Set after the first non-startup restore of server.xml and the port file. A later code 1000
	 * call then takes the replace-and-restart branch even when doStartupHandling is false.
	 */
	private boolean isServerXmlBkpAlreadyRestored = false;

	public static FileCorruptionHandler getInstance() {
		if (filehandle == null) {
			synchronized (FileCorruptionHandler.class) {
				// Re-checks inside the lock so that two threads racing past the outer null check
				// still create only one instance.
				filehandle = (filehandle == null) ? new FileCorruptionHandler() : filehandle;
			}
		}
		return filehandle;
	}

	private FileCorruptionHandler() {
		startupHandlerUtil = StartupHandlerUtil.getInstance();
	}

	public void doFileBackup() {
		doFileBackup(StartupFileConstants.filesToBackup);
	}

	public void doFileBackup(List<String> backupFileList) {
		try {
			for (String fileName : backupFileList) {
				// Each file has its own try, so one failed copy is logged and the remaining files
				// are still backed up.
				try {
					FileUtils.copyFile(new File(fileName), new File(fileName.replace(StartupFileConstants.ROOT_DIR, StartupFileConstants.FILEBACKUP_DIR)));
					LOGGER.info("FileCorruptionHandler.dofileBackup() :: file backup of " + fileName + " is done");
				} catch (Exception e) {
					LOGGER.info("FileCorruptionHandler.dofileBackup()  :: Unable to take file backup of " + fileName + ". Exception:" + e.getMessage());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when the personality config file exists, fails XML parsing and is restored
	 * from backup. A missing file, a clean parse, a failed restore or any exception returns false.
	 */
	public boolean handlePCLoadFailure() {
		try {
			File pcFile = new File(FileConstants.NCM_PERSONLAITY_CONFIG_FILE);
			if (!pcFile.exists()) {
				LOGGER.log(Level.INFO, "FileCorruptionHandler.handleModuleFailError() ::Error is not because of NCM_PERSONLAITY_CONFIG_FILE, skipping action task");
				return false;
			}

			// Besides the check, a parse failure of this particular file also records
			// PERSONALITY_CONFIG_LOAD_FAILED as a module failure error.
			if (!isXmlFileCorrupted(FileConstants.NCM_PERSONLAITY_CONFIG_FILE)) {
				LOGGER.log(Level.INFO, "FileCorruptionHandler.handleModuleFailError() :: NCM_PERSONLAITY_CONFIG_FILE is not corrupted,skipping action task");
				return false;
			}

			if (restoreBackup(FileConstants.NCM_PERSONLAITY_CONFIG_FILE)) {
				LOGGER.log(Level.INFO, "FileCorruptionHandler.handlePCLoadFailure() :: Action task handled");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOGGER.log(Level.INFO, "FileCorruptionHandler.handleModuleFailError() ::Failed to handle action task for  NCM_PERSONLAITY_CONFIG_FILE");
		return false;
	}

	public void handleError(int errorCode) {
		handleError(errorCode, true);
	}

	/**
	 * The code is stored on the helper before dispatch, so unknown codes are only stored and
	 * logged. Codes 1001 to 1003 do nothing unless doStartupHandling is true.
	 */
	public void handleError(int errorCode, boolean doStartupHandling) {
		try {
			startupHandlerUtil.setFileCorruptionErrorCode(errorCode);
			LOGGER.log(Level.INFO, "FileCorruptionHandler.handleError() ::errorCode :" + errorCode + " doStartupHandling :" + doStartupHandling);
			switch (errorCode) {
			case 1000:
				// Once SERVER_XML_CORRUPTED has been recorded, no restore is repeated. With
				// startup handling, the file check is then sent to the maintenance page in
				// mail-only mode.
				if (!startupHandlerUtil.isActionAlreadyPerformed("SERVER_XML_CORRUPTED")) {
					if ((isServerXmlBkpAlreadyRestored || doStartupHandling)) {
						// NetFlow editions skip the server.xml replacement but still record the
						// action and restart.
						if(!(NmsUtil.isNetFlow || NmsUtil.isNetFlowDE)){
							OpmStartupUtil.getInstance().updateAndReplaceServerXML();
							StartupLogUtil.getInstance().writeStartupAction(
									"FileCorruptionHandler.handleError() :: Restored default backup from server_bkp_xml and restarting" , true);
						}else{
							StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.handleError() :: Skipped. Server.xml restore from server_bkp_xml folder is ignored for Netflow", true);
						}
						startupHandlerUtil.updateHandleErrorPropAndRestart("SERVER_XML_CORRUPTED");
					} else if (!isServerXmlBkpAlreadyRestored && !doStartupHandling){
						List<String> fileToRestore = new ArrayList<String>();
						fileToRestore.add(FileConstants.SERVER_XML);
						fileToRestore.add(FileConstants.PORT_PROPERTIES);
						if (restoreBackup(fileToRestore)){
							isServerXmlBkpAlreadyRestored = true;
							LOGGER.log(Level.INFO, "FileCorruptionHandler.handleError() :: Restored backup");
						}
					} 
				} else if (doStartupHandling){
					LOGGER.log(Level.INFO, "FileCorruptionHandler.handleError() :: Skipped. As error handling already done. Sending email");
					StartUpFilesCheck fileCheck = new StartUpFilesCheck(FileConstants.SERVER_XML);
					fileCheck.setSendMailOnly(true);
					StartupCheckHandler.getInstance().showMaintanenceModePage(fileCheck);
				}
				break;

			case 1001:
				if (doStartupHandling) {
					restoreAndRestartOrShowMaintenance(FileConstants.NOCSERVERDETAILS_XML, "NOC_SERVER_DETATILS_XML_CORRUPTED");
				}
				break;
			case 1002:
				if (doStartupHandling) {
					restoreAndUpdateProp(FileConstants.SERVERPARAMETERS_CONF, "SERVER_PARAMS_CORRUPTED");
				}
				break;

			case 1003:
				if (doStartupHandling) {
					restoreAndUpdateProp(FileConstants.OPMANAGER_TRUSTSTORE, "OPM_TRUSTSTORE_CORRUPTED");
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();;
		}
	}

	/**
	 * Restarts only after a successful restore. A failed restore records the error without a
	 * restart, and an error already recorded leads to nothing.
	 */
	private void restoreAndUpdateProp(String fileName, String errStr) {
		try {
			if (!startupHandlerUtil.isActionAlreadyPerformed(errStr)) {
				if (restoreBackup(fileName)) {
					startupHandlerUtil.updateHandleErrorPropAndRestart(errStr);
				} else {
					startupHandlerUtil.updateHandleErrorProp(errStr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();;
		}
	}

	private void restoreAndRestartOrShowMaintenance(String fileName, String errStr) {
		try {
			// Because of the short-circuit, restoreBackup is not attempted once the action is
			// recorded. Either that case or a failed restore holds startup and shows the
			// maintenance page for the file.
			if (startupHandlerUtil.isActionAlreadyPerformed(errStr) || !restoreBackup(fileName)) {
				startupHandlerUtil.setHoldOn(true);
				StartupCheckHandler.getInstance().showMaintanenceModePage(new StartUpFilesCheck(fileName));
			} else {
				startupHandlerUtil.updateHandleErrorPropAndRestart(errStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean restoreBackup(String fileName) {
		List<String> fileToRestore = new ArrayList<String>();
		fileToRestore.add(fileName);
		return restoreBackup(fileToRestore);
	}

	/**
	 * Stops at the first file that cannot be restored and returns false, so earlier files stay
	 * restored and later ones stay untouched. An empty list returns true.
	 */
	private boolean restoreBackup(List<String> filesToRestore) {
		LOGGER.log(Level.INFO, "FileCorruptionHandler.restoreBackup():: filesToRestore " +filesToRestore);
		for(String fileName : filesToRestore) {
			File restoreFile = new File(fileName);
			String backupFileName = fileName.replace(StartupFileConstants.ROOT_DIR, StartupFileConstants.FILEBACKUP_DIR);
			// serverparameters.conf comes from the locale's html folder under the ancillary
			// directory, not from the backup directory. For example, locale "en" gives
			// ANCILLARY_DIR/en/html/serverparameters.conf.
			if ((fileName).equals(FileConstants.SERVERPARAMETERS_CONF)) {
				backupFileName= FileConstants.ANCILLARY_DIR+ File.separator+ getLocaleFolderName()+ File.separator+ "html"+ File.separator+ "serverparameters.conf";
			}
			File backupFile = new File(backupFileName);
			if (backupFile.exists()) {
				try {
					if (restoreFile.exists()) {
						// The current file is saved next to the backup as the backup name plus
						// "_corrupted", the current milliseconds and ".bkp", so repeated restores
						// do not overwrite each other.
						FileUtils.copyFile(restoreFile, new File(backupFileName + "_corrupted" + System.currentTimeMillis() + ".bkp"));
					}
					FileUtils.copyFile(backupFile, restoreFile);
					StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: " + fileName + " has been restored", true);
				} catch (Exception e) {
					e.printStackTrace();
					StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: failed to restore " + fileName, true);
					return false;
				}
			} else {
				StartupLogUtil.getInstance().writeStartupAction("FileCorruptionHandler.restoreBackup() :: failed to restore " + fileName + "backup not available", true);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Only a SAXParseException counts as corruption. A missing or unreadable file, other
	 * exceptions and a null builder all return false.
	 */
	public boolean isXmlFileCorrupted(String file){
		try {
			DocumentBuilder db = XmlUtil.getSafeDocumentBuilder();
			if(db != null) {
				db.parse(new File(file));
			}
		} catch (SAXParseException saxe) {
			saxe.printStackTrace();
			if(file.equals(FileConstants.NCM_PERSONLAITY_CONFIG_FILE)){
				startupHandlerUtil.setModuleFailureErrors("MODULE_FAILURE_ERRORS","PERSONALITY_CONFIG_LOAD_FAILED");
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the trimmed first line of conf/netflow/Locale.txt under server.home. It falls back
	 * to "en" when the file is absent, has no lines or cannot be read.
	 */
	private String getLocaleFolderName() {
		String foldername = "en";
		try {
			String localeFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "netflow"
					+ File.separator + "Locale.txt";
			if (new File(localeFile).exists()) {
				try (BufferedReader br = new BufferedReader(new FileReader(localeFile))) {
					foldername = br.readLine();
				}
				if (foldername == null) {
					foldername = "en";
				} else {
					foldername = foldername.trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return foldername;
	}
}
