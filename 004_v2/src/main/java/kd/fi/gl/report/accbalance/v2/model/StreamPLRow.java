package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * One row of a profit-and-loss data source, read as an adjustment: no count and no begin or end
 * balance; period amounts are none unless a subclass gives them, year amounts come from the subclass.
 */
public abstract class StreamPLRow extends StreamRow {

    /**
     * Subclasses must give the year amounts, which are not overridden here.
     */
    protected StreamPLRow(Row row, AccBalQueryContext context) {
        super(row, context);
    }

    @Override
    public int getCount() {
        // Adjustment rows add nothing to a row's count.
        return 0;
    }

    @Override
    public BigDecimal getBeginQty() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getBeginFor() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getBeginLocal() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getEndQty() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getEndFor() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getEndLocal() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getDebitQty() {
        // Period amounts are zero by default. StreamPLVchRow gives them for vouchers in range.
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getDebitFor() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getDebitLocal() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditQty() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditFor() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditLocal() {
        return BigDecimal.ZERO;
    }
}
