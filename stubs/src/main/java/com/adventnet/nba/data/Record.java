// Stand-in for the behaviour-analysis engine's Record: one translated input record, its values kept
// by field id (names are turned into ids through the FieldCatalog).
package com.adventnet.nba.data;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.Map;
import java.util.TreeMap;

public class Record implements Streamizable
{
	private final TreeMap<Integer, Object> values = new TreeMap<Integer, Object>();
	private Integer ctgy = null;
	private RecordKey key = null;
	private FlowSequence seqNo = null;

	/**
	 * Null values are not kept.
	 */
	public void add(String name, Object value)
	{
		add(FieldCatalog.getInstance().getId(name), value);
	}

	public void add(Integer fid, Object value)
	{
		if (fid != null && value != null) {
			values.put(fid, value);
		}
	}

	public Object get(Integer fid)
	{
		return (fid == null) ? null : values.get(fid);
	}

	public Object get(String name)
	{
		return get(FieldCatalog.getInstance().getId(name));
	}

	public int size()
	{
		return values.size();
	}

	public Map getValueMap()
	{
		return values;
	}

	/**
	 * Drops the values, category, key and sequence, so the record can be filled again.
	 */
	public void clear()
	{
		values.clear();
		ctgy = null;
		key = null;
		seqNo = null;
	}

	public Integer getCtgy()
	{
		return ctgy;
	}

	public void setCtgy(Integer ctgy)
	{
		this.ctgy = ctgy;
	}

	public RecordKey getRecordKey()
	{
		return key;
	}

	public void setRecordKey(RecordKey key)
	{
		this.key = key;
	}

	public FlowSequence getSeqNo()
	{
		return seqNo;
	}

	public void setSeqNo(FlowSequence seqNo)
	{
		this.seqNo = seqNo;
	}

	public String toString()
	{
		FieldCatalog fci = FieldCatalog.getInstance();
		StringBuffer content = new StringBuffer("{");
		for (Map.Entry<Integer, Object> e : values.entrySet()) {
			if (content.length() > 1) {
				content.append(", ");
			}
			content.append(fci.getName(e.getKey())).append('=').append(e.getValue());
		}
		return content.append('}').toString();
	}
}
