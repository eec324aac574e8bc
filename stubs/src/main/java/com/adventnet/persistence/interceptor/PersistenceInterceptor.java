// Stand-in for the data-access framework's PersistenceInterceptor: one link of the chain a write passes.
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.DataAccessException;

public interface PersistenceInterceptor {
    Object process(PersistenceRequest request) throws DataAccessException;
}
