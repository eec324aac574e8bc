/*
 * Formatizer that renders a map keyed by interface IDs as a count followed by the interface
 * display names; its numeric conversions return null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;
 
public class FlowInterfaceMapStringizer implements Formatizer {

	private FlowInterfaceCatalog fici = null;

	public FlowInterfaceMapStringizer() {

		fici = FlowInterfaceCatalog.getInstance();
	}

	public Long toLong(String value) {

		return null;
	}

	public BigInteger toBigInteger(String value) {
	
		return null;
	}

	/**
	 * E.g. keys 3 and 7, with only 3 known as "R1 (eth0)", give "2: [R1 (eth0), 7]"; a null or
	 * empty map, a map that is not a TreeMap or keys that are not Integers (through the caught
	 * exception) give null.
	 */
	public String toString(Object intmap) {

		if (intmap == null)
			return null;

		try {

			Object[] values = ((TreeMap) intmap).keySet().toArray();
			if (values == null || values.length == 0)
				return null;
	
			StringBuffer content = new StringBuffer();
			content.append(values.length + ": [");
			for (int i = 0; i < values.length; i++) {

				Integer intf = (Integer) values[i];
				String intfname = fici.getName(intf);
				if (intfname != null)
					content.append(intfname);
				else
					content.append(intf.intValue());

				if (i != (values.length - 1))
					content.append(", ");
			}
			content.append("]");
		
			return content.toString();

		} catch (Exception ex) {

			return null;
		}
	}
}
