/*
 * Runs batch cash-flow item designation and clearing the way their caller does. Vouchers whose
 * book refuses designation in their period are dropped first. batchCalVoucherStatus then fills
 * lists of logs, voucher statuses, entries and touched ids, saveData writes them, and calBal
 * recalculates the books that were collected. Entries, statuses, logs and cash flows are checked
 * after each step. The test ends with a submit through BalanceUpdateUtil on a voucher whose book
 * refuses designation.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.TestDb;
import kd.fi.gl.voucher.util.BalanceUpdateUtil;

class CashFlowItemHelperTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * Only entries that carry a main or supplementary item are selected, so a fully cleared
     * voucher drops out of this query.
     */
    private static final String ENTRIES = "SELECT fentryid, fmaincfitemid, fmaincfamount, fmaincfassgrpid, fsuppcfitemid, fsuppcfamount"
            + " FROM t_gl_voucherentry WHERE fmaincfitemid <> 0 OR fsuppcfitemid <> 0 ORDER BY fentryid";
    private static final String STATUS = "SELECT fid, fmainstatus, fsuppstatus FROM t_gl_voucher ORDER BY fid";
    private static final String LOGS = "SELECT fvoucherid, fcfitemid, fassgrpid, fcomassist1id, famount, fcount, fcalculated"
            + " FROM t_gl_cashflow_log ORDER BY fid";
    private static final String CASHFLOW = "SELECT fperiodid, fcfitemid, fassgrpid, fcomassist1id, famountlocal, fcount"
            + " FROM t_gl_cashflow ORDER BY fcfitemid";

    @BeforeEach
    void seed() {
        // Reseeded before each test, because designation writes entries, statuses, logs and cash
        // flows.
        TestDb.seed("cashflowdesign", "host/examples/cashflow-design.sql");
    }

    /**
     * A batch designation as its caller runs it: only the vouchers whose book permits designation
     * in their period, then the entries, statuses and logs saved and the cash flows calculated.
     * Returns the vouchers refused.
     */
    private static Set<Long> designate(Map<Long, Map<Long, BigDecimal>> amounts, Map<Long, Map<Long, Long>> items, String type) {
        // Works on a copy, so refused vouchers can be removed while the caller's map stays intact;
        // the Map.of arguments cannot be changed anyway.
        Map<Long, Map<Long, BigDecimal>> permitted = new HashMap<>(amounts);
        // Each requested voucher is checked against its own book and period.
        for (DynamicObject v : QueryServiceHelper.query("gl_voucher", "id,book,period", new QFilter[] {new QFilter("id", "in", amounts.keySet())})) {
            if (!CashFlowItemHelper.permitDesignCashflow(v.getLong("book"), v.getLong("period"))) {
                permitted.remove(v.getLong("id"));
            }
        }
        // Each distinct cash-flow item id is loaded once, however many entries use it.
        Map<Long, DynamicObject> cfItems = new HashMap<>();
        items.values().forEach(m -> m.values().forEach(id -> cfItems.computeIfAbsent(id,
                k -> BusinessDataServiceHelper.loadSingleFromCache(k, "gl_cashflowitem"))));
        Set<String> books = new HashSet<>();
        List<Object[]> logs = new ArrayList<>();
        List<Object[]> vouchers = new ArrayList<>();
        List<Object[]> entries = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        // Fills books, logs, vouchers, entries and ids as output collections; the last argument is
        // passed as null.
        CashFlowItemHelper.batchCalVoucherStatus(permitted, items, type, books, logs, vouchers, entries, ids, cfItems, null);
        // Data is saved before calBal, which then works from the books collected in the previous
        // step.
        CashFlowItemHelper.saveData(logs, vouchers, entries, ids);
        CashFlowItemHelper.calBal(books);
        // Refused vouchers are the requested ids minus those still permitted.
        Set<Long> refused = new HashSet<>(amounts.keySet());
        refused.removeAll(permitted.keySet());
        return refused;
    }

    @Test
    void batchDesignationAndClearing() {
        // Main items: the receivable's customer goes to the sales item's assist group; book 22 refuses.
        assertEquals(Set.of(803L), designate(Map.of(801L, Map.of(8012L, new BigDecimal("100")), 802L, Map.of(8021L, new BigDecimal("60")),
                803L, Map.of(8032L, new BigDecimal("50"))),
                Map.of(801L, Map.of(8012L, 7101L), 802L, Map.of(8021L, 7102L), 803L, Map.of(8032L, 7101L)), "1"));
        // Each row shows voucher id, main status and supplementary status. Refused voucher 803
        // keeps its seeded "1 0".
        assertEquals(List.of("801 3 0", "802 3 1", "803 1 0"), TestDb.rows(STATUS));
        // Supplementary items on two entries of one voucher, each logged under its own item.
        designate(Map.of(802L, Map.of(8021L, new BigDecimal("30"), 8023L, new BigDecimal("-70"))),
                Map.of(802L, Map.of(8021L, 7202L, 8023L, 7201L)), "2");
        // Entry 8012 takes assist group 9001 along with main item 7101. Entry 8023 carries only
        // the supplementary item, with -70.
        assertEquals(List.of("8012 7101 100 9001 0 0", "8021 7102 60 0 7202 30", "8023 0 0 0 7201 -70"), TestDb.rows(ENTRIES));
        assertEquals(List.of("801 3 0", "802 3 3", "803 1 0"), TestDb.rows(STATUS));
        // One cash-flow row per item. 7101 has assist group 9001 and common assist 9101, and each
        // item has a count of 1.
        assertEquals(List.of("20260001 7101 9001 9101 100 1", "20260001 7102 0 0 60 1", "20260001 7201 0 9101 -70 1",
                "20260001 7202 0 0 30 1"), TestDb.rows(CASHFLOW));

        // Clearing both kinds reverses every log and empties the cash flows.
        Set<String> books = new HashSet<>();
        List<Object[]> logs = new ArrayList<>();
        List<Object[]> vouchers = new ArrayList<>();
        List<Object[]> entries = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        // This overload maps each voucher to its entry ids and clears their items, using fresh
        // output collections.
        CashFlowItemHelper.batchCalVoucherStatus(Map.of(801L, List.of(8012L), 802L, List.of(8021L, 8023L)), "1", books, logs,
                vouchers, entries, ids);
        CashFlowItemHelper.saveData(logs, vouchers, entries, ids);
        CashFlowItemHelper.calBal(books);
        assertEquals(List.of(), TestDb.rows(ENTRIES));
        assertEquals(List.of("801 1 0", "802 1 0", "803 1 0"), TestDb.rows(STATUS));
        // The four designation logs, now marked calculated, are followed by four reversing logs
        // with the amount negated and the count set to -1.
        assertEquals(List.of("801 7101 9001 9101 100 1 1", "802 7102 0 0 60 1 1", "802 7202 0 0 30 1 1", "802 7201 0 9101 -70 1 1",
                "801 7101 9001 9101 -100 -1 1", "802 7102 0 0 -60 -1 1", "802 7202 0 0 -30 -1 1", "802 7201 0 9101 70 -1 1"), TestDb.rows(LOGS));
        assertEquals(List.of(), TestDb.rows(CASHFLOW));

        // Submitting V803: its book refuses the net-profit item too, so only balance logs are written.
        DynamicObject[] v803 = QueryServiceHelper.query("gl_voucher", "id", new QFilter[] {new QFilter("id", "=", 803L)})
                .toArray(new DynamicObject[0]);
        // beforeAction has to run before the status write and afterAction after it, with calculate
        // last, mirroring the voucher operation.
        BalanceUpdateUtil.beforeAction(v803, "submit");
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET fbillstatus = 'B' WHERE fid = 803");
        BalanceUpdateUtil.afterAction(v803, "submit");
        BalanceUpdateUtil.calculate();
        // Submitting 803 writes two balance logs but no cash-flow log.
        assertEquals(List.of("2 0"), TestDb.rows("SELECT (SELECT COUNT(*) FROM t_gl_balance_log WHERE fvoucherid = 803),"
                + " (SELECT COUNT(*) FROM t_gl_cashflow_log WHERE fvoucherid = 803)"));
    }
}
