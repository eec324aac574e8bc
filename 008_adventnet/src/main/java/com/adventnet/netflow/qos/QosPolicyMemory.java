package com.adventnet.netflow.qos;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the QoS collection remembers between polls: the interfaces found with a policy, by router
 * ID, and the policies renamed since their data was stored (policy name to a Hashtable of
 * "Qos"/"Match" flags telling the pollers to drop their stored counters once).
 */
public class QosPolicyMemory
{
    private static QosPolicyMemory memory = new QosPolicyMemory();
    /** Key Integer router ID, value ArrayList of Integer interface IDs. */
    private HashMap interfaceList = new HashMap();
    private HashMap nameChangeMap = new HashMap();

    private QosPolicyMemory()
    {
    }

    public static QosPolicyMemory getInstance()
    {
        return memory;
    }

    public void addInterface(int routerID, int interfaceID)
    {
        synchronized (interfaceList)
        {
            ArrayList interfaces = (ArrayList) interfaceList.get(Integer.valueOf(routerID));
            if (interfaces == null)
            {
                interfaces = new ArrayList();
                interfaceList.put(Integer.valueOf(routerID), interfaces);
            }
            if (!interfaces.contains(Integer.valueOf(interfaceID)))
            {
                interfaces.add(Integer.valueOf(interfaceID));
            }
        }
    }

    /**
     * The map itself; GetAllQosMgr clears it before a new collection.
     */
    public HashMap getInterfaceList()
    {
        return interfaceList;
    }

    public HashMap getNameChangeMap()
    {
        return nameChangeMap;
    }
}
