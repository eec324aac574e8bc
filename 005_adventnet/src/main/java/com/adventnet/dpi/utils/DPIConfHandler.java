/*
 * Reads and writes the DPI settings file and pushes two of its values into DPIDataDumper. Every
 * access goes through load, which rereads the file, so the file rather than memory holds the
 * current settings. updateProp rewrites the whole file and applies a changed retention at once.
 * getDPIEnDis applies both stored settings.
 */
package com.adventnet.dpi.utils;

import com.adventnet.dpi.db.DPIDataDumper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DPI settings kept in DPIAgent/conf/dpi.conf, shared with the DPI agent:
 * DPI_ENABLE_DISABLE (whether DPI data is loaded) and DPI_CLEANUP_DAYS (how long it is kept).
 */
public class DPIConfHandler
{
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");
    private static final File CONF_FILE = new File(System.getProperty("server.home") + File.separator + "DPIAgent"
            + File.separator + "conf" + File.separator + "dpi.conf");

    /**
     * As a static synchronized method, it shares the class lock with updateProp, so it cannot read
     * while updateProp is writing. A missing file gives empty properties, and a read failure is
     * logged.
     */
    private static synchronized Properties load()
    {
        Properties props = new Properties();
        if (CONF_FILE.exists())
        {
            try (FileInputStream in = new FileInputStream(CONF_FILE))
            {
                props.load(in);
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.WARNING, "Unable to read " + CONF_FILE, ex);
            }
        }
        return props;
    }

    /**
     * Applies the stored settings: the retention to DPIDataDumper.retainDPIHrs and the enable
     * state, when one is stored, to the DPI dumper.
     */
    public static void getDPIEnDis()
    {
        Properties props = load();
        applyRetention(props.getProperty("DPI_CLEANUP_DAYS"));
        String enDis = props.getProperty("DPI_ENABLE_DISABLE");
        // With no stored value the dumper's current state is left as it is; any text other than
        // "true" (case ignored) passes false.
        if (enDis != null)
        {
            DPIDataDumper.getInstance().setDPIDisableEnable(Boolean.parseBoolean(enDis.trim()));
        }
    }

    public static synchronized void updateProp(String key, String value)
    {
        if (key == null || value == null)
        {
            return;
        }
        Properties props = load();
        // Properties.store writes every key back, so other settings survive, but comments kept in
        // the file do not.
        props.setProperty(key, value.trim());
        CONF_FILE.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(CONF_FILE))
        {
            props.store(out, null);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Unable to write " + CONF_FILE, ex);
            // Returning here skips applyRetention, so memory never takes a retention value the
            // file failed to keep.
            return;
        }
        if ("DPI_CLEANUP_DAYS".equals(key))
        {
            applyRetention(value);
        }
    }

    private static void applyRetention(String value)
    {
        try
        {
            if (value != null)
            {
                // The number is stored unchanged, so "7" sets 7; invalid text logs a warning and
                // keeps the previous value, and null does nothing.
                DPIDataDumper.retainDPIHrs = Integer.parseInt(value.trim());
            }
        }
        catch (NumberFormatException ex)
        {
            LOGGER.log(Level.WARNING, "Invalid DPI_CLEANUP_DAYS value : {0}", value);
        }
    }
}
