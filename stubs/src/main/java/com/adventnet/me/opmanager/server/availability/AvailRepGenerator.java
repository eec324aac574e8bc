// Stand-in for the monitoring host's AvailRepGenerator: turns a report's period into a TimeObject with a
// "from - to" subtitle.
package com.adventnet.me.opmanager.server.availability;

import com.adventnet.me.opmanager.server.reports.ReportParams;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvailRepGenerator {

    private static final AvailRepGenerator INSTANCE = new AvailRepGenerator();

    public static AvailRepGenerator getInstance() {
        return INSTANCE;
    }

    public TimeObject constructTimeQuery(ReportParams rp) {
        SimpleDateFormat f = new SimpleDateFormat("d MMM yyyy HH:mm");
        return new TimeObject(new Timestamp(rp.time.startTime), new Timestamp(rp.time.endTime),
                f.format(new Date(rp.time.startTime)) + " - " + f.format(new Date(rp.time.endTime)));
    }
}
