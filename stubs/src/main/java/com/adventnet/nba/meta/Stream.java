// Stand-in for the behaviour-analysis engine's Stream: one analysis the engine runs. Its row in the
// Stream table names the transformlet class that makes its events (TRANSFORMLET), an optional
// rationalizelet class (RATIONALIZELET), the resource context its events are keyed by (RSCCONTEXT,
// id or name), the streams it takes data from (INPUTS: "stream[:msgtype], ..." by name or id, the
// message type defaulting to 0) and its output fields (FIELDS: field names or ids, comma
// separated). Its parameters come from the StreamParameter table.
package com.adventnet.nba.meta;

import com.adventnet.nba.engine.GenTransformlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class Stream
{
	private final Map<String, Object> row;
	private final ParameterSet params = new ParameterSet();
	private Integer state;
	private GenTransformlet transformlet = null;
	private Object rationalizelet = null;
	private boolean ratloaded = false;
	private volatile Integer[] fields = null;
	private volatile Map<Integer, Integer> inputs = null;

	Stream(Map<String, Object> row)
	{
		this.row = row;
		Integer s = TableCatalog.toInteger(row.get("STATE"));
		this.state = (s == null) ? Integer.valueOf(1) : s;
	}

	public Integer getId()
	{
		return TableCatalog.toInteger(row.get("ID"));
	}

	public String getName()
	{
		return TableCatalog.toStr(row.get("NAME"));
	}

	public String getAlias()
	{
		String alias = TableCatalog.toStr(row.get("ALIAS"));
		return (alias == null) ? getName() : alias;
	}

	/**
	 * 1 runs the stream; any other state stops it.
	 */
	public Integer getState()
	{
		return state;
	}

	void setState(Integer state)
	{
		this.state = state;
	}

	public ParameterSet getParameterSet()
	{
		return params;
	}

	private static String[] split(Object value)
	{
		String text = TableCatalog.toStr(value);
		return (text == null || text.trim().length() == 0) ? new String[0] : text.trim().split("\\s*,\\s*");
	}

	/**
	 * The ids of the stream's output fields, in the order listed.
	 */
	public Integer[] getFieldList()
	{
		if (fields == null) {
			String[] names = split(row.get("FIELDS"));
			List<Integer> ids = new ArrayList<Integer>();
			FieldCatalog fci = FieldCatalog.getInstance();
			for (int i = 0; i < names.length; i++) {
				Integer id = TableCatalog.toInteger(names[i]);
				ids.add((id != null) ? id : fci.getId(names[i]));
			}
			fields = ids.toArray(new Integer[ids.size()]);
		}
		return fields.clone();
	}

	/**
	 * The ResourceContextCatalog id the stream's events are keyed by.
	 */
	public Integer getResourceContext()
	{
		Object cnxt = row.get("RSCCONTEXT");
		Integer id = TableCatalog.toInteger(cnxt);
		return (id != null || cnxt == null) ? id : ResourceContextCatalog.getInstance().getId(cnxt.toString().trim());
	}

	/**
	 * The message type data from the given stream has in this one, or null when this stream does
	 * not take that stream's data.
	 */
	public Integer getMsgType(Integer input)
	{
		if (input == null) {
			return null;
		}
		if (inputs == null) {
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			String[] list = split(row.get("INPUTS"));
			for (int i = 0; i < list.length; i++) {
				String[] parts = list[i].split("\\s*:\\s*");
				Integer id = TableCatalog.toInteger(parts[0]);
				if (id == null) {
					id = StreamCatalog.getInstance().getId(parts[0]);
				}
				Integer type = (parts.length > 1) ? TableCatalog.toInteger(parts[1]) : null;
				if (id != null) {
					map.put(id, (type == null) ? Integer.valueOf(0) : type);
				}
			}
			inputs = map;
		}
		return inputs.get(input);
	}

	/**
	 * The stream's transformlet, made and loaded on first use; null when the stream names none or
	 * it cannot be made.
	 */
	public synchronized GenTransformlet getTransformlet()
	{
		String cls = TableCatalog.toStr(row.get("TRANSFORMLET"));
		if (transformlet == null && cls != null) {
			try {
				GenTransformlet t = (GenTransformlet)Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
				t.setStream(this);
				t.load();
				transformlet = t;
			}
			catch (Exception ex) {
				TableCatalog.LOGGER.log(Level.WARNING, "Transformlet " + cls + " of stream " + getName() + " not loaded", ex);
			}
		}
		return transformlet;
	}

	/**
	 * The stream's rationalizelet, made on first use; null when the stream names none.
	 */
	public synchronized Object getRationalizelet()
	{
		String cls = TableCatalog.toStr(row.get("RATIONALIZELET"));
		if (!ratloaded && cls != null) {
			ratloaded = true;
			try {
				rationalizelet = Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
			}
			catch (Exception ex) {
				TableCatalog.LOGGER.log(Level.WARNING, "Rationalizelet " + cls + " of stream " + getName() + " not loaded", ex);
			}
		}
		return rationalizelet;
	}

	/**
	 * Drops the transformlet and rationalizelet so that they are made again with the current
	 * parameters.
	 */
	synchronized void reset()
	{
		transformlet = null;
		rationalizelet = null;
		ratloaded = false;
	}

	public String toString()
	{
		return getName();
	}
}
