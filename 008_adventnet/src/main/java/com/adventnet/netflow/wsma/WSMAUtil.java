package com.adventnet.netflow.wsma;

public class WSMAUtil
{
    private static WSMAUtil instance = new WSMAUtil();

    public static WSMAUtil getInstance()
    {
        return instance;
    }
}
