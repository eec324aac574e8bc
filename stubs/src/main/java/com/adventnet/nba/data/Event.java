// Stand-in for the behaviour-analysis engine's Event: data made by a stream's transformlet for one
// event key, spanning a time range.
package com.adventnet.nba.data;

public interface Event extends Streamizable
{
	EventKey getEventKey();

	Long getStartOn();

	Long getEndOn();
}
