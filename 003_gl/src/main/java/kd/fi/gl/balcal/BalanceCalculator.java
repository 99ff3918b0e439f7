/*
 * Account-balance calculator plugged into CalculatorBase: it supplies the table names, key
 * columns, SQL texts and amount arithmetic used by both the incremental run and the recalculation
 * run (reCal). Amounts are held as a [field][kind] grid. The six fields are begin, debit, credit,
 * year debit, year credit and end. The kinds are quantity, original and local, then one for each
 * configured extra local currency in localCurList. col maps a grid cell to its column name, and
 * every SQL text and value list walks the grid field by field and then kind by kind, which keeps
 * placeholders and values in the same order.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.util.DebugTrace;

/**
 * Account balances: the detail table t_gl_balance (keyed by account, account table, currency,
 * assist group, measure unit and common assists) and the summary table t_gl_acctbalance (the same
 * without the assist group), from the log t_gl_balance_log or, when recalculating, from the
 * submitted and audited vouchers. A row holds its period's begin, debit, credit, the year's debit
 * and credit to date and the end, in quantity, original and local currency and each extra local
 * currency.
 */
public class BalanceCalculator extends CalculatorBase<BalanceData, BalanceLog, BalanceKey> {

    /**
     * The grid is indexed both by positions in this array and by BalanceData's field constants, so
     * the two orders have to agree.
     */
    private static final String[] FIELDS = {"begin", "debit", "credit", "yeardebit", "yearcredit", "end"};
    /**
     * Parallel to FIELDS; gives the balance column of each field for an extra local currency.
     */
    private static final MCT[] FIELD_MCT = {MCT.BEGIN, MCT.DEBIT, MCT.CREDIT, MCT.YEAR_DEBIT, MCT.YEAR_CREDIT, MCT.END};
    /**
     * Kinds 0 to 2. Extra local currency i sits at kind BASE_KINDS.length + i.
     */
    private static final String[] BASE_KINDS = {"qty", "for", "local"};
    /**
     * The fields an incremental update adds to. Begin is left out because a log posted in a row's
     * own period does not move that row's begin.
     */
    private static final int[] CHANGED_FIELDS = {BalanceData.DEBIT, BalanceData.CREDIT, BalanceData.YEAR_DEBIT,
        BalanceData.YEAR_CREDIT, BalanceData.END};

    /** Keys whose latest balance row this run changed; reported by updateVerBalance. */
    private final Set<String> changedKeys = new LinkedHashSet<>();

    private List<LocalCurrencyConfigVO> curs() {
        // A new copy on each call, so callers can index it freely.
        return new ArrayList<>(localCurList);
    }

    private int kinds() {
        // For example, with two extra local currencies there are five kinds.
        return BASE_KINDS.length + localCurList.size();
    }

    private String col(int field, int kind) {
        // For example, field 1, kind 2 gives fdebitlocal and field 5, kind 0 gives fendqty. Extra
        // kinds take the column name from the currency configuration instead.
        if (kind < BASE_KINDS.length) {
            return "f" + FIELDS[field] + BASE_KINDS[kind];
        }
        return curs().get(kind - BASE_KINDS.length).getBalanceField(FIELD_MCT[field]).getDbId();
    }

