package com.adventnet.netflow.help;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports a failed statement. SQL Server's "database or log full" errors (1101, 1105, 9002) stop
 * every later write, so they are logged as severe with what to do.
 */
public class MSSQLExceptionHandler
{
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    public void handleSQLException(SQLException e)
    {
        for (SQLException ex = e; ex != null; ex = ex.getNextException())
        {
            int code = ex.getErrorCode();
            if (code == 1101 || code == 1105 || code == 9002)
            {
                nfLogger.log(Level.SEVERE, "Database is full (error {0}): free disk space or enlarge the database files. {1}", new Object[]{code, ex.getMessage()});
            }
            else
            {
                nfLogger.log(Level.WARNING, "SQL error {0} (state {1}): {2}", new Object[]{code, ex.getSQLState(), ex.getMessage()});
            }
        }
    }
}
