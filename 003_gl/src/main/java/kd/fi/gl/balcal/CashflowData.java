package kd.fi.gl.balcal;

import java.math.BigDecimal;

/**
 * A stored cash-flow balance row: the period's amount and the year's amount to date, original and
 * local.
 */
class CashflowData implements Data {

    private final long id;
    private final long periodId;
    private final long endPeriodId;
    private final int count;
    final BigDecimal amountFor;
    final BigDecimal amountLocal;
    final BigDecimal yearAmountFor;
    final BigDecimal yearAmountLocal;

    CashflowData(long id, long periodId, long endPeriodId, int count, BigDecimal amountFor, BigDecimal amountLocal,
            BigDecimal yearAmountFor, BigDecimal yearAmountLocal) {
        this.id = id;
        this.periodId = periodId;
        this.endPeriodId = endPeriodId;
        this.count = count;
        this.amountFor = amountFor;
        this.amountLocal = amountLocal;
        this.yearAmountFor = yearAmountFor;
        this.yearAmountLocal = yearAmountLocal;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getPeriodId() {
        return periodId;
    }

    @Override
    public long getEndPeriodId() {
        return endPeriodId;
    }

    @Override
    public int getCount() {
        return count;
    }
}
