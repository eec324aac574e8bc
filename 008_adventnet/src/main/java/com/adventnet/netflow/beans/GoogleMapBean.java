package com.adventnet.netflow.beans;

/**
 * A router's place on the map view, which RunTime keeps by router id.
 */
public class GoogleMapBean {
}
