/*
 * Stand-in for the platform's transaction handle: closing the outermost handle commits, or rolls
 * back when any handle of the transaction was marked for rollback.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private final Connection con;
    private final TXHandle outer;
    private boolean rollback;

    TXHandle(Connection con) {
        this.con = con;
        this.outer = null;
    }

    TXHandle(TXHandle outer) {
        this.con = null;
        this.outer = outer;
    }

    public void markRollback() {
        if (outer != null) {
            outer.markRollback();
        } else {
            rollback = true;
        }
    }

    @Override
    public void close() {
        if (outer != null) {
            return;
        }
        CURRENT.remove();
        DB.TX_CONNECTION.remove();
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
