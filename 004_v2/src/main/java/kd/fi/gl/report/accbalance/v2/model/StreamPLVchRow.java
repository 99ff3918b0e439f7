/*
 * Reads a carry-over voucher entry as an offset: every year amount is the entry's amount negated.
 * Each period amount is that same value when the entry's period is at or after the queried start
 * period, and zero otherwise.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * One entry of a profit-and-loss carry-over voucher, read as the amounts it takes off the actual
 * profit-and-loss amounts: the period amounts when it lies in the queried range, the year amounts always.
 */
public class StreamPLVchRow extends StreamPLRow {
    /**
     * Set once at construction by comparing the entry's period with the start period.
     */
    private final boolean inRange;

    public StreamPLVchRow(Row row, AccBalQueryContext context) {
        super(row, context);
        this.inRange = row.getLong("period") >= context.getQueryParam().getStartPeriod();
    }

    private BigDecimal inRange(BigDecimal yearAmt) {
        return inRange ? yearAmt : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getDebitQty() {
        // Period amounts reuse the year getters, so both follow the same sign rule.
        return inRange(getYearDebitQty());
    }

    @Override
    public BigDecimal getCreditQty() {
        return inRange(getYearCreditQty());
    }

    @Override
    public BigDecimal getYearDebitQty() {
        // Example: debitqty 40 gives a year debit of -40, and a debit of -40 in range or 0 before
        // the start.
        return amt("debitqty").negate();
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return amt("creditqty").negate();
    }

    @Override
    public BigDecimal getDebitFor() {
        return inRange(getYearDebitFor());
    }

    @Override
    public BigDecimal getCreditFor() {
        return inRange(getYearCreditFor());
    }

    @Override
    public BigDecimal getYearDebitFor() {
        return amt("debitfor").negate();
    }

    @Override
    public BigDecimal getYearCreditFor() {
        return amt("creditfor").negate();
    }

    @Override
    public BigDecimal getDebitLocal() {
        return inRange(getYearDebitLocal());
    }

    @Override
    public BigDecimal getCreditLocal() {
        return inRange(getYearCreditLocal());
    }

    @Override
    public BigDecimal getYearDebitLocal() {
        return amt("debitlocal").negate();
    }

    @Override
    public BigDecimal getYearCreditLocal() {
        return amt("creditlocal").negate();
    }
}
