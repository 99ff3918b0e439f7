/*
 * Checks simulated and automatic write-off of reciprocal items against a freshly seeded database.
 * Each test builds a scheme for one account and one write-off mode and passes it to WriteOffImpl.
 * Simulation results come back as DataSets, which `rows` flattens into space-joined strings for
 * comparison. Automatic write-off is checked by reading the stored open amounts and write-off
 * pairs straight from the tables.
 */
package kd.fi.gl.reciprocal.simulate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.TestDb;
import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.enums.writeoff.WriteOffField;
import kd.fi.gl.reciprocal.ReciprocalScheme;

class WriteOffImplTest {
    /**
     * Route for the direct SQL reads that check what automatic write-off stored.
     */
    private static final DBRoute ROUTE = DBRoute.of("test");

    @BeforeEach
    void seed() {
        // Reseeded before every test, because the auto write-off test updates open amounts and
        // adds write-off rows.
        TestDb.seed("reciprocal", "host/examples/reciprocal.sql");
    }

    /**
     * Every argument except the account and the mode is fixed, so the tests differ only in those
     * two values.
     */
    private static ReciprocalScheme scheme(long account, WriteOffMode mode) {
        // Local midnight in the system zone, so the instant depends on the machine's zone.
        Date date = Date.from(LocalDate.of(2026, 3, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
        return new ReciprocalScheme(1, 1, date, List.of(account), List.of(1L), List.of(1L), mode, true);
    }

    /**
     * Each row becomes its requested field values joined by single spaces. BigDecimals have
     * trailing zeros stripped and are printed plainly, so 80.00 and 80 both become "80". Every
     * other value goes through String.valueOf, so a null prints as "null".
     */
    private static List<String> rows(DataSet ds, String... fields) {
        List<String> rows = new ArrayList<>();
        for (Row row : ds) {
            List<String> values = new ArrayList<>();
            for (String field : fields) {
                Object v = row.get(field);
                values.add(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v));
            }
            rows.add(String.join(" ", values));
        }
        return rows;
    }

    @Test
    void simulationAgesWhatIsLeftOpenPerCustomer() {
        WriteOffImpl writeOff = new WriteOffImpl();
        // Each entry is listed as entry id, customer, open amount and aging days. Two entries of
        // customer 3001 keep 40 open each, and entry 22 of 3002 keeps 10.
        List<String> expected = List.of("11 3001 40 80", "31 3001 40 11", "22 3002 10 44");
        // The detail is asserted for every mode, so for this data the mode must not change which
        // amounts stay open.
        for (WriteOffMode mode : WriteOffMode.values()) {
            assertEquals(expected, rows(writeOff.schemeSimulateWriteOffDetail(List.of(scheme(1122, mode))),
                    "entryid", "f000001", "unwriteoffamt", "agingdays"));
        }
        // Summary for 3001: 80 = 40 + 40. Entry 31 at 11 days falls in 0-30, and entry 11 at 80
        // days falls in 61-90. For 3002, entry 22 at 44 days puts its 10 in 31-60.
        assertEquals(List.of("3001 80 40 0 40 0", "3002 10 0 10 0 0"), rows(writeOff.schemeSimulateWriteOffSummary(
                List.of(scheme(1122, WriteOffMode.ORDER))), "f000001", "unwriteoffamt", "aging0to30", "aging31to60", "aging61to90", "agingover90"));
        // Grouped by account with the open amount summed and f000001 carried as an extra column,
        // giving one row per account and customer.
        DataSet grouped = writeOff.schemeSimulateWriteOff(List.of(scheme(1122, WriteOffMode.ORDER)),
                List.of(WriteOffField.ACCOUNT), List.of(WriteOffField.UNWRITEOFFAMT), List.of("f000001"));
        assertEquals(List.of("1122 3001 80", "1122 3002 10"), rows(grouped, "account", "f000001", "unwriteoffamt"));
    }

    @Test
    void noAssistAccountOrMissingColumnGivesAnEmptyResult() {
        WriteOffImpl writeOff = new WriteOffImpl();
        // A scheme on account 2202 yields no detail rows at all.
        assertTrue(writeOff.schemeSimulateWriteOffDetail(List.of(scheme(2202, WriteOffMode.ORDER))).isEmpty());
        // f000002 has no data in this seed, yet the empty result still keeps the field order:
        // group fields, then sum fields, then extra columns.
        DataSet grouped = writeOff.schemeSimulateWriteOff(List.of(scheme(1122, WriteOffMode.ORDER)),
                List.of(WriteOffField.ACCOUNT), List.of(WriteOffField.UNWRITEOFFAMT), List.of("f000002"));
        assertTrue(grouped.isEmpty());
        assertEquals(List.of("account", "unwriteoffamt", "f000002"), Arrays.asList(grouped.getRowMeta().getFieldNames()));
    }

    @Test
    void autoWriteOffStoresOpenAmountsFirstInFirstOutOnce() {
        WriteOffImpl writeOff = new WriteOffImpl();
        writeOff.schemeAutoWriteOff(scheme(1122, WriteOffMode.ORDER));
        // Runs twice. The expected state matches a single pass, so the second call must not write
        // off anything again.
        writeOff.schemeAutoWriteOff(scheme(1122, WriteOffMode.ORDER));
        // Open amounts after first-in-first-out matching. Credit 32 pays 50 to debit 12 and then
        // 20 to debit 22, which leaves 22 with 10. Entry 31 is never touched and keeps 40.
        assertEquals(List.of("11 40", "12 0", "21 0", "22 10", "31 40", "32 0"), rows(DB.queryDataSet("t", ROUTE,
                "SELECT fentryid, fopenamount FROM t_gl_rcpitem ORDER BY fentryid"), "fentryid", "fopenamount"));
        // One row per pairing, in insertion order: debit entry, credit entry, amount.
        assertEquals(List.of("11 21 60", "12 32 50", "22 32 20"), rows(DB.queryDataSet("t", ROUTE,
                "SELECT fdebitentryid, fcreditentryid, famount FROM t_gl_rcpwriteoff ORDER BY fid"),
                "fdebitentryid", "fcreditentryid", "famount"));
    }
}
