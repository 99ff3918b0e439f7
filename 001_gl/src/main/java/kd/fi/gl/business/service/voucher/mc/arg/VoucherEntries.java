/*
 * Pairs one voucher with the list of its entries, of any element type, so a service can take or
 * return entries grouped per voucher; the no-argument constructor leaves both fields null until
 * the setters fill them.
 */
package kd.fi.gl.business.service.voucher.mc.arg;

import java.util.List;

import kd.fi.gl.business.vo.voucher.IVoucher;

/**
 * A voucher with the entries to work on.
 */
public class VoucherEntries<E> {

    private IVoucher voucher;

    private List<E> entries;

    public VoucherEntries() {
    }

    public VoucherEntries(IVoucher voucher, List<E> entries) {
        this.voucher = voucher;
        this.entries = entries;
    }

    public IVoucher getVoucher() {
        return voucher;
    }

    public void setVoucher(IVoucher voucher) {
        this.voucher = voucher;
    }

    public List<E> getEntries() {
        return entries;
    }

    public void setEntries(List<E> entries) {
        this.entries = entries;
    }
}
