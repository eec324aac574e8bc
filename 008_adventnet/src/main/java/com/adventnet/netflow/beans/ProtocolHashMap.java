package com.adventnet.netflow.beans;

public class ProtocolHashMap {
}
