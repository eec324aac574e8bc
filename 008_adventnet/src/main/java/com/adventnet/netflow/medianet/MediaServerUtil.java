package com.adventnet.netflow.medianet;

public class MediaServerUtil
{
    private static MediaServerUtil instance = new MediaServerUtil();

    public static MediaServerUtil getInstance()
    {
        return instance;
    }
}
