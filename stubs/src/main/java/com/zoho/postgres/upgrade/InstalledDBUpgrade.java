// Stand-in for the PostgreSQL upgrade library's InstalledDBUpgrade: moves the installed PostgreSQL home
// aside (to <backup>/pgsql_old), puts the new build (<backup>/pgsql) in its place, creates its data
// folder with initdb, and copies the source database into it with PostgreSQL's client tools
// (pg_dumpall -g and pg_dump piped into psql). Here the source server already runs where the
// database settings point; PipedDumpUpgrade starts it first. The tools are taken from the new build's
// bin folder, else from the PATH (Debian's postgresql-client). initdb and the server refuse to run as root:
// when this runs as root, they are run with runuser as the OS user "pgsql.os.user" (default postgres),
// which is given the new data folder and the server logs.
package com.zoho.postgres.upgrade;

import com.zoho.postgres.exception.UpgradeFailedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstalledDBUpgrade {

    private static final Logger LOGGER = Logger.getLogger(InstalledDBUpgrade.class.getName());
    static final String OS_USER = "root".equals(System.getProperty("user.name")) ? System.getProperty("pgsql.os.user", "postgres") : null;

    private PGUpgradeConfig config;
    private File newData;

    public PGUpgradeStatus doUpgrade(PGUpgradeConfig config) throws Exception {
        this.config = config;
        Properties src = config.getSrcDbParams();
        if (!src.getProperty("url", "").startsWith("jdbc:postgresql:")) {
            throw new UpgradeFailedException("Only a PostgreSQL source database can be copied: " + src.getProperty("url"));
        }
        String host = src.getProperty("Server");
        int port = (Integer) src.get("Port");
        String user = src.getProperty("username", "postgres");
        String password = src.getProperty("password", "");
        File dbHome = config.getDbHome();
        File oldHome = new File(config.getBackupLocation(), "pgsql_old");

        report(PGUpgradeStatus.PREPARING, "Moving " + dbHome + " to " + oldHome);
        if (dbHome.exists()) {
            moveDir(dbHome, oldHome);
        }
        moveDir(new File(config.getBackupLocation(), "pgsql"), dbHome);
        newData = new File(dbHome, "data");
        newData.mkdirs();
        own(newData);
        // The new cluster trusts local logins only while it is being filled; the old access rules
        // are put back at the end.
        exec(tool(dbHome, "initdb"), "-D", newData.getAbsolutePath(), "-U", user, "-E", "UTF8", "--auth=trust");
        // The new server takes the old one's place: it is set to serve on the port the settings name.
        Files.write(new File(newData, "postgresql.conf").toPath(), ("port = " + port + "\n").getBytes(), StandardOpenOption.APPEND);
        int newPort;
        try (ServerSocket s = new ServerSocket(0)) {
            newPort = s.getLocalPort();
        }
        startServer(dbHome, newData, newPort);
        try {
            startSource(oldHome, port);
            List<String> excludes = new ArrayList<>();
            long total;
            try (Connection c = DriverManager.getConnection(src.getProperty("url"), user, password)) {
                SkipTableHandler skip = config.getSkipTableHandler();
                if (skip != null) {
                    for (String t : skip.getTablesToSkipSchema(c)) {
                        excludes.add("--exclude-table=" + t);
                    }
                    for (String t : skip.getTablesToSkipData(c)) {
                        excludes.add("--exclude-table-data=" + t);
                    }
                }
                try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT count(*) FROM pg_tables WHERE schemaname NOT IN ('pg_catalog', 'information_schema')")) {
                    rs.next();
                    total = rs.getLong(1);
                }
            }
            List<String> target = Arrays.asList("-h", "127.0.0.1", "-p", String.valueOf(newPort), "-U", user, "-d", "postgres", "-q");
            // Roles and their passwords first; "already exists" errors for the initdb user are expected.
            pipe(join(Arrays.asList(tool(dbHome, "pg_dumpall"), "-h", host, "-p", String.valueOf(port), "-U", user, "-g"), null), join(Arrays.asList(tool(dbHome, "psql")), target), password, 0);
            List<String> dump = join(Arrays.asList(tool(dbHome, "pg_dump"), "-h", host, "-p", String.valueOf(port), "-U", user, "-C", "-v"), excludes);
            dump.add(src.getProperty("DBName"));
            List<String> restore = join(Arrays.asList(tool(dbHome, "psql")), target);
            restore.addAll(Arrays.asList("-v", "ON_ERROR_STOP=1"));
            pipe(dump, restore, password, total);
        } finally {
            stopSource();
            stopServer(newData);
        }
        File oldHba = new File(new File(oldHome, "data"), "pg_hba.conf");
        if (oldHba.isFile()) {
            // written into the new file, which keeps its owner (the server's OS user)
            Files.write(new File(newData, "pg_hba.conf").toPath(), Files.readAllBytes(oldHba.toPath()));
        }
        report(PGUpgradeStatus.SUCCESS, "Data copied to PostgreSQL " + PostgreSQLUpgradeUtil.getPostgresVersion(dbHome.getAbsolutePath()));
        return PGUpgradeStatus.SUCCESS;
    }

    /** Stops whatever server this upgrade left running. */
    public void cleanup() throws UpgradeFailedException {
        stopSource();
        if (newData != null) {
            stopServer(newData);
        }
    }

    /** Makes the source server reachable; here it already runs. */
    protected void startSource(File oldHome, int port) throws Exception {
    }

    protected void stopSource() {
    }

    protected void startServer(File pgHome, File data, int port) throws Exception {
        File log = new File(config.getBackupLocation(), data.getParentFile().getName() + "_upgrade.log");
        log.createNewFile();
        own(log);
        exec(tool(pgHome, "pg_ctl"), "-D", data.getAbsolutePath(), "-w", "-l", log.getAbsolutePath(),
                "-o", "-p " + port + " -c listen_addresses=127.0.0.1 -k \"" + data.getAbsolutePath() + "\"", "start");
    }

    protected void stopServer(File data) {
        if (new File(data, "postmaster.pid").exists()) {
            try {
                exec(tool(data.getParentFile(), "pg_ctl"), "-D", data.getAbsolutePath(), "-m", "fast", "-w", "stop");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Could not stop the server of " + data, e);
            }
        }
    }

    /** Runs from | to with the source password; counts the tables pg_dump -v reports against total. */
    private void pipe(List<String> from, List<String> to, String password, long total) throws Exception {
        ProcessBuilder dump = new ProcessBuilder(from);
        dump.environment().put("PGPASSWORD", password);
        File log = new File(config.getBackupLocation(), "pg_restore_upgrade.log");
        ProcessBuilder restore = new ProcessBuilder(to).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        List<Process> ps = ProcessBuilder.startPipeline(Arrays.asList(dump, restore));
        long written = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(ps.get(0).getErrorStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                LOGGER.log(Level.FINE, line);
                if (total > 0 && line.contains("dumping contents of table")) {
                    report(PGUpgradeStatus.MIGRATING, line, Long.valueOf(++written), Long.valueOf(total));
                }
            }
        }
        int dumpRc = ps.get(0).waitFor();
        int restoreRc = ps.get(1).waitFor();
        if (dumpRc != 0 || (total > 0 && restoreRc != 0)) {
            throw new UpgradeFailedException(from.get(0) + " exited with " + dumpRc + ", " + to.get(0) + " with " + restoreRc + " (see " + log + ")");
        }
    }

    private void moveDir(File from, File to) throws Exception {
        for (int i = 1; ; i++) {
            try {
                Files.move(from.toPath(), to.toPath());
                return;
            } catch (IOException e) {
                if (i >= config.getMoveDirectoryRetries()) {
                    throw new UpgradeFailedException("Cannot move " + from + " to " + to, e);
                }
                Thread.sleep(1000);
            }
        }
    }

    private static String tool(File pgHome, String name) {
        File f = new File(new File(pgHome, "bin"), PostgreSQLUpgradeUtil.WINDOWS ? name + ".exe" : name);
        return f.canExecute() ? f.getAbsolutePath() : name;
    }

    private static List<String> join(List<String> a, List<String> b) {
        List<String> l = new ArrayList<>(a);
        if (b != null) {
            l.addAll(b);
        }
        return l;
    }

    /** Gives f to the OS user the server tools run as (when this runs as root). */
    private static void own(File f) throws IOException {
        if (OS_USER != null) {
            Files.setOwner(f.toPath(), f.toPath().getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(OS_USER));
        }
    }

    private void exec(String... command) throws Exception {
        List<String> cmd = OS_USER == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList("runuser", "-u", OS_USER, "--"));
        cmd.addAll(Arrays.asList(command));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        if (p.waitFor() != 0) {
            throw new UpgradeFailedException(String.join(" ", command) + " failed: " + out);
        }
        LOGGER.log(Level.FINE, out.toString());
    }

    private void report(PGUpgradeStatus status, String message, Object... args) {
        if (config.getUpgradeNotifier() != null) {
            config.getUpgradeNotifier().notify(status, message, args);
        }
    }
}
