// Stand-in for the monitoring host's RunProcessInterface: a process the host starts with arguments, asks
// whether it is up, and shuts down.
package com.adventnet.nms.util;

public interface RunProcessInterface {

    void callMain(String[] args);

    boolean isInitialized();

    void shutDown();
}
