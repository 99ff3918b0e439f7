/*
 * Checks that moving reciprocal and balance rows from account table 1 onto table 2 through an
 * account mapping closes the old rows, writes new ones, and can be undone. Each test reseeds a
 * named in-memory database and runs AccountRefHandlerChain.execute once or twice through transfer.
 * It then compares the rows of t_gl_acccurrent, t_gl_balance and t_gl_acctbalance as text. New
 * rows carry generated ids, so newRows and the sublist mapping drop the first column before
 * comparing.
 */
package kd.fi.gl.accountref;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.fi.accountref.AccountTableRef;
import kd.fi.gl.TestDb;

class AccountRefHandlerChainTest {
    /**
     * The period the transfer takes effect in; every new balance row is expected to start at it
     * and run to 99999999.
     */
    private static final Long MARCH = 20260003L;
    /** Two old receivables onto one new account; 9998 is no account, so 2202 stays. */
    private static final Map<Long, Long> MAPPING = Map.of(1001L, 5001L, 1122L, 5122L, 1123L, 5122L, 2202L, 9998L);
    /**
     * Ordering by fid puts the five seeded rows first and the generated ones after them, which the
     * subList(5, ...) in the first test relies on.
     */
    private static final String ACCCURRENT = "SELECT fid, facctableid, faccountid, fassgrpid, famountbal, fmasterid,"
            + " feffectivedate, funeffectivedate FROM t_gl_acccurrent ORDER BY fid";
    private static final String BALANCE = "SELECT fid, fperiodid, fendperiodid, faccounttableid, faccountid, fassgrpid,"
            + " fbeginlocal, fyeardebitlocal, fendlocal FROM t_gl_balance ORDER BY fid";
    private static final String ACCTBALANCE = "SELECT fid, fperiodid, fendperiodid, faccounttableid, faccountid,"
            + " fbeginlocal, fyeardebitlocal, fendlocal FROM t_gl_acctbalance ORDER BY fid";

    @BeforeEach
    void seed() {
        TestDb.seed("accountref", "host/examples/accountref.sql");
    }

    /**
     * The two leading 1L arguments and the reference from table 1 to table 2 stay fixed; only the
     * mapping and the direction vary, with untrans true running the reverse.
     */
    private static void transfer(Map<Long, Long> newAccounts, boolean untrans) {
        AccountRefHandlerChain.execute(1L, 1L, MARCH, new AccountTableRef(1L, 2L, newAccounts), untrans);
    }

    @Test
    void transferClosesOldReciprocalRowsAndCarriesBalancesToNewAccounts() {
        transfer(MAPPING, false);
        List<String> acccurrent = TestDb.rows(ACCCURRENT);
        // Fields are fid, table, account, assist group, amount, master id, effective and
        // uneffective; old row 301 now ends where its copy under table 2 begins.
        assertEquals("301 1 1122 7 60 301 2026-01-10 00:00:00.0 2026-03-01 00:00:00.0", acccurrent.get(0));
        // the account without a new one and the row after the switch stay in force
        assertEquals("303 1 2202 0 30 303 2026-02-12 00:00:00.0 2999-12-31 00:00:00.0", acccurrent.get(2));
        assertEquals("304 1 1122 0 5 304 2026-03-02 00:00:00.0 2999-12-31 00:00:00.0", acccurrent.get(3));
        // 305 under 1123, the second account mapped onto 5122, is closed like 301.
        assertEquals("305 1 1123 0 20 305 2026-02-15 00:00:00.0 2026-03-01 00:00:00.0", acccurrent.get(4));
        // Without their fids, the three new rows copy 301, 302 and 305 into table 2 with their
        // amounts and master ids; 303 and 304 get no copy.
        assertEquals(List.of("2 5222 7 60 301 2026-03-01 00:00:00.0 2999-12-31 00:00:00.0",
                "2 5222 0 40 302 2026-03-01 00:00:00.0 2999-12-31 00:00:00.0",
                "2 5222 0 20 305 2026-03-01 00:00:00.0 2999-12-31 00:00:00.0"),
                acccurrent.subList(5, acccurrent.size()).stream().map(r -> r.substring(r.indexOf(' ') + 1)).toList());
        // Columns after dropping fid: period, end period, table, account, assist group, begin,
        // year debit, end.
        assertEquals(List.of("20260003 99999999 2 5101 0 530 30 530", "20260003 99999999 2 5222 7 100 100 100",
                "20260003 99999999 2 5222 0 60 60 60"), newRows(BALANCE));
        // The summary rows add up the assist groups, so 5222 gets 100 + 60 = 160 in each amount
        // column.
        assertEquals(List.of("20260003 99999999 2 5101 530 30 530", "20260003 99999999 2 5222 160 160 160"),
                newRows(ACCTBALANCE));
        // Table 2 also gets a t_gl_reci_init_state row for account 5122, with init ended in
        // 20260001.
        assertEquals(List.of("2 5122 20260001 1"), TestDb.rows("SELECT faccounttableid, faccountid, fendinitperiodid,"
                + " fisendinit FROM t_gl_reci_init_state WHERE faccounttableid = 2"));
    }

    @Test
    void untransLeavesTheThreeTablesAsTheyWere() {
        // The snapshots include fid, so they match only if the generated rows are removed and the
        // closed rows reopened exactly.
        List<String> before = TestDb.rows(ACCCURRENT);
        List<String> balBefore = TestDb.rows(BALANCE);
        List<String> sumBefore = TestDb.rows(ACCTBALANCE);
        transfer(MAPPING, false);
        transfer(MAPPING, true);
        assertEquals(before, TestDb.rows(ACCCURRENT));
        assertEquals(balBefore, TestDb.rows(BALANCE));
        assertEquals(sumBefore, TestDb.rows(ACCTBALANCE));
    }

    @Test
    void balancesMeetingOnOneNewKeyAreAddedUpAndAnExistingRowIsUpdated() {
        // Two separate transfers send 1001 and then 1122 onto the same new account, so the second
        // has to update the rows the first wrote.
        transfer(Map.of(1001L, 5001L), false);
        transfer(Map.of(1122L, 5001L), false);
        // Group 0 goes from the 530 begin and 30 year debit that 1001 alone gives to 570 and 70,
        // and group 7 joins as its own row.
        assertEquals(List.of("20260003 99999999 2 5101 0 570 70 570", "20260003 99999999 2 5101 7 100 100 100"),
                newRows(BALANCE));
        // Summing both groups gives 570 + 100 = 670 for begin and end, and 70 + 100 = 170 for year
        // debit.
        assertEquals(List.of("20260003 99999999 2 5101 670 170 670"), newRows(ACCTBALANCE));
    }

    /** The rows under the new account table, without their generated ids. */
    private static List<String> newRows(String sql) {
        // Field 3 of the BALANCE and ACCTBALANCE rows is faccounttableid, so only table 2 rows
        // pass; the leading generated fid is then cut off.
        return TestDb.rows(sql).stream().filter(r -> r.split(" ")[3].equals("2")).map(r -> r.substring(r.indexOf(' ') + 1))
                .toList();
    }
}