    /** A log's debit [0] and credit [1] per kind. */
    private BigDecimal[][] logAmounts(BalanceLog log) {
        // Row 0 holds debit and row 1 holds credit; columns follow the kind order qty, for, local,
        // then the extra currencies.
        BigDecimal[][] amts = new BigDecimal[2][kinds()];
        amts[0][0] = log.getDebitQty();
        amts[1][0] = log.getCreditQty();
        amts[0][1] = log.getDebitFor();
        amts[1][1] = log.getCreditFor();
        amts[0][2] = log.getDebitLocal();
        amts[1][2] = log.getCreditLocal();
        List<LocalCurrencyConfigVO> curs = curs();
        for (int i = 0; i < curs.size(); i++) {
            // In the log, an extra currency's amounts are keyed by that currency's voucher field.
            amts[0][BASE_KINDS.length + i] = log.getMulLocalAmt(curs.get(i).getVoucherField(MCT.DEBIT));
            amts[1][BASE_KINDS.length + i] = log.getMulLocalAmt(curs.get(i).getVoucherField(MCT.CREDIT));
        }
        return amts;
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Override
    protected String getTab() {
        return "t_gl_balance";
    }

    @Override
    protected String getSumupTab() {
        return "t_gl_acctbalance";
    }

    @Override
    protected String getLogTab() {
        return "t_gl_balance_log";
    }

    @Override
    protected String[] getKeyFields() {
        return concat(new String[] {"faccountid", "faccounttableid", "fcurrencyid", "fassgrpid", "fmeasureunitid"}, comassistFields());
    }

    @Override
    protected String[] getSumupKeyFields() {
        return concat(new String[] {"faccountid", "faccounttableid", "fcurrencyid", "fmeasureunitid"}, comassistFields());
    }

    @Override
    protected String[] getOrderBy() {
        // Period comes first, so rows come back grouped by period and then by balance key.
        return concat(new String[] {"fperiodid"}, getKeyFields());
    }

    /** The log columns of the amounts, as the bill data set names them too. */
    private String getLogAmountFields() {
        // These names need not follow grid order, because getLogData reads them by name.
        StringBuilder sb = new StringBuilder("fdebitfor,fcreditfor,fdebitlocal,fcreditlocal,fdebitqty,fcreditqty");
        for (LocalCurrencyConfigVO cur : curs()) {
            sb.append(',').append(cur.getBalanceLogField(MCT.DEBIT).getDbId()).append(',').append(cur.getBalanceLogField(MCT.CREDIT).getDbId());
        }
        return sb.toString();
    }

    @Override
    protected String getLogSql() {
        // Only rows not yet calculated (fcalculated = '0') for the org and book type are read,
        // sorted by period and then by key.
        return "SELECT fid,fvoucherid,fperiodid,fcount,faccountid,faccounttableid,fcurrencyid,fassgrpid,fmeasureunitid,"
            + getComassistField() + getLogAmountFields() + " FROM " + getLogTab()
            + " WHERE forgid = ? AND fbooktypeid = ? AND fcalculated = '0' ORDER BY " + String.join(",", getOrderBy());
    }

    private String getBillSql(boolean entryRedundantFilterEnable) {
        // Each voucher entry counts as 1, and the account column carries the master id from
        // t_bd_account, so balances are keyed by account master id.
        StringBuilder sb = new StringBuilder("SELECT v.fid fvoucherid,v.fperiodid,1 fcount,a.fmasterid faccountid,a.faccounttableid,"
            + "e.fcurrencyid,e.fassgrpid,e.fmeasureunitid,");
        for (String field : comassistFields()) {
            sb.append("e.").append(field).append(' ').append(field).append(',');
        }
        // Quantity is split by entry direction: '1' goes to the debit quantity and any other value
        // to the credit quantity.
        sb.append("e.foriginaldebit fdebitfor,e.foriginalcredit fcreditfor,e.flocaldebit fdebitlocal,e.flocalcredit fcreditlocal,"
            + "CASE WHEN e.fentrydc = '1' THEN e.fquantity ELSE 0 END fdebitqty,"
            + "CASE WHEN e.fentrydc = '1' THEN 0 ELSE e.fquantity END fcreditqty");
        for (LocalCurrencyConfigVO cur : curs()) {
            for (MCT dc : new MCT[] {MCT.DEBIT, MCT.CREDIT}) {
                // Voucher columns of extra currencies are aliased to the log column names, so
                // getLogData reads voucher rows and log rows alike.
                sb.append(",e.").append(cur.getVoucherField(dc).getDbId()).append(' ').append(cur.getBalanceLogField(dc).getDbId());
            }
        }
        // The org, book type and period filter runs on the entry table or on the voucher header,
        // depending on the flag; the two bill statuses come from the parameters.
        String alias = entryRedundantFilterEnable ? "e" : "v";
        sb.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry e ON e.fid = v.fid INNER JOIN t_bd_account a ON a.fid = e.faccountid")
            .append(" WHERE ").append(alias).append(".forgid = ? AND ").append(alias).append(".fbooktypeid = ? AND ")
            .append(alias).append(".fperiodid = ? AND v.fbillstatus IN (?,?)");
        return sb.toString();
    }

    @Override
    protected DataSet getBillDataSet(long orgId, long bookTypeId, long periodId) {
        return DB.queryDataSet("BalanceCalculator.getBillDataSet", gl, getBillSql(false), getBillParams(orgId, bookTypeId, periodId));
    }

    @Override
    protected String getBillSqlAccount(long orgId, int accountMasterIdCount, boolean entryRedundantFilterEnable) {
        // The account filter is appended after the period and status conditions; its placeholders
        // are sized by accountMasterIdCount.
        return getBillSql(entryRedundantFilterEnable) + accountFilter(accountMasterIdCount);
    }

    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
        boolean entryRedundantFilterEnable) {
        // The values are the same whichever table supplies the filter columns, since only the
        // alias in the SQL changes.
        return getBillFilterParams(orgId, bookTypeId, periodId, accountMasterIds).toArray();
    }

