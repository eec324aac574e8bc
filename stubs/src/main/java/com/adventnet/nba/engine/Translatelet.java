// Stand-in for the behaviour-analysis engine's Translatelet: turns one kind of raw input (a flow of
// one export format) into engine records.
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.meta.Format;

public interface Translatelet
{
	Format getFormat();

	void setFormat(Format fmt);

	/**
	 * Whether this translatelet reads the raw data.
	 */
	boolean isInput(Object rawdata);

	Record translate(Object rawdata, NbaSession session, Record rec);

	Record[] translate(Object rawdata, NbaSession session);
}
