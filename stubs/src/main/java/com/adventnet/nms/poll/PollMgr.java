// Stand-in for the monitoring host's PollMgr: hands out poll ids, increasing, and unique across restarts
// as long as fewer than one id per millisecond is taken.
package com.adventnet.nms.poll;

import java.util.concurrent.atomic.AtomicLong;

public final class PollMgr {

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private PollMgr() {
    }

    public static long getNextPollId() {
        return NEXT_ID.incrementAndGet();
    }
}
