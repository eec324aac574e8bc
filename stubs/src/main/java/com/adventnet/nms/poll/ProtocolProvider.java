// Stand-in for the monitoring host's ProtocolProvider: collects the data of the PolledData given to it.
package com.adventnet.nms.poll;

import java.util.Vector;

public interface ProtocolProvider {

    void collectData(Vector polledData);
}
