package kd.fi.gl.balcal;

import java.math.BigDecimal;

/**
 * The change voucher entries bring to a cash-flow balance: the amount in the local currency and
 * the entry count.
 */
public class CashflowLog implements Log {

    private int count;
    private BigDecimal amount = BigDecimal.ZERO;

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        // A null amount becomes zero, so add and negate never meet a null.
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    @Override
    public void add(Log other) {
        // The other change must be a CashflowLog; any other Log fails this cast.
        CashflowLog log = (CashflowLog) other;
        count += log.count;
        amount = amount.add(log.amount);
    }

    @Override
    public void negate() {
        count = -count;
        amount = amount.negate();
    }

    @Override
    public boolean isZero() {
        // A log whose count cancelled but whose amount did not is not zero. signum treats 0.00 as
        // zero.
        return count == 0 && amount.signum() == 0;
    }
}
