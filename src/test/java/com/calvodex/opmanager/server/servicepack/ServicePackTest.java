/*
 * Tests the service pack jobs against the shared program database that OpManagerDBUtil opens.
 * Where a check must see a different server home, or run in a fresh JVM, it starts a child Java
 * process through ToolRun and reads that process's output, its exit code or the files it leaves.
 * Every test that adds database rows deletes them again in a finally block, so later runs find no
 * leftovers.
 */
package com.calvodex.opmanager.server.servicepack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.netflow.dbutils.ToolRun;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service pack jobs: the upgrade schedule and its validation (which the licence stand-in refuses), the
 * download of a pack and of a bootup patch from a local HTTP server, the backup of a pack's files, and the
 * upgrade tool's MOVEFILES / EXECUTEQUERIES / REVERT runs.
 */
class ServicePackTest {

    static {
        // Runs once when the class loads, ahead of every test. Path.of("home") resolves against
        // the working directory, so code in this JVM that reads server.home gets an absolute path
        // to ./home.
        System.setProperty("server.home", Path.of("home").toAbsolutePath().toString());
    }

    /** The host's part for the validation: runs the scheduled upgrade's check and prints its outcome. */
    public static class ValidateHost {
        public static void main(String[] args) {
            SPValidateUtil util = new SPValidateUtil();
            // Prints one line, "proceed=<boolean> message=<text>", which the licence test searches
            // for in the child's output. A missing "message" entry prints as "null" through string
            // concatenation.
            System.out.println("proceed=" + util.validateScheduleUpgrade() + " message=" + util.getUpgradeErrMap().get("message"));
        }
    }

    /**
     * Expects exactly one module-3 schedule with hour 22, whose joined task description starts
     * with "Daily; next run at ".
     */
    @Test
    void theUpgradeScheduleIsStoredWithItsNextRunDescribed() throws Exception {
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        // Clearing module 3 first keeps a row left by an earlier run from raising the count to 2.
        db.update("DELETE FROM NGBaseSchedule WHERE MODULEID=3");
        try {
            SPSchedulerUtil.getInstance().insertSPUpgradeScheduleTime();

            List<Map<String, Object>> rows = db.queryRows("SELECT s.SCHEDHOUR, s.SCHED_STATUS, t.TRIGGERDESCRIPTION FROM NGBaseSchedule s"
                    + " INNER JOIN ScheduleSPTask t ON t.SCHEDULEID=s.ID WHERE s.MODULEID=3");
            assertEquals(1, rows.size());
            // The expected value is the string "22", so SCHEDHOUR must come back as text. An
            // Integer 22 would not equal it.
            assertEquals("22", rows.get(0).get("SCHEDHOUR"));
            assertTrue(rows.get(0).get("TRIGGERDESCRIPTION").toString().startsWith("Daily; next run at "), rows.toString());
        } finally {
            // Task rows go first because they are found through the NGBaseSchedule IDs. Deleting
            // the schedules first would leave this subquery matching nothing and the task rows in
            // place.
            db.update("DELETE FROM ScheduleSPTask WHERE SCHEDULEID IN (SELECT ID FROM NGBaseSchedule WHERE MODULEID=3)");
            db.update("DELETE FROM NGBaseSchedule WHERE MODULEID=3");
        }
    }

    /**
     * Builds a temporary home with the program database and COUNTRY=US, switches SCHEDULE_UPGRADE
     * on, and expects the validation to refuse with the text NmsUtil.GetString gives for
     * webclient.ams.expired.
     */
    @Test
    void theScheduledUpgradeStopsAtTheLicenceCheck(@TempDir Path dir) throws Exception {
        Path home = ToolRun.home(dir, ToolRun.PROGRAM_DB);
        Files.writeString(home.resolve("conf/serverparameters.conf"), "COUNTRY=US\n");
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        // The ON CONFLICT upsert sets the flag to 'true' whether or not a SCHEDULE_UPGRADE row
        // already exists.
        db.update("INSERT INTO ScheduleSPSettings (PROPNAME, PROPVAL) VALUES ('SCHEDULE_UPGRADE', 'true') ON CONFLICT (PROPNAME) DO UPDATE SET PROPVAL='true'");
        try {
            // A child JVM with its own -Dserver.home makes the validation read the temporary home
            // instead of the ./home set in this JVM.
            ToolRun run = ToolRun.java(new File("."), null, "-Dserver.home=" + home, ValidateHost.class.getName());

            assertTrue(run.out.contains("proceed=false message=" + NmsUtil.GetString("webclient.ams.expired")), run.out);
        } finally {
            db.update("DELETE FROM ScheduleSPSettings WHERE PROPNAME='SCHEDULE_UPGRADE'");
        }
    }

