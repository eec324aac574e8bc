package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.Tuple;

/**
 * A tuple of a single field, to look one value up in the filter engine (e.g. an address in the IP
 * category rules).
 */
public class OneTuple implements Tuple
{
	private Integer fid = null;
	private Object value = null;

	public OneTuple(Integer fid, Object value)
	{
		this.fid = fid;
		this.value = value;
	}

	/**
	 * The value for its own field; null for any other field.
	 */
	public Object get(Integer fid)
	{
		return (fid != null && fid.equals(this.fid)) ? this.value : null;
	}
}
