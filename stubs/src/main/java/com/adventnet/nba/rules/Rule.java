// Stand-in for the behaviour-analysis engine's Rule: a named condition made of value ranges per
// field. A tuple meets it when, for every field, its value lies in one of the field's inclusion
// ranges (if there are any) and in none of its exclusion ranges.
package com.adventnet.nba.rules;

import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.UniRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Rule implements Cloneable
{
	private Integer id = null;
	private String name = null;
	private String desp = null;
	private Integer ctgy = null;
	private Integer state = Integer.valueOf(1);
	private LinkedHashMap<Integer, List<UniRange>> fields = new LinkedHashMap<Integer, List<UniRange>>();

	/**
	 * A rule needs an id and a name to be kept.
	 */
	public static boolean isValid(Rule rule)
	{
		return rule != null && rule.getId() != null && rule.getName() != null;
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDesp()
	{
		return desp;
	}

	public void setDesp(String desp)
	{
		this.desp = desp;
	}

	public Integer getCtgy()
	{
		return ctgy;
	}

	public void setCtgy(Integer ctgy)
	{
		this.ctgy = ctgy;
	}

	/**
	 * 1 is enabled; a disabled rule is never met.
	 */
	public Integer getState()
	{
		return state;
	}

	public void setState(Integer state)
	{
		this.state = state;
	}

	public boolean isEnabled()
	{
		return state != null && state.intValue() == 1;
	}

	/**
	 * A range equal to one the field already has is not added twice.
	 */
	public void add(Integer field, UniRange range)
	{
		if (field == null || range == null) {
			return;
		}
		List<UniRange> list = fields.get(field);
		if (list == null) {
			list = new ArrayList<UniRange>();
			fields.put(field, list);
		}
		if (!list.contains(range)) {
			list.add(range);
		}
	}

	public void remove(Integer field)
	{
		if (field != null) {
			fields.remove(field);
		}
	}

	/**
	 * Removes the equal range; a field left without ranges is dropped.
	 */
	public void remove(Integer field, UniRange range)
	{
		List<UniRange> list = (field == null) ? null : fields.get(field);
		if (list == null) {
			return;
		}
		list.remove(range);
		if (list.isEmpty()) {
			fields.remove(field);
		}
	}

	public boolean containsField(Integer field)
	{
		return field != null && fields.containsKey(field);
	}

	public boolean containsRange(Integer field, UniRange range)
	{
		List<UniRange> list = (field == null) ? null : fields.get(field);
		return list != null && list.contains(range);
	}

	/**
	 * The number of fields the rule has ranges for.
	 */
	public int size()
	{
		return fields.size();
	}

	public Integer[] getFieldList()
	{
		return fields.keySet().toArray(new Integer[fields.size()]);
	}

	public Range[] getRangeList(Integer field)
	{
		List<UniRange> list = (field == null) ? null : fields.get(field);
		return (list == null) ? null : list.toArray(new UniRange[list.size()]);
	}

	/**
	 * Whether the tuple meets every field of the rule. A rule without fields or disabled is not met.
	 */
	public boolean matches(Tuple tuple)
	{
		if (!isEnabled() || fields.isEmpty() || tuple == null) {
			return false;
		}
		for (Map.Entry<Integer, List<UniRange>> e : fields.entrySet()) {
			if (!matches(e.getKey(), tuple.get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A value meets a field when it lies in an inclusion range (or the field has none) and in no
	 * exclusion range. A map or collection value meets it when one of its keys or elements does; a
	 * missing value meets only a field without inclusion ranges.
	 */
	public boolean matches(Integer field, Object value)
	{
		List<UniRange> list = fields.get(field);
		if (list == null) {
			return true;
		}
		boolean hasIncl = false;
		for (UniRange r : list) {
			hasIncl |= !r.isExcl();
		}
		if (value == null) {
			return !hasIncl;
		}
		Collection values = (value instanceof Map) ? ((Map)value).keySet()
			: (value instanceof Collection) ? (Collection)value
			: (value instanceof Object[]) ? java.util.Arrays.asList((Object[])value) : null;
		if (values == null) {
			return meets(list, hasIncl, value);
		}
		for (Iterator i = values.iterator(); i.hasNext();) {
			if (meets(list, hasIncl, i.next())) {
				return true;
			}
		}
		return false;
	}

	private static boolean meets(List<UniRange> list, boolean hasIncl, Object value)
	{
		boolean in = !hasIncl;
		for (UniRange r : list) {
			if (r.contains(value)) {
				if (r.isExcl()) {
					return false;
				}
				in = true;
			}
		}
		return in;
	}

	public Object clone()
	{
		try {
			Rule r = (Rule)super.clone();
			r.fields = new LinkedHashMap<Integer, List<UniRange>>();
			for (Map.Entry<Integer, List<UniRange>> e : fields.entrySet()) {
				r.fields.put(e.getKey(), new ArrayList<UniRange>(e.getValue()));
			}
			return r;
		}
		catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public String toString()
	{
		StringBuffer content = new StringBuffer();
		content.append("      <Rule id=\"" + id + "\" name=\"" + name + "\" ctgy=\"" + ctgy + "\" state=\"" + state + "\">\r\n");
		for (Map.Entry<Integer, List<UniRange>> e : fields.entrySet()) {
			for (UniRange r : e.getValue()) {
				content.append("         <Range field=\"" + e.getKey() + "\" value=\"" + r + "\" excl=\"" + r.isExcl() + "\"/>\r\n");
			}
		}
		content.append("      </Rule>\r\n");
		return content.toString();
	}
}
