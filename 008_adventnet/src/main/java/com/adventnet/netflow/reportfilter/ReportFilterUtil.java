package com.adventnet.netflow.reportfilter;

public class ReportFilterUtil {
}
