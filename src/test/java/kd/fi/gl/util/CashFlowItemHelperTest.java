package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

class CashFlowItemHelperTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    private static final String ENTRIES = "SELECT fentryid, fmaincfitemid, fmaincfamount, fmaincfassgrpid, fsuppcfitemid, fsuppcfamount"
            + " FROM t_gl_voucherentry WHERE fmaincfitemid <> 0 OR fsuppcfitemid <> 0 ORDER BY fentryid";
    private static final String STATUS = "SELECT fid, fmainstatus, fsuppstatus FROM t_gl_voucher ORDER BY fid";
    private static final String LOGS = "SELECT fvoucherid, fcfitemid, fassgrpid, fcomassist1id, famount, fcount, fcalculated"
            + " FROM t_gl_cashflow_log ORDER BY fid";
    private static final String CASHFLOW = "SELECT fperiodid, fcfitemid, fassgrpid, fcomassist1id, famountlocal, fcount"
            + " FROM t_gl_cashflow ORDER BY fcfitemid, fassgrpid";

    @BeforeEach
    void seed() {
        System.setProperty(DB.URL_PROPERTY, "jdbc:h2:mem:cashflowdesign;DB_CLOSE_DELAY=-1");
        DB.execute(ROUTE, "RUNSCRIPT FROM '" + Paths.get("host/examples/cashflow-design.sql").toAbsolutePath() + "'");
    }

    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("test", ROUTE, sql)) {
            for (Row row : ds) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ds.getRowMeta().getFieldCount(); i++) {
                    Object v = row.get(i);
                    sb.append(i == 0 ? "" : " ").append(v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v);
                }
                rows.add(sb.toString());
            }
        }
        System.out.println(sql + "\n  " + String.join("\n  ", rows));
        return rows;
    }

    /**
     * A batch designation as its caller runs it: the vouchers whose book permits designation in
     * their period, then the statuses and logs saved and the cash flows calculated. Returns the
     * vouchers left out.
     */
    private static Set<Long> designate(Map<Long, Map<Long, BigDecimal>> amounts, Map<Long, Map<Long, Long>> items, String type) {
        Set<Long> refused = new HashSet<>();
        for (DynamicObject v : QueryServiceHelper.query("gl_voucher", "id,book,period", new QFilter[] {new QFilter("id", "in", amounts.keySet())})) {
            if (!CashFlowItemHelper.permitDesignCashflow(v.getLong("book"), v.getLong("period"))) {
                refused.add(v.getLong("id"));
            }
        }
        Map<Long, Map<Long, BigDecimal>> permitted = new HashMap<>(amounts);
        permitted.keySet().removeAll(refused);
        Map<Long, DynamicObject> cfItems = new HashMap<>();
        items.values().forEach(m -> m.values().forEach(id -> cfItems.computeIfAbsent(id,
                k -> BusinessDataServiceHelper.loadSingleFromCache(k, "gl_cashflowitem"))));
        Set<String> books = new HashSet<>();
        List<Object[]> logs = new ArrayList<>();
        List<Object[]> vouchers = new ArrayList<>();
        List<Object[]> entries = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        CashFlowItemHelper.batchCalVoucherStatus(permitted, items, type, books, logs, vouchers, entries, ids, cfItems, null);
        CashFlowItemHelper.saveData(logs, vouchers, entries, ids);
        CashFlowItemHelper.calBal(books);
        return refused;
    }

    @Test
    void batchDesignationThenClearing() {
        Set<Long> refused = designate(Map.of(801L, Map.of(8012L, new BigDecimal("100")), 802L, Map.of(8021L, new BigDecimal("60")),
                803L, Map.of(8032L, new BigDecimal("50"))),
                Map.of(801L, Map.of(8012L, 7101L), 802L, Map.of(8021L, 7102L), 803L, Map.of(8032L, 7101L)), "1");
        System.out.println("refused " + refused);
        rows(ENTRIES);
        rows(STATUS);
        rows(LOGS);
        rows(CASHFLOW);
        designate(Map.of(802L, Map.of(8021L, new BigDecimal("30"), 8023L, new BigDecimal("-70"))),
                Map.of(802L, Map.of(8021L, 7202L, 8023L, 7201L)), "2");
        rows(ENTRIES);
        rows(STATUS);
        rows(LOGS);
        rows(CASHFLOW);

        Set<String> books = new HashSet<>();
        List<Object[]> logs = new ArrayList<>();
        List<Object[]> vouchers = new ArrayList<>();
        List<Object[]> entries = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        CashFlowItemHelper.batchCalVoucherStatus(Map.of(801L, List.of(8012L), 802L, List.of(8021L, 8023L)), "1", books, logs, vouchers,
                entries, ids);
        CashFlowItemHelper.saveData(logs, vouchers, entries, ids);
        CashFlowItemHelper.calBal(books);
        rows(ENTRIES);
        rows(STATUS);
        rows(LOGS);
        rows(CASHFLOW);
    }
}
