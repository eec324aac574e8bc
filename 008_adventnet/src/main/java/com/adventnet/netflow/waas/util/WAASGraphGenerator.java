package com.adventnet.netflow.waas.util;

public class WAASGraphGenerator
{
    private static WAASGraphGenerator instance = new WAASGraphGenerator();

    public static WAASGraphGenerator getInstance()
    {
        return instance;
    }
}
