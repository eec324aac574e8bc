// Stand-in for the behaviour-analysis engine's NbaSession: one run of the engine's streams over the
// records put in. A record goes to every running stream that takes its stream's data: the
// session's resource maplet gives the resources it stands for in the stream's resource context,
// and the stream's transformlet runs it into the events of each (stream, resource) key. flush()
// then takes the events that are done growing: an event that met its stream's thresholds, and is
// not met by an ignore-events (1, stream) or disabled-resources (4, -1) filter, gets an id, is told
// to the attack profile and is stored; every done event is then put into the streams that take its
// stream's events.
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.data.Tuple;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.store.NbaStore;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NbaSession
{
	private static final Logger LOGGER = Logger.getLogger("nba");
	private static final FilterKey DISABLED_RESOURCES = new FilterKey(Integer.valueOf(4), Integer.valueOf(-1));

	private final String name;
	private final NbaEngine engine;
	private final NbaStore store;
	private final ResourceMaplet maplet;
	private long inputs = 0;

	NbaSession(String name, NbaEngine engine, NbaStore store, ResourceMaplet maplet)
	{
		this.name = name;
		this.engine = engine;
		this.store = store;
		this.maplet = maplet;
	}

	public String getName()
	{
		return name;
	}

	public NbaStore getStore()
	{
		return store;
	}

	public long getInputs()
	{
		return inputs;
	}

	/**
	 * Runs the record through the streams that take it; records are dropped while the engine is
	 * not running (blocked or stopped).
	 */
	public synchronized void input(Record record)
	{
		if (record == null || engine.getState() != NbaEngine.RUNNING) {
			return;
		}
		inputs++;
		Integer input = (record.getRecordKey() == null) ? null : record.getRecordKey().getStream();
		transform(record, input);
	}

	private void transform(Streamizable data, Integer input)
	{
		Stream[] streams = StreamCatalog.getInstance().getOutputStreams(input);
		for (int s = 0; s < streams.length; s++) {
			try {
				GenTransformlet t = streams[s].getTransformlet();
				Resource[] rsclist = (t == null || maplet == null) ? null
					: maplet.mapResourceList(data, streams[s].getResourceContext(), this);
				for (int r = 0; rsclist != null && r < rsclist.length; r++) {
					if (rsclist[r] != null) {
						t.transform(data, new EventKey(streams[s].getId(), rsclist[r]), this);
					}
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "NBA stream " + streams[s].getName() + " failed", ex);
			}
		}
	}

	/**
	 * Reports and passes on the events that are done growing (all kept events when all is true).
	 */
	public synchronized void flush(boolean all)
	{
		// When all, the events the done ones make in later streams are taken too, a few rounds deep.
		for (int round = 0; round < (all ? 8 : 1); round++) {
			List<GenEvent> done = all ? store.takeAllEvents() : store.takePendingEvents();
			if (done.isEmpty()) {
				return;
			}
			for (GenEvent e : done) {
				try {
					report(e);
				}
				catch (Exception ex) {
					LOGGER.log(Level.WARNING, "NBA event not reported", ex);
				}
				transform(e, e.getStream());
			}
		}
	}

	private void report(GenEvent e)
	{
		Stream stm = StreamCatalog.getInstance().get(e.getStream());
		GenTransformlet t = (stm == null) ? null : stm.getTransformlet();
		if ((t != null && !t.checkThresholds(e)) || isIgnored(e)) {
			return;
		}
		e.setId(NbaStore.nextEventId());
		Integer[] profIds = null;
		AttackProfile ap = AttackProfile.getInstance();
		if (ap != null) {
			try {
				profIds = ap.getAlertIds(e);
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINE, "NBA event " + e.getId() + " not checked against alert profiles", ex);
			}
		}
		store.store(e, profIds);
	}

	/**
	 * Whether an ignore-events filter of the event's stream or a disabled-resources filter meets
	 * the event (its RESOURCE is the resource name, PROBLEM the problem id, STREAM the stream id).
	 */
	private boolean isIgnored(final GenEvent e)
	{
		final FieldCatalog fci = FieldCatalog.getInstance();
		Tuple tuple = new Tuple() {
			public Object get(Integer fid)
			{
				if (fid == null) {
					return null;
				}
				if (fid.equals(fci.getId("RESOURCE"))) {
					return (e.getResource() == null) ? null : e.getResource().getName();
				}
				if (fid.equals(fci.getId("PROBLEM"))) {
					return (e.getProblem() == null) ? null : e.getProblem().getId();
				}
				if (fid.equals(fci.getId("STREAM"))) {
					return e.getStream();
				}
				return e.get(fid);
			}
		};
		FilterEngine fe = FilterEngine.getInstance();
		return fe.lookup(tuple, new FilterKey(Integer.valueOf(1), e.getStream())) != null || fe.lookup(tuple, DISABLED_RESOURCES) != null;
	}
}
