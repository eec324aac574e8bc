package com.adventnet.netflow.vectorwise;

import java.sql.Connection;

/**
 * Where the engine classes get their connections to the high-performance database; VWEngine
 * loads the implementation (VWDataSource) by name, so it may be absent.
 */
public interface DataSource
{
    void setConnectionConfig(String host, long portNo, String user, String password, String dbName);

    Connection getVWConnection();
}
