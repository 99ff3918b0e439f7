package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.algo.Row;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * One row of a report source read from a data-set row: a field the query did not select reads as
 * zero, so org, currency, assist group, measure unit and common assists are read only when selected.
 */
public abstract class StreamRow implements IBalanceRow {
    protected final Row row;
    private final long[] comAssistIds;

    protected StreamRow(Row row, AccBalQueryContext context) {
        this.row = row;
        // Common assist ids are read once, at construction, one per key in key order.
        List<String> keys = context.getCommonAssistKeys();
        this.comAssistIds = new long[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            comAssistIds[i] = longOf(keys.get(i));
        }
    }

    protected long longOf(String field) {
        if (!has(field)) {
            return 0L;
        }
        Long v = row.getLong(field);
        // A selected field that is null also reads as 0.
        return v == null ? 0L : v;
    }

    /**
     * A field's presence is checked by reading it. An IllegalArgumentException means the query did
     * not select it.
     */
    private boolean has(String field) {
        try {
            row.get(field);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected BigDecimal amt(String field) {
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
        // The same array is returned on every call.
        return comAssistIds;
    }
}
