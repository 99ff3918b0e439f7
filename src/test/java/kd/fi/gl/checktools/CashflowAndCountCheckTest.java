/*
 * Checks two data check tasks against seeded books and vouchers. On the clean data each reports
 * nothing and returns true. After voucher-faults.sql runs, each returns false with one saved
 * result per problem. Results are read from FIDataCheckUtil, which is cleared before every run so
 * that only that run counts.
 */
package kd.fi.gl.checktools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.fi.gl.TestDb;

class CashflowAndCountCheckTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("cashflowchecks", "host/examples/books.sql", "host/examples/vouchers.sql");
    }

    /**
     * Clears stored results, runs the task and checks its return value. It then renders each
     * result from columns 0, 3 and 4 as check key, message and reporting class.
     */
    private static List<String> saved(FIDataCheckTask task, boolean expected) {
        FIDataCheckUtil.clearResults();
        assertEquals(expected, task.execute());
        return FIDataCheckUtil.getResults().stream().map(r -> r[0] + ":" + r[3] + ":" + r[4]).collect(Collectors.toList());
    }

    @Test
    void cashflowCheckRunsAllThreeChecks() {
        assertTrue(saved(new CheckCashAcctHasMainCFTask(), true).isEmpty());
        TestDb.run("host/examples/voucher-faults.sql");
        String cls = CheckCashAcctHasMainCFTask.class.getName();
        // Results come in a fixed order: the two cashacchascf findings before
        // checkVoucherCashflow.
        assertEquals(List.of("cashacchascf:凭证有现金科目指定了主表项目。:" + cls, "cashacchascf:存在重复的现金流量映射关系。:" + cls,
                "checkVoucherCashflow:存在现金流量指定不平的凭证: 1-1-20260002-301:" + cls),
                saved(new CheckCashAcctHasMainCFTask(), false));
    }

    @Test
    void voucherCountCheckToleratesOneButNotTwo() {
        assertTrue(saved(new CheckVoucherCountTask(), true).isEmpty());
        // Changing row 401's entry count alone still leaves the check passing; the failure comes
        // only with the fault script.
        DB.execute(ROUTE, "UPDATE t_gl_vouchercount SET fentrycount = 3 WHERE fid = 401");
        assertTrue(saved(new CheckVoucherCountTask(), true).isEmpty());
        TestDb.run("host/examples/voucher-faults.sql");
        // The message embeds the VoucherCount text of the mismatched group: org, book type,
        // period, status and flags.
        assertEquals(List.of("checkVoucherCount:出现数据问题：凭证计数不正确：VoucherCount{org=1, booktype=1, period=20260002, "
                + "bookedDate=2026-02-10 00:00:00.0, billStatus=C, isCheck=false, isPost=false, sourceType=0}:"
                + CheckVoucherCountTask.class.getName()), saved(new CheckVoucherCountTask(), false));
    }
}
