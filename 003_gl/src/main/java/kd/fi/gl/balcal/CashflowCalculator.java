/*
 * Turns cash-flow log rows, or one period's vouchers when recalculating, into rows of
 * t_gl_cashflow by filling the hooks of the shared balance calculator: the SQL it runs, how a row
 * becomes a key and amounts, and the parameters of each insert or update. A row holds the period's
 * amount and the year's running amount, and a change to one period is also queued onto later rows
 * of the same year through dealNext. Key columns follow CashflowKey's value order, and the amount
 * lists built here follow AMOUNT_FIELDS.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;

/**
 * Cash-flow balances t_gl_cashflow (keyed by item master id, currency, assist group and common
 * assists), from the log t_gl_cashflow_log or, when recalculating, from the main and
 * supplementary cash-flow items of the submitted and audited vouchers. The amounts are in the
 * voucher's local currency, so a row's original and local amounts are the same. There is no
 * summary table.
 */
public class CashflowCalculator extends CalculatorBase<CashflowData, CashflowLog, CashflowKey> {

    /**
     * Column order of the four amounts; the insert SQL, the amount columns to select, and the
     * lists from getNewBalAmtParam, getUpdateBalAmtParam and equals all follow it.
     */
    private static final String AMOUNT_FIELDS = "famountfor,famountlocal,fyearamountfor,fyearamountlocal";

    @Override
    protected String getTab() {
        return "t_gl_cashflow";
    }

    /** Cash flows keep no summary table. */
    @Override
    protected String getSumupTab() {
        return "";
    }

    @Override
    protected String getLogTab() {
        return "t_gl_cashflow_log";
    }

    @Override
    protected String[] getKeyFields() {
        // Same order as CashflowKey.getKeyValues (item, currency, assist group, then common
        // assists), so key values bind to the right columns.
        List<String> fields = new ArrayList<>(Arrays.asList("fcfitemid", "fcurrencyid", "fassgrpid"));
        fields.addAll(Arrays.asList(comassistFields()));
        return fields.toArray(new String[0]);
    }

    @Override
    protected String[] getSumupKeyFields() {
        return getKeyFields();
    }

    @Override
    protected String[] getOrderBy() {
        List<String> fields = new ArrayList<>(Collections.singletonList("fperiodid"));
        fields.addAll(Arrays.asList(getKeyFields()));
        return fields.toArray(new String[0]);
    }

    @Override
    protected String getLogSql() {
        // Whatever getComassistField returns is spliced directly before famount, so it must be
        // empty or end in its own comma.
        return "SELECT fid,fvoucherid,fperiodid,fcount,fcfitemid,fcurrencyid,fassgrpid," + getComassistField() + "famount FROM "
            + getLogTab() + " WHERE forgid = ? AND fbooktypeid = ? AND fcalculated = '0' ORDER BY " + String.join(",", getOrderBy());
    }

    /**
     * One row per main item and per supplementary item of the entries (the supplementary one has
     * no assist group), and, on profit-and-loss accounts of vouchers not from the profit carry-over
     * and of books whose cash flows have started, one row of the profit item for credit minus
     * debit; all in the voucher's local currency.
     */
    private String getBillSql(boolean entryRedundantFilterEnable, String accountFilter) {
        // Each common assist becomes "e.fcomassistNid fcomassistNid,", and the trailing comma lets
        // the list sit straight before the amount expression in all three parts.
        StringBuilder comassists = new StringBuilder();
        for (String field : comassistFields()) {
            comassists.append("e.").append(field).append(' ').append(field).append(',');
        }
        // With the entry filter on, org, book type and period are matched on the entry's columns
        // instead of the voucher's; only the alias changes, not the placeholders, so the
        // parameters are the same either way.
        String alias = entryRedundantFilterEnable ? "e" : "v";
        String select = "SELECT v.fid fvoucherid,v.fperiodid,1 fcount,c.fmasterid fcfitemid,v.flocalcurid fcurrencyid,";
        String from = " FROM t_gl_voucher v INNER JOIN t_gl_voucherentry e ON e.fid = v.fid INNER JOIN t_bd_account a ON a.fid = e.faccountid";
        String where = " WHERE " + alias + ".forgid = ? AND " + alias + ".fbooktypeid = ? AND " + alias + ".fperiodid = ?"
            + " AND v.fbillstatus IN (?,?)" + accountFilter;
        // Placeholders in text order: the first part's WHERE, the second part's WHERE, fisprefit
        // in the third part's join, the third part's WHERE, then account type and source type.
        // getBillParams below binds them in exactly this order. MIN(fid) yields a single profit
        // item even when several carry the flag.
        return select + "e.fmaincfassgrpid fassgrpid," + comassists + "e.fmaincfamount famount" + from
            + " INNER JOIN t_gl_cashflowitem c ON c.fid = e.fmaincfitemid" + where
            + " UNION ALL " + select + "0 fassgrpid," + comassists + "e.fsuppcfamount famount" + from
            + " INNER JOIN t_gl_cashflowitem c ON c.fid = e.fsuppcfitemid" + where
            + " UNION ALL " + select + "0 fassgrpid," + comassists + "e.flocalcredit - e.flocaldebit famount" + from
            + " INNER JOIN t_bd_accounttype t ON t.fid = a.faccounttypeid INNER JOIN t_gl_accountbook b ON b.fid = v.fbookid"
            + " INNER JOIN t_gl_cashflowitem c ON c.fid = (SELECT MIN(fid) FROM t_gl_cashflowitem WHERE fisprefit = ?)" + where
            + " AND t.faccounttype = ? AND v.fsourcetype <> ? AND b.fcashinitperiodid <> 0 AND b.fcashinitperiodid <= v.fperiodid";
    }

