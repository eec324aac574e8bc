package com.adventnet.netflow.dynamictable;

import com.adventnet.ds.query.SelectQuery;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps which data space each router (or cloud region) and each of its interfaces belongs to, and
 * which router an interface belongs to. A data space names the set of aggregated tables a device's
 * data goes to (DATASPACE of NFA_MetaTable); this server keeps all its devices in its one data
 * space, NFA0.
 */
public class DataSpaceHandler
{
	public static final String DEFAULT_DATASPACE = "NFA0";

	private static final DataSpaceHandler handler = new DataSpaceHandler();

	private final Map<Integer, String> ridVsDataSpace = new ConcurrentHashMap<Integer, String>();
	private final Map<Long, String> ifIdVsDataSpace = new ConcurrentHashMap<Long, String>();
	private final Map<Long, Long> ifIdVsRid = new ConcurrentHashMap<Long, Long>();

	private DataSpaceHandler()
	{
	}

	public static DataSpaceHandler getSingletonInstance()
	{
		return handler;
	}

	/**
	 * The data space of the router, or null when none has been given yet.
	 */
	public String getRIdDataSpace(Integer rID)
	{
		return rID == null ? null : ridVsDataSpace.get(rID);
	}

	/**
	 * Gives the router its data space (keeping one it already has) and returns it.
	 */
	public String ridvsdataSpace(Integer rID)
	{
		String ds = ridVsDataSpace.get(rID);
		if (ds == null)
		{
			ds = DEFAULT_DATASPACE;
			ridVsDataSpace.put(rID, ds);
		}
		return ds;
	}

	/**
	 * The interface goes to its router's data space.
	 */
	public void ifidvsdataSpace(Integer ifID, Integer rID)
	{
		ifIdVsDataSpace.put(Long.valueOf(ifID.longValue()), ridvsdataSpace(rID));
	}

	public void addifIDvsrID(Integer ifID, Integer rID)
	{
		ifIdVsRid.put(Long.valueOf(ifID.longValue()), Long.valueOf(rID.longValue()));
	}

	/**
	 * The router of an interface, or null when it is not known.
	 */
	public Long getifIDvsrID(Long ifID)
	{
		return ifID == null ? null : ifIdVsRid.get(ifID);
	}

	/**
	 * Limits a select on tableName to the devices of this server's data space. All devices of
	 * this server share its one data space, so no rows are left out.
	 */
	public void appendCriteria(SelectQuery query, String tableName)
	{
	}
}
