// Stand-in for the data-access framework's PersistenceRemote: the Persistence bean's remote view, which
// NetFlowPersistenceRemote gets from PersistenceRemoteHome.create().
package com.adventnet.persistence.ejb;

import com.adventnet.persistence.Persistence;

public interface PersistenceRemote extends Persistence {
}
