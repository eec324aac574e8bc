// Stand-in for the PostgreSQL upgrade library's PostgreSQLUpgradeUtil: reads the version of a PostgreSQL
// installation, compares two versions, and sets file permissions with chmod.
package com.zoho.postgres.upgrade;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostgreSQLUpgradeUtil {

    private static final Logger LOGGER = Logger.getLogger(PostgreSQLUpgradeUtil.class.getName());
    static final boolean WINDOWS = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("windows");

    /**
     * The version of the PostgreSQL installed in pgHome, as "bin/postgres -V" reports it ("15.4"); else
     * the major version in data/PG_VERSION; null when neither is there.
     */
    public static String getPostgresVersion(String pgHome) throws IOException, InterruptedException {
        File postgres = new File(new File(pgHome, "bin"), WINDOWS ? "postgres.exe" : "postgres");
        if (postgres.isFile()) {
            Matcher m = Pattern.compile("\\(PostgreSQL\\)\\s+(\\S+)").matcher(run(Arrays.asList(postgres.getAbsolutePath(), "-V")));
            if (m.find()) {
                return m.group(1);
            }
        }
        File pgVersion = new File(new File(pgHome, "data"), "PG_VERSION");
        if (pgVersion.isFile()) {
            return new String(Files.readAllBytes(pgVersion.toPath()), StandardCharsets.UTF_8).trim();
        }
        return null;
    }

    /** INVALID if either version is unknown; else LOWER, SAME, MINOR (same major release) or MAJOR. */
    public static UpgradeType getUpgradeType(PGVersion newVersion, PGVersion oldVersion) {
        if (newVersion == null || oldVersion == null || newVersion.version() == null || oldVersion.version() == null) {
            return UpgradeType.INVALID;
        }
        int cmp = newVersion.compareTo(oldVersion);
        if (cmp < 0) {
            return UpgradeType.LOWER;
        }
        if (cmp == 0) {
            return UpgradeType.SAME;
        }
        return newVersion.major().equals(oldVersion.major()) ? UpgradeType.MINOR : UpgradeType.MAJOR;
    }

    /** chmod -R permission path (nothing on Windows). */
    public static void changePermissionOfFile(String path, String permission) throws IOException, InterruptedException {
        if (!WINDOWS) {
            run(Arrays.asList("chmod", "-R", permission, path));
        }
    }

    /** Runs a command, logs and returns its merged output. */
    static String run(List<String> command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        int rc = p.waitFor();
        LOGGER.log(Level.INFO, "{0} exited with {1}: {2}", new Object[]{command, rc, out});
        return out.toString();
    }
}
