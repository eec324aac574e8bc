package com.adventnet.netflow.ipsla.reports;

public class ChartUtil {
}
