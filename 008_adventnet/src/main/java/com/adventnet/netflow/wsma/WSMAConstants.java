package com.adventnet.netflow.wsma;

public class WSMAConstants
{
}
