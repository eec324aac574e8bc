// Stand-in for the application server's UserTransaction (bound in JNDI as "UserTransaction"): a transaction
// per thread on one JDBC connection. While it is active, RelationalAPI.getConnection hands this thread that
// connection, whose close, commit, rollback and setAutoCommit wait for the transaction's own commit or
// rollback; so the DataAccess calls and the statements run in between are committed or undone together.
package com.adventnet.db.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

public class LocalUserTransaction implements UserTransaction {
    private static final ThreadLocal<Connection> CONNECTION = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> ROLLBACK_ONLY = new ThreadLocal<>();
    private final ThreadLocal<Integer> timeout = new ThreadLocal<>();

    /** The connection of this thread's active transaction, as callers may use and close it; else null. */
    static Connection current() {
        final Connection c = CONNECTION.get();
        if (c == null) {
            return null;
        }
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "close":
                        case "commit":
                        case "rollback":
                        case "setAutoCommit":
                            return null;
                        default:
                            try {
                                return m.invoke(c, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (CONNECTION.get() != null) {
            throw new NotSupportedException("A transaction is already active on this thread");
        }
        try {
            Connection c = RelationalAPI.getInstance().getConnection();
            c.setAutoCommit(false);
            Integer seconds = timeout.get();
            if (seconds != null && seconds > 0) {
                try (Statement s = c.createStatement()) {
                    s.execute("SET LOCAL statement_timeout = " + (seconds * 1000L));
                }
            }
            CONNECTION.set(c);
            ROLLBACK_ONLY.remove();
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        }
    }

    private Connection end() {
        Connection c = CONNECTION.get();
        if (c == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        CONNECTION.remove();
        return c;
    }

    @Override
    public void commit() throws RollbackException, SystemException {
        boolean rollbackOnly = Boolean.TRUE.equals(ROLLBACK_ONLY.get());
        ROLLBACK_ONLY.remove();
        try (Connection c = end()) {
            if (rollbackOnly) {
                c.rollback();
                throw new RollbackException("The transaction was marked for rollback");
            }
            c.commit();
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public void rollback() throws SystemException {
        ROLLBACK_ONLY.remove();
        try (Connection c = end()) {
            c.rollback();
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public void setRollbackOnly() {
        if (CONNECTION.get() == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        ROLLBACK_ONLY.set(Boolean.TRUE);
    }

    @Override
    public int getStatus() {
        if (CONNECTION.get() == null) {
            return Status.STATUS_NO_TRANSACTION;
        }
        return Boolean.TRUE.equals(ROLLBACK_ONLY.get()) ? Status.STATUS_MARKED_ROLLBACK : Status.STATUS_ACTIVE;
    }

    /** Limits each statement of the transactions begun afterwards on this thread to the given seconds (0: no limit). */
    @Override
    public void setTransactionTimeout(int seconds) {
        timeout.set(seconds);
    }
}
