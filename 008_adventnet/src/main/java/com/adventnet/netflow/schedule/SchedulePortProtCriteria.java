package com.adventnet.netflow.schedule;

import com.adventnet.netflow.alerting.AlertPortProtocolCriteria;

/**
 * A schedule's port range and protocol filter; the same criteria as an alert profile's.
 */
public class SchedulePortProtCriteria extends AlertPortProtocolCriteria
{
    public SchedulePortProtCriteria(int protID, int sPort, int ePort)
    {
        super(protID, sPort, ePort);
    }
}
