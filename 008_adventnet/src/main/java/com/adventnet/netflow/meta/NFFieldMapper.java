/*
 * Maps one enterprise's field numbers to their definitions; adding a field with a known number
 * replaces the old one.
 */
package com.adventnet.netflow.meta;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fields of one enterprise, by field number.
 */
public class NFFieldMapper
{
	private final Map<Integer, NFField> fieldMap = new ConcurrentHashMap<Integer, NFField>();

	public NFField get(Integer fid)
	{
		// ConcurrentHashMap rejects null keys, so a null number returns null instead of throwing.
		return fid == null ? null : fieldMap.get(fid);
	}

	public NFField get(int fid)
	{
		return fieldMap.get(Integer.valueOf(fid));
	}

	public void add(NFField field)
	{
		fieldMap.put(field.getId(), field);
	}

	public int size()
	{
		return fieldMap.size();
	}
}