    @Override
    protected String getAmountSelectFields(boolean reCal) {
        // Grid order: all begin kinds first, then all debit kinds, and so on. With no extra
        // currencies the list starts fbeginqty,fbeginfor,fbeginlocal,fdebitqty.
        List<String> cols = new ArrayList<>();
        for (int field = 0; field < FIELDS.length; field++) {
            for (int kind = 0; kind < kinds(); kind++) {
                cols.add(col(field, kind));
            }
        }
        return String.join(",", cols);
    }

    @Override
    protected BalanceData getBalanceData(ResultSet rs, boolean reCal) throws SQLException {
        BigDecimal[][] amounts = new BigDecimal[FIELDS.length][kinds()];
        for (int field = 0; field < FIELDS.length; field++) {
            for (int kind = 0; kind < kinds(); kind++) {
                amounts[field][kind] = nz(rs.getBigDecimal(col(field, kind)));
            }
        }
        return new BalanceData(rs.getLong("fid"), rs.getLong("fperiodid"), rs.getLong("fendperiodid"), rs.getInt("fcount"), amounts);
    }

    @Override
    protected BalanceKey getPK(ResultSet rs) throws SQLException {
        return new BalanceKey(rs.getLong("faccountid"), rs.getLong("faccounttableid"), rs.getLong("fcurrencyid"), rs.getLong("fassgrpid"),
            rs.getLong("fmeasureunitid"), comassists(rs));
    }

    @Override
    protected BalanceKey getSumupPK(ResultSet rs) throws SQLException {
        // The assist group is fixed at 0 because the summary table has no assist group column.
        return new BalanceKey(rs.getLong("faccountid"), rs.getLong("faccounttableid"), rs.getLong("fcurrencyid"), 0L,
            rs.getLong("fmeasureunitid"), comassists(rs));
    }

    @Override
    protected BalanceKey getPK(Row row) {
        return new BalanceKey(longOf(row, "faccountid"), longOf(row, "faccounttableid"), longOf(row, "fcurrencyid"),
            longOf(row, "fassgrpid"), longOf(row, "fmeasureunitid"), comassists(row));
    }

    @Override
    protected BalanceLog getLogData(Row row) {
        // Builds the log from a data set row by column name, so it works for log rows and voucher
        // rows alike.
        BalanceLog log = new BalanceLog();
        log.setCount(row.getInteger("fcount"));
        log.setDebitFor(row.getBigDecimal("fdebitfor"));
        log.setCreditFor(row.getBigDecimal("fcreditfor"));
        log.setDebitLocal(row.getBigDecimal("fdebitlocal"));
        log.setCreditLocal(row.getBigDecimal("fcreditlocal"));
        log.setDebitQty(row.getBigDecimal("fdebitqty"));
        log.setCreditQty(row.getBigDecimal("fcreditqty"));
        for (LocalCurrencyConfigVO cur : curs()) {
            log.putMulLocalAmt(cur.getVoucherField(MCT.DEBIT), row.getBigDecimal(cur.getBalanceLogField(MCT.DEBIT).getDbId()));
            log.putMulLocalAmt(cur.getVoucherField(MCT.CREDIT), row.getBigDecimal(cur.getBalanceLogField(MCT.CREDIT).getDbId()));
        }
        return log;
    }

