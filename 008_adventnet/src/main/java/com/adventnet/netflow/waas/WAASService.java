package com.adventnet.netflow.waas;

import EDU.oswego.cs.dl.util.concurrent.ClockDaemon;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Started with the collector: collects the WAAS statistics of every configured Central Manager
 * once an hour (the last hour's).
 */
public class WAASService
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.waas");
    private static WAASService instance = new WAASService();
    private ClockDaemon scheduler = null;

    public static WAASService getInstance()
    {
        return instance;
    }

    /**
     * Schedules the hourly collection, once; the first run is an hour after the start.
     */
    public synchronized void callWAASService()
    {
        if (scheduler != null)
        {
            return;
        }
        try
        {
            scheduler = new ClockDaemon();
            scheduler.executePeriodically(60 * 60 * 1000L, new WAASDumper("lasthour"), false);
            nfLogger.log(Level.INFO, "WAAS statistics collection scheduled every hour");
        }
        catch (Exception ex)
        {
            nfLogger.log(Level.WARNING, "Unable to schedule the WAAS statistics collection", ex);
        }
    }
}
