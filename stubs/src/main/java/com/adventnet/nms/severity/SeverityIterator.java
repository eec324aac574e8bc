// Stand-in for the monitoring host's SeverityIterator: steps through the severities from most severe (1)
// to clear (see SeverityInfo).
package com.adventnet.nms.severity;

public class SeverityIterator {

    private final int highest;
    private final int clear;
    private int current;

    SeverityIterator(int highest, int clear) {
        this.highest = highest;
        this.clear = clear;
        this.current = clear;
    }

    public void moveToHighest() {
        current = highest;
    }

    public void moveToClear() {
        current = clear;
    }

    public int getCurrent() {
        return current;
    }

    /** Moves n steps towards the most severe and returns that severity. */
    public int getPrevious(int n) {
        current = Math.max(highest, current - n);
        return current;
    }
}
