// Stand-in for the behaviour-analysis engine's NbaPersistenceRemote: the data-access framework's
// persistence service, found the same way the program finds it (NetFlowPersistenceRemote).
package com.adventnet.nba.engine;

import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.persistence.ejb.PersistenceRemote;

public class NbaPersistenceRemote
{
	private NbaPersistenceRemote()
	{
	}

	public static PersistenceRemote getPersistence()
	{
		return NetFlowPersistenceRemote.getPersistence();
	}
}
