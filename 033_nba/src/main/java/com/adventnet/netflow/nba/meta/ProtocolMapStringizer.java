/*
 * Formats a TreeMap of protocol ids as a count followed by a bracketed list, naming each id
 * through the shared ProtocolCatalog and falling back to the number when no name is found.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

public class ProtocolMapStringizer implements Formatizer {

	private ProtocolCatalog pci = null;

	public ProtocolMapStringizer() {
		pci = ProtocolCatalog.getInstance();
	}

	public Long toLong(String value) { return null; }
	public BigInteger toBigInteger(String value) { return null; }

	/**
	 * Keys must be Short. Any other map type or key type ends in the catch and returns null, as
	 * does an empty map. Example: keys 6 and 250, with only 6 named tcp, give "2: [tcp, 250]".
	 */
	public String toString(Object shortmap){
		if(shortmap == null) return null;
		try{ 
			Object values[] = ((TreeMap)shortmap).keySet().toArray();
			if(values == null || values.length == 0) return null;		
			StringBuffer content = new StringBuffer();
			content.append( values.length + ": [");
			for(int i = 0; i < values.length; i++){
				Short  proto = (Short )values[i];
				String protoname = pci.getName(new Integer(proto));
				if(protoname != null) content.append( protoname);
				else content.append( proto);
				if(i != values.length -1)content.append(", ");
			}
			content.append("]");
			return content.toString();
		}
		catch(Exception ex){ return null; }
	}
}
