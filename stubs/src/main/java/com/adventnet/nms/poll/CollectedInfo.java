// Stand-in for the monitoring host's CollectedInfo: the values one poll round collected from an agent.
package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values keyed by PolledData.getKey(), kept in insertion order; a repeated key overwrites, and
 * toString prints the key's tab as @.
 */
public class CollectedInfo implements Serializable {

    private String agent;
    private long time;
    private final Map<String, Object[]> values = new LinkedHashMap<String, Object[]>();
    private final List<PollingInfo> pollingInfos = new ArrayList<PollingInfo>();

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(PolledData pd, double value, String instance) {
        values.put(pd.getKey(), new Object[] {value, instance});
    }

    public void setValue(PolledData pd, long value, String instance) {
        values.put(pd.getKey(), new Object[] {value, instance});
    }

    public void addPollingInfo(PollingInfo info) {
        pollingInfos.add(info);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("CollectedInfo[").append(agent).append(" at ").append(time);
        for (Map.Entry<String, Object[]> e : values.entrySet()) {
            sb.append(", ").append(e.getKey().replace('\t', '@')).append('=').append(e.getValue()[0]);
        }
        return sb.append(']').toString();
    }
}
