/*
 * Queries the balances of the current batch and streams them as StreamBalRow objects. With assist
 * groups on in the state chart it reads gl_balance plus assgrp; otherwise it reads gl_acctbalance.
 * Columns come from getSelectFields and filters from the context's org ids and account master ids.
 * Rows are sorted by account number, org and currency.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.accbalance.v2.model.StreamBalRow;

/**
 * The balances of the batch: the summary balances (gl_acctbalance), or the detail balances
 * (gl_balance) with their assist groups when the rows are grouped by assist group.
 */
public class AccBalanceDS implements IDataSource {
    private final AccBalQueryContext context;
    /**
     * Fixed at construction; it picks the table, whether the assgrp column is selected and how
     * StreamBalRow reads assgrp.
     */
    private final boolean withAssist;

    public AccBalanceDS(AccBalQueryContext context) {
        this.context = context;
        this.withAssist = context.getStateChart().isQueryAssgrp();
    }

    /** The balance columns the query needs; assgrp is not among them. */
    public static List<String> getSelectFields(MulOrgQPRpt param, StateChart stateChart) {
        List<String> fields = new ArrayList<>();
        fields.add("org");
        fields.add("account");
        fields.add("currency");
        fields.add("period");
        fields.add("endperiod");
        fields.add("count");
        fields.addAll(param.getCommonAssistKeys());
        // Local amounts are always selected; with both flags on, begin adds beginlocal, beginfor
        // and beginqty.
        for (String amt : new String[]{"begin", "debit", "credit", "yeardebit", "yearcredit", "end"}) {
            fields.add(amt + "local");
            if (stateChart.isQueryCurrency()) {
                fields.add(amt + "for");
            }
            if (stateChart.isShowQty()) {
                fields.add(amt + "qty");
            }
        }
        if (stateChart.isShowQty()) {
            fields.add("measureunit");
        }
        // Returns a new mutable list, which getData then extends with assgrp.
        return fields;
    }

    @Override
    public Iterator<IBalanceRow> getData() {
        MulOrgQPRpt param = context.getQueryParam();
        List<String> fields = getSelectFields(param, context.getStateChart());
        // Added only in assist mode, matching the table choice and the readAssgrp flag passed to
        // StreamBalRow.
        if (withAssist) {
            fields.add("assgrp");
        }
        List<QFilter> filters = AccBalQueryUtil.getBalBaseFilters(param, context.getEntityOrgIds(), context.getAcctMids());
        return AccBalQueryUtil.createItr(QueryServiceHelper.queryDataSet("AccBalanceDS#getDs",
                withAssist ? "gl_balance" : "gl_acctbalance", String.join(", ", fields),
                filters.toArray(new QFilter[0]), "account.number, org, currency"),
                row -> new StreamBalRow(row, context, withAssist));
    }
}
