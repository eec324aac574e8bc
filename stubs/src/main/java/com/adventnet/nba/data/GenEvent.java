// Stand-in for the behaviour-analysis engine's GenEvent: the generic event a transformlet builds
// and grows. It keeps its values by field id, its time span and arrival times, the stream settings
// it was made with (timeouts, severity, problem, kind), the thresholds it met, and it gives the
// rows it is stored as (the NBA_FE row here; subclasses add theirs).
package com.adventnet.nba.data;

import com.adventnet.nba.meta.Field;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.Formatizer;
import com.adventnet.nba.meta.Problem;
import com.adventnet.nba.meta.SeverityCatalog;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.meta.Stream;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GenEvent implements Event
{
	/** Query URLs shortened to fit, over all events. */
	public static long qurlapproximations = 0;

	private final TreeMap<Integer, Object> values = new TreeMap<Integer, Object>();
	private Integer id = null;
	private EventKey ekey = null;
	private Integer ctgy = null;
	private long activeTO = 0, inActiveTO = 0, spanOut = 0;
	private Integer severity = null;
	private Problem problem = null;
	private Integer kind = null;
	private Integer status = Integer.valueOf(1);
	private long firstArrTime = -1, lastArrTime = -1;
	private Long startOn = null, endOn = null;
	private final int[] thresholds = new int[2];
	private String upperThrld = null, lowerThrld = null, thrld = null;
	private List eventLine = null;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public EventKey getEventKey()
	{
		return ekey;
	}

	public void setEventKey(EventKey ekey)
	{
		this.ekey = ekey;
	}

	public Integer getStream()
	{
		return (ekey == null) ? null : ekey.getStream();
	}

	public Resource getResource()
	{
		return (ekey == null) ? null : ekey.getResource();
	}

	public Integer getCtgy()
	{
		return ctgy;
	}

	public void setCtgy(Integer ctgy)
	{
		this.ctgy = ctgy;
	}

	// ---- values ----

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

	public int size()
	{
		return values.size();
	}

	public Map getValueMap()
	{
		return values;
	}

	/**
	 * The field's value as text, through the field's formatizer when it has one, cut to maxlength
	 * characters when maxlength is positive. Null when the event has no such value.
	 */
	public String toString(Integer fid, int maxlength)
	{
		Object value = get(fid);
		if (value == null) {
			return null;
		}
		Field field = FieldCatalog.getInstance().get(fid);
		Formatizer fmt = (field == null) ? null : field.getFormatizer();
		String text = (fmt == null) ? value.toString() : fmt.toString(value);
		if (text != null && maxlength > 0 && text.length() > maxlength) {
			text = text.substring(0, maxlength);
		}
		return text;
	}

	// ---- time ----

	public Long getStartOn()
	{
		return startOn;
	}

	public void setStartOn(Long startOn)
	{
		this.startOn = startOn;
	}

	public Long getEndOn()
	{
		return endOn;
	}

	public void setEndOn(Long endOn)
	{
		this.endOn = endOn;
	}

	public long getFirstArrTime()
	{
		return firstArrTime;
	}

	public void setFirstArrTime(long firstArrTime)
	{
		this.firstArrTime = firstArrTime;
	}

	public long getLastArrTime()
	{
		return lastArrTime;
	}

	public void setLastArrTime(long lastArrTime)
	{
		this.lastArrTime = lastArrTime;
	}

	public long getActiveTO()
	{
		return activeTO;
	}

	public void setActiveTO(long activeTO)
	{
		this.activeTO = activeTO;
	}

	public long getInActiveTO()
	{
		return inActiveTO;
	}

	public void setInActiveTO(long inActiveTO)
	{
		this.inActiveTO = inActiveTO;
	}

	public long getSpanOut()
	{
		return spanOut;
	}

	public void setSpanOut(long spanOut)
	{
		this.spanOut = spanOut;
	}

	/**
	 * An event is ready (done growing) once nothing has arrived for the inactive timeout, it has
	 * been growing for the active timeout, or its span has reached the span-out. A timeout of 0 or
	 * less is not applied.
	 */
	public boolean isReady()
	{
		long now = System.currentTimeMillis();
		if (inActiveTO > 0 && lastArrTime != -1 && now - lastArrTime >= inActiveTO) {
			return true;
		}
		if (activeTO > 0 && firstArrTime != -1 && now - firstArrTime >= activeTO) {
			return true;
		}
		return spanOut > 0 && startOn != null && endOn != null && endOn.longValue() - startOn.longValue() >= spanOut;
	}

	/**
	 * The time line the event is kept on in its session's store, or null when it is on none.
	 */
	public List getEventLine()
	{
		return eventLine;
	}

	public void setEventLine(List eventLine)
	{
		this.eventLine = eventLine;
	}

	// ---- classification ----

	public Integer getSeverity()
	{
		return severity;
	}

	public void setSeverity(Integer severity)
	{
		this.severity = severity;
	}

	public Problem getProblem()
	{
		return problem;
	}

	public void setProblem(Problem problem)
	{
		this.problem = problem;
	}

	public Integer getKind()
	{
		return kind;
	}

	public void setKind(Integer kind)
	{
		this.kind = kind;
	}

	public Integer getStatus()
	{
		return status;
	}

	public void setStatus(Integer status)
	{
		this.status = status;
	}

	// ---- thresholds ----

	/**
	 * Index 0 is the lower, 1 the upper threshold: 1 when the event met it, 0 otherwise.
	 */
	public int getThreshold(int index)
	{
		return (index < 0 || index > 1) ? 0 : thresholds[index];
	}

	public void setThreshold(int index, int met)
	{
		if (index >= 0 && index <= 1) {
			thresholds[index] = met;
		}
	}

	public String getUpperThrldExpression()
	{
		return upperThrld;
	}

	public void setUpperThrldExpression(String expr)
	{
		this.upperThrld = expr;
	}

	public String getLowerThrldExpression()
	{
		return lowerThrld;
	}

	public void setLowerThrldExpression(String expr)
	{
		this.lowerThrld = expr;
	}

	/**
	 * The heuristics threshold the event met, or null.
	 */
	public String getThrldExpression()
	{
		return thrld;
	}

	public void setThrldExpression(String expr)
	{
		this.thrld = expr;
	}

	// ---- storage ----

	public String[] getTableList()
	{
		return new String[] {"NBA_FE"};
	}

	public Row[] getRowList(String tname)
	{
		return getRowList(tname, null);
	}

	/**
	 * The NBA_FE row of an event that has been given an id; null for any other table.
	 */
	public Row[] getRowList(String tname, Integer[] profIds)
	{
		if (!"NBA_FE".equals(tname) || id == null) {
			return null;
		}
		Row row = new Row("NBA_FE");
		row.set("EVID", id);
		row.set("STREAM", getStream());
		row.set("PROBLEM", (problem == null) ? null : problem.getId());
		row.set("PROBLEMCLASS", (problem == null) ? null : problem.getCls());
		row.set("RSCNAME", (getResource() == null) ? null : getResource().getName());
		row.set("RSCTYPE", (getResource() == null) ? null : getResource().getType());
		row.set("SEVERITY", severity);
		row.set("STATUS", status);
		row.set("KIND", kind);
		row.set("STARTON", (startOn == null) ? null : new Timestamp(startOn.longValue()));
		row.set("ENDON", (endOn == null) ? null : new Timestamp(endOn.longValue()));
		return new Row[] {row};
	}

	/**
	 * What an alert mail about the event shows: the event's id, stream, problem, resource,
	 * severity, times, and each of its values by field name.
	 */
	public HashMap getEventDetailsForMail()
	{
		HashMap map = new HashMap();
		Stream stm = StreamCatalog.getInstance().get(getStream());
		map.put("EVID", String.valueOf(id));
		map.put("stream", (stm == null) ? String.valueOf(getStream()) : stm.getAlias());
		map.put("problem", (problem == null) ? "" : problem.getName());
		map.put("resource", (getResource() == null) ? "" : getResource().getName());
		map.put("severity", String.valueOf(SeverityCatalog.getInstance().getName(severity)));
		map.put("starton", (startOn == null) ? "" : new Timestamp(startOn.longValue()).toString());
		map.put("endon", (endOn == null) ? "" : new Timestamp(endOn.longValue()).toString());
		FieldCatalog fci = FieldCatalog.getInstance();
		for (Integer fid : values.keySet()) {
			String name = fci.getName(fid);
			if (name != null) {
				map.put(name, toString(fid, -1));
			}
		}
		return map;
	}
}
