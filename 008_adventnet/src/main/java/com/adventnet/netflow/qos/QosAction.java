package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;

import java.util.logging.Logger;

/**
 * Starts the Qos collection for a router and waits for its result.
 */
public class QosAction
{
    private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");

    public byte getAllQos(String routerIP, String community, int port)
    {
        Router router  = (Router)NetFlowUtil.getInstance().getRouterHash().get(routerIP);
        GetAllQos qos = new GetAllQos(router, community, port);
        qos.collectData();
        // Blocks, polling every 100 ms, while completed is 1 and returns whatever other value it
        // ends with; an interrupt is only logged and the wait goes on.
        while(qos.completed == 1)
        {
            try
            {
                Thread.sleep(100);
                nfLogger.fine("QosAction : waiting to get the result "); // No i18n
            }
            catch(Exception e)
            {
                nfLogger.fine("QosAction : Exception ");    // No i18n
            }
        }
        return qos.completed;
    }
}
