// Stand-in for the monitoring host's map database API (not deployed in this server; see NmsUtil.getAPI).
package com.adventnet.nms.mapdb;

import java.util.Properties;

public interface MapAPI {

    boolean doesTheMapExist(String mapName);

    void addMap(String mapName, Properties props);

    void deleteMap(String mapName);
}
