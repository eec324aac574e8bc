package com.adventnet.netflow.flow.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the IP addresses of routers whose exports are to be dropped (routers disabled by the
 * user). The collector asks it about every datagram before queuing it.
 */
public class RouterFilter
{
	private static final RouterFilter rFilter = new RouterFilter();

	private final Set<String> disabledRouters = ConcurrentHashMap.newKeySet();

	private RouterFilter()
	{
	}

	public static RouterFilter getSingletonInstance()
	{
		return rFilter;
	}

	/**
	 * Packets from this router are dropped from now on.
	 */
	public void disableRouter(String routerIP)
	{
		if (routerIP != null)
		{
			disabledRouters.add(routerIP);
		}
	}

	public boolean isAnyRouterFiltered()
	{
		return !disabledRouters.isEmpty();
	}

	public boolean allowPacketFromRouter(String routerIP)
	{
		return !disabledRouters.contains(routerIP);
	}
}
