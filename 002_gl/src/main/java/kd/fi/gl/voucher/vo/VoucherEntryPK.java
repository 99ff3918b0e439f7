/*
 * Map key for a voucher entry: equality and hash use only the entry id, so keys built from
 * different entry objects with the same id are equal.
 */
package kd.fi.gl.voucher.vo;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The key of a voucher entry: its entry id.
 */
public class VoucherEntryPK {

    private final long entryId;

    public VoucherEntryPK(DynamicObject entry) {
        this(entry.getLong("id"));
    }

    public VoucherEntryPK(long entryId) {
        this.entryId = entryId;
    }

    public long getEntryId() {
        return entryId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VoucherEntryPK && ((VoucherEntryPK) o).entryId == entryId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(entryId);
    }
}
