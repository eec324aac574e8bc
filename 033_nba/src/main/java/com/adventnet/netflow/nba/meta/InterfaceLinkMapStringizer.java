package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

/**
 * Stringizer for interface link maps.
 */
public class InterfaceLinkMapStringizer implements Formatizer {

	/**
	 * From String to Long Value
	 * 
	 * @param value
	 * @return Long
	 */
	public Long toLong(String value) {
		return null;
	}

	/**
	 * From String to BigInteger Value
	 * 
	 * @param value
	 * @return BigInteger
	 */
	public BigInteger toBigInteger(String value) {
		return null;
	}

	/**
	 * From interface link map to String Value
	 * 
	 * @param intflinkmap
	 * @return String
	 */
	public String toString(Object intflinkmap) {
		if (intflinkmap == null) {
			return null;
		}

		try {
			// The input is a TreeMap whose values are TreeMaps keyed by Integer interface ids.
			// Outer keys are ignored, and a wrong type gives null.
			Object[] intfmaps = ((TreeMap) intflinkmap).values().toArray();
			if (intfmaps == null || intfmaps.length == 0) {
				return null;
			}

			StringBuffer content = new StringBuffer();
			for (int i = 0; i < intfmaps.length; i++) {
				Object[] values = ((TreeMap) intfmaps[i]).keySet().toArray();

				// Empty inner maps produce no braces.
				if (values == null || values.length == 0) {
					continue;
				}

				content.append("{");

				for (int j = 0; j < values.length; j++) {
					Integer intf = (Integer) values[j];
					content.append(intf.intValue());

					if (j != values.length - 1) {
						content.append(", ");
					}
				}
				content.append("}");

				// " * " follows only the first inner map. {1, 2} and {5} give "{1, 2} * {5}". If
				// the first map is empty, no separator appears at all.
				if (i == 0) {
					content.append(" * ");
				}
			}

			return content.toString();
		} catch (Exception ex) {
			return null;
		}
	}
}
