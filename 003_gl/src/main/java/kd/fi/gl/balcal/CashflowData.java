package kd.fi.gl.balcal;

import java.math.BigDecimal;

/**
 * A stored cash-flow balance row: the period's amount and the year's amount to date, original and
 * local.
 */
class CashflowData extends AbstractData {

    /**
     * The calculator always writes the same amount to original and local, so each pair moves
     * together.
     */
    final BigDecimal amountFor;
    final BigDecimal amountLocal;
    final BigDecimal yearAmountFor;
    final BigDecimal yearAmountLocal;

    CashflowData(long id, long periodId, long endPeriodId, int count, BigDecimal amountFor, BigDecimal amountLocal,
            BigDecimal yearAmountFor, BigDecimal yearAmountLocal) {
        super(id, periodId, endPeriodId, count);
        this.amountFor = amountFor;
        this.amountLocal = amountLocal;
        this.yearAmountFor = yearAmountFor;
        this.yearAmountLocal = yearAmountLocal;
    }
}