    @Test
    void withoutTheAboutFileTheRunningBuildIsTheDefaultBuild() throws Exception {
        // Makes the absent About.properties a checked precondition, so the 7010 result is only
        // asserted for the case without the file.
        assertFalse(new File(new SPObject().getInstallationDir(), "html/About.properties").exists());

        assertEquals(7010, new SPValidateUtil().getServerRunningBuildNo());
    }

    /**
     * A loopback HTTP server answers under /sp/ with the body "pack " + path. Paths ending in
     * ".ppm" get 200 and anything else gets 404, so the .zip download has to be reported as
     * failed.
     */
    @Test
    void aServicePackAndABootupPatchAreDownloadedAndAFailedDownloadIsReported(@TempDir Path dir) throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/sp/", ex -> {
            byte[] b = ("pack " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            int code = ex.getRequestURI().getPath().endsWith(".ppm") ? 200 : 404;
            // The fixed length becomes the Content-Length. The headers must be sent before the
            // body is written, and a 404 still carries its body.
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        // Reads back the port that was actually bound, because the server was asked for port 0.
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/sp/";
        OpManagerDBUtil db = OpManagerDBUtil.getInstance();
        try {
            Path pack = dir.resolve("SP_925301.ppm");
            assertEquals(0, new SPDownloadImpl(base + "SP_925301.ppm", pack.toString(), "925301").call());
            assertEquals("pack /sp/SP_925301.ppm", Files.readString(pack));

            assertEquals(-1, new SPDownloadImpl(base + "missing.zip", dir.resolve("missing.zip").toString(), "925302").call());
            // A failed download is expected to log two Event rows under its entity. The count is
            // compared as 2L because COUNT(*) comes back as a Long.
            assertEquals(2L, db.queryValue("SELECT COUNT(*) FROM Event WHERE ENTITY=?", "ServicePack_Download_925302"));

            Path patch = dir.resolve("Bootup_Patch.ppm");
            assertEquals(0, new BootupPatchDownloader(base + "Bootup_Patch.ppm", patch.toString()).call());
            assertEquals("pack /sp/Bootup_Patch.ppm", Files.readString(patch));
        } finally {
            http.stop(0);
            // The LIKE pattern also covers the rows for 925301 and 925302.
            db.update("DELETE FROM Event WHERE ENTITY LIKE 'ServicePack_Download_92530%'");
        }
    }

    /**
     * Only the files that the inf.xml lists under the NMS context are copied into backup/, keeping
     * their relative paths. lib/untouched.jar is not listed, so it must not appear there.
     */
    @Test
    void theFilesAPackReplacesAreBackedUp(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("root");
        Files.createDirectories(root.resolve("conf"));
        Files.createDirectories(root.resolve("lib"));
        Files.writeString(root.resolve("conf/a.xml"), "<a/>");
        Files.writeString(root.resolve("lib/x.jar"), "jar");
        Files.writeString(root.resolve("lib/untouched.jar"), "jar");
        Path inf = dir.resolve("inf.xml");
        // The second FileGroup names the jar lib/x.jar and a class inside it. The whole jar file
        // is expected in the backup.
        Files.writeString(inf, "<Patch><PatchVersion>925</PatchVersion><Context name=\"NMS\">"
                + "<FileGroup><File name=\"conf/a.xml\"/></FileGroup><FileGroup><Jar name=\"lib/x.jar\"/><File>x.class</File></FileGroup>"
                + "</Context></Patch>");

        assertEquals(0, new SPBackupFilesImpl(inf.toString(), dir.resolve("backup").toString(), root.toString(), "NMS").call());

        assertEquals("<a/>", Files.readString(dir.resolve("backup/conf/a.xml")));
        assertEquals("jar", Files.readString(dir.resolve("backup/lib/x.jar")));
        assertFalse(Files.exists(dir.resolve("backup/lib/untouched.jar")));
        // "OTHER" matches no Context element in the inf.xml, and the call then returns -1.
        assertEquals(-1, new SPBackupFilesImpl(inf.toString(), dir.resolve("backup2").toString(), root.toString(), "OTHER").call());
    }

