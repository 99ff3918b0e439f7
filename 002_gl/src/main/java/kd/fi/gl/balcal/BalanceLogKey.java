package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.fi.gl.comassist.ComassistContext;

/**
 * The key of a balance log row: the voucher, its org, book type and period, then the balance key.
 * Its values follow the columns of t_gl_balance_log.
 */
public class BalanceLogKey extends BalanceKey {

    private final long voucherId;
    private final long org;
    private final long bookType;
    private final long period;

    /**
     * From a voucher entry row (id, org, booktype, period, masterid, currency, assgrp, measureunit,
     * comassistN); the common assists are turned into master ids by the account table's map.
     */
    public BalanceLogKey(Row row, long acctTableId, Map<Integer, Map<Long, Long>> comassistTable) {
        super(row.getLong("masterid"), acctTableId, row.getLong("currency"), row.getLong("assgrp"), row.getLong("measureunit"),
                ComassistContext.getComassistValues(row, comassistTable));
        this.voucherId = row.getLong("id");
        this.org = row.getLong("org");
        this.bookType = row.getLong("booktype");
        this.period = row.getLong("period");
    }

    public long getOrg() {
        return org;
    }

    public long getBookType() {
        return bookType;
    }

    @Override
    public Long[] getKeyValues() {
        List<Long> values = new ArrayList<>(Arrays.asList(voucherId, org, bookType, period));
        values.addAll(Arrays.asList(super.getKeyValues()));
        return values.toArray(new Long[0]);
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        BalanceLogKey other = (BalanceLogKey) o;
        return voucherId == other.voucherId && org == other.org && bookType == other.bookType && period == other.period;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), voucherId, org, bookType, period);
    }
}
