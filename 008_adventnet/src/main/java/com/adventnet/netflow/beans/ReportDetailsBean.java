package com.adventnet.netflow.beans;

public class ReportDetailsBean {
}
