// Stand-in for the monitoring host's WhitelistHandler: records the checksum of a program file that may run
// (WhitelistedFiles: FILEPATH, FILENAME, CHECKSUM), the folder taken under the server's home or shared path.
package com.adventnet.me.opmanager.server.whitelist.handler;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;

import java.io.File;
import java.sql.SQLException;

public class WhitelistHandler {

    private static final WhitelistHandler INSTANCE = new WhitelistHandler();

    public static WhitelistHandler getInstance() {
        return INSTANCE;
    }

    public void updateWhitelistedFileChecksum(String folder, String fileName) throws SQLException {
        String checksum = WhitelistScanUtil.getInstance().getFileChecksum(
                ITOMFosUtil.getInstance().getSharedPathOrHomeDir() + folder + File.separator + fileName);
        if (checksum == null) {
            return;
        }
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        if (db.update("UPDATE WhitelistedFiles SET CHECKSUM=? WHERE FILEPATH=? AND FILENAME=?", checksum, folder, fileName) == 0) {
            db.update("INSERT INTO WhitelistedFiles (FILEPATH, FILENAME, CHECKSUM) VALUES (?, ?, ?)", folder, fileName, checksum);
        }
    }
}
