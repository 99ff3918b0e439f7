/*
 * Stand-in for the platform's transaction handle: closing the handle that opened a transaction
 * commits it, or rolls it back when any handle of it was marked for rollback, and resumes the
 * transaction it suspended.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private final Connection con;
    private final TXHandle joined;
    private final TXHandle suspended;
    private boolean rollback;

    TXHandle(Connection con, TXHandle suspended) {
        this.con = con;
        this.joined = null;
        this.suspended = suspended;
    }

    TXHandle(TXHandle joined) {
        this.con = null;
        this.joined = joined;
        this.suspended = null;
    }

    public void markRollback() {
        if (joined != null) {
            joined.markRollback();
        } else {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (joined != null) {
            return;
        }
        if (suspended == null) {
            CURRENT.remove();
            DB.TX_CONNECTION.remove();
        } else {
            CURRENT.set(suspended);
            DB.TX_CONNECTION.set(suspended.con);
        }
        try (Connection c = con) {
            if (rollback) {
                c.rollback();
            } else {
                c.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
