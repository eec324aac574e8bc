package com.adventnet.netflow.wsma;

public class DeviceBean
{
}
