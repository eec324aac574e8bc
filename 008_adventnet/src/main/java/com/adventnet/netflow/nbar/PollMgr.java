package com.adventnet.netflow.nbar;

import java.util.logging.Logger;
import java.util.Vector;

/**
 * PollMgr starts one SnmpPoll per router of the poll list and collects their
 * results; when every poll has answered, the NBAR data gathered in this run is
 * written to the database through NbarWriter.
 */
public class PollMgr extends Thread {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    /**
     * The PollData of each router to poll.
     */
    private Vector pollDataVec;
    /**
     * One collection time is stamped on every CollectedData of this run.
     */
    private long collTime;
    private int timeout;
    private int sent = 0;
    private int received = 0;

    PollMgr(Vector pollDataVec, long collTime) {
        this.pollDataVec = pollDataVec;
        this.collTime = collTime;
    }

    /**
     * To get the timeout value passed to each poll
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * To set the timeout value passed to each poll
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * To get the data collection time
     */
    public long getCollTime() {
        return collTime;
    }

    /**
     * To start a poll for every router in the list. sent is counted before any
     * poll goes out, so an early answer cannot look like the last one.
     */
    public void run() {
        nfLogger.fine("PollMgr: polling " + pollDataVec.size() + " routers");
        sent = pollDataVec.size();
        for (int i = 0; i < pollDataVec.size(); i++) {
            PollData pd = (PollData) pollDataVec.get(i);
            try {
                SnmpPoll poll = new SnmpPoll(pd, this);
                poll.collectData();
            } catch (Exception ex) {
                nfLogger.fine("PollMgr: poll failed for " + pd.getHostName() + ": " + ex);
                ex.printStackTrace();
                countReceived();
            }
        }
    }

    /**
     * To save the data by releasing the poll; after the last poll the data
     * file is loaded into the database.
     */
    public void saveData(SnmpPoll poll) {
        poll.stop();
        countReceived();
    }

    private synchronized void countReceived() {
        received++;
        nfLogger.fine("PollMgr: received " + received + " of " + sent);
        if (received == sent) {
            NbarWriter.getWriterInstance().updateDB();
        }
    }
}
