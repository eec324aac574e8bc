// Stand-in for the behaviour-analysis engine's StreamCatalog: the streams, read from the Stream
// table (ID, NAME, ALIAS, STATE, TRANSFORMLET, RATIONALIZELET, RSCCONTEXT, INPUTS, FIELDS, see
// Stream) with their parameters from the StreamParameter table (ID, STMID, NAME, VALUE).
package com.adventnet.nba.meta;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StreamCatalog extends TableCatalog
{
	private static final StreamCatalog instance = new StreamCatalog();

	private Map<Integer, Stream> streams = new LinkedHashMap<Integer, Stream>();

	private StreamCatalog()
	{
		super("Stream");
	}

	public static StreamCatalog getInstance()
	{
		return instance;
	}

	protected void loaded(Collection<Map<String, Object>> rows)
	{
		Map<Integer, Stream> map = new LinkedHashMap<Integer, Stream>();
		for (Map<String, Object> row : rows) {
			Stream s = new Stream(row);
			map.put(s.getId(), s);
		}
		if (!map.isEmpty()) {
			for (Map<String, Object> prow : select("select * from StreamParameter order by ID")) {
				Stream s = map.get(toInteger(prow.get("STMID")));
				if (s != null) {
					s.getParameterSet().add(new Parameter(toInteger(prow.get("ID")), toStr(prow.get("NAME")), toStr(prow.get("VALUE"))));
				}
			}
		}
		streams = map;
	}

	public Stream get(Integer id)
	{
		ensureLoaded();
		return (id == null) ? null : streams.get(id);
	}

	/**
	 * The stream with its settings complete; streams here carry all their settings themselves.
	 */
	public Stream getResolvedStream(Integer id)
	{
		return get(id);
	}

	public Stream[] getList()
	{
		ensureLoaded();
		return streams.values().toArray(new Stream[streams.size()]);
	}

	/**
	 * The running streams that take the given stream's data, in id order.
	 */
	public Stream[] getOutputStreams(Integer input)
	{
		List<Stream> list = new ArrayList<Stream>();
		Stream[] all = getList();
		for (int i = 0; i < all.length; i++) {
			if (all[i].getState() != null && all[i].getState().intValue() == 1 && all[i].getMsgType(input) != null) {
				list.add(all[i]);
			}
		}
		return list.toArray(new Stream[list.size()]);
	}

	/**
	 * The streams whose parameter name has the value (case aside). For PROBLEM, a stream whose
	 * problem (by id or name) has the value as its name or as its base problem's name counts too.
	 * Null when no stream does.
	 */
	public StreamSet getStreamSet(String name, String value)
	{
		if (name == null || value == null) {
			return null;
		}
		List<Stream> list = new ArrayList<Stream>();
		Stream[] all = getList();
		for (int i = 0; i < all.length; i++) {
			Parameter p = all[i].getParameterSet().get(name);
			String v = (p == null) ? null : p.getValue();
			if (v == null) {
				continue;
			}
			boolean in = v.trim().equalsIgnoreCase(value.trim());
			if (!in && name.equalsIgnoreCase("PROBLEM")) {
				ProblemCatalog pci = ProblemCatalog.getInstance();
				Integer pid = toInteger(v);
				Problem pbm = (pid != null) ? pci.get(pid) : pci.get(v.trim());
				in = pbm != null && (value.equals(pbm.getName()) || value.equals(pbm.getBase()));
			}
			if (in) {
				list.add(all[i]);
			}
		}
		return list.isEmpty() ? null : new StreamSet(name, value, list.toArray(new Stream[list.size()]));
	}

	/**
	 * Stores each stream's parameters by id (updating the row or adding it) and keeps them with the
	 * stream, whose transformlet is then made again with them.
	 */
	public void updateParameter(Map stmParamMap)
	{
		if (stmParamMap == null) {
			return;
		}
		for (Object key : stmParamMap.keySet()) {
			Integer stmid = (Integer)key;
			Stream s = get(stmid);
			Parameter[] list = (Parameter[])stmParamMap.get(key);
			if (s == null || list == null) {
				continue;
			}
			for (int i = 0; i < list.length; i++) {
				Parameter p = list[i];
				if (p == null || p.getId() == null) {
					continue;
				}
				int n = execute("update StreamParameter set STMID = ?, NAME = ?, VALUE = ? where ID = ?", stmid, p.getName(), p.getValue(), p.getId());
				if (n == 0) {
					execute("insert into StreamParameter (ID, STMID, NAME, VALUE) values (?, ?, ?, ?)", p.getId(), stmid, p.getName(), p.getValue());
				}
				s.getParameterSet().add(p);
			}
			s.reset();
		}
	}

	/**
	 * Stores the new state of each listed stream and keeps it in the catalog.
	 */
	public void updateState(Integer[] ids, int state)
	{
		for (int i = 0; ids != null && i < ids.length; i++) {
			Stream s = get(ids[i]);
			if (s != null && execute("update Stream set STATE = ? where ID = ?", Integer.valueOf(state), ids[i]) >= 0) {
				s.setState(Integer.valueOf(state));
			}
		}
	}
}
