/*
 * Runs the account balance report through Host against a database seeded once for the class.
 * Options are layered as "name=value" overrides on a default properties file and turned into
 * filter items. Each report row is flattened into the string format documented on `report`, with
 * foreign columns chosen only when a row has a currency and its dataset has them. The final test
 * opens a query context to read the profit-and-loss data sources directly, next to the report
 * output.
 */
package kd.fi.gl.report.accbalance.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Reader;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.TestDb;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.ds.impl.PLInitBalanceDS;
import kd.fi.gl.report.accbalance.v2.ds.impl.PLVoucherDS;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;

class AccBalReportTest {

    @BeforeAll
    static void seed() {
        // Seeded only once for all tests, so rows that one test adds with its own script remain
        // for the tests that run after it.
        TestDb.seed("accbal", "host/examples/accbal.sql");
    }

    /**
     * Defaults are loaded first, then each option overrides one key. An option needs an "=", and
     * only the text between the first and second "=" becomes its value.
     */
    private static ReportQueryParam param(String... options) throws Exception {
        Properties values = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("host/examples/accbal-default.properties"))) {
            values.load(in);
        }
        for (String option : options) {
            values.setProperty(option.split("=")[0], option.split("=")[1]);
        }
        ReportQueryParam param = new ReportQueryParam();
        // Every property, default or overridden, becomes one filter item with its string value.
        values.stringPropertyNames().forEach(name -> param.getFilter().addFilterItem(name, values.getProperty(name)));
        return param;
    }

    /** The report's rows as "rowtype org acctmid assgrp begindebit begincredit debit credit enddebit endcredit". */
    private static List<String> report(String... options) throws Exception {
        List<String> rows = new ArrayList<>();
        // The report can return several datasets, and their rows are appended in the order
        // returned.
        for (DataSet ds : Host.runReport("gl_rpt_accountbalance", param(options))) {
            // Only datasets that have an org column print the org; the others print "-".
            boolean org = ds.getRowMeta().getFieldIndex("org") >= 0;
            for (Row r : ds) {
                // Foreign amount columns are used only when the row has a currency and the dataset
                // has a debitfor column; otherwise local columns are read.
                String sfx = r.get("currency") != null && ds.getRowMeta().getFieldIndex("debitfor") >= 0 ? "for" : "local";
                rows.add(String.join(" ", r.getString("rowtype"), org ? String.valueOf(r.get("org")) : "-",
                        String.valueOf(r.get("acctmid")), String.valueOf(r.get("assgrp")),
                        amt(r, "begindebit" + sfx), amt(r, "begincredit" + sfx), amt(r, "debit" + sfx),
                        amt(r, "credit" + sfx), amt(r, "enddebit" + sfx), amt(r, "endcredit" + sfx)));
            }
        }
        return rows;
    }

    private static String amt(Row r, String field) {
        BigDecimal v = r.getBigDecimal(field);
        // A missing amount prints "null", as on total rows that have no account.
        return v == null ? "null" : v.stripTrailingZeros().toPlainString();
    }

    @Test
    void defaultReportSumsAccountsUpToParentsAndTotal() throws Exception {
        // Parent 1122 adds up its children: begin debit 0 + 400, period debit 500, credit 50, end
        // 450 + 400 = 850. The total counts only top accounts: begin debit 1300 + 1050 + 400 =
        // 2750 and end debit 1450 + 1050 + 850 = 3350.
        assertEquals(List.of(
                "ACCT_SUMMARY - 1001 0 1300 0 150 0 1450 0",
                "ACCT_SUMMARY - 1002 0 1050 0 0 0 1050 0",
                "ACCT_SUMMARY - 1122 0 400 0 500 50 850 0",
                "ACCT_SUMMARY - 112201 0 0 0 500 50 450 0",
                "ACCT_SUMMARY - 112202 0 400 0 0 0 400 0",
                "ACCT_SUMMARY - 2202 0 0 900 0 0 0 900",
                "TOTAL - null null 2750 900 650 50 3350 900"), report());
    }

    @Test
    void orgsWithAssistsInterleaveDetailBatchesUnderTheirOrgRow() throws Exception {
        // With orgs and assists shown, rows 6 to 10 cover the two children of 1122.
        List<String> rows = report("showorg=true", "showassist=true");
        // For 112201, the account row (org 0) is followed by the org 1 row and then one DEFAULT
        // row per assist group. The org row's end 450 is the sum of 300 and 200 - 50.
        assertEquals(List.of(
                "ACCT_SUMMARY 0 112201 0 0 0 500 50 450 0",
                "ORG_SUMMARY 1 112201 0 0 0 500 50 450 0",
                "DEFAULT 1 112201 1 0 0 300 0 300 0",
                "DEFAULT 1 112201 2 0 0 200 50 150 0",
                "ACCT_SUMMARY 0 112202 0 400 0 0 0 400 0"), rows.subList(6, 11));
        // In this layout the total row prints "null" for org, because its dataset has an org
        // column.
        assertEquals("TOTAL null null null 2750 900 650 50 3350 900", rows.get(rows.size() - 1));
    }

    @Test
    void foreignCurrencyAndEmptyPeriod() throws Exception {
        // Foreign currency 2 with unused rows hidden leaves only account 1002 and the total.
        List<String> usd = report("curtype=foreign", "currency=2", "hideunused=true");
        assertEquals(List.of("ACCT_SUMMARY - 1002 0 150 0 0 0 150 0", "TOTAL - null null 150 0 0 0 150 0"), usd);
        // A period with no entries still gives six account rows and a total, all of them zero.
        List<String> empty = report("startperiod=20251201", "endperiod=20251201");
        assertEquals(7, empty.size());
        assertEquals("TOTAL - null null 0 0 0 0 0 0", empty.get(6));
    }

    @Test
    void profitAndLossSourcesAreReadButNotMergedIntoTheReport() throws Exception {
        // Adds profit-and-loss data. Because the class is seeded only once, these rows stay for
        // any test that runs later.
        TestDb.run("host/examples/accbal-pl.sql");
        // The report's revenue row keeps the carry-over voucher in its period debit.
        assertEquals("ACCT_SUMMARY - 6001 0 0 0 500 500 0 0", report("orgs=1", "booktype=2").get(1));
        AccBalBatchRow batch = new AccBalBatchRow();
        batch.setAcctMids(new ArrayList<>(List.of(6001L, 4103L)));
        MulOrgQPRpt qp = new MulOrgQPRpt(param("orgs=1", "booktype=2").getFilter());
        // The data sources are read inside this try block, so they see the query parameters and
        // the batch of accounts 6001 and 4103. The context is closed afterwards.
        try (AccBalQueryContext ignored = AccBalQueryContext.open(qp, batch, null, null, null)) {
            // Opening balance (P&L accounts only): actual minus recorded year amounts; carry-over
            // voucher: each entry of the batch's accounts taken off, in range and in the year.
            List<String> rows = new ArrayList<>();
            PLInitBalanceDS.getInstance().getData().forEachRemaining(r -> rows.add(plRow(r)));
            PLVoucherDS.getInstance().getData().forEachRemaining(r -> rows.add(plRow(r)));
            // The first row comes from the opening balance source: 6001 has a year debit of -100.
            // The next two come from the carry-over voucher source, one negated row each for 6001
            // and 4103.
            assertEquals(List.of("6001 0 0 -100 0", "6001 -500 0 -500 0", "4103 0 -500 0 -500"), rows);
        }
    }

    /**
     * Prints the account followed by local debit, local credit, year debit and year credit. Each
     * amount must be non-null.
     */
    private static String plRow(IBalanceRow r) {
        return r.getAccountMid() + " " + String.join(" ", Stream.of(r.getDebitLocal(), r.getCreditLocal(),
                r.getYearDebitLocal(), r.getYearCreditLocal()).map(v -> v.stripTrailingZeros().toPlainString()).toArray(String[]::new));
    }
}
