// Stand-in for the monitoring host's PollingInfo: timing of one poll request (when it was scheduled, sent
// and answered).
package com.adventnet.nms.poll;

import java.io.Serializable;

public class PollingInfo implements Serializable {

    private final long scheduleTime;
    private final String protocol;
    private final String agent;
    private final String name;
    private final int period;
    private long reqToDevTime;
    private long minID;
    private long reqProcessOffset;

    public PollingInfo(long scheduleTime, String protocol, String agent, String name, int period) {
        this.scheduleTime = scheduleTime;
        this.protocol = protocol;
        this.agent = agent;
        this.name = name;
        this.period = period;
    }

    public void setReqToDevTime(long time) {
        this.reqToDevTime = time;
    }

    public void setMinID(long id) {
        this.minID = id;
    }

    /** The time the device took to answer. */
    public void setReqProcessOffset(long sentTime, long receivedTime) {
        this.reqProcessOffset = receivedTime - sentTime;
    }

    public String toString() {
        return "PollingInfo[" + name + "@" + agent + " " + protocol + ", scheduled " + scheduleTime + ", answered in " + reqProcessOffset + " ms]";
    }
}
