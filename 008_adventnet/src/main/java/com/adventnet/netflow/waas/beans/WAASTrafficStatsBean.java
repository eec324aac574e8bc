package com.adventnet.netflow.waas.beans;

public class WAASTrafficStatsBean
{
}
