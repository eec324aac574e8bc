package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

/**
 * Stringizer for IcmpPort maps.
 */
public class IcmpPortMapStringizer implements Formatizer {

	/**
	 * From String to Long Value
	 * 
	 * @param value
	 * @return Long
	 */
	public Long toLong(String value) {
		// Only the map-to-string direction is supported. Parsing always returns null.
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
	 * From IcmpPort map to String Value
	 * 
	 * @param icmpportmap
	 * @return String
	 */
	public String toString(Object icmpportmap) {
		if (icmpportmap == null) {
			return null;
		}

		try {
			// Only the Integer port keys of the TreeMap are used; its values are ignored. Any
			// other input type is caught and gives null.
			Object[] values = ((TreeMap) icmpportmap).keySet().toArray();

			if (values == null || values.length == 0) {
				return null;
			}

			StringBuffer content = new StringBuffer();
			// Ports 0 and 3, where only 3 has the catalog name "X", give "2: [0, X]". A port
			// without a name is printed as its number.
			content.append(values.length + ": [");
			for (int i = 0; i < values.length; i++) {
				Integer iport = (Integer) values[i];
				String iportname = IcmpPortCatalog.getInstance().getName(iport);

				if (iportname != null) {
					content.append(iportname);
				} else {
					content.append(iport.intValue());
				}

				if (i != values.length - 1) {
					content.append(", ");
				}
			}
			content.append("]");
			return content.toString();
		} catch (Exception ex) {
			return null;
		}
	}
}
