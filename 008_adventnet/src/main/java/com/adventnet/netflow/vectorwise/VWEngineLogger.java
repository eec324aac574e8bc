package com.adventnet.netflow.vectorwise;

import java.util.logging.Logger;

/**
 * The log the high-performance (Vectorwise) engine classes write their progress, queries and
 * script output to.
 */
public class VWEngineLogger
{
    private static VWEngineLogger instance = new VWEngineLogger();
    private static Logger vwLogger = Logger.getLogger("com.adventnet.netflow.vectorwise");

    public static VWEngineLogger getInstance()
    {
        return instance;
    }

    public void write(String message)
    {
        vwLogger.info(message);
    }
}