    @Override
    protected List<BigDecimal> getNewBalAmtParam(BalanceKey key, long periodId, BalanceLog logData, BalanceData preBalData) {
        BigDecimal[][] log = logAmounts(logData);
        // The year totals carry on only when the previous row falls in the same year as the new
        // period.
        boolean sameYear = preBalData != null && year(preBalData.getPeriodId()) == year(periodId);
        BigDecimal[][] amts = new BigDecimal[FIELDS.length][kinds()];
        for (int kind = 0; kind < kinds(); kind++) {
            // Begin is the previous row's end, or zero when there is no previous row. Example:
            // previous end 100, year debit 300, same year, log debit 50 and credit 20 give begin
            // 100, debit 50, credit 20, year debit 350 and end 130. In a new year, year debit
            // would be 50.
            BigDecimal begin = preBalData == null ? BigDecimal.ZERO : preBalData.amounts[BalanceData.END][kind];
            amts[BalanceData.BEGIN][kind] = begin;
            amts[BalanceData.DEBIT][kind] = log[0][kind];
            amts[BalanceData.CREDIT][kind] = log[1][kind];
            amts[BalanceData.YEAR_DEBIT][kind] = (sameYear ? preBalData.amounts[BalanceData.YEAR_DEBIT][kind] : BigDecimal.ZERO).add(log[0][kind]);
            amts[BalanceData.YEAR_CREDIT][kind] = (sameYear ? preBalData.amounts[BalanceData.YEAR_CREDIT][kind] : BigDecimal.ZERO).add(log[1][kind]);
            amts[BalanceData.END][kind] = begin.add(log[0][kind]).subtract(log[1][kind]);
        }
        List<BigDecimal> params = new ArrayList<>();
        // Flattened field by field, which matches the amount column order in insertSql.
        for (BigDecimal[] field : amts) {
            params.addAll(Arrays.asList(field));
        }
        return params;
    }

    /**
     * Incremental: the log's changes to debit, credit, year debit, year credit and end, added to
     * the stored amounts. Recalculation: all six amounts as they are to be stored, the period's
     * debit and credit being the vouchers' and the year amounts before the period kept.
     */
    @Override
    protected List<BigDecimal> getUpdateBalAmtParam(long periodId, BalanceLog logData, BalanceData bal, BalanceData preBal, boolean reCal,
        long startPeriodId) {
        BigDecimal[][] log = logAmounts(logData);
        List<BigDecimal> params = new ArrayList<>();
        if (!reCal) {
            // The values are increments in CHANGED_FIELDS order, matching the "+ ?" placeholders
            // of updateSql(false). Example: debit 50 and credit 20 add 50, 20, 50 and 20 to debit,
            // credit, year debit and year credit, and add 30 to end.
            for (int field : CHANGED_FIELDS) {
                for (int kind = 0; kind < kinds(); kind++) {
                    params.add(field == BalanceData.END ? log[0][kind].subtract(log[1][kind])
                        : (field == BalanceData.DEBIT || field == BalanceData.YEAR_DEBIT) ? log[0][kind] : log[1][kind]);
                }
            }
            return params;
        }
        BigDecimal[][] amts = new BigDecimal[FIELDS.length][kinds()];
        for (int kind = 0; kind < kinds(); kind++) {
            BigDecimal[] old = new BigDecimal[FIELDS.length];
            for (int field = 0; field < FIELDS.length; field++) {
                old[field] = bal.amounts[field][kind];
            }
            amts[BalanceData.BEGIN][kind] = old[BalanceData.BEGIN];
            amts[BalanceData.DEBIT][kind] = log[0][kind];
            amts[BalanceData.CREDIT][kind] = log[1][kind];
            // The stored period debit is swapped for the vouchers' debit inside the year total.
            // Example: year debit 300, stored debit 40 and voucher debit 50 give 310.
            amts[BalanceData.YEAR_DEBIT][kind] = old[BalanceData.YEAR_DEBIT].subtract(old[BalanceData.DEBIT]).add(log[0][kind]);
            amts[BalanceData.YEAR_CREDIT][kind] = old[BalanceData.YEAR_CREDIT].subtract(old[BalanceData.CREDIT]).add(log[1][kind]);
            // End is rebuilt from the kept begin, so any earlier drift in the stored end is
            // dropped.
            amts[BalanceData.END][kind] = old[BalanceData.BEGIN].add(log[0][kind]).subtract(log[1][kind]);
        }
        for (BigDecimal[] field : amts) {
            params.addAll(Arrays.asList(field));
        }
        return params;
    }

