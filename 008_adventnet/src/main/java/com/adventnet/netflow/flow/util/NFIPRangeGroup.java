/*
 * Holds the filter criteria of one group: IPv4 ranges, IPv6 ranges, application IDs, interface IDs
 * and DSCP points, each in its own list. Callers fill the lists through the add methods and test a
 * flow against them with isInGroup, containsApp and containsInterface. An empty list imposes no
 * restriction, so each of those tests answers true until something is added.
 */
package com.adventnet.netflow.flow.util;

import java.util.Iterator;
import java.util.Vector;

public class NFIPRangeGroup {
    Vector ipList = null;
    Vector appIDList = null;
    Vector interList = null;
    Vector ipv6List = null;
    Vector dscpList = null;
    
    public NFIPRangeGroup() {
        ipList = new Vector();
        appIDList = new Vector();
        interList = new Vector();
        ipv6List = new Vector();
        dscpList = new Vector();
    }
    
    /**
     * Walks the ranges in order and stops at the first whose isInRange accepts the address; the
     * range check itself lives in GrpIPRange.
     */
    public boolean isInGroup(Long ipAddress) {
        
        Iterator i = ipList.iterator();
        // An empty range list means the group places no limit on addresses, so any address
        // matches.
        if (!i.hasNext()) {
            return true;
        }
        
        while(i.hasNext()) {
            GrpIPRange ipr = (GrpIPRange)i.next();
            if (ipr.isInRange(ipAddress)) {
                return true;
            }
        }
        return false;
    }

    public void addToGroup(long start,long end, long netmask) {		
		GrpIPRange ipr = new GrpIPRange(start, end, netmask);
        // Duplicates are detected through Vector.contains, which relies on GrpIPRange's equals.
        if (!ipList.contains(ipr)){
            ipList.add(ipr);
		}
    }
    
    /**
     * IPv6 ranges are kept as their text, {start, end, mask}; the same start and end are not
     * added twice.
     */
    public void addToIPv6Group(String start, String end, String netmask) {
        for (int i = 0; i < ipv6List.size(); i++) {
            String[] range = (String[]) ipv6List.get(i);
            if (range[0].equalsIgnoreCase(start) && range[1].equalsIgnoreCase(end)) {
                return;
            }
        }
        ipv6List.add(new String[]{start, end, netmask});
    }

    public void removeIPsFromGroup() {
       	ipList.clear();
    }

    public void removeFromGroup(long start,long end, long netmask) {
        // Removal likewise matches by equals, so start, end and mask must match a stored range;
        // with no match the list stays unchanged.
        ipList.remove(new GrpIPRange(start, end, netmask));
    }
		
	public void addAppIDToGrp(Integer id) {
       	// Unlike the IP ranges, IDs are added without a duplicate check.
       	appIDList.add(id);
    }

	public void addInterfaceIDToGrp(Integer id) {
       	interList.add(id);
    }
	    
	public void addDscpPointToGrp(Integer point) {
       	dscpList.add(point);
    }

	public void removeApps() {
        appIDList.clear();
    }

	public void removeInterfaces() {
        interList.clear();
    }

	public void removeDscpPoints() {
        dscpList.clear();
    }
	
	public boolean containsApp(int id) {
	    int size = appIDList.size();
		if(size == 0)
			return true;
	    for(int i=0;i<size;i++) {
	        int appID = ((Integer)appIDList.get(i)).intValue();
	        if (appID == id) {
	            return true;
	        }
	    }
	    return false;
	}

	public boolean containsInterface(int id) {
	    int size = interList.size();
		// An empty list or a stored -1 accepts every interface, e.g. a list {3, -1} matches id 7.
		if(size == 0 || interList.contains(new Integer(-1)))
			return true;
	    for(int i=0;i<size;i++) {
	        int interfaceID = ((Integer)interList.get(i)).intValue();
	        if (interfaceID == id) {
	            return true;
	        }
	    }
	    return false;
	}

    public Vector getRangeVector() {
        // Returns the live list, not a copy, so changes made by callers alter the group.
        return ipList;
    }

	public Vector getAppID() {
		return appIDList;
	}

	public Vector getInterfaceID() {
		return interList;
	}
	
	
}
