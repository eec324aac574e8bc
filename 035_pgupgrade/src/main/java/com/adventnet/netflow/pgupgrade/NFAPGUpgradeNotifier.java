/*
 * Turns upgrade notifications into install progress updates. Only MIGRATING events that carry
 * exactly two values, tables done and tables total, are used. Each becomes a message and a
 * percentage passed to showProgress, which chooses the install UI call or the update progress
 * call.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.zoho.postgres.upgrade.PGUpgradeNotifier;
import com.zoho.postgres.upgrade.PGUpgradeStatus;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NFAPGUpgradeNotifier implements PGUpgradeNotifier
{

    private final Logger logger = Logger.getLogger(NFAPGUpgradeNotifier.class.getName());

    /**
     * Example: values 3 and 12 give 3*100/12 = 25 percent by integer division. A total of 0 or
     * non-Integer values throws, and any Throwable is logged at INFO instead of reaching the
     * upgrade.
     */
    public void notify(final PGUpgradeStatus status, String message, final Object... arr) {
        try {
            if (status == PGUpgradeStatus.MIGRATING && arr != null && arr.length == 2) {
                message = "Migrating existing data to HighPerf. " + (Integer)arr[0] + " of " + (Integer)arr[1] + " tables migrated. Please wait...";
                final int percent = ((Integer)arr[0]).intValue() * 100 / ((Integer)arr[1]).intValue();
                this.showProgress("HighPerf Data Migration", message, percent);
            }
        }
        catch (Throwable th) {
            th.printStackTrace();
            this.logger.log(Level.INFO, "Harmless Exception in notifier - " + "exception=" + th.getMessage() + " , status=" + status + " , message=" + message + " , arr=" + Arrays.toString(arr));
        }
    }
    
    /**
     * Boolean.getBoolean reads the system property named mode, which is true only when its value
     * equals "true", ignoring case.
     */
    public void showProgress(final String onGoingProcess, final String currentStatus, final int percent) {
        if (Boolean.getBoolean("mode")) {
            UpdateManagerUtil.updateInstallUIProgress(percent, currentStatus, onGoingProcess);
        }
        else {
            UpdateManagerUtil.updateProgress(percent, currentStatus, onGoingProcess);
        }
    }
    
}
