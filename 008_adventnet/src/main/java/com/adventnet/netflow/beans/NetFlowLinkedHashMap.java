package com.adventnet.netflow.beans;

public class NetFlowLinkedHashMap {
}
