package com.adventnet.netflow.medianet;

public class MediaNetTableHandler
{
    private static MediaNetTableHandler instance = new MediaNetTableHandler();

    public static MediaNetTableHandler getInstance()
    {
        return instance;
    }
}
