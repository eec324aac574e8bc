package com.adventnet.netflow.wsma;

public class WSMATalker
{
    private static WSMATalker instance = new WSMATalker();

    public static WSMATalker getInstance()
    {
        return instance;
    }
}
