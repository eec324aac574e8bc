// Stand-in for the monitoring host's WidgetException: a dashboard widget could not be read or saved.
package com.adventnet.me.opmanager.server.widgets;

public class WidgetException extends Exception {
    public WidgetException(String message) {
        super(message);
    }

    public WidgetException(Throwable cause) {
        super(cause);
    }
}
