package com.adventnet.netflow.beans;

public class GoogleMapBean {
}
