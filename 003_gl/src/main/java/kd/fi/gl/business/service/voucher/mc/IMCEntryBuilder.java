package kd.fi.gl.business.service.voucher.mc;

import kd.fi.gl.business.vo.voucher.IVoucher;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;
import kd.fi.gl.business.vo.voucher.mc.IMCVoucherEntry;

/**
 * Builds the multi-currency entries of one voucher at a time.
 */
public interface IMCEntryBuilder {

    /**
     * Sets the voucher whose entries the next builds take.
     */
    void setVoucher(IVoucher voucher);

    /**
     * Builds the multi-currency view of an entry of the voucher last given to setVoucher.
     */
    IMCVoucherEntry build(IVoucherEntry entry);
}
