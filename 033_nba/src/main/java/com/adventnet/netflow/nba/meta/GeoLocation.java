package com.adventnet.netflow.nba.meta;

/**
 * A country that IPv4 address ranges belong to, named "Country(CODE)"; unassigned ranges carry
 * "-(-)".
 */
public class GeoLocation {

	private String name = null;

	GeoLocation(String country, String code) {
		this.name = country + "(" + code + ")";
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return "<GeoLocation name=\"" + name + "\"/>";
	}
}
