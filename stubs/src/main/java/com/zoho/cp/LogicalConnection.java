// Stand-in for the connection pool's LogicalConnection: a pooled connection that hands out the driver's
// own connection underneath (callers cast it to PostgreSQL's BaseConnection to use COPY).
package com.zoho.cp;

import java.sql.Connection;
import java.sql.SQLException;

public interface LogicalConnection extends Connection {

    Connection getPhysicalConnection() throws SQLException;
}
