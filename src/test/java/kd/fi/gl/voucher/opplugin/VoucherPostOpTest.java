/*
 * Posts vouchers through the operation service and checks the post flags, the per-id messages and
 * the copies made into a rule's target book. Copies are found through t_gl_voucher_relation. The
 * first test also reposts after resetting the flag and turns on a cross-org rule by direct SQL.
 * The second checks the reversing vouchers generated for exchange adjustment vouchers.
 */
package kd.fi.gl.voucher.opplugin;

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

class VoucherPostOpTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("voucherpost", "host/examples/post.sql");
    }

    private static OperationResult post(Object... ids) {
        // A fresh option is created for every call, so no variable carries over between posts.
        return OperationServiceHelper.executeOperate("post", "gl_voucher", ids, OperateOption.create());
    }

    @Test
    void postMarksTheVouchersAndCopiesThemOnceIntoTheRuleTargetBook() {
        OperationResult result = post(601L, 602L, 603L);
        // 603 is rejected with the expected message, and only 601 and 602 are marked posted.
        assertEquals(List.of(601L, 602L), result.getSuccessPkIds());
        assertEquals("{603=只有已审核的凭证才能过账。}", TestDb.messages(result).toString());
        assertEquals("601,1;602,1;603,0;", TestDb.rowText("SELECT fid, fispost FROM t_gl_voucher WHERE fid < 604 ORDER BY fid"));
        // Each posted voucher is copied from book 11 to book 12 under rule 1. The copy's status is
        // A and its debit matches the source: 80 and 30.
        assertEquals("601,11,12,1,A,80.0000000000;602,11,12,1,A,30.0000000000;", TestDb.rowText("SELECT r.fsrcvoucherid, r.fsrcbookid,"
                + " r.fdestbookid, r.fruleid, v.fbillstatus, v.fdebitlocamount FROM t_gl_voucher_relation r"
                + " JOIN t_gl_voucher v ON v.fid = r.fdestvoucherid ORDER BY r.fsrcvoucherid"));

        // Posting an already posted voucher is rejected with a message.
        assertEquals("{601=凭证已过账。}", TestDb.messages(post(601L)).toString());
        // Posted again (after an unpost), the voucher is not copied into book 12 a second time; a rule
        // across orgs copies the target org's share.
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET fispost = '0' WHERE fid = 601");
        post(601L);
        // After the flag is reset and 601 is posted again, there is still only one relation, to
        // book 12.
        assertEquals("12;", TestDb.rowText("SELECT fdestbookid FROM t_gl_voucher_relation WHERE fsrcvoucherid = 601"));
        // Rule 1 becomes cross-org, copying org 1's vouchers to org 2 at a ratio of 50, and book
        // 22 is added for org 2.
        DB.execute(ROUTE, "UPDATE t_gl_vourulecon SET fiscrossorgsyn = '1'");
        DB.execute(ROUTE, "INSERT INTO t_gl_vouruleconentry (fentryid, fid, fseq, fsourceorgid, ftargetorgid, fsynration) VALUES (1, 1, 1, 1, 2, 50)");
        DB.execute(ROUTE, "INSERT INTO t_gl_accountbook (fid, fnumber, forgid, fbookstypeid, fcurperiodid) VALUES (22, 'B22', 2, 2, 20260003)");
        DB.execute(ROUTE, "UPDATE t_gl_voucher SET fispost = '0' WHERE fid = 601");
        post(601L);
        // Org 2's copy in book 22 takes 50 percent of 601's 80, so its first entry has a debit of
        // 40.
        assertEquals("2,40.0000000000;", TestDb.rowText("SELECT v.forgid, e.flocaldebit FROM t_gl_voucher_relation r JOIN t_gl_voucher v"
                + " ON v.fid = r.fdestvoucherid JOIN t_gl_voucherentry e ON e.fid = v.fid AND e.fseq = 1 WHERE r.fdestbookid = 22"));
    }

    @Test
    void exchangeAdjustmentVouchersAreReversedInTheNextPeriodAsTheirBillSays() {
        OperationResult result = post(605L, 606L, 604L);
        // All three are posted, and the success ids keep the order they were given in.
        assertEquals(List.of(605L, 606L, 604L), result.getSuccessPkIds());
        // 604 still counts as a success, but the result carries the expected message about its
        // reversing voucher.
        assertEquals("{604=V604自动生成凭证冲销失败：Org two未维护冲销凭证的会计年度，无法生成相关凭证。}", TestDb.messages(result).toString());
        // 605's reversal keeps the debit side with -12. 606's reversal moves to the credit side
        // (entry dc -1) with 7. Both land in the next period.
        assertEquals("605,1,20260004,2026-04-01 00:00:00,1001,1,-12.0000000000,0.0000000000;"
                        + "606,2,20260004,2026-04-01 00:00:00,1001,-1,0.0000000000,7.0000000000;",
                TestDb.rowText("SELECT v.fsourcebill, v.fagainsttype, v.fperiodid, v.fbookeddate, e.faccountid, e.fentrydc, e.flocaldebit,"
                        + " e.flocalcredit FROM t_gl_voucher v JOIN t_gl_voucherentry e ON e.fid = v.fid AND e.fseq = 1"
                        + " WHERE v.fsourcebill <> 0 ORDER BY v.fsourcebill"));
    }
}
