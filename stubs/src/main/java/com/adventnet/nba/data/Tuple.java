// Stand-in for the behaviour-analysis engine's Tuple: values by field id, as rules read them.
package com.adventnet.nba.data;

public interface Tuple
{
	/**
	 * The value of the field, or null when the tuple has none.
	 */
	Object get(Integer fid);
}
