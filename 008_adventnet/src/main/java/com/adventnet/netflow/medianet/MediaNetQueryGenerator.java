package com.adventnet.netflow.medianet;

public class MediaNetQueryGenerator
{
    private static MediaNetQueryGenerator instance = new MediaNetQueryGenerator();

    public static MediaNetQueryGenerator getInstance()
    {
        return instance;
    }
}
