package com.adventnet.netflow.waas.requests;

public class WAASRequestParams
{
    private static WAASRequestParams instance = new WAASRequestParams();

    public static WAASRequestParams getInstance()
    {
        return instance;
    }
}
