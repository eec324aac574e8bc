package com.adventnet.nba.client.action;

/**
 * A data kind (offenders, targets ...) in the offender/target view, broken down into resources.
 */
public class QDKind extends QDItem {

	public void add(QDResource rsc) {
		addItem(rsc);
	}

	public QDResource[] getQDResourceList() {
		return (QDResource[]) getItems(new QDResource[0]);
	}
}
