package com.adventnet.netflow.medianet;

/**
 * Drops media (and AVC) data tables, and temporary tables made from them, where the raw data is
 * kept.
 */
public class MediaNetTableHandler
{
    private static MediaNetTableHandler instance = new MediaNetTableHandler();

    public static MediaNetTableHandler getInstance()
    {
        return instance;
    }

    public boolean dropMediaNetTable(String tableName)
    {
        return MediaServerUtil.getInstance().executeUpdate(MediaNetQueryGenerator.getInstance().getMediaNetDropQuery(tableName));
    }
}
