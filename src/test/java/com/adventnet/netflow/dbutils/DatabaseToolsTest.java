/*
 * Runs the database maintenance tools (backup, restore, reinitialize, info dump, settings change,
 * folder backup, support archive and table drop) as child Java processes against a scratch
 * PostgreSQL database named after this JVM's process id. Each test then checks the tool's effect
 * through direct JDBC queries, the archives it writes and its logs. The database is created once
 * for the class and dropped at the end. Before each test the public schema is rebuilt with five
 * tables and a fresh home is prepared against it. tool() reads the shared home field, so a test
 * that swaps home must do so before launching anything.
 */
package com.adventnet.netflow.dbutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database tools of the server.home/conf/database_params.conf layout, run as their command lines
 * (from server.home/bin) on a scratch PostgreSQL database and a copy of the repository's home/.
 */
class DatabaseToolsTest {

    /**
     * The process id suffix keeps concurrent test JVMs from sharing, and dropping, each other's
     * database. The name is only lowercase letters, an underscore and digits, so the unquoted DDL
     * below needs no quoting.
     */
    private static final String DB = "dbtools_" + ProcessHandle.current().pid();

    /**
     * JUnit supplies a new directory for each test, so homes, backup folders and logs never carry
     * over from one test to the next.
     */
    @TempDir
    Path tmp;

    /**
     * The installation root passed to the tools as server.home. setUp fills it, and two tests
     * replace it with another home before calling tool.
     */
    private Path home;

    @BeforeAll
    static void createDatabase() throws Exception {
        // WITH (FORCE) ends any sessions still open on the database, so a database left behind by
        // an interrupted run can still be dropped and recreated.
        ToolRun.sql("postgres", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)", "CREATE DATABASE " + DB);
    }

    @AfterAll
    static void dropDatabase() throws Exception {
        ToolRun.sql("postgres", "DROP DATABASE IF EXISTS " + DB + " WITH (FORCE)");
    }

    /** Two settings tables of home/troubleshooting/ConfigTblList.conf and the three password tables the backup always takes. */
    @BeforeEach
    void setUp() throws Exception {
        // The home is built for DB, so every tool launched from it works on the scratch database
        // rather than on the program's own.
        home = ToolRun.home(tmp.resolve("home"), DB);
        // Dropping the public schema with CASCADE removes tables and rows from earlier tests, and
        // it also removes pgcrypto, so the extension is created again for PGP_SYM_ENCRYPT. The
        // System_Properties rows cover a quote plus double quotes, and NULLs with a false boolean.
        // CredentialDetails and AAARadiusConfig are left empty.
        ToolRun.sql(DB, "DROP SCHEMA public CASCADE", "CREATE SCHEMA public", "CREATE EXTENSION pgcrypto",
                "CREATE TABLE System_Properties (PROP_ID INTEGER PRIMARY KEY, CATEGORY VARCHAR(100), PARAMETER VARCHAR(100),"
                        + " PARAMVALUE VARCHAR(1000), ENABLED BOOLEAN, UPDATED TIMESTAMP)",
                "INSERT INTO System_Properties VALUES (1, 'general', 'SERVER_NAME', 'it''s \"here\"', true, '2024-01-02 03:04:05'),"
                        + " (2, 'general', 'EMPTY', NULL, false, NULL)",
                "CREATE TABLE NetFlow_Properties (PROP_ID INTEGER PRIMARY KEY, NET_BIND_PORT INTEGER, UTILIZATION_FACTOR DOUBLE PRECISION)",
                "INSERT INTO NetFlow_Properties VALUES (1, 9996, 0.5)",
                "CREATE TABLE MailServerSettings (MAILSERVERID INTEGER, SMTPSERVER VARCHAR(100), SMTPSERVERPORT INTEGER, USERNAME VARCHAR(100),"
                        + " PASSWORD BYTEA, AUTH_ON_EVERY_LOGIN BOOLEAN, DEFAULT_EMAIL_ADDR VARCHAR(100), DEFAULT_FROM_ADDR VARCHAR(100),"
                        + " ENCRYPTPROT VARCHAR(10))",
                "INSERT INTO MailServerSettings VALUES (1, 'smtp.local', 25, 'mailer', PGP_SYM_ENCRYPT('s3cret', 'ENCRYPTION_KEY_PLACEHOLDER'),"
                        + " false, 'a@b.c', 'd@e.f', 'NONE')",
                "CREATE TABLE CredentialDetails (CRE_ID INTEGER, CRE_NAME VARCHAR(100), CRE_DESC VARCHAR(100), CRE_USERNAME VARCHAR(100),"
                        + " CRE_CONTEXT_NAME VARCHAR(100), CRE_AUTH_PROTOCOL VARCHAR(10), CRE_AUTH_PASSWORD BYTEA,"
                        + " CRE_ENCRYPT_PROTOCOL VARCHAR(10), CRE_ENCRYPT_PASSWORD BYTEA)",
                "CREATE TABLE AAARadiusConfig (SERVER_NAME VARCHAR(100), SERVER_PORT INTEGER, SERVER_PROTOCOL VARCHAR(10),"
                        + " SERVER_SECRET BYTEA, RETRIES INTEGER)");
    }

