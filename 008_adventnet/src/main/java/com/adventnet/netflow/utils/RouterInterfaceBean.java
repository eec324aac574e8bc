/*
 * Pairs one router with the interfaces listed under it. The vector starts empty, and the setter
 * replaces it whole.
 */
package com.adventnet.netflow.utils;

import java.util.Vector;

/**
 * A router with the interfaces listed under it.
 */
public class RouterInterfaceBean
{
    private RouterBean routerBean;
    /**
     * Never null after construction, and the getter returns this same vector, so callers can add
     * to it in place.
     */
    private Vector interfaceVector = new Vector();

    public RouterInterfaceBean(RouterBean routerBean)
    {
        this.routerBean = routerBean;
    }

    public RouterBean getRouterBean()
    {
        return routerBean;
    }

    public Vector getInterfaceVector()
    {
        return interfaceVector;
    }

    public void setInterfaceVector(Vector interfaceVector)
    {
        this.interfaceVector = interfaceVector;
    }
}
