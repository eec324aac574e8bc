package com.adventnet.netflow.vectorwise;

import java.sql.Connection;

public class VWDataSource implements DataSource {
    private static VWDataSource vwdatasource = null;
    static {
        // Built once when the class loads, so getInstance never returns null.
        vwdatasource = new VWDataSource();
    }
    
    /**
     * Private so the static instance stays the only one.
     */
    private VWDataSource() {
        
    }

    public static VWDataSource getInstance() {
        return vwdatasource;
    }
    
    @Override
    public void setConnectionConfig(final String host, final long portNo, final String user, final String password, final String dbName) {
    }
    
    @Override
    public Connection getVWConnection() {
        return null;
    }
}
