/*
 * Stand-in for the platform's database access: runs the project's SQL as written on one H2
 * database over JDBC. The URL is the system property "gl.db.url"; the schema is created from the
 * DDL files on the first connection to a URL.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;

public class DB {
    public static final String URL_PROPERTY = "gl.db.url";
    private static final String DEFAULT_URL = "jdbc:h2:mem:gl;DB_CLOSE_DELAY=-1";
    private static final String[] DDL_FILES = {"bos-schema.sql", "gl-schema.sql"};
    private static final Set<String> READY = new HashSet<>();
    /** The connection of the transaction open on this thread, if any. */
    public static final ThreadLocal<Connection> TX_CONNECTION = new ThreadLocal<>();

    public static String url() {
        return System.getProperty(URL_PROPERTY, DEFAULT_URL);
    }

    public static Connection getConnection() throws SQLException {
        String url = url();
        Connection con = DriverManager.getConnection(url, "sa", "");
        synchronized (READY) {
            if (!READY.contains(url)) {
                // Each DDL file runs once per database; the names of those run are kept in T_BOS_DDL.
                try (java.sql.Statement st = con.createStatement()) {
                    st.execute("CREATE TABLE IF NOT EXISTS T_BOS_DDL (FFILE VARCHAR(100) PRIMARY KEY)");
                    for (String file : DDL_FILES) {
                        boolean done;
                        try (ResultSet rs = st.executeQuery("SELECT 1 FROM T_BOS_DDL WHERE FFILE = '" + file + "'")) {
                            done = rs.next();
                        }
                        if (!done && DB.class.getClassLoader().getResource(file) != null) {
                            st.execute("RUNSCRIPT FROM 'classpath:/" + file + "'");
                            st.execute("INSERT INTO T_BOS_DDL VALUES ('" + file + "')");
                        }
                    }
                } catch (SQLException e) {
                    con.close();
                    throw e;
                }
                READY.add(url);
            }
        }
        return con;
    }

    @FunctionalInterface
    interface Work<T> {
        T run(Connection con) throws Exception;
    }

    static <T> T withConnection(Work<T> work) {
        Connection txCon = TX_CONNECTION.get();
        try {
            if (txCon != null) {
                return work.run(txCon);
            }
            try (Connection con = getConnection()) {
                return work.run(con);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object p = params[i];
                if (p instanceof Boolean) {
                    p = (Boolean) p ? "1" : "0";
                } else if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
                    p = new java.sql.Timestamp(((java.util.Date) p).getTime());
                }
                ps.setObject(i + 1, p);
            }
        }
        return ps;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, null, handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return withConnection(con -> {
            try (PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static <T> T query(DBRoute route, SqlBuilder sql, ResultSetHandler<T> handler) {
        return query(route, sql.getSQL(), sql.getParams(), handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, null);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return query(route, sql, params, DataSet::of);
    }

    public static boolean execute(DBRoute route, String sql) {
        return execute(route, sql, null);
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return withConnection(con -> {
            try (PreparedStatement ps = prepare(con, sql, params)) {
                return ps.execute();
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return withConnection(con -> {
            try (PreparedStatement ps = prepare(con, sql, params)) {
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return withConnection(con -> {
            int[] counts = new int[paramsList.size()];
            for (int i = 0; i < counts.length; i++) {
                try (PreparedStatement ps = prepare(con, sql, paramsList.get(i))) {
                    counts[i] = ps.executeUpdate();
                }
            }
            return counts;
        });
    }

    public static long genLongId(String name) {
        return genLongIds(name, 1)[0];
    }

    public static long[] genLongIds(String name, int count) {
        return withConnection(con -> {
            long[] ids = new long[count];
            try (PreparedStatement ps = con.prepareStatement("SELECT NEXT VALUE FOR SEQ_BOS_ID")) {
                for (int i = 0; i < count; i++) {
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        ids[i] = rs.getLong(1);
                    }
                }
            }
            return ids;
        });
    }

    /** Column labels of a result, lower-cased, as the rows of a DataSet name them. */
    public static List<String> labels(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            names.add(rs.getMetaData().getColumnLabel(i).toLowerCase());
        }
        return names;
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        return execute(route, sql.getSQL(), sql.getParams());
    }
}
