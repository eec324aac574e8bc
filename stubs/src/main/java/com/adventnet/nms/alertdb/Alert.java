// Stand-in for the monitoring host's Alert: one alarm on an entity, with its severity (see SeverityInfo),
// last change time and message.
package com.adventnet.nms.alertdb;

import java.io.Serializable;

public class Alert implements Serializable {

    private final String entity;
    private final int severity;
    private final long modTime;
    private final String message;

    public Alert(String entity, int severity, long modTime, String message) {
        this.entity = entity;
        this.severity = severity;
        this.modTime = modTime;
        this.message = message;
    }

    public int getSeverity() {
        return severity;
    }

    public long getModTime() {
        return modTime;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        return "Alert[" + entity + ", " + severity + ", " + message + "]";
    }
}
