package kd.fi.gl.checktools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;

class CheckTasksTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        System.setProperty(DB.URL_PROPERTY, "jdbc:h2:mem:checks;DB_CLOSE_DELAY=-1");
        run("host/examples/books.sql");
    }

    private static void run(String file) {
        DB.execute(ROUTE, "RUNSCRIPT FROM '" + Paths.get(file).toAbsolutePath() + "'");
    }

    private static List<String> messages(FIDataCheckTask task, boolean expected) {
        FIDataCheckUtil.clearResults();
        assertEquals(expected, task.execute());
        return FIDataCheckUtil.getResults().stream().map(r -> r[0] + ":" + r[3]).collect(Collectors.toList());
    }

    @Test
    void assistIndexCheckFollowsTheCatalogue() {
        assertTrue(messages(new GLAssistConstraintCheckTask(), true).isEmpty());
        run("host/examples/faults.sql");
        assertEquals(List.of("glassistindexcheck:核算维度组合表缺少唯一索引。"), messages(new GLAssistConstraintCheckTask(), false));
    }

    @Test
    void acctBalanceCheckFindsSummaryRowsThatDifferFromDetails() {
        assertTrue(messages(new AcctBalanceCheckTask(), true).isEmpty());
        run("host/examples/faults.sql");
        assertEquals(List.of("acctbalancecheck:明细表和汇总表本期发生数据不对。"), messages(new AcctBalanceCheckTask(), false));
    }

    @Test
    void balanceCheckRunsAllFourChecks() {
        BalanceCheckTask task = new BalanceCheckTask();
        assertTrue(messages(task, true).isEmpty());
        run("host/examples/faults.sql");
        assertEquals(List.of("balancecheck:科目余额出现本期余额数据不对。", "balancecheck:现金流量出现本期余额数据不对。",
                "balancecheck:科目本年累计数据不对。", "balancecheck:科目期初期末数据不对。"), messages(task, false));
        assertEquals(List.of(104L), task.checkYearBal().item1);
        assertEquals(List.of(102L), task.checkYearBal().item2);
    }

    @Test
    void aStopRequestEndsTheCheckFailed() {
        FIDataCheckUtil.clearResults();
        FIDataCheckUtil.setStop(true);
        try {
            assertFalse(new BalanceCheckTask().execute());
            assertTrue(FIDataCheckUtil.getResults().isEmpty());
        } finally {
            FIDataCheckUtil.setStop(false);
        }
    }
}
