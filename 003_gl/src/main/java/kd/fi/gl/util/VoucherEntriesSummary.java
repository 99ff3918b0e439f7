/*
 * Holds the running results gathered while walking a voucher's entries. It records which kinds of
 * account and which designations were seen, along with local debit and credit totals and the cash
 * and cash-flow amounts. The two totals are Accumulators that callers add to in place, while the
 * other values are replaced whole through setters. Every flag starts false and every amount starts
 * at zero, so an empty voucher reads as nothing found and all sums zero.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;

/**
 * What a voucher's entries add up to for its cash-flow statuses: which kinds of account it has,
 * the local totals, the cash net, and the designated main and supplementary amounts.
 */
public class VoucherEntriesSummary {
    /**
     * The getters return these accumulators themselves rather than their sums, so every caller
     * adds to the same running total.
     */
    private final Accumulator debitLocTotal = new Accumulator();
    private final Accumulator creditLocTotal = new Accumulator();
    private boolean existsCashAccount;
    private boolean existsNotCachNotPlAccount;
    private boolean existsPlAccount;
    private boolean mainCfDesignated;
    private boolean mainCfDesignatedOnPlAcct;
    private boolean suppCfDesignated;
    /**
     * Amounts start at BigDecimal.ZERO, so they read as zero, not null, when no entry contributed.
     */
    private BigDecimal cashAccountDebitTotal = BigDecimal.ZERO;
    private BigDecimal desiginatedMainAmt = BigDecimal.ZERO;
    private BigDecimal amtOnActivities = BigDecimal.ZERO;
    private BigDecimal netProfit = BigDecimal.ZERO;
    private BigDecimal desiginatedSuppAmt = BigDecimal.ZERO;
    /**
     * Null until a description is set.
     */
    private String vchDesc;

    /** A running sum; null amounts add nothing. */
    public static class Accumulator {
        /**
         * Starts at zero, and each accumulate stores a new BigDecimal because BigDecimal is
         * immutable. Adding 10, then null, then 5.5 leaves 15.5.
         */
        private BigDecimal sum = BigDecimal.ZERO;

        public void accumulate(BigDecimal amount) {
            if (amount != null) {
                sum = sum.add(amount);
            }
        }

        public BigDecimal getSum() {
            return sum;
        }
    }

    public Accumulator getDebitLocTotal() {
        return debitLocTotal;
    }

    public Accumulator getCreditLocTotal() {
        return creditLocTotal;
    }

    /**
     * Each flag is false until a setter marks it. Setters overwrite rather than combine, so a flag
     * that is true turns false again if set false.
     */
    public boolean isExistsCashAccount() {
        return existsCashAccount;
    }

    public void setExistsCashAccount(boolean existsCashAccount) {
        this.existsCashAccount = existsCashAccount;
    }

    public boolean isExistsNotCachNotPlAccount() {
        return existsNotCachNotPlAccount;
    }

    public void setExistsNotCachNotPlAccount(boolean existsNotCachNotPlAccount) {
        this.existsNotCachNotPlAccount = existsNotCachNotPlAccount;
    }

    public boolean isExistsPlAccount() {
        return existsPlAccount;
    }

    public void setExistsPlAccount(boolean existsPlAccount) {
        this.existsPlAccount = existsPlAccount;
    }

    public boolean isMainCfDesignated() {
        return mainCfDesignated;
    }

    public void setMainCfDesignated(boolean mainCfDesignated) {
        this.mainCfDesignated = mainCfDesignated;
    }

    public boolean isMainCfDesignatedOnPlAcct() {
        return mainCfDesignatedOnPlAcct;
    }

    public void setMainCfDesignatedOnPlAcct(boolean mainCfDesignatedOnPlAcct) {
        this.mainCfDesignatedOnPlAcct = mainCfDesignatedOnPlAcct;
    }

    public boolean isSuppCfDesignated() {
        return suppCfDesignated;
    }

    public void setSuppCfDesignated(boolean suppCfDesignated) {
        this.suppCfDesignated = suppCfDesignated;
    }

    /**
     * Setters store the given BigDecimal as is, so a null passed in is returned as null rather
     * than zero.
     */
    public BigDecimal getCashAccountDebitTotal() {
        return cashAccountDebitTotal;
    }

    public void setCashAccountDebitTotal(BigDecimal cashAccountDebitTotal) {
        this.cashAccountDebitTotal = cashAccountDebitTotal;
    }

    public BigDecimal getDesiginatedMainAmt() {
        return desiginatedMainAmt;
    }

    public void setDesiginatedMainAmt(BigDecimal desiginatedMainAmt) {
        this.desiginatedMainAmt = desiginatedMainAmt;
    }

    public BigDecimal getAmtOnActivities() {
        return amtOnActivities;
    }

    public void setAmtOnActivities(BigDecimal amtOnActivities) {
        this.amtOnActivities = amtOnActivities;
    }

    public BigDecimal getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(BigDecimal netProfit) {
        this.netProfit = netProfit;
    }

    public BigDecimal getDesiginatedSuppAmt() {
        return desiginatedSuppAmt;
    }

    public void setDesiginatedSuppAmt(BigDecimal desiginatedSuppAmt) {
        this.desiginatedSuppAmt = desiginatedSuppAmt;
    }

    public String getVchDesc() {
        return vchDesc;
    }

    public void setVchDesc(String vchDesc) {
        this.vchDesc = vchDesc;
    }
}
