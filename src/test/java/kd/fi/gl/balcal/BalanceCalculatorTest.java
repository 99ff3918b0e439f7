/*
 * Checks CalculatorCFs.calculator, which turns pending balance and cash flow logs into period rows
 * of t_gl_balance, t_gl_acctbalance and t_gl_cashflow. Each row runs from its period to the next
 * period that has a row, or to 99999999 for the last. Each row carries begin, movement,
 * year-to-date, end and entry count. The tests use the log mode (null period, false) and the
 * per-period rebuild mode (a period, true). They then insert log rows by hand to see later periods
 * follow and emptied periods go.
 */
package kd.fi.gl.balcal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.TestDb;

class BalanceCalculatorTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * A format string: %s takes t_gl_balance or t_gl_acctbalance, which the tests expect to hold
     * the same rows.
     */
    private static final String BAL = "SELECT fperiodid, fendperiodid, faccountid, fbeginlocal, fdebitlocal, fcreditlocal,"
            + " fyeardebitlocal, fyearcreditlocal, fendlocal, fcount FROM %s ORDER BY faccountid, fperiodid";
    private static final String CF = "SELECT fperiodid, fendperiodid, fcfitemid, famountlocal, fyearamountlocal, fcount"
            + " FROM t_gl_cashflow ORDER BY fcfitemid, fperiodid";
    /**
     * Placeholders are fid, voucher, period, account, local debit, local credit and count; org,
     * book type, table and currency are fixed at 1, and a reversal uses negative amounts with
     * count -1.
     */
    private static final String LOG = "INSERT INTO t_gl_balance_log (fid, fvoucherid, forgid, fbooktypeid, fperiodid, faccountid,"
            + " faccounttableid, fcurrencyid, fdebitlocal, fcreditlocal, fcount) VALUES (?, ?, 1, 1, ?, ?, 1, 1, ?, ?, ?)";

    @BeforeEach
    void seed() {
        TestDb.seed("balcal", "host/examples/balances.sql", "host/examples/balance-logs.sql");
    }

    /**
     * The returned count is expected to be 6 for each seeded log table on a first run and 0 once
     * no log is pending.
     */
    private static int calculate(String log) {
        return CalculatorCFs.calculator(1, 1, null, log, false);
    }

    @Test
    void calculateCarriesBalancesToTheLaterPeriodAndReCalculateRebuildsThem() {
        assertEquals(6, calculate("gl_balance_log"));
        assertEquals(6, calculate("gl_cashflow_log"));
        // Worked: 1001 debits 150 in January over two entries; February begins at 150, adds 30 and
        // ends at 180. 6001 mirrors this on the credit side with negative ends, and January's rows
        // end at 20260002 because February has rows.
        List<String> balances = List.of("20260001 20260002 1001 0 150 0 150 0 150 2", "20260002 99999999 1001 150 30 0 180 0 180 1",
                "20260001 20260002 6001 0 0 150 0 150 -150 2", "20260002 99999999 6001 -150 0 30 0 180 -180 1");
        assertEquals(balances, TestDb.rows(String.format(BAL, "t_gl_balance")));
        assertEquals(balances, TestDb.rows(String.format(BAL, "t_gl_acctbalance")));
        List<String> cashflows = List.of("20260001 20260002 7001 150 150 2", "20260002 99999999 7001 30 180 1",
                "20260001 20260002 7002 150 150 2", "20260002 99999999 7002 30 180 1");
        assertEquals(cashflows, TestDb.rows(CF));
        // Both log tables are left with no row marked '0', which is why the next run finds
        // nothing.
        assertEquals(List.of("0 0"), TestDb.rows("SELECT (SELECT COUNT(*) FROM t_gl_balance_log WHERE fcalculated = '0'),"
                + " (SELECT COUNT(*) FROM t_gl_cashflow_log WHERE fcalculated = '0')"));
        assertEquals(0, calculate("gl_balance_log"));

        // From the vouchers alone: the draft V504 (status A) is left out.
        DB.execute(ROUTE, "DELETE FROM t_gl_balance");
        DB.execute(ROUTE, "DELETE FROM t_gl_cashflow");
        // The rebuild runs period by period for both log kinds and must give the same rows as the
        // log run.
        for (long period : new long[] {20260001L, 20260002L}) {
            CalculatorCFs.calculator(1, 1, period, "gl_balance_log", true);
            CalculatorCFs.calculator(1, 1, period, "gl_cashflow_log", true);
        }
        assertEquals(balances, TestDb.rows(String.format(BAL, "t_gl_balance")));
        assertEquals(cashflows, TestDb.rows(CF));
    }

    @Test
    void laterPeriodsFollowAnEarlierChangeAndAnEmptiedPeriodIsRemoved() {
        calculate("gl_balance_log");
        // A January voucher after February is stored: February's begin, end and year debit move too.
        DB.execute(ROUTE, LOG, new Object[] {811, 505, 20260001, 1001, 20, 0, 1});
        calculate("gl_balance_log");
        assertEquals(List.of("20260001 20260002 1001 0 170 0 170 0 170 3", "20260002 99999999 1001 170 30 0 200 0 200 1"),
                TestDb.rows(String.format(BAL, "t_gl_balance") .replace("ORDER", "WHERE faccountid = 1001 ORDER")));
        // V503 taken back: February's rows count no entry, so they go and January's run open-ended.
        DB.execute(ROUTE, LOG, new Object[] {812, 503, 20260002, 1001, -30, 0, -1});
        DB.execute(ROUTE, LOG, new Object[] {813, 503, 20260002, 6001, 0, -30, -1});
        calculate("gl_balance_log");
        // Only January rows remain in both tables, for 1001 and 6001, now running to 99999999.
        assertEquals(List.of("20260001 99999999 1001 0 170 0 170 0 170 3", "20260001 99999999 6001 0 0 150 0 150 -150 2"),
                TestDb.rows(String.format(BAL, "t_gl_acctbalance")));
        assertEquals(TestDb.rows(String.format(BAL, "t_gl_acctbalance")), TestDb.rows(String.format(BAL, "t_gl_balance")));
    }

    @Test
    void aFailedBatchKeepsItsVouchersPending() {
        DB.execute(ROUTE, "INSERT INTO t_gl_tempvoucher_index (fid, fvoucherid) VALUES (1, 501), (2, 502), (3, 503)");
        // February's cash amount is beyond the balance columns' size: its batch fails after January's is stored.
        DB.execute(ROUTE, "UPDATE t_gl_balance_log SET fdebitlocal = 9999999999999 WHERE fid = 805");
        // The overflow surfaces to the caller as an exception rather than being swallowed.
        assertThrows(RuntimeException.class, () -> calculate("gl_balance_log"));
        // 501 and 502 left the index with January's stored batch; 503 stays with February's failed
        // one.
        assertEquals(List.of("503"), TestDb.rows("SELECT fvoucherid FROM t_gl_tempvoucher_index"));
    }
}
