// Stand-in for the monitoring host's ReportParams: what a report is asked for (period, request or stored
// parameters, device scope, business-hour rule, customer site).
package com.adventnet.me.opmanager.server.reports;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportParams {

    /** The period of a report, epoch milliseconds. */
    public static class Period {
        public long startTime;
        public long endTime;

        public Period(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public Period time;
    public HttpServletRequest request;
    public Map parameterMap;
    public String userName;
    public String category;
    public String bview;
    public long logicalGroupId;
    public String selectedGroupIds;
    public Object businessRuleID;
    public Long customerId;
}
