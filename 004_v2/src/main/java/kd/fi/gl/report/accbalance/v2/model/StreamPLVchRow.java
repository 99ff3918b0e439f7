package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.algo.Row;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * One entry of a profit-and-loss carry-over voucher, read as the amounts it takes off the actual
 * profit-and-loss amounts: the period amounts when it lies in the queried range, the year amounts always.
 */
public class StreamPLVchRow implements IBalanceRow {
    private final Row row;
    private final long[] comAssistIds;
    private final boolean inRange;

    public StreamPLVchRow(Row row, AccBalQueryContext context) {
        this.row = row;
        this.inRange = row.getLong("period") >= context.getQueryParam().getStartPeriod();
        List<String> keys = context.getCommonAssistKeys();
        this.comAssistIds = new long[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            comAssistIds[i] = longOf(keys.get(i));
        }
    }

    private long longOf(String field) {
        if (!has(field)) {
            return 0L;
        }
        Long v = row.getLong(field);
        return v == null ? 0L : v;
    }

    private boolean has(String field) {
        try {
            row.get(field);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private BigDecimal amt(String field) {
        if (!has(field)) {
            return BigDecimal.ZERO;
        }
        BigDecimal v = row.getBigDecimal(field);
        return v == null ? BigDecimal.ZERO : v;
    }

    @Override
    public long getOrgId() {
        return longOf("org");
    }

    @Override
    public long getAccountMid() {
        return longOf("account");
    }

    @Override
    public long getCurrencyId() {
        return longOf("currency");
    }

    @Override
    public long getMeasureUnit() {
        return longOf("measureunit");
    }

    @Override
    public long getAssgrpId() {
        return longOf("assgrp");
    }

    @Override
    public long[] getComAssistIds() {
        return comAssistIds;
    }

    @Override
    public int getCount() {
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
        return inRange ? amt("debitqty").negate() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditQty() {
        return inRange ? amt("creditqty").negate() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getYearDebitQty() {
        return amt("debitqty").negate();
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return amt("creditqty").negate();
    }

    @Override
    public BigDecimal getDebitFor() {
        return inRange ? amt("debitfor").negate() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditFor() {
        return inRange ? amt("creditfor").negate() : BigDecimal.ZERO;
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
        return inRange ? amt("debitlocal").negate() : BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditLocal() {
        return inRange ? amt("creditlocal").negate() : BigDecimal.ZERO;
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
