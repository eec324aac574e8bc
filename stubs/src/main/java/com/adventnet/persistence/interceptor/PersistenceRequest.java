// Stand-in for the data-access framework's PersistenceRequest: a write passed along the chain of
// PersistenceInterceptors, with its operation type.
package com.adventnet.persistence.interceptor;

public class PersistenceRequest {
    private final int operationType;

    public PersistenceRequest(int operationType) {
        this.operationType = operationType;
    }

    public int getOperationType() {
        return operationType;
    }
}
