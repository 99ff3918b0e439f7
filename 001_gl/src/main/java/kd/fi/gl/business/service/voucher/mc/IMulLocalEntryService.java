package kd.fi.gl.business.service.voucher.mc;

import java.util.List;

import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntries;
import kd.fi.gl.business.service.voucher.mc.arg.VoucherEntryIds;
import kd.fi.gl.business.service.voucher.mc.impl.MulLocalEntryServiceImpl;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherEntry;

/**
 * Fills the multi-local-currency rate, rate type and amounts of voucher entries.
 */
public interface IMulLocalEntryService {

    /**
     * The service; it holds no state between calls.
     */
    static IMulLocalEntryService get() {
        // Each call returns a new instance, so callers share nothing.
        return new MulLocalEntryServiceImpl();
    }

    /**
     * Reads the entries from the voucher entry table, fills them and writes them back in one
     * transaction.
     */
    void updateByEntryIds(List<VoucherEntryIds> vouchers);

    /**
     * Fills the given entries in memory and returns them wrapped, per voucher.
     */
    List<VoucherEntries<IMCVoucherEntry>> updateByEntries(List<VoucherEntries<IVoucherEntry>> vouchers);

}
