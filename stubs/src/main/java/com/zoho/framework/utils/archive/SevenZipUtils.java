// Stand-in for the framework's SevenZipUtils: extracts 7z archives with the 7-Zip command-line tool
// (Debian's 7zip / p7zip-full package) found on the PATH, or named by the system property "7z.path".
package com.zoho.framework.utils.archive;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SevenZipUtils {

    private static final Logger LOGGER = Logger.getLogger(SevenZipUtils.class.getName());

    /** The 7-Zip executable: the "7z.path" property, else the first of 7z, 7za, 7zz on the PATH, else "7z". */
    public static String get7zPath() {
        String path = System.getProperty("7z.path");
        if (path != null) {
            return path;
        }
        String[] dirs = System.getenv().getOrDefault("PATH", "").split(File.pathSeparator);
        for (String name : new String[]{"7z", "7za", "7zz"}) {
            for (String dir : dirs) {
                File f = new File(dir, name);
                if (f.canExecute()) {
                    return f.getAbsolutePath();
                }
            }
        }
        return "7z";
    }

    /**
     * Extracts archive into destDir (overwriting), optionally with a password and only the given entries
     * (null for all). Returns 7-Zip's exit status: 0 is success.
     */
    public static int unZip(File archive, File destDir, String password, List<String> entries) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(get7zPath());
        cmd.add("x");
        cmd.add("-y");
        cmd.add("-o" + destDir.getAbsolutePath());
        if (password != null) {
            cmd.add("-p" + password);
        }
        cmd.add(archive.getAbsolutePath());
        if (entries != null) {
            cmd.addAll(entries);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                LOGGER.log(Level.FINE, line);
            }
        }
        return p.waitFor();
    }
}
