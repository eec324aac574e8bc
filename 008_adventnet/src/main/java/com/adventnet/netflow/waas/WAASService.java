package com.adventnet.netflow.waas;

public class WAASService
{
    private static WAASService instance = new WAASService();

    public static WAASService getInstance()
    {
        return instance;
    }
}
