/*
 * Runs the upgrade launcher end to end against real PostgreSQL clusters. setUp builds a 7z archive
 * whose pgsql/bin holds shell scripts that exec the installed server programs, so the "new build"
 * is the installed version; each test then lays out a server home under one temp root, points
 * server.home and the launcher's zip path at it, and checks the returned status, the log lines the
 * shared handler captures and where pgsql ends up: upgraded in place, moved to PGBackup, or moved
 * to PGFailure. System properties are process-wide, so tests that change them restore them in
 * finally blocks, and tearDown restores server.home, reloads persistence settings and deletes the
 * temp root.
 */
package com.adventnet.netflow.pgupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.framework.utils.archive.SevenZipUtils;
import com.zoho.postgres.upgrade.PGUpgradeStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The PostgreSQL upgrade as the host runs it (NFAPGLauncher.runStandAlone), between clusters of Debian's
 * PostgreSQL 15 ("pg.bin", default /usr/lib/postgresql/15/bin) on free local ports, in a folder owned by
 * the OS user postgres; the new build is a 7z archive of a pgsql/bin of scripts that run those programs.
 */
class NFAPGLauncherTest {

    /**
     * Folder of the installed server programs that every wrapper script execs; it can be
     * overridden with -Dpg.bin.
     */
    private static final String BIN = System.getProperty("pg.bin", "/usr/lib/postgresql/15/bin");
    /**
     * Running as root decides whether data folders are handed to postgres and whether server
     * programs run through runuser.
     */
    private static final boolean ROOT = "root".equals(System.getProperty("user.name"));
    private static final Logger LOGS = Logger.getLogger("com.adventnet.netflow.pgupgrade");
    /**
     * Messages captured from the launcher's package logger; tests assert on exact formatted
     * messages, and the list persists across the whole class.
     */
    private static final List<String> logged = new ArrayList<>();
    private static final Handler handler = new Handler() {
        public void publish(LogRecord r) {
            // formatMessage gives the message with its parameters filled in but no level or
            // timestamp, which is the form the contains checks compare against.
            logged.add(new SimpleFormatter().formatMessage(r));
        }

        public void flush() {
        }

        public void close() {
        }
    };
    private static Path root;
    private static File build;
    private static String buildVersion;
    /**
     * Captured before any test changes server.home, so tearDown and the audit-table tests can
     * point the data layer back at the program's own settings.
     */
    private static String oldServerHome = System.getProperty("server.home");

