/*
 * Stand-in for the platform's transactions: required() opens a transaction on this thread's
 * connection, or joins the one already open; DB calls on the thread run inside it.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    public static TXHandle required() {
        TXHandle outer = TXHandle.CURRENT.get();
        if (outer != null) {
            return new TXHandle(outer);
        }
        try {
            Connection con = DB.getConnection();
            con.setAutoCommit(false);
            DB.TX_CONNECTION.set(con);
            TXHandle handle = new TXHandle(con);
            TXHandle.CURRENT.set(handle);
            return handle;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
