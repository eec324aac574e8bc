/*
 * Formats a TreeMap keyed by Byte cor codes as a count followed by a bracketed list, using flags
 * strings from TcpFlagsCatalog and falling back to the code itself.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;
import java.util.TreeMap;

public class TcpFlagsMapStringizer implements Formatizer {

	private TcpFlagsCatalog tci = null;

	public TcpFlagsMapStringizer() {
		tci = TcpFlagsCatalog.getInstance();
	}

	public Long toLong(String value) { return null; }
	public BigInteger toBigInteger(String value) { return null; }

	/**
	 * A non-TreeMap argument or a non-Byte key falls into the catch and returns null, as does an
	 * empty map. Example: keys 2 and 40, with only 2 catalogued as F, give "2: [F, 40]".
	 */
	public String toString(Object bytemap){
		if(bytemap == null) return null;
		try{ 
			Object values[] = ((TreeMap)bytemap).keySet().toArray();
			if(values == null || values.length == 0) return null;		
			StringBuffer content = new StringBuffer();
			content.append( values.length + ": [");
			for(int i = 0; i < values.length; i++){
				Byte  cor = (Byte )values[i];
				String tcpflags = tci.getFlags(new Integer(cor));
				if(tcpflags != null)  content.append( tcpflags);
				else content.append( cor);
				if(i != values.length -1)content.append(", ");
			}
			content.append("]");
			return content.toString();
		}
		catch(Exception ex){ return null; }
	}
}
