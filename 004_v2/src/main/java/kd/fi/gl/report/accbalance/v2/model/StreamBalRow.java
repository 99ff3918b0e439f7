package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;

import kd.bos.algo.Row;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * One balance-table row (valid from its period to its end period) read as its share of the
 * queried period range: the begin balance of the row valid at the start period, the debit and
 * credit of periods in the range, the end and year amounts of the row valid at the end period.
 * Org, currency, assist group, measure unit and common assists are read only when selected.
 */
public class StreamBalRow extends StreamRow {
    private final boolean readAssgrp;
    private final boolean atEnd;
    private final boolean inRange;
    private final boolean beforeStart;
    private final boolean endInYear;

    public StreamBalRow(Row row, AccBalQueryContext context, boolean readAssgrp) {
        super(row, context);
        this.readAssgrp = readAssgrp;
        MulOrgQPRpt param = context.getQueryParam();
        long period = row.getLong("period");
        long endPeriod = row.getLong("endperiod");
        // The row is still valid at the queried end period, so its end and year amounts count.
        this.atEnd = endPeriod >= param.getEndPeriod();
        // inRange and beforeStart are opposites: the row's period is either at or after the start
        // period, or before it.
        this.inRange = period >= param.getStartPeriod();
        this.beforeStart = period < param.getStartPeriod();
        // Year amounts count only for a row whose period is at or after the context's end-year
        // minimum period.
        this.endInYear = period >= context.getEndYearMinPeriod();
    }

    private BigDecimal begin(String suffix) {
        // Before the start period the row's end balance stands until the start; at the start its
        // begin balance; rows of later periods add none.
        return beforeStart ? amt("end" + suffix) : inRange && isStartRow() ? amt("begin" + suffix) : BigDecimal.ZERO;
    }

    private boolean isStartRow() {
        // The start period is read from the current context, not from the one given to the
        // constructor. The two must agree on the start period.
        return row.getLong("period").longValue() == AccBalQueryContext.getCurrent().getQueryParam().getStartPeriod();
    }

    private BigDecimal inRange(String field) {
        return inRange ? amt(field) : BigDecimal.ZERO;
    }

    private BigDecimal atEnd(String field) {
        return atEnd ? amt(field) : BigDecimal.ZERO;
    }

    private BigDecimal yearAtEnd(String field) {
        return atEnd && endInYear ? amt(field) : BigDecimal.ZERO;
    }

    @Override
    public long getAssgrpId() {
        return readAssgrp ? super.getAssgrpId() : 0L;
    }

    @Override
    public int getCount() {
        // The count is cut to int. It reads 0 when not selected or null.
        return (int) longOf("count");
    }

    @Override
    public BigDecimal getBeginQty() {
        return begin("qty");
    }

    @Override
    public BigDecimal getBeginFor() {
        return begin("for");
    }

    @Override
    public BigDecimal getBeginLocal() {
        return begin("local");
    }

    @Override
    public BigDecimal getDebitQty() {
        return inRange("debitqty");
    }

    @Override
    public BigDecimal getDebitFor() {
        return inRange("debitfor");
    }

    @Override
    public BigDecimal getDebitLocal() {
        return inRange("debitlocal");
    }

    @Override
    public BigDecimal getCreditQty() {
        return inRange("creditqty");
    }

    @Override
    public BigDecimal getCreditFor() {
        return inRange("creditfor");
    }

    @Override
    public BigDecimal getCreditLocal() {
        return inRange("creditlocal");
    }

    @Override
    public BigDecimal getEndQty() {
        return atEnd("endqty");
    }

    @Override
    public BigDecimal getEndFor() {
        return atEnd("endfor");
    }

    @Override
    public BigDecimal getEndLocal() {
        return atEnd("endlocal");
    }

    @Override
    public BigDecimal getYearDebitQty() {
        return yearAtEnd("yeardebitqty");
    }

    @Override
    public BigDecimal getYearDebitFor() {
        return yearAtEnd("yeardebitfor");
    }

    @Override
    public BigDecimal getYearDebitLocal() {
        return yearAtEnd("yeardebitlocal");
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return yearAtEnd("yearcreditqty");
    }

    @Override
    public BigDecimal getYearCreditFor() {
        return yearAtEnd("yearcreditfor");
    }

    @Override
    public BigDecimal getYearCreditLocal() {
        return yearAtEnd("yearcreditlocal");
    }
}
