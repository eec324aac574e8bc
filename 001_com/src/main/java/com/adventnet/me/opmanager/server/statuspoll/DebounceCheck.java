/*
 * Turns each poll result into a severity, storing the count of consecutive failures on the object
 * so that repeated failures escalate from minor to major to critical.
 */
package com.adventnet.me.opmanager.server.statuspoll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;

public class DebounceCheck
{
	int criticalSeverity, majorSeverity, minorSeverity, clearSeverity;
	
	public DebounceCheck()
	{
		// The severity values are read once from the shared severity ordering, so each check only
		// compares counts.
		final SeverityIterator iter = SeverityInfo.getInstance().getIterator();
		iter.moveToHighest();
		this.criticalSeverity = iter.getCurrent();
		// major and minor are taken as fixed steps above the clear severity
		iter.moveToClear();
		this.majorSeverity = iter.getPrevious(3);
		iter.moveToClear();
		this.minorSeverity = iter.getPrevious(2);
		iter.moveToClear();
		this.clearSeverity = iter.getCurrent();
	}
	
	// Escalates severity with consecutive failed polls; a successful poll resets the count
	public int checkDebounce(final OpManagerObject eObj, final boolean isPollSucceeded) {
		int severity = -1;
		// Zero is stored back on success, so the next failure starts again at minor.
		int debounceCount = 0;
		if (isPollSucceeded) {
			severity = this.clearSeverity;
		}
		else {
			debounceCount = eObj.getDebounceCount();
			++debounceCount;
			// Counts 1 and 2 give minor, 3 and 4 give major, and 5 onward gives critical.
			if (debounceCount < 3) {
				severity = this.minorSeverity;
			}
			else if (debounceCount < 5) {
				severity = this.majorSeverity;
			}
			else if (debounceCount >= 5) {
				// The stored count stops at 5, so a long outage stays at critical without the
				// count growing further.
				debounceCount = 5;
				severity = this.criticalSeverity;
			}
		}
		eObj.setDebounceCount(debounceCount);
		return severity;
	}
}
