package com.adventnet.netflow.medianet.mediatrace;

public class DataRetriver
{
    private static DataRetriver instance = new DataRetriver();

    public static DataRetriver getInstance()
    {
        return instance;
    }
}
