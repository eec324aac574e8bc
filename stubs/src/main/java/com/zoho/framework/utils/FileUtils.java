// Stand-in for the framework's FileUtils: deletes a directory tree with the JDK's file API.
package com.zoho.framework.utils;

import java.io.File;
import java.nio.file.Files;

public class FileUtils {

    /** Deletes dir and everything under it; true when nothing is left. A missing dir counts as deleted. */
    public static boolean deleteDir(File dir) {
        // A link is removed itself; what it points at is left alone.
        File[] children = dir.isDirectory() && !Files.isSymbolicLink(dir.toPath()) ? dir.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete() || !dir.exists();
    }
}
