package com.adventnet.nba.client.action;

/**
 * A problem in the analysis views, broken down into the resources it was seen on.
 */
public class QDProblem extends QDItem {

	private long resources = 0;

	/**
	 * The number of distinct resources.
	 */
	public long getResources() { return resources; }
	public void setResources(long resources) { this.resources = resources; }

	public void add(QDResource rsc) {
		addItem(rsc);
	}

	public QDResource[] getQDResourceList() {
		return (QDResource[]) getItems(new QDResource[0]);
	}
}
