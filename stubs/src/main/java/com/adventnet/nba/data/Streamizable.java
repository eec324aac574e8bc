// Stand-in for the behaviour-analysis engine's Streamizable: data that flows through the engine's
// streams (translated records and the events made from them).
package com.adventnet.nba.data;

public interface Streamizable extends Tuple
{
}
