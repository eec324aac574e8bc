// Stand-in for the monitoring host's PreparedStatementWrapper: a prepared statement registered with the
// relational API under an id.
package com.adventnet.management.transaction;

import java.sql.PreparedStatement;

public class PreparedStatementWrapper {

    private final PreparedStatement statement;

    public PreparedStatementWrapper(PreparedStatement statement) {
        this.statement = statement;
    }

    public PreparedStatement getPreparedStatement() {
        return statement;
    }
}
