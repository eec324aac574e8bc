package com.adventnet.netflow.utils;

public class RawTableBuild
{
    private static RawTableBuild instance = new RawTableBuild();

    public static RawTableBuild getInstance()
    {
        return instance;
    }
}
