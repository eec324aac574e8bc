/*
 * Management interface that extends ServiceMBean and exposes the NetFlow listener port as a
 * read/write attribute.
 */
package com.adventnet.netflow.flow.collector;

import com.adventnet.service.ServiceMBean;

public interface NetFlowServiceMBean extends ServiceMBean{
    public void setNetFlowListenerPort(int port);

    public int getNetFlowListenerPort();
}
