// Stand-in for the monitoring host's DataCollectionAudit: counts of data collection (Prism API polls) and a
// log of the polls that failed.
package com.adventnet.me.opmanager.server.audit;

import com.adventnet.nms.poll.PolledData;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public class DataCollectionAudit {

    private static final Logger LOGGER = Logger.getLogger(DataCollectionAudit.class.getName());
    private static final DataCollectionAudit INSTANCE = new DataCollectionAudit();

    private final AtomicLong prismApiPolls = new AtomicLong();
    private final AtomicLong failures = new AtomicLong();

    public static DataCollectionAudit getInstance() {
        return INSTANCE;
    }

    public void incrementPrismAPIPollCount() {
        prismApiPolls.incrementAndGet();
    }

    public long getPrismAPIPollCount() {
        return prismApiPolls.get();
    }

    public void logFailure(PolledData pd, String reason) {
        failures.incrementAndGet();
        LOGGER.info("Data collection failed for " + (pd == null ? null : pd.getKey()) + ": " + reason);
    }

    public long getFailureCount() {
        return failures.get();
    }
}
