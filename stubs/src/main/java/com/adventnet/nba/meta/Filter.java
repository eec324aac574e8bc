// Stand-in for the behaviour-analysis engine's Filter: a rule kept in the FilterCatalog under a
// filter key (discarded flows, ignored events, disabled resources, IP categories ...).
package com.adventnet.nba.meta;

import com.adventnet.nba.rules.Rule;

public class Filter extends Rule
{
	private FilterKey fkey = null;

	public FilterKey getFilterKey()
	{
		return fkey;
	}

	public void setFilterKey(FilterKey fkey)
	{
		this.fkey = fkey;
	}
}
