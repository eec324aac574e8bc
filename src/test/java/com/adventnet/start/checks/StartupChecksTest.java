/*
 * Runs the server's start-up checks against a real database and file tree, with server.home fixed
 * to the working directory's home folder. GeneralChecks reports through run(), which returns 0 to
 * go on and 1 to stop, and through getErrorMessage(), which stays null on success. The first-start
 * case runs StartHost's main through ToolRun.java against a newly created empty database and reads
 * its printed line. FileCorruptionHandler is driven in a fixed order: back up a good file, corrupt
 * it, then restore it.
 */
package com.adventnet.start.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.start.opm.StartupFileConstants;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The checks before the server starts: the build of the files against the database's, the key file a first
 * start needs, and restoring a corrupted configuration file from its backup.
 */
class StartupChecksTest {

    static {
        // The static initializer sets the property before any test method of this class runs.
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    /** The host's part at a start: runs the general checks and prints their outcome. */
    public static class StartHost {
        public static void main(String[] args) {
            GeneralChecks checks = new GeneralChecks();
            // Prints one line, status=<run() result> message=<error message>, which the
            // first-start test matches as text.
            System.out.println("status=" + checks.run() + " message=" + checks.getErrorMessage());
        }
    }

    @Test
    void aFirstStartOnAnEmptyDatabaseStopsWithoutTheKeyFile(@TempDir Path dir) throws Exception {
        // The process id keeps the database name distinct between concurrent runs, and the DROP
        // first clears one left over from an aborted run.
        String db = "startchk_" + ProcessHandle.current().pid();
        ToolRun.sql("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)", "CREATE DATABASE " + db);
        try {
            Path home = ToolRun.home(dir, db);
            ToolRun run = ToolRun.java(new File("."), null, "-Dserver.home=" + home, StartHost.class.getName());

            // The test uses contains rather than equals because the message goes on after the
            // semicolon.
            assertTrue(run.out.contains("status=1 message=This is a first start of Server, but conf/externalKey.properties is missing;"), run.out);
        } finally {
            ToolRun.sql("postgres", "DROP DATABASE IF EXISTS " + db + " WITH (FORCE)");
        }
    }

    @Test
    void theStartStopsWhenTheDatabaseIsOfAnotherBuild() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        String build = NmsWrapperUtil.getBuildNumber();
        Path key = Path.of("home", "conf", "externalKey.properties");
        try {
            db.update("DELETE FROM SystemSettings WHERE PROPNAME='CURRENT_BUILD_VERSION'");
            // Appending 9 gives a different build string, so the stored version cannot match the
            // files' build; for example 12345 becomes 123459.
            db.update("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('CURRENT_BUILD_VERSION', ?)", build + "9");
            GeneralChecks mismatch = new GeneralChecks();
            assertEquals(1, mismatch.run());
            assertEquals("The database belongs to another build of Server; the server cannot start with it.", mismatch.getErrorMessage());

            // With the row equal to the files' build, the checks pass: run() returns 0 and no
            // message is set.
            db.update("UPDATE SystemSettings SET PROPVAL=? WHERE PROPNAME='CURRENT_BUILD_VERSION'", build);
            Files.writeString(key, ""); // a first start of this run (on an empty database) needs it
            GeneralChecks same = new GeneralChecks();
            assertEquals(0, same.run());
            assertEquals(null, same.getErrorMessage());
        } finally {
            // Removing the key file and the build row returns the shared home and database to
            // their state before the test.
            Files.deleteIfExists(key);
            db.update("DELETE FROM SystemSettings WHERE PROPNAME='CURRENT_BUILD_VERSION'");
        }
    }

    @Test
    void aCorruptedPersonalityFileIsRestoredFromTheBackupTakenAtStart() throws Exception {
        Path pc = Path.of(FileConstants.NCM_PERSONLAITY_CONFIG_FILE);
        File backups = new File(StartupFileConstants.FILEBACKUP_DIR);
        Path startup = Path.of(FileConstants.STARTUP_PROPERTIES);
        // The start-up properties are saved first, or null when absent, because the handler writes
        // into that file while it restores.
        byte[] startupBefore = Files.exists(startup) ? Files.readAllBytes(startup) : null;
        try {
            Files.writeString(pc, "<Personalities><Personality name=\"ios\"/></Personalities>");
            // The backup is taken while the file still holds well-formed XML, and the next write
            // leaves its tags unclosed.
            FileCorruptionHandler.getInstance().doFileBackup(List.of(pc.toString()));
            Files.writeString(pc, "<Personalities><Personality name=\"ios\">");

            // A true result means the handler found the file unreadable and put the backed-up
            // content back, which the next assertion checks as text.
            assertTrue(FileCorruptionHandler.getInstance().handlePCLoadFailure());

            assertEquals("<Personalities><Personality name=\"ios\"/></Personalities>", Files.readString(pc));
            assertEquals(false, FileCorruptionHandler.getInstance().handlePCLoadFailure()); // intact now
        } finally {
            Files.deleteIfExists(pc);
            FileUtils.deleteDirectory(backups);
            if (startupBefore == null) { // the failure the handler noted, in the repository's home
                Files.deleteIfExists(startup);
            } else {
                Files.write(startup, startupBefore);
            }
        }
    }
}
