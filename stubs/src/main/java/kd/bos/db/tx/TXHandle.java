/* Stand-in for the platform's transaction handle: commits on close unless marked for rollback. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {
    private final String name;
    private final Connection con;
    private final Connection outer;
    private boolean rollback;

    TXHandle(String name, Connection con, Connection outer) {
        this.name = name;
        this.con = con;
        this.outer = outer;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        try {
            if (rollback) {
                con.rollback();
            } else {
                con.commit();
            }
            con.close();
        } catch (SQLException e) {
            throw new IllegalStateException(name + ": " + e.getMessage(), e);
        } finally {
            if (outer == null) {
                DB.TX_CONNECTION.remove();
            } else {
                DB.TX_CONNECTION.set(outer);
            }
        }
    }
}
