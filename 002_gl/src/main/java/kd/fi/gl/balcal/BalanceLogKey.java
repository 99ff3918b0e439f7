package kd.fi.gl.balcal;

import java.util.Map;

import kd.bos.algo.Row;
import kd.fi.gl.comassist.ComassistContext;

/**
 * The key of a balance log row: the voucher, its org, book type and period, then the balance key.
 * Its values follow the columns of t_gl_balance_log.
 */
public class BalanceLogKey extends BalanceKey {

    private final LogHead head;

    /**
     * From a voucher entry row (id, org, booktype, period, masterid, currency, assgrp, measureunit,
     * comassistN); the common assists are turned into master ids by the account table's map.
     */
    public BalanceLogKey(Row row, long acctTableId, Map<Integer, Map<Long, Long>> comassistTable) {
        // The row must carry masterid, currency, assgrp, measureunit and the comassist columns,
        // plus the head columns read by LogHead.
        super(row.getLong("masterid"), acctTableId, row.getLong("currency"), row.getLong("assgrp"), row.getLong("measureunit"),
                ComassistContext.getComassistValues(row, comassistTable));
        this.head = new LogHead(row);
    }

    public long getOrg() {
        return head.getOrg();
    }

    public long getBookType() {
        return head.getBookType();
    }

    /**
     * Only the detail values get the head; the summary values are inherited and carry no voucher,
     * org, book type or period.
     */
    @Override
    public Long[] getKeyValues() {
        return head.withKeyValues(super.getKeyValues());
    }

    @Override
    public boolean equals(Object o) {
        // The cast is reached only after super.equals has matched the exact class.
        return super.equals(o) && head.equals(((BalanceLogKey) o).head);
    }

    @Override
    public int hashCode() {
        return head.hashWith(super.hashCode());
    }
}
