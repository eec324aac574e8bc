// Stand-in for the work engine's PersistenceUtil: the persistence bean ("Persistence"), looked up once.
package com.adventnet.workengine.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

import java.rmi.RemoteException;

public final class PersistenceUtil {

    private static Persistence persistence;

    private PersistenceUtil() {
    }

    public static synchronized Persistence getCachedPersistence() throws RemoteException {
        if (persistence == null) {
            try {
                persistence = (Persistence) BeanUtil.lookup("Persistence");
            } catch (Exception e) {
                throw new RemoteException("Cannot look up the Persistence bean", e);
            }
        }
        return persistence;
    }
}
