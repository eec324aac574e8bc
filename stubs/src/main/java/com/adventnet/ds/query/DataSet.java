// Stand-in for the data-access framework's DataSet: the rows of a select run by RelationalAPI.executeQuery,
// read by column name or alias (case-insensitive); closing it closes its statement.
package com.adventnet.ds.query;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DataSet {
    private final PreparedStatement statement;
    private final ResultSet rs;

    public DataSet(PreparedStatement statement, ResultSet rs) {
        this.statement = statement;
        this.rs = rs;
    }

    public boolean next() throws SQLException {
        return rs.next();
    }

    public Object getValue(String columnName) throws SQLException {
        return rs.getObject(columnName);
    }

    public int getInt(String columnName) throws SQLException {
        return rs.getInt(columnName);
    }

    public long getLong(String columnName) throws SQLException {
        return rs.getLong(columnName);
    }

    public String getString(String columnName) throws SQLException {
        return rs.getString(columnName);
    }

    public void close() throws SQLException {
        try {
            rs.close();
        } finally {
            statement.close();
        }
    }
}
