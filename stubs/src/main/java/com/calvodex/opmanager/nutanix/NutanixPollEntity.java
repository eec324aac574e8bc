// Stand-in for the monitoring host's NutanixPollEntity: one Nutanix entity (by uuid) and the polled data read
// from it in one request.
package com.calvodex.opmanager.nutanix;

import com.adventnet.nms.poll.PolledData;

import java.util.ArrayList;

public class NutanixPollEntity {

    private final String uuid;
    private final ArrayList<PolledData> polldata;

    public NutanixPollEntity(String uuid, ArrayList<PolledData> polldata) {
        this.uuid = uuid;
        this.polldata = polldata;
    }

    public String getUuid() {
        return uuid;
    }

    public ArrayList<PolledData> getPolldata() {
        return polldata;
    }
}
