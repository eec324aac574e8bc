// Stand-in for the behaviour-analysis engine's Translator: hands raw input to the translatelet that
// reads it and counts the records made. The translatelets are those the
// FormatCatalog names (each format's TRANSLATELET class, set with its format); without any, the
// program's flow translatelets for NetFlow v5/v9, IPFIX and sFlow are used.
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.FormatCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Translator
{
	private static final Logger LOGGER = Logger.getLogger("nba");

	private static final String[] DEFAULT_TRANSLATELETS = {
		"com.adventnet.netflow.nba.engine.NFv5Translatelet",
		"com.adventnet.netflow.nba.engine.NFv9Translatelet",
		"com.adventnet.netflow.nba.engine.IpFixTranslatelet",
		"com.adventnet.netflow.nba.engine.SFlowTranslatelet"};

	/** Raw records a translatelet refused. */
	public static long flowsdropped = 0;

	/** Records whose start came after their end, and were swapped. */
	public static long timeswappedflows = 0;

	private static final Translator instance = new Translator();

	private volatile Translatelet[] translatelets = null;
	private final AtomicLong outputs = new AtomicLong();

	private Translator()
	{
	}

	public static Translator getInstance()
	{
		return instance;
	}

	/**
	 * Makes the translatelets (again) from the FormatCatalog.
	 */
	public synchronized void build()
	{
		List<Translatelet> list = new ArrayList<Translatelet>();
		Format[] formats = FormatCatalog.getInstance().getList();
		for (int i = 0; i < formats.length; i++) {
			Translatelet t = make(formats[i].getTranslatelet());
			if (t != null) {
				t.setFormat(formats[i]);
				list.add(t);
			}
		}
		if (list.isEmpty()) {
			for (int i = 0; i < DEFAULT_TRANSLATELETS.length; i++) {
				Translatelet t = make(DEFAULT_TRANSLATELETS[i]);
				if (t != null) {
					list.add(t);
				}
			}
		}
		translatelets = list.toArray(new Translatelet[list.size()]);
	}

	private static Translatelet make(String cls)
	{
		if (cls == null) {
			return null;
		}
		try {
			return (Translatelet)Class.forName(cls.trim()).getDeclaredConstructor().newInstance();
		}
		catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Translatelet " + cls + " not loaded", ex);
			return null;
		}
	}

	/**
	 * The records the first translatelet that reads the raw data makes of it; null when none reads
	 * it or it drops the data.
	 */
	public Record[] translate(Object rawdata, NbaSession session)
	{
		Translatelet[] list = translatelets;
		if (list == null) {
			build();
			list = translatelets;
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i].isInput(rawdata)) {
				Record[] records = list[i].translate(rawdata, session);
				if (records != null) {
					outputs.addAndGet(records.length);
				}
				return records;
			}
		}
		return null;
	}

	/**
	 * The number of records made so far (by all translatelets: index -1).
	 */
	public long getOutputs(int index)
	{
		return outputs.get();
	}
}
