package kd.fi.gl;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;

/** What the tests share: an in-memory database of their own seeded from SQL files, and its rows and messages read as text. */
public final class TestDb {
    public static final DBRoute ROUTE = DBRoute.of("test");

    private TestDb() {
    }

    /** Points the database at an in-memory one of the given name, then runs the SQL files on it. */
    public static void seed(String name, String... files) {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes.
        // Without it, each later DB call could open an empty database. Every DB call after this
        // one goes to the URL set here.
        System.setProperty(DB.URL_PROPERTY, "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        for (String file : files) {
            run(file);
        }
    }

    public static void run(String file) {
        // The absolute path lets H2's RUNSCRIPT find the file whatever the working directory is.
        DB.execute(ROUTE, "RUNSCRIPT FROM '" + Paths.get(file).toAbsolutePath() + "'");
    }

    /** The rows of a query, each as "a b c", amounts without trailing zeros. */
    public static List<String> rows(String sql, Object... params) {
        List<String> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("test", ROUTE, sql, params)) {
            for (Row row : ds) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ds.getRowMeta().getFieldCount(); i++) {
                    Object v = row.get(i);
                    // stripTrailingZeros makes 60.00 and 60 read alike. toPlainString then keeps
                    // 60 from printing as 6E+1. Other values go through String.valueOf, so a null
                    // prints as "null".
                    sb.append(i == 0 ? "" : " ").append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v);
                }
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    /** The rows of a query as one text, "a,b;c,d;", values as the database gives them. */
    public static String rowText(String sql) {
        return DB.query(ROUTE, sql, rs -> {
            StringBuilder sb = new StringBuilder();
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // JDBC columns count from 1, unlike Row in rows(). A null value appends
                    // "null".
                    sb.append(i == 1 ? "" : ",").append(rs.getString(i));
                }
                sb.append(';');
            }
            return sb.toString();
        });
    }

    /** The operation's messages by id; of two for one id the later stays. */
    public static Map<Object, String> messages(OperationResult result) {
        // The TreeMap sorts by id, so the ids of one result must be of one comparable type. put
        // overwrites, which is why the later message for an id stays.
        Map<Object, String> map = new TreeMap<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            map.put(info.getPkValue(), info.getMessage());
        }
        return map;
    }
}
