// Stand-in for the monitoring host's topology database (not deployed in this server; see NmsUtil.getAPI).
package com.adventnet.nms.topodb;

public interface TopoDB extends TopoAPI {

    boolean isNodePresent(String name);
}
