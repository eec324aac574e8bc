// Stand-in for the behaviour-analysis engine's NbaEngine: builds the catalogs, the translator and
// the attack profile, runs sessions by name and, while running, flushes their done events every
// second. States: 0 stopped, 1 built, 2 running, 3 blocked (sessions drop their input).
//
// Engine parameters read (EngineParameter table): NDMAXROWS, RESOURCEMAPLET (class),
// RESOURCECACHE (false turns the resource cache off), RESOURCECACHE_SIZE, ATTACKPROFILE (class).
package com.adventnet.nba.engine;

import com.adventnet.nba.meta.Catalog;
import com.adventnet.nba.meta.Parameter;
import com.adventnet.nba.meta.ParameterCatalog;
import com.adventnet.nba.store.NbaStore;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NbaEngine
{
	private static final Logger LOGGER = Logger.getLogger("nba");

	public static final int STOPPED = 0, BUILT = 1, RUNNING = 2, BLOCKED = 3;

	private static final String[] CATALOGS = {
		"com.adventnet.nba.meta.DataTypeCatalog",
		"com.adventnet.nba.meta.FieldCatalog",
		"com.adventnet.nba.meta.FormatCatalog",
		"com.adventnet.nba.meta.DataCtgyCatalog",
		"com.adventnet.nba.meta.ParameterCatalog",
		"com.adventnet.nba.meta.StreamCatalog",
		"com.adventnet.nba.meta.ResourceTypeCatalog",
		"com.adventnet.nba.meta.ResourceContextCatalog",
		"com.adventnet.nba.meta.MenTypeCatalog",
		"com.adventnet.nba.meta.ProblemClassCatalog",
		"com.adventnet.nba.meta.ProblemCatalog",
		"com.adventnet.nba.meta.SeverityCatalog",
		"com.adventnet.nba.meta.StatusCatalog",
		"com.adventnet.nba.meta.DataKindCatalog",
		"com.adventnet.nba.meta.FilterCatalog"};

	/** The most rows a query for engine data is to give. */
	public static int ndMaxRows = 1000;

	/** Query URLs of events shortened to fit. */
	public static long stats_qurlapproxd = 0;

	private static final NbaEngine instance = new NbaEngine();

	private final Map<String, NbaSession> sessions = new ConcurrentHashMap<String, NbaSession>();
	private volatile int state = STOPPED;
	private Timer timer = null;

	private NbaEngine()
	{
	}

	public static NbaEngine getInstance()
	{
		return instance;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * Loads the engine's catalogs, the translator and the attack profile.
	 */
	public synchronized void build()
	{
		build(CATALOGS);
		ndMaxRows = intParam("NDMAXROWS", ndMaxRows);
		Translator.getInstance().build();
		String ap = param("ATTACKPROFILE", "com.adventnet.netflow.nba.meta.NBAAttackProfile");
		try {
			Class.forName(ap);
			if (AttackProfile.getInstance() != null) {
				AttackProfile.getInstance().reinit();
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Attack profile " + ap + " not loaded", ex);
		}
		if (state == STOPPED) {
			state = BUILT;
		}
	}

	/**
	 * Loads (again) each catalog named by class; names that are not catalogs are passed over.
	 */
	public void build(String[] catalogs)
	{
		for (int i = 0; catalogs != null && i < catalogs.length; i++) {
			Catalog c = catalog(catalogs[i]);
			if (c != null) {
				c.reinit();
			}
		}
	}

	/**
	 * Drops each catalog named by class.
	 */
	public void unbuild(String[] catalogs)
	{
		for (int i = 0; catalogs != null && i < catalogs.length; i++) {
			Catalog c = catalog(catalogs[i]);
			if (c != null) {
				c.clear();
			}
		}
	}

	private static Catalog catalog(String cls)
	{
		try {
			Object c = Class.forName(cls).getMethod("getInstance").invoke(null);
			return (c instanceof Catalog) ? (Catalog)c : null;
		}
		catch (Exception ex) {
			LOGGER.log(Level.FINE, "No catalog " + cls, ex);
			return null;
		}
	}

	public synchronized void start()
	{
		if (state == RUNNING || state == BLOCKED) {
			return;
		}
		state = RUNNING;
		timer = new Timer("NbaEngine", true);
		timer.schedule(new TimerTask() {
			public void run()
			{
				flush(false);
			}
		}, 1000, 1000);
	}

	private void flush(boolean all)
	{
		for (NbaSession s : sessions.values()) {
			try {
				s.flush(all);
			}
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "NBA session " + s.getName() + " not flushed", ex);
			}
		}
	}

	/**
	 * Reports what the sessions hold and ends them.
	 */
	public synchronized void stop()
	{
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (state == RUNNING || state == BLOCKED) {
			flush(true);
		}
		sessions.clear();
		state = STOPPED;
	}

	public void shutdown()
	{
		stop();
	}

	public synchronized void block()
	{
		if (state == RUNNING) {
			state = BLOCKED;
		}
	}

	public synchronized void Unblock()
	{
		if (state == BLOCKED) {
			state = RUNNING;
		}
	}

	/**
	 * The session of that name, made if there is none; null while the engine is not running.
	 */
	public synchronized NbaSession generate(String name)
	{
		if (name == null || (state != RUNNING && state != BLOCKED)) {
			return null;
		}
		NbaSession s = sessions.get(name);
		if (s == null) {
			boolean cacheOn = !"false".equalsIgnoreCase(param("RESOURCECACHE", "true"));
			s = new NbaSession(name, this, new NbaStore(cacheOn, intParam("RESOURCECACHE_SIZE", 100000)), maplet());
			sessions.put(name, s);
		}
		return s;
	}

	public NbaSession getSession(String name)
	{
		return (name == null) ? null : sessions.get(name);
	}

	private ResourceMaplet maplet()
	{
		String cls = param("RESOURCEMAPLET", "com.adventnet.netflow.nba.engine.FlowResourceMaplet");
		try {
			return (ResourceMaplet)Class.forName(cls).getDeclaredConstructor().newInstance();
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Resource maplet " + cls + " not loaded", ex);
			return null;
		}
	}

	private static String param(String name, String dflt)
	{
		Parameter p = ParameterCatalog.getInstance().get(name);
		return (p == null || p.getValue() == null) ? dflt : p.getValue().trim();
	}

	private static int intParam(String name, int dflt)
	{
		try {
			return Integer.parseInt(param(name, String.valueOf(dflt)));
		}
		catch (NumberFormatException ex) {
			return dflt;
		}
	}
}
