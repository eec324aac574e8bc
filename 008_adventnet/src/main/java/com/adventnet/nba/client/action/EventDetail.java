package com.adventnet.nba.client.action;

/**
 * One line of an event's details page: a field's name and its value as shown.
 */
public class EventDetail {

	private String name = null;
	private String value = null;

	public EventDetail(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
