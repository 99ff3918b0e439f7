/*
 * Wraps an entry together with its multi-currency header. Base entry methods are forwarded to the
 * wrapped entry, and each MC method turns a MulLocalConfig into a field name, then reads or writes
 * that field on the entry. Which currency and amount count as the source depends on the header's
 * reuse flag for the same config. Reads by name go through getBigDecimal, so a VoucherEntryStore
 * gives zero for unset fields.
 */
package kd.fi.gl.business.vo.voucher.mc;

import java.math.BigDecimal;

import kd.fi.bd.rate.RateType;
import kd.fi.gl.business.service.voucher.mc.MulLocalConfig;
import kd.fi.gl.business.vo.voucher.Amount;
import kd.fi.gl.business.vo.voucher.AmountField;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;

public class MCVoucherEntry implements IMCVoucherEntry {

    /**
     * Header shared by the entries that were built with it; the reuse flag and the other cached
     * per-config values come from here.
     */
    private final IMCVoucher voucher;

    private final IVoucherEntry entry;

    public MCVoucherEntry(IMCVoucher voucher, IVoucherEntry entry) {
        this.voucher = voucher;
        this.entry = entry;
    }

    @Override
    public long getId() {
        return entry.getId();
    }

    @Override
    public long getEntryId() {
        return entry.getEntryId();
    }

    @Override
    public int getSeq() {
        return entry.getSeq();
    }

    @Override
    public long getCurrencyId() {
        return entry.getCurrencyId();
    }

    @Override
    public String getEntryDC() {
        return entry.getEntryDC();
    }

    @Override
    public BigDecimal getDebitLocAmt() {
        return entry.getDebitLocAmt();
    }

    @Override
    public BigDecimal getDebitOriAmt() {
        return entry.getDebitOriAmt();
    }

    @Override
    public BigDecimal getCreditLocAmt() {
        return entry.getCreditLocAmt();
    }

    @Override
    public BigDecimal getCreditOriAmt() {
        return entry.getCreditOriAmt();
    }

    @Override
    public BigDecimal getDebit(AmountField field) {
        return entry.getDebit(field);
    }

    @Override
    public BigDecimal getCredit(AmountField field) {
        return entry.getCredit(field);
    }

    @Override
    public Amount getAmount(AmountField field) {
        return entry.getAmount(field);
    }

    @Override
    public BigDecimal getBigDecimal(String prop) {
        return entry.getBigDecimal(prop);
    }

    @Override
    public Object get(String key) {
        return entry.get(key);
    }

    @Override
    public void set(String key, Object value) {
        entry.set(key, value);
    }

    @Override
    public void setBigDecimal(String field, BigDecimal decimal) {
        entry.setBigDecimal(field, decimal);
    }

    @Override
    public IMCVoucher getVoucher() {
        return voucher;
    }

    @Override
    public Long getMCOriCurId(MulLocalConfig config) {
        // With the reuse flag on, the voucher's local currency stands in for the entry's own
        // currency; for example, an entry in a foreign currency then reports the header's local
        // currency id.
        if (this.getVoucher().isUsingLocalCalcMulLocal(config)) {
            return this.getVoucher().getLocalCurId();
        }
        return this.getCurrencyId();
    }

    @Override
    public BigDecimal getMCOriAmt(MulLocalConfig config) {
        // The same switch applies to the amount: with the flag on, the entry's local amount for
        // its direction is returned, otherwise its original amount.
        if (this.getVoucher().isUsingLocalCalcMulLocal(config)) {
            return this.getLocAmt();
        }
        return this.getOriAmt();
    }

    @Override
    public BigDecimal getMCExRate(MulLocalConfig config) {
        return this.entry.getBigDecimal(config.getExRateField());
    }

    @Override
    public BigDecimal getMCLocalAmount(MulLocalConfig config) {
        // The field name depends on direction, so a debit entry and a credit entry read different
        // fields for one config; setMCLocalAmount makes the same choice, which keeps reads and
        // writes paired.
        return this.entry.getBigDecimal(config.getLocalAmountField(this.getEntryDC()));
    }

    @Override
    public BigDecimal getMCDebitAmount(MulLocalConfig config) {
        return this.entry.getBigDecimal(config.getDebitField());
    }

    @Override
    public BigDecimal getMCCreditAmount(MulLocalConfig config) {
        return this.entry.getBigDecimal(config.getCreditField());
    }

    @Override
    public void setMCExRateType(MulLocalConfig config, RateType rateType) {
        // Stores the rate type's value rather than the enum itself; a null rateType throws here.
        this.entry.set(config.getExRateTypeField(), rateType.getValue());
    }

    @Override
    public void setMCExRate(MulLocalConfig config, BigDecimal exRate) {
        this.entry.setBigDecimal(config.getExRateField(), exRate);
    }

    @Override
    public void setMCLocalAmount(MulLocalConfig config, BigDecimal amt) {
        // Direction is read at write time, so if the direction changes after this call, the stored
        // amount sits in the other direction's field.
        this.entry.setBigDecimal(config.getLocalAmountField(this.getEntryDC()), amt);
    }
}
