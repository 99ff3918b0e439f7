package kd.fi.gl.business.service.voucher.mc.arg;

import java.util.List;

import kd.fi.gl.business.vo.voucher.IVoucher;

/**
 * A voucher with the ids of the entries to work on.
 */
public class VoucherEntryIds {

    private final IVoucher voucher;

    private final List<Long> entryIds;

    public VoucherEntryIds(IVoucher voucher, List<Long> entryIds) {
        this.voucher = voucher;
        // The list is kept as given, not copied, so later changes by the caller show here.
        this.entryIds = entryIds;
    }

    public IVoucher getVoucher() {
        return voucher;
    }

    public List<Long> getEntryIds() {
        return entryIds;
    }
}
