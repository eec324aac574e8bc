// Stand-in for the monitoring host's WidgetResponse: a widget's data, extra values by name and the view that
// draws it.
package com.adventnet.me.opmanager.server.widgets;

import java.util.Map;

public class WidgetResponse {

    public Object reportData;
    public Map additionalRespData;
    public String forward;
}
