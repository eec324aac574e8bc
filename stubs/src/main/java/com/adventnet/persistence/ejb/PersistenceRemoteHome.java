// Stand-in for the data-access framework's PersistenceRemoteHome: bound in JNDI as "Persistence"; create()
// gives the PersistenceRemote.
package com.adventnet.persistence.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface PersistenceRemoteHome {
    PersistenceRemote create() throws RemoteException, CreateException;
}
