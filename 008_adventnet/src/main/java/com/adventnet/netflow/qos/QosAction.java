package com.adventnet.netflow.qos;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.Router;
import com.adventnet.netflow.utils.CredentialValidation;
import com.adventnet.netflow.utils.Snmpv3Credential;

import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * Starts the Qos collection for a router and waits for its result.
 */
public class QosAction
{
    private static Logger nfLogger=Logger.getLogger("com.adventnet.netflow");
    /**
     * The QoS status text of each configuration request, by request ID.
     */
    public static Hashtable reqStat = new Hashtable();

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

    /**
     * Collects the router's QoS policies with the given SNMPv1 settings and records the result
     * for the configuration request reqID.
     */
    public void getAllQos(String routID, String routerIP, String community, int port, Long reqID, boolean checkStatus)
    {
        Router router  = (Router)NetFlowUtil.getInstance().getRouterHash().get(routerIP);
        GetAllQos qos = new GetAllQos(router, community, port, checkStatus);
        NetFlowUtil.InformAndUpdateQosStatus(routID, community, port, reqID, collect(qos));
    }

    /**
     * Same with the SNMPv3 credential credID.
     */
    public void getAllQos(String routerIP, int credID, int port, Long reqID, boolean checkStatus)
    {
        Router router  = (Router)NetFlowUtil.getInstance().getRouterHash().get(routerIP);
        CredentialValidation validation = new CredentialValidation();
        Snmpv3Credential v3Credential = validation.createSnmpv3Object(validation.gettingCredentialValues(Integer.toString(credID)));
        GetAllQos qos = new GetAllQos(router, router.community, port, v3Credential, checkStatus);
        NetFlowUtil.InformAndUpdateQosStatus(Integer.toString(router.id), router.community, port, reqID, collect(qos));
    }

    /**
     * Starts the collection and waits, as getAllQos above, until it is no longer 1 (running).
     */
    private byte collect(GetAllQos qos)
    {
        qos.collectData();
        while(qos.completed == 1)
        {
            try
            {
                Thread.sleep(100);
            }
            catch(Exception e)
            {
                nfLogger.fine("QosAction : Exception ");    // No i18n
            }
        }
        return qos.completed;
    }
}
