package kd.fi.gl.business.vo.voucher;

import java.math.BigDecimal;

/**
 * A debit and credit amount pair; a missing side counts as zero.
 */
public class Amount {

    private final BigDecimal debit;

    private final BigDecimal credit;

    public Amount(BigDecimal debit, BigDecimal credit) {
        // A missing side becomes zero, so the getters never return null.
        this.debit = debit == null ? BigDecimal.ZERO : debit;
        this.credit = credit == null ? BigDecimal.ZERO : credit;
    }

    public BigDecimal getDebit() {
        return debit;
    }

    public BigDecimal getCredit() {
        return credit;
    }

    public boolean isZero() {
        // signum, so a zero with scale such as 0.00 still counts as zero.
        return debit.signum() == 0 && credit.signum() == 0;
    }
}
