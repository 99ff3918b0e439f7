package kd.fi.gl.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.OperateOption;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;

/**
 * Closing initialization of book 15 turns org 5's opening balances into balance rows in both
 * balance tables.
 */
class CloseInitBalanceOpTest {
    private static final DBRoute ROUTE = DBRoute.of("test");
    /**
     * rows() reads these by position: 0–2 are the key, 3–5 are local amounts, 6–7 are group
     * amounts.
     */
    private static final String COLS = "faccountid, fperiodid, fendperiodid, fbeginlocal, fendlocal, fyeardebitlocal, fgrpbeginlocal, fgrpendlocal";

    @BeforeEach
    void seed() {
        TestDb.seed("closeinit", "host/examples/closeinit.sql");
    }

    private static void closeInit() {
        // The operation must succeed; a failure here would otherwise surface only as wrong rows.
        assertTrue(OperationServiceHelper.executeOperate("closeinit", "gl_accountbook", new Object[]{15L}, OperateOption.create()).isSuccess());
    }

    /** Each row as "account period endperiod | beginlocal endlocal yeardebitlocal | grp begin end", stripped of trailing zeros. */
    private static List<String> rows(String table, String where) {
        List<String> rows = new ArrayList<>();
        // Ordering by beginlocal keeps account 5003's two group rows of the same period in a fixed
        // order (300 before 500).
        for (Row r : DB.queryDataSet("test", ROUTE, "SELECT " + COLS + " FROM " + table + " WHERE forgid = 5" + where
                + " ORDER BY faccountid, fperiodid, fbeginlocal")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                // " | " goes before columns 3 and 6. stripTrailingZeros with toPlainString prints
                // 1000.00 as 1000, not 1E+3.
                sb.append(i == 3 || i == 6 ? " | " : i == 0 ? "" : " ").append(r.getBigDecimal(i).stripTrailingZeros().toPlainString());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    void openingBalancesBecomeStartPeriodRows() {
        closeInit();
        // Two receivable rows (groups 8001, 8002) merge into one summary row; the all-zero and the deleted
        // openings make nothing; a group-currency-only opening makes a row in both tables.
        assertEquals(List.of("5001 20250012 99999999 | 1000 1000 400 | 1080 1080", "5002 20250012 99999999 | 720 720 720 | 780 780",
                "5003 20250012 99999999 | 300 300 0 | 324 324", "5003 20250012 99999999 | 500 500 0 | 540 540",
                "5005 20250012 99999999 | 0 0 0 | 0.5 0.5"), rows("t_gl_balance", ""));
        // The account table sums account 5003's groups: 300 + 500 = 800 local, 324 + 540 = 864
        // group.
        assertEquals(List.of("5001 20250012 99999999 | 1000 1000 400 | 1080 1080", "5002 20250012 99999999 | 720 720 720 | 780 780",
                "5003 20250012 99999999 | 800 800 0 | 864 864", "5005 20250012 99999999 | 0 0 0 | 0.5 0.5"), rows("t_gl_acctbalance", ""));
    }

    @Test
    void laterRowsAreRebuiltFromTheOpening() {
        // The later script adds movement rows after the start period, which close-init must
        // rebuild.
        TestDb.run("host/examples/closeinit-later.sql");
        closeInit();
        // A start-period row is put before the first later row; each later row begins at the previous end,
        // in the group currency too; the new year's year-to-date starts again.
        List<String> bank = List.of("5002 20250012 20260001 | 720 720 720 | 780 780", "5002 20260001 20260002 | 720 792 72 | 780 858",
                "5002 20260002 99999999 | 792 828 108 | 858 897");
        // Bank: 720 + 72 = 792 in 2026-01, then 792 + 36 = 828, with year-to-date debit 72 + 36 =
        // 108. The group side goes 780 → 858 → 897.
        assertEquals(bank, rows("t_gl_balance", " AND faccountid = 5002"));
        assertEquals(bank, rows("t_gl_acctbalance", " AND faccountid = 5002"));
        // The receivable's start row of group 8001 was right and is left so; the summary row is rebuilt with 8002.
        assertEquals(List.of("5003 20250012 99999999 | 500 500 0 | 540 540"), rows("t_gl_balance", " AND fassgrpid = 8001"));
        // Account 5003's summary row is rebuilt from both groups: 500 + 300 = 800.
        assertEquals(List.of("5003 20250012 99999999 | 800 800 0 | 864 864"), rows("t_gl_acctbalance", " AND faccountid = 5003"));
        // A second close-init must give the same rows.
        closeInit();
        assertEquals(bank, rows("t_gl_balance", " AND faccountid = 5002"));
    }

    @Test
    void aRowLeftAllZeroGoesAndTheRowBeforeItReachesTheNextOne() {
        TestDb.run("host/examples/closeinit-later.sql");
        // Cash: a start-period credit takes the opening to zero, and 2026-01 has no movement.
        DB.execute(ROUTE, "INSERT INTO t_gl_balance (fid, forgid, fbooktypeid, fperiodid, fendperiodid, faccounttableid, faccountid,"
                + " fcurrencyid, fcreditfor, fcreditlocal, fgrpcreditlocal) VALUES (505, 5, 1, 20250012, 20260001, 5, 5001, 1, 1000, 1000, 1080),"
                + " (506, 5, 1, 20260001, 20260002, 5, 5001, 1, 0, 0, 0)");
        // The opening of 1000 less a credit of 1000 ends at 0 (group 1080 − 1080). The all-zero
        // 2026-01 row is removed, so the start row's end period becomes 20260002.
        closeInit();
        assertEquals(List.of("5001 20250012 20260002 | 1000 0 400 | 1080 0", "5001 20260002 99999999 | 0 -50 0 | 0 -54"),
                rows("t_gl_balance", " AND faccountid = 5001"));
    }
}
