// Stand-in for the behaviour-analysis engine's GenTransformlet: the base of a stream's
// transformlet. It reads the stream's settings (timeouts, severity, problem, kind, offender and
// target fields, thresholds) and runs one piece of data into events: data a discard filter meets
// is ignored; otherwise the events of the key whose time span overlaps the data's overlap range are
// merged with it, or a new event is made when there are none. Events made are kept on the key's
// time line in the session's store.
//
// Stream parameters read: ACTIVETO, INACTIVETO, SPANOUT (seconds), SEVERITY, PROBLEM, KIND (id or
// name), OFN_FIELD, TGT_FIELD (field names), LOCATION_DEPTH, UPPERTHRESHOLD, LOWERTHRESHOLD
// (expressions such as "(CNT_FLOWS ge 100)", terms joined by and/or).
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.meta.DataKindCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterSet;
import com.adventnet.nba.meta.ProblemCatalog;
import com.adventnet.nba.meta.SeverityCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.TableCatalog;
import com.adventnet.nba.util.MinMax;
import com.adventnet.nba.util.XLong;

import java.util.Collection;
import java.util.Map;

public abstract class GenTransformlet
{
	private static final FilterKey ALL_STREAMS_DISCARD = new FilterKey(Integer.valueOf(3), Integer.valueOf(-1));

	private Stream stream = null;
	private long activeTO = 300000, inActiveTO = 60000, spanOut = 0;
	private Integer severity = null, problem = null, kind = null;
	private Integer ofnfid = null, tgtfid = null;
	private int locdepth = 1;
	private String upperThrld = null, lowerThrld = null;
	private boolean heuristicConf = false;

	public Stream getStream()
	{
		return stream;
	}

	public void setStream(Stream stream)
	{
		this.stream = stream;
	}

	/**
	 * Reads the stream's parameters; subclasses read theirs after calling this.
	 */
	public void load()
	{
		ParameterSet ps = (stream == null) ? new ParameterSet() : stream.getParameterSet();
		activeTO = seconds(ps, "ACTIVETO", activeTO);
		inActiveTO = seconds(ps, "INACTIVETO", inActiveTO);
		spanOut = seconds(ps, "SPANOUT", spanOut);
		severity = id(ps, "SEVERITY", SeverityCatalog.getInstance());
		problem = id(ps, "PROBLEM", ProblemCatalog.getInstance());
		kind = id(ps, "KIND", DataKindCatalog.getInstance());
		String ofn = value(ps, "OFN_FIELD");
		String tgt = value(ps, "TGT_FIELD");
		ofnfid = (ofn == null) ? null : FieldCatalog.getInstance().getId(ofn);
		tgtfid = (tgt == null) ? null : FieldCatalog.getInstance().getId(tgt);
		Integer depth = TableCatalog.toInteger(value(ps, "LOCATION_DEPTH"));
		locdepth = (depth == null) ? 1 : depth.intValue();
		upperThrld = value(ps, "UPPERTHRESHOLD");
		lowerThrld = value(ps, "LOWERTHRESHOLD");
	}

	private static String value(ParameterSet ps, String name)
	{
		Parameter p = ps.get(name);
		String v = (p == null) ? null : p.getValue();
		return (v == null || v.trim().length() == 0) ? null : v.trim();
	}

	private static long seconds(ParameterSet ps, String name, long dflt)
	{
		String v = value(ps, name);
		try {
			return (v == null) ? dflt : Long.parseLong(v) * 1000L;
		}
		catch (NumberFormatException ex) {
			return dflt;
		}
	}

	private static Integer id(ParameterSet ps, String name, TableCatalog catalog)
	{
		String v = value(ps, name);
		Integer id = TableCatalog.toInteger(v);
		return (id != null || v == null) ? id : catalog.getId(v);
	}

	public long getActiveTO()
	{
		return activeTO;
	}

	public long getInActiveTO()
	{
		return inActiveTO;
	}

	public long getSpanOut()
	{
		return spanOut;
	}

	public Integer getSeverity()
	{
		return severity;
	}

	public Integer getProblem()
	{
		return problem;
	}

	public Integer getKind()
	{
		return kind;
	}

	public Integer getOffenderFieldId()
	{
		return ofnfid;
	}

	public Integer getTargetFieldId()
	{
		return tgtfid;
	}

	public int getLocationDepth()
	{
		return locdepth;
	}

	public boolean isLowerThresholdConf()
	{
		return lowerThrld != null;
	}

	public boolean isHeuristicConf()
	{
		return heuristicConf;
	}

	public void setHeuristicConf(boolean heuristicConf)
	{
		this.heuristicConf = heuristicConf;
	}

	// ---- the stream's own steps ----

	public abstract Integer[] lookupDiscardFilters(Tuple data);

	public abstract LongRange getOverlapRange(Streamizable data, int msgtype);

	public abstract Event[] ignore(Streamizable data, int msgtype, NbaSession sess);

	public abstract Event[] newEvent(Streamizable data, int msgtype, EventKey ekey, NbaSession sess);

	public abstract Event[] merge(Streamizable data, int msgtype, Event[] olapElist, NbaSession sess);

