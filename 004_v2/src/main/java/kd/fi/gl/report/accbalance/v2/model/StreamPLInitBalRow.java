/*
 * Reads a profit-and-loss opening row as the gap between its profit year amounts and its recorded
 * year amounts. Count, begin, end and period amounts stay zero, as StreamPLRow gives them.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * One opening-balance row of a profit-and-loss account, read as the change from its recorded year
 * amounts to its actual profit-and-loss year amounts.
 */
public class StreamPLInitBalRow extends StreamPLRow {

    public StreamPLInitBalRow(Row row, AccBalQueryContext context) {
        super(row, context);
    }

    @Override
    public BigDecimal getYearDebitQty() {
        // Example: yearprofitdebitqty 12 and yeardebitqty 5 give 7; a field that was not selected
        // reads as zero.
        return amt("yearprofitdebitqty").subtract(amt("yeardebitqty"));
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return amt("yearprofitcreditqty").subtract(amt("yearcreditqty"));
    }

    @Override
    public BigDecimal getYearDebitFor() {
        return amt("yearprofitdebitfor").subtract(amt("yeardebitfor"));
    }

    @Override
    public BigDecimal getYearCreditFor() {
        return amt("yearprofitcreditfor").subtract(amt("yearcreditfor"));
    }

    @Override
    public BigDecimal getYearDebitLocal() {
        return amt("yearprofitdebitlocal").subtract(amt("yeardebitlocal"));
    }

    @Override
    public BigDecimal getYearCreditLocal() {
        return amt("yearprofitcreditlocal").subtract(amt("yearcreditlocal"));
    }
}
