// Stand-in for the monitoring host's relational API (NmsUtil.relapi): runs SQL on the ConnectionPool's
// connection, and keeps statements registered once under an id for repeated binding.
package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class RelationalAPI {

    private final ConnectionPool pool;
    private final List<String> registered = new ArrayList<String>();

    public RelationalAPI(ConnectionPool pool) {
        this.pool = pool;
    }

    public ConnectionPool getConnectionPool() {
        return pool;
    }

    /** The statement is closed with its result set. */
    public ResultSet query(String sql) throws SQLException {
        Statement st = pool.getConnection().createStatement();
        st.closeOnCompletion();
        return st.executeQuery(sql);
    }

    public PreparedStatement getPreparedStatement(String sql) throws SQLException {
        return pool.getPreparedStatement(sql);
    }

    public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
        return ps.executeQuery();
    }

    public synchronized int getPreparedStatementID(String sql) {
        int id = registered.indexOf(sql);
        if (id < 0) {
            registered.add(sql);
            id = registered.size() - 1;
        }
        return id;
    }

    /** A fresh statement for the registered SQL; it holds null when the statement cannot be prepared. */
    public PreparedStatementWrapper fetchPreparedStatement(int id) {
        String sql;
        synchronized (this) {
            sql = id >= 0 && id < registered.size() ? registered.get(id) : null;
        }
        PreparedStatement ps = null;
        if (sql != null) {
            try {
                ps = pool.getPreparedStatement(sql);
            } catch (SQLException e) {
                java.util.logging.Logger.getLogger(RelationalAPI.class.getName()).log(java.util.logging.Level.WARNING, "Cannot prepare " + sql, e);
            }
        }
        return new PreparedStatementWrapper(ps);
    }
}
