/*
 * Formatizer that turns an interface display name into its ID through FlowInterfaceCatalog, which
 * may query the database; an unknown name gives null, and the other two conversions always return
 * null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;

public class FlowInterfaceLongizer implements Formatizer {

	public Long toLong(String value) {
	
		if (value == null)
			return null;

		Integer id = FlowInterfaceCatalog.getInstance().getId(value);
		return (id == null ? null : new Long(id.longValue()));
	}

	public BigInteger toBigInteger(String value) {

		return null;
	}

	public String toString(Object value) {

		return null;
	}
}
