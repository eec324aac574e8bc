// Stand-in for the behaviour-analysis engine's ResourceMaplet: gives the resources a record or event
// stands for in a resource context; events are keyed by them.
package com.adventnet.nba.engine;

import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;

public interface ResourceMaplet
{
	Resource[] mapResourceList(Streamizable data, Integer rcnxt, NbaSession session);
}
