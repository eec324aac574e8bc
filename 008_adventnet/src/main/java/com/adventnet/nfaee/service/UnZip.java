package com.adventnet.nfaee.service;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a directory.
 */
public class UnZip {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    /** Every file straight into dstDir, replacing files of the same name. */
    public static boolean unZip(String zipFile, String dstDir) {
        return unZip(zipFile, dstDir, true, false);
    }

    public static boolean unZip(String zipFile, String dstDir, boolean overwrite) {
        return unZip(zipFile, dstDir, overwrite, false);
    }

    /**
     * With keepPaths the entries keep their folders under dstDir, else every file goes straight
     * into dstDir; without overwrite, files already there are kept. Entries that would land outside
     * dstDir are skipped. False when the zip could not be read.
     */
    public static boolean unZip(String zipFile, String dstDir, boolean overwrite, boolean keepPaths) {
        File dst = new File(dstDir);
        dst.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            String base = dst.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                File out = keepPaths ? new File(dst, entry.getName()) : new File(dst, new File(entry.getName()).getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    LOGGER.log(Level.WARNING, "Skipping {0} of {1}: outside {2}", new Object[]{entry.getName(), zipFile, dstDir});
                    continue;
                }
                if (out.exists() && !overwrite) {
                    continue;
                }
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to unzip " + zipFile + " into " + dstDir, ex);
            return false;
        }
    }
}
