/* Stand-in for the platform's transactions: a new transaction on its own connection to the one database. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TX {
    /** Opens a new transaction; the one open on this thread, if any, waits until the new one closes. */
    public static TXHandle requiresNew(String name) {
        try {
            Connection con = DB.getConnection();
            con.setAutoCommit(false);
            Connection outer = DB.TX_CONNECTION.get();
            DB.TX_CONNECTION.set(con);
            return new TXHandle(name, con, outer);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
