package kd.fi.gl.util;

import java.math.BigDecimal;

/**
 * What the voucher save validator gathered from a voucher's entries for its cash-flow statuses
 * (CashFlowItemHelper.setCFStatus): the kinds of account, the cash total and the part of it the
 * main items cover, and the supplementary amounts {deal-activity main amount, net profit,
 * designated supplementary amount}.
 */
public class VoucherSaveValidatorParam {
    private boolean hasCash;
    private boolean hasPL;
    private boolean notC_NotPL;
    private boolean hasMainCf;
    private boolean hasSuppCf;
    /**
     * Zero rather than null, so the validator can add to them directly.
     */
    private BigDecimal cashtotalamt = BigDecimal.ZERO;
    private BigDecimal cashtotalused = BigDecimal.ZERO;
    /**
     * Three slots in the order of the class comment; the setter can replace the array with one of
     * any length.
     */
    private BigDecimal[] cashAmt = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};

    public boolean isHasCash() {
        return hasCash;
    }

    public void setHasCash(boolean hasCash) {
        this.hasCash = hasCash;
    }

    public boolean isHasPL() {
        return hasPL;
    }

    public void setHasPL(boolean hasPL) {
        this.hasPL = hasPL;
    }

    public boolean isNotC_NotPL() {
        return notC_NotPL;
    }

    public void setNotC_NotPL(boolean notC_NotPL) {
        this.notC_NotPL = notC_NotPL;
    }

    public boolean isHasMainCf() {
        return hasMainCf;
    }

    public void setHasMainCf(boolean hasMainCf) {
        this.hasMainCf = hasMainCf;
    }

    public boolean isHasSuppCf() {
        return hasSuppCf;
    }

    public void setHasSuppCf(boolean hasSuppCf) {
        this.hasSuppCf = hasSuppCf;
    }

    public BigDecimal getCashtotalamt() {
        return cashtotalamt;
    }

    public void setCashtotalamt(BigDecimal cashtotalamt) {
        this.cashtotalamt = cashtotalamt;
    }

    public BigDecimal getCashtotalused() {
        return cashtotalused;
    }

    public void setCashtotalused(BigDecimal cashtotalused) {
        this.cashtotalused = cashtotalused;
    }

    /**
     * Returns the array itself, so callers fill its slots in place.
     */
    public BigDecimal[] getCashAmt() {
        return cashAmt;
    }

    public void setCashAmt(BigDecimal[] cashAmt) {
        this.cashAmt = cashAmt;
    }
}
