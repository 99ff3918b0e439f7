/*
 * Runs save, submit and cancel on vouchers through the operation service and checks the bill
 * numbers the code rules give them. save asserts success and returns the ids left in ThreadCache
 * under "voucherLoopRepeatIds", which are the vouchers whose number was already taken. Voucher
 * numbers are read back from the table by id.
 */
package kd.fi.gl.voucher.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.cache.ThreadCache;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.fi.gl.TestDb;

class VoucherCodeRuleOpTest {
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        TestDb.seed("coderuleop", "host/examples/coderule.sql");
    }

    private static Map<Long, String> numbers() {
        // Reads only ids 600 to 699 into a TreeMap, so the map is ordered by id and compares equal
        // across calls.
        return DB.query(ROUTE, "SELECT fid, fbillno FROM t_gl_voucher WHERE fid BETWEEN 600 AND 699", null, rs -> {
            Map<Long, String> map = new TreeMap<>();
            while (rs.next()) {
                map.put(rs.getLong(1), rs.getString(2));
            }
            return map;
        });
    }

    private static Set<Long> save(Long... ids) {
        OperationResult result = OperationServiceHelper.executeOperate("save", "gl_voucher", ids, null);
        assertTrue(result.isSuccess());
        // Returns the repeat set from the current thread's cache, so it must be read on the thread
        // that ran the save.
        return ThreadCache.get("voucherLoopRepeatIds");
    }

    @Test
    void savedVouchersAreNumberedByTheirOrgsRuleInSequence() {
        // The repeat set is empty. 601 and 602 share a period and get 0001 and 0002, and 603's
        // period starts again at 0001. The other orgs' rules give their own formats.
        assertEquals(Set.of(), save(601L, 602L, 603L, 611L, 612L, 621L));
        Map<Long, String> numbers = numbers();
        assertEquals("JZ202602-0001", numbers.get(601L));
        assertEquals("JZ202602-0002", numbers.get(602L));
        assertEquals("JZ202603-0001", numbers.get(603L));
        assertEquals("ZB-001", numbers.get(611L));
        assertEquals("ZB-002", numbers.get(612L));
        assertEquals("X-1", numbers.get(621L));
        // saved again unchanged, the numbers stand
        assertEquals(Set.of(), save(601L, 611L));
        assertEquals(numbers, numbers());
    }

    @Test
    void submitStoresNumberAndStatusAndBringsTheBalancesThatCancelTakesOut() {
        assertTrue(OperationServiceHelper.executeOperate("submit", "gl_voucher", new Object[] {606L}, null).isSuccess());
        assertEquals("JZ202602-0001", numbers().get(606L));
        String balances = "SELECT faccountid, fperiodid, fendlocal FROM t_gl_balance ORDER BY faccountid";
        // Each row is printed as "id,status;". Only 606 moves to B, and 607 stays A.
        assertEquals("606,B;607,A;", TestDb.rowText("SELECT fid, fbillstatus FROM t_gl_voucher WHERE fid IN (606, 607) ORDER BY fid"));
        // The submit brings 70 into account 1001 and -70 into 6001 for 606's period.
        assertEquals(List.of("1001 20260002 70", "6001 20260002 -70"), TestDb.rows(balances));
        assertTrue(OperationServiceHelper.executeOperate("cancel", "gl_voucher", new Object[] {606L}, null).isSuccess());
        // Cancelling 606 removes both balance rows.
        assertEquals(List.of(), TestDb.rows(balances));
    }

    @Test
    void aTakenNumberIsSkippedWhenGeneratedAndReportedWhenKept() {
        // 601 and 602 take 0001 and 0002, so 0003 is next, which voucher 690 already holds.
        save(601L, 602L);
        // 605 is given JZ202602-0003, which 690 holds, and gets the next one; 604 keeps the number 690 holds
        assertEquals(Set.of(604L, 605L), save(605L, 604L));
        // The generated 0003 is taken, so 605 moves on to 0004. 604 keeps its duplicate 0003, and
        // both ids appear in the repeat set.
        assertEquals("JZ202602-0004", numbers().get(605L));
        assertEquals("JZ202602-0003", numbers().get(604L));
    }
}
