/*
 * Renders a TreeMap's keys, read as Long router addresses, as a count and a bracketed list. Each
 * router is shown by its name from the FlowRouterCatalog singleton, or by the NbaUtil.toAddr text
 * of its key when no name is known.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.util.NbaUtil;

import java.util.TreeMap;

public class FlowRouterMapStringizer   implements Formatizer  {
  private FlowRouterCatalog frci = FlowRouterCatalog.getInstance();


  public FlowRouterMapStringizer() {
	frci = FlowRouterCatalog.getInstance();
  }

  public Long toLong(String value) { 
	return null;
  }

  public String toString(Object routermap) {
	  if(routermap == null) return null;
	  try {
		// The TreeMap keySet iterates in ascending key order, so routers are listed by numeric
		// address, not by name.
		Object[] values = ((TreeMap)routermap).keySet().toArray();
		// An empty map yields null rather than "0: []".
		if(values == null || values.length == 0) return null;
		StringBuffer content = new StringBuffer();
		content.append(values.length+": [");
		for(int i = 0; i < values.length; i++) {
		  Long rip = (Long)values[i];
		  FlowRouter f = frci.get(rip);
		  String rname = (f == null) ? null : f.getName();
		  if(rname != null) {
			  content.append(rname);
		  } else {
			  content.append(NbaUtil.toAddr(rip.longValue()));

		  }
		  
		  if(i != (values.length-1)) content.append(", ");
		}
		content.append("]");
		return content.toString();
	  } catch(Exception ex) {}
	  return null;
  }
}
