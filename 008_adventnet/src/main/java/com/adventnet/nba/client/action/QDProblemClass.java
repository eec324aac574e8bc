package com.adventnet.nba.client.action;

/**
 * A problem class in the snapshot view, broken down into its problems.
 */
public class QDProblemClass extends QDItem {

	public void add(QDProblem pbm) {
		addItem(pbm);
	}

	public QDProblem[] getQDProblemList() {
		return (QDProblem[]) getItems(new QDProblem[0]);
	}
}
