package com.adventnet.netflow.beans;

public class RouterNetwork {
}
