// Stand-in for the monitoring host's TimeObject: the period a report covers and the subtitle that names it.
package com.adventnet.me.opmanager.server.availability;

import java.sql.Timestamp;

public class TimeObject {

    public Timestamp startTime;
    public Timestamp endTime;
    public String subTitle;

    public TimeObject(Timestamp startTime, Timestamp endTime, String subTitle) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.subTitle = subTitle;
    }
}
