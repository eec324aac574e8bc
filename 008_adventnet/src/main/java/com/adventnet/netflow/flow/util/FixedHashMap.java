package com.adventnet.netflow.flow.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Address (as a number) to resolved DNS name, holding at most mapSize entries. When a new entry
 * would exceed the size, the oldest one is dropped.
 */
public class FixedHashMap extends LinkedHashMap<Long, String>
{
	private int mapSize;

	public FixedHashMap(int mapSize)
	{
		super();
		this.mapSize = mapSize;
	}

	/**
	 * Takes effect on the next put; a smaller size does not drop entries by itself.
	 */
	public void setMapSize(int mapSize)
	{
		this.mapSize = mapSize;
	}

	public int getMapSize()
	{
		return mapSize;
	}

	protected boolean removeEldestEntry(Map.Entry<Long, String> eldest)
	{
		return size() > mapSize;
	}
}
