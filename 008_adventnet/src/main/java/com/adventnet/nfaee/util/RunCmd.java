/*
 * Runs one command in the given directory on whichever thread calls run, logging each line it
 * prints, then its exit code. Every failure is logged and never rethrown.
 */
package com.adventnet.nfaee.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a command (words separated by spaces) in a directory, logging what it prints.
 */
public class RunCmd implements Runnable {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");
    private final String command;
    private final String directory;

    public RunCmd(String command, String directory) {
        this.command = command;
        this.directory = directory;
    }

    public void run() {
        try {
            // Splits on runs of whitespace with no quoting, so an argument containing spaces
            // becomes several words; the trim keeps a leading space from making an empty first
            // word.
            ProcessBuilder pb = new ProcessBuilder(Arrays.asList(command.trim().split("\\s+")));
            pb.directory(new File(directory));
            // Error output joins standard output, so this single reader drains both and the
            // process cannot stall on a full error pipe.
            pb.redirectErrorStream(true);
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                LOGGER.log(Level.INFO, "{0} : {1}", new Object[]{command, line});
            }
            reader.close();
            // Only after all output is read does waitFor block for the exit code.
            LOGGER.log(Level.INFO, "{0} ended with {1}", new Object[]{command, process.waitFor()});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to run " + command + " in " + directory, ex);
        }
    }
}
