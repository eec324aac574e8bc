package com.adventnet.nba.client.action;

/**
 * The counts of one time slot of an analysis view: events, resources and problems.
 */
public class QDTimeLine {

	private long timeslot = 0, events = 0, resources = 0, problems = 0;

	public QDTimeLine(long timeslot, long events, long resources, long problems) {
		this.timeslot = timeslot;
		this.events = events;
		this.resources = resources;
		this.problems = problems;
	}

	/**
	 * The start of the slot, in milliseconds.
	 */
	public long getTimeslot() {
		return timeslot;
	}

	public long getEvents() {
		return events;
	}

	public long getResources() {
		return resources;
	}

	public long getProblems() {
		return problems;
	}

	/**
	 * Adds the counts of another row of the same slot.
	 */
	void merge(QDTimeLine t) {
		events += t.events;
		resources += t.resources;
		problems += t.problems;
	}
}
