// Stand-in for the behaviour-analysis engine's NbaStore: what one session keeps. The resource
// cache; the events still growing, on one time line per event key; the pending events that are
// done growing and wait to be reported; and the writing of reported events (the rows each event
// gives for its tables, through the data-access framework), with event ids following the largest
// EVID in NBA_FE.
package com.adventnet.nba.store;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.NbaPersistenceRemote;
import com.adventnet.nba.meta.TableCatalog;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.ejb.PersistenceRemote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NbaStore
{
	private static final Logger LOGGER = Logger.getLogger("nba");
	private static Integer lastEvid = null;

	private final boolean cacheOn;
	private final ResourceCache rsccache;
	private final Map<EventKey, List<GenEvent>> lines = new HashMap<EventKey, List<GenEvent>>();
	private final List<GenEvent> pending = new ArrayList<GenEvent>();

	public NbaStore(boolean cacheOn, int cacheSize)
	{
		this.cacheOn = cacheOn;
		this.rsccache = cacheOn ? new ResourceCache(cacheSize) : null;
	}

	// ---- resources ----

	public boolean isResourceCacheOn()
	{
		return cacheOn;
	}

	public ResourceCache getResourceCache()
	{
		return rsccache;
	}

	public void add(Resource rsc)
	{
		if (rsccache != null) {
			rsccache.add(rsc);
		}
	}

	// ---- time lines ----

	/**
	 * The growing events of the key whose span meets the range; null when none does. An event
	 * without a span yet meets any range.
	 */
	public synchronized Event[] getOverlapList(EventKey ekey, LongRange range)
	{
		List<GenEvent> line = lines.get(ekey);
		if (line == null || line.isEmpty()) {
			return null;
		}
		List<Event> hits = new ArrayList<Event>();
		long lo = Math.min(range.getStart(), range.getEnd()), hi = Math.max(range.getStart(), range.getEnd());
		for (GenEvent e : line) {
			Long s = e.getStartOn(), t = e.getEndOn();
			if (s == null || t == null || (s.longValue() <= hi && t.longValue() >= lo)) {
				hits.add(e);
			}
		}
		return hits.isEmpty() ? null : hits.toArray(new Event[hits.size()]);
	}

	/**
	 * Puts the event on its key's time line, unless it is on one or pending already.
	 */
	public synchronized void addToLine(GenEvent e)
	{
		if (e == null || e.getEventLine() != null || e.getEventKey() == null || pending.contains(e)) {
			return;
		}
		List<GenEvent> line = lines.get(e.getEventKey());
		if (line == null) {
			line = new ArrayList<GenEvent>();
			lines.put(e.getEventKey(), line);
		}
		line.add(e);
		e.setEventLine(line);
	}

	/**
	 * Takes the event off the given time line.
	 */
	public synchronized void removeFast(Event e, List line)
	{
		if (line != null) {
			line.remove(e);
		}
		if (e instanceof GenEvent) {
			((GenEvent)e).setEventLine(null);
		}
	}

	public synchronized void addPendingEvent(Event e)
	{
		if (e instanceof GenEvent && !pending.contains(e)) {
			((GenEvent)e).setEventLine(null);
			pending.add((GenEvent)e);
		}
	}

	/**
	 * Moves the events that are ready off their time lines and hands back all pending events,
	 * oldest first; nothing is left pending.
	 */
	public synchronized List<GenEvent> takePendingEvents()
	{
		for (Iterator<List<GenEvent>> i = lines.values().iterator(); i.hasNext();) {
			List<GenEvent> line = i.next();
			for (Iterator<GenEvent> j = line.iterator(); j.hasNext();) {
				GenEvent e = j.next();
				if (e.isReady()) {
					j.remove();
					e.setEventLine(null);
					pending.add(e);
				}
			}
			if (line.isEmpty()) {
				i.remove();
			}
		}
		List<GenEvent> done = new ArrayList<GenEvent>(pending);
		pending.clear();
		return done;
	}

	/**
	 * Hands back every event still kept, growing or pending; the store is left empty.
	 */
	public synchronized List<GenEvent> takeAllEvents()
	{
		List<GenEvent> all = new ArrayList<GenEvent>(pending);
		for (List<GenEvent> line : lines.values()) {
			for (GenEvent e : line) {
				e.setEventLine(null);
				all.add(e);
			}
		}
		lines.clear();
		pending.clear();
		return all;
	}

	// ---- reporting ----

	public static synchronized Integer nextEventId()
	{
		if (lastEvid == null) {
			List<Map<String, Object>> rows = TableCatalog.select("select max(EVID) as MAXEVID from NBA_FE");
			Integer max = rows.isEmpty() ? null : TableCatalog.toInteger(rows.get(0).get("MAXEVID"));
			lastEvid = (max == null) ? Integer.valueOf(0) : max;
		}
		lastEvid = Integer.valueOf(lastEvid.intValue() + 1);
		return lastEvid;
	}

	/**
	 * Writes the rows the event gives for each of its tables; the NBA_FE_Alert rows are given the
	 * ids of the alert profiles it met.
	 */
	public void store(GenEvent e, Integer[] profIds)
	{
		String[] tables = e.getTableList();
		if (tables == null) {
			return;
		}
		try {
			PersistenceRemote p = NbaPersistenceRemote.getPersistence();
			DataObject dobj = p.constructDataObject();
			int n = 0;
			for (int i = 0; i < tables.length; i++) {
				Row[] rows = "NBA_FE_Alert".equals(tables[i]) ? e.getRowList(tables[i], profIds) : e.getRowList(tables[i]);
				for (int j = 0; rows != null && j < rows.length; j++) {
					if (rows[j] != null) {
						dobj.addRow(rows[j]);
						n++;
					}
				}
			}
			if (n > 0) {
				p.add(dobj);
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "NBA event " + e.getId() + " not stored", ex);
		}
	}
}
