// Stand-in for the behaviour-analysis engine's Catalog: a loaded set of engine metadata that the
// engine can load again (reinit) or drop (clear).
package com.adventnet.nba.meta;

public interface Catalog
{
	void clear();

	boolean isInit();

	void reinit();
}
