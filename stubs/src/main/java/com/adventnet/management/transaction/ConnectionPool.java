// Stand-in for the monitoring host's ConnectionPool: JDBC connections to the database the data-access
// layer uses (the settings of conf/database_params.conf, as com.adventnet.db.api.RelationalAPI reads them).
// One shared connection serves queries; a second, "BE" connection is lent to one thread at a time for
// statements run under a lock. A closed connection is opened again on the next use.
package com.adventnet.management.transaction;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionPool {

    private static final ConnectionPool INSTANCE = new ConnectionPool();

    private final ReentrantLock beLock = new ReentrantLock();
    private Connection connection;
    private Connection beConnection;

    public static ConnectionPool getInstance() {
        return INSTANCE;
    }

    private Connection open() throws SQLException {
        Properties p = RelationalAPI.getInstance().getDBProps();
        String driver = p.getProperty("drivername");
        if (driver != null && driver.trim().length() > 0) {
            try {
                Class.forName(driver.trim());
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + driver, e);
            }
        }
        return DriverManager.getConnection(p.getProperty("url").trim(), p.getProperty("username", "").trim(), p.getProperty("password", ""));
    }

    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = open();
        }
        return connection;
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return getConnection().prepareStatement(sql);
    }

    /** True once the current thread holds the BE connection (waits for another thread to return it). */
    public boolean lockBEConnectionForCurrentThread() throws SQLException {
        beLock.lock();
        try {
            if (beConnection == null || beConnection.isClosed()) {
                beConnection = open();
            }
            return true;
        } catch (SQLException e) {
            beLock.unlock();
            throw e;
        }
    }

    public void executeUsingBECon(String sql) throws SQLException {
        if (!beLock.isHeldByCurrentThread()) {
            throw new SQLException("The BE connection is not locked by this thread");
        }
        try (Statement st = beConnection.createStatement()) {
            st.execute(sql);
        }
    }

    public void returnBEConnection() {
        if (beLock.isHeldByCurrentThread()) {
            beLock.unlock();
        }
    }
}
