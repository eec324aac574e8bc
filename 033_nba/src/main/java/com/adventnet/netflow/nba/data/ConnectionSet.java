package com.adventnet.netflow.nba.data;

import java.util.LinkedHashSet;

/**
 * The distinct connections of an event, in the order first seen.
 */
public class ConnectionSet
{
	private LinkedHashSet connections = new LinkedHashSet ();

	/**
	 * A connection already in the set is not added again.
	 */
	public void add(Connection conn)
	{
		if (conn != null) connections.add(conn);
	}

	/**
	 * The connections; an empty array when there are none.
	 */
	public Connection[] getConnectionList()
	{
		return (Connection []) connections.toArray(new Connection [connections.size()]);
	}

	public String toString()
	{
		return connections.size() + ": " + connections;
	}
}
