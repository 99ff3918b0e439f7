/*
 * Checks three data check tasks against books.sql. On the seed each passes with no saved message;
 * after faults.sql each fails with the expected messages. A stop request ends a check as failed
 * with nothing saved.
 */
package kd.fi.gl.checktools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.fi.gl.TestDb;

class CheckTasksTest {

    @BeforeEach
    void seed() {
        TestDb.seed("checks", "host/examples/books.sql");
    }

    /**
     * Like the cash flow tests' helper, but it keeps only the check key and message.
     */
    private static List<String> messages(FIDataCheckTask task, boolean expected) {
        FIDataCheckUtil.clearResults();
        assertEquals(expected, task.execute());
        return FIDataCheckUtil.getResults().stream().map(r -> r[0] + ":" + r[3]).collect(Collectors.toList());
    }

    @Test
    void assistIndexCheckFollowsTheCatalogue() {
        assertTrue(messages(new GLAssistConstraintCheckTask(), true).isEmpty());
        // faults.sql runs on top of the seed, in the same in-memory database.
        TestDb.run("host/examples/faults.sql");
        assertEquals(List.of("glassistindexcheck:核算维度组合表缺少唯一索引。"), messages(new GLAssistConstraintCheckTask(), false));
    }

    @Test
    void acctBalanceCheckFindsSummaryRowsThatDifferFromDetails() {
        assertTrue(messages(new AcctBalanceCheckTask(), true).isEmpty());
        TestDb.run("host/examples/faults.sql");
        assertEquals(List.of("acctbalancecheck:明细表和汇总表本期发生数据不对。"), messages(new AcctBalanceCheckTask(), false));
    }

    @Test
    void balanceCheckRunsAllFourChecks() {
        // One instance is reused for both runs and for the later checkYearBal calls.
        BalanceCheckTask task = new BalanceCheckTask();
        assertTrue(messages(task, true).isEmpty());
        TestDb.run("host/examples/faults.sql");
        // All four messages come from one run, in this order.
        assertEquals(List.of("balancecheck:科目余额出现本期余额数据不对。", "balancecheck:现金流量出现本期余额数据不对。",
                "balancecheck:科目本年累计数据不对。", "balancecheck:科目期初期末数据不对。"), messages(task, false));
        // checkYearBal can be called apart from execute; item1 and item2 each hold a single id,
        // 104 and 102.
        assertEquals(List.of(104L), task.checkYearBal().item1);
        assertEquals(List.of(102L), task.checkYearBal().item2);
    }

    @Test
    void aStopRequestEndsTheCheckFailed() {
        FIDataCheckUtil.clearResults();
        // The stop flag is static state in FIDataCheckUtil, so it is reset in finally to keep it
        // out of other tests.
        FIDataCheckUtil.setStop(true);
        try {
            assertFalse(new BalanceCheckTask().execute());
            assertTrue(FIDataCheckUtil.getResults().isEmpty());
        } finally {
            FIDataCheckUtil.setStop(false);
        }
    }
}