	/**
	 * Runs the data into the events of the key and returns the events made or grown (null when
	 * none).
	 */
	public Event[] transform(Streamizable data, EventKey ekey, NbaSession sess)
	{
		if (data == null || ekey == null || sess == null) {
			return null;
		}
		int msgtype = getMsgType(data);
		Integer[] discards = lookupDiscardFilters(data);
		if ((discards != null && discards.length > 0) || FilterEngine.getInstance().lookup(data, ALL_STREAMS_DISCARD) != null) {
			return ignore(data, msgtype, sess);
		}
		LongRange range = getOverlapRange(data, msgtype);
		if (range == null) {
			return null;
		}
		Event[] olap = sess.getStore().getOverlapList(ekey, range);
		Event[] result = (olap == null || olap.length == 0) ? newEvent(data, msgtype, ekey, sess) : merge(data, msgtype, olap, sess);
		for (int i = 0; result != null && i < result.length; i++) {
			if (result[i] instanceof GenEvent) {
				sess.getStore().addToLine((GenEvent)result[i]);
			}
		}
		return result;
	}

	/**
	 * The message type the data has in this stream, from the stream's inputs; 0 when not given.
	 */
	private int getMsgType(Streamizable data)
	{
		Integer input = null;
		if (data instanceof Record) {
			input = (((Record)data).getRecordKey() == null) ? null : ((Record)data).getRecordKey().getStream();
		}
		else if (data instanceof Event) {
			input = (((Event)data).getEventKey() == null) ? null : ((Event)data).getEventKey().getStream();
		}
		Integer type = (stream == null) ? null : stream.getMsgType(input);
		return (type == null) ? 0 : type.intValue();
	}

	// ---- thresholds ----

	/**
	 * Marks which of the stream's thresholds the event met and whether it is to be reported: when
	 * it met the upper or the lower threshold, or when the stream sets none.
	 */
	public boolean checkThresholds(GenEvent e)
	{
		e.setUpperThrldExpression(upperThrld);
		e.setLowerThrldExpression(lowerThrld);
		boolean upper = upperThrld != null && evaluate(upperThrld, e);
		boolean lower = lowerThrld != null && evaluate(lowerThrld, e);
		e.setThreshold(1, upper ? 1 : 0);
		e.setThreshold(0, lower ? 1 : 0);
		return upper || lower || (upperThrld == null && lowerThrld == null);
	}

	/**
	 * Evaluates "(FIELD op number)" terms joined by and/or, with parentheses; op is one of ge, gt,
	 * le, lt, eq, ne (or >=, >, <=, <, =, !=). A field's value is its number, its count for
	 * lists, sets and maps, or its largest value for a MinMax.
	 */
	public static boolean evaluate(String expr, GenEvent e)
	{
		String[] tokens = expr.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+");
		int[] pos = {0};
		try {
			return or(tokens, pos, e);
		}
		catch (RuntimeException ex) {
			return false;
		}
	}

	private static boolean or(String[] t, int[] pos, GenEvent e)
	{
		boolean v = and(t, pos, e);
		while (pos[0] < t.length && (t[pos[0]].equalsIgnoreCase("or") || t[pos[0]].equals("||"))) {
			pos[0]++;
			v = and(t, pos, e) | v;
		}
		return v;
	}

	private static boolean and(String[] t, int[] pos, GenEvent e)
	{
		boolean v = term(t, pos, e);
		while (pos[0] < t.length && (t[pos[0]].equalsIgnoreCase("and") || t[pos[0]].equals("&&"))) {
			pos[0]++;
			v = term(t, pos, e) & v;
		}
		return v;
	}

	private static boolean term(String[] t, int[] pos, GenEvent e)
	{
		if (t[pos[0]].equals("(")) {
			pos[0]++;
			boolean v = or(t, pos, e);
			pos[0]++;
			return v;
		}
		String field = t[pos[0]++];
		String op = t[pos[0]++].toLowerCase();
		long limit = Long.parseLong(t[pos[0]++]);
		Long value = measure(e.get(FieldCatalog.getInstance().getId(field)));
		if (value == null) {
			return false;
		}
		long v = value.longValue();
		if (op.equals("ge") || op.equals(">=")) {
			return v >= limit;
		}
		if (op.equals("gt") || op.equals(">")) {
			return v > limit;
		}
		if (op.equals("le") || op.equals("<=")) {
			return v <= limit;
		}
		if (op.equals("lt") || op.equals("<")) {
			return v < limit;
		}
		if (op.equals("eq") || op.equals("=") || op.equals("==")) {
			return v == limit;
		}
		if (op.equals("ne") || op.equals("!=")) {
			return v != limit;
		}
		throw new IllegalArgumentException(op);
	}

	private static Long measure(Object value)
	{
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number)value).longValue());
		}
		if (value instanceof XLong) {
			return Long.valueOf(((XLong)value).getlong());
		}
		if (value instanceof MinMax) {
			return ((MinMax)value).getMax();
		}
		if (value instanceof Map) {
			return Long.valueOf(((Map)value).size());
		}
		if (value instanceof Collection) {
			return Long.valueOf(((Collection)value).size());
		}
		try {
			Object size = value.getClass().getMethod("size").invoke(value);
			return (size instanceof Number) ? Long.valueOf(((Number)size).longValue()) : null;
		}
		catch (Exception ex) {
			return null;
		}
	}
}
