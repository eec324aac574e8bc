// Stand-in for the behaviour-analysis engine's Formatizer: turns a field's text as users enter it
// into the value rules compare, and a field's value into text.
package com.adventnet.nba.meta;

public interface Formatizer
{
	Long toLong(String value);

	String toString(Object value);
}