    /**
     * Builds the command line as a server.home system property, then the fully qualified main
     * class, then the tool's own arguments. The child JVM starts in home/dir, which is bin for
     * most tools and the home itself for BackupDB, and it gets no standard input.
     */
    private ToolRun tool(String dir, String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("-Dserver.home=" + home, "com.adventnet.netflow.dbutils." + main));
        Collections.addAll(cmd, args);
        return ToolRun.java(home.resolve(dir).toFile(), null, cmd.toArray(new String[0]));
    }

    /**
     * Queries the scratch database directly as postgres with an empty password, bypassing the
     * tools. Each row becomes its column strings joined by |. The driver's getString gives t/f for
     * booleans, and a SQL NULL is appended as null. For example, setUp's second System_Properties
     * row reads 2|general|EMPTY|null|f|null.
     */
    private List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "");
                ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                // JDBC columns are numbered from 1, and the separator goes only before the second
                // and later columns.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * Loads every archive entry into memory as UTF-8 text keyed by its entry name. Nested entries
     * keep their folder prefix, such as old/nfa_server.log.
     */
    private static HashMap<String, String> entries(File zip) throws Exception {
        HashMap<String, String> entries = new HashMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : Collections.list(z.entries())) {
                entries.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    void backUpDataZipsTheListedTablesAndThePasswordTables() throws Exception {
        // With no arguments, BackUpData reads the table list from home/troubleshooting and writes
        // into home/backup.
        ToolRun run = tool("bin", "BackUpData");

        File[] archives = home.resolve("backup").toFile().listFiles();
        // A single file means the per-table .sql dumps were packed into the archive and not left
        // beside it, unlike the failed run tested below.
        assertEquals(1, archives.length, run.out);
        assertTrue(archives[0].getName().matches("BackupConfig_NFA_7500_.*\\.data"), archives[0].getName());
        HashMap<String, String> zip = entries(archives[0]);
        // Listed tables are dumped under lowercase table and column names, with one VALUES tuple
        // per line each ending in ;. Embedded quotes are doubled. Strings, booleans and timestamps
        // are quoted, numbers are bare, and NULL stays unquoted. The timestamp also gains a .0
        // fraction.
        assertEquals("INSERT INTO system_properties (prop_id,category,parameter,paramvalue,enabled,updated) VALUES\n"
                + "(1, 'general', 'SERVER_NAME', 'it''s \"here\"', 'true', '2024-01-02 03:04:05.0');\n"
                + "(2, 'general', 'EMPTY', NULL, 'false', NULL);\n", zip.get("system_properties.sql"));
        assertEquals("INSERT INTO netflow_properties (prop_id,net_bind_port,utilization_factor) VALUES\n(1, 9996, 0.5);\n",
                zip.get("netflow_properties.sql"));
        // The password tables get a Z prefix and keep their mixed-case names. The mail password is
        // written as a PGP_SYM_ENCRYPT call over its plain text, so running the dump stores it
        // encrypted again.
        assertTrue(zip.get("ZMailServerSettings.sql").contains("(1, 'smtp.local', 25, 'mailer', PGP_SYM_ENCRYPT('s3cret',"), run.out);
        // An empty table yields an empty entry, not an INSERT header with no rows.
        assertEquals("", zip.get("ZCredentialDetails.sql"));
        assertEquals("", zip.get("ZAAARadiusConfig.sql"));
        assertTrue(Files.readString(home.resolve("logs/NFAbackup.log")).contains("Compressing backup file"));
    }

    @Test
    void backUpDataCutsALongTextValueOutsideAnEscape() throws Exception {
        // ColumnDetails gives system_properties.paramvalue a maximum size of 6, while the new
        // value abcd'ef has 7 characters. The expected abcd shows the cut lands before the quote,
        // so no unpaired quote reaches the dumped statement.
        ToolRun.sql(DB, "CREATE TABLE TableDetails (TABLE_ID INTEGER, TABLE_NAME VARCHAR(100))",
                "CREATE TABLE ColumnDetails (TABLE_ID INTEGER, COLUMN_NAME VARCHAR(100), MAX_SIZE INTEGER)",
                "INSERT INTO TableDetails VALUES (1, 'system_properties')", "INSERT INTO ColumnDetails VALUES (1, 'paramvalue', 6)",
                "INSERT INTO System_Properties VALUES (3, 'general', 'QUOTE', 'abcd''ef', true, NULL)");

        ToolRun run = tool("bin", "BackUpData");

        String dump = entries(home.resolve("backup").toFile().listFiles()[0]).get("system_properties.sql");
        assertTrue(dump.contains("\n(3, 'general', 'QUOTE', 'abcd', 'true', NULL);\n"), dump + run.out);
    }

    /** The program's database, its secret columns as the data layer holds them: backed up, deleted, restored, read back plain. */
    @Test
    void restoreBackupBringsBackTheSecretColumnsBackUpDataTook() throws Exception {
        // This test uses ToolRun.PROGRAM_DB instead of the scratch database, so its row is added
        // and removed by criteria rather than by a schema rebuild.
        home = ToolRun.home(tmp.resolve("program"), ToolRun.PROGRAM_DB);
        // An empty table list leaves only the three password tables in the backup, and nothing for
        // the restore to empty beforehand.
        Files.writeString(home.resolve("troubleshooting/ConfigTblList.conf"), "");
        // Matches only this test's radius row, so the cleanup below cannot delete other rows of
        // the shared database.
        Criteria ours = new Criteria(new Column("AAARadiusConfig", "SERVER_NAME"), "radius.backup.test", QueryConstants.EQUAL);
        Row radius = new Row("AAARadiusConfig");
        radius.set("SERVER_NAME", "radius.backup.test");
        radius.set("SERVER_PORT", 1812);
        radius.set("SERVER_PROTOCOL", "PAP");
        radius.set("SERVER_SECRET", "it's secret");
        radius.set("RETRIES", 2);
        DataObject d = DataAccess.constructDataObject();
        d.addRow(radius);
        DataAccess.add(d);
        try {
            ToolRun backup = tool("bin", "BackUpData");
            // All three password tables are emptied, so the value read back afterwards can only
            // come from the restore.
            ToolRun.sql(ToolRun.PROGRAM_DB, "DELETE FROM MailServerSettings", "DELETE FROM CredentialDetails", "DELETE FROM AAARadiusConfig");
            ToolRun restore = tool("bin", "RestoreBackup");

            assertEquals(0, restore.exit, backup.out + restore.out);
            assertEquals("it's secret", DataAccess.get("AAARadiusConfig", ours).getRow("AAARadiusConfig").get("SERVER_SECRET"), backup.out + restore.out);
        } finally {
            // Runs even when an assertion fails, so the row never stays in the program's database.
            DataAccess.delete(ours);
        }
    }

    @Test
    void backUpDataStopsAtATableThatIsMissing() throws Exception {
        // Tables are dumped in list order, so System_Properties is written before NoSuchTable
        // fails.
        Files.writeString(home.resolve("troubleshooting/ConfigTblList.conf"), "System_Properties\nNoSuchTable\n");

        ToolRun run = tool("bin", "BackUpData");

        assertTrue(run.out.contains("relation \"nosuchtable\" does not exist"), run.out);
        // The run stops at the failure: the first dump stays as a loose .sql file and no archive
        // is created.
        assertEquals(List.of("system_properties.sql"), List.of(home.resolve("backup").toFile().list()));
    }

    @Test
    void restoreBackupPutsTheRowsOfTheNewestArchiveBack() throws Exception {
        // The mail entry holds id 2 while setUp inserted id 1, so the restored row can be told
        // apart.
        backupArchive("system_properties.sql", "INSERT INTO system_properties (prop_id,category,parameter,paramvalue,enabled,updated) VALUES\n"
                + "(1, 'general', 'SERVER_NAME', 'nfa1', 'true', '2024-01-02 03:04:05.0');\n"
                + "(7, 'mail', 'RETRIES', '3', 'false', NULL);\n",
                "ZMailServerSettings.sql", "INSERT INTO MailServerSettings (mailserverid,smtpserver,smtpserverport,username,password,auth_on_every_login,"
                + "default_email_addr,default_from_addr,encryptprot) VALUES\n(2, 'smtp.other', 587, 'm2', "
                + "PGP_SYM_ENCRYPT('pw2','ENCRYPTION_KEY_PLACEHOLDER'), 'true', 'x@y.z', 'x@y.z', 'TLS');\n");

        ToolRun run = tool("bin", "RestoreBackup");

        assertEquals(0, run.exit, run.out);
        // Only rows 1 and 7 remain, so System_Properties was emptied before loading. The stored
        // timestamp reads back without the .0 fraction.
        assertEquals(List.of("1|general|SERVER_NAME|nfa1|t|2024-01-02 03:04:05", "7|mail|RETRIES|3|f|null"),
                rows("SELECT * FROM System_Properties ORDER BY PROP_ID"));
        // NetFlow_Properties has no entry in this archive, so its row can only have gone through
        // the emptying step.
        assertEquals(List.of(), rows("SELECT * FROM NetFlow_Properties"), "listed tables are emptied first");
        // contains is used because whether setUp's mail row 1 survives is not asserted.
        assertTrue(rows("SELECT MAILSERVERID, PGP_SYM_DECRYPT(PASSWORD, 'ENCRYPTION_KEY_PLACEHOLDER') FROM MailServerSettings").contains("2|pw2"));
        assertFalse(new File(home.toFile(), "backup/system_properties.sql").exists(), "extracted files removed");
    }

    /** An archive of settings rows in home/backup: entry name, then its text, for each entry. */
    private void backupArchive(String... entries) throws Exception {
        // The file name follows the BackupConfig_NFA_7500_ pattern BackUpData produces, and it is
        // the only archive in the folder, so RestoreBackup takes it.
        Files.createDirectories(home.resolve("backup"));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(home.resolve("backup/BackupConfig_NFA_7500_01_01_2025_10_00.data").toFile()))) {
            // Arguments must come in name/text pairs.
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /**
     * A one-row System_Properties dump that replaces setUp's two rows when it is restored.
     */
    private static final String PROPERTIES_SQL = "INSERT INTO system_properties (prop_id,category,parameter,paramvalue,enabled,updated) VALUES\n"
            + "(7, 'mail', 'RETRIES', '3', 'false', NULL);\n";

    @Test
    void restoreBackupGoesOnPastATableThatCannotBeEmptied() throws Exception {
        // NoSuchTable is listed but cannot be emptied and has no dump. The run still ends with
        // status 0, empties NetFlow_Properties and loads System_Properties.
        Files.writeString(home.resolve("troubleshooting/ConfigTblList.conf"), "NetFlow_Properties\nSystem_Properties\nNoSuchTable\n");
        backupArchive("system_properties.sql", PROPERTIES_SQL);

        ToolRun run = tool("bin", "RestoreBackup");

        assertEquals(0, run.exit, run.out);
        assertEquals(List.of("7|mail|RETRIES|3|f|null"), rows("SELECT * FROM System_Properties ORDER BY PROP_ID"));
        assertEquals(List.of(), rows("SELECT * FROM NetFlow_Properties"));
    }

    @Test
    void restoreBackupReportsATableItCannotLoadAndLoadsTheOthers() throws Exception {
        // This time NoSuchTable has a dump whose INSERT fails. Status 1 reports that failure,
        // while System_Properties, listed after it, is still loaded.
        Files.writeString(home.resolve("troubleshooting/ConfigTblList.conf"), "NoSuchTable\nSystem_Properties\n");
        backupArchive("nosuchtable.sql", "INSERT INTO NoSuchTable (x) VALUES\n(1);\n", "system_properties.sql", PROPERTIES_SQL);

        ToolRun run = tool("bin", "RestoreBackup");

        assertEquals(1, run.exit, run.out);
        assertEquals(List.of("7|mail|RETRIES|3|f|null"), rows("SELECT * FROM System_Properties ORDER BY PROP_ID"), run.out);
        // The failing table is named in NFAPRestore.log under home/logs.
        assertTrue(Files.readString(home.resolve("logs/NFAPRestore.log")).contains("Error restoring NoSuchTable"), run.out);
        assertFalse(new File(home.toFile(), "backup/system_properties.sql").exists(), "extracted files removed");
    }

    @Test
    void restoreBackupThatCannotOpenItsLogLeavesTheTablesAsTheyAre() throws Exception {
        backupArchive("system_properties.sql", PROPERTIES_SQL);
        // The .keep file goes first because Files.delete refuses a non-empty directory. Without
        // the logs folder the restore log cannot be opened.
        Files.delete(home.resolve("logs/.keep"));
        Files.delete(home.resolve("logs"));

        ToolRun run = tool("bin", "RestoreBackup");

        assertEquals(1, run.exit, run.out);
        // setUp's 2 and 1 rows are still present, so the tool exits before emptying any table.
        assertEquals(2, rows("SELECT * FROM System_Properties").size(), run.out);
        assertEquals(1, rows("SELECT * FROM NetFlow_Properties").size(), run.out);
    }

    @Test
    void restoreBackupWithoutABackupFolderEndsWithStatus1() throws Exception {
        // A fresh home has no backup folder, so there is nothing to restore.
        ToolRun run = tool("bin", "RestoreBackup");

        assertEquals(1, run.exit, run.out);
        assertTrue(run.out.contains("No such file or directory found") && run.out.contains("Unable to restore database"), run.out);
        assertEquals(2, rows("SELECT * FROM System_Properties").size());
    }

    @Test
    void reinitializeDBServerDropsEveryTable() throws Exception {
        // A marker file that the tool is expected to delete along with the tables.
        Files.writeString(home.resolve("troubleshooting/chkdefipgrp.log"), "checked");

        ToolRun run = tool("bin", "ReinitializeDBServer");

        assertTrue(run.out.contains("All tables dropped"), run.out);
        // Every table of the public schema is gone, including setUp's five.
        assertEquals(List.of(), rows("SELECT tablename FROM pg_tables WHERE schemaname = 'public'"));
        assertFalse(Files.exists(home.resolve("troubleshooting/chkdefipgrp.log")));
    }

    @Test
    void reinitializeDBServerWithoutTheDataSourceConfigurationDropsNothing() throws Exception {
        Files.delete(home.resolve("conf/netflow/datasource-configuration.xml"));

        ToolRun run = tool("bin", "ReinitializeDBServer");

        assertTrue(run.out.contains("datasource-configuration.xml (No such file or directory)"), run.out);
        // Nothing is dropped, so setUp's five tables are still present.
        assertEquals(5, rows("SELECT tablename FROM pg_tables WHERE schemaname = 'public'").size());
    }

    @Test
    void dbInfoWritesTheCountsAndQueriesToInfoLog() throws Exception {
        ToolRun run = tool("bin", "DBInfo");

        String log = Files.readString(home.resolve("troubleshooting/Info.log"));
        assertTrue(log.startsWith("Getting Info From the DB "), run.out);
        // (?s) lets .* cross newlines. After the System_Properties heading and the rest of its
        // line come the count(*) column header, a blank line, and the value 2 followed by one tab
        // per column.
        assertTrue(log.matches("(?s).*\nSystem_Properties - [^\n]*\ncount\\(\\*\\)\n\n2\t\n.*"), log);
        // Query results are tab separated with a trailing tab, and a NULL value is printed as
        // null.
        assertTrue(log.contains("CATEGORY\tPARAMETER\tPARAMVALUE\t\ngeneral\tSERVER_NAME\tit's \"here\"\t\ngeneral\tEMPTY\tnull\t"), log);
    }

    @Test
    void dbInfoWithoutItsQueryFileWritesOnlyTheLogStart() throws Exception {
        // DBInfo reads this query file even though the home points at PostgreSQL.
        Files.delete(home.resolve("troubleshooting/DBInfoQueries_mssql.xml"));

        ToolRun run = tool("bin", "DBInfo");

        assertTrue(run.out.contains("DBInfoQueries_mssql.xml (No such file or directory)"), run.out);
        // Info.log is created but stays empty when the query file is missing.
        assertEquals("", Files.readString(home.resolve("troubleshooting/Info.log")));
    }

    /**
     * ChangeDBServer runs in this JVM, so server.home is set for the call and put back in the
     * finally block.
     */
    @Test
    void changeDBServerRewritesTheDatabaseSettings() throws Exception {
        String serverHome = System.getProperty("server.home");
        // changedbserver.log in the working directory is removed afterwards only if it did not
        // exist before, so a log that was already there is kept.
        File log = new File("changedbserver.log");
        boolean hadLog = log.exists();
        System.setProperty("server.home", home.toString());
        try {
            String dbfile = home.resolve("conf/database_params.conf").toString();
            new ChangeDBServer().updateDBConfigFile("postgres", "127.0.0.1", "5433", false, "", "nfuser", "pw", home.toString(), "", "otherdb", dbfile);

            String conf = Files.readString(home.resolve("conf/database_params.conf"));
            // Each changed key is written with its new value, directly followed by its previous
            // line commented out with #.
            assertTrue(conf.contains("url=jdbc:postgresql://127.0.0.1:5433/otherdb\n#url=jdbc:postgresql://127.0.0.1:5432/" + DB + "\n"), conf);
            assertTrue(conf.contains("postgresuser=nfuser\n#postgresuser=postgres\n") && conf.contains("password=pw\n#password=\n"), conf);
            HashMap details = ChangeDBServer.getDBDetails("postgres");
            assertEquals("127.0.0.1|5433|otherdb|nfuser|pw", String.join("|", details.values()));
            String dbConfig = Files.readString(home.resolve("conf/Persistence/DBconfig.xml"));
            assertTrue(dbConfig.contains("<configuration name=\"DBName\" value=\"postgres\"/>")
                    && dbConfig.contains("<property name=\"symmetrickey.name\" value=\"NFASymmetricKey\"/>"), dbConfig);

            // A settings path that does not exist makes the call throw, with a message that starts
            // with the file's name.
            Exception e = assertThrows(Exception.class, () -> new ChangeDBServer().updateDBConfigFile("postgres", "127.0.0.1", "5432", false, "",
                    "postgres", "", null, "", "netflow", tmp.resolve("missing.conf").toString()));
            assertTrue(e.getMessage().startsWith("database_params.conf file not found"), e.getMessage());
        } finally {
            if (serverHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", serverHome);
            }
            if (!hadLog) {
                log.delete();
            }
        }
    }

    @Test
    void backupDBZipsTheDatabaseFolder() throws Exception {
        // One file under pgsql/base is enough to check that the zip keeps paths relative to the
        // home.
        Files.createDirectories(home.resolve("pgsql/base"));
        Files.writeString(home.resolve("pgsql/base/16384"), "table data");
        Path out = Files.createDirectories(tmp.resolve("out"));

        // BackupDB runs from the home itself and is given the folder to compress, the literal
        // null, and the output folder. The archive name carries 10000, the same build number that
        // SupportZipUtil writes into BuildNumber.log.
        ToolRun run = tool(".", "BackupDB", "pgsql", "null", out.toString());

        assertEquals(0, run.exit, run.out);
        assertTrue(run.out.contains("Backup data file successfully created"), run.out);
        File[] zips = out.toFile().listFiles();
        assertTrue(zips.length == 1 && zips[0].getName().startsWith("database_backup_10000_"), run.out);
        assertEquals("table data", entries(zips[0]).get("pgsql/base/16384"));
    }

    @Test
    void backupDBWithoutArgumentsEndsWithStatus1() throws Exception {
        ToolRun run = tool(".", "BackupDB");

        // Without the folder argument the tool prints its message and exits with status 1.
        assertEquals(1, run.exit);
        assertTrue(run.out.contains("Directory to be compressor not provided"), run.out);
    }

    @Test
    void supportZipUtilArchivesTheLogs() throws Exception {
        Files.writeString(home.resolve("logs/nfa_server.log"), "started");

        // SupportZipUtil takes the home as an argument and writes its archive into home/support.
        ToolRun run = tool("bin", "SupportZipUtil", home.toString());

        assertEquals(0, run.exit, run.out);
        File[] zips = home.resolve("support").toFile().listFiles((d, n) -> n.startsWith("NFA_logs_") && n.endsWith(".zip"));
        assertEquals(1, zips.length, run.out);
        HashMap<String, String> zip = entries(zips[0]);
        assertEquals("started", zip.get("nfa_server.log"));
        // Besides the logs, the archive holds a fresh Info.log from the DB info step, a
        // sysinfo.log and BuildNumber.log.
        assertTrue(zip.get("Info.log").startsWith("Getting Info From the DB "), run.out);
        assertTrue(zip.get("sysinfo.log").contains("Processors: "), run.out);
        assertEquals("Build Number is 10000", zip.get("BuildNumber.log"));
    }

    @Test
    void supportZipUtilKeepsTheFoldersOfTheLogs() throws Exception {
        Files.writeString(home.resolve("logs/nfa_server.log"), "started");
        // A log inside a subfolder must keep its folder prefix in the archive, or it would clash
        // with the top-level log of the same name.
        Files.createDirectories(home.resolve("logs/old"));
        Files.writeString(home.resolve("logs/old/nfa_server.log"), "earlier");

        ToolRun run = tool("bin", "SupportZipUtil", home.toString());

        File[] zips = home.resolve("support").toFile().listFiles((d, n) -> n.startsWith("NFA_logs_") && n.endsWith(".zip"));
        assertEquals(1, zips.length, run.out);
        HashMap<String, String> zip = entries(zips[0]);
        assertEquals("started", zip.get("nfa_server.log"), run.out);
        assertEquals("earlier", zip.get("old/nfa_server.log"), run.out);
    }

    @Test
    void supportZipUtilRunsItsScriptsInAHomeWithASpace() throws Exception {
        // The space in the folder name checks that the helper scripts still run when their path
        // has to be quoted.
        home = ToolRun.home(tmp.resolve("NFA home"), DB);

        ToolRun run = tool("bin", "SupportZipUtil", home.toString());

        File[] zips = home.resolve("support").toFile().listFiles((d, n) -> n.startsWith("NFA_logs_") && n.endsWith(".zip"));
        assertEquals(1, zips.length, run.out);
        HashMap<String, String> zip = entries(zips[0]);
        assertTrue(zip.containsKey("Info.log") && zip.containsKey("sysinfo.log"), run.out);
    }

    @Test
    void supportZipUtilWithoutTheHomeArgumentEndsWithStatus1() throws Exception {
        ToolRun run = tool("bin", "SupportZipUtil");

        assertEquals(1, run.exit);
        assertTrue(run.out.contains("NetFlow Home Directory not provided."), run.out);
    }

    @Test
    void dropDataTablesMssqlDropsTheTablesTheMetaTablesList() throws Exception {
        // DropDataTablesMssql reads its connection from server/default/deploy/mssql-ds.xml under
        // jboss.home.dir. Pointing that file at the scratch PostgreSQL database lets the tool run
        // in this test.
        Path deploy = Files.createDirectories(home.resolve("server/default/deploy"));
        Files.writeString(deploy.resolve("mssql-ds.xml"), "<datasources><local-tx-datasource>"
                + "<connection-url>jdbc:postgresql://127.0.0.1:5432/" + DB + "</connection-url>"
                + "<driver-class>org.postgresql.Driver</driver-class><user-name>postgres</user-name><password></password>"
                + "</local-tx-datasource></datasources>");
        // MetaTable maps the data table T_1 to its lookup table T_1_Flows.
        ToolRun.sql(DB, "CREATE TABLE MetaTable (TABLE_NAME VARCHAR(100), LOOKUP_TABLENAME VARCHAR(100))",
                "CREATE TABLE T_1_Flows (X INTEGER)", "INSERT INTO MetaTable VALUES ('T_1', 'T_1_Flows')");

        ToolRun run = ToolRun.java(home.resolve("bin").toFile(), null, "-Djboss.home.dir=" + home, "com.adventnet.netflow.dbutils.DropDataTablesMssql");

        assertTrue(run.out.contains("Disable :false"), run.out);
        // The lookup table is dropped and MetaTable is emptied, while System_Properties is left
        // with its 2 rows.
        assertEquals(List.of(), rows("SELECT tablename FROM pg_tables WHERE tablename = 't_1_flows'"));
        assertEquals(List.of(), rows("SELECT * FROM MetaTable"));
        assertEquals(2, rows("SELECT * FROM System_Properties").size());
    }

    @Test
    void dropDataTablesMssqlRunsABaseScriptWithLineComments() throws Exception {
        Path deploy = Files.createDirectories(home.resolve("server/default/deploy"));
        Files.writeString(deploy.resolve("mssql-ds.xml"), "<datasources><local-tx-datasource>"
                + "<connection-url>jdbc:postgresql://127.0.0.1:5432/" + DB + "</connection-url>"
                + "<driver-class>org.postgresql.Driver</driver-class><user-name>postgres</user-name><password></password>"
                + "</local-tx-datasource></datasources>");
        // The script starts with a -- comment line and has a statement split over two lines. Both
        // tables must still be created.
        Files.writeString(home.resolve("troubleshooting/createBaseTables_Mssql.sql"),
                "-- base tables\nCREATE TABLE Base_One (X INTEGER);\nCREATE TABLE\nBase_Two (Y INTEGER);\n");

        ToolRun run = ToolRun.java(home.resolve("bin").toFile(), null, "-Djboss.home.dir=" + home, "com.adventnet.netflow.dbutils.DropDataTablesMssql");

        assertEquals(List.of("base_one", "base_two"), rows("SELECT tablename FROM pg_tables WHERE tablename LIKE 'base_%' ORDER BY 1"), run.out);
    }

    @Test
    void dropDataTablesMssqlWithoutItsDataSourceFileDropsNothing() throws Exception {
        ToolRun run = ToolRun.java(home.resolve("bin").toFile(), null, "-Djboss.home.dir=" + home, "com.adventnet.netflow.dbutils.DropDataTablesMssql");

        // With no data source file, the error output ends with that file's name followed by ].
        assertTrue(run.out.contains("Exception occoured while deleting the database") && run.out.contains("mssql-ds.xml]"), run.out);
    }
}
