/*
 * Checks the balance and cash-flow logs that BalanceUpdateUtil writes around voucher actions, and
 * the balances it then calculates. The first test applies a sequence of actions in order, so each
 * later assertion depends on the rows left by the earlier ones. The second runs submit and cancel
 * through the operation service with group currency amounts added by a script.
 */
package kd.fi.gl.voucher.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;

class BalanceUpdateUtilTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * Selected by operation, so each assertion sees only the logs of one action.
     */
    private static final String BAL_LOG = "SELECT fvoucherid, fperiodid, faccountid, fdebitlocal, fcreditlocal, fcount, foperation"
            + " FROM t_gl_balance_log WHERE foperation = ? ORDER BY fid";
    private static final String CF_LOG = "SELECT fvoucherid, fperiodid, fcfitemid, fcurrencyid, famount, fcount"
            + " FROM t_gl_cashflow_log WHERE foperation = ? ORDER BY fid";

    @BeforeEach
    void seed() {
        TestDb.seed("balancelogs", "host/examples/balances.sql");
    }

    /**
     * A voucher action as the voucher operation runs it: reverse the stored state, write, add the
     * new state; after the transaction, calculate.
     */
    private static void act(String action, String write, Long... ids) {
        DynamicObject[] vouchers = QueryServiceHelper.query("gl_voucher", "id", new QFilter[] {new QFilter("id", "in", ids)})
                .toArray(new DynamicObject[0]);
        // The stored state is reversed before the write and the new state is added after it, so
        // the log holds only the difference; calculate runs last.
        BalanceUpdateUtil.beforeAction(vouchers, action);
        DB.execute(ROUTE, write);
        BalanceUpdateUtil.afterAction(vouchers, action);
        BalanceUpdateUtil.calculate();
    }

    @Test
    void voucherActionsWriteSignedLogs() {
        // Each submitted voucher writes a debit log on 1001 and a credit log on 6001, each with a
        // count of 1.
        act("submit", "UPDATE t_gl_voucher SET fbillstatus = 'B' WHERE fid IN (501, 502, 503)", 501L, 502L, 503L);
        assertEquals(List.of("501 20260001 1001 100 0 1 submit", "501 20260001 6001 0 100 1 submit", "502 20260001 1001 50 0 1 submit",
                "502 20260001 6001 0 50 1 submit", "503 20260002 1001 30 0 1 submit", "503 20260002 6001 0 30 1 submit"),
                TestDb.rows(BAL_LOG, "submit"));
        // The main item on the revenue entries, and the net-profit item for the profit-and-loss account.
        assertEquals(List.of("501 20260001 7001 1 100 1", "501 20260001 7002 1 100 1", "502 20260001 7001 1 50 1",
                "502 20260001 7002 1 50 1", "503 20260002 7001 1 30 1", "503 20260002 7002 1 30 1"), TestDb.rows(CF_LOG, "submit"));

        // A draft stays out; an unchanged submitted voucher's reversal and re-add cancel out.
        act("save", "UPDATE t_gl_voucher SET fbookeddate = '2026-02-07' WHERE fid = 504", 504L);
        // 502 changes only its date within the same period, so the reversal and the re-add cancel.
        // Together with draft 504 staying out, both log counts stay at 6.
        act("save", "UPDATE t_gl_voucher SET fbookeddate = '2026-01-21' WHERE fid = 502", 502L);
        assertEquals(List.of("6 6"), TestDb.rows("SELECT (SELECT COUNT(*) FROM t_gl_balance_log), (SELECT COUNT(*) FROM t_gl_cashflow_log)"));

        // An edited amount gives the difference with no new entry; taking a voucher back reverses it.
        act("save", "UPDATE t_gl_voucherentry SET flocaldebit = 70, foriginaldebit = 70 WHERE fentryid = 5021", 502L);
        act("unsubmit", "UPDATE t_gl_voucher SET fbillstatus = 'A' WHERE fid = 503", 503L);
        // 502's debit goes from 50 to 70, which logs +20 with a count of 0 because no entry is
        // added.
        assertEquals(List.of("502 20260001 1001 20 0 0 save"), TestDb.rows(BAL_LOG, "save"));
        // Unsubmitting 503 logs its amounts negated with a count of -1.
        assertEquals(List.of("503 20260002 1001 -30 0 -1 unsubmit", "503 20260002 6001 0 -30 -1 unsubmit"), TestDb.rows(BAL_LOG, "unsubmit"));
        // 1001 sums to 100 + 50 + 20 = 170 over 501 and 502. 6001 stays at -150, since only the
        // debit entry was edited. 503's period no longer appears.
        assertEquals(List.of("20260001 99999999 1001 170 2", "20260001 99999999 6001 -150 2"),
                TestDb.rows("SELECT fperiodid, fendperiodid, faccountid, fendlocal, fcount FROM t_gl_balance ORDER BY faccountid"));
    }

    @Test
    void submitAndCancelUnderTheGroupCurrencyCarryItsAmountsIntoTheBalances() {
        // Adds group currency amounts for the balance table read below.
        TestDb.run("host/examples/mullocal.sql");
        String balances = "SELECT faccountid, fperiodid, fendlocal, fgrpendlocal FROM t_gl_acctbalance ORDER BY 1, 2";
        assertTrue(OperationServiceHelper.executeOperate("submit", "gl_voucher", new Object[] {501L, 502L, 503L}, null).isSuccess());
        // In this data each group amount is 1.1 times the local one: 150 gives 165 and 180 gives
        // 198. The later period holds 150 + 30 = 180.
        assertEquals(List.of("1001 20260001 150 165", "1001 20260002 180 198", "6001 20260001 -150 -165", "6001 20260002 -180 -198"),
                TestDb.rows(balances));
        assertTrue(OperationServiceHelper.executeOperate("cancel", "gl_voucher", new Object[] {503L}, null).isSuccess());
        // Cancelling 503 removes the rows for its period, and the earlier period stays.
        assertEquals(List.of("1001 20260001 150 165", "6001 20260001 -150 -165"), TestDb.rows(balances));
    }
}
