// Stand-in for the device-configuration (mediation) library's IpslaMonitorScheduler: when an IP SLA
// operation starts, how long it lives and when its row ages out.
package com.adventnet.wifi.mediation.beans;

public class IpslaMonitorScheduler {

    private long startTime;
    private long lifeTime;
    private long ageout;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getLifeTime() {
        return lifeTime;
    }

    public void setLifeTime(long lifeTime) {
        this.lifeTime = lifeTime;
    }

    public long getAgeout() {
        return ageout;
    }

    public void setAgeout(long ageout) {
        this.ageout = ageout;
    }
}
