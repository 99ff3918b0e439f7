/*
 * Exercises the red reversal ("voucheragainst") and blue reversal ("bluewriteoff") operations on
 * gl_voucher through the platform operation service, then checks the vouchers, entries and
 * reverse-relation rows they write with direct SQL. Every test starts from the same seeded data
 * and reaches the new voucher through reversalOf. Some tests first change that data or insert a
 * parameter row to steer which branch the operation takes.
 */
package kd.fi.gl.voucher.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;

class VoucherAgainstTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        // Reseeding before each test undoes the updates, deletes and parameter rows of the
        // previous one, so the tests do not depend on their order.
        TestDb.seed("voucheragainst", "host/examples/writeoff.sql");
    }

    /**
     * The result carries the successful ids, and TestDb.messages turns it into per-id error text.
     */
    private static OperationResult op(String operation, Object... ids) {
        return OperationServiceHelper.executeOperate(operation, "gl_voucher", ids, OperateOption.create());
    }

    /**
     * Returns the id of the voucher whose source bill is sourceId, or 0 when there is none; with
     * several matches only the first row is read.
     */
    private static long reversalOf(long sourceId) {
        return DB.query(ROUTE, "SELECT fid FROM t_gl_voucher WHERE fsourcebill = " + sourceId, rs -> rs.next() ? rs.getLong(1) : 0L);
    }

    @Test
    void redReversalNegatesTheAmountsInTheCurrentPeriodOnce() {
        // One failing id does not sink the batch: 501 succeeds while 503 and 504 each get their
        // own message.
        OperationResult result = op("voucheragainst", 501L, 503L, 504L);
        assertEquals(List.of(501L), result.getSuccessPkIds());
        assertEquals("{503=已过账凭证才能进行冲销。, 504=冲销失败，余额结转的凭证不能进行冲销操作。}", TestDb.messages(result).toString());
        long red = reversalOf(501L);
        // Status A, reverse flag 1, against type 1 (red), booked in period 20260003 on 2026-03-31.
        assertEquals("A,1,1,20260003,2026-03-31 00:00:00,83bfebc8000017ac;",
                TestDb.rowText("SELECT fbillstatus, fisreverse, fagainsttype, fperiodid, fbookeddate, fsourcesys FROM t_gl_voucher WHERE fid = " + red));
        // A red reversal keeps each side and negates the amount: debit 100 becomes debit -100, and
        // the credit and cash-flow amount of 6001 become -100.
        assertEquals("1001,1,-100.0000000000,0.0000000000,null;6001,-1,0.0000000000,-100.0000000000,-100.0000000000;",
                TestDb.rowText("SELECT faccountid, fentrydc, flocaldebit, flocalcredit, fmaincfamount FROM t_gl_voucherentry WHERE fid = " + red + " ORDER BY fseq"));
        // Each source entry gets a type-1 relation row, which is how the second attempt below
        // finds nothing left to reverse.
        assertEquals("5011,1;5012,1;", TestDb.rowText("SELECT fsrcentryid, fagainsttype FROM t_gl_reverserelation WHERE ftargentity = " + red + " ORDER BY fsrcentryid"));

        // Nothing is left to reverse the second time.
        assertEquals("{501=该凭证未冲销金额为零或为负，不可进行冲销。}", TestDb.messages(op("voucheragainst", 501L)).toString());
    }

    @Test
    void aChineseDescriptionWiderThanTheLimitButShorterInCharactersIsKeptWhole() {
        // Six repeats of a six-character text give 36 characters, which is 108 bytes in UTF-8.
        String desc = "收到客户货款".repeat(6);
        DB.execute(ROUTE, "UPDATE t_gl_voucherentry SET fedescription = ? WHERE fentryid = 5011", new Object[] {desc});
        assertEquals(List.of(501L), op("voucheragainst", 501L).getSuccessPkIds());
        // The expected text is the prefix naming the source period and voucher, followed by the
        // whole description with nothing cut off.
        assertEquals("冲销 2026-02 Journal V501 号凭证-" + desc + ";", TestDb.rowText(
                "SELECT fedescription FROM t_gl_voucherentry WHERE fseq = 1 AND fid = " + reversalOf(501L)));
    }

    @Test
    void blueReversalSwapsSidesAndAReversalIsNotReversedUnlessTheParameterAllowsIt() {
        assertEquals(List.of(502L), op("bluewriteoff", 502L).getSuccessPkIds());
        long blue = reversalOf(502L);
        // A blue reversal keeps the amounts positive and swaps the sides: 1002 moves from debit to
        // a credit of 50, and its quantity of 2 is kept.
        assertEquals("1002,-1,0.0000000000,50.0000000000,2.0000000000;1001,1,50.0000000000,0.0000000000,0.0000000000;",
                TestDb.rowText("SELECT faccountid, fentrydc, flocaldebit, flocalcredit, fquantity FROM t_gl_voucherentry WHERE fid = " + blue + " ORDER BY fseq"));
        // DISTINCT with the trailing ";" stripped leaves the bare type, where 2 marks a blue
        // reversal.
        assertEquals("2", TestDb.rowText("SELECT DISTINCT fagainsttype FROM t_gl_voucher WHERE fid = " + blue).replace(";", ""));

        // Posting the reversal first means the rejection below comes from its being a reversal,
        // not from its being unposted.
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET fispost = '1' WHERE fid = " + blue);
        assertEquals("{" + blue + "=源凭证是冲销凭证，不允许再次冲销。}", TestDb.messages(op("bluewriteoff", blue)).toString());
        // The bill parameter repeatagainst set to true lets the same operation on the reversal
        // succeed.
        DB.execute(ROUTE, "INSERT INTO t_bos_billparam VALUES ('83bfebc8000017ac', 'fi.gl.opplugin.voucher.repeatagainst', 'true')");
        assertEquals(List.of(blue), op("bluewriteoff", blue).getSuccessPkIds());
    }

    @Test
    void aPartlyReversedVoucherReversesOnlyTheRowsLeftAgainstTheirOwnSourceRows() {
        op("voucheragainst", 501L);
        // The entry is deleted before its relation row because the subquery finds the entry
        // through that row, leaving only 5011 counted as reversed.
        DB.execute(ROUTE, "DELETE FROM t_gl_voucherentry WHERE fentryid = (SELECT ftargentryid FROM t_gl_reverserelation WHERE fsrcentryid = 5012)");
        DB.execute(ROUTE, "DELETE FROM t_gl_reverserelation WHERE fsrcentryid = 5012");
        assertEquals(List.of(501L), op("bluewriteoff", 501L).getSuccessPkIds());
        // Exactly one blue relation exists, for 5012, and it moves 6001 from the credit side of
        // the source to a debit of 100.
        assertEquals("5012,6001,1,100.0000000000;", TestDb.rowText("SELECT r.fsrcentryid, e.faccountid, e.fentrydc, e.flocaldebit FROM t_gl_reverserelation r"
                + " JOIN t_gl_voucherentry e ON e.fentryid = r.ftargentryid WHERE r.fagainsttype = '2'"));
    }

    @Test
    void crossYearReversalOfProfitAndLossNeedsTheOrgParameter() {
        // The new 2025-12 period puts 501 in the year before the 2026 reversal period, so the
        // reversal crosses a year.
        DB.execute(ROUTE, "INSERT INTO t_bd_period (fid, fname, fperiodyear, fperiodnumber, fperiodtypeid) VALUES (20250012, '2025-12', 2025, 12, 1)");
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET fperiodid = 20250012 WHERE fid = 501");
        assertEquals("{501=损益类科目不允许跨年冲销，建议通过“以前年度损益调整”科目做调整凭证。}", TestDb.messages(op("voucheragainst", 501L)).toString());
        // The system parameter coveryeargainst set to 1 lifts the block on reversing
        // profit-and-loss accounts across years.
        DB.execute(ROUTE, "INSERT INTO t_bos_sysparam VALUES (1, 'coveryeargainst', '1')");
        assertEquals(List.of(501L), op("voucheragainst", 501L).getSuccessPkIds());
    }
}
