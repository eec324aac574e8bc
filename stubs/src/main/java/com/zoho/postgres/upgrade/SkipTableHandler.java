// Stand-in for the PostgreSQL upgrade library's SkipTableHandler: names the tables the dump leaves out
// entirely (schema) or copies without their rows (data). Called with a connection to the old server.
package com.zoho.postgres.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

public interface SkipTableHandler {

    Set<String> getTablesToSkipSchema(Connection connection) throws SQLException;

    Set<String> getTablesToSkipData(Connection connection) throws SQLException;
}
