/*
 * Holds one shared set of Ingres JDBC settings, created when the class loads, and opens
 * connections from them. Callers must call setConnectionConfig before getVWConnection, or url,
 * user and password are still null.
 */
package com.adventnet.netflow.vectorwise;

import java.sql.Connection;
import java.sql.DriverManager;

public class VWDataSource implements DataSource {
    private static VWDataSource vwdatasource = null;
    static {
        vwdatasource = new VWDataSource();
    }
    private String url = null;
    private String user = null;
    private String password = null;
    
    private VWDataSource() {
        
    }

    public static VWDataSource getInstance() {
        return vwdatasource;
    }
    
    @Override
    public void setConnectionConfig(final String host, final long portNo, final String user, final String password, final String dbName) {
        this.url = "jdbc:ingres://" + host + ":" + portNo + "/" + dbName;
        this.user = user;
        this.password = password;
    }
    
    /**
     * A new connection on every call, which the caller closes; null when none can be opened.
     */
    @Override
    public Connection getVWConnection() {
        try {
            // Loading the driver class by name lets DriverManager find it for the ingres URL.
            Class.forName("com.ingres.jdbc.IngresDriver");
            return DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            // Any failure, from the driver or the connect, is printed here and not rethrown.
            e.printStackTrace();
        }
        return null;
    }
}
