// Stand-in for the data-access framework's CreatePersistenceRequest: the request to add a DataObject
// (operation type 600).
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.DataObject;

public class CreatePersistenceRequest extends PersistenceRequest {
    public static final int CREATE = 600;

    private final DataObject dataObject;

    public CreatePersistenceRequest(DataObject dataObject) {
        super(CREATE);
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }
}