    @BeforeAll
    static void setUp() throws Exception {
        // One temp root holds the build and every test's home, so tearDown removes everything with
        // a single rm -rf.
        root = Files.createTempDirectory("pgupgrade");
        if (ROOT) {
            // As root, the root folder goes to postgres so programs run as that user can reach the
            // homes below it.
            Files.setOwner(root, root.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
        }
        // The build's bin holds scripts, not binaries: each execs the same-named program under
        // BIN.
        Path bin = Files.createDirectories(root.resolve("build/pgsql/bin"));
        for (String tool : new String[]{"postgres", "initdb", "pg_ctl", "pg_dump", "pg_dumpall", "psql"}) {
            wrap(bin, tool);
        }
        // Archives the pgsql folder itself, run from build/, so the 7z unpacks to pgsql/bin with
        // relative paths.
        run(root.resolve("build").toFile(), SevenZipUtils.get7zPath(), "a", "pgsql.7z", "pgsql");
        build = root.resolve("build/pgsql.7z").toFile();
        // Pulls the version out of postgres -V: output such as '... (PostgreSQL) X.Y ...' gives
        // 'X.Y'; (?s) lets .* cross line breaks.
        buildVersion = run(null, BIN + "/postgres", "-V").replaceAll("(?s).*\\(PostgreSQL\\) (\\S+).*", "$1");
        LOGS.addHandler(handler);
        // Launcher settings read from system properties: the old versions listed, a patch version
        // equal to the build's so the version check passes, and major-update mode on by default
        // (one test turns it off).
        System.setProperty("NFACstore.oldPgsql.version", "9.6,10");
        System.setProperty("pgsql.patch.version", buildVersion);
        System.setProperty("isHighPerfPgsqlMajorUpdate", "true");
    }

    @AfterAll
    static void tearDown() throws Exception {
        LOGS.removeHandler(handler);
        // Restores server.home and reloads the persistence configuration from it, so the data
        // layer reads the program's own settings again.
        if (oldServerHome != null) {
            System.setProperty("server.home", oldServerHome);
            PersistenceInitializer.loadPersistenceConfigurations();
        } else {
            System.clearProperty("server.home");
        }
        // Removes every cluster, log and the build in one step; run fails the cleanup if rm exits
        // non-zero.
        run(null, "rm", "-rf", root.toString());
    }

    /**
     * The old home has no bin/postgres, so its version is read from data/PG_VERSION ("15"), below the
     * build's 15.x: a minor upgrade by dump and restore, with the old server started from pgsql_old.
     */
    @Test
    void upgradeMovesTablesAndRows() throws Exception {
        File home = serverHome("home", true);
        File oldData = new File(home, "pgsql/data");
        int port = freePort();
        // The old home's bin gets only a pg_ctl wrapper, no postgres.
        wrap(home.toPath().resolve("pgsql/bin"), "pg_ctl");
        // Trust authentication lets both the JDBC checks and the launcher connect as postgres with
        // an empty password.
        pg(BIN + "/initdb", "-D", oldData.getPath(), "-U", "postgres", "--auth=trust");
        // Same path as oldData: after the upgrade the new cluster sits where the old one was, and
        // the old one is expected under PGBackup/pgsql_old.
        File newData = new File(home, "pgsql/data");
        File movedData = new File(home, "PGBackup/pgsql_old/data");
        try {
            pgCtl(oldData, port, "start");
            sql(port, "postgres", "CREATE DATABASE nfa");
            // 1000 rows with BYTES = 10·i, so the sum checked later is 10·(1000·1001/2) = 5005000;
            // RawMetaTable names rawtable_1, the table the skip handler should leave out.
            sql(port, "nfa", "CREATE TABLE Flows (ID INTEGER PRIMARY KEY, BYTES BIGINT)",
                    "INSERT INTO Flows SELECT i, i * 10 FROM generate_series(1, 1000) i",
                    "CREATE TABLE RawMetaTable (LOOKUP_TABLENAME VARCHAR(50))",
                    "INSERT INTO RawMetaTable VALUES ('rawtable_1')",
                    "CREATE TABLE RawTable_1 (X INTEGER)", "INSERT INTO RawTable_1 VALUES (1)");
            // The cluster is stopped before the launch; the settings written next set
            // StartDBServer to true.
            pgCtl(oldData, port, "stop");
            writeConf(home, port, true);

            assertEquals(PGUpgradeStatus.SUCCESS, launch(home));
            assertTrue(logged.contains("Final Upgrade Type :: MINOR"), logged.toString());
            // The expected message ends with a space, matched exactly.
            assertTrue(logged.contains("NFAPGLauncher :: pgupgrade mickey status SUCCESS "), logged.toString());
            assertTrue(new File(movedData, "PG_VERSION").isFile());

            // The test starts the upgraded cluster itself, on the same port, to read its contents.
            pgCtl(newData, port, "start");
            try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/nfa", "postgres", "");
                 Statement st = c.createStatement()) {
                ResultSet rs = st.executeQuery("SELECT count(*), sum(BYTES) FROM Flows");
                rs.next();
                assertEquals(1000, rs.getInt(1));
                assertEquals(5005000, rs.getLong(2));
                // the skip handler's tables: a raw table left out, the raw meta table without rows
                rs = st.executeQuery("SELECT (SELECT count(*) FROM RawMetaTable), to_regclass('rawtable_1') IS NULL");
                rs.next();
                assertEquals(0, rs.getInt(1));
                assertTrue(rs.getBoolean(2));
            }
        } finally {
            // Stops any cluster still running (postmaster.pid present) in immediate mode, so a
            // failed assertion doesn't leave a server holding the port or files in the temp root.
            for (File data : new File[]{oldData, newData, movedData}) {
                if (new File(data, "postmaster.pid").exists()) {
                    pg(BIN + "/pg_ctl", "-D", data.getPath(), "-m", "immediate", "-w", "stop");
                }
            }
        }
    }

