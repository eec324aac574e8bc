/*
 * Receives progress callbacks from the PostgreSQL upgrade and, at most once per two seconds, turns
 * MIGRATING events carrying a migrated-table count and a total into a percentage. That percentage
 * goes to the update manager's console or install-UI progress through showProgress.
 */
package com.adventnet.netflow.pgupgrade;

import com.adventnet.tools.update.UpdateManagerUtil;
import com.zoho.postgres.upgrade.PGUpgradeNotifier;
import com.zoho.postgres.upgrade.PGUpgradeStatus;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NFAPGUpgradeNotifier implements PGUpgradeNotifier {

	private final Logger logger = Logger.getLogger(NFAPGUpgradeNotifier.class.getName());

	// to prevent from showing too many progress updates. max 1 per 2 seconds
	private long lastMessageUpdateTime = System.currentTimeMillis();

	/**
	 * The timer starts at construction, so calls within two seconds of creation are dropped, and a
	 * dropped call is lost whatever its status. With arguments 30 and 120 the percent is 3000/120
	 * = 25. Non-Long arguments or a zero total throw, and the catch only logs them.
	 */
	@Override
	public void notify(PGUpgradeStatus status, String message, Object... arr) {
		if (lastMessageUpdateTime + 2000 > System.currentTimeMillis()) {
			return;
		}

		lastMessageUpdateTime = System.currentTimeMillis();

		try {
			if (status == PGUpgradeStatus.MIGRATING && arr != null && arr.length == 2) {
				Long writeCount = (Long) arr[0];
				Long totalDBSize = (Long) arr[1];
				message = writeCount + " of " + totalDBSize + " tables migrated. Please wait...";
				long percent = (writeCount * 100) / totalDBSize;
				showProgress("Migrating existing data to HighPerf.", message, percent);
			}
		} catch (Throwable th) {
			th.printStackTrace();
			logger.log(Level.INFO, "Harmless Exception in notifier - exception=" + th.getMessage() + " , status=" + status
					+ " , message=" + message + " , arr=" + Arrays.toString(arr));
		}
	}	

	public void showProgress(String onGoingProcess, String currentStatus, long percent) {
		// Boolean.getBoolean reads the system property "mode"; when it is true, progress goes to
		// the install UI instead of the console updater.
		if (Boolean.getBoolean("mode")) {
			UpdateManagerUtil.updateInstallUIProgress((int) percent, currentStatus, onGoingProcess);
		} else {
			UpdateManagerUtil.updateProgress((int) percent, currentStatus, onGoingProcess);
		}
	}
}
