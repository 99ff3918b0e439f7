package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Row;
import kd.fi.gl.util.GLUtil;

/**
 * What the balance and cash-flow calculators read alike: the common-assist columns of their tables
 * and their values, a missing value as zero, the year of a period, and the vouchers they recalculate
 * from.
 */
abstract class CalculatorBase<D extends Data, L extends Log, K extends Key> extends AbstractCalculator<D, L, K> {

    /**
     * Two periods fall in the same year exactly when this quotient matches; integer division drops
     * the period within the year.
     */
    static long year(long periodId) {
        return periodId / GLUtil.YEAR_PERIOD_L;
    }

    static BigDecimal nz(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * A null column reads as 0, as ResultSet.getLong gives for SQL NULL, so keys built from a Row
     * and from a ResultSet compare equal.
     */
    static long longOf(Row row, String field) {
        Long value = row.getLong(field);
        return value == null ? 0L : value;
    }

    /** The columns of the common assists in use: fcomassist1id, fcomassist2id, ... */
    String[] comassistFields() {
        // Numbered from 1, one column per common assist in use; with none in use the array is
        // empty and keys carry no assists.
        String[] fields = new String[comassist.size()];
        for (int i = 1; i <= fields.length; i++) {
            fields[i - 1] = "fcomassist" + i + "id";
        }
        return fields;
    }

    List<Long> comassists(ResultSet rs) throws SQLException {
        List<Long> values = new ArrayList<>(comassist.size());
        for (String field : comassistFields()) {
            values.add(rs.getLong(field));
        }
        return values;
    }

    List<Long> comassists(Row row) {
        List<Long> values = new ArrayList<>(comassist.size());
        for (String field : comassistFields()) {
            values.add(longOf(row, field));
        }
        return values;
    }

    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId) {
        // Submitted (B) and audited (C) vouchers count in the balances.
        return new Object[] {orgId, bookTypeId, periodId, "B", "C"};
    }

    /** The parameters of the bill SQL's filter, then the account master ids its account filter takes. */
    List<Object> getBillFilterParams(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds) {
        List<Object> params = new ArrayList<>(Arrays.asList(getBillParams(orgId, bookTypeId, periodId)));
        params.addAll(accountMasterIds);
        return params;
    }

    /** The bill SQL's filter on the given number of account master ids. */
    static String accountFilter(int accountMasterIdCount) {
        // One placeholder per id; the count must match the ids that getBillFilterParams appends
        // after the status values.
        return " AND a.fmasterid IN (" + String.join(",", Collections.nCopies(accountMasterIdCount, "?")) + ")";
    }
}
