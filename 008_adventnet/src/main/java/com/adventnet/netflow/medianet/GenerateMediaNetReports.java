package com.adventnet.netflow.medianet;

public class GenerateMediaNetReports
{
    private static GenerateMediaNetReports instance = new GenerateMediaNetReports();

    public static GenerateMediaNetReports getInstance()
    {
        return instance;
    }
}