    @Override
    protected boolean equals(BalanceData bal, BigDecimal[] updParam) {
        // Walks the stored grid in the same order as the full six-field layout, which is the
        // layout produced when reCal is true.
        int i = 0;
        for (int field = 0; field < FIELDS.length; field++) {
            for (int kind = 0; kind < kinds(); kind++) {
                if (bal.amounts[field][kind].compareTo(updParam[i++]) != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected boolean isBalZero(BalanceData bal, BalanceLog logData) {
        BigDecimal[][] log = logAmounts(logData);
        // The row counts as zero only if begin is zero for every kind and debit, credit, year
        // debit and year credit are each zero after adding the log. End is not tested on its own.
        for (int kind = 0; kind < kinds(); kind++) {
            if (bal.amounts[BalanceData.BEGIN][kind].signum() != 0
                || bal.amounts[BalanceData.DEBIT][kind].add(log[0][kind]).signum() != 0
                || bal.amounts[BalanceData.CREDIT][kind].add(log[1][kind]).signum() != 0
                || bal.amounts[BalanceData.YEAR_DEBIT][kind].add(log[0][kind]).signum() != 0
                || bal.amounts[BalanceData.YEAR_CREDIT][kind].add(log[1][kind]).signum() != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The rows after the changed period take the change: their begin and end move by debit minus
     * credit, and in the same year their year debit and credit too.
     */
    private void dealNext(long periodId, BigDecimal[] debit, BigDecimal[] credit, Iterator<BalanceData> iterator, Params params,
        long curBalId) {
        while (iterator.hasNext()) {
            BalanceData next = iterator.next();
            // The row just written is skipped so it does not receive the change twice.
            if (next.getId() == curBalId) {
                continue;
            }
            boolean sameYear = year(next.getPeriodId()) == year(periodId);
            List<Object> param = new ArrayList<>();
            for (int kind = 0; kind < kinds(); kind++) {
                // The same debit-minus-credit change goes first to begin and then to end, matching
                // nextSql's column order.
                param.add(debit[kind].subtract(credit[kind]));
            }
            for (int kind = 0; kind < kinds(); kind++) {
                param.add(debit[kind].subtract(credit[kind]));
            }
            // Rows in the same year also add debit and credit to their year totals. Rows in later
            // years have their own year totals, so they only move begin and end.
            if (sameYear) {
                param.addAll(Arrays.asList(debit));
                param.addAll(Arrays.asList(credit));
            }
            param.add(next.getId());
            if (sameYear) {
                params.addUpdateCurrYBalParam(param.toArray());
            } else {
                params.addUpdateLaterYBalParam(param.toArray());
            }
        }
    }

    @Override
    protected void dealNext(long periodId, BalanceLog logData, Iterator<BalanceData> iterator, Params params, long curBalId,
        long preEndPeriodId) {
        // In an incremental run, the log's amounts are the change itself.
        BigDecimal[][] log = logAmounts(logData);
        dealNext(periodId, log[0], log[1], iterator, params, curBalId);
    }

    @Override
    protected void recalDealNext(long periodId, BalanceLog logData, Iterator<BalanceData> iterator, Params params, BalanceData bal,
        long curBalId, long preEndPeriodId) {
        BigDecimal[][] log = logAmounts(logData);
        BigDecimal[] debit = new BigDecimal[kinds()];
        BigDecimal[] credit = new BigDecimal[kinds()];
        for (int kind = 0; kind < kinds(); kind++) {
            // In a recalculation, the change is the vouchers' amount minus the stored period
            // amount. Example: stored debit 40 and voucher debit 50 move later rows by 10.
            debit[kind] = log[0][kind].subtract(bal.amounts[BalanceData.DEBIT][kind]);
            credit[kind] = log[1][kind].subtract(bal.amounts[BalanceData.CREDIT][kind]);
        }
        dealNext(periodId, debit, credit, iterator, params, curBalId);
    }

    private String insertSql(String table, String[] keyFields) {
        // The placeholder count covers five fixed columns, the key columns, the amount grid and
        // fcount. Example: five detail key columns, no common assists and no extra currencies give
        // 5 + 5 + 18 + 1 = 29.
        int size = 5 + keyFields.length + FIELDS.length * kinds() + 1;
        return "INSERT INTO " + table + " (fid,forgid,fbooktypeid,fperiodid,fendperiodid," + String.join(",", keyFields) + ","
            + getAmountSelectFields(false) + ",fcount) VALUES (" + String.join(",", Collections.nCopies(size, "?")) + ")";
    }

    private String updateSql(String table, boolean reCal) {
        List<String> sets = new ArrayList<>();
        // A recalculation overwrites every amount and fcount; the incremental form adds to stored
        // values instead.
        if (reCal) {
            for (int field = 0; field < FIELDS.length; field++) {
                for (int kind = 0; kind < kinds(); kind++) {
                    sets.add(col(field, kind) + " = ?");
                }
            }
            sets.add("fcount = ?");
        } else {
            for (int field : CHANGED_FIELDS) {
                for (int kind = 0; kind < kinds(); kind++) {
                    sets.add(col(field, kind) + " = " + col(field, kind) + " + ?");
                }
            }
            sets.add("fcount = fcount + ?");
        }
        return "UPDATE " + table + " SET " + String.join(",", sets) + " WHERE fid = ?";
    }

    private String nextSql(String table, boolean sameYear) {
        List<String> sets = new ArrayList<>();
        // The placeholder order must match the value order built in dealNext.
        int[] fields = sameYear ? new int[] {BalanceData.BEGIN, BalanceData.END, BalanceData.YEAR_DEBIT, BalanceData.YEAR_CREDIT}
            : new int[] {BalanceData.BEGIN, BalanceData.END};
        for (int field : fields) {
            for (int kind = 0; kind < kinds(); kind++) {
                sets.add(col(field, kind) + " = " + col(field, kind) + " + ?");
            }
        }
        return "UPDATE " + table + " SET " + String.join(",", sets) + " WHERE fid = ?";
    }

    @Override
    protected String getInsertBalSql() {
        return insertSql(getTab(), getKeyFields());
    }

    @Override
    protected String getUpdBalSql(boolean reCal) {
        return updateSql(getTab(), reCal);
    }

    @Override
    protected String getUpdCurrYBalSql() {
        return nextSql(getTab(), true);
    }

    @Override
    protected String getUpdLaterYBalSql() {
        return nextSql(getTab(), false);
    }

    @Override
    protected String getInsertSumBalSql() {
        return insertSql(getSumupTab(), getSumupKeyFields());
    }

    @Override
    protected String getUpdSumBalSql(boolean reCal) {
        return updateSql(getSumupTab(), reCal);
    }

    @Override
    protected String getUpdCurrYSumBalSql() {
        return nextSql(getSumupTab(), true);
    }

    @Override
    protected String getUpdLaterYSumBalSql() {
        return nextSql(getSumupTab(), false);
    }

    @Override
    protected LogList<BalanceKey> sumLogList(LogList<BalanceKey> logList) {
        LogList<BalanceKey> sumList = new LogList<>();
        for (java.util.Map.Entry<BalanceKey, Log> entry : logList.getData().entrySet()) {
            // A fresh log per summary key, so merging never changes the detail logs.
            BalanceLog sum = new BalanceLog();
            // Adding the detail log into the summary key merges all detail keys that share one
            // summary key.
            sum.add(entry.getValue());
            sumList.add(entry.getKey().getSumupKey(), sum);
        }
        return sumList;
    }

    @Override
    protected void putCache(BalanceData bal) {
        // Records a changed row by its id.
        changedKeys.add("balance " + bal.getId());
    }

    @Override
    protected void putCache(BalanceLog logData, BalanceKey key, long orgId, long bookTypeId, long periodId) {
        // Records a changed key together with its org, book type and period.
        changedKeys.add(orgId + "-" + bookTypeId + "-" + periodId + " " + key);
    }

    @Override
    protected void updateVerBalance() {
        // The keys are logged only when DebugTrace is on, but they are cleared every time, so each
        // report covers only one run.
        if (DebugTrace.enable()) {
            logger.info("balance_changed: {}", changedKeys);
        }
        changedKeys.clear();
    }
}
