// Stand-in for the monitoring host's SPHandler (service pack download and install). Service packs come from
// the maker's update service, which this server does not contact: no service pack information is ever
// available, so no download, move, migration or revert is done, and the edition check refuses. What works
// locally is kept: copying the files named in a patch's file groups, the events and mails about a service
// pack, the proxy settings, and removing the auto-upgrade marker file.
package com.calvodex.opmanager.server.servicepack;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.me.opmanager.server.util.RelationalMailServer;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.Vector;

public class SPHandler {

    /** Whether fetching service pack information counts as a download: never here. */
    public static String isIncreaseDownloadCount() {
        return "false";
    }

    public Properties getProxyProps() {
        return ProxyUtil.getInstance().getProxyProps();
    }

    /** Whether the service pack allows this edition; with no licence, none is allowed. */
    public boolean doCheckCondition(String allowedEditions, String licenseType) {
        return false;
    }

    public boolean getServicePackInfoForDownload(String increaseDownloadCount) {
        SPLogger.printLog(1, "No service pack information: the update service is not contacted from this server");
        return false;
    }

    public String getPPMDownloadURL(int buildNo) {
        return null;
    }

    public boolean getPPMDownloadProperties(String buildNo) {
        return false;
    }

    public void scheduleUpgrade() {
        SPLogger.printLog(1, "No service pack to upgrade to");
    }

    public void proceedToInstallPPM() {
        SPLogger.printLog(1, "No service pack to install");
    }

    public void cancelThreadWait() {
    }

    public void deleteAutoUpgradeTempFile() {
        new File(PureUtils.rootDir + File.separator + "autoUpgrade.tmp").delete();
    }

    public boolean moveFilesAndFolders(String patchVersion) {
        SPLogger.printErr(1, "Service pack " + patchVersion + " was not downloaded here; nothing to move", null);
        return false;
    }

    public boolean executeMigrationQueries(String previousBuild, String patchVersion) {
        SPLogger.printErr(1, "Service pack " + patchVersion + " was not downloaded here; no migration to run", null);
        return false;
    }

    public void deleteTemporaryFiles(String patchVersion) {
    }

    public boolean callRevert(String[] args, Properties revert) {
        SPLogger.printErr(1, "No service pack was installed here; nothing to revert", null);
        return false;
    }

    /** Copies each named file from srcRoot to the same relative place under destDir. */
    public void recursivelyFilesCopy(int count, Vector fileNames, String srcRoot, File destDir) throws IOException {
        for (int i = 0; i < count; i++) {
            copy(String.valueOf(fileNames.elementAt(i)), srcRoot, destDir);
        }
    }

    /** Copies each named jar from srcRoot to the same relative place under destDir. */
    public void recursivelyJarsCopy(int count, Vector jarNames, Vector fileNames, String srcRoot, File destDir) throws IOException {
        for (int i = 0; i < count; i++) {
            copy(String.valueOf(jarNames.elementAt(i)), srcRoot, destDir);
        }
    }

    private static void copy(String name, String srcRoot, File destDir) throws IOException {
        File src = new File(srcRoot, name);
        if (!src.exists()) {
            return;
        }
        File dest = new File(destDir, name);
        dest.getParentFile().mkdirs();
        Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Raises an event about a service pack step and, when asked, mails it to the default address. */
    public void sendEventAndMail(String buildNo, String message, String step, boolean mail, int severity, Object extra) throws Exception {
        OpManagerServerUtil.generateEvent("ServicePack", severity, "ServicePack_" + step + "_" + buildNo, "System", message, null);
        if (mail) {
            Properties ms = RelationalMailServer.getInstance().getMailServerSettings(1);
            if (ms != null && ms.getProperty("emailid") != null) {
                OpManagerUtil.getInstance().sendMail(message, null, null, null, "Service pack " + buildNo + " " + step,
                        ms.getProperty("emailid").split(","), ms.getProperty("fromemailid"), null);
            }
        }
    }

    /** Reports the installation status; the maker's update service is not told, so it is only logged. */
    public void updateCreatorStatus(String message, String status, String buildNo, Properties proxy) {
        SPLogger.printLog(1, "Service pack " + buildNo + ": " + status + " - " + message);
    }
}