    /** The parameters of the three parts of the bill SQL. */
    private static Object[] getBillParams(List<Object> filterParams) {
        // Trace with no account filter: the five filter values (org, book type, period, "B", "C")
        // go in three times, with the flag and the two codes between, giving 5 × 3 + 3 = 18
        // values; two account master ids make each set 7, giving 24.
        List<Object> all = new ArrayList<>(filterParams);
        all.addAll(filterParams);
        // Fills fisprefit = ? in the third part's join, which precedes that part's WHERE.
        all.add("1");
        all.addAll(filterParams);
        // Account type "4" is profit and loss; source type "1" is the profit carry-over.
        all.add("4");
        all.add("1");
        return all.toArray();
    }

    @Override
    protected DataSet getBillDataSet(long orgId, long bookTypeId, long periodId) {
        // No account filter and the voucher-column alias, so every account of the period is read.
        return DB.queryDataSet("CashflowCalculator.getBillDataSet", gl, getBillSql(false, ""),
            getBillParams(Arrays.asList(getBillParams(orgId, bookTypeId, periodId))));
    }

    @Override
    protected String getBillSqlAccount(long orgId, int accountMasterIdCount, boolean entryRedundantFilterEnable) {
        return getBillSql(entryRedundantFilterEnable, accountFilter(accountMasterIdCount));
    }

    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
        boolean entryRedundantFilterEnable) {
        return getBillParams(getBillFilterParams(orgId, bookTypeId, periodId, accountMasterIds));
    }

    @Override
    protected String getAmountSelectFields(boolean reCal) {
        return AMOUNT_FIELDS;
    }

    @Override
    protected CashflowData getBalanceData(ResultSet rs, boolean reCal) throws SQLException {
        // Null amounts are read as zero, so the add, subtract and compareTo calls on these four
        // fields never meet a null.
        return new CashflowData(rs.getLong("fid"), rs.getLong("fperiodid"), rs.getLong("fendperiodid"), rs.getInt("fcount"),
            nz(rs.getBigDecimal("famountfor")), nz(rs.getBigDecimal("famountlocal")), nz(rs.getBigDecimal("fyearamountfor")),
            nz(rs.getBigDecimal("fyearamountlocal")));
    }

    @Override
    protected CashflowKey getPK(ResultSet rs) throws SQLException {
        return new CashflowKey(rs.getLong("fcfitemid"), rs.getLong("fcurrencyid"), rs.getLong("fassgrpid"), comassists(rs));
    }

    @Override
    protected CashflowKey getSumupPK(ResultSet rs) throws SQLException {
        return getPK(rs);
    }

    @Override
    protected CashflowKey getPK(Row row) {
        // Null key columns read as 0, as rs.getLong gives for stored rows, so log keys and stored
        // keys compare alike.
        return new CashflowKey(longOf(row, "fcfitemid"), longOf(row, "fcurrencyid"), longOf(row, "fassgrpid"), comassists(row));
    }

    @Override
    protected CashflowLog getLogData(Row row) {
        CashflowLog log = new CashflowLog();
        log.setCount(row.getInteger("fcount"));
        log.setAmount(row.getBigDecimal("famount"));
        return log;
    }

    @Override
    protected List<BigDecimal> getNewBalAmtParam(CashflowKey key, long periodId, CashflowLog logData, CashflowData preBalData) {
        // The year total continues only from a previous row of the same year. Example: a same-year
        // previous row with year amount 100 and a log amount of 30 give [30, 30, 130, 130]; a
        // previous row from an earlier year, or none, gives [30, 30, 30, 30].
        boolean sameYear = preBalData != null && year(preBalData.getPeriodId()) == year(periodId);
        BigDecimal amount = logData.getAmount();
        BigDecimal yearFor = (sameYear ? preBalData.yearAmountFor : BigDecimal.ZERO).add(amount);
        BigDecimal yearLocal = (sameYear ? preBalData.yearAmountLocal : BigDecimal.ZERO).add(amount);
        return Arrays.asList(amount, amount, yearFor, yearLocal);
    }

    @Override
    protected List<BigDecimal> getUpdateBalAmtParam(long periodId, CashflowLog logData, CashflowData bal, CashflowData preBal,
        boolean reCal, long startPeriodId) {
        BigDecimal amount = logData.getAmount();
        // Incremental: the values are deltas for the additive UPDATE, so each amount column grows
        // by the log amount.
        if (!reCal) {
            return Arrays.asList(amount, amount, amount, amount);
        }
        // Recalculation sets values outright: the year amount drops the old period amount and adds
        // the new one. Example: stored 50 with year 200 and a new amount of 30 give year 180.
        return Arrays.asList(amount, amount, bal.yearAmountFor.subtract(bal.amountFor).add(amount),
            bal.yearAmountLocal.subtract(bal.amountLocal).add(amount));
    }

    @Override
    protected boolean equals(CashflowData bal, BigDecimal[] updParam) {
        // compareTo ignores scale, so 1.0 and 1.00 count as equal.
        return bal.amountFor.compareTo(updParam[0]) == 0 && bal.amountLocal.compareTo(updParam[1]) == 0
            && bal.yearAmountFor.compareTo(updParam[2]) == 0 && bal.yearAmountLocal.compareTo(updParam[3]) == 0;
    }

    @Override
    protected boolean isBalZero(CashflowData bal, CashflowLog logData) {
        BigDecimal amount = logData.getAmount();
        // True only when all four amounts come to zero after adding the log amount, e.g. stored 40
        // and year 40 with a log amount of -40.
        return bal.amountLocal.add(amount).signum() == 0 && bal.yearAmountLocal.add(amount).signum() == 0
            && bal.amountFor.add(amount).signum() == 0 && bal.yearAmountFor.add(amount).signum() == 0;
    }

    /** Later rows of the same year take the change in their year amounts; later years are untouched. */
    private void dealNext(long periodId, BigDecimal amount, Iterator<CashflowData> iterator, Params params, long curBalId) {
        // Consumes the iterator to its end; each triple fills the two increments and the fid of
        // getUpdCurrYBalSql.
        while (iterator.hasNext()) {
            CashflowData next = iterator.next();
            // The current row is skipped, since its own update already carries the change in its
            // year amounts.
            if (next.getId() != curBalId && year(next.getPeriodId()) == year(periodId)) {
                params.addUpdateCurrYBalParam(new Object[] {amount, amount, next.getId()});
            }
        }
    }

    @Override
    protected void dealNext(long periodId, CashflowLog logData, Iterator<CashflowData> iterator, Params params, long curBalId,
        long preEndPeriodId) {
        dealNext(periodId, logData.getAmount(), iterator, params, curBalId);
    }

    @Override
    protected void recalDealNext(long periodId, CashflowLog logData, Iterator<CashflowData> iterator, Params params, CashflowData bal,
        long curBalId, long preEndPeriodId) {
        // The change is the new amount minus the stored one, matching getUpdateBalAmtParam: stored
        // 50 and new 30 add -20 to each later row of the year. amountLocal serves for both since
        // original and local are equal.
        dealNext(periodId, logData.getAmount().subtract(bal.amountLocal), iterator, params, curBalId);
    }

    @Override
    protected String getInsertBalSql() {
        String[] keys = getKeyFields();
        // Five fixed columns, the key columns, four amounts and fcount; two common assists give 5
        // + 5 + 4 + 1 = 15 placeholders.
        int size = 5 + keys.length + 4 + 1;
        return "INSERT INTO " + getTab() + " (fid,forgid,fbooktypeid,fperiodid,fendperiodid," + String.join(",", keys) + ","
            + AMOUNT_FIELDS + ",fcount) VALUES (" + String.join(",", Collections.nCopies(size, "?")) + ")";
    }

    @Override
    protected String getUpdBalSql(boolean reCal) {
        // Parameters in both forms: the four amounts in AMOUNT_FIELDS order, the count, then fid.
        // Recalculation overwrites, while the other form adds to the stored values.
        if (reCal) {
            return "UPDATE " + getTab() + " SET famountfor = ?,famountlocal = ?,fyearamountfor = ?,fyearamountlocal = ?,fcount = ? WHERE fid = ?";
        }
        return "UPDATE " + getTab() + " SET famountfor = famountfor + ?,famountlocal = famountlocal + ?,"
            + "fyearamountfor = fyearamountfor + ?,fyearamountlocal = fyearamountlocal + ?,fcount = fcount + ? WHERE fid = ?";
    }

    @Override
    protected String getUpdCurrYBalSql() {
        return "UPDATE " + getTab() + " SET fyearamountfor = fyearamountfor + ?,fyearamountlocal = fyearamountlocal + ? WHERE fid = ?";
    }

    /** A later year's cash flows do not carry an earlier year's, so nothing is ever queued for it. */
    @Override
    protected String getUpdLaterYBalSql() {
        return "";
    }

    @Override
    protected LogList<CashflowKey> sumLogList(LogList<CashflowKey> logList) {
        // Returns an empty list whatever it is given, as there is no summary table.
        return new LogList<>();
    }

    /**
     * These three hooks do nothing for cash flows.
     */
    @Override
    protected void putCache(CashflowData bal) {
    }

    @Override
    protected void putCache(CashflowLog logData, CashflowKey key, long orgId, long bookTypeId, long periodId) {
    }

    @Override
    protected void updateVerBalance() {
    }
}
