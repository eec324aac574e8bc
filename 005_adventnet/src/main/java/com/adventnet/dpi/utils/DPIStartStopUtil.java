/*
 * Passes commands to the DPI agent by appending one line per message to a shared text file,
 * creating its folder when needed, and reports whether the write succeeded.
 */
package com.adventnet.dpi.utils;

import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands commands to the local DPI agent, which reads them from DPIAgent/conf/DPIInform.txt (for
 * example "PcapOffline_capture.pcap" to analyse an uploaded capture).
 */
public class DPIStartStopUtil
{
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");
    private static DPIStartStopUtil instance = new DPIStartStopUtil();

    public static DPIStartStopUtil getInstance()
    {
        return instance;
    }

    /**
     * Synchronized on the single instance, so two callers' lines do not interleave, and append
     * mode keeps earlier lines in the file; returns false after logging when the file cannot be
     * written.
     */
    public synchronized boolean informDPI(String message)
    {
        File informFile = new File(System.getProperty("server.home") + File.separator + "DPIAgent" + File.separator
                + "conf" + File.separator + "DPIInform.txt");
        informFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(informFile, true))
        {
            writer.write(message + System.lineSeparator());
            return true;
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Unable to inform the DPI agent : " + message, ex);
            return false;
        }
    }
}
