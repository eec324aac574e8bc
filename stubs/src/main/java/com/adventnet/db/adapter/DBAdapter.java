// Stand-in for the data-access framework's DBAdapter: what the code asks of the database it runs on.
package com.adventnet.db.adapter;

import java.util.Properties;

public interface DBAdapter {
    void initialize(Properties props) throws Exception;

    String getDBType();

    /** The server's start/stop helper (a DefaultPostgresDBInitializer for PostgreSQL). */
    Object getDBInitializer();

    /** Makes the database reachable, for callers whose first connection failed. */
    void setUpDB(String url, String userName, String password) throws Exception;

    /** The Server, Port (an Integer) and DBName a JDBC URL names. */
    Properties splitConnectionURL(String url);
}
