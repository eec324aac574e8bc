/*
 * Writes each regular file found directly in srcDir as a top-level entry of dst + ".zip" and skips
 * sub directories with their contents. Every zipNow call opens the output afresh, truncating any
 * zip left by an earlier call.
 */
package com.adventnet.nfaee.service;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the files of a directory (not its sub directories) into dst + ".zip".
 */
public class Zip {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    private final String srcDir;
    private final String dst;

    public Zip(String srcDir, String dst) {
        this.srcDir = srcDir;
        this.dst = dst;
    }

    /** False when the zip could not be written. */
    public boolean zipNow() {
        // This is null when srcDir is missing or is not a directory. The zip is then written with
        // no entries, and zipNow still returns true.
        File[] files = new File(srcDir).listFiles();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dst + ".zip"))) {
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        // Entry names are bare file names, so extracting the zip gives back a flat
                        // folder.
                        out.putNextEntry(new ZipEntry(file.getName()));
                        Files.copy(file.toPath(), out);
                        out.closeEntry();
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to zip " + srcDir + " into " + dst + ".zip", ex);
            return false;
        }
    }
}
