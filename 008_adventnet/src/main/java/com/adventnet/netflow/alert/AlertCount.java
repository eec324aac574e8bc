/*
 * Plain holder of six alert counters, one for each pair of severity (critical, major, warning) and
 * scope; every field starts at zero and each setter stores the value as given, with no check for
 * negatives.
 */
package com.adventnet.netflow.alert;

/**
 * Alert counts of one profile by severity: "Now" counts the alerts inside the recent window,
 * "All" counts every alert found.
 */
public class AlertCount {

	/**
	 * Nothing here ties a Now counter to its All counter, so a caller that fills one must fill the
	 * other to keep Now no greater than All.
	 */
	private int criticalNow = 0;
	private int majorNow = 0;
	private int warningNow = 0;
	private int criticalAll = 0;
	private int majorAll = 0;
	private int warningAll = 0;

	public int getCriticalNow() {
		return criticalNow;
	}

	public void setCriticalNow(int criticalNow) {
		this.criticalNow = criticalNow;
	}

	public int getMajorNow() {
		return majorNow;
	}

	public void setMajorNow(int majorNow) {
		this.majorNow = majorNow;
	}

	public int getWarningNow() {
		return warningNow;
	}

	public void setWarningNow(int warningNow) {
		this.warningNow = warningNow;
	}

	public int getCriticalAll() {
		return criticalAll;
	}

	public void setCriticalAll(int criticalAll) {
		this.criticalAll = criticalAll;
	}

	public int getMajorAll() {
		return majorAll;
	}

	public void setMajorAll(int majorAll) {
		this.majorAll = majorAll;
	}

	public int getWarningAll() {
		return warningAll;
	}

	public void setWarningAll(int warningAll) {
		this.warningAll = warningAll;
	}
}
