// Stand-in for the behaviour-analysis engine's FilterCatalog: the filters by filter key, read from
// the Filter table (FID, NAME, CTGY, STMID, STATE; the key is CTGY and STMID) and the
// FilterFieldRange table (FID, FIELD: field name, STARTVALUE, ENDVALUE: null for a point, FLAG: 1
// for an exclusion), and written back there by reinit(Filter[]). The FilterEngine matches against
// what the catalog holds.
package com.adventnet.nba.meta;

import com.adventnet.nba.dstruct.Ipv6;
import com.adventnet.nba.dstruct.Ipv6Range;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.dstruct.Range;
import com.adventnet.nba.dstruct.UniRange;
import com.adventnet.nba.engine.FilterEngine;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FilterCatalog implements Catalog
{
	private static final FilterCatalog instance = new FilterCatalog();

	private Map<FilterKey, RuleSet> sets = new HashMap<FilterKey, RuleSet>();
	private volatile boolean loaded = false;

	private FilterCatalog()
	{
	}

	public static FilterCatalog getInstance()
	{
		return instance;
	}

	public synchronized void reinit()
	{
		Map<FilterKey, RuleSet> map = new HashMap<FilterKey, RuleSet>();
		Map<Integer, Filter> byId = new HashMap<Integer, Filter>();
		for (Map<String, Object> row : TableCatalog.select("select * from Filter order by FID")) {
			Integer fid = TableCatalog.toInteger(row.get("FID"));
			if (fid == null) {
				continue;
			}
			Filter f = new Filter();
			f.setId(fid);
			f.setName(TableCatalog.toStr(row.get("NAME")));
			f.setCtgy(TableCatalog.toInteger(row.get("CTGY")));
			Integer state = TableCatalog.toInteger(row.get("STATE"));
			f.setState((state == null) ? Integer.valueOf(1) : state);
			Integer stmid = TableCatalog.toInteger(row.get("STMID"));
			f.setFilterKey(new FilterKey(f.getCtgy(), (stmid == null) ? Integer.valueOf(-1) : stmid));
			byId.put(fid, f);
		}
		if (!byId.isEmpty()) {
			FieldCatalog fci = FieldCatalog.getInstance();
			for (Map<String, Object> row : TableCatalog.select("select * from FilterFieldRange")) {
				Filter f = byId.get(TableCatalog.toInteger(row.get("FID")));
				String fname = TableCatalog.toStr(row.get("FIELD"));
				if (f == null || fname == null) {
					continue;
				}
				Integer fieldid = TableCatalog.toInteger(fname);
				Field field = (fieldid != null) ? fci.get(fieldid) : fci.get(fname.trim());
				Integer flag = TableCatalog.toInteger(row.get("FLAG"));
				UniRange r = toRange(field, TableCatalog.toStr(row.get("STARTVALUE")), TableCatalog.toStr(row.get("ENDVALUE")));
				if (field != null && r != null) {
					r.setExcl(flag != null && flag.intValue() == 1);
					f.add(field.getId(), r);
				}
			}
		}
		for (Filter f : byId.values()) {
			RuleSet rset = map.get(f.getFilterKey());
			if (rset == null) {
				rset = new RuleSet(true);
				map.put(f.getFilterKey(), rset);
			}
			rset.add(f);
		}
		FilterEngine fei = FilterEngine.getInstance();
		for (FilterKey k : sets.keySet()) {
			if (!map.containsKey(k)) {
				fei.remove(k);
			}
		}
		sets = map;
		loaded = true;
		for (Map.Entry<FilterKey, RuleSet> e : map.entrySet()) {
			fei.build(e.getKey(), e.getValue());
		}
	}

	private UniRange toRange(Field field, String start, String end)
	{
		if (field == null || start == null) {
			return null;
		}
		boolean point = (end == null || end.equals(start));
		if (start.indexOf(':') != -1) {
			Ipv6Range r = new Ipv6Range(new Ipv6(NbaUtil.getBigInt(start)), new Ipv6(NbaUtil.getBigInt(point ? start : end)));
			if (point) {
				r.setPointString(start);
			}
			else {
				r.setStartString(start);
				r.setEndString(end);
			}
			return r;
		}
		LongRange r = new LongRange(tolong(field, start), tolong(field, point ? start : end));
		if (point) {
			r.setPointString(start);
		}
		else {
			r.setStartString(start);
			r.setEndString(end);
		}
		return r;
	}

	private void ensureLoaded()
	{
		if (!loaded) {
			synchronized (this) {
				if (!loaded) {
					reinit();
				}
			}
		}
	}

	public synchronized void clear()
	{
		FilterEngine fei = FilterEngine.getInstance();
		for (FilterKey k : sets.keySet()) {
			fei.remove(k);
		}
		sets = new HashMap<FilterKey, RuleSet>();
		loaded = false;
	}

	public boolean isInit()
	{
		return loaded && !sets.isEmpty();
	}

	public RuleSet get(FilterKey key)
	{
		ensureLoaded();
		return (key == null) ? null : sets.get(key);
	}

	/**
	 * Drops the key's filters from the catalog (not from the database).
	 */
	public synchronized void remove(FilterKey key)
	{
		if (key != null) {
			sets.remove(key);
		}
	}

	/**
	 * Stores the given filters (a filter left without ranges is deleted), keeps them in the catalog
	 * and rebuilds the filter engine for their keys.
	 */
	public synchronized void reinit(Filter[] list)
	{
		ensureLoaded();
		Set<FilterKey> changed = new HashSet<FilterKey>();
		for (int i = 0; list != null && i < list.length; i++) {
			Filter f = list[i];
			if (f == null || f.getId() == null || f.getFilterKey() == null) {
				continue;
			}
			store(f);
			RuleSet rset = sets.get(f.getFilterKey());
			if (rset == null) {
				rset = new RuleSet(true);
				sets.put(f.getFilterKey(), rset);
			}
			rset.remove(f.getId());
			if (f.size() > 0) {
				rset.add(f);
			}
			changed.add(f.getFilterKey());
		}
		FilterEngine fei = FilterEngine.getInstance();
		for (FilterKey k : changed) {
			fei.build(k, sets.get(k));
		}
	}

	private void store(Filter f)
	{
		TableCatalog.execute("delete from FilterFieldRange where FID = ?", f.getId());
		TableCatalog.execute("delete from Filter where FID = ?", f.getId());
		if (f.size() == 0) {
			return;
		}
		FilterKey k = f.getFilterKey();
		TableCatalog.execute("insert into Filter (FID, NAME, CTGY, STMID, STATE) values (?, ?, ?, ?, ?)",
			f.getId(), f.getName(), (f.getCtgy() != null) ? f.getCtgy() : k.getCtgy(), k.getStream(), f.getState());
		FieldCatalog fci = FieldCatalog.getInstance();
		Integer[] fids = f.getFieldList();
		for (int i = 0; i < fids.length; i++) {
			Range[] rlist = f.getRangeList(fids[i]);
			for (int j = 0; rlist != null && j < rlist.length; j++) {
				String[] text = toText((UniRange)rlist[j]);
				TableCatalog.execute("insert into FilterFieldRange (FID, FIELD, STARTVALUE, ENDVALUE, FLAG) values (?, ?, ?, ?, ?)",
					f.getId(), fci.getName(fids[i]), text[0], text[1], Integer.valueOf(((UniRange)rlist[j]).isExcl() ? 1 : 0));
			}
		}
	}

	/**
	 * The range as entered: {point, null} or {start, end}.
	 */
	private static String[] toText(UniRange r)
	{
		if (r instanceof LongRange) {
			LongRange l = (LongRange)r;
			if (l.getStart() == l.getEnd()) {
				return new String[] {(r.getPointString() != null) ? r.getPointString() : String.valueOf(l.getStart()), null};
			}
			return new String[] {(r.getStartString() != null) ? r.getStartString() : String.valueOf(l.getStart()),
				(r.getEndString() != null) ? r.getEndString() : String.valueOf(l.getEnd())};
		}
		Ipv6Range v = (Ipv6Range)r;
		if (v.getStart() != null && v.getStart().equals(v.getEnd())) {
			return new String[] {(r.getPointString() != null) ? r.getPointString() : v.getStart().getValue(), null};
		}
		return new String[] {(r.getStartString() != null) ? r.getStartString() : (v.getStart() == null ? null : v.getStart().getValue()),
			(r.getEndString() != null) ? r.getEndString() : (v.getEnd() == null ? null : v.getEnd().getValue())};
	}

	/**
	 * The value a field's text stands for: through the field's formatizer, or, for PROBLEM and
	 * STREAM, the id of the problem or stream so named. -1 when the text stands for none.
	 */
	public long tolong(Field field, String value)
	{
		if (field == null || value == null) {
			return -1;
		}
		Long l = field.getFormatizer().toLong(value);
		if (l != null) {
			return l.longValue();
		}
		Integer id = null;
		if ("PROBLEM".equalsIgnoreCase(field.getName())) {
			id = ProblemCatalog.getInstance().getId(value.trim());
		}
		else if ("STREAM".equalsIgnoreCase(field.getName())) {
			id = StreamCatalog.getInstance().getId(value.trim());
		}
		return (id == null) ? -1 : id.longValue();
	}
}
