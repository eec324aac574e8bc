package com.adventnet.netflow.medianet;

import com.adventnet.netflow.flow.collector.VWServiceUtil;

/**
 * The statements for the media (medianet performance) flow tables MEDIANET_data_*, in the form of
 * the database the raw data goes to. The columns follow the line a media flow writes (uID, media
 * counters, round trip, jitter, loss and the flow time).
 */
public class MediaNetQueryGenerator
{
    private static MediaNetQueryGenerator instance = null;
    private String bigint = "BIGINT";
    private String timestamp = "TIMESTAMP";
    private String tableSuffix = "";
    private String dropPrefix = "drop table if exists ";

    public static synchronized MediaNetQueryGenerator getInstance()
    {
        if (instance == null)
        {
            instance = new MediaNetQueryGenerator();
        }
        return instance;
    }

    private MediaNetQueryGenerator()
    {
        String dbType = System.getProperty("dbType");
        if (VWServiceUtil.isVWDB())
        {
            bigint = "INTEGER8";
            timestamp = "TIMESTAMP(0)";
            tableSuffix = " with structure=vectorwise";
            dropPrefix = "drop table ";
        }
        else if ("mssql".equalsIgnoreCase(dbType))
        {
            timestamp = "DATETIME";
            dropPrefix = "drop table ";
        }
        else if ("mysql".equalsIgnoreCase(dbType))
        {
            timestamp = "DATETIME";
        }
    }

    /**
     * The raw data moved to or from the high-performance database: the next getInstance builds
     * the statements for the database now in use.
     */
    public synchronized void reinitMediaNetInstanceForVW()
    {
        synchronized (MediaNetQueryGenerator.class)
        {
            instance = null;
        }
    }

    public String getMediaNetCreateTableQuery(String tableName)
    {
        StringBuilder query = new StringBuilder("CREATE TABLE ").append(tableName).append(" (UID ").append(bigint).append(" NOT NULL");
        String[] counters = {"MEDIA_PACKET_COUNT", "MEDIA_OCTECT_COUNT", "MEDIA_BIT_RATE", "MEDIA_PKT_RATE", "MEDIA_EVENT_ERROR", "TRANS_RTT_AVG",
                "TRANS_JITTER_MAX", "TRANS_JITTER_MIN", "TRANS_JITTER_AVG", "TRANS_PKT_LOST", "TRANS_PKT_EXPECTED", "TRANS_PKT_LOST_RATE", "TRANS_PKT_EVENT_LOST"};
        for (String counter : counters)
        {
            query.append(", ").append(counter).append(" ").append(bigint).append(" NOT NULL default -1");
        }
        return query.append(", FLOW_TIME ").append(timestamp).append(" NOT NULL)").append(tableSuffix).toString();
    }

    public String getMediaNetDropQuery(String tableName)
    {
        return dropPrefix + tableName;
    }
}
