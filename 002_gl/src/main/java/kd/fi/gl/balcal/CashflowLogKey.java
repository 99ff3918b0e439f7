package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.Row;
import kd.fi.gl.comassist.ComassistContext;

/**
 * The key of a cash-flow log row: the voucher, its org, book type and period, then the cash-flow
 * key (item master id, the voucher's local currency, assist group, common assists). Its values
 * follow the columns of t_gl_cashflow_log.
 */
public class CashflowLogKey extends CashflowKey {

    private final long voucherId;
    private final long org;
    private final long bookType;
    private final long period;

    public CashflowLogKey(Row row, long cfItemMasterId, long assgrpId, Map<Integer, Map<Long, Long>> comassistTable) {
        super(cfItemMasterId, row.getLong("localcur"), assgrpId, ComassistContext.getComassistValues(row, comassistTable));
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
        CashflowLogKey other = (CashflowLogKey) o;
        return voucherId == other.voucherId && org == other.org && bookType == other.bookType && period == other.period;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), voucherId, org, bookType, period);
    }
}
