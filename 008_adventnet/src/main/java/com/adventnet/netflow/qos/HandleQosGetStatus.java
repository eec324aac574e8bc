/*
 * Runs a single background dispatcher that queues QoS status requests and hands them to a
 * fixed-size thread pool. addRequest stores a QoSParameter under its request id and wakes the
 * dispatcher. run() takes a sorted snapshot of the ids and submits each request as a
 * ProcessQoSRequest in ascending id order. Submissions go in batches no larger than the pool's
 * core size and only while pool threads are idle, with 5-second pauses between attempts. The
 * qosRequest table doubles as the monitor both sides synchronize on.
 */
package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Logger;

public class HandleQosGetStatus extends Thread {

    /**
     * Created lazily by getInstance, which also starts the thread exactly once.
     */
    private static HandleQosGetStatus qosStat = null;
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
    private ScheduledThreadPoolExecutor qosPoll = null;
    /**
     * Maps request id to QoSParameter; it is also the lock and wait/notify monitor.
     */
    private Hashtable qosRequest = null;

    public HandleQosGetStatus() {
        qosPoll = new ScheduledThreadPoolExecutor(NetFlowUtil.STATUS_MAX_THREAD_POOL);
        qosRequest = new Hashtable();
    }

    public static synchronized HandleQosGetStatus getInstance() {
        if (qosStat == null) {
            qosStat = new HandleQosGetStatus();
            qosStat.start();
        }
        return qosStat;
    }

    public void run() {
        while (true) {
            List<Long> keys = null;
            if (qosRequest.size() != 0) {
                keys = sortRequest();
            }
            if (keys == null || keys.size() == 0) {
                try {
                    synchronized (qosRequest) {
                        // The size is re-checked under the lock, so a request added after the
                        // snapshot keeps the thread from waiting.
                        if (qosRequest.size() == 0) {
                            nfLogger.fine("qos status thread gonna wait...");
                            qosRequest.wait();
                        }
                    }
                } catch (InterruptedException ex) {
                    Thread.dumpStack();
                }
            } else if (qosPoll.getActiveCount() < qosPoll.getCorePoolSize()) {
                Iterator<Long> itr = keys.iterator();
                do {
                    // Each pass submits at most corePoolSize requests and stops early once active
                    // threads reach the core size; with a core size of 5 and 12 idle-pool keys,
                    // the first pass submits up to 5.
                    for (int n = qosPoll.getCorePoolSize(); n != 0 && itr.hasNext() && qosPoll.getActiveCount() < qosPoll.getCorePoolSize(); n--) {
                        Long reqId = itr.next();
                        // Removing the entry ensures the request is not submitted again on the
                        // next snapshot.
                        QoSParameter qosParam = (QoSParameter) qosRequest.remove(reqId);
                        qosPoll.submit(new ProcessQoSRequest(qosParam));
                        nfLogger.fine("qos req submitted for router : " + qosParam.getroutIP());
                    }
                    // The pause happens only when snapshot keys remain; while the pool stays busy,
                    // the inner loop submits nothing and the thread simply sleeps again.
                    if (itr.hasNext()) {
                        try {
                            sleep(5000);
                        } catch (InterruptedException ex) {
                            Thread.dumpStack();
                        }
                    }
                } while (itr.hasNext());
            } else {
                try {
                    sleep(5000);
                } catch (InterruptedException ex) {
                    Thread.dumpStack();
                }
            }
        }
    }

    /**
     * A second request with the same id replaces the queued one, and notify wakes the dispatcher
     * if it is waiting.
     */
    public void addRequest(QoSParameter qosParam) {
        synchronized (qosRequest) {
            qosRequest.put(qosParam.getreqID(), qosParam);
            nfLogger.fine("qos req added in que for router : " + qosParam.getroutIP());
            qosRequest.notify();
        }
    }

    /**
     * The keys are copied under the lock, so run() can iterate while addRequest keeps adding;
     * ascending order means lower ids go first.
     */
    public List<Long> sortRequest() {
        List<Long> keys = null;
        synchronized (qosRequest) {
            keys = new ArrayList(qosRequest.keySet());
            Collections.sort(keys);
        }
        return keys;
    }
}