    /** Nothing answers where the settings point: the launcher's FAILURE, and pgsql moved to PGFailure. */
    @Test
    void unreachableDatabaseFails() throws Exception {
        // No cluster is made here: only a PG_VERSION of 15, and settings that point at a free port
        // where nothing listens.
        File home = serverHome("down", false);
        Files.writeString(home.toPath().resolve("pgsql/data/PG_VERSION"), "15\n");
        writeConf(home, freePort(), false);

        assertEquals(PGUpgradeStatus.FAILURE, launch(home));
        // This home's own bin starts empty, so a postgres there came with the unpacked build
        // before pgsql was moved aside.
        assertTrue(new File(home, "PGFailure/bin/postgres").exists());
        assertFalse(new File(home, "pgsql").exists());
        // No server was left running in the moved data folder.
        assertFalse(new File(home, "PGFailure/data/postmaster.pid").exists());
    }

    /** A PGFailure of an earlier attempt is kept, and the failed pgsql is still moved out of the way. */
    @Test
    void failureAfterAnEarlierFailureMovesPgsqlAside() throws Exception {
        File home = serverHome("again", false);
        Files.writeString(home.toPath().resolve("pgsql/data/PG_VERSION"), "15\n");
        // An earlier attempt's PGFailure, marked with PG_VERSION 14 so it can be told apart from
        // the new pgsql.
        Files.createDirectories(home.toPath().resolve("PGFailure/data"));
        Files.writeString(home.toPath().resolve("PGFailure/data/PG_VERSION"), "14\n");
        writeConf(home, freePort(), false);

        assertEquals(PGUpgradeStatus.FAILURE, launch(home));
        assertFalse(new File(home, "pgsql").exists());
        // The earlier PGFailure keeps its contents; the failed pgsql is only checked to be gone
        // from its place.
        assertEquals("14\n", Files.readString(home.toPath().resolve("PGFailure/data/PG_VERSION")));
    }

    /** A build of another version than the patch names: FAILURE, and pgsql moved to PGFailure. */
    @Test
    void buildOfAnotherVersionFails() throws Exception {
        File home = serverHome("other", false);
        Files.writeString(home.toPath().resolve("pgsql/data/PG_VERSION"), "15\n");
        writeConf(home, freePort(), false);
        // A patch version the build doesn't report makes the version check fail; restored in
        // finally because later tests share the property.
        System.setProperty("pgsql.patch.version", "99.1");
        try {
            assertEquals(PGUpgradeStatus.FAILURE, launch(home));
        } finally {
            System.setProperty("pgsql.patch.version", buildVersion);
        }
        assertTrue(new File(home, "PGFailure/data/PG_VERSION").exists());
        assertFalse(new File(home, "pgsql").exists());
    }

