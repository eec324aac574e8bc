package com.adventnet.netflow.medianet.mediatrace;

public class MediaChart
{
    private static MediaChart instance = new MediaChart();

    public static MediaChart getInstance()
    {
        return instance;
    }
}
