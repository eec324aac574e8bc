// Stand-in for the monitoring host's APIDBUtil: the REST API configuration tables (RestApiConfig,
// RestApiModuleMapping, RestApiOperation, RestApiLCPFilters, related by MODULEID, MAPPINGID and OPERATIONID)
// and queries run through the host's relational API.
package com.adventnet.me.opmanager.server.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class APIDBUtil {

    private static final APIDBUtil INSTANCE = new APIDBUtil();

    public static APIDBUtil getInstance() {
        return INSTANCE;
    }

    public DataObject getAllOperationsDO() throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("RestApiConfig"));
        sq.addSelectColumn(new Column("RestApiConfig", "*"));
        sq.addSelectColumn(new Column("RestApiModuleMapping", "*"));
        sq.addSelectColumn(new Column("RestApiOperation", "*"));
        sq.addSelectColumn(new Column("RestApiLCPFilters", "*"));
        sq.addJoin(new Join("RestApiConfig", "RestApiModuleMapping", new String[] {"MODULEID"}, new String[] {"MODULEID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("RestApiModuleMapping", "RestApiOperation", new String[] {"MAPPINGID"}, new String[] {"MAPPINGID"}, Join.INNER_JOIN));
        sq.addJoin(new Join("RestApiOperation", "RestApiLCPFilters", new String[] {"OPERATIONID"}, new String[] {"OPERATIONID"}, Join.LEFT_JOIN));
        return DataAccess.get(sq);
    }

    public ResultSet getResultSet(String query) throws SQLException {
        return NmsUtil.relapi.query(query);
    }

    public ResultSet getResultSet(PreparedStatement ps) throws SQLException {
        return ps.executeQuery();
    }
}
