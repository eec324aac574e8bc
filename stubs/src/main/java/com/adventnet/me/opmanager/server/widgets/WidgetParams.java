// Stand-in for the monitoring host's WidgetParams: what a dashboard widget is drawn for (widget, request,
// user, device scope, period).
package com.adventnet.me.opmanager.server.widgets;

import javax.servlet.http.HttpServletRequest;

public class WidgetParams {

    /** The period a widget shows; showOnly names a fixed choice such as "today". */
    public static class Range {
        public String showOnly;
        public long startTime;
        public long endTime;
    }

    public Long reportID;
    public String name;
    public HttpServletRequest request;
    public String userName;
    public String category;
    public String bview;
    public long logicalGroupId;
    public String selectedGroupIds;
    public String apiVersion;
    public Range range = new Range();
}