    /**
     * Minor-upgrade mode on a server already at the build's version: no data is copied, the server is
     * started and the column-store extension updated over the super user's connection, whose password the
     * launcher reads from DBCredentialsAudit through the data layer. The update fails (no cstore_fdw here).
     */
    @Test
    void minorUpgradeUpdatesTheExtensionAsTheAuditedSuperUser() throws Exception {
        File home = serverAtBuildVersion("minor");
        // the audit row of the program's database, which the data layer reads (server.home as the tests set it)
        System.setProperty("server.home", oldServerHome);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            // The empty password matches the trust-authenticated cluster that serverAtBuildVersion
            // creates.
            st.execute("INSERT INTO DBCredentialsAudit (USERNAME, PASSWORD) VALUES ('postgres', '')");
        }
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream systemErr = System.err;
        // System.err is captured because the cstore_fdw error is checked there, not in the log;
        // autoflush true makes each print reach the buffer.
        System.setErr(new PrintStream(err, true));
        // false selects minor-upgrade mode; set back to true in finally for the other tests.
        System.setProperty("isHighPerfPgsqlMajorUpdate", "false");
        try {
            assertEquals(PGUpgradeStatus.FAILURE, launch(home));
        } finally {
            System.setErr(systemErr);
            System.setProperty("isHighPerfPgsqlMajorUpdate", "true");
            // The audit row is deleted whatever the outcome, so the program's database is left as
            // before.
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
                st.execute("DELETE FROM DBCredentialsAudit WHERE USERNAME = 'postgres'");
            }
        }
        assertTrue(logged.contains("Postgres database already migrated/canMigrate() returned false, hence ignoring DB migration steps."), logged.toString());
        // The expected failure comes from the missing column-store extension.
        assertTrue(err.toString().contains("extension \"cstore_fdw\" does not exist"), err.toString());
        assertTrue(new File(home, "PGFailure/data/PG_VERSION").exists());
        assertFalse(new File(home, "PGFailure/data/postmaster.pid").exists());
    }

    /**
     * Major-upgrade mode on a server already at the build's version: the old super user password is set
     * again with change_password over the audited super user's connection. A server that refuses it fails
     * the upgrade, and pgsql is moved to PGFailure.
     */
    @Test
    void majorUpgradeFailsWhenTheOldPasswordIsRefused() throws Exception {
        File home = serverAtBuildVersion("refused");
        System.setProperty("server.home", oldServerHome);
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
            st.execute("INSERT INTO DBCredentialsAudit (USERNAME, PASSWORD) VALUES ('postgres', '')");
            // A change_password whose body is SELECT false, so every call reports a refusal; it is
            // dropped again in finally.
            st.execute("CREATE OR REPLACE FUNCTION change_password(TEXT) RETURNS BOOLEAN AS 'SELECT false' LANGUAGE SQL");
        }
        // The old password the launcher tries to set again in major-upgrade mode.
        System.setProperty("Old.db.password", "old");
        try {
            assertEquals(PGUpgradeStatus.FAILURE, launch(home));
        } finally {
            System.clearProperty("Old.db.password");
            try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
                st.execute("DELETE FROM DBCredentialsAudit WHERE USERNAME = 'postgres'");
                st.execute("DROP FUNCTION change_password(TEXT)");
            }
        }
        assertTrue(logged.contains("Cstore migration - Change password failed"), logged.toString());
        assertTrue(new File(home, "PGFailure/data/PG_VERSION").exists());
        assertFalse(new File(home, "PGFailure/data/postmaster.pid").exists());
    }

    /** A home whose pgsql is a cluster of the build's version, set up to start on a free port. */
    private static File serverAtBuildVersion(String name) throws Exception {
        File home = serverHome(name, true);
        File data = new File(home, "pgsql/data");
        int port = freePort();
        wrap(home.toPath().resolve("pgsql/bin"), "pg_ctl");
        // With postgres wrapped as well, this home runs the installed version, the same as the
        // build's.
        wrap(home.toPath().resolve("pgsql/bin"), "postgres");
        pg(BIN + "/initdb", "-D", data.getPath(), "-U", "postgres", "--auth=trust");
        // Appended settings so the launcher can start this cluster itself: the free port,
        // localhost only, and the socket in the data folder rather than a system socket folder.
        Files.writeString(data.toPath().resolve("postgresql.conf"), "port = " + port + "\nlisten_addresses = '127.0.0.1'\n"
                + "unix_socket_directories = '" + data + "'\n", StandardOpenOption.APPEND);
        // StartDBServer false in the persistence settings.
        writeConf(home, port, false);
        return home;
    }

    private static PGUpgradeStatus launch(File home) throws Exception {
        // The launcher finds the home through the server.home property, so it is set for each
        // call; the build's archive path is the only property passed in.
        System.setProperty("server.home", home.getPath());
        Properties ins = new Properties();
        ins.setProperty("NFAPGLauncher_NEWPG_ZIP_PATH", build.getPath());
        return new NFAPGLauncher().runStandAlone(ins);
    }

    /**
     * Makes pgsql/data, pgsql/bin and conf/Persistence under root/name; ownData hands the data
     * folder to postgres when running as root, which is needed only where initdb writes into it.
     */
    private static File serverHome(String name, boolean ownData) throws IOException {
        File home = root.resolve(name).toFile();
        File data = new File(home, "pgsql/data");
        Files.createDirectories(data.toPath());
        Files.createDirectories(home.toPath().resolve("pgsql/bin"));
        Files.createDirectories(home.toPath().resolve("conf/Persistence"));
        if (ROOT && ownData) {
            Files.setOwner(data.toPath(), root.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName("postgres"));
        }
        return home;
    }

    private static void wrap(Path bin, String tool) throws IOException {
        // A shell script that execs BIN/tool with all of its arguments; setExecutable(true, false)
        // makes it executable for every user, postgres included.
        Files.writeString(bin.resolve(tool), "#!/bin/sh\nexec " + BIN + "/" + tool + " \"$@\"\n");
        bin.resolve(tool).toFile().setExecutable(true, false);
    }

    private static void writeConf(File home, int port, boolean startDBServer) throws IOException {
        // Points the launcher at the nfa database on the given port, as postgres with an empty
        // password, and writes whether StartDBServer is set.
        Files.writeString(home.toPath().resolve("conf/database_params.conf"), "drivername=org.postgresql.Driver\n"
                + "url=jdbc:postgresql://127.0.0.1:" + port + "/nfa\nusername=postgres\npassword=\n");
        Files.writeString(home.toPath().resolve("conf/Persistence/persistence-configurations.xml"),
                "<persistence-configurations><configuration name=\"DBName\" value=\"postgres\"/>"
                        + "<configuration name=\"StartDBServer\" value=\"" + startDBServer + "\"/></persistence-configurations>");
    }

    private static void pgCtl(File data, int port, String action) throws Exception {
        // -w waits until start or stop has finished; -o passes server options (port, socket folder
        // inside the data folder, localhost listening), and the server log goes to data/test.log.
        pg(BIN + "/pg_ctl", "-D", data.getPath(), "-w", "-l", data.getPath() + "/test.log",
                "-o", "-p " + port + " -k " + data.getPath() + " -c listen_addresses=127.0.0.1", action);
    }

    private static void sql(int port, String db, String... statements) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/" + db, "postgres", "");
             Statement st = c.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /** Runs a server program as the OS user postgres (initdb and the server refuse root). */
    private static String pg(String... command) throws Exception {
        // As root, runuser -u postgres -- is put before the command; otherwise it runs as the
        // current user.
        List<String> cmd = new ArrayList<>(ROOT ? Arrays.asList("runuser", "-u", "postgres", "--") : List.of());
        cmd.addAll(Arrays.asList(command));
        return run(null, cmd.toArray(new String[0]));
    }

    private static String run(File dir, String... command) throws Exception {
        // stderr is merged into stdout so a failure message shows both; reading all output before
        // waitFor keeps a full pipe from stalling the child.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // A non-zero exit fails the calling test with the command line and its output.
        assertEquals(0, p.waitFor(), String.join(" ", command) + ": " + out);
        return out;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the OS choose a free port, which is released when the socket closes so a
        // server can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
