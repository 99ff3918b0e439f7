package kd.fi.gl.checktools;

import java.math.BigDecimal;

/**
 * What the entries of one voucher say about its cash-flow designation, gathered entry by entry
 * to work out the main and supplementary statuses the voucher should have. Amounts start at zero.
 */
public class CashflowCheck {
    /** Some entry is on a cash, bank or cash-equivalent account. */
    private boolean hasCash;
    /** Some entry is on a profit-and-loss account. */
    private boolean hasPltype;
    /** Some entry is on an account that is neither cash-like nor profit-and-loss. */
    private boolean hasOther;
    /** Some entry carries a main cash-flow item. */
    private boolean hasMainCf;
    /** Supplementary items are expected. */
    private boolean needDesign;
    /** Some profit-and-loss entry carries a main cash-flow item. */
    private boolean plMainCf;
    /** Some entry carries a supplementary item. */
    private boolean hasSuppCf;
    /** The voucher comes from the profit-and-loss transfer (source type "1"). */
    private boolean profitAndLossValue;
    /**
     * Amounts start at zero so the first entry can be added without a null check. The setters take
     * any value as given, null included.
     */
    private BigDecimal cashAmount = BigDecimal.ZERO;
    private BigDecimal suppAcctAmount = BigDecimal.ZERO;
    private BigDecimal mainCfAmount = BigDecimal.ZERO;
    private BigDecimal dealactivityAmount = BigDecimal.ZERO;
    private BigDecimal suppCfAmount = BigDecimal.ZERO;

    /**
     * Flags start false and nothing here resets them; the statuses are worked out by the callers
     * that read these flags and amounts.
     */
    public boolean isHasCash() {
        return hasCash;
    }

    public void setHasCash(boolean hasCash) {
        this.hasCash = hasCash;
    }

    public boolean isHasPltype() {
        return hasPltype;
    }

    public void setHasPltype(boolean hasPltype) {
        this.hasPltype = hasPltype;
    }

    public boolean isHasOther() {
        return hasOther;
    }

    public void setHasOther(boolean hasOther) {
        this.hasOther = hasOther;
    }

    public boolean isHasMainCf() {
        return hasMainCf;
    }

    public void setHasMainCf(boolean hasMainCf) {
        this.hasMainCf = hasMainCf;
    }

    public boolean isNeedDesign() {
        return needDesign;
    }

    public void setNeedDesign(boolean needDesign) {
        this.needDesign = needDesign;
    }

    public boolean isPlMainCf() {
        return plMainCf;
    }

    public void setPlMainCf(boolean plMainCf) {
        this.plMainCf = plMainCf;
    }

    public boolean isHasSuppCf() {
        return hasSuppCf;
    }

    public void setHasSuppCf(boolean hasSuppCf) {
        this.hasSuppCf = hasSuppCf;
    }

    public boolean isProfitAndLossValue() {
        return profitAndLossValue;
    }

    public void setProfitAndLossValue(boolean profitAndLossValue) {
        this.profitAndLossValue = profitAndLossValue;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public BigDecimal getSuppAcctAmount() {
        return suppAcctAmount;
    }

    public void setSuppAcctAmount(BigDecimal suppAcctAmount) {
        this.suppAcctAmount = suppAcctAmount;
    }

    public BigDecimal getMainCfAmount() {
        return mainCfAmount;
    }

    public void setMainCfAmount(BigDecimal mainCfAmount) {
        this.mainCfAmount = mainCfAmount;
    }

    public BigDecimal getDealactivityAmount() {
        return dealactivityAmount;
    }

    public void setDealactivityAmount(BigDecimal dealactivityAmount) {
        this.dealactivityAmount = dealactivityAmount;
    }

    public BigDecimal getSuppCfAmount() {
        return suppCfAmount;
    }

    public void setSuppCfAmount(BigDecimal suppCfAmount) {
        this.suppCfAmount = suppCfAmount;
    }
}
