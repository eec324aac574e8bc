package com.adventnet.nba.client.action;

/**
 * A resource in the analysis views, broken down into the problems seen on it.
 */
public class QDResource extends QDItem {

	private long problems = 0;

	/**
	 * The number of distinct problems.
	 */
	public long getProblems() { return problems; }
	public void setProblems(long problems) { this.problems = problems; }

	public void add(QDProblem pbm) {
		addItem(pbm);
	}

	public QDProblem[] getQDProblemList() {
		return (QDProblem[]) getItems(new QDProblem[0]);
	}
}
