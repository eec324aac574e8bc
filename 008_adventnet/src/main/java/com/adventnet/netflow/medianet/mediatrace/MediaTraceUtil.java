package com.adventnet.netflow.medianet.mediatrace;

public class MediaTraceUtil
{
    private static MediaTraceUtil instance = new MediaTraceUtil();

    public static MediaTraceUtil getInstance()
    {
        return instance;
    }
}
