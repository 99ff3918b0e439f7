/*
 * Stand-in for the platform's transactions: required() opens a transaction on this thread's
 * connection, or joins the one already open; requiresNew() opens a new one on its own connection
 * and suspends the one open until it closes. DB calls on the thread run inside the current one.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    public static TXHandle required() {
        TXHandle current = TXHandle.CURRENT.get();
        return current != null ? new TXHandle(current) : begin();
    }

    public static TXHandle requiresNew(String name) {
        return begin();
    }

    private static TXHandle begin() {
        try {
            Connection con = DB.getConnection();
            con.setAutoCommit(false);
            TXHandle handle = new TXHandle(con, TXHandle.CURRENT.get());
            DB.TX_CONNECTION.set(con);
            TXHandle.CURRENT.set(handle);
            return handle;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
