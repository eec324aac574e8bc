// Stand-in for the behaviour-analysis engine's ResourceCache: the resources seen lately, so that
// records about the same resource share one Resource. The oldest are dropped past the size limit.
package com.adventnet.nba.store;

import com.adventnet.nba.data.Resource;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceCache
{
	private final Map<Resource, Resource> cache;

	public ResourceCache(final int limit)
	{
		cache = new LinkedHashMap<Resource, Resource>(1024, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry<Resource, Resource> eldest)
			{
				return size() > limit;
			}
		};
	}

	/**
	 * The cached resource equal to the given one (same type and id), or null.
	 */
	public synchronized Resource get(Resource rsc)
	{
		return (rsc == null) ? null : cache.get(rsc);
	}

	public synchronized void add(Resource rsc)
	{
		if (rsc != null) {
			cache.put(rsc, rsc);
		}
	}

	public synchronized int size()
	{
		return cache.size();
	}
}