    /**
     * Reloads the status file that the child process wrote on each call, so every assertion sees
     * the state after the most recent run.
     */
    private static Properties status(Path home) throws Exception {
        Properties p = new Properties();
        try (FileReader r = new FileReader(home.resolve("conf/SPUpgradeStatus.properties").toFile())) {
            p.load(r);
        }
        return p;
    }

    @Test
    void theUpgradeToolRunsEachStepAndRecordsItsStatus(@TempDir Path dir) throws Exception {
        Path home = ToolRun.home(dir.resolve("home"), ToolRun.PROGRAM_DB);
        String tool = SPUpgrade.class.getName();
        // No SPUpgradeDetails.properties exists yet at this point.
        ToolRun noConfig = ToolRun.java(new File("."), null, "-Dserver.home=" + home, tool, "EXECUTEQUERIES");
        assertEquals(258 % 256, noConfig.exit, noConfig.out); // exit(258) as the system reports it

        Files.writeString(home.resolve("conf/SPUpgradeDetails.properties"), "PatchVersion=12.8.925\nPrevBuildNo=128100\nLatestBuilNo=128925\n");
        Files.writeString(home.resolve("conf/SPRevertDetails.properties"), "PatchVersion=12.8.925\n");

        // the stand-in has no downloaded pack to migrate or revert
        assertEquals(159, ToolRun.java(new File("."), null, "-Dserver.home=" + home, tool, "EXECUTEQUERIES").exit);
        assertEquals("Upgrade Failure", status(home).getProperty("status"));
        // Matches the LatestBuilNo value written into the details file.
        assertEquals("128925", status(home).getProperty("buildNo"));
        // REVERT exits with 160 and records operation Revert with status Revert Failure in the
        // same status file.
        assertEquals(160, ToolRun.java(new File("."), null, "-Dserver.home=" + home, tool, "REVERT").exit);
        assertEquals("Revert", status(home).getProperty("operation"));
        assertEquals("Revert Failure", status(home).getProperty("status"));
        assertEquals(159, ToolRun.java(new File("."), null, "-Dserver.home=" + home, tool, "MOVEFILES").exit);

        // a bootup patch in ScheduleUpgraderBootup replaces the handler the steps run on
        Path src = dir.resolve("src/com/calvodex/opmanager/server/servicepack/SPHandler.java");
        Files.createDirectories(src.getParent());
        // This replacement handler's moveFilesAndFolders makes a directory named after the patch
        // version under PureUtils.rootDir. The later isDirectory check expects rootDir to be the
        // child's server home, which gives home/12.8.925.
        Files.writeString(src, "package com.calvodex.opmanager.server.servicepack;\npublic class SPHandler {\n"
                + "    public boolean moveFilesAndFolders(String v) { return new java.io.File(com.adventnet.nms.util.PureUtils.rootDir, v).mkdir(); }\n}\n");
        Path bootup = home.resolve("ScheduleUpgraderBootup");
        // The compiled classes land in ScheduleUpgraderBootup. getSystemJavaCompiler returns null
        // on a runtime without a compiler, so this step needs a JDK.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", bootup.toString(), src.toString()));
        Files.writeString(bootup.resolve("default.tmp"), "");
        ToolRun moved = ToolRun.java(new File("."), null, "-Dserver.home=" + home, tool, "MOVEFILES");
        // With the patched handler, MOVEFILES exits with 157 instead of the 159 seen before.
        assertEquals(157, moved.exit, moved.out);
        assertTrue(Files.isDirectory(home.resolve("12.8.925")));
    }
}
