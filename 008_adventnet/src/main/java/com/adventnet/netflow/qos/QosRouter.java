package com.adventnet.netflow.qos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The QoS policies of one router, as collected by GetAllQos: policy index to ServicePolicy, and
 * interface ID to the indices of the policies applied on it.
 */
public class QosRouter
{
    private int routerID;
    private Map<Long, ServicePolicy> serviceHash;
    private Map<Integer, Set> idToPolicyHash = new HashMap<Integer, Set>();

    public QosRouter(int routerID, Map<Long, ServicePolicy> serviceHash)
    {
        this.routerID = routerID;
        this.serviceHash = serviceHash;
    }

    public Map<Long, ServicePolicy> getServiceHash()
    {
        return serviceHash;
    }

    public void setIDToPolicyHash(Map<Integer, Set> idToPolicyHash)
    {
        this.idToPolicyHash = idToPolicyHash;
    }

    public Map<Integer, Set> getIDToPolicyHash()
    {
        return idToPolicyHash;
    }
}
