/*
 * Writes a new version of a configuration file, registers it in ConfFile under an ID, and runs the
 * XML diff for one table. The test then reads the table back and checks that a copy of the file is
 * kept in the DOHandler folder under the conf directory. The table, the ConfFile row and that
 * folder are removed in finally.
 */
package com.adventnet.persistence.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.FileConstants;
import com.calvodex.opmanager.server.dohandler.DOHandlerDetails;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A configuration file kept as data: the rows its new version adds or changes are brought into the database. */
class XmlDODiffTest {

    static {
        // Set in a static block so it is in place before the test method runs.
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    @Test
    void theRowsAChangedConfFileAddsOrAltersReachTheDatabase(@TempDir Path dir) throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        db.update("CREATE TABLE IF NOT EXISTS XmlDiffDevices (ID BIGINT PRIMARY KEY, NAME VARCHAR(50), TYPE VARCHAR(50))");
        db.update("INSERT INTO XmlDiffDevices VALUES (1, 'core', 'Router')");
        // This FILEID must match the ID passed to DOHandlerDetails below.
        db.update("INSERT INTO ConfFile (FILEID, FILEURL, MODULE) VALUES (926401, 'conf/devices.xml', 'NetFlow')");
        Path conf = dir.resolve("devices.xml");
        // Against the seeded row, the new file changes row 1's TYPE from Router to Switch and adds
        // row 2.
        Files.writeString(conf, "<data><XmlDiffDevices ID=\"1\" NAME=\"core\" TYPE=\"Switch\"/><XmlDiffDevices ID=\"2\" NAME=\"edge\" TYPE=\"Router\"/></data>");
        try {
            // Only the listed table is diffed; the same path serves as both file arguments.
            XmlDODiff.diffXml(new DOHandlerDetails("926401", conf.toString(), conf.toString(), "NetFlow", false), List.of("XmlDiffDevices"));

            assertEquals(List.of(Map.of("ID", 1L, "NAME", "core", "TYPE", "Switch"), Map.of("ID", 2L, "NAME", "edge", "TYPE", "Router")),
                    db.queryRows("SELECT ID, NAME, TYPE FROM XmlDiffDevices ORDER BY ID"));
            assertEquals(true, Files.readString(Path.of(FileConstants.CONF_DIR, "DOHandler", "devices.xml")).contains("Router"));
        } finally {
            db.update("DROP TABLE XmlDiffDevices");
            db.update("DELETE FROM ConfFile WHERE FILEID=926401");
            FileUtils.deleteDirectory(Path.of(FileConstants.CONF_DIR, "DOHandler").toFile());
        }
    }
}
