// Stand-in for the monitoring host's ConfFileDOHandler: the ConfFile row of a configuration file (by FILEID)
// and the rows of a table.
package com.calvodex.opmanager.server.dohandler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class ConfFileDOHandler {

    private static final ConfFileDOHandler INSTANCE = new ConfFileDOHandler();

    public static ConfFileDOHandler getInstance() {
        return INSTANCE;
    }

    public Row getConfFileRow(String fileId) throws DataAccessException {
        return DataAccess.get("ConfFile", new Criteria(new Column("ConfFile", "FILEID"), Long.valueOf(fileId), QueryConstants.EQUAL)).getRow("ConfFile");
    }

    public DataObject selectTable(String tableName) throws DataAccessException {
        return DataAccess.get(tableName, (Criteria) null);
    }
}
