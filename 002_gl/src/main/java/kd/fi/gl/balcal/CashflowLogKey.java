package kd.fi.gl.balcal;

import java.util.Map;

import kd.bos.algo.Row;
import kd.fi.gl.comassist.ComassistContext;

/**
 * The key of a cash-flow log row: the voucher, its org, book type and period, then the cash-flow
 * key (item master id, the voucher's local currency, assist group, common assists). Its values
 * follow the columns of t_gl_cashflow_log.
 */
public class CashflowLogKey extends CashflowKey {

    private final LogHead head;

    public CashflowLogKey(Row row, long cfItemMasterId, long assgrpId, Map<Integer, Map<Long, Long>> comassistTable) {
        // The currency is the row's local currency column. The item master id and assist group
        // come from the caller, not from the row.
        super(cfItemMasterId, row.getLong("localcur"), assgrpId, ComassistContext.getComassistValues(row, comassistTable));
        this.head = new LogHead(row);
    }

    public long getOrg() {
        return head.getOrg();
    }

    public long getBookType() {
        return head.getBookType();
    }

    @Override
    public Long[] getKeyValues() {
        // Head values first (voucher, org, book type, period), then the cash-flow key values.
        return head.withKeyValues(super.getKeyValues());
    }

    @Override
    public boolean equals(Object o) {
        // The same item in two vouchers or periods gives two keys, since the head must match too.
        return super.equals(o) && head.equals(((CashflowLogKey) o).head);
    }

    @Override
    public int hashCode() {
        return head.hashWith(super.hashCode());
    }
}
