package com.adventnet.netflow.waas.util;

public class WAASQueryUtil
{
    private static WAASQueryUtil instance = new WAASQueryUtil();

    public static WAASQueryUtil getInstance()
    {
        return instance;
    }
}
