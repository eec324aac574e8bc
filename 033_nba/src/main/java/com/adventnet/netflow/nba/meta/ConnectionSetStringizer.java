/*
 * Renders a ConnectionSet as its connection count and the bracketed, comma-separated toString of
 * each connection, for example "2: [a,b]"; toLong always returns null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;
import com.adventnet.netflow.nba.data.Connection;
import com.adventnet.netflow.nba.data.ConnectionSet;

public class ConnectionSetStringizer implements Formatizer {
  public Long toLong(String value) { 
	return null;
  }

  public String toString(Object connset) {
	  if(connset == null) return null;
	  try {
		Connection[] connlist = ((ConnectionSet)connset).getConnectionList();
		if(connlist == null) return null;
		StringBuffer content = new StringBuffer();
		content.append(connlist.length+": [");
		for(int i = 0; i < connlist.length; i++) {
		  content.append(connlist[i].toString());
		  if(i != (connlist.length-1)) content.append(",");
		}
		content.append("]");
		return content.toString();
	  } catch(Exception ex) {}
	  return null;
  }
}
