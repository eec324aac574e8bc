package com.adventnet.netflow.utils;

public class ProfileQueryUtil
{
    private static ProfileQueryUtil instance = new ProfileQueryUtil();

    public static ProfileQueryUtil getInstance()
    {
        return instance;
    }
}
